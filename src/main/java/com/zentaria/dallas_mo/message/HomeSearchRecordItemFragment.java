/*
 * Shows the chat messages from one conversation whose text contains a keyword, so the user can
 * jump back into that chat. The conversation record and the starting keyword come from the
 * fragment arguments. initViews fills the header with the conversation's avatar and name and
 * registers a text watcher on the search box. Each change of text refilters the stored messages
 * through searchMessages, and updateResultView switches between the empty, no-result and list
 * states. The inner adapter draws each match with the keyword highlighted and opens the chat when
 * a row is tapped.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.KeyboardUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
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
import com.zentaria.dallas_core.util.msgutil.MessageTimeUtil;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_core.util.user.CurrentUser;
import com.zentaria.dallas_core.xmpp.CardManager;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.GroupBean;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smackx.vcardtemp.packet.VCard;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The adapter and the search share the result list. searchMessages clears and refills it in place,
 * so the adapter sees new matches after notifyDataSetChanged without being given a new list.
 */
public class HomeSearchRecordItemFragment extends DallasFragment implements View.OnClickListener {
    private Context context;
    private Activity activity;
    private ImageView headIcon;
    private ImageView clearButton;
    private TextView nameText;
    private TextView countText;
    private TextView cancelAction;
    private TextView keyText;
    private EditText searchEdit;
    private LinearLayout noResultLayout;
    private TextView searchResultText;
    private String keyword;
    private RecyclerView resultList;
    private RelativeLayout parentLayout;
    private ChatRecord record;
    private SearchMessageAdapter adapter;
    private List<ChatMessage> result=new ArrayList<>();
    private LinearLayoutManager manager;
    private ProgressDialog loading;
    private HomeSearchRecordItemFragment frg;
    /**
     * Every avatar load in this class uses these options: a center crop first, then corners
     * rounded with a radius of 20.
     */
    private RequestOptions options = new RequestOptions().transforms(new Transformation[]{new CenterCrop(), new RoundedCorners(20)});
    /**
     * Parsed from CurrentUser.getGroupsJson. It stays null when that JSON is empty, and
     * getDisplayName then falls back to the raw username.
     */
    private List<GroupBean> groupBean;
    @Override
    public Object setLayout() {
        return R.layout.home_search_record_item_frg;
    }

