// Back-end replacement for the maker's REST back end (own code, written from the app's callers):
// the Dallas-flavour sign-ins (dallas_mo.login.LoginFragment / LogHandler), the visiting card, scans,
// group join requests by QR code and member groups inside a room.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import static backend.Funcs.fail;
import static backend.Funcs.list;
import static backend.Funcs.ok;

final class Legacy {
    private Legacy() {
    }

    static void register(Funcs f, Store st) {
        // LoginFragment (SysId, Account, Password = MD5 upper hex of the password) -> LoginRdResult
        f.on("Account3rd-LogIn2", r -> {
            JSONObject a = st.account(r.s("Account"));
            if (a == null || !Wire.md5Upper(a.getString("Password")).equalsIgnoreCase(r.s("Password"))) {
                return fail("Wrong account or password");
            }
            JSONObject o = ok("Login succeeded");
            o.put("AccountId", a.getString("AccountId"));
            o.put("UserName", a.getString("EmpName"));
            o.put("EmpNo", a.getString("EmpNo"));
            o.put("RoleId", a.getString("RoleId"));
            JSONObject d = st.department(a.getString("DeptCode"));
            o.put("FactoryName", d == null ? "" : d.getString("DeptName"));
            return o;
        });
        // LoginFragment.login (Account, Password, OsType, OsVer, DeviceType, AppVersion) -> AccountLoginBean:
        // List[0] (EmpNo, UserName, Datajson = time zone), List3 = the tab bar (main menu)
        f.on("CreateAccount-AccountLoginPhoneSpv3", r -> {
            JSONObject a = st.account(r.s("Account"));
            if (a == null || !a.getString("Password").equals(r.s("Password"))) {
                return fail("Wrong account or password");
            }
            JSONObject item = new JSONObject(true);
            item.put("EmpNo", a.getString("EmpNo"));
            item.put("UserName", a.getString("EmpName"));
            item.put("Datajson", java.util.TimeZone.getDefault().getID());
            JSONObject o = list("Login succeeded", Funcs.arr(item));
            o.put("List3", st.menus.getJSONArray("main"));
            return o;
        });
        // HomeDefaultFragment: AppFulltimeHomepage-GetEmpVistingCard (EmpNo) -> HomeDeptBean.list[empId, eeid, dept, position, mail]
        f.on("AppFulltimeHomepage-GetEmpVistingCard", r -> {
            JSONObject a = st.account(r.s("EmpNo"));
            if (a == null) {
                return fail("Unknown EmpNo");
            }
            JSONObject x = new JSONObject(true);
            x.put("EmpId", a.getString("EmpNo"));
            x.put("Eeid", a.getString("CardId"));
            JSONObject d = st.department(a.getString("DeptCode"));
            x.put("Dept", d == null ? "" : d.getString("DeptName"));
            x.put("Position", a.getString("Title"));
            x.put("Mail", a.getString("Email"));
            return list("", Funcs.arr(x));
        });
        // ScanFrg: AppQrCode-QrCodeScanning (EmpNo = scanner, Value = "time,empNo,name;...") -> attendance records in the log
        f.on("AppQrCode-QrCodeScanning", r -> {
            if (st.account(r.s("EmpNo")) == null) {
                return fail("Unknown EmpNo");
            }
            int n = 0;
            for (String rec : r.s("Value").split(";")) {
                String[] parts = rec.split(",");
                if (parts.length >= 2 && st.account(parts[1]) != null) {
                    n++;
                }
            }
            if (n == 0) {
                return fail("No valid record");
            }
            st.log(r.s("Func"), r.p);
            return ok(n + " record(s) saved");
        });
        // GeneralScanFrg: Core-Scan (UserNo, Code = text after "dls:") -> ScanQrcodeResult: Type (W web page: Weburl,
        // N screen: AndroidClass, M message: Mmsg, Msoundsuccess, Mscanagain)
        f.on("Core-Scan", r -> {
            String code = r.s("Code");
            JSONObject o;
            if (code.startsWith("http://") || code.startsWith("https://")) {
                o = ok("");
                o.put("Type", "W");
                o.put("Weburl", code);
                o.put("Param", "");
            } else {
                // an app code is the MenuId of a Mine menu or workspace item (e.g. the parking entries' W11-W14)
                JSONObject menu = null;
                List<Object> items = new ArrayList<>(st.menus.getJSONArray("mine"));
                items.addAll(st.menus.getJSONObject("workspace").getJSONArray("items"));
                for (Object m : items) {
                    if (((JSONObject) m).getString("MenuId").equalsIgnoreCase(code)) {
                        menu = (JSONObject) m;
                    }
                }
                if (menu != null) {
                    o = ok("");
                    o.put("Type", "N");
                    o.put("AndroidClass", menu.getString("AndroidClass"));
                    o.put("Param", "");
                } else {
                    boolean person = st.account(code) != null;
                    o = ok("");
                    o.put("Type", "M");
                    o.put("Mmsg", person ? "Checked in: " + st.account(code).getString("EmpName") : "Unknown code: " + code);
                    o.put("Msoundsuccess", person ? "Y" : "N");
                    o.put("Mscanagain", "Y");
                    if (person) {
                        st.log(r.s("Func"), r.p);
                    }
                }
            }
            return o;
        });

        // NoticeFragment: AppMessageManage-GetPushListSpv2 (EmpNo, StartPage, EndPage: 1-based rows [StartPage, EndPage))
        // -> NoticeBean: UnReadNum, List = the user's notices, newest first as seeded
        f.on("AppMessageManage-GetPushListSpv2", r -> {
            if (st.account(r.s("EmpNo")) == null) {
                return fail("Unknown EmpNo");
            }
            JSONArray mine = new JSONArray();
            int unread = 0;
            synchronized (st) {
                for (Object o : st.notices) {
                    JSONObject n = (JSONObject) o;
                    if (n.getString("EmpNo").equalsIgnoreCase(r.s("EmpNo"))) {
                        mine.add(n);
                        unread += "N".equals(n.getString("ReadFlag")) ? 1 : 0;
                    }
                }
            }
            int from = Math.max(1, Integer.parseInt(r.s("StartPage"))), to = Integer.parseInt(r.s("EndPage"));
            JSONArray page = new JSONArray();
            for (int i = from; i < to && i <= mine.size(); i++) {
                page.add(mine.get(i - 1));
            }
            JSONObject o = list("", page);
            o.put("UnReadNum", String.valueOf(unread));
            return o;
        });
        // NoticeListAdapter: PushTatManage-UpdateBrowseServer (Id) -> the notice is read
        f.on("PushTatManage-UpdateBrowseServer", r -> {
            synchronized (st) {
                for (Object o : st.notices) {
                    if (((JSONObject) o).getString("Id").equals(r.s("Id"))) {
                        ((JSONObject) o).put("ReadFlag", "Y");
                        return ok("");
                    }
                }
            }
            return fail("No such notice");
        });
        // NoticeDetailFragment: AppMessageManage-GetStationDetails (Key = parameter name, Value = push info id) -> the task card:
        // TaskType 1 to receive, 2 received (RecEmpNo finishes it with a description), 3 finished
        f.on("AppMessageManage-GetStationDetails", r -> {
            JSONObject t = task(st, r.s("Value"));
            if (t == null) {
                return fail("No such task");
            }
            synchronized (st) {
                JSONObject x = new JSONObject(true);
                x.put("Id", t.getString("Id"));
                x.put("RefNo", t.getString("RefNo"));
                x.put("CurStationTime", t.containsKey("FinishTime") ? t.getString("FinishTime") : t.containsKey("ReceiveTime") ? t.getString("ReceiveTime") : "");
                x.put("BackColor", "#1E88E5");
                x.put("TimeColor", "#999999");
                x.put("TaskType", t.containsKey("FinishTime") ? "3" : t.containsKey("ReceiveTime") ? "2" : "1");
                x.put("RecEmpNo", t.getString("RecEmpNo"));
                x.put("ProcessDesc", t.getString("Desc") == null ? "" : t.getString("Desc"));
                for (String stage : new String[]{"Receive", "Process", "Finish"}) {
                    String time = t.getString(stage + "Time");
                    x.put(stage.toLowerCase() + "Time", time == null ? "" : time.substring(11));
                    x.put(stage.toLowerCase() + "Date", time == null ? "" : time.substring(0, 10));
                    x.put(stage.toLowerCase() + "Title", stage);
                    JSONObject who = st.account(t.getString(stage + "By"));
                    x.put(stage.toLowerCase() + "EmpName", who == null ? "" : who.getString("EmpName"));
                }
                x.put("ProcessHours", "");
                JSONObject c1 = new JSONObject(true);
                c1.put("Title", "Task");
                c1.put("Value", t.getString("Title"));
                c1.put("ColorLength", "");
                c1.put("Color", "");
                JSONObject c2 = new JSONObject(true);
                c2.put("Title", "Station");
                c2.put("Value", t.getString("Station"));
                c2.put("ColorLength", "");
                c2.put("Color", "");
                x.put("List", Funcs.arr(c1, c2));
                return list("", Funcs.arr(x));
            }
        });
        // NoticeDetailAdapter: AppMessageManage-RecFinTask (Id, EmpNo, Type 1 receive / 2 finish, Desc)
        f.on("AppMessageManage-RecFinTask", r -> {
            JSONObject t = task(st, r.s("Id"));
            if (t == null || st.account(r.s("EmpNo")) == null) {
                return fail("No such task");
            }
            synchronized (st) {
                if ("1".equals(r.s("Type"))) {
                    if (t.containsKey("ReceiveTime")) {
                        return fail("The task is already received");
                    }
                    t.put("ReceiveTime", Store.now());
                    t.put("ReceiveBy", r.s("EmpNo").toUpperCase());
                    t.put("RecEmpNo", r.s("EmpNo").toUpperCase());
                } else if ("2".equals(r.s("Type"))) {
                    if (!t.containsKey("ReceiveTime") || t.containsKey("FinishTime") || !t.getString("RecEmpNo").equalsIgnoreCase(r.s("EmpNo"))) {
                        return fail("Only the receiver can finish a received task");
                    }
                    if (r.s("Desc").trim().isEmpty()) {
                        return fail("Describe what was done");
                    }
                    t.put("ProcessTime", t.getString("ReceiveTime"));
                    t.put("ProcessBy", t.getString("ReceiveBy"));
                    t.put("FinishTime", Store.now());
                    t.put("FinishBy", r.s("EmpNo").toUpperCase());
                    t.put("Desc", r.s("Desc"));
                } else {
                    return fail("Unknown Type");
                }
            }
            return ok("Saved");
        });

        // group join by QR: upGroupJoinApply Type 1 (EmpNo applies to Roomid, Status 0) / Type 2 (Operator, an
        // owner or administrator, approves EmpNo: Status 1, or declines: Status 2)
        f.on("聊天业务-upGroupJoinApply", r -> {
            JSONObject g = st.group(r.s("Roomid"));
            if (g == null || st.account(r.s("EmpNo")) == null) {
                return fail("No such group or user");
            }
            synchronized (st) {
                JSONArray applies = g.getJSONArray("JoinApplies");
                if (applies == null) {
                    applies = new JSONArray();
                    g.put("JoinApplies", applies);
                }
                JSONObject ap = null;
                for (Object o : applies) {
                    if (((JSONObject) o).getString("EmpNo").equalsIgnoreCase(r.s("EmpNo"))) {
                        ap = (JSONObject) o;
                    }
                }
                if ("1".equals(r.s("Type"))) {
                    if (Store.contains(g.getJSONArray("Members"), r.s("EmpNo"))) {
                        return fail("Already a member of this group");
                    }
                    if (ap == null) {
                        ap = new JSONObject(true);
                        ap.put("EmpNo", r.s("EmpNo").toUpperCase());
                        applies.add(ap);
                    }
                    ap.put("Status", "0");
                    ap.put("Time", Store.now());
                    return ok("Application sent");
                }
                if ("0".equals(Chat.role(g, r.s("Operator")))) {
                    return fail("Only the owner or an administrator can approve");
                }
                if (ap == null) {
                    return fail("No such application");
                }
                ap.put("Status", r.s("Status"));
                ap.put("UpdateUser", r.s("Operator").toUpperCase());
                if ("1".equals(r.s("Status")) && !Store.contains(g.getJSONArray("Members"), r.s("EmpNo"))) {
                    g.getJSONArray("Members").add(r.s("EmpNo").toUpperCase());
                }
            }
            return ok("Saved");
        });
        // MultiQrApplyFragment: getAdminGroupJoinApply (EmpNo) -> list = open applications to groups EmpNo administers, list2 = handled ones
        f.on("聊天业务-getAdminGroupJoinApply", r -> {
            JSONArray open = new JSONArray(), done = new JSONArray();
            synchronized (st) {
                for (JSONObject g : st.groups.values()) {
                    if ("0".equals(Chat.role(g, r.s("EmpNo"))) || g.getJSONArray("JoinApplies") == null) {
                        continue;
                    }
                    for (Object o : g.getJSONArray("JoinApplies")) {
                        JSONObject ap = (JSONObject) o;
                        JSONObject a = st.account(ap.getString("EmpNo"));
                        JSONObject d = a == null ? null : st.department(a.getString("DeptCode"));
                        JSONObject x = new JSONObject(true);
                        x.put("EmpNo", ap.getString("EmpNo"));
                        x.put("Status", ap.getString("Status"));
                        x.put("ChineseName", g.getString("RoomName"));
                        x.put("UserChineseName", a == null ? "" : a.getString("ChineseName"));
                        x.put("UserScChineseName", a == null ? "" : a.getString("ChineseName"));
                        x.put("UserEnName", a == null ? "" : a.getString("EnName"));
                        x.put("DeptName", d == null ? "" : d.getString("DeptName"));
                        x.put("Roomid", g.getString("RoomId"));
                        x.put("RoomIdName", g.getString("RoomId"));
                        x.put("Naturalname", g.getString("RoomName"));
                        x.put("TraditionalName", g.getString("RoomNameTra") == null ? g.getString("RoomName") : g.getString("RoomNameTra"));
                        x.put("UpdateUser", ap.getString("UpdateUser"));
                        ("0".equals(ap.getString("Status")) ? open : done).add(x);
                    }
                }
            }
            JSONObject o = list("", open);
            o.put("List2", done);
            return o;
        });
        // GroupSettingFragment: saveRoomGroupMember (EmpNo, RoomId, GroupId, GroupName, EmpNoMember): member groups of a room
        f.on("聊天业务-AppRoomGroup-saveRoomGroupMember", r -> {
            JSONObject g = st.group(r.s("RoomId"));
            if (g == null) {
                return fail("No such group");
            }
            if ("0".equals(Chat.role(g, r.s("EmpNo")))) {
                return fail("Only the owner or an administrator can arrange members");
            }
            synchronized (st) {
                JSONObject sections = g.getJSONObject("MemberGroups");
                if (sections == null) {
                    sections = new JSONObject(true);
                    g.put("MemberGroups", sections);
                }
                JSONObject sec = new JSONObject(true);
                sec.put("GroupId", r.s("GroupId"));
                sec.put("GroupName", r.s("GroupName"));
                sec.put("Members", r.s("EmpNoMember"));
                sections.put(r.s("GroupId").isEmpty() ? r.s("GroupName") : r.s("GroupId"), sec);
            }
            return ok("Saved");
        });
    }

    private static JSONObject task(Store st, String id) {
        synchronized (st) {
            for (Object o : st.tasks) {
                if (((JSONObject) o).getString("Id").equals(id)) {
                    return (JSONObject) o;
                }
            }
        }
        return null;
    }
}
