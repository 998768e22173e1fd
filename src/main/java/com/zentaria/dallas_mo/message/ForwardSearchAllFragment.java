/*
 * Provides a search screen inside the forward flow: as the user types, it filters locally stored
 * contacts and the group list kept in CurrentUser, then shows the matches as sections, one for
 * friends and one for groups. onViewCreated reads the current selection and mode from the
 * arguments, builds the views, loads the data once and then focuses the input. Each text change
 * runs search, which refills the shared match lists and sections and then calls refreshResults.
 * The outer adapter renders each section with a nested adapter over that same match list, so a tap
 * edits the match list and selectList together. In single mode a tap hands the contact or group to
 * ForwardImageFragment.forwardTo and pops this fragment; with mode "1" taps toggle selection
 * instead, up to nine entries.
 */
package com.zentaria.dallas_mo.message;

import app.chat.ui.ChatLauncher;

import com.zentaria.dallas_core.smack.SmackExt;

import android.annotation.SuppressLint;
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
import com.zentaria.dallas_core.smack.CardManager;
import com.zentaria.dallas_core.bean.msgbean.ChatRecord;
import com.zentaria.dallas_core.database.msgdatabase.MessageDatabase;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.ui.helper.ActivityHelper;
import com.zentaria.dallas_core.ui.view.GridDividerItemDecoration;
import com.zentaria.dallas_core.util.AvatarLoader;
import com.zentaria.dallas_core.util.prefs.CurrentUser;
import com.zentaria.dallas_core.util.LanguageUtil;
import com.zentaria.dallas_core.util.log.LogUtil;
import com.zentaria.dallas_core.util.file.PathUtil;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;
import com.zentaria.dallas_mo.message.bean.GroupBean;
import app.ui.dialog.ForwardTipsDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;

import rx.functions.Action1;
import rx.Subscriber;

/**
 * Built through a constructor that takes an argument rather than an empty one, so it is marked
 * ValidFragment; the ForwardImageFragment passed in receives the final choice.
 */
@SuppressLint("ValidFragment")
public class ForwardSearchAllFragment extends DallasFragment implements View.OnClickListener {
    /**
     * Section titles. getItemViewType maps FRIEND_SECTION to view type 1, GROUP_SECTION to 2 and
     * RECORD_SECTION to 3, so these values only need to differ from one another; they are never
     * shown to the user.
     */
    private static String FRIEND_SECTION = "FREIND";
    private static String RECORD_SECTION = "RECORE";
    private static String GROUP_SECTION = "GROUP";
    private Context context;
    private Activity activity;
    private ProgressDialog progressDialog;
    private EditText searchInput;
    private ImageView clearButton;
    private TextView cancelButton, resultHint;
    private RecyclerView resultList;
    private LinearLayout emptyView;
    private LinearLayoutManager layoutManager;
    private SearchAdapter searchAdapter;
    private SearchGroupAdapter groupAdapter;
    private SearchFriendAdapter friendAdapter;
    /**
     * Shared by every avatar load in this class: a center crop first, then corners rounded with
     * radius 20.
     */
    private RequestOptions options = new RequestOptions().transform(new Transformation[]{new CenterCrop(), new RoundedCorners(20)});
    /**
     * keyword is the raw input text, used to match and highlight groups. smailKeyword is keyword
     * after JianFan.f2j and is used to match and highlight contacts. selectMode "1" turns on
     * multi-select.
     */
    private String keyword,smailKeyword,language,selectMode;
    /**
     * contacts and groups are the full sources, loaded once in loadData. The match lists are
     * refilled by each search and are the very list objects that sections and the nested adapters
     * hold.
     */
    private List<ContactEntityAddress> contacts = new ArrayList<>();
    private List<ContactEntityAddress> matchContacts = new ArrayList<>();
    private List<ChatRecord> records = new ArrayList<>();
    private List<ChatRecord> matchRecords = new ArrayList<>();
    private List<GroupBean> groups = new ArrayList<>();
    private List<GroupBean> matchGroups = new ArrayList<>();
    /**
     * Chats already chosen. onViewCreated replaces it with the "SelectList" argument, and row taps
     * in multi-select add ChatRecord entries to it or remove them.
     */
    private List<ChatRecord> selectList = new ArrayList<>();
    /**
     * One entry per non-empty result category, at most a friends section followed by a groups
     * section. The outer adapter's item count is the size of this list.
     */
    private List<SearchSection> sections = new ArrayList<>();
    private ForwardImageFragment imageFragment;
    /**
     * Self reference, used by the record adapter as the host for ChatLauncher.openChat.
     */
    private ForwardSearchAllFragment fragment;

    /**
     * Stores the fragment whose forwardTo is called when a contact or group is picked in single
     * mode.
     */
    @SuppressLint("ValidFragment")
    public ForwardSearchAllFragment(ForwardImageFragment forwardImageFragment){
        imageFragment = forwardImageFragment;
    }

    @Override
    public Object getLayoutId() {
        return R.layout.forward_search_all_frg;
    }

