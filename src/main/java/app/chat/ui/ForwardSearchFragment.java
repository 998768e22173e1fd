/*
 * Searches the locally stored contacts and groups as the user types, and lets the user pick chats
 * to forward to. onViewCreated reads the already selected records and a mode flag from the
 * arguments, loads contacts from the chat database and groups from JSON kept in preferences, then
 * focuses the search box. Each text change runs filterResults, which refills the shared
 * matchedFriends and matchedGroups lists, wraps the non-empty ones in SearchSection rows and
 * refreshes the outer SectionAdapter; each of its rows hosts a nested FriendAdapter or
 * GroupAdapter. When the mode flag is "1", a tap toggles a flag on the contact or group and adds
 * or removes a ChatRecord in selectedRecords; otherwise the tap forwards at once through the
 * ForwardChatFragment callback and pops this fragment.
 */
package app.chat.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.KeyboardUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.bean.msgbean.ChatRecord;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;
import com.zentaria.dallas_mo.message.bean.GroupBean;

import app.chat.service.ChatServices;
import app.config.HorizontalAnimFragment;
import app.util.ActivityUtil;
import app.chat.image.DividerDecoration;
import app.common2.AppUtils;
import app.util.file.FileUtils2;
import app.image.cache.ImageMemoryCache;
import app.log.DebugLog;
import app.prefs.AppPrefs;
import app.ui.dialog.ForwardTipsDialog;
import org.nlpcn.commons.lang.jianfan.JianFan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The lint suppression is needed because the fragment is built through a constructor that takes
 * its callback, not through a no-argument constructor.
 */
@SuppressLint("ValidFragment")
public class ForwardSearchFragment extends HorizontalAnimFragment implements View.OnClickListener{

    /**
     * These strings are section titles and also the keys that SectionAdapter.getItemViewType maps
     * to view types 1, 2 and 3. Only the friend and group titles are ever put into sections by
     * filterResults.
     */
    public static String friendType = "FREIND", recordType = "RECORE", groupType = "GROUP";

    private Context context;
    private Activity activity;
    private RecyclerView resultList;
    private EditText searchInput;
    private SectionAdapter sectionAdapter;
    private LinearLayoutManager layoutManager;
    private ImageView clearButton;
    private LinearLayout noResultLayout;
    private TextView cancelButton, noResultText;
    /**
     * language is read once in onViewCreated and picks which group name is matched and shown.
     * keyword holds the raw text of the search box after each real change.
     */
    private String language, keyword;

    /**
     * Shared by every avatar load in both nested adapters, so all avatars are center-cropped with
     * corners rounded by 20 pixels.
     */
    private RequestOptions imageOptions = new RequestOptions()
            .transform(new CenterCrop(), new RoundedCorners(20));
    /**
     * contacts holds every contact loaded once by loadData. matchedFriends is cleared and refilled
     * on each search, and the friend SearchSection holds this same list object, so the nested
     * adapter and the click handlers index into the current matches.
     */
    private List<ContactEntityAddress> contacts = new ArrayList<>();
    private List<ContactEntityAddress> matchedFriends = new ArrayList<>();
    private FriendAdapter friendAdapter;

    /**
     * groups is replaced in loadData only when the preference string is non-empty, so it stays an
     * empty list when nothing is stored. matchedGroups is rebuilt on each search, the same way as
     * matchedFriends.
     */
    private List<GroupBean> groups = new ArrayList<>();
    private List<GroupBean> matchedGroups = new ArrayList<>();
    private GroupAdapter groupAdapter;

    /**
     * selectMode "1" turns on multi-select with checkboxes. normalizedKeyword is the keyword after
     * JianFan.f2j; contact names are matched and highlighted with it, while groups use the raw
     * keyword.
     */
    private String selectMode, normalizedKeyword;
    /**
     * Replaced in onViewCreated by the "SelectList" argument, or by an empty list when that is
     * null. Taps in multi-select mode then add and remove records in it, and matching against it
     * decides which results start out checked.
     */
    private List<ChatRecord> selectedRecords = new ArrayList<>();

    /**
     * One row of the outer list. The friend section fills only contacts and the group section
     * fills only groups, so the other list stays null and must not be read for that row.
     */
    class SearchSection {
        private String title;
        private List<ContactEntityAddress> contacts;
        private List<GroupBean> groups;

