/*
 * Lets the user pick contacts to add to an existing group chat, then adds them through a server
 * request. onViewCreated reads the room, the member list and the chat user from the arguments,
 * then calls loadContacts, which flags current members "2" and fills both the indexed contact list
 * and a horizontal strip of chosen contacts. Taps move a contact's flag between "0" and "1" and
 * keep selectedList, the strip and the create button in step. The create button joins the chosen
 * ids and posts them in createMultiChatRoom; on success each chosen user gets a direct invite
 * message, the room gets a notice, and admins are taken to group settings. selectedList and
 * searchList are handed to a search page, and the flags are rebuilt from selectedList whenever
 * this page is shown again.
 */
package app.chat.ui;

import com.zentaria.dallas_core.smack.SmackExt;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.bean.CommonResult;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatUser;
import com.zentaria.dallas_core.ui.view.indexstickyview.IndexStickyView;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.MsgRecyclerView;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;
import com.zentaria.dallas_mo.message.bean.GroupChatItemBean;
import com.zentaria.dallas_mo.message.bean.MoreValueBean;

import app.chat.service.ChatServices;
import app.util.DateUtils;
import app.config.HorizontalAnimFragment;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.net.callback.StringCallback;
import emoji.callback.ItemClickListener;
import app.chat.paging.FixedViewHolder;
import app.chat.paging.HeaderFooterAdapter;
import app.crypto.AesCipher;
import app.util.file.FileUtils2;
import app.image.cache.ImageMemoryCache;
import app.log.DebugLog;
import app.prefs.AppPrefs;
import app.chat.invite.XmppManager;
import app.chat.adapter2.ContactCheckAdapter;
import app.contact.decoration.DividerDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.EventBus;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

@SuppressLint("ValidFragment")
public class MultiInviteFragment extends HorizontalAnimFragment implements View.OnClickListener{
    /**
     * Current room members from the "MultiGroupFriends" argument; loadContacts matches their
     * lowercased emp numbers against contact user ids to mark existing members.
     */
    public List<GroupChatItemBean> multiGroupFriends;
    public MsgRecyclerView checkedRecycler;
    public Context context;
    public TextView titleView;
    public Button btnBack;
    /**
     * Sent as the content of each direct invite and passed on to GroupSettingFragment.
     */
    public String roomName = "";
    /**
     * Sent as RoomId in the add request and passed on to GroupSettingFragment.
     */
    public String roomId = "";
    /**
     * Only "1" or "2" opens group settings after a successful add.
     */
    public String isAdmin = "0";
    /**
     * Refreshed through refreshAfterChange once the server accepts the add, and handed to
     * GroupSettingFragment.
     */
    public GroupChatFragment chatHost;
    public ProgressDialog progressDialog;
    /**
     * Stays false until the first onSupportVisible, so the flag rebuild there is skipped on the
     * first showing.
     */
    public boolean initialized = false;
    /**
     * Avatar transform for the strip: center crop, then 20-pixel rounded corners.
     */
    public RequestOptions requestOptions = new RequestOptions().transform(
            new CenterCrop(), new RoundedCorners(20));
    public ContactCheckAdapter contactAdapter;
    public IndexStickyView indexStickyView;
    /**
     * Set in onViewCreated and attached to every outgoing message; also stored as moreMsg on the
     * saved notice.
     */
    public String clientKeys = "";
    public ChatUser chatUser;
    public TextView createButton;
    public LinearLayout lySearch;
    public SelectedAdapter selectedAdapter;
    /**
     * Chosen contacts. It is the backing list of selectedAdapter, so a removal made here must be
     * followed by a notify on that adapter. The create button and the search page both read it.
     */
    public List<ContactEntityAddress> selectedList = new ArrayList<>();
    /**
     * Every stored contact, with member flags set; contactAdapter is built on this same list.
     */
    public List<ContactEntityAddress> searchList;
    /**
     * Set to this in onViewCreated so the search page gets a reference back to this instance.
     */
    public MultiInviteFragment selfFragment;
    /**
     * Looked up in sendMultiNotice; when it is null, no notice is sent.
     */
    public MultiUserChat multiChat;

    @SuppressLint("ValidFragment")
    public MultiInviteFragment(GroupChatFragment chatHost) {
        // chatHost is set only through this constructor.
        this.chatHost = chatHost;
    }


