/*
 * Searches contacts, groups and chat message text as the user types, and shows the hits as up to
 * three titled sections that each preview at most three items. onViewCreated loads the groups from
 * preferences and the chat records from ChatQueries once. Each distinct non-empty edit then calls
 * startSearch, which queries and filters on a new thread and posts a list of SearchResult back to
 * the UI thread. That list replaces sections only if keyword still equals the searched text, and
 * SectionAdapter nests a FriendAdapter, GroupAdapter or RecordAdapter in each section. The search
 * thread writes match counts into the shared chatRecords objects.
 */
package app.chat.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatRecord;
import com.zentaria.dallas_core.bean.msgbean.ChatUser;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;
import com.zentaria.dallas_mo.message.bean.GroupBean;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import app.config.HorizontalAnimFragment;
import app.chat.image.DividerDecoration;
import app.chat.invite.XmppManager;
import app.chat.service.ChatQueries;
import app.chat.service.ChatServices;
import app.common2.AppUtils;
import app.image.cache.ImageMemoryCache;
import app.prefs.AppPrefs;
import app.util.file.FileUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Acts as the click listener for both the cancel and the clear buttons; onClick tells them apart
 * by view id.
 */
public class HomeSearchFragment extends HorizontalAnimFragment implements OnClickListener  {

    private TextView resultHint;
    private LinearLayout noResultLayout;
    /**
     * Center-crops, then rounds the corners with a radius of 20 pixels. The friend, group and
     * record rows share this one instance for their avatars, apart from the group row's default
     * image.
     */
    private RequestOptions requestOptions = new RequestOptions()
            .transform(new CenterCrop(), new RoundedCorners(20));
    private EditText searchInput;
    private RecyclerView resultList;
    public ImageView clearButton;
    /**
     * The text last read from the input on the UI thread. startSearch's UI callback compares
     * against it to drop stale results. Group and record highlighting use it, while friend
     * highlighting uses searchText.
     */
    private String keyword;
    private TextView cancelButton;

    List<ContactEntityAddress> contactMatches = new ArrayList<>();
    /**
     * Loaded once in loadData. startSearch changes the unread count, last message and chat time of
     * these same objects from its worker thread, and RecordAdapter later reads those values.
     */
    List<ChatRecord> chatRecords = new ArrayList<>();
    List<ChatRecord> unreadRecords = new ArrayList<>();
    /**
     * Parsed from the group JSON held in preferences, with null entries removed. Both the group
     * search and resolveGroupName scan it.
     */
    List<GroupBean> allGroups = new ArrayList<>();
    List<GroupBean> groupMatches = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private Context context;
    private Activity activity;
    /**
     * Holds this fragment so the nested click listeners can pass it to ChatLauncher.
     */
    HomeSearchFragment self;
    private SectionAdapter resultAdapter;
    /**
     * The searched text after JianFan.f2j conversion. It is assigned together with sections on the
     * UI thread, so FriendAdapter highlights with the same text that produced the shown contacts.
     */
    String searchText;

    /**
     * previousText is captured before each edit and currentText after it. A search runs only when
     * the two differ, so an edit that leaves the text unchanged does nothing.
     */
    String previousText = "";
    String currentText = "";

