/*
 * Searches the user's chat history for a keyword and lists each conversation that has matching
 * text messages. loadData reads the conversation list and the group names. Every change in the
 * search box starts searchMessages on one background thread, and its matches go back to the UI
 * thread, where updateEmptyState chooses between the blank, no-result and list states.
 * searchResults is shared with RecordAdapter, which shows one row per conversation with either its
 * single match or a match count. Tapping a row opens the chat, or opens SearchRecordFragment2 when
 * there is more than one match.
 */
package app.chat.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatRecord;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.GroupBean;

import app.chat.image.DividerDecoration;
import app.chat.service.ChatQueries;
import app.chat.service.ChatServices;
import app.common2.AppUtils;
import app.config.HorizontalAnimFragment;
import app.image.cache.ImageMemoryCache;
import app.log.DebugLog;
import app.prefs.AppPrefs;
import app.util.file.FileUtils2;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SearchRecordFragment extends HorizontalAnimFragment implements View.OnClickListener {

    /**
     * Shared by every avatar load: the image is centre-cropped to fill the view first, then its
     * corners are rounded with radius 20.
     */
    public RequestOptions requestOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20));
    public Context context;
    public Activity activity;
    public RecyclerView resultList;
    public EditText searchEdit;
    public ImageView closeImage;
    public TextView searchResultText;
    /**
     * Current search box text. The text watcher writes it, the UI-thread callback compares against
     * it to drop stale results, and updateEmptyState puts it in the no-result message.
     */
    public String keyword;
    public LinearLayout noResultLayout;
    /**
     * Loaded once in loadData. searchMessages rewrites each record's count and last message in
     * place, and the matching records are these same objects placed into searchResults.
     */
    public List<ChatRecord> chatRecords;
    /**
     * Stays null when no group data is stored; used only to translate group names.
     */
    public List<GroupBean> groups;
    /**
     * RecordAdapter holds this exact list, so it is only cleared and refilled, never reassigned.
     */
    public List<ChatRecord> searchResults = new ArrayList<>();
    public LinearLayoutManager layoutManager;
    public RecordAdapter adapter;
    public TextView cancelButton;
    /**
     * Kept so the adapter's nested click listener, where this means the listener, can pass the
     * fragment to ChatLauncher.openChat.
     */
    public SearchRecordFragment fragment;
    /**
     * Runs the searches one at a time, since each one resets and counts into the same chatRecords.
     */
    private static final ExecutorService SEARCH_EXECUTOR = Executors.newSingleThreadExecutor();

    @Override
    public Object setLayout() {
        return R.layout.home_search_record_frg;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        context = getContext();
        activity = getActivity();
        fragment = this;
        AppUtils.getAppLanguage(context);
        // Order matters here: initViews finds resultList and attaches the text watcher before
        // initRecycler uses them, and loadData fills chatRecords before setText triggers the first
        // search.
        initViews();
        initRecycler();
        loadData();
        keyword = getArguments().getString("KEYWORD");
        // This text goes through the text watcher, so a non-empty keyword starts a search at once
        // and an empty one leaves the screen blank.
        searchEdit.setText(keyword);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
    }

    public final void loadData() {
        chatRecords = ChatQueries.listChatRecords();
        DebugLog.logErrorDefault("smack=====search=====" + chatRecords.size());
        String dataString = AppPrefs.getGroupData();
        if (!TextUtils.isEmpty(dataString)) {
            groups = com.alibaba.fastjson.JSON.parseArray(dataString, GroupBean.class);
            // Null entries are removed so that translateGroupName can call getName on every
            // element.
            groups.removeAll(Collections.singleton(null));
        }
    }

    /**
     * Returns the localised name of the first group whose name equals the given name, chosen by
     * the app's language setting. An unknown setting yields the group's raw name. An unmatched
     * name, or a missing or empty group list, comes back unchanged.
     */
    public final String translateGroupName(String name) {
        if (groups != null && groups.size() > 0) {
            for (int i = 0; i < groups.size(); i++) {
                if (groups.get(i).getName().equals(name)) {
                    if (AppPrefs.getLanguageType().equals("English")) {
                        return groups.get(i).getNaturalname();
                    } else if (AppPrefs.getLanguageType().equals("TraditionalChinese")) {
                        return groups.get(i).getTraditionalName();
                    } else if (AppPrefs.getLanguageType().equals("SimplifiedChinese")) {
                        return groups.get(i).getChineseName();
                    } else if (AppPrefs.getLanguageType().equals("FollowSystem")) {
                        // Language and country are joined, so zh plus TW gives "zhTW" and picks
                        // the traditional name; any unlisted locale, such as "frFR", falls back to
                        // the Chinese name.
                        String current = context.getResources().getConfiguration().locale.getLanguage() + context.getResources().getConfiguration().locale.getCountry();
                        if (TextUtils.equals(current, "zhCN")) {
                            return groups.get(i).getChineseName();
                        } else if (TextUtils.equals(current, "zhTW")) {
                            return groups.get(i).getTraditionalName();
                        } else if (TextUtils.equals(current, "enUS")) {
                            return groups.get(i).getNaturalname();
                        } else {
                            return groups.get(i).getChineseName();
                        }
                    } else {
                        return groups.get(i).getName();
                    }
                } else if (i == groups.size() - 1) {
                    return name;
                }
            }
        }
        return name;
    }

    public final void initRecycler() {
        layoutManager = new LinearLayoutManager(context);
        resultList.setLayoutManager(layoutManager);
        resultList.addItemDecoration(new DividerDecoration(LinearLayout.VERTICAL, context.getResources().getColor(R.color.gray_item_bg)));//添加分割线
        // The adapter receives searchResults itself, so clearing and refilling that list, then
        // calling notifyDataSetChanged, is what refreshes the rows.
        adapter = new RecordAdapter(searchResults);
        resultList.setAdapter(adapter);
    }

    public final void initViews() {
        new ProgressDialog(context);
        noResultLayout = (LinearLayout) findView(R.id.ll_no_result);
        resultList = (RecyclerView) findView(R.id.mrv_result);
        cancelButton = (TextView) findView(R.id.cancel_action);
        cancelButton.setOnClickListener(this);
        searchEdit = (EditText) findView(R.id.et_search);
        searchResultText = (TextView) findView(R.id.tv_search_result);
        closeImage = (ImageView) findView(R.id.img_close);
        closeImage.setOnClickListener(this);

        // The search runs on every edit, not on submit. Comparing the text before and after skips
        // callbacks that leave the text unchanged.
        searchEdit.addTextChangedListener(new TextWatcher() {
            public String beforeContent = "";
            public String afterContent = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeContent = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                afterContent = s.toString();
                if (!TextUtils.equals(beforeContent, afterContent)) {
                    keyword = searchEdit.getText().toString();
                    // An empty box clears the results; with the keyword empty, updateEmptyState
                    // then hides both the list and the no-result layout.
                    if (TextUtils.isEmpty(keyword)) {
                        closeImage.setVisibility(View.GONE);
                        searchResults.clear();
                        updateEmptyState();
                    } else {
                        closeImage.setVisibility(View.VISIBLE);
                        searchMessages(keyword);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * There are three states. No results and no keyword hides everything. No results with a
     * keyword shows the no-result message. Otherwise the list is shown and redrawn from
     * searchResults.
     */
    public final void updateEmptyState() {
        if (searchResults == null || searchResults.size() <= 0) {
            if (TextUtils.isEmpty(keyword)) {
                noResultLayout.setVisibility(View.GONE);
                resultList.setVisibility(View.GONE);
            } else {
                noResultLayout.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.GONE);
                // The message is built from the search_no_result string, then the keyword in curly
                // quotes, then the search_no_chat_message string.
                String noResultText = getResources().getString(R.string.search_no_result) + "“" + keyword + "”" + getResources().getString(R.string.search_no_chat_message);
                searchResultText.setText(noResultText);
                // The highlight starts at a fixed offset, 3 for English and 5 otherwise, and is as
                // long as the keyword. For "cat" in English it colours characters 3 to 5, with end
                // 6 exclusive.
                int startSpek;
                if (TextUtils.equals(AppUtils.getAppLanguage(context), "English")) {
                    startSpek = 3;
                } else {
                    startSpek = 5;
                }
                SpannableStringBuilder builder = new SpannableStringBuilder(noResultText);
                // The span only recolours the keyword and removes the underline; its onClick does
                // nothing.
                ClickableSpan clickableSpan3 = new ClickableSpan() {//设置部分字段超链接
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(getResources().getColor(R.color.data_search_content_key));
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View widget) {

                    }
                };
                builder.setSpan(clickableSpan3, startSpek, keyword.length() + startSpek, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                searchResultText.setText(builder);
                searchResultText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        } else {
            noResultLayout.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel_action) {
            KeyboardUtils.hideSoftInput(getActivity());
            pop();
        } else if (id == R.id.img_close) {
            // Clearing the box goes through the text watcher, which hides this icon and empties
            // the results.
            searchEdit.setText("");
        }
    }

    public final void searchMessages(final String keyword) {
        // Runs the database queries off the UI thread and gathers the rows in a list of their own.
        // The UI thread puts them into searchResults, unless a newer search has started since or
        // the screen has been left.
        SEARCH_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final List<ChatRecord> found = new ArrayList<>();
                // With no conversations loaded, no query runs and an empty list is posted, so the
                // screen shows the no-result message for the keyword.
                if (chatRecords != null && chatRecords.size() > 0) {
                    for (int i = 0; i < chatRecords.size(); i++) {
                        // Every count is reset before querying, so conversations with no match
                        // keep zero rather than a count left over from an earlier search.
                        chatRecords.get(i).resetUnReadMessageCount();
                    }
                    // Quotes are doubled so each value stays inside its SQL string literal
                    String escapedKeyword = escapeQuotes(keyword);
                    // Counts type-0 messages per partner whose text contains the keyword anywhere.
                    // Only partners present in ChatRecord are counted, for the owner taken from
                    // the first record. %% in the format becomes a literal %, so "cat" yields like
                    // '%cat%'.
                    String sql = String.format(
                            "SELECT t.[friendUserName],count(1) FROM ChatMessage t WHERE t.[meUserName] ='%s' and t.[friendUserName] in ( SELECT A.[friendUserName] FROM ChatRecord A) and t.[message] like '%%%s%%' and t.[messageType]=0 group by t.[friendUserName] order by t.[mDatetime] desc",
                            escapeQuotes(chatRecords.get(0).getMeUsername()), escapedKeyword);
                    Cursor cursor = ChatServices.getInstance().getChatDatabase().rawQuery(sql, null);
                    cursor.getColumnNames();
                    while (cursor.moveToNext()) {
                        // Each result row goes to the first record with the same partner name. Its
                        // count passes through updateUnReadMessageCount2SingleOffLine, the record
                        // is kept only if its count is then above zero, and break ends the scan
                        // there.
                        for (int i = 0; i < chatRecords.size(); i++) {
                            if (chatRecords.get(i).getFriendUsername().equals(cursor.getString(0))) {
                                chatRecords.get(i).updateUnReadMessageCount2SingleOffLine(cursor.getInt(1));
                                if (chatRecords.get(i).getUnReadMessageCount() > 0) {
                                    found.add(chatRecords.get(i));
                                }
                                // With exactly one match, the newest matching message becomes the
                                // record's last message so the row can show that text. With more
                                // matches, the row shows the count instead.
                                if (chatRecords.get(i).getUnReadMessageCount() == 1) {
                                    String sql2 = String.format("SELECT * FROM ChatMessage WHERE meUserName = '%s' AND friendUserName = '%s' AND message LIKE '%%%s%%' AND messageType = 0 ORDER BY mDatetime desc", escapeQuotes(chatRecords.get(i).getMeUsername()), escapeQuotes(chatRecords.get(i).getFriendUsername()), escapedKeyword);
                                    List<ChatMessage> lists = ChatServices.getInstance().getChatDatabase().queryList(sql2, ChatMessage.class);
                                    if (null != lists && lists.size() != 0) {
                                        chatRecords.get(i).setLastMessage(MessageType.MESSAGE_TYPE_TEXT.value(), lists.get(0).getContent());
                                    }
                                }
                                break;
                            }
                        }
                    }
                    cursor.close();
                }
                // Posted to the UI thread because searchResults and updateEmptyState feed the
                // views and the adapter.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The parameter named keyword shadows the field, so the qualified name is
                        // needed to read the field's current value for the comparison.
                        if (isAdded() && TextUtils.equals(keyword, SearchRecordFragment.this.keyword)) {
                            searchResults.clear();
                            searchResults.addAll(found);
                            updateEmptyState();
                        }
                    }
                });
            }
        });

    }

    /**
     * For example, O'Neil becomes O''Neil; null is returned as null.
     */
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public List<ChatRecord> items;

        public RecordAdapter(List<ChatRecord> results) {
            this.items = results;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated against the parent for its layout params but not attached; RecyclerView
            // attaches it.
            return new RecordViewHolder(LayoutInflater.from(context).inflate(R.layout.home_search_item_record, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof RecordViewHolder) {
                final ChatRecord record = items.get(position);
                // An empty partner name or a multi-user record is treated as a group. The avatar
                // is read from a file named after it in the avatar directory, with a default group
                // drawable as fallback, and the title goes through translateGroupName.
                if (TextUtils.isEmpty(record.getFriendUsername()) || record.isMulti()) { // 群聊
                    Bitmap groupAvatar = BitmapFactory.decodeFile(FileUtils2.getAvatarDir() + "/" + record.getFriendUsername());
                    if (groupAvatar != null) {
                        com.bumptech.glide.Glide.with(context).load(groupAvatar).apply(requestOptions).into(((RecordViewHolder) holder).avatarImage);
                    } else {
                        com.bumptech.glide.Glide.with(context).load(R.drawable.friends_group_list).apply(requestOptions).into(((RecordViewHolder) holder).avatarImage);
                    }

                    ((RecordViewHolder) holder).nicknameText.setText(translateGroupName(record.getFriendUsername()));
                } else {
                    // Two fixed partner names get bundled icons instead of a user avatar.
                    if (TextUtils.equals(record.getFriendUsername(), "xxt001")) {//系统消息
                        com.bumptech.glide.Glide.with(context).load(R.mipmap.logo).apply(requestOptions).into(((RecordViewHolder) holder).avatarImage);
                    } else if (TextUtils.equals(record.getFriendUsername(), "warn")) {//警报消息
                        com.bumptech.glide.Glide.with(context).load(R.mipmap.warn_icon).apply(requestOptions).into(((RecordViewHolder) holder).avatarImage);
                    } else {
                        // Other users' avatars are looked up by the lowercased name under the
                        // avatar directory.
                        ImageMemoryCache.getInstance(context.getApplicationContext()).displayWithLowercasePath(FileUtils2.getAvatarDir() + "/" + record.getFriendUsername().toLowerCase(), ((RecordViewHolder) holder).avatarImage, requestOptions, record.getFriendUsername());
                    }
                    // Shows a single name when the Chinese and English names are equal, otherwise
                    // a form like "A (B)".
                    if (TextUtils.equals(record.getFriendChName(), record.getFriendEnName())) {
                        ((RecordViewHolder) holder).nicknameText.setText(record.getFriendChName());
                    } else {
                        ((RecordViewHolder) holder).nicknameText.setText(record.getFriendChName() + " (" + record.getFriendEnName() + ")");
                    }
                }
                // A count above one shows, for example, "3" followed by search_no_chat_message.
                // Otherwise the row shows the record's last message, which the search replaced
                // with the matching text when it found one.
                if (record.getUnReadMessageCount() > 1) {//多条消息
                    ((RecordViewHolder) holder).messageText.setText(record.getUnReadMessageCount() + getResources().getString(R.string.search_no_chat_message));
                } else {
                    ((RecordViewHolder) holder).messageText.setText(record.getLastMessage());
                }

                ((RecordViewHolder) holder).parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KeyboardUtils.hideSoftInput(getActivity());
                        // Uses the same threshold as the row text. Several matches open
                        // SearchRecordFragment2 with the record and the current box text. A single
                        // match stores the record's chat time in
                        // GroupCalendarFragment.HISTORY_DATE and then opens the chat.
                        if (record.getUnReadMessageCount() > 1) {
                            SearchRecordFragment2 fragment = new SearchRecordFragment2();
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("RECORD", record);
                            bundle.putString("KEYWORD", searchEdit.getText().toString());
                            fragment.setArguments(bundle);
                            start(fragment);
                        } else {
                            com.zentaria.dallas_mo.message.GroupCalendarFragment.HISTORY_DATE = record.getChatTime();
                            ChatLauncher.openChat(fragment, record, null);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class RecordViewHolder extends RecyclerView.ViewHolder {
            public View itemView;
            public LinearLayout parentLayout;
            public ImageView avatarImage;
            public TextView nicknameText;
            public TextView messageText;

            public RecordViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;

                parentLayout = itemView.findViewById(R.id.ly_parent);
                avatarImage = itemView.findViewById(R.id.iv_chat_avatar);
                nicknameText = itemView.findViewById(R.id.chat_friend_nickname);
                messageText = itemView.findViewById(R.id.chat_message);
            }
        }
    }
}
