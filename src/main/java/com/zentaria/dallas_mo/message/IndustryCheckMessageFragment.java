/*
 * A screen that loads a chat partner's roaming message history for the last 1, 7 or 30 days. When
 * no roomId is supplied it asks the server for the history and saves each returned message through
 * CardManager. Otherwise it queries the local records through CardManager on an io thread. Both
 * paths show a progress dialog and start a one-second countdown on the handler. When the countdown
 * ends, the dialog closes and queryStatus decides which toast appears. If a server reply arrives
 * after that, it shows its own toast, because queryStatus is then "4".
 */
package com.zentaria.dallas_mo.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.zentaria.dallas_core.chat.CardManager;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatUser;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.net.NetworkClient;
import com.zentaria.dallas_core.net.callback.ExceptionCallback;
import com.zentaria.dallas_core.net.callback.FailureCallback;
import com.zentaria.dallas_core.net.callback.NetSuccessCallback;
import com.zentaria.dallas_core.util.crypto.CryptoUtil;
import com.zentaria.dallas_core.util.user.CurrentUser;
import com.zentaria.dallas_core.util.log.LogUtil;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.SingleOfflineMsg;

import java.util.Calendar;
import java.util.List;
import java.util.WeakHashMap;

import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

import rx.functions.Action1;

/**
 * 漫游消息查询
 */
@SuppressLint("ValidFragment")
public class IndustryCheckMessageFragment extends DallasFragment implements View.OnClickListener{

