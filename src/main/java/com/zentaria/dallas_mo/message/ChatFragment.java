/*
 * Runs a one-to-one chat screen. It sends text, images and voice clips over a Smack chat, keeps
 * each message as a local database row, and posts saved or updated rows on EventBus so the message
 * list redraws. Text goes out directly on an io thread. Images and voice first go through a base64
 * upload, and the returned URLs are then sent as a stanza. Image rows are created up front with
 * status "1" and later moved to "2" or "3", and the resend methods rewrite stored rows in place.
 * The volatile pair msgFail and msgFailSendTime lets the event handler tell a resent row from a
 * new one.
 */
package com.zentaria.dallas_mo.message;

import com.zentaria.dallas_core.smack.SmackExt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.KeyboardUtils;
import com.bumptech.glide.Glide;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.GroupFriendsBean;
import com.zentaria.dallas_core.bean.msgbean.GroupFriendsListBean;
import com.zentaria.dallas_core.bean.msgbean.NoDisturbing;
import com.zentaria.dallas_core.database.msgdatabase.DBHelper;
import com.zentaria.dallas_core.database.msgdatabase.DBQueryHelper;
import com.zentaria.dallas_core.database.msgdatabase.util.DateUtil;
import com.zentaria.dallas_core.database.msgdatabase.util.ValueUtil;
import com.zentaria.dallas_core.net.RestClient;
import com.zentaria.dallas_core.net.callback.IError;
import com.zentaria.dallas_core.net.callback.IFailure;
import com.zentaria.dallas_core.net.callback.ISuccess;
import com.zentaria.dallas_core.smack.SmackManager;
import com.zentaria.dallas_core.util.AppUtil;
import com.zentaria.dallas_core.util.Base64Util;
import com.zentaria.dallas_core.util.PictureWatermarkUtil;
import com.zentaria.dallas_core.util.callback.CallbackManager;
import com.zentaria.dallas_core.util.callback.CallbackType;
import com.zentaria.dallas_core.util.callback.IGlobalCallback;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.file.FileUtil;
import com.zentaria.dallas_core.util.log.LogUtils;
import com.zentaria.dallas_core.util.msgutil.KeyBoardMoreFunType;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.zentaria.dallas_core.util.toast.ToastUtils;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.linphone.CallManager;
import com.zentaria.dallas_mo.linphone.VoiceActivity;
import com.zentaria.dallas_mo.message.bean.GroupImageDataBean;
import com.zentaria.dallas_mo.message.bean.MoreValueBean;
import com.zentaria.dallas_mo.view.HtmlLinkTextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 单对单聊天
 */
public class ChatFragment extends BaseMsgFragment implements View.OnClickListener {
    /**
     * Both are captured in onBindView and read by the toasts, resource lookups and Uri-to-path
     * conversions in the callbacks below. They stay null until the view has been bound, so nothing
     * that uses them may run earlier.
     */
    private Context context;
    private Activity aty;

    private static final int REQUEST_CODE_GET_IMAGE = 1;// 相册
    private static final int REQUEST_CODE_TAKE_PHOTO = 2;// 拍摄

    /**
     * These are static, so the two avatar paths are shared by every instance of this fragment
     * rather than held per chat. Both start as empty strings.
     */
    public static String friendAvatarPath = "";
    public static String selfAvatarPath = "";
    private TextView title;
    private ImageView iv_disturb;//免打扰
    /**
     * The switch icon and the ll_ear banner group below are only changed by
     * mVoiceSwitchingListener, which onBindView installs.
     */
    private ImageView iv_voiceswitching;//听筒，扬声器切换
    private LinearLayout ll_ear;//点击切换听筒功能
    private ImageView iv_ear;//点击切换听筒功能
    private TextView tv_ear;//点击切换听筒功能
    private Button btn_back;
    /**
     * Written on the io thread by sendText and uploadImg and read on the main thread by
     * onReceiveChatMessageEvent, which is why it is volatile. msgFailSendTime holds the send time
     * of the message being resent and is compared against incoming events.
     */
    private volatile boolean msgFail = false;
    private volatile String msgFailSendTime;
    /**
     * Sender tag attached to every outgoing stanza and stored on each new row. onBindView builds
     * it as empNo,empName,roleId,app, and sendOtherContent reads field 1 of a row's tag as the
     * display nickname.
     */
    private String moreMsg = "";
    private TextView tv_standby;
    private ImageView img_suspend;
    /**
     * The Smack chat with the friend. It can be null when the connection is down, in which case
     * send and sendFile try once to create it again before giving up.
     */
    private Chat mChat;
    /**
     * Extra payload serialized with toString into each text stanza and into each text row's
     * jsonMsg. It holds the English name and, while a reply is being written, the quote string
     * built by sendOtherContent.
     */
    private MoreValueBean moreValueBean = new MoreValueBean();

    /**
     * Self reference handed to HtmlLinkTextView.checkAutoLink and to the PersonChatFragment
     * constructor.
     */
    private ChatFragment frg;

    /**
     * True while the speaker-mode banner counts as shown. Because it starts true, a speaker-mode
     * start only shows the banner after an earpiece-mode start has set it false.
     */
    private boolean isShowEar = true;

