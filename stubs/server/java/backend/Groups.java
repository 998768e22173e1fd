// Back-end replacement for the maker's REST back end (own code, written from the app's callers):
// the Funcs of the group chat administration (rooms on prosody, affiliations, notices, join applications) jobs, answered from the store.
// The store's answers come from the handlers of Chat/Extra; this class carries their changes out on the chat host as its
// server side did: group rooms are <RoomId>@conference.<XmppDomain> on prosody, changed by the server administrator
// account ADMIN (stubs/prosody: prosody.cfg.lua admins, registered by start.sh), which owns every room there.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.xdata.Form;

final class Groups {
    /** The chat host's administrator (password the same). */
    static final String ADMIN = "groupadmin";

    private Groups() {
    }

    interface Change {
        void run(Funcs.Req r, JSONObject g) throws Exception;
    }

    static void register(Funcs f, Store st) {
        // the owner dissolves the group (Id or RoomId): the room is destroyed, its occupants are told
        after(f, st, "聊天业务-Muc-deleteMucRoom", true, (r, g) -> room(st, r.p.containsKey("Id") ? r.s("Id") : r.s("RoomId")).destroy(r.s("EmpNo"), null));
        // a member leaves: out of the room (banned and let go, so a later invitation can bring them back)
        after(f, st, "聊天业务-Muc-exitMucRoom", false, (r, g) -> drop(st, r.s("RoomId"), r.s("EmpNo")));
        // members invited (ActType 1: member affiliation) or removed (ActType 2: out of the room)
        after(f, st, "聊天业务-AppMessegeAddressBook-addEmpInMuc", false, (r, g) -> {
            for (String e : r.s("EmpNos").split("[|,;]")) {
                if (e.trim().isEmpty()) {
                    continue;
                }
                if ("2".equals(r.s("ActType"))) {
                    drop(st, r.s("RoomId"), e.trim());
                } else {
                    room(st, r.s("RoomId")).grantMembership(jid(st, e.trim()));
                }
            }
        });
        // the new name is the room's name (its configuration), as the room list of other clients shows it
        after(f, st, "聊天业务-Muc-updateMucRoomName", false, (r, g) -> {
            MultiUserChat muc = room(st, r.s("RoomId"));
            Form answer = muc.getConfigurationForm().createAnswerForm();
            answer.setAnswer("muc#roomconfig_roomname", g.getString("RoomName"));
            muc.sendConfigurationForm(answer);
        });
        // administrators and the owner: the room's affiliations follow the store
        after(f, st, "框架-Muc-addMucAdmin", false, (r, g) -> affiliations(st, g));
        after(f, st, "框架-Muc-delMucAdmin", false, (r, g) -> affiliations(st, g));
        after(f, st, "聊天业务-AppMessegeAddressBook-changeMucAdmin", false, (r, g) -> affiliations(st, g));

        // GroupSettingFragment: the whole arrangement of the room's members in named sections: GroupId "1,2,0" (0 = new),
        // GroupName "A,B,C", EmpNoMember "E1,E2|E3|" (one "|"-separated part a section); owner or administrator only
        f.on("聊天业务-AppRoomGroup-saveRoomGroupMember", r -> {
            JSONObject g = st.group(r.s("RoomId"));
            if (g == null) {
                return Funcs.fail("No such group");
            }
            if ("0".equals(Chat.role(g, r.s("EmpNo")))) {
                return Funcs.fail("Only the owner or an administrator can arrange members");
            }
            String[] ids = r.s("GroupId").split(",", -1);
            String[] names = r.s("GroupName").split(",", -1);
            String[] members = r.s("EmpNoMember").split("\\|", -1);
            JSONArray sections = new JSONArray();
            int next = 1;
            for (String id : ids) {
                next = Math.max(next, id.matches("\\d+") ? Integer.parseInt(id) + 1 : next);
            }
            for (int i = 0; i < names.length; i++) {
                JSONObject sec = new JSONObject(true);
                sec.put("GroupId", i < ids.length && !"0".equals(ids[i]) && !ids[i].isEmpty() ? ids[i] : String.valueOf(next++));
                sec.put("GroupName", names[i]);
                JSONArray ms = new JSONArray();
                for (String e : (i < members.length ? members[i] : "").split(",")) {
                    if (!e.trim().isEmpty()) {
                        ms.add(e.trim().toUpperCase());
                    }
                }
                sec.put("Members", ms);
                sections.add(sec);
            }
            synchronized (st) {
                g.put("Sections", sections);
            }
            return Funcs.ok("Saved");
        });
        // the member lists answer in the saved sections (members not placed yet stay in the first)
        for (String func : new String[]{"聊天业务-AppRoomGroup-getRoomGroupMembers", "聊天业务-AppRoomGroup-getRoomGroupMembe", "AppRoomGroup-getRoomGroupMembers2"}) {
            Funcs.Handler answer = f.handler(func);
            f.on(func, r -> {
                JSONObject o = answer.run(r);
                JSONObject g = st.group(r.s("RoomId"));
                if ("1".equals(o.getString("IsOK")) && g != null && g.getJSONArray("Sections") != null) {
                    o.put("list", sections(g.getJSONArray("Sections"), o.getJSONArray("List2")));
                }
                return o;
            });
        }
    }

