/*
 * Invites local contacts into an existing group chat room. onBindView reads the room, its current
 * members and the chat user from the arguments, then initDatas loads every stored contact and
 * marks members as unselectable. The item click listener toggles the rest in and out of
 * mCheckList, and the confirm button turns that list into a comma-joined id string for
 * addMultiMuc. If the encrypted request succeeds, each invitee gets a one-to-one message with the
 * room name, the room gets a notice naming inviter and invitees, and this page is replaced by
 * GroupSettingFragment.
 */
package com.zentaria.dallas_mo.message;

import com.zentaria.dallas_core.smack.SmackExt;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zentaria.dallas_core.bean.CommonResult;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatUser;
import com.zentaria.dallas_core.database.msgdatabase.DBHelper;
import com.zentaria.dallas_core.database.msgdatabase.util.DateUtil;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.net.RestClient;
import com.zentaria.dallas_core.net.callback.IError;
import com.zentaria.dallas_core.net.callback.IFailure;
import com.zentaria.dallas_core.net.callback.ISuccess;
import com.zentaria.dallas_core.smack.SmackManager;
import com.zentaria.dallas_core.ui.view.indexstickyview.IndexStickyView;
import com.zentaria.dallas_core.ui.view.indexstickyview.listener.OnItemClickListener;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.log.LogUtils;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.adapter.CheckableContactAdapter;
import com.zentaria.dallas_mo.message.addressbook.IndexStickyViewDecoration;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;
import com.zentaria.dallas_mo.message.bean.GroupChatItemBean;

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
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 群组邀请好友页面
 **/
@SuppressLint("ValidFragment")
public class MultiInviteFriendFrgment extends DallasFragment implements View.OnClickListener {
    private Context mContext;
    private Button btn_back;
    private TextView title, tv_create;
    private IndexStickyView select_index_sticky_view;
    /**
     * Members already in the room, passed in under "MultiGroupFriends"; used only to mark contacts
     * in initDatas.
     */
    private List<GroupChatItemBean> groupChatList;
    private ChatUser mChatUser;
    private ProgressDialog dialog;
    private MultiInviteFriendFrgment frg;
    private MultiUserChat mChatMulti;
    /**
     * roomId and roomName come from the arguments; moreMsg is the sender info attached to every
     * message this page sends.
     */
    private String roomName = "", roomId = "", moreMsg = "";
    private Chat mChat;
    /**
     * Refreshed after a successful invite and handed on to the GroupSettingFragment that replaces
     * this page.
     */
    private GroupChatFragment groupChatFragment;

    /**
     * Needs the group chat fragment at construction time, which is why the ValidFragment lint
     * check is suppressed for this non-default constructor.
     */
    @SuppressLint("ValidFragment")
    public MultiInviteFriendFrgment(GroupChatFragment frg) {
        this.groupChatFragment = frg;
    }

    @Override
    public Object setLayout() {
        return R.layout.multi_invite_friend_frg;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View root) {
        frg = this;
        mContext = getContext();
        btn_back = $(R.id.btn_back);
        btn_back.setOnClickListener(this);
        title = $(R.id.title);
        title.setText(getResources().getString(R.string.multi_add_muc));
        tv_create = $(R.id.tv_create);
        tv_create.setOnClickListener(this);
        select_index_sticky_view = $(R.id.select_index_sticky_view);
        // The arguments must hold "MultiGroupFriends", "roomId", "roomName" and "ChatUser"; a
        // missing list makes the size() call below throw.
        groupChatList = (List<GroupChatItemBean>) getArguments().getSerializable("MultiGroupFriends");
        roomId = getArguments().getString("roomId");
        roomName = getArguments().getString("roomName");
        // Uses a fixed role id when the stored one is empty.
        String empRoleId = TextUtils.isEmpty(DallasPreference.getRoleId()) ? "30567" : DallasPreference.getRoleId();
        // Gives "empNo,empName,roleId,app".
        moreMsg = DallasPreference.getEmpNo() + "," + DallasPreference.getEmpName() + "," + empRoleId+",app";
        mChatUser = getArguments().getParcelable("ChatUser");
        dialog = new ProgressDialog(mContext);
        LogUtils.e("smack========createMulti=======reason=====" + groupChatList.size());
        initDatas();
    }

