/*
 * Static helpers that put the app's message fields on Smack messages and send them, read custom
 * vCard fields, and answer roster questions. The field getters and setters work through the
 * MsgExtension attached to a Message. buildMessage creates a message with that extension filled
 * from its arguments. The send overloads choose which fields to fill by argument count, set the
 * stanza type, and hand the message to a Chat or MultiUserChat. The static companyId is shared
 * state read by buildMessage, so it must be set before sending if ids are to carry the prefix.
 */
package com.zentaria.dallas_core.smack;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.roster.packet.RosterPacket;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

/**
 * The members the code expects on Smack's Message, Chat, MultiUserChat, VCard and Roster beyond
 * stock Smack 4.1.9. Message fields travel in {@link MsgExtension}; vCard fields are vCard
 * fields of their own (getField/setField). Call as SmackExt.getBodyType(message),
 * SmackExt.sendMessageText(chat, ...same arguments...), SmackExt.getEnname(vCard), ...
 *
 * Send argument lists (by count, after the chat):
 *   9: body, bodyType, moreMsg, imgBody, imgCompress, time, timeBody, sendTime, jsonMsg
 *   8: body, bodyType, moreMsg, imgBody, time, timeBody, sendTime, jsonMsg
 *   7: body, bodyType, moreMsg, imgBody, time, timeBody, sendTime
 *   6: body, bodyType, moreMsg, fileBody, sendTime, jsonMsg
 * Every send returns the Message it sent (its stanza id is the message id).
 */
public class SmackExt {

    static {
        // Calling register also initialises MsgExtension, whose static block registers the same
        // provider, so stanzas parsed once SmackExt is loaded come back as MsgExtension rather
        // than a generic element.
        MsgExtension.register();
    }

    /** The company id of the logged-in user (MessageFragment sets it from the register info); prefixes new stanza ids. */
    public static String companyId;

    // ---------------------------------------------------------------- Message fields

    private static String field(Message message, String name) {
        // Returns null when the message has no msgext element or the field was never set.
        MsgExtension ext = MsgExtension.from(message);
        // A generic element parsed before registration is read through the copy that from()
        // builds.
        return ext == null ? null : ext.get(name);
    }

    /**
     * Each getter returns the raw text of one field; values such as bodyType stay strings and are
     * not checked here.
     */
    public static String getBodyType(Message message) {
        return field(message, MsgExtension.BODY_TYPE);
    }

    public static String getMoreMsg(Message message) {
        return field(message, MsgExtension.MORE_MSG);
    }

    public static String getImgBody(Message message) {
        return field(message, MsgExtension.IMG_BODY);
    }

    public static String getImgCompress(Message message) {
        return field(message, MsgExtension.IMG_COMPRESS);
    }

    public static String getTime(Message message) {
        return field(message, MsgExtension.TIME);
    }

    public static String getTimeBody(Message message) {
        return field(message, MsgExtension.TIME_BODY);
    }

    public static String getFileBody(Message message) {
        return field(message, MsgExtension.FILE_BODY);
    }

    public static String getSendTime(Message message) {
        return field(message, MsgExtension.SEND_TIME);
    }

    public static String getJsonMsg(Message message) {
        return field(message, MsgExtension.JSON_MSG);
    }

    public static String getWalkieTalkie(Message message) {
        return field(message, MsgExtension.WALKIE_TALKIE);
    }

    public static String getNotifyStatus(Message message) {
        return field(message, MsgExtension.NOTIFY_STATUS);
    }

    public static String getEncodeFlag(Message message) {
        return field(message, MsgExtension.ENCODE_FLAG);
    }

    /**
     * Each setter goes through setField, so it adds the extension when it is missing, and a null
     * value removes the field instead of writing an empty element.
     */
    public static void setBodyType(Message message, String value) {
        setField(message, MsgExtension.BODY_TYPE, value);
    }

    public static void setMoreMsg(Message message, String value) {
        setField(message, MsgExtension.MORE_MSG, value);
    }

    public static void setImgBody(Message message, String value) {
        setField(message, MsgExtension.IMG_BODY, value);
    }

