/*
 * Push-to-talk screen for a group room. Holding the voice button records a clip, and releasing it
 * sends the clip to the room's MultiUserChat. Incoming ChatMessage events arrive on EventBus and
 * go to addChatMessageView or UpdateCanceImgProgress. A finished recording, whether released by
 * hand or stopped by the 60-second countdown, reaches VoiceRecordListener.onRecordFinished, which
 * registers a RECORD_AUDIO callback that calls sendVoice; sendVoice makes sure a chat exists,
 * uploadVoice compresses and Base64-encodes the file, and uploadAndSend uploads it, sends the
 * Smack message, stores a local copy and posts it back through EventBus. initViews must run before
 * any touch or send, because it creates the recorder, the listener, the chat reference and moreMsg
 * that these steps share.
 */
package com.zentaria.dallas_mo.message;

import com.zentaria.dallas_core.smack.SmackExt;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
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

import com.alibaba.fastjson.JSONObject;
import com.zentaria.dallas_core.xmpp.CardManager;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.GroupFriendsListBean;
import com.zentaria.dallas_core.database.msgdatabase.MessageDatabase;
import com.zentaria.dallas_core.database.msgdatabase.helper.MessageHelper;
import com.zentaria.dallas_core.net.NetworkClient;
import com.zentaria.dallas_core.net.callback.ExceptionCallback;
import com.zentaria.dallas_core.net.callback.FailureCallback;
import com.zentaria.dallas_core.net.callback.NetSuccessCallback;
import com.zentaria.dallas_core.util.LanguageUtil;
import com.zentaria.dallas_core.util.ImageUtil;
import com.zentaria.dallas_core.util.crypto.CryptoUtil;
import com.zentaria.dallas_core.util.file.PathUtil;
import com.zentaria.dallas_core.util.log.LogUtil;
import com.zentaria.dallas_core.util.user.CurrentUser;
import com.zentaria.dallas_core.util.toast.ToastUtil;
import com.zentaria.dallas_core.util.callback.Callback;
import com.zentaria.dallas_core.util.callback.CallbackManager;
import com.zentaria.dallas_core.util.callback.CallbackType;
import com.zentaria.dallas_core.util.msgutil.KeyBoardMoreFunType;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_core.voice.RecordingVoiceView;
import com.zentaria.dallas_core.voice.VoiceRecorder;
import com.zentaria.dallas_core.voice.VoiceUtil;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.MoreValueBean;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smackx.muc.MultiUserChat;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PTalkFragment extends BaseMsgFragment implements View.OnClickListener {

    /**
     * The view handed to onViewCreated. getVoiceView casts it to ViewGroup to add the recording
     * overlay, so the layout root has to be a ViewGroup.
     */
    private View rootView;
    private Context context;
    /**
     * Read from the "RoomId" argument and passed on to the member list under the lowercase key
     * "roomId".
     */
    private String roomId;
    private List<GroupFriendsListBean> friends = new ArrayList<>();
    private RecordingVoiceView voiceView;
    /**
     * Room connection looked up by mChatUser's chat JID. It is null when the lookup finds nothing,
     * and sendVoice then repeats the lookup before giving up.
     */
    private MultiUserChat chat;
    /**
     * Comma-joined sender details built in initViews. It goes out with every voice message and is
     * also stored on the local copy.
     */
    private String moreMsg = "";
    /**
     * When true, the next event that is not an image-status update only updates progress and is
     * not added as a new view; the flag then resets to false.
     */
    private boolean skipNextMessage = false;
    private MoreValueBean moreValue = new MoreValueBean();

    /**
     * Reused buffer; initViews empties it first so a second call does not append the fields twice.
     */
    private StringBuffer moreBuffer = new StringBuffer();

    /**
     * Seconds left in the current recording. It is reset to 60 on each press and lowered once a
     * second by countdownTask. The value 0 means the time limit already stopped and sent the clip.
     */
    private int countdown = 60;
    private VoiceRecorder voiceRecorder;
    /**
     * True while the voice button is held. Incoming messages re-enable input only when this is
     * false, so a message arriving mid-recording does not unlock the keyboard.
     */
    private boolean recording = false;
    private VoiceRecorder.Listener recordListener;

    private ImageView switchIcon, earIcon;
    private LinearLayout earLayout;
    private TextView earText;

    /**
     * Audio route currently shown in the ear layout. It starts true, so a speaker-on report that
     * comes before any earpiece report changes nothing on screen.
     */
    private boolean speakerOn = true;

    @Override
    public Object getLayoutId() {
        return R.layout.frg_p_talk;
    }

    @Override
    public void onViewCreated(@Nullable Bundle savedInstanceState, @NonNull View view) {

        // The fragment depends on mChatUser for room and user names, so it leaves right away when
        // mChatUser is missing.
        if (mChatUser == null) {
            pop();
            return;
        }

        // Keeps the first view only, so a later onViewCreated call does not replace the view the
        // overlay was added to.
        if (rootView == null)
            rootView = view;

        context = getContext();
        initViews();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        // The arguments must carry "RoomId" and "Title"; both are read here without a fallback.
        roomId = getArguments().getString("RoomId");

        Button backButton = findView(R.id.but_back);
        backButton.setOnClickListener(this);

        TextView titleText = findView(R.id.tv_title);
        titleText.setText(getArguments().getString("Title"));

        ImageView memberView = findView(R.id.iv_member);
        memberView.setOnClickListener(this);

        Button voiceButton = findView(R.id.but_voice);
        switchIcon = findView(R.id.iv_voiceswitching);
        earLayout = findView(R.id.ll_ear);
        earIcon = findView(R.id.iv_ear);
        earText = findView(R.id.tv_ear);
        voiceRecorder = new VoiceRecorder();
        recordListener = new VoiceRecordListener();

        moreBuffer.delete(0, moreBuffer.length());

        // Example: user id 1001, user name "name" and an empty extension give
        // "1001,name,30567,app". A non-empty extension replaces the fixed default.
        moreBuffer.append(CurrentUser.getUserId()).append(",")
                .append(CurrentUser.getUserName()).append(",")
                .append(TextUtils.isEmpty(CurrentUser.getExtension()) ? "30567" : CurrentUser.getExtension()).append(",")
                .append("app");

        moreMsg = moreBuffer.toString();

        moreValue.setEnname(CurrentUser.getEnName());
        // A null result only shows a toast and setup goes on, so the screen still opens; sendVoice
        // looks the chat up again at send time.
        chat = CardManager.getInstance().getMultiUserChat(mChatUser.getChatJid());

        if (chat == null) {
            ToastUtil.show(context, "断开连接");
        }

        init(rootView);

        voiceButton.setOnTouchListener(new View.OnTouchListener() {
            float startY;
            long pressTime = 0;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        // The countdown is started before the permission check. Without
                        // RECORD_AUDIO permission the recorder never starts and pressTime is not
                        // set, so release or timeout ends in onRecordFinished(null, 0) and nothing
                        // is sent.
                        recording = true;
                        setInputEnabled(false);
                        startY = motionEvent.getRawY();
                        countdown = 60;
                        handler.postDelayed(countdownTask, 1000);
                        int result = ActivityCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);

                        if (result == PackageManager.PERMISSION_GRANTED) {
                            if (null != recordListener) {
                                recordListener.onRecordStart();
                            }
                            voiceRecorder.start();

                            pressTime = System.currentTimeMillis();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:

                        // Sliding far enough away from the button switches to "release to cancel"
                        if (null != recordListener) {
                            // The 80 is in raw screen pixels and only the vertical distance
                            // counts. Example: pressed at y=900, finger at 810 gives 90, so the
                            // cancel overlay shows; moving back to 850 gives 50, and the recording
                            // overlay returns.
                            if (Math.abs(motionEvent.getRawY() - startY) > 80) {
                                recordListener.onRecordHover();
                            } else {
                                recordListener.onRecordStart();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:

                        // Stopping the countdown first keeps countdownTask from firing after
                        // release and sending a second copy.
                        recording = false;
                        handler.removeCallbacks(countdownTask);
                        // countdown reaches 0 only when the time limit already sent the recording
                        if (countdown == 0) {
                            return false;
                        } else {
                            voiceRecorder.stop();
                            File recordFile = voiceRecorder.getRecordFile();
                            int recordDuration = voiceRecorder.getRecordDuration();

                            if (null != recordListener) {

                                // There are three outcomes. Dragged beyond 80 px, the clip is
                                // cancelled. Held longer than 1000 ms, it is sent with the
                                // recorder's duration. A shorter press goes to
                                // onRecordFinished(null, 0), which hides the overlay and resets
                                // input without sending. Example: a 700 ms tap takes the last
                                // branch.
                                if (Math.abs(motionEvent.getRawY() - startY) > 80) {
                                    recordListener.onRecordCancel(recordFile);
                                } else if (pressTime != 0 && System.currentTimeMillis() - pressTime > 1000) {
                                    recordListener.onRecordFinished(recordFile, recordDuration);
                                } else {
                                    recordListener.onRecordFinished(null, 0);
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:

                        // The system took the gesture away: the recording is stopped and dropped
                        recording = false;
                        handler.removeCallbacks(countdownTask);
                        // If the countdown already reached 0, the handler has stopped and sent the
                        // clip, so there is nothing left to stop here.
                        if (countdown != 0) {
                            voiceRecorder.stop();
                            if (null != recordListener) {
                                recordListener.onRecordCancel(voiceRecorder.getRecordFile());
                            }
                            setInputEnabled(true);
                        }
                        break;
                }
                return false;
            }
        });

        // Speaker-on changes the screen only when switching back from earpiece mode. Speaker-off
        // always re-applies the earpiece icon and text and shows the switch icon. onHide hides the
        // whole ear layout.
        fragmentCallback = new FragmentCallback() {
            @Override
            public void onSpeakerChanged(boolean isSpeakerOn) {

                if (isSpeakerOn) {
                    if (!speakerOn) {
                        earLayout.setVisibility(View.VISIBLE);
                        earIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_loud_blue));
                        earText.setText(context.getResources().getString(R.string.chat_speaker_mode_on));
                        switchIcon.setVisibility(View.GONE);
                        speakerOn = true;
                    }
                } else {
                    earLayout.setVisibility(View.VISIBLE);
                    earIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_ear_blue));
                    earText.setText(context.getResources().getString(R.string.chat_speaker_mode_off));
                    switchIcon.setVisibility(View.VISIBLE);
                    speakerOn = false;
                }
            }

            @Override
            public void onHide() {
                earLayout.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Null check guards against no player having been created yet.
     */
    public void stopPlayer() {
        if (null != getPlayer()) {
            getPlayer().stop();
        }
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
    }

    /**
     * EventBus delivers this on the main thread. Image messages with status "2" or "3" and an
     * empty line status are treated as upload-progress updates whatever room they belong to. Other
     * messages count only when both usernames match mChatUser and the message is multi-user;
     * MESSAGE_TYPE_BACK updates an existing entry, and anything else is added. The local copy
     * posted by uploadAndSend comes back through this path and is displayed here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveChatMessageEvent(ChatMessage msg) {

        if ((msg.getMessageType() == MessageType.MESSAGE_TYPE_IMAGE.value()
                    && TextUtils.equals(msg.getMsgStatus(), "2")
                    && TextUtils.isEmpty(msg.getMsgLineStatus()))
                || (msg.getMessageType() == MessageType.MESSAGE_TYPE_IMAGE.value()
                    && TextUtils.equals(msg.getMsgStatus(), "3")
                    && TextUtils.isEmpty(msg.getMsgLineStatus()))) {
            UpdateCanceImgProgress(msg);
        } else if (!skipNextMessage) {
            if (mChatUser.getMeUsername().equals(msg.getMeUsername())
                    && mChatUser.getFriendUsername().equals(msg.getFriendUsername())
                    && msg.isMulti()) {

                if (msg.getMessageType() == MessageType.MESSAGE_TYPE_BACK.value()) {
                    UpdateCanceImgProgress(msg);
                } else {
                    if (!recording) {
                        setInputEnabled(true);
                    }
                    addChatMessageView(msg);
                }
            }
        } else {
            skipNextMessage = false;
            UpdateCanceImgProgress(msg);
        }

        // Checked after every branch, so a multi-user notice stops playback even when it was not
        // shown.
        if (msg.getMessageType() == MessageType.MESSAGE_TYPE_MULTI_NOTICE.value()) {
            stopPlayer();
        }

    }

    @Override
    public void send(String msg) {

    }

    /**
     * The base class's two-argument voice hook does nothing here; recordings from this screen go
     * through sendVoice(File, int, String).
     */
    @Override
    public void sendVoice(File audioFile, int durationSeconds) {

    }

    @Override
    public void functionClick(KeyBoardMoreFunType funType) {

    }

    /**
     * If the stored chat is null, the lookup is tried once more. The toast goes through
     * runOnUiThread so it can be shown from whatever thread invokes this.
     */
    public void sendVoice(File audio, int aType, String strTime) {

        if (this.chat != null) {
            uploadVoice(audio, aType, strTime);
        } else {
            this.chat = CardManager.getInstance().getMultiUserChat(mChatUser.getChatJid());
            if (chat != null) {
                uploadVoice(audio, aType, strTime);
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        ToastUtil.show(context, "断开连接");
                    }
                });
            }
        }
    }

    /**
     * The compressed file supplies the Base64 body, but the file name comes from the original
     * recording. msgId is generated once so the sent message and the stored copy share it.
     */
    private void uploadVoice(File audio, int aType, String strTime) {
        File compressedFile = PathUtil.compressFile(audio, aType);
        String base64 = ImageUtil.encodeToBase64(compressedFile.getAbsolutePath());
        String fileName = audio.getName();
        ChatMessage chatMessage = new ChatMessage(aType, true);
        String msgId = MessageHelper.generateId();

        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one; the upload starts one second later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // Payload is "name,base64", for example "rec.amr," followed by the encoded file
                // text.
                uploadAndSend(fileName + "," + base64, aType, strTime, chatMessage, msgId);
            }
        }, 1000);
    }

    private void uploadAndSend(String payload, int aType, String strTime,
                               ChatMessage chatMessage, String msgId) {
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("UserId", CurrentUser.getUserId());
        // Only images ask the server for compression; voice clips send "N".
        params.put("IsCompress", aType == MessageType.MESSAGE_TYPE_IMAGE.value() ? "Y" : "N");
        params.put("Func", "聊天业务-AppMessegeAddressBook-UploadImgs");

        NetworkClient.getInstance()
                .setParams(params)
                .setRequestCode("YOUR_UPLOAD_REQUEST_KEY")
                .setFileData(payload)
                .setUpload(true)
                .onSuccess(new NetSuccessCallback() {
                    @Override
                    public void onSuccess(String response) {

                        try {

                            // The decrypted JSON is expected to hold IsOK, Msg, Imgs and
                            // ImgsCompress. A null parse result shows a network toast, and a
                            // thrown exception shows "error".
                            JSONObject jsonObject = JSONObject.parseObject(CryptoUtil.decryptResponse(response));
                            if (jsonObject != null) {
                                String isok = jsonObject.getString("IsOK");
                                String msg = jsonObject.getString("Msg");
                                String imgs = jsonObject.getString("Imgs");
                                String imgsCompress = jsonObject.getString("ImgsCompress");
                                // Index 0 holds Imgs, which becomes the message content. Index 1
                                // holds ImgsCompress, which is only fetched in loadBitmap below.
                                List<String> imgPaths = new ArrayList<>();
                                imgPaths.add(imgs);
                                imgPaths.add(imgsCompress);

                                // IsOK "1" means success; any other value shows the server's Msg
                                // as a toast and nothing is sent.
                                if ("1".equals(isok)) {

                                    Observable.create(new Observable.OnSubscribe() {
                                        @Override
                                        public void call(Object o) {

                                            loadBitmap((Subscriber<? super Bitmap>) o);
                                        }

                                        // Tries up to 10 times until the uploaded file can be fetched back
                                        public void loadBitmap(Subscriber<? super Bitmap> subscriber) {
                                            int i = 0;
                                            Bitmap bitmap = null;
                                            // A null decode counts as one failed attempt, up to
                                            // 10. Any exception, such as a bad URL or network
                                            // error, ends the loop at once. The subscriber
                                            // receives the bitmap or null either way, so the send
                                            // below always follows. Example: three null decodes
                                            // and then a success leave i at 3 and emit the bitmap.
                                            while (i < 10) {
                                                try {
                                                    URL imageUrl = new URL(imgsCompress);
                                                    InputStream is = imageUrl.openStream();
                                                    bitmap = BitmapFactory.decodeStream(is);
                                                    is.close();
                                                    if (bitmap == null) {
                                                        i++;
                                                    } else {
                                                        break;
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    break;
                                                }
                                            }
                                            subscriber.onNext(bitmap);
                                            subscriber.onCompleted();
                                        }

                                    }).subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(
                                                    new Action1() {
                                                        @Override
                                                        public void call(Object o) {

                                                            sendVoiceMessage((Bitmap) o);
                                                        }

                                                        // Runs on the main thread after the fetch. Only
                                                        // voice messages are handled; for other types
                                                        // nothing is sent. The Smack send uses msgId and the
                                                        // uploaded path, then the same values fill a local
                                                        // ChatMessage that is marked read and multi-user,
                                                        // inserted into the database and posted on EventBus.
                                                        public void sendVoiceMessage(Bitmap bitmap) {
                                                            try {
                                                                if (aType == MessageType.MESSAGE_TYPE_VOICE.value()) {
                                                                    SmackExt.sendMessage(chat, getResources().getString(R.string.chat_voice), "3", moreMsg,
                                                                            null, strTime, imgPaths.get(0), "1", msgId, moreValue.toString(), null);
                                                                    ChatMessage msg = new ChatMessage(aType, true);
                                                                    msg.setWalkieTalkie("1");
                                                                    msg.setFriendNickname(mChatUser.getFriendNickname());
                                                                    msg.setFriendUsername(mChatUser.getFriendUsername());
                                                                    msg.setMeUsername(mChatUser.getMeUsername());
                                                                    msg.setMeNickname(mChatUser.getMeNickname());
                                                                    msg.setmSendTime(msgId);
                                                                    msg.setDatetime(MessageHelper.formatDatetime(msgId));
                                                                    msg.setContent(imgPaths.get(0));
                                                                    msg.setMoreMsg(moreMsg);
                                                                    msg.setJsonMsg(moreValue.toString());
                                                                    msg.setRead(true);
                                                                    msg.setVoiceTime(strTime);
                                                                    msg.setMulti(true);
                                                                    MessageDatabase.getInstance().getDao().insert(msg);
                                                                    EventBus.getDefault().post(msg);
                                                                }
                                                            } catch (Exception e) {
                                                                LogUtil.log(getClass(), "send message failure");
                                                                ToastUtil.show(context, "断开连接");
                                                            }
                                                        }
                                                    }
                                            );
                                } else {

                                    ToastUtil.show(context, msg);
                                }

                            } else {
                                ToastUtil.show(context, "网络异常");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.show(context, "error");
                        }
                    }
                })
                .onException(new ExceptionCallback() {
                    @Override
                    public void onException() {
                        ToastUtil.show(context, "网络异常");
                    }
                })
                .onFailure(new FailureCallback() {
                    @Override
                    public void onFailure(int code, String message) {
                        ToastUtil.show(context, "网络异常");
                    }
                })
                .build()
                .execute();
    }

    @Override
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.but_back) {
            pop();
        } else if (id == R.id.iv_member) {

            PTalkGroupChatFrgment frgment = new PTalkGroupChatFrgment();
            Bundle bundle = new Bundle();
            // The key "roomId" matches what PTalkGroupChatFrgment reads in onViewCreated.
            bundle.putString("roomId", roomId);
            frgment.setArguments(bundle);
            start(frgment);
        }
    }

    /**
     * Creates the overlay on first use and adds it to rootView only once. It is a square half as
     * wide as the first entry of getScreenSizes(), centered. Example: 1080 gives a 540×540 view.
     */
    private RecordingVoiceView getVoiceView() {

        if (this.voiceView == null) {

            int screenWidth = (int) LanguageUtil.getScreenSizes().get(0);
            this.voiceView = new RecordingVoiceView(getContext(), true);
            RelativeLayout.LayoutParams voiceParams = new RelativeLayout.LayoutParams(screenWidth / 2,
                    screenWidth / 2);
            voiceParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.voiceView.setLayoutParams(voiceParams);

            ((ViewGroup) rootView).addView(voiceView);
        }
        return this.voiceView;
    }

    @Override
    public boolean onBackPressedSupport() {

        // The room is looked up by its room JID, not by mChatUser's chat JID, before leaving.
        MultiUserChat mucChat = CardManager.getInstance().getMultiUserChat(
                CardManager.getInstance().getRoomJid(mChatUser.getFriendUsername()));

        // Leaving is best effort: an exception is printed and the back press still goes on to the
        // base class.
        try {
            LogUtil.log("smack==" + "getMessageType===muc===" + "getMessageType====" + "chatRecord=============" + mChatUser.getFriendUsername());

            if (mucChat != null) {
                SmackExt.leave_s(mucChat);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onBackPressedSupport();
    }

    // Fires when the recording time limit is reached and sends the full-length clip
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Sent by countdownTask when time runs out; the clip is read from the recorder's
                // fixed path and sent as 60 seconds long. Without audio permission nothing is
                // sent.
                case 1:

                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                            == PackageManager.PERMISSION_GRANTED) {
                        voiceRecorder.stop();
                        File recordFile = new File(VoiceUtil.getRecordPath());

                        recordListener.onRecordFinished(recordFile, 60);
                    } else {
                        recordListener.onRecordFinished(null, 0);
                    }
                    // Setting 0 here is what makes the ACTION_UP and ACTION_CANCEL handlers skip
                    // their own stop and send.
                    countdown = 0;
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each run lowers countdown by one and reposts itself after a second. Starting from 60, the
     * toasts show 3, 2 and 1 on runs 58 to 60, and run 60 reaches 0 and sends message 1, about 60
     * seconds after the press.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {

            countdown--;
            if (countdown < 1) {

                handler.removeCallbacks(countdownTask);
                handler.sendMessage(handler.obtainMessage(1));
            } else {
                if (countdown <= 3) {
                    Toast.makeText(context, "倒计时.." + countdown, Toast.LENGTH_SHORT).show();
                }
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Connects recorder events to the overlay returned by getVoiceView and to the sending path.
     */
    class VoiceRecordListener extends VoiceRecorder.Listener {

        @Override
        public void onRecordFinished(final File file, final int duration) {

            // The upload starts only when CallbackManager invokes the RECORD_AUDIO callback. A
            // null file sends nothing. The duration becomes the voice time text, so 60 seconds
            // gives "60".
            CallbackManager.getInstance().register(CallbackType.RECORD_AUDIO, new Callback<CallbackType>() {
                @Override
                public void onCallback(@NonNull CallbackType type) {

                    if (null != file) {
                        sendVoice(file, MessageType.MESSAGE_TYPE_VOICE.value(), String.valueOf(duration));
                    }
                }
            });

            // Input is reset and the overlay hidden right away, whether or not anything will be
            // sent.
            resetInput();
            getVoiceView().hide();
        }

        @Override
        public void onRecordStart() {
            getVoiceView().showRecordingVoice();
        }

        @Override
        public void onRecordCancel(File file) {

            if (null != file) {
                // deleteOnExit only marks the file for removal when the VM exits; until then it
                // stays on disk.
                file.deleteOnExit();
            }

            getVoiceView().hide();
        }

        @Override
        public void onRecordHover() {
            getVoiceView().showCancelVoice();
        }
    }
}
