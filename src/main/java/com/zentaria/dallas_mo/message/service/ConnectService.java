/*
 * Keeps the chat connection and call overlay alive as an Android service, and turns incoming chat
 * events into system notifications. On start it registers or logs in to the XMPP account for the
 * stored employee number on an RxJava io thread, then reports the outcome on the main thread to
 * whichever static MessageFragment holders are non-null. Connection state changes arrive through
 * ConnectionStateListener and are re-posted on EventBus as CnnStatusBean. ChatMessage events
 * posted on EventBus are filtered by the notification setting, the no-disturb table and the stored
 * chat records. They are then rendered into localized preview text and shown as notifications. A
 * floating call view is shown or hidden through local broadcasts, and tapping it reopens the call
 * screen named by currentCallType.
 */
package com.zentaria.dallas_mo.message.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatRecord;
import com.zentaria.dallas_core.bean.msgbean.ChatUser;
import com.zentaria.dallas_core.bean.msgbean.LoginResult;
import com.zentaria.dallas_core.bean.msgbean.NoDisturbing;
import com.zentaria.dallas_core.bean.msgbean.User;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_mo.MoApplication;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.agora.AgoraVoiceActivity;
import com.zentaria.dallas_mo.agora.GroupAudioActivity;
import com.zentaria.dallas_mo.agora.GroupVideoActivity;
import com.zentaria.dallas_mo.linphone.VoiceActivity;
import com.zentaria.dallas_mo.linphone.VoiceFloatingView;
import com.zentaria.dallas_mo.message.bean.CnnStatusBean;
import com.zentaria.dallas_mo.message.bean.GroupBean;
import com.zentaria.dallas_mo.message.bean.IportalBean;
import com.zentaria.dallas_mo.message.bean.LanguageTypeBean;
import com.zentaria.dallas_mo.message.bean.ServiceBean;
import com.zentaria.dallas_mo.message.bean.WordChainInsResultBean;

import androidx.core.app.NotificationCompat;

import app.common.BooleanConstants;
import app.chat.service.ChatQueries;
import app.chat.service.ChatServices;
import app.lib.core.data.chat.util.DateTimeUtils;
import app.common2.AppUtils;
import app.log.DebugLog;
import app.prefs.AppPrefs;
import app.util2.DateUtils;
import app.toast.ToastUtils;
import app.chat.invite.ConnectionStateListener;
import app.chat.invite.XmppManager;
import app.callrecord.LinPhoneManager;
import app.chat.ui.MessageFragment;
import app.chat.ui.SearchResultListener;
import app.crash2.ExceptionReporter;

import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.functions.Func1;

public class ConnectService extends Service implements ConnectionStateListener.ConnectionCallback {

    /**
     * Group metadata parsed from AppPrefs group data, with null entries stripped. It is reloaded
     * in onCreate and on a ServiceBean update, and getGroupDisplayName reads it; it stays null if
     * no group data was ever stored.
     */
    public List<GroupBean> groupList;

    /**
     * Static flag that is true from onCreate until onDestroy, so other code can tell whether an
     * instance is alive.
     */
    public static boolean running;
    /**
     * Created in onCreate and set to null in onDestroy; the broadcast receiver and the click
     * listener assume it is non-null while the service runs.
     */
    public VoiceFloatingView floatingView = null;

    /**
     * Local broadcast actions handled by floatingReceiver; both are added to the same IntentFilter
     * in onCreate.
     */
    public static String actionShowFloating = "action_show_floating";
    public static String actionDismissFloating = "action_dismiss_floating";
    /** The minimised call screen: "Voice", "GroupAudio" or "GroupVideo" (set by the call activities). */
    public static String currentCallType;
    /**
     * Cleared by a successful login through setLoginPending; nothing in this class sets it to
     * true.
     */
    public boolean loginPending;

    @Override
    public void onStateChanged(String cnnStatus, String des) {
        // Receives XMPP connection state changes once onStartCommand has installed this service as
        // ConnectionStateListener.callback.
        Log.d("werasf","des:" + des);
        DebugLog.logErrorDefault("smack===ConnectService====cnnStatus====" + cnnStatus);
        cnnStatus.equals("connectionClosedOnErrorReConnect");
        // The status and description are wrapped and broadcast on EventBus, so any registered
        // subscriber, UI included, learns of state changes without holding a reference to the
        // service.
        CnnStatusBean cnnStatusBean = new CnnStatusBean(cnnStatus, des);
        EventBus.getDefault().post(cnnStatusBean);
    }

