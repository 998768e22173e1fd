/*
 * Lets the group owner pick members of a group chat and remove them. The member list, room id,
 * room name and ChatUser come from the arguments, and the GroupChatFragment given to the
 * constructor is refreshed after a removal. Each tap flips a row's isMultiMuc flag between "0" and
 * "1" and adds the row to, or removes it from, mCheckList. The confirm button joins the checked
 * employee numbers and posts them to the server. Only after the server answers IsOK "1" does the
 * screen message each removed member, send and store a room notice, and pop.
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
import com.zentaria.dallas_core.util.toast.ToastUtils;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.adapter.CheckableDeleteAdapter;
import com.zentaria.dallas_mo.message.addressbook.IndexStickyViewDecoration;
import com.zentaria.dallas_mo.message.bean.GroupChatItemBean;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 *  @描述：删除群成员 (owner removes members of the group chat)
 */
@SuppressLint("ValidFragment")
public class MultiDeleteFriendFrgment extends DallasFragment implements View.OnClickListener {
    /**
     * Held so the group screen can reload its member list once a removal succeeds; it is set only
     * through the constructor.
     */
    private GroupChatFragment groupChatFragment;
    private Context mContext;
    private ProgressDialog dialog;
    private TextView tv_create;
    private IndexStickyView select_index_sticky_view;
    private CheckableDeleteAdapter mAdapter;
    private List<GroupChatItemBean> groupChatList;
    /**
     * moreMsg travels as extra data with every chat message from this screen: the employee number,
     * name, role id and the word app, comma-joined.
     */
    private String roomName = "", roomId = "", moreMsg = "";
    private MultiUserChat mChatMulti;
    private ChatUser mChatUser;
    /**
     * Checked members in tap order; this list, not the flags, decides who is removed and messaged.
     */
    private final List<GroupChatItemBean> mCheckList = new ArrayList<>();

    @SuppressLint("ValidFragment")
    public MultiDeleteFriendFrgment(GroupChatFragment frg) {
        this.groupChatFragment = frg;
    }

    @Override
    public Object setLayout() {
        return R.layout.multi_delete_friend_frg;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        mContext = getContext();
        Button btn_back = (Button) $(R.id.btn_back);
        btn_back.setOnClickListener(this);
        ((TextView) $(R.id.title)).setText(getResources().getString(R.string.multi_delete_muc));
        tv_create = (TextView) $(R.id.tv_create);
        tv_create.setOnClickListener(this);
        tv_create.setText(getResources().getString(R.string.group_setting_03));
        select_index_sticky_view = (IndexStickyView) $(R.id.select_index_sticky_view);
        // Arguments are read without a null check, so this screen expects to be opened with a
        // bundle holding these keys.
        groupChatList = (List<GroupChatItemBean>) getArguments().getSerializable("MultiGroupFriends");
        roomId = getArguments().getString("roomId");
        roomName = getArguments().getString("roomName");
        mChatUser = getArguments().getParcelable("ChatUser");
        // A fixed role id is used when none is stored.
        String roleId = TextUtils.isEmpty(DallasPreference.getRoleId()) ? "30567" : DallasPreference.getRoleId();
        moreMsg = DallasPreference.getEmpNo() + "," + DallasPreference.getEmpName() + "," + roleId + ",app";
        dialog = new ProgressDialog(mContext);
        initDatas();
    }

    /**
     * Everyone but the current user can be removed.
     */
    private void initDatas() {
        // Does nothing when the list is null or empty, leaving mAdapter unset and the view without
        // rows.
        if (groupChatList != null && groupChatList.size() > 0) {
            // Drops only the first member whose employee number equals the current user's,
            // ignoring case, so the owner can't select themselves.
            for (int i = 0; i < groupChatList.size(); i++) {
                if (groupChatList.get(i).getEmpNo().equalsIgnoreCase(DallasPreference.getEmpNo())) {
                    groupChatList.remove(i);
                    break;
                }
            }
            // Clears every flag first so no row starts checked, whatever the list carried in.
            for (GroupChatItemBean bean : groupChatList) {
                bean.setIsMultiMuc("0");
            }
            mAdapter = new CheckableDeleteAdapter(mContext, groupChatList);
            select_index_sticky_view.setAdapter(mAdapter);
            select_index_sticky_view.addItemDecoration(new IndexStickyViewDecoration(mContext));
            mAdapter.setOnItemClickListener(mContactItemClickListener);
        }
    }

    /**
     * Toggling keeps the flag and mCheckList in step. The button label gains the count, e.g. two
     * checked rows give the label followed by "(2)", and loses it again at zero.
     */
    OnItemClickListener<GroupChatItemBean> mContactItemClickListener = new OnItemClickListener<GroupChatItemBean>() {
        @Override
        public void onItemClick(View childView, int position, GroupChatItemBean item) {
            if (TextUtils.equals(item.getIsMultiMuc(), "1")) {
                item.setIsMultiMuc("0");
                mCheckList.remove(item);
            } else {
                item.setIsMultiMuc("1");
                mCheckList.add(item);
            }
            mAdapter.notifyDataSetChanged();
            if (mCheckList.size() > 0) {
                tv_create.setText(getResources().getString(R.string.group_setting_03) + "(" + mCheckList.size() + ")");
            } else {
                tv_create.setText(getResources().getString(R.string.group_setting_03));
            }
        }
    };

