/*
 * Lets the user confirm joining a group chat reached through a scanned QR code, then joins them
 * either directly or through an approval request. The fragment first fetches the room's info to
 * show its display name and avatar and to store its chat name in groupName, which the join button
 * needs. On join, queryMucInfo reads the room's join-control flag: "1" routes to applyGroupJoin,
 * which files a request and notifies the listed members one by one; any other value routes to
 * addMemberToMuc, which adds the user and then sends a group notice and opens the chat. All
 * requests share one progress dialog, and onDestroy restores the window's default brightness.
 */
package app.chat.ui;

import com.zentaria.dallas_core.smack.SmackExt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zentaria.dallas_core.bean.CommonResult;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatUser;
import com.zentaria.dallas_core.bean.msgbean.GroupFriendsBean;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.CnnStatusBean;
import com.zentaria.dallas_mo.message.bean.GroupBean;
import com.zentaria.dallas_mo.message.bean.MoreValueBean;
import com.zentaria.dallas_mo.message.bean.MucInfoBean;
import com.zentaria.dallas_mo.message.bean.MucInfoMemberItemBean;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import app.config.HorizontalAnimFragment;
import app.util.file.FileUtils2;
import app.prefs.AppPrefs;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.net.callback.StringCallback;
import app.chat.invite.XmppManager;
import app.image.cache.ImageMemoryCache;
import app.crypto.AesCipher;
import app.log.DebugLog;
import app.chat.service.ChatServices;
import app.util.DateUtils;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONObject;

public class MultiQrCodeConfirmFragment extends HorizontalAnimFragment implements View.OnClickListener {

    public String roomId = "";
    public Button backButton;
    public TextView groupNameView, joinMultiView, tipsView;
    public ImageView headImage;
    public Activity activity;
    public Context context;
    public MultiQrCodeConfirmFragment fragment;
    public ProgressDialog progressDialog;
    /**
     * Directory path built once per fragment instance from the "card" folder and the current
     * employee number in AppPrefs.
     */
    private String path = FileUtils2.getDir("card",
            AppPrefs.getEmpNo()).getPath();

    /**
     * CenterCrop runs before RoundedCorners, so the image is first cropped to fill the view and
     * then given 10-pixel corners; the same options serve both the cached avatar and the Glide
     * default image.
     */
    public RequestOptions imageOptions = new RequestOptions()
            .transform(new CenterCrop(),
                    new RoundedCorners(10));
    /**
     * groupName holds the room's chat name from the server, not the display name; it is the key
     * for getMultiUserChat and getJid, and staying empty blocks joining in onClick. empNo comes
     * from the arguments and is sent as the admin number when adding a member.
     */
    public String groupName = "",empNo = "",senderInfo ="";
    public MultiUserChat multiUserChat;
    /**
     * Filled by queryMucInfo only on the approval route, just before applyGroupJoin reads it to
     * notify each member.
     */
    public List<MucInfoMemberItemBean> members = new ArrayList<>();

    /**
     * Caches context, activity and this fragment before any view exists; later callbacks and the
     * anonymous inner classes read these fields instead of calling getContext or getActivity
     * again.
     */
    @Override
    public Object setLayout() {
        context = getContext();
        fragment = this;
        activity = getActivity();
        return R.layout.multi_qr_code_confirm_frg;
    }

