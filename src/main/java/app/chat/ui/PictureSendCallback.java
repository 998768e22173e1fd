/*
 * Finishes a picture send: closes the progress dialog, sends a picture message and, if text was
 * typed, a following text message to each target chat over XMPP, storing every message in the chat
 * database and posting it on the EventBus. Targets are every selected chat in multi-chat mode,
 * else the single chat record held by the listener; group chats go through MultiUserChat and
 * one-to-one chats through Chat. The NoticeListener supplies the message data, and the first two
 * entries of images become the picture's content and compressed-picture fields. The fragment is
 * told to finish only if no chat was missing and nothing threw.
 */
package app.chat.ui;

import com.zentaria.dallas_core.smack.SmackExt;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.MoreValueBean;

import app.chat.invite.XmppManager;
import app.prefs.AppPrefs;
import app.chat.service.ChatServices;
import app.util.DateUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.muc.MultiUserChat;

import rx.functions.Action1;

/**
 * Sends the uploaded picture, and any text typed with it, to the selected chats
 * once the bitmap is ready.
 */
public class PictureSendCallback implements Action1<Bitmap> {
    /**
     * Supplies the fragment, picture message type, base64 picture, file path, typed text and the
     * fallback chat record used below.
     */
    private final NoticeListener listener;
    /**
     * Raw list whose entries 0 and 1 are cast to String and sent as the picture's two references;
     * fewer than two entries throws inside the try and ends in the error toast.
     */
    private final List images;

    public PictureSendCallback(NoticeListener listener, List images) {
        this.listener = listener;
        this.images = images;
    }