    /**
     * Handles a Message whose obj is the new text, with the same rule as onTextChanged. It
     * compares against previousText, and then either clears the results for empty input or starts
     * a search.
     */
    Handler changeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            currentText = (String)msg.obj;
            if(!TextUtils.equals(previousText, currentText)){
                // 拿到目前EditText中的内容
                keyword = searchInput.getText().toString();
                if(TextUtils.isEmpty(keyword)) {
                    clearButton.setVisibility(View.GONE);
                    sections.clear();
                    updateResultViews();
                }else{
                    clearButton.setVisibility(View.VISIBLE);
                    startSearch(keyword);
                }
            }
        }
    };

    /**
     * Read once in onViewCreated. It picks which localized group name is searched and displayed.
     * For any value other than English, TraditionalChinese or SimplifiedChinese, startSearch adds
     * no groups.
     */
    private String language;



    /**
     * One section of results. The title is one of the TYPE_ constants, and startSearch sets only
     * the matching list, so the other two lists stay null.
     */
    class SearchResult{

        private List<ContactEntityAddress> contacts;
        private List<GroupBean> groups;
        private List<ChatRecord> records;
        private String title;

        public List<ChatRecord> getRecords() {
            return records;
        }

        public List<ContactEntityAddress> getContacts() {
            return contacts;
        }

        public List<GroupBean> getGroups() {
            return groups;
        }

        public String getTitle() {
            return title;
        }

        public void setRecords(List<ChatRecord> records) {
            this.records = records;
        }

        public void setContacts(List<ContactEntityAddress> contacts) {
            this.contacts = contacts;
        }

        public void setGroups(List<GroupBean> groups) {
            this.groups = groups;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Section tags compared with TextUtils.equals in getItemViewType. Only their distinctness
     * matters, so their spelling has no effect elsewhere.
     */
    private static String TYPE_FRIEND = "FREIND";
    private static String TYPE_RECORD = "RECORE";
    private static String TYPE_GROUP = "GROUP";

    /**
     * Maps a group's name to its display name by the language preference. It reads AppPrefs on
     * every call rather than using the language field. FollowSystem joins the locale's language
     * and country: zh and CN give "zhCN" and the Chinese name, "zhTW" gives the traditional name,
     * and "enUS" gives the natural name. Any other locale, for example "enGB", falls back to the
     * Chinese name. An unrecognized preference returns getName(). If no group has that name, the
     * input comes back unchanged.
     */
    String resolveGroupName(String name) {
        String groupName = name;
        if (allGroups != null && allGroups.size() > 0) {
            for (int i = 0; i < allGroups.size(); i++) {
                if (allGroups.get(i)==null)
                    continue;
                if (allGroups.get(i).getName().equals(name)) {
                    if (AppPrefs.getLanguageType().equals("English")) {
                        groupName = allGroups.get(i).getNaturalname();
                    } else if (AppPrefs.getLanguageType().equals("TraditionalChinese")) {
                        groupName = allGroups.get(i).getTraditionalName();
                    } else if (AppPrefs.getLanguageType().equals("SimplifiedChinese")) {
                        groupName = allGroups.get(i).getChineseName();
                    }else if (AppPrefs.getLanguageType().equals("FollowSystem")) {
                        String systemLanguage = context.getResources().getConfiguration().locale.getLanguage();
                        String systemCountry = context.getResources().getConfiguration().locale.getCountry();
                        String curLanguage = systemLanguage + systemCountry;
                        if (TextUtils.equals(curLanguage, "zhCN")
                        ) {
                            groupName = allGroups.get(i).getChineseName();
                        }else if (TextUtils.equals(curLanguage, "zhTW")) {
                            groupName = allGroups.get(i).getTraditionalName();
                        }else if (TextUtils.equals(curLanguage, "enUS")) {
                            groupName = allGroups.get(i).getNaturalname();
                        } else {
                            groupName = allGroups.get(i).getChineseName();
                        }
                    }else {
                        groupName = allGroups.get(i).getName();
                    }
                    return groupName;
                }
                // groupName has not changed on this path, because a match returns early. Reaching
                // the last index therefore just ends the loop with the input name.
                if(i==allGroups.size()-1){
                    groupName = name;
                    break;
                }
            }
        }
        return groupName;
    }

    /**
     * Builds the outer vertical list with a drawable divider. SectionAdapter reads the sections
     * field on every call, so replacing that field and calling notifyDataSetChanged is enough to
     * refresh it.
     */
    private void initResultList() {
        layoutManager = new LinearLayoutManager(context);
        resultList.setLayoutManager(layoutManager);
        Drawable divider = ContextCompat.getDrawable(context, R.drawable.home_search_decoration);
        androidx.recyclerview.widget.DividerItemDecoration itemDecoration = new androidx.recyclerview.widget.DividerItemDecoration(context, androidx.recyclerview.widget.DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(divider);
        resultList.addItemDecoration(itemDecoration);

        resultAdapter = new SectionAdapter();
        resultList.setAdapter(resultAdapter);
    }

    /**
     * Needs context to be set first. It must run before initResultList, which uses resultList.
     */
    private void bindViews() {
        ProgressDialog mProgressDialog = new ProgressDialog(context);


        noResultLayout = (LinearLayout) findViewById(R.id.ll_no_result);
        resultList = (RecyclerView) findViewById(R.id.mrv_result);

        cancelButton = (TextView) findViewById(R.id.cancel_action);
        cancelButton.setOnClickListener(this);
        searchInput = (EditText) findViewById(R.id.et_search);
        clearButton = (ImageView) findViewById(R.id.img_close);
        clearButton.setOnClickListener(this);
        resultHint = (TextView) findViewById(R.id.tv_search_result);

        // beforeTextChanged records the old text and onTextChanged compares it with the new one.
        // afterTextChanged is not needed.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                currentText = s.toString();
                if(!TextUtils.equals(previousText, currentText)){
                    // 拿到目前EditText中的内容
                    keyword = searchInput.getText().toString();
                    // Empty input hides the clear button and empties sections. updateResultViews
                    // then hides both the list and the no-result hint because keyword is empty.
                    if(TextUtils.isEmpty(keyword)) {
                        clearButton.setVisibility(View.GONE);
                        sections.clear();
                        updateResultViews();
                    }else{
                        clearButton.setVisibility(View.VISIBLE);
                        // Every distinct non-empty edit starts a new thread. Earlier threads keep
                        // running, and their results are dropped when they arrive if keyword has
                        // moved on.
                        startSearch(keyword);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }



    /**
     * Chooses among three states. With results, it shows the list and refreshes it. With no
     * results and an empty keyword, it hides everything. With no results and a non-empty keyword,
     * it shows the no-result hint with the quoted keyword recolored.
     */
    private void updateResultViews() {
        if(sections != null && sections.size() > 0){
            noResultLayout.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
            resultAdapter.notifyDataSetChanged();
        }else{
            if(TextUtils.isEmpty(keyword)){
                noResultLayout.setVisibility(View.GONE);
                resultList.setVisibility(View.GONE);
                return;
            }
            noResultLayout.setVisibility(View.VISIBLE);
            resultList.setVisibility(View.GONE);

            // For keyword "abc" the hint reads no-result text, then “abc”, then the suffix. The
            // span then covers indexOf("abc") up to that index plus 3, which is the first
            // occurrence in the whole hint.
            String hintContent = getResources().getString(R.string.search_no_result) + "“" +
                                                keyword + "”" +
                    getResources().getString(R.string.search_no_chat_message);
            resultHint.setText(hintContent);

            SpannableStringBuilder builder = new SpannableStringBuilder(hintContent);
            // The span exists only to recolor the matched text through updateDrawState without an
            // underline. Its onClick does nothing.
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {  }
                @Override
                public void updateDrawState(TextPaint paint) {
                    super.updateDrawState(paint);
                    paint.setColor(getResources().getColor(R.color.data_search_content_key));
                    //去除超链接的下划线
                    paint.setUnderlineText(false);
                }
            };
            builder.setSpan(clickableSpan,
                    hintContent.indexOf(keyword),
                    hintContent.indexOf(keyword)+keyword.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            resultHint.setText(builder);
            resultHint.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * An empty group preference leaves allGroups as the empty list it was initialized with.
     * Records come from ChatQueries at the same time, so items added later are not seen until the
     * fragment is recreated.
     */
    private void loadData() {
        String groupDate = AppPrefs.getGroupData();
        if (!TextUtils.isEmpty(groupDate)) {
            allGroups = com.alibaba.fastjson.JSON.parseArray(groupDate, GroupBean.class);
            allGroups.removeAll(Collections.singleton(null));
        }
        chatRecords = ChatQueries.listChatRecords();
    }

    /**
     * Lowercases both strings and quotes the key, so regex characters such as "." or "(" match
     * literally. It returns the first start index, or null when there is no match. For example,
     * ("Hello World", "wor") gives 6.
     */
    public static Integer indexOfIgnoreCase(String string, String key) {
        // 输入待搜索字符串
        String target = key.toLowerCase();
        Pattern pattern = Pattern.compile(Pattern.quote(target));
        Matcher matcher = pattern.matcher(string.toLowerCase());

        // 判断目标字符串是否存在
        boolean found = matcher.find();
        if (found) {
            return matcher.start(); //获取字符串第一个位置（索引）
        } else {
            return null;
        }
    }


    /**
     * rawText is captured by both inner runnables. The UI callback compares it with keyword to
     * decide whether the results are still current.
     */
    private void startSearch(String rawText) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<SearchResult> results = new ArrayList<>();
                List<ContactEntityAddress> contactMatches = new ArrayList<>();
                List<GroupBean> groupMatches = new ArrayList<>();
                List<ChatRecord> unreadRecords = new ArrayList<>();

                // Text is converted with JianFan.f2j before matching contacts and messages. Single
                // quotes are doubled for the SQL literals, so "O'Neil" becomes "O''Neil". The
                // group filter below uses rawText instead.
                String searchText = org.nlpcn.commons.lang.jianfan.JianFan.f2j(rawText);
                String sqlText = searchText.replace("'", "''");
                List<ContactEntityAddress> allFriendInfo = null;
                //SQL语句实现的联系人模糊查询
                String sql= String.format("SELECT * FROM ContactEntityAddress WHERE name LIKE '%%%s%%' OR LOWER(enName) LIKE '%%%s%%' OR chineseName LIKE '%%%s%%' OR user LIKE '%%%s%%'", sqlText, sqlText.toLowerCase(), sqlText, sqlText.toLowerCase());


                // In the format, %% yields a literal %, so each column is matched as LIKE
                // '%text%'. enName and user are lowercased on the column side and receive
                // lowercased text. For "Li" this gives name LIKE '%Li%' OR LOWER(enName) LIKE
                // '%li%'.
                allFriendInfo = ChatServices.getInstance().getDatabase().queryList(sql,ContactEntityAddress.class);

                if (allFriendInfo != null && allFriendInfo.size() > 0) {
                    for (ContactEntityAddress contactEntity : allFriendInfo) {
                        // Re-checks each SQL hit in memory. Contacts with an empty name, English
                        // name or Chinese name are dropped even if SQL matched them. name and
                        // chineseName are then compared case-sensitively, and enName and user
                        // case-insensitively.
                        if (contactEntity.getName() != null && !TextUtils.isEmpty(contactEntity.getName()) && contactEntity.getEnName() != null && contactEntity.getChineseName() != null &&
                                !TextUtils.isEmpty(contactEntity.getEnName()) && !TextUtils.isEmpty(contactEntity.getChineseName())) {
                            if (contactEntity.getName().contains(searchText) || contactEntity.getEnName().toLowerCase().contains(searchText.toLowerCase()) || contactEntity.getChineseName().contains(searchText) || contactEntity.getUser().toLowerCase().contains(searchText.toLowerCase())) {
                                contactMatches.add(contactEntity);
                            }
                        }
                    }
                }

                // Matches rawText case-sensitively against only the name field that the language
                // selects. Any other language value matches nothing.
                if (allGroups != null && allGroups.size() > 0) {
                    for (int i = 0; i < allGroups.size(); i++) {
                        if (allGroups.get(i)==null)
                            continue;
                        if (TextUtils.equals(language, "English")) {
                            if (allGroups.get(i).getNaturalname().contains(rawText)) {
                                groupMatches.add(allGroups.get(i));
                            }
                        } else if (TextUtils.equals(language, "TraditionalChinese")) {
                            if (allGroups.get(i).getTraditionalName().contains(rawText)) {
                                groupMatches.add(allGroups.get(i));
                            }
                        } else if (TextUtils.equals(language, "SimplifiedChinese")) {
                            if (allGroups.get(i).getChineseName().contains(rawText)) {
                                groupMatches.add(allGroups.get(i));
                            }
                        }
                    }
                }


                // Each record's count is reset before the query. Then only records whose
                // getUnReadMessageCount comes out above zero from the per-friend count(1) of
                // matching messages join the record section. In this fragment that count is
                // therefore the number of matching messages.
                if (chatRecords != null && chatRecords.size() > 0) {

                    for (int i = 0; i < chatRecords.size(); i++) {
                        chatRecords.get(i).resetUnReadMessageCount();
                    }
                    // Uses the first record's meUsername for every record. It counts messages of
                    // type 0 whose text contains sqlText, grouped by friend, for friends present
                    // in ChatRecord. Column 0 is the friend name and column 1 the count.
                    String sql3 =
                            String.format("SELECT t.[friendUserName],count(1) FROM ChatMessage t WHERE t.[meUserName] ='%s'" +
                                            " and t.[friendUserName] in ( SELECT A.[friendUserName] FROM ChatRecord A)" +
                                            " and t.[message] like '%%%s%%'" +
                                            " and t.[messageType]=%d group by t.[friendUserName] order by t.[mDatetime] desc"
                                    , chatRecords.get(0).getMeUsername(), sqlText, 0
                            );
                    Cursor c = ChatServices.getInstance().getDatabase().rawQuery(sql3, null);
                    // The cursor is closed in finally, so it is released even if updating a record
                    // throws.
                    try {

                    String[] columnNames = c.getColumnNames();
                    while (c.moveToNext()) {
                        // Scans the records linearly for each cursor row. The break below stops at
                        // the first record with that friend name, so each row updates at most one
                        // record.
                        for (int i = 0; i < chatRecords.size(); i++) {
                            if (TextUtils.equals(chatRecords.get(i).getFriendUsername(), c.getString(0))) {
                                chatRecords.get(i).updateUnReadMessageCount2SingleOffLine(c.getInt(1));
                                if (chatRecords.get(i).getUnReadMessageCount() > 0) {
                                    unreadRecords.add(chatRecords.get(i));
                                }
                                // With exactly one match, the newest matching message (mDatetime
                                // desc) becomes the record's last message and chat time.
                                // RecordAdapter then shows and highlights it, and the click
                                // handler reuses that time.
                                if (chatRecords.get(i).getUnReadMessageCount() == 1) {
                                    String sql2 =
                                            String.format("SELECT * FROM %s WHERE meUserName = '%s' AND friendUserName = '%s' AND message LIKE '%%%s%%' AND messageType = %d ORDER BY mDatetime desc",
                                                    "ChatMessage", chatRecords.get(i).getMeUsername(), chatRecords.get(i).getFriendUsername(), sqlText, 0
                                            );
                                    List<ChatMessage> chatMessages = ChatServices.getInstance().getDatabase().queryList(sql2, ChatMessage.class);
                                    if (chatMessages != null && chatMessages.size() != 0) {
                                        chatRecords.get(i).setLastMessage(MessageType.MESSAGE_TYPE_TEXT.value(), chatMessages.get(0).getContent());
                                        chatRecords.get(i).setChatTime(chatMessages.get(0).getDatetime());
                                    }
                                }
                                break;
                            }
                        }
                    }
                    } finally {
                        c.close();
                    }
                }



                // Sections are added in the order friends, groups, records, which is the display
                // order. Empty categories get no section, so 0 to 3 sections result.
                if(contactMatches.size()>0){
                    SearchResult friends = new SearchResult();
                    friends.setTitle(TYPE_FRIEND);
                    friends.setContacts(contactMatches); ;
                    results.add(friends);
                }

                if(groupMatches.size()>0){
                    SearchResult group = new SearchResult();
                    group.setTitle(TYPE_GROUP);
                    group.setGroups(groupMatches);
                    results.add(group);
                }

                if(unreadRecords.size()>0){
                    SearchResult contacts = new SearchResult();
                    contacts.setTitle(TYPE_RECORD);
                    contacts.setRecords(unreadRecords);
                    results.add(contacts);
                }

                // Runs on the UI thread, so keyword and sections are only touched there. For
                // example, after typing "ab" and then "abc", the "ab" results are discarded if
                // they arrive after the change.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.equals(rawText, keyword)) {
                            return;
                        }
                        HomeSearchFragment.this.searchText = searchText;
                        sections = results;
                        updateResultViews();
                    }
                });




            }
        }).start();
    }

    /**
     * Replaced as a whole by search callbacks and cleared on empty input. SectionAdapter indexes
     * it directly by position.
     */
    List<SearchResult> sections = new ArrayList<>();

    /**
     * Clearing the input with setText("") goes through the text watcher, which takes the
     * empty-keyword path and resets the results.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.cancel_action) {
            KeyboardUtils.hideSoftInput(getActivity());
            pop();
        } else if(id == R.id.img_close){
            searchInput.setText("");
        }
    }

    @Override
    public void onSupportInvisible() {
        super.onSupportInvisible();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
    }

    /**
     * The order matters. context and activity must be set before bindViews and initResultList use
     * them, and language must be set before any search reads it.
     */
    @Override
    public void onViewCreated(@Nullable Bundle savedInstanceState, @NonNull View view) {
        context = getContext();
        activity = getActivity();
        self = this;
        language = AppUtils.getAppLanguage(context);
        bindViews();
        initResultList();
        loadData();

        // Posted on the decor view to run 100 ms later. Focus is requested and the keyboard shown
        // only when an InputMethodManager is available.
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    searchInput.requestFocus();
                    imm.showSoftInput(searchInput, 0);
                }
            }
        }, 100);
    }

    @Override
    public Object setLayout() {
        return R.layout.home_search_frg;
    }

    /**
     * Maps each SearchResult to one row. The view type comes from the title: FREIND gives 1, GROUP
     * gives 2, RECORE gives 3, and anything else gives 0, for which onCreateViewHolder returns
     * null. All three row types inflate the same layout.
     */
    class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return sections.size();
        }

        @Override
        public int getItemViewType(int position) {
            if(TextUtils.equals(sections.get(position).getTitle(), TYPE_FRIEND)){
                return 1;
            }else if(TextUtils.equals(sections.get(position).getTitle(), TYPE_GROUP)){
                return 2;
            }else if(TextUtils.equals(sections.get(position).getTitle(), TYPE_RECORD)){
                return 3;
            }else{
                return 0;
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if(viewType == 1){
                return new FriendSectionHolder(LayoutInflater.from(context)
                        .inflate(R.layout.home_search_item, parent, false));
            }else if(viewType == 2){
                return new GroupSectionHolder(LayoutInflater.from(context)
                        .inflate(R.layout.home_search_item, parent, false));
            }else if(viewType == 3){
                return new RecordSectionHolder(LayoutInflater.from(context)
                        .inflate(R.layout.home_search_item, parent, false));
            }else{
                return null;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull  RecyclerView.ViewHolder holder, int position) {
            // The "more" row is shown only for more than three contacts, because FriendAdapter
            // previews just three. Each bind creates a new layout manager and adapter. A divider
            // is added only when none exists, so rebinding a recycled holder does not stack
            // dividers.
            if (holder instanceof FriendSectionHolder) {
                List<ContactEntityAddress> contacts = sections.get(position).getContacts();
                ((FriendSectionHolder) holder).titleView.setText(getResources().getString(R.string.search_home_01));
                ((FriendSectionHolder) holder).nameView.setText(getResources().getString(R.string.search_home_03) + getResources().getString(R.string.search_home_01));
                if (contacts.size() > 3) {
                    ((FriendSectionHolder) holder).moreLayout.setVisibility(View.VISIBLE);
                } else {
                    ((FriendSectionHolder) holder).moreLayout.setVisibility(View.GONE);
                }
                LinearLayoutManager mCloudLayoutManager = new LinearLayoutManager(context);
                ((FriendSectionHolder) holder).recyclerView.setLayoutManager(mCloudLayoutManager);
                if (((FriendSectionHolder) holder).recyclerView.getItemDecorationCount() == 0) {
                    ((FriendSectionHolder) holder).recyclerView.addItemDecoration(new DividerDecoration(1, context.getResources().getColor(R.color.gray_item_bg)));
                }
                FriendAdapter mItemAdapter2 = new FriendAdapter(contacts);
                ((FriendSectionHolder) holder).recyclerView.setAdapter(mItemAdapter2);

                ((FriendSectionHolder) holder).moreLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens FriendSearchFragment with the current input text under "KEYWORD",
                        // not with searchText.
                        KeyboardUtils.hideSoftInput(getActivity());
                        FriendSearchFragment fragment = new FriendSearchFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("KEYWORD", searchInput.getText().toString());
                        fragment.setArguments(bundle);
                        start(fragment);
                    }
                });


            } else if(holder instanceof GroupSectionHolder){
                List<GroupBean> groups = sections.get(position).getGroups();
                ((GroupSectionHolder) holder).titleView.setText(getResources().getString(R.string.search_home_02));
                ((GroupSectionHolder) holder).nameView.setText(getResources().getString(R.string.search_home_03) + getResources().getString(R.string.search_home_02));
                if (groups.size() > 3) {
                    ((GroupSectionHolder) holder).moreLayout.setVisibility(View.VISIBLE);
                } else {
                    ((GroupSectionHolder) holder).moreLayout.setVisibility(View.GONE);
                }
                LinearLayoutManager mCloudLayoutManager = new LinearLayoutManager(context);
                ((GroupSectionHolder) holder).recyclerView.setLayoutManager(mCloudLayoutManager);
                if (((GroupSectionHolder) holder).recyclerView.getItemDecorationCount() == 0) {
                    ((GroupSectionHolder) holder).recyclerView.addItemDecoration(new DividerDecoration(1, context.getResources().getColor(R.color.gray_item_bg)));
                }
                GroupAdapter mItemAdapter2 = new GroupAdapter(groups);
                ((GroupSectionHolder) holder).recyclerView.setAdapter(mItemAdapter2);

                ((GroupSectionHolder) holder).moreLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        KeyboardUtils.hideSoftInput(getActivity());
                        GroupSearchFragment fragment = new GroupSearchFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("KEYWORD", searchInput.getText().toString());
                        fragment.setArguments(bundle);
                        start(fragment);
                    }
                });

            } else if(holder instanceof RecordSectionHolder){
                List<ChatRecord> records = sections.get(position).getRecords();
                ((RecordSectionHolder) holder).titleView.setText(getResources().getString(R.string.search_home_04));
                ((RecordSectionHolder) holder).nameView.setText(getResources().getString(R.string.search_home_03) + getResources().getString(R.string.search_home_04));
                if (records.size() > 3) {
                    ((RecordSectionHolder) holder).moreLayout.setVisibility(View.VISIBLE);
                } else {
                    ((RecordSectionHolder) holder).moreLayout.setVisibility(View.GONE);
                }
                LinearLayoutManager mCloudLayoutManager = new LinearLayoutManager(context);
                ((RecordSectionHolder) holder).recyclerView.setLayoutManager(mCloudLayoutManager);
                if (((RecordSectionHolder) holder).recyclerView.getItemDecorationCount() == 0) {
                    ((RecordSectionHolder) holder).recyclerView.addItemDecoration(new DividerDecoration(1, context.getResources().getColor(R.color.gray_item_bg)));
                }
                RecordAdapter mItemAdapter2 = new RecordAdapter(records);
                ((RecordSectionHolder) holder).recyclerView.setAdapter(mItemAdapter2);

                ((RecordSectionHolder) holder).moreLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        KeyboardUtils.hideSoftInput(getActivity());
                        SearchRecordFragment fragment = new SearchRecordFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("KEYWORD", searchInput.getText().toString());
                        fragment.setArguments(bundle);
                        start(fragment);
                    }
                });

            }
        }


        /**
         * The three holder classes have identical fields. Their separate types let
         * onBindViewHolder choose the branch with instanceof.
         */
        private class FriendSectionHolder extends RecyclerView.ViewHolder {
            View rootView;
            RecyclerView recyclerView;
            TextView titleView;
            TextView nameView;
            RelativeLayout moreLayout;

            FriendSectionHolder(@NonNull View itemView) {
                super(itemView);
                rootView = itemView;
                recyclerView = itemView.findViewById(R.id.recycler_item);
                titleView = itemView.findViewById(R.id.tv_title);
                moreLayout = itemView.findViewById(R.id.rl_more);
                nameView = itemView.findViewById(R.id.tv_name);
            }
        }

        private class GroupSectionHolder extends RecyclerView.ViewHolder {
            View rootView;
            RecyclerView recyclerView;
            TextView titleView;
            TextView nameView;
            RelativeLayout moreLayout;

            GroupSectionHolder(@NonNull View itemView) {
                super(itemView);
                rootView = itemView;
                recyclerView = itemView.findViewById(R.id.recycler_item);
                titleView = itemView.findViewById(R.id.tv_title);
                moreLayout = itemView.findViewById(R.id.rl_more);
                nameView = itemView.findViewById(R.id.tv_name);
            }
        }

        private class RecordSectionHolder extends RecyclerView.ViewHolder {
            View rootView;
            RecyclerView recyclerView;
            TextView titleView;
            TextView nameView;
            RelativeLayout moreLayout;

            RecordSectionHolder(@NonNull View itemView) {
                super(itemView);
                rootView = itemView;
                recyclerView = itemView.findViewById(R.id.recycler_item);
                titleView = itemView.findViewById(R.id.tv_title);
                moreLayout = itemView.findViewById(R.id.rl_more);
                nameView = itemView.findViewById(R.id.tv_name);
            }
        }
    }



    /**
     * Lists matched contacts, limited to the first three by getItemCount. The full list stays
     * available for the "more" screen.
     */
    class FriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<ContactEntityAddress> contacts;

        FriendAdapter( List<ContactEntityAddress> contacts) {
            this.contacts = contacts;
        }

        @Override
        public int getItemCount() {
            if(contacts.size()>3){
                return 3;
            }
            return contacts.size();
        }

        @NonNull 
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FriendHolder(LayoutInflater.from(context)
                    .inflate(R.layout.home_search_item_friend, parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof FriendHolder) {
                ContactEntityAddress info = contacts.get(position);
                String friendUsername;
                // Strips everything from the first "@", so "alice@host" becomes "alice". This
                // short name is used for the avatar path, the special-name checks and the chat
                // JID.
                if(info.getUser().contains("@")){
                    friendUsername = info.getUser().substring(0,info.getUser().indexOf("@"));
                }else{
                    friendUsername = info.getUser();
                }

                // The names "xxt001" and "warn" get bundled icons. Any other contact's avatar is
                // loaded from the avatar directory under the lowercased name.
                if(TextUtils.equals(friendUsername, "xxt001")){
                    com.bumptech.glide.Glide.with(context).load(R.mipmap.logo).apply(requestOptions).into(((FriendHolder) holder).avatarView);
                }
                else if (TextUtils.equals(friendUsername, "warn")) {
                    com.bumptech.glide.Glide.with(context).load(R.mipmap.warn_icon).apply(requestOptions).into(((FriendHolder) holder).avatarView);
                } else {
                    //友链大小写
                    ImageMemoryCache.getInstance(context.getApplicationContext())
                            .displayWithLowercasePath(FileUtils2.getAvatarPath() + "/" + friendUsername.toLowerCase(), ((FriendHolder) holder).avatarView, requestOptions, friendUsername);
                }

                // Shown as "Name (EnName)". Highlighting happens only when the case-sensitive
                // contains succeeds, which guarantees indexOfIgnoreCase finds a match. For "Li Lei
                // (Lily)" and searchText "Li", the span covers 0 to 2.
                String fullName = info.getName() + " (" + info.getEnName() +")";
                if(fullName.contains(searchText)){
                    ((FriendHolder) holder).nameView.setText(info.getName() + " (" + info.getEnName() + ")");

                    SpannableStringBuilder builder = new SpannableStringBuilder(((FriendHolder) holder).nameView.getText().toString());
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {  }
                        @Override
                        public void updateDrawState(TextPaint paint) {
                            super.updateDrawState(paint);
                            paint.setColor(context.getResources().getColor(R.color.data_search_content_key));
                            //去除超链接的下划线
                            paint.setUnderlineText(false);
                        }
                    };
                    builder.setSpan(clickableSpan,
                            indexOfIgnoreCase(((FriendHolder) holder).nameView.getText().toString(), searchText),
                            indexOfIgnoreCase(((FriendHolder) holder).nameView.getText().toString(), searchText)+searchText.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((FriendHolder) holder).nameView.setText(builder);
                }else {
                    ((FriendHolder) holder).nameView.setText(info.getName() + " (" + info.getEnName() + ")");
                }
                ((FriendHolder) holder).nameView.setMovementMethod(LinkMovementMethod.getInstance());
                ((FriendHolder) holder).nameView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        KeyboardUtils.hideSoftInput(getActivity());
                        ChatUser user = new ChatUser();
                        String from = XmppManager.getInstance().toJid(friendUsername.toLowerCase(), false);
                        user.setChatJid(from);
                        user.setFriendUsername(friendUsername);
                        user.setFriendNickname(info.getName());
                        user.setMeUsername(AppPrefs.getEmpNo().toLowerCase());
                        user.setMeNickname(AppPrefs.getEmpName().toLowerCase());
                        user.setMulti(false);
                        ChatLauncher.openChat(self, user, null);
                    }
                });
                ((FriendHolder) holder).parentLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        KeyboardUtils.hideSoftInput(getActivity());
                        ChatUser user = new ChatUser();
                        String from = XmppManager.getInstance().toJid(friendUsername.toLowerCase(), false);
                        user.setChatJid(from);
                        user.setFriendUsername(friendUsername);
                        user.setFriendNickname(info.getName());
                        user.setMeUsername(AppPrefs.getEmpNo().toLowerCase());
                        user.setMeNickname(AppPrefs.getEmpName().toLowerCase());
                        user.setMulti(false);
                        ChatLauncher.openChat(self, user, null);
                    }
                });
            }
        }

        class FriendHolder extends RecyclerView.ViewHolder {
            View rootView;
            LinearLayout parentLayout;
            ImageView avatarView;
            TextView nameView;


            FriendHolder(@NonNull View itemView) {
                super(itemView);
                rootView = itemView;
                parentLayout = itemView.findViewById(R.id.ly_parent);
                avatarView = itemView.findViewById(R.id.iv_chat_avatar);
                nameView = itemView.findViewById(R.id.chat_friend_nickname);
                TextView genderView = itemView.findViewById(R.id.chat_message);
            }
        }
    }


    /**
     * Lists matched groups, limited to the first three. Each bind builds its own click listeners,
     * which capture that row's GroupBean.
     */
    class GroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<GroupBean> groups;

        GroupAdapter(List<GroupBean> groups) {
            this.groups = groups;
        }

        @Override
        public int getItemCount() {
            if(groups.size()>3){
                return 3;
            }
            return groups.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new GroupHolder(LayoutInflater.from(context)
                    .inflate(R.layout.home_search_item_group, parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof GroupHolder) {
                GroupBean groupBean = groups.get(position);
                // Decodes the avatar file named after the group on the UI thread. A null bitmap,
                // for example when no such file exists, falls back to the default group drawable
                // without the rounded options.
                Bitmap head = BitmapFactory.decodeFile(FileUtils2.getAvatarPath() + "/" + groupBean.getName());
                if (head != null) {
                    com.bumptech.glide.Glide.with(context).load(head).apply(requestOptions).into(((GroupHolder) holder).avatarView);
                } else {
                    com.bumptech.glide.Glide.with(context).load(R.drawable.friends_group_list).into(((GroupHolder) holder).avatarView);
                }
                // The displayed name uses the same language choice as the search. For any other
                // language no text is set in this branch.
                if (TextUtils.equals(language, "English")) {
                    ((GroupHolder) holder).nameView.setText(groupBean.getNaturalname());
                } else if (TextUtils.equals(language, "TraditionalChinese")) {
                    ((GroupHolder) holder).nameView.setText(groupBean.getTraditionalName());
                } else if (TextUtils.equals(language, "SimplifiedChinese")) {
                    ((GroupHolder) holder).nameView.setText(groupBean.getChineseName());
                }
                SpannableStringBuilder builder = new SpannableStringBuilder(((GroupHolder) holder).nameView.getText().toString());
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {  }
                    @Override
                    public void updateDrawState(TextPaint paint) {
                        super.updateDrawState(paint);
                        paint.setColor(context.getResources().getColor(R.color.data_search_content_key));
                        //去除超链接的下划线
                        paint.setUnderlineText(false);
                    }
                };
                // Highlights keyword, the raw input, case-insensitively, matching the group
                // search's use of rawText. A null start skips the span instead of unboxing it.
                Integer spanStart = indexOfIgnoreCase(((GroupHolder) holder).nameView.getText().toString(), keyword);
                if (spanStart != null) {
                    builder.setSpan(clickableSpan,
                            spanStart,
                            spanStart+keyword.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                ((GroupHolder) holder).nameView.setText(builder);
                ((GroupHolder) holder).nameView.setMovementMethod(LinkMovementMethod.getInstance());
                ((GroupHolder) holder).nameView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        KeyboardUtils.hideSoftInput(getActivity());
                        ChatLauncher.openGroupChat(self, groupBean.getName());
                    }
                });
                ((GroupHolder) holder).parentLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        KeyboardUtils.hideSoftInput(getActivity());
                        ChatLauncher.openGroupChat(self, groupBean.getName());
                    }
                });
            }
        }


        class GroupHolder extends RecyclerView.ViewHolder {
            View rootView;
            LinearLayout parentLayout;

            ImageView avatarView;
            TextView nameView;

            GroupHolder(@NonNull View itemView) {
                super(itemView);
                rootView = itemView;
                parentLayout = itemView.findViewById(R.id.ly_parent);
                avatarView = itemView.findViewById(R.id.iv_chat_avatar);
                nameView = itemView.findViewById(R.id.chat_friend_nickname);
                TextView messageView = itemView.findViewById(R.id.chat_message);
            }
        }
    }

    /**
     * Lists chat records whose messages matched, limited to three. It reads the counts, last
     * message and chat time that startSearch stored on each record.
     */
    class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<ChatRecord> records;

        RecordAdapter( List<ChatRecord> records) {
            this.records = records;
        }

        @Override
        public int getItemCount() {
            if(records.size()>3){
                return 3;
            }
            return records.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecordHolder(LayoutInflater.from(context)
                    .inflate(R.layout.home_search_item_record, parent,false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof RecordHolder) {
                ChatRecord record = records.get(position);

                // Records with an empty friend name, or that are multi-user, are treated as
                // groups. The avatar comes from a file and the title from resolveGroupName. Other
                // records get a person avatar and a name.
                if (TextUtils.isEmpty(record.getFriendUsername()) || record.isMulti()) {
                    Bitmap head = BitmapFactory.decodeFile(FileUtils2.getAvatarPath() + "/" + record.getFriendUsername());
                    if (head != null) {
                        com.bumptech.glide.Glide.with(context).load(head).apply(requestOptions).into(((RecordHolder) holder).avatarView);
                    } else {
                        com.bumptech.glide.Glide.with(context).load(R.drawable.friends_group_list).apply(requestOptions).into(((RecordHolder) holder).avatarView);
                    }

                    ((RecordHolder) holder).nicknameView.setText(resolveGroupName(record.getFriendUsername()));
                } else {
                    if(TextUtils.equals(record.getFriendUsername(), "xxt001")){
                        com.bumptech.glide.Glide.with(context).load(R.mipmap.logo).apply(requestOptions).into(((RecordHolder) holder).avatarView);
                    }
                    else if (TextUtils.equals(record.getFriendUsername(), "warn")) {
                        com.bumptech.glide.Glide.with(context).load(R.mipmap.warn_icon).apply(requestOptions).into(((RecordHolder) holder).avatarView);
                    } else {
                        //友链大小写
                        ImageMemoryCache.getInstance(context.getApplicationContext())
                                .displayWithLowercasePath(FileUtils2.getAvatarPath() + "/" + record.getFriendUsername().toLowerCase(), ((RecordHolder) holder).avatarView, requestOptions, record.getFriendUsername());
                    }

                    ((RecordHolder) holder).nicknameView.setText(TextUtils.equals(record.getFriendChName(), record.getFriendEnName()) ? record.getFriendChName(): record.getFriendChName() + " (" + record.getFriendEnName() +")");
                }
                // More than one matching message shows the count followed by the
                // search_no_chat_message text. Exactly one shows that message, which startSearch
                // stored as the last message, with the keyword highlighted.
                if(record.getUnReadMessageCount() >1){
                    ((RecordHolder) holder).messageView.setText(record.getUnReadMessageCount()+getResources().getString(R.string.search_no_chat_message));
                }
                else {
                    ((RecordHolder) holder).messageView.setText(record.getLastMessage());
                    SpannableStringBuilder builder = new SpannableStringBuilder(((RecordHolder) holder).messageView.getText().toString());
                    // When keyword is not found in the message, indexOfIgnoreCase returns null and
                    // unboxing it throws NullPointerException. The catch swallows this, so the
                    // message is shown without a highlight.
                    try {
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {  }
                            @Override
                            public void updateDrawState(TextPaint paint) {
                                super.updateDrawState(paint);
                                paint.setColor(context.getResources().getColor(R.color.data_search_content_key));
                                //去除超链接的下划线
                                paint.setUnderlineText(false);
                            }
                        };
                        builder.setSpan(clickableSpan,
                                indexOfIgnoreCase(((RecordHolder) holder).messageView.getText().toString(), keyword),
                                indexOfIgnoreCase(((RecordHolder) holder).messageView.getText().toString(), keyword) + keyword.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }catch (Exception e){

                    }
                    ((RecordHolder) holder).messageView.setText(builder);
                    ((RecordHolder) holder).messageView.setMovementMethod(LinkMovementMethod.getInstance());

                    ((RecordHolder) holder).messageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            KeyboardUtils.hideSoftInput(getActivity());
                            if(record.getUnReadMessageCount() >1){
                                SearchRecordFragment2 fragment = new SearchRecordFragment2();
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("RECORD", record);
                                bundle.putString("KEYWORD", searchInput.getText().toString());
                                fragment.setArguments(bundle);
                                start(fragment);
                            }else{
                                // The static HISTORY_DATE is set before opening the chat. For a
                                // single match it holds the matched message's time, taken from
                                // startSearch.
                                com.zentaria.dallas_mo.message.GroupCalendarFragment.HISTORY_DATE = record.getChatTime();
                                ChatLauncher.openChat(self, record, null);
                            }
                        }
                    });
                }

                ((RecordHolder) holder).parentLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        KeyboardUtils.hideSoftInput(getActivity());
                        // Several matches open SearchRecordFragment2 with the record parcelled
                        // under "RECORD" and the input text under "KEYWORD". A single match goes
                        // straight into the chat.
                        if(record.getUnReadMessageCount() >1){
                            SearchRecordFragment2 fragment = new SearchRecordFragment2();
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("RECORD", record);
                            bundle.putString("KEYWORD", searchInput.getText().toString());
                            fragment.setArguments(bundle);
                            start(fragment);
                        }else{
                            com.zentaria.dallas_mo.message.GroupCalendarFragment.HISTORY_DATE = record.getChatTime();
                            ChatLauncher.openChat(self, record, null);
                        }
                    }
                });
            }
        }

        class RecordHolder extends RecyclerView.ViewHolder {
            View rootView;
            LinearLayout parentLayout;
            ImageView avatarView;
            TextView nicknameView;
            TextView messageView;

            RecordHolder(@NonNull View itemView) {
                super(itemView);
                rootView = itemView;
                parentLayout = itemView.findViewById(R.id.ly_parent);
                avatarView = itemView.findViewById(R.id.iv_chat_avatar);
                nicknameView = itemView.findViewById(R.id.chat_friend_nickname);
                messageView = itemView.findViewById(R.id.chat_message);
            }
        }
    }


    /**
     * Android fragments need a public no-argument constructor so the framework can recreate them
     * from saved state.
     */
    @SuppressLint("HandlerLeak")
    public HomeSearchFragment(){
    }

}
