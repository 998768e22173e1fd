/*
 * Runs a push-to-talk group voice chat screen on top of ChatBaseFragment. onBindView checks for a
 * chat user and then calls setupViews. setupViews reads the room arguments, builds the sender info
 * string, looks up the multi-user chat and attaches a touch listener that starts and stops
 * VoiceRecorder. While the button is held, countdownTask ticks once a second through
 * countdownHandler and forces the recording to end after 16 ticks. A kept recording goes through
 * VoiceRecordListener, which registers a RECORD_AUDIO callback that leads to sendVoiceMessage,
 * then scheduleVoiceUpload, then uploadVoice, whose VoiceUploadCallback continues the send.
 * Incoming ChatMessage events arrive on the main thread and are added to the list by type, status
 * and participants.
 */
package app.chat.ui;

import static com.zentaria.dallas_core.util.msgutil.MessageType.MESSAGE_TYPE_BACK;
import static com.zentaria.dallas_core.util.msgutil.MessageType.MESSAGE_TYPE_IMAGE;
import static com.zentaria.dallas_core.util.msgutil.MessageType.MESSAGE_TYPE_MULTI_NOTICE;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.util.callback.CallbackType;
import com.zentaria.dallas_core.util.msgutil.KeyBoardMoreFunType;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_core.voice.RecordingVoiceView;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.MoreValueBean;

import app.callback.Callback;
import app.callback.CallbackRegistry;
import app.chat.invite.XmppManager;
import app.common2.AppUtils;
import app.common2.ImageFiles;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.log.DebugLog;
import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.prefs.AppPrefs;
import app.toast.ToastUtils;
import app.util.DateUtils;
import app.util.file.FileUtils2;
import app.voice.VoiceRecorder;

