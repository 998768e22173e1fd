/*
 * Lets a group admin pick members of a group chat and remove them in one request. The member list
 * comes in through the fragment arguments, and the user's own entry is taken out of it. Tapping a
 * row toggles its isMultiMuc flag between "0" and "1" and adds the member to, or drops them from,
 * the horizontal strip backed by selectedMembers. The search screen gets this fragment and the
 * same lists; onSupportVisible re-syncs the row flags against the strip when the user comes back.
 * Confirming posts the emp nos to the server. On success it notifies the owning GroupChatFragment,
 * sends a group notice, and sends each removed member a direct message.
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

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.zentaria.dallas_core.bean.CommonResult;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatUser;
import com.zentaria.dallas_core.ui.view.indexstickyview.IndexStickyView;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.MsgRecyclerView;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.GroupChatItemBean;
import com.zentaria.dallas_mo.message.bean.MoreValueBean;

import app.chat.adapter2.GroupChatModeAdapter;
import app.contact.decoration.DividerDecoration;
import app.config.HorizontalAnimFragment;
import app.chat.service.ChatServices;
import app.util.DateUtils;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.net.callback.StringCallback;
import app.crypto.AesCipher;
import app.dialog.ConfirmDialog;
import app.util.file.FileUtils2;
import app.image.cache.ImageMemoryCache;
import app.log.DebugLog;
import app.prefs.AppPrefs;
import app.toast.ToastUtils;
import emoji.callback.ItemClickListener;
import app.chat.paging.FixedViewHolder;
import app.chat.paging.HeaderFooterAdapter;
import app.chat.invite.XmppManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Built through a constructor that takes the owning group chat screen, so the platform cannot
 * recreate it with a no-argument constructor; ValidFragment lint is suppressed for that reason.
 */
@SuppressLint("ValidFragment")
public class MultiDeleteFriendFragment extends HorizontalAnimFragment implements View.OnClickListener {

