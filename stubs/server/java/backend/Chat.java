// Back-end replacement for the maker's REST back end (own code, written from the app's callers):
// the address book, friends, groups (rooms), notices, shield list and sensitive words
// Funcs of the chat screens (app.chat.ui.*, com.zentaria.dallas_mo.message.*), answered from the store.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Funcs.fail;
import static backend.Funcs.list;
import static backend.Funcs.ok;

/**
 * Holds no state of its own: every handler reads and changes the shared Store passed to register.
 * Writes, and scans of the Store's collections, are done while holding the Store's own monitor.
 */
final class Chat {
    private Chat() {
    }

    static final String XMPP_DOMAIN_KEY = "XmppDomain";

    /**
     * Binds each handler to its Func name on f. A handler gets the request r and reads its
     * parameters with r.s(name), or tests for them with r.p.containsKey. It returns the reply
     * object built by ok, fail or list. Aliases registered with dispatchAs reuse another name's
     * handler on the same request.
     */
    static void register(Funcs f, Store st) {
        // EnterpriseAddressBookFragment / SourceFavorite: EmpNo, DeptCode ("" = the user's department) ->
        // GetOrganizationBean: List = department path and sub-departments (Id, Name), List2 = people of the subtree
        f.on("框架-AppMessegeAddressBook-GetOrganization", r -> {
            // An unknown caller ends the call before any department lookup, because the
            // empty-DeptCode case below needs the caller's own DeptCode.
            JSONObject me = st.account(r.s("EmpNo"));
            if (me == null) {
                return fail("Unknown EmpNo");
            }
            String code = r.s("DeptCode").isEmpty() ? me.getString("DeptCode") : r.s("DeptCode");
            if (st.department(code) == null) {
                return fail("No such department");
            }
            // List is built in two parts. The first is the path that st.path gives for the chosen
            // department. The second is that department's direct children, found by matching
            // ParentCode. Grandchildren are not listed, but their people are, because they fall in
            // the subtree.
            JSONArray depts = new JSONArray();
            for (JSONObject d : st.path(code)) {
                depts.add(dept(d));
            }
            // The scans of departments and accounts hold the Store lock so that no handler can
            // change those collections while they are being iterated.
            synchronized (st) {
                for (JSONObject d : st.departments) {
                    if (code.equals(d.getString("ParentCode"))) {
                        depts.add(dept(d));
                    }
                }
            }
            JSONArray people = new JSONArray();
            List<String> tree = st.subtree(code);
            synchronized (st) {
                for (JSONObject a : st.accounts.values()) {
                    // Only accounts flagged Registered are listed, and only those whose DeptCode
                    // is in the subtree of the chosen department, the department itself included.
                    if (tree.contains(a.getString("DeptCode")) && a.getBooleanValue("Registered")) {
                        JSONObject p = person(st, me, a);
                        p.put("SubDept", st.department(a.getString("DeptCode")).getString("DeptName"));
                        p.put("TitleCode", a.getString("Title") == null ? "" : a.getString("Title"));
                        people.add(p);
                    }
                }
            }
            JSONObject o = list("", depts);
            o.put("List2", people);
            o.put("DefaultDeptCode", me.getString("DeptCode"));
            o.put("DialogType", "0");
            o.put("ServerIP", st.homeSettings.getString("XmppServerIp"));
            return o;
        });
        // OfflineDataService (start-up catch-up): EmpNo, ClientType, OffineDate (UTC ISO 8601) -> List of {Sender, UnreadNum,
        // SendTime, Stanza}: the one-to-one messages others sent the user since then (prosody's archive, oldest first;
        // UnreadNum = that sender's count), List2 empty. Copies prosody already delivered are ignored by the app (same id).
        f.on("框架-Message-getSingleOfflineMsgUtc2", r -> {
            java.util.Date since;
            try {
                // Instant.parse accepts only ISO 8601 instants in UTC with a trailing Z. Any other
                // text throws, and that is turned into a fail reply instead of a 500.
                since = java.util.Date.from(java.time.Instant.parse(r.s("OffineDate")));
            } catch (RuntimeException e) {
                return fail("OffineDate must be an ISO 8601 UTC time");
            }
            // The trailing "@" lets the comparison below match the whole local part of the
            // sender's JID, so a sender whose number merely starts with the caller's number is not
            // taken for the caller.
            String me = r.s("EmpNo").toLowerCase() + "@";
            List<JSONObject> got;
            try {
                // The archive asked for is the caller's own, from the given time on, with the
                // other filters left null. Any failure to reach it is answered with fail instead
                // of an empty list.
                got = Records.archive(st, r.s("EmpNo"), null, null, since, null);
            } catch (Exception e) {
                return fail("Message archive not reachable: " + e.getMessage());
            }
            JSONArray out = new JSONArray();
            java.util.Map<String, Integer> counts = new java.util.HashMap<>();
            // Captures the local part of the stanza's from attribute, in single or double quotes.
            // For from='e1001@host/res' it gives "e1001".
            java.util.regex.Pattern from = java.util.regex.Pattern.compile("from=[\"']([^@\"']+)@");
            for (JSONObject m : got) {
                java.util.regex.Matcher who = from.matcher(m.getString("Stanza"));
                // A row is kept only when it has a readable sender, that sender is not the caller
                // (case ignored), and the stanza carries a body. This drops the caller's own
                // copies and stanzas with no text.
                if (who.find() && !(who.group(1) + "@").equalsIgnoreCase(me) && m.getString("Stanza").contains("<body")) {
                    JSONObject o = new JSONObject(true);
                    o.put("Sender", who.group(1));
                    o.put("SendTime", m.getString("CreateDt"));
                    o.put("Stanza", m.getString("Stanza"));
                    out.add(o);
                    counts.merge(who.group(1), 1, Integer::sum);
                }
            }
            // This second pass is needed because a sender's count is known only after all messages
            // are read. Every row of one sender gets the same total: three messages from e1001
            // give three rows, each with UnreadNum "3".
            for (Object o : out) {
                ((JSONObject) o).put("UnreadNum", String.valueOf(counts.get(((JSONObject) o).getString("Sender"))));
            }
            JSONObject o = list("", out);
            o.put("List2", new JSONArray());
            return o;
        });
        // OfflineDataService (start-up catch-up): EmpNo, OffineDate (as DateUtils.normalizeIsoDateTime writes it: "yyyy/MM/dd HH:mm:ss"
        // at UTC+8) -> List of {Stanza, UnreadNum}: the messages others sent since then to the rooms of EmpNo's groups (each room's
        // archive, oldest first; UnreadNum = that room's count), List2 (copies that only complete the history) empty.
        f.on("聊天业务-Message-getGroupOfflineMsg2", r -> {
            java.util.Date since;
            try {
                // The time is read as a local date-time and then placed at a fixed +8 hour offset.
                // For example, "2000/01/01 08:00:00" becomes midnight UTC. A bad format gives a
                // fail reply.
                since = java.util.Date.from(java.time.LocalDateTime.parse(r.s("OffineDate"), java.time.format.DateTimeFormatter
                        .ofPattern("yyyy/MM/dd HH:mm:ss")).toInstant(java.time.ZoneOffset.ofHours(8)));
            } catch (RuntimeException e) {
                return fail("OffineDate must be yyyy/MM/dd HH:mm:ss (UTC+8)");
            }
            JSONArray out = new JSONArray();
            // Takes the text between <moreMsg> and the first comma or "<" as the sender's EmpNo.
            java.util.regex.Pattern sender = java.util.regex.Pattern.compile("<moreMsg>([^,<]*)");
            // Each of the caller's groups is read from its own room archive. The rows of one room
            // are added in archive order, after the rows of rooms handled earlier.
            for (JSONObject g : st.groupsOf(r.s("EmpNo"))) {
                String room = g.getString("RoomId");
                List<JSONObject> got;
                try {
                    // The catch clauses keep this order: the specific XMPP error must come before
                    // the general Exception, which ends the whole call with fail.
                    got = Records.archive(st, r.s("EmpNo"), room + "@conference." + st.homeSettings.getString(XMPP_DOMAIN_KEY), null, since, null);
                } catch (org.jivesoftware.smack.XMPPException.XMPPErrorException e) {
                    continue; // the group's room is not on the chat host (yet)
                } catch (Exception e) {
                    return fail("Message archive not reachable: " + e.getMessage());
                }
                JSONArray ofRoom = new JSONArray();
                for (JSONObject m : got) {
                    java.util.regex.Matcher who = sender.matcher(m.getString("Stanza"));
                    // The caller's own messages are skipped. A message with a body but no
                    // <moreMsg> sender is kept, because the find() fails.
                    if (m.getString("Stanza").contains("<body") && !(who.find() && who.group(1).equalsIgnoreCase(r.s("EmpNo")))) {
                        JSONObject o = new JSONObject(true);
                        o.put("Stanza", m.getString("Stanza"));
                        ofRoom.add(o);
                    }
                }
                // Every row of one room gets that room's total, so a room with two new messages
                // yields two rows, each with UnreadNum "2".
                for (Object o : ofRoom) {
                    ((JSONObject) o).put("UnreadNum", String.valueOf(ofRoom.size()));
                }
                out.addAll(ofRoom);
            }
            JSONObject o = list("", out);
            o.put("List2", new JSONArray());
            return o;
        });
        // SearchFragment / MsgSearchFragment: EmpNo, DeptCode, SearchStr -> List of ContactEntityAddress (EmpId, FullName ...)
        f.on("聊天业务-AppMessegeAddressBook-GetOrganizationSearch", r -> {
            JSONObject me = st.account(r.s("EmpNo"));
            String q = r.s("SearchStr").toLowerCase();
            JSONArray out = new JSONArray();
            // An unknown caller or an empty search string skips the scan. The unknown caller still
            // gets fail, and the empty search gets an empty list.
            if (me != null && !q.isEmpty()) {
                // 652 is the enterprise organisation as a whole (the screens' organisation address book), 653 the help book
                List<String> tree = r.s("DeptCode").isEmpty() || "652".equals(r.s("DeptCode")) ? null : st.subtree(r.s("DeptCode"));
                synchronized (st) {
                    for (JSONObject a : st.accounts.values()) {
                        // The search string is matched, case ignored, as a substring of EmpNo,
                        // EmpName, EnName and ChineseName joined by spaces. Because of the
                        // joining, a query can also match across two fields that meet at a space.
                        String hay = (a.getString("EmpNo") + " " + a.getString("EmpName") + " " + a.getString("EnName") + " "
                                + a.getString("ChineseName")).toLowerCase();
                        if (a.getBooleanValue("Registered") && hay.contains(q)
                                && (tree == null || tree.contains(a.getString("DeptCode")))) {
                            out.add(person(st, me, a));
                        }
                    }
                }
            }
            // Both outcomes are decided here because the scan above runs only when the caller is
            // known.
            return me == null ? fail("Unknown EmpNo") : list("", out);
        });
        // ContactDetailFragment / MsgPerInfoFragment: EmpNo -> UserInfoBean.list[accountId, deptName, email, empName, empNo, empRole, enName]
        f.on("聊天业务-AppMessegeAddressBook-getUserInfo", r -> {
            JSONObject a = st.account(r.s("EmpNo"));
            if (a == null) {
                return fail("No such user");
            }
            JSONObject u = new JSONObject(true);
            u.put("AccountId", a.getString("AccountId"));
            JSONObject d = st.department(a.getString("DeptCode"));
            u.put("DeptName", d == null ? "" : d.getString("DeptName"));
            u.put("Email", a.getString("Email"));
            u.put("EmpName", a.getString("EmpName"));
            u.put("EmpNo", a.getString("EmpNo"));
            u.put("EmpRole", a.getString("RoleId"));
            u.put("EnName", a.getString("EnName"));
            return list("", Funcs.arr(u));
        });

        // friends: AddFriendApply (EmpNo = the one asked, FriendEmpNo = the one asking, ApplyTime)
        f.on("聊天业务-AppMessegeAddressBook-AddFriendApply", r -> {
            // Both numbers are stored upper-cased, so applications compare with equals in this
            // handler and in AgreeFriendApply. Readers that take the caller's raw number use
            // equalsIgnoreCase instead.
            String to = r.s("EmpNo").toUpperCase(), from = r.s("FriendEmpNo").toUpperCase();
            if (st.account(to) == null || st.account(from) == null || to.equals(from)) {
                return fail("No such user");
            }
            // For a pair that are already friends, the reply is ok and nothing is stored.
            if (st.isFriend(to, from)) {
                return ok("Already friends");
            }
            synchronized (st) {
                // A repeat of an open application in the same direction only refreshes its Time,
                // with the raw ApplyTime even if empty, and returns from inside the lock. An open
                // application in the other direction is not matched, so each side can have one
                // open application.
                for (JSONObject ap : st.friendApplies) {
                    if (ap.getString("To").equals(to) && ap.getString("From").equals(from) && "0".equals(ap.getString("State"))) {
                        ap.put("Time", r.s("ApplyTime"));
                        return ok("Application updated");
                    }
                }
                JSONObject ap = new JSONObject(true);
                ap.put("To", to);
                ap.put("From", from);
                // Only a new application falls back to Store.now() when ApplyTime is empty.
                ap.put("Time", r.s("ApplyTime").isEmpty() ? Store.now() : r.s("ApplyTime"));
                ap.put("State", "0");
                st.friendApplies.add(ap);
            }
            return ok("Application sent");
        });
        // ContactsFragment / NewFriendsFragment: EmpNo -> open applications to EmpNo (applicant as EmpId, FullName ...)
        f.on("聊天业务-AppMessegeAddressBook-GetAddFriendApply", r -> {
            JSONObject me = st.account(r.s("EmpNo"));
            if (me == null) {
                return fail("Unknown EmpNo");
            }
            JSONArray out = new JSONArray();
            synchronized (st) {
                for (JSONObject ap : st.friendApplies) {
                    // State "0" marks an open application. Agreed ("1") and declined ("2") ones
                    // stay in the list but are no longer shown or counted.
                    if (ap.getString("To").equalsIgnoreCase(r.s("EmpNo")) && "0".equals(ap.getString("State"))) {
                        JSONObject a = st.account(ap.getString("From"));
                        JSONObject p = person(st, me, a);
                        p.put("DeptCode", a.getString("DeptCode"));
                        p.put("ApplyTime", ap.getString("Time"));
                        out.add(p);
                    }
                }
            }
            return list("", out);
        });
        // Another Func name for the same list of open applications, answered by the handler above
        // with the same request.
        f.on("聊天业务-AddFriendApply-GetAddFriendApp", r -> f.dispatchAs("聊天业务-AppMessegeAddressBook-GetAddFriendApply", r));
        // ContactsFragment: EmpNo, Time -> Num (open applications to EmpNo)
        f.on("聊天业务-AppMessegeAddressBook-GetFriendApplyNum", r -> {
            // Counts the same applications that GetAddFriendApply lists. The Time parameter is not
            // read.
            int n = 0;
            synchronized (st) {
                for (JSONObject ap : st.friendApplies) {
                    if (ap.getString("To").equalsIgnoreCase(r.s("EmpNo")) && "0".equals(ap.getString("State"))) {
                        n++;
                    }
                }
            }
            JSONObject o = ok("");
            o.put("Num", String.valueOf(n));
            o.put("DialogType", "0");
            return o;
        });
        // NewFriendsFragment.agreeFriendApply: EmpNo, FriendEmpNo, AgreeTime, IsAgree ("1" agree)
        f.on("聊天业务-AppMessegeAddressBook-AgreeFriendApply", r -> {
            String a = r.s("EmpNo").toUpperCase(), b = r.s("FriendEmpNo").toUpperCase();
            if (st.account(a) == null || st.account(b) == null) {
                return fail("No such user");
            }
            // Only "0" and "2" decline. Any other value, including "1" and an empty string,
            // agrees.
            boolean agree = !"0".equals(r.s("IsAgree")) && !"2".equals(r.s("IsAgree"));
            synchronized (st) {
                for (JSONObject ap : st.friendApplies) {
                    // Open applications are settled in both directions. If each side had asked the
                    // other, one answer closes both.
                    boolean between = ap.getString("To").equals(a) && ap.getString("From").equals(b)
                            || ap.getString("To").equals(b) && ap.getString("From").equals(a);
                    if (between && "0".equals(ap.getString("State"))) {
                        ap.put("State", agree ? "1" : "2");
                        ap.put("AgreeTime", r.s("AgreeTime"));
                    }
                }
                // Friendship is added whenever the answer is to agree, whether or not an open
                // application was found above.
                if (agree) {
                    st.addFriend(a, b);
                }
            }
            return ok(agree ? "Friend added" : "Application declined");
        });
        // Another Func name for AgreeFriendApply, with the same parameters.
        f.on("框架-Account-agreeAddFriend", r -> f.dispatchAs("聊天业务-AppMessegeAddressBook-AgreeFriendApply", r));
        // ContactDetailFragment.queryFriendRelation: EmpNo1 (me), EmpNo2 -> FriendRelation 0 none, 1 sent, 2 received, 3 friends
        f.on("聊天业务-AppMessegeAddressBook-GetFriendRelation2", r -> {
            // Friendship is checked first and wins over any open application.
            String me = r.s("EmpNo1").toUpperCase(), other = r.s("EmpNo2").toUpperCase();
            String rel = "0";
            if (st.isFriend(me, other)) {
                rel = "3";
            } else {
                synchronized (st) {
                    // The loop does not stop at the first match. If applications are open in both
                    // directions, the one later in friendApplies decides between "1" and "2".
                    for (JSONObject ap : st.friendApplies) {
                        if ("0".equals(ap.getString("State"))) {
                            if (ap.getString("From").equals(me) && ap.getString("To").equals(other)) {
                                rel = "1";
                            } else if (ap.getString("From").equals(other) && ap.getString("To").equals(me)) {
                                rel = "2";
                            }
                        }
                    }
                }
            }
            JSONObject o = ok("");
            o.put("FriendRelation", rel);
            o.put("DialogType", "0");
            return o;
        });

        // groups: getGroupChatList (EmpNo) -> GroupFriendsBean.list
        f.on("聊天业务-AppMessegeAddressBook-getGroupChatList", r -> {
            // An unknown EmpNo is refused. A known one with no groups gets an empty list.
            if (st.account(r.s("EmpNo")) == null) {
                return fail("Unknown EmpNo");
            }
            JSONArray out = new JSONArray();
            // Room rows use the conference subdomain of the chat host as serviceid, and the RoomId
            // as both roomid and name.
            String domain = "conference." + st.homeSettings.getString(XMPP_DOMAIN_KEY);
            for (JSONObject g : st.groupsOf(r.s("EmpNo"))) {
                JSONObject x = new JSONObject(true);
                x.put("roomid", g.getString("RoomId"));
                x.put("serviceid", domain);
                x.put("name", g.getString("RoomId"));
                x.put("naturalname", g.getString("RoomName"));
                x.put("chineseName", g.getString("RoomName"));
                // A group saved without RoomNameTra shows its RoomName as the traditional name.
                x.put("traditionalName", g.getString("RoomNameTra") == null ? g.getString("RoomName") : g.getString("RoomNameTra"));
                x.put("subject", g.getString("RoomName"));
                x.put("description", g.getString("Notice"));
                x.put("creationdate", g.getString("CreateTime"));
                // The count comes from the stored Members array, so it also counts members whose
                // account cannot be found. The member list built below skips those members.
                x.put("memberCount", String.valueOf(g.getJSONArray("Members").size()));
                x.put("maxusers", "500");
                out.add(x);
            }
            return list("", out);
        });
        // getRoomGroupMembers (EmpNo, RoomId) -> GroupChatBean2: isAdmin, maxNum, AdministratorName, list (by department), List2 (members)
        Funcs.Handler members = r -> {
            JSONObject g = st.group(r.s("RoomId"));
            if (g == null) {
                return fail("No such group");
            }
            JSONObject me = st.account(r.s("EmpNo"));
            JSONArray all = new JSONArray();
            JSONObject owner = st.account(g.getString("Owner"));
            List<String> deptOrder = new ArrayList<>();
            // Members without an account are skipped, so they appear neither in List2 nor in any
            // department section.
            for (String e : Handlers.strings(g.getJSONArray("Members"))) {
                JSONObject a = st.account(e);
                if (a == null) {
                    continue;
                }
                JSONObject m = new JSONObject(true);
                m.put("empNo", a.getString("EmpNo"));
                m.put("empName", a.getString("EmpName"));
                m.put("chineseName", a.getString("ChineseName"));
                m.put("enName", a.getString("EnName"));
                m.put("nickname", a.getString("EmpName"));
                // the member's nickname in this group (addUserMucSetting), shown on the group info screen
                JSONObject nicks = g.getJSONObject("NickNames");
                // An empty labelName means the member has no nickname in this group, or the group
                // has no NickNames object at all.
                m.put("labelName", nicks == null || nicks.getString(a.getString("EmpNo")) == null ? "" : nicks.getString(a.getString("EmpNo")));
                m.put("empRole", a.getString("RoleId"));
                m.put("accountId", a.getString("AccountId"));
                m.put("isAdmin", role(g, a.getString("EmpNo")));
                m.put("jid", a.getString("EmpNo").toLowerCase() + "@" + st.homeSettings.getString(XMPP_DOMAIN_KEY));
                m.put("roomid", g.getString("RoomId"));
                m.put("DeptCode", a.getString("DeptCode"));
                m.put("CallId", a.getString("CallId"));
                all.add(m);
                // Departments keep the order in which their first member appears. Members in D2,
                // D1, D2 give section D2 (GroupId 1) with two members, then section D1 (GroupId 2)
                // with one.
                if (!deptOrder.contains(a.getString("DeptCode"))) {
                    deptOrder.add(a.getString("DeptCode"));
                }
            }
            JSONArray byDept = new JSONArray();
            for (int i = 0; i < deptOrder.size(); i++) {
                JSONObject d = st.department(deptOrder.get(i));
                JSONObject sec = new JSONObject(true);
                sec.put("GroupId", i + 1);
                // A department code with no department record is shown as its own name.
                sec.put("NatureName", d == null ? deptOrder.get(i) : d.getString("DeptName"));
                sec.put("chuDeptName", d == null ? deptOrder.get(i) : d.getString("DeptName"));
                JSONArray ms = new JSONArray();
                for (Object o : all) {
                    if (deptOrder.get(i).equals(((JSONObject) o).getString("DeptCode"))) {
                        ms.add(o);
                    }
                }
                sec.put("list", ms);
                byDept.add(sec);
            }
            JSONObject o = ok("");
            // Gives the caller's role in this group. An unknown caller gets "0", like a plain
            // member.
            o.put("isAdmin", me == null ? "0" : role(g, me.getString("EmpNo")));
            o.put("maxNum", "500");
            o.put("AdministratorName", owner == null ? "" : owner.getString("EmpName"));
            o.put("AdministratorEnName", owner == null ? "" : owner.getString("EnName"));
            o.put("list", byDept);
            o.put("List2", all);
            return o;
        };
        f.on("聊天业务-AppRoomGroup-getRoomGroupMembers", members);
        f.on("聊天业务-AppRoomGroup-getRoomGroupMembe", members);
        f.on("AppRoomGroup-getRoomGroupMembers2", members);
        // CreateMultiChatFragment2: AdminNo, EmpNos ("A|B|..."), GroupName, GroupNameTra, GroupNameEn -> groupId
        f.on("聊天业务-Account-addNewGroupForApp", r -> {
            if (st.account(r.s("AdminNo")) == null) {
                return fail("Unknown EmpNo");
            }
            if (r.s("GroupName").isEmpty()) {
                return fail("Group name is empty");
            }
            JSONObject g = new JSONObject(true);
            // The new id is "g" followed by the first 12 characters of Funcs.uuid().
            String id = "g" + Funcs.uuid().substring(0, 12);
            g.put("RoomId", id);
            g.put("RoomName", r.s("GroupName"));
            g.put("RoomNameTra", r.s("GroupNameTra"));
            g.put("RoomNameEn", r.s("GroupNameEn"));
            g.put("Owner", r.s("AdminNo").toUpperCase());
            g.put("Admins", new JSONArray());
            JSONArray ms = new JSONArray();
            // EmpNos may be separated by "|", "," or ";". Numbers with no account are dropped, and
            // numbers already listed are not added twice.
            for (String e : r.s("EmpNos").split("[|,;]")) {
                if (st.account(e) != null && !Store.contains(ms, e)) {
                    ms.add(e.trim().toUpperCase());
                }
            }
            // The creator is always a member, even if left out of EmpNos.
            if (!Store.contains(ms, r.s("AdminNo"))) {
                ms.add(r.s("AdminNo").toUpperCase());
            }
            g.put("Members", ms);
            g.put("Notice", "");
            g.put("CreateTime", Store.now());
            // The group is written to the shared map under the Store lock. Until then, no other
            // handler can find it.
            synchronized (st) {
                st.groups.put(id, g);
            }
            JSONObject o = ok("Group created");
            o.put("GroupId", id);
            return o;
        });
        // MultiInvite/MultiDelete/QR join: AdminNo, EmpNos ("A|B"), RoomId, ActType (1 add, 2 remove), ActDate
        f.on("聊天业务-AppMessegeAddressBook-addEmpInMuc", r -> {
            JSONObject g = st.group(r.s("RoomId"));
            if (g == null) {
                return fail("No such group");
            }
            // Any ActType other than "2" adds, including an empty one.
            boolean add = !"2".equals(r.s("ActType"));
            int n = 0;
            synchronized (st) {
                JSONArray ms = g.getJSONArray("Members");
                for (String e : r.s("EmpNos").split("[|,;]")) {
                    e = e.trim().toUpperCase();
                    if (st.account(e) == null) {
                        continue;
                    }
                    if (add && !Store.contains(ms, e)) {
                        ms.add(e);
                        n++;
                    } else if (!add && Store.contains(ms, e) && !e.equalsIgnoreCase(g.getString("Owner"))) {
                        final String x = e;
                        ms.removeIf(y -> String.valueOf(y).equalsIgnoreCase(x));
                        n++;
                    }
                }
            }
            // n counts only actual changes, so a call that adds existing members or removes absent
            // ones gets fail.
            return n == 0 ? fail("Nothing changed") : ok((add ? "Added " : "Removed ") + n);
        });
        // GroupChatFragment: exitMucRoom (EmpNo, RoomId); TeamChatFragment: deleteMucRoom (EmpNo, Id) by the owner
        f.on("聊天业务-Muc-exitMucRoom", r -> {
            JSONObject g = st.group(r.s("RoomId"));
            // Membership is checked before the lock is taken. Leaving also drops the caller from
            // Admins, so a departed administrator cannot keep that role.
            if (g == null || !Store.contains(g.getJSONArray("Members"), r.s("EmpNo"))) {
                return fail("Not a member of this group");
            }
            synchronized (st) {
                g.getJSONArray("Members").removeIf(x -> String.valueOf(x).equalsIgnoreCase(r.s("EmpNo")));
                g.getJSONArray("Admins").removeIf(x -> String.valueOf(x).equalsIgnoreCase(r.s("EmpNo")));
            }
            return ok("Left the group");
        });
        f.on("聊天业务-Muc-deleteMucRoom", r -> {
            // Id is preferred whenever the parameter is present, even if empty. RoomId is used
            // only when Id is absent.
            String id = r.p.containsKey("Id") ? r.s("Id") : r.s("RoomId");
            JSONObject g = st.group(id);
            if (g == null) {
                return fail("No such group");
            }
            if (!g.getString("Owner").equalsIgnoreCase(r.s("EmpNo"))) {
                return fail("Only the owner can dissolve the group");
            }
            synchronized (st) {
                // The group is removed by its stored RoomId rather than the id in the request, so
                // the key matches the one it was saved under.
                st.groups.remove(g.getString("RoomId"));
            }
            return ok("Group dissolved");
        });
        // notices: getMucNotice (EmpNo, RoomId) -> MucNotice.List; addMucNotice (EmpNo, RoomId, NoticeInfo) by owner/admin
        f.on("框架-Muc-getMucNotice", r -> {
            JSONObject g = st.group(r.s("RoomId"));
            if (g == null) {
                return fail("No such group");
            }
            JSONArray out = new JSONArray();
            // A group with no notice, or an empty one, gives an empty list. The author falls back
            // to the owner, and the time falls back to CreateTime, for notices saved without them.
            if (g.getString("Notice") != null && !g.getString("Notice").isEmpty()) {
                JSONObject by = st.account(g.getString("NoticeBy") == null ? g.getString("Owner") : g.getString("NoticeBy"));
                JSONObject n = new JSONObject(true);
                n.put("AddDt", g.getString("NoticeTime") == null ? g.getString("CreateTime") : g.getString("NoticeTime"));
                n.put("EmpNo", by == null ? "" : by.getString("EmpNo"));
                n.put("EmpName", by == null ? "" : by.getString("EmpName"));
                n.put("EnName", by == null ? "" : by.getString("EnName"));
                n.put("NoticeInfo", g.getString("Notice"));
                n.put("RoomId", g.getString("RoomId"));
                out.add(n);
            }
            return list("", out);
        });
        f.on("框架-Muc-addMucNotice", r -> {
            JSONObject g = st.group(r.s("RoomId"));
            if (g == null) {
                return fail("No such group");
            }
            // role returns "0" both for plain members and for anyone outside the group, so both
            // are refused.
            if ("0".equals(role(g, r.s("EmpNo")))) {
                return fail("Only the owner or an administrator can post the notice");
            }
            synchronized (st) {
                g.put("Notice", r.s("NoticeInfo"));
                g.put("NoticeBy", r.s("EmpNo").toUpperCase());
                g.put("NoticeTime", Store.now());
            }
            return ok("Notice saved");
        });
        // administrators: addMucAdmin / delMucAdmin (GroupOwnerNo or EmpNo = owner, RoomId, AdminNo or EmpNos)
        f.on("框架-Muc-addMucAdmin", r -> admins(st, r, true));
        f.on("框架-Muc-delMucAdmin", r -> admins(st, r, false));

        // shield list: shieldPushMessage (EmpNo, TypeId, ShieldId, Add 1 add / 2 remove); getShieldList (EmpNo) -> NoDisturbing rows
        f.on("聊天业务-AppMessegeAddressBook-shieldPushMessage", r -> {
            JSONObject a = st.account(r.s("EmpNo"));
            if (a == null) {
                return fail("Unknown EmpNo");
            }
            synchronized (st) {
                // The Shield array is created on the account the first time it is needed and then
                // kept on it.
                JSONArray sh = a.getJSONArray("Shield");
                if (sh == null) {
                    sh = new JSONArray();
                    a.put("Shield", sh);
                }
                // Any earlier entry for this ShieldId is removed first. Add "1" thus replaces it
                // rather than duplicating it, and any other Add value just removes it.
                sh.removeIf(x -> ((JSONObject) x).getString("shieldId").equals(r.s("ShieldId")));
                if ("1".equals(r.s("Add"))) {
                    JSONObject n = new JSONObject(true);
                    n.put("shieldId", r.s("ShieldId"));
                    n.put("typeId", r.s("TypeId"));
                    n.put("isMute", "1");
                    n.put("jidNode", r.s("ShieldId"));
                    sh.add(n);
                }
            }
            return ok("1".equals(r.s("Add")) ? "Muted" : "Unmuted");
        });
        f.on("聊天业务-AppMessegeAddressBook-getShieldList", r -> {
            JSONObject a = st.account(r.s("EmpNo"));
            if (a == null) {
                return fail("Unknown EmpNo");
            }
            JSONArray sh = a.getJSONArray("Shield");
            return list("", sh == null ? new JSONArray() : sh);
        });
        // MessageFragment: getSensitiveWords (EmpNo) -> list[wordName]
        f.on("框架-Sensitive-getSensitiveWords", r -> {
            JSONArray out = new JSONArray();
            // The words are read from the homeSettings SensitiveWords array, one row per word.
            // EmpNo is not read.
            for (String w : Handlers.strings(st.homeSettings.getJSONArray("SensitiveWords"))) {
                JSONObject x = new JSONObject(true);
                x.put("WordName", w);
                out.add(x);
            }
            return list("", out);
        });
    }