    /**
     * 初始化联系人数据，已在群内的成员标记为不可选
     */
    private void initDatas() {
        // Every contact in the local database is listed, not only those who can be invited.
        List<ContactEntityAddress> mContactList = DBHelper.getInstance().getSQLiteDB().queryAll(ContactEntityAddress.class);
        for (int i = 0; i < mContactList.size(); i++) {
            for (int j = 0; j < groupChatList.size(); j++) {
                // Matching compares the part of the contact's user id before "@" with the
                // lowercased emp no.
                if (TextUtils.equals(mContactList.get(i).getUser().split("@")[0], groupChatList.get(j).getEmpNo().toLowerCase())) {
                    LogUtils.e("smack========createMulti=======reason=====" + mContactList.get(i).getUser() + "--" + groupChatList.get(j).getEmpNo());
                    // State "2" means already a member; the click listener ignores such rows, so
                    // they cannot be selected.
                    mContactList.get(i).setIsMultiMuc("2");
                    // Stops at the first matching member, because one match is enough to mark the
                    // contact.
                    break;
                }
            }
        }
        setData(mContactList);
    }

    /**
     * 设置联系人列表显示
     */
    private void setData(List<ContactEntityAddress> mList) {
        // The mAdapter field is declared further down. The click listener needs it to redraw a
        // toggled row.
        mAdapter = new CheckableContactAdapter(mContext, mList);
        select_index_sticky_view.setAdapter(mAdapter);
        select_index_sticky_view.addItemDecoration(new IndexStickyViewDecoration(mContext));
        mAdapter.setOnItemClickListener(mContactItemClickListener);
    }

