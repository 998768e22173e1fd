/*
 * Sends the user from a contact, roster entry, group or room to the screen that handles that
 * conversation. openChat is the central switch. It picks a fragment class from the friend username
 * or the multi flag, packs the ChatUser and GroupFriendsBean into the arguments, and writes the
 * username to the static MultiChatMessageListener.lastSender. It then starts the fragment. The
 * roster, id, group and room entry points each find or build a ChatUser and then pass it to
 * openChat. One username goes to openOperationalStatusPage instead, which opens a web page with an
 * encrypted, signed query string.
 */
package app.chat.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.zentaria.dallas_core.R;
import com.zentaria.dallas_core.bean.MenuBean;
import com.zentaria.dallas_core.bean.msgbean.ChatUser;
import com.zentaria.dallas_core.bean.msgbean.GroupFriendsBean;
import com.zentaria.dallas_mo.bean.GridViewItemInfo;

import app.chat.invite.MultiChatMessageListener;
import app.chat.invite.XmppManager;
import app.chat.service.ChatQueries;
import app.common2.AppUtils;
import app.config.HorizontalAnimFragment;
import app.crypto.AesCipher;
import app.log.DebugLog;
import app.prefs.AppPrefs;
import app.ui.WebViewFragment;

import java.net.URLEncoder;

import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static entry points, and each call works from its arguments and AppPrefs.
 */
public final class ChatLauncher {

