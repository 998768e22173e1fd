/*
 * Holds process-wide session and call state in static fields with plain getters and setters, so
 * any code can read it without a reference to the Application. onCreate stores the application
 * context and resets statusCodes to two zeros. handleGroupCallMsg keeps groupCallCache, one JSON
 * string per room id: it parses each incoming message into a GroupVideoBean and, by call type,
 * stores, drops or edits that room's member list, writing the merged bean back as JSON.
 * getGroupCallMsg reads the result, and the call-status setters write into the same field that
 * getToken returns.
 */
package com.zentaria.dallas_mo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zentaria.dallas_core.app.CoreApplication;
import com.zentaria.dallas_mo.agora.GroupVideoBean;

import app.log.DebugLog;
import io.agora.rtc.RtcEngine;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoApplication extends CoreApplication {

    /**
     * Returns the room's cached JSON, or an empty string rather than null when the room has none;
     * handleGroupCallMsg relies on that empty result to tell a room's first message from a later
     * one.
     */
    public static String getGroupCallMsg(String mRoomId) {
        if(groupCallCache.containsKey(mRoomId)){
            return groupCallCache.get(mRoomId);
        }
        return "";
    }
    public static List<Integer> getStatusCodes() {
        return statusCodes;
    }


    /**
     * 全局上下文
     */
    @SuppressLint("StaticFieldLeak")
    public static Context appContext2;
    /**
     * 令牌
     */
    public static String token="";
    /**
     * 登录人工号
     */
    public static String empNo="";
    /**
     * onCreate fills this with two zeros; setStatusCodes swaps in the caller's list object, so
     * later changes the caller makes to that list show here too.
     */
    public static List<Integer> statusCodes=new ArrayList<>();
    /**
     * 设备ID
     */
    public static String deviceId="";
    /**
     * sessionID
     */
    public static String sessionId="";

    /**
     * Null until onCreate has run.
     */
    public static Context getAppContext() {
        return appContext2;
    }

    public static String getToken() {
        return token;
    }

    public static String getEmpNo2() {
        return empNo;
    }

    /** The first commit's getDeviceId: that name is now Context's own (API 34), which a static method can't take. */
    public static String getDeviceId2() {
        return deviceId;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setToken(String token) {
        MoApplication.token = token;
    }
    public static void setEmpNo(String empNo) {
        MoApplication.empNo = empNo;
    }

    public static void setDeviceId(String deviceId) {
        MoApplication.deviceId = deviceId;
    }

    public static void setStatusCodes(List<Integer> statusCodes) {
        MoApplication.statusCodes = statusCodes;
    }
    public static void setSessionId(String sessionId) {
        MoApplication.sessionId = sessionId;
    }

    public static boolean enabled=true;


    /**
     * 缓存组呼消息
     */
    public static void handleGroupCallMsg(String msgJson) {
        // Null or empty input is ignored without logging.
        if (TextUtils.isEmpty(msgJson)) {
            return;
        }
        try {
            //将json转实体类方便操作
            GroupVideoBean bean =JSON.parseObject(msgJson, GroupVideoBean.class);
            // The room id is the cache key, so a message without one is logged and dropped.
            if (TextUtils.isEmpty(bean.getRoomId())) {
                DebugLog.logErrorDefault("MoApplication中setGroupCallMsgJson()方法RoommId为null");
                return;
            }

            //3、4缓存消息，5-8移除对应房间，9、10、13、14增加成员，11、12减少成员
            switch (bean.getCallType()) {
                case "3":
                case "4":
                    // Replaces any earlier entry for the room with the raw message.
                    groupCallCache.put(bean.getRoomId(),msgJson);
                    break;
                case "5":
                case "6":
                case "7":
                case "8":
                    //移除指定房间
                    groupCallCache.remove(bean.getRoomId());
                    break;
                case "9":
                case "10"://处理逻辑和9一样
                case "13":
                case "14":
                    //判断接收到的bean中是否含有外呼成员如果没有则跳过，有则进行对应处理
                    if (bean.getFriendsList() == null || bean.getFriendsList().size() == 0) break;
                    //第一次接收到日程时列表为空
                    if (TextUtils.isEmpty(getGroupCallMsg(bean.getRoomId()))) {
                        // With no cached entry, the whole incoming message becomes the room's
                        // entry, members included.
                        groupCallCache.put(bean.getRoomId(),msgJson);
                    } else {
                        //被增减时进行特别处理，获取当前房间缓存然后更新数据
                        GroupVideoBean beanRoom =JSON.parseObject(getGroupCallMsg(bean.getRoomId()), GroupVideoBean.class);
                        // Appends without checking for members already present: cached [A, B] plus
                        // incoming [B, C] gives [A, B, B, C].
                        beanRoom.getFriendsList().addAll(bean.getFriendsList());
                        groupCallCache.put(bean.getRoomId(),JSON.toJSONString(beanRoom));
                    }

                    break;
                case "11":
                case "12"://处理逻辑和11一样
                    //判断接收到的bean中是否含有外呼成员如果没有则跳过，有则进行对应处理
                    if (bean.getFriendsList() == null || bean.getFriendsList().size() == 0) break;

                    //第一次接收到日程时列表为空
                    if (TextUtils.isEmpty(getGroupCallMsg(bean.getRoomId()))) {
                        // As in the add case, an uncached room takes the incoming message whole,
                        // so its listed members are stored rather than removed.
                        groupCallCache.put(bean.getRoomId(),msgJson);
                    } else {
                        //被增减时进行特别处理，获取当前房间缓存然后更新数据
                        GroupVideoBean beanRoom =JSON.parseObject(getGroupCallMsg(bean.getRoomId()), GroupVideoBean.class);

                        // Each incoming member removes only the first cached member with the same
                        // EmpNo: cached [A, B, C] with incoming [B, D] ends as [A, C], and D,
                        // having no match, changes nothing.
                        for (GroupVideoBean.FriendsListBean friendsListBean : bean.getFriendsList()) {
                            for (int i = 0; i < beanRoom.getFriendsList().size(); i++) {
                                if (friendsListBean.getEmpNo().equals(beanRoom.getFriendsList().get(i).getEmpNo())) {
                                    beanRoom.getFriendsList().remove(i);
                                    // The cache is rewritten after each single removal, so
                                    // removals made before a later step throws are kept.
                                    groupCallCache.put(bean.getRoomId(),JSON.toJSONString(beanRoom));
                                    break;
                                }
                            }
                        }
                    }

                    break;
            }
        } catch (Exception e) {
            // Parse errors and nulls met above, such as a cached entry without a member list or a
            // member with a null EmpNo, are only logged; the rest of the message is dropped.
            Log.e("MoApplicationError",e.toString());
        }
    }

    // 键-房间号  值-组呼消息json
    public static final Map<String, String> groupCallCache = new HashMap<>();
    public static void setGroupCallRunning(boolean groupCallRunning) {
        MoApplication.groupCallRunning = groupCallRunning;
    }

    /**
     * 判断组呼是否已运行
     */
    public static boolean groupCallRunning=false;

    public static void setEnabled(boolean enabled) {
        MoApplication.enabled = enabled;
    }

    /**
     * Agora app id, and the engine and local uid of the running video call (the floating window
     * shows that call's remote video).
     */
    public static String appId = "YOUR_AGORA_APP_ID";
    public static RtcEngine rtcEngine;
    public static int localUid;

    public static String callStatusText = "";
    public static boolean callInForeground = false;

    /** The group notice just posted, for the "sendMucNotice" event subscribers. */
    public static String mucNotice = "";

    /** Set when an account must still be opened after login; MainActivity reads and clears it. */
    public static String go_open_account = "";

    /** Text of the call in progress (waiting / duration): the floating call bubble draws it (getToken). */
    public static void setWaitingText(String waitingText) {
        // Writes into the same field as setToken, so afterwards getToken returns this text and the
        // earlier token value is gone.
        MoApplication.token = waitingText;
    }

    /** The SIP call screen's name for the same text: the bubble shows it too. */
    public static void setCallStatusText(String callStatusText) {
        MoApplication.callStatusText = callStatusText;
        // callStatusText keeps its own copy, and the token field gets the same text.
        setWaitingText(callStatusText);
    }

    public static void setCallInForeground(boolean callInForeground) {
        MoApplication.callInForeground = callInForeground;
    }

    public static void setMucNotice(String mucNotice) {
        MoApplication.mucNotice = mucNotice;
    }

    public static String getGo_open_account() {
        return go_open_account;
    }

    public static void setGo_open_account(String go_open_account) {
        MoApplication.go_open_account = go_open_account;
    }

    /**
     * VoiceActivity's name for the network flag kept in enabled, set from AppUtils.isHostBlocked() off
     * the main thread: true = 外网, the SipId's outer host pair is registered (as MessageFragment does).
     */
    public static boolean isIntranet() {
        // Same flag as isEnabled; setEnabled changes what both return.
        return enabled;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext2=getApplicationContext();
        // Clearing first leaves the list with exactly two entries, both 0.
        statusCodes.clear();
        statusCodes.add(0);
        statusCodes.add(0);
    }
}
