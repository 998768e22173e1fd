/*
 * Opens the chat screen for a person, a roster entry or a group chat, and joins group chats. Every
 * entry point resolves a ChatUser through DBQueryHelper and then calls
 * startChatFragment(DallasFragment, ChatUser, GroupFriendsBean), which picks the fragment type,
 * packs its arguments and pushes it. addMultiChat instead registers a group with the Smack layer
 * and posts its ChatRecord on the default EventBus, so that subscribers can show it in the recent
 * list.
 */
package com.zentaria.dallas_mo.message;

import android.os.Bundle;
import android.text.TextUtils;

import com.zentaria.dallas_core.bean.msgbean.ChatRecord;
import com.zentaria.dallas_core.bean.msgbean.ChatUser;
import com.zentaria.dallas_core.bean.msgbean.GroupFriendsBean;
import com.zentaria.dallas_core.database.msgdatabase.DBQueryHelper;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.smack.MultiChatMessageListener;
import com.zentaria.dallas_core.smack.SmackListenerManager;
import com.zentaria.dallas_core.smack.SmackManager;
import com.zentaria.dallas_core.smack.SmackMultiChatManager;
import com.zentaria.dallas_core.util.log.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smackx.muc.MultiUserChat;

public final class IMUtil {

    private static final String KEY_STORE_KEYBOARD_HEIGHT = "_key_store_keyboard_height";

    private static int sKeyboardHeight = 0;
    private static int sStatusBarHeight = 0;


    /**
     * 跳转到chat界面
     *
     * @param fragment
     * @param username
     */
    public static void startChatFragmentForPerson(DallasFragment fragment, String username, String nickName) {
        ChatUser chatUser = DBQueryHelper.queryChatUser(username, nickName);
        startChatFragment(fragment, chatUser, null);
    }

    /**
     * 跳转到chat界面
     *
     * @param fragment
     * @param rosterEntry
     */
    public static void startChatFragment(DallasFragment fragment, RosterEntry rosterEntry, String accountType) {
        ChatUser chatUser = DBQueryHelper.queryChatUser(rosterEntry, accountType);
        startChatFragment(fragment, chatUser, null);
    }

    /**
     * 跳转到chat界面
     *
     * @param fragment
     * @param chatUser
     * @param groupFriendsBean
     */
    public static void startChatFragment(DallasFragment fragment, ChatUser chatUser, GroupFriendsBean groupFriendsBean) {
        DallasFragment chatFragment = null;
        // The ChatUser decides the fragment class: the username "xxt001" gets ChatTeamFragment, a
        // multi-user chat gets MultiChatFragment, and anything else gets ChatFragment.
        if (TextUtils.equals(chatUser.getFriendUsername(), "xxt001")) {
            chatFragment = new ChatTeamFragment();
        } else if (chatUser.isMulti()) {
            chatFragment = new MultiChatFragment();
        } else {
            chatFragment = new ChatFragment();
        }
        Bundle bundle = new Bundle();
        // The target fragment reads its arguments under the keys "ChatUser" and
        // "GroupFriendsBean"; the bean may be null, and every caller in this class passes null.
        bundle.putParcelable("ChatUser", chatUser);
        bundle.putSerializable("GroupFriendsBean", groupFriendsBean);
        chatFragment.setArguments(bundle);
        // The friend username is stored in the static MultiChatMessageListener.tempFriendUsername
        // before navigation, so it is already set when the new fragment starts.
        MultiChatMessageListener.tempFriendUsername = chatUser.getFriendUsername();
        // Inside a parent fragment the chat is pushed on the parent's stack; otherwise
        // startWithPop replaces the current fragment with the chat.
        if (fragment.getParentFragments() != null) {
            fragment.getParentFragments().getSupportDelegate().start(chatFragment);
        } else {
            fragment.getSupportDelegate().startWithPop(chatFragment);
        }
    }

    /**
     * 跳转到群聊chat界面
     *
     * @param fragment
     * @param multiUserChat
     */
    public static void startMultiChatFragment(DallasFragment fragment, MultiUserChat multiUserChat) {
        try {
            ChatUser chatUser = DBQueryHelper.queryChatUser(multiUserChat);
            LogUtils.e("smack==chatUser.getChatJid()=========" + chatUser.getChatJid());
            int index = chatUser.getFriendUsername().indexOf("@conference.");
            String friendUserName = index < 0 ? chatUser.getFriendUsername() : chatUser.getFriendUsername().substring(0, index);
            chatUser.setFriendUsername(friendUserName);
            startChatFragment(fragment, chatUser, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过smack加入已有群聊，并存入最近消息列表,发送EventBus消息回到前台
     *
     * @param chatId
     */
    public static void addMultiChat(String chatId) {
        MultiUserChat multiUserChat = SmackManager.getInstance().getMultiChat(chatId);
        SmackListenerManager.addMultiChatMessageListener(multiUserChat);
        SmackMultiChatManager.saveMultiChat(multiUserChat);

        // The recent-list entry reuses the stored ChatRecord for the chat's uuid, or wraps the
        // ChatUser in a new one when none exists.
        ChatUser chatUser = DBQueryHelper.queryChatUser(multiUserChat);
        ChatRecord chatRecord = DBQueryHelper.queryChatRecord(chatUser.getUuid());
        if (chatRecord == null) {
            chatRecord = new ChatRecord(chatUser);
        }
        EventBus.getDefault().post(chatRecord);
    }

}