    // 创建前台服务通知
    public final Notification buildForegroundNotification() {
        // On API 26 and later a notification must name an existing channel, so the channel is
        // created before the builder below refers to the same id.
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "notification_keep_live_nosound";
            NotificationChannel channel = new NotificationChannel(channelId, "system", NotificationManager.IMPORTANCE_DEFAULT);
            // Clearing the sound makes the persistent foreground notification silent even though
            // its importance is the default level.
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
        }

        int mNotificationIcon = R.mipmap.logo;
        // On releases before API 26 the channel id is ignored by the builder and no channel is
        // created.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,"notification_keep_live_nosound");
        builder.setContentTitle(getResources().getString(R.string.app_name));
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(false);
        builder.setSmallIcon(mNotificationIcon);
        return builder.build();
    }



    /**
     * Linear scan over all stored chat records, returning the first whose friend username equals
     * the message's, or null when none matches. A null result suppresses the notification in the
     * ChatMessage handler.
     */
    public final ChatRecord findChatRecord(ChatMessage message) {
        List<ChatRecord> chatRecords = ChatQueries.listChatRecords();
        for (ChatRecord chatRecord : chatRecords) {
            if (chatRecord.getFriendUsername().equals(message.getFriendUsername())) {
                return chatRecord;
            }
        }

        return null;
    }


    /**
     * Produces the preview text for a notification from the message type. Media and link types map
     * to fixed localized strings, and text and recall messages keep msg. Types not listed below
     * also fall through to the unchanged msg.
     */
    public final String buildMessageText(String msg, int type, ChatMessage message, String from) {
        String content = msg;
        if (type == MessageType.MESSAGE_TYPE_TEXT.value()) {
            content = msg;
        } else if (type == MessageType.MESSAGE_TYPE_FILE.value()) {
            content = getApplicationContext().getResources().getString(R.string.chat_file);
        } else if (type == MessageType.MESSAGE_TYPE_IMAGE.value()) {
            content = getApplicationContext().getResources().getString(R.string.chat_picture);
        } else if (type == MessageType.MESSAGE_TYPE_VOICE.value()) {
            content = getApplicationContext().getResources().getString(R.string.chat_voice);
        } else if (type == MessageType.MESSAGE_TYPE_MULTI_NOTICE.value()) {
            // A multi-notice body beginning with a brace is treated as JSON carrying one comma
            // list per language; any other body is already the comma list itself.
            if (msg.startsWith("{")) {
                LanguageTypeBean typeBean = JSON.parseObject(msg, LanguageTypeBean.class);
                // The list is chosen by the app language: English uses the English name,
                // TraditionalChinese the emp-name field, and everything else, SimplifiedChinese
                // included, the Chinese name.
                if (TextUtils.equals(AppUtils.getAppLanguage(getApplicationContext()), "English")){
                    content = formatMultiNotice(typeBean.getEnName().split(","));
                } else if (TextUtils.equals(AppUtils.getAppLanguage(getApplicationContext()), "TraditionalChinese")){
                    content = formatMultiNotice(typeBean.getEmpName().split(","));
                }else if (TextUtils.equals(AppUtils.getAppLanguage(getApplicationContext()), "SimplifiedChinese")){
                    content = formatMultiNotice(typeBean.getChineseName().split(","));
                } else {
                    content = formatMultiNotice(typeBean.getChineseName().split(","));
                }
            }else {
                content = formatMultiNotice(msg.split(","));
            }
        } else if (type == MessageType.MESSAGE_TYPE_BACK.value()) {
            content = msg;
        } else if (type == MessageType.MESSAGE_TYPE_FORWARD_WEB.value()) {
            content = getApplicationContext().getResources().getString(R.string.forward_link);
        } else if (type == MessageType.MESSAGE_TYPE_SERVICE_TIPS.value()) {
            content = getApplicationContext().getResources().getString(R.string.others_23);
        } else if (type == MessageType.MESSAGE_TYPE_IPORTAL.value()) {
            // Any exception while parsing or reading the portal JSON falls back to the raw msg.
            // ContentType "0" selects the body contents, and any other value selects the title.
            try {
                IportalBean bean = JSON.parseObject(msg, IportalBean.class);
                if (bean != null && bean.getContentType().equals("0")) {
                    content = bean.getContents();
                } else {
                    content = bean.getTitle();
                }
            } catch (Exception e) {
                e.printStackTrace();
                content = msg;
            }
        } else if (type == MessageType.MESSAGE_TYPE_WORD_CHAIN.value()) {
            try {
                // The word-chain preview is parsed from the message's own content rather than msg,
                // and it becomes "from:" plus the first chain name. With an empty or absent list,
                // content stays as msg.
                WordChainInsResultBean bean = JSON.parseObject(message.getContent(), WordChainInsResultBean.class);
                if (bean != null && bean.getList2() != null && bean.getList2().size() > 0) {
                    content = from + ":" + bean.getList2().get(0).getChainName();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if(type == MessageType.MESSAGE_TYPE_GIF.value()){
            content = getApplicationContext().getResources().getString(R.string.chat_gif);
        }

        return content;
    }

    /**
     * Maps a group's internal name to its display name in the configured language. With no groups
     * loaded, or no match after the last entry, the name comes back unchanged.
     */
    public final String getGroupDisplayName(String name) {
        if (groupList != null && groupList.size() > 0) {
            for (int k = 0; k < groupList.size(); k++) {
                if (groupList.get(k).getName().equals(name)) {
                    if(AppPrefs.getLanguageType().equals("English")){
                        return groupList.get(k).getNaturalname();
                    } else if(AppPrefs.getLanguageType().equals("TraditionalChinese")){
                        return groupList.get(k).getTraditionalName();
                    } else if(AppPrefs.getLanguageType().equals("SimplifiedChinese")){
                        return groupList.get(k).getChineseName();
                    } else if(AppPrefs.getLanguageType().equals("FollowSystem")) {
                        // FollowSystem joins language and country codes; for example, a zh_TW
                        // locale gives "zhTW" and selects the traditional name. A locale outside
                        // the three listed, such as fr_FR, falls back to the Chinese name.
                        String locale = getResources().getConfiguration().locale.getLanguage() + getResources().getConfiguration().locale.getCountry();
                        if (TextUtils.equals(locale, "zhCN")) {
                            return groupList.get(k).getChineseName();
                        } else if (TextUtils.equals(locale, "zhTW")) {
                            return groupList.get(k).getTraditionalName();
                        } else if (TextUtils.equals(locale, "enUS")) {
                            return groupList.get(k).getNaturalname();
                        } else {
                            return groupList.get(k).getChineseName();
                        }
                    } else {
                        // Any other stored language value returns the internal name itself.
                        return groupList.get(k).getName();
                    }
                } else if (k == groupList.size()-1) {
                    return name;
                }
            }
        }
        return name;
    }

    /**
     * Logs in on an RxJava io thread and handles the LoginResult on the main thread, so toasts and
     * holder callbacks run on the UI thread.
     */
    public final void login(final String username, String password) {
        DebugLog.logErrorDefault("smack====ConnectService===Login====username====" + (username));
        User user = new User(username, password);
        rx.Observable.just(user)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .flatMap(new Func1<User, rx.Observable<LoginResult>>() {
                    @Override
                    public rx.Observable<LoginResult> call(User user) {

                        final String un = username.toLowerCase();
                        final String pw = username.toLowerCase();

                        // XmppManager.login is called synchronously inside flatMap, so the
                        // blocking network work happens on the io scheduler set above.
                        return rx.Observable.just(XmppManager.getInstance().login(un, pw));
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<LoginResult>() {
                    @Override
                    public void call(LoginResult loginResult) {
                        Intent intent = new Intent();
                        intent.setAction("Connect");
                        if (!loginResult.isSuccess()) {
                            DebugLog.logErrorDefault("smack===ConnectService===Login====fail" + "====" + loginResult.getErrorMsg());
                            DebugLog.logErrorDefault(loginResult.getErrorMsg());
                            // On failure the user sees the server's error text, the failure is
                            // reported with host, port and reason, and holders F and A through D
                            // get failure code "1".
                            ToastUtils.showShort(ConnectService.this, loginResult.getErrorMsg());
                            //填写举报接口
                            ExceptionReporter.report("2", "登录不上XMPP", String.format("服务器地址:%s,端口:%s,异常原因:%s", XmppManager.SERVER_HOST, XmppManager.POST, loginResult.getErrorMsg()));

                            SearchResultListener holderF =  MessageFragment.messageHolderF;
                            if(holderF != null){
                                holderF.onXmppLoginFailed("1");
                            }
                            SearchResultListener holderA =  MessageFragment.messageHolderA;
                            if(holderA != null){
                                holderA.onXmppLoginFailed("1");
                            }
                            SearchResultListener holderB =  MessageFragment.messageHolderB;
                            if(holderB != null){
                                holderB.onXmppLoginFailed("1");
                            }
                            SearchResultListener holderC =  MessageFragment.messageHolderC;
                            if(holderC != null){
                                holderC.onXmppLoginFailed("1");
                            }
                            SearchResultListener holderD =  MessageFragment.messageHolderD;
                            if(holderD != null){
                                holderD.onXmppLoginFailed("1");
                            }
                        } else {
                            DebugLog.logErrorDefault("smack====ConnectService===Login=======success");
                            // On success every non-null holder, F and A through E, is told the
                            // login succeeded, and loginPending is then cleared.
                            intent.putExtra("Login", true);
                            SearchResultListener holderF =  MessageFragment.messageHolderF;
                            if(holderF != null){
                                holderF.onXmppLoginSucceeded();
                            }
                            SearchResultListener holderA =  MessageFragment.messageHolderA;
                            if(holderA != null){
                                holderA.onXmppLoginSucceeded();
                            }
                            SearchResultListener holderB =  MessageFragment.messageHolderB;
                            if(holderB != null){
                                holderB.onXmppLoginSucceeded();
                            }
                            SearchResultListener holderC =  MessageFragment.messageHolderC;
                            if(holderC != null){
                                holderC.onXmppLoginSucceeded();
                            }
                            SearchResultListener holderD =  MessageFragment.messageHolderD;
                            if(holderD != null){
                                holderD.onXmppLoginSucceeded();
                            }
                            SearchResultListener holderE =  MessageFragment.messageHolderE;
                            if(holderE != null){
                                holderE.onXmppLoginSucceeded();
                            }
                            setLoginPending(ConnectService.this, false);
                        }


                    }
                });
    }

    /**
     * Launches the call screen for offline-call messages and otherwise posts a high-priority
     * notification for the message on the given channel.
     */
    public void showNotification(String channel, String title, String content, String time, int type, ChatMessage message, String from) {
        if (type == MessageType.MESSAGE_TYPE_CALL_OFFLINE.value()) {
            try {
                // An offline call opens VoiceActivity directly with empty friend fields and marks
                // a group call as running. It returns without posting any notification, and a
                // failure to start the activity is only printed.
                Intent intent = new Intent(this,Class.forName("com.zentaria.dallas_mo.linphone.VoiceActivity"));
                intent.putExtra("mFriendNickname","");//好友昵称
                intent.putExtra("mFriendUsername","");//好友登录名 会话id
                intent.putExtra("mMeNickname",AppPrefs.getEmpName());
                intent.putExtra("mMeUsername",AppPrefs.getEmpNo().toLowerCase());
                intent.putExtra("mIsMeSend",false);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                MoApplication.setGroupCallRunning(true);
            } catch (Exception e){
                e.printStackTrace();
            }
            return;
        }
        Intent intent = new Intent(this, NotificationClickReceiver.class);
        // Request code 123 with FLAG_UPDATE_CURRENT makes every chat notification share one
        // PendingIntent, which sends a broadcast to NotificationClickReceiver when tapped.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 123, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channel);
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.mipmap.logo);
        // The preview text is built twice, once for the ticker and once for the body, from the
        // same inputs.
        builder.setTicker(buildMessageText(content, type, message, from));
        builder.setContentTitle(title);
        builder.setContentText(buildMessageText(content, type, message, from));
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
        // The message datetime string must match the pattern "yyyy-MM-dd HH:mm:ss.SSS" to be
        // parsed into the notification timestamp.
        builder.setWhen(DateUtils.parseTimeMillis(time, "yyyy-MM-dd HH:mm:ss.SSS"));
        builder.setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(channel);
            // The channel id is whatever the caller passes; this service passes its package name.
            // Creating a channel whose id already exists does not reset the importance the user
            // chose.
            NotificationChannel notificationChannel = new NotificationChannel(channel, "消息通知", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        SecureRandom secureRandom = new SecureRandom();
        // A random id per notification means each message gets its own entry instead of replacing
        // the previous one, so no single id exists to cancel them by.
        notificationManager.notify(secureRandom.nextInt(), builder.build());
    }

    /**
     * Turns a comma-split group notice into a sentence: the first field is a numeric code from "1"
     * to "18" that selects the template, and the following fields are the names inserted into it.
     */
    public final String formatMultiNotice(String[] values) {
        String result = "";
        if (values.length > 0) {
            // Each code also checks the field count. For example, "3,X,Y" splits into three fields
            // and yields X, multi_delete_one, Y, multi_delete_two, while "3,X" alone matches
            // nothing and the result stays empty.
            if (values[0].equals("1") && values.length >=3) {
                result = values[1] + getApplicationContext().getResources().getString(R.string.multi_invite_one) + values[2] + getApplicationContext().getResources().getString(R.string.multi_invite_two);
            } else if (values[0].equals("2") && values.length >=2) {
                result = values[1] + getApplicationContext().getResources().getString(R.string.multi_add_admin_13);
            } else if (values[0].equals("3") && values.length >=3) {
                result = values[1] + getApplicationContext().getResources().getString(R.string.multi_delete_one) + values[2] + getApplicationContext().getResources().getString(R.string.multi_delete_two);
            } else if (values[0].equals("4") && values.length >=3) {
                result = values[1] + getApplicationContext().getResources().getString(R.string.multi_update_name_tips) + values[2];
            } else if (values[0].equals("5") && values.length >=2) {
                result = values[1] + getApplicationContext().getResources().getString(R.string.multi_exit_tips);
            } else if (values[0].equals("6") && values.length >=2) {
                result = getApplicationContext().getResources().getString(R.string.multi_delete_tips_01) + values[1] + getApplicationContext().getResources().getString(R.string.multi_delete_tips_02);
            } else if (values[0].equals("7") && values.length >=2) {
                result = values[1] + getApplicationContext().getResources().getString(R.string.multi_add_admin_01);
            } else if (values[0].equals("8") && values.length >=2) {
                result = values[1] + getApplicationContext().getResources().getString(R.string.multi_add_admin_04);
            } else if (values[0].equals("9") && values.length >=2) {
                result = values[1] + getApplicationContext().getResources().getString(R.string.irecruit_status_01);
            } else if (values[0].equals("10") && values.length >=2) {
                result = values[1] + getApplicationContext().getResources().getString(R.string.irecruit_status_03);
            } else if (values[0].equals("11") && values.length >=2) {
                result = values[1] + getApplicationContext().getResources().getString(R.string.irecruit_status_04);
            } else if (values[0].equals("12") && values.length >=2) {
                result = values[1] + getApplicationContext().getResources().getString(R.string.multi_add_admin_15);
            } else if (values[0].equals("13") && values.length >=2) {
                result = values[1] + getApplicationContext().getResources().getString(R.string.multi_add_admin_16);
            } else if (values[0].equals("14") && values.length >=2) {
                result = values[1] + getApplicationContext().getResources().getString(R.string.multi_add_admin_22);
            } else if (values[0].equals("15") && values.length >=2) {
                result = values[1] + getApplicationContext().getResources().getString(R.string.multi_add_admin_23);
            } else if (values[0].equals("16") && values.length >=2) {
                result = values[1] + getApplicationContext().getResources().getString(R.string.multi_add_admin_21);
            } else if (values[0].equals("17") && values.length >=2) {
                result = getApplicationContext().getResources().getString(R.string.multi_delete_tips_01) + values[1] + getApplicationContext().getResources().getString(R.string.group_keep_tips);
            } else if (values[0].equals("18") && values.length >=2) {
                result = values[1] + getApplicationContext().getResources().getString(R.string.multi_qr_code_01) ;
            }
        }
        return result;
    }

    /**
     * Sets up state that lives for the service's whole lifetime and must happen before
     * onStartCommand: the foreground notification, the EventBus subscription, group data, LinPhone
     * and the floating view.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        DebugLog.logErrorDefault("smack====onCreate()====");
        if (!BooleanConstants.foregroundDisabled) {
            // Unless foreground mode is switched off, the service is promoted to foreground with
            // the silent notification under fixed id 100016.
            startForeground(100016, buildForegroundNotification());
        }
        EventBus.getDefault().register(this);
        String data = AppPrefs.getGroupData();
        if (!TextUtils.isEmpty(data)) {
            // removeAll drops every null element in one call, so the while loop runs at most
            // twice. Leaving no nulls lets getGroupDisplayName call getName on each entry.
            groupList = JSON.parseArray(data, GroupBean.class);
            while (groupList.removeAll(Collections.singleton(null))) ;
        }

        LinPhoneManager.init(this);
        running = true;
        floatingView = new VoiceFloatingView(this);
        // Both floating-view actions are registered with the local broadcast manager only, so only
        // broadcasts sent inside this app reach floatingReceiver.
        IntentFilter intentFilter = new IntentFilter(actionShowFloating);
        intentFilter.addAction(actionDismissFloating);
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(floatingReceiver, intentFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.logErrorDefault("smack====onStartCommand()====");
        // With START_NOT_STICKY, as returned below, the system does not restart the service with a
        // null intent, so reading the extra relies on every start coming from an explicit
        // startService call.
        ConnectionStateListener.callback = this;
        flag = intent.getStringExtra("Flag");

        if (!TextUtils.isEmpty(AppPrefs.getEmpNo())) {
            // Nothing happens without a stored employee number. Flag "yes" or an absent or empty
            // flag leads to registerAndConnect, and any other non-empty flag is passed as the
            // failure code to holders F and A through D.
            if(!TextUtils.isEmpty(flag) && TextUtils.equals(flag,"yes")){
                registerAndConnect(AppPrefs.getEmpNo());
            }else if (!TextUtils.isEmpty(flag) && !TextUtils.equals(flag,"yes")) {
              SearchResultListener holderF =  MessageFragment.messageHolderF;
                if(holderF != null){
                    holderF.onXmppLoginFailed(flag);
                }
                SearchResultListener holderA =  MessageFragment.messageHolderA;
                if(holderA != null){
                    holderA.onXmppLoginFailed(flag);
                }
                SearchResultListener holderB =  MessageFragment.messageHolderB;
                if(holderB != null){
                    holderB.onXmppLoginFailed(flag);
                }
                SearchResultListener holderC =  MessageFragment.messageHolderC;
                if(holderC != null){
                    holderC.onXmppLoginFailed(flag);
                }
                SearchResultListener holderD =  MessageFragment.messageHolderD;
                if(holderD != null){
                    holderD.onXmppLoginFailed(flag);
                }
            }else {
                registerAndConnect(AppPrefs.getEmpNo());
            }
        }

        LinPhoneManager.start(this);

        // The listener is set again on every start command. A tap that was not the end of a drag
        // reopens the call screen matching currentCallType, falling back to VoiceActivity when it
        // is null or unrecognised, and then hides the floating view.
        floatingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!floatingView.isMoved()) {
                    Intent i = new Intent(ConnectService.this, "Voice".equals(currentCallType) ? AgoraVoiceActivity.class : "GroupAudio".equals(currentCallType) ? GroupAudioActivity.class : "GroupVideo".equals(currentCallType) ? GroupVideoActivity.class : VoiceActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    MoApplication.setGroupCallRunning(true);
                    getFloatingView(ConnectService.this).hide();

                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Registers the lower-cased username with the stored employee name on an io thread, then on
     * the main thread either reports success to holders or goes on to log in.
     */
    public void registerAndConnect(final String username) {

        Map<String, String> params = new HashMap<>();
        params.put("name", AppPrefs.getEmpName());

        rx.Observable.just(params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(new Func1<Map<String, String>, Boolean>() {
                    @Override
                    public Boolean call(Map<String, String> params) {
                        final String un = username.toLowerCase();
                        final String pw = username.toLowerCase();
                        DebugLog.logErrorDefault("smack===ConnectService===XMPPTCPConnection====username====mConnection" + 11);
                        // With the OpenFire preference set, registration is skipped: the
                        // connection is only fetched, and the step reports true.
                        if (AppPrefs.isOpenFire()) {
                            XmppManager.getInstance().getConnection();
                            return true;
                        }
                        return XmppManager.getInstance().register(un, pw, params);
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<Boolean>() {
                    @Override
                    public void call(Boolean flag) {
                        try {
                            // When a connection object exists and reports its socket closed,
                            // holders F and A through E are told login succeeded and login is not
                            // called. In every other case login runs with the employee number.
                            if (XmppManager.getInstance().getConnection() != null && XmppManager.getInstance().getConnection().isSocketClosed()) {


                                DebugLog.logErrorDefault("smack===ConnectService===Login====username====" + 2 + username);
                                SearchResultListener holderF =  MessageFragment.messageHolderF;
                                if(holderF != null){
                                    holderF.onXmppLoginSucceeded();
                                }
                                SearchResultListener holderA =  MessageFragment.messageHolderA;
                                if(holderA != null){
                                    holderA.onXmppLoginSucceeded();
                                }
                                SearchResultListener holderB =  MessageFragment.messageHolderB;
                                if(holderB != null){
                                    holderB.onXmppLoginSucceeded();
                                }
                                SearchResultListener holderC =  MessageFragment.messageHolderC;
                                if(holderC != null){
                                    holderC.onXmppLoginSucceeded();
                                }
                                SearchResultListener holderD =  MessageFragment.messageHolderD;
                                if(holderD != null){
                                    holderD.onXmppLoginSucceeded();
                                }
                                SearchResultListener holderE =  MessageFragment.messageHolderE;
                                if(holderE != null){
                                    holderE.onXmppLoginSucceeded();
                                }
                            }else {
                                DebugLog.logErrorDefault("smack===ConnectService===Login====username====" + 1 + username);
                                login(AppPrefs.getEmpNo(), AppPrefs.getEmpNo());
                            }

                            // The registration result only decides which line is logged; it does
                            // not change the connect path above.
                            if (flag) {
                                DebugLog.logErrorDefault("smack=====registerUser======success");
                            } else {
                                DebugLog.logErrorDefault("smack=====registerUser======fail");
                            }
                        } catch (IllegalStateException e) {
                            DebugLog.logErrorDefault("smack===ConnectService===Error====username====" +"");
                            //填写举报接口
                            ExceptionReporter.report("2", "登录不上XMPP", String.format("服务器地址:%s,端口:%s,异常原因:%s", XmppManager.SERVER_HOST, XmppManager.POST, e.toString()));
                            SearchResultListener holderF =  MessageFragment.messageHolderF;
                            if(holderF != null){
                                holderF.onXmppLoginFailed("1");
                            }
                            SearchResultListener holderA =  MessageFragment.messageHolderA;
                            if(holderA != null){
                                holderA.onXmppLoginFailed("1");
                            }
                            SearchResultListener holderB =  MessageFragment.messageHolderB;
                            if(holderB != null){
                                holderB.onXmppLoginFailed("1");
                            }
                            SearchResultListener holderC =  MessageFragment.messageHolderC;
                            if(holderC != null){
                                holderC.onXmppLoginFailed("1");
                            }
                            SearchResultListener holderD =  MessageFragment.messageHolderD;
                            if(holderD != null){
                                holderD.onXmppLoginFailed("1");
                            }
                            e.printStackTrace();
                        }
                    }
                });

    }

    

    /**
     * The "Flag" extra from the most recent start command, read by onStartCommand to pick the
     * connect or failure path.
     */
    public String flag;

    @Override
    public void onDestroy() {
        DebugLog.logErrorDefault("smack====ConnectService===Logout=======success-----onDestroy");
        // Teardown records the logout time, destroys LinPhone only if it was initialized, and
        // removes the overlay and both subscriptions that onCreate made.
        AppPrefs.setLogoutAppTime(DateTimeUtils.nowMillisDateTime());
        if (LinPhoneManager.isInitialized()) {
            LinPhoneManager.getInstance().destroy();
        }
        floatingView.hide();
        floatingView = null;
        running = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(floatingReceiver);
        EventBus.getDefault().unregister(this); // registered in onCreate: a stopped service handled the next one's messages too
        super.onDestroy();
    }

    /**
     * Static accessors let code holding a service reference reach the floating view, loginPending
     * and login.
     */
    public static VoiceFloatingView getFloatingView(ConnectService service) {
        return service.floatingView;
    }

    /**
     * Returns the value just stored, so callers can use the call inline.
     */
    public static boolean setLoginPending(ConnectService service, boolean pending) {
        service.loginPending = pending;
        return pending;
    }

    public static void loginWithCredentials(ConnectService service, String name, String pwd) {
        service.login(name,pwd);

    }

    /**
     * Show places the floating view at the first two entries of MoApplication's status codes, so
     * that list needs at least two elements. Dismiss also clears currentCallType, so a later tap
     * falls back to VoiceActivity until a call activity sets it again.
     */
    public BroadcastReceiver floatingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (actionShowFloating.equals(intent.getAction())) {
                floatingView.show();
                floatingView.updatePosition(MoApplication.getStatusCodes().get(0), MoApplication.getStatusCodes().get(1));
            } else if (actionDismissFloating.equals(intent.getAction())) {
                currentCallType = null;
                floatingView.hide();
            }
        }
    };


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveChatMessageEvent(ServiceBean event) {
        if (event.isNeedUpdate()) {
            String data = AppPrefs.getGroupData();
            if (!TextUtils.isEmpty(data)) {
                groupList = JSON.parseArray(data, GroupBean.class);
                while (groupList.removeAll(Collections.singleton(null))) ;
            }
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        LinPhoneManager.release();
        super.onTaskRemoved(rootIntent);
    }

    /**
     * 运行在单独线程
     * 接收到消息事件
     *
     * @param msg
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onReceiveChatMessageEvent(final ChatMessage msg) {
        if (msg.getMessageType() == MessageType.MESSAGE_TYPE_CALL_STATE.value() || msg.getMessageType() == MessageType.MESSAGE_TYPE_CALL_RECORD.value() || msg.getMessageType() == MessageType.MESSAGE_TYPE_AGREE_ADD.value()) {
        } else {
            DebugLog.logErrorDefault("smack====ConnectService.getContent()====" + msg.getContent() + "===username==" + msg.getFriendUsername() + AppPrefs.isShowNotifi());
            // The no-disturb row is keyed by the friend or group username. A missing row, or one
            // whose type id is "0", allows the notification.
            NoDisturbing disturbing = ChatServices.getInstance().getChatDatabase().findById(NoDisturbing.class, msg.getFriendUsername());
            // Notifications need the global setting on, an incoming message and a stored chat
            // record. findChatRecord returns a ChatRecord, which is used here as a ChatUser.
            if (AppPrefs.isShowNotifi() && !msg.isMeSend()) {
                ChatUser user = findChatRecord(msg);
                if ((disturbing == null && user != null) || disturbing != null && user != null && TextUtils.equals(disturbing.getTypeId(), "0")) {
                    // For a group, the title is the localized group name and the body is prefixed
                    // with "nickname:", except for group notices, which are already full
                    // sentences. For a one-to-one chat, the title is the friend's nickname.
                    if (user.isMulti()) {
                        if(msg.getMessageType() == MessageType.MESSAGE_TYPE_MULTI_NOTICE.value()){
                            showNotification(this.getPackageName(), getGroupDisplayName(user.getFriendUsername()), msg.getContent(), msg.getDatetime(), msg.getMessageType(), msg, user.getFriendNickname());
                        } else {
                            showNotification(this.getPackageName(), getGroupDisplayName(user.getFriendUsername()), user.getFriendNickname() + ":" + msg.getContent(), msg.getDatetime(), msg.getMessageType(), msg, user.getFriendNickname());
                        }

                    } else {
                        showNotification(this.getPackageName(), user.getFriendNickname(), msg.getContent(), msg.getDatetime(), msg.getMessageType(), msg, user.getFriendNickname());
                    }
                }

            }
        }
    }
}