    public static void setImgCompress(Message message, String value) {
        setField(message, MsgExtension.IMG_COMPRESS, value);
    }

    public static void setTime(Message message, String value) {
        setField(message, MsgExtension.TIME, value);
    }

    public static void setTimeBody(Message message, String value) {
        setField(message, MsgExtension.TIME_BODY, value);
    }

    public static void setFileBody(Message message, String value) {
        setField(message, MsgExtension.FILE_BODY, value);
    }

    public static void setSendTime(Message message, String value) {
        setField(message, MsgExtension.SEND_TIME, value);
    }

    public static void setJsonMsg(Message message, String value) {
        setField(message, MsgExtension.JSON_MSG, value);
    }

    public static void setWalkieTalkie(Message message, String value) {
        setField(message, MsgExtension.WALKIE_TALKIE, value);
    }

    public static void setNotifyStatus(Message message, String value) {
        setField(message, MsgExtension.NOTIFY_STATUS, value);
    }

    public static void setEncodeFlag(Message message, String value) {
        setField(message, MsgExtension.ENCODE_FLAG, value);
    }

    /** Sets (or replaces) one extension field of an outgoing message. */
    public static void setField(Message message, String name, String value) {
        MsgExtension ext = MsgExtension.from(message);
        // With no extension yet, a new one is attached before the value is stored.
        if (ext == null) {
            ext = new MsgExtension();
            message.addExtension(ext);
        } else if (message.getExtension(MsgExtension.ELEMENT, MsgExtension.NAMESPACE) != ext) {
            // from() returns a fresh copy when the stanza holds a generic element, and the
            // identity check above spots that case. The copy then replaces the generic element so
            // the new value is serialized. When the stanza already holds this MsgExtension, the
            // value is set in place.
            message.removeExtension(MsgExtension.ELEMENT, MsgExtension.NAMESPACE);
            message.addExtension(ext);
        }
        ext.set(name, value);
    }

    /** Builds a chat message carrying the extension fields (null fields are left out). */
    public static Message buildMessage(String body, String bodyType, String moreMsg, String imgBody, String imgCompress,
                                       String time, String timeBody, String fileBody, String sendTime, String jsonMsg) {
        Message message = new Message();
        // With companyId "42" the id becomes "42-" followed by a fresh random id. A null or empty
        // companyId keeps whatever id the new Message already has.
        if (companyId != null && !companyId.isEmpty()) {
            message.setStanzaId(companyId + "-" + org.jivesoftware.smack.packet.id.StanzaIdUtil.newStanzaId());
        }
        message.setBody(body);
        // Null arguments leave their fields out; the set fields are written in this order, so
        // bodyType comes first whenever it is present.
        MsgExtension ext = new MsgExtension()
                .set(MsgExtension.BODY_TYPE, bodyType)
                .set(MsgExtension.MORE_MSG, moreMsg)
                .set(MsgExtension.IMG_BODY, imgBody)
                .set(MsgExtension.IMG_COMPRESS, imgCompress)
                .set(MsgExtension.TIME, time)
                .set(MsgExtension.TIME_BODY, timeBody)
                .set(MsgExtension.FILE_BODY, fileBody)
                .set(MsgExtension.SEND_TIME, sendTime)
                .set(MsgExtension.JSON_MSG, jsonMsg);
        message.addExtension(ext);
        return message;
    }

    // ---------------------------------------------------------------- one-to-one sends

    public static Message send(Chat chat, Message message) throws SmackException.NotConnectedException {
        // The type is forced to chat, overwriting any type the caller set, and a
        // NotConnectedException from chat.sendMessage is passed on to the caller.
        message.setType(Message.Type.chat);
        chat.sendMessage(message);
        return message;
    }

