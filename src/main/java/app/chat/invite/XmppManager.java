/*
 * Holds the process-wide XMPP connection behind a lazily created singleton and builds every other
 * operation on it. getConnection creates or rebuilds the connection from the AppPrefs server
 * settings and reconnects it. ready() adds the login check that sending operations need, while
 * current() hands manager lookups the existing object even when it is down. login registers the
 * ChatListenerManager listeners before authenticating. Stanzas fetched from the server become
 * ChatMessage rows through toChatMessage and are stored through ChatServices; recalls change
 * earlier rows, and conversation records are updated per friend.
 */
package app.chat.invite;

import android.content.Context;
import android.text.TextUtils;

import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatRecord;
import com.zentaria.dallas_core.bean.msgbean.LoginResult;
import com.zentaria.dallas_core.bean.msgbean.User;
import com.zentaria.dallas_core.smack.MsgExtension;
import com.zentaria.dallas_core.smack.SmackExt;
import com.zentaria.dallas_core.util.msgutil.MessageType;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.RosterGroup;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.disco.packet.DiscoverItems;
import org.jivesoftware.smackx.iqregister.AccountManager;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import app.chat.service.ChatServices;
import app.crypto.AesCipher;
import app.log.DebugLog;
import app.prefs.AppPrefs;
import app.util.DateUtils;

/**
 * The XMPP client of the app (one connection per process): connection and login, one-to-one chats,
 * group rooms (MUC), roster/friends, vCards, and saving messages fetched from the server.
 * The same thing is reached as SmackManager and CardManager.
 * Accounts are the lower-cased EmpNo; rooms are {@code <name>@conference.<domain>}.
 */
public class XmppManager {

    /** XMPP domain (service name) of the accounts. */
    public static String serverDomain = "chat.example";
    /** Same as serverDomain. */
    public static String domain = serverDomain;
    /** Host and port of the last connection (from the home settings, AppPrefs). */
    public static String SERVER_HOST = "";
    /**
     * Port of the last connection attempt. getConnection compares it and SERVER_HOST with AppPrefs
     * to notice new server settings and drop the old connection.
     */
    public static int POST = 0;
    /**
     * Used as the resource of both the connection and the login, and as the last field of the
     * moreMsg sender string.
     */
    public static final String RESOURCE = "app";
    public static final String CONFERENCE = "conference.";

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile XmppManager instance;

    /**
     * The one connection. It is replaced when the server settings change and set to null by
     * disconnect, after which the next getConnection builds a new one.
     */
    private XMPPTCPConnection connection;
    /**
     * A single listener object, so the same reference can be removed from an old connection before
     * that connection is dropped.
     */
    private final ConnectionStateListener connectionStateListener = new ConnectionStateListener();

    static {
        // Runs once at class load, before any connection exists, so MsgExtension.register() has
        // already run when the first stanza arrives.
        MsgExtension.register();
    }

    /**
     * Protected rather than private, so subclasses can call it; getInstance itself only creates an
     * XmppManager.
     */
    protected XmppManager() {
    }

    /**
     * The synchronized second null check stops two threads that both passed the first test from
     * creating two managers.
     */
    public static XmppManager getInstance() {
        if (instance == null) {
            synchronized (XmppManager.class) {
                if (instance == null) {
                    instance = new XmppManager();
                }
            }
        }
        return instance;
    }

    /**
     * getServiceName, getDomain and getServerName all read serverDomain at call time, so they
     * follow any later assignment to it.
     */
    public static String getServiceName() {
        return serverDomain;
    }

    public static String getDomain() {
        return serverDomain;
    }

    public static String getServerName() {
        return serverDomain;
    }

    // ------------------------------------------------------------------ connection

    /**
     * The connection, connecting first when there is none or it is not connected. Host and port
     * are AppPrefs.getXmppServerIp()/getXmppServerPort(). Returns null when connecting fails.
     */
    public synchronized XMPPTCPConnection getConnection() {
        // A live connection is returned without further checks, so server settings changed in
        // AppPrefs take effect only once this connection is down.
        if (connection != null && connection.isConnected()) {
            return connection;
        }
        try {
            // Example: the connection was made to host A and has since dropped, and AppPrefs now
            // names host B. The old object is detached and forgotten, so a new one is built for B.
            // An unchanged host and port keep the same object, which is simply reconnected.
            if (connection != null && (!TextUtils.equals(SERVER_HOST, AppPrefs.getXmppServerIp()) || POST != AppPrefs.getXmppServerPort())) {
                // the home settings gave another server since this connection was made
                connection.removeConnectionListener(connectionStateListener);
                // Automatic reconnection is switched off so the abandoned connection does not come
                // back on its own next to the new one.
                ReconnectionManager.getInstanceFor(connection).disableAutomaticReconnection();
                connection = null;
            }
            if (connection == null) {
                // These are stored before connecting, so after a failed attempt they still name
                // the server that was tried, and login puts them in its error text.
                SERVER_HOST = AppPrefs.getXmppServerIp();
                POST = AppPrefs.getXmppServerPort();
                // AppPrefs gives the connect timeout in seconds, so 15 becomes 15000 ms. TLS is
                // used when the server offers it, and available presence is sent automatically on
                // login.
                XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                        .setHost(SERVER_HOST)
                        .setPort(POST)
                        .setServiceName(serverDomain)
                        .setResource(RESOURCE)
                        .setSecurityMode(ConnectionConfiguration.SecurityMode.ifpossible)
                        .setSendPresence(true)
                        .setConnectTimeout(AppPrefs.getTimeOutAndroid() * 1000)
                        .build();
                connection = new XMPPTCPConnection(config);
                connection.addConnectionListener(connectionStateListener);
                ReconnectionManager.getInstanceFor(connection).enableAutomaticReconnection();
                // In manual subscription mode, incoming subscribe requests are not accepted
                // automatically. They reach the presence listeners and can be answered with
                // admitFriend.
                Roster.getInstanceFor(connection).setSubscriptionMode(Roster.SubscriptionMode.manual);
            }
            // This also reconnects an existing object that has dropped. It stays the same
            // XMPPTCPConnection, so managers obtained for it through getInstanceFor stay attached
            // to it.
            connection.connect();
            return connection;
        } catch (Exception e) {
            DebugLog.logErrorDefault("smack===connect failed: " + e);
            // The connection may be up even after an exception, and then it is returned. Otherwise
            // callers get null and treat that as offline.
            return connection != null && connection.isConnected() ? connection : null;
        }
    }

