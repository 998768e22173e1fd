/*
 * Searches the local contact table as the user types and lists the matches with the keyword
 * highlighted. The text watcher starts searchContacts on each real change; every search queries
 * the database on a background thread and hands its rows to the main thread, which copies them
 * into the shared results list only if that keyword is still the current one. updateResultView
 * then shows the list, nothing, or a no-result hint with the keyword coloured. ResultAdapter draws
 * rows from the same results list and escapedKeyword, and tapping a row builds a ChatUser and
 * opens the chat.
 */
package app.chat.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Bundle;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.bean.msgbean.ChatUser;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;

import app.chat.image.DividerDecoration;
import app.chat.invite.XmppManager;
import app.chat.service.ChatServices;
import app.common2.AppUtils;
import app.config.HorizontalAnimFragment;
import app.image.cache.ImageMemoryCache;
import app.prefs.AppPrefs;
import app.util.file.FileUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 主页搜索代码
 */
public class FriendSearchFragment extends HorizontalAnimFragment implements View.OnClickListener {

    private TextView cancelAction;
    private EditText searchInput;
    private TextView searchResultText;
    private ImageView closeButton;
    /**
     * Current text of the search box; a finished background search compares its own text against
     * this to discard stale results, and the no-result hint embeds it.
     */
    private String keyword;

    private RecyclerView resultList;
    private LinearLayoutManager layoutManager;
    private ResultAdapter adapter;
    private LinearLayout noResultLayout;

    private Context context;

    /**
     * Backing list of the adapter; it is changed only on the main thread, by the text watcher and
     * by the search callback.
     */
    private List<ContactEntityAddress> results;

    private Activity activity;
    /**
     * This fragment, passed to ChatLauncher from the row click listener inside the adapter.
     */
    private FriendSearchFragment selfRef;
    /**
     * Simplified form of the keyword whose results are on screen; the adapter highlights this
     * string in each row.
     */
    private String escapedKeyword;

