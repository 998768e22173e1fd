// Back-end replacement for the maker's REST back end (own code, written from the app's callers):
// the Dallas-flavour sign-ins (dallas_mo.login.LoginFragment / LogHandler), scans,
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
        // N screen: AndroidClass, M message: Mmsg, Msoundsuccess, Mscanagain). An app code is the MenuId of a Mine menu or
        // workspace item: its page (LinkType 2, WebUrl) or its screen (e.g. the parking entries' W11-W14); an EmpNo checks in.
        f.on("Core-Scan", r -> {
            String code = r.s("Code");
            JSONObject menu = null;
            List<Object> items = new ArrayList<>(st.menus.getJSONArray("mine"));
            items.addAll(st.menus.getJSONObject("workspace").getJSONArray("items"));
            for (Object m : items) {
                if (((JSONObject) m).getString("MenuId").equalsIgnoreCase(code)) {
                    menu = (JSONObject) m;
                }
            }
            JSONObject o = ok("");
            if (menu != null && "2".equals(menu.getString("LinkType"))) {
                o.put("Type", "W");
                o.put("Weburl", menu.getString("WebUrl"));
                o.put("Param", "");
            } else if (menu != null) {
                o.put("Type", "N");
                o.put("AndroidClass", menu.getString("AndroidClass"));
                o.put("Param", "");
            } else {
                boolean person = st.account(code) != null;
                o.put("Type", "M");
                o.put("Mmsg", person ? "Checked in: " + st.account(code).getString("EmpName") : "Unknown code: " + code);
                o.put("Msoundsuccess", person ? "Y" : "N");
                o.put("Mscanagain", "Y");
                if (person) {
                    st.log(r.s("Func"), r.p);
                }
            }
            return o;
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
}
