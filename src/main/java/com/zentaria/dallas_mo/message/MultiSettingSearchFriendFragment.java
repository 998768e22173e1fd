/*
 * Filters a friend list handed in through the fragment arguments by the text typed in a search
 * box, and lets the user tick at most one match. Each text change runs searchFriends, which
 * refills the shared searchResults list and then calls updateResultView; that method syncs each
 * result's check flag from selectedList and switches between the result list, an empty state and a
 * "no result" message. The adapter holds the same searchResults list and reads convertedKeyword to
 * colour the match inside each row's name. Row taps change the flags in place and replace the
 * single entry in selectedList.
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
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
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

/**
 * @title：建立群组 搜索好友列表
 */
@SuppressLint("ValidFragment")
public class MultiSettingSearchFriendFragment extends DallasFragment implements View.OnClickListener {
    private MultiSettingSearchFriendFragment searchFragment;
    private Context context;
    private Activity activity;
    private EditText searchEdit;   // 搜索关键字
    private TextView searchResultText, cancelButton;
    private ImageView closeButton;
    private RecyclerView resultList;
    private LinearLayout noResultLayout;
    private SearchFriendAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Set only by searchFriends and read by the adapter for highlighting; rows are bound only
     * after a search has filled the results, so it is non-null by then.
     */
    private String convertedKeyword;
    /**
     * Read from the "MultiGroupFriends" argument; when it is null or empty, every search yields no
     * results.
     */
    private List<GroupChatItemBean> multiGroupFriends;
    /**
     * Starts empty, so the setText call at the end of onBindView does not change the text and
     * starts no search.
     */
    private String keyword = "";
    /**
     * Replaced in onBindView by the "SelectList" argument, or by a new list when that argument is
     * absent. Row taps keep it at zero or one entry.
     */
    private List<GroupChatItemBean> selectedList = new ArrayList<GroupChatItemBean>();
    /**
     * The adapter is built on this exact list instance, so it is always cleared and refilled in
     * place and never reassigned.
     */
    private List<GroupChatItemBean> searchResults = new ArrayList<GroupChatItemBean>();
    private RequestOptions glideOptions = new RequestOptions().transform(new Transformation[]{new CenterCrop(), new RoundedCorners(20)});
    private MultiSettingFriendFrgment parentFragment;

    @SuppressLint("ValidFragment")
    public MultiSettingSearchFriendFragment(MultiSettingFriendFrgment frg) {
        // Only this constructor sets parentFragment; the no-argument one leaves it null.
        this.parentFragment = frg;
    }

    public MultiSettingSearchFriendFragment() {
    }