    /** "1" owner, "2" administrator, "0" member (the isAdmin codes: GroupChatFragment dissolves for "1", GroupManageFragment lists "2"). */
    static String role(JSONObject g, String empNo) {
        // The owner check comes first, so an owner who is also listed in Admins still gets "1".
        if (g.getString("Owner").equalsIgnoreCase(empNo)) {
            return "1";
        }
        return Store.contains(g.getJSONArray("Admins"), empNo) ? "2" : "0";
    }

    private static JSONObject admins(Store st, Funcs.Req r, boolean add) {
        JSONObject g = st.group(r.s("RoomId"));
        if (g == null) {
            return fail("No such group");
        }
        // The owner is taken from GroupOwnerNo when that parameter is present, otherwise from
        // EmpNo. Anyone else is refused before any change.
        if (!g.getString("Owner").equalsIgnoreCase(r.p.containsKey("GroupOwnerNo") ? r.s("GroupOwnerNo") : r.s("EmpNo"))) {
            return fail("Only the owner can change administrators");
        }
        // AdminNo is preferred when present, else EmpNos. Either may list several numbers split as
        // in addEmpInMuc.
        String who = r.p.containsKey("AdminNo") ? r.s("AdminNo") : r.s("EmpNos");
        synchronized (st) {
            JSONArray admins = g.getJSONArray("Admins");
            for (String e : who.split("[|,;]")) {
                e = e.trim().toUpperCase();
                // Only current members can be made administrators. Empty entries and non-members
                // are skipped without an error, so the reply is ok even if nothing changed.
                if (e.isEmpty() || !Store.contains(g.getJSONArray("Members"), e)) {
                    continue;
                }
                final String x = e;
                // Removing before adding keeps each number at most once in Admins, so setting an
                // existing administrator again does not duplicate it.
                admins.removeIf(y -> String.valueOf(y).equalsIgnoreCase(x));
                if (add) {
                    admins.add(e);
                }
            }
        }
        return ok(add ? "Administrator set" : "Administrator removed");
    }

