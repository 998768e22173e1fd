/*
 * Pulls offline single-chat and group-chat messages from the server each time the service is
 * started, then announces completion over EventBus. startOfflineSync picks a start time from the
 * newest local chat record and a per-employee time kept in AppPrefs, creates a new latch, fires
 * both encrypted requests, and starts a thread that waits on the latch before posting OfflineOk.
 * Each response handler decrypts and parses its reply and hands parsed stanzas to XmppManager on
 * worker threads, passing the latch along for the main list. Completion strings arriving over
 * EventBus count down the same latch field.
 */
package com.zentaria.dallas_mo.message.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.zentaria.dallas_core.bean.GetSingleOfflineMsgUtc2;
import com.zentaria.dallas_core.bean.msgbean.ChatRecord;
import com.zentaria.dallas_mo.message.bean.ChatLastTimeBean;
import com.zentaria.dallas_mo.message.bean.CnnStatusBean;
import com.zentaria.dallas_mo.message.bean.GetGroupOfflineMsg2;

import app.chat.invite.XmppManager;
import app.chat.service.ChatQueries;
import app.crypto.AesCipher;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.log.DebugLog;
import app.prefs.AppPrefs;
import app.util.DateUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Fetches single and group offline messages on each start command. Posts CnnStatusBean "OfflineOk"
 * once that start's latch has been counted down three times.
 */
public class OfflineDataService extends Service {

    /**
     * Counted down by the three EventBus strings below and by the request handlers, so any three
     * signals release it. Each sync makes a fresh one, so a later sync in this instance waits for
     * its own signals. Extra countDown calls do nothing.
     */
    public CountDownLatch syncLatch = new CountDownLatch(3);

