/*
 * Lets the user search their groups by name and then either forward to one group or tick several
 * as forward targets. The group list is parsed once from the current user's stored JSON. A text
 * watcher on the search box filters that list by the name for the app language, and
 * updateResultView marks each hit as selected or not before the adapter draws it. The fragment and
 * adapter share searchResults as one list, and each GroupBean's room id serves as a selection
 * flag: "1" for selected, "0" for not. In multi mode, taps add or remove ChatRecord entries in
 * selectedRecords; otherwise a tap hands the group name to the owning select fragment and closes
 * this page.
 */
package com.zentaria.dallas_mo.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.KeyboardUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.bean.msgbean.ChatRecord;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.ui.helper.ActivityHelper;
import com.zentaria.dallas_core.ui.view.GridDividerItemDecoration;
import com.zentaria.dallas_core.util.LanguageUtil;
import com.zentaria.dallas_core.util.file.PathUtil;
import com.zentaria.dallas_core.util.user.CurrentUser;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.GroupBean;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("ValidFragment")
public class ForwardSearchGroupFragment
        extends DallasFragment implements View.OnClickListener {

    private Context context;
    private Activity activity;
    private LinearLayout noResultLayout;
    private TextView cancelAction, searchResultText;
    private EditText searchInput;
    private ImageView clearButton;
    private RecyclerView resultList;
    private LinearLayoutManager layoutManager;
    private SearchGroupAdapter adapter;
    private ForwardSearchGroupFragment fragment;
    private ProgressDialog progressDialog;

    private static String friendTypeKey = "FREIND";
    private static String recordTypeKey = "RECORE";
    private static String groupTypeKey = "GROUP";

    // Glide option
    // Apply transformations
    private RequestOptions glideOptions = new RequestOptions()
            .transform(new Transformation[]{new CenterCrop(), new RoundedCorners(20)});

    /**
     * Owning fragment that receives the chosen group name through forwardToChat when the page is
     * not in multi mode.
     */
    private ForwardSelectGroupFrgment selectGroupFragment;
    /**
     * Value of the "isMore" argument; only "1" shows check marks and lets taps toggle selection,
     * and any other value, including null, means a tap forwards at once.
     */
    private String isMoreFlag;

    @SuppressLint("ValidFragment")
    public ForwardSearchGroupFragment(ForwardSelectGroupFrgment selectGroupFrgment) {
        this.selectGroupFragment = selectGroupFrgment;
    }

    /**
     * Current search text, shared by the watcher, the no-result message and the per-row highlight;
     * it starts empty, so nothing is listed until the user types.
     */
    private String keyword="";
    /**
     * Same list instance the adapter holds, so it is cleared and refilled in place and then
     * notified, never replaced.
     */
    private List<GroupBean> searchResults = new ArrayList<>();
    private String language;
    /**
     * Records already picked for forwarding; onBindView replaces this with the "SelectList"
     * argument, or with an empty list if that is null.
     */
    private List<ChatRecord> selectedRecords = new ArrayList<>();

    @Override
    public Object getLayoutId() {
        return R.layout.forward_search_group_frg;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        context = getContext();
        activity = getActivity();
        fragment = this;
        language = LanguageUtil.getLanguage(context);

        // Views are found before the RecyclerView is set up, because initRecyclerView needs
        // resultList and hands searchResults to the adapter.
        initViews();
        initRecyclerView();
        loadGroups();
        // The selected records must be in place before setText below, since a text change can
        // reach updateResultView, which loops over selectedRecords.
        selectedRecords = (List<ChatRecord>) getArguments().getSerializable("SelectList");
        isMoreFlag = getArguments().getString("isMore");
        if (selectedRecords ==null){
            selectedRecords = new ArrayList<>();
        }
        searchInput.setText(keyword);

    }

    private void initViews() {
        progressDialog = new ProgressDialog(context);
        noResultLayout = findView(R.id.ll_no_result);
        resultList = findView(R.id.mrv_result);

        cancelAction = findView(R.id.cancel_action);
        cancelAction.setOnClickListener(this);

        searchInput = findView(R.id.et_search);
        searchResultText = findView(R.id.tv_search_result);

        clearButton = findView(R.id.img_close);
        clearButton.setOnClickListener(this);

        // Snapshots the text before each edit and acts only when the text really differs, so an
        // edit that leaves the same string does not filter again.
        searchInput.addTextChangedListener(new TextWatcher() {
            String pattern_str = "";
            String pattern_old_str = "";
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                pattern_old_str = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                pattern_str = s.toString();
                if (!TextUtils.equals(pattern_old_str, pattern_str)) {
                    keyword =  searchInput.getText().toString();
                    // Clearing the box empties the results; with keyword empty, updateResultView
                    // then hides both the list and the no-result panel.
                    if (TextUtils.isEmpty(keyword)) {
                        clearButton.setVisibility(View.GONE);
                        searchResults.clear();
                        updateResultView();
                    } else {
                        clearButton.setVisibility(View.VISIBLE);
                        filterGroups(keyword);
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(context);
        resultList.setLayoutManager(layoutManager);
        resultList.addItemDecoration(new GridDividerItemDecoration(1,context.getResources().getColor(R.color.gray_item_bg)));
        adapter = new SearchGroupAdapter(searchResults);
        resultList.setAdapter(adapter);
    }

    private List<GroupBean> allGroups;
    /**
     * Parses the stored group JSON once; if it is empty, allGroups stays null and every search
     * finds nothing.
     */
    private void loadGroups() {
        String groupJson = CurrentUser.getGroupListJson();
        if (!TextUtils.isEmpty(groupJson)) {
            allGroups = JSONObject.parseArray(groupJson, GroupBean.class);
        }
    }

    /**
     * Case-sensitive substring match on the name for the app language: English uses the natural
     * name, and the traditional and simplified Chinese settings use their own names. Any other
     * language setting matches no group. For example, keyword "Team" matches "Team A" but not
     * "team a".
     */
    private void filterGroups(String keyword) {
        searchResults.clear();

        if (allGroups!=null && allGroups.size()>0){
            for (int i = 0; i< allGroups.size(); i++){
                if (TextUtils.equals(language,"English")){
                    if (allGroups.get(i).getNaturalname().contains(keyword)){
                        searchResults.add(allGroups.get(i));
                    }
                }else if (TextUtils.equals(language,"TraditionalChinese")){
                    if (allGroups.get(i).getTraditionalName().contains(keyword)){
                        searchResults.add(allGroups.get(i));
                    }
                }else if (TextUtils.equals(language,"SimplifiedChinese")){
                    if (allGroups.get(i).getChineseName().contains(keyword)){
                        searchResults.add(allGroups.get(i));
                    }
                }

            }
        }
        updateResultView();
    }

    /**
     * Recomputes each hit's selection flag from selectedRecords, so rows show picks made before or
     * during this search. A hit is marked "1" when its name contains any selected record's friend
     * username; for example, group "g42" is marked when "g4" is selected.
     */
    private void updateResultView() {
        if (searchResults != null && searchResults.size() > 0) {
            for (int i=0;i<searchResults.size();i++){
                // Each flag is reset to "0" first, so a group is not left marked from an earlier
                // pass.
                searchResults.get(i).setRoomid("0");
                for (int j=0;j<selectedRecords.size();j++){
                    if (searchResults.get(i).getName().contains(selectedRecords.get(j).getFriendUsername())){
                        searchResults.get(i).setRoomid("1");
                    }
                }
            }
            noResultLayout.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            if (TextUtils.isEmpty(keyword)) {
                noResultLayout.setVisibility(View.GONE);
                resultList.setVisibility(View.GONE);
            } else {
                noResultLayout.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.GONE);

                // The message is two string resources with the keyword between curly quotes.
                String searchResult = getResources().getString(R.string.search_no_result)
                        + "“" + keyword + "”"
                        + getResources().getString(R.string.search_no_chat_result);
                searchResultText.setText(searchResult);

                // 字符高亮显示
                int searchLength;
                // The highlight starts at a fixed offset, 3 for English and 5 otherwise, and spans
                // the keyword's length; with keyword "abc" in English it covers characters 3 to 6
                // of the message.
                if (TextUtils.equals(LanguageUtil.getLanguage(context),"English")){
                    searchLength = 3;
                } else {
                    searchLength = 5;
                }
                SpannableStringBuilder textStyle = new SpannableStringBuilder(searchResult);

                // The span's click does nothing; it exists only to recolor the keyword and drop
                // the underline, and LinkMovementMethod is set so the text view handles the span.
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                    }
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(getResources().getColor(R.color.data_search_content_key));
                        ds.setUnderlineText(false);
                    }
                };

                textStyle.setSpan(clickableSpan,
                        searchLength,
                        searchLength + keyword.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                searchResultText.setText(textStyle);
                searchResultText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }
    /**
     * Draws the searchResults rows: a check mark in multi mode, the avatar from disk, the
     * localized name with the keyword highlighted, and what a tap does.
     */
    private class SearchGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<GroupBean> groupList;

        public SearchGroupAdapter(List<GroupBean> groups) {
            groupList = groups;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.forward_search_item_group,
                            parent,
                            false);
            return new GroupViewHolder(view);
        }

        @SuppressLint("RecyclerView")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof GroupViewHolder) {
                final GroupBean group = groupList.get(position);
                // In multi mode the check icon mirrors the room id flag; a flag other than "0" or
                // "1" leaves the icon as it was.
                if (TextUtils.equals(isMoreFlag,"1")){
                    ((GroupViewHolder) holder).checkImage.setVisibility(View.VISIBLE);
                    if (TextUtils.equals(group.getRoomid(),"0")){
                        ((GroupViewHolder) holder).checkImage.setImageResource(R.drawable.circle_check_no);
                    }else if (TextUtils.equals(group.getRoomid(),"1")){
                        ((GroupViewHolder) holder).checkImage.setImageResource(R.drawable.circle_check_yes);
                    }
                }else {
                    ((GroupViewHolder) holder).checkImage.setVisibility(View.GONE);
                }
                // The avatar file is named after the group name inside the avatar directory; Glide
                // is asked to draw it only when the file decodes to a bitmap.
                Bitmap headBitmap = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + group.getName());
                if (headBitmap != null) {
                    Glide.with(context)
                            .load(headBitmap)
                            .apply(glideOptions)
                            .into(((GroupViewHolder) holder).avatarImage);
                }
                // The displayed name follows the same language choice as filterGroups, so the
                // shown text is the one that matched.
                if (TextUtils.equals(language,"English")){
                    ((GroupViewHolder) holder).nicknameText.setText(group.getNaturalname());
                }else if (TextUtils.equals(language,"TraditionalChinese")){
                    ((GroupViewHolder) holder).nicknameText.setText(group.getTraditionalName());
                }else if (TextUtils.equals(language,"SimplifiedChinese")){
                    ((GroupViewHolder) holder).nicknameText.setText(group.getChineseName());
                }

                // The highlight range comes from indexOfKeyword on the shown name, which ignores
                // case, so it starts where the keyword first appears; for example, "ab" in "Cab"
                // covers characters 1 to 3.
                SpannableStringBuilder textStyle = new SpannableStringBuilder(((GroupViewHolder) holder).nicknameText.getText().toString());
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(context.getResources().getColor(R.color.data_search_content_key));
                        ds.setUnderlineText(false);
                    }
                };

                textStyle.setSpan(clickableSpan,
                        indexOfKeyword(((GroupViewHolder) holder).nicknameText.getText().toString(),keyword),
                        indexOfKeyword(((GroupViewHolder) holder).nicknameText.getText().toString(),keyword) + keyword.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((GroupViewHolder) holder).nicknameText.setText(textStyle);
                ((GroupViewHolder) holder).nicknameText.setMovementMethod(LinkMovementMethod.getInstance());

                ((GroupViewHolder) holder).parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every row tap changes the cancel button's text to a group-settings
                        // string.
                        cancelAction.setText(getResources().getString(R.string.group_setting_03));
                        if (TextUtils.equals(isMoreFlag,"1")){
                            // Selecting sets the flag, redraws only this row, and appends a
                            // ChatRecord that is marked multi and whose username and nickname are
                            // both the group name.
                            if (TextUtils.equals(group.getRoomid(),"0")){
                                searchResults.get(position).setRoomid("1");
                                adapter.notifyItemChanged(position);

                                ChatRecord selectedData = new ChatRecord();
                                selectedData.setFriendUsername(group.getName());
                                selectedData.setMulti(true);
                                selectedData.setFriendNickname(group.getName());
                                selectedRecords.add(selectedData);
                            }else if (TextUtils.equals(group.getRoomid(),"1")){
                                searchResults.get(position).setRoomid("0");
                                adapter.notifyItemChanged(position);
                                // Deselecting removes only the first record whose username is
                                // contained in the group name, then returns from the listener.
                                for (int j=0;j<selectedRecords.size();j++){
                                    if (group.getName().contains(selectedRecords.get(j).getFriendUsername())){
                                        selectedRecords.remove(j);
                                        return;
                                    }
                                }

                            }
                        }else {
                            // Outside multi mode the group goes straight to the owning fragment
                            // for forwarding, and this search page is popped.
                            selectGroupFragment.forwardToChat(group.getName());
                            pop();
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return groupList.size();
        }

        /**
         * Holds the row views that onBindViewHolder fills, looked up once when the row is
         * inflated.
         */
        public class GroupViewHolder extends RecyclerView.ViewHolder {
            View contentView;
            LinearLayout parentLayout;
            ImageView checkImage;
            ImageView avatarImage;
            TextView nicknameText, messageText;

            public GroupViewHolder(View itemView) {
                super(itemView);
                this.contentView = itemView;
                parentLayout = itemView.findViewById(R.id.ly_parent);
                checkImage = itemView.findViewById(R.id.contact_check);
                avatarImage = itemView.findViewById(R.id.iv_chat_avatar);
                nicknameText = itemView.findViewById(R.id.chat_friend_nickname);
                messageText = itemView.findViewById(R.id.chat_message);
            }
        }
    }

    /**
     * Finds the first case-insensitive, literal occurrence of keyword in source and returns its
     * start, or null when there is none. Pattern.quote keeps characters such as "." or "(" from
     * acting as regex syntax; for example, "a.b" in "XA.B" gives 1.
     */
    public static Integer indexOfKeyword(String source,String keyword) {
        Integer index = null;
        // Match the keyword literally, ignoring case
        Pattern p = Pattern.compile(Pattern.quote(keyword.toLowerCase()));
        Matcher m = p.matcher(source.toLowerCase());
        if(m.find()){
            index = m.start();
        }
        return index;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
    }

    @Override
    public void onSupportInvisible() {
        // Hides the soft keyboard through both helpers as the page leaves view.
        ActivityHelper.hideSoftKeyboard(getActivity());
        hideSoftInput();
        super.onSupportInvisible();
    }

    @Override
    public void onClick(View v) {
        // Cancel hides the keyboard and closes the page; the clear button empties the box, which
        // takes the watcher's empty-text branch.
        int id = v.getId();
        if (id == R.id.cancel_action) {
            KeyboardUtils.hideSoftInput(getActivity());
            pop();
        } else if (id == R.id.img_close) {
            searchInput.setText("");
        }
    }

}