    public static Message sendMessage(Chat chat, String body, String bodyType, String moreMsg, String imgBody, String imgCompress,
                                      String time, String timeBody, String sendTime, String jsonMsg) throws SmackException.NotConnectedException {
        // Every one-to-one overload takes only String arguments after the chat, so Java picks one
        // by argument count alone. This one fills every image and text field and leaves fileBody
        // out.
        return send(chat, buildMessage(body, bodyType, moreMsg, imgBody, imgCompress, time, timeBody, null, sendTime, jsonMsg));
    }

    public static Message sendMessage(Chat chat, String body, String bodyType, String moreMsg, String imgBody,
                                      String time, String timeBody, String sendTime, String jsonMsg) throws SmackException.NotConnectedException {
        // imgCompress is passed as null, so that field is left out.
        return send(chat, buildMessage(body, bodyType, moreMsg, imgBody, null, time, timeBody, null, sendTime, jsonMsg));
    }

    public static Message sendMessage(Chat chat, String body, String bodyType, String moreMsg, String imgBody,
                                      String time, String timeBody, String sendTime) throws SmackException.NotConnectedException {
        // Neither imgCompress nor jsonMsg is written.
        return send(chat, buildMessage(body, bodyType, moreMsg, imgBody, null, time, timeBody, null, sendTime, null));
    }

    public static Message sendMessage(Chat chat, String body, String bodyType, String moreMsg, String fileBody,
                                      String sendTime, String jsonMsg) throws SmackException.NotConnectedException {
        // The four image and duration fields are null here; the fourth argument lands in fileBody,
        // not in imgBody.
        return send(chat, buildMessage(body, bodyType, moreMsg, null, null, null, null, fileBody, sendTime, jsonMsg));
    }

    public static Message sendMessageText(Chat chat, String body, String bodyType, String moreMsg, String imgBody,
                                          String time, String timeBody, String sendTime, String jsonMsg) throws SmackException.NotConnectedException {
        // The text and voice variants add nothing of their own. Each builds the same stanza as
        // sendMessage with the same arguments, so the kind of message is carried only by the
        // values passed, such as bodyType.
        return sendMessage(chat, body, bodyType, moreMsg, imgBody, time, timeBody, sendTime, jsonMsg);
    }

    public static Message sendMessageText(Chat chat, String body, String bodyType, String moreMsg, String imgBody,
                                          String time, String timeBody, String sendTime) throws SmackException.NotConnectedException {
        return sendMessage(chat, body, bodyType, moreMsg, imgBody, time, timeBody, sendTime);
    }

    public static Message sendMessageVoice(Chat chat, String body, String bodyType, String moreMsg, String imgBody,
                                           String time, String timeBody, String sendTime, String jsonMsg) throws SmackException.NotConnectedException {
        return sendMessage(chat, body, bodyType, moreMsg, imgBody, time, timeBody, sendTime, jsonMsg);
    }

    public static Message sendMessageVoice(Chat chat, String body, String bodyType, String moreMsg, String imgBody,
                                           String time, String timeBody, String sendTime) throws SmackException.NotConnectedException {
        return sendMessage(chat, body, bodyType, moreMsg, imgBody, time, timeBody, sendTime);
    }

    public static Message sendMessageImage(Chat chat, String body, String bodyType, String moreMsg, String imgBody, String imgCompress,
                                           String time, String timeBody, String sendTime, String jsonMsg) throws SmackException.NotConnectedException {
        return sendMessage(chat, body, bodyType, moreMsg, imgBody, imgCompress, time, timeBody, sendTime, jsonMsg);
    }

    /** Image without jsonMsg: body, bodyType, moreMsg, imgBody, imgCompress, time, timeBody, sendTime. */
    public static Message sendMessageImage(Chat chat, String body, String bodyType, String moreMsg, String imgBody, String imgCompress,
                                           String time, String timeBody, String sendTime) throws SmackException.NotConnectedException {
        // This is the same as the nine-argument form, with jsonMsg left out.
        return sendMessage(chat, body, bodyType, moreMsg, imgBody, imgCompress, time, timeBody, sendTime, null);
    }