    @Override
    public Object setLayout() {
        return R.layout.chat_fragment;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        // The activity, self reference and context are taken before anything else because the
        // callbacks registered later in this method read them.
        aty = getActivity();
        frg = this;
        context = getContext();

        /**
         * 判断ChatUser是否为空 为空直接返回
         */
        if (mChatUser == null) {
            LogUtils.e("smack=====mChatUser=====");
            // With no chat user there is nothing to show, so the fragment removes itself. None of
            // the views, listeners or callbacks below are set up in that case.
            pop();
        } else {
            // An empty stored role id is replaced by a fixed fallback so the third field of
            // moreMsg is never blank. For example, empNo E1, name Ann and no stored role give
            // E1,Ann,<fallback>,app.
            String roleId = TextUtils.isEmpty(DallasPreference.getRoleId()) ? "30567" : DallasPreference.getRoleId();
            moreMsg = DallasPreference.getEmpNo() + "," + DallasPreference.getEmpName() +
                    "," + roleId + ",app";

            // The English name travels in moreValueBean with each text stanza and each saved text
            // row.
            moreValueBean.setEnname(DallasPreference.getEnName());

            title = $(R.id.title);
            iv_disturb = $(R.id.iv_disturb);
            iv_voiceswitching = $(R.id.iv_voiceswitching);
            ll_ear = $(R.id.ll_ear);
            iv_ear = $(R.id.iv_ear);
            tv_ear = $(R.id.tv_ear);

            btn_back = $(R.id.btn_back);

            tv_standby = $(R.id.tv_standby);
            img_suspend = $(R.id.img_suspend);

            // The share button image is loaded through Glide and made visible. A tap is routed to
            // onClick, which opens PersonChatFragment.
            img_share_content = $(R.id.img_share_content);
            Glide.with(this).load(R.mipmap.shareimg).into(img_share_content);
            img_share_content.setVisibility(View.VISIBLE);
            img_share_content.setOnClickListener(this);

            // The back button shares onClick with the share button; onClick tells them apart by
            // view id.
            btn_back.setOnClickListener(this);

            LogUtils.e("smack=====mChatUser=====" + mChatUser.getChatJid());
            LogUtils.e("smack=====mChatUser==getFriendNickname===" + mChatUser.getFriendNickname());
            LogUtils.e("smack=====mChatUser==getFriendUsername===" + mChatUser.getFriendUsername());
            LogUtils.e("smack=====mChatUser==getMeNickname===" + mChatUser.getMeNickname());
            LogUtils.e("smack=====mChatUser==getMeUsername===" + mChatUser.getMeUsername());

            // createChat may return null when there is no connection. The fragment stays open and
            // only a toast is shown, because send and sendFile retry chat creation on each
            // attempt.
            mChat = SmackManager.getInstance().createChat(mChatUser.getChatJid());
            if (mChat == null) {
                Toast.makeText(context, "断开连接", Toast.LENGTH_SHORT).show();
            }

            // The vCard is looked up with the friend's username lower-cased. When it is found, the
            // title shows the nickname followed by the English name in parentheses, as in Ann (Ann
            // Lee); otherwise the nickname is shown alone.
            VCard vCard = SmackManager.getInstance().getUserVCard(mChatUser.getFriendUsername().toLowerCase());
            if (vCard != null) {
                title.setText(mChatUser.getFriendNickname() + " (" + SmackExt.getEnname(vCard) + ")");
            } else {
                title.setText(mChatUser.getFriendNickname());
            }

            // The no-disturb row is keyed by the friend's username, and its mere presence decides
            // the initial icon. changeNoDisturbing keeps the icon up to date from events after
            // this.
            NoDisturbing noDisturbing = DBHelper.getInstance().getSQLiteDB().query(NoDisturbing.class, mChatUser.getFriendUsername());
            if (noDisturbing != null) {
                iv_disturb.setVisibility(View.VISIBLE);
            } else {
                iv_disturb.setVisibility(View.GONE);
            }

            // Cropped images come back through this global callback as a Uri. The Uri is turned
            // into a file path and passed to sendFile as an image with no duration. The Uri itself
            // is passed as well, because the image route reads the bitmap from it rather than from
            // the file.
            CallbackManager.getInstance().addCallback(CallbackType.ON_CROP, new IGlobalCallback<Uri>() {
                @Override
                public void executeCallback(@NonNull Uri args) {
                    String filePath = FileUtil.getRealFilePath(context, args);
                    LogUtils.e("smack=====mChatUser==CallbackManager===" + filePath);
                    sendFile(new File(filePath), MessageType.MESSAGE_TYPE_IMAGE.value(), null, args);
                }
            });
            if (mChatUser != null) {

                // The base class is initialized with the root view before the keyboard listeners
                // below are attached to mChatKyboard.
                super.init(rootView);
                // Swaps the more-functions button for the send button as text is typed. The input
                // is trimmed first, so input made only of spaces still counts as empty and keeps
                // the more-functions button visible.
                mChatKyboard.getmToolBoxView().getInputEditText().addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (ValueUtil.isEmpty(s.toString().trim())) {
                            mChatKyboard.getmToolBoxView().getmButtonMoreFun().setVisibility(View.VISIBLE);
                            mChatKyboard.getmToolBoxView().getmButtonSendText().setVisibility(View.GONE);
                        } else {
                            mChatKyboard.getmToolBoxView().getmButtonMoreFun().setVisibility(View.GONE);
                            mChatKyboard.getmToolBoxView().getmButtonSendText().setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }

            // The true branch shows the loud icon with the chat_speaker_mode_on text and hides the
            // switch icon, but only when isShowEar is false, that is right after an earpiece
            // start. The false branch always shows the ear icon, the chat_speaker_mode_off text
            // and the switch icon. voiceswitchingfinsh hides the banner in both cases.
            mVoiceSwitchingListener = new VoiceSwitchingListener() {
                @Override
                public void voiceswitchingstart(boolean 扬声器模式) {
                    if (扬声器模式) {

                        if (!isShowEar) {
                            ll_ear.setVisibility(View.VISIBLE);
                            iv_ear.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_loud_blue));
                            tv_ear.setText(context.getResources().getString(R.string.chat_speaker_mode_on));
                            iv_voiceswitching.setVisibility(View.GONE);
                            isShowEar = true;
                        }
                    } else {
                        ll_ear.setVisibility(View.VISIBLE);
                        iv_ear.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_ear_blue));
                        tv_ear.setText(context.getResources().getString(R.string.chat_speaker_mode_off));
                        iv_voiceswitching.setVisibility(View.VISIBLE);
                        isShowEar = false;
                    }
                }