    private static JSONArray sections(JSONArray saved, JSONArray all) {
        JSONArray out = new JSONArray();
        java.util.Set<String> placed = new java.util.HashSet<>();
        for (Object o : saved) {
            JSONObject s = (JSONObject) o;
            JSONObject sec = new JSONObject(true);
            sec.put("GroupId", s.getString("GroupId"));
            sec.put("NatureName", s.getString("GroupName"));
            sec.put("chuDeptName", s.getString("GroupName"));
            sec.put("groupType", "1");
            JSONArray ms = new JSONArray();
            for (Object m : all) {
                if (Store.contains(s.getJSONArray("Members"), ((JSONObject) m).getString("empNo"))) {
                    ms.add(m);
                    placed.add(((JSONObject) m).getString("empNo"));
                }
            }
            sec.put("list", ms);
            out.add(sec);
        }
        for (Object m : all) {
            if (!placed.contains(((JSONObject) m).getString("empNo")) && !out.isEmpty()) {
                out.getJSONObject(0).getJSONArray("list").add(m);
            }
        }
        return out;
    }

    /**
     * Registers func again: the handler registered before answers; when it answers IsOK "1" the change is made on the
     * chat host (g: the group as the store holds it afterwards, or as it was before when before is true). A chat host
     * that cannot be reached leaves the store's answer as it is.
     */
    private static void after(Funcs f, Store st, String func, boolean before, Change change) {
        Funcs.Handler answer = f.handler(func);
        f.on(func, r -> {
            String id = r.p.containsKey("RoomId") ? r.s("RoomId") : r.s("Id");
            JSONObject g = before ? st.group(id) : null;
            JSONObject o = answer.run(r);
            if ("1".equals(o.getString("IsOK"))) {
                try {
                    change.run(r, before ? g : st.group(id));
                } catch (Exception e) {
                    System.err.println("backend: " + func + " on the chat host: " + e);
                }
            }
            return o;
        });
    }

    private static void affiliations(Store st, JSONObject g) throws Exception {
        MultiUserChat muc = room(st, g.getString("RoomId"));
        for (String e : Handlers.strings(g.getJSONArray("Members"))) {
            String role = Chat.role(g, e);
            if ("1".equals(role)) {
                muc.grantOwnership(jid(st, e));
            } else if ("2".equals(role)) {
                muc.grantAdmin(jid(st, e));
            } else {
                muc.grantMembership(jid(st, e));
            }
        }
    }

    /** Takes a user out of the room: the ban ends their session there, the following "none" lets them be invited again. */
    private static void drop(Store st, String roomId, String empNo) throws Exception {
        MultiUserChat muc = room(st, roomId);
        muc.banUser(jid(st, empNo), null);
        muc.revokeMembership(jid(st, empNo));
    }

    private static String jid(Store st, String empNo) {
        return empNo.toLowerCase() + "@" + st.homeSettings.getString(Chat.XMPP_DOMAIN_KEY);
    }

    private static MultiUserChat room(Store st, String roomId) throws Exception {
        String id = roomId.contains("@") ? roomId.substring(0, roomId.indexOf('@')) : roomId;
        return MultiUserChatManager.getInstanceFor(admin(st)).getMultiUserChat(id + "@conference." + st.homeSettings.getString(Chat.XMPP_DOMAIN_KEY));
    }

    private static XMPPTCPConnection admin;

    /** The administrator's connection to the chat host of the home settings (made at first use, again when it dropped). */
    private static synchronized XMPPTCPConnection admin(Store st) throws Exception {
        if (admin == null || !admin.isAuthenticated()) {
            if (admin != null) {
                admin.disconnect();
            }
            admin = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                    .setHost(st.homeSettings.getString("XmppServerIp"))
                    .setPort(Integer.parseInt(st.homeSettings.getString("XmppServerPort")))
                    .setServiceName(st.homeSettings.getString(Chat.XMPP_DOMAIN_KEY)).setResource("backend")
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
            admin.connect();
            admin.login(ADMIN, ADMIN);
        }
        return admin;
    }
}