    @Override
    public void call(Bitmap bitmap) {
        // The dialog is closed before any sending, so it is gone even when a later send fails.
        if (ForwardChatFragment.getProgressDialog(listener.fragment).isShowing()){ForwardChatFragment.getProgressDialog(listener.fragment).dismiss();}
                                try{
                                    // TextUtils.equals treats a null more-mode flag as unequal to
                                    // "1", so that case, like an empty selection, falls to the
                                    // single-record branch.
                                    if (ForwardChatFragment.getSelectedChatsOf(listener.fragment) != null && ForwardChatFragment.getSelectedChatsOf(listener.fragment).size() > 0  && TextUtils.equals(ForwardChatFragment.getIsMoreMode(listener.fragment), "1")) {
                                        // The selection is re-read from the fragment on every
                                        // access; each selected chat gets its own send time and
                                        // ChatMessage.
                                        for (int k = 0; k < ForwardChatFragment.getSelectedChatsOf(listener.fragment).size(); k++) {
                                            String sendTime = DateUtils.utcNowIso();
                                            ChatMessage newMessage = new ChatMessage(listener.messageType, true);

                                            // A group is looked up by the selected chat's friend
                                            // username, while the single-record branch below uses
                                            // the record's chat JID.
                                            if (ForwardChatFragment.getSelectedChatsOf(listener.fragment).get(k).isMulti()) {//聊天室
                                                MultiUserChat muc = XmppManager.getInstance().getMultiChat(ForwardChatFragment.getSelectedChatsOf(listener.fragment).get(k).getFriendUsername());
                                                // A missing room shows the disconnection toast and
                                                // returns from call at once: chats before index k
                                                // already got the picture, later ones get nothing,
                                                // and finishSendStatic is never reached.
                                                if (muc == null) {
                                                    Toast.makeText(listener.fragment.getActivity(), "断开连接", Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                MoreValueBean bean = new MoreValueBean();
                                                // Picture message: body is the localized picture
                                                // label, type "2", sender info, the two image
                                                // entries, two nulls, the send time and a new
                                                // MoreValueBean's string; the returned Message
                                                // supplies the stored id and XML.
                                                Message msgDb =  SmackExt.sendMessage(muc, listener.fragment.getResources().getString(R.string.chat_picture),"2",ForwardChatFragment.getSenderInfo(listener.fragment),(String) images.get(0),
                                                        (String) images.get(1), null,null,sendTime,bean.toString());//"2"代表图片

                                                newMessage.setMulti(true);
                                                newMessage.setFriendNickname(ForwardChatFragment.getSelectedChatsOf(listener.fragment).get(k).getFriendNickname());
                                                newMessage.setFriendUsername(ForwardChatFragment.getSelectedChatsOf(listener.fragment).get(k).getFriendUsername());
                                                // In multi-chat mode the own username comes from
                                                // preferences, the employee number lowercased, not
                                                // from the record.
                                                newMessage.setMeUsername(AppPrefs.getEmpNo().toLowerCase());
                                                newMessage.setMeNickname(AppPrefs.getEmpName());
                                                // The send time is kept as the UTC ISO string and
                                                // also converted to local time for the display
                                                // datetime.
                                                newMessage.setmSendTime(sendTime); newMessage.setDatetime(DateUtils.formatIsoToLocal(sendTime));
                                                newMessage.setMoreMsg(ForwardChatFragment.getSenderInfo(listener.fragment));
                                                newMessage.setRead(true); newMessage.setSendOk(true);
                                                // Both the full and compressed base64 fields receive
                                                // the same listener.base64 value.
                                                newMessage.setMsgStatus("2"); newMessage.setPicBase(listener.base64);
                                                newMessage.setPicCompressBase(listener.base64);
                                                newMessage.setContent((String) images.get(0));
                                                // The stored id is the sent stanza's id, so the
                                                // database row and the stanza share one identifier.
                                                newMessage.setId(msgDb.getStanzaId());
                                                // The full XML of the sent stanza is stored with the
                                                // message.
                                                newMessage.setMsgContent(msgDb.toXML().toString());
                                                newMessage.setPicCompress((String) images.get(1));
                                                // The file path comes from the listener and the
                                                // picture path is left empty.
                                                newMessage.setFilePath(listener.filePath);
                                                newMessage.setPicPath("");
                                                newMessage.setMsgLineStatus("在线");
                                                // The picture row is stored first, then posted to
                                                // EventBus subscribers.
                                                ChatServices.getInstance().getChatDatabase().insertMessage(newMessage);
                                                EventBus.getDefault().post(newMessage);
                                                // Typed text goes out as a second, separate message
                                                // of type "0" with its own later send time; a null
                                                // or empty text sends only the picture.
                                                if (!TextUtils.isEmpty(listener.text)) {//可以同时发送文字
                                                    String sendTime2 = DateUtils.utcNowIso();
                                                    MoreValueBean bean1 = new MoreValueBean();
                                                    Stanza msg12 =  SmackExt.sendMessage(muc, listener.text,"0",ForwardChatFragment.getSenderInfo(listener.fragment),null,null, null,null,sendTime2,bean1.toString());
                                                    // The text row is always MESSAGE_TYPE_TEXT, whatever
                                                    // listener.messageType is for the picture.
                                                    ChatMessage mMessage = new ChatMessage(MessageType.MESSAGE_TYPE_TEXT.value(), true);
                                                    mMessage.setMulti(true);
                                                    mMessage.setFriendNickname(ForwardChatFragment.getSelectedChatsOf(listener.fragment).get(k).getFriendNickname());
                                                    mMessage.setFriendUsername(ForwardChatFragment.getSelectedChatsOf(listener.fragment).get(k).getFriendUsername());
                                                    mMessage.setMeUsername(AppPrefs.getEmpNo().toLowerCase());
                                                    mMessage.setMeNickname(AppPrefs.getEmpName());
                                                    mMessage.setMoreMsg(ForwardChatFragment.getSenderInfo(listener.fragment));
                                                    mMessage.setmSendTime(sendTime2);
                                                    mMessage.setContent(listener.text);
                                                    mMessage.setId(msg12.getStanzaId());
                                                    mMessage.setDatetime(DateUtils.formatIsoToLocal(sendTime2));
                                                    mMessage.setRead(true);
                                                    mMessage.setSendOk(true);
                                                    mMessage.setMsgStatus("2");
                                                    // For text the EventBus post comes before the
                                                    // database insert, the reverse of the picture order.
                                                    EventBus.getDefault().post(mMessage);
                                                    ChatServices.getInstance().getChatDatabase().insertMessage(mMessage);
                                                }
                                            } else {//非聊天室
                                                // One-to-one chats come from XmppManager.getChat by
                                                // the selected friend username; a null chat ends
                                                // call the same way as a missing room.
                                                Chat chat1 =  XmppManager.getInstance().getChat(ForwardChatFragment.getSelectedChatsOf(listener.fragment).get(k).getFriendUsername());
                                                if (chat1 == null) {
                                                    Toast.makeText(listener.fragment.getActivity(), "断开连接", Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                // Same picture fields as the group send, but the
                                                // last argument is the new message's getJsonMsg(),
                                                // read before any of the setters below have run.
                                                Message msgDb = SmackExt.sendMessageImage(chat1, listener.fragment.getResources().getString(R.string.chat_picture),"2",ForwardChatFragment.getSenderInfo(listener.fragment),(String) images.get(0),
                                                        (String) images.get(1), null,null,sendTime,newMessage.getJsonMsg());//"2"代表图片

                                                // From here the local row is filled as in the group
                                                // branch, only marked not multi.
                                                newMessage.setMulti(false);
                                                newMessage.setFriendNickname(ForwardChatFragment.getSelectedChatsOf(listener.fragment).get(k).getFriendNickname());
                                                newMessage.setFriendUsername(ForwardChatFragment.getSelectedChatsOf(listener.fragment).get(k).getFriendUsername());
                                                newMessage.setMeUsername(AppPrefs.getEmpNo().toLowerCase());
                                                newMessage.setMeNickname(AppPrefs.getEmpName());
                                                newMessage.setmSendTime(sendTime); newMessage.setDatetime(DateUtils.formatIsoToLocal(sendTime));
                                                newMessage.setMoreMsg(ForwardChatFragment.getSenderInfo(listener.fragment));
                                                newMessage.setRead(true); newMessage.setSendOk(true);
                                                newMessage.setMsgStatus("2");
                                                newMessage.setPicBase(listener.base64);
                                                newMessage.setPicCompressBase(listener.base64);
                                                newMessage.setContent((String) images.get(0));
                                                newMessage.setId(msgDb.getStanzaId());
                                                newMessage.setMsgContent(msgDb.toXML().toString());
                                                newMessage.setPicCompress((String) images.get(1));
                                                newMessage.setFilePath(listener.filePath);
                                                newMessage.setPicPath("");
                                                newMessage.setMsgLineStatus("在线");
                                                ChatServices.getInstance().getChatDatabase().insertMessage(newMessage);
                                                EventBus.getDefault().post(newMessage);

                                                if (!TextUtils.isEmpty(listener.text)) {//可以同时发送文字
                                                    String sendTime2 = DateUtils.utcNowIso();
                                                    // The text carries its own message's getJsonMsg()
                                                    // as its last argument.
                                                    ChatMessage mMessage = new ChatMessage(MessageType.MESSAGE_TYPE_TEXT.value(), true);
                                                    Stanza msg12 =  SmackExt.sendMessageImage(chat1, listener.text,"0",ForwardChatFragment.getSenderInfo(listener.fragment),null,
                                                            null, null,null,sendTime2,mMessage.getJsonMsg());
                                                    mMessage.setMulti(false);
                                                    mMessage.setFriendNickname(ForwardChatFragment.getSelectedChatsOf(listener.fragment).get(k).getFriendNickname());
                                                    mMessage.setFriendUsername(ForwardChatFragment.getSelectedChatsOf(listener.fragment).get(k).getFriendUsername());
                                                    mMessage.setMeUsername(AppPrefs.getEmpNo().toLowerCase());
                                                    mMessage.setMeNickname(AppPrefs.getEmpName());
                                                    mMessage.setMoreMsg(ForwardChatFragment.getSenderInfo(listener.fragment));
                                                    mMessage.setmSendTime(sendTime2);
                                                    mMessage.setContent(listener.text);
                                                    mMessage.setId(msg12.getStanzaId());
                                                    mMessage.setDatetime(DateUtils.formatIsoToLocal(sendTime2));
                                                    mMessage.setRead(true);
                                                    mMessage.setSendOk(true);
                                                    mMessage.setMsgStatus("2");
                                                    EventBus.getDefault().post(mMessage);
                                                    ChatServices.getInstance().getChatDatabase().insertMessage(mMessage);
                                                }
                                            }
                                        }
                                    } else {
                                            // Single-record branch: the only target is
                                            // listener.record, found by its chat JID.
                                            String sendTime = DateUtils.utcNowIso();
                                            ChatMessage newMessage = new ChatMessage(listener.messageType, true);

                                        // Left null only on paths that return, so it is set by the
                                        // time its id and XML are read below.
                                        Message msgDb = null;
                                            if (listener.record.isMulti()) {//聊天室
                                                MultiUserChat muc = XmppManager.getInstance().getMultiChat(listener.record.getChatJid());
                                                // A missing room shows the disconnection toast and
                                                // returns with nothing sent or stored.
                                                if (muc == null) {
                                                    Toast.makeText(listener.fragment.getActivity(), "断开连接", Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                MoreValueBean bean = new MoreValueBean();
                                                msgDb =  SmackExt.sendMessage(muc, listener.fragment.getResources().getString(R.string.chat_picture),"2",ForwardChatFragment.getSenderInfo(listener.fragment),(String) images.get(0),
                                                        (String) images.get(1), null,null,sendTime,bean.toString());//"2"代表图片

                                                newMessage.setMulti(true);
                                            } else {//非聊天室
                                                Chat chat =  XmppManager.getInstance().getChat(listener.record.getChatJid());
                                                // A missing one-to-one chat shows the disconnection
                                                // toast and returns with nothing sent or stored.
                                                if (chat != null) {
                                                    msgDb = SmackExt.sendMessageImage(chat, listener.fragment.getResources().getString(R.string.chat_picture),"2",ForwardChatFragment.getSenderInfo(listener.fragment),(String) images.get(0),
                                                            (String) images.get(1), null,null,sendTime,newMessage.getJsonMsg());//"2"代表图片

                                                    newMessage.setMulti(false);
                                                } else {
                                                    Toast.makeText(listener.fragment.getActivity(), "断开连接", Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                            }
                                            // Unlike multi-chat mode, the friend and own name
                                            // fields all come from the record, not from
                                            // preferences.
                                            newMessage.setFriendNickname(listener.record.getFriendNickname());
                                            newMessage.setFriendUsername(listener.record.getFriendUsername());
                                            newMessage.setMeUsername(listener.record.getMeUsername());
                                            newMessage.setMeNickname(listener.record.getMeNickname());
                                            newMessage.setmSendTime(sendTime); newMessage.setDatetime(DateUtils.formatIsoToLocal(sendTime));
                                            newMessage.setMoreMsg(ForwardChatFragment.getSenderInfo(listener.fragment));
                                            newMessage.setRead(true); newMessage.setSendOk(true);
                                            newMessage.setMsgStatus("2");
                                            newMessage.setPicBase(listener.base64);
                                            newMessage.setPicCompressBase(listener.base64);
                                            newMessage.setContent((String) images.get(0));
                                            newMessage.setId(msgDb.getStanzaId());
                                            newMessage.setMsgContent(msgDb.toXML().toString());
                                            newMessage.setPicCompress((String) images.get(1));
                                            newMessage.setFilePath(listener.filePath);
                                            newMessage.setPicPath("");
                                            newMessage.setMsgLineStatus("在线");
                                            ChatServices.getInstance().getChatDatabase().insertMessage(newMessage);
                                            EventBus.getDefault().post(newMessage);

                                        // The room or chat is looked up again for the text; if it
                                        // is gone now, call returns after the picture was already
                                        // sent and stored, and finishSendStatic is skipped.
                                        if (!TextUtils.isEmpty(listener.text)) {//可以同时发送文字
                                            ChatMessage mMessage = new ChatMessage(MessageType.MESSAGE_TYPE_TEXT.value(), true);
                                            String sendTime2 = DateUtils.utcNowIso();
                                            Stanza msg12 = null;
                                            if (listener.record.isMulti()) {//聊天室
                                                MultiUserChat muc = XmppManager.getInstance().getMultiChat(listener.record.getChatJid());
                                                if (muc == null) {
                                                    Toast.makeText(listener.fragment.getActivity(), "断开连接", Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                // Group text carries a new MoreValueBean string;
                                                // one-to-one text carries the text message's own
                                                // getJsonMsg().
                                                MoreValueBean bean = new MoreValueBean();
                                                msg12 =  SmackExt.sendMessage(muc, listener.text,"0",ForwardChatFragment.getSenderInfo(listener.fragment),null,null, null,null,sendTime2,bean.toString());
                                                mMessage.setMulti(true);
                                            } else {//非聊天室
                                                Chat chat =  XmppManager.getInstance().getChat(listener.record.getChatJid());
                                                if (chat != null) {
                                                    msg12 =  SmackExt.sendMessageImage(chat, listener.text,"0",ForwardChatFragment.getSenderInfo(listener.fragment),null,null, null,null,sendTime2,mMessage.getJsonMsg());
                                                    mMessage.setMulti(false);
                                                } else {
                                                    Toast.makeText(listener.fragment.getActivity(), "断开连接", Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                            }

                                            mMessage.setFriendNickname(listener.record.getFriendNickname());
                                            mMessage.setFriendUsername(listener.record.getFriendUsername());
                                            mMessage.setMeUsername(listener.record.getMeUsername());
                                            mMessage.setMeNickname(listener.record.getMeNickname());
                                            mMessage.setMoreMsg(ForwardChatFragment.getSenderInfo(listener.fragment));
                                            mMessage.setmSendTime(sendTime2);
                                            mMessage.setContent(listener.text);
                                            // msg12 is set here, because each branch that would
                                            // leave it null returns first.
                                            mMessage.setId(msg12.getStanzaId());
                                            mMessage.setDatetime(DateUtils.formatIsoToLocal(sendTime2));
                                            mMessage.setRead(true);
                                            mMessage.setSendOk(true);
                                            mMessage.setMsgStatus("2");
                                            EventBus.getDefault().post(mMessage);
                                            ChatServices.getInstance().getChatDatabase().insertMessage(mMessage);
                                        }
                                        }
                                    // Reached only when no chat was missing and nothing threw; an
                                    // early return or exception leaves the fragment unfinished.
                                    ForwardChatFragment.finishSendStatic(listener.fragment);
                                }catch (Exception e){
                                    // Any exception, such as a short images list or a failed send,
                                    // shows a generic toast; messages sent before the failure stay
                                    // sent and stored.
                                    Toast.makeText(ForwardChatFragment.getHostContext(listener.fragment), "error", Toast.LENGTH_SHORT).show();
                                }
    }
}