    @Override
    public void onViewCreated(@Nullable Bundle savedInstanceState, @NonNull View view) {
        // Context, activity and language are cached before initViews and the adapters run, because
        // those read these fields.
        context = getContext();
        activity = getActivity();
        fragment = this;

        language = LanguageUtil.getLanguage(context);
        // Needs arguments to be set. "SelectList" is the current selection and "isMore" the
        // selection mode; a missing list is replaced by an empty one so the size checks later
        // still work.
        selectList = (List<ChatRecord>) getArguments().getSerializable("SelectList");
        selectMode = getArguments().getString("isMore");
        if (selectList == null) selectList = new ArrayList<>();

        // Order matters: initRecyclerView needs resultList from initViews, and loadData must fill
        // contacts and groups before the first keystroke reaches search.
        initViews();
        initRecyclerView();
        loadData();
        // The keyboard is requested from a post on the decor view that runs 100 ms later, not at
        // once. If the input method manager is null, focus is not requested either.
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    searchInput.requestFocus();
                    imm.showSoftInput(searchInput, 0);
                }
            }
        }, 100);
    }

    private void initViews() {
        progressDialog = new ProgressDialog(context);
        emptyView = (LinearLayout) findView(R.id.ll_no_result);
        resultList = (RecyclerView) findView(R.id.mrv_result);
        cancelButton = (TextView) findView(R.id.cancel_action);
        // The cancel text and the clear icon both route to this fragment's onClick, which tells
        // them apart by view id.
        cancelButton.setOnClickListener(this);
        searchInput = (EditText) findView(R.id.et_search);
        clearButton = (ImageView) findView(R.id.img_close);
        clearButton.setOnClickListener(this);
        resultHint = (TextView) findView(R.id.tv_search_result);

        // oldStr is captured in beforeTextChanged so that onTextChanged can skip callbacks where
        // the text is the same before and after, and no needless search runs.
        searchInput.addTextChangedListener(new TextWatcher() {
            String oldStr = "";
            String newStr = "";
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                oldStr = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                newStr = charSequence.toString();
                // Without this check, an edit that leaves the text unchanged would still clear and
                // rebuild every section.
                if (TextUtils.equals(oldStr,newStr)) return;

                // keyword is read from the field itself, which holds the same text as charSequence
                // at this point.
                keyword = searchInput.getText().toString();

                // Empty input clears the sections and hides the clear icon. refreshResults then
                // hides both the list and the no-result view, because keyword is empty.
                if (TextUtils.isEmpty(keyword)) {
                    clearButton.setVisibility(View.GONE);
                    sections.clear();
                    refreshResults();
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    search(keyword);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void initRecyclerView() {
        // The outer list stacks sections vertically, with the home_search_decoration drawable as
        // the divider. The adapter reads sections directly, so notifyDataSetChanged is all a
        // search needs.
        layoutManager = new LinearLayoutManager(context);
        resultList.setLayoutManager(layoutManager);

        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.home_search_decoration);
        DividerItemDecoration decoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(drawable);
        resultList.addItemDecoration(decoration);
        searchAdapter = new SearchAdapter();
        resultList.setAdapter(searchAdapter);
    }

    private void loadData() {
        // Every stored contact is loaded once per view creation; search works on this in-memory
        // list and does not query the database again.
        contacts = MessageDatabase.getInstance().getDaoSession().loadAll(ContactEntityAddress.class);

        // Groups come from a JSON array string saved in CurrentUser. When that string is empty the
        // field keeps its empty list, so search and translateGroupName see no groups.
        String groupInfo = CurrentUser.getGroupList();
        if (!TextUtils.isEmpty(groupInfo)) {
            groups = JSONObject.parseArray(groupInfo, GroupBean.class);
        }
        LogUtil.debug("smack=====search=====" + contacts.size());
        LogUtil.debug("smack=====search=====" + groups.size());
    }

    /**
     * sections is cleared together with the match lists because the previous sections hold those
     * same list objects; the lists are emptied and refilled rather than replaced.
     */
    private void search(String keyword) {
        sections.clear();
        matchContacts.clear();
        matchGroups.clear();

        // Contacts are matched against this converted keyword, while groups below still use the
        // raw keyword.
        smailKeyword = org.nlpcn.commons.lang.jianfan.JianFan.f2j(keyword);

        if (contacts != null && contacts.size() > 0) {
            for (ContactEntityAddress entity : contacts) {
                // A contact with an empty or null name, English name or Chinese name is never
                // shown, even if another of its fields would match.
                if (entity.getName() == null || TextUtils.isEmpty(entity.getName()) ||
                        entity.getEnName() == null ||entity.getChineseName() == null ||
                        TextUtils.isEmpty(entity.getEnName()) || TextUtils.isEmpty(entity.getChineseName())) {
                    continue;
                }
                // Name and Chinese name are compared case-sensitively, the English name
                // case-insensitively. For keyword "Lee", a contact whose English name is "lee"
                // matches.
                if (entity.getName().contains(smailKeyword) || entity.getEnName().toLowerCase().contains(smailKeyword.toLowerCase()) ||
                        entity.getChineseName().contains(smailKeyword)) {
                    // isMultiMuc marks the contact as selected ("1") or not ("0") for the check
                    // icon. It is reset on every search, so marks from an earlier selection state
                    // do not carry over.
                    entity.setIsMultiMuc("0");
                    // Each matching contact is added exactly once: on the selected entry that
                    // matches it, or on the last pass if none did. With a two-entry selection and
                    // no match, it is added when i is 1. A contact counts as selected only when
                    // its part before '@' equals the entry's, ignoring case.
                    if (selectList != null && selectList.size() > 0){
                        for(int i = 0;i < selectList.size();i++){
                            // A contact counts as selected when the part of its user string
                            // before '@' equals a selected friendUsername, ignoring case.
                            if(localPart(entity.getUser()).equalsIgnoreCase(localPart(selectList.get(i).getFriendUsername()))){
                                entity.setIsMultiMuc("1");
                                matchContacts.add(entity);
                                break;
                            }else if (i == selectList.size()-1 && TextUtils.equals(entity.getIsMultiMuc(),"0")){
                                matchContacts.add(entity);
                            }
                        }
                    }else {
                        matchContacts.add(entity);
                    }
                }
            }
        }

        // Same pattern for groups, with roomid as the selection mark. Every group's mark is reset
        // to "0" first, whether it matches or not. A group counts as selected when its name
        // contains a selected friendUsername, not only when the two are equal.
        if (groups != null && groups.size() > 0) {
            for (int i = 0; i < groups.size(); i++) {
                groups.get(i).setRoomid("0");
                // Which group name is searched depends on language. Any value other than the three
                // handled here leaves matchGroups empty, so no groups section appears.
                if (TextUtils.equals(language,"English")){
                    if(groups.get(i).getNaturalname().contains(keyword)){
                        if (selectList != null && selectList.size() > 0){
                            for(int j = 0;j < selectList.size();j++){
                                if(groups.get(i).getName().contains(selectList.get(j).getFriendUsername())){
                                    groups.get(i).setRoomid("1");
                                    matchGroups.add(groups.get(i));
                                    break;
                                }else if (j == selectList.size()-1 && TextUtils.equals(groups.get(i).getRoomid(),"0")){
                                    matchGroups.add(groups.get(i));
                                }
                            }
                        }else {
                            matchGroups.add(groups.get(i));
                        }
                    }
                }else if (TextUtils.equals(language,"TraditionalChinese")){
                    // Traditional Chinese name, with the same selection marking as the English
                    // branch.
                    if(groups.get(i).getTraditionalName().contains(keyword)){
                        if (selectList != null && selectList.size() > 0){
                            for(int j = 0;j < selectList.size();j++){
                                if(groups.get(i).getName().contains(selectList.get(j).getFriendUsername())){
                                    groups.get(i).setRoomid("1");
                                    matchGroups.add(groups.get(i));
                                    break;
                                }else if (j == selectList.size()-1 && TextUtils.equals(groups.get(i).getRoomid(),"0")){
                                    matchGroups.add(groups.get(i));
                                }
                            }
                        }else {
                            matchGroups.add(groups.get(i));
                        }
                    }
                }else if (TextUtils.equals(language,"SimplifiedChinese")){
                    // Simplified Chinese name, with the same selection marking as the other two
                    // branches.
                    if(groups.get(i).getChineseName().contains(keyword)) {
                        if (selectList != null && selectList.size() > 0) {
                            for (int j = 0; j < selectList.size(); j++) {
                                if (groups.get(i).getName().contains(selectList.get(j).getFriendUsername())) {
                                    groups.get(i).setRoomid("1");
                                    matchGroups.add(groups.get(i));
                                    break;
                                } else if (j == selectList.size() - 1 && TextUtils.equals(groups.get(i).getRoomid(),"0")) {
                                    matchGroups.add(groups.get(i));
                                }
                            }
                        } else {
                            matchGroups.add(groups.get(i));
                        }
                    }
                }
            }
        }

        // Friends are added before groups, so a friends section, when present, is always at
        // position 0.
        if (matchContacts.size() > 0) {
            SearchSection section = new SearchSection();
            section.setTitle(FRIEND_SECTION);
            section.setFriends(matchContacts);
            sections.add(section);
        }

        // A groups section is at position 1 when friends also matched, otherwise at position 0.
        if (matchGroups.size() > 0) {
            SearchSection section = new SearchSection();
            section.setTitle(GROUP_SECTION);
            section.setGroups(matchGroups);
            sections.add(section);
        }

        refreshResults();
    }

    /**
     * Three states. Results present shows the list. No results with an empty keyword hides both
     * views. No results for a non-empty keyword shows the no-result view with the keyword
     * highlighted.
     */
    private void refreshResults() {
        if (sections != null && sections.size() > 0) {
            emptyView.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
            // The whole outer list is redrawn, and each bind builds new nested adapters over the
            // refilled match lists.
            searchAdapter.notifyDataSetChanged();
        } else {
            // Reached after the input is cleared, so neither the list nor the no-result message is
            // shown.
            if (TextUtils.isEmpty(keyword)) {
                emptyView.setVisibility(View.GONE);
                resultList.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.GONE);

                // The hint is the no-result text, then the keyword in curly quotes, then the
                // no-chat text.
                String str = getResources().getString(R.string.search_no_result) + "“" + keyword + "”" + getResources().getString(R.string.search_no_chat_result);
                resultHint.setText(str);

                // The highlight covers keyword.length() characters from a fixed offset: 3 when the
                // app language is English, 5 otherwise. For keyword "ab" in English this colors
                // characters 3 to 5.
                int start =3;
                if(TextUtils.equals(LanguageUtil.getLanguage(context),"English")){
                    start =3;
                }else {
                    start =5;
                }

                SpannableStringBuilder style = new SpannableStringBuilder(str);
                // The ClickableSpan has an empty onClick; it is used only for its draw state,
                // which applies the key color and removes the underline.
                style.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {

                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        //设置文本颜色
                        ds.setColor(context.getResources().getColor(R.color.data_search_content_key));
                        ds.setUnderlineText(false);
                    }
                }, start, start + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                resultHint.setText(style);
                //开始响应点击事件
                resultHint.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }


    /**
     * Outer adapter: one row per SearchSection, each row holding a title and a nested RecyclerView
     * with that section's items.
     */
    private class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // Types 1 and 2 use the same forward_search_all_item layout and differ only in the
            // holder class and in how they are bound.
            if (viewType == 1) {
                // 联系人
                return new FriendViewHolder(LayoutInflater.from(context).inflate(R.layout.forward_search_all_item,
                        viewGroup, false));
            } else if (viewType == 2) {
                return new GroupViewHolder(LayoutInflater.from(context).inflate(R.layout.forward_search_all_item,
                        viewGroup, false));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
            // Each bind builds a fresh nested adapter and stores it in friendAdapter, which the
            // friend row click handler uses for notifyItemChanged. With a single friends section,
            // that is the adapter currently on screen.
            if (viewHolder instanceof FriendViewHolder) {
                List<ContactEntityAddress> list = sections.get(position).getFriends();
                ((FriendViewHolder) viewHolder).titleText.setText(getResources().getString(R.string.search_home_01));
                LinearLayoutManager gridLayoutManager = new LinearLayoutManager(context);
                ((FriendViewHolder) viewHolder).recyclerView.setLayoutManager(gridLayoutManager);
                // The divider is added only when none is present, so rebinding a recycled row does
                // not stack dividers.
                if (((FriendViewHolder) viewHolder).recyclerView.getItemDecorationCount() == 0) {
                    ((FriendViewHolder) viewHolder).recyclerView.addItemDecoration(new GridDividerItemDecoration(1,context.getResources().getColor(R.color.gray_item_bg)));
                }
                friendAdapter = new SearchFriendAdapter(list);
                ((FriendViewHolder) viewHolder).recyclerView.setAdapter(friendAdapter);
            } else if (viewHolder instanceof GroupViewHolder) {
                // Mirrors the friend branch, using groupAdapter and the section's groups list.
                List<GroupBean> list = sections.get(position).getGroups();
                ((GroupViewHolder) viewHolder).titleText.setText(getResources().getString(R.string.search_home_02));
                LinearLayoutManager gridLayoutManager = new LinearLayoutManager(context);
                ((GroupViewHolder) viewHolder).recyclerView.setLayoutManager(gridLayoutManager);
                if (((GroupViewHolder) viewHolder).recyclerView.getItemDecorationCount() == 0) {
                    ((GroupViewHolder) viewHolder).recyclerView.addItemDecoration(new GridDividerItemDecoration(1,context.getResources().getColor(R.color.gray_item_bg)));
                }
                groupAdapter = new SearchGroupAdapter(list);
                ((GroupViewHolder) viewHolder).recyclerView.setAdapter(groupAdapter);
            }
        }


        /**
         * Maps a section title to a view type; an unknown title gives 0.
         */
        @Override
        public int getItemViewType(int position) {
            if (TextUtils.equals(sections.get(position).getTitle(), FRIEND_SECTION)) {
                return 1;
            } else if (TextUtils.equals(sections.get(position).getTitle(), GROUP_SECTION)) {
                return 2;
            } else if (TextUtils.equals(sections.get(position).getTitle(), RECORD_SECTION)) {
                return 3;
            }
            return 0;
        }

        @Override
        public int getItemCount() {
            return sections.size();
        }

        /**
         * Holder for a section row. Binding uses only titleText and recyclerView from it.
         */
        public class FriendViewHolder extends RecyclerView.ViewHolder {
            View view;
            RecyclerView recyclerView;
            TextView titleText,nameText;
            RelativeLayout moreLayout;

            public FriendViewHolder(@NonNull View itemView) {
                super(itemView);
                view = itemView;
                recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_item);
                titleText = (TextView) itemView.findViewById(R.id.tv_title);
                moreLayout = (RelativeLayout) itemView.findViewById(R.id.rl_more);
                nameText = (TextView) itemView.findViewById(R.id.tv_name);

            }
        }

        public class GroupViewHolder extends RecyclerView.ViewHolder {
            View view;
            RecyclerView recyclerView;
            TextView titleText,nameText;
            RelativeLayout moreLayout;

            public GroupViewHolder(@NonNull View itemView) {
                super(itemView);
                view = itemView;
                recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_item);
                titleText = (TextView) itemView.findViewById(R.id.tv_title);
                moreLayout = (RelativeLayout) itemView.findViewById(R.id.rl_more);
                nameText = (TextView) itemView.findViewById(R.id.tv_name);
            }
        }
    }

    /**
     * 数据
     */
    public class SearchSection {
        /**
         * search sets only the list that matches the title: friends for FRIEND_SECTION, groups for
         * GROUP_SECTION. The other list stays null.
         */
        private String title;
        private List<ContactEntityAddress> friends;
        private List<GroupBean> groups;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<ContactEntityAddress> getFriends() {
            return friends;
        }

        public void setFriends(List<ContactEntityAddress> friends) {
            this.friends = friends;
        }

        public List<GroupBean> getGroups() {
            return groups;
        }

        public void setGroups(List<GroupBean> groups) {
            this.groups = groups;
        }

    }

    /**
     * 联系人数据
     */
    private class SearchFriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Holds matchContacts by reference, so a position here is the same position in
         * matchContacts, which the click handler relies on when it changes marks.
         */
        private List<ContactEntityAddress> items;

        public SearchFriendAdapter(List<ContactEntityAddress> freindListItem) {
            items = freindListItem;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            FriendViewHolder holder = new FriendViewHolder(LayoutInflater.from(context).inflate(R.layout.forward_search_item_friend,
                    viewGroup, false));

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
            // The check icon shows only when selectMode is "1": filled when isMultiMuc is "1",
            // empty when it is "0".
            if (viewHolder instanceof FriendViewHolder) {
                final ContactEntityAddress entity = items.get(position);

                if(TextUtils.equals(selectMode,"1")){
                    ((FriendViewHolder) viewHolder).checkView.setVisibility(View.VISIBLE);

                    if(TextUtils.equals(entity.getIsMultiMuc(),"0")){
                        ((FriendViewHolder) viewHolder).checkView.setImageResource(R.drawable.circle_check_no);
                    }else if(TextUtils.equals(entity.getIsMultiMuc(),"1")){
                        ((FriendViewHolder) viewHolder).checkView.setImageResource(R.drawable.circle_check_yes);
                    }
                }else {
                    ((FriendViewHolder) viewHolder).checkView.setVisibility(View.GONE);
                }

                // The avatar key is the part of the user before '@'; for example "alice@host"
                // gives "alice".
                String username = "";
                if(entity.getUser().contains("@")){
                    username = entity.getUser().substring(0,entity.getUser().indexOf("@"));
                }else {
                    username = entity.getUser();
                }

                // This one username always gets the bundled logo. Any other gets the avatar file
                // named by its lowercased key, or AvatarLoader when that file is missing or cannot
                // be decoded.
                if (TextUtils.equals(username, "xxt001")) {
                    Glide.with(context).load(R.mipmap.logo).apply(options).into(((FriendViewHolder) viewHolder).avatarView);
                } else {
                    Bitmap bitmap = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + username.toLowerCase());
                    if(bitmap == null){
                        AvatarLoader.load(username, ((FriendViewHolder) viewHolder).avatarView, options,context);
                    }else {
                        Glide.with(context).load(bitmap).apply(options).into(((FriendViewHolder) viewHolder).avatarView);
                    }
                }
                ((FriendViewHolder) viewHolder).nicknameText.setText(entity.getName() + " (" + entity.getEnName() + ")");
                //把昵称转换成SpannableStringBuilder，从而设置颜色
                SpannableStringBuilder style = new SpannableStringBuilder(((FriendViewHolder) viewHolder).nicknameText.getText().toString());
                // The highlight uses smailKeyword, the same text used for matching. If the match
                // was only on the Chinese name, which is not displayed, indexOfKeyword returns
                // null and no span is set. For example, "Li (Lee)" with keyword "ee" colors
                // characters 5 to 7.
                Integer keywordStart = indexOfKeyword(((FriendViewHolder) viewHolder).nicknameText.getText().toString(), smailKeyword);
                if (keywordStart != null) style.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {

                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        //设置文本颜色
                        ds.setColor(context.getResources().getColor(R.color.data_search_content_key));
                        ds.setUnderlineText(false);
                    }
                }, keywordStart, keywordStart + smailKeyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                //设置文本
                ((FriendViewHolder) viewHolder).nicknameText.setText(style);
                //开始响应点击事件
                ((FriendViewHolder) viewHolder).nicknameText.setMovementMethod(LinkMovementMethod.getInstance());

                ((FriendViewHolder) viewHolder).parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Every tap changes the cancel label to the group_setting_03 text.
                        cancelButton.setText(getResources().getString(R.string.group_setting_03));
                        if(TextUtils.equals(selectMode,"1")){
                            // Selecting is refused once selectList holds nine entries and a tips
                            // dialog is shown instead. Deselecting is always allowed.
                            if(TextUtils.equals(entity.getIsMultiMuc(),"0")){
                                if(selectList.size() == 9){
                                    ForwardTipsDialog dialog = new ForwardTipsDialog(context,"最多只能选择9个聊天");
                                    dialog.show();
                                }else {
                                    // matchContacts.get(position) is the same object as entity,
                                    // because the adapter's items list is matchContacts.
                                    matchContacts.get(position).setIsMultiMuc("1");
                                    friendAdapter.notifyItemChanged(position);

                                    // The new record stores the lowercased part before '@' as
                                    // friendUsername, which suits the case-insensitive comparison
                                    // in search. A user without '@' is stored unchanged.
                                    ChatRecord chatRecord = new ChatRecord();
                                    String user = "";
                                    if(entity.getUser().contains("@")){
                                        user = entity.getUser().substring(0,entity.getUser().indexOf("@")).toLowerCase();
                                    }else {
                                        user =  entity.getUser();
                                    }
                                    chatRecord.setFriendUsername(user);
                                    chatRecord.setMulti(false);
                                    chatRecord.setFriendNickname(entity.getName());
                                    // selectList grows by one, so after the ninth selection the
                                    // next attempt to select shows the dialog.
                                    selectList.add(chatRecord);
                                }
                            }else if(TextUtils.equals(entity.getIsMultiMuc(),"1")){
                                // Removes the first selected record whose friendUsername occurs
                                // anywhere in the contact's user string.
                                matchContacts.get(position).setIsMultiMuc("0");
                                friendAdapter.notifyItemChanged(position);
                                for(int i = 0;i < selectList.size();i++){
                                    if(entity.getUser().contains(selectList.get(i).getFriendUsername())){
                                        selectList.remove(i);
                                        break;
                                    }
                                }
                            }
                        }else {
                            // Single mode: hands the contact to the image fragment as a non-group
                            // target, then closes this search.
                            imageFragment.forwardTo(false,entity,"");
                            pop();
                        }
                    }
                });
            }
        }


        @Override
        public int getItemCount() {
            return items.size();
        }

        public class FriendViewHolder extends RecyclerView.ViewHolder {
            View view;
            LinearLayout parentLayout;
            ImageView avatarView,checkView;
            TextView nicknameText;
            TextView messageText;

            public FriendViewHolder(@NonNull View itemView) {
                super(itemView);
                view = itemView;
                parentLayout = (LinearLayout) itemView.findViewById(R.id.ly_parent);
                avatarView = (ImageView) itemView.findViewById(R.id.iv_chat_avatar);
                checkView = (ImageView) itemView.findViewById(R.id.contact_check);
                nicknameText = (TextView) itemView.findViewById(R.id.chat_friend_nickname);
                messageText = (TextView) itemView.findViewById(R.id.chat_message);
            }
        }
    }


    /**
     * 群聊数据
     */
    private class SearchGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Holds matchGroups by reference, so one position indexes both lists.
         */
        private List<GroupBean> items;

        public SearchGroupAdapter(List<GroupBean> groupListItem) {
            items = groupListItem;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            GroupViewHolder holder = new GroupViewHolder(LayoutInflater.from(context).inflate(R.layout.forward_search_item_group,
                    viewGroup, false));

            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
            if (viewHolder instanceof GroupViewHolder) {
                final GroupBean entity = items.get(position);

                // Same check icon rule as the friend rows, read from roomid.
                if(TextUtils.equals(selectMode,"1")){
                    ((GroupViewHolder) viewHolder).checkView.setVisibility(View.VISIBLE);

                    if(TextUtils.equals(entity.getRoomid(),"0")){
                        ((GroupViewHolder) viewHolder).checkView.setImageResource(R.drawable.circle_check_no);
                    }else if(TextUtils.equals(entity.getRoomid(),"1")){
                        ((GroupViewHolder) viewHolder).checkView.setImageResource(R.drawable.circle_check_yes);
                    }
                }else {
                    ((GroupViewHolder) viewHolder).checkView.setVisibility(View.GONE);
                }

                // Group avatars come only from a file named by the group name. With no such file,
                // nothing is loaded into the view.
                Bitmap bitmap = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + entity.getName());

                if(bitmap != null){
                    Glide.with(context).load(bitmap).apply(options).into(((GroupViewHolder) viewHolder).avatarView);
                }

                // The displayed name follows the same three language values that search uses, so
                // the text shown is the text in which the keyword was found.
                if(TextUtils.equals(language,"English")){
                    ((GroupViewHolder) viewHolder).nicknameText.setText(entity.getNaturalname());
                }else if (TextUtils.equals(language,"TraditionalChinese")){
                    ((GroupViewHolder) viewHolder).nicknameText.setText(entity.getTraditionalName());
                }else if (TextUtils.equals(language,"SimplifiedChinese")){
                    ((GroupViewHolder) viewHolder).nicknameText.setText(entity.getChineseName());
                }

                //把群名转换成SpannableStringBuilder，从而设置颜色
                SpannableStringBuilder style = new SpannableStringBuilder(((GroupViewHolder) viewHolder).nicknameText.getText().toString());
                // search admitted this group only if the displayed name contains keyword.
                // indexOfKeyword ignores case, so it finds a start here at or before that
                // position.
                style.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {

                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        //设置文本颜色
                        ds.setColor(context.getResources().getColor(R.color.data_search_content_key));
                        ds.setUnderlineText(false);
                    }
                }, indexOfKeyword(((GroupViewHolder) viewHolder).nicknameText.getText().toString(), keyword), indexOfKeyword(((GroupViewHolder) viewHolder).nicknameText.getText().toString(), keyword) + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                //设置文本
                ((GroupViewHolder) viewHolder).nicknameText.setText(style);
                //开始响应点击事件
                ((GroupViewHolder) viewHolder).nicknameText.setMovementMethod(LinkMovementMethod.getInstance());

                ((GroupViewHolder) viewHolder).parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cancelButton.setText(getResources().getString(R.string.group_setting_03));
                        if(TextUtils.equals(selectMode,"1")){
                            // Selecting adds a record keyed by the group name, with multi set to
                            // true. The nine-entry limit is shared with contacts, because both use
                            // selectList.
                            if(TextUtils.equals(entity.getRoomid(),"0")){
                                if(selectList.size() == 9){
                                    ForwardTipsDialog dialog = new ForwardTipsDialog(context,"最多只能选择9个聊天");
                                    dialog.show();
                                }else {
                                    matchGroups.get(position).setRoomid("1");
                                    groupAdapter.notifyItemChanged(position);

                                    ChatRecord chatRecord = new ChatRecord();
                                    chatRecord.setFriendUsername(entity.getName());
                                    chatRecord.setMulti(true);
                                    chatRecord.setFriendNickname(entity.getName());
                                    selectList.add(chatRecord);
                                }
                            }else if(TextUtils.equals(entity.getRoomid(),"1")){
                                matchGroups.get(position).setRoomid("0");
                                groupAdapter.notifyItemChanged(position);

                                for(int i = 0;i < selectList.size();i++){
                                    // Only the first selected entry whose username equals the
                                    // group name is removed.
                                    if(TextUtils.equals(entity.getName(), selectList.get(i).getFriendUsername())){
                                        selectList.remove(i);
                                        break;
                                    }
                                }
                            }
                        }else {
                            // Single mode forwards to the group by its name, with no contact
                            // entity.
                            imageFragment.forwardTo(true,null, entity.getName());
                            pop();
                        }
                    }
                });
            }
        }


        @Override
        public int getItemCount() {
            return items.size();
        }

        public class GroupViewHolder extends RecyclerView.ViewHolder {
            View view;
            LinearLayout parentLayout;
            ImageView avatarView,checkView;
            TextView nicknameText;
            TextView messageText;

            public GroupViewHolder(@NonNull View itemView) {
                super(itemView);
                view = itemView;
                parentLayout = (LinearLayout) itemView.findViewById(R.id.ly_parent);
                avatarView = (ImageView) itemView.findViewById(R.id.iv_chat_avatar);
                nicknameText = (TextView) itemView.findViewById(R.id.chat_friend_nickname);
                messageText = (TextView) itemView.findViewById(R.id.chat_message);
                checkView = (ImageView) itemView.findViewById(R.id.contact_check);
            }
        }
    }

    /**
     * 聊天记录数据
     */
    private class SearchRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Renders chat records with an avatar, a name and the last message or a match count.
         * getItemCount limits the list to three rows. items and owner are read from these fields
         * during binding.
         */
        private List<ChatRecord> items;
        ForwardSearchAllFragment owner;

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            RecordViewHolder holder = new RecordViewHolder(LayoutInflater.from(owner.context).inflate(R.layout.home_search_item_record,
                    viewGroup, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof RecordViewHolder) {
                final ChatRecord record = items.get(position);
                // Group records and records with an empty username use the avatar file named by
                // the username, and their name comes from translateGroupName.
                if (TextUtils.isEmpty(record.getFriendUsername()) || record.isMulti()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + record.getFriendUsername());
                    if(bitmap != null){
                        Glide.with(owner.context).load(bitmap).apply(owner.options)
                                .into(((RecordViewHolder) viewHolder).avatarView);
                    }

                    ((RecordViewHolder) viewHolder).nicknameText.setText(owner.translateGroupName(record.getFriendUsername()));
                } else {
                    // Direct chats follow the same logo, file and AvatarLoader rules as the friend
                    // rows.
                    if (TextUtils.equals(record.getFriendUsername(), "xxt001")) {
                        Glide.with(owner.context).load(R.mipmap.logo).apply(owner.options)
                                .into(((RecordViewHolder) viewHolder).avatarView);
                    } else {
                        Bitmap bitmap = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + record.getFriendUsername().toLowerCase());
                        if(bitmap == null){
                            AvatarLoader.load(record.getFriendUsername(), ((RecordViewHolder) viewHolder).avatarView, owner.options,owner.context);
                        }else {
                            Glide.with(owner.context).load(bitmap).apply(owner.options)
                                    .into(((RecordViewHolder) viewHolder).avatarView);
                        }
                    }

                    // 后台加载名片，在主线程显示名称
                    rx.Observable.create(new rx.Observable.OnSubscribe<VCard>() {
                        @Override
                        public void call(Subscriber<? super VCard> subscriber) {
                            // Runs on the io scheduler. When no card is found nothing is emitted,
                            // and this step does not set the name text.
                            VCard vCard = CardManager.getInstance().getVCard(record.getFriendUsername());
                            if (vCard != null) {
                                subscriber.onNext(vCard);
                                subscriber.onCompleted();
                            }
                        }
                    }).subscribeOn(rx.schedulers.Schedulers.io())
                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new Action1<VCard>() {
                                @Override
                                public void call(VCard vCard) {
                                    // Shows "Chinese name (English name)" when the card has an
                                    // English name, otherwise the nickname stored on the record.
                                    if (vCard != null && !TextUtils.isEmpty(SmackExt.getEnname(vCard))) {
                                        ((RecordViewHolder) viewHolder).nicknameText.setText(SmackExt.getChinesename(vCard) +
                                                " (" + SmackExt.getEnname(vCard) + ")");
                                    } else {
                                        ((RecordViewHolder) viewHolder).nicknameText.setText(record.getFriendNickname());
                                    }
                                }
                            });
                }

                // When the count is above one, it is shown followed by the search_no_chat_message
                // text. Otherwise the last message is shown with the keyword highlighted.
                if (record.getUnReadMessageCount() > 1) {
                    ((RecordViewHolder) viewHolder).messageText.setText(record.getUnReadMessageCount() +
                            owner.getResources().getString(R.string.search_no_chat_message));
                } else {
                    ((RecordViewHolder) viewHolder).messageText.setText(record.getLastMessage());

                    //把消息转换成SpannableStringBuilder，从而设置颜色
                    SpannableStringBuilder style1 = new SpannableStringBuilder(((RecordViewHolder) viewHolder).messageText.getText().toString());
                    style1.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {

                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            //设置文本颜色
                            ds.setColor(owner.context.getResources().getColor(R.color.data_search_content_key));
                            ds.setUnderlineText(false);
                        }
                    }, indexOfKeyword(((RecordViewHolder) viewHolder).messageText.getText().toString(), owner.keyword), indexOfKeyword(((RecordViewHolder) viewHolder).messageText.getText().toString(), owner.keyword) + owner.keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    //设置文本
                    ((RecordViewHolder) viewHolder).messageText.setText(style1);
                    //开始响应点击事件
                    ((RecordViewHolder) viewHolder).messageText.setMovementMethod(LinkMovementMethod.getInstance());
                }
                ((RecordViewHolder) viewHolder).parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A count above one opens HomeSearchRecordItemFragment with the record and
                        // the current input text.
                        if (record.getUnReadMessageCount() > 1) {
                            HomeSearchRecordItemFragment fragment = new HomeSearchRecordItemFragment();

                            Bundle bundle = new Bundle();
                            bundle.putParcelable("RECORD", record);
                            bundle.putString("KEYWORD", owner.searchInput.getText().toString());
                            fragment.setArguments(bundle);
                            owner.start(fragment);
                        } else {
                            // HISTORY_DATE is a static field set to the record's chat time before
                            // openChat is called, so the assignment must come first.
                            GroupCalendarFragment.HISTORY_DATE = record.getChatTime();
                            ChatLauncher.openChat(owner.fragment, record, null);
                        }
                    }
                });
            }
        }


        @Override
        public int getItemCount() {
            // Caps the rows at three; five records show three, two records show two.
            return items.size() <= 3 ? items.size() : 3;
        }

        public class RecordViewHolder extends RecyclerView.ViewHolder {
            LinearLayout parentLayout;
            ImageView avatarView;
            TextView nicknameText;
            TextView messageText;
            View view;

            public RecordViewHolder(@NonNull View itemView) {
                super(itemView);
                view = itemView;
                parentLayout = (LinearLayout) itemView.findViewById(R.id.ly_parent);
                avatarView = (ImageView) itemView.findViewById(R.id.iv_chat_avatar);
                nicknameText = (TextView) itemView.findViewById(R.id.chat_friend_nickname);
                messageText = (TextView) itemView.findViewById(R.id.chat_message);
            }
        }
    }

    /**
     * The match ignores case, and word is matched as literal text. The result is the
     * start of the first match, or null if there is none.
     */
    public static Integer indexOfKeyword(String str, String word) {
        // Quoting makes characters such as '.' or '*' in the keyword match literally. For example,
        // indexOfKeyword("Li (Lee)", "LEE") returns 4, and an empty word returns 0.
        Pattern p = Pattern.compile(Pattern.quote(word.toLowerCase()));
        Matcher m = p.matcher(str.toLowerCase());
        if (m.find()) {
            return m.start();
        }
        return null;
    }

    /**
     * Returns the text before the first '@', or the whole string when there is none; "bob@host"
     * gives "bob".
     */
    private static String localPart(String user) {
        return user.contains("@") ? user.substring(0, user.indexOf("@")) : user;
    }

    /**
     * Finds the first group whose name equals groupName and returns its name for the current
     * language setting. With no match, or no groups at all, the input is returned unchanged.
     */
    private String translateGroupName(String groupName){
        if(groups != null && groups.size() > 0){
            for(int i = 0;i < groups.size();i++){
                if(groups.get(i).getName().equals(groupName)){
                    // Reads CurrentUser.getLanguageSetting, not the language field set in
                    // onViewCreated.
                    if(CurrentUser.getLanguageSetting().equals("English")){
                        groupName = groups.get(i).getNaturalname();
                    }else if(CurrentUser.getLanguageSetting().equals("TraditionalChinese")){
                        groupName = groups.get(i).getTraditionalName();
                    }else if(CurrentUser.getLanguageSetting().equals("SimplifiedChinese")){
                        groupName = groups.get(i).getChineseName();
                    }else if(CurrentUser.getLanguageSetting().equals("FollowSystem")){
                        // FollowSystem joins the locale's language and country, so "zh" and "TW"
                        // give "zhTW". Any locale other than the three listed falls back to the
                        // Chinese name.
                        String language = context.getResources().getConfiguration().locale.getLanguage()+context.getResources().getConfiguration().locale.getCountry();

                        if(TextUtils.equals(language,"zhCN")){
                            groupName = groups.get(i).getChineseName() ;
                        }else if (TextUtils.equals(language,"zhTW")){
                            groupName = groups.get(i).getTraditionalName() ;
                        }else if (TextUtils.equals(language,"enUS")){
                            groupName = groups.get(i).getNaturalname() ;
                        }else {
                            groupName = groups.get(i).getChineseName();
                        }
                    }else {
                        // An unrecognized setting returns the group's raw name.
                        groupName = groups.get(i).getName();
                    }
                    break;
                }else if(i == groups.size()-1){
                    break;
                }
            }
        }
        return groupName;
    }

    @Override
    public void onSupportInvisible() {
        // Hides the keyboard whenever this fragment stops being visible, for example when another
        // fragment is started over it.
        hideSoftInput();
        super.onSupportInvisible();
    }

    @Override
    public void onSupportVisible() {
        // Hides the keyboard through the activity helper each time this fragment becomes visible.
        ActivityHelper.hideSoftKeyboard(getActivity());
        super.onSupportVisible();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Cancel hides the keyboard before popping this fragment.
        if (id == R.id.cancel_action) {
            KeyboardUtils.hideSoftInput(getActivity());
            pop();
        } else if (id == R.id.img_close) {
            // Clearing the text triggers the TextWatcher, which empties the sections and hides the
            // clear icon.
            searchInput.setText("");
        }
    }
}
