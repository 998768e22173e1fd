/*
 * Handles group chat stanzas from Smack. A message whose recipient matches is turned into a
 * ChatMessage according to its body type code, tagged with group and user details, and stored
 * locally, after which EventBus subscribers get it. Unknown type codes are dropped. Messages whose
 * extra-info first part is the user's own name are also dropped unless the fourth part is "pc".
 * Type "9" adds no row; it switches the stored message with the same send time to the BACK type.
 * Images are stored from a background thread once their thumbnail has been downloaded and saved to
 * a file.
 */
package com.zentaria.dallas_core.smack;

import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.zentaria.dallas_core.app.Dallas;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.MultiChatRoom;
import com.zentaria.dallas_core.database.msgdatabase.DBHelper;
import com.zentaria.dallas_core.database.msgdatabase.DBQueryHelper;
import com.zentaria.dallas_core.database.msgdatabase.util.DateUtil;
import com.zentaria.dallas_core.util.file.FileUtil;
import com.zentaria.dallas_core.util.log.LogUtils;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_core.util.storage.DallasPreference;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;

/**
 * 功能描述：接收群发消息
 */
public class MultiChatMessageListener implements MessageListener {


    /**
     * Matches a run of letters, digits or underscores ending in "@"; find() takes the first such
     * run in the recipient.
     */
    private static final String PATTERN = "[a-zA-Z0-9_]+@";
    public static String tempFriendUsername = "";

    //自己的用户名
    public String mMeNickName;

    public MultiChatMessageListener() {
        // getEmpNo() must not return null here or construction fails; the comparisons below ignore
        // case anyway.
        mMeNickName = DallasPreference.getEmpNo().toLowerCase();
    }

