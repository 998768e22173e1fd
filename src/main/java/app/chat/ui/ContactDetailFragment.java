/*
 * Shows a contact's profile page and drives the friend actions for it over HTTP and XMPP.
 * onViewCreated reads the target id, name, chat flag and nickname from the arguments and binds the
 * views. It then takes one of two paths: the id "warn" loads a fixed icon and a VCard name, and
 * any other id calls the user-info service, which queries the friend relation unless the id is the
 * current user's. Those responses set the submit button's text, and onClick later branches on that
 * text, so the label is the page's state. Successful friend requests and answers send a marker
 * string over the XMPP chat kept in the chat field.
 */
package app.chat.ui;

import com.zentaria.dallas_core.smack.SmackExt;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentaria.dallas_core.bean.CommonResult;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatRecord;
import com.zentaria.dallas_core.bean.msgbean.ChatUser;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.GetFriendRelation2;
import com.zentaria.dallas_mo.message.bean.MoreValueBean;
import com.zentaria.dallas_mo.message.bean.UserInfoBean;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import app.config.HorizontalAnimFragment;
import app.net.callback.ErrorCallback;
import app.net.callback.CompleteCallback;
import app.net.callback.StringCallback;
import app.http.NetworkRequest;
import app.chat.invite.XmppManager;
import app.common2.BitmapUtils;
import app.crypto.AesCipher;
import app.date.DateUtils;
import app.util.file.FileUtils2;
import app.log.DebugLog;
import app.prefs.AppPrefs;
import app.toast.ToastUtils;
import app.core.AppContexts;
import app.chat.service.ChatQueries;
import app.chat.service.msg.MessageTime;
import org.greenrobot.eventbus.EventBus;

import java.util.Date;
import java.util.WeakHashMap;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

/**
 * Acts as its own click listener; every public view field is null until bindViews has run, so the
 * loaders and handlers below depend on onViewCreated calling it first.
 */
public class ContactDetailFragment extends HorizontalAnimFragment implements View.OnClickListener {
    /*
     * 返回
     * */
    public Button btnBack;
    /**
     * 删除好友
     */
    public TextView removeFriendView;
    /**
     * 头像
     * */
    public ImageView avatarView;
    /*
     * 姓名
     * */
    public TextView nameView;
    /*
     * 工号
     * */
    public TextView eeidView;
    public LinearLayout lyMail;
    public LinearLayout lySubmit;
    /**
     * Nickname row, shown by fetchUserInfo only when the NickName argument is non-empty.
     */
    public LinearLayout lyNick;
    public TextView nickView;
    public TextView deptView;
    /*
     * 发起聊天 或者 加为好友
     * */
    public TextView submitView;
    /**
     * Secondary send-message row; for the user's own profile it opens startChatWithContact, for
     * anyone else ChatLauncher.openChatByIds.
     */
    public LinearLayout lySendMsg;
    /**
     * 发送消息按钮
     */
    public TextView sendMsgView;
    /**
     * 查询共同群聊
     */
    public TextView queryGroupView;
    /**
     * Button container, made visible in bindViews and not changed afterwards here.
     */
    public LinearLayout lyBtn;

    /**
     * 为"1"时，点击发送消息直接返回
     */
    public String chatFlag = "";
    public String nickName = "";
    /**
     * Shared by every avatar load on this page: crop to fill the view, then round the corners with
     * a 20-pixel radius.
     */
    public RequestOptions imageOptions = new RequestOptions()
            .transform(new CenterCrop(), new RoundedCorners(20));
    /**
     * Captured in onViewCreated and used for toasts and Glide; null before that.
     */
    public Context appContext;
    /**
     * Set to this in onViewCreated so anonymous Rx and network callbacks, where this would be the
     * callback object, can pass the fragment to ChatLauncher.
     */
    public ContactDetailFragment self;

    //要和哪个人聊天，默认是EEID
    public String empNo = "";
    /**
     * Display name from the "name" argument, passed on to the roster check and to the chat
     * screens.
     */
    public String displayName = "";
    /**
     * XMPP chat with the contact, looked up after a friend request or a friend response;
     * sendVoiceMessage does nothing while it is null.
     */
    public Chat chat;
    /**
     * Comma-joined "empNo,empName,roleId,app" built in onViewCreated and attached to each message
     * sent by sendVoiceMessage.
     */
    public String extraInfo = "";
    /**
     * Host activity captured in onViewCreated, used as the context for the failure toast in
     * sendFriendResponse.
     */
    public Activity hostActivity;

