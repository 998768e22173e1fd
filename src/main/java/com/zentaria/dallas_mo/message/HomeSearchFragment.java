/*
 * Implements a home search screen that matches one keyword against contacts, joined groups and
 * chat history, and shows the hits grouped by kind. At view creation the fragment loads contacts
 * from the message database, groups from the current user's JSON and chat records into memory.
 * After that, each edit of the search field reruns searchKeyword over those cached lists.
 * searchKeyword fills the matched lists, wraps each non-empty one in a SearchSection (friends,
 * then groups, then records) and calls refreshResultView, which switches between the results list,
 * a blank state and a no-result message. SearchAdapter draws one row per section, each hosting a
 * nested adapter that shows at most three hits. Each section row also has a "more" entry that
 * opens a dedicated fragment with the current keyword.
 */
package com.zentaria.dallas_mo.message;

import app.chat.ui.ChatLauncher;

import com.zentaria.dallas_core.smack.SmackExt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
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
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.KeyboardUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatRecord;
import com.zentaria.dallas_core.bean.msgbean.ChatUser;
import com.zentaria.dallas_core.im.CardManager;
import com.zentaria.dallas_core.database.msgdatabase.ChatMessageDao;
import com.zentaria.dallas_core.database.msgdatabase.MessageDatabase;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.ui.helper.ActivityHelper;
import com.zentaria.dallas_core.ui.view.GridDividerItemDecoration;
import com.zentaria.dallas_core.util.AvatarLoader;
import com.zentaria.dallas_core.util.LanguageUtil;
import com.zentaria.dallas_core.util.file.PathUtil;
import com.zentaria.dallas_core.util.user.CurrentUser;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;
import com.zentaria.dallas_mo.message.bean.GroupBean;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.nlpcn.commons.lang.jianfan.JianFan;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The fragment keeps the loaded source lists, the matched lists and the current keyword in fields.
 * The nested adapters read keyword, convertedKeyword and language when they bind, so those fields
 * must stay in step with the rows on screen.
 */
public class HomeSearchFragment extends DallasFragment implements View.OnClickListener {
    private LinearLayout noResultLayout;
    private RecyclerView resultRecycler;

    private EditText searchEditText;
    private TextView resultText;
    private TextView cancelButton;
    private ImageView clearButton;
    private LinearLayoutManager layoutManager;

    private String language;
    private Context context;
    private Activity activity;
    private HomeSearchFragment homeFragment;
    private ProgressDialog progressDialog;
    private String keyword;
    private String convertedKeyword;
    /**
     * Shared Glide options for every avatar in the nested lists: a center crop followed by rounded
     * corners with a radius of 20 pixels.
     */
    private RequestOptions imageOptions = new RequestOptions().transform(new Transformation[]{new CenterCrop(), new RoundedCorners(20)});

    /**
     * Source lists filled once by loadData. The matched lists below are cleared and refilled from
     * them on every search, and their instances are handed by reference to the SearchSection
     * objects.
     */
    private List<ContactEntityAddress> contacts = new ArrayList<>();
    private List<ContactEntityAddress> matchedContacts = new ArrayList<>();
    private List<ChatRecord> chatRecords = new ArrayList<>();
    private List<ChatRecord> matchedRecords = new ArrayList<>();
    private List<GroupBean> groups = new ArrayList<>();
    private List<GroupBean> matchedGroups = new ArrayList<>();

    /**
     * Ordered rows for SearchAdapter. Each section holds one kind of hit, and searchKeyword adds
     * at most one section per kind.
     */
    private List<SearchSection> sections = new ArrayList<>();

    /**
     * These strings are used only as section titles, and getItemViewType compares against them to
     * choose the row type. They are never shown to the user.
     */
    private static String TYPE_FRIEND = "FREIND";
    private static String TYPE_RECORE = "RECORE";
    private static String TYPE_GROUP = "GROUP";

    private SearchAdapter searchAdapter;


    @Override
    public Object getLayoutId() {
        return R.layout.home_search_frg;
    }