    /**
     * 邀请选中的联系人加入群聊
     */
    private void addMultiMuc(String empNos) {
        LogUtils.d("smack===multichat=====" + empNos);
        LogUtils.d("smack===multichat=====" + roomId);
        LogUtils.d("smack===multichat=====" + DateUtil.getISO8601Timestamp());
        dialog.show();
        final WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("Func", "聊天业务-AppMessegeAddressBook-addEmpInMuc");
        map.put("AdminNo", DallasPreference.getEmpNo());
        map.put("EmpNos", empNos);
        map.put("RoomId", roomId);
        map.put("ActType", "1");
        map.put("ActDate", DateUtil.getISO8601Timestamp());
        // The request body is encrypted, and onSuccess has to decode the response with the same
        // cipher class before parsing it.
        RestClient.builder().params(map).apiid("ffff-1599178937488-10195227226-0151").isEncryption(true).success(new ISuccess() {
            @Override
            public void onSuccess(String response) {
                dialog.dismiss();
                try {
                    // A decode, parse or send exception is caught at the end of this callback and
                    // only printed, so the page stays open with nothing shown to the user.
                    response = AES256Cipher.AES_Decode_Post_Default_Key(response);
                    LogUtils.d("smack===multichat=====listener1===" + response);
                    CommonResult result = JSON.parseObject(response, CommonResult.class);
                    // Only an IsOK of "1" continues; any other value just leaves the dialog
                    // dismissed and the selection intact.
                    if (TextUtils.equals(result.getIsOK(), "1")) {
                        groupChatFragment.refreshData();
                        String chineseName = "", empName = "", enName = "";
                        // Reads the same mCheckList that onClick used to build empNos, so invitees
                        // get messages in the order they were selected.
                        for (ContactEntityAddress bean : mCheckList) {
                            sendMsg(bean.getUser());
                            // The user id is cut before "@" when present, as in the click handler.
                            String vcUser = bean.getUser().contains("@") ? bean.getUser().substring(0, bean.getUser().indexOf("@")) : bean.getUser();
                            VCard mVC = SmackManager.getInstance().getUserVCard(vcUser);
                            if (mVC != null) {
                                // A contact without a VCard still receives the one-to-one message
                                // but is left out of the notice names. Example: two found invitees
                                // A and B give "\"A\"、\"B\"、" before trimming.
                                chineseName = chineseName + "\"" + SmackExt.getChinesename(mVC) + "\"、";
                                empName = empName + "\"" + SmackExt.getUsername(mVC) + "\"、";
                                enName = enName + "\"" + SmackExt.getEnname(mVC) + "\"、";
                            }
                        }

                        JSONArray jsonArray = new JSONArray();
                        JSONObject childObject = new JSONObject();
                        // Each name list is the inviter first after a leading "1,", then the
                        // invitees; substring drops the trailing "、". If no VCard was found for
                        // anyone, the invitee part is left empty.
                        childObject.put("ChineseName", "1,\"" + DallasPreference.getChineseName() + "\"," + (chineseName.isEmpty() ? "" : chineseName.substring(0, chineseName.length() - 1)));
                        childObject.put("EmpName", "1,\"" + DallasPreference.getEmpName() + "\"," + (empName.isEmpty() ? "" : empName.substring(0, empName.length() - 1)));
                        childObject.put("EnName", "1,\"" + DallasPreference.getEnName() + "\"," + (enName.isEmpty() ? "" : enName.substring(0, enName.length() - 1)));
                        jsonArray.put(childObject);
                        // The replace calls strip every "[" and "]" from the text, including any
                        // inside names, so the one-element array becomes the bare object sent as
                        // the notice body.
                        sendMultiMsg(jsonArray.toString().replace("[", "").replace("]", ""));
                        GroupSettingFragment multiChatPageFragment = new GroupSettingFragment(groupChatFragment);
                        Bundle bundle = new Bundle();
                        bundle.putString("roomId", roomId);
                        bundle.putString("roomName", roomName);
                        multiChatPageFragment.setArguments(bundle);
                        // startWithPop removes this page from the stack while opening the settings
                        // page, so Back does not return to the invite list.
                        getSupportDelegate().startWithPop(multiChatPageFragment);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).failure(new IFailure() {
            @Override
            public void onFailure() {
                // Failure and error only close the dialog; the checked contacts remain, so the
                // user can press confirm again.
                dialog.dismiss();
            }
        }).error(new IError() {
            @Override
            public void onError(int code, String msg) {
                dialog.dismiss();
            }
        }).build().post();
    }

    /**
     * Opens a one-to-one chat with the invitee and sends the room name as type "6" with moreMsg.
     * When createChat returns null, nothing is sent and nothing is reported.
     */
    private void sendMsg(String user) {
        final Chat mChat = SmackManager.getInstance().createChat(user);
        if (mChat != null) {
            // just() emits on subscribe, and observeOn moves the send onto an io thread, off the
            // calling thread. The finally block closes the chat whether or not the send threw.
            Observable.just(roomName).observeOn(Schedulers.io()).subscribe(new Action1<String>() {
                @Override
                public void call(String mMsg) {
                    try {
                        SmackExt.sendMessageVoice(mChat, mMsg, "6", moreMsg, null, null, null, DateUtil.getISO8601Timestamp());
                    } catch (Exception e) {
                        LogUtils.e(getClass(), "send message failure");
                    } finally {
                        mChat.close();
                    }
                }
            });
        }
    }

    /**
     * Sends the notice to the room as type "4", then saves a copy locally and posts it on EventBus
     * so an open chat view can show it. When getMultiChat returns null, nothing is sent or saved.
     */
    private void sendMultiMsg(String mMsg) {
        mChatMulti = SmackManager.getInstance().getMultiChat(mChatUser.getChatJid());
        if (mChatMulti != null) {
            Observable.just(mMsg).observeOn(Schedulers.io()).subscribe(new Action1<String>() {
                @Override
                public void call(String mMsg) {
                    try {
                        // One timestamp serves as the wire send time, the stored mSendTime and the
                        // display datetime, so all three agree.
                        String sendTime = DateUtil.getISO8601Timestamp();
                        SmackExt.sendMessage(mChatMulti, mMsg, "4", moreMsg, null, null, null, sendTime, null);
                        ChatMessage imMsg = new ChatMessage(MessageType.MESSAGE_TYPE_MULTI_NOTICE.value(), true);
                        imMsg.setFriendNickname(mChatUser.getFriendNickname());
                        imMsg.setFriendUsername(mChatUser.getFriendUsername());
                        imMsg.setMeUsername(mChatUser.getMeUsername());
                        imMsg.setMeNickname(mChatUser.getMeNickname());
                        imMsg.setMoreMsg(moreMsg);
                        imMsg.setmSendTime(sendTime);
                        imMsg.setDatetime(DateUtil.ISO08601ToString(sendTime));
                        imMsg.setMulti(true);
                        imMsg.setContent(mMsg);
                        imMsg.setSendOk(true);
                        // The saved copy is flagged as sent with status "2" before anything
                        // confirms delivery; it is only saved if sendMessage did not throw.
                        imMsg.setMsgStatus("2");
                        DBHelper.getInstance().getSQLiteDB().save(imMsg);
                        EventBus.getDefault().post(imMsg);
                    } catch (Exception e) {
                        LogUtils.e(getClass(), "send message failure");
                    }
                }
            });
        }
    }

    private CheckableContactAdapter mAdapter;
    /**
     * Contacts currently ticked, in click order; filled by the item listener and read by onClick
     * and the success callback.
     */
    private List<ContactEntityAddress> mCheckList = new ArrayList<>();
    /**
     * Row state "0" is unselected, "1" is selected and "2" is already a member. A click flips
     * between "0" and "1" and adds or removes the contact in mCheckList to match.
     */
    OnItemClickListener<ContactEntityAddress> mContactItemClickListener = new OnItemClickListener<ContactEntityAddress>() {
        @Override
        public void onItemClick(View childView, int position, ContactEntityAddress content) {
            if (!TextUtils.equals(content.getIsMultiMuc(), "2")) {
                mAdapter.notifyItemChanged(position);
                if (content.getIsMultiMuc().equals("0")) {
                    content.setIsMultiMuc("1");
                    mCheckList.add(content);
                } else if (content.getIsMultiMuc().equals("1")) {
                    content.setIsMultiMuc("0");
                    mCheckList.remove(content);
                }
                if (mCheckList.size() > 0) {
                    tv_create.setClickable(true);
                    // The confirm label shows the count, for example "(3)" after three ticks, and
                    // the button becomes clickable again.
                    tv_create.setText(getResources().getString(R.string.multi_add_muc_ok) + "(" + mCheckList.size() + ")");
                } else {
                    tv_create.setText(getResources().getString(R.string.multi_add_muc_ok));
                    // At zero selections the count is dropped and the button is made unclickable.
                    tv_create.setClickable(false);
                }
                LogUtils.e("smack========createMulti=======reason=====" + mCheckList.size());
            }
        }
    };


    /**
     * Back pops this page. Confirm turns each selected user id into its uppercase part before "@".
     * For example, "ab12@host" and "cd34" give "AB12,CD34" once the trailing comma is cut.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            pop();
        } else if (id == R.id.tv_create) {
            String empNos = "";
            for (ContactEntityAddress bean : mCheckList) {
                empNos += (bean.getUser().contains("@") ? bean.getUser().substring(0, bean.getUser().indexOf("@")) : bean.getUser()).toUpperCase() + ",";
            }
            // setOnClickListener already made tv_create clickable before any selection, so this
            // check stops a request with an empty list.
            if (!TextUtils.isEmpty(empNos)) {
                addMultiMuc(empNos.substring(0, empNos.length() - 1));
            }
        }
    }
}
