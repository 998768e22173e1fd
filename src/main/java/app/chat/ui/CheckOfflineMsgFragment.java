/*
 * Lets the user fetch or look up offline messages for the last 1, 7 or 30 days, and shows a
 * progress dialog for a fixed countdown while this runs. With no room id, one contact's messages
 * are downloaded from the server and decrypted, and each stored stanza is parsed into a Smack
 * message and handed to XmppManager; otherwise stored offline messages are looked up through
 * XmppManager. The request callbacks, the background lookup and the countdown share the string
 * field status: "1" pending, "2" success, "3" failure, "4" countdown over. When the countdown
 * ends, the handler closes the dialog and shows a toast with the result; a result that arrives
 * after that shows its own toast.
 */
package app.chat.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.zentaria.dallas_core.bean.msgbean.ChatUser;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.SingleOfflineMsg;
import com.zentaria.dallas_mo.message.bean.SingleOfflineMsgBean;

import app.chat.invite.XmppManager;
import app.config.HorizontalAnimFragment;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.net.callback.StringCallback;
import app.crypto.AesCipher;
import app.log.DebugLog;
import app.prefs.AppPrefs;

import java.util.Calendar;
import java.util.WeakHashMap;

import org.jivesoftware.smack.util.PacketParserUtils;

@SuppressLint("ValidFragment")
public class CheckOfflineMsgFragment extends HorizontalAnimFragment implements View.OnClickListener {
    Context context;
    private Button backButton;
    private TextView titleView,oneDayButton,sevenDayButton,thirtyDayButton;


