// Back-end replacement for the maker's REST back end (own code, written from the app's callers):
// the Funcs of the forward, search and chat history jobs, answered from the store.
// The server-side message copies (roaming messages) are the chat host's archive:
// prosody's mod_mam (XEP-0313), read as the user (the replacement seeded the chat accounts and their passwords).
package backend;

import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.StanzaExtensionFilter;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.provider.ExtensionElementProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static backend.Funcs.fail;
import static backend.Funcs.list;

final class Records {
    private static final String MAM = "urn:xmpp:mam:2";

    private Records() {
    }

    static void register(Funcs f, Store st) {
        // IndustryCheckMessageFragment / CheckOfflineMsgFragment: EmpNo, FriendsEmpNo, DayNum, ClientType
        // -> List of {Stanza, CreateDt}: the one-to-one messages of the last DayNum days, oldest first
        f.on("框架-Message-getSomsgUtcSync", r -> {
            int days;
            try {
                days = Integer.parseInt(r.s("DayNum"));
            } catch (NumberFormatException e) {
                return fail("DayNum must be a number");
            }
            if (r.s("EmpNo").isEmpty() || r.s("FriendsEmpNo").isEmpty()) {
                return fail("EmpNo and FriendsEmpNo are required");
            }
            Date start = new Date(System.currentTimeMillis() - days * 86_400_000L);
            try {
                return list("", archive(st, r.s("EmpNo"), null, r.s("FriendsEmpNo").toLowerCase() + "@" + domain(st), start, null));
            } catch (Exception e) {
                return fail("Message archive not reachable: " + e.getMessage());
            }
        });
    }

    private static String domain(Store st) {
        String d = st.homeSettings.getString("XmppDomain");
        return d == null || d.isEmpty() ? "chat.example" : d;
    }

    /**
     * The archived messages of the user (lower-cased EmpNo, password the same, as seeded), from the user's archive
     * or a room's (room JID), optionally with one peer and from a start time; each as {Stanza, CreateDt}.
     */
    static List<JSONObject> archive(Store st, String empNo, String room, String with, Date start, Date end) throws Exception {
        ProviderManager.addExtensionProvider("result", MAM, new ResultProvider());
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setHost(st.homeSettings.getString("XmppServerIp")).setPort(Integer.parseInt(st.homeSettings.getString("XmppServerPort")))
                .setServiceName(domain(st)).setResource("archive-" + java.util.UUID.randomUUID()) // its own: fetches run side by side
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setSendPresence(false) // not available: prosody keeps the messages sent while the user was away for the app's own login
                .build());
        c.connect();
        try {
            c.login(empNo.toLowerCase(), empNo.toLowerCase());
            Query q = new Query(with, start, end);
            if (room != null) {
                q.setTo(room);
            }
            PacketCollector results = c.createPacketCollector(new StanzaExtensionFilter("result", MAM));
            c.createPacketCollectorAndSend(q).nextResultOrThrow();
            List<JSONObject> out = new ArrayList<>();
            Stanza s;
            while ((s = results.pollResult()) != null) {
                Result res = s.getExtension("result", MAM);
                JSONObject m = new JSONObject(true);
                m.put("Stanza", res.message);
                m.put("CreateDt", res.stamp);
                out.add(m);
            }
            results.cancel();
            return out;
        } finally {
            c.disconnect();
        }
    }

    private static String iso(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    /** The archive query (XEP-0313) with its data-form filter. */
    private static final class Query extends IQ {
        private final String with;
        private final Date start;
        private final Date end;

        Query(String with, Date start, Date end) {
            super("query", MAM);
            this.with = with;
            this.start = start;
            this.end = end;
            setType(Type.set);
        }

        @Override
        protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
            xml.rightAngleBracket();
            xml.append("<x xmlns='jabber:x:data' type='submit'><field var='FORM_TYPE' type='hidden'><value>").append(MAM).append("</value></field>");
            field(xml, "with", with);
            field(xml, "start", start == null ? null : iso(start));
            field(xml, "end", end == null ? null : iso(end));
            xml.append("</x><set xmlns='http://jabber.org/protocol/rsm'><max>500</max></set>");
            return xml;
        }

        private static void field(IQChildElementXmlStringBuilder xml, String var, String value) {
            if (value != null) {
                xml.append("<field var='").append(var).append("'><value>").append(value).append("</value></field>");
            }
        }
    }

    /** One archived message: the forwarded stanza's XML and its delay stamp. */
    private static final class Result implements ExtensionElement {
        String message;
        String stamp = "";

        @Override
        public String getElementName() {
            return "result";
        }

        @Override
        public String getNamespace() {
            return MAM;
        }

        @Override
        public CharSequence toXML() {
            return "<result xmlns='" + MAM + "'/>";
        }
    }

    private static final class ResultProvider extends ExtensionElementProvider<Result> {
        @Override
        public Result parse(XmlPullParser parser, int initialDepth) throws org.xmlpull.v1.XmlPullParserException, java.io.IOException {
            Result r = new Result();
            while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == initialDepth)) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("delay".equals(parser.getName())) {
                    r.stamp = parser.getAttributeValue("", "stamp");
                } else if ("message".equals(parser.getName())) {
                    r.message = PacketParserUtils.parseElement(parser, true).toString();
                }
            }
            return r;
        }
    }
}
