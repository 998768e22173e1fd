/*
 * Carries a chat message's custom fields as one XMPP stanza extension: an insertion-ordered map of
 * names to text. toXML writes each entry as a child element inside the msgext element, and the
 * nested Provider reads them back. Loading the class registers that provider with ProviderManager,
 * so stanzas parsed afterwards hold a MsgExtension. from() also accepts the generic element Smack
 * builds when parsing happened before registration, copying its values into a new, detached
 * instance.
 */
package com.zentaria.dallas_core.smack;

import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.XmlStringBuilder;
import org.xmlpull.v1.XmlPullParser;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The chat message's own fields, carried in every chat/MUC message stanza as
 * {@code <msgext xmlns="urn:zentaria:chat:msgext"><bodyType>0</bodyType><moreMsg>…</moreMsg>…</msgext>}
 * (one child element per set field, text escaped). Fields: bodyType, moreMsg, imgBody,
 * imgCompress, time, timeBody, fileBody, sendTime, jsonMsg, walkieTalkie, notifyStatus, encodeFlag.
 */
public class MsgExtension implements ExtensionElement {

    public static final String ELEMENT = "msgext";
    public static final String NAMESPACE = "urn:zentaria:chat:msgext";

    public static final String BODY_TYPE = "bodyType";
    public static final String MORE_MSG = "moreMsg";
    public static final String IMG_BODY = "imgBody";
    public static final String IMG_COMPRESS = "imgCompress";
    public static final String TIME = "time";
    public static final String TIME_BODY = "timeBody";
    public static final String FILE_BODY = "fileBody";
    public static final String SEND_TIME = "sendTime";
    public static final String JSON_MSG = "jsonMsg";
    public static final String WALKIE_TALKIE = "walkieTalkie";
    public static final String NOTIFY_STATUS = "notifyStatus";
    public static final String ENCODE_FLAG = "encodeFlag";

    /**
     * Holds at most one value per name and never a null value; the LinkedHashMap order sets the
     * child order in toXML, and overwriting an existing name keeps its first position.
     */
    private final Map<String, String> fields = new LinkedHashMap<>();

    static {
        register();
    }

    /** Registers the provider so that received (and parsed) stanzas carry the extension. */
    public static void register() {
        ProviderManager.addExtensionProvider(ELEMENT, NAMESPACE, new Provider());
    }

    /** The extension of a stanza, or null. */
    public static MsgExtension from(Stanza stanza) {
        if (stanza == null) {
            return null;
        }
        ExtensionElement ext = stanza.getExtension(ELEMENT, NAMESPACE);
        if (ext instanceof MsgExtension) {
            return (MsgExtension) ext;
        }
        // The copy is not attached to the stanza, so writes to it are lost unless the caller puts
        // it on the stanza, as SmackExt.setField does.
        if (ext instanceof org.jivesoftware.smack.packet.DefaultExtensionElement) {
            // parsed before the provider was registered
            org.jivesoftware.smack.packet.DefaultExtensionElement def = (org.jivesoftware.smack.packet.DefaultExtensionElement) ext;
            MsgExtension result = new MsgExtension();
            for (String name : def.getNames()) {
                result.set(name, def.getValue(name));
            }
            return result;
        }
        return null;
    }

    public String get(String name) {
        return fields.get(name);
    }

    /** A null value leaves the field out. */
    public MsgExtension set(String name, String value) {
        // An empty string is kept, and toXML writes it as an empty child element.
        if (value == null) {
            fields.remove(name);
        } else {
            fields.put(name, value);
        }
        return this;
    }

    /**
     * This is the live map, so changes made through it show up in the next toXML.
     */
    public Map<String, String> getFields() {
        return fields;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public XmlStringBuilder toXML() {
        // This opens the element with its namespace; with no fields the result is an empty msgext
        // element.
        XmlStringBuilder xml = new XmlStringBuilder(this);
        xml.rightAngleBracket();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            xml.element(e.getKey(), e.getValue());
        }
        xml.closeElement(this);
        return xml;
    }

    public static class Provider extends ExtensionElementProvider<MsgExtension> {
        @Override
        public MsgExtension parse(XmlPullParser parser, int initialDepth) throws org.xmlpull.v1.XmlPullParserException, java.io.IOException {
            MsgExtension ext = new MsgExtension();
            // nextText takes each child's text and stops on that child's end tag; the end tag at
            // initialDepth is the closing msgext. For <bodyType>0</bodyType> the map gets
            // bodyType=0, and a repeated child name keeps its last value.
            while (true) {
                int event = parser.next();
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    ext.set(name, parser.nextText());
                } else if (event == XmlPullParser.END_TAG && parser.getDepth() == initialDepth) {
                    break;
                } else if (event == XmlPullParser.END_DOCUMENT) {
                    // This stops on truncated input instead of reading past the end.
                    break;
                }
            }
            return ext;
        }
    }
}
