/*
 * Searches the locally stored chat history for text messages that contain a typed keyword, and
 * lists each conversation that has a match. When the view is created, the fragment loads every
 * chat record and the group list. It then puts the KEYWORD argument into the search box, which
 * fires the TextWatcher, and the watcher runs searchRecords on the main thread. searchRecords
 * mutates the shared ChatRecord objects, using the unread counter as a match count and the last
 * message and chat time as the matched message, and it refills the searchResults list that the
 * adapter holds by reference. Tapping a row opens either a list of that conversation's matches or
 * the chat itself at the matched time.
 */
package com.zentaria.dallas_mo.message;

import app.chat.ui.ChatLauncher;

import com.zentaria.dallas_core.smack.SmackExt;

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
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.smack.CardManager;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatRecord;
import com.zentaria.dallas_core.bean.msgbean.ChatUser;
import com.zentaria.dallas_core.database.msgdatabase.ChatMessageDao;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.ui.helper.ActivityHelper;
import com.zentaria.dallas_core.ui.view.GridDividerItemDecoration;
import com.zentaria.dallas_core.util.AvatarLoader;
import com.zentaria.dallas_core.util.LanguageUtil;
import com.zentaria.dallas_core.util.file.PathUtil;
import com.zentaria.dallas_core.util.log.LogUtil;
import com.zentaria.dallas_core.util.user.CurrentUser;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.GroupBean;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class HomeSearchRecordFragment extends DallasFragment implements View.OnClickListener{

    //UI
    private TextView cancelButton, searchResultText;
    private EditText searchInput;
    private ImageView clearButton;
    private LinearLayout noResultLayout;
    private RecyclerView resultList;
    private LinearLayoutManager layoutManager;
    private ProgressDialog progressDialog;

    //Data
    private String language, keyword;
    private List<ChatRecord> chatRecords, searchResults;
    private List<GroupBean> groups;
    private SearchRecordAdapter adapter;
    /**
     * Center crop runs first and rounded corners (radius 20) second; the same options are shared
     * by every avatar load in the adapter.
     */
    private RequestOptions requestOptions = new RequestOptions().transform(new Transformation[]{new CenterCrop(), new RoundedCorners(20)});
    /**
     * Holds this fragment so the adapter's click listener can pass it to ChatLauncher.openChat as
     * the host.
     */
    private HomeSearchRecordFragment fragment;
    private Context context;
    private Activity activity;

    /**
     * The list is created once here and the adapter keeps this same instance, so searches must
     * clear and refill it rather than replace it, or the adapter would keep showing the old list.
     */
    public HomeSearchRecordFragment(){
        searchResults = new ArrayList<>();
    }

    @Override
    public Object getLayoutId() {
        return R.layout.home_search_record_frg;
    }

    @Override
    public void onViewCreated(@Nullable Bundle savedInstanceState, @NonNull View view) {
        context = getContext();
        activity = getActivity();
        fragment = this;
        language = LanguageUtil.getLanguage(context);
        // Views, the adapter and the loaded records must all exist before the setText below,
        // because that call fires the watcher, which searches and then calls
        // adapter.notifyDataSetChanged.
        initViews();
        setupResultList();
        loadChatRecords();
        // Assumes arguments were supplied; getArguments() returning null would throw here.
        keyword = getArguments().getString("KEYWORD");
        searchInput.setText(keyword);
    }

    private void initViews(){
        progressDialog = new ProgressDialog(context);
        noResultLayout = (LinearLayout) findView(R.id.ll_no_result);
        resultList = (RecyclerView) findView(R.id.mrv_result);
        cancelButton = (TextView) findView(R.id.cancel_action);
        cancelButton.setOnClickListener(this);
        searchInput = (EditText) findView(R.id.et_search);
        searchResultText = (TextView) findView(R.id.tv_search_result);
        clearButton = (ImageView) findView(R.id.img_close);
        clearButton.setOnClickListener(this);
        searchInput.addTextChangedListener(new TextWatcher() {
            // Holds the text before and after each edit, so edits that leave the content unchanged
            // do not trigger a new search.
            String prevText = "", curText = "";
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                prevText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                curText = s.toString();
                if(!TextUtils.equals(prevText, curText)){
                    keyword = searchInput.getText().toString();
                    if(TextUtils.isEmpty(keyword)){
                        clearButton.setVisibility(View.GONE);
                        // An empty box clears the shared results; updateResultVisibility then
                        // hides both the list and the no-result view because the keyword is empty.
                        searchResults.clear();
                        updateResultVisibility();
                    }else{
                        clearButton.setVisibility(View.VISIBLE);
                        searchRecords(keyword);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setupResultList(){
        layoutManager = new LinearLayoutManager(context);
        resultList.setLayoutManager(layoutManager);
        resultList.addItemDecoration(new GridDividerItemDecoration(
                1, context.getResources().getColor(R.color.gray_item_bg)));
        adapter = new SearchRecordAdapter(searchResults);
        resultList.setAdapter(adapter);
    }

    private void loadChatRecords(){
        //Load Data from database
        chatRecords = ChatMessageDao.getAllChatRecords();
        LogUtil.debug("smack=====search=====" + chatRecords.size());

        //Load Group List
        String grouplist = CurrentUser.getGroupList();
        // When no group list is stored, groups stays null, and translateGroupName then returns
        // names unchanged.
        if (!TextUtils.isEmpty(grouplist)) {
            groups = JSONObject.parseArray(grouplist, GroupBean.class);
        }
    }

    /**
     * Runs on the main thread on every text change and queries each conversation's full message
     * list from the DAO. The matching uses String.contains, so it is case-sensitive.
     */
    private void searchRecords(String keyword){
        searchResults.clear();
        if(chatRecords != null && chatRecords.size() > 0){
            for(int i = 0; i < chatRecords.size(); i ++){
                // Resets the counter so that it counts matches for this keyword only and not for
                // earlier searches or unread messages.
                chatRecords.get(i).resetUnReadMessageCount();
                ChatUser user = new ChatUser();
                user.setFriendUsername(chatRecords.get(i).getFriendUsername());
                user.setMeUsername(chatRecords.get(i).getMeUsername());
                List<ChatMessage> messages = ChatMessageDao.getChatMessages(user);
                for(int j = 0; j < messages.size(); j ++){
                    if(messages.get(j).getMessageType() == MessageType.MESSAGE_TYPE_TEXT.value() &&
                            messages.get(j).getContent().contains(keyword)){
                        // Each match overwrites the record's message and time, so after the loop
                        // the record holds the last match in DAO order. For example, three matches
                        // give a count of 3 and the text of the third match.
                        chatRecords.get(i).setLastMessage(MessageType.MESSAGE_TYPE_TEXT.value(), messages.get(j).getContent());
                        chatRecords.get(i).setChatTime(messages.get(j).getDatetime());
                        chatRecords.get(i).updateUnReadMessageCount();
                    }
                }
                messages.clear();
                // Only conversations with at least one matching text message are listed.
                if(chatRecords.get(i).getUnReadMessageCount() > 0){
                    searchResults.add(chatRecords.get(i));
                }
            }
        }
        updateResultVisibility();
    }

    private void updateResultVisibility(){
        if(searchResults != null && searchResults.size() > 0){
            noResultLayout.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }else{
            // With no results, an empty keyword hides everything, while a non-empty keyword shows
            // the no-result message.
            if(TextUtils.isEmpty(keyword)){
                noResultLayout.setVisibility(View.GONE);
                resultList.setVisibility(View.GONE);
            }else{
                noResultLayout.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.GONE);
                // Builds the message as the no-result prefix, then the keyword in curly quotes,
                // then the suffix string.
                String result = getResources().getString(R.string.search_no_result) + "“" + keyword + "”"
                        + getResources().getString(R.string.search_no_chat_message);
                searchResultText.setText(result);
                // The highlight is assumed to start at index 3 when the language is English and at
                // 5 otherwise. For a keyword "abc" in English, the span covers 3 to 6. The
                // language is read again here instead of using the language field.
                int startIndex = TextUtils.equals(LanguageUtil.getLanguage(context), "English") ? 3 : 5;
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(result);
                // The span's click does nothing; it is used only to draw the keyword in the
                // highlight color without an underline.
                ClickableSpan clickableSpanOne = new ClickableSpan() {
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
                spannableStringBuilder.setSpan(clickableSpanOne, startIndex,
                        keyword.length() + startIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                searchResultText.setText(spannableStringBuilder);
                // ClickableSpan reacts to touches only when the TextView has LinkMovementMethod.
                searchResultText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * Returns the start of the first match in src, or null when there is none. For example, src
     * "Hello World" with keyword "wor" gives 6.
     */
    public static Integer indexOfKeyword(String src, String keyword){
        // the keyword is matched literally, ignoring case
        Pattern pattern = Pattern.compile(Pattern.quote(keyword.toLowerCase()));
        Matcher matcher = pattern.matcher(src.toLowerCase());
        if(matcher.find()){
            return matcher.start();
        }else{
            return null;
        }
    }

    /**
     * The records list is the fragment's searchResults instance, so notifyDataSetChanged reflects
     * each new search.
     */
    private class SearchRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        private List<ChatRecord> records;

        public SearchRecordAdapter(List<ChatRecord> chatRecordListItem) {
            records = chatRecordListItem;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            return new RecordViewHolder(LayoutInflater.from(context).inflate(R.layout.home_search_item_record, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            if (!(viewHolder instanceof RecordViewHolder)) return;

            ChatRecord record = records.get(i);
            // Rows are recycled, so any VCard request still pending from the previous binding is
            // cancelled, which keeps a late result from overwriting this row's nickname.
            if (((RecordViewHolder) viewHolder).vCardSubscription != null) {
                ((RecordViewHolder) viewHolder).vCardSubscription.unsubscribe();
                ((RecordViewHolder) viewHolder).vCardSubscription = null;
            }

            //load avatar
            if(!TextUtils.isEmpty(record.getFriendUsername()) && !record.isMulti()){
                // This one account always shows the bundled logo instead of a downloaded avatar.
                if(TextUtils.equals(record.getFriendUsername(), "xxt001")){
                    Glide.with(context)
                            .load(Integer.valueOf(R.mipmap.logo))
                            .apply(requestOptions)
                            .into(((RecordViewHolder) viewHolder).avatarView);
                }else{
                    // The cached avatar file is named by the lowercased username. If the file is
                    // missing or cannot be decoded, AvatarLoader fetches the avatar instead.
                    Bitmap bitmap = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + record.getFriendUsername().toLowerCase());
                    if (bitmap == null) {
                        AvatarLoader.loadAvatar(record.getFriendUsername(), ((RecordViewHolder) viewHolder).avatarView, requestOptions, context);
                    } else {
                        Glide.with(context)
                                .load(bitmap)
                                .apply(requestOptions)
                                .into(((RecordViewHolder) viewHolder).avatarView);
                    }
                }

                // The stored nickname is shown until the VCard answers, and stays when none is
                // found.
                ((RecordViewHolder) viewHolder).nicknameText.setText(record.getFriendNickname());
                ((RecordViewHolder) viewHolder).vCardSubscription = Observable.create(new Observable.OnSubscribe<VCard>() {
                    @Override
                    public void call(Subscriber<? super VCard> subscriber) {
                        // Runs on the io scheduler; if no card is found, nothing is emitted and
                        // the subscriber is never called.
                        VCard card = CardManager.getInstance().getVCard(record.getFriendUsername());
                        if(card != null){
                            subscriber.onNext(card);
                            subscriber.onCompleted();
                        }
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<VCard>() {
                    @Override
                    public void call(VCard vCard) {
                        // When the card has an English name, the row shows "Chinese name (English
                        // name)"; otherwise it falls back to the stored nickname.
                        if(vCard != null && !TextUtils.isEmpty(SmackExt.getEnname(vCard))){
                            ((RecordViewHolder) viewHolder).nicknameText.setText(SmackExt.getChinesename(vCard) + " (" + SmackExt.getEnname(vCard) + ")");
                        }else{
                            ((RecordViewHolder) viewHolder).nicknameText.setText(record.getFriendNickname());
                        }
                    }
                });
            }else{
                //handle group-chat item
                Bitmap bitmap = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + record.getFriendUsername());
                // Group avatars are looked up by the username as it is, not lowercased. With no
                // cached file the view is cleared, so a recycled row does not keep the previous
                // avatar.
                if (bitmap != null) {
                    Glide.with(context)
                            .load(bitmap)
                            .apply(requestOptions)
                            .into(((RecordViewHolder) viewHolder).avatarView);
                } else {
                    Glide.with(context).clear(((RecordViewHolder) viewHolder).avatarView);
                }
                ((RecordViewHolder) viewHolder).nicknameText.setText(translateGroupName(record.getFriendUsername()));
            }

            // More than one match shows the count followed by the no-chat-message string. A single
            // match shows the matched text with the keyword highlighted.
            if(record.getUnReadMessageCount() > 1){
                ((RecordViewHolder) viewHolder).messageText.setText(record.getUnReadMessageCount()
                        + getResources().getString(R.string.search_no_chat_message));
            }else{
                ((RecordViewHolder) viewHolder).messageText.setText(record.getLastMessage());

                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
                        ((RecordViewHolder) viewHolder).messageText.getText().toString());
                ClickableSpan clickableSpanOne = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {

                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(context.getResources().getColor(R.color.data_search_content_key));
                        ds.setUnderlineText(false);
                    }
                };
                // The span runs from the keyword's case-insensitive index to that index plus the
                // keyword length. For "Meet at noon" with keyword "at", the span is 5 to 7.
                spannableStringBuilder.setSpan(clickableSpanOne,
                        indexOfKeyword(((RecordViewHolder) viewHolder).messageText.getText().toString(), keyword),
                        indexOfKeyword(((RecordViewHolder) viewHolder).messageText.getText().toString(), keyword) + keyword.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((RecordViewHolder) viewHolder).messageText.setText(spannableStringBuilder);
                ((RecordViewHolder) viewHolder).messageText.setMovementMethod(LinkMovementMethod.getInstance());
            }

            ((RecordViewHolder) viewHolder).parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeyboardUtils.hideSoftInput(getActivity());
                    // Several matches open a per-conversation list of them. A single match opens
                    // the chat directly.
                    if(record.getUnReadMessageCount() > 1){
                        HomeSearchRecordItemFragment fragment= new HomeSearchRecordItemFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("RECORD", record);
                        // Passes the current box text rather than the keyword field, so the next
                        // screen gets exactly what is typed.
                        bundle.putString("KEYWORD", searchInput.getText().toString());
                        fragment.setArguments(bundle);
                        start(fragment);
                    }else{
                        // The matched message time is stored in a static field before the chat
                        // opens, for the chat screen to read.
                        GroupCalendarFragment.HISTORY_DATE = record.getChatTime();
                        ChatLauncher.openChat(HomeSearchRecordFragment.this.fragment, record, null);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return records.size();
        }

        public class RecordViewHolder extends RecyclerView.ViewHolder{

            View itemView;
            LinearLayout parentLayout;
            ImageView avatarView;
            TextView nicknameText;
            TextView messageText;
            Subscription vCardSubscription;

            public RecordViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                parentLayout = itemView.findViewById(R.id.ly_parent);
                avatarView = itemView.findViewById(R.id.iv_chat_avatar);
                nicknameText = itemView.findViewById(R.id.chat_friend_nickname);
                messageText = itemView.findViewById(R.id.chat_message);
            }
        }
    }

    /**
     * Looks up the group whose name equals the given name and returns its display name for the
     * user's language setting. FollowSystem maps the device locale, and unknown settings return
     * the raw group name. When groups is null or empty, or no group matches, the input is returned
     * unchanged.
     */
    private String translateGroupName(String name){
        String groupname = name;
        if (groups != null && groups.size() > 0) {
            for (int i = 0; i < groups.size(); i++) {
                if (groups.get(i).getName().equals(name)) {
                    if (CurrentUser.getLanguageSetting().equals("English")) {
                        groupname = groups.get(i).getNaturalname();
                    } else if (CurrentUser.getLanguageSetting().equals("TraditionalChinese")) {
                        groupname = groups.get(i).getTraditionalName();
                    } else if (CurrentUser.getLanguageSetting().equals("SimplifiedChinese")) {
                        groupname = groups.get(i).getChineseName();
                    } else if (CurrentUser.getLanguageSetting().equals("FollowSystem")) {
                        // Joins the language and country codes, so a Taiwan Chinese locale gives
                        // "zhTW". Any unlisted locale falls back to the simplified Chinese name.
                        String lang = context.getResources().getConfiguration().locale.getLanguage()
                                + context.getResources().getConfiguration().locale.getCountry();
                        if (TextUtils.equals(lang, "zhCN")) {
                            groupname = groups.get(i).getChineseName();
                        } else if(TextUtils.equals(lang, "zhTW")){
                            groupname = groups.get(i).getTraditionalName();
                        } else if (TextUtils.equals(lang, "enUS")){
                            groupname = groups.get(i).getNaturalname();
                        }else{
                            groupname = groups.get(i).getChineseName();
                        }
                    } else {
                        groupname = groups.get(i).getName();
                    }
                    break;
                } else if (i == groups.size() - 1) {
                    groupname = name;
                    break;
                }
            }
        }
        return groupname;
    }

    @Override
    public void onSupportInvisible() {
        // Hides the keyboard before this screen is covered, for example when a result opens
        // another fragment.
        hideSoftInput();
        super.onSupportInvisible();
    }

    @Override
    public void onSupportVisible() {
        // Hides the keyboard again when this screen becomes visible, such as on returning from a
        // chat.
        ActivityHelper.hideSoftKeyboard(getActivity());
        super.onSupportVisible();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cancel hides the keyboard and leaves the search by popping this fragment.
        if (id == R.id.cancel_action) {
            KeyboardUtils.hideSoftInput(getActivity());
            pop();
        } else if (id == R.id.img_close) {
            // Emptying the box fires the watcher, which clears the results and hides the clear
            // button.
            searchInput.setText("");
        }
    }
}
