/*
 * Drives the chat screen for one conversation. onInitView builds the toolbar and keyboard hooks,
 * and the send methods push text, stickers, images, voice clips and room notices over XMPP while
 * keeping the local chat database and the on-screen list in step through EventBus. Every send
 * stores or updates a ChatMessage row and posts it, and onReceiveChatMessageEvent decides whether
 * that row joins the list. An image becomes a placeholder row (status "1"), is then watermarked,
 * compressed and uploaded on a worker thread, and finally ends at status "2" or "3". The static
 * accessors expose fragment state to the separate callback classes, and resendPending links
 * sendTextMessage to the next received event.
 */
package app.chat.ui;

import com.zentaria.dallas_core.smack.SmackExt;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.KeyboardUtils;
import com.bumptech.glide.Glide;
import com.zentaria.dallas_core.bean.CommonResult;
import com.zentaria.dallas_core.bean.MessageEvent;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatRecord;
import com.zentaria.dallas_core.bean.msgbean.NoDisturbing;
import com.zentaria.dallas_core.ui.view.MyListView;
import com.zentaria.dallas_core.util.callback.CallbackType;
import com.zentaria.dallas_core.util.msgutil.KeyBoardMoreFunType;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.MoreValueBean;
import com.zentaria.dallas_mo.message.bean.QuestionItemBean;