    /** The existing connection (connected or not), or a new connected one when there is none yet. */
    private XMPPTCPConnection current() {
        // The field is read once, so the test and the return see the same object. An existing but
        // disconnected connection is returned without a connect attempt.
        XMPPTCPConnection conn = connection;
        return conn != null ? conn : getConnection();
    }

    /** Connected and logged in connection, or null. */
    private XMPPTCPConnection ready() {
        // Goes through getConnection, so it may try to connect. A connected but not yet logged-in
        // session still yields null.
        XMPPTCPConnection conn = getConnection();
        return conn != null && conn.isAuthenticated() ? conn : null;
    }

    /**
     * Logs in (connecting first) and registers the chat, invitation and group listeners (before the
     * login, whose presence makes the server send the messages kept while offline).
     */
    public synchronized LoginResult login(String username, String password) {
        try {
            // login holds the manager's lock for the whole connect, register and authenticate
            // sequence, so two calls do not interleave.
            XMPPTCPConnection conn = getConnection();
            if (conn == null) {
                return new LoginResult(false, "无法连接服务器 " + SERVER_HOST + ":" + POST);
            }
            ChatListenerManager.registerListeners();
            // An already authenticated connection skips the login and still yields a success
            // result carrying the given credentials.
            if (!conn.isAuthenticated()) {
                conn.login(username, password, RESOURCE);
            }
            return new LoginResult(new User(username, password), true);
        } catch (Exception e) {
            DebugLog.logErrorDefault("smack===login failed: " + e);
            // Failures are not thrown; they come back as a result built with false and the
            // exception text.
            return new LoginResult(false, e.toString());
        }
    }

    /** In-band registration (XEP-0077). */
    public boolean register(String username, String password, Map<String, String> attributes) {
        XMPPTCPConnection conn = getConnection();
        if (conn == null) {
            return false;
        }
        try {
            AccountManager accountManager = AccountManager.getInstance(conn);
            // Lets Smack create the account even over an unencrypted connection, which
            // SecurityMode.ifpossible can produce; without this flag Smack refuses the request on
            // such a connection.
            accountManager.sensitiveOperationOverInsecureConnection(true);
            // A null map sends only the user name and password. Otherwise the attributes go into
            // the registration form along with them.
            if (attributes == null) {
                accountManager.createAccount(username, password);
            } else {
                accountManager.createAccount(username, password, attributes);
            }
            return true;
        } catch (Exception e) {
            DebugLog.logErrorDefault("smack===register failed: " + e);
            return false;
        }
    }

    public boolean registerUser(String username, String password, Map<String, String> attributes) {
        return register(username, password, attributes);
    }