    /**
     * Decrypts and parses the room-info response, then fills the header only when isOK is "1" and
     * the list has at least one entry. If decryption or parsing throws, the exception is only
     * printed and groupName stays empty, so the join button later shows a tip instead of joining.
     */
    private void showGroupInfo(String roomId, String isok) {
        try {
            isok = AesCipher.decryptResponse(isok);
            GroupFriendsBean friendsBean = com.alibaba.fastjson.JSON.parseObject(isok, GroupFriendsBean.class);
            if (TextUtils.equals(friendsBean.getIsOK(), "1") && friendsBean.getList() != null && friendsBean.getList().size() > 0) {
                groupName = friendsBean.getList().get(0).getName();
                groupNameView.setText(friendsBean.getList().get(0).getChineseName());
                // A joined room shows its cached avatar, looked up under the lowercased room name
                // in the avatar directory; a room not yet joined shows the fixed group drawable.
                if(isGroupJoined(roomId)){
                    ImageMemoryCache.getInstance(context.getApplicationContext())
                            .display(FileUtils2.getAvatarPath() + "/" + friendsBean.getList().get(0).getName().toLowerCase(), headImage, imageOptions,friendsBean.getList().get(0).getName());
                }else{
                    com.bumptech.glide.Glide.with(context).load(R.drawable.friends_group_list).apply(imageOptions).into(headImage);
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Posts an encrypted room-info request whose raw response goes straight to showGroupInfo; the
     * completion and error handlers do nothing, so a failed request leaves the header blank with
     * no message.
     */
    public final void loadGroupInfo(String groupId) {

        WeakHashMap<String, Object> options = new WeakHashMap<>();
        options.put("Func", "聊天业务-getMucInfoByRoomId");
        options.put("RoomId", groupId);
        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(options);
        builder.setTag("API_ID_GET_MUC_INFO");
        builder.setEncrypted(true);
        // The lambda captures groupId, so showGroupInfo checks membership for the room that was
        // requested even if roomId changes later.
        builder.setResponseHandler(am -> showGroupInfo(groupId, am));
        builder.setResultHandler(() -> {
        });
        builder.setCallback((i, s) -> {

        });
        builder.build().post();
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View v) {

        initViews();

    }

    /**
     * Runs from onBindView and must bind every view before loadGroupInfo, because the response
     * handler writes to groupNameView and headImage.
     */
    public final void initViews() {
        progressDialog = new ProgressDialog(context);
        backButton = (Button) findView(R.id.btn_back);
        groupNameView = (TextView) findView(R.id.tv_group_name);
        joinMultiView = (TextView) findView(R.id.tv_join_multi);
        headImage = (ImageView) findView(R.id.iv_head);
        tipsView = (TextView) findView(R.id.tv_tips);
        backButton.setOnClickListener(this);
        joinMultiView.setOnClickListener(this);
        // An empty stored phone is replaced by a fixed fallback so senderInfo always has four
        // comma-separated parts.
        String phone = TextUtils.isEmpty(AppPrefs.getPhone()) ? "30567" : AppPrefs.getPhone();
        // For employee E1 named Ann with phone 555 this gives "E1,Ann,555,app"; the string is
        // attached to every message this fragment sends and saved as the local message's extra
        // field.
        senderInfo = AppPrefs.getEmpNo() + "," + AppPrefs.getEmpName() + "," + phone + "," + "app";
        // The fragment expects "roomId" and "empNo" in its arguments; without arguments
        // getArguments returns null and this line throws.
        roomId = getArguments().getString("roomId");
        empNo = getArguments().getString("empNo");
        loadGroupInfo(roomId);

    }

    /**
     * Sends the fixed body "1" with message type "23" to one user over a one-to-one chat. If
     * XmppManager has no chat for the user, nothing is sent and nothing is reported.
     */
    public final void sendVoiceMessage(final String userId) {
        Chat chat = XmppManager.getInstance().getChat(userId);
        if (chat != null) {
            // The send runs on RxJava's io scheduler so the network call stays off the main
            // thread.
            rx.Observable.just("1")
                    .observeOn(rx.schedulers.Schedulers.io())
                    .subscribe(new rx.functions.Action1<String>() {
                        @Override
                        public void call(String msg) {
                            try {
                                SmackExt.sendMessageVoice(chat, msg, "23", senderInfo,
                                        null,
                                        null,
                                        null,
                                        DateUtils.utcNowIso(),
                                        new MoreValueBean().toString()
                                );
                            } catch (Exception e) {
                                DebugLog.logError(getClass(), "send message failure");
                            } finally {
                                // Closing in finally releases the chat whether or not the send
                                // threw; a failure is only logged.
                                chat.close();
                            }
                        }
                    });
        }
    }

    /**
     * Sends userId as the body of a type "4" message to the room named groupName, saves a copy
     * locally, and then leaves for the chat screen. With no MultiUserChat for groupName it returns
     * at once, so nothing is saved and the screen does not change.
     */
    public final void sendNoticeMessage(final String userId) {

        multiUserChat = XmppManager.getInstance().getMultiUserChat(groupName);
        if (multiUserChat == null) {
            return;
        }

        rx.Observable.just(userId)
                .observeOn(rx.schedulers.Schedulers.io())
                .subscribe(new rx.functions.Action1<String>() {
                    @Override
                    public void call(String msg) {
                        try {
                            // One UTC timestamp is reused for the sent message and the stored
                            // copy, so both carry the same send time.
                            String mSendTime = DateUtils.utcNowIso();

                            SmackExt.sendMessage(multiUserChat, msg, "4", senderInfo,
                                    null,
                                    null,
                                    null,
                                    mSendTime,
                                    new MoreValueBean().toString()
                            );

                            // The stored copy is marked as the user's own multi-chat notice, sent
                            // successfully, with status "2", so the chat list and chat screen can
                            // show it without waiting for the server to echo it.
                            ChatMessage pendingMessage = new ChatMessage(MessageType.MESSAGE_TYPE_MULTI_NOTICE.value(), true);
                            pendingMessage.setFriendNickname(AppPrefs.getEmpName());
                            pendingMessage.setFriendUsername(groupName);
                            pendingMessage.setMeUsername(AppPrefs.getEmpNo().toLowerCase());
                            pendingMessage.setMeNickname(AppPrefs.getEmpName());
                            pendingMessage.setMoreMsg(senderInfo);
                            //utc时间
                            pendingMessage.setmSendTime(mSendTime);
                            //local时间
                            pendingMessage.setDatetime(DateUtils.formatIsoToLocal(mSendTime));
                            pendingMessage.setMulti(true);
                            pendingMessage.setContent(msg);
                            pendingMessage.setSendOk(true);//消息是否发送成功
                            /*消息发送状态*/
                            pendingMessage.setMsgStatus("2");
                            //save
                            ChatServices.getInstance().getChatDatabase().saveMessage(pendingMessage);
                            //send event
                            EventBus.getDefault().post(pendingMessage);
                            // Navigation must run on the main thread because this callback runs on
                            // the io scheduler; pop closes this screen before the group chat opens
                            // through the fragment cached in setLayout.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pop();
                                    ChatUser chatUser = new ChatUser();
                                    chatUser.setMulti(true);
                                    chatUser.setChatJid(XmppManager.getInstance().getJid(groupName, true));
                                    chatUser.setFriendUsername(groupName);
                                    chatUser.setFriendNickname(AppPrefs.getEmpName());
                                    chatUser.setMeUsername(AppPrefs.getEmpNo().toLowerCase());
                                    chatUser.setMeNickname(AppPrefs.getEmpName());
                                    ChatLauncher.openChat(fragment, chatUser, null);
                                }
                            });

                        } catch (Exception e) {
                            DebugLog.logError(getClass(), "send message failure");
                        }
                    }
                });

    }

    //判断用户是不是已经加入群组
    public final boolean isGroupJoined(String roomid) {
        // Reads the cached group list JSON from AppPrefs; an empty or missing list means the user
        // counts as not joined.
        String groupList = AppPrefs.getGroupList();
        boolean isGroup = false;
        if (!TextUtils.isEmpty(groupList)){
            List<GroupBean> groupBeanList = com.alibaba.fastjson.JSON.parseArray(groupList, GroupBean.class);
            // fastjson can return null elements for null JSON entries; removing them keeps
            // getRoomid from being called on null in the loop.
            groupBeanList.removeAll(Collections.singleton(null));
            if (groupBeanList.size() > 0 && groupBeanList != null) {
                // The loop scans the whole list and returns true if any entry has the same room id
                // and an isFromOut value other than "10"; a match whose isFromOut is "10" does not
                // count as joined. roomid must be non-null because equals is called on it.
                for (int i = 0; i < groupBeanList.size(); i++) {
                    if(roomid.equals(groupBeanList.get(i).getRoomid()) && !TextUtils.equals(groupBeanList.get(i).getIsFromOut(),"10")) {
                        isGroup = true;
                    }
                }
            }
        }
        return isGroup;

    }

    /**
     * 设置亮度
     * brightness小于等于0时按1.0f计算,其余值除以255后使用
     * brightness为-1.0f,默认显示
     */
    public final void setScreenBrightness(Activity activity, float brightness) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        if (brightness == -1.0f) {
            lp.screenBrightness = -1.0f;
        } else {
            if (brightness <= 0) {
                brightness = 1.0f;
            }
            // For example 255 gives 1.0 (full brightness), 128 gives about 0.50, and 0 is first
            // raised to 1, giving about 0.0039.
            lp.screenBrightness = brightness / 255.0f;
        }
        window.setAttributes(lp);
    }