        public List<ContactEntityAddress> getContacts() {
            return contacts;
        }

        public List<GroupBean> getGroups() {
            return groups;
        }

        public String getTitle() {
            return title;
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
     * Rows of the outer RecyclerView, in the order friends then groups. The list is cleared on
     * every search and also when the box is emptied.
     */
    private List<SearchSection> sections = new ArrayList<>();

    /**
     * Receives the chosen contact or group when a tap forwards right away, outside multi-select
     * mode.
     */
    private ForwardChatFragment forwardCallback;

    /**
     * Sets up the outer list with a vertical layout and a drawable divider, and attaches the
     * single SectionAdapter that reads from sections. It needs bindViews to have run first,
     * because resultList is assigned there.
     */
    private void setupResultList() {
        layoutManager = new LinearLayoutManager(context);
        resultList.setLayoutManager(layoutManager);

        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.home_search_decoration);
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(drawable);
        resultList.addItemDecoration(dividerItemDecoration);

        sectionAdapter = new SectionAdapter();
        resultList.setAdapter(sectionAdapter);
    }

    @SuppressLint("ValidFragment")
    public ForwardSearchFragment(ForwardChatFragment forwardCallback) {
        this.forwardCallback = forwardCallback;
    }

    @Override
    public Object setLayout() {
        return R.layout.forward_search_all_frg;
    }

