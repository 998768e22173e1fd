/*
 * Shows a search screen for picking members from a friend list passed in through the fragment
 * arguments, and marks which of them are selected. Each text change in the search box runs
 * filterFriends, which refills filteredList in place and then calls updateResultView.
 * updateResultView marks entries already in selectList and either redraws the FriendAdapter or
 * shows a "no result" message. The adapter renders each row with its check state and highlights
 * the keyword in the name. Row taps toggle an entry between checked and unchecked and add it to or
 * remove it from selectList.
 */
package app.chat.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.GroupChatItemBean;

import app.chat.image.DividerDecoration;
import app.util.ActivityUtil;
import app.common2.AppUtils;
import app.config.HorizontalAnimFragment;
import app.image.cache.ImageMemoryCache;
import app.util.file.FileUtils2;
import org.nlpcn.commons.lang.jianfan.JianFan;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fragment that owns the search box, the result list and the selection state; onBindView must run
 * before any text change, because the watcher reads selectList and multiGroupFriends.
 */
@SuppressLint("ValidFragment")
public class AddMemberSearchFragment extends HorizontalAnimFragment implements View.OnClickListener {

    public Activity activity;
    public Context context;

    public LinearLayoutManager layoutManager;
    public RecyclerView recyclerView;

    public TextView searchResultText;
    public TextView cancelButton;
    public EditText searchEditText;
    public LinearLayout noResultLayout;
    /**
     * Glide options shared by every avatar load: center-crop, then round the corners with a radius
     * of 20 pixels.
     */
    public RequestOptions requestOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20));

    public FriendAdapter adapter;
    public ImageView closeImage;
    /**
     * Current search box text; updateResultView uses it to choose between the hidden, list and "no
     * result" states.
     */
    public String searchText = "";
    /**
     * Search word after JianFan.f2j; the adapter uses it to find and highlight the match in each
     * name, so it must be set before rows are bound.
     */
    public String keyword;
    /**
     * Entries the user has chosen, read from the "SelectList" argument or started empty; row taps
     * add and remove items here.
     */
    public List<GroupChatItemBean> selectList = new ArrayList<>();
    /**
     * Full candidate list from the "MultiGroupFriends" argument; filtering reads it and never
     * changes its contents.
     */
    public List<GroupChatItemBean> multiGroupFriends;
    /**
     * Search results; the adapter holds this same list object, so it is only cleared and refilled,
     * never reassigned, or the adapter would stop seeing updates.
     */
    public List<GroupChatItemBean> filteredList = new ArrayList<>();

    public AddMemberSearchFragment() {
    }

    @SuppressLint("ValidFragment")
    public AddMemberSearchFragment(MultiChatAdminFragment parent) {

    }

    /**
     * Returns the start of the first case-insensitive match of keyWord in str, or null when there
     * is none, so callers must null-check before building a span.
     */
    public static Integer indexOfKeyword(String str, String keyWord) {
        // The keyword is quoted, so it is matched as literal text and characters such as "."
        // or "(" in the search have no pattern meaning.
        Pattern pattern = Pattern.compile(Pattern.quote(keyWord.toLowerCase()));
        Matcher matcher = pattern.matcher(str.toLowerCase());
        if (matcher.find()) {
            return matcher.start();
        }
        return null;
    }

    /**
     * Looks up the views and wires clicks and the text watcher; initRecyclerView reads
     * recyclerView, so it must run after this.
     */
    public final void initViews() {
        noResultLayout = findViewById(R.id.ll_no_result);
        recyclerView = findViewById(R.id.mrv_result);
        cancelButton = findViewById(R.id.cancel_action);
        cancelButton.setOnClickListener(this);
        searchEditText = findViewById(R.id.et_search);
        searchResultText = findViewById(R.id.tv_search_result);
        closeImage = findViewById(R.id.img_close);
        closeImage.setOnClickListener(this);
        searchEditText.addTextChangedListener(new TextWatcher() {
            // Text before the edit, compared with the text after it, so a change that leaves the
            // content the same does not trigger a new search.
            private String previousText = "";
            private String currentText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currentText = s.toString();
                // Only a real content change refilters; setting identical text, such as the empty
                // text in onBindView, does nothing here.
                if (!TextUtils.equals(previousText, currentText)) {
                    searchText = searchEditText.getText().toString();
                    if (TextUtils.isEmpty(searchText)) {
                        closeImage.setVisibility(View.GONE);
                        // An empty query clears the results and hides the clear button; with
                        // searchText empty, updateResultView hides both the list and the "no
                        // result" layout.
                        filteredList.clear();
                        updateResultView();
                    } else {
                        closeImage.setVisibility(View.VISIBLE);
                        filterFriends(searchText);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public final void initExtras() {
    }

    @Override
    public Object setLayout() {
        return R.layout.multi_manage_add_search_friend_frg;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View rootView) {
        this.context = getContext();
        this.activity = getActivity();
        initViews();
        initRecyclerView();
        initExtras();
        // The argument lists are cast without a check; a missing "SelectList" becomes an empty
        // list, while a missing "MultiGroupFriends" leaves null, which filterFriends treats as no
        // candidates.
        selectList = (List<GroupChatItemBean>) getArguments().getSerializable("SelectList");
        multiGroupFriends = (List<GroupChatItemBean>) getArguments().getSerializable("MultiGroupFriends");
        if (selectList == null) {
            selectList = new ArrayList<>();
        }
        // Writes the empty initial text, which the watcher ignores, so no search runs at startup.
        searchEditText.setText(searchText);
        // The focus and keyboard request is posted on the decor view with a 100 ms delay, and runs
        // only if the input method service is available.
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    searchEditText.requestFocus();
                    inputMethodManager.showSoftInput(searchEditText, 0);
                }
            }
        }, 100);
    }

    /**
     * Sets up a vertical list with a 1-unit gray divider and binds the adapter to filteredList
     * itself, not a copy.
     */
    public final void initRecyclerView() {
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerDecoration(1, context.getResources().getColor(R.color.gray_item_bg)));
        adapter = new FriendAdapter(filteredList);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clearing the text goes through the text watcher, which resets the results and hides this
        // button.
        if (id == R.id.img_close) {
            searchEditText.setText("");
        } else if (id == R.id.cancel_action) {
            KeyboardUtils.hideSoftInput(getActivity());
            pop();
        }
    }

    /**
     * Redraws the results from filteredList: at least one result shows the list, an empty query
     * hides everything, and any other empty result shows the "no result" text.
     */
    public final void updateResultView() {
        //更新结果
        if (filteredList != null && filteredList.size() > 0) {
            // Any result whose empNo equals a selected empNo is marked "1"
            // (checked) before the list is redrawn.
            for (int i = 0; i < selectList.size(); i++) {
                for (int j = 0; j < filteredList.size(); j++) {
                    if (TextUtils.equals(filteredList.get(j).getEmpNo(), selectList.get(i).getEmpNo())) {
                        filteredList.get(j).setIsMultiMuc("1");
                    }
                }
            }
            noResultLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            // With no results, an empty query shows neither the list nor the message, so the
            // screen stays blank before the user types.
            if (TextUtils.isEmpty(searchText)) {
                noResultLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            } else {
                noResultLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                String resultText = getResources().getString(R.string.search_no_result) + "“" + searchText + "”" + getResources().getString(R.string.search_no_chat_result);
                searchResultText.setText(resultText);
                int stringIndex;
                // The highlight starts at offset 3 when the app language is "English" and at 5
                // otherwise, and covers searchText.length() characters. For example, a 4-letter
                // query in English colours characters 3 to 6 of the message.
                if (TextUtils.equals(AppUtils.getAppLanguage(context), "English")) {
                    stringIndex = 3;
                } else {
                    stringIndex = 5;
                }
                // The ClickableSpan does nothing on click; it only recolours the query and drops
                // the underline in updateDrawState.
                SpannableStringBuilder style = new SpannableStringBuilder(resultText);
                style.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint textPaint) {
                        super.updateDrawState(textPaint);
                        textPaint.setColor(getResources().getColor(R.color.data_search_content_key));
                        textPaint.setUnderlineText(false);    //去掉下划线
                    }

                    @Override
                    public void onClick(View view) {
                    }
                }, stringIndex, stringIndex + searchText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                searchResultText.setText(style);
                // The link movement method is set so the span's styling takes effect in the
                // TextView.
                searchResultText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * 过滤符合条件的好友
     */
    public final void filterFriends(String searchWord) {
        // Rebuilds filteredList from multiGroupFriends for this query and then refreshes the view;
        // an empty or null candidate list gives no results.
        filteredList.clear();
        // The search word is normalized with JianFan.f2j before matching and stored for the
        // adapter's highlighting.
        keyword = JianFan.f2j(searchWord);
        if (multiGroupFriends != null && multiGroupFriends.size() > 0) {
            for (GroupChatItemBean itemBean : multiGroupFriends) {
                // A friend is considered only when empName is non-empty; a missing enName or
                // chineseName simply does not match.
                if (itemBean.getEmpName() != null && !TextUtils.isEmpty(itemBean.getEmpName())) {
                    // empName and chineseName must contain the keyword with exact case, while
                    // enName is compared in lower case. For example, with empName "Anna", enName
                    // "Anna Lee" and keyword "lee", only the enName test passes and the entry is
                    // kept.
                    if (itemBean.getEmpName().contains(keyword) || (!TextUtils.isEmpty(itemBean.getEnName()) && itemBean.getEnName().toLowerCase().contains(keyword.toLowerCase())) || (!TextUtils.isEmpty(itemBean.getChineseName()) && itemBean.getChineseName().contains(keyword))) {
                        filteredList.add(itemBean);
                    }
                }
            }
        }
        // updateResultView runs even when nothing matched, so the "no result" message appears.
        updateResultView();
    }

    @Override
    public void onDestroy() {
        // Hides the soft keyboard so it does not stay open after this fragment is gone.
        hideSoftInput();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Hides the keyboard through two helpers before the view is torn down.
        ActivityUtil.hideKeyboard(getActivity());
        hideSoftInput();
        super.onDestroyView();
    }

    /**
     * Adapter over the live filteredList; bind reads the outer fragment's keyword, selectList,
     * context and cancelButton.
     */
    public class FriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public List<GroupChatItemBean> items;

        public class FriendViewHolder extends RecyclerView.ViewHolder {

            public ImageView avatarImage;
            public TextView nicknameText;
            public View itemView;
            public ImageView checkImage;
            public LinearLayout parentLayout;

            public FriendViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                parentLayout = itemView.findViewById(R.id.ly_parent);
                avatarImage = itemView.findViewById(R.id.iv_chat_avatar);
                nicknameText = itemView.findViewById(R.id.chat_friend_nickname);
                TextView messageText = itemView.findViewById(R.id.chat_message);
                checkImage = itemView.findViewById(R.id.contact_check);
            }
        }

        public FriendAdapter(List<GroupChatItemBean> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            // The count comes from the shared list, so notifyDataSetChanged after a refill is
            // enough to show new results.
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FriendAdapter.FriendViewHolder(LayoutInflater.from(context).inflate(R.layout.forward_search_item_friend, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            // Every holder comes from onCreateViewHolder as a FriendViewHolder, so this check
            // passes for all rows.
            if (holder instanceof AddMemberSearchFragment.FriendAdapter.FriendViewHolder) {
                final GroupChatItemBean item = items.get(position);
                // isAdmin "0" marks a selectable row, whose icon reflects isMultiMuc: "0"
                // unchecked, "1" checked, "2" disabled. Any other isAdmin value shows only the
                // disabled icon.
                if (TextUtils.equals(item.getIsAdmin(), "0")) {
                    final FriendAdapter.FriendViewHolder friendHolder = (FriendAdapter.FriendViewHolder) holder;
                    friendHolder.checkImage.setVisibility(View.VISIBLE);
                    if (TextUtils.equals(item.getIsMultiMuc(), "0")) {
                        friendHolder.checkImage.setImageResource(R.drawable.circle_check_no);
                    } else if (TextUtils.equals(item.getIsMultiMuc(), "1")) {
                        friendHolder.checkImage.setImageResource(R.drawable.circle_check_yes);
                    } else if (TextUtils.equals(item.getIsMultiMuc(), "2")) {
                        friendHolder.checkImage.setImageResource(R.drawable.circle_disabled);
                    }
                } else {
                    final FriendAdapter.FriendViewHolder friendHolder = (FriendAdapter.FriendViewHolder) holder;
                    friendHolder.checkImage.setImageResource(R.drawable.circle_disabled);
                }
                // The lowercased empNo picks the avatar: "xxt001" and "warn" use bundled images,
                // and everyone else loads from the image cache directory under that account name.
                String account = item.getEmpNo().toLowerCase();
                if (TextUtils.equals(account, "xxt001")) {
                    Glide.with(context).load(R.mipmap.logo).apply(requestOptions).into(((FriendAdapter.FriendViewHolder) holder).avatarImage);
                } else if (TextUtils.equals(account, "warn")) {
                    Glide.with(context).load(R.mipmap.warn_icon).apply(requestOptions).into(((FriendAdapter.FriendViewHolder) holder).avatarImage);
                } else {
                    // The cache path and key both use the lowercased account, so the lookup does
                    // not depend on the case of empNo.
                    ImageMemoryCache.getInstance(context.getApplicationContext()).displayWithLowercasePath(FileUtils2.getImageCacheDir() + "/" + account.toLowerCase(), ((FriendAdapter.FriendViewHolder) holder).avatarImage, requestOptions, account);
                }
                //名字显示中文名和英文名的情况
                if (TextUtils.equals(item.getEmpName(), item.getEnName())) {
                    ((FriendAdapter.FriendViewHolder) holder).nicknameText.setText(item.getEmpName());
                } else {
                    ((FriendAdapter.FriendViewHolder) holder).nicknameText.setText(item.getEmpName() + " (" + item.getEnName() + ")");
                }
                // Highlights the first case-insensitive keyword match in the shown name. For "Anna
                // (Anna Lee)" and keyword "lee", indexOfKeyword returns 11, so characters 11 to 13
                // are coloured. A match found only through chineseName may not appear in the shown
                // name, and then no span is added.
                FriendAdapter.FriendViewHolder friendHolder = (FriendAdapter.FriendViewHolder) holder;
                SpannableStringBuilder styleMsg = new SpannableStringBuilder(friendHolder.nicknameText.getText().toString());
                Integer keywordIndex = indexOfKeyword(friendHolder.nicknameText.getText().toString(), keyword);
                if (keywordIndex != null) styleMsg.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint textPaint) {
                        super.updateDrawState(textPaint);
                        textPaint.setColor(context.getResources().getColor(R.color.data_search_content_key));
                        textPaint.setUnderlineText(false);    //去掉下划线
                    }

                    @Override
                    public void onClick(View view) {
                    }
                }, keywordIndex, keywordIndex + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                friendHolder.nicknameText.setText(styleMsg);
                friendHolder.nicknameText.setMovementMethod(LinkMovementMethod.getInstance());
                final View rowLayout = friendHolder.parentLayout;
                // The name TextView has a link movement method, so a tap on it is forwarded to the
                // row to make it count as a row tap.
                friendHolder.nicknameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rowLayout.performClick();
                    }
                });
                // The listener is set for selectable rows and cleared for all others, because
                // holders are reused and would otherwise keep an earlier row's toggle.
                if (TextUtils.equals(item.getIsAdmin(), "0")) {
                    ((FriendAdapter.FriendViewHolder) holder).parentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Any toggle changes the cancel button's label to the group_setting_03
                            // string.
                            cancelButton.setText(getResources().getString(R.string.group_setting_03));
                            if (TextUtils.equals(item.getIsMultiMuc(), "0")) {
                                // Checking sets the flag on the result item, redraws only that row
                                // and adds the item to selectList; unchecking reverses this and
                                // removes the matching selected entry. Items in state "2" are not
                                // changed by a tap.
                                filteredList.get(position).setIsMultiMuc("1");
                                adapter.notifyItemChanged(position);
                                selectList.add(filteredList.get(position));
                            } else if (TextUtils.equals(item.getIsMultiMuc(), "1")) {
                                filteredList.get(position).setIsMultiMuc("0");
                                adapter.notifyItemChanged(position);
                                // Only the first selected entry whose empNo equals this
                                // item's empNo is removed.
                                for (int i = 0; i < selectList.size(); i++) {
                                    if (TextUtils.equals(item.getEmpNo(), selectList.get(i).getEmpNo())) {
                                        selectList.remove(i);
                                        break;
                                    }
                                }
                            }
                        }
                    });
                } else {
                    ((FriendAdapter.FriendViewHolder) holder).parentLayout.setOnClickListener(null);
                }
            }
        }
    }
}