    /**
     * 利用接口申请入群
     */
    public final void applyGroupJoin(){
        WeakHashMap<String, Object> options = new WeakHashMap<>();
        options.put("Type","1");
        options.put("EmpNo", AppPrefs.getEmpNo());
        options.put("Roomid",roomId);
        options.put("Status","0");
        options.put("Operator",AppPrefs.getEmpNo());
        options.put("Func", "聊天业务-upGroupJoinApply");
        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(options);
        builder.setTag("API_ID_GROUP_JOIN_APPLY");
        builder.setEncrypted(true);
        builder.setResponseHandler(new StringCallback() {
                    @Override
                    public void onSuccess(String response) {
                        progressDialog.dismiss();
                        try{
                            String isok = AesCipher.decryptResponse(response);
                            DebugLog.logDebugDefault("smack===multichat=====listener1==="+isok);
                            CommonResult commonResult = com.alibaba.fastjson.JSON.parseObject(isok, CommonResult.class);
                            // On success the tip replaces the join button, so the user cannot send
                            // a second request from this screen, and each member listed by the
                            // server gets a one-to-one message.
                            if(TextUtils.equals(commonResult.getIsOK(),"1")){
                                tipsView.setText(context.getResources().getString(R.string.qr_code_join_multi_tips_01));
                                tipsView.setVisibility(View.VISIBLE);
                                joinMultiView.setVisibility(View.GONE);
                                // An empty or null members list just skips the notifications; the
                                // request itself has already succeeded.
                                if(members !=null && members.size()>0){
                                    for(int i = 0; i <members.size();i++){
                                        sendVoiceMessage(members.get(i).getEmpNo());
                                    }

                                }

                            }else{
                                progressDialog.dismiss();
                                Toast.makeText(context,commonResult.getMsg(),Toast.LENGTH_SHORT).show();
                            }


                        }catch (Exception e1){
                            e1.printStackTrace();
                        }

                    }
                });
        builder.setResultHandler(new CompleteCallback() {
                    @Override
                    public void onComplete() {
                        progressDialog.dismiss();
                    }
                });
        builder.setCallback(new ErrorCallback() {
                    @Override
                    public void onError(int i, String s) {
                        progressDialog.dismiss();
                    }
                });
        builder.build().post();

    }