    /**
     * 添加好友
     *
     */
    public final void addFriend() {
        // Only when hasFriendInGroup returns true for the "Friends" group does the page send the
        // server application and lock the button; on false nothing changes and the label stays as
        // it was.
        boolean isSuccess = XmppManager.getInstance().hasFriendInGroup(empNo, displayName, "Friends");
        if (isSuccess) {
            sendAddFriendApply();
            // Changing the label also changes what onClick does next: with this text no branch
            // acts, and the button is made unclickable as well.
            submitView.setText(getResources().getString(R.string.other_request_sent));
            submitView.setClickable(false);
            submitView.setBackground(getResources().getDrawable(R.drawable.bg_gray_solid_15_rect));
            // The JID is the lower-cased id plus the XMPP domain, e.g. "AB123" becomes "ab123@"
            // followed by XmppManager.serverDomain.
            chat = XmppManager.getInstance().getChatByJid(empNo.toLowerCase() + "@" + XmppManager.serverDomain);
            if (chat != null) {
                // The marker string travels as a message through sendVoiceMessage, which needs the
                // chat looked up just above.
                sendVoiceMessage("#1234567890#");
            }
        }
    }

    /**
     * 　查询人员资料，包括头像，EN名，职称，部门等信息。
     *
     */
    public final void fetchUserInfo(final String empno, final String name) {
        // Request parameters: the service function name and the target id upper-cased; the builder
        // marks the request for encryption and the response is decrypted before parsing.
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("Func", "聊天业务-AppMessegeAddressBook-getUserInfo");
        params.put("EmpNo", empno.toUpperCase());
        NetworkRequest.newBuilder()
                .setParams(params)
                .setTag("ffff-1599184254300-10195227226-0218")
                .setEncrypted(true)
                .setResponseHandler(new StringCallback() {
                    @Override
                    public void onSuccess(String json) {
                        try {
                            // The response is AES-decrypted and parsed with fastjson; any
                            // exception from here on is printed and the views keep their bound
                            // defaults.
                            UserInfoBean data = com.alibaba.fastjson.JSON.parseObject(AesCipher.decryptResponse(json), UserInfoBean.class);
                            if (TextUtils.equals(data.getIsOK(), "1")) {
                                // An OK result with a null or empty list is treated as a server
                                // error, because the first list entry supplies the English name
                                // and department below.
                                if (data.getList() == null || data.getList().size() <= 0) {
                                    ToastUtils.showShort(appContext, AppContexts.getAppContext().getString(com.zentaria.dallas_core.R.string.server_error));
                                    return;
                                }

                                // Avatar cache file is the image cache directory plus the
                                // lower-cased id, e.g. ".../ab123".
                                String key = FileUtils2.getImageCacheDir() + "/" + empno.toLowerCase();
                                Bitmap bitmap = BitmapFactory.decodeFile(key);
                                // A cached bitmap is shown at once, and BitmapUtils.loadImage is
                                // still called in both branches so the avatar can refresh from its
                                // source.
                                if (bitmap != null) {
                                    com.bumptech.glide.Glide.with(appContext).load(bitmap).apply(imageOptions).into(avatarView);
                                    BitmapUtils.loadImage(empno, avatarView, imageOptions, appContext);
                                } else {
                                    BitmapUtils.loadImage(empno, avatarView, imageOptions, appContext);
                                }

                                // Equal names show once; otherwise the English name goes in
                                // brackets, e.g. name "Wei" with English name "David" shows
                                // "Wei(David)".
                                if (TextUtils.equals(name, data.getList().get(0).getEnName())) {
                                    nameView.setText(name + "");
                                } else {
                                    nameView.setText(name + "(" + data.getList().get(0).getEnName() + ")");
                                }


                                // Id line uses the upper-cased id after the localized label, e.g.
                                // "…: AB123".
                                eeidView.setText(getResources().getString(R.string.other_employee_number) + ": " + empno.toUpperCase());
                                deptView.setText(getResources().getString(R.string.department) + ": " + data.getList().get(0).getDeptName());


                                // Nickname comes only from the fragment arguments, not from this
                                // response.
                                if (TextUtils.isEmpty(nickName)) {
                                    lyNick.setVisibility(View.GONE);
                                } else {
                                    lyNick.setVisibility(View.VISIBLE);
                                    nickView.setText(": ".concat(nickName));
                                }


                                /*
                                 * 我们给自己发消息的话
                                 * */
                                if (empno.toLowerCase().equalsIgnoreCase(AppPrefs.getEmpNo().toLowerCase())) {
                                    //隐藏加好友
                                    lySubmit.setVisibility(View.GONE);
                                    //自己
                                    sendMsgView.setText(getResources().getString(R.string.other_send_a_message));
                                    // On the user's own profile the submit row is hidden and no
                                    // relation query is made, so the send-message row is the only
                                    // action offered.
                                    lySendMsg.setVisibility(View.VISIBLE);
                                } else {
                                    //显示查询群聊
                                    queryGroupView.setVisibility(View.VISIBLE);
                                    //朋友
                                    queryFriendRelation(AppPrefs.getEmpNo(), empno, name);

                                }


                            }

                        } catch (Exception e) {
                            // Exceptions are printed only, so a bad or undecryptable response
                            // leaves the page as bindViews set it up.
                            e.printStackTrace();
                        }

                    }
                })
                .setResultHandler(new CompleteCallback() {
                    @Override
                    public void onComplete() {
                    }
                })
                .setCallback(new ErrorCallback() {
                    @Override
                    public void onError(int code, String msg) {
                    }
                })
                .build().post();

    }

