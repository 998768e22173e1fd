/*
 * Filters a list of group members, passed in through the fragment arguments, by a typed keyword
 * and lets the user tick or untick non-admin matches. Each text change runs searchFriends, which
 * refills searchResults in place, and then updateResultView, which restores ticks from
 * selectedList and either refreshes the list or shows a highlighted "no result" message. Row
 * clicks flip a bean's IsMultiMuc flag and add it to or remove it from selectedList. onBindView
 * must build the views and adapter before it reads the arguments, and it re-applies the keyword
 * last so that the watcher runs against loaded lists.
 */
package com.zentaria.dallas_mo.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.ui.helper.ActivityHelper;
import com.zentaria.dallas_core.ui.view.GridDividerItemDecoration;
import com.zentaria.dallas_core.util.AvatarLoader;
import com.zentaria.dallas_core.util.LanguageUtil;
import com.zentaria.dallas_core.util.file.PathUtil;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.GroupChatItemBean;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("ValidFragment")
public class MultiManageAddSearchFriendFragment extends DallasFragment implements View.OnClickListener {

    /**
     * Corner radius for avatar images; RoundedCorners takes whole pixels, so this is cast to 20.
     */
    private static final float RADIUS = 20;
    private EditText searchEditText;
    private ImageView clearButton;
    private TextView cancelButton;
    private TextView searchResultText;
    private LinearLayout noResultLayout;
    private RecyclerView resultRecyclerView;
    private LinearLayoutManager layoutManager;
    private Context context;
    private Activity activity;
    private SearchFriendAdapter adapter;
    private MultiManageAddSearchFriendFragment selfFragment;

