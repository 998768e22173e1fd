/*
 * Lets a user search the group members passed in through the fragment arguments and tick or untick
 * them, keeping a shared selection list in step with the visible results. Each change of the
 * search text runs filterFriends, which rebuilds filteredList in place, and then updateResultView,
 * which marks already selected rows and switches between the result list, an empty state and a "no
 * result" hint. FriendAdapter renders filteredList itself, so that list object must be cleared and
 * refilled rather than replaced. Row taps flip a member's isMultiMuc flag between "0" and "1" and
 * add it to or remove it from selectList.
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
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.GroupChatItemBean;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import app.config.HorizontalAnimFragment;
import app.util.ActivityUtil;
import app.common2.AppUtils;
import app.chat.image.DividerDecoration;
import app.image.cache.ImageMemoryCache;
import app.util.file.FileUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.nlpcn.commons.lang.jianfan.JianFan;

@SuppressLint("ValidFragment")
public class MultiForwardSearchFragment extends HorizontalAnimFragment implements View.OnClickListener {
    public EditText searchEditText;
    public ImageView closeButton;
    public TextView cancelButton;
    public LinearLayout noResultLayout;
    public RecyclerView recyclerView;
    public TextView searchResultText;
    /**
     * Last text read from the search box; updateResultView uses it to tell an empty query from a
     * query with no hits, and to build the hint.
     */
    public String searchText = "";
    public Context context;
    public Activity activity;
    /**
     * Replaced in onViewCreated by the "SelectList" argument (or a new empty list); row taps then
     * add and remove entries in place.
     */
    public List<GroupChatItemBean> selectList = new ArrayList<>();
    public List<GroupChatItemBean> multiGroupFriends;
    public LinearLayoutManager layoutManager;
    public FriendAdapter adapter;
    /**
     * The same object is handed to FriendAdapter, so it is only ever cleared and refilled, never
     * reassigned, or the adapter would keep showing stale rows.
     */
    public List<GroupChatItemBean> filteredList = new ArrayList<>();
    /**
     * Query after JianFan.f2j conversion (traditional to simplified Chinese); the adapter also
     * reads it to highlight matches, so rows highlight the last filtered query.
     */
    public String keyword;
    /**
     * Avatar styling: center crop, then rounded corners with a 20 px radius.
     */
    public RequestOptions options = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20));

    public MultiForwardSearchFragment() {
    }

    @SuppressLint("ValidFragment")
    public MultiForwardSearchFragment(MultiDeleteFriendFragment callback) {
    }

    /**
     * Both strings are lowercased and the query is quoted, so regex characters such as "." or "("
     * match literally; e.g. text "Amy Lee" with "LEE" gives 4, and no match gives null.
     */
    public static Integer findMatchIndex(String text, String searchText) {
        Pattern pattern = Pattern.compile(Pattern.quote(searchText.toLowerCase()));
        Matcher matcher = pattern.matcher(text.toLowerCase());
        if (matcher.find()) {
            return matcher.start();
        }
        return null; // 如果找不到匹配项，则返回 null
    }

    @Override
    public Object setLayout() {
        return R.layout.multi_delete_search_friend_frg;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View root) {
        context = getContext();
        activity = getActivity();
        // initViews must run first because initRecyclerView uses the recyclerView it looks up.
        initViews();
        initRecyclerView();
        initExtra();
        // Both keys are read from the arguments bundle; a missing "MultiGroupFriends" leaves the
        // field null, which filterFriends treats as no candidates, and a missing "SelectList"
        // becomes an empty list below.
        selectList = (List<GroupChatItemBean>) getArguments().getSerializable("SelectList");
        multiGroupFriends = (List<GroupChatItemBean>) getArguments().getSerializable("MultiGroupFriends");

        if (selectList == null) {
            selectList = new ArrayList<>();
        }
        // searchText is still "" here, so the watcher sees no change and nothing is filtered.
        searchEditText.setText(searchText);


        // Focus and the soft keyboard are requested 100 ms later on the decor view, after
        // onViewCreated has returned; with no input service nothing happens.
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 获取系统的输入法服务
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    searchEditText.requestFocus();
                    // 显示软键盘
                    imm.showSoftInput(searchEditText, 0);
                }
            }
        }, 100);
    }

    public final void initRecyclerView() {
        // Create linear layout manager
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // Create item divider
        recyclerView.addItemDecoration(new DividerDecoration(
                LinearLayout.VERTICAL,
                context.getResources().getColor(R.color.gray_item_bg)));

        // Adapter over the filtered results
        adapter = new FriendAdapter(filteredList);
        recyclerView.setAdapter(adapter);


    }


    public final void initViews() {
        noResultLayout = (LinearLayout) findView(R.id.ll_no_result);
        recyclerView = (RecyclerView) findView(R.id.mrv_result);

        cancelButton = (TextView) findView(R.id.cancel_action);
        cancelButton.setOnClickListener(this);

        searchEditText = (EditText) findView(R.id.et_search);
        searchResultText = (TextView) findView(R.id.tv_search_result);
        closeButton = (ImageView) findView(R.id.img_close);
        closeButton.setOnClickListener(this);
        // Texts before and after each edit are compared, so replacing the text with identical
        // content does not refilter.
        searchEditText.addTextChangedListener(new TextWatcher() {
            public String previousText = "";
            public String currentText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // 记录之前的文本内容
                previousText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 更新当前的文本内容
                currentText = s.toString();

                // 检查前后文本是否发生变化
                if (!TextUtils.equals(previousText, currentText)) {
                    // 更新关键字
                    searchText = searchEditText.getText().toString();

                    // 控制删除按钮的显示与隐藏
                    if (TextUtils.isEmpty(searchText)) {
                        // An empty query clears the results; updateResultView then hides both the
                        // list and the no-result layout because searchText is empty.
                        closeButton.setVisibility(View.GONE);
                        filteredList.clear();
                        updateResultView();
                    } else {
                        closeButton.setVisibility(View.VISIBLE);
                        // 过滤数据
                        filterFriends(searchText);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cancel_action) {
            // Keyboard is hidden before the fragment is popped.
            KeyboardUtils.hideSoftInput(getActivity());
            pop();
        } else if (id == R.id.img_close) {
            // Clearing the text goes through the watcher, which empties the results and hides this
            // button.
            searchEditText.setText("");
        }
    }

    @Override
    public void onSupportVisible() {
        ActivityUtil.release(getActivity());
        hideSoftInput();
        super.onSupportVisible();
    }

    @Override
    public void onSupportInvisible() {
        hideSoftInput();
        super.onSupportInvisible();
    }

    public final void initExtra() {

    }

    /**
     * Rebuilds filteredList from multiGroupFriends for the given text and refreshes the views;
     * e.g. keyword "li" keeps a friend with empName "Wang" and enName "Lily" because "lily"
     * contains "li".
     */
    public final void filterFriends(String searchText) {

        // Cleared first so no rows from an earlier query survive, even when there are no
        // candidates.
        filteredList.clear();

        keyword = JianFan.f2j(searchText);

        if (multiGroupFriends != null && multiGroupFriends.size() > 0) {
            for (GroupChatItemBean friend : multiGroupFriends) {
                // A friend is considered only if the employee name is non-empty; a missing English
                // or Chinese name simply does not match. The employee and Chinese names are matched
                // case-sensitively, while the English name is matched case-insensitively.
                if (friend.getEmpName() != null && !TextUtils.isEmpty(friend.getEmpName())
                        && (friend.getEmpName().contains(keyword)
                        || (!TextUtils.isEmpty(friend.getEnName()) && friend.getEnName().toLowerCase().contains(keyword.toLowerCase()))
                        || (!TextUtils.isEmpty(friend.getChineseName()) && friend.getChineseName().contains(keyword)))) {
                    filteredList.add(friend);
                }
            }
        }
        updateResultView();
    }


    /**
     * Marks filtered rows that are already selected and picks which of the three states to show.
     */
    public final void updateResultView() {


        if (filteredList != null && filteredList.size() > 0) {
            // Every selected entry is compared with every filtered row, so the cost grows with
            // selected × filtered.
            for (int j = 0; j < selectList.size(); j++) {
                for (int i = 0; i < filteredList.size(); i++) {
                    // Rows are matched to the selection by equal empNo.
                    // Matching rows are only ever set to "1" here, never reset.
                    if (TextUtils.equals(filteredList.get(i).getEmpNo(), selectList.get(j).getEmpNo())) {
                        filteredList.get(i).setIsMultiMuc("1");
                    }
                }
            }

            // Show filtered item(s)
            noResultLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else if (TextUtils.isEmpty(searchText)) {
            noResultLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        } else {
            // Show no filtered result
            noResultLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            // Hint is the first resource string, the query in curly quotes, then the second
            // resource string.
            String searchHintString = getResources().getString(R.string.search_no_result) + "“" + searchText + "”" + getResources().getString(R.string.search_no_chat_result);
            searchResultText.setText(searchHintString);

            int offset;
            String language = AppUtils.getLanguage(context);

            // The highlight starts at a fixed index per language, "English" using 3 and any other
            // value 5, so it lines up only when the first resource string plus the opening quote
            // has that length.
            if (TextUtils.equals(language, "English")) {
                offset = 3;
            } else {
                offset = 5;
            }

            SpannableStringBuilder searchResultBuilder = new SpannableStringBuilder(searchHintString);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);

                    ds.setColor(getResources().getColor(R.color.data_search_content_key)); // 设置文字颜色
                    ds.setUnderlineText(false); // 设置文字是否带下划线
                }
            };
            // Span covers searchText.length() characters from offset; e.g. English with "ab"
            // colours characters 3 to 5.
            searchResultBuilder.setSpan(clickableSpan, offset, offset + searchText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            searchResultText.setText(searchResultBuilder);
            // LinkMovementMethod lets the TextView handle the ClickableSpan, whose empty onClick
            // makes it a colour-only highlight.
            searchResultText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Renders the list it was built with, which is filteredList, so changes to that list show
     * after a notify call.
     */
    public class FriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public List<GroupChatItemBean> friends;

        public FriendAdapter(List<GroupChatItemBean> groupChatItemBeanList) {
            this.friends = groupChatItemBeanList;

        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FriendViewHolder(LayoutInflater.from(context).inflate(R.layout.forward_search_item_friend, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            if (holder instanceof FriendViewHolder) {
                /**
                 * 群成员数据
                 */
                final GroupChatItemBean item = friends.get(position);
                FriendViewHolder friendViewHolder = (FriendViewHolder) holder;
                friendViewHolder.checkView.setVisibility(View.VISIBLE);

                // Only members with isAdmin "0" get a selectable icon; "0" is unselected, "1"
                // selected, "2" disabled, and any other isAdmin value is shown disabled.
                if (TextUtils.equals(item.getIsAdmin(), "0")) {
                    // 设置选择框图标
                    if (TextUtils.equals(item.getIsMultiMuc(), "0")) {
                        // 成员为非选择
                        friendViewHolder.checkView.setImageResource(R.drawable.circle_check_no);
                    } else if (TextUtils.equals(item.getIsMultiMuc(), "1")) {
                        friendViewHolder.checkView.setImageResource(R.drawable.circle_check_yes);
                    } else if (TextUtils.equals(item.getIsMultiMuc(), "2")) {
                        // 成员为禁用
                        friendViewHolder.checkView.setImageResource(R.drawable.circle_disabled);
                    }
                } else {
                    // 管理员为禁用
                    friendViewHolder.checkView.setImageResource(R.drawable.circle_disabled);
                }

                // empNo is lowercased; two fixed ids load bundled drawables, and every other
                // member loads through ImageMemoryCache from a path under FileUtils2.getBasePath()
                // named after that lowercase empNo.
                String empNo = item.getEmpNo().toLowerCase();
                if (TextUtils.equals(empNo, "xxt001")) {
                    com.bumptech.glide.Glide.with(context).load(R.mipmap.logo).apply(options).into(friendViewHolder.avatarView);
                } else if (TextUtils.equals(empNo, "warn")) {
                    com.bumptech.glide.Glide.with(context).load(R.mipmap.warn_icon).apply(options).into(friendViewHolder.avatarView);
                } else {
                    ImageMemoryCache.getInstance(context.getApplicationContext()).loadImage(FileUtils2.getBasePath() + "/" + empNo.toLowerCase(), friendViewHolder.avatarView, options, empNo);
                }

                // Shows just empName when it equals enName, otherwise "empName (enName)".
                if (TextUtils.equals(item.getEmpName(), item.getEnName())){
                    friendViewHolder.nicknameView.setText(item.getEmpName());
                }else {
                    friendViewHolder.nicknameView.setText(item.getEmpName() + " (" + item.getEnName() + ")");
                }

                // Highlight span is built over the final displayed text so match indexes refer to
                // that string.
                SpannableStringBuilder searchResultBuilder = new SpannableStringBuilder(friendViewHolder.nicknameView.getText().toString());
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);

                        ds.setColor(context.getResources().getColor(R.color.data_search_content_key)); // 设置文字颜色
                        ds.setUnderlineText(false); // 设置文字是否带下划线
                    }
                };
                // 关键字可能只匹配到未显示的中文名
                Integer matchIndex = findMatchIndex(friendViewHolder.nicknameView.getText().toString(), keyword);
                if (matchIndex != null) {
                    searchResultBuilder.setSpan(clickableSpan, matchIndex, matchIndex + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                friendViewHolder.nicknameView.setText(searchResultBuilder);
                friendViewHolder.nicknameView.setMovementMethod(LinkMovementMethod.getInstance());
                final View rowLayout = friendViewHolder.parentLayout;
                // The nickname has LinkMovementMethod and its own listener, so taps on it are
                // forwarded to the row layout to toggle selection as well.
                friendViewHolder.nicknameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rowLayout.performClick();
                    }
                });

                // 群成员条目点击事件
                friendViewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            // Cancel button text is changed on every row tap, whether or not the
                            // member is selectable.
                            cancelButton.setText(MultiForwardSearchFragment.this.getResources().getString(R.string.group_setting_03));
                            // Non-admins only; admins and members with isMultiMuc "2" ignore taps.
                            if (TextUtils.equals(item.getIsAdmin(), "0")) {
                                if (TextUtils.equals(item.getIsMultiMuc(), "0")) {
                                    /**
                                     * 点击选中
                                     */
                                    filteredList.get(position).setIsMultiMuc("1");
                                    adapter.notifyItemChanged(position);
                                    // The row object itself goes into selectList, so
                                    // updateResultView later matches it again by empNo.
                                    selectList.add(filteredList.get(position));
                                } else if (TextUtils.equals(item.getIsMultiMuc(), "1")) {
                                    /**
                                     * 点击取消选中
                                     */
                                    filteredList.get(position).setIsMultiMuc("0");
                                    adapter.notifyItemChanged(position);

                                    // Only the first selected entry with the same empNo is
                                    // removed.
                                    for (int i = 0; i < selectList.size(); i++) {
                                        if (TextUtils.equals(item.getEmpNo(), selectList.get(i).getEmpNo())) {
                                            selectList.remove(i);
                                            break;
                                        }
                                    }

                                }
                            }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Equals the current size of filteredList.
            return this.friends.size();
        }

        /**
         * 群成员
         */
        public class FriendViewHolder extends RecyclerView.ViewHolder {
            public View itemView;
            public ImageView avatarView;
            public TextView nicknameView;
            public LinearLayout parentLayout;
            public ImageView checkView;

            public FriendViewHolder(View v) {
                super(v);
                itemView = v;
                parentLayout = (LinearLayout) itemView.findViewById(R.id.ly_parent);
                avatarView = (ImageView) itemView.findViewById(R.id.iv_chat_avatar);
                nicknameView = (TextView) itemView.findViewById(R.id.chat_friend_nickname);
                TextView messageView = (TextView) itemView.findViewById(R.id.chat_message);
                checkView = (ImageView) itemView.findViewById(R.id.contact_check);
            }
        }
    }
}