    // 加载普通用户信息
    public final void loadPersonInfo(String jid, String name) {
        // Both the JID and the display name go straight to fetchUserInfo, which does all the
        // loading and rendering.
        fetchUserInfo(jid, name);
    }

    /**
     * Looks up every view, hides the mail, nickname, group-query and remove-friend controls, and
     * routes the clickable ones to onClick; the loaders reveal what applies later.
     */
    public final void bindViews() {
        LinearLayout bg = findViewById(R.id.ll_content);
        btnBack = findViewById(R.id.btn_back);
        removeFriendView = findViewById(R.id.tv_remove_friend);
        avatarView = findViewById(R.id.iv_avatar);
        nameView = findViewById(R.id.tv_name);
        ImageView genderView = findViewById(R.id.iv_gender);
        eeidView = findViewById(R.id.tv_eeid);
        TextView mailView = findViewById(R.id.tv_mail);
        lySubmit = findViewById(R.id.ly_submit);
        deptView = findViewById(R.id.tv_dept);
        submitView = findViewById(R.id.summit);
        lySendMsg = findViewById(R.id.send_msg);
        sendMsgView = findViewById(R.id.tv_send_msg);
        lyMail = findViewById(R.id.ly_mail);
        lyNick = findViewById(R.id.ly_nick);
        nickView = findViewById(R.id.tv_nick);
        // These hidden defaults are what the page keeps if the user-info or relation request
        // fails.
        lyMail.setVisibility(View.GONE);
        lyNick.setVisibility(View.GONE);

        lyBtn = findViewById(R.id.ly_btn);

        TextView title = findViewById(R.id.title);
        title.setText(getResources().getString(R.string.other_personal_information));

        queryGroupView = findViewById(R.id.tv_query_group);

        // All five listeners go to this fragment, and onClick tells them apart by view id.
        submitView.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        lySendMsg.setOnClickListener(this);
        removeFriendView.setOnClickListener(this);
        queryGroupView.setOnClickListener(this);
        queryGroupView.setVisibility(View.GONE);
        removeFriendView.setVisibility(View.GONE);

        lyBtn.setVisibility(View.VISIBLE);


    }

