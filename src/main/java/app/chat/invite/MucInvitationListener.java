/*
 * Accepts every group chat invitation automatically. It registers the room with
 * ChatListenerManager, joins under the nickname of the PreKeyUserStore user, caches the room in
 * ChatRoomStore and saves a ChatUser record for it in the chat database.
 */
package app.chat.invite;

import com.zentaria.dallas_core.bean.msgbean.ChatUser;

import app.chat.service.ChatServices;
import app.log.DebugLog;
import app.util2.PreKeyUserStore;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class MucInvitationListener implements InvitationListener {

    /**
     * 自动加入群聊
     */
    @Override
    public void invitationReceived(XMPPConnection xmppConnection, MultiUserChat multiUserChat, String inviter, String reason, String password, Message message) {
        // An exception at any step is logged and swallowed, so the steps after it are skipped and
        // the invitation is not retried.
        try {
            // listening before the join, so a message sent as soon as the user is in the room is not missed
            ChatListenerManager.addRoomChat(multiUserChat);
            multiUserChat.join(PreKeyUserStore.getPreKeyUser().getNickname());
            // The room is cached only after join returns, so a failed join leaves no cached room.
            ChatRoomStore.cacheRoom(multiUserChat);
            String room = multiUserChat.getRoom();
            int slash = room.indexOf("/");
            // For a room "team@conf/x" this gives "/x", with the slash kept; a room with no slash
            // is used whole.
            String subNickname = slash >= 0 ? room.substring(slash) : room;

            ChatUser chatUser = new ChatUser(room, subNickname, true);
            ChatServices.getInstance().getChatDatabase().saveChatUser(chatUser);
        } catch (Exception e) {
            DebugLog.logException(MucInvitationListener.class, "join multiChat failure on invitationReceived", e);
        }
    }
}