    /**
     * Maps a department record to the Id and Name pair used in GetOrganization's List.
     */
    private static JSONObject dept(JSONObject d) {
        JSONObject o = new JSONObject(true);
        o.put("Id", d.getString("DeptCode"));
        o.put("Name", d.getString("DeptName"));
        return o;
    }

    /** An address-book row (GetOrganizationBean.List2Bean / ContactEntityAddress / GetAddFriendApply.ListBean). */
    static JSONObject person(Store st, JSONObject me, JSONObject a) {
        JSONObject p = new JSONObject(true);
        p.put("EmpId", a.getString("EmpNo"));
        p.put("EmpNo", a.getString("EmpNo"));
        p.put("FullName", a.getString("EmpName"));
        p.put("EmpName", a.getString("EmpName"));
        // Sub is "1" only when the listed person is a friend of me, so me must be a known account.
        p.put("Sub", st.isFriend(me.getString("EmpNo"), a.getString("EmpNo")) ? "1" : "0");
        p.put("PhotoPath", "");
        p.put("accountId", a.getString("AccountId"));
        p.put("empRole", a.getString("RoleId"));
        p.put("chineseName", a.getString("ChineseName"));
        p.put("enName", a.getString("EnName"));
        p.put("deptCode", a.getString("DeptCode"));
        // The JID uses the lower-cased EmpNo and the chat host's domain from homeSettings.
        p.put("userJid", a.getString("EmpNo").toLowerCase() + "@" + st.homeSettings.getString(XMPP_DOMAIN_KEY));
        return p;
    }