    /** Sends unavailable presence and removes the listeners. */
    public void logout() {
        // This only announces unavailability and stops listening. The connection stays open until
        // disconnect closes it.
        ChatListenerManager.getInstance().unregisterListeners();
        if (connection != null && connection.isConnected()) {
            try {
                connection.sendStanza(new Presence(Presence.Type.unavailable));
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void disconnect() {
        if (connection != null) {
            // The state listener is detached first, so it is not told about this deliberate close.
            connection.removeConnectionListener(connectionStateListener);
            connection.disconnect();
            // Cleared so the next getConnection builds a fresh connection from the current
            // AppPrefs settings.
            connection = null;
        }
    }

    /** Asks the user's PC client to log out: a message to the own account's "pc" resource. */
    public boolean sendPcLoginOut() {
        // Needs a logged-in connection. It returns false when there is none or when sending
        // throws.
        XMPPTCPConnection conn = ready();
        if (conn == null) {
            return false;
        }
        try {
            String me = getJid(AppPrefs.getEmpNo().toLowerCase(), false);
            Message message = SmackExt.buildMessage("pcLoginOut", "11", getMoreMsg(), null, null, null, null, null,
                    DateUtils.utcNowIso(), null);
            message.setTo(me + "/pc");
            message.setType(Message.Type.chat);
            conn.sendStanza(message);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** "EmpNo,EmpName,RoleId,app", the sender information of this client's messages. */
    private static String getMoreMsg() {
        // Example: EmpNo "E100" and EmpName "Ann" give "E100,Ann,,app", with the third field left
        // empty. toChatMessage reads field 0 as the sender and field 1 as the name.
        return AppPrefs.getEmpNo() + "," + AppPrefs.getEmpName() + ",," + RESOURCE;
    }

    // ------------------------------------------------------------------ stanza listeners

    public void addStanzaListener(StanzaListener listener) {
        // With no filter, addListener wraps the listener in a filter that accepts every stanza.
        addListener(listener, null);
    }

    public void addPresenceListener(StanzaListener listener) {
        addListener(listener, StanzaTypeFilter.PRESENCE);
    }

    public void addRosterListener(StanzaListener listener) {
        // Only roster pushes and results (RosterPacket IQs) reach this listener.
        addListener(listener, new StanzaTypeFilter(RosterPacket.class));
    }

    /** Presence stanzas (friend requests and answers). */
    public void findFriendListener(StanzaListener listener) {
        addListener(listener, StanzaTypeFilter.PRESENCE);
    }

    private void addListener(StanzaListener listener, StanzaFilter filter) {
        // Nothing happens when there is no connection. Listeners attach to this connection object
        // only, so a connection built later by getConnection has none of them.
        XMPPTCPConnection conn = getConnection();
        if (conn != null) {
            // An earlier registration of the same listener is removed first, so it ends up with
            // only the filter given now.
            conn.removeAsyncStanzaListener(listener);
            conn.addAsyncStanzaListener(listener, filter == null ? new StanzaFilter() {
                @Override
                public boolean accept(Stanza stanza) {
                    return true;
                }
            } : filter);
        }
    }

    // ------------------------------------------------------------------ JIDs

    /** name@domain, or name@conference.domain for a room; a name holding '@' is returned as is. */
    public String buildJid(String name, boolean isMulti) {
        if (name == null) {
            return null;
        }
        if (name.contains("@")) {
            return name;
        }
        return name + "@" + (isMulti ? CONFERENCE : "") + serverDomain;
    }

    public String buildChatJid(String name, boolean isMulti) {
        return buildJid(name, isMulti);
    }

    public String toJid(String name, boolean isMulti) {
        return buildJid(name, isMulti);
    }

    public String getJid(String name, boolean isMulti) {
        return buildJid(name, isMulti);
    }

    public String getChatJid(String name, boolean isMulti) {
        return buildJid(name, isMulti);
    }

    /** Room JID of a room name. */
    public String getChatJid(String roomName) {
        return buildJid(roomName, true);
    }

    public String getRoomJid(String roomName) {
        return buildJid(roomName, true);
    }

    /** Account JID of a user name. */
    public String getFullJid(String user) {
        return buildJid(user, false);
    }

    // ------------------------------------------------------------------ one-to-one chats

    public ChatManager getChatManager() {
        // Uses current() rather than ready(), so a manager is returned for a connection that is
        // down or not logged in, and no reconnect is forced when a connection exists.
        XMPPTCPConnection conn = current();
        return conn == null ? null : ChatManager.getInstanceFor(conn);
    }

    /** A chat with the user (a user name without '@' gets the domain). */
    public Chat createChat(String jid) {
        ChatManager chatManager = getChatManager();
        // Returns null when there is no connection at all or no JID.
        if (chatManager == null || jid == null) {
            return null;
        }
        return chatManager.createChat(buildJid(jid, false));
    }

    public Chat getChat(String jid) {
        return createChat(jid);
    }

    public Chat getChatByJid(String jid) {
        return createChat(jid);
    }

    public Chat getSingleChat(String jid) {
        return createChat(jid);
    }

    // ------------------------------------------------------------------ group rooms

    public MultiUserChatManager getMultiUserChatManager() {
        XMPPTCPConnection conn = current();
        return conn == null ? null : MultiUserChatManager.getInstanceFor(conn);
    }

    /** The room object (room name or room JID). */
    public MultiUserChat getMultiUserChat(String roomJid) {
        MultiUserChatManager manager = getMultiUserChatManager();
        if (manager == null || roomJid == null) {
            return null;
        }
        return manager.getMultiUserChat(buildJid(roomJid, true));
    }

    public MultiUserChat getMultiChat(String roomJid) {
        return getMultiUserChat(roomJid);
    }

    public MultiUserChat getRoomChat(String roomJid) {
        return getMultiUserChat(roomJid);
    }

    /**
     * Joins the room (creating it when it does not exist) with the nickname. history is the
     * number of old messages the room should send; null or "0" asks for none (the app fetches
     * history over REST). Returns null on failure.
     */
    public MultiUserChat joinMultiUserChat(String roomName, String nickname, String password, String history) {
        // Requires a logged-in connection, because joining sends presence to the room.
        XMPPTCPConnection conn = ready();
        if (conn == null) {
            return null;
        }
        try {
            MultiUserChat muc = getMultiUserChat(roomName);
            // An already joined room is returned at once, without sending presence again or
            // changing the history setting.
            if (!muc.isJoined()) {
                DiscussionHistory discussionHistory = new DiscussionHistory();
                int max = 0;
                try {
                    // Examples: "20" asks for the last 20 messages, while null or "abc" fall back
                    // to 0.
                    max = history == null ? 0 : Integer.parseInt(history);
                } catch (NumberFormatException e) {
                    max = 0;
                }
                discussionHistory.setMaxStanzas(max);
                // The nickname is lower-cased, so "Ann" joins as "ann", and a null nickname throws
                // into the catch, giving null. createOrJoin returns true only when this call
                // created the room, and only then is the room configured. The wait for a reply is
                // the connection's packet reply timeout.
                if (muc.createOrJoin(nickname.toLowerCase(), password, discussionHistory, conn.getPacketReplyTimeout())) {
                    configureNewRoom(muc);
                }
            }
            return muc;
        } catch (Exception e) {
            // Any failure is logged and ends as null, including an error reply from the room.
            DebugLog.logErrorDefault("smack===join room failed: " + roomName + " " + e);
            return null;
        }
    }

    public MultiUserChat joinChatRoom(String roomName, String nickname, String password, String history) {
        return joinMultiUserChat(roomName, nickname, password, history);
    }

    public MultiUserChat joinRoom(String roomName, String nickname, String password, String history) {
        return joinMultiUserChat(roomName, nickname, password, history);
    }

    /** Creates (instant room) and joins a room named roomName. */
    public MultiUserChat createChatRoom(String roomName, String nickname, String password) {
        XMPPTCPConnection conn = ready();
        if (conn == null) {
            return null;
        }
        try {
            MultiUserChat muc = getMultiUserChat(roomName);
            // Here the nickname is used as given, without the lower-casing and history setting
            // that joinMultiUserChat applies.
            if (muc.createOrJoin(nickname)) {
                configureNewRoom(muc);
            }
            return muc;
        } catch (Exception e) {
            DebugLog.logErrorDefault("smack===create room failed: " + roomName + " " + e);
            return null;
        }
    }

    /** Unlocks a room this client just created, as a persistent room (group chats outlive their members' sessions). */
    private void configureNewRoom(MultiUserChat muc) throws Exception {
        // The answer is built from the form the room sends, so only fields the server offers can
        // be set.
        org.jivesoftware.smackx.xdata.Form answer = muc.getConfigurationForm().createAnswerForm();
        // The persistence field is set only when the server's form has it. The answer is sent
        // either way.
        if (answer.getField("muc#roomconfig_persistentroom") != null) {
            answer.setAnswer("muc#roomconfig_persistentroom", true);
        }
        // Submitting the configuration is what unlocks a newly created room for other occupants
        // under XEP-0045. Without it the room stays locked.
        muc.sendConfigurationForm(answer);
    }

    /** Occupants of a joined room (room JID/nick). */
    public List<String> getRoomMenbers(String roomJid) {
        MultiUserChat muc = getMultiUserChat(roomJid);
        // No manager gives an empty list. Occupants come from the presence a room sends to this
        // client, so they are known only for a joined room.
        return muc == null ? new ArrayList<String>() : muc.getOccupants();
    }

    /** Asks the room for its items; the answer (stanza id "getMyRoomssss") reaches the stanza listeners. */
    public void queryRoomMembers(String roomId) {
        XMPPTCPConnection conn = ready();
        if (conn == null) {
            return;
        }
        // A disco#items get addressed to the room JID. It is sent without waiting for the reply.
        DiscoverItems items = new DiscoverItems();
        items.setType(IQ.Type.get);
        items.setTo(buildJid(roomId, true));
        // The fixed stanza id is how a stanza listener tells this answer from other IQ results.
        items.setStanzaId("getMyRoomssss");
        try {
            conn.sendStanza(items);
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
    }

    // ------------------------------------------------------------------ roster / friends

    public Roster getRoster() {
        XMPPTCPConnection conn = current();
        return conn == null ? null : Roster.getInstanceFor(conn);
    }

    /** Roster entries with subscription "both". */
    public Set<RosterEntry> getAllFriends() {
        Set<RosterEntry> result = new HashSet<>();
        Roster roster = getRoster();
        if (roster == null) {
            return result;
        }
        try {
            // The roster is loaded and waited for only when it is not loaded yet. A failure is
            // printed, and the entries already held are still scanned, so the set may be
            // incomplete or empty.
            if (!roster.isLoaded()) {
                roster.reloadAndWait();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (RosterEntry entry : roster.getEntries()) {
            // Only mutual subscriptions count; entries of type to, from or none are left out.
            if (entry.getType() == RosterPacket.ItemType.both) {
                result.add(entry);
            }
        }
        return result;
    }

    public RosterEntry getRosterEntry(String user) {
        Roster roster = getRoster();
        // The name is lower-cased before the lookup, so "E200" and "e200" find the same entry. A
        // missing roster or user gives null.
        return roster == null || user == null ? null : roster.getEntry(buildJid(user.toLowerCase(), false));
    }

    public RosterEntry getFriend(String user) {
        return getRosterEntry(user);
    }

    public boolean isFriend(String user) {
        RosterEntry entry = getRosterEntry(user);
        return entry != null && entry.getType() == RosterPacket.ItemType.both;
    }

    /** Adds the user to the roster and asks for presence subscription. */
    public boolean addFriend(String user, String name, String[] groups) {
        // ready() is checked first, so entries are created only on a logged-in connection. The
        // roster itself comes from current() inside getRoster.
        Roster roster = ready() == null ? null : getRoster();
        if (roster == null || user == null) {
            return false;
        }
        try {
            // Smack's createEntry adds the roster item and sends a subscribe presence. The other
            // side's answer arrives through the presence listeners.
            roster.createEntry(buildJid(user.toLowerCase(), false), name, groups);
            return true;
        } catch (Exception e) {
            DebugLog.logErrorDefault("smack===addFriend failed: " + e);
            return false;
        }
    }

    public boolean sendFriendRequest(String user, String name, String[] groups) {
        return addFriend(user, name, groups);
    }

    /** Accepts a friend request: subscribed, and subscribe back. */
    public boolean admitFriend(String user) {
        XMPPTCPConnection conn = ready();
        if (conn == null || user == null) {
            return false;
        }
        try {
            String jid = buildJid(user.toLowerCase(), false);
            // subscribed grants the requester this user's presence, and subscribe asks for theirs.
            // Once both are accepted, the entry becomes type both, which isFriend and
            // getAllFriends require.
            Presence subscribed = new Presence(Presence.Type.subscribed);
            subscribed.setTo(jid);
            conn.sendStanza(subscribed);
            Presence subscribe = new Presence(Presence.Type.subscribe);
            subscribe.setTo(jid);
            conn.sendStanza(subscribe);
            return true;
        } catch (Exception e) {
            DebugLog.logErrorDefault("smack===admitFriend failed: " + e);
            return false;
        }
    }

    public boolean acceptFriend(String user) {
        return admitFriend(user);
    }

    public boolean acceptFriendRequest(String user) {
        return admitFriend(user);
    }

    public boolean removeFriend(String user) {
        // A user with no roster entry gives false without contacting the server.
        Roster roster = ready() == null ? null : getRoster();
        RosterEntry entry = getRosterEntry(user);
        if (roster == null || entry == null) {
            return false;
        }
        try {
            roster.removeEntry(entry);
            return true;
        } catch (Exception e) {
            DebugLog.logErrorDefault("smack===removeFriend failed: " + e);
            return false;
        }
    }

    /** Makes sure the user is a roster entry in the group; returns false when that fails. */
    public boolean hasFriendInGroup(String user, String name, String groupName) {
        // There are three cases. With no entry, one is created already in groupName. An entry
        // already in the group returns true at once. Otherwise the group is found or created and
        // the entry is added, so "e200" in "Team A", asked for "Sales", ends up in both groups.
        Roster roster = ready() == null ? null : getRoster();
        if (roster == null || user == null) {
            return false;
        }
        RosterEntry entry = getRosterEntry(user);
        try {
            if (entry == null) {
                roster.createEntry(buildJid(user.toLowerCase(), false), name, new String[]{groupName});
                return true;
            }
            for (RosterGroup group : entry.getGroups()) {
                if (TextUtils.equals(group.getName(), groupName)) {
                    return true;
                }
            }
            RosterGroup group = roster.getGroup(groupName);
            if (group == null) {
                group = roster.createGroup(groupName);
            }
            group.addEntry(entry);
            return true;
        } catch (Exception e) {
            DebugLog.logErrorDefault("smack===hasFriendInGroup failed: " + e);
            return false;
        }
    }

    /** Whether the server knows the account (its vCard can be read). */
    public boolean isUserExist(String user) {
        XMPPTCPConnection conn = ready();
        if (conn == null || user == null) {
            return false;
        }
        try {
            // Any vCard answer counts as existing. An error reply and any other failure, such as a
            // timeout, both give false.
            VCardManager.getInstanceFor(conn).loadVCard(buildJid(user.toLowerCase(), false));
            return true;
        } catch (XMPPException.XMPPErrorException e) {
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    // ------------------------------------------------------------------ vCards

    /** The user's vCard (user name or JID), or null. */
    public VCard getVCard(String user) {
        XMPPTCPConnection conn = ready();
        // A null or empty user gives null without asking the server. Otherwise the name is
        // lower-cased and completed to an account JID first.
        if (conn == null || TextUtils.isEmpty(user)) {
            return null;
        }
        try {
            return VCardManager.getInstanceFor(conn).loadVCard(buildJid(user.toLowerCase(), false));
        } catch (Exception e) {
            DebugLog.logErrorDefault("smack===loadVCard failed: " + user + " " + e);
            return null;
        }
    }

    public VCard getUserVCard(String user) {
        return getVCard(user);
    }

    public VCard loadVCard(String user) {
        return getVCard(user);
    }

    /** Saves the own vCard. */
    public boolean updateVCard(String roleId, String avatarUrl, String userName, String nickName, String userNo,
                               String enName, String cardInfo) {
        XMPPTCPConnection conn = ready();
        if (conn == null) {
            return false;
        }
        try {
            VCardManager manager = VCardManager.getInstanceFor(conn);
            VCard vCard;
            try {
                // The stored vCard is loaded first because saving replaces the whole vCard, so
                // fields this method does not set are kept. Exceptions other than an error reply
                // reach the outer catch and give false.
                vCard = manager.loadVCard();
            } catch (XMPPException.XMPPErrorException e) {
                // no vCard stored yet
                vCard = new VCard();
            }
            vCard.setField(SmackExt.VCARD_ROLEID, roleId);
            vCard.setField(SmackExt.VCARD_AVATARURL, avatarUrl);
            vCard.setField(SmackExt.VCARD_USERNAME, userName);
            // userName is written to both the user-name and the Chinese-name fields, so both read
            // back the same value.
            vCard.setField(SmackExt.VCARD_CHINESENAME, userName);
            vCard.setNickName(nickName);
            vCard.setField(SmackExt.VCARD_USERNO, userNo);
            vCard.setField(SmackExt.VCARD_ENNAME, enName);
            vCard.setField(SmackExt.VCARD_CARDINFO, cardInfo);
            manager.saveVCard(vCard);
            return true;
        } catch (Exception e) {
            DebugLog.logErrorDefault("smack===saveVCard failed: " + e);
            return false;
        }
    }

    // ------------------------------------------------------------------ messages from the server

    /** Handles a message fetched from the server as if it had just arrived. */
    public void handleMessage(Message message) {
        // Messages without a sender are dropped, since the routing below depends on it.
        if (message == null || message.getFrom() == null) {
            return;
        }
        if (message.getFrom().contains("@" + CONFERENCE)) {
            ChatListenerManager.getInstance().messageListener.processMessage(message);
        } else {
            ChatListenerManager.getInstance().chatListener.messageListener.processMessage(null, message);
        }
    }

    public void saveMessage(Message message) {
        handleMessage(message);
    }

    /**
     * Turns a stanza into a ChatMessage (not saved): type from bodyType, sender from moreMsg
     * ("EmpNo,EmpName,RoleId,app|pc"), group messages when it comes from a room.
     */
    public ChatMessage toChatMessage(Context context, Message message) {
        // Only an encode flag of exactly "1" triggers decryption; any other value leaves the
        // message as received.
        if (TextUtils.equals(SmackExt.getEncodeFlag(message), "1")) {
            // encrypted fields (as the listeners decrypt them)
            message = message.clone();
            // The body is decrypted on the clone made above, and a new MsgExtension filled from
            // the old one's fields replaces the old extension on that clone, not on the stanza
            // passed in.
            if (message.getBody() != null) {
                message.setBody(AesCipher.decryptWithDefaultKey(message.getBody()));
            }
            MsgExtension copy = new MsgExtension();
            copy.getFields().putAll(MsgExtension.from(message).getFields());
            // Only these three fields are decrypted, and only when present. The other extension
            // fields keep their received form.
            for (String field : new String[]{MsgExtension.FILE_BODY, MsgExtension.IMG_BODY, MsgExtension.IMG_COMPRESS}) {
                if (copy.get(field) != null) {
                    copy.set(field, AesCipher.decryptWithDefaultKey(copy.get(field)));
                }
            }
            message.removeExtension(MsgExtension.ELEMENT, MsgExtension.NAMESPACE);
            message.addExtension(copy);
        }
        String bodyType = SmackExt.getBodyType(message);
        String moreMsg = SmackExt.getMoreMsg(message);
        String me = AppPrefs.getEmpNo().toLowerCase();
        // Example: moreMsg "E100,Ann,,app" with EmpNo "e100" splits into four parts, so meSend is
        // true. A missing moreMsg gives no parts and counts as received.
        String[] parts = moreMsg == null ? new String[0] : moreMsg.split(",");
        boolean meSend = parts.length > 0 && parts[0].equalsIgnoreCase(me);
        ChatMessage chatMessage = new ChatMessage(toMessageType(bodyType), meSend);
        // Image, emotion and gif types take the image body as content, falling back to the plain
        // body. Voice keeps its duration and time body. Type 9 uses only the image body, even when
        // that is null.
        if ("2".equals(bodyType) || "15".equals(bodyType) || "22".equals(bodyType)) {
            chatMessage.setContent(SmackExt.getImgBody(message) != null ? SmackExt.getImgBody(message) : message.getBody());
            chatMessage.setPicCompress(SmackExt.getImgCompress(message));
        } else if ("3".equals(bodyType)) {
            chatMessage.setVoiceTime(SmackExt.getTime(message));
            chatMessage.setContent(SmackExt.getTimeBody(message));
        } else if ("9".equals(bodyType)) {
            chatMessage.setContent(SmackExt.getImgBody(message));
        } else {
            chatMessage.setContent(message.getBody());
        }
        chatMessage.setFileBody(SmackExt.getFileBody(message));
        if (message.getStanzaId() != null) {
            chatMessage.setId(message.getStanzaId());
        }
        // Every message built here is marked read. Unread counts of fetched messages reach the
        // conversation records separately, through saveOffline.
        chatMessage.setRead(true);
        chatMessage.setMoreMsg(moreMsg);
        chatMessage.setJsonMsg(SmackExt.getJsonMsg(message));
        chatMessage.setWalkieTalkie(SmackExt.getWalkieTalkie(message));
        // The full stanza XML is kept with the message.
        chatMessage.setMsgContent(message.toXML().toString());
        String sendTime = SmackExt.getSendTime(message);
        // Without a send time, neither the send time nor the local display time is set.
        if (!TextUtils.isEmpty(sendTime)) {
            chatMessage.setmSendTime(sendTime);
            chatMessage.setDatetime(DateUtils.formatIsoToLocal(sendTime));
        }
        String from = message.getFrom() == null ? "" : message.getFrom();
        String to = message.getTo() == null ? "" : message.getTo();
        chatMessage.setMeUsername(me);
        chatMessage.setMeNickname(AppPrefs.getEmpName());
        if (from.contains("@" + CONFERENCE)) {
            String room = from.split("/")[0];
            chatMessage.setMulti(true);
            chatMessage.setFriendUsername(room.substring(0, room.indexOf("@")));
            chatMessage.setFriendNickname(room);
            chatMessage.setChatJid(room);
        } else {
            String other = meSend ? to : from;
            String bare = other.split("/")[0];
            String user = bare.contains("@") ? bare.substring(0, bare.indexOf("@")) : bare;
            chatMessage.setMulti(false);
            chatMessage.setFriendUsername(user.toLowerCase());
            // Own messages, and a moreMsg without a name field, use the user name as the nickname.
            chatMessage.setFriendNickname(!meSend && parts.length > 1 ? parts[1] : user);
            chatMessage.setChatJid(buildJid(user.toLowerCase(), false));
            if ("23".equals(bodyType)) {
                chatMessage.setFriendUsername("qrcodemsg"); // a group join application: its row opens the applications (as IncomingChatListener)
            }
        }
        return chatMessage;
    }

    /** bodyType of the wire format -> MessageType value. */
    public static int toMessageType(String bodyType) {
        // Null, and any code without a case such as "5", "11" or "19", become text.
        if (bodyType == null) {
            return MessageType.MESSAGE_TYPE_TEXT.value();
        }
        switch (bodyType) {
            case "1":
                return MessageType.MESSAGE_TYPE_FILE.value();
            case "2":
                return MessageType.MESSAGE_TYPE_IMAGE.value();
            case "3":
                return MessageType.MESSAGE_TYPE_VOICE.value();
            case "4":
                return MessageType.MESSAGE_TYPE_MULTI_NOTICE.value();
            case "6":
                return MessageType.MESSAGE_TYPE_PERSON.value();
            case "7":
                return MessageType.MESSAGE_TYPE_DELETE_MUC.value();
            case "8":
                return MessageType.MESSAGE_TYPE_AGREE_ADD.value();
            case "9":
                return MessageType.MESSAGE_TYPE_BACK.value();
            case "10":
                return MessageType.MESSAGE_TYPE_SERVICE_TIPS.value();
            case "12":
                return MessageType.MESSAGE_TYPE_CALL_OFFLINE.value();
            case "13":
                return MessageType.MESSAGE_TYPE_FORWARD_WEB.value();
            case "14":
                return MessageType.MESSAGE_TYPE_MORE.value();
            case "15":
                return MessageType.MESSAGE_TYPE_EMOTION.value();
            case "16":
                return MessageType.MESSAGE_TYPE_CALL_STATE.value();
            case "17":
                return MessageType.MESSAGE_TYPE_CALL_RECORD.value();
            case "18":
                return MessageType.MESSAGE_TYPE_COMPLAINT.value();
            case "20":
                return MessageType.MESSAGE_TYPE_IPORTAL.value();
            case "21":
                return MessageType.MESSAGE_TYPE_WORD_CHAIN.value();
            case "22":
                return MessageType.MESSAGE_TYPE_GIF.value();
            case "23":
                return MessageType.MESSAGE_TYPE_APPLY.value();
            default:
                return MessageType.MESSAGE_TYPE_TEXT.value();
        }
    }

    /**
     * The locally stored messages with the friend from the last dayNum days, or null when there
     * are none.
     */
    public List<ChatMessage> findOfflineMessage(String friendUsername, String meUsername, String unused, String dayNum) {
        // A null or non-numeric dayNum means one day. Example: "3" at noon gives a cutoff of noon
        // three days earlier, formatted by DateUtils.formatMillis and compared with mDatetime.
        int days = 1;
        try {
            days = Integer.parseInt(dayNum);
        } catch (Exception e) {
            days = 1;
        }
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.add(java.util.Calendar.DAY_OF_MONTH, -days);
        String since = DateUtils.formatMillis(calendar.getTime());
        // Rows are matched on meUserName and friendUserName exactly as given and returned oldest
        // first. An empty result becomes null, so callers test for null rather than for an empty
        // list.
        List<ChatMessage> list = ChatServices.getInstance().getChatDatabase().queryList(ChatMessage.class,
                "meUserName=? and friendUserName=? and mDatetime>=?", new String[]{meUsername, friendUsername, since}, "mDatetime", "ASC");
        return list == null || list.isEmpty() ? null : list;
    }

    public List<ChatMessage> queryMessages(String friendUsername, String meUsername, String unused, String dayNum) {
        return findOfflineMessage(friendUsername, meUsername, unused, dayNum);
    }

    /**
     * Saves offline one-to-one messages (unreadCounts[i] belongs to messages[i]), updates the
     * conversation records, then counts the latch down.
     */
    public void saveSingleMessages(List<Message> messages, List<String> unreadCounts, List<?> rawList, CountDownLatch latch,
                                   boolean needUpdateChatBoxList, String empName, String empNo) {
        // The latch is counted down in finally, so a thread waiting on the save batches is
        // released even when saving throws.
        try {
            saveOffline(messages, unreadCounts);
        } finally {
            if (latch != null) {
                latch.countDown();
            }
        }
    }

    public void saveGroupMessages(List<Message> messages, List<String> unreadCounts, CountDownLatch latch,
                                  boolean needUpdateChatBoxList, String empName, String empNo) {
        try {
            // Group batches take the same save path and the same latch handling as one-to-one
            // batches.
            saveOffline(messages, unreadCounts);
        } finally {
            if (latch != null) {
                latch.countDown();
            }
        }
    }

    /** Messages that only complete the history (no unread count, no record change). */
    public void saveSingleExtras(List<Message> messages, String empName, String empNo) {
        saveExtras(messages);
    }

    public void saveGroupExtras(List<Message> messages, String empName, String empNo) {
        saveExtras(messages);
    }

    /**
     * A null list is ignored. Each message is saved on its own, so one bad stanza is logged and
     * the rest are still saved.
     */
    private void saveExtras(List<Message> messages) {
        if (messages == null) {
            return;
        }
        for (Message message : messages) {
            try {
                ChatMessage chatMessage = toChatMessage(null, message);
                // Recalls are neither stored here nor applied to existing rows; only saveOffline
                // applies them.
                if (chatMessage.getMessageType() != MessageType.MESSAGE_TYPE_BACK.value()) {
                    ChatServices.getInstance().getChatDatabase().save(chatMessage);
                }
            } catch (Exception e) {
                DebugLog.logErrorDefault("smack===offline extra not saved: " + e);
            }
        }
    }

    /**
     * A null list is ignored. Per-message failures are logged and skipped, and records are written
     * only after the whole list has been processed.
     */
    private void saveOffline(List<Message> messages, List<String> unreadCounts) {
        if (messages == null) {
            return;
        }
        List<ChatRecord> newRecords = new ArrayList<>();
        List<ChatRecord> changedRecords = new ArrayList<>();
        for (int i = 0; i < messages.size(); i++) {
            try {
                ChatMessage chatMessage = toChatMessage(null, messages.get(i));
                // A recall is never stored itself. Stored rows with the same user, friend and send
                // time are switched to the recall type, and the loop moves on without touching any
                // record.
                if (chatMessage.getMessageType() == MessageType.MESSAGE_TYPE_BACK.value()) {
                    // recall: the message with that send time becomes a recalled one
                    List<ChatMessage> originals = ChatServices.getInstance().getChatDatabase().queryList(ChatMessage.class,
                            "meUserName=? and friendUserName=? and sendTime=?",
                            new String[]{chatMessage.getMeUsername(), chatMessage.getFriendUsername(), chatMessage.getmSendTime()}, null, null);
                    for (ChatMessage original : originals) {
                        original.setMessageType(MessageType.MESSAGE_TYPE_BACK.value());
                        ChatServices.getInstance().getChatDatabase().update(original);
                    }
                    continue;
                }
                // A save result of -1 is taken as not stored, and such a message leaves the
                // conversation records alone.
                if (ChatServices.getInstance().getChatDatabase().save(chatMessage) == -1) {
                    continue;
                }
                // Counts pair with messages by index. With three messages and counts ["2", ""],
                // message 0 gets "2", message 1's empty string becomes "0", and message 2, beyond
                // the list, gets "0".
                String count = unreadCounts != null && i < unreadCounts.size() ? unreadCounts.get(i) : "0";
                if (TextUtils.isEmpty(count)) {
                    count = "0";
                }
                ChatRecord known = null;
                // Only newRecords is searched, and the last record with the friend's name wins. A
                // friend not found there goes to ChatRecordHelper.updateRecordOffline with both
                // lists each time it appears.
                for (ChatRecord record : newRecords) {
                    if (TextUtils.equals(record.getFriendUsername(), chatMessage.getFriendUsername())) {
                        known = record;
                    }
                }
                if (known == null) {
                    ChatRecordHelper.updateRecordOffline(chatMessage, count, newRecords, changedRecords);
                } else {
                    // For a friend already in newRecords, a later message overwrites that record's
                    // time, send time and last message in memory. Its unread count is not used on
                    // this path.
                    known.setChatTime(chatMessage.getDatetime());
                    known.setmSendTime(chatMessage.getmSendTime());
                    known.setLastMessage(chatMessage.getMessageType(), chatMessage.getContent());
                }
            } catch (Exception e) {
                DebugLog.logErrorDefault("smack===offline message not saved: " + e);
            }
        }
        // All collected records, new and changed alike, are written once at the end through
        // update.
        for (ChatRecord record : newRecords) {
            ChatServices.getInstance().getChatDatabase().update(record);
        }
        for (ChatRecord record : changedRecords) {
            ChatServices.getInstance().getChatDatabase().update(record);
        }
    }
}