    public static Message sendMessageFile(Chat chat, String body, String bodyType, String moreMsg, String fileBody,
                                          String sendTime, String jsonMsg) throws SmackException.NotConnectedException {
        // This delegates to the six-argument overload, so the fourth argument is stored as
        // fileBody.
        return sendMessage(chat, body, bodyType, moreMsg, fileBody, sendTime, jsonMsg);
    }

    // ---------------------------------------------------------------- group (MUC) sends

    public static Message send(MultiUserChat muc, Message message) throws SmackException.NotConnectedException {
        // The message is addressed to the room JID and typed groupchat before muc.sendMessage, so
        // one built by buildMessage needs no address of its own.
        message.setTo(muc.getRoom());
        message.setType(Message.Type.groupchat);
        muc.sendMessage(message);
        return message;
    }

    public static Message sendMessage(MultiUserChat muc, String body, String bodyType, String moreMsg, String imgBody, String imgCompress,
                                      String time, String timeBody, String sendTime, String jsonMsg) throws SmackException.NotConnectedException {
        // The group overloads mirror the one-to-one ones field for field; they differ only in
        // ending with send(muc, ...).
        return send(muc, buildMessage(body, bodyType, moreMsg, imgBody, imgCompress, time, timeBody, null, sendTime, jsonMsg));
    }

    public static Message sendMessage(MultiUserChat muc, String body, String bodyType, String moreMsg, String imgBody,
                                      String time, String timeBody, String sendTime, String jsonMsg) throws SmackException.NotConnectedException {
        return send(muc, buildMessage(body, bodyType, moreMsg, imgBody, null, time, timeBody, null, sendTime, jsonMsg));
    }

    public static Message sendMessage(MultiUserChat muc, String body, String bodyType, String moreMsg, String imgBody,
                                      String time, String timeBody, String sendTime) throws SmackException.NotConnectedException {
        return send(muc, buildMessage(body, bodyType, moreMsg, imgBody, null, time, timeBody, null, sendTime, null));
    }

    public static Message sendMessage(MultiUserChat muc, String body, String bodyType, String moreMsg, String fileBody,
                                      String sendTime, String jsonMsg) throws SmackException.NotConnectedException {
        // As in the chat form, the fourth argument is fileBody and the image and duration fields
        // stay empty.
        return send(muc, buildMessage(body, bodyType, moreMsg, null, null, null, null, fileBody, sendTime, jsonMsg));
    }

    public static Message sendMessageImage(MultiUserChat muc, String body, String bodyType, String moreMsg, String imgBody, String imgCompress,
                                           String time, String timeBody, String sendTime, String jsonMsg) throws SmackException.NotConnectedException {
        return sendMessage(muc, body, bodyType, moreMsg, imgBody, imgCompress, time, timeBody, sendTime, jsonMsg);
    }

    /** Image without jsonMsg: body, bodyType, moreMsg, imgBody, imgCompress, time, timeBody, sendTime. */
    public static Message sendMessageImage(MultiUserChat muc, String body, String bodyType, String moreMsg, String imgBody, String imgCompress,
                                           String time, String timeBody, String sendTime) throws SmackException.NotConnectedException {
        return sendMessage(muc, body, bodyType, moreMsg, imgBody, imgCompress, time, timeBody, sendTime, null);
    }

    /**
     * Walkie-talkie form: body, bodyType, moreMsg, imgBody, time, timeBody, walkieTalkie, sendTime,
     * jsonMsg, notifyStatus.
     */
    public static Message sendMessage(MultiUserChat muc, String body, String bodyType, String moreMsg, String imgBody,
                                      String time, String timeBody, String walkieTalkie, String sendTime, String jsonMsg,
                                      String notifyStatus) throws SmackException.NotConnectedException {
        // This ten-argument form is told apart from the nine-argument image form by count alone.
        // buildMessage has already attached a MsgExtension, so the two setters below find that
        // instance and append walkieTalkie and notifyStatus after jsonMsg. A null for either one
        // leaves it out.
        Message message = buildMessage(body, bodyType, moreMsg, imgBody, null, time, timeBody, null, sendTime, jsonMsg);
        setWalkieTalkie(message, walkieTalkie);
        setNotifyStatus(message, notifyStatus);
        return send(muc, message);
    }

