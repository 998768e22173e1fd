package app.chat.invite;

/**
 * Chat session state shared by the screens: the tag of the chat screen currently shown ("" when
 * none).
 */
public class XmppSession {
    public static String activeTag = "";
}