    /**
     * Page for the "warn" id: a fixed icon, a submit label that makes onClick open the warn chat,
     * and a VCard lookup for the name.
     */
    public final void loadWarnProfile() {

        com.bumptech.glide.Glide.with(appContext)
                .load(R.mipmap.warn_icon)
                .apply(imageOptions)
                .into(avatarView);
        // Setting this label is what routes a submit click to openWarnChat.
        submitView.setText(getResources().getString(R.string.other_send_a_message));
        lySendMsg.setVisibility(View.GONE);
        rx.Observable.create(new rx.Observable.OnSubscribe<VCard>() {
            @Override
            public void call(rx.Subscriber<? super VCard> subscriber) {
                // A null VCard emits nothing and does not complete, so the subscriber below is
                // simply not called.
                VCard vCard = XmppManager.getInstance().getVCard(empNo);
                if (vCard == null) {
                    return;
                }
                // The VCard is fetched on the IO scheduler and delivered on the main thread, where
                // the views can be touched.
                subscriber.onNext(vCard);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<VCard>() {
                    @Override
                    public void call(VCard vCard) {
                        // The name is only overwritten when the VCard has an English name and
                        // the page is still shown.
                        if (vCard == null || TextUtils.isEmpty(SmackExt.getEnname(vCard)) || !isAdded()) {
                            return;
                        }
                        if (TextUtils.equals(SmackExt.getEnname(vCard), SmackExt.getUsername(vCard))) {
                            // Same format rule as fetchUserInfo, but with a space before the
                            // bracket, e.g. "Wei (David)".
                            nameView.setText(SmackExt.getUsername(vCard));
                        } else {
                            nameView.setText(SmackExt.getUsername(vCard) + " (" + SmackExt.getEnname(vCard) + ")");
                        }
                        // The id line becomes a fixed feature description instead of an employee
                        // number.
                        eeidView.setText(getResources().getString(R.string.other_warn_features));
                    }
                });
    }

    /**
     * Returns false for a null context or when there is no active network; otherwise reports
     * whether the active network is available.
     */
    public boolean isNetworkAvailable(Context context) {

        if (context != null) {

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if (networkInfo != null) {
                // getActiveNetworkInfo returns null when no network is active, which this check
                // turns into false.
                return networkInfo.isAvailable();
            }

        }
        return false;
    }

    /**
     * Looks up the roster entry for empNo off the main thread, then opens a chat on the main
     * thread; the event bus gets the integer 0 after either kind of launch.
     */
    public final void startChatWithContact() {
        rx.Observable.create(new rx.Observable.OnSubscribe<RosterEntry>() {
            @Override
            public void call(rx.Subscriber<? super RosterEntry> subscriber) {
                // A null entry is still emitted, so the subscriber always runs and picks the
                // fallback branch.
                RosterEntry roster = XmppManager.getInstance().getRosterEntry(empNo);
                subscriber.onNext(roster);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<RosterEntry>() {
                    @Override
                    public void call(RosterEntry entry) {
                        if (entry != null) {
                            // A roster hit opens the chat from that entry with the page's display
                            // name.
                            ChatLauncher.openChatFromRoster(self, entry, displayName);
                            EventBus.getDefault().post(0);
                        } else {
                            // Without a roster entry the chat is built with the current user on
                            // both sides: friend and own fields use the same lower-cased id and
                            // name.
                            ChatUser user = new ChatUser();
                            user.setChatJid(XmppManager.getInstance().getChatJid(AppPrefs.getEmpNo().toLowerCase(), false));
                            user.setFriendUsername(AppPrefs.getEmpNo().toLowerCase());
                            user.setFriendNickname(AppPrefs.getEmpName());
                            user.setMeUsername(AppPrefs.getEmpNo().toLowerCase());
                            user.setMeNickname(AppPrefs.getEmpName());
                            ChatLauncher.openChat(self, user, null);
                            EventBus.getDefault().post(0);
                        }
                    }
                });

    }

    public final void openWarnChat() {
        // Finds the stored record for the current user and the "warn" id and opens it; the record
        // is passed to ChatLauncher whether or not it was found.
        ChatRecord record = ChatQueries.findChatRecord(AppPrefs.getEmpNo().toLowerCase(), empNo);
        ChatLauncher.openChat(self, record, null);
        EventBus.getDefault().post(0);
    }


    /**
     * Sends the given string through SmackExt.sendMessageVoice on the current chat, with
     * extraInfo, the current UTC time in ISO form and an empty MoreValueBean.
     */
    public final void sendVoiceMessage(final String audioUrl) {
        if (chat != null) {
            // observeOn moves the send to the IO scheduler, so callers on the main thread are not
            // blocked by the network write.
            rx.Observable.just(audioUrl)
                    .observeOn(rx.schedulers.Schedulers.io())
                    .subscribe(new rx.functions.Action1<String>() {
                        @Override
                        public void call(String s) {
                            try {
                                SmackExt.sendMessageVoice(chat, s, "8", extraInfo, null, null, null, MessageTime.utcNowIso(), new MoreValueBean().toString());
                            } catch (Exception e) {
                                // Send failures are only logged; callers get no result back.
                                DebugLog.logError(this.getClass(), "send message failure");
                            }
                        }
                    });
        }
    }


    /**
     * Posts the friend application; the response is only decrypted and logged, so the button state
     * set in addFriend does not depend on it.
     */
    public final void sendAddFriendApply() {
        // 聊天业务-AppMessegeAddressBook-AddFriendApply

        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("Func", "聊天业务-AppMessegeAddressBook-AddFriendApply");
        // EmpNo is the contact being added, upper-cased, and FriendEmpNo is the current user, the
        // reverse of the parameter roles in sendFriendResponse.
        params.put("EmpNo", empNo.toUpperCase());
        params.put("FriendEmpNo", AppPrefs.getEmpNo());
        // Apply time is the device's current time in the "yyyy/MM/dd HH:mm:ss" pattern.
        params.put("ApplyTime", DateUtils.formatDate(new Date(), "yyyy/MM/dd HH:mm:ss"));

        NetworkRequest.newBuilder()
                .setParams(params)
                .setTag("ffff-1599180200019-10195227226-0166")
                .setResponseHandler(new StringCallback() {
                    @Override
                    public void onSuccess(String json) {
                        try {
                            DebugLog.logErrorDefault("smack========AddFriendApply====response==json==" + AesCipher.decryptResponse(json));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                })
                .setResultHandler(new CompleteCallback() {
                    @Override
                    public void onComplete() {
                    }
                })
                .setCallback(new ErrorCallback() {
                    @Override
                    public void onError(int code, String msg) {
                    }
                })
                .build().post();

    }


    /**
     * Answers the server about the friendship with this contact; Type "1" comes from
     * acceptFriendRequest and Type "2" from the remove-friend button.
     */
    public final void sendFriendResponse(final String Type) {

        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("Func", "框架-Account-agreeAddFriend");
        params.put("EmpNo", AppPrefs.getEmpNo());
        params.put("FriendNo", empNo);
        params.put("GroupName", "Friends");
        // GroupName is fixed to "Friends", matching the group addFriend checks.
        params.put("Type", Type);
        NetworkRequest.newBuilder()
                .setParams(params)
                .setTag("ffff-1709112337947-10195227226-0227")
                .setEncrypted(true)
                .setResponseHandler(new StringCallback() {
                    @Override
                    public void onSuccess(String json) {
                        try {
                            CommonResult data = com.alibaba.fastjson.JSON.parseObject(AesCipher.decryptResponse(json), CommonResult.class);
                            if (data != null) {

                                // On success the chat is looked up and the marker string sent
                                // first, for both types.
                                if (data.getIsOK().equals("1")) {
                                    chat = XmppManager.getInstance().getChatByJid(empNo.toLowerCase() + "@" + XmppManager.serverDomain);
                                    if (chat != null) {
                                        sendVoiceMessage("#12345678901#");
                                    }

                                    // Type "2" also drops the contact from the local roster, posts
                                    // a local message carrying the same marker, and closes the
                                    // page.
                                    if (TextUtils.equals(Type, "2")) {
                                        //从本地移除
                                        XmppManager.getInstance().removeFriend(empNo.toLowerCase());
                                        // The message is built with the agree-add type and the
                                        // second constructor argument true, then handed to
                                        // EventBus subscribers.
                                        ChatMessage message = new ChatMessage(MessageType.MESSAGE_TYPE_AGREE_ADD.value(), true);
                                        message.setContent("#12345678901#");
                                        EventBus.getDefault().post(message);
                                        pop();
                                    }
                                } else {
                                    // A non-OK answer shows the server's message; the + "" turns a
                                    // null message into the text "null" instead of throwing.
                                    Toast.makeText(hostActivity, data.getMsg() + "", Toast.LENGTH_SHORT).show();

                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                })
                .setResultHandler(new CompleteCallback() {
                    @Override
                    public void onComplete() {
                        ToastUtils.showShort(appContext, AppContexts.getAppContext().getString(com.zentaria.dallas_core.R.string.server_error));
                    }
                })
                .setCallback(new ErrorCallback() {
                    @Override
                    public void onError(int code, String msg) {
                        // Transport errors show the message passed to the error callback.
                        ToastUtils.showShort(appContext, msg);
                    }
                })
                .build().post();
    }

    /**
     * Asks the server how the two ids relate and sets the submit label and the two button rows
     * from the result; onClick then acts on that label.
     */
    public final void queryFriendRelation(String EmpNo1, String EmpNo2, String name) {
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("Func", "聊天业务-AppMessegeAddressBook-GetFriendRelation2");
        params.put("EmpNo1", EmpNo1);
        params.put("EmpNo2", EmpNo2);
        NetworkRequest.newBuilder()
                .setParams(params)
                .setTag("ffff-1599182584972-10195227226-0195")
                .setEncrypted(true)
                .setResponseHandler(new StringCallback() {
                    @Override
                    public void onSuccess(String json) {
                        try {
                            GetFriendRelation2 relation2 = com.alibaba.fastjson.JSON.parseObject(AesCipher.decryptResponse(json), GetFriendRelation2.class);
                            if (relation2 != null) {
                                if ("1".equals(relation2.getIsOK())) {
                                    // The stored add-friend flag "1" shows the send-message row;
                                    // any other value hides it, before the relation codes are
                                    // examined.
                                    if (TextUtils.equals(AppPrefs.getIsAddFriend(), "1")) {
                                        sendMsgView.setText(getResources().getString(R.string.chat_perinfo));
                                        lySendMsg.setVisibility(View.VISIBLE);
                                    } else {
                                        lySendMsg.setVisibility(View.GONE);
                                    }
                                    //没有任何关系
                                    if ("0".equals(relation2.getFriendRelation())) {
                                        // Without the add-friend flag a stranger gets no submit
                                        // row at all, so no friend request can be started from
                                        // this page.
                                        if (TextUtils.equals(AppPrefs.getIsAddFriend(), "1")) {
                                            submitView.setText(getResources().getString(R.string.contacts_add_contacts));
                                        } else {
                                            lySubmit.setVisibility(View.GONE);
                                        }

                                        return;
                                    }

                                    //1代表已经给对方发送了好友邀请
                                    if ("1".equals(relation2.getFriendRelation())) {
                                        // Request already sent: gray background and the
                                        // request-sent label, for which onClick takes no action.
                                        submitView.setText(getResources().getString(R.string.other_request_sent));
                                        submitView.setBackground(getResources().getDrawable(R.drawable.bg_gray_solid_15_rect));
                                        return;
                                    }
                                    //2代表对方给自己发送了好友邀请
                                    if ("2".equals(relation2.getFriendRelation())) {
                                        // This label routes the next submit click to
                                        // acceptFriendRequest.
                                        submitView.setText(getResources().getString(R.string.other_agree));
                                        return;
                                    }
                                    //3代表 好友
                                    if ("3".equals(relation2.getFriendRelation())) {
                                        //发起聊天
                                        submitView.setText(getResources().getString(R.string.other_send_a_message));
                                        // Friends: the submit button now opens the chat, the
                                        // secondary row is hidden to avoid two send buttons, and
                                        // removal is offered.
                                        lySendMsg.setVisibility(View.GONE);
                                        removeFriendView.setVisibility(View.VISIBLE);
                                    }


                                } else {
                                    // Relation codes other than "0" to "3" fall through and leave
                                    // the button as the layout defined it.
                                    ToastUtils.showShort(appContext, "" + relation2.getMsg());
                                }
                            } else {
                                ToastUtils.showShort(appContext, AppContexts.getAppContext().getString(com.zentaria.dallas_core.R.string.server_error));
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                })
                .setResultHandler(new CompleteCallback() {
                    @Override
                    public void onComplete() {
                        ToastUtils.showShort(appContext, AppContexts.getAppContext().getString(com.zentaria.dallas_core.R.string.server_error));
                    }
                })
                .setCallback(new ErrorCallback() {
                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.showShort(appContext, msg);
                    }
                })
                .build().post();

    }


    /**
     * Acts only when XmppManager already reports the contact as a friend; the button switches to
     * send-message before the server answer arrives.
     */
    public final void acceptFriendRequest() {
        boolean isFriend = XmppManager.getInstance().isFriend(empNo);
        if (isFriend) {
            submitView.setText(getResources().getString(R.string.other_send_a_message));
            submitView.setClickable(true);
            lySendMsg.setVisibility(View.GONE);
            // Type "1" keeps the page open, unlike Type "2", which pops it.
            sendFriendResponse("1");
        }

    }


    @Override
    public Object setLayout() {
        // Layout resource the base fragment inflates for this page.
        return R.layout.msg_per_info_frg;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        // Without a network the page closes at once and the arguments are never read.
        appContext = getContext();
        if (!isNetworkAvailable(appContext)) {
            pop();
            return;
        }
        hostActivity = getActivity();
        self = this;
        // Argument keys are case-sensitive: "empNo", "name", "ChatFlag" and "NickName".
        empNo = getArguments().getString("empNo");
        displayName = getArguments().getString("name");
        chatFlag = getArguments().getString("ChatFlag");
        nickName = getArguments().getString("NickName");

        // Views are bound first because both load paths write to them; the trim that follows turns
        // e.g. "ab123@host" into "ab123" and leaves an empty id as it is.
        bindViews();
        // 去掉 JID 中 "@" 之后的域名部分
        empNo = TextUtils.isEmpty(empNo) ? empNo : (empNo.contains("@") ? empNo.substring(0, empNo.indexOf("@")) : empNo);
        // An empty stored role id is replaced by a fixed default before it goes into extraInfo.
        String roleId = TextUtils.isEmpty(AppPrefs.getRoleId()) ? "30567" : AppPrefs.getRoleId();


        // e.g. own id "AB1", name "Ann", role "7" give "AB1,Ann,7,app".
        extraInfo = AppPrefs.getEmpNo() + "," + AppPrefs.getEmpName() + "," + roleId + "," + "app";
        // 是否是预警用户
        if (TextUtils.equals(empNo.toLowerCase(), "warn")) {
            // 显示预警头像
            loadWarnProfile();
        } else {
            // The warn check compares the lower-cased id, so "WARN" also takes the warn path.
            loadPersonInfo(empNo, displayName);
        }
    }

    @Override
    public void onClick(View v) {
        // Views are told apart by id; the submit button is further split by its current label.
        int id = v.getId();
        if (id == R.id.send_msg) {//点击发送消息按钮
            // The own id is compared case-insensitively, so the own profile opens the roster-based
            // chat and anyone else opens by id.
            if (empNo.equalsIgnoreCase(AppPrefs.getEmpNo().toLowerCase())) {
                startChatWithContact();
            } else {
                ChatLauncher.openChatByIds(self, empNo.toLowerCase(), displayName);
                //发起聊天单人
            }
        } else if (id == R.id.summit) {//点击发送消息

            // The label set by the loaders selects the action, so label strings and this dispatch
            // must stay in step.
            if (submitView.getText().equals(getResources().getString(R.string.other_send_a_message))) {
                // ChatFlag "1" returns to the previous page instead of opening a second chat.
                if (!TextUtils.isEmpty(chatFlag) && TextUtils.equals(chatFlag, "1")) {
                    pop();
                } else if (TextUtils.equals(empNo.toLowerCase(), "warn")) {
                    //点击预警
                    openWarnChat();
                } else {
                    //点击发送消息，进入单人聊天IM
                    startChatWithContact();
                }
            } else if (submitView.getText().equals(getResources().getString(R.string.contacts_add_contacts))) {

                // Add-contact label exists only after queryFriendRelation saw relation "0" with
                // the add-friend flag set.
                addFriend();

            } else if (submitView.getText().equals(getResources().getString(R.string.other_agree))) {
                // Agree label exists only after queryFriendRelation saw relation "2".
                acceptFriendRequest();

            } else {
                submitView.getText().equals(getResources().getString(R.string.other_request_sent));
            }


        } else if (id == R.id.btn_back) {
            pop();
        } else if (id == R.id.tv_query_group) {
            // Opens the common-groups page, passing the contact id upper-cased under
            // "FriendEmpNo".
            CommonGroupFragment commonGroupFragment = new CommonGroupFragment();
            Bundle bundle = new Bundle();
            bundle.putString("FriendEmpNo", empNo.toUpperCase());
            commonGroupFragment.setArguments(bundle);
            start(commonGroupFragment);
        } else if (id == R.id.tv_remove_friend) {
            // Removal is sent as a friend response of Type "2", whose success path removes the
            // roster entry and pops the page.
            sendFriendResponse("2");

        }
    }
}
