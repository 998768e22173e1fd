/*
 * Keeps one shared set of Smack listeners and the group chats they were attached to, so they can
 * all be detached together later. registerListeners attaches the one-to-one chat listener and the
 * invitation listener to XmppManager's managers when they exist, then calls ChatRoomStore.init.
 * addRoomChat records each MultiUserChat by room and attaches the shared group-message listener.
 * destroy reverses this by removing both managers' listeners, detaching the message listener from
 * every stored room, and then emptying the map.
 */
package app.chat.invite;

import java.util.HashMap;

import org.jivesoftware.smackx.muc.MultiUserChat;

public class ChatListenerManager {
    public static volatile ChatListenerManager instance;
    /**
     * Keyed by room address; adding a second chat for the same room replaces the first in the map.
     */
    public HashMap<String, MultiUserChat> roomChats = new HashMap<>();
    public IncomingChatListener chatListener = new IncomingChatListener();// 单聊消息接收监听
    public MucInvitationListener invitationListener = new MucInvitationListener();// 群邀请监听
    public MultiChatMessageListener messageListener = new MultiChatMessageListener();// 群消息监听

    /**
     * 初始化，好像没卵用
     */
    public static void init() {
        ChatRoomStore.init();
    }

    public static void registerListeners() {
        registerChatListener();
        registerInvitationListener();
        init();
    }

    /**
     * 注册邀请监听
     */
    public static void registerInvitationListener() {
        // When the manager is still null nothing is registered and no error is raised, so this
        // must run after the connection has created its managers.
        if (XmppManager.getInstance().getMultiUserChatManager() != null) {
            XmppManager.getInstance().getMultiUserChatManager().addInvitationListener(getInstance().invitationListener);
        }
    }

    /**
     * 注册单聊监听
     */
    public static void registerChatListener() {
        if (XmppManager.getInstance().getChatManager() != null) {
            XmppManager.getInstance().getChatManager().addChatListener(getInstance().chatListener);
        }
    }

    /**
     * 添加监听
     */
    public static void addRoomChat(MultiUserChat muc) {
        if (null == muc) {
            return;
        }
        // Stored before the listener is attached, so removeMessageListeners can later find every
        // chat that received it.
        getInstance().roomChats.put(muc.getRoom(), muc);
        muc.addMessageListener(getInstance().messageListener);
    }

    public static void addMultiChatMessageListener(MultiUserChat muc) {
        addRoomChat(muc);
    }

    public static ChatListenerManager getInstance() {
        if (null == instance) {
            synchronized (ChatListenerManager.class) {
                // The second check inside the lock ensures that two threads passing the outer
                // check build only one instance; volatile publishes the finished object.
                if (null == instance) {
                    instance = new ChatListenerManager();
                }
            }
        }
        return instance;
    }

    /**
     * 各种监听取消绑定和删除
     */
    public void unregisterListeners() {

        if (XmppManager.getInstance().getChatManager() != null) {
            XmppManager.getInstance().getChatManager().removeChatListener(chatListener);
        }

        if (XmppManager.getInstance().getMultiUserChatManager() != null) {
            XmppManager.getInstance().getMultiUserChatManager().removeInvitationListener(invitationListener);
        }
        removeMessageListeners();
    }

    public void removeMessageListeners() {
        for (MultiUserChat tmp : roomChats.values()) {
            tmp.removeMessageListener(messageListener);
        }
    }


    /** Removes every listener (on logout). */
    public void destroy() {
        unregisterListeners();
        // Cleared only after unregistering, because removeMessageListeners walks this map to
        // detach listeners.
        roomChats.clear();
    }
}
