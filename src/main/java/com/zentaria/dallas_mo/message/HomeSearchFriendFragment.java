/*
 * Searches the contacts stored in the local message database as the user types, and lists the
 * matching ones; tapping a row opens a chat with that friend. onBindView loads every contact once
 * and then puts the KEYWORD argument into the search box, which fires the text watcher and so runs
 * the first search. Each change of the text refills filteredContacts, a list shared by reference
 * with SearchFriendAdapter, and updateResultView then shows the list, a no-result message or
 * nothing. Each search sets convertedKeyword, and the adapter reuses it to highlight the match in
 * each row.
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

import com.blankj.utilcode.util.KeyboardUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.bean.msgbean.ChatRecord;
import com.zentaria.dallas_core.bean.msgbean.ChatUser;
import com.zentaria.dallas_core.database.msgdatabase.MessageDatabase;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.im.CardManager;
import com.zentaria.dallas_core.ui.helper.ActivityHelper;
import com.zentaria.dallas_core.ui.view.GridDividerItemDecoration;
import com.zentaria.dallas_core.util.AvatarLoader;
import com.zentaria.dallas_core.util.LanguageUtil;
import com.zentaria.dallas_core.util.file.PathUtil;
import com.zentaria.dallas_core.util.log.LogUtil;
import com.zentaria.dallas_core.util.user.CurrentUser;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;
import com.zentaria.dallas_mo.message.bean.GroupBean;

import org.nlpcn.commons.lang.jianfan.JianFan;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HomeSearchFriendFragment extends DallasFragment implements View.OnClickListener {
    private static String FRIEND_TAG = "FREIND";
    private static String RECENT_TAG = "RECORE";
    private static String GROUP_TAG = "GROUP";
    private String searchKeyword, convertedKeyword;
    private Context context;
    private Activity activity;
    private HomeSearchFriendFragment fragment;
    private LinearLayout noResultLayout;
    private RecyclerView resultList;
    private TextView cancelButton;
    private TextView searchResultText;
    private ImageView clearButton;
    private EditText searchInput;
    private LinearLayoutManager layoutManager;
    private ProgressDialog progressDialog;
    private String language;
    private List<ContactEntityAddress> contacts;
    private SearchFriendAdapter adapter;
    /**
     * Shared by every avatar load in the rows: the image is center-cropped first and then its
     * corners are rounded with a radius of 20 pixels, in the order of the array.
     */
    private RequestOptions glideOptions = new RequestOptions()
            .transform(new Transformation[]{new CenterCrop(), new RoundedCorners(20)});
    //好友列表数据集
    private List<ContactEntityAddress> filteredContacts = new ArrayList<>();
    private List<ChatRecord> chatRecords = new ArrayList<>();
    private List<GroupBean> groups = new ArrayList<>();

    @Override
    public Object setLayout() {
        return R.layout.home_search_friend_frg;
    }

    @Override
    public void onBindView(@Nullable Bundle bundle, @NonNull View view) {
        context = getContext();
        activity = getActivity();
        fragment = this;
        language = LanguageUtil.getLanguage(context);
        // Order matters: initViews registers the text watcher and loadContacts fills contacts
        // before setText runs below, because setText fires the watcher and the watcher searches
        // contacts.
        initViews();
        initRecyclerView();
        loadContacts();
        // getArguments() must be non-null here; a missing KEYWORD sets empty text, the watcher
        // sees no change and no search runs.
        searchKeyword = getArguments().getString("KEYWORD");
        searchInput.setText(searchKeyword);
    }

    private void initViews() {
        progressDialog = new ProgressDialog(context);
        noResultLayout = findView(R.id.ll_no_result);
        resultList = findView(R.id.mrv_result);
        cancelButton = findView(R.id.cancel_action);
        cancelButton.setOnClickListener(this);
        searchInput = findView(R.id.et_search);
        searchResultText = findView(R.id.tv_search_result);
        clearButton = findView(R.id.img_close);
        clearButton.setOnClickListener(this);
        //添加搜索框监听
        searchInput.addTextChangedListener(new TextWatcher() {
            // Keeps the text from before and after each edit, so the search reruns only when the
            // text really changed and not when it is replaced by identical text.
            String previousText = "", currentText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currentText = s.toString();
                if (!TextUtils.equals(previousText, currentText)) {
                    searchKeyword = searchInput.getText().toString();
                    // An empty box hides the clear button and empties the shared list;
                    // updateResultView then hides both the list and the no-result message because
                    // searchKeyword is empty.
                    if (TextUtils.isEmpty(searchKeyword)) {
                        clearButton.setVisibility(View.GONE);
                        filteredContacts.clear();
                        updateResultView();
                    } else {
                        clearButton.setVisibility(View.VISIBLE);
                        searchFriends(searchKeyword);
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
        // The adapter keeps this same list object, so searchFriends can clear and refill
        // filteredContacts and needs only notifyDataSetChanged; assigning a new list to the field
        // would leave the adapter on the old one.
        adapter = new SearchFriendAdapter(filteredContacts);
        resultList.setAdapter(adapter);
    }

    /**
     * 从数据库中读取联系人数据
     */
    private void loadContacts() {
        // Reads every contact once per view binding; later searches filter this in-memory list and
        // do not query the database again.
        contacts = MessageDatabase.getInstance().getSession().loadAll(ContactEntityAddress.class);
        LogUtil.print("smack=====search=====" + contacts.size());
    }

    /**
     * 从所有好友数据中筛选出与keyword匹配的人名
     */
    private void searchFriends(String keyword) {
        // The shared list is emptied first, so a keyword with no match leaves it empty and
        // updateResultView shows the no-result message.
        filteredContacts.clear();
        // The keyword goes through JianFan.f2j before matching, and the result is kept in the
        // field because the adapter highlights with it rather than with the typed text.
        convertedKeyword = JianFan.f2j(keyword);
        if (contacts != null && contacts.size() > 0) {

            for (ContactEntityAddress contact : contacts) {
                // A contact qualifies only if its name, English name and Chinese name are all
                // non-empty; it then matches when the name or the Chinese name contains the
                // keyword exactly, or when the English name contains it ignoring case. For
                // example, "ann" matches the English name "Joanne" through the lower-cased test,
                // while the name test stays case-sensitive.
                if (contact.getName() != null && !TextUtils.isEmpty(contact.getName()) && contact.getEnName() != null && contact.getChineseName() != null && !TextUtils.isEmpty(contact.getEnName()) && !TextUtils.isEmpty(contact.getChineseName()) && (contact.getName().contains(convertedKeyword) || contact.getEnName().toLowerCase().contains(convertedKeyword.toLowerCase()) || contact.getChineseName().contains(convertedKeyword))) {
                    filteredContacts.add(contact);
                }
            }
        }

        updateResultView();
    }

    /**
     * 更新显示的条目
     */
    private void updateResultView() {
        // Three outcomes: matches show the list, an empty keyword hides both the list and the
        // message, and a keyword with no match shows the message with the keyword highlighted.
        if (filteredContacts != null && filteredContacts.size() > 0) {
            noResultLayout.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            if (TextUtils.isEmpty(searchKeyword)) {
                noResultLayout.setVisibility(View.GONE);
                resultList.setVisibility(View.GONE);
            } else {
                noResultLayout.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.GONE);
                // The message is the search_no_result text, then the keyword in curly quotes, then
                // the search_no_chat_message text.
                String resultContent = getResources().getString(R.string.search_no_result) + "“" + searchKeyword + "”" + getResources().getString(R.string.search_no_chat_message);
                searchResultText.setText(resultContent);
                int startIndex;
                // The language is read again here instead of from the language field. The
                // highlight starts at offset 3 for English and 5 otherwise and covers
                // searchKeyword.length() characters, so it lands on the keyword only while the
                // search_no_result text plus the opening quote has that length in each language.
                if (TextUtils.equals(LanguageUtil.getLanguage(context), "English")) {
                    startIndex = 3;
                } else {
                    startIndex = 5;
                }
                SpannableStringBuilder styleSearchKeyword = new SpannableStringBuilder(resultContent);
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
                styleSearchKeyword.setSpan(clickableSpan, startIndex, searchKeyword.length() + startIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                searchResultText.setText(styleSearchKeyword);
                searchResultText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * Returns the start of the first literal, case-insensitive occurrence of match in
     * sourceString, or null when there is none; Pattern.quote stops characters such as '.', '(' or
     * '+' from acting as regex syntax. Example: for ("Li Wei (David)", "dav") both strings are
     * lower-cased, "dav" is found at index 8, and 8 is returned. Both arguments must be non-null,
     * because toLowerCase is called on each.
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
        // Calls ActivityHelper.hideSoftKeyboard before resuming background tasks when the page leaves view.
        ActivityHelper.hideSoftKeyboard(getActivity());
        // Both the ActivityHelper call and the fragment's own hideSoftInput run before
        // super.onSupportInvisible, so the keyboard is gone when the page leaves view.
        hideSoftInput();
        super.onSupportInvisible();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel dismisses the keyboard and pops this fragment; the clear icon empties the box,
        // which fires the watcher's empty branch and resets the results.
        if (id == R.id.cancel_action) {
            KeyboardUtils.hideSoftInput(getActivity());
            pop();
        } else if (id == R.id.img_close) {
            searchInput.setText("");
        }
    }

    /**
     * 好友列表Adapter
     */
    private class SearchFriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * 数据源
         */
        private List<ContactEntityAddress> contacts;

        /**
         * Stores the caller's list reference; here that is filteredContacts, which the fragment
         * refills before each notifyDataSetChanged.
         */
        public SearchFriendAdapter(List<ContactEntityAddress> freindListItem) {
            contacts = freindListItem;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FriendViewHolder(LayoutInflater.from(context).inflate(R.layout.home_search_item_friend, parent, false));
        }

        public class FriendViewHolder extends RecyclerView.ViewHolder {
            View itemRoot;
            LinearLayout parentLayout;
            ImageView avatarView;
            TextView nicknameView;
            TextView messageView;

            public FriendViewHolder(View view) {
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
            if (holder instanceof FriendViewHolder) {
                final ContactEntityAddress item = contacts.get(position);
                final String chatFriendUsername;
                Bitmap bm = null;
                // The row's username is the part of the stored user before the first '@', or the
                // whole value when there is no '@'; for "alice@host" it is "alice".
                if (item.getUser().contains("@")) {
                    chatFriendUsername = item.getUser().substring(0, item.getUser().indexOf("@"));
                } else {
                    chatFriendUsername = item.getUser();
                }
                // One fixed username always shows the app logo. Any other user's avatar is read
                // from a file named by the lower-cased username in the avatar directory, and
                // AvatarLoader takes over when that file is missing or does not decode.
                if (TextUtils.equals(chatFriendUsername, "xxt001")) {
                    Glide.with(context).load(R.mipmap.logo).apply(glideOptions).into(((FriendViewHolder) holder).avatarView);
                } else {
                    bm = BitmapFactory.decodeFile(PathUtil.getAvatarPath() + "/" + chatFriendUsername.toLowerCase());
                    if (bm == null) {
                        AvatarLoader.load(chatFriendUsername, ((FriendViewHolder) holder).avatarView, glideOptions, context);
                    } else {
                        Glide.with(context).load(bm).apply(glideOptions).into(((FriendViewHolder) holder).avatarView);
                    }
                }
                ((FriendViewHolder) holder).nicknameView.setText(item.getName() + " (" + item.getEnName() + ")");

                // The text is set first and read back, so the span builder and findMatchIndex work
                // on exactly the displayed "name (English name)" string. For the name "王伟", the
                // English name "David" and the keyword "dav", the text is "王伟 (David)", the match
                // starts at 4, and "Dav" is highlighted.
                SpannableStringBuilder builder = new SpannableStringBuilder(((FriendViewHolder) holder).nicknameView.getText().toString());
                // The span only recolors the matched text and removes the underline; its onClick
                // does nothing.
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
                // The highlight starts at the first case-insensitive match of the converted
                // keyword in the displayed text and is as long as that keyword. No highlight is
                // set when the keyword does not occur in the displayed text.
                Integer matchIndex = findMatchIndex(((FriendViewHolder) holder).nicknameView.getText().toString(), convertedKeyword);
                if (matchIndex != null) {
                    builder.setSpan(clickableSpan, matchIndex, matchIndex + convertedKeyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                ((FriendViewHolder) holder).nicknameView.setText(builder);
                ((FriendViewHolder) holder).nicknameView.setMovementMethod(LinkMovementMethod.getInstance());

                final String friendUsername = chatFriendUsername;
                ((FriendViewHolder) holder).parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KeyboardUtils.hideSoftInput(getActivity());
                        // The chat JID comes from CardManager with the lower-cased friend
                        // username, the current user's username and nickname are both lower-cased,
                        // and multi is set to false before the chat opens from this fragment.
                        ChatUser chatUser = new ChatUser();
                        chatUser.setChatJid(CardManager.getInstance().getJid(friendUsername.toLowerCase(), false));
                        chatUser.setFriendUsername(friendUsername);
                        chatUser.setFriendNickname(item.getName());
                        chatUser.setMeUsername(CurrentUser.getUsername().toLowerCase());
                        chatUser.setMeNickname(CurrentUser.getNickname().toLowerCase());
                        chatUser.setMulti(false);
                        ChatLauncher.openChat(fragment, chatUser, null);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Counts the shared filteredContacts list, so the row count follows each refill by the
            // fragment.
            return contacts.size();
        }

    }
}
