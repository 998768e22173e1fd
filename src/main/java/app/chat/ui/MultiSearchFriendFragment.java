/*
 * Shows a search screen over a list of group friends passed in the fragment arguments, where the
 * user types a key and ticks one matching friend. Each text change goes through the TextWatcher
 * into filterFriends, which rebuilds searchResults and then calls updateViewState. That method
 * re-applies ticks from selectList, then either refreshes the list or shows the no-result or blank
 * state. SearchAdapter reads searchResults directly and uses the shared searchKey to highlight the
 * first match in each displayed name. Tapping a row rewrites the isMultiMuc flags in searchResults
 * and leaves selectList holding just that row, or nothing.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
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
import app.common2.AppUtils;
import app.config.HorizontalAnimFragment;
import app.image.cache.ImageMemoryCache;
import app.util.ActivityUtil;
import app.util.file.FileUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.nlpcn.commons.lang.jianfan.JianFan;

/**
 * 多人聊天设置中搜索好友的界面
 */
@SuppressLint("ValidFragment")
public class MultiSearchFriendFragment extends HorizontalAnimFragment implements View.OnClickListener {
    private Context context;
    private Activity activity;
    private LinearLayout noResultLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SearchAdapter adapter;
    private TextView cancelView, searchResultText;
    private ImageView closeImage;
    /**
     * Last text read from the edit box; updateViewState uses it to choose between the blank state
     * (empty text) and the no-result message.
     */
    private String searchText = "";
    private EditText searchEdit;
    /**
     * Replaced in onBindView by the "SelectList" argument when that is present. A row click clears
     * it and adds at most one entry, and updateViewState ticks every result whose empNo appears
     * here.
     */
    List<GroupChatItemBean> selectList = new ArrayList<>();
    /**
     * The same list object is handed to SearchAdapter, so it is cleared and refilled in place and
     * then announced with notifyDataSetChanged; assigning a new list to this field would leave the
     * adapter showing the old one.
     */
    List<GroupChatItemBean> searchResults = new ArrayList<>();
    /**
     * Full candidate list from the "MultiGroupFriends" argument; while it is null or empty,
     * filterFriends produces no results.
     */
    private List<GroupChatItemBean> multiGroupFriends;
    /**
     * Shared by every avatar load: center-crop, then corners rounded with a 20-pixel radius.
     */
    private RequestOptions requestOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20));

    public MultiSearchFriendFragment() {
    }

    @SuppressLint("ValidFragment")
    public MultiSearchFriendFragment(MultiChatCreateFragment fragment) {
    }

    private void initRecyclerView() {

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new DividerDecoration(DividerItemDecoration.VERTICAL, context.getResources().getColor(R.color.gray_item_bg)));

        //设置适配器
        adapter = new SearchAdapter(searchResults);
        recyclerView.setAdapter(adapter);
    }

    private void initViews() {
        noResultLayout = findView(R.id.ll_no_result);
        recyclerView = findView(R.id.mrv_result);
        cancelView = findView(R.id.cancel_action);
        cancelView.setOnClickListener(this);
        searchEdit = findView(R.id.et_search);
        searchResultText = findView(R.id.tv_search_result);
        closeImage = findView(R.id.img_close);
        closeImage.setOnClickListener(this);

        // Acts in onTextChanged by comparing the text captured before the edit with the text after
        // it.
        searchEdit.addTextChangedListener(new TextWatcher() {
            private String previousText = "", currentText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currentText = s.toString();
                // Skips edits that leave the text unchanged, such as setText("") on an already
                // empty box, so no filtering or view refresh runs for them.
                if (!TextUtils.equals(previousText, currentText)) {
                    searchText = searchEdit.getText().toString();
                    // An empty box clears the results without filtering; with searchText empty,
                    // updateViewState then hides both the list and the no-result message.
                    if (TextUtils.isEmpty(searchText)) {
                        closeImage.setVisibility(View.GONE);
                        searchResults.clear();
                        updateViewState();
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

    /**
     * Key from the latest filterFriends call, read by the adapter to place highlights, so it must
     * be set before updateViewState triggers a rebind. Clearing the box leaves it unchanged, since
     * no rows remain to bind then.
     */
    private String searchKey;

    private void filterFriends(String searchText) {
        searchResults.clear();
        // The typed text is passed through JianFan.f2j before matching, and rows highlight this
        // converted key rather than the raw text.
        searchKey = JianFan.f2j(searchText);

        if (multiGroupFriends != null && multiGroupFriends.size() > 0) {
            for (GroupChatItemBean frientEntity : multiGroupFriends) {
                // An entry is a candidate only if EmpName is non-empty; a missing EnName or
                // ChineseName simply does not match. EnName is compared case-insensitively, while
                // EmpName and ChineseName are compared case-sensitively. So key "tom" matches
                // EnName "Tom" but not an EmpName "Tom".
                if (frientEntity.getEmpName() != null && !TextUtils.isEmpty(frientEntity.getEmpName())
                        && (frientEntity.getEmpName().contains(searchKey) || (!TextUtils.isEmpty(frientEntity.getEnName()) && frientEntity.getEnName().toLowerCase().contains(searchKey.toLowerCase()))
                        || (!TextUtils.isEmpty(frientEntity.getChineseName()) && frientEntity.getChineseName().contains(searchKey)))) {
                    searchResults.add(frientEntity);
                }
            }
        }

        updateViewState();
    }


    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, View rootView) {

        // Views and the adapter are set up before the arguments are read; the adapter holds only
        // searchResults, so replacing selectList below does not affect it.
        context = getContext();
        activity = getActivity();

        initViews();
        initRecyclerView();
        initData();

        // getArguments() must be non-null here, and both casts assume the entries are lists of
        // GroupChatItemBean.
        selectList = (List<GroupChatItemBean>) getArguments().getSerializable("SelectList");
        multiGroupFriends = (List<GroupChatItemBean>) getArguments().getSerializable("MultiGroupFriends");
        if (selectList == null) {
            selectList = new ArrayList<>();
        }

        // Runs after multiGroupFriends is loaded, so a non-empty searchText kept from an earlier
        // binding of this instance is refiltered against the loaded list; with the initial empty
        // value the watcher sees no change and does nothing.
        searchEdit.setText(searchText);

        // Focus and the soft keyboard are requested 100 ms later through the decor view's queue
        // rather than at once; nothing happens if no InputMethodManager is returned.
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    searchEdit.requestFocus();
                    imm.showSoftInput(searchEdit, 0);
                }
            }
        }, 100);
    }

    @Override
    public Object setLayout() {
        return R.layout.multi_setting_search_friend_frg;
    }

    @Override
    public void onSupportVisible() {
        // Both visibility callbacks hide the soft keyboard before handing on to the base class.
        ActivityUtil.release(getActivity());
        hideSoftInput();
        super.onSupportVisible();
    }

    @Override
    public void onSupportInvisible() {
        hideSoftInput();
        super.onSupportInvisible();
    }

    private void initData() {

    }


    @Override
    public void onClick(View v) {
        // Cancel hides the keyboard and pops this fragment; the clear icon empties the box, and
        // the watcher then clears the results and hides the icon.
        int vId = v.getId();
        if (vId == R.id.cancel_action) {
            KeyboardUtils.hideSoftInput(getActivity());
            pop();
        } else if (vId == R.id.img_close) {
            searchEdit.setText("");
        }
    }

    /**
     * Returns the index of the first case-insensitive occurrence of searchStr in str, or null when
     * there is none. Pattern.quote makes characters such as "(" or "." match literally. For
     * example, str "Tom (Tom)" and searchStr "OM" are lowercased to "tom (tom)" and "om", giving
     * 1.
     */
    static Integer indexOfIgnoreCase(String str, String searchStr) {
        Pattern pattern = Pattern.compile(Pattern.quote(searchStr.toLowerCase()));
        Matcher matcher = pattern.matcher(str.toLowerCase());
        if (matcher.find()) {
            return matcher.start();
        }
        return null;
    }

    /**
     * Binds the live searchResults list; each row shows a tick image from isMultiMuc, an avatar,
     * and the name with the search key coloured.
     */
    private class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<GroupChatItemBean> items;

        SearchAdapter(List<GroupChatItemBean> items) {
            this.items = items;
        }


        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            if (holder instanceof FriendViewHolder) {
                final GroupChatItemBean current = items.get(position);
                final FriendViewHolder mHolder = (FriendViewHolder) holder;
                mHolder.checkImage.setVisibility(View.VISIBLE);
                // A flag other than "0" or "1" leaves whatever tick image the recycled view last
                // showed.
                if (TextUtils.equals(current.getIsMultiMuc(), "0")) {
                    mHolder.checkImage.setImageResource(R.drawable.circle_check_no);
                } else if (TextUtils.equals(current.getIsMultiMuc(), "1")) {
                    mHolder.checkImage.setImageResource(R.drawable.circle_check_yes);
                }
                // getEmpNo() must be non-null. Two fixed empNo values load bundled images; any
                // other empNo is looked up through ImageMemoryCache at a path under the storage
                // directory named by the lowercased empNo.
                String empNo = current.getEmpNo().toLowerCase();
                if (TextUtils.equals(empNo, "xxt001")) {
                    Glide.with(context).load(R.mipmap.logo).apply(requestOptions).into(mHolder.avatarImage);
                } else if (TextUtils.equals(empNo, "warn")) {
                    Glide.with(context)
                            .load(R.mipmap.warn_icon)
                            .apply(requestOptions)
                            .into(mHolder.avatarImage);
                } else {
                    ImageMemoryCache.getInstance(context.getApplicationContext()).displayWithLowercasePath(
                            FileUtils2.getStorageDir() + "/" + empNo.toLowerCase(), mHolder.avatarImage, requestOptions, empNo);
                }
                String data = "";
                // The English name is appended in parentheses only when it differs from EmpName;
                // e.g. EmpName "Li Lei" with EnName "Lei" shows "Li Lei (Lei)".
                if (TextUtils.equals(current.getEmpName(), current.getEnName())) {
                    data = current.getEmpName();
                    mHolder.nicknameText.setText(data);
                } else {
                    data = current.getEmpName() + " (" + current.getEnName() + ")";
                    mHolder.nicknameText.setText(data);

                }

                // Only the first occurrence of searchKey is coloured, and no span is set when it
                // is absent, as when a row matched only through ChineseName, which is not
                // displayed. E.g. text "Li Lei (Lei)" with key "lei" colours indices 3 to 6.
                SpannableStringBuilder builder = new SpannableStringBuilder(mHolder.nicknameText.getText().toString());
                Integer keyStart = indexOfIgnoreCase(mHolder.nicknameText.getText().toString(), searchKey);
                if (keyStart != null) {
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(context.getResources().getColor(R.color.data_search_content_key)); // 设置 TextView 文字颜色
                        ds.setUnderlineText(false); // 去除超链接的下划线
                    }

                    @Override
                    public void onClick(View widget) {

                    }
                }, keyStart,
                        keyStart + searchKey.length(),
                        SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                mHolder.nicknameText.setText(builder);
                // The span only colours text; LinkMovementMethod makes the TextView take touches,
                // and the listener below forwards clicks so tapping the name acts like tapping the
                // row.
                mHolder.nicknameText.setMovementMethod(LinkMovementMethod.getInstance());
                final View rowLayout = mHolder.parentLayout;
                mHolder.nicknameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rowLayout.performClick();
                    }
                });

                // Single-choice behaviour: tapping an unticked row unticks every other ticked
                // result and makes this row the only entry of selectList; tapping a ticked row
                // unticks it and leaves selectList empty. Every tap also switches the cancel label
                // to the group_setting_03 string.
                mHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelView.setText(getResources().getString(R.string.group_setting_03));

                        selectList.clear();
                        if (TextUtils.equals(current.getIsMultiMuc(), "0")) {
                            for (int i = 0; i < searchResults.size(); i++) {
                                if (searchResults.get(i).getIsMultiMuc().equals("1")) {
                                    searchResults.get(i).setIsMultiMuc("0");
                                    adapter.notifyItemChanged(i);
                                }
                            }
                            searchResults.get(position).setIsMultiMuc("1");
                            adapter.notifyItemChanged(position);
                            selectList.add(searchResults.get(position));
                        } else if (TextUtils.equals(current.getIsMultiMuc(), "1")) {
                            searchResults.get(position).setIsMultiMuc("0");
                            adapter.notifyItemChanged(position);
                            selectList.clear();
                        }
                    }
                });

            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.forward_search_item_friend, parent, false);
            return new FriendViewHolder(view);
        }

        class FriendViewHolder extends RecyclerView.ViewHolder {
            public View itemView;
            public ImageView avatarImage, checkImage;
            public LinearLayout parentLayout;
            public TextView nicknameText;

            public FriendViewHolder(View v) {
                super(v);
                itemView = v;
                parentLayout = v.findViewById(R.id.ly_parent);
                avatarImage = v.findViewById(R.id.iv_chat_avatar);
                nicknameText = v.findViewById(R.id.chat_friend_nickname);
                TextView messageText = v.findViewById(R.id.chat_message);
                checkImage = v.findViewById(R.id.contact_check);
            }
        }
    }

    /**
     * Called after searchResults changes: with results it syncs ticks and shows the list,
     * otherwise it picks the empty state from searchText.
     */
    private void updateViewState() {
        final List<GroupChatItemBean> l = searchResults;
        if (l != null && l.size() > 0) {
            // Re-applies the "1" flag to results whose empNo equals a selected empNo, so a
            // selection survives re-filtering. The check is an exact match, so a selected "A1"
            // does not flag "A12". Results are reset to "0" first, so one picked under an earlier
            // search and since replaced shows unticked.
            for (GroupChatItemBean result : l) {
                result.setIsMultiMuc("0");
            }
            for (int i = 0; i < selectList.size(); i++) {

                for (int j = 0; j < l.size(); j++) {
                    if (l.get(j).getEmpNo().equals(selectList.get(i).getEmpNo()))
                        l.get(j).setIsMultiMuc("1");
                }

            }

            noResultLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // A full refresh is used because both the rows and the flag of every row may have
            // changed.
            adapter.notifyDataSetChanged();
        } else {
            // Empty text means no search is in progress, so neither the list nor the no-result
            // message shows.
            if (TextUtils.isEmpty(searchText)) {
                noResultLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            } else {
                noResultLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                // The message is the no-result prefix, the typed text in curly quotes, then the
                // suffix string; this plain text is replaced below by the spanned copy.
                String data = getResources().getString(R.string.search_no_result) + "“" + searchText + "”" + getResources().getString(R.string.search_no_chat_result);
                searchResultText.setText(data);
                //将TextView部分文字设置点击事件
                SpannableStringBuilder builder = new SpannableStringBuilder(data);
                // The coloured range starts at a fixed offset, 3 when the app language is English
                // and 5 otherwise, and runs for searchText.length() characters. The offset must
                // equal the prefix string's length plus one for the opening quote, so changing the
                // prefix resource shifts the highlight, and setSpan throws if the range passes the
                // end of the message.
                int start = 3; //起始位置
                if (TextUtils.equals(AppUtils.getAppLanguage(context), "English")) {
                    start = 3;
                } else {
                    start = 5;
                }

                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(getResources().getColor(R.color.data_search_content_key)); // 设置 TextView 文字颜色
                        ds.setUnderlineText(false); // 去除超链接的下划线
                    }

                    @Override
                    public void onClick(View widget) {

                    }
                };
                //设置点击事件
                builder.setSpan(clickableSpan, start, start + searchText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                searchResultText.setText(builder);
                searchResultText.setMovementMethod(LinkMovementMethod.getInstance());
            }

        }
    }

}