    /**
     * The order of these calls matters. initViews must find resultList before initRecyclerView
     * attaches the adapter, and the adapter must exist before the text watcher can call
     * updateResultView. Setting the keyword last fires that watcher, so the first search runs with
     * the adapter in place.
     */
    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View container) {
        context=getContext();
        activity=getActivity();
        frg=this;
        initViews();
        initRecyclerView();
        initExtra();
        keyword=this.getArguments().getString("KEYWORD");
        searchEdit.setText(keyword);
    }

    private void initViews() {
        loading = new ProgressDialog(context);
        noResultLayout = findView(R.id.ll_no_result);
        resultList = findView(R.id.mrv_result);
        cancelAction = findView(R.id.cancel_action);
        cancelAction.setOnClickListener(this);
        searchEdit = findView(R.id.et_search);
        parentLayout = findView(R.id.rl_parent);
        parentLayout.setOnClickListener(this);
        headIcon = findView(R.id.img_head_icon);
        nameText = findView(R.id.tv_name);
        clearButton = findView(R.id.img_close);
        clearButton.setOnClickListener(this);
        countText = findView(R.id.tv_num);
        keyText=findView(R.id.tv_key);
        searchResultText = findView(R.id.tv_search_result);
        // Read here with no null check, so the RECORD argument must be supplied. Every later
        // branch reads it.
        record =this.getArguments().getParcelable("RECORD");
        // A one-to-one chat with a known friend gets an avatar and a name lookup. Anything else,
        // such as a group, is treated as a group: its avatar comes from the file cache alone and
        // its name from the groups JSON.
        if (!TextUtils.isEmpty(record.getFriendUsername()) && !record.isMulti() ) {
            // One fixed username always shows the bundled logo instead of a cached or downloaded
            // avatar.
            if (TextUtils.equals(record.getFriendUsername(),"xxt001")){
                Glide.with(context).load(Integer.valueOf(R.mipmap.logo)).apply(options).into(headIcon);
            }else {
                // The cached avatar file is named after the lowercased username. When it cannot be
                // decoded, AvatarLoader fetches the avatar instead.
                Bitmap bmp = BitmapFactory.decodeFile(PathUtil.getAvatarDir()+"/"+record.getFriendUsername().toLowerCase());
                if (bmp==null){
                    AvatarLoader.load(record.getFriendUsername(), headIcon,options, context);
                }else {
                    Glide.with(context).load(bmp).apply(options).into(headIcon);
                }

            }

            // The same background vCard lookup as in the adapter. When a card is found, the header
            // shows "Chinese name (English name)"; until then, and without a card, the nickname.
            nameText.setText(record.getFriendNickname());
            // getVCard runs on the io scheduler. When it returns null nothing is emitted, so the
            // subscriber's null branch never runs and the nickname set above stays.
            Observable.create((Observable.OnSubscribe<VCard>) x -> {
                VCard vCard = CardManager.getInstance().getVCard(record.getFriendUsername());
                if (vCard != null) {
                    x.onNext(vCard);
                    x.onCompleted();
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(vCard -> {
                        if (vCard == null || TextUtils.isEmpty(SmackExt.getEnname(vCard))) {
                            nameText.setText(record.getFriendNickname());
                        } else {
                            nameText.setText(SmackExt.getChinesename(vCard) + " (" + SmackExt.getEnname(vCard) + ")");
                        }
                    });
            // keyText shows the nickname for one-to-one chats and the raw username for groups.
            keyText.setText(record.getFriendNickname());
        }else {
            // Groups get no download fallback: a missing avatar file leaves headIcon as the layout
            // set it.
            Bitmap bmp = BitmapFactory.decodeFile(PathUtil.getAvatarDir()+"/"+record.getFriendUsername());
            if (bmp!=null)
                Glide.with(context).load(bmp).apply(options).into(headIcon);
            String groupsJson = CurrentUser.getGroupsJson();
            if (!TextUtils.isEmpty(groupsJson)) {
                groupBean = JSONObject.parseArray(groupsJson, GroupBean.class);
            }
            nameText.setText(getDisplayName(record.getFriendUsername()));
            keyText.setText(record.getFriendUsername());
        }
        // tmp holds the text before each edit and digits the text after it. A search runs only
        // when they differ, so setting the same text again does nothing.
        searchEdit.addTextChangedListener(new TextWatcher() {
            String tmp = "";
            String digits = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                tmp = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                digits = s.toString();
                if (!TextUtils.equals(tmp,digits)) {
                    keyword= searchEdit.getText().toString();
                    // Clearing the box empties the results and hides the clear button. With an
                    // empty keyword, updateResultView hides both the list and the no-result
                    // message.
                    if (TextUtils.isEmpty(keyword)){
                        clearButton.setVisibility(View.GONE);
                        result.clear();
                        updateResultView();
                    }else {
                        clearButton.setVisibility(View.VISIBLE);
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
     * The single-column divider decoration draws gray lines between the rows. The adapter is
     * handed the shared result list here.
     */
    private void initRecyclerView() {
        manager=new LinearLayoutManager(context);
        resultList.setLayoutManager(manager);
        resultList.addItemDecoration(new GridDividerItemDecoration(1, context.getResources().getColor(R.color.gray_item_bg)));
        adapter=new SearchMessageAdapter(result);
        resultList.setAdapter(adapter);
    }

    private void initExtra() {

    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
    }

    /**
     * Both calls hide the soft keyboard when the fragment leaves the screen, so it does not stay
     * open over the next screen.
     */
    @Override
    public void onSupportInvisible() {
        // ActivityHelper.hideSoftKeyboard is called on the host activity each time the fragment becomes
        // invisible.
        ActivityHelper.hideSoftKeyboard(getActivity());
        hideSoftInput();
        super.onSupportInvisible();
    }

    /**
     * Loads every stored message of this conversation, identified by the friend and own usernames,
     * and keeps the text messages whose content contains the keyword. The test is an exact,
     * case-sensitive substring match: "you" matches "see you at 5" but not "You there?". The
     * groups JSON is parsed again on each search, so groupBean follows the latest stored value.
     */
    private void searchMessages(String keyword) {
        result.clear();
        String str = CurrentUser.getGroupsJson();
        if (!TextUtils.isEmpty(str)) {
            groupBean = JSONObject.parseArray(str, GroupBean.class);
        }
        ChatUser chatUser = new ChatUser();
        chatUser.setFriendUsername(record.getFriendUsername());
        chatUser.setMeUsername(record.getMeUsername());
        List<ChatMessage> all=ChatMessageDao.queryMessages(chatUser);
        for (int i = 0; i < all.size() ; i++) {
            if (all.get(i).getMessageType()== MessageType.MESSAGE_TYPE_TEXT.value() && all.get(i).getContent().contains(keyword)){
                result.add(all.get(i));
            }
        }
        updateResultView();
    }

    /**
     * Three states: matches show the count and the list, an empty keyword hides everything, and a
     * keyword with no matches shows the no-result text with the keyword highlighted.
     */
    private void updateResultView() {
        if (result!=null&&result.size()>0) {
            // The count is the number of matching messages followed by a fixed suffix.
            countText.setText(result.size()+"条相关聊天记录");
            noResultLayout.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }else {
            countText.setText("0条相关聊天记录");
            if (TextUtils.isEmpty(keyword)) {
                noResultLayout.setVisibility(View.GONE);
                resultList.setVisibility(View.GONE);
            }else {
                noResultLayout.setVisibility(View.VISIBLE);
                resultList.setVisibility(View.GONE);
                String str=getResources().getString(R.string.search_no_result)+"“"+ keyword +"”"+getResources().getString(R.string.search_no_chat_message);
                searchResultText.setText(str);
                // offset of the quoted keyword inside the localized message
                int start=0;
                if (TextUtils.equals(LanguageUtil.getAppLanguage(context),"English")){
                    // The span starts at the fixed offset for the language and runs for the
                    // keyword's length. With the English offset of 3 and the keyword "abc", that
                    // is characters 3 to 6 of the message.
                    start=3;
                }else {
                    start=5;
                }
                int finalStart = start;
                SpannableStringBuilder spannableString = new SpannableStringBuilder(str);
                // onClick does nothing. The span only recolors the keyword and removes the link
                // underline.
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(getResources().getColor(R.color.data_search_content_key));
                        ds.setUnderlineText(false);
                    }
                };
                spannableString.setSpan(clickableSpan, finalStart, keyword.length()+ finalStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                searchResultText.setText(spannableString);
                searchResultText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * Returns where the pattern first matches, or null when it never does. Callers pass
     * Pattern.quote(keyword), so characters such as "." or "*" are matched literally. For "see you
     * at 5" and "you" the result is 4.
     */
    public static Integer findMatchIndex(String inputData, String pattern) {
        Matcher matcher = Pattern.compile(pattern).matcher(inputData);
        if (matcher.find()) {
            return matcher.start();
        } else {
            return null;
        }
    }

    /**
     * Walks the groups until one's name equals friendUsername, then returns that group's name in
     * the chosen language. If no group matches, friendUsername comes back unchanged.
     */
    private String getDisplayName(String friendUsername) {
        // groupBean is assigned from the stored groups JSON. While it is null or empty, the username is
        // returned unchanged.
        if (groupBean!=null&&groupBean.size()>0) {
            for (int i = 0; i < groupBean.size(); i++) {
                if (groupBean.get(i).getName().equals(friendUsername)) {
                    if (CurrentUser.getLanguage().equals("English")) {
                        friendUsername = groupBean.get(i).getNaturalname();
                        break;
                    }else if (CurrentUser.getLanguage().equals("TraditionalChinese")) {
                        friendUsername = groupBean.get(i).getTraditionalName();
                        break;
                    }else if (CurrentUser.getLanguage().equals("SimplifiedChinese")) {
                        friendUsername = groupBean.get(i).getChineseName();
                        break;
                    }else if (CurrentUser.getLanguage().equals("FollowSystem")) {
                        // FollowSystem joins the device locale's language and country codes, so
                        // Traditional Chinese in Taiwan gives "zhTW". Any code other than the
                        // three listed falls back to the Simplified Chinese name.
                        String currentLanguage = context.getResources().getConfiguration().locale.getLanguage() + context.getResources().getConfiguration().locale.getCountry();
                        if (TextUtils.equals(currentLanguage, "zhCN")) {
                            friendUsername = groupBean.get(i).getChineseName();
                            break;
                        }else if (TextUtils.equals(currentLanguage, "zhTW")) {
                            friendUsername = groupBean.get(i).getTraditionalName();
                            break;
                        }else if (TextUtils.equals(currentLanguage, "enUS")) {
                            friendUsername = groupBean.get(i).getNaturalname();
                            break;
                        }else {
                            friendUsername = groupBean.get(i).getChineseName();
                            break;
                        }
                    }else {
                        // An app language not listed above keeps the group's own name.
                        friendUsername = groupBean.get(i).getName();
                        break;
                    }
                }else {
                    // Reaching the last group without a match returns the input as it came.
                    if (i==groupBean.size()-1){
                        return friendUsername;
                    }
                }
            }
        }
        return friendUsername;
    }

    /**
     * Cancel hides the keyboard before popping the fragment. Tapping the header opens the whole
     * conversation. The clear button empties the box, which makes the text watcher reset the
     * results.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel_action) {
            KeyboardUtils.hideSoftInput(getActivity());
            pop();
        } else if (id == R.id.rl_parent) {
            ChatLauncher.openChat(frg,record,null);
        } else if (id == R.id.img_close) {
            searchEdit.setText("");
        }
    }

    private class SearchMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<ChatMessage> list;
        public SearchMessageAdapter(List<ChatMessage> list) {
            this.list = list;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecordViewHolder holder=new RecordViewHolder(LayoutInflater.from(context).inflate(R.layout.home_search_item_record,parent,false));
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if(holder instanceof RecordViewHolder) {
                ChatMessage message=list.get(position);
                // Rows are recycled. The vCard lookup of a previous binding is cancelled so its
                // late result cannot overwrite this row's nickname.
                if (((RecordViewHolder)holder).vCardSubscription != null) {
                    ((RecordViewHolder)holder).vCardSubscription.unsubscribe();
                    ((RecordViewHolder)holder).vCardSubscription = null;
                }
                // moreMsg is split on commas: the first part is the username used for the avatar
                // and vCard, and the second is the nickname shown. With fewer than two parts, the
                // avatar and nickname are not set here and keep whatever the recycled row last
                // showed.
                String [] split=message.getMoreMsg().split(",");
                if (split.length>1) {
                    if (!TextUtils.isEmpty(message.getFriendUsername()) && !message.isMulti() ) {
                        if (TextUtils.equals(message.getFriendUsername(),"xxt001")){
                            Glide.with(context).load(Integer.valueOf(R.mipmap.logo)).apply(options).into(((RecordViewHolder)holder).avatar);
                        }else {
                            Bitmap bmp = BitmapFactory.decodeFile(PathUtil.getAvatarDir()+"/"+split[0].toLowerCase());
                            if (bmp==null){
                                AvatarLoader.load(split[0], ((RecordViewHolder)holder).avatar,options, context);
                            }else {
                                Glide.with(context).load(bmp).apply(options).into(((RecordViewHolder)holder).avatar);
                            }
                        }
                        // The vCard lookup runs on a background scheduler and the row is updated
                        // on the main thread. The nickname from moreMsg is shown until then, and
                        // stays when no card is found.
                        ((RecordViewHolder)holder).nicknameText.setText(split[1]);
                        ((RecordViewHolder)holder).vCardSubscription = Observable.create((Observable.OnSubscribe<VCard>) x -> {
                            VCard vCard = CardManager.getInstance().getVCard(split[0]);
                            if (vCard != null) {
                                x.onNext(vCard);
                                x.onCompleted();
                            }
                        }).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(vCard -> {
                                    if (vCard == null || TextUtils.isEmpty(SmackExt.getEnname(vCard))) {
                                        ((RecordViewHolder)holder).nicknameText.setText(split[1]);
                                    } else {
                                        ((RecordViewHolder)holder).nicknameText.setText(SmackExt.getChinesename(vCard) + " (" + SmackExt.getEnname(vCard) + ")");
                                    }
                                });
                    }else {
                        // Without a cached bitmap the avatar is cleared, so a recycled row does
                        // not keep another sender's picture.
                        Bitmap bmp = BitmapFactory.decodeFile(PathUtil.getAvatarDir()+"/"+split[0].toLowerCase());
                        if (bmp!=null)
                            Glide.with(context).load(bmp).apply(options).into(((RecordViewHolder)holder).avatar);
                        else
                            Glide.with(context).clear(((RecordViewHolder)holder).avatar);
                        ((RecordViewHolder)holder).nicknameText.setText(split[1]);
                    }
                }

                ((RecordViewHolder)holder).timeText.setText(MessageTimeUtil.formatTime(context,message.getDatetime()));
                ((RecordViewHolder)holder).messageText.setText(message.getContent());

                // The span covers the keyword's first occurrence in the content. In "see you at 5"
                // with the keyword "you", findMatchIndex gives 4, so characters 4 to 7 are
                // colored. The keyword is the fragment's current one, so a row matches the search
                // that produced it.
                SpannableStringBuilder spannableString = new SpannableStringBuilder(((RecordViewHolder)holder).messageText.getText().toString());
                ClickableSpan clickableSpan = new ClickableSpan() {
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
                spannableString.setSpan(clickableSpan, findMatchIndex(message.getContent(),Pattern.quote(keyword)), findMatchIndex(message.getContent(),Pattern.quote(keyword))+ keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((RecordViewHolder)holder).messageText.setText(spannableString);
                ((RecordViewHolder)holder).messageText.setMovementMethod(LinkMovementMethod.getInstance());
                ((RecordViewHolder)holder).parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        KeyboardUtils.hideSoftInput(getActivity());
                        // The tapped message's timestamp is stored in the static
                        // GroupCalendarFragment.HISTORY_DATE before the chat opens with the same
                        // record the header uses.
                        GroupCalendarFragment.HISTORY_DATE = message.getDatetime();
                        ChatLauncher.openChat(frg,record,null);
                    }
                });
            }
        }

        /**
         * Reads the fragment's result list, which is the same object the adapter was built with.
         */
        @Override
        public int getItemCount() {
            return result.size();
        }

        /**
         * Holds the row's views and the vCard subscription, so a later binding can cancel a lookup
         * still in flight.
         */
        public class RecordViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            LinearLayout parentLayout;
            ImageView avatar;
            TextView nicknameText;
            TextView messageText;
            TextView timeText;
            Subscription vCardSubscription;
            public RecordViewHolder(View bigIconView) {
                super(bigIconView);
                this.itemView=bigIconView;
                parentLayout=bigIconView.findViewById(R.id.ly_parent);
                avatar= bigIconView.findViewById(R.id.iv_chat_avatar);
                nicknameText=bigIconView.findViewById(R.id.chat_friend_nickname);
                messageText =bigIconView.findViewById(R.id.chat_message);
                timeText =bigIconView.findViewById(R.id.chat_time);
            }
        }
    }
}