    @Override
    public void onViewCreated(@Nullable Bundle savedInstanceState, @NonNull View view) {
        // Cached once, so later configuration changes are not seen by this instance. language
        // decides which group name is searched and shown.
        context = getContext();
        activity = getActivity();
        homeFragment = this;

        language = LanguageUtil.getLanguage(context);

        // initViews must run before initRecyclerView, because initRecyclerView configures
        // resultRecycler, which initViews looks up. loadData must run before the first search,
        // since searchKeyword only reads the lists loaded here.
        initViews();

        initRecyclerView();

        loadData();

        // The view parameter is reused to hold the window's decor view, only so that a delayed
        // action can be posted on it.
        final Window window = activity.getWindow();
        view = window.getDecorView();
        // Focuses the search box and opens the soft keyboard 100 ms later on the decor view's
        // queue, after this setup method has returned. Nothing is shown if no InputMethodManager
        // is available.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    searchEditText.requestFocus();
                    imm.showSoftInput(searchEditText, 0);
                }
            }
        }, 100);

    }

    /**
     * Finds the views, wires the cancel and clear buttons to onClick, and attaches the watcher
     * that drives every search.
     */
    private void initViews() {

        progressDialog = new ProgressDialog(context);

        noResultLayout = findView(R.id.ll_no_result);
        resultRecycler = findView(R.id.mrv_result);

        cancelButton = findView(R.id.cancel_action);
        cancelButton.setOnClickListener(this);

        searchEditText = findView(R.id.et_search);

        clearButton = findView(R.id.img_close);
        clearButton.setOnClickListener(this);

        resultText = findView(R.id.tv_search_result);

        // The watcher records the text before each change and compares it with the text after.
        // Edits that leave the text the same, such as replacing a character with itself, do not
        // trigger a new search.
        searchEditText.addTextChangedListener(new TextWatcher() {
            String previousText = "";

            String currentText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currentText = s.toString();
                // keyword is reread from the field, not taken from s, and becomes the shared value
                // read by refreshResultView and by the nested adapters when they bind.
                if (!TextUtils.equals(previousText, currentText)) {

                    keyword = searchEditText.getText().toString();
                    // An empty field hides the clear button and empties sections.
                    // refreshResultView then hides both the list and the no-result message,
                    // because keyword is empty.
                    if (TextUtils.isEmpty(keyword)) {
                        clearButton.setVisibility(View.GONE);
                        sections.clear();
                        refreshResultView();
                    } else {
                        clearButton.setVisibility(View.VISIBLE);
                        searchKeyword(keyword);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Sets up the outer list as a vertical linear list with the home_search_decoration drawable as
     * the divider between section rows.
     */
    private void initRecyclerView() {
        layoutManager = new LinearLayoutManager(context);
        resultRecycler.setLayoutManager(layoutManager);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.home_search_decoration);
        DividerItemDecoration decoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(drawable);
        resultRecycler.addItemDecoration(decoration);

        searchAdapter = new SearchAdapter();
        resultRecycler.setAdapter(searchAdapter);
    }

    /**
     * Loads all three sources synchronously on the calling thread. groups keeps its empty initial
     * list when the stored JSON is empty. chatRecords is whatever queryChatRecords returns, and
     * the search loop guards it against null.
     */
    private void loadData() {
        contacts = MessageDatabase.getInstance().getDaoSession().loadAll(ContactEntityAddress.class);
        // Groups arrive as a JSON array string and are parsed into GroupBean objects by fastjson.
        String s = CurrentUser.getGroupsJson();
        if (!TextUtils.isEmpty(s)) {
            groups = JSONObject.parseArray(s, GroupBean.class);
        }
        chatRecords = ChatMessageDao.queryChatRecords();
    }

    /**
     * Builds the result sections for one keyword by scanning all three cached sources in full on
     * the calling thread. The cost grows with the number of chat records times the messages each
     * one holds.
     */
    private void searchKeyword(String keyword) {

        // The matched lists are cleared in place, not reallocated. Sections from the previous
        // search point to these same lists, so they are emptied too before the new results are
        // added.
        sections.clear();
        matchedContacts.clear();
        matchedGroups.clear();
        matchedRecords.clear();

        // Only the contact match uses the JianFan.f2j-converted keyword. The group and record
        // matches use the raw keyword, and the friend highlight also uses convertedKeyword.
        convertedKeyword = JianFan.f2j(keyword);

        // A contact is considered only when name, English name and Chinese name are all non-empty.
        // name and Chinese name match by case-sensitive contains, while English name matches
        // ignoring case. For example, keyword "Li" matches English name "Alice" as "alice"
        // contains "li".
        if (contacts != null && contacts.size() > 0) {
            for (ContactEntityAddress contact : contacts) {
                if ((contact.getName() != null && !TextUtils.isEmpty(contact.getName()))
                        && ((contact.getEnName() != null && contact.getChineseName() != null) && (!TextUtils.isEmpty(contact.getEnName()) && !TextUtils.isEmpty(contact.getChineseName())))) {
                    if (contact.getName().contains(convertedKeyword) || contact.getEnName().toLowerCase().contains(convertedKeyword.toLowerCase()) || contact.getChineseName().contains(convertedKeyword)) {
                        matchedContacts.add(contact);
                    }
                }
            }
        }
        // Group matching uses the single name field chosen by the cached language. Any language
        // value other than the three tested leaves matchedGroups empty. findIgnoreCase returns an
        // index, so a match at position 0 still counts because only null means no match.
        if (groups != null && groups.size() > 0) {
            for (int i = 0; i < groups.size(); i++) {

                if (TextUtils.equals(language, "English")) {
                    if (findIgnoreCase(groups.get(i).getNaturalname(), keyword) != null) {
                        matchedGroups.add(groups.get(i));
                    }
                } else if (TextUtils.equals(language, "TraditionalChinese")) {
                    if (findIgnoreCase(groups.get(i).getTraditionalName(), keyword) != null) {
                        matchedGroups.add(groups.get(i));
                    }
                } else if (TextUtils.equals(language, "SimplifiedChinese")) {
                    if (findIgnoreCase(groups.get(i).getChineseName(), keyword) != null) {
                        matchedGroups.add(groups.get(i));
                    }
                }
            }
        }

        // The cached ChatRecord objects are modified in place here. Their unread counter is reused
        // as a tally of matching messages, and their last message and chat time are overwritten
        // with the hit.
        if (chatRecords != null && chatRecords.size() > 0) {
            for (int i = 0; i < chatRecords.size(); i++) {
                // The counter is reset before each scan so a tally from an earlier keyword does
                // not carry over.
                chatRecords.get(i).resetUnReadMessageCount();

                ChatUser user = new ChatUser();
                user.setFriendUsername(chatRecords.get(i).getFriendUsername());
                user.setMeUsername(chatRecords.get(i).getMeUsername());
                // Loads the full history of one conversation, keyed by the friend and own
                // usernames copied from the record.
                List<ChatMessage> messages = ChatMessageDao.queryChatMessages(user);
                for (int j = 0; j < messages.size(); j++) {
                    // Only text messages whose content contains the keyword, compared
                    // case-sensitively, count. When several match, the one reached last in the
                    // query's order supplies the shown message and time.
                    if (messages.get(j).getMessageType() == MessageType.MESSAGE_TYPE_TEXT.value() && messages.get(j).getContent().contains(keyword)) {
                        chatRecords.get(i).setLastMessage(MessageType.MESSAGE_TYPE_TEXT.value(), messages.get(j).getContent());
                        chatRecords.get(i).setChatTime(messages.get(j).getDatetime());

                        // The counter is updated once per matching message. Three hits therefore
                        // give a count that refreshResultView's record rows treat as "more than
                        // one".
                        chatRecords.get(i).updateUnReadMessageCount();
                    }
                }
                messages.clear();

                // A record is kept only when at least one message matched, judged by the counter
                // being above zero after the scan.
                if (chatRecords.get(i).getUnReadMessageCount() > 0) {
                    matchedRecords.add(chatRecords.get(i));
                }
            }
        }

        // Sections are appended in a fixed order (friends, groups, records), so that is the row
        // order in the outer list. Kinds with no hits get no section.
        if (matchedContacts.size() > 0) {
            SearchSection fsection = new SearchSection();
            fsection.setTitle(TYPE_FRIEND);
            fsection.setContacts(matchedContacts);
            sections.add(fsection);
        }

        if (matchedGroups.size() > 0) {
            SearchSection gsection = new SearchSection();
            gsection.setTitle(TYPE_GROUP);
            gsection.setGroups(matchedGroups);
            sections.add(gsection);
        }

        if (matchedRecords.size() > 0) {
            SearchSection rsection = new SearchSection();
            rsection.setTitle(TYPE_RECORE);
            rsection.setRecords(matchedRecords);
            sections.add(rsection);
        }

        // The refresh runs even when all three lists are empty, which is what shows the no-result
        // message.
        refreshResultView();
    }

    /**
     * Chooses one of three states. With sections present it shows the list. With an empty keyword
     * it hides both the list and the message. Otherwise it shows the no-result message with the
     * keyword colored.
     */
    private void refreshResultView() {

        // notifyDataSetChanged rebinds every section row, and each bind builds a fresh nested
        // adapter from the section's current list.
        if (sections != null && sections.size() > 0) {
            noResultLayout.setVisibility(View.GONE);
            resultRecycler.setVisibility(View.VISIBLE);
            searchAdapter.notifyDataSetChanged();
        } else {
            if (TextUtils.isEmpty(keyword)) {
                noResultLayout.setVisibility(View.GONE);
                resultRecycler.setVisibility(View.GONE);
            } else {
                noResultLayout.setVisibility(View.VISIBLE);
                resultRecycler.setVisibility(View.GONE);

                // The message is the no-result prefix, the keyword in curly quotes, then the
                // chat-message suffix, all taken from string resources of the current locale.
                String noResult = getResources().getString(R.string.search_no_result)
                        + "“" + keyword + "”"
                        + getResources().getString(R.string.search_no_chat_message);

                resultText.setText(noResult);

                // Offset of the keyword inside the localized no-result message
                int startKeywordIn = 0;

                // The offset is chosen from a fresh LanguageUtil reading, not from the cached
                // language field. The colored range covers keyword.length() characters from that
                // offset. For a keyword "abc" under English, that is characters 3 up to 6.
                if (TextUtils.equals(LanguageUtil.getLanguage(context), "English")) {
                    startKeywordIn = 3;
                } else {
                    startKeywordIn = 5;
                }
                // The ClickableSpan's onClick does nothing. The span is used only so that
                // updateDrawState can paint the keyword in the highlight color without an
                // underline.
                SpannableStringBuilder notificationSpanble = new SpannableStringBuilder(noResult);
                notificationSpanble.setSpan(new ClickableSpan() {

                    @Override
                    public void onClick(View widget) {

                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(getResources().getColor(R.color.data_search_content_key));
                        ds.setUnderlineText(false);
                    }
                }, startKeywordIn, startKeywordIn + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // LinkMovementMethod is attached as with the other highlighted texts in this
                // class. It routes touches to the span, whose onClick is empty.
                resultText.setText(notificationSpanble);
                resultText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    // Start index of the first case-insensitive occurrence of keyword in text, or null if absent
    public static Integer findIgnoreCase(String text, String keyword) {
        // Lowercases both strings and passes the keyword through Pattern.quote, so characters such
        // as '.' or '(' in the keyword match literally. For example, text "Alice (Bob)" with
        // keyword "bob" returns 7.
        Matcher matcher = Pattern.compile(Pattern.quote(keyword.toLowerCase())).matcher(text.toLowerCase());
        return matcher.find() ? Integer.valueOf(matcher.start()) : null;
    }

    // Maps a group name to its display name for the configured language
    private String getDisplayName(String name) {
        // Scans groups in order for an exact name match and returns the label for CurrentUser's
        // language setting. This setting is read separately from the language field used by the
        // search.
        if (groups != null && groups.size() > 0) {
            for (int i = 0; i < groups.size(); i++) {
                // On a match, the first language test that succeeds decides the result. An
                // unrecognized setting falls through to the raw group name.
                if (groups.get(i).getName().equals(name)) {
                    if (CurrentUser.getLanguageSetting().equals("English")) {
                        return groups.get(i).getNaturalname();
                    }
                    if (CurrentUser.getLanguageSetting().equals("TraditionalChinese")) {
                        return groups.get(i).getTraditionalName();
                    }
                    if (CurrentUser.getLanguageSetting().equals("SimplifiedChinese")) {
                        return groups.get(i).getChineseName();
                    }
                    // FollowSystem joins the locale's language and country codes, for example "zh"
                    // and "CN" give "zhCN". zhTW gives the traditional name and enUS gives the
                    // natural name. Any other locale defaults to the Chinese name.
                    if (CurrentUser.getLanguageSetting().equals("FollowSystem")) {
                        String locale = context.getResources().getConfiguration().locale.getLanguage()
                                + context.getResources().getConfiguration().locale.getCountry();
                        if (TextUtils.equals(locale, "zhCN")) {
                            return groups.get(i).getChineseName();
                        }
                        if (TextUtils.equals(locale, "zhTW")) {
                            return groups.get(i).getTraditionalName();
                        }
                        if (TextUtils.equals(locale, "enUS")) {
                            return groups.get(i).getNaturalname();
                        }
                        return groups.get(i).getChineseName();
                    }
                    return groups.get(i).getName();
                }
                // Reaching the last group without a match returns the input unchanged. An empty or
                // null group list reaches the final return with the same result.
                if (i == groups.size() - 1) {
                    return name;
                }
            }
        }
        return name;
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
    }

    @Override
    public void onSupportInvisible() {
        // Hides the keyboard through two helpers before the fragment leaves view, so it does not
        // stay open over the next screen.
        ActivityHelper.hideSoftKeyboard(getActivity());
        hideSoftInput();
        super.onSupportInvisible();
    }

    /**
     * Cancel hides the keyboard and pops this fragment. Clear only empties the field, and the text
     * watcher then resets the results.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel_action) {
            KeyboardUtils.hideSoftInput(getActivity());
            pop();
        } else if (id == R.id.img_close) {
            searchEditText.setText("");
        }
    }

    /**
     * One result group. Only the list matching its title is set by searchKeyword, and the others
     * stay null. The lists are the fragment's matched lists themselves, not copies.
     */
    public class SearchSection {

        private String title;
        private List<ContactEntityAddress> contacts;
        private List<ChatRecord> records;
        private List<GroupBean> groups;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<ContactEntityAddress> getContacts() {
            return contacts;
        }

        public void setContacts(List<ContactEntityAddress> contacts) {
            this.contacts = contacts;
        }

        public List<ChatRecord> getRecords() {
            return records;
        }

        public void setRecords(List<ChatRecord> records) {
            this.records = records;
        }

        public List<GroupBean> getGroups() {
            return groups;
        }

        public void setGroups(List<GroupBean> groups) {
            this.groups = groups;
        }
    }

    /**
     * The outer adapter shows one row per section. Each row hosts its own RecyclerView, and a new
     * nested adapter is created on every bind.
     */
    private class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // All three row types inflate the same home_search_item layout and differ only in how
            // they are bound. Types 1 to 3 come from getItemViewType, which maps section titles.
            if (viewType == 1) {
                FriendViewHolder friendViewHolder = new FriendViewHolder(LayoutInflater.from(context).inflate(R.layout.home_search_item, parent, false));
                return friendViewHolder;
            } else if (viewType == 2) {
                GroupViewHolder groupViewHolder = new GroupViewHolder(LayoutInflater.from(context).inflate(R.layout.home_search_item, parent, false));
                return groupViewHolder;
            } else if (viewType == 3) {
                RecordViewHolder recordViewHolder = new RecordViewHolder(LayoutInflater.from(context).inflate(R.layout.home_search_item, parent, false));
                return recordViewHolder;
            }
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            // The header text and the "more" label come from string resources. The "more" label is
            // the shared prefix resource followed by the section's own title resource.
            if (holder instanceof FriendViewHolder) {

                final List<ContactEntityAddress> finalMatchedContacts = sections.get(position).getContacts();
                ((FriendViewHolder) holder).titleView.setText(getResources().getString(R.string.search_home_01));
                ((FriendViewHolder) holder).nameView.setText(getResources().getString(R.string.search_home_03) + getResources().getString(R.string.search_home_01));

                // The "more" row appears only above three hits, because the nested adapters cap
                // their item count at three.
                if (finalMatchedContacts.size() > 3) {
                    ((FriendViewHolder) holder).moreLayout.setVisibility(View.VISIBLE);
                } else {
                    ((FriendViewHolder) holder).moreLayout.setVisibility(View.GONE);
                }

                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                ((FriendViewHolder) holder).recyclerView.setLayoutManager(layoutManager);
                // A holder may be rebound after recycling. Checking the decoration count stops a
                // new divider from being stacked on each rebind.
                if (((FriendViewHolder) holder).recyclerView.getItemDecorationCount() == 0) {
                    ((FriendViewHolder) holder).recyclerView.addItemDecoration(new GridDividerItemDecoration(1, context.getResources().getColor(R.color.gray_item_bg)));
                }

                // The nested adapter receives the section's list by reference, so it reads the
                // same list that searchKeyword clears and refills.
                SearchFriendAdapter adapter = new SearchFriendAdapter(finalMatchedContacts);

                ((FriendViewHolder) holder).recyclerView.setAdapter(adapter);

                ((FriendViewHolder) holder).moreLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The "more" target receives the keyword as it is in the field when
                        // tapped, under the "KEYWORD" argument key, and is pushed with start.
                        KeyboardUtils.hideSoftInput(getActivity());
                        HomeSearchFriendFragment friendFragment = new HomeSearchFriendFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("KEYWORD", searchEditText.getText().toString());
                        friendFragment.setArguments(bundle);
                        start(friendFragment);
                    }
                });

            } else if (holder instanceof GroupViewHolder) {

                final List<GroupBean> finalMatchedGroups = sections.get(position).getGroups();
                ((GroupViewHolder) holder).titleView.setText(getResources().getString(R.string.search_home_02));
                ((GroupViewHolder) holder).nameView.setText(getResources().getString(R.string.search_home_03) + getResources().getString(R.string.search_home_02));

                if (finalMatchedGroups.size() > 3) {
                    ((GroupViewHolder) holder).moreLayout.setVisibility(View.VISIBLE);
                } else {
                    ((GroupViewHolder) holder).moreLayout.setVisibility(View.GONE);
                }

                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                ((GroupViewHolder) holder).recyclerView.setLayoutManager(layoutManager);
                if (((GroupViewHolder) holder).recyclerView.getItemDecorationCount() == 0) {
                    ((GroupViewHolder) holder).recyclerView.addItemDecoration(new GridDividerItemDecoration(1, context.getResources().getColor(R.color.gray_item_bg)));
                }

                SearchGroupAdapter adapter = new SearchGroupAdapter(finalMatchedGroups);
                ((GroupViewHolder) holder).recyclerView.setAdapter(adapter);

                ((GroupViewHolder) holder).moreLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KeyboardUtils.hideSoftInput(getActivity());
                        HomeSearchGroupFragment groupFragment = new HomeSearchGroupFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("KEYWORD", searchEditText.getText().toString());
                        groupFragment.setArguments(bundle);
                        start(groupFragment);
                    }
                });

            } else if (holder instanceof RecordViewHolder) {


                final List<ChatRecord> finalMatchedRecords = sections.get(position).getRecords();
                ((RecordViewHolder) holder).titleView.setText(getResources().getString(R.string.search_home_04));
                ((RecordViewHolder) holder).nameView.setText(getResources().getString(R.string.search_home_03) + getResources().getString(R.string.search_home_04));

                if (finalMatchedRecords.size() > 3) {
                    ((RecordViewHolder) holder).moreLayout.setVisibility(View.VISIBLE);
                } else {
                    ((RecordViewHolder) holder).moreLayout.setVisibility(View.GONE);
                }

                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                ((RecordViewHolder) holder).recyclerView.setLayoutManager(layoutManager);
                if (((RecordViewHolder) holder).recyclerView.getItemDecorationCount() == 0) {
                    ((RecordViewHolder) holder).recyclerView.addItemDecoration(new GridDividerItemDecoration(1, context.getResources().getColor(R.color.gray_item_bg)));
                }

                SearchRecordAdapter adapter = new SearchRecordAdapter(finalMatchedRecords);
                ((RecordViewHolder) holder).recyclerView.setAdapter(adapter);

                ((RecordViewHolder) holder).moreLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KeyboardUtils.hideSoftInput(getActivity());
                        HomeSearchRecordFragment recordFragment = new HomeSearchRecordFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("KEYWORD", searchEditText.getText().toString());
                        recordFragment.setArguments(bundle);
                        start(recordFragment);
                    }
                });
            }
        }

        /**
         * Maps section titles to row types 1 to 3. 0 is returned only for a title outside the
         * three constants, which searchKeyword never assigns.
         */
        @Override
        public int getItemViewType(int position) {
            if (TextUtils.equals(sections.get(position).getTitle(), TYPE_FRIEND)) {
                return 1;
            } else if (TextUtils.equals(sections.get(position).getTitle(), TYPE_GROUP)) {
                return 2;
            } else if (TextUtils.equals(sections.get(position).getTitle(), TYPE_RECORE)) {
                return 3;
            }
            return 0;
        }

        @Override
        public int getItemCount() {
            return sections.size();
        }

        /**
         * Holders for the three section rows. Each holds the nested list, the header, the "more"
         * row and its label from the shared layout.
         */
        public class FriendViewHolder extends RecyclerView.ViewHolder {

            View itemView;
            RecyclerView recyclerView;
            TextView titleView;
            RelativeLayout moreLayout;
            TextView nameView;

            public FriendViewHolder(View itemView) {
                super(itemView);

                this.itemView = itemView;
                recyclerView = itemView.findViewById(R.id.recycler_item);
                titleView = itemView.findViewById(R.id.tv_title);
                moreLayout = itemView.findViewById(R.id.rl_more);
                nameView = itemView.findViewById(R.id.tv_name);
            }
        }

        public class GroupViewHolder extends RecyclerView.ViewHolder {

            View itemView;
            RecyclerView recyclerView;
            TextView titleView;
            RelativeLayout moreLayout;
            TextView nameView;

            public GroupViewHolder(View itemView) {
                super(itemView);

                this.itemView = itemView;
                recyclerView = itemView.findViewById(R.id.recycler_item);
                titleView = itemView.findViewById(R.id.tv_title);
                moreLayout = itemView.findViewById(R.id.rl_more);
                nameView = itemView.findViewById(R.id.tv_name);
            }
        }

        public class RecordViewHolder extends RecyclerView.ViewHolder {

            View itemView;
            RecyclerView recyclerView;
            TextView titleView;
            RelativeLayout moreLayout;
            TextView nameView;

            public RecordViewHolder(View itemView) {
                super(itemView);

                this.itemView = itemView;
                recyclerView = itemView.findViewById(R.id.recycler_item);
                titleView = itemView.findViewById(R.id.tv_title);
                moreLayout = itemView.findViewById(R.id.rl_more);
                nameView = itemView.findViewById(R.id.tv_name);
            }
        }
    }

    /**
     * Shows up to three matched contacts. Each row has an avatar, a "name (English name)" label
     * with the keyword colored, and a tap that opens a one-to-one chat.
     */
    private class SearchFriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<ContactEntityAddress> friends;

        public SearchFriendAdapter(List<ContactEntityAddress> freindListItem) {
            this.friends = freindListItem;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            FriendViewHolder friendViewHolder = new FriendViewHolder(LayoutInflater.from(context).inflate(R.layout.home_search_item_friend, parent, false));
            return friendViewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof FriendViewHolder) {

                final ContactEntityAddress contact = friends.get(position);
                String fusername = "";
                // The username is cut at the first '@', so "alice@host" becomes "alice". A value
                // without '@' is used whole.
                if (contact.getUser().contains("@")) {
                    fusername = contact.getUser().substring(0, contact.getUser().indexOf("@"));
                } else {
                    fusername = contact.getUser();
                }
                final String finalUsername = fusername;
                // The fixed username compared here gets the bundled logo as its avatar. For other
                // users, a file under the avatar path named by the lowercased username is tried
                // first, then AvatarLoader.
                if (TextUtils.equals(fusername, "xxt001")) {
                    Glide.with(context).load(R.mipmap.logo).apply(imageOptions).into(((FriendViewHolder) holder).avatarView);
                } else {
                    Bitmap bitmap = BitmapFactory.decodeFile(PathUtil.getAvatarPath() + "/" + fusername.toLowerCase());
                    if (bitmap == null) {
                        AvatarLoader.loadAvatar(fusername, ((FriendViewHolder) holder).avatarView, imageOptions, context);
                    } else {
                        Glide.with(context).load(bitmap).apply(imageOptions).into(((FriendViewHolder) holder).avatarView);
                    }
                }

                ((FriendViewHolder) holder).nicknameView.setText(contact.getName() + " (" + contact.getEnName() + ")");
                // The label is searched for convertedKeyword, the same form used to match
                // contacts. When the keyword is found only in the Chinese name, which is not part
                // of the label, nothing is colored.
                Integer nicknameStart = findIgnoreCase(((FriendViewHolder) holder).nicknameView.getText().toString(), convertedKeyword);
                SpannableStringBuilder nicknameSpanble = new SpannableStringBuilder(((FriendViewHolder) holder).nicknameView.getText().toString());
                if (nicknameStart != null) nicknameSpanble.setSpan(new ClickableSpan() {

                    @Override
                    public void onClick(View widget) {

                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(context.getResources().getColor(R.color.data_search_content_key));
                        ds.setUnderlineText(false);
                    }
                }, nicknameStart,
                        nicknameStart + convertedKeyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((FriendViewHolder) holder).nicknameView.setText(nicknameSpanble);
                ((FriendViewHolder) holder).nicknameView.setMovementMethod(LinkMovementMethod.getInstance());

                ((FriendViewHolder) holder).parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KeyboardUtils.hideSoftInput(getActivity());

                        // Builds the chat target: the chat JID comes from CardManager for the
                        // lowercased username, with the single-chat flag set false.
                        ChatUser user = new ChatUser();
                        user.setChatJid(CardManager.getInstance().getChatJid(finalUsername.toLowerCase(), false));
                        user.setFriendUsername(finalUsername);
                        user.setFriendNickname(contact.getName());
                        user.setMeUsername(CurrentUser.getUsername().toLowerCase());
                        // Both own username and own nickname are lowercased before opening the
                        // chat.
                        user.setMeNickname(CurrentUser.getNickname().toLowerCase());
                        user.setMulti(false);
                        ChatLauncher.openChat(homeFragment, user, null);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Caps the nested list at three rows. The full list is reached through the section's
            // "more" row.
            return friends.size() > 3 ? 3 : friends.size();
        }

        public class FriendViewHolder extends RecyclerView.ViewHolder {

            View itemView;
            LinearLayout parentLayout;
            ImageView avatarView;
            TextView nicknameView;
            TextView messageView;

            public FriendViewHolder(View itemView) {
                super(itemView);

                this.itemView = itemView;
                parentLayout = itemView.findViewById(R.id.ly_parent);
                avatarView = itemView.findViewById(R.id.iv_chat_avatar);
                nicknameView = itemView.findViewById(R.id.chat_friend_nickname);
                messageView = itemView.findViewById(R.id.chat_message);
            }
        }
    }

    /**
     * Shows up to three matching conversations. One-to-one rows fetch the friend's vCard in the
     * background for a richer name. Other rows use a group display name, and the message line
     * shows either the hit or a count.
     */
    private class SearchRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<ChatRecord> records;

        public SearchRecordAdapter(List<ChatRecord> chatRecordListItem) {
            this.records = chatRecordListItem;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            RecordViewHolder recordViewHolder = new RecordViewHolder(LayoutInflater.from(context).inflate(R.layout.home_search_item_record, parent, false));
            return recordViewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof RecordViewHolder) {

                final ChatRecord record = records.get(position);
                // Holders are recycled across positions, so any vCard lookup still pending for the
                // previous record is cancelled. Otherwise a late result could overwrite this row's
                // nickname.
                if (((RecordViewHolder) holder).vCardSubscription != null) {
                    ((RecordViewHolder) holder).vCardSubscription.unsubscribe();
                    ((RecordViewHolder) holder).vCardSubscription = null;
                }

                // The vCard path applies only to one-to-one records that have a friend username.
                // Group records, or records without a username, take the branch further down.
                if (!TextUtils.isEmpty(record.getFriendUsername()) && !record.isMulti()) {

                    if (TextUtils.equals(record.getFriendUsername(), "xxt001")) {

                        Glide.with(context).load(R.mipmap.logo).apply(imageOptions).into(((RecordViewHolder) holder).avatarView);

                    } else {
                        Bitmap bitmap = BitmapFactory.decodeFile(PathUtil.getAvatarPath() + "/" + record.getFriendUsername().toLowerCase());
                        if (bitmap == null) {
                            AvatarLoader.loadAvatar(record.getFriendUsername(), ((RecordViewHolder) holder).avatarView, imageOptions, context);
                        } else {
                            Glide.with(context).load(bitmap).apply(imageOptions).into(((RecordViewHolder) holder).avatarView);
                        }
                    }

                    // The vCard lookup runs on a background scheduler and the name is bound on the
                    // main thread. The stored nickname is shown until then, and stays when the
                    // card is null.
                    ((RecordViewHolder) holder).nicknameView.setText(record.getFriendNickname());
                    ((RecordViewHolder) holder).vCardSubscription = Observable.create(new Observable.OnSubscribe() {
                        @Override
                        public void call(Object o) {
                            fetchCard((Subscriber<? super VCard>) o);
                        }

                        // Emits only when CardManager returns a card. On null the subscriber gets
                        // neither a value nor completion, so the stored nickname set just before
                        // stays.
                        private void fetchCard(Subscriber<? super VCard> subscriber) {
                            VCard card = CardManager.getInstance().getVCard(record.getFriendUsername());
                            if (card != null) {
                                subscriber.onNext(card);
                                subscriber.onCompleted();
                            }
                        }

                    })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1() {
                                @Override
                                public void call(Object o) {
                                    bindNickname((VCard) o);
                                }

                                // Shows "Chinese name (English name)" when the card has an English
                                // name, otherwise the record's stored nickname.
                                private void bindNickname(VCard card) {
                                    if (card != null && !TextUtils.isEmpty(SmackExt.getEnname(card))) {
                                        ((RecordViewHolder) holder).nicknameView.setText(SmackExt.getChinesename(card) + " (" + SmackExt.getEnname(card) + ")");
                                    } else {
                                        ((RecordViewHolder) holder).nicknameView.setText(record.getFriendNickname());
                                    }

                                }
                            });

                } else {
                    // This branch looks up the avatar file under the username as stored, without
                    // lowercasing, and clears Glide's image on the view when no file exists. The
                    // title comes from getDisplayName, which maps a group name to its localized
                    // label.
                    Bitmap bitmap = BitmapFactory.decodeFile(PathUtil.getAvatarPath() + "/" + record.getFriendUsername());
                    if (bitmap != null) {
                        Glide.with(context).load(bitmap).apply(imageOptions).into(((RecordViewHolder) holder).avatarView);
                    } else {
                        Glide.with(context).clear(((RecordViewHolder) holder).avatarView);
                    }
                    ((RecordViewHolder) holder).nicknameView.setText(getDisplayName(record.getFriendUsername()));
                }

                // A count above one shows the count with the chat-message suffix instead of one
                // message. Otherwise the last matching message is shown with the keyword colored.
                if (record.getUnReadMessageCount() > 1) {
                    ((RecordViewHolder) holder).messageView.setText(record.getUnReadMessageCount() + getResources().getString(R.string.search_no_chat_message));
                } else {
                    ((RecordViewHolder) holder).messageView.setText(record.getLastMessage());
                    SpannableStringBuilder messageSpanble = new SpannableStringBuilder(((RecordViewHolder) holder).messageView.getText().toString());
                    messageSpanble.setSpan(new ClickableSpan() {

                        @Override
                        public void onClick(View widget) {

                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(context.getResources().getColor(R.color.data_search_content_key));
                            ds.setUnderlineText(false);
                        }
                    }, findIgnoreCase(((RecordViewHolder) holder).messageView.getText().toString(), keyword),
                            findIgnoreCase(((RecordViewHolder) holder).messageView.getText().toString(), keyword) + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((RecordViewHolder) holder).messageView.setText(messageSpanble);
                    ((RecordViewHolder) holder).messageView.setMovementMethod(LinkMovementMethod.getInstance());
                }

                ((RecordViewHolder) holder).parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KeyboardUtils.hideSoftInput(getActivity());

                        // Several hits open a list of the matching messages, passing the record as
                        // a Parcelable and the current keyword. A single hit opens the chat
                        // directly.
                        if (record.getUnReadMessageCount() > 1) {

                            HomeSearchRecordItemFragment recordItemFragment = new HomeSearchRecordItemFragment();
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("RECORD", record);
                            bundle.putString("KEYWORD", searchEditText.getText().toString());
                            recordItemFragment.setArguments(bundle);
                            start(recordItemFragment);
                        } else {
                            // The static HISTORY_DATE on GroupCalendarFragment is set to the hit's
                            // time before the chat opens, so it carries the target time to code
                            // elsewhere.
                            GroupCalendarFragment.HISTORY_DATE = record.getChatTime();
                            ChatLauncher.openChat(homeFragment, record, null);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return records.size() > 3 ? 3 : records.size();
        }

        public class RecordViewHolder extends RecyclerView.ViewHolder {

            View itemView;
            LinearLayout parentLayout;
            ImageView avatarView;
            TextView nicknameView;
            TextView messageView;
            Subscription vCardSubscription;

            public RecordViewHolder(View itemView) {
                super(itemView);

                this.itemView = itemView;
                parentLayout = itemView.findViewById(R.id.ly_parent);
                avatarView = itemView.findViewById(R.id.iv_chat_avatar);
                nicknameView = itemView.findViewById(R.id.chat_friend_nickname);
                messageView = itemView.findViewById(R.id.chat_message);
            }
        }
    }

    /**
     * Shows up to three matched groups. Each row has an optional cached avatar and a localized
     * name with the keyword colored, and a tap opens that group's chat by its name.
     */
    private class SearchGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<GroupBean> groups;

        public SearchGroupAdapter(List<GroupBean> groupListItem) {
            this.groups = groupListItem;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            GroupViewHolder groupViewHolder = new GroupViewHolder(LayoutInflater.from(context).inflate(R.layout.home_search_item_group, parent, false));
            return groupViewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof GroupViewHolder) {

                final GroupBean group = groups.get(position);

                // The avatar is read from a file named after the group. When no file exists,
                // nothing is loaded into the view.
                Bitmap bitmap = BitmapFactory.decodeFile(PathUtil.getAvatarPath() + "/" + group.getName());
                if (bitmap != null) {
                    Glide.with(context).load(bitmap).apply(imageOptions).into(((GroupViewHolder) holder).avatarView);
                }

                // The label uses the same language-specific name that searchKeyword matched
                // against, so the keyword is normally found in it for highlighting.
                if (TextUtils.equals(language, "English")) {
                    ((GroupViewHolder) holder).nicknameView.setText(group.getNaturalname());
                } else if (TextUtils.equals(language, "TraditionalChinese")) {
                    ((GroupViewHolder) holder).nicknameView.setText(group.getTraditionalName());
                } else if (TextUtils.equals(language, "SimplifiedChinese")) {
                    ((GroupViewHolder) holder).nicknameView.setText(group.getChineseName());
                }
                // The span range comes from findIgnoreCase on the shown label with the raw
                // keyword, called twice for the start and end. For example, label "Design Team"
                // with keyword "team" gives 7 to 11.
                SpannableStringBuilder nicknameSpanble = new SpannableStringBuilder(((GroupViewHolder) holder).nicknameView.getText().toString());
                nicknameSpanble.setSpan(new ClickableSpan() {

                    @Override
                    public void onClick(View widget) {

                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(context.getResources().getColor(R.color.data_search_content_key));
                        ds.setUnderlineText(false);
                    }
                }, findIgnoreCase(((GroupViewHolder) holder).nicknameView.getText().toString(), keyword),
                        findIgnoreCase(((GroupViewHolder) holder).nicknameView.getText().toString(), keyword) + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((GroupViewHolder) holder).nicknameView.setText(nicknameSpanble);
                ((GroupViewHolder) holder).nicknameView.setMovementMethod(LinkMovementMethod.getInstance());

                ((GroupViewHolder) holder).parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KeyboardUtils.hideSoftInput(getActivity());
                        // Opens the group chat using the group's internal name, not the localized
                        // label.
                        ChatLauncher.openGroupChat(homeFragment, group.getName());
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Caps the visible groups at three. More are reached through the section's "more" row.
            return groups.size() > 3 ? 3 : groups.size();
        }

        public class GroupViewHolder extends RecyclerView.ViewHolder {

            View itemView;
            LinearLayout parentLayout;
            ImageView avatarView;
            TextView nicknameView;
            TextView messageView;

            public GroupViewHolder(View itemView) {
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