    private Button backButton;
    private TextView titleView;
    private TextView createButton;
    private LinearLayout searchLayout;
    private IndexStickyView indexStickyView;
    private GroupChatModeAdapter indexAdapter;
    /**
     * Full member list from the arguments; initRecycler removes the current user from it, and this
     * list is also the one handed to the search screen.
     */
    private List<GroupChatItemBean> multiGroupFriends;
    /**
     * roomId goes to the server request; roomName is the text of the per-member message in
     * sendVoice.
     */
    private String roomName = "", roomId = "";
    private MultiUserChat multiUserChat;
    /**
     * Avatar options for the strip: center-crop, then round the corners with radius 20.
     */
    private com.bumptech.glide.request.RequestOptions imageOptions = new com.bumptech.glide.request.RequestOptions().
            transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new com.bumptech.glide.load.resource.bitmap.RoundedCorners(20));
    private ProgressDialog progressDialog;
    /**
     * False until the first onSupportVisible, which only sets up the disabled button; every later
     * call re-syncs the list flags from selectedMembers.
     */
    private boolean resumed = false;
    /**
     * The current user's isAdmin value from the member list. It decides which rows can be tapped
     * and is also passed to GroupChatModeAdapter.
     */
    private String adminStatus = "";
    /**
     * Sender tag attached to every outgoing message, in the form empNo,empName,roleId,app.
     */
    private String senderInfo = "";
    private MultiDeleteFriendFragment fragment;
    private Context context;

    private ChatUser chatUser;


    private MsgRecyclerView recyclerView;
    /**
     * Members chosen for removal. It is the single list behind the strip adapter, the confirm
     * request, the notice names and the per-member messages.
     */
    private List<GroupChatItemBean> selectedMembers = new ArrayList<>();
    private MemberAdapter memberAdapter;
    /**
     * Told to refresh through refreshAfterChange once the server accepts the removal.
     */
    private GroupChatFragment callback;


    /**
     * Keeps the caller so the group chat screen can be refreshed after a successful removal.
     */
    @SuppressLint("ValidFragment")
    public MultiDeleteFriendFragment(GroupChatFragment callback) {
        this.callback = callback;
    }

    @Override
    public Object setLayout() {
        return R.layout.multi_delete_friend_frg;
    }

    /**
     * Runs both on first display and when the user returns from the search screen.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // Coming back: clear every row's flag, then set it again for any row whose emp no matches
        // a selected member, so picks made on the search screen show in the list.
        if (resumed) {
            for (int i = 0; i < indexAdapter.getItems().size(); i++) {
                if (indexAdapter.getItems().get(i).getData() != null) {
                    indexAdapter.getItems().get(i).getData().setIsMultiMuc("0");
                    for (int j = 0; j < selectedMembers.size(); j++) {
                        if (TextUtils.equals(indexAdapter.getItems().get(i).getData().getEmpNo(), selectedMembers.get(j).getEmpNo())) {
                            indexAdapter.getItems().get(i).getData().setIsMultiMuc("1");
                        }
                    }
                }
            }

            //选中的people数量大于0时，创建按钮可点击  否则，create按钮不可点击
            if (selectedMembers != null && selectedMembers.size() > 0) {
                // With n members selected the button reads as the label plus "(n)", for example
                // "(3)", is fully opaque, and the strip is shown.
                createButton.setClickable(true);
                createButton.setText(getResources().getString(R.string.group_setting_03) + "(" + selectedMembers.size() + ")");
                createButton.setAlpha(1f);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                createButton.setClickable(false);
                createButton.setText(getResources().getString(R.string.group_setting_03));
                createButton.setAlpha(0.5f);
                recyclerView.setVisibility(View.GONE);
            }
            memberAdapter.notifyDataSetChanged();
            indexAdapter.notifyDataSetChanged();
        } else {
            // First display: nothing is selected yet, so the button starts disabled and half
            // transparent; resumed is set so later visits take the sync branch.
            createButton.setClickable(false);
            createButton.setText(getResources().getString(R.string.group_setting_03));
            createButton.setAlpha(0.5f);
            resumed = true;
        }

    }

    @Override
    public void onBindView(Bundle savedInstanceState, View v) {
        fragment = this;
        // The context is cached here because the dialogs and adapters below are built from it.
        context = getContext();
        backButton = findView(R.id.btn_back);
        backButton.setOnClickListener(this);
        titleView = findView(R.id.title);
        titleView.setText(getResources().getString(R.string.multi_delete_muc));
        createButton = findView(R.id.tv_create);
        searchLayout = findView(R.id.ly_search);
        recyclerView = findView(R.id.recycler_checked);
        searchLayout.setOnClickListener(this);
        createButton.setOnClickListener(this);
        indexStickyView = findView(R.id.select_index_sticky_view);
        // The arguments must carry MultiGroupFriends, roomId, roomName and a ChatUser; sendNotice
        // later needs the ChatUser's chat jid.
        multiGroupFriends = (List<GroupChatItemBean>) getArguments().getSerializable("MultiGroupFriends");
        roomId = getArguments().getString("roomId");
        roomName = getArguments().getString("roomName");
        String tempRoleId = AppPrefs.getRoleId();
        // If no role id is stored, a fixed default role id is put into the sender tag.
        if (TextUtils.isEmpty(tempRoleId)) {
            tempRoleId = "30567";
        }
        // For example emp no E1, name Ann and the default role give "E1,Ann,30567,app".
        senderInfo = AppPrefs.getEmpNo() + "," + AppPrefs.getEmpName() + "," + tempRoleId + ",app";
        chatUser = getArguments().getParcelable("ChatUser");
        progressDialog = new ProgressDialog(context);
        DebugLog.logErrorDefault("smack========createMulti=======reason=====" + multiGroupFriends.size());
        // Must run after the views are found, because it fills indexStickyView and recyclerView
        // and removes the user's own entry.
        initRecycler();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            // Back just pops the fragment; nothing is sent.
            pop();
        } else if (id == R.id.tv_create) {
            //确认后提交选中的成员
            ConfirmDialog confirmDialog = new ConfirmDialog(context);
            confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    // Joins the selected emp nos with commas. For A and B it builds "A,B," and
                    // then drops the trailing comma to send "A,B".
                    String empNos = "";

                    for (GroupChatItemBean groupChatItemBean : selectedMembers) {
                        empNos += groupChatItemBean.getEmpNo() + ",";
                    }

                    // With no member selected the string stays empty and no request is sent.
                    if (!TextUtils.isEmpty(empNos)) {
                        addEmpsInMuc(empNos.substring(0, empNos.length() - 1));
                    }


                }

                @Override
                public void cancel() {


                }
            });
            confirmDialog.show();
        } else if (id == R.id.ly_search) {
            // The search screen gets this fragment plus both lists, so it can work on the same
            // selection.
            MultiForwardSearchFragment multiForwardSearchFragment = new MultiForwardSearchFragment(fragment);
            Bundle bundle = new Bundle();

            // Passed as the live list objects cast to Serializable.
            bundle.putSerializable("SelectList", (Serializable) selectedMembers);
            bundle.putSerializable("MultiGroupFriends", (Serializable) multiGroupFriends);
            multiForwardSearchFragment.setArguments(bundle);
            start(multiForwardSearchFragment);
        }
    }

    //选中这次点击的联系人后，返回时更新本地数据
    public void updateCheckedMember(GroupChatItemBean groupChatItemBean, String reason) {
        // For "delete" this clears the flag on the first row whose emp no equals the member's.
        // For "add" it only refreshes that row. It stops at the first match, then syncs the
        // selected strip.
        for (int j = 0; j < indexAdapter.getItems().size(); j++) {
            // Header rows have no data and are skipped.
            if (indexAdapter.getItems().get(j).getData() != null) {
                if (TextUtils.equals(indexAdapter.getItems().get(j).getData().getEmpNo(), groupChatItemBean.getEmpNo())) {
                    if (TextUtils.equals(reason, "add")) {
                    } else if (TextUtils.equals(reason, "delete")) {
                        indexAdapter.getItems().get(j).getData().setIsMultiMuc("0");
                    }

                    indexAdapter.notifyItemChanged(j);
                    break;
                }
            }
        }

        // Whatever the reason, the strip and the button are brought in line with the change.
        updateSelectedView(groupChatItemBean, reason);
    }

    /**
     * Strips the current user out of the list, builds the indexed list, then builds the selected
     * strip.
     */
    private void initRecycler() {
        //获取所有需要的数据并展示到视图上
        if (multiGroupFriends != null && multiGroupFriends.size() > 0) {
            for (int i = 0; i < multiGroupFriends.size(); i++) {
                // Emp nos are compared ignoring case. The user's own isAdmin is recorded before
                // the row is removed, and the loop stops at the first match, so at most one entry
                // is dropped.
                if (AppPrefs.getEmpNo().equalsIgnoreCase(multiGroupFriends.get(i).getEmpNo())) {
                    adminStatus = multiGroupFriends.get(i).getIsAdmin();
                    multiGroupFriends.remove(i);  //去除自己
                    break;
                }
            }
            // The indexed list, and with it indexAdapter, is only created when the member list is
            // non-empty.
            initIndex(multiGroupFriends);//得到索引
        }


        // The selected members scroll sideways, spaced by the transparent_width_5dp drawable.
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        androidx.recyclerview.widget.DividerItemDecoration itemDecoration = new androidx.recyclerview.widget.DividerItemDecoration(context, LinearLayout.HORIZONTAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.transparent_width_5dp));
        recyclerView.addItemDecoration(itemDecoration);
        // The strip adapter is built over selectedMembers itself, so changes made to that list and
        // then notified are what the strip shows.
        memberAdapter = new MemberAdapter(context, selectedMembers);
        recyclerView.setAdapter(memberAdapter);
    }

    //当用户进行选择和取消选中操作时，相对应的视图改变也特殊处理下
    private void updateSelectedView(GroupChatItemBean groupChatItemBean, String reason) {

        if (TextUtils.equals(reason, "add")) {
            //如果是添加reason add
            memberAdapter.addItem(groupChatItemBean);
            // Scrolls to the last position so the newly added member is in view.
            recyclerView.scrollToPosition(selectedMembers.size() - 1);
        } else if (TextUtils.equals(reason, "delete")) {
            //如果是取消
            for (int i = 0; i < selectedMembers.size(); i++) {
                // Removes each selected entry with a matching emp no and notifies the strip at the
                // index it had.
                if (TextUtils.equals(selectedMembers.get(i).getEmpNo(), groupChatItemBean.getEmpNo())) {
                    selectedMembers.remove(i);
                    memberAdapter.notifyItemRemoved(i);
                }
            }

        }

        //选中的people数量大于0时，创建按钮可点击  否则，create按钮不可点击
        if (selectedMembers != null && selectedMembers.size() > 0) {
            createButton.setClickable(true);
            createButton.setText(getResources().getString(R.string.group_setting_03) + "(" + selectedMembers.size() + ")");
            createButton.setAlpha(1f);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            createButton.setClickable(false);
            createButton.setText(getResources().getString(R.string.group_setting_03));
            createButton.setAlpha(0.5f);
            recyclerView.setVisibility(View.GONE);
        }


    }


    /**
     * Sends the removal request. The spinner is shown until the success, complete or error handler
     * dismisses it.
     */
    private void addEmpsInMuc(String empNos) {
        DebugLog.logDebugDefault("smack===multichat=====" + empNos);
        DebugLog.logDebugDefault("smack===multichat=====" + roomId);
        DebugLog.logDebugDefault("smack===multichat=====" + DateUtils.utcNowIso());
        progressDialog.show();
        // Request fields: operation name, acting admin's emp no, the comma-joined targets, the
        // room, action type "2" and a UTC ISO timestamp.
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("Func", "聊天业务-AppMessegeAddressBook-addEmpInMuc");
        params.put("AdminNo", AppPrefs.getEmpNo());
        params.put("EmpNos", empNos);
        params.put("RoomId", roomId);
        params.put("ActType", "2");
        params.put("ActDate", DateUtils.utcNowIso());
        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(params);
        // The request is sent encrypted, so the response is decrypted below before it is parsed.
        builder.setTag("YOUR_API_ID");
        builder.setEncrypted(true);
        builder.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String response) {
                progressDialog.dismiss();
                try {
                    // If decryption or JSON parsing throws, the catch at the end only prints the
                    // trace: no toast, and the fragment stays open.
                    response = AesCipher.decryptResponse(response);
                    DebugLog.logDebugDefault("smack===multichat=====listener1===" + response);
                    CommonResult commonResult = JSON.parseObject(response, CommonResult.class);
                    // isOK "1" means the server accepted the removal; any other value shows the
                    // server's msg as a toast.
                    if (TextUtils.equals(commonResult.getIsOK(), "1")) {

                        // Refreshes the group chat screen before any notices go out.
                        callback.refreshAfterChange();
                        // vCard lookups and the notice run on the io scheduler. The per-member
                        // messages then run on the main thread, after the notice step has
                        // finished.
                        rx.Observable.create(new rx.Observable.OnSubscribe<VCard>() {
                            @Override
                            public void call(rx.Subscriber<? super VCard> subscriber) {
                                VCard vCard = null;
                                String chineseName = "";
                                String empName = "";
                                String enName = "";
                                for (GroupChatItemBean groupChatItemBean : selectedMembers) {
                                    // The vCard is looked up by the lowercased emp no; members
                                    // without one are left out of the names.
                                    vCard = XmppManager.getInstance().getVCard(groupChatItemBean.getEmpNo().toLowerCase());
                                    if (vCard == null) {
                                        continue;
                                    }
                                    // Each name is quoted and followed by "、". For X and Y this
                                    // gives "\"X\"、\"Y\"、", and the last separator is cut below.
                                    chineseName += "\"" + SmackExt.getChinesename(vCard) + "\"、";
                                    empName += "\"" + SmackExt.getUsername(vCard) + "\"、";
                                    enName += "\"" + SmackExt.getEnname(vCard) + "\"、";
                                }

                                JSONArray jsonArray = null;
                                try {
                                    jsonArray = new JSONArray();
                                    JSONObject jsonObject = new JSONObject();
                                    // Each field is "3," then the removed names, a comma and the
                                    // current user's quoted name, for example 3,"X"、"Y","Me". If
                                    // no vCard was found the strings are empty, substring throws,
                                    // and the catch skips the notice.
                                    jsonObject.put("ChineseName", "3," + chineseName.substring(0, chineseName.length() - 1) + ",\"" + AppPrefs.getChineseName() + "\"");
                                    jsonObject.put("EmpName", "3," + empName.substring(0, empName.length() - 1) + ",\"" + AppPrefs.getEmpName() + "\"");
                                    jsonObject.put("EnName", "3," + enName.substring(0, enName.length() - 1) + ",\"" + AppPrefs.getEnName() + "\"");
                                    jsonArray.put(jsonObject);
                                    // The notice text is the array's single object "{...}".
                                    sendNotice(jsonObject.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Emits the last vCard read, which may be null; the subscriber
                                // ignores it and loops over selectedMembers instead.
                                subscriber.onNext(vCard);
                                subscriber.onCompleted();
                            }
                        }).subscribeOn(rx.schedulers.Schedulers.io())
                                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(new rx.functions.Action1<VCard>() {
                                    @Override
                                    public void call(VCard vCard) {
                                        // Each removed member gets a direct message carrying the
                                        // room name.
                                        for (GroupChatItemBean groupChatItemBean : selectedMembers) {
                                            DebugLog.logErrorDefault("smack=user0001==sendMultiMsg==groupChatItemBean.getEmpNo()===" + groupChatItemBean.getEmpNo());
                                            sendVoice(groupChatItemBean.getEmpNo());
                                        }
                                    }
                                });


                        // Pops right after subscribing, without waiting for the notice or the
                        // messages.
                        pop();
                    } else {
                        ToastUtils.showShort(context, commonResult.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // All three handlers dismiss the spinner, so it closes whichever path the request takes.
        builder.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {
                progressDialog.dismiss();
            }
        });
        builder.setCallback(new ErrorCallback() {
            @Override
            public void onError(int code, String message) {
                progressDialog.dismiss();
            }
        });
        builder.build().post();
    }



    /**
     * Adapter for the horizontal strip of selected members; each cell shows an avatar, a name and
     * a close icon.
     */
    public class MemberAdapter extends HeaderFooterAdapter<GroupChatItemBean> {

        private Context context;

        /**
         * The list passed in is the one the adapter renders; here that is selectedMembers.
         */
        public MemberAdapter(Context context, List<GroupChatItemBean> chatRooms) {
            super(chatRooms);
            this.context = context;
        }

        @Override
        public FixedViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(context).inflate(R.layout.msg_create_multi_chat_checked_item_frg, parent, false);
            return new MemberViewHolder(view);
        }

        @Override
        public void bindItem(FixedViewHolder holder, int position, final GroupChatItemBean item, GroupChatItemBean beforeItem) {
            if (holder instanceof MemberViewHolder) {
                MemberViewHolder memberVH = (MemberViewHolder) holder;
                // The avatar path is the avatar base directory plus "/" plus the lowercased emp
                // no, and the original emp no is passed along with it.
                ImageMemoryCache.getInstance(context.getApplicationContext()).displayWithLowercasePath(FileUtils2.getAvatarBasePath() + "/" + item.getEmpNo().toLowerCase(),
                        memberVH.getAvatarView(), imageOptions, item.getEmpNo());
                memberVH.getNicknameView().setText(item.getEmpName());
                // The close icon goes through updateCheckedMember, which both clears the list
                // row's flag and removes the member from the strip.
                memberVH.getCloseView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //点击删除
                        updateCheckedMember(item, "delete");
                    }
                });

            }
        }

        /**
         * Holds the avatar, close icon and name views of one strip cell.
         */
        public class MemberViewHolder extends FixedViewHolder {
            private ImageView avatarView, closeView;
            private TextView nicknameView;

            public MemberViewHolder(View itemView) {
                super(itemView);
                avatarView = itemView.findViewById(R.id.iv_chat_avatar);
                closeView = itemView.findViewById(R.id.img_close);
                nicknameView = itemView.findViewById(R.id.chat_friend_nickname);
            }

            public ImageView getAvatarView() {
                return avatarView;
            }

            public ImageView getCloseView() {
                return closeView;
            }

            public TextView getNicknameView() {
                return nicknameView;
            }
        }
    }

    /**
     * Sends one removed member a direct message whose content is the room name, with message type
     * "7".
     */
    private void sendVoice(final String empNo) {
        // The jid is the lowercased emp no, "@", and the XMPP service name; if no chat comes back,
        // nothing is sent.
        final Chat chat = XmppManager.getInstance().getChat(empNo.toLowerCase() + "@" + XmppManager.getServiceName());
        if (chat != null) {
            // observeOn moves the send onto the io scheduler.
            rx.Observable.just(roomName)
                    .observeOn(rx.schedulers.Schedulers.io())
                    .subscribe(new rx.functions.Action1<String>() {
                        @Override
                        public void call(String notice) {
                            try {
                                // A send error is only logged; the other members' sends go ahead
                                // regardless.
                                SmackExt.sendMessageVoice(chat, 
                                        notice,
                                        "7",
                                        senderInfo,
                                        null,
                                        null,
                                        null,
                                        DateUtils.utcNowIso(),
                                        new MoreValueBean().toString());
                            } catch (Exception e) {
                                DebugLog.logError(getClass(), "send message failure");
                            } finally {
                                // The chat is closed after each attempt, whether it succeeded or
                                // failed.
                                chat.close();
                            }
                        }
                    });
        }
    }

    /**
     * Posts the notice to the group with message type "4", stores a local copy, and broadcasts it.
     */
    private void sendNotice(final String notice) {
        // Looked up from the ChatUser's chat jid; if no group chat object is returned, the notice
        // is neither sent nor stored.
        multiUserChat = XmppManager.getInstance().getMultiUserChat(chatUser.getChatJid());
        if (multiUserChat != null) {
            // observeOn runs the send and the database write on the io scheduler.
            rx.Observable.just(notice).observeOn(rx.schedulers.Schedulers.io())
                    .subscribe(new rx.functions.Action1<String>() {
                        @Override
                        public void call(String notice) {
                            try {
                                String sendTime = DateUtils.utcNowIso();
                                // sendTime is captured once so the sent message and the stored
                                // copy share the same timestamp.
                                SmackExt.sendMessage(multiUserChat, notice, "4",
                                        senderInfo, null, null, null, sendTime, new MoreValueBean().toString());
                                // The local record is an outgoing multi-notice, already marked as
                                // sent with status "2".
                                ChatMessage msg = new ChatMessage(MessageType.MESSAGE_TYPE_MULTI_NOTICE.value(), true);
                                msg.setFriendNickname(chatUser.getFriendNickname());
                                msg.setFriendUsername(chatUser.getFriendUsername());
                                msg.setMeUsername(chatUser.getMeUsername());
                                msg.setMeNickname(chatUser.getMeNickname());
                                msg.setMoreMsg(senderInfo);
                                msg.setmSendTime(sendTime);
                                msg.setDatetime(DateUtils.formatIsoToLocal(sendTime));
                                msg.setMulti(true);
                                msg.setContent(notice);
                                msg.setSendOk(true);
                                msg.setMsgStatus("2");
                                // It is saved first, then posted on the default EventBus so any
                                // subscribed screen can show it. If sending throws, this step is
                                // skipped.
                                ChatServices.getInstance().getChatDatabase().saveMessage(msg);
                                org.greenrobot.eventbus.EventBus.getDefault().post(msg);
                            } catch (Exception e) {
                                DebugLog.logError(getClass(), "send message failure");
                            }
                        }
                    });
        }
    }

    /**
     * Builds the indexed list adapter; adminStatus goes in with the rows.
     */
    private void initIndex(List inlist) {
        indexAdapter = new GroupChatModeAdapter(context, inlist, adminStatus);
        indexStickyView.setAdapter(indexAdapter);
        indexStickyView.addItemDecoration(new DividerDecoration(context));
        // Row taps go to itemClickListener, which toggles selection.
        indexAdapter.setOnItemClickListener(itemClickListener);
    }

    /**
     * Toggles a row's selection, but only when the current user may remove that member.
     */
    private ItemClickListener<GroupChatItemBean> itemClickListener = new ItemClickListener<GroupChatItemBean>() {
        @Override
        public void onItemClick(View view, int position, GroupChatItemBean item) {
            // adminStatus "1" can select anyone. "2" can only select members whose isAdmin is "0".
            // Any other status makes the tap do nothing.
            if (TextUtils.equals("1", adminStatus) || (TextUtils.equals("2", adminStatus) && TextUtils.equals(item.getIsAdmin(), "0"))) {
                // The row is redrawn at the next layout pass, so it shows the flag set just below.
                indexAdapter.notifyItemChanged(position);
                // "0" means not selected: set "1" and add the member to the strip.
                if (item.getIsMultiMuc().equals("0")) {
                    item.setIsMultiMuc("1");

                    //当是选中状态是
                    memberAdapter.addItem(item);
                } else if (item.getIsMultiMuc().equals("1")) {
                    item.setIsMultiMuc("0");
                    // indexOf finds the member by equals; on -1 nothing is removed from the strip.
                    int stripIndex = selectedMembers.indexOf(item);
                    if (stripIndex >= 0) {
                        selectedMembers.remove(stripIndex);

                        //取消选中状态
                        memberAdapter.notifyItemRemoved(stripIndex);
                    }
                }

                //选中的people数量大于0时，创建按钮可点击  否则，create按钮不可点击
                if (selectedMembers != null && selectedMembers.size() > 0) {
                    // The same label plus "(n)" scheme as onSupportVisible, here using the
                    // multi_add_muc_ok string.
                    createButton.setClickable(true);
                    createButton.setText(getResources().getString(R.string.multi_add_muc_ok) + "(" + selectedMembers.size() + ")");
                    createButton.setAlpha(1f);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    createButton.setText(getResources().getString(R.string.multi_add_muc_ok));
                    createButton.setClickable(false);
                    createButton.setAlpha(0.5f);
                    recyclerView.setVisibility(View.GONE);
                }
                DebugLog.logErrorDefault("smack========createMulti=======reason=====" + selectedMembers.size());

            }
        }
    };
}