    public static Message sendMessageFile(MultiUserChat muc, String body, String bodyType, String moreMsg, String fileBody,
                                          String sendTime, String jsonMsg) throws SmackException.NotConnectedException {
        return sendMessage(muc, body, bodyType, moreMsg, fileBody, sendTime, jsonMsg);
    }

    /** MultiUserChat.leave_s(): leaves the room, ignoring a lost connection. */
    public static void leave_s(MultiUserChat muc) {
        try {
            // A null room, or one not joined, makes this a no-op; a NotConnectedException from
            // leave is printed and not rethrown.
            if (muc != null && muc.isJoined()) {
                muc.leave();
            }
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------- vCard fields

    public static final String VCARD_ROLEID = "ROLEID";
    /**
     * Each vCard getter below reads, with VCard.getField, the custom field whose name is exactly
     * one of these strings.
     */
    public static final String VCARD_USERNAME = "USERNAME";
    public static final String VCARD_CHINESENAME = "CHINESENAME";
    public static final String VCARD_ENNAME = "ENNAME";
    public static final String VCARD_USERNO = "USERNO";
    public static final String VCARD_AVATARURL = "AVATARURL";
    public static final String VCARD_CARDINFO = "CARDINFO";
    public static final String VCARD_EMPSEXID = "EMPSEXID";
    public static final String VCARD_HEADSHIPID = "HEADSHIPID";
    public static final String VCARD_HEADSHIPORDER = "HEADSHIPORDER";
    public static final String VCARD_POSTLEVELID = "POSTLEVELID";
    public static final String VCARD_POSTLEVELORDER = "POSTLEVELORDER";

    /**
     * Returns null when the vCard lacks the field; the value is the stored text, not parsed.
     */
    public static String getRoleid(VCard vCard) {
        return vCard.getField(VCARD_ROLEID);
    }

    public static String getUsername(VCard vCard) {
        return vCard.getField(VCARD_USERNAME);
    }

    public static String getChinesename(VCard vCard) {
        return vCard.getField(VCARD_CHINESENAME);
    }

    public static String getEnname(VCard vCard) {
        return vCard.getField(VCARD_ENNAME);
    }

    public static String getUserno(VCard vCard) {
        return vCard.getField(VCARD_USERNO);
    }

    public static String getEmpsexid(VCard vCard) {
        return vCard.getField(VCARD_EMPSEXID);
    }

    public static String getHeadshipid(VCard vCard) {
        return vCard.getField(VCARD_HEADSHIPID);
    }

    public static String getHeadshiporder(VCard vCard) {
        return vCard.getField(VCARD_HEADSHIPORDER);
    }

    public static String getPostlevelid(VCard vCard) {
        return vCard.getField(VCARD_POSTLEVELID);
    }

    public static String getPostlevelorder(VCard vCard) {
        return vCard.getField(VCARD_POSTLEVELORDER);
    }

    // ---------------------------------------------------------------- roster

    /** Roster.hasValidSubscriptionType(entry): subscription to, from or both. */
    public static boolean hasValidSubscriptionType(RosterEntry entry) {
        // This delegates on the entry's subscription type, so entries and raw roster items are
        // judged by the same rule.
        return hasValidSubscriptionType(entry.getType());
    }

    public static boolean hasValidSubscriptionType(RosterPacket.Item item) {
        return hasValidSubscriptionType(item.getItemType());
    }

    public static boolean hasValidSubscriptionType(RosterPacket.ItemType type) {
        // Only both, to and from count; none, remove or a null type give false. For example, an
        // entry of type from passes even though only the contact is subscribed to the user's
        // presence.
        return type == RosterPacket.ItemType.both || type == RosterPacket.ItemType.to || type == RosterPacket.ItemType.from;
    }

    /** RosterEntry.toRosterItem(entry): the entry as a roster item (jid, name, type, status, group names). */
    public static RosterPacket.Item toRosterItem(RosterEntry entry) {
        // Builds a new item from the entry's current values and adds one group name for each group
        // the entry belongs to; later changes to the item do not touch the entry.
        RosterPacket.Item item = new RosterPacket.Item(entry.getUser(), entry.getName());
        item.setItemType(entry.getType());
        item.setItemStatus(entry.getStatus());
        for (org.jivesoftware.smack.roster.RosterGroup group : entry.getGroups()) {
            item.addGroupName(group.getName());
        }
        return item;
    }

    /** roster.sendNextResultOrThrow(iq): sends the roster IQ on the XMPP connection and waits for the server's result. */
    public static org.jivesoftware.smack.packet.IQ sendNextResultOrThrow(org.jivesoftware.smack.roster.Roster roster, org.jivesoftware.smack.packet.IQ iq)
            throws SmackException.NotLoggedInException, SmackException.NoResponseException,
            org.jivesoftware.smack.XMPPException.XMPPErrorException, SmackException.NotConnectedException {
        // The IQ goes over the connection from XmppManager.getInstance().
        org.jivesoftware.smack.XMPPConnection connection = app.chat.invite.XmppManager.getInstance().getConnection();
        // A missing or unauthenticated connection fails early with NotLoggedInException, before
        // anything is sent.
        if (connection == null || !connection.isAuthenticated()) {
            throw new SmackException.NotLoggedInException();
        }
        // The collector is created before the IQ is sent, so a fast reply cannot be missed.
        // nextResultOrThrow waits for the reply matching the stanza id, throwing
        // NoResponseException on timeout and XMPPErrorException on an error result.
        return connection.createPacketCollectorAndSend(iq).nextResultOrThrow();
    }

    /** Roster.isPCAvailable / isAppAvailable / isGlassesAvailable(user): is the user online with that client (resource "pc", "app", "glasses"). */
    public static boolean isPCAvailable(org.jivesoftware.smack.roster.Roster roster, String user) {
        return isResourceAvailable(roster, user, "pc");
    }

    public static boolean isAppAvailable(org.jivesoftware.smack.roster.Roster roster, String user) {
        return isResourceAvailable(roster, user, "app");
    }

    public static boolean isGlassesAvailable(org.jivesoftware.smack.roster.Roster roster, String user) {
        return isResourceAvailable(roster, user, "glasses");
    }

    private static boolean isResourceAvailable(org.jivesoftware.smack.roster.Roster roster, String user, String resource) {
        // Compares the resource part of each available presence's from address with the wanted
        // resource, ignoring case. For example, a presence from alice@host/PC matches
        // isPCAvailable, while one from a bare JID has an empty resource and matches none of the
        // three.
        for (org.jivesoftware.smack.packet.Presence presence : roster.getAvailablePresences(user)) {
            if (resource.equalsIgnoreCase(org.jxmpp.util.XmppStringUtils.parseResource(presence.getFrom()))) {
                return true;
            }
        }
        return false;
    }

    /** StringUtils.cutString(text, length): the text cut to at most length characters (null stays null). */
    public static String cutString(String text, int length) {
        // For example, ("abcdef", 4) gives "abcd" and ("abc", 4) returns "abc" unchanged. The
        // length must not be negative when the text is longer, or substring throws.
        if (text == null || text.length() <= length) {
            return text;
        }
        return text.substring(0, length);
    }

    /** iq.getItemList(): the entity JIDs of a disco#items reply (a room's occupants "room@service/nick"); empty for other IQs. */
    public static java.util.List<String> getItemList(org.jivesoftware.smack.packet.IQ iq) {
        // Returns a new list in the order of the reply's items; a null IQ, or any other IQ type,
        // fails the instanceof check and yields an empty list, never null.
        java.util.List<String> list = new java.util.ArrayList<>();
        if (iq instanceof org.jivesoftware.smackx.disco.packet.DiscoverItems) {
            for (org.jivesoftware.smackx.disco.packet.DiscoverItems.Item item : ((org.jivesoftware.smackx.disco.packet.DiscoverItems) iq).getItems()) {
                list.add(item.getEntityID());
            }
        }
        return list;
    }
}
