/*
 * Lets the user search a contact list passed in through the fragment arguments and pick contacts
 * for a multi-invite selection as they type. Each edit of the search box goes through a
 * TextWatcher to applyFilter, which rebuilds filteredList from searchList. applyFilter then calls
 * updateResultState, which marks already-selected contacts and shows the result list, nothing, or
 * a highlighted "no result" message. SearchAdapter draws filteredList directly and highlights the
 * keyword in each name. Tapping a row flips the contact's isMultiMuc flag between "0" and "1" and
 * adds the contact to selectedList or removes it. The views, both lists and the adapter are shared
 * state that onViewCreated sets up before any listener can fire.
 */
package app.chat.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;

import app.chat.image.DividerDecoration;
import app.util.ActivityUtil;
import app.config.HorizontalAnimFragment;
import app.common2.AppUtils;
import app.image.cache.ImageMemoryCache;
import app.util.file.FileUtils2;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.nlpcn.commons.lang.jianfan.JianFan;

@SuppressLint("ValidFragment")
public class MultiInviteSearchFragment extends HorizontalAnimFragment implements View.OnClickListener {
    public LinearLayout emptyResultLayout;
    public RecyclerView resultList;
    public TextView cancelButton;
    public EditText searchInput;
    public TextView resultText;
    public ImageView clearButton;
    public Context context;
    public Activity activity;
    /**
     * Full contact list read from the "SearchList" argument; when null or empty, applyFilter finds
     * nothing and the no-result message appears.
     */
    public List<ContactEntityAddress> searchList;
    public SearchAdapter adapter;
    public LinearLayoutManager layoutManager;
    // 请求设置
    public RequestOptions requestOptions = new RequestOptions()
            .transform(new CenterCrop(), new RoundedCorners(20));
    // 过滤后的联系人列表
    public List<ContactEntityAddress> filteredList = new ArrayList<>();
    /**
     * Raw text last typed, before any conversion; updateResultState uses it to choose between the
     * blank and no-result states and to build the message.
     */
    public String searchText = "";
    /**
     * Search term after conversion in applyFilter. The adapter highlights this value, and it is
     * set before filteredList can hold any rows.
     */
    public String keyword;
    /**
     * Replaced in onViewCreated by the "SelectList" argument, or by a new empty list when that is
     * null; row taps add to it and remove from it.
     */
    public List<ContactEntityAddress> selectedList = new ArrayList<>();

    public MultiInviteSearchFragment() {
    }

    /**
     * The argument is not stored; all state comes from the arguments bundle read in onViewCreated.
     */
    @SuppressLint("ValidFragment")
    public MultiInviteSearchFragment(MultiInviteFragment multiInviteFragment) {
    }

    // 忽略大小写查找关键词在文本中的起始位置，找不到时返回 null
    public static Integer findMatchIndex(String text, String keyword) {
        // Pattern.quote makes the keyword literal, so "." or "(" match only themselves. Both
        // strings are lowercased, so for text "Anna Lee" and keyword "LEE" the result is 5.
        Matcher matcher = Pattern.compile(Pattern.quote(keyword.toLowerCase())).matcher(text.toLowerCase());
        if (matcher.find()) {
            return matcher.start();
        }
        // Returns null rather than -1, so callers must null-check before using the result as a
        // span index.
        return null;
    }


    @Override
    public Object setLayout() {
        return R.layout.multi_invite_search_friend_frg;
    }


