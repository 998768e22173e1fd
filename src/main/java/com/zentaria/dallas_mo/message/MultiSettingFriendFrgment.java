/*
 * Lets the current user pick exactly one other group member and, on confirmation, posts an
 * encrypted request that carries the user's own EmpNo as AdminNo and the chosen member's EmpNo for
 * the room. onBindView reads the member list, room and ChatUser from the arguments, then initDatas
 * drops the current user from the list and hands it to the adapter. A row click toggles a single
 * selection and records its index in flag, which onClick and the success handler both read. When
 * the server reports success, the parent chat is refreshed, and a notice naming the chosen member
 * is sent to the group, saved locally and broadcast before the page closes.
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
import com.zentaria.dallas_mo.message.adapter.CheckableDeleteAdapter;
import com.zentaria.dallas_mo.message.addressbook.IndexStickyViewDecoration;
import com.zentaria.dallas_mo.message.bean.GroupChatItemBean;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 *  @描述：群主设置
 */
@SuppressLint("ValidFragment")
public class MultiSettingFriendFrgment extends DallasFragment implements View.OnClickListener{
    /**
     * Parent chat page; its data is reloaded only after the server confirms the change.
     */
    private GroupChatFragment groupChatFragment;
    private Context mContext ;
    private ProgressDialog dialog;
    private Button btn_back;
    private TextView title,tv_create;
    private MultiSettingFriendFrgment frg;
    private IndexStickyView select_index_sticky_view;
    private CheckableDeleteAdapter mAdapter;
    private List<GroupChatItemBean> groupChatList;
    /**
     * moreMsg is built once in onBindView and attached unchanged to every notice this page sends.
     */
    private String roomName = "",roomId = "",moreMsg = "";
    /**
     * Looked up by chat JID each time a notice is sent; when it is null, no notice is sent or
     * saved.
     */
    private MultiUserChat mChatMulti;// 群聊
    private ChatUser mChatUser;
    private List<GroupChatItemBean> mCheckList = new ArrayList<>();
    /**
     * Index into groupChatList of the selected member, or -1 when none is selected; at most one
     * row can be selected at a time.
     */
    private int flag = -1;
    @SuppressLint("ValidFragment")
    public MultiSettingFriendFrgment(GroupChatFragment frg) {
        this.groupChatFragment = frg;
    }

    @Override
    public Object setLayout() {
        return R.layout.multi_setting_friend_frg;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        frg = this;
        mContext = getContext();
        btn_back = (Button) $(R.id.btn_back);
        btn_back.setOnClickListener(this);
        title = (TextView) $(R.id.title);
        title.setText(getResources().getString(R.string.multi_setting_mun));
        tv_create = (TextView) $(R.id.tv_create);
        tv_create.setOnClickListener(this);
        select_index_sticky_view = (IndexStickyView) $(R.id.select_index_sticky_view);
        // The arguments must carry "MultiGroupFriends", "roomId", "roomName" and a parcelable
        // "ChatUser"; the list read here is the same object the adapter later displays and the
        // click listener edits.
        groupChatList = (List<GroupChatItemBean>) getArguments().getSerializable("MultiGroupFriends");
        roomId = getArguments().getString("roomId");
        roomName = getArguments().getString("roomName");
        // A fixed role id stands in when no role id is stored in preferences.
        String roleId = TextUtils.isEmpty(DallasPreference.getRoleId())?"30567":DallasPreference.getRoleId();
        // For example, empNo "E1", name "Ann" and role "R" give "E1,Ann,R,app".
        moreMsg = DallasPreference.getEmpNo()+","+DallasPreference.getEmpName()+","+roleId+",app";
        mChatUser = getArguments().getParcelable("ChatUser");
        dialog = new ProgressDialog(mContext);

        LogUtils.e("smack========createMulti=======reason====="+groupChatList.size());
        initDatas();
    }

    /**
     * Removes only the first entry whose EmpNo equals the current user's, ignoring case, and stops
     * there. If the list is null or empty, no adapter is set, so no rows can be clicked.
     */
    private void initDatas() {
        if (groupChatList != null && groupChatList.size()>0){
            for (int i=0;i<groupChatList.size();i++){
                if (groupChatList.get(i).getEmpNo().equalsIgnoreCase(DallasPreference.getEmpNo())) {
                    groupChatList.remove(i);
                    break;
                }
            }
            setData(groupChatList);
        }
    }