    /**
     * 将选中的成员移出群聊
     */
    private void deleteMultiMuc(String empNos) {
        // Posts the comma-joined employee numbers with ActType "2" and the current time, then
        // decrypts the reply. On IsOK "1" it refreshes the group screen, messages each checked
        // member, sends the room notice and pops; otherwise it shows the server's message and
        // stays. Failure and error only close the dialog, keeping the selection for another try.
        dialog.show();
        final WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("Func", "聊天业务-AppMessegeAddressBook-addEmpInMuc");
        map.put("AdminNo", DallasPreference.getEmpNo());
        map.put("EmpNos", empNos);
        map.put("RoomId", roomId);
        map.put("ActType", "2");
        map.put("ActDate", DateUtil.getISO8601Timestamp());
        RestClient.builder().params(map).apiid("ffff-1599178937488-10195227226-0151").isEncryption(true).success(new ISuccess() {
            @Override
            public void onSuccess(String response) {
                dialog.dismiss();
                try {
                    response = AES256Cipher.AES_Decode_Post_Default_Key(response);
                    LogUtils.d("smack===multichat=====delete===" + response);
                    CommonResult result = JSON.parseObject(response, CommonResult.class);
                    if (TextUtils.equals(result.getIsOK(), "1")) {
                        groupChatFragment.refreshData();
                        String chineseName = "", empName = "", enName = "";
                        // Each name is followed by 、, and the last one is cut off below. That
                        // relies on mCheckList being non-empty, which holds because onClick only
                        // calls this with at least one selection.
                        for (GroupChatItemBean bean : mCheckList) {
                            // each removed member is told with a direct message of type "7"
                            sendMsg(bean.getEmpNo());
                            chineseName = chineseName + "\"" + bean.getChineseName() + "\"、";
                            empName = empName + "\"" + bean.getEmpName() + "\"、";
                            enName = enName + "\"" + bean.getEnName() + "\"、";
                        }
                        // notice code 3: the removed members, then the one who removed them
                        JSONArray jsonArray = new JSONArray();
                        JSONObject childObject = new JSONObject();
                        // With members "A" and "B" checked and the current user "M", this value
                        // becomes 3,"A"、"B","M".
                        childObject.put("ChineseName", "3," + chineseName.substring(0, chineseName.length() - 1) + ",\"" + DallasPreference.getChineseName() + "\"");
                        childObject.put("EmpName", "3," + empName.substring(0, empName.length() - 1) + ",\"" + DallasPreference.getEmpName() + "\"");
                        childObject.put("EnName", "3," + enName.substring(0, enName.length() - 1) + ",\"" + DallasPreference.getEnName() + "\"");
                        jsonArray.put(childObject);
                        // Stripping the brackets turns the one-element array [{...}] into the bare
                        // object text that is sent.
                        sendMultiMsg(jsonArray.toString().replace("[", "").replace("]", ""));
                        // Popping doesn't wait for the background sends started above.
                        pop();
                    } else {
                        ToastUtils.showShort(mContext, result.getMsg());
                    }
                } catch (Exception e) {
                    // Any decoding, parsing or sending error is only printed; the dialog is
                    // already closed and the screen stays open.
                    e.printStackTrace();
                }
            }
        }).failure(new IFailure() {
            @Override
            public void onFailure() {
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
     * Sends the room name to one removed member as a type "7" message on an io thread, using the
     * lower-cased employee number as the chat address. The chat is closed in finally whether or
     * not the send succeeds; when createChat returns null, nothing is sent.
     */
    private void sendMsg(String empNo) {
        final Chat mChat = SmackManager.getInstance().createChat(empNo.toLowerCase());
        if (mChat != null) {
            Observable.just(roomName).observeOn(Schedulers.io()).subscribe(new Action1<String>() {
                @Override
                public void call(String mMsg) {
                    try {
                        SmackExt.sendMessageVoice(mChat, mMsg, "7", moreMsg, null, null, null, DateUtil.getISO8601Timestamp());
                    } catch (Exception e) {
                        LogUtils.e(getClass(), "send message failure");
                    } finally {
                        mChat.close();
                    }
                }
            });
        }
    }

    private void sendMultiMsg(String mMsg) {
        // Nothing is sent or stored when no room is obtained for the ChatUser's JID.
        mChatMulti = SmackManager.getInstance().getMultiChat(mChatUser.getChatJid());
        if (mChatMulti != null) {
            Observable.just(mMsg).observeOn(Schedulers.io()).subscribe(new Action1<String>() {
                @Override
                public void call(String mMsg) {
                    try {
                        String sendTime = DateUtil.getISO8601Timestamp();
                        // The notice goes out as a type "4" room message; the local copy below is
                        // built, saved and posted only if this send doesn't throw.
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
                        imMsg.setMsgStatus("2");
                        // The stored notice is then posted on the default EventBus for its
                        // subscribers.
                        DBHelper.getInstance().getSQLiteDB().save(imMsg);
                        EventBus.getDefault().post(imMsg);
                    } catch (Exception e) {
                        LogUtils.e(getClass(), "send message failure");
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            pop();
        } else if (id == R.id.tv_create) {
            // Builds an upper-cased, comma-joined list, e.g. a1 and b2 give "A1,B2" once the
            // trailing comma is cut; with nothing checked, no request is sent.
            String empNos = "";
            for (GroupChatItemBean bean : mCheckList) {
                empNos += bean.getEmpNo().toUpperCase() + ",";
            }
            if (!TextUtils.isEmpty(empNos)) {
                deleteMultiMuc(empNos.substring(0, empNos.length() - 1));
            }
        }
    }
}