import java.io.File;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class VoiceChatFragment extends ChatBaseFragment implements View.OnClickListener {

    public View rootView; // 根视图控件
    public MultiUserChat multiUserChat;
    public Context context;
    public String roomId;
    /**
     * Comma-joined employee number, name, role id and the literal "app", rebuilt in setupViews and
     * sent as extra info with each voice message.
     */
    public String moreInfo = "";
    /**
     * When true, the next incoming event is added without the participant checks and the flag is
     * cleared; no code in this class sets it to true.
     */
    public boolean reclose = false;

    public MoreValueBean moreValue = new MoreValueBean();

    public StringBuffer moreBuffer = new StringBuffer();

    /**
     * Seconds left in the current hold: reset to 16 on press, lowered by countdownTask, and set to
     * 0 when the time limit forces a stop, so that the later release or cancel does not stop and
     * send a second time.
     */
    public int countDown = 16;
    /**
     * Kept in step with the speaker and earpiece banner by onHistoryLoaded, which only shows the
     * speaker banner when switching away from earpiece mode.
     */
    public boolean speakerMode = true;
    /**
     * True from press to release; while it is set, incoming messages do not turn adapter auto-play
     * back on, so playback does not start during the user's own recording.
     */
    public boolean recording = false;

    public VoiceRecorder voiceRecorder;
    public VoiceRecorder.RecordCallback recordCallback;
    public RecordingVoiceView recordingVoiceView;

    public ImageView voiceSwitchingImage;
    public LinearLayout llEar;
    public ImageView ivEar;
    public TextView tvEar;

    /**
     * Creates the recording overlay on first use and reuses it afterwards, so it is added to
     * rootView only once; rootView must already be set by onBindView, and the centring rule only
     * takes effect when rootView is a RelativeLayout.
     */
    public final RecordingVoiceView getRecorder(){
        if (this.recordingVoiceView == null) {
            // The first entry of the screen size list is used as the width, and the overlay is a
            // square half that size, e.g. a 1080-pixel-wide screen gives a 540 by 540 overlay.
            int w = (Integer) AppUtils.getScreenSizes().get(0);
            this.recordingVoiceView = new RecordingVoiceView(this.getContext(), true);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w / 2, w / 2);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.recordingVoiceView.setLayoutParams(params);
            ((ViewGroup)this.rootView).addView(recordingVoiceView);
        }
        return this.recordingVoiceView;
    }

    /**
     * Maps recorder outcomes onto the overlay: onStart shows the recording hint, onError shows the
     * cancel hint, onSaved discards, and onProgress queues the send; the touch listener and
     * countdownHandler call these directly.
     */
    public class VoiceRecordListener extends VoiceRecorder.RecordCallback {


        @Override
        public void onStart() {
            VoiceChatFragment.this.getRecorder().showRecordingVoice();
        }

        @Override
        public void onError() {
            VoiceChatFragment.this.getRecorder().showCancelVoice();
        }

        @Override
        public void onSaved(File recordFile) {
            if (recordFile != null) {
                recordFile.deleteOnExit();
            }
            VoiceChatFragment.this.getRecorder().hide();
        }

        @Override
        public void onProgress(File recordFile, int seconds) {
            CallbackRegistry.getInstance().register(CallbackType.RECORD_AUDIO, new Callback<CallbackType>() {
                @Override
                public void onResult(CallbackType done) {
                    if (recordFile == null) {
                        return;
                    }
                    // The seconds value is turned into a string here and travels as recTime
                    // through the upload and into the sent message.
                    int msgType = MessageType.MESSAGE_TYPE_VOICE.value();
                    VoiceChatFragment.this.sendVoiceMessage(recordFile, msgType, String.valueOf(seconds));
                }
            });
            VoiceChatFragment.this.N2();
            VoiceChatFragment.this.getRecorder().hide();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void setupViews(){
        Bundle bundle = getArguments();
        roomId = bundle.getString("RoomId");

        Button returnButton = findView(R.id.but_back);
        returnButton.setOnClickListener(this);

        TextView titleText = findView(R.id.tv_title);
        titleText.setText(bundle.getString("Title"));

        ImageView iv_member = findView(R.id.iv_member);
        iv_member.setOnClickListener(this);//成员

        Button pressToTalkButton = findView(R.id.but_voice);
        this.voiceSwitchingImage = findView(R.id.iv_voiceswitching);
        this.llEar = findView(R.id.ll_ear);
        this.ivEar = findView(R.id.iv_ear);
        this.tvEar = findView(R.id.tv_ear);

        voiceRecorder = new VoiceRecorder();
        recordCallback = new VoiceRecordListener();

        // Clearing the buffer first stops a repeated setupViews call from appending a second copy
        // of the info.
        moreBuffer.delete(0, moreBuffer.length());
        // Example: employee E1 named Ann with role R2 gives "E1,Ann,R2,app"; when no role id is
        // stored, a fixed default id takes its place.
        moreBuffer.append(AppPrefs.getEmpNo()).append(",").append(AppPrefs.getEmpName()).append(",")
                .append(TextUtils.isEmpty(AppPrefs.getRoleId())?"30567":AppPrefs.getRoleId()).append(",").append("app");
        moreInfo = moreBuffer.toString();
        moreValue.setEnname(AppPrefs.getEnName());
        // The lookup can return null while disconnected; only a toast is shown here, and
        // sendVoiceMessage repeats the lookup before sending.
        multiUserChat = XmppManager.getInstance().getMultiUserChat(chatUser.getChatJid());

        if (multiUserChat == null) {
            ToastUtils.showShort(context, "断开连接");
        }
        initViews(rootView);

        pressToTalkButton.setOnTouchListener(new View.OnTouchListener() {
            // Raw Y position at press, the reference point for the 80-pixel slide-to-cancel
            // distance.
            private float direction;
            // Stays 0 when the audio permission is missing, which the release branch treats the
            // same as a press that was too short.
            private long startDate = 0L;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    //先按下 出现提示
                    case MotionEvent.ACTION_DOWN: {
                        recording = true;
                        chatAdapter.setAutoPlayEnabled(false);
                        direction = event.getRawY();
                        countDown = 16;
                        // The countdown starts on every press, even when recording cannot start
                        // for lack of permission.
                        countdownHandler.postDelayed(countdownTask, 1000L);
                        // Recording starts only when RECORD_AUDIO is already granted; nothing here
                        // asks for the permission.
                        if (androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                            if (recordCallback != null) {
                                recordCallback.onStart();
                            }
                            voiceRecorder.start();
                            startDate = System.currentTimeMillis();
                        }
                        break;
                    }
                    //滑动：根据实际手指所在的位置上下键滑动
                    case MotionEvent.ACTION_MOVE: {
                        if (recording && recordCallback != null) {
                            // Example: press at y=900 and move to 800; the 100-pixel distance is
                            // over 80, so the cancel hint shows, and moving back to 850 (50
                            // pixels) restores the recording hint.
                            if (Math.abs(event.getRawY() - direction) > 80) {
                                recordCallback.onError();
                            } else {
                                recordCallback.onStart();
                            }
                        }
                        break;
                    }
                    //抬起来才算发送成功
                    case MotionEvent.ACTION_UP: {
                        recording = false;
                        countdownHandler.removeCallbacks(countdownTask);
                        // A countDown of 0 means countdownHandler has already stopped and sent
                        // this recording, so release does nothing more.
                        if (countDown != 0) {
                            voiceRecorder.stop();
                            File recorderFile = voiceRecorder.getOutputFile();
                            int recTime = voiceRecorder.getDurationSeconds();
                            if (recordCallback != null) {
                                // Three outcomes: slid more than 80 pixels means discard; never
                                // started or held 1000 ms or less means onProgress with a null
                                // file, which sends nothing; otherwise the file is sent with its
                                // duration.
                                if (Math.abs(event.getRawY() - direction) > 80) {
                                    recordCallback.onSaved(recorderFile);
                                }else if (startDate == 0 || System.currentTimeMillis() - startDate <= 1000) {
                                    recordCallback.onProgress(null, 0);
                                } else {
                                    recordCallback.onProgress(recorderFile, recTime);
                                }
                            }
                        }
                        break;
                    }

                    // A cancelled gesture always discards the recording, whatever the finger
                    // position.
                    case MotionEvent.ACTION_CANCEL: {
                        recording = false;
                        countdownHandler.removeCallbacks(countdownTask);
                        if (countDown != 0) {
                            voiceRecorder.stop();
                            if (recordCallback != null) {
                                recordCallback.onSaved(voiceRecorder.getOutputFile());
                            }
                        }
                        break;
                    }

                    default: {

                        break;
                    }
                }

                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs.
                return false;
            }
        });

        // onLoadRequested hides the mode banner; onHistoryLoaded shows the speaker banner only
        // when switching from earpiece mode, and otherwise shows the earpiece banner.
        loadStateListener = new ChatLoadListener(){

            @Override
            public void onLoadRequested() {
                llEar.setVisibility(View.GONE);
            }

            @Override
            public void onHistoryLoaded(boolean walkieTalkie) {
                if (walkieTalkie) {
                    if (!speakerMode) {
                        llEar.setVisibility(View.VISIBLE);
                        ivEar.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_loud_blue));
                        tvEar.setText(context.getResources().getString(R.string.chat_speaker_mode_on));
                        voiceSwitchingImage.setVisibility(View.GONE);
                        speakerMode = true;
                    }
                } else {
                    llEar.setVisibility(View.VISIBLE);
                    ivEar.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_ear_blue));
                    tvEar.setText(context.getResources().getString(R.string.chat_speaker_mode_off));
                    voiceSwitchingImage.setVisibility(View.VISIBLE);
                    speakerMode = false;
                }

            }
        };
    }


    @SuppressLint("HandlerLeak")
    public Handler countdownHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // The limit sends the recording like a normal release, whatever the finger
                // position, and relies on setupViews having set recordCallback.
                recording = false;
                countdownHandler.removeCallbacks(countdownTask);
                voiceRecorder.stop();
                File recorderFile = voiceRecorder.getOutputFile();
                int recTime = voiceRecorder.getDurationSeconds();
                recordCallback.onProgress(recorderFile, recTime);
                countDown = 0;
            }
        }
    };

    /**
     * Example: from 16, ticks 13, 14 and 15 toast 3, 2 and 1, and tick 16 reaches 0 and sends
     * message 1, about 16 seconds after the press.
     */
    public Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            //每秒执行一次，秒数减一
            countDown --;
            if (countDown < 1) { //到达总时间
                countdownHandler.removeCallbacks(countdownTask);//移除计时任务
                countdownHandler.sendMessage(countdownHandler.obtainMessage(1));//发送消息
            } else {
                if (countDown <= 3) {
                    Toast.makeText(context, "倒计时.." + countDown, Toast.LENGTH_SHORT).show();
                }
                countdownHandler.postDelayed(this, 1000L);
            }
        }
    };



    /**
     * Forwards to recordListener only when one is set; called when a multi-notice message arrives.
     */
    public void resetRecords(){

        if(recordListener != null)
            recordListener.onRecordsReset();

    }

    /**
     * Repeats the chat lookup when the stored one is null and stores the result; the disconnect
     * toast goes through runOnUiThread so it shows whatever thread calls this.
     */
    public void sendVoiceMessage(File recorderFile, int msgType, String recTime) {
        if (multiUserChat != null) {
            scheduleVoiceUpload(recorderFile, msgType, recTime);
        } else {
            multiUserChat = XmppManager.getInstance().getMultiUserChat(chatUser.getChatJid());
            if (multiUserChat != null) {
                scheduleVoiceUpload(recorderFile, msgType, recTime);
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShort(context, "断开连接");
                    }
                });
            }

        }
    }

    @Override
    public void loadMessagesFromAdapter() {

        super.loadMessagesFromAdapter();
    }

    @Override
    public boolean onBackPressedSupport() {
        MultiUserChat mcu= XmppManager.getInstance().getMultiUserChat(XmppManager.getInstance().getRoomJid(chatUser.getFriendUsername()));
        try {
            DebugLog.logErrorDefault("smack==getMessageType===muc===getMessageType====chatRecord============="+chatUser.getFriendUsername());
            if (mcu != null) {
                mcu.leave();
            }
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
        boolean finish = super.onBackPressedSupport();
        return finish;
    }

    public final void scheduleVoiceUpload(File recorderFile, int msgType, final String recTime) {
        final ImageFiles imageBase64 = null;
        final FileUtils2 fileUtils2 = null;
        final DateUtils dateUtils = null;
        File compressFile = fileUtils2.compress(recorderFile, msgType);
        String mIconBase64 = imageBase64.readFileAsBase64(compressFile.getAbsolutePath());
        final String mVoiceUrl = mIconBase64;
        final int type = msgType;
        final String fileName = recorderFile.getName();

        final ChatMessage chatMessage = new ChatMessage(msgType, true);

        // The timestamp is taken when the upload is scheduled and becomes the sendTime of both the
        // sent message and the saved record.
        final String sendTime = dateUtils.utcNowIso();

        Handler handler = new Handler();
        // new Handler() binds to the calling thread's Looper, and the upload starts about one
        // second later.
        handler.postDelayed(new Runnable() {
            public void run() {
                // The payload is the file name and the encoded content joined by a comma, e.g.
                // v1.amr with content X gives "v1.amr,X".
                uploadVoice(fileName+","+mVoiceUrl, type, recTime, chatMessage, sendTime);
            }
        }, 1000);
    }

    public final void uploadVoice(String fileString, final int msgType, final String recTime,
                             final ChatMessage chatMessage,
                             final String sendTime) {
        // The keys are string literals, which stay strongly reachable, so the weak map keeps its
        // entries until the request is built.
        final WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("Func", "SvcApi-Upload2");
        params.put("SftpType", "SFTP-XXTPicMessage");
        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(params);
        builder.setDeviceCode(fileString);
        builder.setBaseUrl("https://api.example/AKDAPI/api/N");
        builder.setEncrypted(true);
        // The response handler carries recTime, sendTime and msgType forward so that
        // VoiceMessageSender can build the final message from them.
        builder.setResponseHandler(new VoiceUploadCallback(VoiceChatFragment.this, recTime, sendTime, msgType));
        builder.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {
            }
        });
        builder.setCallback(new ErrorCallback() {
            @Override
            public void onError(int istatus, String msg) {
            }
        });
        builder.build().post();
    }

    @Override
    public void onClick(View view) {
        int mViewId = view.getId();
        if (mViewId == R.id.but_back) {
            pop();
        } else if (mViewId == R.id.iv_member) { //成员
            GroupMembersFragment2 mGroupMembersFragment = new GroupMembersFragment2();
            Bundle bundle = new Bundle();
            bundle.putString("roomId", roomId);
            bundle.putString("mChatJid", chatUser.getChatJid());
            mGroupMembersFragment.setArguments(bundle);
            start(mGroupMembersFragment);
        }
    }

    /**
     * EventBus delivers on the main thread, including the events VoiceMessageSender posts from the
     * io scheduler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveChatMessageEvent(final ChatMessage chatMessage) {

        // Image messages with status "2" or "3" and an empty line status are added directly,
        // before any participant check.
        if ((chatMessage.getMessageType() == MESSAGE_TYPE_IMAGE.value() && TextUtils.equals(chatMessage.getMsgStatus(), "2") && TextUtils.isEmpty(chatMessage.getMsgLineStatus())) ||
                (chatMessage.getMessageType() == MESSAGE_TYPE_IMAGE.value() && TextUtils.equals(chatMessage.getMsgStatus(), "3") && TextUtils.isEmpty(chatMessage.getMsgLineStatus()))) {

            addMessage(chatMessage);
        } else {
            if(reclose) {
                reclose = false;
                addMessage(chatMessage);

            }else {
                // Otherwise only multi messages for this exact pair of users are shown: back-type
                // messages are added plainly, and others go through addChatMessageView after
                // auto-play is re-enabled, unless a recording is in progress.
                if (chatUser.getMeUsername().equals(chatMessage.getMeUsername()) && chatUser.getFriendUsername().equals(chatMessage.getFriendUsername())) {
                    if (chatMessage.isMulti()) {
                        if (chatMessage.getMessageType() == MESSAGE_TYPE_BACK.value()) {

                            addMessage(chatMessage);
                        } else {

                            if (!recording) {
                                chatAdapter.setAutoPlayEnabled(true);
                            }
                            addChatMessageView(chatMessage);
                        }
                    }
                }
            }



        }

        // Checked after the branches above, so a multi-notice message resets the records whether
        // or not it was also added.
        if(chatMessage.getMessageType() == MESSAGE_TYPE_MULTI_NOTICE.value()){
            resetRecords();

        }
    }


    @Override
    public Object setLayout() {
        return R.layout.frg_p_talk;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View rootView) {
        if(this.chatUser == null){
            pop();
        } else {
            if(this.rootView == null) {
                this.rootView = rootView;
            }
            this.context = getContext();
            setupViews();
            N2();
        }
    }


    /**
     * The keyboard callbacks are left empty; this screen sends only through push-to-talk.
     */
    @Override
    public void onMoreFunSelected(KeyBoardMoreFunType aItem) {

    }

    @Override
    public void onTextSend(String text) {

    }

    @Override
    public void onVoiceSend(File file, int time) {

    }

    @Override
    public void onVoiceCancel() {

    }

    @Override
    public void onEmotionSend(String emotion) {

    }
}