    /** The organisation structure form post (strUserNo): the departments and people as a tree from the root department
     *  (GetOrganizationalStructure: DeptID, DeptName, ParentDeptID, EmpLists [EmpNo, EmpName, EngName, EmpNameJt], ChildDepts alike). */
    static JSONObject orgStructure(Store st, String empNo) {
        JSONObject me = st.account(empNo);
        if (me == null) {
            return fail("Unknown EmpNo");
        }
        // The first department in list order with a null or empty ParentCode is taken as the root.
        // Any other parentless department and its subtree are left out of the reply.
        synchronized (st) {
            for (JSONObject d : st.departments) {
                if (d.getString("ParentCode") == null || d.getString("ParentCode").isEmpty()) {
                    JSONObject root = orgDept(st, d);
                    root.put("IsOK", "1");
                    root.put("Msg", "");
                    return root;
                }
            }
        }
        return fail("No organisation");
    }

    /**
     * Recurses down the ParentCode links. Each level scans all departments for its children and
     * all accounts for its registered people. It takes no lock itself and relies on orgStructure
     * holding the Store lock around the whole tree.
     */
    static JSONObject orgDept(Store st, JSONObject d) {
        JSONObject x = new JSONObject(true);
        x.put("DeptID", d.getString("DeptCode"));
        x.put("DeptName", d.getString("DeptName"));
        x.put("ParentDeptID", d.getString("ParentCode"));
        JSONArray people = new JSONArray();
        for (JSONObject a : st.accounts.values()) {
            if (d.getString("DeptCode").equals(a.getString("DeptCode")) && a.getBooleanValue("Registered")) {
                JSONObject p = new JSONObject(true);
                p.put("EmpNo", a.getString("EmpNo"));
                p.put("EmpName", a.getString("EmpName"));
                p.put("EngName", a.getString("EnName"));
                p.put("EmpNameJt", a.getString("ChineseName"));
                people.add(p);
            }
        }
        x.put("EmpLists", people);
        JSONArray children = new JSONArray();
        for (JSONObject c : st.departments) {
            // A child is any department whose ParentCode equals this DeptCode. The child's own
            // subtree is built before the next sibling is looked at.
            if (d.getString("DeptCode").equals(c.getString("ParentCode"))) {
                children.add(orgDept(st, c));
            }
        }
        x.put("ChildDepts", children);
        return x;
    }
}