    /**
     * Set only by searchFriends and read by the adapter to highlight matches; rows are bound only
     * after a search has filled searchResults, so it is set whenever a row is drawn.
     */
    private String convertedKeyword;
    private RequestOptions requestOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners((int)RADIUS));
    /**
     * Outlives view rebinding; onBindView writes it back into the search box, and a non-empty
     * value re-runs the search through the watcher.
     */
    private String keyword = "";
    /**
     * The adapter holds this exact list, so it is only cleared and refilled and never reassigned;
     * a new list would leave the adapter showing stale rows.
     */
    private List<GroupChatItemBean> searchResults;
    private List<GroupChatItemBean> multiGroupFriends;
    /**
     * The initial list is replaced in onBindView by the "SelectList" argument, or by a fresh list
     * when that argument is missing.
     */
    private List<GroupChatItemBean> selectedList = new ArrayList<>();

    private GroupManageAddFrgment groupFragment;


    /**
     * Fragments recreated by the system need a public no-argument constructor; on this path
     * groupFragment stays null.
     */
    public MultiManageAddSearchFriendFragment() {
        this.searchResults = new ArrayList<>();
    }

    /**
     * The lint suppression is needed because a fragment with a non-default constructor is flagged.
     */
    @SuppressLint("ValidFragment")
    public MultiManageAddSearchFriendFragment(GroupManageAddFrgment fragment) {
        this.searchResults = new ArrayList<>();
        this.groupFragment = fragment;
    }

    @Override
    public Object getLayoutId() {
        return R.layout.multi_manage_add_search_friend_frg;
    }


    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View requireContentView) {
        context = getContext();
        activity = getActivity();
        selfFragment = this;
        // findViews and initRecyclerView must run before setText below, because the watcher
        // touches the clear button, the adapter and the result views.
        findViews();
        initRecyclerView();
        initDefaults();

        // getArguments() must not be null here. Both values are unchecked casts from the
        // "SelectList" and "MultiGroupFriends" keys.
        selectedList = (List<GroupChatItemBean>) getArguments().getSerializable("SelectList");
        multiGroupFriends = (List<GroupChatItemBean>) getArguments().getSerializable("MultiGroupFriends");
        // A missing "MultiGroupFriends" is tolerated later by searchFriends, but the
        // tick-restoring loop iterates selectedList, so it needs a non-null fallback.
        if (selectedList == null){
            selectedList = new ArrayList<>();
        }
        // With the initial empty keyword the before and after snapshots are both "", so nothing is
        // searched.
        searchEditText.setText(keyword);
    }

    private void findViews() {
        noResultLayout = findView(R.id.ll_no_result);
        resultRecyclerView = findView(R.id.mrv_result);
        cancelButton = findView(R.id.cancel_action);
        cancelButton.setOnClickListener(this);
        searchEditText = findView(R.id.et_search);
        searchResultText = findView(R.id.tv_search_result);
        clearButton = findView(R.id.img_close);
        clearButton.setOnClickListener(this);

        // The snapshots let the watcher ignore calls where the content did not really change, for
        // example setText("") on an already empty field.
        searchEditText.addTextChangedListener(new TextWatcher() {
            String beforeText = "";
            String afterText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                afterText = s.toString();
                // keyword is re-read from the field rather than from s, though both hold the same
                // text at this point.
                if (!TextUtils.equals(beforeText, afterText)) {
                    // 输入内容改变
                    keyword = searchEditText.getText().toString();
                    if (TextUtils.isEmpty(keyword)) {
                        // 输入框内容为空
                        clearButton.setVisibility(View.GONE);
                        // Clearing the results with an empty keyword makes updateResultView hide
                        // both the list and the no-result message.
                        searchResults.clear();
                        updateResultView();
                    } else {
                        clearButton.setVisibility(View.VISIBLE);
                        searchFriends(keyword);
                    }
                }
            }

            // Not used; all of the handling happens in onTextChanged.
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(context);
        resultRecyclerView.setLayoutManager(layoutManager);
        resultRecyclerView.addItemDecoration(new GridDividerItemDecoration(1, context.getResources().getColor(R.color.gray_item_bg)));
        // The adapter shares searchResults by reference, so notify calls are enough after in-place
        // edits.
        adapter = new SearchFriendAdapter(searchResults);
        resultRecyclerView.setAdapter(adapter);
    }

    private void initDefaults() {

    }

    /**
     * Results keep the order of multiGroupFriends. The employee name and the Chinese name are
     * matched case-sensitively, while the English name is matched ignoring case; all three use the
     * f2j-converted keyword.
     */
    private void searchFriends(String keyword) {
        searchResults.clear();
        convertedKeyword = org.nlpcn.commons.lang.jianfan.JianFan.f2j(keyword);
        if (multiGroupFriends != null && multiGroupFriends.size() > 0) {
            for (GroupChatItemBean chatFriendBean : multiGroupFriends) {
                // A friend is only considered when the employee name is non-empty; a missing
                // English or Chinese name simply does not match.
                if (chatFriendBean.getEmpName() != null && !TextUtils.isEmpty(chatFriendBean.getEmpName())) {
                    // Example: keyword "ann" against empName "Ann" fails case-sensitively but
                    // matches an enName of "Ann" after lower-casing, so the bean is still added.
                    if (chatFriendBean.getEmpName().contains(convertedKeyword) ||
                            (!TextUtils.isEmpty(chatFriendBean.getEnName()) && chatFriendBean.getEnName().toLowerCase().contains(convertedKeyword.toLowerCase())) ||
                            (!TextUtils.isEmpty(chatFriendBean.getChineseName()) && chatFriendBean.getChineseName().contains(convertedKeyword))) {
                        searchResults.add(chatFriendBean);
                    }
                }
            }
        }
        updateResultView();
    }


    private void updateResultView() {
        if (searchResults != null && searchResults.size() > 0) {
            // The nested loop costs selected × results comparisons. It only ever sets "1", so a
            // flag set on a shared bean object stays set until a row click clears it.
            for (int i = 0; i < selectedList.size(); i++) {
                for (int j = 0; j < searchResults.size(); j++) {
                    // Marks a result as selected when its employee number equals a selected
                    // entry's number, so the checked state survives a new search.
                    if (TextUtils.equals(searchResults.get(j).getEmpNo(), selectedList.get(i).getEmpNo())) {
                        searchResults.get(j).setIsMultiMuc("1");
                    }
                }
            }
            noResultLayout.setVisibility(View.GONE);
            resultRecyclerView.setVisibility(View.VISIBLE);
            // A full refresh is used because searchFriends may have replaced every row.
            adapter.notifyDataSetChanged();
        } else {
            // An empty keyword means no search is active, so neither the list nor the no-result
            // message is shown.
            if (TextUtils.isEmpty(keyword)) {
                noResultLayout.setVisibility(View.GONE);
                resultRecyclerView.setVisibility(View.GONE);
            } else {
                noResultLayout.setVisibility(View.VISIBLE);
                resultRecyclerView.setVisibility(View.GONE);
                // The message is the prefix resource, the keyword in curly quotes, and then the
                // suffix resource.
                String resultText = getResources().getString(R.string.search_no_result) + "“" + keyword + "”" + getResources().getString(R.string.search_no_chat_result);
                searchResultText.setText(resultText);
                // The highlight start is a fixed count per language rather than measured from the
                // prefix resource: 3 for English and 5 otherwise, covering the prefix and the
                // opening quote. Editing either resource means updating these numbers.
                int keywordStartIndex;
                if (TextUtils.equals(LanguageUtil.getLanguage(context), "English")) {
                    keywordStartIndex = 3;
                } else {
                    keywordStartIndex = 5;
                }
                SpannableStringBuilder spanText = new SpannableStringBuilder(resultText);
                // The span's onClick does nothing; the span is used only to colour the keyword and
                // remove the underline.
                spanText.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {

                    }
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(getResources().getColor(R.color.data_search_content_key));
                        ds.setUnderlineText(false);
                    }
                }, keywordStartIndex, keywordStartIndex + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // This replaces the plain text set above with the styled copy.
                searchResultText.setText(spanText);
                searchResultText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    private class SearchFriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<GroupChatItemBean> friendList;

        public SearchFriendAdapter(List<GroupChatItemBean> groupChatFriendList) {
            this.friendList = groupChatFriendList;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
            // The inflate call passes the parent so layout params resolve, but does not attach the
            // view, as RecyclerView requires.
            return new FriendViewHolder(LayoutInflater.from(context).inflate(R.layout.forward_search_item_friend, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
            if (viewHolder instanceof FriendViewHolder) {
                GroupChatItemBean bean = friendList.get(position);

                // Only rows whose IsAdmin is "0" are selectable; any other value gets the disabled
                // icon and, further down, no click handler.
                if (TextUtils.equals(bean.getIsAdmin(), "0")) { //不是群主
                    ((FriendViewHolder) viewHolder).checkImage.setVisibility(View.VISIBLE);
                    if (TextUtils.equals(bean.getIsMultiMuc(), "0")) { //未选择状态
                        ((FriendViewHolder) viewHolder).checkImage.setImageResource(R.drawable.circle_check_no);
                    } else if (TextUtils.equals(bean.getIsMultiMuc(), "1")) { //选中状态
                        ((FriendViewHolder) viewHolder).checkImage.setImageResource(R.drawable.circle_check_yes);
                    } else if (TextUtils.equals(bean.getIsMultiMuc(), "2")) {//选中不可取消
                        ((FriendViewHolder) viewHolder).checkImage.setImageResource(R.drawable.circle_disabled);
                    }
                } else {
                    ((FriendViewHolder) viewHolder).checkImage.setImageResource(R.drawable.circle_disabled);
                }
                // getEmpNo() must not be null. The lower-cased number also serves as the avatar
                // file name.
                String keyCode = bean.getEmpNo().toLowerCase();
                // This one fixed employee number is shown with the app's bundled logo instead of a
                // user avatar.
                if (TextUtils.equals(keyCode, "xxt001")) {
                    Glide.with(context).load(R.mipmap.logo).apply(requestOptions).into(((FriendViewHolder) viewHolder).avatarImage);
                } else {
                    // A cached avatar file is tried first; when it is missing or cannot be
                    // decoded, AvatarLoader fetches the avatar by employee number.
                    Bitmap bitmap = BitmapFactory.decodeFile(PathUtil.getAvatarPath()+ "/" + keyCode.toLowerCase());
                    if (bitmap == null) {
                        AvatarLoader.loadAvatar(keyCode, ((FriendViewHolder) viewHolder).avatarImage, requestOptions,context);
                    } else {
                        Glide.with(context).load(bitmap).apply(requestOptions).into(((FriendViewHolder) viewHolder).avatarImage);
                    }
                }
                // Shows "name (English name)" unless the two are equal, in which case the name is
                // shown once.
                if (TextUtils.equals(bean.getEmpName(), bean.getEnName())) {
                    ((FriendViewHolder) viewHolder).nicknameText.setText(bean.getEmpName());
                } else {
                    ((FriendViewHolder) viewHolder).nicknameText.setText(bean.getEmpName() + " (" + bean.getEnName() + ")");
                }
                // Example: empName "王安", enName "Ann", keyword "ann" gives display "王安 (Ann)"; the
                // lower-cased match starts at 4, so characters 4 to 7 ("Ann") are coloured.
                Integer keyStartIndex = indexOfKeyword(((FriendViewHolder) viewHolder).nicknameText.getText().toString(), convertedKeyword);
                SpannableStringBuilder spanText = new SpannableStringBuilder(((FriendViewHolder) viewHolder).nicknameText.getText().toString());
                // Only the first occurrence is highlighted, and nothing is styled when there is no
                // match.
                if (keyStartIndex != null) spanText.setSpan(new ClickableSpan() {

                    @Override
                    public void onClick(View widget) {

                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(context.getResources().getColor(R.color.data_search_content_key));
                        ds.setUnderlineText(false);
                    }
                }, keyStartIndex, keyStartIndex + convertedKeyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((FriendViewHolder) viewHolder).nicknameText.setText(spanText);
                ((FriendViewHolder) viewHolder).nicknameText.setMovementMethod(LinkMovementMethod.getInstance());
                // LinkMovementMethod makes the name consume touches, so taps on the name are
                // forwarded to the row's own click handler.
                final View rowLayout = ((FriendViewHolder) viewHolder).parentLayout;
                ((FriendViewHolder) viewHolder).nicknameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rowLayout.performClick();
                    }
                });

                // Non-selectable rows get a null listener so that a recycled view does not keep a
                // previous row's toggle.
                if (TextUtils.equals(bean.getIsAdmin(), "0")) { //是群主不能点击，不是群主能点击
                    ((FriendViewHolder) viewHolder).parentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // After the first toggle, the cancel button's label switches to
                            // another string resource.
                            cancelButton.setText(getResources().getString(R.string.group_setting_03));
                            // bean and searchResults.get(position) are the same object; the
                            // position captured at bind time stays valid because notifyItemChanged
                            // rebinds the row.
                            if (TextUtils.equals(bean.getIsMultiMuc(), "0")) { //未选中状态
                                searchResults.get(position).setIsMultiMuc("1");
                                adapter.notifyItemChanged(position);
                                // Ticking appends the bean itself to selectedList.
                                selectedList.add(searchResults.get(position));
                            } else if (TextUtils.equals(bean.getIsMultiMuc(), "1")) { //选中状态取消
                                searchResults.get(position).setIsMultiMuc("0");
                                adapter.notifyItemChanged(position);
                                // Entries are matched by employee number, not by identity, because
                                // entries from the arguments can be different objects with the
                                // same number.
                                for (int i = 0; i < selectedList.size(); i++) {
                                    if (TextUtils.equals(bean.getEmpNo(), selectedList.get(i).getEmpNo())) {
                                        selectedList.remove(i);
                                        // Only the first matching entry is removed, and the
                                        // handler exits there.
                                        return;
                                    }
                                }
                            }
                        }
                    });
                } else {
                    ((FriendViewHolder) viewHolder).parentLayout.setOnClickListener(null);
                }

            }
        }

        @Override
        public int getItemCount() {
            return friendList.size();
        }

        /**
         * Caches the row's child views so each bind skips findViewById.
         */
        public class FriendViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            LinearLayout parentLayout;
            ImageView avatarImage;
            TextView nicknameText;
            TextView messageText;
            ImageView checkImage;

            public FriendViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                this.parentLayout = itemView.findViewById(R.id.ly_parent);
                this.avatarImage = itemView.findViewById(R.id.iv_chat_avatar);
                this.nicknameText = itemView.findViewById(R.id.chat_friend_nickname);
                this.messageText = itemView.findViewById(R.id.chat_message);
                this.checkImage = itemView.findViewById(R.id.contact_check);
            }
        }
    }

    /**
     * The keyword is quoted, so characters such as '.' or '(' are matched as literal text. The
     * result is null when nothing matches, and the offset refers to the lower-cased source.
     */
    public static Integer indexOfKeyword(String source, String keyword) {
        // Quoting the keyword makes the search literal. A null argument throws, an empty keyword
        // matches at 0, and the pattern is compiled again on every call.
        Matcher m = Pattern.compile(Pattern.quote(keyword.toLowerCase())).matcher(
                source.toLowerCase());
        Integer index = null;
        if (m.find()) {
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
        // The keyboard is hidden through both helpers whenever the fragment stops being visible.
        ActivityHelper.hideSoftKeyboard(getActivity());
        hideSoftInput();
        super.onSupportInvisible();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel_action) {
            KeyboardUtils.hideSoftInput(getActivity());
            // The keyboard is hidden before pop() so that it does not stay open over the previous
            // screen.
            pop();
        } else if (id == R.id.img_close) {
            // Clearing the field goes through the watcher, which empties the results and hides the
            // clear button; when the field is already empty, nothing changes.
            searchEditText.setText("");
        }
    }
}