    // 应用搜索过滤
    public final void applyFilter(String keyword) {
        // Cleared in place rather than replaced, because SearchAdapter holds this same list
        // instance.
        filteredList.clear();
        // JianFan.f2j converts traditional Chinese characters to simplified, so a query in either
        // script is matched against the stored names.
        this.keyword = JianFan.f2j(keyword);
        // Each contact is tested once through a single combined condition, so it is added at most
        // once even when several of its names match.
        if (searchList != null && searchList.size() > 0) {
            for (ContactEntityAddress contactEntityAddress : searchList) {
                // A contact without a name is skipped; a missing English or Chinese name simply
                // does not match. Name and Chinese name match case-sensitively; only
                // the English name is compared case-insensitively.
                if (contactEntityAddress.getName() != null && !TextUtils.isEmpty(contactEntityAddress.getName())) {
                    // 匹配姓名、英文名或中文名
                    if ((contactEntityAddress.getName().contains(this.keyword))
                            || (!TextUtils.isEmpty(contactEntityAddress.getEnName()) && contactEntityAddress.getEnName().toLowerCase().contains(this.keyword.toLowerCase()))
                            || (!TextUtils.isEmpty(contactEntityAddress.getChineseName()) && contactEntityAddress.getChineseName().contains(this.keyword))) {
                        filteredList.add(contactEntityAddress);
                    }
                }
            }
        }

        // 更新结果状态显示
        updateResultState();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_action) {
            // Hides the keyboard before pop so that it does not stay open over the screen
            // underneath.
            KeyboardUtils.hideSoftInput(getActivity());
            pop();
        } else if (v.getId() == R.id.img_close) {
            // Clearing the text fires the TextWatcher, which hides this button, empties the
            // results and updates the display.
            searchInput.setText("");
        }
    }

    @Override
    public void onSupportVisible() {
        // Hides the soft keyboard through both helpers each time the fragment becomes visible,
        // before the base class handling runs.
        ActivityUtil.hideKeyboard(getActivity());
        hideSoftInput();
        super.onSupportVisible();
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View contentView) {
        // Cached for the adapter, the Glide calls and the delayed runnable, all of which use these
        // fields rather than calling getContext or getActivity again.
        context = getContext();
        activity = getActivity();
        // initViews must run before setupRecyclerView, because setupRecyclerView uses resultList,
        // which initViews looks up.
        initViews();
        setupRecyclerView();
        // The arguments bundle must be present and hold serializable contact lists under these
        // keys; the casts are unchecked.
        selectedList = (List<ContactEntityAddress>) getArguments().getSerializable("SelectList");
        searchList = (List<ContactEntityAddress>) getArguments().getSerializable("SearchList");
        if (selectedList == null) {
            selectedList = new ArrayList<>();
        }
        // With the default empty searchText, the watcher sees no change in the text, so no filter
        // runs here.
        searchInput.setText(searchText);
        // Focus and the keyboard request are posted to run after 100 ms. The keyboard is shown
        // only if the input method service is available.
        activity.getWindow().getDecorView().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputMethodManager != null) {
                            searchInput.requestFocus();
                            inputMethodManager.showSoftInput(searchInput, 0);
                        }
                    }
                }, 100);
    }

    /**
     * 初始化列表控件
     */
    public final void setupRecyclerView() {
        layoutManager = new LinearLayoutManager(context);
        resultList.setLayoutManager(layoutManager);
        // Adds a 1-unit divider in the gray item color between rows.
        resultList.addItemDecoration(
                new DividerDecoration(1, context.getResources().getColor(R.color.gray_item_bg))
        );
        // The adapter shares filteredList, so later edits to that list only need
        // notifyDataSetChanged or notifyItemChanged to appear.
        adapter = new SearchAdapter(filteredList);
        resultList.setAdapter(adapter);
    }

    /**
     * 初始化组件及事件
     */
    public final void initViews() {
        emptyResultLayout = (LinearLayout) findView(R.id.ll_no_result);
        resultList = (RecyclerView) findView(R.id.mrv_result);
        cancelButton = (TextView) findView(R.id.cancel_action);
        cancelButton.setOnClickListener(this);
        searchInput = (EditText) findView(R.id.et_search);
        resultText = (TextView) findView(R.id.tv_search_result);
        clearButton = (ImageView) findView(R.id.img_close);
        clearButton.setOnClickListener(this);
        // The listener reacts only when the text actually changes. It compares the snapshot taken
        // before the edit with the text after it.
        searchInput.addTextChangedListener(new TextWatcher() {
            public String afterText = "";
            public String beforeText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Snapshot taken before the edit. onTextChanged compares against it, so replacing
                // text with identical content does nothing.
                this.beforeText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.afterText = s.toString();
                if (!TextUtils.equals(this.beforeText, this.afterText)) {
                    searchText = searchInput.getText().toString();
                    // Empty input skips applyFilter, so keyword keeps its last value while the
                    // list is cleared and hidden.
                    if (TextUtils.isEmpty(searchText)) {
                        clearButton.setVisibility(View.GONE);
                        filteredList.clear();
                        updateResultState();
                    } else {
                        clearButton.setVisibility(View.VISIBLE);
                        // Any non-empty change re-filters the whole searchList. The filter does
                        // not narrow the previous results.
                        applyFilter(searchText);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Override
    public void onSupportInvisible() {
        // Hides the keyboard whenever the fragment leaves view, for example when another fragment
        // covers it.
        hideSoftInput();
        super.onSupportInvisible();
    }

    /**
     * 根据搜索关键词更新结果显示状态
     */
    public final void updateResultState() {
        // 如果有搜索结果，显示搜索结果列表
        if (filteredList != null && filteredList.size() > 0) {
            // 标记已选中的联系人
            for (int j = 0; j < selectedList.size(); j++) {
                for (int i = 0; i < filteredList.size(); i++) {
                    // A contact is marked by equality of the user id. Marks are only ever set
                    // to "1" here, never cleared back to "0".
                    if (TextUtils.equals(filteredList.get(i).getUser(), selectedList.get(j).getUser())) {
                        filteredList.get(i).setIsMultiMuc("1");
                    }
                }
            }
            emptyResultLayout.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
            // Rebinds all rows so that the marks set above appear.
            adapter.notifyDataSetChanged();
        }
        // 如果无搜索结果也无关键词，隐藏空结果页面和结果列表
        else if (TextUtils.isEmpty(searchText)) {
            // With no text and no results, both the list and the message are hidden, leaving a
            // blank area.
            emptyResultLayout.setVisibility(View.GONE);
            resultList.setVisibility(View.GONE);
        }
        // 如果无搜索结果但有关键词，显示空结果提示
        else {
            emptyResultLayout.setVisibility(View.VISIBLE);
            resultList.setVisibility(View.GONE);

            // 拼接提示文本
            String noResultText = getResources().getString(R.string.search_no_result) +
                    "“" + searchText + "”" +
                    getResources().getString(R.string.search_no_chat_result);
            resultText.setText(noResultText);

            // 确定关键词在文本中的起始位置（根据语言不同调整）
            int startIndex;
            // The highlight starts at a fixed offset per language, 3 for English and 5 otherwise,
            // and covers searchText.length() characters. For English with "abc", the span covers
            // indices 3 to 6.
            if (TextUtils.equals(AppUtils.getAppLanguage(context), "English")) {
                startIndex = 3;
            } else {
                startIndex = 5;
            }
            int endIndex = startIndex + searchText.length();

            // 给关键词添加高亮样式
            SpannableStringBuilder spannable = new SpannableStringBuilder(noResultText);
            // A ClickableSpan carries the color and turns off the underline; its onClick does
            // nothing.
            spannable.setSpan(
                    new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(getResources().getColor(R.color.data_search_content_key));
                            ds.setUnderlineText(false); // 去掉下划线
                        }

                        @Override
                        public void onClick(View widget) {
                            // 无点击事件
                        }
                    },
                    startIndex,
                    endIndex,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            resultText.setText(spannable);
            resultText.setMovementMethod(LinkMovementMethod.getInstance()); // 使高亮生效
        }
    }


    /**
     * 搜索结果列表适配器
     */
    public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The same list as filteredList, so getItemCount follows every change made by applyFilter
         * and the toggles.
         */
        public List<ContactEntityAddress> items;

        public SearchAdapter(List<ContactEntityAddress> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // 创建自定义ViewHolder
            View view = LayoutInflater.from(context).inflate(R.layout.forward_search_item_friend, parent, false);
            // Every row uses this one holder type, which the instanceof check in onBindViewHolder
            // relies on.
            return new ContactViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @SuppressLint("RecyclerView")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ContactViewHolder) {
                // 绑定具体数据到ViewHolder
                ContactEntityAddress contact = items.get(position);
                ContactViewHolder contactHolder = (ContactViewHolder) holder;
                contactHolder.checkIcon.setVisibility(View.VISIBLE);
                // "0" means unselected, "1" selected and "2" disabled. Any other value leaves the
                // icon's current image unchanged.
                if (TextUtils.equals(contact.getIsMultiMuc(), "0")) {
                    contactHolder.checkIcon.setImageResource(R.drawable.circle_check_no);
                } else if (TextUtils.equals(contact.getIsMultiMuc(), "1")) {
                    contactHolder.checkIcon.setImageResource(R.drawable.circle_check_yes);
                } else if (TextUtils.equals(contact.getIsMultiMuc(), "2")) {
                    // 不可选择的状态
                    contactHolder.checkIcon.setImageResource(R.drawable.circle_disabled);
                }
                String tempUser;
                // Only the part before the first "@" is used as the id, so "alice@host" becomes
                // "alice".
                if (contact.getUser().contains("@")) {
                    tempUser = contact.getUser().substring(0, contact.getUser().indexOf("@"));
                } else {
                    tempUser = contact.getUser();
                }
                // Two specific ids get bundled images; any other id loads from the user image
                // directory by its lowercased id.
                if (TextUtils.equals(tempUser, "xxt001")) {
                    com.bumptech.glide.Glide.with(context)
                            .load(R.mipmap.logo)
                            .apply(requestOptions)
                            .into(contactHolder.avatarView);
                } else if (TextUtils.equals(tempUser, "warn")) {
                    com.bumptech.glide.Glide.with(context)
                            .load(R.mipmap.warn_icon)
                            .apply(requestOptions)
                            .into(contactHolder.avatarView);
                } else {
                    ImageMemoryCache.getInstance(context.getApplicationContext())
                            .displayWithLowercasePath(
                                    (FileUtils2.getUserImageDir() + "/" + tempUser.toLowerCase()),
                                    contactHolder.avatarView,
                                    requestOptions,
                                    tempUser
                            );
                }
                // 姓名处理：若姓名与英文名相同则只显示一个，否则拼接显示
                if (TextUtils.equals(contact.getName(), contact.getEnName())) {
                    contactHolder.nameText.setText(contact.getName());
                } else {
                    contactHolder.nameText.setText(contact.getName() + " (" + contact.getEnName() + ")");
                }

                // 使用 SpannableStringBuilder 构建可变字符串
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(contactHolder.nameText.getText().toString());
                // The match is searched in the displayed text, which may include the English name.
                // For "Li (Lee)" and keyword "lee", the index is 4 and the span covers 4 to 7.
                Integer matchIndex = findMatchIndex(contactHolder.nameText.getText().toString(), keyword);
                if (matchIndex != null) {
                    spannableStringBuilder.setSpan(
                            new ClickableSpan() {
                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    super.updateDrawState(ds);
                                    ds.setColor(context.getResources().getColor(R.color.data_search_content_key)); // 设置字体颜色
                                    ds.setUnderlineText(false); // 去掉下划线
                                }

                                @Override
                                public void onClick(View widget) {
                                }
                            },
                            matchIndex,
                            matchIndex + keyword.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                }
                // 更新 nameText 并设置为可点击
                contactHolder.nameText.setText(spannableStringBuilder);
                // The movement method lets the name text take touches, so the name's click
                // listener below forwards them to the row.
                contactHolder.nameText.setMovementMethod(LinkMovementMethod.getInstance());
                final View rowLayout = contactHolder.rootLayout;
                contactHolder.nameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rowLayout.performClick();
                    }
                });
                // Every tap on a row changes the cancel button's label to another string resource,
                // whatever the row's flag.
                contactHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击事件处理
                        cancelButton.setText(MultiInviteSearchFragment.this.getResources().getString(R.string.group_setting_03));
                        // "0" becomes "1" and the contact is appended to selectedList; "1" becomes
                        // "0" and its entry is removed. A contact marked "2" is left as it is.
                        if (TextUtils.equals(contact.getIsMultiMuc(), "0")) {
                            // Uses the position captured when the row was bound to reach the same
                            // object that contact refers to.
                            filteredList.get(position).setIsMultiMuc("1");
                            adapter.notifyItemChanged(position);
                            selectedList.add(filteredList.get(position));
                        } else if (TextUtils.equals(contact.getIsMultiMuc(), "1")) {
                            filteredList.get(position).setIsMultiMuc("0");
                            adapter.notifyItemChanged(position);
                            for (int i = 0; i < selectedList.size(); i++) {
                                // Only the first selected entry whose user id equals this
                                // contact's id is removed.
                                if (TextUtils.equals(contact.getUser(), selectedList.get(i).getUser())) {
                                    selectedList.remove(i);
                                    break;
                                }
                            }
                        }
                    }
                });
            }
        }

        /**
         * 搜索结果自定义ViewHolder
         */
        public class ContactViewHolder extends RecyclerView.ViewHolder {
            /**
             * Shadows the itemView field inherited from RecyclerView.ViewHolder; both are given
             * the same view.
             */
            public View itemView;
            public LinearLayout rootLayout;
            public ImageView avatarView;
            public TextView nameText;
            public ImageView checkIcon;

            public ContactViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                // The row layout must contain these ids, or the fields stay null and binding
                // fails.
                rootLayout = itemView.findViewById(R.id.ly_parent);
                avatarView = itemView.findViewById(R.id.iv_chat_avatar);
                nameText = itemView.findViewById(R.id.chat_friend_nickname);
                TextView titleText = itemView.findViewById(R.id.chat_message);
                checkIcon = itemView.findViewById(R.id.contact_check);
            }
        }
    }
}