    @Override
    public Object setLayout() {
        return R.layout.multi_setting_search_friend_frg;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View view) {
        context = getContext();
        activity = getActivity();
        searchFragment = this;
        // Views and the adapter are set up before the arguments are read. getArguments() must be
        // non-null here, or the casts below throw.
        initViews();
        initRecyclerView();
        initExtra();
        selectedList = (List<GroupChatItemBean>) getArguments().getSerializable("SelectList");
        multiGroupFriends = (List<GroupChatItemBean>) getArguments().getSerializable("MultiGroupFriends");
        if (selectedList == null) {
            selectedList = new ArrayList<GroupChatItemBean>();
        }
        searchEdit.setText(keyword);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        noResultLayout = (LinearLayout) findView(R.id.ll_no_result);
        resultList = (RecyclerView) findView(R.id.mrv_result);
        cancelButton = (TextView) findView(R.id.cancel_action);
        cancelButton.setOnClickListener(this);
        searchEdit = (EditText) findView(R.id.et_search);
        searchResultText = (TextView) findView(R.id.tv_search_result);
        closeButton = (ImageView) findView(R.id.img_close);
        closeButton.setOnClickListener(this);
        // Keeps keyword in step with the box. Empty text hides the close button and clears the
        // results; other text shows the button and runs a search.
        searchEdit.addTextChangedListener(new TextWatcher() {
            String beforeText = "";
            String afterText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                afterText = s.toString();
                // A change event that leaves the text the same, such as setting an identical
                // string, is ignored and does not trigger a new search.
                if (!TextUtils.equals(beforeText, afterText)) {
                    keyword = searchEdit.getText().toString();
                    if (TextUtils.isEmpty(keyword)) {
                        closeButton.setVisibility(View.GONE);
                        searchResults.clear();
                        updateResultView();
                    } else {
                        closeButton.setVisibility(View.VISIBLE);
                        searchFriends(keyword);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 初始化 结果列表
     */
    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(context);
        resultList.setLayoutManager(layoutManager);
        resultList.addItemDecoration(new GridDividerItemDecoration(1, context.getResources().getColor(R.color.gray_item_bg)));
        adapter = new SearchFriendAdapter(searchResults);
        resultList.setAdapter(adapter);
    }

    private void initExtra() {
        // no need do any thing
    }

    /**
     * 查询 好友
     */
    private void searchFriends(String resouceDatas) {
        // Cleared first so results from the previous keyword do not pile up.
        searchResults.clear();
        // The keyword is passed through JianFan.f2j before matching, and the adapter highlights
        // this converted form, not the raw text.
        convertedKeyword = org.nlpcn.commons.lang.jianfan.JianFan.f2j(resouceDatas);
        if (multiGroupFriends != null && multiGroupFriends.size() > 0) {
            for (GroupChatItemBean items : multiGroupFriends) {
                // Entries without an employee name are skipped; a missing English or Chinese name
                // simply does not match.
                if (items.getEmpName() == null || TextUtils.isEmpty(items.getEmpName())) {
                    continue;
                } else {
                    // The employee name and Chinese name match case-sensitively; the English name
                    // matches case-insensitively. For example, "ann" matches the English name
                    // "Anna" but not the employee name "Anna". Results keep the order of the
                    // source list.
                    if (items.getEmpName().contains(convertedKeyword)
                            || (!TextUtils.isEmpty(items.getEnName()) && items.getEnName().toLowerCase().contains(convertedKeyword.toLowerCase()))
                            || (!TextUtils.isEmpty(items.getChineseName()) && items.getChineseName().contains(convertedKeyword))) {
                        searchResults.add(items);
                    }
                }
            }
        }
        updateResultView();
    }

    /**
     * 最新显示搜索结果 不同的展现
     */
    private void updateResultView() {
        // Three outcomes: matches show the list; an empty keyword hides both the list and the
        // message; a keyword with no matches shows the message.
        if (searchResults != null && searchResults.size() > 0) {
            for (GroupChatItemBean result : searchResults) {
                result.setIsMultiMuc("0");
            }
            // Each selected entry is compared with every result, so the cost is the number of
            // selected entries times the number of results.
            for (int i = 0; i < selectedList.size(); i++) {
                for (int j = 0; j < searchResults.size(); j++) {
                    // Marks a result as selected when its employee number equals a selected one.
                    // Results are reset to "0" above first, so a flag set earlier does not stay
                    // on the shared bean.
                    if (TextUtils.equals(searchResults.get(j).getEmpNo(), selectedList.get(i).getEmpNo())) {
                        searchResults.get(j).setIsMultiMuc("1");
                    }
                }
            }
            noResultLayout.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else if (TextUtils.isEmpty(keyword)) {
            noResultLayout.setVisibility(View.GONE);
            resultList.setVisibility(View.GONE);
        } else {
            noResultLayout.setVisibility(View.VISIBLE);
            resultList.setVisibility(View.GONE);
            // The message is the prefix string, the keyword in curly quotes, then the suffix
            // string.
            String changResourse = this.getResources().getString(R.string.search_no_result) + "“" + keyword +
                    "”" + this.getResources().getString(R.string.search_no_chat_result);
            searchResultText.setText(changResourse);
            // The offset where the keyword starts in the message is fixed: 5 characters, or 3 in
            // English. The span covers count to count + keyword length, so for "li" and the
            // default offset it runs from 5 to 7. It is correct only when the localized prefix
            // plus the opening quote has exactly that length.
            int count = 5;
            if (TextUtils.equals(LanguageUtil.getLanguage(context), "English")) {
                count = 3;
            }
            SpannableStringBuilder builder = new SpannableStringBuilder(changResourse);
            /**
             * 修改指定关键字文本的颜色,当然也可以修改其他关键字的,这里我用的是固定关键字段
             */
            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {

                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.data_search_content_key));
                    ds.setUnderlineText(false);
                }
            };
            builder.setSpan(clickSpan, count, count + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            searchResultText.setText(builder);
            searchResultText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * 查询 索引
     */
    public static Integer indexOfKeyword(String text, String keyword) {
        // Quotes the keyword so it is matched literally and lowercases both strings for a
        // case-insensitive search. It returns only the first match. For example, "Wang Li (Lily)"
        // with "li" gives index 5, and a text without the keyword gives null.
        Pattern pattern = Pattern.compile(Pattern.quote(keyword.toLowerCase()));
        Matcher matcher = pattern.matcher(text.toLowerCase());
        boolean result = matcher.find();
        if (result) {
            return matcher.start();
        } else {
            return null;
        }
    }

    /**
     * 搜索的 适配器
     */
    private class SearchFriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<GroupChatItemBean> items;

        /**
         * Keeps a reference to the caller's list, so changes made through searchResults show up
         * here after a notify call.
         */
        public SearchFriendAdapter(List<GroupChatItemBean> freindListItem) {
            this.items = freindListItem;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(context).inflate(R.layout.forward_search_item_friend, viewGroup, false);
            return new FriendViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
            if (viewHolder instanceof FriendViewHolder) {
                final GroupChatItemBean item = items.get(position);
                ((FriendViewHolder) viewHolder).checkView.setVisibility(View.VISIBLE);
                // Only "0" and "1" change the icon. Any other flag value leaves whatever image the
                // recycled holder showed before.
                if (TextUtils.equals(item.getIsMultiMuc(),"0")) {
                    ((FriendViewHolder) viewHolder).checkView.setImageResource(R.drawable.circle_check_no);
                }else if(TextUtils.equals(item.getIsMultiMuc(),"1")) {
                    ((FriendViewHolder) viewHolder).checkView.setImageResource(R.drawable.circle_check_yes);
                }
                // The lowercased employee number is used as the avatar file name and as the loader
                // key. The one listed id gets the bundled logo instead.
                String imageUrl = item.getEmpNo().toLowerCase();
                if (TextUtils.equals(imageUrl, "xxt001")) {
                    Glide.with(context).load(R.mipmap.logo).apply(glideOptions).into(((FriendViewHolder) viewHolder).avatarView);
                } else {
                    // Decodes the cached avatar file on the main thread while binding.
                    // BitmapFactory returns null when the file is missing or cannot be decoded,
                    // and then AvatarLoader fetches the image.
                    Bitmap pic = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + imageUrl.toLowerCase());
                    if (pic == null) {
                        AvatarLoader.loadAvatar(imageUrl, ((FriendViewHolder) viewHolder).avatarView, glideOptions, context);
                    } else {
                        Glide.with(context).load(pic).apply(glideOptions).into(((FriendViewHolder) viewHolder).avatarView);
                    }
                }
                // Shows the English name in brackets only when it differs from the employee name,
                // for example "王伟 (David)".
                if (TextUtils.equals(item.getEmpName(), item.getEnName())) {
                    ((FriendViewHolder) viewHolder).nicknameView.setText(item.getEmpName());
                } else {
                    ((FriendViewHolder) viewHolder).nicknameView.setText(item.getEmpName() + " (" + item.getEnName() + ")");
                }
                // The highlight is computed on the displayed text, so a match can fall inside the
                // bracketed English name. Only the first occurrence is coloured.
                SpannableStringBuilder builder = new SpannableStringBuilder(((FriendViewHolder) viewHolder).nicknameView.getText().toString());
                ClickableSpan clickSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {

                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(context.getResources().getColor(R.color.data_search_content_key));
                        ds.setUnderlineText(false);
                    }
                };
                // The span range comes from indexOfKeyword on the displayed nickname; it returns
                // null when the converted keyword is absent, and then no span is set. The
                // keyword is matched literally, not as a regex.
                Integer keywordIndex = indexOfKeyword(((FriendViewHolder) viewHolder).nicknameView.getText().toString(), convertedKeyword);
                if (keywordIndex != null) {
                    builder.setSpan(clickSpan, keywordIndex, keywordIndex + convertedKeyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                ((FriendViewHolder) viewHolder).nicknameView.setText(builder);
                ((FriendViewHolder) viewHolder).nicknameView.setMovementMethod(LinkMovementMethod.getInstance());
                // Tapping the name calls the row's click handler, so it selects the row just as a
                // tap elsewhere on the row does.
                final View rowLayout = ((FriendViewHolder) viewHolder).parentLayout;
                ((FriendViewHolder) viewHolder).nicknameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rowLayout.performClick();
                    }
                });

                ((FriendViewHolder) viewHolder).parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every row tap relabels the cancel button, whether the row is being
                        // selected or cleared.
                        cancelButton.setText(getResources().getString(R.string.group_setting_03));
                        selectedList.clear(); //selectedList 选中的人员 只能选中一个，
                        // Single-select toggle. Choosing an unticked row clears every other "1"
                        // flag in the results, refreshes those rows, then ticks this one and makes
                        // it the only entry in selectedList. Tapping a ticked row unticks it and
                        // leaves selectedList empty.
                        if (TextUtils.equals(item.getIsMultiMuc(), "0")) {
                            for (int i = 0; i < searchResults.size(); i++) {
                                // updateResultView has set every result to "0" or "1", so this
                                // equals call does not meet a null flag.
                                if (searchResults.get(i).getIsMultiMuc().equals("1")) {
                                    searchResults.get(i).setIsMultiMuc("0");
                                    adapter.notifyItemChanged(i);
                                }
                            }
                            // position is the one captured at bind time; it points to the same
                            // bean as item as long as the list has not been refilled since.
                            searchResults.get(position).setIsMultiMuc("1");
                            adapter.notifyItemChanged(position);
                            selectedList.add(searchResults.get(position));
                        } else if (TextUtils.equals(item.getIsMultiMuc(), "1")) {
                            searchResults.get(position).setIsMultiMuc("0");
                            adapter.notifyItemChanged(position);
                            selectedList.clear();
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class FriendViewHolder extends RecyclerView.ViewHolder {
            View rootView;
            LinearLayout parentLayout;
            ImageView avatarView;
            TextView nicknameView;
            TextView messageView;
            ImageView checkView;

            public FriendViewHolder(View view) {
                super(view);
                rootView = view;
                parentLayout = rootView.findViewById(R.id.ly_parent);
                avatarView = rootView.findViewById(R.id.iv_chat_avatar);
                nicknameView = rootView.findViewById(R.id.chat_friend_nickname);
                messageView = rootView.findViewById(R.id.chat_message);
                checkView = rootView.findViewById(R.id.contact_check);
            }
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
    }

    @Override
    public void onSupportInvisible() {
        // The soft keyboard is hidden through both helpers whenever the fragment stops being
        // visible.
        ActivityHelper.hideSoftKeyboard(getActivity());
        hideSoftInput();
        super.onSupportInvisible();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel hides the keyboard and pops this fragment. The close icon clears the box, which
        // runs the watcher's empty-text branch and hides the results.
        if (id == R.id.cancel_action) {
            KeyboardUtils.hideSoftInput(getActivity());
            pop();
        } else if (id == R.id.img_close) {
            searchEdit.setText("");
        }
    }
}
