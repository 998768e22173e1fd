/*
 * Turns each incoming one-to-one XMPP chat message into a ChatMessage, stores it in the chat
 * database and announces it on the EventBus. chatCreated attaches the single shared
 * messageListener to every new Chat, and processMessage does all the work. It drops
 * group-conference senders, pulls the sender and receiver names from the JIDs, and builds a
 * ChatMessage by body type, decrypting fields when the encode flag is "1". It then fills in
 * metadata and picks a storage path by type: image downloads, recall updates, post-only notices,
 * or the default insert plus record update plus post.
 */
package app.chat.invite;

import com.zentaria.dallas_core.smack.SmackExt;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.util.msgutil.MessageType;

import app.chat.service.ChatQueries;
import app.chat.service.ChatServices;
import app.common2.AppContextUtils;
import app.common2.BitmapUtils;
import app.crypto.AesCipher;
import app.log.DebugLog;
import app.prefs.AppPrefs;
import app.util.DateUtils;
import app.util.file.FileUtils2;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;

/**
 * Only chatCreated is overridden, so every Chat the ChatManager reports gets the same listener
 * instance, and the listener keeps no per-chat state.
 */
public class IncomingChatListener implements ChatManagerListener {
    /**
     * The listener is added whether or not the chat was created locally. Conference messages are
     * not filtered here; processMessage rejects them by their sender JID.
     */
    @Override
    public void chatCreated(Chat chat, boolean createdLocally) {
        //群聊来的消息忽略
        chat.addMessageListener(messageListener);
    }

