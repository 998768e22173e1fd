/*
 * Searches the group list cached in AppPrefs by its display name in the app language, and lists
 * the matches with the keyword highlighted. The list can then forward to one tapped group or, when
 * the "isMore" argument is "1", toggle groups in a multi-selection. onViewCreated reads the
 * language, builds the views and binds the adapter to filteredGroups, then loads the groups and
 * reads the selection from the arguments. Each text change calls filterGroups, which refills
 * filteredGroups in place and calls updateResultView; that method syncs each group's roomid check
 * flag with selectedRecords. Because the adapter holds the same list object, filteredGroups is
 * only cleared and refilled, never reassigned.
 */
package app.chat.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.KeyboardUtils;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.bean.msgbean.ChatRecord;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.GroupBean;

import app.config.HorizontalAnimFragment;
import app.common2.AppUtils;
import app.prefs.AppPrefs;
import app.image.cache.ImageMemoryCache;
import app.util.file.FileUtils2;
import app.chat.image.DividerDecoration;
import app.util.ActivityUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The callback is passed through the constructor and kept in a field rather than in the arguments
 * bundle, so the lint check for a no-argument fragment constructor is suppressed.
 */
@SuppressLint("ValidFragment")
public class ForwardSearchGroupFragment extends HorizontalAnimFragment implements View.OnClickListener {
    public Context appContext;
    public Activity hostActivity;
    public LinearLayout emptyLayout;
    public RecyclerView recyclerView;
    public TextView cancelView;
    public EditText searchEdit;
    public String language;
    /**
     * Avatars are center-cropped first and then given rounded corners of radius 20, applied in
     * that order by the transform call.
     */
    public RequestOptions imageOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20));
    public LinearLayoutManager layoutManager;
    public GroupAdapter adapter;  // Adapter instance
    public List<GroupBean> allGroups;  // Full list of groups
    /**
     * Holds the "isMore" argument; only the value "1" turns on check marks and toggle-on-tap, and
     * any other value, null included, forwards on tap.
     */
    public String mode;
    /**
     * Starts empty so the first setText in onViewCreated leaves the list and the no-result layout
     * hidden.
     */
    public String searchText = ""; // Current search keyword
    public TextView resultText;
    public ImageView closeView;

    public List<GroupBean> filteredGroups = new ArrayList<>();  // Filtered list of groups
    /**
     * Replaced in onViewCreated by the "SelectList" argument when that is present; rows added or
     * removed here are what updateResultView uses to mark groups as checked.
     */
    public List<ChatRecord> selectedRecords = new ArrayList<>();  // Selected group records (for "more" mode)
    /**
     * Receives the group name when a row is tapped outside multi-select mode.
     */
    public ForwardGroupFragment callback;

    @SuppressLint("ValidFragment")
    public ForwardSearchGroupFragment(ForwardGroupFragment callback) {
        this.callback = callback;
    }

    @Override
    public Object setLayout() {
        return R.layout.forward_search_group_frg;
    }

    /**
     * Initializes all UI components.
     */
    public final void initViews() {
        // Must run before setupRecyclerView, which reads recyclerView and so needs it already
        // found.
        ProgressDialog progressDialog = new ProgressDialog(appContext);
        emptyLayout = (LinearLayout) findView(R.id.ll_no_result);
        recyclerView = (RecyclerView) findView(R.id.mrv_result);
        cancelView = (TextView) findView(R.id.cancel_action);
        cancelView.setOnClickListener(this);
        searchEdit = (EditText) findView(R.id.et_search);
        resultText = (TextView) findView(R.id.tv_search_result);
        closeView = (ImageView) findView(R.id.img_close);
        closeView.setOnClickListener(this);

        // Monitor search input and filter groups in real time
        searchEdit.addTextChangedListener(new TextWatcher() {
            public String beforeString = "";
            public String targetString = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Captures the text before the edit so onTextChanged can skip callbacks where the
                // content did not really change, such as setText with the same string.
                beforeString = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                targetString = charSequence.toString();
                if (!TextUtils.equals(beforeString, targetString)) {
                    // An empty query is not filtered, because every name contains the empty
                    // string. The list is cleared instead, so nothing shows until the user types.
                    searchText = searchEdit.getText().toString();
                    if (TextUtils.isEmpty(searchText)) {   // Empty query: hide the clear icon and reset the results
                        closeView.setVisibility(View.GONE);
                        filteredGroups.clear();
                        updateResultView();
                    } else {
                        closeView.setVisibility(View.VISIBLE);
                        filterGroups(searchText);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Marks selected groups and shows the result list, or shows the no-result message with the keyword highlighted.
     */
    @SuppressLint("SetTextI18n")
    public final void updateResultView() {
        // Runs after every filter and every reset. It is the only place that sets roomid from
        // selectedRecords, so a group checked before a re-filter stays checked when it appears
        // again.
        if (filteredGroups != null && filteredGroups.size() > 0) {
            for (int i = 0; i < filteredGroups.size(); i++) {
                // roomid doubles as the selection flag here: "0" means unchecked and "1" means
                // checked. It is reset on every refresh, then set to "1" when the group name
                // equals the friend username of any selected record.
                filteredGroups.get(i).setRoomid("0");
                // The inner loop does not break, so a group is marked once any record matches;
                // duplicate records leave the result unchanged.
                for (int j = 0; j < selectedRecords.size(); j++) {
                    if (TextUtils.equals(filteredGroups.get(i).getName(), selectedRecords.get(j).getFriendUsername())) {
                        filteredGroups.get(i).setRoomid("1");
                    }
                }
            }
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // A full refresh is needed because filterGroups may have changed both the size and the
            // contents of the list the adapter holds.
            adapter.notifyDataSetChanged();
        } else {
            if (TextUtils.isEmpty(searchText)) {   // No query: hide both the list and the no-result layout
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                // Builds the no-result message as a prefix resource, the keyword in curly quotes
                // and a suffix resource; the plain text is set first and then replaced by the
                // spanned version below.
                String chatsText = getResources().getString(R.string.search_no_result) + "“" + searchText + "”" + getResources().getString(R.string.search_no_chat_result);
                resultText.setText(chatsText);
                int startIndex;
                // startIndex is where the highlighted keyword is taken to begin: 3 when the app
                // language is English, 5 otherwise. For example, English with searchText "ab"
                // colors characters 3 to 5.
                if (TextUtils.equals(AppUtils.getAppLanguage(appContext), "English")) {
                    startIndex = 3;
                } else {
                    startIndex = 5;
                }
                SpannableStringBuilder chatsBuilder = new SpannableStringBuilder(chatsText);
                // The span does nothing on click; it exists only to color the keyword and drop the
                // underline that ClickableSpan would otherwise draw.
                ClickableSpan chatsSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(getResources().getColor(R.color.data_search_content_key));
                        ds.setUnderlineText(false);
                    }
                };
                chatsBuilder.setSpan(chatsSpan, startIndex, searchText.length() + startIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                resultText.setText(chatsBuilder);
                resultText.setMovementMethod(LinkMovementMethod.getInstance());   // 启用点击事件
            }
        }
    }

    public final void loadGroups() {
        String groupData = AppPrefs.getGroupData();
        if (!TextUtils.isEmpty(groupData)) {
            // Parses the cached JSON array into GroupBean objects. Null elements are removed so
            // that the name getters called during filtering and binding do not run on a null
            // entry. When the cache is empty, allGroups stays null and every search shows the
            // no-result message.
            allGroups = JSON.parseArray(groupData, GroupBean.class);
            allGroups.removeAll(Collections.singleton(null));
        }
    }


    /**
     * Matching uses case-sensitive String.contains on the name field for the cached language, so
     * "Alpha" matches "Team Alpha" but "alpha" does not. Languages other than the three listed add
     * no groups.
     */
    public final void filterGroups(String query) {
        filteredGroups.clear();
        if (allGroups != null && allGroups.size() > 0) {
            for (int i = 0; i < allGroups.size(); i++) {
                if (TextUtils.equals(language, "English")) {
                    if (allGroups.get(i).getNaturalname().contains(query)) {
                        //add to filteredGroups list
                        filteredGroups.add(allGroups.get(i));
                    }
                } else if (TextUtils.equals(language, "TraditionalChinese")) {
                    if (allGroups.get(i).getTraditionalName().contains(query)) {
                        //add to filteredGroups list
                        filteredGroups.add(allGroups.get(i));
                    }
                } else if (TextUtils.equals(language, "SimplifiedChinese")) {
                    if (allGroups.get(i).getChineseName().contains(query)) {
                        //add to filteredGroups list
                        filteredGroups.add(allGroups.get(i));
                    }
                }
            }
        }
        // Called even when nothing matched, so the no-result view with the keyword appears.
        updateResultView();
    }

    /**
     * Returns the case-insensitive start index of searchText in nickname, or null if it does not occur.
     */
    public static Integer findMatchIndex(String nickname, String searchText) {
        // Pattern.quote makes regex characters in the keyword literal, and both sides are
        // lowercased. For example, "A.b" in "xa.bY" is found at index 1, while "a?b" is not.
        Pattern pattern = Pattern.compile(Pattern.quote(searchText.toLowerCase()));
        Matcher matcher = pattern.matcher(nickname.toLowerCase());
        if (matcher.find()) {
            return matcher.start();
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Cancel hides the keyboard before popping so it does not stay open over the previous
        // screen; the close icon only empties the field and lets the text watcher reset the
        // results.
        if (viewId == R.id.cancel_action) {
            KeyboardUtils.hideSoftInput(getActivity());
            pop();
        } else if (viewId == R.id.img_close) {
            searchEdit.setText("");
        }
    }

    @Override
    public void onDestroyView() {
        // Hides the keyboard while the view still exists, before the superclass tears it down.
        ActivityUtil.release(getActivity());
        hideSoftInput();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        appContext = getContext();
        hostActivity = getActivity();
        // The language is read once here; filterGroups and onBindViewHolder both use this cached
        // value, so they always agree on which name field to match and show.
        language = AppUtils.getAppLanguage(appContext);
        initViews();
        setupRecyclerView();
        // Groups are loaded after the adapter is set up; the adapter shows only filteredGroups,
        // which stays empty until the first filter.
        loadGroups();
        selectedRecords = (List<ChatRecord>) getArguments().getSerializable("SelectList");
        mode = getArguments().getString("isMore");
        if (selectedRecords == null) {
            selectedRecords = new ArrayList<>();
        }
        // Puts the current keyword back into the new field. When it differs from the field's text,
        // the watcher runs the filter again for the recreated view.
        searchEdit.setText(searchText);
        // Focus and keyboard are requested 100 ms later through the decor view, so the request
        // runs after this method returns rather than during view creation.
        hostActivity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) hostActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    searchEdit.requestFocus();
                    inputMethodManager.showSoftInput(searchEdit, 0);
                }
            }
        }, 100);
    }

    @Override
    public void onDestroy() {
        // Hides the keyboard again when the fragment itself is destroyed, in addition to the call
        // in onDestroyView.
        hideSoftInput();
        super.onDestroy();
    }

    /**
     * Sets up the RecyclerView with its layout manager and adapter.
     */
    public final void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(appContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerDecoration(1, appContext.getResources().getColor(R.color.gray_item_bg)));
        // The adapter receives the filteredGroups object itself, which is why filterGroups and the
        // reset path mutate that list rather than assign a new one.
        adapter = new GroupAdapter(filteredGroups);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Adapter for the RecyclerView.
     */
    public class GroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public List<GroupBean> groups;

        public GroupAdapter(List<GroupBean> groups) {
            this.groups = groups;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(appContext).inflate(R.layout.forward_search_item_group, parent, false);
            return new GroupViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            if (holder instanceof GroupViewHolder) {
                // In multi-select mode, roomid "0" shows the empty circle and "1" the checked one.
                // Outside that mode the check view is hidden, so it takes no space.
                final GroupBean group = groups.get(position);
                if (TextUtils.equals(mode, "1")) {
                    ((GroupViewHolder) holder).checkView.setVisibility(View.VISIBLE);
                    if (TextUtils.equals(group.getRoomid(), "0")) {
                        ((GroupViewHolder) holder).checkView.setImageResource(R.drawable.circle_check_no);
                    } else if (TextUtils.equals(group.getRoomid(), "1")) {
                        ((GroupViewHolder) holder).checkView.setImageResource(R.drawable.circle_check_yes);
                    }
                } else {
                    ((GroupViewHolder) holder).checkView.setVisibility(View.GONE);
                }
                //Avatar
                String path = FileUtils2.getAvatarDir() + "/" + group.getName().toLowerCase();
                // The avatar is looked up in the avatar directory under the lowercased group name,
                // for example "<avatarDir>/team1" for "Team1". The original name is also passed to
                // the cache call.
                ImageMemoryCache.getInstance(appContext.getApplicationContext()).display(path, ((GroupViewHolder) holder).avatarView, imageOptions, group.getName());

                //Display group name
                if (TextUtils.equals(language, "English")) {
                    ((GroupViewHolder) holder).nicknameView.setText(group.getNaturalname());
                } else if (TextUtils.equals(language, "TraditionalChinese")) {
                    ((GroupViewHolder) holder).nicknameView.setText(group.getTraditionalName());
                } else if (TextUtils.equals(language, "SimplifiedChinese")) {
                    ((GroupViewHolder) holder).nicknameView.setText(group.getChineseName());
                }
                // The highlight is worked out on the text just shown, in the same language that
                // filterGroups matched on. For example, "Team Alpha" with searchText "alpha" has a
                // match at index 5, so characters 5 to 10 are colored.
                SpannableStringBuilder groupForward = new SpannableStringBuilder(((GroupViewHolder) holder).nicknameView.getText().toString());
                ClickableSpan groupFoward = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View view) {
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(appContext.getResources().getColor(R.color.data_search_content_key));
                        ds.setUnderlineText(false);
                    }
                };
                groupForward.setSpan(groupFoward, findMatchIndex(((GroupViewHolder) holder).nicknameView.getText().toString(), searchText), findMatchIndex(((GroupViewHolder) holder).nicknameView.getText().toString(), searchText) + searchText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((GroupViewHolder) holder).nicknameView.setText(groupForward);
                ((GroupViewHolder) holder).nicknameView.setMovementMethod(LinkMovementMethod.getInstance());  // 启用点击事件

                ((GroupViewHolder) holder).parentLayout.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public void onClick(View v) {
                        // Any tap on a row changes the cancel button's label to the
                        // group_setting_03 string.
                        cancelView.setText(getResources().getString(R.string.group_setting_03));
                        if (TextUtils.equals(mode, "1")) {
                            // Toggle the selection of this group
                            if (TextUtils.equals(group.getRoomid(), "0")) {
                                // Checking a group updates the row flag and appends a ChatRecord
                                // with username and nickname both set to the group name and marked
                                // multi. That is the shape updateResultView matches on when it
                                // restores the check after a later search.
                                filteredGroups.get(position).setRoomid("1");
                                adapter.notifyItemChanged(position);
                                ChatRecord tempRecord = new ChatRecord();
                                tempRecord.setFriendUsername(group.getName());
                                tempRecord.setMulti(true);
                                tempRecord.setFriendNickname(group.getName());
                                selectedRecords.add(tempRecord);
                            } else if (TextUtils.equals(group.getRoomid(), "1")) {
                                // Unchecking clears the flag and removes only the first record
                                // with this group's name, then stops.
                                filteredGroups.get(position).setRoomid("0");
                                adapter.notifyItemChanged(position);
                                // Removes only the first record whose friend username equals
                                // the group name, then stops.
                                for (int i = 0; i < selectedRecords.size(); i++) {
                                    if (TextUtils.equals(group.getName(), selectedRecords.get(i).getFriendUsername())) {
                                        selectedRecords.remove(i);
                                        break;
                                    }
                                }
                            }
                        } else {
                            // In single mode the group name goes to the parent fragment, and this
                            // search screen is closed at once.
                            callback.forwardToGroup(group.getName());
                            pop();
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Reflects the shared filteredGroups list, so the count changes as soon as
            // filterGroups clears or refills it.
            return groups.size();
        }

        // RecyclerView.ViewHolder
        public class GroupViewHolder extends RecyclerView.ViewHolder {
            public View itemView;
            public ImageView avatarView;
            public LinearLayout parentLayout;  // Group item parent layout
            public TextView nicknameView;
            public ImageView checkView;

            /**
             * Finds the row's views once per inflated item so that binding only sets content on
             * views already found.
             */
            public GroupViewHolder(@NonNull View itemView) {
                super(itemView);
                this.itemView = itemView;
                parentLayout = itemView.findViewById(R.id.ly_parent);
                checkView = itemView.findViewById(R.id.contact_check);
                avatarView = itemView.findViewById(R.id.iv_chat_avatar);
                nicknameView = itemView.findViewById(R.id.chat_friend_nickname);
                TextView messageContentView = itemView.findViewById(R.id.chat_message);
            }
        }
    }
}