    /**
     * Tap handler for contact rows. Rows flagged "2" (existing members) ignore taps. "0" becomes
     * "1" and is added to the strip; "1" becomes "0" and is removed from selectedList.
     */
    public ItemClickListener<ContactEntityAddress> itemClickListener = new ItemClickListener<ContactEntityAddress>() {
        @Override
        public void onItemClick(View itemView, int position, ContactEntityAddress contactEntityAddress) {
            if (!TextUtils.equals(contactEntityAddress.getIsMultiMuc(),"2")){
                // The rebind happens on the next layout pass, after the flag below has been
                // changed, so the row shows the new state.
                contactAdapter.notifyItemChanged(position);
                if (contactEntityAddress.getIsMultiMuc().equals("0")){
                    contactEntityAddress.setIsMultiMuc("1");
                    // The contact is added through selectedAdapter, which loadContacts built on
                    // selectedList; the count further down reads selectedList.
                    selectedAdapter.addItem(contactEntityAddress);
            }else if (contactEntityAddress.getIsMultiMuc().equals("1")){
                    contactEntityAddress.setIsMultiMuc("0");
                    // position 属于联系人列表，选中列表需用自己的下标
                    int selectedIndex = selectedList.indexOf(contactEntityAddress);
                    selectedList.remove(contactEntityAddress);
                    // indexOf gives -1 when the contact was not in the strip, and then no removal
                    // is notified.
                    if (selectedIndex >= 0) {
                        selectedAdapter.notifyItemRemoved(selectedIndex);
                    }

                }
                // With one or more chosen, the button is clickable, fully opaque and labelled with
                // the count, e.g. "(3)". With none, it is disabled, half transparent and the strip
                // is hidden.
                if (selectedList != null && selectedList.size() > 0){
                    createButton.setClickable(true);
                    createButton.setText(MultiInviteFragment.this.getResources().getString(R.string.multi_add_muc_ok) + "(" + selectedList.size() + ")");
                    createButton.setAlpha(1);
                    checkedRecycler.setVisibility(View.VISIBLE);
                }else {
                    createButton.setText(MultiInviteFragment.this.getResources().getString(R.string.multi_add_muc_ok));
                    createButton.setClickable(false);
                    createButton.setAlpha(0.5f);
                    checkedRecycler.setVisibility(View.GONE);
                }
                DebugLog.logErrorDefault("smack========createMulti=======reason=====" + selectedList.size());
            }

        }
    };