    /**
     * 新增人员至群聊
     */
    public final void addMemberToMuc(){
        WeakHashMap<String, Object> options = new WeakHashMap<>();
        options.put("Func","聊天业务-AppMessegeAddressBook-addEmpInMuc");
        options.put("AdminNo", empNo);
        options.put("EmpNos", AppPrefs.getEmpNo());
        options.put("RoomId", roomId);
        options.put("ActType","1");
        options.put("ActDate", DateUtils.utcNowIso());
        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(options);
        builder.setTag("API_ID_ADD_EMP_IN_MUC");
        builder.setEncrypted(true);
        builder.setResponseHandler(new StringCallback() {
                    @Override
                    public void onSuccess(String response) {
                        progressDialog.dismiss();
                        try{
                            String isok = AesCipher.decryptResponse(response);
                            DebugLog.logDebugDefault("smack===multichat=====listener1==="+isok);
                            CommonResult commonResult = com.alibaba.fastjson.JSON.parseObject(isok, CommonResult.class);
                            if(TextUtils.equals(commonResult.getIsOK(),"1")){

                                //主页刷新群聊列表
                                EventBus.getDefault().post(new CnnStatusBean("ResetMsgHomeGroup",""));

                                //发送广播
                                rx.Observable
                                        .create(new rx.Observable.OnSubscribe<JSONArray>() {


                                            @Override
                                            public void call(rx.Subscriber<? super JSONArray> subscriber) {
                                                try {
                                                    JSONArray emps = new JSONArray();

                                                    JSONObject empItem = new JSONObject();

                                                    // Each name field holds a fixed "18," prefix
                                                    // followed by the name in double quotes, built from
                                                    // the user's stored names.
                                                    empItem.put("ChineseName", "18,\"" + AppPrefs.getChineseName() + "\"");
                                                    empItem.put("EmpName", "18,\"" + AppPrefs.getEmpName() + "\"");
                                                    empItem.put("EnName", "18,\"" + AppPrefs.getEnName() + "\"");
                                                    emps.put(empItem);

                                                    // Emits one array holding one object. If building
                                                    // the JSON throws, onNext is never called, so no
                                                    // notice is sent and the chat is not opened.
                                                    subscriber.onNext(emps);
                                                    subscriber.onCompleted();
                                                } catch (Exception e) {
                                                    e.printStackTrace();

                                                }
                                            }
                                        })
                                        .subscribeOn(rx.schedulers.Schedulers.io())
                                        .delay(2, TimeUnit.SECONDS)
                                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                        .subscribe(new rx.functions.Action1<JSONArray>() {
                                            @Override
                                            public void call(JSONArray emps) {

                                                progressDialog.dismiss();
                                                // Stripping the first and last character turns the
                                                // one-element array text into the text of its only
                                                // object: for [{"a":1}] (9 characters), substring(1,
                                                // 8) gives {"a":1}.
                                                sendNoticeMessage(emps.toString().substring(1, emps.toString().length() - 1));
                                            }
                                        });


                            }else{
                                progressDialog.dismiss();
                                Toast.makeText(context,commonResult.getMsg(),Toast.LENGTH_SHORT).show();
                            }


                        }catch (Exception e1){
                            e1.printStackTrace();
                        }

                    }
                });
        builder.setResultHandler(new CompleteCallback() {
                    @Override
                    public void onComplete() {
                        progressDialog.dismiss();
                    }
                });
        builder.setCallback(new ErrorCallback() {
                    @Override
                    public void onError(int i, String s) {
                        progressDialog.dismiss();
                    }
                });
        builder.build().post();

    }

