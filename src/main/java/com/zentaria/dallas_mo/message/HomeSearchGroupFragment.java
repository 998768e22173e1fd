/*
 * Searches the groups in the current user's cached group JSON as the user types, and lists those
 * whose name in the app language contains the keyword; tapping a row opens that group's chat.
 * onBindView parses the cache once and then puts the KEYWORD argument into the search box, which
 * fires the text watcher and runs the first search. Each change refills filteredGroups, a list
 * shared by reference with SearchGroupAdapter, and updateResultView shows the list, a no-result
 * message or nothing. The language field decides which of the three group names is both matched
 * and displayed.
 */
package com.zentaria.dallas_mo.message;

import app.chat.ui.ChatLauncher;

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

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.KeyboardUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.ui.helper.ActivityHelper;
import com.zentaria.dallas_core.ui.view.GridDividerItemDecoration;
import com.zentaria.dallas_core.util.LanguageUtil;
import com.zentaria.dallas_core.util.file.PathUtil;
import com.zentaria.dallas_core.util.log.LogUtil;
import com.zentaria.dallas_core.util.user.CurrentUser;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.GroupBean;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HomeSearchGroupFragment extends DallasFragment implements View.OnClickListener {
    private Context context;
    private Activity activity;
    private HomeSearchGroupFragment fragment;
    private LinearLayout noResultLayout;
    private RecyclerView resultList;
    private TextView cancelButton;
    private TextView searchResultText;
    private ImageView clearButton;
    private EditText searchInput;
    private LinearLayoutManager layoutManager;
    private ProgressDialog progressDialog;
    private String language;
    private List<GroupBean> groups;
    private SearchGroupAdapter adapter;
    /**
     * Shared by every avatar load: the image is center-cropped, then its corners are rounded with
     * a radius of 20 pixels, in array order.
     */
    private RequestOptions glideOptions = new RequestOptions()
            .transform(new Transformation[]{new CenterCrop(), new RoundedCorners(20)});
    //群组列表数据集
    private List<GroupBean> filteredGroups = new ArrayList<>();
    /**
     * Current text of the search box, updated by the watcher on each change and read by both
     * updateResultView and the adapter's highlight.
     */
    private String keyword;
    @Override
    public Object setLayout() {
        return R.layout.home_search_group_frg;
    }

    @Override
    public void onBindView(@Nullable Bundle bundle, @NonNull View view) {
        context = getContext();
        activity = getActivity();
        fragment = this;
        language = LanguageUtil.getLanguage(context);
        initViews();
        initRecyclerView();
        // initViews and loadGroups must run before setText, because setText fires the watcher and
        // the watcher filters groups; a missing KEYWORD sets empty text and no search runs.
        loadGroups();
        keyword = getArguments().getString("KEYWORD");
        searchInput.setText(keyword);
    }

    private void initViews() {
        progressDialog = new ProgressDialog(context);
        noResultLayout =  findView(R.id.ll_no_result);
        resultList =  findView(R.id.mrv_result);
        cancelButton =  findView(R.id.cancel_action);
        cancelButton.setOnClickListener(this);
        searchInput =  findView(R.id.et_search);
        searchResultText =  findView(R.id.tv_search_result);
        clearButton =  findView(R.id.img_close);
        clearButton.setOnClickListener(this);
        //添加搜索框监听
        searchInput.addTextChangedListener(new TextWatcher() {
            // Compares the text from before and after each edit, so the search reruns only on a
            // real change.
            String previousText = "", currentText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currentText = s.toString();
                if (!TextUtils.equals(previousText, currentText)) {
                    keyword = searchInput.getText().toString();
                    // An empty box hides the clear button and empties the shared list;
                    // updateResultView then hides both the list and the message.
                    if (TextUtils.isEmpty(keyword)) {
                        clearButton.setVisibility(View.GONE);
                        filteredGroups.clear();
                        updateResultView();
                    } else {
                        clearButton.setVisibility(View.VISIBLE);
                        searchGroups(keyword);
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
        //设置分隔线
        resultList.addItemDecoration(new GridDividerItemDecoration(1, context.getResources().getColor(R.color.gray_item_bg)));
        // The adapter holds this same list object, so the fragment refills it in place and only
        // calls notifyDataSetChanged.
        adapter = new SearchGroupAdapter(filteredGroups);
        resultList.setAdapter(adapter);
    }

    /**
     * 从缓存中读取群组数据
     */
    private void loadGroups() {
        // An empty cache leaves groups null, so every search finds nothing; otherwise fastjson
        // parses the cached JSON array into GroupBean objects.
        String groupStringCache = CurrentUser.getGroupCache();
        if (!TextUtils.isEmpty(groupStringCache)) {
            groups = JSONObject.parseArray(groupStringCache, GroupBean.class);

        }
        LogUtil.print("smack=====search=====" + (groups == null ? 0 : groups.size()));
    }

    /**
     * 从所有群组数据中筛选出与keyword匹配的群组
     */
    private void searchGroups(String keyword) {
        // The parameter shadows the keyword field and holds the same text when called from the
        // watcher; unlike the contact search, it is matched as typed, without JianFan.f2j.
        filteredGroups.clear();
        if (groups != null && groups.size() > 0) {

            for (int i = 0; i < groups.size(); i++) {
                // The language picks one name per group: English uses the natural name,
                // TraditionalChinese the traditional name and SimplifiedChinese the Chinese name;
                // any other language value adds no group. The match is literal and
                // case-insensitive, so "dev" finds "Dev Team".
                if (TextUtils.equals(language, "English")) {
                    if (findMatchIndex(groups.get(i).getNaturalname(), keyword) != null) {
                        filteredGroups.add(groups.get(i));
                    }
                } else if (TextUtils.equals(language, "TraditionalChinese")) {
                    if (findMatchIndex(groups.get(i).getTraditionalName(), keyword) != null) {
                        filteredGroups.add(groups.get(i));
                    }
                } else if (TextUtils.equals(language, "SimplifiedChinese")) {
                    if (findMatchIndex(groups.get(i).getChineseName(), keyword) != null) {
                        filteredGroups.add(groups.get(i));
                    }
                }
            }
        }

        updateResultView();
    }

    /**
     * 更新显示的条目
     */
    private void updateResultView() {
        // Three outcomes: matches show the list, an empty keyword hides both views, and a keyword
        // with no match shows the message with the keyword highlighted.
        if (filteredGroups != null && filteredGroups.size() > 0) {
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
                String resultContent = getResources().getString(R.string.search_no_result) + "“" + keyword + "”" + getResources().getString(R.string.search_no_chat_message);
                searchResultText.setText(resultContent);
                int startIndex;
                // The highlight starts at offset 3 for English and 5 otherwise and covers
                // keyword.length() characters, so it lands on the keyword only while the
                // search_no_result text plus the opening quote has that length.
                if (TextUtils.equals(LanguageUtil.getLanguage(context), "English")) {
                    startIndex = 3;
                } else {
                    startIndex = 5;
                }
                SpannableStringBuilder styleSearchKeyword = new SpannableStringBuilder(resultContent);
                // The span only recolors the keyword without an underline; its onClick does
                // nothing.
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
                styleSearchKeyword.setSpan(clickableSpan, startIndex, keyword.length() + startIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                searchResultText.setText(styleSearchKeyword);
                searchResultText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * Returns the start of the first literal, case-insensitive occurrence of match, or null when
     * there is none; for ("Dev Team", "TEAM") it returns 4. Both arguments must be non-null.
     */
    public static Integer findMatchIndex(String sourceString, String match) {
        // 按字面匹配关键字，避免正则特殊字符
        Pattern pattern = Pattern.compile(Pattern.quote(match.toLowerCase()));
        Matcher matcher = pattern.matcher(sourceString.toLowerCase());
        if (matcher.find()) {
            return matcher.start();
        } else {
            return null;
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
    }

    @Override
    public void onSupportInvisible() {
        // The keyboard is dismissed in two ways before super.onSupportInvisible runs, as the page
        // leaves view.
        ActivityHelper.hideSoftKeyboard(getActivity());
        hideSoftInput();
        super.onSupportInvisible();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel hides the keyboard and pops this fragment; the clear icon empties the box, which
        // fires the watcher's empty branch.
        if (id == R.id.cancel_action) {
            KeyboardUtils.hideSoftInput(getActivity());
            pop();
        } else if (id == R.id.img_close) {
            searchInput.setText("");
        }
    }

    /**
     * 群组列表Adapter
     */
    private class SearchGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * 数据源
         */
        private List<GroupBean> groups;

        /**
         * Stores the caller's list reference, here filteredGroups, which the fragment refills
         * before each notifyDataSetChanged.
         */
        public SearchGroupAdapter(List<GroupBean> groupListItem) {
            groups = groupListItem;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new SearchGroupAdapter.GroupViewHolder(LayoutInflater.from(context).inflate(R.layout.home_search_item_group, parent, false));
        }

        public class GroupViewHolder extends RecyclerView.ViewHolder {
            View itemRoot;
            LinearLayout parentLayout;
            ImageView avatarView;
            TextView nicknameView;
            TextView messageView;

            public GroupViewHolder(View view) {
                super(view);
                itemRoot = view;
                parentLayout = view.findViewById(R.id.ly_parent);
                avatarView = view.findViewById(R.id.iv_chat_avatar);
                nicknameView = view.findViewById(R.id.chat_friend_nickname);
                messageView = view.findViewById(R.id.chat_message);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof SearchGroupAdapter.GroupViewHolder) {
                final GroupBean item = groups.get(position);
                // The cached avatar file is named by the group name. If the file does not decode,
                // the row's image is cleared, so a recycled row does not keep another group's.
                Bitmap bm = BitmapFactory.decodeFile(PathUtil.getAvatarPath() + "/" + item.getName());
                if (bm != null) {
                    Glide.with(context).load(bm).apply(glideOptions).into(((GroupViewHolder) holder).avatarView);
                } else {
                    Glide.with(context).clear(((GroupViewHolder) holder).avatarView);
                    ((GroupViewHolder) holder).avatarView.setImageDrawable(null);
                }
                // The row shows the same language-specific name that searchGroups matched against,
                // so the keyword occurs in the displayed text.
                if (TextUtils.equals(language, "English")) {
                    ((GroupViewHolder) holder).nicknameView.setText(item.getNaturalname());
                } else if (TextUtils.equals(language, "TraditionalChinese")) {
                    ((GroupViewHolder) holder).nicknameView.setText(item.getTraditionalName());
                } else if (TextUtils.equals(language, "SimplifiedChinese")) {
                    ((GroupViewHolder) holder).nicknameView.setText(item.getChineseName());
                }

                // Built from the displayed text, so the span offsets refer to the name as shown.
                SpannableStringBuilder builder = new SpannableStringBuilder(((GroupViewHolder) holder).nicknameView.getText().toString());
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        //设置文字颜色
                        ds.setColor(context.getResources().getColor(R.color.data_search_content_key));
                        //设置下划线
                        ds.setUnderlineText(false);
                    }
                };
                // The span starts at the first case-insensitive match of keyword in the shown name
                // and covers keyword.length() characters; for "Dev Team" and "team" that is 4 to
                // 8. findMatchIndex is called once for the start and again for the end.
                builder.setSpan(clickableSpan, findMatchIndex(((GroupViewHolder) holder).nicknameView.getText().toString(), keyword), findMatchIndex(((GroupViewHolder) holder).nicknameView.getText().toString(), keyword) + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((GroupViewHolder) holder).nicknameView.setText(builder);
                ((GroupViewHolder) holder).nicknameView.setMovementMethod(LinkMovementMethod.getInstance());

                ((GroupViewHolder) holder).parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KeyboardUtils.hideSoftInput(getActivity());
                        // Opens the group chat by the group's name field, the same value that
                        // names its avatar file above.
                        ChatLauncher.openGroupChat(fragment, item.getName());
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Counts the shared filteredGroups list, so the row count follows each refill.
            return groups.size();
        }

    }
}