    /**
     * from里面的名字是群名称
     * moremsg里面的名字是发送人名称
     */
    @Override
    public void processMessage(Message message) {
        LogUtils.d("MultiChatMessageListener  :" + message.toString());
        LogUtils.e("smack========MultiChatMessageListener============" + message.toString());
        String from;
        from = message.getFrom();
        String to;
        to = message.getTo();
        LogUtils.e("smack========MultiChatMessageListener====from========" + from);
        Pattern pattern = Pattern.compile(PATTERN);
        Matcher matcherTo = pattern.matcher(to);
        // Only a recipient with a matching run is handled; any other message is just logged.
        if (matcherTo.find()) {
            ChatMessage chatMessage;
            try {
                // Body type codes: "0" text, "1" file, "2" image, "3" voice, "4" group notice, "9"
                // the BACK type. Any other code returns without storing anything.
                if ("0".equals(SmackExt.getBodyType(message))) {
                    chatMessage = new ChatMessage(MessageType.MESSAGE_TYPE_TEXT.value(), false);
                    chatMessage.setRead(true);
                    chatMessage.setContent(message.getBody());

                } else if ("1".equals(SmackExt.getBodyType(message))) {
                    chatMessage = new ChatMessage(MessageType.MESSAGE_TYPE_FILE.value(), false);
                    chatMessage.setRead(true);
                    chatMessage.setContent(message.getBody());
                    chatMessage.setFileBody(SmackExt.getFileBody(message));
                } else if ("2".equals(SmackExt.getBodyType(message))) {
                    chatMessage = new ChatMessage(MessageType.MESSAGE_TYPE_IMAGE.value(), false);
                    chatMessage.setRead(true);
                    // 原图
                    chatMessage.setContent(SmackExt.getImgBody(message));
                    // 略图
                    chatMessage.setPicCompress(SmackExt.getImgCompress(message));
                } else if ("3".equals(SmackExt.getBodyType(message))) {
                    chatMessage = new ChatMessage(MessageType.MESSAGE_TYPE_VOICE.value(), false);
                    // Voice is the only type created as unread.
                    chatMessage.setRead(false);
                    // 录音时长
                    chatMessage.setVoiceTime(SmackExt.getTime(message));
                    // 音频Url
                    chatMessage.setContent(SmackExt.getTimeBody(message));
                } else if ("4".equals(SmackExt.getBodyType(message))) {
                    chatMessage = new ChatMessage(MessageType.MESSAGE_TYPE_MULTI_NOTICE.value(), false);
                    chatMessage.setRead(true);
                    chatMessage.setContent(message.getBody());
                } else if("9".equals(SmackExt.getBodyType(message))){
                    chatMessage = new ChatMessage(MessageType.MESSAGE_TYPE_BACK.value(), false);
                    chatMessage.setRead(true);
                    chatMessage.setContent(SmackExt.getImgBody(message));
                } else {
                    return;
                }
                // Keeps the stanza's toString() text alongside the parsed fields.
                chatMessage.setMsgContent(message.toString());
                //是否上线
                chatMessage.setMsgLineStatus("1");
                chatMessage.setmSendTime(SmackExt.getSendTime(message));
                chatMessage.setDatetime(DateUtil.ISO08601ToString(SmackExt.getSendTime(message)));
                //群信息
                String[] fromUsers = from.split("/");
                String groupUserName = fromUsers[0];
                if(fromUsers.length > 1){
                    // With four or more comma parts and a first part equal to the own name, a
                    // fourth part of "pc" marks the message as sent by this user, and "app" drops
                    // it. With fewer parts, a matching first part always drops it. Example: own
                    // name "emp01" and "EMP01,a,b,app" returns without saving.
                    String[] moreMsgParts = SmackExt.getMoreMsg(message).split(",");
                    if(moreMsgParts.length >= 4){
                        if(moreMsgParts[0].equalsIgnoreCase(mMeNickName) && moreMsgParts[3].equals("pc"))
                            chatMessage.setMeSend(true);
                        else if (moreMsgParts[0].equalsIgnoreCase(mMeNickName) && moreMsgParts[3].equals("app")){
                            return;
                        }
                    }else{
                        if(mMeNickName.equalsIgnoreCase(moreMsgParts[0])) {
                            return;
                        }
                    }
                    // Strips the trailing "@" from the matched text: "ab_12@" gives "ab_12".
                    String toUser = matcherTo.group(0);
                    toUser = toUser.substring(0,toUser.length() - 1);
                    // The friend user name is the group's local part, "G" for "G@H". A group
                    // address without "@" makes substring throw, and the outer catch logs it.
                    LogUtils.e("smack========MultiChatMessageListener====groupUserName========" + groupUserName.substring(0, groupUserName.indexOf("@")));
                    chatMessage.setFriendUsername(groupUserName.substring(0, groupUserName.indexOf("@")));
                    chatMessage.setFriendNickname(groupUserName);
                    chatMessage.setMeUsername(toUser);
                    chatMessage.setMeNickname(mMeNickName);
                    MultiChatRoom multiChatRoom = new MultiChatRoom(fromUsers[0]);
                    DBHelper.getInstance().getSQLiteDB().update(multiChatRoom);
                    LogUtils.e("smack========MultiChatMessageListener====savetime========" + multiChatRoom.getLastDate());
                }

                // Every message here is flagged as group chat, including those without a resource
                // part, which skip the user and room fields above.
                chatMessage.setMulti(true);
                if (!TextUtils.isEmpty(SmackExt.getJsonMsg(message))) {
                    chatMessage.setJsonMsg(SmackExt.getJsonMsg(message));
                    LogUtils.e("smack========MultiChatMessageListener====content========" + SmackExt.getJsonMsg(message));
                }
                chatMessage.setMoreMsg(SmackExt.getMoreMsg(message));
                LogUtils.e("smack========MultiChatMessageListener====content========" + chatMessage.getContent());
                LogUtils.e("smack========MultiChatMessageListener====content========" + chatMessage.getContent());
                // Non-image types are stored on the calling thread; image type "2" goes to the
                // thread below.
                if ("0".equals(SmackExt.getBodyType(message)) || "3".equals(SmackExt.getBodyType(message)) || "1".equals(SmackExt.getBodyType(message)) || "4".equals(SmackExt.getBodyType(message)) || "9".equals(SmackExt.getBodyType(message))) {
                    if("9".equals(SmackExt.getBodyType(message))){
                        // Looks up the earlier message with the same send time. Only if it is not
                        // yet BACK is its type switched, saved and the event posted, so a repeated
                        // "9" for the same message changes nothing.
                        ChatMessage storedMessage = DBQueryHelper.queryChatMessageBySendTime(chatMessage);
                        if(storedMessage.getMessageType() != MessageType.MESSAGE_TYPE_BACK.value()){
                            storedMessage.setMessageType(MessageType.MESSAGE_TYPE_BACK.value());
                            DBHelper.getInstance().getSQLiteDB().update(storedMessage);
                            EventBus.getDefault().post(chatMessage);
                        }
                    }else{
                        // Only a save result other than -1 updates the chat record and posts the
                        // message.
                        if (DBHelper.getInstance().getSQLiteDB().save(chatMessage) != -1) {
                            SmackUpdateChatRecord.saveChatRecord(chatMessage);
                            //EventBus发送
                            EventBus.getDefault().post(chatMessage);
                        }
                    }
                } else if ("2".equals(SmackExt.getBodyType(message))) {
                    final ChatMessage finalChatMessage = chatMessage;
                    // The thumbnail download blocks, so images are fetched and saved on a separate
                    // thread; the message is saved after the file is stored, and a failed
                    // download saves it without the local thumbnail.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            //将图片保存在本地
                            try {
                                Log.d("tsdfsd", "url:" + SmackExt.getImgBody(message));
                                //取略缩图，没有略缩图时取原图
                                File file = Glide.with(Dallas.getApplicationContext())
                                        .load(SmackExt.getImgCompress(message)!=null?SmackExt.getImgCompress(message):SmackExt.getImgBody(message)).downloadOnly(100, 200).get();
                                finalChatMessage.setPicCompressBase(FileUtil.savepic(file, finalChatMessage.getFriendUsername(), finalChatMessage.getDatetime()));
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                // Restores the interrupt flag that catching InterruptedException
                                // cleared; the message is still saved below.
                                Thread.currentThread().interrupt();
                            }

                            if (DBHelper.getInstance().getSQLiteDB().save(finalChatMessage) != -1) {
                                SmackUpdateChatRecord.saveChatRecord(finalChatMessage);
                                EventBus.getDefault().post(finalChatMessage);
                            }
                        }
                    }).start();

                }

            } catch (Exception e) {
                // Any exception while parsing or storing on this thread ends in this log, and the
                // stanza is otherwise ignored.
                LogUtils.e(getClass(),"发送的消息格式不正确",e);
            }

        } else {
            LogUtils.e("发送人格式不正确");
        }

    }
}