    RequestOptions imageOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20));

    public FriendSearchFragment() {
        results = new ArrayList<>();
    }

    @Override
    public Object setLayout() {
        return R.layout.home_search_friend_frg;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View view) {
        context = getContext();
        activity = getActivity();
        selfRef = this;
        AppUtils.getAppLanguage(context);
        initViews();
        initRecyclerView();
        initData();

        // Runs after initViews, so setting a non-empty initial keyword fires the text watcher and
        // starts the first search.
        keyword = getArguments().getString("KEYWORD");
        searchInput.setText(keyword);

    }

    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(context);
        resultList.setLayoutManager(layoutManager);

        resultList.addItemDecoration(new DividerDecoration(1,
                context.getResources().getColor(R.color.gray_item_bg)));
        // The adapter is built over results itself, so clearing and refilling that list and then
        // calling notifyDataSetChanged is what refreshes the rows.
        adapter = new ResultAdapter(results);
        resultList.setAdapter(adapter);
    }

    private void initViews() {
        ProgressDialog progressDialog1 = new ProgressDialog(context);
        noResultLayout = findView(R.id.ll_no_result);
        resultList = findView(R.id.mrv_result);
        cancelAction = findView(R.id.cancel_action);
        cancelAction.setOnClickListener(this);
        searchInput = findView(R.id.et_search);
        searchResultText = findView(R.id.tv_search_result);
        closeButton = findView(R.id.img_close);
        closeButton.setOnClickListener(this);

        searchInput.addTextChangedListener(new TextWatcher() {
            // Text before and after each change; comparing them skips callbacks in which the
            // content ends up the same.
            private String beforeStr = "";
            private String currentStr = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
                beforeStr = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                currentStr = charSequence.toString();
                // 文本未变化时不重复搜索
                if (!TextUtils.equals(beforeStr, currentStr)) {
                    keyword = searchInput.getText().toString();
                    // An empty box hides the clear button and empties the list without querying
                    // the database.
                    if (TextUtils.isEmpty(keyword)) {
                        closeButton.setVisibility(View.GONE);
                        results.clear();
                        updateResultView();
                    } else {
                        closeButton.setVisibility(View.VISIBLE);
                        searchContacts(keyword);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void initData() {

    }

    /**
     * 搜索通讯录
     */
    private void searchContacts(String searchText) {
        // The query runs on a new thread for every change of the text and gathers its rows in a
        // list of its own. The main thread puts them into results and updates the UI, unless a
        // newer search has started since or the screen has been left.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ContactEntityAddress> found = new ArrayList<>();

                // JianFan.f2j turns traditional Chinese characters into simplified ones, so
                // traditional input can match simplified names; the same converted string is used
                // for both the SQL and the Java check.
                final String escapedKeyword = org.nlpcn.commons.lang.jianfan.JianFan.f2j(searchText);
                List<ContactEntityAddress> addressList;
                // sqlEscapeString wraps the pattern in single quotes and doubles any quote inside
                // it, so a quote typed in the keyword can't end the string literal in the
                // formatted SQL.
                String likeKeyword = DatabaseUtils.sqlEscapeString("%" + escapedKeyword + "%");
                String likeKeywordLower = DatabaseUtils.sqlEscapeString("%" + escapedKeyword.toLowerCase() + "%");
                // name and chineseName are matched against the pattern as typed, while enName is
                // lower-cased in SQL and matched against the lower-cased keyword.
                String sql = String.format("SELECT * FROM ContactEntityAddress WHERE name LIKE %s OR LOWER(enName) LIKE %s OR chineseName LIKE %s", likeKeyword, likeKeywordLower, likeKeyword);
                addressList = ChatServices.getInstance().getChatDatabase().findBySql(sql, ContactEntityAddress.class);
                if (null != addressList && addressList.size() > 0) {
                    for (ContactEntityAddress contactEntityAddress : addressList) {
                        // Rows missing any of the three names are dropped even if the SQL matched
                        // them, and each remaining row is checked again with contains, which is
                        // case-sensitive for name and chineseName and case-insensitive for enName.
                        if (null != contactEntityAddress.getName() && !TextUtils.isEmpty(contactEntityAddress.getName())
                                && null != contactEntityAddress.getEnName() && null != contactEntityAddress.getChineseName()
                                && !TextUtils.isEmpty(contactEntityAddress.getEnName()) && !TextUtils.isEmpty(contactEntityAddress.getChineseName())) {
                            if (contactEntityAddress.getName().contains(escapedKeyword) || contactEntityAddress.getEnName().toLowerCase().contains(escapedKeyword.toLowerCase())
                                    || contactEntityAddress.getChineseName().contains(escapedKeyword)) {
                                found.add(contactEntityAddress);
                            }
                        }
                    }
                }
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Results apply only while the fragment is attached and the box still
                        // holds the text this search ran for, so an older search that finishes
                        // after a newer one is discarded.
                        if (isAdded() && TextUtils.equals(searchText, keyword)) {
                            FriendSearchFragment.this.escapedKeyword = escapedKeyword;
                            results.clear();
                            results.addAll(found);
                            updateResultView();
                        }
                    }
                });
            }
        }).start();
    }

    /*返回b在a中首次出现的索引（忽略大小写），没有则返回null*/
    public static Integer indexOfIgnoreCase(String a, String b) {
        Pattern pattern = Pattern.compile(Pattern.quote(b.toLowerCase()));
        Matcher matcher = pattern.matcher(a.toLowerCase());
        if (matcher.find()) {
            return matcher.start();
        }
        return null;
    }

    private void updateResultView() {
        // With rows the list is shown; with none, an empty keyword hides both the list and the
        // hint, and a non-empty one shows the hint.
        if (results != null && results.size() > 0) {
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

                String noResultHint = getResources().getString(R.string.search_no_result) + "“" + keyword + "”" + getResources().getString(R.string.search_no_chat_message);
                searchResultText.setText(noResultHint);
                int lastIndex = 0;
                // 关键字在提示文字中的起始位置，随语言不同
                lastIndex = TextUtils.equals(AppUtils.getAppLanguage(context), "English") ? 3 : 5;
                //定义一个SpannableString对象用来控制TextView样式等
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(noResultHint);
                // The span's onClick does nothing; updateDrawState gives the keyword the key
                // colour and removes the underline.
                spannableStringBuilder.setSpan(new ClickableSpan() { //给部分文字添加超链接
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);

                        ds.setColor(getResources().getColor(R.color.data_search_content_key));
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View widget) {
                    }
                }, lastIndex, lastIndex + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                searchResultText.setText(spannableStringBuilder);
                searchResultText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cancel_action) {
            KeyboardUtils.hideSoftInput(getActivity());
            pop();
        } else if (id == R.id.img_close) {
            // Clearing the text runs the watcher's empty branch, which empties the list and hides
            // this button.
            searchInput.setText("");
        }
    }


    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
    }

    public class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<ContactEntityAddress> items;

        /**
         * Keeps the fragment's results list itself, so getItemCount follows every change made to
         * it.
         */
        ResultAdapter(List<ContactEntityAddress> items) {
            this.items = items;
        }

        // 创建ViewHolder
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.home_search_item_friend, parent, false);
            return new ResultHolder(view);
        }

        // 绑定View
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof ResultHolder) {

                ContactEntityAddress contactEntityAddress = items.get(position);
                final String username;
                // The stored user may carry an @ suffix; only the part before the first @ is used
                // as the username.
                if (contactEntityAddress.getUser().contains("@")) {
                    username = contactEntityAddress.getUser().substring(0, contactEntityAddress.getUser().indexOf("@"));
                } else {
                    username = contactEntityAddress.getUser();
                }

                // Two reserved usernames get bundled icons; every other avatar loads through the
                // memory cache from a file named by the lower-cased username.
                if (TextUtils.equals(username, "xxt001")) {//小助手
                    Glide.with(context).load(R.mipmap.logo).apply(imageOptions).into(((ResultHolder) holder).avatarView);
                } else if (TextUtils.equals(username, "warn")) {
                    Glide.with(context).load(R.mipmap.warn_icon).apply(imageOptions).into(((ResultHolder) holder).avatarView);
                } else {
                    //加载头像
                    ImageMemoryCache.getInstance(context.getApplicationContext())
                            .displayAvatar(FileUtils2.getAvatarDir() + "/" + username.toLowerCase(), ((ResultHolder) holder).avatarView, imageOptions, username);
                }

                ((ResultHolder) holder).nicknameView.setText(contactEntityAddress.getName() + " (" + contactEntityAddress.getEnName() + ")");
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(((ResultHolder) holder).nicknameView.getText().toString());

                // Colours the first case-insensitive occurrence of the keyword in the "name
                // (enName)" line; a row matched only through chineseName gets no highlight.
                Integer keyStart = indexOfIgnoreCase(((ResultHolder) holder).nicknameView.getText().toString(), escapedKeyword);
                if (keyStart != null) {
                    spannableStringBuilder.setSpan(new ClickableSpan() { //给部分文字添加超链接
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);

                            ds.setColor(context.getResources().getColor(R.color.data_search_content_key));
                            ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(View widget) {
                        }
                    }, keyStart, keyStart + escapedKeyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                ((ResultHolder) holder).nicknameView.setText(spannableStringBuilder);
                ((ResultHolder) holder).nicknameView.setMovementMethod(LinkMovementMethod.getInstance());

                ((ResultHolder) holder).parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        KeyboardUtils.hideSoftInput(getActivity());
                        // Builds a one-to-one ChatUser from the friend's lower-cased username as
                        // JID, the contact's name as nickname, and the signed-in user's
                        // lower-cased number and name.
                        ChatUser chatUser = new ChatUser();
                        chatUser.setChatJid(XmppManager.getInstance().toJid(username.toLowerCase(), false));
                        chatUser.setFriendUsername(username);
                        chatUser.setFriendNickname(contactEntityAddress.getName());
                        chatUser.setMeUsername(AppPrefs.getEmpNo().toLowerCase());
                        chatUser.setMeNickname(AppPrefs.getEmpName().toLowerCase());
                        chatUser.setMulti(false);

                        ChatLauncher.openChat(selfRef, chatUser, null);

                    }
                });

            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class ResultHolder extends RecyclerView.ViewHolder {
            View itemView;

            LinearLayout parentLayout;
            ImageView avatarView;
            TextView nicknameView;
            TextView messageView;

            public ResultHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;

                parentLayout = itemView.findViewById(R.id.ly_parent);
                avatarView = itemView.findViewById(R.id.iv_chat_avatar);
                nicknameView = itemView.findViewById(R.id.chat_friend_nickname);
                messageView = itemView.findViewById(R.id.chat_message);
            }
        }
    }
}