                @Override
                public void voiceswitchingfinsh() {
                    ll_ear.setVisibility(View.GONE);
                }
            };


            // Cancelling the quote hides the panel and clears both the shown text and the quote
            // held in moreValueBean, so the next text stanza goes out without it.
            mChatKyboard.getmToolBoxView().getImgOtherCancel().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mChatKyboard.getmToolBoxView().getRlOther().setVisibility(View.GONE);
                    mChatKyboard.getmToolBoxView().getTxOtherContent().setText("");
                    moreValueBean.setQuoteContent("");
                }
            });
        }

    }

    /**
     * Fills the reply panel from a message the user picked. The nickname is field 1 of the row's
     * sender tag and is used only when the tag has at least two fields. Text becomes the quote
     * 0,nick,text and images become 2,nick,compressedUrl. For example, tag E1,Ann,R,app with text
     * hi gives the quote 0,Ann,hi and shows Ann:hi. Any other type leaves both strings empty, yet
     * the panel is still made visible.
     */
    public void sendOtherContent(ChatMessage message) {
        mChatKyboard.getmToolBoxView().getRlOther().setVisibility(View.VISIBLE);

        String mNickName = "";
        String QuoteContent = "";
        String content = "";
        if (!TextUtils.isEmpty(message.getMoreMsg()) && message.getMoreMsg().split(",").length >= 2) {
            mNickName = message.getMoreMsg().split(",")[1];
        }
        if (message.getMessageType() == MessageType.MESSAGE_TYPE_TEXT.value()) {
            QuoteContent = "0," + mNickName + "," + message.getContent();
            content = mNickName + ":" + message.getContent();
        } else if (message.getMessageType() == MessageType.MESSAGE_TYPE_IMAGE.value()) {
            QuoteContent = "2," + mNickName + "," + message.getPicCompress();
            content = mNickName + ":图片";
        }
        // The quote stays in moreValueBean until a text is sent successfully or the panel's cancel
        // button is pressed.
        moreValueBean.setQuoteContent(QuoteContent);
        mChatKyboard.getmToolBoxView().getTxOtherContent().setText(HtmlLinkTextView.checkAutoLink(context, content, frg));
    }

    /**
     * Receives ChatMessage events on the main thread, including the rows this class posts itself
     * after each save or update.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveChatMessageEvent(ChatMessage mMessage) {
        // Because && binds tighter than ||, this reads as an image whose status is "2" or "3".
        // Such finished or failed uploads update the existing bubble instead of adding one. An
        // image still at status "1" falls through to the else branch and, for this chat, is added
        // as a new bubble.
        if ((mMessage.getMessageType() == MessageType.MESSAGE_TYPE_IMAGE.value()) &&
                (TextUtils.equals(mMessage.getMsgStatus(), "2")) ||
                (mMessage.getMessageType() == MessageType.MESSAGE_TYPE_IMAGE.value()) &&
                        (TextUtils.equals(mMessage.getMsgStatus(), "3"))) {
            UpdateCanceImgProgress(mMessage);
            LogUtils.e("smack=ChatFragment===mChatUser.getMeUsername()====1");
        } else {
            // msgFail is set by a resend in sendText or uploadImg; while it is true, the event for the
            // resent message (matched by send time) is treated as an update to an existing message
            // and the flag is cleared, so only one event is handled this way.
            if (!msgFail || !TextUtils.equals(mMessage.getmSendTime(), msgFailSendTime)) {
                LogUtils.e("smack=ChatFragment===mChatUser.getMeUsername()====2");
                // Only rows for this exact pair of users that are not marked multi are shown.
                // Events belonging to other chats are ignored here.
                if (mChatUser.getMeUsername().equals(mMessage.getMeUsername())
                        &&
                        mChatUser.getFriendUsername().equals(mMessage.getFriendUsername())
                        &&
                        !mMessage.isMulti()) {
                    // A row of MESSAGE_TYPE_BACK updates an existing bubble rather than adding a
                    // new one.
                    if (mMessage.getMessageType() == MessageType.MESSAGE_TYPE_BACK.value()) {
                        UpdateCanceImgProgress(mMessage);
                    } else {
                        addChatMessageView(mMessage);
                    }
                }
            } else {
                LogUtils.e("smack=ChatFragment===mChatUser.getMeUsername()====3");
                // Cleared before the update, so later events carrying the same send time are again
                // handled as new rows.
                msgFail = false;
                UpdateCanceImgProgress(mMessage);
            }

        }


    }


    @Override
    public void send(String content) {

        // Input longer than 1000 characters is cut to its first 1000, so a 1500-character entry is
        // sent as 1000 characters. Null or empty input passes through unchanged, and sendText
        // skips it when ValueUtil.isEmpty is true.
        String s = content;
        if (!TextUtils.isEmpty(s)) {
            if (s.length() > 1000) {
                s = s.substring(0, 1000);
            }

        }
        // When the chat was never created or was lost, one creation attempt is made before
        // sending. If that also fails, only a toast is shown and nothing is stored.
        if (mChat != null) {
            sendText(s, false, null);
        } else {
            mChat = SmackManager.getInstance().createChat(mChatUser.getChatJid());
            if (mChat != null) {
                sendText(s, false, null);
            } else {
                Toast.makeText(context, "断开连接", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Sends a text on the io scheduler. When isResend is true, messages must be a row that is already
     * stored; it is looked up and rewritten in place, keeping its own type and original send time.
     * When isResend is false, a new row is saved. Either way the row ends with status "2" on success
     * or "3" on failure, and is posted so the list refreshes.
     */
    public void sendText(String content, final boolean isResend, ChatMessage messages) {
        // Empty content is dropped before any thread switch, so no row is saved for it.
        if (!ValueUtil.isEmpty(content)) {
            // observeOn moves the emission onto an io thread, so the stanza send and the database
            // writes do not run on the caller's thread.
            Observable.just(content)
                    .observeOn(Schedulers.io())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String message) {
                            // The timestamp is taken on the worker thread and kept for this send
                            // alone; the catch block reads it again, so the saved row and the
                            // outgoing stanza carry the same time.
                            String sendDate = DateUtil.getISO8601Timestamp();
                            try {

                                // The flag is raised before sending, so the event posted for the
                                // rewritten row is treated as an update by
                                // onReceiveChatMessageEvent.
                                if (isResend) {
                                    msgFailSendTime = messages.getmSendTime();
                                    msgFail = true;
                                }

                                // A non-null messages reuses its stored type and first send time,
                                // so a resent stanza matches the original. Otherwise the stanza is
                                // a new text with type 0 and the fresh timestamp.
                                if (messages != null) {
                                    SmackExt.sendMessageText(mChat, message, Integer.toString(messages.getMessageType()), moreMsg, null, null, null, messages.getmSendTime(), moreValueBean.toString());

                                } else {
                                    SmackExt.sendMessageText(mChat, message, "0", moreMsg, null, null, null, sendDate, moreValueBean.toString());

                                }

                                if (isResend) {
                                    // The stored row is reloaded through DBQueryHelper, and only
                                    // its sent flag, status and type are changed before the
                                    // update.
                                    ChatMessage msg = DBQueryHelper.queryChatMessage(messages);
                                    msg.setSendOk(true);
                                    msg.setMsgStatus("2");
                                    msg.setMessageType(messages.getMessageType());
                                    DBHelper.getInstance().getSQLiteDB().update(msg);
                                    EventBus.getDefault().post(msg);
                                } else {
                                    // A new text row marked as sent by this user. It carries the
                                    // same sender tag, quote JSON and time as the stanza that was
                                    // just sent.
                                    ChatMessage msg = new ChatMessage(MessageType.MESSAGE_TYPE_TEXT.value(), true);
                                    msg.setFriendNickname(mChatUser.getFriendNickname());
                                    msg.setFriendUsername(mChatUser.getFriendUsername());
                                    msg.setMeUsername(mChatUser.getMeUsername());
                                    msg.setMeNickname(mChatUser.getMeNickname());
                                    msg.setMoreMsg(moreMsg);
                                    msg.setmSendTime(sendDate);
                                    msg.setDatetime(DateUtil.ISO08601ToString(sendDate));
                                    msg.setJsonMsg(moreValueBean.toString());
                                    msg.setContent(message);
                                    msg.setSendOk(true);
                                    msg.setMsgStatus("2");
                                    DBHelper.getInstance().getSQLiteDB().save(msg);
                                    EventBus.getDefault().post(msg);

                                }
                                // The panel is reset through mChatKyboard.post because this code
                                // runs on the io thread. The quote is cleared next, so the
                                // following text goes out without it.
                                mChatKyboard.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mChatKyboard.getmToolBoxView().getRlOther().setVisibility(View.GONE);
                                        mChatKyboard.getmToolBoxView().getTxOtherContent().setText("");
                                    }
                                });
                                moreValueBean.setQuoteContent("");

                            } catch (Exception e) {
                                // The quote panel and moreValueBean are left untouched on failure,
                                // so the quote stays attached to the next text.
                                e.printStackTrace();
                                LogUtils.e(getClass(), "send message failure");
                                if (isResend) {
                                    // A resend that fails reloads the stored row and sets it back
                                    // to status "3" with sendOk false.
                                    ChatMessage msg = DBQueryHelper.queryChatMessage(messages);
                                    msg.setSendOk(false);
                                    msg.setMsgStatus("3");
                                    DBHelper.getInstance().getSQLiteDB().update(msg);
                                    EventBus.getDefault().post(msg);
                                    LogUtils.e("smack=ChatFragment====messages==message=flag==send message failure");
                                } else {
                                    LogUtils.e("smack=ChatFragment====messages==message=flag3==send message failure");
                                    // A new text that fails is stored like a sent one but with
                                    // sendOk false and status "3", so it still appears in the list
                                    // as failed.
                                    ChatMessage msg = new ChatMessage(MessageType.MESSAGE_TYPE_TEXT.value(), true);
                                    msg.setFriendNickname(mChatUser.getFriendNickname());
                                    msg.setFriendUsername(mChatUser.getFriendUsername());
                                    msg.setMeUsername(mChatUser.getMeUsername());
                                    msg.setMeNickname(mChatUser.getMeNickname());
                                    msg.setmSendTime(sendDate);
                                    msg.setDatetime(DateUtil.ISO08601ToString(sendDate));

                                    msg.setMoreMsg(moreMsg);
                                    msg.setJsonMsg(moreValueBean.toString());
                                    msg.setContent(message);
                                    msg.setSendOk(false);
                                    msg.setMsgStatus("3");
                                    DBHelper.getInstance().getSQLiteDB().save(msg);

                                    EventBus.getDefault().post(msg);
                                }

                            }
                        }
                    });
        }
    }

    /**
     * Entry point for images, which come from the crop callback with a Uri and no duration, and
     * voice, which comes from sendVoice with a duration and no Uri. Like send, it retries chat
     * creation once. The toast goes through runOnUiThread, which works from any calling thread.
     */
    public void sendFile(File file, int type, String mSecond, Uri args) {
        if (mChat != null) {
            checkTransferStatus(file, type, mSecond, true, args);

        } else {
            mChat = SmackManager.getInstance().createChat(mChatUser.getChatJid());
            if (mChat != null) {
                checkTransferStatus(file, type, mSecond, true, args);
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "断开连接", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        }
    }

    private void checkTransferStatus(File file, final int type, String mSecond, boolean isChatbox, Uri args) {
        // Images and every other type take separate routes. An image first gets a placeholder row
        // so it is listed at once, and the bitmap work then runs on a new thread. Other types are
        // compressed and encoded on the calling thread and handed to uploadImgs one second later.
        if (type == MessageType.MESSAGE_TYPE_IMAGE.value()) {
            try {
                ChatMessage msg = new ChatMessage(type, true);
                final String sendDate = DateUtil.getISO8601Timestamp();
                // The content is a filler value until multiSendPic replaces it with the saved file
                // name. picPath holds the local file path until multiSendPic clears it.
                msg.setContent("1111");
                msg.setFriendNickname(mChatUser.getFriendNickname());
                msg.setFriendUsername(mChatUser.getFriendUsername());
                msg.setMeUsername(mChatUser.getMeUsername());
                msg.setMeNickname(mChatUser.getMeNickname());
                msg.setmSendTime(sendDate);
                msg.setDatetime(DateUtil.ISO08601ToString(sendDate));
                msg.setMoreMsg(moreMsg);
                msg.setRead(true);
                msg.setSendOk(true);
                // Status "1" marks the upload as pending. uploadImgs or the IOException handler
                // later moves it to "2" or "3".
                msg.setMsgStatus("1");
                msg.setVoiceTime(mSecond);
                msg.setPicPath(FileUtil.getRealFilePath(context, args));
                DBHelper.getInstance().getSQLiteDB().save(msg);
                EventBus.getDefault().post(msg);

                // The saved row is handed to the worker thread, which reloads it through
                // DBQueryHelper before each later change.
                final ChatMessage msgTem = msg;

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // An IOException here marks the placeholder row failed (status "3").
                            multiSendPic(args, type, msgTem, mSecond, sendDate);
                        } catch (IOException e) {
                            e.printStackTrace();
                            ChatMessage msg1 = DBQueryHelper.queryChatMessage(msgTem);
                            msg1.setSendOk(false);
                            msg1.setMsgStatus("3");
                            DBHelper.getInstance().getSQLiteDB().update(msg1);
                            EventBus.getDefault().post(msg1);
                        }
                    }
                }).start();
            } catch (Exception e) {

            }
        } else {
            // Voice route: the recording is compressed and base64-encoded here, and a copy is
            // saved under the friend's username with a name from DateUtil.formatDatetimeMS.
            final File comFile = FileUtil.compressFileTo200k(file, type);
            final String fileName = file.getName();
            final String fileContent = Base64Util.fileToBase64(comFile.getAbsolutePath());
            FileUtil.savepic(comFile, mChatUser.getFriendUsername(), DateUtil.formatDatetimeMS(new Date()));
            // This row is never saved. It only carries the recording's path into uploadImgs, where
            // saveFailedVoice copies that path into a failed row if the upload does not succeed.
            ChatMessage msg = new ChatMessage(type, true);
            msg.setContent(file.getAbsolutePath());
            String sendDate = DateUtil.getISO8601Timestamp();

            // Handler() binds to the calling thread's looper, so this route needs a looper thread
            // such as the main thread. The upload starts one second later.
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    uploadImgs(fileName + "," + fileContent, type, mSecond, msg, sendDate);
                }
            }, 1000);

        }

    }

    /**
     * Runs on the worker thread started by checkTransferStatus. It reads the picked image from its
     * Uri, stamps a watermark on it, compresses it and saves a copy. It then points the
     * placeholder row at that copy and schedules the upload.
     */
    private void multiSendPic(Uri args, int type, ChatMessage msg, String mSecond, String sendDate) throws IOException {

        Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), args);
        // The watermark text is the employee number, a space, and the current time in
        // yyyyMMddHHmmss form, which is fourteen digits.
        String gText = DallasPreference.getEmpNo() + " " + DateUtil.getCurrentTime("yyyyMMddHHmmss");
        File file = PictureWatermarkUtil.getMarkTextFile(context, bitmap, gText);

        // When the fragment has been detached, getContext() is null and nothing after this runs,
        // so the placeholder row keeps status "1".
        if (file.getAbsolutePath() != null && getContext() != null) {
            final File comFile = FileUtil.compressFileTo200k(file, type);
            final String fileName = file.getName();
            final String fileContent = Base64Util.fileToBase64(comFile.getAbsolutePath());
            // savepic returns the stored name. That name goes into the content and into the
            // picBase, picCompress and picCompressBase fields, so againMessageFile can rebuild the
            // payload from the image cache directory plus this name.
            String savedName = FileUtil.savepic(comFile, mChatUser.getFriendUsername(), DateUtil.formatDatetimeMS(new Date()));

            ChatMessage msgTem = DBQueryHelper.queryChatMessage(msg);
            if (type == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                msgTem.setContent(savedName);
                msgTem.setPicBase(savedName);
                msgTem.setPicCompress(savedName);
                msgTem.setPicCompressBase(savedName);
                // filePath keeps the watermarked file's name, which againMessageFile sends as the
                // name part of name,base64. picPath is cleared now that the cached copy exists.
                msgTem.setFilePath(fileName);
                msgTem.setPicPath("");
                DBHelper.getInstance().getSQLiteDB().update(msgTem);

            }
            // A main-looper Handler is used because a plain Thread has no looper of its own. The
            // upload then waits one second.
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    uploadImgs(fileName + "," + fileContent, type, mSecond, msgTem, sendDate);
                }
            }, 1000);


        }


    }


    /**
     * Marks an already stored message as sent and stamps it with the current time. Nothing is
     * transmitted here; the empty string only exists to start the io-scheduled chain. It does
     * nothing when isResend is false.
     */
    public void uploadImg(boolean isResend, ChatMessage chatMessage) {
        final String content = "";

        Observable.just(content)
                .observeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String message) {
                        try {

                            if (isResend) {
                                // Raising the flag makes the posted row update its existing bubble
                                // in onReceiveChatMessageEvent instead of adding a new one.
                                msgFailSendTime = chatMessage.getmSendTime();
                                msgFail = true;
                                ChatMessage msg = DBQueryHelper.queryChatMessage(chatMessage);
                                msg.setSendOk(true);
                                // The display time is reset to now in millisecond format, while
                                // the stored status is left as it was.
                                msg.setDatetime(DateUtil.formatDatetimeMS(new Date()));
                                DBHelper.getInstance().getSQLiteDB().update(msg);
                                EventBus.getDefault().post(msg);
                            }

                        } catch (Exception e) {
                            LogUtils.e(getClass(), "send message failure");
                        }
                    }
                });
    }


    @Override
    public void sendVoice(final File audioFile, final int timeLength) {

        // The callback is registered before getRecordAudioCheck, so it is in place if that check
        // fires RECORD_AUDIO. When it fires, a non-null recording goes to sendFile as voice with
        // its length turned into text; for example 7 becomes "7".
        CallbackManager.getInstance().addCallback(CallbackType.RECORD_AUDIO, new IGlobalCallback<CallbackType>() {
            @Override
            public void executeCallback(@NonNull CallbackType args) {
                if (audioFile != null) {
                    sendFile(audioFile, MessageType.MESSAGE_TYPE_VOICE.value(), String.valueOf(timeLength), null);
                }
            }
        });
        getRecordAudioCheck();


    }


    @Override
    public void functionClick(KeyBoardMoreFunType type) {
        // TakePhoneOrPickPhoto is set before startCameraWithCheck runs: false for FUN_TYPE_IMAGE
        // and true for FUN_TYPE_TAKE_PHOTO. The record entry opens GroupCalendarFragment with this
        // chat's user, and the voice entry starts the lookup in getEispAccountInfo. Any other type
        // does nothing.
        switch (type) {
            case FUN_TYPE_IMAGE: {
                TakePhoneOrPickPhoto = false;
                startCameraWithCheck();
            }

            break;
            case FUN_TYPE_TAKE_PHOTO: {
                TakePhoneOrPickPhoto = true;
                startCameraWithCheck();
            }

            break;
            case FUN_TYPE_RECORD:
                app.chat.ui.GroupCalendarFragment groupCalendarFragment = new app.chat.ui.GroupCalendarFragment();
                Bundle bundles = new Bundle();
                bundles.putParcelable("ChatUser", mChatUser);
                groupCalendarFragment.setArguments(bundles);
                start(groupCalendarFragment);
                break;

            case FUN_TYPE_VOICE: //发起语音通话

                getEispAccountInfo();

                break;

            default:
                break;
        }
    }

    /**
     * Looks up the friend's call account by the upper-cased username. When the first list entry
     * has a CallId, it calls getGroupListTestPhone with a display name chosen by language. An IsOK
     * other than "1", an empty list or an empty CallId shows the reply's Msg. A JSON error is only
     * printed, and transport errors and failures are ignored, so the tap then has no visible
     * effect.
     */
    private void getEispAccountInfo() {
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("EmpNo", mChatUser.getFriendUsername().toUpperCase());
        params.put("TypeId", "1");
        params.put("Func", "框架-Account-getEispAccountInfo");

        RestClient.builder()
                .params(params)
                .apiid("ffff-1610350249255-10195227226-2015")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // The reply is decrypted with the default key before parsing. org.json
                        // getString throws when a key is missing, and that lands in the
                        // JSONException catch below.
                        String nAES_decode_post_default_key = AES256Cipher.AES_Decode_Post_Default_Key(response);
                        try {
                            JSONObject nJSONObject = new JSONObject(nAES_decode_post_default_key);
                            if ("1".equals(nJSONObject.getString("IsOK"))) {
                                JSONArray nJSONArray = nJSONObject.getJSONArray("List");
                                if (nJSONArray == null || nJSONArray.length() == 0) {
                                    ToastUtils.showShort(aty, nJSONObject.getString("Msg"));
                                } else {
                                    JSONObject nJSONObject1 = nJSONArray.getJSONObject(0);
                                    if (!TextUtils.isEmpty(nJSONObject1.getString("CallId"))) {
                                        String mFriendNickname;
                                        // Names follow the language setting: English uses EnName,
                                        // TraditionalChinese uses EmpName and SimplifiedChinese
                                        // uses ChineseName. FollowSystem joins the locale's
                                        // language and country, so zh and TW give zhTW and
                                        // EmpName. An unlisted pair such as fr and FR gives frFR
                                        // and falls back to ChineseName, as does any other setting
                                        // value.
                                        if (DallasPreference.getLanguageType().equals("English")) {//英文
                                            mFriendNickname = nJSONObject1.getString("EnName");
                                        } else if (DallasPreference.getLanguageType().equals("TraditionalChinese")) {//繁体
                                            mFriendNickname = nJSONObject1.getString("EmpName");
                                        } else if (DallasPreference.getLanguageType().equals("SimplifiedChinese")) {//简体
                                            mFriendNickname = nJSONObject1.getString("ChineseName");
                                        } else if (DallasPreference.getLanguageType().equals("FollowSystem")) {//跟随系统
                                            String language = context.getResources().getConfiguration().locale.getLanguage() + context.getResources().getConfiguration().locale.getCountry();
                                            if (TextUtils.equals(language, "zhCN")) { //简体
                                                mFriendNickname = nJSONObject1.getString("ChineseName");
                                            } else if (TextUtils.equals(language, "zhTW")) { //繁体
                                                mFriendNickname = nJSONObject1.getString("EmpName");
                                            } else if (TextUtils.equals(language, "enUS")) {    //英文
                                                mFriendNickname = nJSONObject1.getString("EnName");
                                            } else {
                                                mFriendNickname = nJSONObject1.getString("ChineseName");
                                            }
                                        } else {    //默认简体
                                            mFriendNickname = nJSONObject1.getString("ChineseName");
                                        }


                                        //点击实时语言 
                                        getGroupListTestPhone(nJSONObject1.getString("CallId"), mFriendNickname);
                                    } else {
                                        ToastUtils.showShort(aty, nJSONObject.getString("Msg"));
                                    }
                                }
                            } else {
                                ToastUtils.showShort(aty, nJSONObject.getString("Msg"));
                            }


                        } catch (JSONException pE) {
                            pE.printStackTrace();
                        }

                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {

                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {

                    }
                })
                .build()
                .post();
    }

    /**
     * Starts the call only when the current user belongs to the cached group with the fixed name
     * checked below. The group list comes from a JSON string kept in preferences. A missing or
     * empty cache does nothing at all.
     */
    public void getGroupListTestPhone(final String pCallId, final String pMFriendNickname) {

        String disturb = DallasPreference.getGROUPIMAGEDATA();
        if (!TextUtils.isEmpty(disturb)) {
            List<GroupImageDataBean> mGroupImageDataBeanList = com.alibaba.fastjson.JSONObject.parseArray(disturb, GroupImageDataBean.class);
            if (mGroupImageDataBeanList != null && mGroupImageDataBeanList.size() != 0) {
                //移动技术发展部 测试功能
                for (int i = 0; i < mGroupImageDataBeanList.size(); i++) {
                    Log.d("yyyyyy", "smack===" + mGroupImageDataBeanList.get(i).getName());
                    // Names are compared exactly, while employee numbers are compared ignoring
                    // case, so e1 matches E1.
                    if ("移动技术发展部".equals(mGroupImageDataBeanList.get(i).getName())) {
                        for (int j = 0; j < mGroupImageDataBeanList.get(i).getList().size(); j++) {
                            if (mGroupImageDataBeanList.get(i).getList().get(j).getEmpNo().equalsIgnoreCase(DallasPreference.getEmpNo())) {

                                // The extras describe both sides of the call, and mIsMeSend marks
                                // this side as the caller. The outgoing call is placed with the
                                // CallId before VoiceActivity is started.
                                Intent intent = new Intent(getActivity(), VoiceActivity.class);
                                intent.putExtra("mFriendNickname", pMFriendNickname);
                                intent.putExtra("mFriendUsername", mChatUser.getFriendUsername());
                                intent.putExtra("mMeNickname", mChatUser.getMeNickname());
                                intent.putExtra("mMeUsername", mChatUser.getMeUsername());
                                intent.putExtra("mIsMeSend", true);

                                CallManager.getInstance().newOutgoingCall(pCallId);
                                startActivity(intent);
                                return;
                            }
                        }
                        // Only the first group with that name is checked. After scanning it the
                        // method returns whether or not a match was found, and in that case no
                        // call is made.
                        return;
                    }
                }
            }
        }

    }


    /**
     * Only delegates to the base class.
     */
    @Override
    public void clearData() {
        super.clearData();
    }


    /**
     * Filled by getAddFriendApply. It keeps its previous list when a reply is not OK or has no
     * entries.
     */
    private List<GroupFriendsListBean> listBean = new ArrayList<>();
    private ImageView img_share_content;

    /**
     * Fetches the current employee's group chats through an encrypted request. A reply with IsOK
     * "1" and a non-empty list replaces listBean; failures and errors are ignored.
     */
    private void getAddFriendApply() {
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("Func", "聊天业务-AppMessegeAddressBook-getGroupChatList");
        params.put("EmpNo", DallasPreference.getEmpNo());

        RestClient.builder()
                .params(params)
                .apiid("ffff-1599182788831-10195227226-0198")
                .isEncryption(true)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        String json = AES256Cipher.AES_Decode_Post_Default_Key(response);

                        GroupFriendsBean groupFriendsBean = JSON.parseObject(json, GroupFriendsBean.class);

                        if (TextUtils.equals(groupFriendsBean.getIsOK(), "1")) {
                            if (groupFriendsBean.getList() != null && groupFriendsBean.getList().size() > 0) {
                                listBean = groupFriendsBean.getList();
                            }
                        }

                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {

                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {

                    }
                })
                .build()
                .post();
    }

    /**
     * Uploads a file given as "name,base64" and, on success, sends the returned URLs over the
     * chat. Images update the placeholder row msgTem, while voice saves a new row. Every failure
     * path (a bad_base_64 reply, unparsable JSON, IsOK other than "1", a transport failure, or an
     * error code) marks an image row "3" and saves voice as a failed row holding its recording.
     */
    private void uploadImgs(String img, final int type, String time, final ChatMessage msgTem, final String sendDate) {
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("UserId", DallasPreference.getEmpNo());
        // IsCompress is Y for images and N for anything else, so a voice clip is sent with N.
        params.put("IsCompress", (type == MessageType.MESSAGE_TYPE_IMAGE.value()) ? "Y" : "N");
        params.put("Func", "聊天业务-AppMessegeAddressBook-UploadImgs");

        RestClient.builder()
                .params(params)
                .apiid("ffff-1599184856709-10195227226-0237")
                .img(img)
                .isEncryption(true)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // Replies are decrypted with the picture variant of the default key. The
                        // literal bad_base_64 is checked before any JSON parsing.
                        String json = AES256Cipher.AES_Decode_Post_Default_Key_pic(response);
                        if ("bad_base_64".equalsIgnoreCase(json)) {
                            Toast.makeText(aty, "error", Toast.LENGTH_SHORT).show();
                            if (type == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                                ChatMessage msg1 = DBQueryHelper.queryChatMessage(msgTem);
                                msg1.setSendOk(false);
                                msg1.setMsgStatus("3");
                                DBHelper.getInstance().getSQLiteDB().update(msg1);
                                EventBus.getDefault().post(msg1);
                            } else {
                                saveFailedVoice(msgTem, type, time, sendDate);
                            }
                        } else {
                            Log.d("yyyyyy", "smack===UploadImgs======json====" + json);
                            com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(json);

                            if (jsonObject != null) {

                                String isok = jsonObject.getString("IsOK");
                                String msg = jsonObject.getString("Msg");
                                final String imgs = jsonObject.getString("Imgs");
                                final String imgCompress = jsonObject.getString("ImgsCompress");

                                // Imgs is kept at index 0 and ImgsCompress at index 1. Later code
                                // uses list.get(0) as the content and list.get(1) as the
                                // compressed picture.
                                final List<String> list = new ArrayList<>();
                                list.add(imgs);
                                list.add(imgCompress);

                                if ("1".equals(isok)) {

                                    // Before anything is announced, the compressed URL is
                                    // downloaded and decoded on an io thread, and the result is
                                    // delivered on the main thread. An exception ends the loop at
                                    // once with bitmap null, so only a null decode leads to
                                    // another attempt.
                                    Observable.create(new Observable.OnSubscribe<Bitmap>() {
                                        @Override
                                        public void call(Subscriber<? super Bitmap> subscriber) {
                                            InputStream is;

                                            Bitmap bitmap = null;
                                            // retry up to 10 times until the compressed image can be decoded
                                            for (int i = 0; i < 10; i++) {
                                                try {
                                                    LogUtils.e("smack===UploadImgs=====2----" + i);
                                                    is = new URL(imgCompress).openStream();
                                                    bitmap = BitmapFactory.decodeStream(is);
                                                    is.close();
                                                    if (bitmap != null) {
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
                                            .subscribe(new Action1<Bitmap>() {
                                                @Override
                                                public void call(Bitmap bitmap) {
                                                    // An image that will not decode still gets both URLs
                                                    // stored, but it is marked "3". With an http
                                                    // compressed URL now stored, againMessageFile later
                                                    // takes its download branch and skips a new upload.
                                                    // A voice clip goes to the else branch whatever the
                                                    // decode returned.
                                                    if (bitmap == null && type == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                                                        ChatMessage msg1 = DBQueryHelper.queryChatMessage(msgTem);
                                                        msg1.setContent(list.get(0));
                                                        msg1.setPicCompress(list.get(1));
                                                        msg1.setSendOk(false);
                                                        msg1.setMsgStatus("3");
                                                        DBHelper.getInstance().getSQLiteDB().update(msg1);
                                                        EventBus.getDefault().post(msg1);
                                                    } else {
                                                        try {
                                                            if (type == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                                                                // Image stanzas use type 2 and carry both URLs.
                                                                // Their time is the sendDate passed in, which for a
                                                                // new image equals the placeholder row's send time.
                                                                SmackExt.sendMessageImage(mChat, getResources().getString(R.string.chat_picture), "2", moreMsg, list.get(0), list.get(1), null, null, sendDate, null);
                                                                if (type == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                                                                    // The placeholder row is reloaded and updated with
                                                                    // the returned URLs, replacing the saved file name
                                                                    // that multiSendPic wrote there.
                                                                    ChatMessage msg1 = DBQueryHelper.queryChatMessage(msgTem);
                                                                    msg1.setContent(list.get(0));
                                                                    msg1.setPicCompress(list.get(1));
                                                                    msg1.setSendOk(true);
                                                                    msg1.setMsgStatus("2");
                                                                    DBHelper.getInstance().getSQLiteDB().update(msg1);
                                                                    EventBus.getDefault().post(msg1);
                                                                } else {
                                                                    ChatMessage msg = new ChatMessage(type, true);
                                                                    msg.setFriendNickname(mChatUser.getFriendNickname());
                                                                    msg.setFriendUsername(mChatUser.getFriendUsername());
                                                                    msg.setMeUsername(mChatUser.getMeUsername());
                                                                    msg.setMeNickname(mChatUser.getMeNickname());
                                                                    msg.setmSendTime(sendDate);
                                                                    msg.setDatetime(DateUtil.ISO08601ToString(sendDate));

                                                                    msg.setMoreMsg(moreMsg);
                                                                    msg.setContent(list.get(0));
                                                                    msg.setRead(true);
                                                                    msg.setSendOk(true);
                                                                    msg.setVoiceTime(time);
                                                                    DBHelper.getInstance().getSQLiteDB().save(msg);
                                                                    EventBus.getDefault().post(msg);
                                                                }
                                                            } else if (type == MessageType.MESSAGE_TYPE_VOICE.value()) {
                                                                // Voice stanzas use type 3 and carry the duration
                                                                // and the uploaded URL. The voice row is saved only
                                                                // at this point, and it holds the URL rather than
                                                                // the local path.
                                                                SmackExt.sendMessageVoice(mChat, getResources().getString(R.string.chat_voice), "3", moreMsg, null, time, list.get(0), sendDate);

                                                                ChatMessage msg = new ChatMessage(type, true);
                                                                msg.setFriendNickname(mChatUser.getFriendNickname());
                                                                msg.setFriendUsername(mChatUser.getFriendUsername());
                                                                msg.setMeUsername(mChatUser.getMeUsername());
                                                                msg.setMeNickname(mChatUser.getMeNickname());
                                                                msg.setmSendTime(sendDate);
                                                                msg.setDatetime(DateUtil.ISO08601ToString(sendDate));

                                                                msg.setMoreMsg(moreMsg);
                                                                msg.setContent(list.get(0));
                                                                msg.setRead(true);
                                                                msg.setSendOk(true);
                                                                msg.setVoiceTime(time);
                                                                DBHelper.getInstance().getSQLiteDB().save(msg);

                                                                EventBus.getDefault().post(msg);
                                                            }


                                                        } catch (Exception e) {
                                                            // A send exception fails the image row, or saves a
                                                            // failed voice row that holds the uploaded URL,
                                                            // unlike saveFailedVoice, which stores the local
                                                            // recording path.
                                                            LogUtils.e(getClass(), "send message failure");

                                                            if (type == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                                                                ChatMessage msg1 = DBQueryHelper.queryChatMessage(msgTem);
                                                                msg1.setSendOk(false);
                                                                msg1.setMsgStatus("3");
                                                                DBHelper.getInstance().getSQLiteDB().update(msg1);
                                                                EventBus.getDefault().post(msg1);
                                                            } else {
                                                                ChatMessage msg = new ChatMessage(type, true);
                                                                msg.setFriendNickname(mChatUser.getFriendNickname());
                                                                msg.setFriendUsername(mChatUser.getFriendUsername());
                                                                msg.setMeUsername(mChatUser.getMeUsername());
                                                                msg.setMeNickname(mChatUser.getMeNickname());
                                                                msg.setmSendTime(sendDate);
                                                                msg.setDatetime(DateUtil.ISO08601ToString(sendDate));

                                                                msg.setMoreMsg(moreMsg);
                                                                msg.setContent(list.get(0));
                                                                msg.setRead(true);
                                                                msg.setSendOk(false);
                                                                msg.setVoiceTime(time);
                                                                DBHelper.getInstance().getSQLiteDB().save(msg);
                                                                EventBus.getDefault().post(msg);
                                                            }
                                                        }
                                                    }


                                                }
                                            });


                                } else {
                                    // A reply whose IsOK is not "1" shows the reply's Msg, and the
                                    // message then fails in the same way as the other failure
                                    // paths.
                                    Toast.makeText(aty, msg + "", Toast.LENGTH_SHORT).show();
                                    if (type == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                                        ChatMessage msg1 = DBQueryHelper.queryChatMessage(msgTem);
                                        msg1.setSendOk(false);
                                        msg1.setMsgStatus("3");
                                        DBHelper.getInstance().getSQLiteDB().update(msg1);
                                        EventBus.getDefault().post(msg1);
                                    } else {
                                        saveFailedVoice(msgTem, type, time, sendDate);
                                    }
                                }
                            } else {
                                // parseObject gave null, so a network toast is shown and the
                                // message fails in the same way.
                                Toast.makeText(aty, "网络异常", Toast.LENGTH_SHORT).show();
                                if (type == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                                    ChatMessage msg1 = DBQueryHelper.queryChatMessage(msgTem);
                                    msg1.setSendOk(false);
                                    msg1.setMsgStatus("3");
                                    DBHelper.getInstance().getSQLiteDB().update(msg1);
                                    EventBus.getDefault().post(msg1);
                                } else {
                                    saveFailedVoice(msgTem, type, time, sendDate);
                                }
                            }
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {

                        if (type == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                            ChatMessage msg1 = DBQueryHelper.queryChatMessage(msgTem);
                            msg1.setSendOk(false);
                            msg1.setMsgStatus("3");
                            DBHelper.getInstance().getSQLiteDB().update(msg1);
                            EventBus.getDefault().post(msg1);
                        } else {
                            saveFailedVoice(msgTem, type, time, sendDate);
                        }

                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        if (type == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                            ChatMessage msg1 = DBQueryHelper.queryChatMessage(msgTem);
                            msg1.setSendOk(false);
                            msg1.setMsgStatus("3");
                            DBHelper.getInstance().getSQLiteDB().update(msg1);
                            EventBus.getDefault().post(msg1);
                        } else {
                            saveFailedVoice(msgTem, type, time, sendDate);
                        }
                    }
                })
                .build()
                .post();

    }

    // A voice clip whose upload fails is kept as a failed voice row holding its recording; no voice
    // row exists before the upload.
    private void saveFailedVoice(ChatMessage msgTem, int type, String time, String sendDate) {
        // The caller's sendDate is used for both the send time and the display time, so the failed
        // row carries the time the stanza would have used.
        ChatMessage msg = new ChatMessage(type, true);
        msg.setFriendNickname(mChatUser.getFriendNickname());
        msg.setFriendUsername(mChatUser.getFriendUsername());
        msg.setMeUsername(mChatUser.getMeUsername());
        msg.setMeNickname(mChatUser.getMeNickname());
        msg.setmSendTime(sendDate);
        msg.setDatetime(DateUtil.ISO08601ToString(sendDate));
        msg.setMoreMsg(moreMsg);
        // The content is taken from msgTem. For a voice clip from checkTransferStatus, that is the
        // recording's absolute path.
        msg.setContent(msgTem.getContent());
        msg.setRead(true);
        msg.setSendOk(false);
        msg.setMsgStatus("3");
        msg.setVoiceTime(time);
        DBHelper.getInstance().getSQLiteDB().save(msg);
        EventBus.getDefault().post(msg);
    }

    /**
     * Resends a failed image. If the compressed URL is already an http URL, the upload worked
     * before, so the method only checks that the URL still decodes and then resends the stanza
     * with a new timestamp. Otherwise it uploads the cached local file again. isResend is not read.
     */
    public void againMessageFile(final boolean isResend, final ChatMessage message) {

        // isHttpUrl on the compressed field decides the branch. multiSendPic leaves the saved file
        // name there, and uploadImgs replaces it with a URL once an upload has returned.
        if (AppUtil.isHttpUrl(message.getPicCompress())) {

            Observable.create(new Observable.OnSubscribe<Bitmap>() {
                @Override
                public void call(Subscriber<? super Bitmap> subscriber) {
                    InputStream is;

                    Bitmap bitmap = null;
                    // retry up to 10 times until the compressed image can be decoded
                    for (int i = 0; i < 10; i++) {
                        try {
                            LogUtils.e("smack===UploadImgs=====2----" + i);
                            is = new URL(message.getPicCompress()).openStream();
                            bitmap = BitmapFactory.decodeStream(is);
                            is.close();
                            if (bitmap != null) {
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
                    .subscribe(new Action1<Bitmap>() {
                        @Override
                        public void call(Bitmap bitmap) {
                            // A URL that no longer decodes keeps the row failed, and no stanza is
                            // sent.
                            if (bitmap == null) {
                                ChatMessage msg1 = DBQueryHelper.queryChatMessage(message);
                                msg1.setSendOk(false);
                                msg1.setMsgStatus("3");
                                DBHelper.getInstance().getSQLiteDB().update(msg1);
                                EventBus.getDefault().post(msg1);
                            } else {
                                try {
                                    // A fresh timestamp goes into the stanza, but the row update
                                    // only touches the sent flag and status, so the row keeps its
                                    // stored send time.
                                    final String sendDate = DateUtil.getISO8601Timestamp();

                                    SmackExt.sendMessageImage(mChat, getResources().getString(R.string.chat_picture), "2", moreMsg, message.getContent(), message.getPicCompress(), null, null, sendDate, null);

                                    ChatMessage msg = DBQueryHelper.queryChatMessage(message);
                                    msg.setSendOk(true);
                                    msg.setMsgStatus("2");
                                    DBHelper.getInstance().getSQLiteDB().update(msg);
                                    EventBus.getDefault().post(msg);
                                } catch (Exception e) {
                                    LogUtils.e(getClass(), "send message failure");
                                    ChatMessage msg = DBQueryHelper.queryChatMessage(message);
                                    msg.setSendOk(false);
                                    msg.setMsgStatus("3");
                                    DBHelper.getInstance().getSQLiteDB().update(msg);
                                    EventBus.getDefault().post(msg);
                                }
                            }

                        }
                    });

        } else {
            // Rebuilds the name,base64 payload from filePath and from the cached copy named by
            // content, both of which multiSendPic wrote.
            final String fileName = message.getFilePath();
            final String fileContent = Base64Util.fileToBase64(FileUtil.getAppImageCacheDir() + message.getContent());

            // Handler() needs the calling thread to have a looper. The upload starts after one
            // second with a fresh timestamp and no duration, and it passes the stored row as
            // msgTem, so uploadImgs updates that row.
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    uploadImgs(fileName + "," + fileContent, MessageType.MESSAGE_TYPE_IMAGE.value(), null, message, DateUtil.getISO8601Timestamp());
                }
            }, 1000);

        }


    }

    /**
     * Resends an image stanza using the row's own type, both URLs and first send time, then marks
     * the row "2" and posts it. A failure is swallowed and leaves the row and the list unchanged.
     */
    public void againMessageFileBack(ChatMessage message) {

        try {

            SmackExt.sendMessageImage(mChat, getResources().getString(R.string.chat_picture), Integer.toString(message.getMessageType()), moreMsg, message.getContent(), message.getPicCompress(), null, null, message.getmSendTime(), null);

            ChatMessage msg = DBQueryHelper.queryChatMessage(message);
            msg.setSendOk(true);
            msg.setMsgStatus("2");
            msg.setMessageType(message.getMessageType());

            DBHelper.getInstance().getSQLiteDB().update(msg);

            EventBus.getDefault().post(msg);

        } catch (Exception e) {

        }

    }

    /**
     * Resends a voice stanza with its stored URL and duration and the original send time, then sets
     * the row to "2" or "3" depending on the outcome. isResend is not read.
     */
    public void againMessageVoice(boolean isResend, ChatMessage message) {

        try {

            SmackExt.sendMessageVoice(mChat, getResources().getString(R.string.chat_voice), Integer.toString(message.getMessageType()), moreMsg, null, message.getVoiceTime(), message.getContent(), message.getmSendTime());
            ChatMessage msg = DBQueryHelper.queryChatMessage(message);
            msg.setSendOk(true);
            msg.setMsgStatus("2");
            // The type is copied back so the update keeps the row's type whatever the reloaded row
            // held.
            msg.setMessageType(message.getMessageType());

            DBHelper.getInstance().getSQLiteDB().update(msg);
            EventBus.getDefault().post(msg);
        } catch (Exception e) {
            // On failure the same stored row is set to "3" with sendOk false, and it is posted so
            // its bubble shows as failed.
            LogUtils.e(getClass(), "send message failure");
            ChatMessage msg = DBQueryHelper.queryChatMessage(message);
            msg.setSendOk(false);
            msg.setMsgStatus("3");
            msg.setMessageType(message.getMessageType());
            DBHelper.getInstance().getSQLiteDB().update(msg);
            EventBus.getDefault().post(msg);
        }

    }

    @Override
    public void onClick(View v) {
        // Both buttons hide the soft keyboard first. Back pops this fragment. Share opens
        // PersonChatFragment with this fragment, the friend's username, the chat user and, when
        // the friend's vCard is found, its role id.
        int i = v.getId();
        if (i == R.id.btn_back) {
            KeyboardUtils.hideSoftInput(getActivity());
            pop();
        } else if (i == R.id.img_share_content) {//分享名片
            KeyboardUtils.hideSoftInput(getActivity());

            PersonChatFragment personChatFragment = new PersonChatFragment(frg);
            Bundle bundle = new Bundle();
            VCard vCard = SmackManager.getInstance().getUserVCard(mChatUser.getFriendUsername().toLowerCase());
            if (vCard != null) {
                bundle.putString("roleid", SmackExt.getRoleid(vCard));
            }
            bundle.putString("mFriendUsername", mChatUser.getFriendUsername());
            bundle.putParcelable("ChatUser", mChatUser);

            personChatFragment.setArguments(bundle);
            start(personChatFragment);

        }
    }


    /**
     * Keeps the no-disturb icon in step with events after the initial check in onBindView. isAdd
     * true shows the icon and false hides it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeNoDisturbing(NoDisturbing noDisturbing) {
        if (noDisturbing.isAdd()) {
            iv_disturb.setVisibility(View.VISIBLE);
        } else {
            iv_disturb.setVisibility(View.GONE);
        }
    }





}