    /**
     * Returns null, so clients cannot bind; the service is used only as a started service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Registration here and unregistration in onDestroy bracket the instance's lifetime, so
        // the completion strings reach it only while it exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * ASYNC mode delivers on a background pool thread, so posters of these strings never wait on
     * this handler. Null or any other string is ignored, since TextUtils.equals is null-safe.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onReceiveChatMessageEvent(String chatMsg) {
        if (TextUtils.equals(chatMsg, "MultiOk")) {
            DebugLog.logDebugDefault("smack===单聊==刷新=Service=====群聊处理完成");
            syncLatch.countDown();
        } else if (TextUtils.equals(chatMsg, "ChatOk")) {
            DebugLog.logDebugDefault("smack===单聊==刷新=Service=====单聊处理完成");
            syncLatch.countDown();
        } else if(TextUtils.equals(chatMsg, "MsgHome")) {
            DebugLog.logDebugDefault("smack===单聊==刷新=Service=====首页加载完成");
            syncLatch.countDown();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command launches a full new sync, even if an earlier one is still waiting on
        // its latch.
        startOfflineSync();
        // START_NOT_STICKY: if the process is killed, the system does not restart the service
        // until it is explicitly started again.
        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Runs with the reply body of the group request. On success it hands the main List to
     * saveGroupMessages together with the latch, so counting down for that branch is handed to
     * that call; an empty or null List counts down here instead. List2 is saved on its own thread
     * without touching the latch.
     */
    private void handleGroupOfflineResponse(CountDownLatch countDownLatch, String empName, String empNo, String body) {
        DebugLog.logDebugDefault("smack===群聊==刷新=Service====接口结束=--"+System.currentTimeMillis());
        try {
            // Decrypt then parse; a failed decrypt or a parse error falls into the catch below,
            // which counts the latch down once.
            GetGroupOfflineMsg2 groupOfflineMsg = JSON.parseObject(AesCipher.decryptResponse(body), GetGroupOfflineMsg2.class);
            DebugLog.logDebugDefault("smack===群聊==刷新=Service====="+(groupOfflineMsg.getList() == null ? 0 : groupOfflineMsg.getList().size()) + "--" + (groupOfflineMsg.getList2() == null ? 0 : groupOfflineMsg.getList2().size())+ "--" +System.currentTimeMillis());
            // IsOK is compared as text; null or any value other than "1" counts down once and
            // saves nothing.
            if(TextUtils.equals(groupOfflineMsg.getIsOK(), "1")){
                if(groupOfflineMsg.getList() != null && groupOfflineMsg.getList().size() > 0){
                    new Thread(new Runnable() {
                        @Override public void run() {
                            List<String> strings = new ArrayList<>();
                            List<Message> messages = new ArrayList<>();
                            // A stanza that fails to parse is skipped together with its unread
                            // count, because strings.add runs only after parseMessage succeeds, so
                            // messages and strings stay index-aligned. Example: three stanzas with
                            // the second malformed give two entries in each list, from items 0 and
                            // 2.
                            for(int i = 0; i<groupOfflineMsg.getList().size(); i++){
                                try {
                                    messages.add(PacketParserUtils.parseMessage(PacketParserUtils.getParserFor(groupOfflineMsg.getList().get(i).getStanza())));
                                    strings.add(groupOfflineMsg.getList().get(i).getUnreadNum());
                                } catch (XmlPullParserException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (SmackException e) {
                                    e.printStackTrace();
                                }
                            }

                            boolean needUpdateChatBoxList = false;
                            XmppManager.getInstance().saveGroupMessages(messages, strings, countDownLatch, needUpdateChatBoxList, empName, empNo);
                        }
                    }).start();
                }else{
                    countDownLatch.countDown();
                }

                // This thread never counts the latch down, so OfflineOk can be posted before List2
                // is saved.
                new Thread(new Runnable() {
                    @Override public void run() {
                        if(groupOfflineMsg.getList2() != null && groupOfflineMsg.getList2().size() > 0){
                            List<Message> messages = new ArrayList<>();
                            for(int i = 0; i<groupOfflineMsg.getList2().size(); i++){
                                try {
                                    messages.add(PacketParserUtils.parseMessage(PacketParserUtils.getParserFor(groupOfflineMsg.getList2().get(i).getStanza())));
                                } catch (XmlPullParserException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (SmackException e) {
                                    e.printStackTrace();
                                }
                            }
                            XmppManager.getInstance().saveGroupExtras(messages, empName, empNo);
                        }
                    }
                }).start();
            }else{
                countDownLatch.countDown();
            }
        } catch (Exception e) {
            countDownLatch.countDown();
            e.printStackTrace();
        }
    }

    /**
     * Mirrors the group handler for the single-chat reply, except that saveSingleMessages also
     * gets the raw List alongside the parsed messages and unread counts.
     */
    private void handleSingleOfflineResponse(CountDownLatch countDownLatch, String empName, String empNo, String body) {
        DebugLog.logDebugDefault("smack===单聊==刷新=Service====接口结束=--" + System.currentTimeMillis());
        try {
            GetSingleOfflineMsgUtc2 singleOfflineMsg = JSON.parseObject(AesCipher.decryptResponse(body), GetSingleOfflineMsgUtc2.class);
            DebugLog.logDebugDefault("smack===单聊==刷新=Service=====" + (singleOfflineMsg.getList() == null ? 0 : singleOfflineMsg.getList().size()) + "--" + (singleOfflineMsg.getList2() == null ? 0 : singleOfflineMsg.getList2().size()) + "--" + System.currentTimeMillis());
            if(TextUtils.equals(singleOfflineMsg.getIsOK(), "1")){
                if(singleOfflineMsg.getList() != null && singleOfflineMsg.getList().size() > 0){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            List<String> strings = new ArrayList<>();
                            List<Message> messages = new ArrayList<>();
                            for(int i = 0; i<singleOfflineMsg.getList().size(); i++){
                                try {
                                    messages.add(PacketParserUtils.parseMessage(PacketParserUtils.getParserFor(singleOfflineMsg.getList().get(i).getStanza())));
                                    strings.add(singleOfflineMsg.getList().get(i).getUnreadNum());
                                } catch (XmlPullParserException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (SmackException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Passes false and the latch, so counting down for this branch is
                            // handed to saveSingleMessages, which receives two empty lists if
                            // every stanza failed to parse.
                            XmppManager.getInstance().saveSingleMessages(messages, strings, singleOfflineMsg.getList(), countDownLatch, false, empName, empNo);
                        }
                    }).start();
                }else{
                    countDownLatch.countDown();
                }

                new Thread(new Runnable() {
                    @Override public void run() {
                        long start1 = System.currentTimeMillis();
                        if(singleOfflineMsg.getList2() != null && singleOfflineMsg.getList2().size() > 0){
                            List<Message> messages = new ArrayList<>();
                            for(int i = 0; i<singleOfflineMsg.getList2().size(); i++){
                                try {
                                    messages.add(PacketParserUtils.parseMessage(PacketParserUtils.getParserFor(singleOfflineMsg.getList2().get(i).getStanza())));
                                } catch (XmlPullParserException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (SmackException e) {
                                    e.printStackTrace();
                                }
                            }
                            XmppManager.getInstance().saveSingleExtras(messages, empName, empNo);
                        }
                    }
                }).start();
            } else {
                // IsOK other than "1", including null, means one count-down with nothing saved.
                countDownLatch.countDown();
            }
        } catch (Exception e) {
            countDownLatch.countDown();
            e.printStackTrace();
        }
    }

    /**
     * Chooses the offline start time as the later of the newest local record's send time and this
     * employee's time stored in AppPrefs, creating and saving a stored entry set to now when none
     * exists.
     */
    public final void startOfflineSync() {
        // The field is replaced so the EventBus strings count down this sync's latch, while the
        // local copy keeps the waiter thread bound to it even if a later sync replaces the field.
        final CountDownLatch latch = syncLatch = new CountDownLatch(3);
        final String empNo = AppPrefs.getEmpNo();
        final String empName = AppPrefs.getEmpName();
        DebugLog.logDebugDefault("smack===单聊==刷新=Service=====时间记录1----"+System.currentTimeMillis());
        ChatRecord record = ChatQueries.findCurrentUserLatestRecord();
        String savedTime = "";
        String chatLastTime;
        if (record != null) {
            chatLastTime = record.getmSendTime();
        } else {
            chatLastTime = "";
        }

        // The pref holds a JSON array of ChatLastTimeBean entries keyed by employee number.
        String rawChatLastTime = AppPrefs.getChatLastTime();
        if (TextUtils.isEmpty(rawChatLastTime)) {//本地没有chatLastTime,需要新创建
            List<ChatLastTimeBean> dataList = new ArrayList<>();
            ChatLastTimeBean chatLastTimeBean = new ChatLastTimeBean();
            chatLastTimeBean.setEmpNo(AppPrefs.getEmpNo());
            // Stores the current time as a UTC ISO string, so with no local record either, the
            // request starts from now.
            chatLastTimeBean.setTime(DateUtils.utcNowIso());       //取本地时间utc化
            dataList.add(chatLastTimeBean);
            AppPrefs.setChatLastTime(JSON.toJSON(dataList).toString());
            // Only an empty record time falls back to the new entry's time; an existing record
            // time is kept.
            if (TextUtils.isEmpty(chatLastTime)) {
                chatLastTime = chatLastTimeBean.getTime();
            }
        } else {
            // A found entry replaces chatLastTime when that is empty or earlier, compared after
            // converting both from UTC to local. Example: record at 10:00 and saved at 11:00 sends
            // 11:00; record at 12:00 with saved 11:00 keeps 12:00.
            List<ChatLastTimeBean> dataList = JSON.parseArray(rawChatLastTime, ChatLastTimeBean.class);
            // If the stored JSON parses to null or an empty list, nothing is saved and
            // chatLastTime stays the record time, which is empty when there is no record.
            if (dataList != null && dataList.size() > 0) {
                for (int i = 0; i < dataList.size(); i++) {
                    // The loop does not break, so if several entries share the employee number the
                    // last one wins.
                    if (TextUtils.equals(dataList.get(i).getEmpNo(), AppPrefs.getEmpNo())) {
                        savedTime = dataList.get(i).getTime();
                    }
                }

                //本地记录的chatLastTime里面没有当前登录账号的数据，需要新创建数据，并存入本地
                if (TextUtils.isEmpty(savedTime)) {
                    ChatLastTimeBean chatLastTimeBean = new ChatLastTimeBean();
                    chatLastTimeBean.setEmpNo(AppPrefs.getEmpNo());
                    chatLastTimeBean.setTime(DateUtils.utcNowIso());
                    dataList.add(chatLastTimeBean);
                    AppPrefs.setChatLastTime(JSON.toJSON(dataList).toString());
                    if (TextUtils.isEmpty(chatLastTime)) {
                        chatLastTime = chatLastTimeBean.getTime();
                    }
                } else if (TextUtils.isEmpty(chatLastTime) || DateUtils.isBefore(DateUtils.utcIsoToLocal(chatLastTime), DateUtils.utcIsoToLocal(savedTime))) {
                    //比较最后一条消息时间与本地记录的时间
                    chatLastTime = savedTime;
                }
            }
        }

        //单聊离线
        requestSingleOfflineMsg(chatLastTime, syncLatch, empName, empNo);
        //群聊离线
        requestGroupOfflineMsg(chatLastTime, syncLatch, empName, empNo);

        // Waits with no timeout, so OfflineOk is posted only once three count-downs reach this
        // latch, from whichever sources deliver them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    latch.await();//等待全部处理完成
                    DebugLog.logDebugDefault("smack===单聊==刷新=Service=====通知首页查数据库");
                    DebugLog.logDebugDefault("smack===单聊==刷新=Service=====时间记录2----"+System.currentTimeMillis());
                    EventBus.getDefault().post(new CnnStatusBean("OfflineOk", ""));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public final void requestGroupOfflineMsg(String chatLastTime, CountDownLatch countDownLatch, String empName, String empNo) {
        // The group request sends the time through normalizeIsoDateTime, while the single request
        // sends it unchanged.
        String format = DateUtils.normalizeIsoDateTime(chatLastTime);
        DebugLog.logDebugDefault("smack===群聊==刷新=Service=====时间记录1----"+System.currentTimeMillis());
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("Func", "聊天业务-Message-getGroupOfflineMsg2");
        params.put("EmpNo", AppPrefs.getEmpNo());
        params.put("OffineDate", format);

        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(params);
        builder.setTag("YOUR_GROUP_OFFLINE_SERVICE_ID");
        // Paired with the AesCipher.decryptResponse call in the response handler.
        builder.setEncrypted(true);
        // Each of these three hooks counts the latch down, so how many of them the request layer
        // invokes for one request decides how many of the three signals it uses.
        builder.setResponseHandler(body -> handleGroupOfflineResponse(countDownLatch, empName, empNo, body));
        builder.setResultHandler(() -> countDownLatch.countDown());
        builder.setCallback((code, message) -> countDownLatch.countDown());
        builder.build().post();
    }

    /**
     * Same request shape as the group one, with ClientType "1" added and requestTime passed as
     * given.
     */
    public final void requestSingleOfflineMsg(String requestTime, CountDownLatch latch, String empName, String empNo) {
        DebugLog.logDebugDefault("smack===单聊==刷新=Service=====时间记录11----"+System.currentTimeMillis() + "--" + requestTime);
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("Func", "框架-Message-getSingleOfflineMsgUtc2");
        params.put("EmpNo", AppPrefs.getEmpNo());
        params.put("ClientType", "1");
        params.put("OffineDate", requestTime);

        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(params);
        builder.setTag("YOUR_SINGLE_OFFLINE_SERVICE_ID");
        builder.setEncrypted(true);
        // As for the group request, all three hooks lead to count-downs of the same latch.
        builder.setResponseHandler(body -> handleSingleOfflineResponse(latch, empName, empNo, body));
        builder.setResultHandler(() -> latch.countDown());
        builder.setCallback((code, message) -> latch.countDown());
        builder.build().post();
    }
}