    @Override
    public void onViewCreated(Bundle paramSavedState, View view) {
        context = getContext();
        activity = getActivity();

        language = AppUtils.getAppLanguage(context);

        // An unchecked cast of the serialized "SelectList" argument. Each record's friend username
        // is later compared with contact users and group names to pre-check results.
        selectedRecords = (List<ChatRecord>) getArguments().getSerializable("SelectList");
        selectMode = getArguments().getString("isMore");
        if(selectedRecords == null){
            selectedRecords = new ArrayList<>();
        }

        bindViews();
        setupResultList();
        loadData();
        // Runs 100 ms later on the window's decor view, after this method has returned, to focus
        // the search box and open the soft keyboard. It does nothing if the input service cannot
        // be obtained.
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager)
                        activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    searchInput.requestFocus();
                    imm.showSoftInput(searchInput, 0);
                }
            }
        }, 100);
    }

    /**
     * Looks up the views, wires the cancel and clear buttons to this fragment's onClick, and
     * installs the watcher that drives each search. The ProgressDialog made here is never shown.
     */
    private void bindViews() {
        ProgressDialog mDialog = new ProgressDialog(context);

        noResultLayout = (LinearLayout) findViewById(R.id.ll_no_result);
        resultList = (RecyclerView) findViewById(R.id.mrv_result);

        cancelButton = (TextView) findViewById(R.id.cancel_action);
        cancelButton.setOnClickListener(this);

        searchInput = (EditText) findViewById(R.id.et_search);

        clearButton = (ImageView) findViewById(R.id.img_close);
        clearButton.setOnClickListener(this);

        noResultText = (TextView) findViewById(R.id.tv_search_result);

        // previousText is captured before each edit and currentText after it, so edits that leave
        // the text unchanged trigger no search. An empty box hides the clear button and clears the
        // results; any other text shows the button and runs a new filter.
        searchInput.addTextChangedListener(new TextWatcher() {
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
                    if (TextUtils.isEmpty(keyword)) {
                        clearButton.setVisibility(View.GONE);
                        sections.clear();
                        updateResultViews();
                    } else {
                        clearButton.setVisibility(View.VISIBLE);
                        filterResults(keyword);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Chooses one of three states. With at least one section, the list is shown and refreshed.
     * With an empty keyword, the list and the no-result panel are both hidden. Otherwise the
     * no-result panel shows the keyword in quotes with part of the text colored.
     */
    private void updateResultViews() {
        if (sections != null && sections.size() > 0) {
            noResultLayout.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
            sectionAdapter.notifyDataSetChanged();
        } else if (TextUtils.isEmpty(keyword)) {
            noResultLayout.setVisibility(View.GONE);
            resultList.setVisibility(View.GONE);
        } else {
            noResultLayout.setVisibility(View.VISIBLE);
            resultList.setVisibility(View.GONE);
            // The message is the search_no_result string, an opening quote, the keyword, a closing
            // quote and then search_no_chat_result, all concatenated.
            String normalText = getResources().getString(R.string.search_no_result)
                    + "“" + keyword + "”"
                    + getResources().getString(R.string.search_no_chat_result);
            noResultText.setText(normalText);
            // The colored span covers characters startIndex through startIndex plus keyword
            // length. Example: the keyword "ab" in English colors characters 3 to 5, and in other
            // languages 5 to 7. The span lands on the keyword only when the prefix plus the quote
            // has exactly that many characters.
            int startIndex = 5;
            if (TextUtils.equals(AppUtils.getAppLanguage(context), "English")) {
                startIndex = 3;
            }
            SpannableStringBuilder styledText = new SpannableStringBuilder(normalText);
            // This ClickableSpan exists only to recolor the text: onClick is empty, and
            // updateDrawState sets the key color and removes the underline. LinkMovementMethod is
            // set below so the span is handled as a link.
            styledText.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(context.getResources().getColor(R.color.data_search_content_key));
                    ds.setUnderlineText(false);
                }
            }, startIndex, startIndex + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            noResultText.setText(styledText);
            noResultText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Called once from onViewCreated, and the results are never reloaded while the fragment lives.
     * contacts.size() below assumes queryAll returns a list; filterResults still checks it for
     * null.
     */
    private void loadData() {
        contacts = ChatServices.getInstance()
                .getChatDatabase().queryAll(ContactEntityAddress.class);

        String dataString = AppPrefs.getGroupData();
        if(!TextUtils.isEmpty(dataString)){
            // fastjson parses the stored array into GroupBean objects, and null entries are
            // removed so later getters on each group are called on real objects.
            groups = JSON.parseArray(dataString, GroupBean.class);
            groups.removeAll(Collections.singleton(null));
        }

        DebugLog.logErrorDefault("smack=====search=====" + contacts.size());
        DebugLog.logErrorDefault("smack=====search=====" + groups.size());
    }

    /**
     * Rebuilds the results for one keyword. First every friend is tested, then every group, and
     * each match is marked as selected or not from selectedRecords. Non-empty match lists become
     * sections, friends before groups, and the views are updated.
     */
    private void filterResults(String keyword) {
        sections.clear();
        matchedFriends.clear();
        matchedGroups.clear();

        normalizedKeyword = JianFan.f2j(keyword);

        if(contacts != null && contacts.size() > 0){
            for (ContactEntityAddress contact : contacts) {
                // A contact is considered only if its name, English name and Chinese name are all
                // non-empty, even though only the first two are matched. The name is matched
                // case-sensitively against the normalized keyword, and the English name
                // case-insensitively.
                if (contact.getName() != null && !TextUtils.isEmpty(contact.getName())
                        && contact.getEnName() != null && contact.getChineseName() != null
                        && !TextUtils.isEmpty(contact.getEnName())
                        && !TextUtils.isEmpty(contact.getChineseName())) {
                    if (contact.getName().contains(normalizedKeyword)
                            || contact.getEnName().toLowerCase().contains(normalizedKeyword.toLowerCase())) {
                        // The flag is reset before matching, so a contact selected in an earlier
                        // search is re-evaluated from the current selectedRecords.
                        contact.setIsMultiMuc("0");
                        // 判断是否已选择，selectedRecords里面有的为已选
                        if(selectedRecords != null && selectedRecords.size() > 0){
                            // Adds the contact exactly once. On the first record whose username
                            // occurs in the contact's user, it is flagged "1", added, and the loop
                            // breaks. If none matches, it is added unflagged on the last pass.
                            // Example: with two records and no match, it is added when i reaches
                            // 1.
                            for (int i = 0; i < selectedRecords.size(); i++) {
                                if (contact.getUser().contains(selectedRecords.get(i).getFriendUsername())) {
                                    contact.setIsMultiMuc("1");
                                    matchedFriends.add(contact);
                                    break;
                                } else if(i == selectedRecords.size() - 1 && TextUtils.equals(contact.getIsMultiMuc(), "0")){
                                    matchedFriends.add(contact);
                                }
                            }
                        }else{
                            matchedFriends.add(contact);
                        }
                    }
                }
            }
        }

        // Every group's roomid is reset to "0", matched or not. The matched name depends on
        // language: natural name for English, traditional name for TraditionalChinese, Chinese
        // name for SimplifiedChinese. With any other language value, no group matches. Matching is
        // case-insensitive and uses the raw keyword.
        if(groups != null && groups.size() > 0){
            for (int i = 0; i < groups.size(); i++) {
                groups.get(i).setRoomid("0");
                // 判断是否已选择，selectedRecords里面有的为已选
                if(TextUtils.equals(language, "English")){
                    if(groups.get(i).getNaturalname().toLowerCase().contains(keyword.toLowerCase())){
                        if(selectedRecords != null && selectedRecords.size() > 0){
                            // Same one-add rule as for friends, but here the test is whether the
                            // group's name contains a selected record's friend username. A
                            // containing match sets roomid "1".
                            for (int j = 0; j < selectedRecords.size(); j++) {
                                if(groups.get(i).getName().contains(selectedRecords.get(j).getFriendUsername())){
                                    groups.get(i).setRoomid("1");
                                    matchedGroups.add(groups.get(i));
                                    break;
                                }else if(j == selectedRecords.size() - 1 && TextUtils.equals(groups.get(i).getRoomid(), "0")){
                                    matchedGroups.add(groups.get(i));
                                }
                            }
                        }else{
                            matchedGroups.add(groups.get(i));
                        }
                    }
                }else if(TextUtils.equals(language, "TraditionalChinese")){
                    if(groups.get(i).getTraditionalName().toLowerCase().contains(keyword.toLowerCase())){
                        if(selectedRecords != null && selectedRecords.size() > 0){
                            for (int j = 0; j < selectedRecords.size(); j++) {
                                if(groups.get(i).getName().contains(selectedRecords.get(j).getFriendUsername())){
                                    groups.get(i).setRoomid("1");
                                    matchedGroups.add(groups.get(i));
                                    break;
                                }else if(j == selectedRecords.size() - 1 && TextUtils.equals(groups.get(i).getRoomid(), "0")){
                                    matchedGroups.add(groups.get(i));
                                }
                            }
                        }else{
                            matchedGroups.add(groups.get(i));
                        }
                    }
                }else if(TextUtils.equals(language, "SimplifiedChinese")){
                    if(groups.get(i).getChineseName().toLowerCase().contains(keyword.toLowerCase())){
                        if(selectedRecords != null && selectedRecords.size() > 0){
                            for (int j = 0; j < selectedRecords.size(); j++) {
                                if(groups.get(i).getName().contains(selectedRecords.get(j).getFriendUsername())){
                                    groups.get(i).setRoomid("1");
                                    matchedGroups.add(groups.get(i));
                                    break;
                                }else if(j == selectedRecords.size() - 1 && TextUtils.equals(groups.get(i).getRoomid(), "0")){
                                    matchedGroups.add(groups.get(i));
                                }
                            }
                        }else{
                            matchedGroups.add(groups.get(i));
                        }
                    }
                }
            }
        }

        // Each section holds the live matchedFriends or matchedGroups list rather than a copy, so
        // the next search's clear and refill changes what an existing section points at.
        if (matchedFriends.size() > 0) {
            SearchSection friendSection = new SearchSection();
            friendSection.setTitle(friendType);
            friendSection.setContacts(matchedFriends);
            sections.add(friendSection);
        }

        if (matchedGroups.size() > 0) {
            SearchSection groupSection = new SearchSection();
            groupSection.setTitle(groupType);
            groupSection.setGroups(matchedGroups);
            sections.add(groupSection);
        }

        updateResultViews();
    }

    /**
     * Outer adapter with one item per section. Each item inflates the same layout, and its inner
     * RecyclerView gets a new nested adapter on every bind.
     */
    class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            // Maps a section title to a view type: friends 1, groups 2, records 3, anything else
            // 0. onCreateViewHolder builds holders only for 1 and 2, which are the only titles
            // filterResults produces.
            if (TextUtils.equals(sections.get(position).getTitle(), getFriendType())) {
                return 1;
            } else if (TextUtils.equals(sections.get(position).getTitle(), getGroupType())) {
                return 2;
            } else if (TextUtils.equals(sections.get(position).getTitle(), getRecordType())) {
                return 3;
            }
            return 0; // 默认布局
        }

        @Override
        public int getItemCount() {
            return sections.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return new FriendSectionHolder(LayoutInflater.from(context)
                        .inflate(R.layout.forward_search_all_item, parent, false));
            } else if (viewType == 2) {
                return new GroupSectionHolder(LayoutInflater.from(context)
                        .inflate(R.layout.forward_search_all_item, parent, false));
            }
            return null; // 其他类型的布局
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // A new FriendAdapter or GroupAdapter is made on every bind and stored in the fragment
            // field that the click handlers later call notifyItemChanged on. The divider is added
            // only when none exists yet, because recycled holders keep their decorations.
            if (holder instanceof FriendSectionHolder) {
                List<ContactEntityAddress> friendList = sections.get(position).getContacts();
                FriendSectionHolder friendSectionHolder = (FriendSectionHolder) holder;
                friendSectionHolder.titleText.setText(getResources().getString(R.string.search_home_01));
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                friendSectionHolder.recyclerView.setLayoutManager(layoutManager);
                int mDividerColor = context.getResources().getColor(R.color.gray_item_bg);
                if (friendSectionHolder.recyclerView.getItemDecorationCount() == 0) {
                    friendSectionHolder.recyclerView.addItemDecoration(new DividerDecoration(1, mDividerColor));
                }
                friendAdapter = new FriendAdapter(friendList);
                friendSectionHolder.recyclerView.setAdapter(friendAdapter);
            } else if (holder instanceof GroupSectionHolder) {
                List<GroupBean> groupList = sections.get(position).getGroups();
                GroupSectionHolder groupSectionHolder = (GroupSectionHolder) holder;
                groupSectionHolder.titleText.setText(getResources().getString(R.string.search_home_02));
                LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                groupSectionHolder.recyclerView.setLayoutManager(layoutManager);
                int mDividerColor = context.getResources().getColor(R.color.gray_item_bg);
                if (groupSectionHolder.recyclerView.getItemDecorationCount() == 0) {
                    groupSectionHolder.recyclerView.addItemDecoration(new DividerDecoration(1, mDividerColor));
                }
                groupAdapter = new GroupAdapter(groupList);
                groupSectionHolder.recyclerView.setAdapter(groupAdapter);
            }
        }

        /**
         * Holds the title and inner list of the friend section. The other views looked up here are
         * not kept.
         */
        class FriendSectionHolder extends RecyclerView.ViewHolder {
            View itemView;
            TextView titleText;
            RecyclerView recyclerView;

            public FriendSectionHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_item);
                titleText = (TextView) itemView.findViewById(R.id.tv_title);

                RelativeLayout relativeLayout = (RelativeLayout) itemView.findViewById(R.id.rl_more);
                TextView nameText = (TextView) itemView.findViewById(R.id.tv_name);
            }
        }

        class GroupSectionHolder extends RecyclerView.ViewHolder {
            View itemView;
            TextView titleText;
            RecyclerView recyclerView;

            public GroupSectionHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_item);
                titleText = (TextView) itemView.findViewById(R.id.tv_title);

                RelativeLayout relativeLayout = (RelativeLayout) itemView.findViewById(R.id.rl_more);
                TextView nameText = (TextView) itemView.findViewById(R.id.tv_name);
            }
        }
    }

    /**
     * Static getters for the section title keys, used by getItemViewType.
     */
    public static String getRecordType() {
        return recordType;
    }

    public static String getFriendType() {
        return friendType;
    }

    public static String getGroupType() {
        return groupType;
    }

    /**
     * 获取关键字位置
     */
    public static Integer findMatchIndex(String text, String pattern) {
        // Both strings are lowercased, and the pattern is quoted so regex characters in the
        // keyword match literally. The method returns the first match start or null. Example: text
        // "Alice (alice)" with pattern "LIC" gives 1. Both arguments must be non-null.
        pattern = pattern.toLowerCase();
        text = text.toLowerCase();
        Pattern compiledPattern = Pattern.compile(Pattern.quote(pattern));
        Matcher matcher = compiledPattern.matcher(text);
        if (matcher.find()) {
            return matcher.start();
        }
        return null;
    }

    /**
     * 好友列表适配器
     */
    class FriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * This is the same list object as matchedFriends, because the section was given that list.
         */
        private List<ContactEntityAddress> contacts;

        public FriendAdapter(List<ContactEntityAddress> contacts) {
            this.contacts = contacts;
        }

        @Override
        public FriendAdapter.FriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FriendViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.forward_search_item_friend, parent, false));
        }

        /**
         * Sets the checkbox from the contact's flag in multi-select mode, loads the avatar, shows
         * "name (English name)" with the first keyword match colored, and installs the click
         * handler.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                      @SuppressLint("RecyclerView") int position) {
            if (holder instanceof FriendViewHolder) {
                ContactEntityAddress contact = contacts.get(position);
                if(TextUtils.equals(selectMode, "1")){
                    ((FriendViewHolder) holder).checkBox.setVisibility(View.VISIBLE);
                    if(TextUtils.equals(contact.getIsMultiMuc(), "0")){
                        ((FriendViewHolder) holder).checkBox.setImageResource(R.drawable.circle_check_no);
                    } else if(TextUtils.equals(contact.getIsMultiMuc(), "1")){
                        ((FriendViewHolder) holder).checkBox.setImageResource(R.drawable.circle_check_yes);
                    }
                } else {
                    ((FriendViewHolder) holder).checkBox.setVisibility(View.GONE);
                }
                // The avatar key is the user id up to the first '@', or the whole id when it has
                // none. Example: "bob@host" gives "bob", read from the cache root plus "/bob".
                String senderName;
                if (contact.getUser().contains("@")) {
                    senderName = contact.getUser().substring(0,
                            contact.getUser().indexOf("@"));
                } else {
                    senderName = contact.getUser();
                }

                // Two exact user names get bundled images instead of the cached avatar: "xxt001"
                // gets the app logo and "warn" gets the warn icon.
                if (TextUtils.equals(senderName, "xxt001")) {
                    Glide.with(context).load(R.mipmap.logo)
                            .apply(imageOptions)
                            .into(((FriendViewHolder) holder).avatar);
                } else if (TextUtils.equals(senderName, "warn")) {
                    Glide.with(context).load(R.mipmap.warn_icon)
                            .apply(imageOptions)
                            .into(((FriendViewHolder) holder).avatar);
                } else {
                    ImageMemoryCache.getInstance(context.getApplicationContext())
                            .displayWithLowercasePath(FileUtils2.getCacheRoot() + "/"
                                            + senderName.toLowerCase(),
                                    ((FriendViewHolder) holder).avatar, imageOptions, senderName);
                }

                ((FriendViewHolder) holder).nameText.setText(contact.getName() + " (" + contact.getEnName() + ")");
                try {
                    //设置高亮
                    SpannableStringBuilder builder1 = new SpannableStringBuilder(((FriendViewHolder) holder).nameText.getText().toString());
                    ClickableSpan clickableSpan1 = new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(context.getResources().getColor(R.color.data_search_content_key));
                            ds.setUnderlineText(false);
                        }
                    };
                    // The span starts at the first case-insensitive match of normalizedKeyword in
                    // the displayed "name (English name)" text and runs for the keyword's length.
                    // If there is no match, findMatchIndex returns null, unboxing it throws, and
                    // the catch leaves the name unstyled.
                    builder1.setSpan(clickableSpan1, findMatchIndex(((FriendViewHolder) holder).nameText.getText().toString(), normalizedKeyword), findMatchIndex(((FriendViewHolder) holder).nameText.getText().toString(), normalizedKeyword) + normalizedKeyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((FriendViewHolder) holder).nameText.setText(builder1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((FriendViewHolder) holder).nameText.setMovementMethod(LinkMovementMethod.getInstance());

                // 点击事件
                ((FriendViewHolder) holder).container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any tap on a result first changes the cancel button's text to the
                        // group_setting_03 string.
                        cancelButton.setText(getResources().getString(R.string.group_setting_03));
                        if (TextUtils.equals(selectMode, "1")) {
                            if(TextUtils.equals(contact.getIsMultiMuc(), "0")){
                                // A new selection is refused, and a tip dialog shown, once
                                // selectedRecords holds exactly 9 records. Otherwise the contact
                                // is flagged "1", its row is redrawn, and a single-chat ChatRecord
                                // with the lowercased id before '@' is appended.
                                if(selectedRecords.size() == 9){
                                    new ForwardTipsDialog(context, "最多只能选择9个聊天").show();
                                }else{
                                    // 设置会话列表的选中状态
                                    matchedFriends.get(position).setIsMultiMuc("1");
                                    friendAdapter.notifyItemChanged(position);
                                    ChatRecord singleChat = new ChatRecord();
                                    String sendUser = contact.getUser();
                                    if(contact.getUser().contains("@")){
                                        sendUser = contact.getUser().substring(0, contact.getUser().indexOf("@")).toLowerCase();
                                    }
                                    singleChat.setFriendUsername(sendUser);
                                    singleChat.setMulti(false);
                                    singleChat.setFriendNickname(contact.getName());
                                    selectedRecords.add(singleChat);
                                }
                            }else if(TextUtils.equals(contact.getIsMultiMuc(), "1")){
                                // 设置会话列表的选中状态
                                matchedFriends.get(position).setIsMultiMuc("0");
                                friendAdapter.notifyItemChanged(position);
                                // 去掉该会话
                                String removeUser = contact.getUser().contains("@")
                                        ? contact.getUser().substring(0, contact.getUser().indexOf("@")) : contact.getUser();
                                for (int i = 0; i < selectedRecords.size(); i++) {
                                    if (removeUser.equalsIgnoreCase(selectedRecords.get(i).getFriendUsername())) {
                                        selectedRecords.remove(i);
                                        return;
                                    }
                                }
                            }
                        } else {
                            // Outside multi-select mode, the contact is handed to the callback as
                            // a single chat with an empty group name, and this fragment is popped.
                            forwardCallback.forwardToContact(false, contact, "");
                            pop();
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // contacts is the live matchedFriends list, so the count follows the latest search
            // once notifyDataSetChanged runs.
            return contacts.size();
        }

        /**
         * Caches the row's views. container takes the click, and checkBox is shown only in
         * multi-select mode.
         */
        class FriendViewHolder extends RecyclerView.ViewHolder {

            View itemView;
            LinearLayout container;
            ImageView avatar;
            ImageView checkBox;
            TextView nameText;

            public FriendViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                container = (LinearLayout) itemView.findViewById(R.id.ly_parent);
                avatar = (ImageView) itemView.findViewById(R.id.iv_chat_avatar);
                checkBox = (ImageView) itemView.findViewById(R.id.contact_check);
                nameText = (TextView) itemView.findViewById(R.id.chat_friend_nickname);
                TextView messageText = (TextView) itemView.findViewById(R.id.chat_message);
            }
        }
    }

    /**
     * 群组列表适配器
     */
    class GroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The same list object as matchedGroups, shared through the group section.
         */
        private List<GroupBean> groups;

        public GroupAdapter(List<GroupBean> groups) {
            this.groups = groups;
        }

        @Override
        public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GroupViewHolder(LayoutInflater.from(context)
                    .inflate(R.layout.forward_search_item_group, parent, false));
        }

        /**
         * Mirrors the friend binding. roomid "0" or "1" drives the checkbox, the avatar comes from
         * the cache under the lowercased group name, and the displayed name follows the same
         * language rule used in filterResults.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                      @SuppressLint("RecyclerView") int position) {
            if (holder instanceof GroupViewHolder) {
                GroupBean group = groups.get(position);
                if(TextUtils.equals(selectMode, "1")){
                    ((GroupViewHolder) holder).checkBox.setVisibility(View.VISIBLE);
                    if(TextUtils.equals(group.getRoomid(), "0")){
                        ((GroupViewHolder) holder).checkBox.setImageResource(R.drawable.circle_check_no);
                    } else if(TextUtils.equals(group.getRoomid(), "1")){
                        ((GroupViewHolder) holder).checkBox.setImageResource(R.drawable.circle_check_yes);
                    }
                }else{
                    ((GroupViewHolder) holder).checkBox.setVisibility(View.GONE);
                }
                // 头像显示
                ImageMemoryCache.getInstance(context.getApplicationContext()).display(FileUtils2.getCacheRoot() + "/"
                                + group.getName().toLowerCase(),
                        ((GroupViewHolder) holder).avatar, imageOptions, group.getName());
                // 显示群聊昵称
                if(TextUtils.equals(language, "English")){
                    ((GroupViewHolder) holder).nameText.setText(group.getNaturalname());
                } else if(TextUtils.equals(language, "TraditionalChinese")){
                    ((GroupViewHolder) holder).nameText.setText(group.getTraditionalName());
                } else if(TextUtils.equals(language, "SimplifiedChinese")){
                    ((GroupViewHolder) holder).nameText.setText(group.getChineseName());
                }

                try {
                    //设置高亮
                    SpannableStringBuilder builder1 = new SpannableStringBuilder(((GroupViewHolder) holder).nameText.getText().toString());
                    ClickableSpan clickableSpan1 = new ClickableSpan() {
                        @Override
                        public void onClick(@NonNull View widget) {
                        }

                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(context.getResources().getColor(R.color.data_search_content_key));
                            ds.setUnderlineText(false);
                        }
                    };
                    // The group highlight searches for the raw keyword, not normalizedKeyword,
                    // matching how groups were filtered. If there is no match, the null index
                    // throws, and the catch keeps the plain name.
                    builder1.setSpan(clickableSpan1, findMatchIndex(((GroupViewHolder) holder).nameText.getText().toString(), keyword), findMatchIndex(((GroupViewHolder) holder).nameText.getText().toString(), keyword) + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ((GroupViewHolder) holder).nameText.setText(builder1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((GroupViewHolder) holder).nameText.setMovementMethod(LinkMovementMethod.getInstance());

                // 点击事件
                ((GroupViewHolder) holder).container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelButton.setText(getResources().getString(R.string.group_setting_03));
                        // 点击群组
                        if (TextUtils.equals(selectMode, "1")) {
                            // 点击转发多个人，则选择群组，操作本地选择列表
                            if(TextUtils.equals(group.getRoomid(), "0")){
                                // Uses the same 9-record limit as contacts. A selected group is
                                // recorded with its name as both username and nickname, and multi
                                // set to true, so later matching by name finds it.
                                if(selectedRecords.size() == 9){
                                    new ForwardTipsDialog(context, "最多只能选择9个聊天").show();
                                }else{
                                    // 设置会话列表的选中状态
                                    matchedGroups.get(position).setRoomid("1");
                                    groupAdapter.notifyItemChanged(position);
                                    ChatRecord singleChat = new ChatRecord();
                                    String sendUser = group.getName();
                                    singleChat.setFriendUsername(sendUser);
                                    singleChat.setMulti(true);
                                    singleChat.setFriendNickname(group.getName());
                                    selectedRecords.add(singleChat);
                                }
                            }else if(TextUtils.equals(group.getRoomid(), "1")){
                                // 设置会话列表的选中状态
                                matchedGroups.get(position).setRoomid("0");
                                groupAdapter.notifyItemChanged(position);
                                // 去掉该会话
                                for (int i = 0; i < selectedRecords.size(); i++) {
                                    // Removes the first record whose username equals this
                                    // group's name, then returns.
                                    if (TextUtils.equals(group.getName(), selectedRecords.get(i).getFriendUsername())) {
                                        selectedRecords.remove(i);
                                        return;
                                    }
                                }
                            }
                        } else {
                            // Forwards directly as a group chat, with a null contact and the
                            // group's name, then pops this fragment.
                            forwardCallback.forwardToContact(true, null, group.getName());
                            pop();
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return groups.size();
        }

        /**
         * The group row uses the same view ids as the friend row, with a separate layout.
         */
        class GroupViewHolder extends RecyclerView.ViewHolder {

            View itemView;
            LinearLayout container;
            ImageView avatar, checkBox;
            TextView nameText;

            public GroupViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                container = (LinearLayout) itemView.findViewById(R.id.ly_parent);
                avatar = (ImageView) itemView.findViewById(R.id.iv_chat_avatar);
                nameText = (TextView) itemView.findViewById(R.id.chat_friend_nickname);
                TextView messageText = (TextView) itemView.findViewById(R.id.chat_message);
                checkBox = (ImageView) itemView.findViewById(R.id.contact_check);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel hides the keyboard and pops the fragment. Clear empties the box, which makes the
        // text watcher hide the clear button and empty the results.
        int vId = v.getId();
        if (vId == R.id.cancel_action) {
            KeyboardUtils.hideSoftInput(getActivity());
            pop();
        } else if (vId == R.id.img_close) {
            searchInput.setText("");
        }
    }

    @Override
    public void onDestroyView() {
        // Destroying this view also finishes the host activity through ActivityUtil, so leaving
        // the search closes that whole screen. The keyboard is hidden before the superclass tears
        // the view down.
        ActivityUtil.finishActivity(getActivity());
        hideSoftInput();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The keyboard is hidden again in case onDestroy runs without a preceding onDestroyView
        // having hidden it.
        hideSoftInput();
        super.onDestroy();
    }
}