    /*刷新联系人和选中人列表*/
    public void deselectContact(ContactEntityAddress contact, String type) {

        // Rows are matched by equal user field, and only the first match is updated.
        // The "add" type leaves the flag alone and only triggers the rebind.
        for (int i = 0; i < contactAdapter.getItems().size(); i++) {
            // Section header rows carry no data, so they are skipped.
            if (contactAdapter.getItems().get(i).getData() != null){
                if (TextUtils.equals(contactAdapter.getItems().get(i).getData().getUser(), contact.getUser())){
                    if (TextUtils.equals(type, "add")) {
                    } else if (TextUtils.equals(type, "delete")) {
                        contactAdapter.getItems().get(i).getData().setIsMultiMuc("0");
                    }

                    // Rebinds the matched row so its check state follows the flag.
                    contactAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }


        // After the contact list, the strip and the button are updated for the same contact and
        // type.
        refreshSelectedView(contact, type);
    }


    /*加载人*/
    public final void loadContacts() {
        // Every stored contact is listed. Those whose user, before any "@", is a current member's
        // lowercased emp number are flagged "2", checking members only until the first match.
        searchList = ChatServices.getInstance().getChatDatabase().queryAll(ContactEntityAddress.class);
        // Each contact is compared with members only until the first match, because the flag is
        // the same whichever member matched.
        for (int i =0 ; i < searchList.size(); i++){
            for (int j = 0 ; j < multiGroupFriends.size(); j++){
                // split("@")[0] keeps the whole user when there is no "@". For example "ab12@host"
                // matches emp number "AB12", which lowercases to "ab12". The contact side is not
                // lowercased.
                if (TextUtils.equals(searchList.get(i).getUser().split("@")[0], multiGroupFriends.get(j).getEmpNo().toLowerCase())){
                    DebugLog.logErrorDefault("smack========createMulti=======reason=====" + searchList.get(i).getUser()+ "--" + multiGroupFriends.get(j).getEmpNo());
                    searchList.get(i).setIsMultiMuc("2");

                    break;
                }
            }
        }
        // The adapter receives the already-flagged list, so members show as "2" from the first
        // bind.
        setupContactList(searchList);

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(context);
        // The chosen-contacts strip scrolls sideways.
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        checkedRecycler.setLayoutManager(mLinearLayoutManager);
        DividerItemDecoration divider = new DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL);
        // The transparent drawable spaces the chips apart instead of drawing a line.
        divider.setDrawable(getResources().getDrawable(R.drawable.transparent_width_5dp));
        checkedRecycler.addItemDecoration(divider);
        // The strip adapter is built on selectedList.
        selectedAdapter = new SelectedAdapter(context, selectedList);
        checkedRecycler.setAdapter(selectedAdapter);
    }


    /**
     * For "add", appends the contact and scrolls to the last chip. For "delete", removes each chip
     * whose user equals the contact's. The button is then set as in the tap handler, but with the
     * group_setting_03 label; any other type only refreshes the button.
     */
    public final void refreshSelectedView(ContactEntityAddress contact, String type) {

        if (TextUtils.equals(type, "add")) {

            selectedAdapter.addItem(contact);
            // With 3 chosen, this scrolls to index 2, the chip just added.
            checkedRecycler.scrollToPosition(selectedList.size() - 1);
        } else if (TextUtils.equals(type, "delete")) {
            for (int i = 0; i < selectedList.size(); i++) {
                if (TextUtils.equals(selectedList.get(i).getUser(), contact.getUser())) {

                    // Removing and notifying at the same index keeps the adapter positions in line
                    // with the list.
                    selectedList.remove(i);
                    selectedAdapter.notifyItemRemoved(i);
                }
            }
        }
        if (selectedList != null && selectedList.size() > 0){
            createButton.setClickable(true);
            createButton.setText(MultiInviteFragment.this.getResources().getString(R.string.group_setting_03) + "(" + selectedList.size() + ")");
            createButton.setAlpha(1);
            checkedRecycler.setVisibility(View.VISIBLE);
        }else {
            createButton.setClickable(false);
            createButton.setText(MultiInviteFragment.this.getResources().getString(R.string.group_setting_03));
            createButton.setAlpha(0.5f);
            checkedRecycler.setVisibility(View.GONE);
        }


    }



    /**
     * Opens a one-to-one chat with jid and sends roomName as type "6" with clientKeys. Called once
     * for each chosen user from createMultiChatRoom. When no chat is returned, nothing is sent.
     */
    public final void sendVoiceInvite(final String jid) {
        final Chat chat = XmppManager.getInstance().createChat(jid);
        if (chat != null) {
            Observable.just(roomName)
                    .observeOn(Schedulers.io()).subscribe(new Action1<String>() {
                @Override
                public void call(String content_str) {
                    try {
                        // A failed send is only logged; there is no retry.
                        SmackExt.sendMessageVoice(chat, content_str, "6", clientKeys
                                , null,  null,null,DateUtils.utcNowIso()
                                , new MoreValueBean().toString());
                    } catch (Exception ex) {
                        DebugLog.logError(getClass(), "send message failure");
                    } finally {
                        // The chat is closed whether or not the send threw.
                        chat.close();
                    }
                }
            });
        }
    }

    /**
     * Sends content to the room of chatUser's chat jid as type "4", then builds a local
     * multi-notice ChatMessage. That message is saved to the chat database and posted on the
     * default EventBus.
     */
    public final void sendMultiNotice(final String content) {
        multiChat = XmppManager.getInstance().getMultiUserChat(chatUser.getChatJid());
        if (multiChat == null) {
            return;
        }

        Observable.just(content)
                .observeOn(Schedulers.io()).subscribe(new Action1<String>() {
            @Override
            public void call(String content_str) {
                try {

                    // One timestamp serves both the wire message and the stored copy; the stored
                    // datetime is its local formatted form.
                    String sendTime = DateUtils.utcNowIso();
                    SmackExt.sendMessage(multiChat, content_str, "4", clientKeys
                            , null,  null,null,sendTime
                            , new MoreValueBean().toString());

                    // These steps run only after the send returned; if it throws, nothing is saved
                    // or posted.
                    ChatMessage chatMessage = new ChatMessage(MessageType.MESSAGE_TYPE_MULTI_NOTICE.value(), true);
                    chatMessage.setMulti(true);
                    chatMessage.setSendOk(true);
                    chatMessage.setFriendNickname(chatUser.getFriendNickname());
                    chatMessage.setFriendUsername(chatUser.getFriendUsername());
                    chatMessage.setMeUsername(chatUser.getMeUsername());
                    chatMessage.setMeNickname(chatUser.getMeNickname());
                    chatMessage.setContent(content_str);
                    chatMessage.setMoreMsg(clientKeys);
                    chatMessage.setmSendTime(sendTime);
                    chatMessage.setDatetime(DateUtils.formatIsoToLocal(sendTime));
                    // The stored copy is marked sent and given status "2".
                    chatMessage.setMsgStatus("2");
                    ChatServices.getInstance().getChatDatabase().saveMessage(chatMessage);
                    EventBus.getDefault().post(chatMessage);
                } catch (Exception ex) {
                    DebugLog.logError(getClass(), "send message failure");
                }
            }
        });


    }

    /**
     * Creates a new adapter on the given list, shows it in the indexed view with dividers and
     * routes taps to itemClickListener. loadContacts calls it once per view.
     */
    public final void setupContactList(List<ContactEntityAddress> searchList) {
        contactAdapter = new ContactCheckAdapter(context, searchList);
        indexStickyView.setAdapter(contactAdapter);
        indexStickyView.addItemDecoration(new DividerDecoration(context));
        contactAdapter.setOnItemClickListener(itemClickListener);
    }





    @Override
    public void onClick(View view) {
        // Back pops this page, create submits the selection, and the search row opens the search
        // page.
        int id = view.getId();
        if (id == R.id.btn_back) {
            pop();

        } else if (id == R.id.tv_create) {

            String empNos = "";
            for (ContactEntityAddress enty: selectedList
                 ) {
                // A user with "@" keeps the part before it; a user without "@" is used whole. For
                // example "ab12@h" and "cd34" give "AB12,CD34,", and the trailing comma is cut
                // before the request.
                String empNo = enty.getUser().contains("@") ? enty.getUser().substring(0,enty.getUser().indexOf("@")) : enty.getUser();
                empNos += empNo.toUpperCase() + ",";
            }
            // An empty selection leaves the string empty, so no request is made.
            if (!TextUtils.isEmpty(empNos)){
                createMultiChatRoom(empNos.substring(0,empNos.length()-1));
            }

        }else if (id == R.id.ly_search) {
            MultiInviteSearchFragment searchFragment = new MultiInviteSearchFragment(selfFragment);
            Bundle bundle = new Bundle();
            // The search page receives both lists; when it returns, onSupportVisible re-derives
            // the flags from selectedList.
            bundle.putSerializable("SelectList",(Serializable) selectedList);
            bundle.putSerializable("SearchList",(Serializable) searchList);
            searchFragment.setArguments(bundle);
            start(searchFragment);
        }
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        selfFragment = this;
        // context must be set before loadContacts, which builds the adapters and the layout
        // manager with it.
        context = getContext();
        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(getResources().getString(R.string.multi_add_muc));
        createButton = (TextView) findViewById(R.id.tv_create);
        createButton.setOnClickListener(this);
        indexStickyView = (IndexStickyView) findViewById(R.id.select_index_sticky_view);
        // The arguments are read without null checks, so the opener must supply MultiGroupFriends,
        // roomId, roomName, isAdmin and ChatUser.
        multiGroupFriends = (List<GroupChatItemBean>) getArguments().getSerializable("MultiGroupFriends");
        roomId = getArguments().getString("roomId");
        roomName = getArguments().getString("roomName");
        isAdmin = getArguments().getString("isAdmin");
        // When the stored role id is empty, a fixed value is used in its place.
        String deptNo = TextUtils.isEmpty(AppPrefs.getRoleId()) ? "30567": AppPrefs.getRoleId();
        // Yields "empNo,empName,deptNo,app", with the four parts comma-joined in that order.
        clientKeys = AppPrefs.getEmpNo() + "," + AppPrefs.getEmpName() + "," + deptNo + ",app";
        chatUser = getArguments().getParcelable("ChatUser");

        // Created once here; shown only while the add request is running.
        progressDialog = new ProgressDialog(context);

        checkedRecycler = (MsgRecyclerView) findViewById(R.id.recycler_checked);
        lySearch = (LinearLayout) findViewById(R.id.ly_search);
        lySearch.setOnClickListener(this);

        DebugLog.logErrorDefault("smack========createMulti=======reason=====" + multiGroupFriends.size());
        // Runs last, because it needs indexStickyView, checkedRecycler, multiGroupFriends and
        // context already set.
        loadContacts();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // The first showing is skipped because onViewCreated has just loaded everything. Later
        // showings (e.g. back from the search page) rebuild every non-member flag from
        // selectedList, which the search fragment may have changed.
        if (initialized) {
            for (int i = 0; i < contactAdapter.getItems().size(); i++) {
                if (contactAdapter.getItems().get(i).getData() != null){
                    // Members keep "2". Every other row is reset to "0" and then set to "1" if its
                    // user appears in selectedList.
                    if (!TextUtils.equals(contactAdapter.getItems().get(i).getData().getIsMultiMuc(),"2")) {
                        contactAdapter.getItems().get(i).getData().setIsMultiMuc("0");
                    }
                        for (int j = 0 ; j < selectedList.size(); j++){
                            if (TextUtils.equals(contactAdapter.getItems().get(i).getData().getUser(), selectedList.get(j).getUser())){
                                contactAdapter.getItems().get(i).getData().setIsMultiMuc("1");
                            }
                        }
                    }
            }
            // Same button rules as in refreshSelectedView, applied to the rebuilt selection.
            if (selectedList != null && selectedList.size() > 0){
                createButton.setClickable(true);
                createButton.setText(MultiInviteFragment.this.getResources().getString(R.string.group_setting_03) + "(" + selectedList.size() + ")");
                createButton.setAlpha(1);
                checkedRecycler.setVisibility(View.VISIBLE);
            }else {
                createButton.setClickable(false);
                createButton.setText(MultiInviteFragment.this.getResources().getString(R.string.group_setting_03));
                createButton.setAlpha(0.5f);
                checkedRecycler.setVisibility(View.GONE);            }
            // Both adapters are fully rebound, since any flag or chip may have changed on the
            // search page.
            selectedAdapter.notifyDataSetChanged();
            contactAdapter.notifyDataSetChanged();
        } else {
            initialized = true;
        }

    }

    @Override
    public Object setLayout() {
        // The page layout resource this fragment inflates.
        return R.layout.multi_invite_friend_frg;
    }

    /**
     * Shows the chosen contacts as chips, each with an avatar, a name and a close icon that calls
     * deselectContact with "delete".
     */
    public class SelectedAdapter extends HeaderFooterAdapter<ContactEntityAddress> {

        public Context context;

        public SelectedAdapter(Context context, List<ContactEntityAddress> entities) {
            super(entities);
            this.context = context;
        }

        @Override
        public FixedViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // Inflated against parent without attaching, so the RecyclerView attaches the view
            // itself.
            View v = LayoutInflater.from(context).inflate(R.layout.msg_create_multi_chat_checked_item_frg, parent, false);
            return new SelectedViewHolder(v);
        }

        @Override
        public void bindItem(FixedViewHolder holder, int position, final ContactEntityAddress current, ContactEntityAddress next) {
            // bind view holder
            if (holder instanceof SelectedViewHolder) {
                SelectedViewHolder typedHolder = (SelectedViewHolder) holder;

                // A user without "@" is used whole. The avatar path uses the
                // lowercased part before "@", e.g. "AB12@host" gives "<imageDir>/ab12", and the
                // unmodified "AB12" is passed as well.
                String userPart = current.getUser().contains("@") ? current.getUser().substring(0, current.getUser().indexOf("@")) : current.getUser();
                // The avatar is looked up by the lowercased path in the image directory, with the
                // original id passed alongside it.
                ImageMemoryCache.getInstance(context.getApplicationContext()).displayWithLowercasePath(
                        FileUtils2.getImageDirectory() +
                                "/" + userPart.toLowerCase(),
                        typedHolder.avatarView,
                        requestOptions, userPart);
                // The chip shows the contact's name field.
                typedHolder.nicknameView.setText(current.getName());

                // The listener is set again on every bind, so it always holds the contact now
                // bound to this holder.
                typedHolder.closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deselectContact(current, "delete");
                    }
                });
            }
        }



        /**
         * Looks up the avatar, close icon and name views once per inflated chip.
         */
        public class SelectedViewHolder extends FixedViewHolder {

            public ImageView avatarView;
            public ImageView closeView;
            public TextView nicknameView;

            public SelectedViewHolder(View itemView) {
                super(itemView);
                avatarView = (ImageView) itemView.findViewById(R.id.iv_chat_avatar);
                closeView = (ImageView) itemView.findViewById(R.id.img_close);
                nicknameView = (TextView) itemView.findViewById(R.id.chat_friend_nickname);
            }
        }
    }

    /*添加成员到群聊*/
    public final void createMultiChatRoom(String empNos) {
        DebugLog.logDebugDefault("smack===multichat====="+empNos);
        DebugLog.logDebugDefault("smack===multichat====="+roomId);
        DebugLog.logDebugDefault("smack===multichat====="+ DateUtils.utcNowIso());
        // Shown before the request; the success, complete and error handlers each dismiss it.
        progressDialog.show();
        // Request fields: the function name, the own emp number as AdminNo, the comma-joined ids,
        // the room id, ActType "1" and the current time.
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("Func", "聊天业务-AppMessegeAddressBook-addEmpInMuc");
        params.put("AdminNo",AppPrefs.getEmpNo());
        params.put("EmpNos",empNos);
        params.put("RoomId",roomId);
        params.put("ActType","1");
        params.put("ActDate", DateUtils.utcNowIso());
        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(params);
        builder.setTag("YOUR_API_ID");
        // The request is sent encrypted, and the success handler decrypts the reply with
        // AesCipher.decryptResponse before parsing it.
        builder.setEncrypted(true);
        builder.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String response) {
                progressDialog.dismiss();
                try {
                    String result = AesCipher.decryptResponse(response);
                    DebugLog.logDebugDefault("smack===multichat====="+"listener1===" + result);
                    CommonResult commonResponse = JSON.parseObject(result, CommonResult.class);
                    // Only IsOK "1" goes on to the refresh and the invites; any other reply just
                    // ends with the dialog dismissed.
                    if (TextUtils.equals(commonResponse.getIsOK(),"1")) {
                        chatHost.refreshAfterChange();
                        //发送邀请
                        Observable.create(new Observable.OnSubscribe<VCard>() {
                            @Override
                            public void call(Subscriber<? super VCard> subscriber) {
                                String chineseNames ="";
                                String empNames = "";
                                String enNames = "";
                                for (ContactEntityAddress address: selectedList
                                        ) {
                                    sendVoiceInvite(address.getUser());
                                    // Each name is quoted and followed by "、"; the last separator
                                    // is cut below. With A and B chosen this gives "\"A\"、\"B\"".
                                    chineseNames = chineseNames + "\"" + address.getChineseName() + "\"" + "、";
                                    empNames = empNames + "\"" + address.getName() + "\"" + "、";
                                    enNames = enNames + "\"" + address.getEnName() + "\"" + "、";
                                }

                                JSONArray listForAlert=new JSONArray();
                                try {
                                    JSONObject jsob = new JSONObject();
                                    // Each field is "1", then the own quoted name, then the chosen
                                    // names, e.g. "1,\"Me\",\"A\"、\"B\"".
                                    jsob.put("ChineseName", "1" + "," + "\"" + AppPrefs.getChineseName() +"\"" + "," + chineseNames.substring(0,chineseNames.length()-1));
                                    jsob.put("EmpName","1" + "," + "\"" + AppPrefs.getEmpName() +"\"" + "," + empNames.substring(0,empNames.length()-1));
                                    jsob.put("EnName","1" + "," + "\"" + AppPrefs.getEnName() +"\"" + "," + enNames.substring(0,enNames.length()-1));
                                    listForAlert.put(jsob);
                                    // The notice content is the bare JSON object instead of a
                                    // one-element array.
                                    sendMultiNotice(jsob.toString());

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                // Emitted even if building the notice threw, so the settings step
                                // still runs.
                                subscriber.onNext(null);
                                subscriber.onCompleted();
                            }
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<VCard>() {
                            @Override
                            public void call(VCard talkTitleUpdateResponseList) {
                                // Admin levels "1" and "2" move on to GroupSettingFragment with
                                // the room id and name.
                                if (TextUtils.equals(isAdmin,"1") || TextUtils.equals(isAdmin,"2")) {
                                    GroupSettingFragment groupSettingFragment = new GroupSettingFragment(chatHost);
                                    Bundle data = new Bundle();
                                    data.putString("roomId", roomId);
                                    data.putString("roomName", roomName);
                                    groupSettingFragment.setArguments(data);
                                    start(groupSettingFragment);
                                }
                            }
                        });



                    }

                } catch (Exception e) {
                    // error occurred
                    e.printStackTrace();
                }
            }
        });

        // Dismisses the dialog when the request completes.
        builder.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {
                progressDialog.dismiss();
            }
        });

        // On a request error, the dialog is dismissed and nothing else happens.
        builder.setCallback(new ErrorCallback() {
            @Override
            public void onError(int code, String message) {
                progressDialog.dismiss();
            }
        });
        // Sends the request; all results arrive through the handlers set above.
        builder.build().post();
    }

}