    /**
     * Single-select toggle over the whole list. With rows A, B, C all at "0", clicking B sets B to
     * "1" and flag to 1, and A and C stay at "0". Clicking B again sets B to "0" and flag to -1.
     * Clicking C after B clears B, sets C to "1" and sets flag to 2.
     */
    OnItemClickListener<GroupChatItemBean> mContactItemClickListener = new OnItemClickListener<GroupChatItemBean>() {
        @Override
        public void onItemClick(View childView, int indexPosition, GroupChatItemBean item) {
            for (int i=0;i<groupChatList.size();i++){
                if (groupChatList.get(i).getEmpNo().equals(item.getEmpNo())){
                    if(groupChatList.get(i).getIsMultiMuc().equals("0")){
                        groupChatList.get(i).setIsMultiMuc("1");
                        flag = i;
                    }else{
                        flag = -1;
                        groupChatList.get(i).setIsMultiMuc("0");
                    }
                }else{
                    groupChatList.get(i).setIsMultiMuc("0");
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    };

    /**
     * The adapter receives the same list instance, so flag changes made by the click listener
     * appear after notifyDataSetChanged without building a new adapter.
     */
    private void setData(List<GroupChatItemBean> list){

        mAdapter = new CheckableDeleteAdapter(mContext, list);
        select_index_sticky_view.setAdapter(mAdapter);
        select_index_sticky_view.addItemDecoration(new IndexStickyViewDecoration(mContext));
        mAdapter.setOnItemClickListener(mContactItemClickListener);

    }

    /**
     * The progress dialog is dismissed on success, failure and error alike. On success the
     * response is decrypted and parsed, and only IsOK "1" triggers the refresh, the notice and
     * pop(). Any other result leaves the page open with no message, and exceptions are only
     * printed.
     */
    private void settingMultiMuc(String empNo){
        LogUtils.d("smack===multichat====="+empNo);
        LogUtils.d("smack===multichat====="+roomId);
        LogUtils.d("smack===multichat====="+DateUtil.getISO8601Timestamp());
        dialog.show();
        WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("Func","聊天业务-AppMessegeAddressBook-changeMucAdmin");
        map.put("AdminNo", DallasPreference.getEmpNo());
        map.put("EmpNo", empNo);
        map.put("RoomId", roomId);
        RestClient.builder()
                .params(map)
                .apiid("ffff-1599181845487-10195227226-0183")
                .isEncryption(true)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        dialog.dismiss();
                        try {
                            String urlDecodeResponsePost = AES256Cipher.AES_Decode_Post_Default_Key(response);
                            LogUtils.d("smack===multichat====="+"listener1==="+urlDecodeResponsePost);
                            CommonResult commonResult = JSON.parseObject(urlDecodeResponsePost, CommonResult.class);
                            if (TextUtils.equals(commonResult.getIsOK(),"1")){
                                // 刷新聊天框群信息物件
                                groupChatFragment.refreshData();
                                //发送群通知消息
                                JSONArray array = new JSONArray();
                                JSONObject jsonObject = new JSONObject();
                                // Each field value is prefixed with "2," and wrapped in quotes. A
                                // ChineseName of X becomes the string 2,"X".
                                jsonObject.put("ChineseName","2,\""+groupChatList.get(flag).getChineseName()+"\"");
                                jsonObject.put("EmpName","2,\""+groupChatList.get(flag).getEmpName()+"\"");
                                jsonObject.put("EnName","2,\""+groupChatList.get(flag).getEnName()+"\"");
                                array.put(jsonObject);
                                // The one-element array prints as [{...}]. Removing every '[' and
                                // ']' leaves the bare object text, which becomes the notice body.
                                sendMultiMsg(array.toString().replace("[","").replace("]",""));
                                pop();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        dialog.dismiss();
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        dialog.dismiss();
                    }
                })
                .build()
                .post();
    }

    /**
     * 发送群通知消息
     */
    private void sendMultiMsg(String message) {

        // Nothing is sent or stored unless the room's MultiUserChat is already known to
        // SmackManager.
        mChatMulti = SmackManager.getInstance().getMultiChat(mChatUser.getChatJid());

        if (mChatMulti != null) {
            // The send, the database write and the EventBus post all run on the io scheduler, so
            // none of them block the UI thread.
            Observable.just(message).observeOn(Schedulers.io())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String message) {
                            try {
                                // One timestamp is shared by the outgoing stanza and the local
                                // record, so both carry the same send time.
                                String sendTime = DateUtil.getISO8601Timestamp();

                                // Sent with type "4" and the same moreMsg; the remaining optional
                                // arguments are left null.
                                SmackExt.sendMessage(mChatMulti, message, "4", moreMsg,null,null,null,sendTime,null);

                                ChatMessage chatMessage = new ChatMessage(MessageType.MESSAGE_TYPE_MULTI_NOTICE.value(), true);
                                chatMessage.setFriendNickname(mChatUser.getFriendNickname());
                                chatMessage.setFriendUsername(mChatUser.getFriendUsername());
                                chatMessage.setMeUsername(mChatUser.getMeUsername());

                                chatMessage.setMeNickname(mChatUser.getMeNickname());
                                chatMessage.setMoreMsg(moreMsg);
                                chatMessage.setmSendTime(sendTime);
                                // The ISO-8601 send time is also stored in a converted string form
                                // as the displayed datetime.
                                String stringDate = DateUtil.ISO08601ToString(sendTime);
                                chatMessage.setDatetime(stringDate);

                                chatMessage.setMulti(true);
                                chatMessage.setContent(message);
                                chatMessage.setSendOk(true);
                                chatMessage.setMsgStatus("2");

                                // The message is saved before it is posted, so subscribers that
                                // receive the event can find it in the database.
                                DBHelper.getInstance().getSQLiteDB().save(chatMessage);
                                EventBus.getDefault().post(chatMessage);
                            } catch (Exception e) {
                                // A failed send or save is only logged; there is no retry and no
                                // message to the user.
                                LogUtils.e(getClass(), "send message failure");
                            }
                        }
                    });
        }
    }
    @Override
    public void onClick(View v) {
        // Back closes the page. The confirm button does nothing until a member has been selected
        // (flag is not -1).
        int id = v.getId();
        if (id == R.id.btn_back) {
            pop();
        } else if (id == R.id.tv_create) {
            if (flag != -1){
                String empNo = groupChatList.get(flag).getEmpNo();
                settingMultiMuc(empNo);
            }
        }
    }
}