    {
        Calendar.getInstance();
    }
    /**
     * roomId comes from the fragment arguments, and a null or empty value selects the server
     * download path in onClick; status starts at "1" and is only ever compared as a string.
     */
    private String roomId="",status ="1";
    private ChatUser chatUser;
    private ProgressDialog progressDialog;
    /**
     * Remaining one-second ticks before the dialog closes; startCountdown overwrites it for each
     * day range, and the handler sets it to zero when it finishes.
     */
    private int countdown = 4;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the fragment; countdown ticks and the closing message 1 are processed there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 is sent only by countdownTask once the count reaches zero. Status "2" or
            // "3" gets a toast here, while "1" (no answer yet) gets none, and the switch to "4"
            // tells later callbacks to show their own toast.
            if(msg.what==1){
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if(TextUtils.equals(status,"2")){//成功
                    Toast.makeText(context,"漫游消息成功",Toast.LENGTH_SHORT).show();
                }else if(TextUtils.equals(status,"3")){//失败
                    Toast.makeText(context,"漫游消息失败",Toast.LENGTH_SHORT).show();
                }
                status = "4";
                countdown = 0;
            }
        }
    };
    /**
     * Decrements once per second and reposts itself until the count drops below 1. For 7 days,
     * countdown 4 becomes 3, 2, 1, 0 at 1 s, 2 s, 3 s and 4 s, so message 1 goes out about four
     * seconds after the click.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdown--;
            if(countdown<1){
                handler.removeCallbacks(countdownTask);
                handler.sendMessage(handler.obtainMessage(1));
            }else{
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onClick(View view) {
        // Each day button takes the server download when roomId is empty and the local lookup
        // otherwise, passing the range on as the string "1", "7" or "30".
        int id=view.getId();
        if(id==R.id.btn_back){
            pop();
        }else if(id==R.id.tv_one_day) {
            if(TextUtils.isEmpty(roomId)){
                fetchOfflineMsgs("1");
            }else{
                queryLocalMsgs("1");
            }
        }else if(id==R.id.tv_seven_day) {
            if(TextUtils.isEmpty(roomId)){
                fetchOfflineMsgs("7");
            }else{
                queryLocalMsgs("7");
            }
        }else if(id==R.id.tv_thirty_day) {
            if(TextUtils.isEmpty(roomId)){
                fetchOfflineMsgs("30");
            }else{
                queryLocalMsgs("30");
            }
        }
    }
    /**获取单人漫游消息*/
    private void fetchOfflineMsgs(String dayNum){
        // Status is reset to pending before the countdown starts, so a result left over from an
        // earlier click is not reported when this countdown ends.
        progressDialog.show();
        status = "1";
        startCountdown(dayNum);
        // The parameters are the user's own employee number, the friend's user name upper-cased,
        // the day range and client type "1".
        WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("Func","框架-Message-getSomsgUtcSync");
        map.put("EmpNo", AppPrefs.getEmpNo());
        map.put("FriendsEmpNo",chatUser.getFriendUsername().toUpperCase());
        map.put("DayNum",dayNum);
        map.put("ClientType","1");
        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(map);
        builder.setTag("ffff-1632548637643-10195227226-0299");
        // The request is sent encrypted, and onSuccess decrypts the response with AesCipher before
        // parsing it as JSON.
        builder.setEncrypted(true);
        builder.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    String result = AesCipher.decryptResponse(response);
                    DebugLog.logDebugDefault("smack===getSingleOfflineMsg=====listener1===" + result);
                    SingleOfflineMsg singleOfflineMsg = JSON.parseObject(result,SingleOfflineMsg.class);
                    // IsOK "1" marks success. If the countdown has already ended (status "4"), the
                    // success toast is shown now; otherwise status "2" is left for the handler to
                    // report.
                    if(TextUtils.equals(singleOfflineMsg.getIsOK(),"1")){
                        if(TextUtils.equals(status,"4")){
                            Toast.makeText(context,"漫游消息成功",Toast.LENGTH_SHORT).show();
                        }else {
                            status = "2";
                        }
                        if(singleOfflineMsg.getList()!=null&&singleOfflineMsg.getList().size()>0){
                            DebugLog.logDebugDefault("smack===getSingleOfflineMsg=====listener1===" + singleOfflineMsg.getList().size());
                            org.jivesoftware.smack.packet.Message netMsg;
                            SingleOfflineMsgBean offlineMsg;
                            // Each entry carries a raw XMPP stanza; Smack parses it into a
                            // Message, and the messages are passed to XmppManager.handleMessage
                            // one at a time in list order.
                            for (int i = 0; i < singleOfflineMsg.getList().size(); i++) {
                                offlineMsg = singleOfflineMsg.getList().get(i);
                                netMsg = PacketParserUtils.parseMessage(
                                        PacketParserUtils.getParserFor(offlineMsg.getStanza()));
                                XmppManager.getInstance().handleMessage(netMsg);
                            }
                        }
                    }else {
                        if(TextUtils.equals(status,"4")){
                            Toast.makeText(context,"漫游消息失败",Toast.LENGTH_SHORT).show();
                        }else {
                            status = "3";
                        }
                    }
                } catch (Exception e) {
                    if(TextUtils.equals(status,"4")){
                        Toast.makeText(context,"漫游消息失败",Toast.LENGTH_SHORT).show();
                    }else {
                        status = "3";
                    }
                    e.printStackTrace();
                }
            }
        });
        builder.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {
                if(TextUtils.equals(status,"4")){
                    Toast.makeText(context,"漫游消息失败",Toast.LENGTH_SHORT).show();
                }else {
                    status = "3";
                }
            }
        });
        builder.setCallback(new ErrorCallback() {
            @Override
            public void onError(int code, String msg) {
                if(TextUtils.equals(status,"4")){
                    Toast.makeText(context,"漫游消息失败",Toast.LENGTH_SHORT).show();
                }else {
                    status = "3";
                }
            }
        });
        builder.build().post();
    }

    /**
     * Looks up stored offline messages on an RxJava io thread, using the friend's user name as
     * stored and the user's own employee number lower-cased. A non-null result counts as success.
     * The status is set before the countdown starts, so the dialog stays up for the whole
     * countdown even when the lookup is fast.
     */
    private void queryLocalMsgs(final String dayNum){
        progressDialog.show();
        rx.Observable.just("").observeOn(rx.schedulers.Schedulers.io()).subscribe(new rx.functions.Action1<String>() {
            @Override
            public void call(String obj) {
                if(XmppManager.getInstance().findOfflineMessage( chatUser.getFriendUsername(), AppPrefs.getEmpNo().toLowerCase(),null,dayNum)!=null){
                    status = "2";
                }else {
                    status = "3";
                }
                startCountdown(dayNum);
            }

        });
    }
    /**
     * Maps the day range to a countdown length: "1" gives 2 s, "7" gives 4 s and "30" gives 7 s;
     * any other value keeps the current count. Pending ticks are removed first, so a repeated
     * click restarts the countdown instead of running two at once.
     */
    public void startCountdown(String dayNum){
        if(TextUtils.equals(dayNum,"1")){
            countdown = 2;
        }else if(TextUtils.equals(dayNum,"7")){
            countdown = 4;
        }else if(TextUtils.equals(dayNum,"30")){
            countdown = 7;
        }
        handler.removeCallbacks(countdownTask);
        handler.postDelayed(countdownTask, 1000);
    }
    @Override
    public Object setLayout() {
        return R.layout.industry_check_msg_frg;
    }
    /**
     * Needs arguments holding "roomId" and a Parcelable "ChatUser"; both day-button paths
     * dereference chatUser. The progress dialog is created here because the click paths show it.
     */
    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        getActivity();
        context = getContext();
        backButton = findView(R.id.btn_back);
        backButton.setOnClickListener(this);
        titleView = findView(R.id.title);
        oneDayButton = findView(R.id.tv_one_day);
        sevenDayButton = findView(R.id.tv_seven_day);
        thirtyDayButton = findView(R.id.tv_thirty_day);
        titleView.setText(context.getResources().getString(R.string.check_msg_01));
        oneDayButton.setOnClickListener(this);
        sevenDayButton.setOnClickListener(this);
        thirtyDayButton.setOnClickListener(this);
        roomId = getArguments().getString("roomId");
        chatUser = getArguments().getParcelable("ChatUser");
        progressDialog = new ProgressDialog(context);
    }
    @Override
    public void onDestroyView() {
        // Cancels queued countdown ticks and message 1, so the handler does not dismiss the dialog
        // or show a toast after the view is gone.
        handler.removeCallbacksAndMessages(null);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroyView();
    }
}