    /**
     * 获取群成员信息
     */
    public final void queryMucInfo(){
        progressDialog.show();
        WeakHashMap<String, Object> options = new WeakHashMap<>();
        options.put("Func","聊天业务-getMucInfoByRoomId");
        options.put("RoomId",roomId);

        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(options);
        builder.setTag("API_ID_GET_MUC_INFO");
        builder.setEncrypted(true);
        builder.setResponseHandler(new StringCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try{
                            String isok = AesCipher.decryptResponse(response);
                            DebugLog.logDebugDefault("smack===multichat=====listener1==="+isok);
                            MucInfoBean mucInfoBean = com.alibaba.fastjson.JSON.parseObject(isok, MucInfoBean.class);
                            if(TextUtils.equals(mucInfoBean.getIsOK(),"1")){
                                // Only a first list entry whose join control is "1" leads to the
                                // approval request; an empty or missing list, or any other value,
                                // leads to adding the user directly.
                                if(mucInfoBean.getList() !=null && mucInfoBean.getList().size()>0 && mucInfoBean.getList().get(0).getJoinControl().equals("1")){//joinControl eq 1需走申请程序
                                    // members must be set before applyGroupJoin runs, because its
                                    // success handler notifies each of them.
                                    members = mucInfoBean.getList2();
                                    applyGroupJoin();

                                }else{
                                    addMemberToMuc();


                                }


                            }else{
                                progressDialog.dismiss();
                                Toast.makeText(context,mucInfoBean.getMsg(),Toast.LENGTH_SHORT).show();

                            }


                        }catch (Exception e1){
                            e1.printStackTrace();
                        }

                    }
                });
        builder.setResultHandler(new CompleteCallback() {
                    @Override
                    public void onComplete() {
                        progressDialog.dismiss();
                    }
                });
        builder.setCallback(new ErrorCallback() {
                    @Override
                    public void onError(int i, String s) {
                        progressDialog.dismiss();
                    }
                });
        builder.build().post();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            pop();
        } else if (id == R.id.tv_join_multi) {//加入群
            //判断群组是否一加入
            if(isGroupJoined(roomId)){
                Toast.makeText(context,context.getResources().getString(R.string.qr_code_join_multied),Toast.LENGTH_SHORT).show();
            }else{
                if(TextUtils.isEmpty(groupName)){
                    Toast.makeText(context,context.getResources().getString(R.string.qr_code_join_multi_tips_02),Toast.LENGTH_SHORT).show();
                }else{
                    queryMucInfo();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        setScreenBrightness(activity, -1.0f);
        super.onDestroy();
    }

}