    /**
     * Handles one received one-to-one message (also used for messages fetched from the server).
     */
    public final ChatMessageListener messageListener = new ChatMessageListener() {
            // Runs once for each received stanza on whatever thread Smack delivers it. Every path
            // either returns early, logs and gives up in the catch block, or hands the ChatMessage
            // to the database and/or EventBus. Some of that work may finish later on a background
            // thread.
            @Override
            public void processMessage(Chat chat, Message message) {
                // Logs the full stanza, including any still-encrypted body, before any filtering.
                DebugLog.logDebugDefault("SmackChatManagerListener..  :" + message.toString());
                //通过正则匹配 获取会话发件人和收件人工号 如果匹配到 @conference. 则说明该消息是群消息
                String fromJid = message.getFrom();
                // A sender JID containing "@conference." ends handling at once, so no ChatMessage
                // is built or stored for it.
                if (fromJid.contains("@conference.")) {
                    DebugLog.logDebugDefault("SmackChatManagerListener======================  :");
                    return;
                }
                DebugLog.logDebugDefault("SmackChatManagerListener **************** :");
                String toJid = message.getTo();
                // Captures the first run of letters, digits or underscores that ends in '@'. For
                // "john_1@host/res" the match is "john_1@". A dot breaks the run, so "a.b@host"
                // matches only "b@".
                String regex = "[a-zA-Z0-9_]+@";
                Pattern pattern = Pattern.compile(regex);
                // Both JIDs must match, or the message is logged as badly formed and dropped.
                // find() is called once on each matcher, so group(0) below is that first match.
                Matcher friendNameMatcher = pattern.matcher(fromJid);
                Matcher myNameMatcher = pattern.matcher(toJid);
                //如果匹配到
                if (friendNameMatcher.find() && myNameMatcher.find()) {
                    // Any exception from here to the end of the message branch is caught and
                    // logged, including decryption, JSON parsing and database errors. The message
                    // is then silently not stored.
                    try {
                        String friendName = friendNameMatcher.group(0);
                        //把‘@’替换掉注意
                        friendName = friendName.substring(0, friendName.length() - 1);
                        // As with friendName, the trailing '@' captured by the regex is cut off.
                        // "me_2@" becomes "me_2".
                        String meName = myNameMatcher.group(0);
                        meName = meName.substring(0, meName.length() - 1);
                        DebugLog.logDebugDefault("SmackChatManagerListener **************** :" + friendName + "---" + meName);
                        // Stays null only long enough for the chain below to assign it. Any body
                        // type not listed reaches the final else and returns, so code after the
                        // chain always sees a non-null msg.
                        ChatMessage msg = null;
                        // Body type "0" is plain text. The second constructor argument is false
                        // for every type built here, and every type except voice is marked read
                        // immediately.
                        if ("0".equals(SmackExt.getBodyType(message))) {
                            msg = new ChatMessage(MessageType.MESSAGE_TYPE_TEXT.value(), false);
                            msg.setRead(true);
                            if (TextUtils.equals(SmackExt.getEncodeFlag(message), "1")) {
                                msg.setContent(AesCipher.decryptWithDefaultKey(message.getBody()));
                                message.setBody(AesCipher.decryptWithDefaultKey(message.getBody()));
                            } else {
                                msg.setContent(message.getBody());
                            }
                        } else if ("1".equals(SmackExt.getBodyType(message))) {
                            msg = new ChatMessage(MessageType.MESSAGE_TYPE_FILE.value(), false);
                            msg.setRead(true);
                            if (TextUtils.equals(SmackExt.getEncodeFlag(message), "1")) {
                                msg.setContent(AesCipher.decryptWithDefaultKey(message.getBody()));
                                message.setBody(AesCipher.decryptWithDefaultKey(message.getBody()));
                                // File messages carry a separate file-body extension. When
                                // encrypted, it is decrypted for both the ChatMessage and the
                                // stanza, just like the main body.
                                msg.setFileBody(AesCipher.decryptWithDefaultKey(SmackExt.getFileBody(message)));
                                SmackExt.setFileBody(message, AesCipher.decryptWithDefaultKey(SmackExt.getFileBody(message)));
                            } else {
                                msg.setContent(message.getBody());
                                msg.setFileBody(SmackExt.getFileBody(message));
                            }
                        } else if ("2".equals(SmackExt.getBodyType(message))) {
                            // Image messages take content from the image-body extension and the
                            // thumbnail address from the compress extension, not from the stanza
                            // body. The compress value later decides which download path runs.
                            msg = new ChatMessage(MessageType.MESSAGE_TYPE_IMAGE.value(), false);
                            msg.setRead(true);
                            if (TextUtils.equals(SmackExt.getEncodeFlag(message), "1")) {
                                msg.setContent(AesCipher.decryptWithDefaultKey(SmackExt.getImgBody(message)));
                                msg.setPicCompress(AesCipher.decryptWithDefaultKey(SmackExt.getImgCompress(message)));
                                SmackExt.setImgBody(message, AesCipher.decryptWithDefaultKey(SmackExt.getImgBody(message)));
                                SmackExt.setImgCompress(message, AesCipher.decryptWithDefaultKey(SmackExt.getImgCompress(message)));
                            } else {
                                msg.setContent(SmackExt.getImgBody(message));
                                msg.setPicCompress(SmackExt.getImgCompress(message));
                            }
                        } else if ("3".equals(SmackExt.getBodyType(message))) {
                            msg = new ChatMessage(MessageType.MESSAGE_TYPE_VOICE.value(), false);
                            msg.setRead(false);
                            // Voice duration is copied without decryption in both branches, while
                            // the voice payload comes from the time-body extension. Voice is the
                            // only type created unread.
                            msg.setVoiceTime(SmackExt.getTime(message));
                            if (TextUtils.equals(SmackExt.getEncodeFlag(message), "1")) {
                                msg.setContent(AesCipher.decryptWithDefaultKey(SmackExt.getTimeBody(message)));
                                SmackExt.setTimeBody(message, AesCipher.decryptWithDefaultKey(SmackExt.getTimeBody(message)));
                            } else {
                                msg.setContent(SmackExt.getTimeBody(message));
                            }
                        } else if ("6".equals(SmackExt.getBodyType(message))) {
                            //接收名片消息
                            msg = new ChatMessage(MessageType.MESSAGE_TYPE_PERSON.value(), false);
                            msg.setRead(true);
                            if (TextUtils.equals(SmackExt.getEncodeFlag(message), "1")) {
                                msg.setContent(AesCipher.decryptWithDefaultKey(message.getBody()));
                                message.setBody(AesCipher.decryptWithDefaultKey(message.getBody()));
                            } else {
                                msg.setContent(message.getBody());
                            }
                        } else if ("7".equals(SmackExt.getBodyType(message))) {
                            //删除群或退出群
                            msg = new ChatMessage(MessageType.MESSAGE_TYPE_DELETE_MUC.value(), false);
                            msg.setRead(true);
                            if (TextUtils.equals(SmackExt.getEncodeFlag(message), "1")) {
                                msg.setContent(AesCipher.decryptWithDefaultKey(message.getBody()));
                                message.setBody(AesCipher.decryptWithDefaultKey(message.getBody()));
                            } else {
                                msg.setContent(message.getBody());
                            }
                        } else if ("8".equals(SmackExt.getBodyType(message))) {
                            //确认同意加群了
                            msg = new ChatMessage(MessageType.MESSAGE_TYPE_AGREE_ADD.value(), false);
                            msg.setRead(true);
                            if (TextUtils.equals(SmackExt.getEncodeFlag(message), "1")) {
                                msg.setContent(AesCipher.decryptWithDefaultKey(message.getBody()));
                                message.setBody(AesCipher.decryptWithDefaultKey(message.getBody()));
                            } else {
                                msg.setContent(message.getBody());
                            }
                        } else if ("9".equals(SmackExt.getBodyType(message))) {
                            msg = new ChatMessage(MessageType.MESSAGE_TYPE_BACK.value(), false);
                            msg.setRead(true);
                            if (TextUtils.equals(SmackExt.getEncodeFlag(message), "1")) {
                                msg.setContent(AesCipher.decryptWithDefaultKey(message.getBody()));
                                message.setBody(AesCipher.decryptWithDefaultKey(message.getBody()));
                            } else {
                                msg.setContent(message.getBody());
                            }
                        } else if ("10".equals(SmackExt.getBodyType(message))) {
                            msg = new ChatMessage(MessageType.MESSAGE_TYPE_SERVICE_TIPS.value(), false);
                            msg.setRead(true);
                            if (TextUtils.equals(SmackExt.getEncodeFlag(message), "1")) {
                                msg.setContent(AesCipher.decryptWithDefaultKey(message.getBody()));
                                message.setBody(AesCipher.decryptWithDefaultKey(message.getBody()));
                            } else {
                                msg.setContent(message.getBody());
                            }
                            if (msg.getContent().contains("#*123456789*#")) {
                                return;
                            }
                        } else if ("12".equals(SmackExt.getBodyType(message))) {
                            msg = new ChatMessage(MessageType.MESSAGE_TYPE_CALL_OFFLINE.value(), false);
                            msg.setRead(true);
                            if (TextUtils.equals(SmackExt.getEncodeFlag(message), "1")) {
                                msg.setContent(AesCipher.decryptWithDefaultKey(message.getBody()));
                                message.setBody(AesCipher.decryptWithDefaultKey(message.getBody()));
                            } else {
                                msg.setContent(message.getBody());
                            }
                        } else if ("13".equals(SmackExt.getBodyType(message))) {
                            msg = new ChatMessage(MessageType.MESSAGE_TYPE_FORWARD_WEB.value(), false);
                            msg.setRead(true);
                            if (TextUtils.equals(SmackExt.getEncodeFlag(message), "1")) {
                                msg.setContent(AesCipher.decryptWithDefaultKey(message.getBody()));
                                message.setBody(AesCipher.decryptWithDefaultKey(message.getBody()));
                            } else {
                                msg.setContent(message.getBody());
                            }
                        } else if ("14".equals(SmackExt.getBodyType(message))) {
                            //特殊扩展消息
                            msg = new ChatMessage(MessageType.MESSAGE_TYPE_MORE.value(), false);
                            msg.setRead(true);
                            if (TextUtils.equals(SmackExt.getEncodeFlag(message), "1")) {
                                msg.setContent(AesCipher.decryptWithDefaultKey(message.getBody()));
                                message.setBody(AesCipher.decryptWithDefaultKey(message.getBody()));
                            } else {
                                msg.setContent(message.getBody());
                            }
                        } else if ("15".equals(SmackExt.getBodyType(message))) {
                            //表情
                            msg = new ChatMessage(MessageType.MESSAGE_TYPE_EMOTION.value(), false);
                            msg.setRead(true);
                            if (TextUtils.equals(SmackExt.getEncodeFlag(message), "1")) {
                                msg.setContent(AesCipher.decryptWithDefaultKey(message.getBody()));
                                message.setBody(AesCipher.decryptWithDefaultKey(message.getBody()));
                            } else {
                                msg.setContent(message.getBody());
                            }
                        } else if ("17".equals(SmackExt.getBodyType(message))) {
                            //通话记录
                            msg = new ChatMessage(MessageType.MESSAGE_TYPE_CALL_RECORD.value(), false);
                            msg.setRead(true);
                            if (TextUtils.equals(SmackExt.getEncodeFlag(message), "1")) {
                                msg.setContent(AesCipher.decryptWithDefaultKey(message.getBody()));
                                message.setBody(AesCipher.decryptWithDefaultKey(message.getBody()));
                            } else {
                                msg.setContent(message.getBody());
                            }
                        } else if ("18".equals(SmackExt.getBodyType(message))) {
                            msg = new ChatMessage(MessageType.MESSAGE_TYPE_COMPLAINT.value(), false);
                            msg.setRead(true);
                            if (TextUtils.equals(SmackExt.getEncodeFlag(message), "1")) {
                                msg.setContent(AesCipher.decryptWithDefaultKey(message.getBody()));
                                message.setBody(AesCipher.decryptWithDefaultKey(message.getBody()));
                            } else {
                                msg.setContent(message.getBody());
                            }
                        } else if ("20".equals(SmackExt.getBodyType(message))) {
                            //iportal 消息-类型为20
                            msg = new ChatMessage(MessageType.MESSAGE_TYPE_IPORTAL.value(), false);
                            msg.setRead(true);
                            if (TextUtils.equals(SmackExt.getEncodeFlag(message), "1")) {
                                msg.setContent(AesCipher.decryptWithDefaultKey(message.getBody()));
                                message.setBody(AesCipher.decryptWithDefaultKey(message.getBody()));
                            } else {
                                msg.setContent(message.getBody());
                            }
                            //添加contentType区分消息是否需要添加到数据库
                            String contentType = com.alibaba.fastjson.JSON.parseObject(msg.getContent()).getString("contentType");
                            // The content of a type "20" message must be a JSON object; fastjson
                            // parses it and reads its contentType field. A value of "-1" ends
                            // handling, so such messages never reach the database or EventBus.
                            // Content that is not JSON throws, and the outer catch drops the
                            // message.
                            if (TextUtils.equals(contentType, "-1")) {
                                //如果contentType 等于-1 说明不需要添加到数据库
                                return;
                            }
                        } else if ("22".equals(SmackExt.getBodyType(message))) {
                            //接收GIF消息
                            msg = new ChatMessage(MessageType.MESSAGE_TYPE_GIF.value(), false);
                            // For GIFs, content comes from the image-body extension. When
                            // encrypted, the decrypted image body also replaces the stanza's plain
                            // body.
                            msg.setRead(true);
                            if (TextUtils.equals(SmackExt.getEncodeFlag(message), "1")) {
                                msg.setContent(AesCipher.decryptWithDefaultKey(SmackExt.getImgBody(message)));
                                message.setBody(AesCipher.decryptWithDefaultKey(SmackExt.getImgBody(message)));
                            } else {
                                msg.setContent(SmackExt.getImgBody(message));
                            }
                        } else if ("23".equals(SmackExt.getBodyType(message))) {
                            msg = new ChatMessage(MessageType.MESSAGE_TYPE_APPLY.value(), false);
                            msg.setRead(true);
                            if (TextUtils.equals(SmackExt.getEncodeFlag(message), "1")) {
                                msg.setContent(AesCipher.decryptWithDefaultKey(message.getBody()));
                                message.setBody(AesCipher.decryptWithDefaultKey(message.getBody()));
                            } else {
                                msg.setContent(message.getBody());
                            }
                        } else {
                            // Unknown body types, or a missing body type, end handling here.
                            return;
                        }
                        // Saves the whole stanza, after the decryption write-backs above, as the
                        // raw form of the message.
                        msg.setMsgContent(message.toString());
                        // Every received message is stored with line status "1" and message status
                        // "2", whatever its type.
                        msg.setMsgLineStatus("1");
                        msg.setMsgStatus("2");
                        // The employee number is lowercased, but the comparisons below use
                        // equalsIgnoreCase, so case never affects the match.
                        String empNo = AppPrefs.getEmpNo().toLowerCase();
                        String moreMsg = SmackExt.getMoreMsg(message);
                        // The more-msg extension is read as comma-separated fields: index 0 is
                        // compared with the own employee number, index 1 is used as the friend
                        // nickname, and index 3 names the sending client. A null extension throws
                        // here and the outer catch drops the message.
                        String[] splitMsg = moreMsg.split(",");
                        // With four or more fields and field 0 equal to the own number, the device
                        // tag decides the outcome. For example, "e1,Ann,x,pc" received by user e1
                        // becomes a self-sent message with an empty friend nickname. The "glasses"
                        // and "web" tags give the same result.
                        if (splitMsg.length >= 4) {
                            if (splitMsg[0].equalsIgnoreCase(empNo) && splitMsg[3].equals("pc")) {
                                msg.setMeSend(true);
                                msg.setFriendNickname("");
                            } else if (splitMsg[0].equalsIgnoreCase(empNo) && splitMsg[3].equals("glasses")) {
                                msg.setMeSend(true);
                                msg.setFriendNickname("");
                            } else if (splitMsg[0].equalsIgnoreCase(empNo) && splitMsg[3].equals("web")) {
                                msg.setMeSend(true);
                                msg.setFriendNickname("");
                            } else if (splitMsg[0].equalsIgnoreCase(empNo) && splitMsg[3].equals("app")) {
                                // A copy of the user's own message sent from the "app" client is
                                // dropped, so it is neither stored nor posted.
                                return;
                            } else {
                                // This covers messages from someone else, and own messages with
                                // any other device tag. The second field becomes the friend
                                // nickname; "bob,Bob Lee,x,app" gives nickname "Bob Lee".
                                msg.setFriendNickname(splitMsg[1]);
                            }
                        } else {
                            // With fewer than four fields only field 0 is checked. An own-number
                            // match drops the message, otherwise it continues with no nickname
                            // set. A single field such as "e1" still yields one element, so
                            // splitMsg[0] always exists.
                            if (AppPrefs.getEmpNo().equalsIgnoreCase(splitMsg[0])) {
                                return;
                            }
                        }

                        // The stanza id becomes the message id. The database insert results below
                        // are compared with -1, which is how a failed or rejected insert is
                        // recognised.
                        msg.setId(message.getStanzaId());//设置 消息id
                        msg.setmSendTime(SmackExt.getSendTime(message));//消息的发送时间
                        msg.setDatetime(DateUtils.formatIsoToLocal(SmackExt.getSendTime(message)));
                        msg.setFriendUsername(friendName);//消息发送人
                        msg.setMeUsername(meName);//消息接收人
                        msg.setMeNickname(AppPrefs.getEmpName());//我的名字
                        msg.setMoreMsg(SmackExt.getMoreMsg(message));
                        // The JSON extension is copied only when it is non-empty, so an empty
                        // value leaves the ChatMessage field untouched.
                        if (!TextUtils.isEmpty(SmackExt.getJsonMsg(message))) {
                            msg.setJsonMsg(SmackExt.getJsonMsg(message));
                        }
                        msg.setMulti(false);
                        msg.setSendOk(true);

                        if ("23".equals(SmackExt.getBodyType(message))) {
                            // This runs after friendUsername was set from the JID, so type "23"
                            // messages are always filed under "qrcodemsg" instead of the real
                            // sender.
                            msg.setFriendUsername("qrcodemsg");
                        }
                        // Every body type that survives the chain except "2" is listed here. Only
                        // image messages therefore enter this branch, which makes the inner "2"
                        // check always true once inside.
                        if (!"0".equals(SmackExt.getBodyType(message)) && !"3".equals(SmackExt.getBodyType(message)) && !"1".equals(SmackExt.getBodyType(message))
                                && !"6".equals(SmackExt.getBodyType(message)) && !"7".equals(SmackExt.getBodyType(message)) && !"8".equals(SmackExt.getBodyType(message))
                                && !"9".equals(SmackExt.getBodyType(message)) && !"10".equals(SmackExt.getBodyType(message)) && !"12".equals(SmackExt.getBodyType(message))
                                && !"13".equals(SmackExt.getBodyType(message)) && !"14".equals(SmackExt.getBodyType(message)) && !"15".equals(SmackExt.getBodyType(message))
                                && !"17".equals(SmackExt.getBodyType(message)) && !"18".equals(SmackExt.getBodyType(message))
                                && !"20".equals(SmackExt.getBodyType(message)) && !"22".equals(SmackExt.getBodyType(message)) && !"23".equals(SmackExt.getBodyType(message))) {
                            if ("2".equals(SmackExt.getBodyType(message))) {
                                // 图片消息
                                if (SmackExt.getImgCompress(message).endsWith(".jpg") || SmackExt.getImgCompress(message).endsWith(".png") || SmackExt.getImgCompress(message).endsWith(".jpeg")) {
                                    //在子线程中下载图片，失败时最多重试5次
                                    rx.Observable.<Bitmap>create(subscriber -> {
                                        // Runs on the RxJava io scheduler. The loop makes up to 5
                                        // attempts to open the thumbnail URL and decode it, and
                                        // stops early at the first non-null bitmap.
                                        Bitmap bitmap = null;
                                        for (int i = 0; i < 5; i++) {
                                            try {
                                                DebugLog.logErrorDefault("smack===UploadImgs=====2----" + i);
                                                URL myFileUrl = new URL(SmackExt.getImgCompress(message));
                                                try (InputStream in = myFileUrl.openStream()) {
                                                    bitmap = BitmapFactory.decodeStream(in);
                                                }
                                                // decodeStream can return null without throwing, so
                                                // a null result also leads to another attempt.
                                                if (bitmap != null) {
                                                    break;
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                // Exceptions are printed and the next attempt
                                                // starts. After 5 failures the emitted bitmap is
                                                // null.
                                                continue;
                                            }
                                        }
                                        // Exactly one value, possibly null, is emitted and then
                                        // completion follows. The main-thread subscriber ignores
                                        // it, so the result is neither cached nor stored.
                                        subscriber.onNext(bitmap);
                                        subscriber.onCompleted();
                                    }).subscribeOn(rx.schedulers.Schedulers.io())
                                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                            .subscribe(new rx.functions.Action1<Bitmap>() {
                                                @Override
                                                public void call(Bitmap bitmap) {
                                                }
                                            });
                                    //保存数据
                                    final ChatMessage pictureChat = msg;
                                    // The insert runs on its own plain thread and does not wait
                                    // for the download above. Image messages with a .jpg, .png or
                                    // .jpeg thumbnail are therefore stored whether or not the
                                    // download succeeds.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The record update and the EventBus post happen only
                                            // when the insert did not return -1. Subscribers
                                            // therefore see only messages that reached the
                                            // database.
                                            long insertMsgStatus = ChatServices.getInstance().getChatDatabase().insertMessage(pictureChat);
                                            if (insertMsgStatus != -1) {
                                                ChatRecordHelper.updateExistingRecord(pictureChat);
                                                org.greenrobot.eventbus.EventBus.getDefault().post(pictureChat);
                                            }
                                        }
                                    }).start();
                                } else if (SmackExt.getImgCompress(message).endsWith(".xxta")) {
                                    // .xxta thumbnails are fetched asynchronously with a new
                                    // OkHttpClient for each message. The database write happens
                                    // inside the callbacks, not on this thread. Any other
                                    // thumbnail ending is neither downloaded nor stored.
                                    String url = SmackExt.getImgCompress(message);
                                    OkHttpClient httpClient = new OkHttpClient();
                                    Request.Builder builder = new Request.Builder();
                                    builder.url(url);
                                    Call call = httpClient.newCall(builder.build());
                                    ChatMessage finalMsg = msg;
                                    // Either callback ends in a database insert, so an .xxta image
                                    // is stored whether the download fails or succeeds.
                                    call.enqueue(new Callback() {
                                        @Override
                                        public void onFailure(Call call, IOException e) {
                                            // 下载失败
                                            e.printStackTrace();
                                            Log.i("DOWNLOAD", "download failed");
                                            // On a network failure the message is stored without a
                                            // cached thumbnail, and PicCompressBase is left unset.
                                            long insertMsgStatus = ChatServices.getInstance().getChatDatabase().insertMessage(finalMsg);
                                            if (insertMsgStatus != -1) {
                                                ChatRecordHelper.updateExistingRecord(finalMsg);
                                                org.greenrobot.eventbus.EventBus.getDefault().post(finalMsg);
                                            }
                                        }

                                        @Override
                                        public void onResponse(Call call, Response response) throws IOException {
                                            //创建文件
                                            int len = 0;
                                            // Both streams are closed in the finally block, so the
                                            // later read of the file sees fully written content.
                                            FileOutputStream fileOutputStream = null;
                                            InputStream inputStream = null;
                                            String fileName = null;
                                            byte[] buf = new byte[2048];
                                            // The target directory and the file name are fixed
                                            // before the download starts. The name is the MD5 of
                                            // friend username plus formatted datetime, as computed
                                            // by AppContextUtils.md5.
                                            String saveDir = FileUtils2.getDownloadDirectory();
                                            try {
                                                // If the hash throws, the exception is printed and
                                                // fileName stays null. The File constructor then
                                                // receives a null child name.
                                                fileName = AppContextUtils.md5(finalMsg.getFriendUsername() + finalMsg.getDatetime());
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            try {
                                                // The whole response body is copied to the file in
                                                // 2048-byte chunks. Any exception is printed, and
                                                // the finally block still attempts the decode and
                                                // the insert.
                                                inputStream = response.body().byteStream();
                                                File file = new File(saveDir, fileName);
                                                fileOutputStream = new FileOutputStream(file);
                                                while ((len = inputStream.read(buf)) != -1) {
                                                    fileOutputStream.write(buf, 0, len);
                                                }
                                                fileOutputStream.flush();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            } finally {
                                                // Close failures are ignored on purpose so the
                                                // caching and insert steps below still run.
                                                if (inputStream != null)
                                                    try {
                                                        inputStream.close();
                                                    } catch (IOException e) {
                                                    }
                                                if (fileOutputStream != null)
                                                    try {
                                                        fileOutputStream.close();
                                                    } catch (IOException e) {
                                                    }
                                                // The downloaded file is read back as text and
                                                // treated as Base64 image data.
                                                try {
                                                    //缓存base64文件
                                                    String base64ImgStr = FileUtils2.readFileContent(FileUtils2.getDownloadDirectory() + fileName);
                                                    // The character at index 19 is removed before
                                                    // decoding. For a string "0123456789012345678X9..."
                                                    // the result keeps the first 19 characters and
                                                    // continues from index 20, skipping "X". Text
                                                    // shorter than 20 characters makes substring throw,
                                                    // and the catch below then skips the insert.
                                                    Bitmap bitmap = BitmapUtils.base64ToBitmap(base64ImgStr.substring(0, 19) + base64ImgStr.substring(20));
                                                    if (bitmap != null) {
                                                        // When decoding gives a bitmap, the same path is
                                                        // overwritten with a JPEG at quality 100. The Base64
                                                        // text is thereby replaced by binary image data
                                                        // under the same name.
                                                        File file = new File(FileUtils2.getDownloadDirectory() + fileName);
                                                        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
                                                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                                                            bos.flush();
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        }
                                                        // The cached file name is recorded only when
                                                        // decoding succeeded, otherwise PicCompressBase
                                                        // stays unset.
                                                        finalMsg.setPicCompressBase(fileName);
                                                    }
                                                    // Unlike the other paths, this insert's return value
                                                    // is not checked. The record update and the post
                                                    // follow unconditionally.
                                                    ChatServices.getInstance().getChatDatabase().insertMessage(finalMsg);
                                                    ChatRecordHelper.updateExistingRecord(finalMsg);
                                                    org.greenrobot.eventbus.EventBus.getDefault().post(finalMsg);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        }
                                    });
                                }
                            }
                        } else if ("9".equals(SmackExt.getBodyType(message))) {
                            // For a recall (type "9"), the stored message with the same send time
                            // is looked up instead of inserting a new row.
                            ChatMessage achieveChat = ChatQueries.findMessageBySendTime(msg);
                            int msgType = achieveChat.getMessageType();
                            // The update and the post happen only when the stored message is not
                            // already of the recall type. A repeated recall for the same send time
                            // changes nothing and posts nothing.
                            if (msgType != MessageType.MESSAGE_TYPE_BACK.value()) {
                                achieveChat.setMessageType(MessageType.MESSAGE_TYPE_BACK.value());
                                ChatServices.getInstance().getChatDatabase().updateMessage(achieveChat);
                                // The newly built recall message is posted, not the updated stored
                                // one.
                                org.greenrobot.eventbus.EventBus.getDefault().post(msg);
                            }
                        } else {
                            // Contact-card ("6") and group-removal ("7") messages are inserted and
                            // posted whatever the insert result, and no chat record update is
                            // made.
                            if ("6".equals(SmackExt.getBodyType(message)) || "7".equals(SmackExt.getBodyType(message))) {
                                ChatServices.getInstance().getChatDatabase().insertMessage(msg);
                                org.greenrobot.eventbus.EventBus.getDefault().post(msg);
                            } else if ("8".equals(SmackExt.getBodyType(message)) || "12".equals(SmackExt.getBodyType(message))) {
                                // Group-approval ("8") and type "12" messages are only posted to
                                // the EventBus and never stored.
                                org.greenrobot.eventbus.EventBus.getDefault().post(msg);
                            } else if ("10".equals(SmackExt.getBodyType(message)) && !TextUtils.isEmpty(msg.getContent())
                                    && msg.getContent().contains("##123456789")) {
                                // A type "10" message whose content contains "##123456789" is only
                                // posted. Without that text it falls through to the default
                                // insert.
                                org.greenrobot.eventbus.EventBus.getDefault().post(msg);
                            } else {
                                // This is the default for the remaining types, such as text, file,
                                // voice, GIF and type "23". They are inserted, and only a
                                // successful insert (not -1) triggers the record update and the
                                // post.
                                long insertMsgStatus = ChatServices.getInstance().getChatDatabase().insertMessage(msg);
                                if (insertMsgStatus != -1) {
                                    ChatRecordHelper.updateExistingRecord(msg);
                                    org.greenrobot.eventbus.EventBus.getDefault().post(msg);
                                }
                            }
                        }
                    } catch (Exception exception) {
                        // This catch covers the whole processing chain, so one bad message is
                        // logged and skipped without affecting later ones.
                        DebugLog.logException(getClass(), "发送的消息格式不正确", exception);
                    }
                } else {
                    // Reached when either JID lacks a run of letters, digits or underscores before
                    // an '@'. The message is logged and ignored.
                    DebugLog.logError(getClass(), "发送人格式不正确");
                }
            }
        };

}