    private Activity activity;
    private IndustryCheckMessageFragment fragment;
    private Context context;
    private Button backButton;
    private TextView oneDayView;
    private TextView sevenDayView;
    private TextView thirtyDayView;
    private TextView titleView;
    private ProgressDialog progressDialog;
    /**
     * The friend whose history is queried, read from the arguments. Its username is upper-cased
     * for the server request but passed unchanged to the local query.
     */
    private ChatUser chatUser;
    private List<ChatMessage> messages = null;
    private Calendar calendar = Calendar.getInstance();
    //会话房间 id，为空时从服务端拉取漫游消息
    private String roomId = "";
    //漫游消息查询状态  1 未查询 2 查询成功 3 查询失败 4 倒计时已结束，之后返回的结果直接提示
    private String queryStatus = "1";
    //查询倒计时
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // One tick per second. For example, countdown 2 becomes 1 after the first second and
            // the run posts itself again. It becomes 0 after the second second, which ends the
            // chain and sends message 1.
            countdown--;
            if (countdown < 1) {
                // The chain stops itself here. Message 1 is handled in handleMessage on the
                // handler's thread, which closes the dialog and reports the result.
                handler.removeCallbacks(countdownRunnable);
                handler.sendMessage(handler.obtainMessage(1));
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };
    /**
     * Overwritten by startCountdown before every query, and set to 0 by the handler when a
     * countdown finishes.
     */
    private int countdown = 4;
    public static String defaultStatus = "0";

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            pop();
        } else if (id == R.id.tv_one_day) {
            // The same day value ("1", "7" or "30") goes to either path. It sets both the query
            // range and the countdown length.
            if (TextUtils.isEmpty(roomId)) {//没有本地会话时从服务端拉取
                fetchOfflineMessages("1");
            }else {
                checkLocalRecords("1");
            }
        } else if (id == R.id.tv_seven_day) {
            if (TextUtils.isEmpty(roomId)) {//没有本地会话时从服务端拉取
                fetchOfflineMessages("7");
            }else {
                checkLocalRecords("7");
            }
        } else if (id == R.id.tv_thirty_day) {
            if (TextUtils.isEmpty(roomId)) {//没有本地会话时从服务端拉取
                fetchOfflineMessages("30");
            }else {
                checkLocalRecords("30");
            }
        }
    }

    @Override
    public Object setLayout() {
        return R.layout.industry_check_msg_frg;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        activity = getActivity();
        fragment = this;
        context = getContext();
        backButton = (Button) findView(R.id.btn_back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findView(R.id.title);
        oneDayView = (TextView) findView(R.id.tv_one_day);
        sevenDayView = (TextView) findView(R.id.tv_seven_day);
        thirtyDayView = (TextView) findView(R.id.tv_thirty_day);
        titleView.setText(context.getResources().getString(R.string.check_msg_01));
        oneDayView.setOnClickListener(this);
        sevenDayView.setOnClickListener(this);
        thirtyDayView.setOnClickListener(this);
        // getArguments() must not be null here. A missing roomId gives null, and TextUtils.isEmpty
        // treats null as empty, so onClick then takes the server path.
        roomId = getArguments().getString("roomId");
        chatUser = getArguments().getParcelable("ChatUser");
        // One dialog is reused for every query. Only the handler's message 1 or onDestroyView
        // dismisses it.
        progressDialog = new ProgressDialog(context);
    }

    /**
     * 聊天记录数据库中查询漫游消息
     * @param dayNum 1：近一天记录 7：近七天记录 30：近30天记录
     */
    private void checkLocalRecords(String dayNum) {
        progressDialog.show();
        // The empty string emitted here is ignored; dayNum is captured from the method instead.
        // The emission only moves the database read onto an io thread so the main thread is not
        // blocked.
        rx.Observable.just("").observeOn(rx.schedulers.Schedulers.io()).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                handleDay((String) o);
            }

            public void handleDay(String value) {
                // Any non-null result counts as success, including an empty list. Only a null
                // result counts as failure.
                if (CardManager.getInstance().queryMessages(chatUser.getFriendUsername(), CurrentUser.getEmpNo().toLowerCase(), null, dayNum) != null) {
                    queryStatus = "2";
                } else {
                    queryStatus = "3";
                }
                // The countdown starts only after the query has returned, so queryStatus is
                // already "2" or "3" when it ends and a toast always appears. The call runs on the
                // io thread, but the posts run on the handler's thread.
                startCountdown(dayNum);
            }
        });
    }
    private void fetchOfflineMessages(String dayNum) {
        progressDialog.show();
        // Resetting to "1" clears a "4" left by an earlier query. Without this, a reply arriving
        // during the new countdown would toast at once instead of waiting for it.
        queryStatus = "1";
        // On this path the countdown runs alongside the request, so the reply may arrive before or
        // after it ends.
        startCountdown(dayNum);
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("Func", "框架-Message-getSomsgUtcSync");
        params.put("EmpNo", CurrentUser.getEmpNo());
        params.put("FriendsEmpNo", chatUser.getFriendUsername().toUpperCase());
        params.put("DayNum", dayNum);
        params.put("ClientType", "1");
        // The request is sent encrypted, and the reply is decrypted in onSuccess before it is
        // parsed.
        NetworkClient.builder().params(params).appKey("YOUR_APP_KEY").encrypt(true).success(new NetSuccessCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    String responseData = CryptoUtil.decrypt(response);
                    LogUtil.info("smack===getSingleOfflineMsg=====listener1===" + responseData);
                    SingleOfflineMsg offlineMsg = JSON.parseObject(responseData, SingleOfflineMsg.class);
                    // An isOK value of "1" marks success. Any other value, or a parse or decrypt
                    // exception, is treated as failure.
                    if (TextUtils.equals(offlineMsg.getIsOK(), "1")) {
                        // "4" means the countdown has already closed the dialog, so the result is
                        // shown directly. Otherwise it is stored for the handler to report.
                        if (TextUtils.equals(queryStatus, "4")) {
                            Toast.makeText(context, "漫游消息成功", Toast.LENGTH_SHORT).show();
                        } else {
                            queryStatus = "2";
                        }
                        if (offlineMsg.getList() != null && offlineMsg.getList().size() > 0) {
                            LogUtil.info("smack===getSingleOfflineMsg=====listener1===" + offlineMsg.getList().size());
                            for (int i = 0; i < offlineMsg.getList().size(); i++) {
                                // Each stanza string is parsed as an XMPP message and saved.
                                // Success is recorded before this loop runs, so an exception while
                                // parsing turns the status into "3" if the countdown is still
                                // running.
                                XmlPullParser parser = PacketParserUtils.getParserFor(offlineMsg.getList().get(i).getStanza());
                                org.jivesoftware.smack.packet.Message message = PacketParserUtils.parseMessage(parser);
                                CardManager.getInstance().saveMessage(message);
                            }
                        }
                    } else {
                        if (TextUtils.equals(queryStatus, "4")) {
                            Toast.makeText(context, "漫游消息失败", Toast.LENGTH_SHORT).show();
                        } else {
                            queryStatus = "3";
                        }
                    }
                } catch (Exception e) {
                    if (TextUtils.equals(queryStatus, "4")) {
                        Toast.makeText(context, "漫游消息失败", Toast.LENGTH_SHORT).show();
                    } else {
                        queryStatus = "3";
                    }
                    e.printStackTrace();
                }
            }
        }).error(new ExceptionCallback() {
            @Override
            public void onError() {
                // Both a network exception and a server failure in onFailure follow the same rule
                // as a failed reply.
                if (TextUtils.equals(queryStatus, "4")) {
                    Toast.makeText(context, "漫游消息失败", Toast.LENGTH_SHORT).show();
                } else {
                    queryStatus = "3";
                }
            }
        }).failure(new FailureCallback() {
            @Override
            public void onFailure(int code, String msg) {
                if (TextUtils.equals(queryStatus, "4")) {
                    Toast.makeText(context, "漫游消息失败", Toast.LENGTH_SHORT).show();
                } else {
                    queryStatus = "3";
                }
            }
        }).build().execute();
    }

    /**
     * 开始给漫游消息倒计时，达到一定时间后显示结果
     * @param dayNum
     */
    public void startCountdown(String dayNum) {
        // Worked example: "1" gives 2 ticks, or 2 seconds before the result; "7" gives 4 seconds;
        // "30" gives 7 seconds. Any other value keeps the previous count.
        if (TextUtils.equals(dayNum, "1")) {
            countdown = 2;
        } else if (TextUtils.equals(dayNum, "7")) {
            countdown = 4;
        }else if (TextUtils.equals(dayNum, "30")) {
            countdown = 7;
        }
        // Any earlier pending tick is removed first, so a second tap during a countdown restarts
        // a single chain against the counter.
        handler.removeCallbacks(countdownRunnable);
        handler.postDelayed(countdownRunnable, 1000);
    }

    /**
     * Runs on the thread that created the fragment and reacts only to what == 1, which the
     * countdown sends when it ends.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // Status "1" means the server reply is still pending, so no toast appears now.
                    // Setting "4" below lets that later callback toast by itself.
                    if (TextUtils.equals(queryStatus, "2")) {
                        Toast.makeText(context, "漫游消息成功", Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.equals(queryStatus, "3")) {
                        Toast.makeText(context, "漫游消息失败", Toast.LENGTH_SHORT).show();
                    }
                    queryStatus = "4";
                    countdown = 0;
                    break;
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Dropping the pending tick and message 1 stops the countdown from dismissing or toasting
        // after the view is gone.
        handler.removeCallbacksAndMessages(null);
        // Dismissing here keeps the dialog's window from outliving the view.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroyView();
    }
}