    /**
     * Builds the operational status URL and shows it in a WebViewFragment titled with
     * R.string.beautify. The account, employee number and app name go into JSON, which is
     * AES-encrypted and URL-encoded as ecp. t carries the stored token, c carries the current time
     * in milliseconds, and m carries an uppercased digest of the token followed by that time.
     */
    public static void openOperationalStatusPage(HorizontalAnimFragment fragment) {
        JSONObject requestNode = new JSONObject();
        // Stays empty if building the payload throws JSONException, and the web fragment is still
        // created and started with that empty URL.
        String APIurl = "";

        try {
            requestNode.put("AccountId", AppPrefs.getAccountInfo());
            requestNode.put("EmpNo", AppPrefs.getEmpNo());
            requestNode.put("AppName", "xxt");
            String ecp = AesCipher.encrypt(requestNode.toString(), "YOUR_ENCRYPTION_KEY");
            // The cipher text is placed inside a query parameter, so it is encoded before being
            // concatenated.
            ecp = URLEncoder.encode(ecp);
            String token = AppPrefs.getToken();
            // The same ticks string goes into both c and the digest input, so token "abc" with
            // ticks "12345" digests "abc12345".
            String ticks = System.currentTimeMillis() + "";
            String mac = com.zentaria.dallas_mo.login.LoginFragment.getMd5BigerPostResponseStr(token + ticks).toUpperCase();
            APIurl = "https://cdn.portal.example/h5page/instantMessaging/v3/xxt/" +
                    "operationalStatusApp.html?ecp=" + ecp + "&t=" + token + "&c=" + ticks + "&m=" + mac + "&Lang=" + AppUtils.getLanguageCode();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        WebViewFragment mWebViewFragment = new WebViewFragment();
        Bundle bundle = new Bundle();
        // Carries the URL and title to the web fragment in its arguments under the key "itemInfo".
        MenuBean itemInfo = new GridViewItemInfo();
        itemInfo.setWebUrl(APIurl);
        itemInfo.setMenuName(fragment.getResources().getString(R.string.beautify));
        bundle.putSerializable("itemInfo", itemInfo);
        mWebViewFragment.setArguments(bundle);
        // Starts through the parent delegate when there is one, and otherwise through the
        // fragment's own start. Every launcher here follows this pattern.
        if (fragment.getParentDelegate() != null) {
            fragment
                    .getParentDelegate().start(mWebViewFragment);
        } else {
            fragment.start(mWebViewFragment);
        }

    }

    /**
     * Matches the username exactly and in order, so a special username wins even when isMulti is
     * true. For example, "qrcodemsg" opens MultiQrApplyFragment, a multi user with any other name
     * opens MultiChatFragment, and everything else opens ChatFragment. A null username matches no
     * literal and falls through to the isMulti check. chatUser itself must not be null.
     */
    public static void openChat(HorizontalAnimFragment context, ChatUser chatUser, GroupFriendsBean groupFriendsBean) {
        Bundle bundle = new Bundle();
        HorizontalAnimFragment fragment;

        if (TextUtils.equals(chatUser.getFriendUsername(), "xxt001")) {
            fragment = new com.zentaria.dallas_mo.message.ChatTeamFragment();
        } else if (TextUtils.equals(chatUser.getFriendUsername(), "xxt002")) {
            fragment = new MsgSendsListFragment();
        } else if (TextUtils.equals(chatUser.getFriendUsername(), "warn")) {
            fragment = new com.zentaria.dallas_mo.message.ChatFragment();
        } else if (TextUtils.equals(chatUser.getFriendUsername(), "zxt001")) {
            fragment = new com.zentaria.dallas_mo.message.ChatFragment();
        } else if (TextUtils.equals(chatUser.getFriendUsername(), "qrcodemsg")) {
            fragment = new MultiQrApplyFragment();
        } else if (TextUtils.equals(chatUser.getFriendUsername(), "xxtserve0057")) {
            // Returns before any arguments are built or lastSender is written, so opening this
            // username leaves lastSender unchanged.
            openOperationalStatusPage(context);
            return;
        } else if (chatUser.isMulti()) {
            fragment = new com.zentaria.dallas_mo.message.MultiChatFragment();
        } else {
            fragment = new com.zentaria.dallas_mo.message.ChatFragment();
        }

        // groupFriendsBean may be null, and every caller in this class passes null.
        bundle.putParcelable("ChatUser", chatUser);
        bundle.putSerializable("GroupFriendsBean", groupFriendsBean);

        fragment.setArguments(bundle);
        // Written before the fragment is started.
        MultiChatMessageListener.lastSender = chatUser.getFriendUsername();

        if (context.getParentDelegate() != null) {
            context.getParentDelegate().start(fragment);
        } else {
            context.start(fragment);
        }
    }

    /**
     * Looks up the stored record for the current user (employee number, lowercased) and the bare
     * roster username, so "abc@host" is searched as "abc". With no record, it builds a ChatUser
     * whose jid keeps the full entry "abc@host", whose username is "abc", and whose nickname is
     * the one passed in.
     */
    public static void openChatFromRoster(HorizontalAnimFragment fragment, RosterEntry entry, String nickName) {
        ChatUser chatUser = ChatQueries.findChatRecord(AppPrefs.getEmpNo().toLowerCase(), entry.getUser().contains("@") ? entry.getUser().substring(0, entry.getUser().indexOf("@")) : entry.getUser());

        if (chatUser == null) {
            chatUser = new ChatUser();
            chatUser.setChatJid(entry.getUser());
            chatUser.setFriendUsername(entry.getUser().contains("@") ? entry.getUser().substring(0, entry.getUser().indexOf("@")) : entry.getUser());
            chatUser.setFriendNickname(nickName);
            chatUser.setMeUsername(AppPrefs.getEmpNo().toLowerCase());
            chatUser.setMeNickname(AppPrefs.getEmpName());
        }

        openChat(fragment, chatUser, null);
    }

    /**
     * The lookup or creation happens inside ChatQueries.getOrCreateChatUser, and the result goes
     * straight to openChat.
     */
    public static void openChatByIds(HorizontalAnimFragment fragment, String meUsername, String friendUsername) {
        ChatUser chatUser = ChatQueries.getOrCreateChatUser(meUsername, friendUsername);
        openChat(fragment, chatUser, null);
    }

    /**
     * Works like openChat, but also passes DefaultContent and recognises only "xxt001", "xxt002"
     * and "warn". Other names that openChat special-cases, such as "qrcodemsg" or "xxtserve0057",
     * open MultiChatFragment or ChatFragment here, depending on the multi flag. When a parent
     * delegate exists, its start receives the extra argument 1.
     */
    public static void startChatWithDefaultContent(HorizontalAnimFragment fragment, ChatUser mChatUser, GroupFriendsBean mGroupFriendsBean, String defaultContent) {

        HorizontalAnimFragment mainHomePageFragment;
        if (TextUtils.equals(mChatUser.getFriendUsername(), "xxt001")) {
            mainHomePageFragment = new com.zentaria.dallas_mo.message.ChatTeamFragment();
        } else if (TextUtils.equals(mChatUser.getFriendUsername(), "xxt002")) {
            mainHomePageFragment = new MsgSendsListFragment();
        } else if (TextUtils.equals(mChatUser.getFriendUsername(), "warn")) {
            mainHomePageFragment = new com.zentaria.dallas_mo.message.ChatFragment();
        } else if (mChatUser.isMulti()) {
            mainHomePageFragment = new com.zentaria.dallas_mo.message.MultiChatFragment();
        } else {
            mainHomePageFragment = new com.zentaria.dallas_mo.message.ChatFragment();
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable("ChatUser", mChatUser);
        bundle.putSerializable("GroupFriendsBean", mGroupFriendsBean);
        bundle.putSerializable("DefaultContent", defaultContent);
        mainHomePageFragment.setArguments(bundle);

        MultiChatMessageListener.lastSender = mChatUser.getFriendUsername();

        if (fragment.getParentDelegate() != null) {
            fragment
                    .getParentDelegate().start(mainHomePageFragment, 1);
        } else {
            fragment.start(mainHomePageFragment);
        }
        //重置Iportal调取聊天界面标志位
        AppPrefs.setIportalJumpChat("");
    }

    /**
     * Reuses the stored record for the group name when there is one. Otherwise it builds a multi
     * ChatUser whose jid comes from XmppManager.buildJid(groupName, true) and whose username and
     * nickname are both the group name. Any exception, from the lookup, the XMPP manager or
     * openChat, is printed and no screen opens.
     */
    public static void openGroupChat(HorizontalAnimFragment fragment, String groupName) {
        try {
            ChatUser chatUser = ChatQueries.findChatRecord(AppPrefs.getEmpNo().toLowerCase(), groupName);

            if (chatUser == null) {
                chatUser = new ChatUser();
                chatUser.setChatJid(XmppManager.getInstance().buildJid(groupName, true));
                chatUser.setFriendUsername(groupName);
                chatUser.setFriendNickname(groupName);
                chatUser.setMeUsername(AppPrefs.getEmpNo().toLowerCase());
                chatUser.setMeNickname(AppPrefs.getEmpName());
                chatUser.setMulti(true);
            }

            openChat(fragment, chatUser, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openRoomChat(HorizontalAnimFragment fragment, MultiUserChat multiUserChat) {
        try {
            ChatUser chatUser = ChatQueries.getOrCreateGroupUser(multiUserChat);
            DebugLog.logErrorDefault("smack==chatUser.getChatJid()=========" + chatUser.getChatJid());
            int idx = chatUser.getFriendUsername().indexOf("@conference.");
            String groupname = chatUser.getFriendUsername().substring(0, idx);
            chatUser.setFriendUsername(groupname);
            openChat(fragment, chatUser, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