import app.callback.Callback;
import app.callback.CallbackRegistry;
import app.chat.emoji2.EmojiHelper;
import app.chat.invite.XmppManager;
import app.chat.service.ChatQueries;
import app.chat.service.ChatServices;
import app.common2.AppUtils;
import app.common2.BitmapUtils;
import app.common2.ImageFiles;
import app.common2.WatermarkUtils;
import com.zentaria.dallas_core.fragments.PermissionCheckFragment;
import app.config.WebFragment;
import app.crypto.AesCipher;
import app.dialog.ClearHistoryDialog;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.log.DebugLog;
import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.net.callback.StringCallback;
import app.prefs.AppPrefs;
import app.toast.ToastUtils;
import app.util.DateUtils;
import app.util.StringUtils2;
import app.util.file.FileUtils2;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class TeamChatFragment extends  ChatBaseFragment  implements View.OnClickListener {

    public TextView titleTextView;
    public Button btnBack;
    public TextView cancelTextView;
    public ImageView imgShareImageView;
    public LinearLayout linearMoreSelectLayout;
    public LinearLayout imgOnebyoneLinearLayout;
    public LinearLayout tvMoreDeleteLayout;
    public Activity activity;
    /**
     * Points at this instance; getSelfFragment returns it for the sticker check in
     * sendTextMessage.
     */
    public TeamChatFragment fragmentVal;
    public Context context;
    /**
     * Set by sendTextMessage through setResendPending. While it is true, onReceiveChatMessageEvent
     * adds the next event without the owner check and then clears it.
     */
    public boolean resendPending = false;
    /**
     * Sender description "empNo,empName,roleId,app" built in onInitView. It goes with every stanza
     * and is stored as moreMsg on every row; the delete flow reads index 1 of it back as a
     * nickname.
     */
    public String moreMsgInfo = "";
    /**
     * Static, so every instance shares it; the idea button opens it only when it is non-empty.
     */
    public static String teamIdeaUrl;

    /**
     * xmpp消息发送接收的类
     */
    public Chat chat;

    public ImageView imgDisturb;
    public ImageView imgVoiceswitching;
    public LinearLayout llEar;
    public ImageView ivEar;
    public TextView tvEar;
    /**
     * Last text send time, written through setSendTime in sendTextMessage.
     */
    public String MsgSendTime;


    /**
     * Tracks which hint loadStateListener shows: true for speaker, false for earpiece.
     */
    public boolean isSpeakerOn = true;
    /**
     * Quote being replied to. It is sent as JSON with text stanzas and cleared both by the
     * quote-cancel button and after each successful text send.
     */
    public MoreValueBean moreValueBean = new MoreValueBean();

    /**
     * Static list shared by every instance. The question button opens the popup only when it has
     * entries, and the adapter wraps this same list object.
     */
    public  static List<QuestionItemBean> questionList=new ArrayList<QuestionItemBean>();
    public View questionPopupView;
    public PopupWindow questionPopupWindow;
    public  QuestionOptionAdapter questionAdapter=null;

    /**
     * Both image cases share openImagePicker and differ only by the global PermissionCheckFragment.TakePhoneOrPickPhoto
     * flag, which is set before the picker opens.
     */
    @Override
    public void onMoreFunSelected(KeyBoardMoreFunType type) {
        switch (type) {
            case FUN_TYPE_IMAGE:
                // 相册
                PermissionCheckFragment.TakePhoneOrPickPhoto = false;
                openImagePicker();
                break;
            case FUN_TYPE_TAKE_PHOTO:
                // 拍照
                PermissionCheckFragment.TakePhoneOrPickPhoto = true;
                openImagePicker();
                break;
            // Voice from the more-functions menu is not offered; the user only sees the not-open
            // string.
            case FUN_TYPE_VOICE:

                ToastUtils.showShort(getContext(), getResources().getString(R.string.no_open));
                break;
            case FUN_TYPE_RECORD:
                // 日程表
                GroupCalendarFragment groupCalendarFragment=new GroupCalendarFragment();
                // The schedule screen receives the chat user as a Parcelable under "ChatUser".
                Bundle bundle = new Bundle();
                bundle.putParcelable("ChatUser",chatUser);
                groupCalendarFragment.setArguments(bundle);
                this.startFragment(groupCalendarFragment);
                break;
            default:
                break;
        }
    }

    /**
     * 语音发送
     *
     * @param audio
     * @param duration
     */
    @Override
    public void onVoiceSend(final File audio, final int duration) {
        // Sending is deferred: the recording is sent only when the RECORD_AUDIO callback fires,
        // while the voice panel closes right away. The int duration is passed on as text, so 7
        // becomes "7".
        CallbackRegistry.getInstance().register(CallbackType.RECORD_AUDIO, new Callback<CallbackType>() {
            @Override
            public void onResult(CallbackType callback) {
                // 如果文件不存在
                if (audio == null) {
                    return;
                }
                sendMediaFile(audio, MessageType.MESSAGE_TYPE_VOICE.value(), String.valueOf(duration), null);
            }
        });
        closeVoicePanel();
    }

    /**
     * 语音取消
     */
    @Override
    public void onVoiceCancel() {
        // do nothing
    }

    @Override
    public Object setLayout() {
        return R.layout.chat_team_fragment;
    }

    /**
     * 发送消息
     *
     * @param msg
     */
    @Override
    public void onTextSend(String msg) {
    }

    /**
     * 获取图片尺寸
     *
     * @param path
     * @param moreValueBean
     */
    public final void readImageSize(String path, MoreValueBean moreValueBean) {
        // With inJustDecodeBounds set, BitmapFactory reads only the header: decodeFile returns
        // null and fills outWidth and outHeight instead, and these are -1 when the file cannot be
        // decoded.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;   // 返回一个null
        Bitmap bitmap;
        bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            Log.e(tag, "通过options获取到的bitmap为空 ===");
        }
        int bitmapWidth = options.outWidth;
        int bitmapHeight = options.outHeight;

        // Sizes are stored as strings, so a 1080x1920 file gives "1080" and "1920".
        moreValueBean.setImageWidth(String.valueOf(bitmapWidth));
        moreValueBean.setImageHeight(String.valueOf(bitmapHeight));

    }

    /**
     * 发送消息
     *
     */
    public final void sendMediaMessage(final File file, final int msgType, final String voiceTime, boolean isfromGallery,Uri uri) {
        // An image takes a two-phase path. A placeholder row is saved and posted now, and the
        // decoding, watermarking and upload run on a plain Thread started below.
        if (msgType == MessageType.MESSAGE_TYPE_IMAGE.value()) {

            try {
                final ChatMessage message = new ChatMessage(msgType, true);
                final String sendTimeUTC = DateUtils.utcNowIso();
                // Temporary content until sendPictureFromUri replaces it with the copied file
                // path. The row is read again later through ChatQueries.findMessageByContent with
                // this same object.
                message.setContent("1111");
                message.setFriendNickname(chatUser.getFriendNickname());
                message.setFriendUsername(chatUser.getFriendUsername());
                message.setMeUsername(chatUser.getMeUsername());
                message.setMeNickname(chatUser.getMeNickname());
                message.setmSendTime(sendTimeUTC);
                message.setDatetime(DateUtils.formatIsoToLocal(sendTimeUTC));
                message.setMoreMsg(moreMsgInfo);
                message.setRead(true);
                message.setSendOk(true);
                // Status "1" marks the row as uploading. onReceiveChatMessageEvent does not take
                // its image shortcut for this status, so the row goes through the owner check and
                // addChatMessageView.
                message.setMsgStatus("1");
                message.setVoiceTime(voiceTime);
                // picPath holds the source file path until sendPictureFromUri clears it after
                // copying the files.
                message.setPicPath(FileUtils2.getFilePathFromUri(context,uri));
                ChatServices.getInstance().getChatDatabase().save(message);
                EventBus.getDefault().post(message);

                // Bitmap reading, watermarking, base64 encoding and starting the upload request
                // all run on this worker thread, not on the caller's thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            sendPictureFromUri(uri,msgType,message,voiceTime,sendTimeUTC);
                        } catch (IOException e) {
                            // Only an IOException from reading the picture reaches this handler;
                            // the placeholder row is switched to failed status "3" and posted.
                            e.printStackTrace();
                            ChatMessage message1 = ChatQueries.findMessageByContent(message);
                            message1.setSendOk(false);
                            message1.setMsgStatus("3");
                            ChatServices.getInstance().getChatDatabase().updateMessage(message1);
                            EventBus.getDefault().post(message1);
                        }
                    }
                }).start();


            } catch (Exception e) {
            }

        } else {
            // Non-image files are compressed, the compressed copy is base64 encoded, and that copy
            // is saved for the chat under the friend's username and a formatted current time.
            final File f = FileUtils2.compressFile(file, msgType);
            final String fileName = file.getName();
            final String picCompressStr = ImageFiles.readFileAsBase64(f.getAbsolutePath());//压缩文件的base64编码
            FileUtils2.copyFileForChat(f, chatUser.getFriendUsername(), DateUtils.formatMillis(new Date()));
            final ChatMessage message = new ChatMessage(msgType, true);
            // Content is the original file's path; saveFailedVoice copies it into the failed row
            // if the upload does not go through.
            message.setContent(file.getAbsolutePath());
            final String sendTimeUTC = DateUtils.utcNowIso();
            // new Handler() binds to the calling thread's Looper, so the upload runs on that
            // thread after 1000 ms. The request body is "fileName,base64".
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    uploadVoice(fileName + "," + picCompressStr, msgType, voiceTime, message, sendTimeUTC);
                }
            }, 1000);
        }

    }



    /**
     * Runs on the worker thread started by sendMediaMessage and throws IOException when the Uri
     * cannot be read.
     */
    public final void sendPictureFromUri(Uri uri, int msgType, ChatMessage message, String voiceTime, String sendTime) throws IOException {
        Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
        // Watermark text is the stored employee number, a space, and the current time in
        // yyyyMMddHHmmss form.
        String userNo = AppPrefs.getEmpNo() + " " + DateUtils.nowFormatted("yyyyMMddHHmmss");
        // 给图片添加水印并保存到指定路径
        File file = WatermarkUtils.addWatermark(context,
                bitmap, userNo, FileUtils2.getFilePathFromUri(context,uri));
        // If the fragment has lost its context, the method stops here and the placeholder row
        // stays at status "1".
        if ((file.getAbsolutePath() == null || getContext() == null)) {
           return;
        }

        // f is the compressed copy of the watermarked file; both the original and the compressed
        // copy are base64 encoded below.
        final File f = FileUtils2.compressFile(file, msgType);
        final String fileName = file.getName();
        final String picStr = ImageFiles.readFileAsBase64(file.getAbsolutePath());//原图base64编码
        final  String picCompressStr = ImageFiles.readFileAsBase64(f.getAbsolutePath());//压缩文件的base64编码
        // A fresh local bean that shadows the quote field, so the image stanza carries only the
        // width and height, never the current quote.
        MoreValueBean moreValueBean = new MoreValueBean();

        // Width and height are read from the compressed file, not from the original.
        readImageSize(f.getAbsolutePath(), moreValueBean);
        //压缩图
        String newPicPathCompress = FileUtils2.copyFileForChat(f, chatUser.getFriendUsername(), DateUtils.formatMillis(new Date()));
        //原图
        String newPicPath = FileUtils2.copyFileForChat(file, chatUser.getFriendUsername(), DateUtils.formatMillis(new Date()));
        BitmapUtils.deleteImageFromGallery(file.getAbsolutePath(), context);
        BitmapUtils.deleteImageFromGallery(f.getAbsolutePath(), context);

        // Reads the placeholder row saved by sendMediaMessage so its paths can be filled in and it
        // can be handed to the upload.
        final ChatMessage message1 = ChatQueries.findMessageByContent(message);

            if (msgType == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                //当前 图片的原图
                message1.setContent(newPicPathCompress);
                message1.setPicBase(newPicPath);
                message1.setPicCompress(newPicPathCompress);
                message1.setPicCompressBase(newPicPathCompress);

                message1.setFilePath(fileName);
                // picPath is cleared now that the chat-storage copies replace the source file.
                message1.setPicPath("");

                ChatServices.getInstance().getChatDatabase().updateMessage(message1);
            }

            if (msgType == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                // Upload payload: two "name,base64" entries separated by "|", with "1.jpg"
                // carrying the compressed file and "2.jpg" the original. For example:
                // "1.jpg,AAA|2.jpg,BBB".
                final String strTemp = "1.jpg," + picCompressStr + "|" + "2.jpg," + picStr;
                uploadImages(strTemp, msgType, voiceTime, message1, sendTime, moreValueBean);
            } else {
                // Reached only for non-image types; it sends the original's base64 through
                // uploadVoice.
                final String strTemp = fileName + "," + picStr;
                uploadVoice(strTemp, msgType, voiceTime, message1, sendTime);
            }
    }

    /**
     * Posts the payload to the upload endpoint, carried through setDeviceCode, as an encrypted
     * request. ImageUploadCallback handles the reply, and both the result handler and the error
     * handler below switch the image row to failed status "3" and post it.
     */
    public final void uploadImages(final String picStr, final int msgType, final String voiceTime, final ChatMessage message, final String sendTime, MoreValueBean moreValueBean) {

        // The keys are string literals, which stay strongly reachable, so the WeakHashMap keeps
        // these entries for the request.
        final WeakHashMap<String, Object> map = new WeakHashMap<>();
        // Func names the server operation and SftpType the storage target; uploadVoice sends the
        // same pair.
        map.put("Func", "SvcApi-Upload2");
        map.put("SftpType", "SFTP-XXTPicMessage");
        final RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(map)
                .setDeviceCode(picStr)
                .setBaseUrl("https://www.upload-api.example/AKDAPI/api/N")
                .setEncrypted(true)
                .setResponseHandler(new ImageUploadCallback(TeamChatFragment.this,message, msgType, sendTime, moreValueBean,voiceTime))
                .setResultHandler(new CompleteCallback() {
                    @Override
                    public void onComplete() {
                        if (msgType == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                            ChatMessage message1 = ChatQueries.findMessageByContent(message);
                            message1.setSendOk(false);
                            message1.setMsgStatus("3");
                            ChatServices.getInstance().getChatDatabase().updateMessage(message1);
                            EventBus.getDefault().post(message1);
                        }
                    }
                }).setCallback(new ErrorCallback() {
            @Override
            public void onError(int errorCode, String msg) {
                if (msgType == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                    ChatMessage message1 = ChatQueries.findMessageByContent(message);
                    message1.setSendOk(false);
                    message1.setMsgStatus("3");
                    ChatServices.getInstance().getChatDatabase().updateMessage(message1);
                    EventBus.getDefault().post(message1);
                }
            }
        })
                .build()
                .post();
    }

    @Override
    public void loadMessagesFromAdapter() {
        super.loadMessagesFromAdapter();
    }
    /**
     * Runs on the main thread. Any typeId other than "0" shows the do-not-disturb icon, the same
     * rule onInitView applies to the stored row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeNoDisturbing(NoDisturbing message) {
        if (!TextUtils.equals(message.getTypeId(), "0")) {
            imgDisturb.setVisibility(View.VISIBLE);
        } else {
            imgDisturb.setVisibility(View.GONE);
        }
    }

    /**
     * Registered without a threadMode, so EventBus calls it on the posting thread.
     * "forward_finish" clears every message's select flag and restores the normal toolbar.
     */
    @Subscribe
    public void getForward(MessageEvent messageEvent) {
        if (messageEvent == null) {
            return;
        }
        if ("forward_finish".equals(messageEvent.str)) {
            for (int i = 0; i < chatAdapter.getMessages().size(); i++) {
                chatAdapter.getMessages().get(i).setSelect(false);
            }
            btnBack.setVisibility(View.VISIBLE);
            cancelTextView.setVisibility(View.GONE);
            imgShareImageView.setVisibility(View.VISIBLE);
            linearMoreSelectLayout.setVisibility(View.GONE);
            chatAdapter.setSelectMode(false);
            chatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * "selectMore" puts the adapter into select mode and shows the cancel text and the select bar
     * in place of back and share.
     */
    @Subscribe
    public void getSelectMore(MessageEvent messageEvent) {
        if (messageEvent == null) {
            return;
        }
        if ("selectMore".equals(messageEvent.str)) {
            cancelTextView.setVisibility(View.VISIBLE);
            btnBack.setVisibility(View.GONE);
            imgShareImageView.setVisibility(View.GONE);
            linearMoreSelectLayout.setVisibility(View.VISIBLE);
            chatAdapter.setSelectMode(true);
            chatAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Same request as uploadImages, but the reply goes to TeamVoiceUploadCallback. On completion
     * or error, saveFailedVoice stores a failed voice row.
     */
    public final void uploadVoice(final String picStr, final int msgType, final String voiceTime, final ChatMessage message, final String sendTime) {
        final WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("Func", "SvcApi-Upload2");
        map.put("SftpType", "SFTP-XXTPicMessage");
        final RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(map)
                .setDeviceCode(picStr)
                .setBaseUrl("https://www.upload-api.example/AKDAPI/api/N")
                .setEncrypted(true)
                .setResponseHandler(new TeamVoiceUploadCallback(TeamChatFragment.this,voiceTime, sendTime, msgType))
                .setResultHandler(new CompleteCallback() {
                    @Override
                    public void onComplete() {
                        saveFailedVoice(message, msgType, voiceTime, sendTime);
                    }
                }).setCallback(new ErrorCallback() {
            @Override
            public void onError(int errorCode, String msg) {
                saveFailedVoice(message, msgType, voiceTime, sendTime);
            }
        })
                .build()
                .post();
    }

    // A voice clip whose upload fails is kept as a failed voice row holding its recording; no voice
    // row exists before the upload.
    private void saveFailedVoice(ChatMessage message, int msgType, String voiceTime, String sendTime) {
        // The failed row reuses the chat user's names, the send time and the original file path,
        // so it carries the same fields a sent voice row would.
        ChatMessage message1 = new ChatMessage(msgType, true);
        message1.setFriendNickname(chatUser.getFriendNickname());
        message1.setFriendUsername(chatUser.getFriendUsername());
        message1.setMeUsername(chatUser.getMeUsername());
        message1.setMeNickname(chatUser.getMeNickname());
        message1.setmSendTime(sendTime);
        message1.setDatetime(DateUtils.formatIsoToLocal(sendTime));
        message1.setMoreMsg(moreMsgInfo);
        message1.setContent(message.getContent());
        message1.setRead(true);
        message1.setSendOk(false);
        message1.setMsgStatus("3");
        message1.setVoiceTime(voiceTime);
        ChatServices.getInstance().getChatDatabase().save(message1);
        EventBus.getDefault().post(message1);
    }

    /*
    解散聊天室
     */
    public final void deleteMucRoom(String roomId) {
        // Asks the server to dissolve the room with the given id on behalf of the stored employee
        // number. The decrypted reply's Msg is shown as a toast, and the completion and error
        // handlers do nothing.
        final WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("Func", "聊天业务-Muc-deleteMucRoom");
        map.put("EmpNo", AppPrefs.getEmpNo());
        map.put("Id", roomId);
        final RequestBuilder requestBuilder = NetworkRequest.newBuilder();
        requestBuilder.setParams(map).setTag("ffff-1609141578079-10195227226-0798").setEncrypted(true).setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // Decryption or JSON parse failures are only printed, and no toast appears.
                    response = AesCipher.decryptResponse(response);
                    DebugLog.logDebugDefault("smack===multichat=====listener1===" + response);
                    final CommonResult result = JSON.parseObject(response, CommonResult.class);
                    String msg = result.getMsg();
                    Toast.makeText(getChatContext(TeamChatFragment.this), msg, Toast.LENGTH_SHORT).show();


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {

            }
        }).setCallback(new ErrorCallback() {
            @Override
            public void onError(int errorCode, String msg) {

            }
        })
                .build()
                .post();
    }
    public void updateGroupWarnTime(String roomId) {
        // Same request shape as deleteMucRoom, but with the group-warn-time Func and the room id
        // under "Roomid".
        final WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("Func", "聊天业务-Muc-updateGroupWarnTime");
        map.put("EmpNo", AppPrefs.getEmpNo());
        map.put("Roomid", roomId);
        final RequestBuilder requestBuilder = NetworkRequest.newBuilder();
        requestBuilder.setParams(map).setTag("ffff-1689752685699-10195227232-0702").setEncrypted(true).setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    response = AesCipher.decryptResponse(response);
                    DebugLog.logDebugDefault("smack===multichat=====listener1===" + response);
                    final CommonResult result = JSON.parseObject(response, CommonResult.class);
                    String msg = result.getMsg();
                    Toast.makeText(getChatContext(TeamChatFragment.this), msg, Toast.LENGTH_SHORT).show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {

            }
        }).setCallback(new ErrorCallback() {
            @Override
            public void onError(int errorCode, String msg) {

            }
        })
                .build()
                .post();
    }
    @Override
    public void onInitView(Bundle savedInstanceState, View rootView) {
        // activity, fragmentVal and context are captured first because the static accessors and
        // the callback classes read them later.
        activity = getHostActivity();
        fragmentVal = this;
        context = getContext();
        // Without a chat user the screen closes itself before any view is looked up.
        if (chatUser == null) {
            DebugLog.logErrorDefault("smack=====mChatUser=====");
            pop();
            return;
        }

        String Roleid = AppPrefs.getRoleId();
        // An empty role id falls back to a fixed value so the third slot of moreMsgInfo is never
        // empty, as in "E1,Name,30567,app".
        if (TextUtils.isEmpty(Roleid)){
            Roleid ="30567";
        }
        moreMsgInfo = AppPrefs.getEmpNo() + "," + AppPrefs.getEmpName() + "," + Roleid + "," + "app";

        titleTextView = (TextView) findViewById(R.id.title);
        imgDisturb = (ImageView) findViewById(R.id.iv_disturb);
        imgVoiceswitching = (ImageView)findViewById(R.id.iv_voiceswitching);
        llEar = (LinearLayout)findViewById(R.id.ll_ear);
        ivEar = (ImageView)findViewById(R.id.iv_ear);
        tvEar = (TextView)findViewById(R.id.tv_ear);
        btnBack = (Button) findViewById(R.id.btn_back);
        TextView tvStandbyTextView = (TextView) findViewById(R.id.tv_standby);
        ImageView imgSuspendImageView = (ImageView) findViewById(R.id.img_suspend);
        cancelTextView = (TextView) findViewById(R.id.tv_cancel);
        linearMoreSelectLayout = (LinearLayout) findViewById(R.id.lin_more_select);
        imgOnebyoneLinearLayout = (LinearLayout) findViewById(R.id.img_onebyone);
        tvMoreDeleteLayout = (LinearLayout) findViewById(R.id.tv_more_delete);
        LinearLayout imgMoreMessageLinearLayout = (LinearLayout) findViewById(R.id.img_more_message);
        imgShareImageView = (ImageView) findViewById(R.id.img_share_content);
        Glide.with(this).load(R.mipmap.shareimg).into(imgShareImageView);


        imgShareImageView.setVisibility(View.VISIBLE);
        imgShareImageView.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        cancelTextView.setOnClickListener(this);
        imgOnebyoneLinearLayout.setOnClickListener(this);
        linearMoreSelectLayout.setOnClickListener(this);
        imgMoreMessageLinearLayout.setOnClickListener(this);
        tvMoreDeleteLayout.setOnClickListener(this);

            DebugLog.logErrorDefault("smack=====mChatUser=====" + chatUser.getChatJid());
            DebugLog.logErrorDefault("smack=====mChatUser==getFriendNickname===" + chatUser.getFriendNickname());
            DebugLog.logErrorDefault("smack=====mChatUser==getFriendUsername===" + chatUser.getFriendUsername());
            DebugLog.logErrorDefault("smack=====mChatUser==getMeNickname===" + chatUser.getMeNickname());
            DebugLog.logErrorDefault("smack=====mChatUser==getMeUsername===" + chatUser.getMeUsername());

            // A null Chat only shows a disconnected toast here; onEmotionSend and sendMediaFile
            // each try XmppManager again before sending.
            chat = XmppManager.getInstance().getChat(chatUser.getChatJid());
            if (chat == null) {
                Toast.makeText(context, "断开连接", Toast.LENGTH_SHORT).show();
            }
            titleTextView.setText(chatUser.getFriendNickname());

        // The do-not-disturb row is keyed by the friend's username; when there is no row, the icon
        // is hidden.
        NoDisturbing noDisturbing = ChatServices.getInstance().getChatDatabase()
                .findById(NoDisturbing.class, chatUser.getFriendUsername());
        if (noDisturbing != null && !TextUtils.equals(noDisturbing.getTypeId(), "0")) {
            imgDisturb.setVisibility(View.VISIBLE);
        } else {
            imgDisturb.setVisibility(View.GONE);
        }


        // A crop result arrives as a Uri. It is resolved to a path for the File argument, and the
        // Uri itself is also passed because sendMediaMessage reads the picture through it.
        CallbackRegistry.getInstance().register(CallbackType.ON_CROP, new Callback<Uri>() {
            @Override
            public void onResult(Uri result) {
                final String path = FileUtils2.getFilePathFromUri(getChatContext(TeamChatFragment.this), result);
                DebugLog.logErrorDefault("smack=====mChatUser==CallbackManager===" + path);
                sendMediaFile(new File(path), MessageType.MESSAGE_TYPE_IMAGE.value(),null,result);
            }
        });

        if (chatUser != null) {
            super.initViews(rootView);
            // 输入为空时显示更多功能按钮，否则显示发送按钮
            chatKeyboard.getmToolBoxView().getInputEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Trimming first means whitespace-only input still counts as empty and keeps
                    // the more-functions button visible.
                    if (StringUtils2.isBlankString(s.toString().trim())) {
                        chatKeyboard.getmToolBoxView().getmButtonMoreFun().setVisibility(View.VISIBLE);
                        chatKeyboard.getmToolBoxView().getmButtonSendText().setVisibility(View.GONE);
                    } else {
                        chatKeyboard.getmToolBoxView().getmButtonMoreFun().setVisibility(View.GONE);
                        chatKeyboard.getmToolBoxView().getmButtonSendText().setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

        }
        loadStateListener = new ChatLoadListener() {
            @Override
            public void onLoadRequested() {
                // A new history load hides the ear hint until onHistoryLoaded decides what to
                // show.
                llEar.setVisibility(View.GONE);
            }

            @Override
            public void onHistoryLoaded(boolean isEmpty) {
                // Empty history: if the hint was in earpiece mode it switches back to speaker,
                // then the method returns; if it was already speaker mode, nothing changes.
                if (isEmpty) {
                    // 听筒提示
                    if (!isSpeakerOn) {
                        llEar.setVisibility(View.VISIBLE);
                        ivEar.setImageDrawable(getChatContext(TeamChatFragment.this).getResources().getDrawable(R.mipmap.icon_loud_blue));
                        tvEar.setText(getChatContext(TeamChatFragment.this).getResources().getString(R.string.chat_speaker_mode_on));
                        imgVoiceswitching.setVisibility(View.GONE);
                        isSpeakerOn = true;
                    }
                    return;
                } else {
                    // Non-empty history always shows the earpiece hint and the switch icon and
                    // sets isSpeakerOn to false.
                    llEar.setVisibility(View.VISIBLE);
                    ivEar.setImageDrawable(getChatContext(TeamChatFragment.this).getResources().getDrawable(R.mipmap.icon_ear_blue));
                    tvEar.setText(getChatContext(TeamChatFragment.this).getResources().getString(R.string.chat_speaker_mode_off));
                    imgVoiceswitching.setVisibility(View.VISIBLE);
                    isSpeakerOn = false;
                }
            }
        };


        chatKeyboard.getmToolBoxView().p();

        //关闭 引用内容
        chatKeyboard.getmToolBoxView().getImgOtherCancel().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the quote bar also blanks all four quote fields, so the next text stanza
                // carries no quote.
                chatKeyboard.getmToolBoxView().getRlOther().setVisibility(View.GONE);
                chatKeyboard.getmToolBoxView().getTxOtherContent().setText("");
                moreValueBean.setQuoteContent("");
                moreValueBean.setQuoteType("");
                moreValueBean.setQuoteUserName("");
                moreValueBean.setQuoteContentStr("");

            }
        });


        //问题单  展开
        chatKeyboard.getmToolBoxView().getmButtonTeamQuestion().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup opens only when the shared questionList has entries.
                if (questionList!=null&&questionList.size()>0){
                    showQuestionPopup();
                }
            }
        });

        //议策导航处理
        chatKeyboard.getmToolBoxView().getmTeamIdea().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // The idea page opens in a WebFragment under "WEB_URL", but only when teamIdeaUrl
               // is set.
               if (!TextUtils.isEmpty(teamIdeaUrl)){
                   WebFragment webFragment=new WebFragment();
                   Bundle bundle=new Bundle();
                   bundle.putString("WEB_URL", teamIdeaUrl);
                   webFragment.setArguments(bundle);
                   start(webFragment);
               }
            }
        });

        chatKeyboard.getmToolBoxView().o();
    }

    /**
     * Called on the main thread for every ChatMessage posted on EventBus, including the rows this
     * fragment and its callback classes post themselves.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveChatMessageEvent(final ChatMessage message) {
        // Image rows at status "2" or "3" with an empty line status are added directly, without
        // the owner check; a status "1" placeholder falls through to the checks below.
        if (message.getMessageType() == MessageType.MESSAGE_TYPE_IMAGE.value()&&TextUtils.equals(message.getMsgStatus(), "2")&& TextUtils.isEmpty(message.getMsgLineStatus())
                ||(message.getMessageType() == MessageType.MESSAGE_TYPE_IMAGE.value()&&TextUtils.equals(message.getMsgStatus(), "3")&& TextUtils.isEmpty(message.getMsgLineStatus()))) {
            addMessage(message);
            DebugLog.logErrorDefault("smack=ChatFragment===mChatUser.getMeUsername()====1");
        }else if (message.getMessageType() == MessageType.MESSAGE_TYPE_SERVICE_TIPS.value()
                && !TextUtils.isEmpty(message.getContent()) && message.getContent().contains("##123456789")) {
            // Service-tip rows containing this marker are dropped without touching the list.
            return;
        } else if (!resendPending) {
            DebugLog.logErrorDefault("smack=ChatFragment===mChatUser.getMeUsername()====2");
            // Only rows for this exact pair of usernames that are not multi-user get through.
            // Back-type rows use addMessage, person and delete-room rows are ignored, and all
            // others use addChatMessageView.
            if (chatUser.getMeUsername().equals(message.getMeUsername())
                    && chatUser.getFriendUsername().equals(message.getFriendUsername()) && !message.isMulti()) {
                if (message.getMessageType() == MessageType.MESSAGE_TYPE_BACK.value()) {
                    addMessage(message);
                    return;
                }else if (message.getMessageType() == MessageType.MESSAGE_TYPE_PERSON.value()) {

                    return;
                }else if (message.getMessageType() == MessageType.MESSAGE_TYPE_DELETE_MUC.value()) {
                    return;
                }
                addChatMessageView(message);
            }
        } else {
            DebugLog.logErrorDefault("smack=ChatFragment===mChatUser.getMeUsername()====3");
            // The first event after a resend is added without the owner check and the flag is
            // cleared, so only that one event is affected.
            resendPending = false;
            addMessage(message);
        }
    }


    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.btn_back) {
            // Back saves the draft, hides the keyboard and then closes the screen.
            persistDraft(false);
            KeyboardUtils.hideSoftInput(getHostActivity());
            pop();
            return;
        } else if (i == R.id.img_share_content) {
            KeyboardUtils.hideSoftInput(getHostActivity());
        } else if (i == R.id.tv_cancel) {
            // Cancel leaves select mode: it restores the toolbar, clears every select flag and
            // redraws the list.
            btnBack.setVisibility(View.VISIBLE);
            cancelTextView.setVisibility(View.GONE);
            imgShareImageView.setVisibility(View.VISIBLE);
            linearMoreSelectLayout.setVisibility(View.GONE);
            List<ChatMessage> messages = chatAdapter.getMessages();
            for (int j = 0; j < messages.size(); j++) {
                messages.get(j).setSelect(false);
            }
            chatAdapter.setSelectMode(false);
            chatAdapter.notifyDataSetChanged();
        } else if (i == R.id.img_onebyone) {
            List<ChatMessage> messages = chatAdapter.getMessages();
            List<ChatMessage> selectedMessages = new ArrayList<>();
            for (int j = 0; j < messages.size(); j++) {
                if (messages.get(j).isSelect()) {
                    selectedMessages.add(messages.get(j));
                }
            }
            // Forwarding needs at least one selected message. The whole adapter list goes under
            // "Photos", and the selection travels as each message's select flag.
            if (selectedMessages.size() == 0) {
                ToastUtils.showLong(context, "请选择要转发消息！");
                return;
            }
            ForwardChatFragment forwardChatFragment = new ForwardChatFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("Photos", (Serializable) messages);
            bundle.putString("TYPE", "MORE");
            // MORE_TYPE tells one-by-one forwarding from merged forwarding; the merged path also
            // adds FORM "MultiChat".
            bundle.putString("MORE_TYPE", "逐条转发");
            forwardChatFragment.setArguments(bundle);
            start(forwardChatFragment);
        } else if (i == R.id.img_more_message) {
            List<ChatMessage> messages = chatAdapter.getMessages();
            List<ChatMessage> selectedMessages = new ArrayList<>();
            for (int j = 0; j < messages.size(); j++) {
                if (messages.get(j).isSelect()) {
                    selectedMessages.add(messages.get(j));
                }
            }
            if (selectedMessages.size() == 0) {
                ToastUtils.showLong(context, "请选择要转发消息！");
                return;
            }
            ForwardChatFragment forwardChatFragment = new ForwardChatFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("Photos", (Serializable) messages);
            bundle.putString("TYPE", "MORE");
            bundle.putString("MORE_TYPE", "合并转发");
            bundle.putString("FORM", "MultiChat");
            forwardChatFragment.setArguments(bundle);
            start(forwardChatFragment);
        } else if (i == R.id.tv_more_delete) {
            ClearHistoryDialog clearHistoryDialog = new ClearHistoryDialog(context);
            clearHistoryDialog.setMessage("确定删除已选消息");
            clearHistoryDialog.setListener(new ClearHistoryDialog.ClearHistoryListener() {
                @Override
                public void onConfirm() {
                    // Confirming deletion leaves select mode before the rows are removed.
                    btnBack.setVisibility(View.VISIBLE);
                    cancelTextView.setVisibility(View.GONE);
                    imgShareImageView.setVisibility(View.VISIBLE);
                    linearMoreSelectLayout.setVisibility(View.GONE);
                    List<ChatMessage> messages = chatAdapter.getMessages();
                    List<ChatMessage> selectedMessages = new ArrayList<>();
                    int deleteSize = 0;
                    for (int j = 0; j < messages.size(); j++) {
                        if (messages.get(j).isSelect()) {
                            deleteSize = deleteSize + 1;
                            selectedMessages.add(messages.get(j));
                        }
                    }
                    if (deleteSize == selectedMessages.size()) {
                        // Selected rows leave the adapter list before the chat record is updated,
                        // so the last remaining message becomes the conversation preview.
                        messages.removeAll(selectedMessages);
                        if (messages.size() == 0) {
                            // Everything was deleted: the record keeps the type of the first
                            // deleted message with empty text and is marked sent.
                            ChatRecord chatRecord = ChatServices.getInstance().getChatDatabase()
                                    .queryFirst(ChatRecord.class, "friendUserName=?", new String[]{chatUser.getFriendUsername()}, null, null);
                            chatRecord.setLastMessage(selectedMessages.get(0).getMessageType(), "");
                            chatRecord.setSendOk(true);
                            ChatServices.getInstance().getChatDatabase().updateMessage(chatRecord);
                            EventBus.getDefault().post(chatRecord);
                        } else {
                            ChatMessage message = messages.get(messages.size() - 1);
                            ChatRecord chatRecord = ChatServices.getInstance().getChatDatabase()
                                    .queryFirst(ChatRecord.class, "friendUserName=?", new String[]{chatUser.getFriendUsername()}, null, null);
                            chatRecord.setLastMessage(message.getMessageType(), message.getContent());
                            if (message.isMulti()) {
                                // For a multi-user message, the sender nickname is index 1 of
                                // moreMsg when there are more than two parts. "E1,Name,30567,app"
                                // gives "Name", while "E1,Name" gives "".
                                String[] split = message.getMoreMsg().split(",");
                                chatRecord.setFriendNickname(split.length > 2 ? split[1] : "");
                            }
                            chatRecord.setmMessageType(message.getMessageType());
                            chatRecord.setSendOk(message.isSendOk());
                            ChatServices.getInstance().getChatDatabase().updateMessage(chatRecord);
                            EventBus.getDefault().post(chatRecord);
                        }
                        // Rows are deleted from the database after the record update, and select
                        // mode ends.
                        ChatServices.getInstance().getChatDatabase().deleteAll(selectedMessages);
                        chatAdapter.setSelectMode(false);
                        chatAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void cancel() {
                }
            });
            clearHistoryDialog.show();
        }
    }

    /**
     * 用户选择表情
     *
     * @param content 消息内容
     */
    @Override
    public void onEmotionSend(String content) {
        // The draft is persisted before sending.
        persistDraft(true);
        //保证content不为null导致的空指针
        if (!TextUtils.isEmpty(content) && content.length() > 1000) {
            content = content.substring(0, 1000);
        }
        //保证chat不为null
        if (chat != null) {
            sendTextMessage(content, false, null);
        } else {
            chat = XmppManager.getInstance().getChat(chatUser.getChatJid());
            if (chat != null) {
                sendTextMessage(content, false, null);
            } else {
                Toast.makeText(context, "断开连接", Toast.LENGTH_SHORT).show();
            }

        }

    }

    public void sendTextMessage(final String msg, final boolean resend,final ChatMessage messageQuote) {
        // Blank text is ignored. Everything else runs on an io scheduler thread, where msg arrives
        // as v.
        if (StringUtils2.isBlankString(msg)) {
            return;
        }
        Observable.just(msg).observeOn(Schedulers.io()).subscribe(new Action1<String>() {
            @Override
            public void call(String v) {

                MessageType msgType = MessageType.MESSAGE_TYPE_TEXT;
                // Text containing a sticker is stored as an emotion row and sent with type "15";
                // plain text uses "0".
                if (EmojiHelper.containsSticker(getChatContext(TeamChatFragment.this), v, getSelfFragment(TeamChatFragment.this))) {
                    msgType = MessageType.MESSAGE_TYPE_EMOTION;
                }
                // setSendTime stores the UTC time in MsgSendTime and returns it for use below.
                final String sendTime = setSendTime(TeamChatFragment.this,DateUtils.utcNowIso());
                // setResendPending runs before the send, so when resend is true the next
                // ChatMessage event, normally the row posted below, skips the owner check.
                try {

                    // The time is kept in a local so the outgoing stanza and the stored row
                    // carry the same UTC timestamp.

                    setResendPending(TeamChatFragment.this,resend);
                    // With a quote message, the stanza type and send time come from the quoted
                    // message instead of the new ones.
                    if (messageQuote != null){
                        SmackExt.sendMessageText(getChat(TeamChatFragment.this), v, Integer.toString(messageQuote.getMessageType()),
                                getMoreMsgInfo(TeamChatFragment.this),null,
                                null, null,messageQuote.getmSendTime(),moreValueBean.toString());
                    }else {
                        if (EmojiHelper.containsSticker(getChatContext(TeamChatFragment.this), v, getSelfFragment(TeamChatFragment.this))) {
                            SmackExt.sendMessageText(getChat(TeamChatFragment.this), v, "15",
                                    getMoreMsgInfo(TeamChatFragment.this),null,
                                    null, null,sendTime,moreValueBean.toString());
                        } else {
                            SmackExt.sendMessageText(getChat(TeamChatFragment.this), v, "0",
                                    getMoreMsgInfo(TeamChatFragment.this),null, null,
                                    null,sendTime,moreValueBean.toString());
                        }
                    }

                    // A resend with a quote updates that quoted row to sent status "2" and keeps
                    // its type; in every other case a new sent row is saved.
                    if (resend && messageQuote != null) {
                        final ChatMessage message1 = ChatQueries.findMessageByContent(messageQuote);
                        message1.setSendOk(true);
                        message1.setMsgStatus("2");
                        message1.setMessageType(messageQuote.getMessageType());
                        ChatServices.getInstance().getChatDatabase().updateMessage(message1);
                        EventBus.getDefault().post(message1);
                    } else {


                        ChatMessage message1 = new ChatMessage(msgType.value(), true);
                        message1.setFriendNickname(chatUser.getFriendNickname());
                        message1.setFriendUsername(chatUser.getFriendUsername());
                        message1.setMeUsername(chatUser.getMeUsername());
                        message1.setMeNickname(chatUser.getMeNickname());
                        message1.setMoreMsg(getMoreMsgInfo(TeamChatFragment.this));
                        message1.setmSendTime(sendTime);
                        message1.setDatetime(DateUtils.formatIsoToLocal(sendTime));
                        message1.setJsonMsg(moreValueBean.toString());
                        message1.setContent(v);


                        message1.setSendOk(true);
                        message1.setMsgStatus("2");
                        ChatServices.getInstance().getChatDatabase().save(message1);
                        EventBus.getDefault().post(message1);

                    }

                    // The quote bar is hidden through runOnUiThread because this code runs on an
                    // io thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            chatKeyboard.getmToolBoxView().getRlOther().setVisibility(View.GONE);
                            chatKeyboard.getmToolBoxView().getTxOtherContent().setText("");
                        }
                    });
                    // Quote fields are cleared after every successful send so they are not
                    // attached to the next message.
                    moreValueBean.setQuoteContent("");
                    moreValueBean.setQuoteType("");
                    moreValueBean.setQuoteUserName("");
                    moreValueBean.setQuoteContentStr("");

                } catch (Exception e) {

                    e.printStackTrace();
                    DebugLog.logError(getClass(), "send message failure");
                    // A failed resend marks the existing quoted row failed; a failed first send
                    // saves a new row with status "3" that holds the text.
                    if (resend) {
                        final ChatMessage message = ChatQueries.findMessageByContent(messageQuote);
                        message.setSendOk(false);
                        message.setMsgStatus("3");
                        ChatServices.getInstance().getChatDatabase().updateMessage(message);
                        EventBus.getDefault().post(message);
                        DebugLog.logErrorDefault("smack=ChatFragment====messages==message=flag==" + "send message failure");
                    } else {
                        DebugLog.logErrorDefault("smack=ChatFragment====messages==message=flag3==" + "send message failure");
                        final ChatMessage message = new ChatMessage(msgType.value(), true);
                        message.setFriendNickname(chatUser.getFriendNickname());
                        message.setFriendUsername(chatUser.getFriendUsername());
                        message.setMeUsername(chatUser.getMeUsername());
                        message.setMeNickname(chatUser.getMeNickname());
                        message.setmSendTime(sendTime);
                        message.setDatetime(DateUtils.formatIsoToLocal(sendTime));
                        message.setMoreMsg(getMoreMsgInfo(TeamChatFragment.this));
                        message.setJsonMsg(moreValueBean.toString());
                        message.setContent(v);

                        message.setSendOk(false);
                        message.setMsgStatus("3");
                        ChatServices.getInstance().getChatDatabase().save(message);
                        EventBus.getDefault().post(message);

                    }

                }

            }
        });

    }

    /**
     * 发送图片或语音文件
     *
     * @param filePresent
     */
    public void sendMediaFile(File filePresent, int messageType, String voiceTime,Uri uri) {
        // sendMediaMessage runs only when there is a Chat, after one retry through XmppManager.
        // The disconnect toast is posted to the UI thread whichever thread calls this.
        if (chat != null) {


            sendMediaMessage(filePresent, messageType, voiceTime, true ,uri);
        } else {
            chat = XmppManager.getInstance().getChat(chatUser.getChatJid());
            if (chat != null) {
                sendMediaMessage(filePresent, messageType, voiceTime, true,uri);
            } else {
                getHostActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getChatContext(TeamChatFragment.this), "断开连接", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }
    /**
     * 群聊推送通知
     *
     * @param content 消息内容
     * @param roomId  推送后删除的房间id
     * @param jid     群聊 jid
     */
    public final void sendMultiChatNotice(final String content, final String roomId,final  String jid) {

        // Nothing is sent when XmppManager has no room for the jid.
        final MultiUserChat chatRoom = XmppManager.getInstance().getMultiUserChat(jid);
        if (chatRoom != null) {

            Observable.just(content).observeOn(Schedulers.io()).subscribe(new Action1<String>() {
                @Override
                public void call(String v) {
                    try {
                        final String sendTimeUTCNotice = DateUtils.utcNowIso();
                        // Sent to the room on an io thread with type "4" and an empty
                        // MoreValueBean.
                        SmackExt.sendMessage(chatRoom, v, "4",
                                getMoreMsgInfo(TeamChatFragment.this),null,
                                null, null,sendTimeUTCNotice,new MoreValueBean().toString());
                        // Stored as a multi-user notice row whose friend username is the room jid.
                        // Because the row is multi, onReceiveChatMessageEvent skips it unless
                        // resendPending is set.
                        final ChatMessage message1 = new ChatMessage(MessageType.MESSAGE_TYPE_MULTI_NOTICE.value(), true);
                        message1.setFriendNickname(chatUser.getFriendNickname());
                        message1.setFriendUsername(jid);
                        message1.setMeUsername(chatUser.getMeUsername());
                        message1.setMeNickname(chatUser.getMeNickname());
                        message1.setMoreMsg(getMoreMsgInfo(TeamChatFragment.this));
                        message1.setmSendTime(sendTimeUTCNotice);
                        message1.setDatetime(DateUtils.formatIsoToLocal(sendTimeUTCNotice));
                        message1.setMulti(true);
                        message1.setContent(v);
                        message1.setSendOk(true);
                        message1.setMsgStatus("2");
                        ChatServices.getInstance().getChatDatabase().save(message1);
                        // After the row is posted, the room is dissolved through deleteMucRoom; an
                        // exception earlier in this block skips the delete.
                        EventBus.getDefault().post(message1);
                        //推送消息以后删除聊天室
                        callDeleteRoom(TeamChatFragment.this,roomId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        DebugLog.logError(getClass(), "send message failure");
                    }
                }
            });
        }

    }


    /**
     * 推送
     *
     */
    public void sendContactCard(String RoomId, String roomJid) {
        try {

            // Builds one JSON object whose three values are "6," followed by a quoted name, e.g.
            // ChineseName maps to 6,"Name". Wrapping it in an array and stripping the brackets
            // leaves only the object's text.
            JSONArray array = new JSONArray();
            JSONObject object1 = new JSONObject();

            object1.put("ChineseName", "6" + ","+"\"" + AppPrefs.getChineseName()+"\"" );
            object1.put("EmpName", "6" + ","+"\"" + AppPrefs.getEmpName()+"\"");
            object1.put("EnName", "6" + ","+"\"" + AppPrefs.getEnName()+"\"");
            array.put(object1);
            sendMultiChatNotice(array.toString().replace("[", "").replace("]", ""),RoomId,roomJid);


        } catch (Exception e) {
        }
    }

    public final void showQuestionPopup() {

        // The view, adapter and window are created once and reused; later calls only refresh the
        // adapter over the shared questionList.
        if (questionPopupView == null) {
            questionPopupView = View.inflate(getContext(), R.layout.question_list_option_pop, null);
        }
        LinearLayout layout_question = (LinearLayout) questionPopupView.findViewById(R.id.layout_question);
        MyListView mListView = (MyListView)questionPopupView.findViewById(R.id.my_listview);
        if (questionAdapter==null){
            questionAdapter=new QuestionOptionAdapter(questionList,context);
            mListView.setAdapter(questionAdapter);
        }else {
            questionAdapter.notifyDataSetChanged();
        }
        View pop = questionPopupView;
        // Measuring with UNSPECIFIED specs gives the view its natural size before it is shown.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        pop.measure(w, h);
        pop.getMeasuredWidth();
        pop.getMeasuredHeight();

        int width = AppUtils.getScreenWidth(getHostActivity().getWindow().getDecorView().getContext());
        int height = AppUtils.getScreenHeight(getHostActivity().getWindow().getDecorView().getContext());

        DebugLog.logErrorDefault("IQService-"+width);
        DebugLog.logErrorDefault("IQService-"+height);
        if (questionPopupWindow==null){
            // Width is half the screen minus 100 px, so a 1080 px screen gives 440.
            questionPopupWindow = new PopupWindow(questionPopupView, width/2-100, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        // 点击弹窗外部区域时关闭
        questionPopupWindow.setOutsideTouchable(true);
        // A background drawable is set so that outside touches dismiss the window.
        questionPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        int[] location = new int[2];
        chatKeyboard.getmToolBoxView().getmButtonTeamQuestion().getLocationOnScreen(location);
        DebugLog.logErrorDefault("smack===location==" + location[0] + "---------" + location[1]);
        // The popup goes at the question button's x and 120 px per question above its y; a y of
        // 1800 with 3 questions gives 1440.
        questionPopupWindow.showAtLocation(getHostActivity().getWindow().getDecorView(),
                Gravity.NO_GRAVITY, location[0] , (location[1]-questionList.size()*120));

        questionPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });

    }

    /**
     * Lists questionList items by name; tapping a name opens its web page and closes the popup
     * window.
     */
    public class QuestionOptionAdapter extends BaseAdapter {
        public List<QuestionItemBean> questions;
        public Context context;

        public QuestionOptionAdapter(List<QuestionItemBean>questions,Context context) {
            this.questions = questions;
            this.context=context;
        }

        @Override
        public int getCount() {
            return questions.size();
        }

        @Override
        public Object getItem(int position) {
            return questions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            OptionViewHolder optionViewHolder;
            final   QuestionItemBean item= questions.get(position);
            View view;
            // Reuses a recycled row and its holder when one is given, and inflates a new row only
            // otherwise.
            if (convertView==null) {
                view = LayoutInflater.from(context).inflate(R.layout.question_list_item_option_pop, null);
                optionViewHolder=new OptionViewHolder();
                optionViewHolder.nameView= (TextView) view.findViewById(R.id.tx_name);
                view.setTag(optionViewHolder);
            }else {
                view=convertView;
                optionViewHolder= (OptionViewHolder) view.getTag();
            }
            optionViewHolder.nameView.setText(item.getQuestionName());
            // The listener is replaced on every bind, so a recycled row opens the current item's
            // URL.
            optionViewHolder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WebFragment webFragment=new WebFragment();
                    Bundle bundle=new Bundle();
                    bundle.putString("WEB_URL", item.getWebUrls());
                    webFragment.setArguments(bundle);
                    start(webFragment);
                    questionPopupWindow.dismiss();

                }
            });
            return view;
        }
        public class OptionViewHolder{
            public TextView nameView;

        }
    }

    /**
     * The static accessors below let the separate callback classes read or set this fragment's
     * state by passing in the instance.
     */
    public static Button getBtnBack(TeamChatFragment fragmentVal) {
        return fragmentVal.btnBack;
    }

    public static TextView getCancelTextView(TeamChatFragment fragmentVal) {
        return fragmentVal.cancelTextView;
    }

    public static ImageView getImgShareImageView(TeamChatFragment fragmentVal) {
        return fragmentVal.imgShareImageView;
    }

    public static LinearLayout getLinearMoreSelectLayout(TeamChatFragment fragmentVal) {
        return fragmentVal.linearMoreSelectLayout;
    }

    public static Activity getActivity(TeamChatFragment fragmentVal) {
        return fragmentVal.activity;
    }

    /**
     * Returns the flag it stored, so the call can be used inline.
     */
    public static boolean setResendPending(TeamChatFragment fragmentVal,boolean flag) {
         fragmentVal.resendPending = flag;
         return flag;
    }

    public static String getMoreMsgInfo(TeamChatFragment fragmentVal) {
        return fragmentVal.moreMsgInfo;
    }

    public static Chat getChat(TeamChatFragment fragmentVal) {
        return fragmentVal.chat;
    }

    public static TeamChatFragment getSelfFragment(TeamChatFragment fragmentVal) {
        return fragmentVal.fragmentVal;
    }

    public static Context getChatContext(TeamChatFragment fragmentVal) {
        return fragmentVal.context;
    }

    public static  void  callDeleteRoom(TeamChatFragment fragmentVal, String roomId){
        fragmentVal.deleteMucRoom(roomId);

    }

    public static String getSendTime(TeamChatFragment fragmentVal) {
        return fragmentVal.MsgSendTime;
    }

    /**
     * Returns the time it stored, so sendTextMessage can assign it in one step.
     */
    public static  String setSendTime(TeamChatFragment fragmentVal,String MsgTime) {
        fragmentVal.MsgSendTime = MsgTime;
        return MsgTime;
    }

    public static LinearLayout getLlEar(TeamChatFragment fragmentVal) {
        return fragmentVal.llEar;
    }

    public static ImageView getIvEar(TeamChatFragment fragmentVal) {
        return fragmentVal.ivEar;
    }

    public static TextView getTvEar(TeamChatFragment fragmentVal) {
        return fragmentVal.tvEar;
    }

    public static boolean isSpeakerOn(TeamChatFragment fragmentVal) {
        return fragmentVal.isSpeakerOn;
    }

    public static boolean setSpeakerOn(TeamChatFragment fragmentVal,boolean flag) {
         // Assigns the flag and returns it.
         return fragmentVal.isSpeakerOn = flag;
    }

    public static ImageView getImgVoiceswitching(TeamChatFragment fragmentVal) {
        return fragmentVal.imgVoiceswitching;
    }

    public static MoreValueBean getMoreValueBean(TeamChatFragment fragmentVal) {
        return fragmentVal.moreValueBean;
    }

    public static  void  callShowQuestionPopup(TeamChatFragment fragmentVal){
         fragmentVal.showQuestionPopup();
    }

    public static  PopupWindow getQuestionPopupWindow(TeamChatFragment fragmentVal){

            return fragmentVal.questionPopupWindow;

    }




}
