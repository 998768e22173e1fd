/*
 * Saves a group room's address as a MultiChatRoom row in the chat database; any failure, including
 * a null muc, is logged and swallowed.
 */
package app.chat.invite;

import com.zentaria.dallas_core.bean.msgbean.MultiChatRoom;

import app.chat.service.ChatServices;

import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * 聊天室管理
 */
public class ChatRoomStore {

    public static void init() {
        // Nothing is restored here.
    }

    public static void cacheRoom(MultiUserChat muc) {
        try {
            ChatServices.getInstance().getChatDatabase().save(new MultiChatRoom(muc.getRoom()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
