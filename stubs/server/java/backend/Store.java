// Back-end replacement for the maker's REST back end (own code, written from the app's callers):
// the store. Loaded from the plain JSON seed files in stubs/server/seed, kept in memory and changed
// by the requests (applications, password resets, friends, groups, logs ...). Tests read it through
// BackEnd.store().
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Store {
    /** Accounts by upper-case EmpNo (fields as in seed/accounts.json). */
    public final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    /** Departments (DeptCode, DeptName, ParentCode). */
    public final List<JSONObject> departments = new ArrayList<>();
    /** Friend pairs, "A|B" with A < B. */
    public final Set<String> friends = new LinkedHashSet<>();
    /** Friend applications: From, To, Reason, Time, State (0 open, 1 agreed). */
    public final List<JSONObject> friendApplies = new ArrayList<>();
    /** Group chats by RoomId (RoomName, Owner, Admins, Members, Notice, Mute ...). */
    public final Map<String, JSONObject> groups = new LinkedHashMap<>();
    public JSONObject menus;
    public JSONObject homeSettings;
    public JSONObject registration;
    public JSONObject appVersion;
    /** The translation service's app keys by app id and word lists by language pair ("zh-en"): seed/translations.json. */
    public JSONObject translations;
    /** Account applications by FormCode: FormCode, FormId, EmpNo, FormInfo, Steps[RouteFlag, RouteName, OptExplain, OptTime]. */
    public final Map<String, JSONObject> forms = new LinkedHashMap<>();
    /** Push tokens by EmpNo: Uuid, CompanyName. */
    public final Map<String, JSONObject> pushTokens = new LinkedHashMap<>();
    /** Password reset mails by EmailId: Email, EmpNo, Code, Verified. */
    public final Map<String, JSONObject> resetMails = new LinkedHashMap<>();
    /** Quick replies by EmpNo. */
    public final Map<String, List<JSONObject>> quickReplies = new LinkedHashMap<>();
    /** Logs the app sends (time logs, menu logs, exception reports, call logs, client logs): Func + params. */
    public final List<JSONObject> logs = new ArrayList<>();
    /** Every request served: Func (or path), params, reply. */
    public final List<JSONObject> requests = new ArrayList<>();
    /** Uploaded files by stored name (served under /Notice/<name>). */
    public final Map<String, byte[]> files = new LinkedHashMap<>();
    private int formSeq = 1000;
    private int idSeq = 0;

    Store() {
    }

    static Store load(File seedDir) {
        Store s = new Store();
        for (Object o : array(seedDir, "accounts.json")) {
            JSONObject a = (JSONObject) o;
            s.accounts.put(a.getString("EmpNo").toUpperCase(), a);
        }
        for (Object o : array(seedDir, "organisation.json")) {
            s.departments.add((JSONObject) o);
        }
        for (Object o : array(seedDir, "friends.json")) {
            JSONArray pair = (JSONArray) o;
            s.addFriend(pair.getString(0), pair.getString(1));
        }
        for (Object o : array(seedDir, "groups.json")) {
            JSONObject g = (JSONObject) o;
            s.groups.put(g.getString("RoomId"), g);
        }
        s.menus = object(seedDir, "menus.json");
        s.homeSettings = object(seedDir, "home-settings.json");
        s.registration = object(seedDir, "registration.json");
        s.appVersion = object(seedDir, "app-version.json");
        s.translations = object(seedDir, "translations.json");
        return s;
    }

    private static String read(File dir, String name) {
        try {
            return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("seed file " + new File(dir, name) + ": " + e, e);
        }
    }

    private static JSONArray array(File dir, String name) {
        return JSON.parseArray(read(dir, name));
    }

    private static JSONObject object(File dir, String name) {
        return JSON.parseObject(read(dir, name), Feature.OrderedField);
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---- accounts ----

    public synchronized JSONObject account(String empNo) {
        return empNo == null ? null : accounts.get(empNo.trim().toUpperCase());
    }

    public synchronized JSONObject accountByAccountId(String accountId) {
        for (JSONObject a : accounts.values()) {
            if (a.getString("AccountId").equalsIgnoreCase(String.valueOf(accountId))) {
                return a;
            }
        }
        return null;
    }

    public synchronized JSONObject accountByEmail(String email) {
        for (JSONObject a : accounts.values()) {
            if (a.getString("Email").equalsIgnoreCase(String.valueOf(email).trim())) {
                return a;
            }
        }
        return null;
    }

    // ---- organisation ----

    public synchronized JSONObject department(String code) {
        for (JSONObject d : departments) {
            if (d.getString("DeptCode").equals(code)) {
                return d;
            }
        }
        return null;
    }

    /** The department and all below it. */
    public synchronized List<String> subtree(String code) {
        List<String> out = new ArrayList<>();
        out.add(code);
        for (int i = 0; i < out.size(); i++) {
            for (JSONObject d : departments) {
                if (out.get(i).equals(d.getString("ParentCode"))) {
                    out.add(d.getString("DeptCode"));
                }
            }
        }
        return out;
    }

    /** Root first, ending with the department. */
    public synchronized List<JSONObject> path(String code) {
        List<JSONObject> out = new ArrayList<>();
        JSONObject d = department(code);
        while (d != null) {
            out.add(0, d);
            String parent = d.getString("ParentCode");
            d = parent == null || parent.isEmpty() ? null : department(parent);
        }
        return out;
    }

    // ---- friends ----

    private static String pair(String a, String b) {
        a = a.toUpperCase();
        b = b.toUpperCase();
        return a.compareTo(b) < 0 ? a + "|" + b : b + "|" + a;
    }

    public synchronized boolean isFriend(String a, String b) {
        return a != null && b != null && friends.contains(pair(a, b));
    }

    public synchronized void addFriend(String a, String b) {
        friends.add(pair(a, b));
    }

    public synchronized List<String> friendsOf(String empNo) {
        List<String> out = new ArrayList<>();
        String me = empNo.toUpperCase();
        for (String p : friends) {
            String[] ab = p.split("\\|");
            if (ab[0].equals(me)) {
                out.add(ab[1]);
            } else if (ab[1].equals(me)) {
                out.add(ab[0]);
            }
        }
        return out;
    }

    // ---- groups ----

    public synchronized JSONObject group(String roomId) {
        if (roomId == null) {
            return null;
        }
        String id = roomId.contains("@") ? roomId.substring(0, roomId.indexOf('@')) : roomId;
        return groups.get(id);
    }

    public synchronized List<JSONObject> groupsOf(String empNo) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject g : groups.values()) {
            if (contains(g.getJSONArray("Members"), empNo)) {
                out.add(g);
            }
        }
        return out;
    }

    static boolean contains(JSONArray a, String empNo) {
        if (a == null || empNo == null) {
            return false;
        }
        for (Object o : a) {
            if (String.valueOf(o).equalsIgnoreCase(empNo)) {
                return true;
            }
        }
        return false;
    }

    // ---- account applications ----

    /** The open (not finished) application of this EmpNo, or null. */
    public synchronized JSONObject openForm(String empNo) {
        for (JSONObject f : forms.values()) {
            if (f.getString("EmpNo").equalsIgnoreCase(empNo) && !"done".equals(f.getString("State"))) {
                return f;
            }
        }
        return null;
    }

    synchronized JSONObject newForm(String empNo, String formId, String formInfo) {
        JSONObject f = new JSONObject(true);
        String code = "XT" + (++formSeq);
        f.put("FormCode", code);
        f.put("FormId", formId);
        f.put("EmpNo", empNo.toUpperCase());
        f.put("FormInfo", formInfo);
        f.put("State", "open");
        JSONArray steps = new JSONArray();
        List<String> routes = registration.getJSONArray("Routes").toJavaList(String.class);
        for (int i = 0; i < routes.size(); i++) {
            JSONObject st = new JSONObject(true);
            st.put("RouteFlag", i == 0 ? "Y" : "N");
            st.put("RouteName", routes.get(i));
            st.put("OptExplain", i == 0 ? formInfo : "");
            st.put("OptTime", i == 0 ? now() : "");
            steps.add(st);
        }
        f.put("Steps", steps);
        forms.put(code, f);
        return f;
    }

    /**
     * Moves an application one approval step on (what the approvers do on the maker's side);
     * the last step registers the account for the app. Returns false when there is nothing to approve.
     */
    public synchronized boolean approveStep(String formCode, String explain) {
        JSONObject f = forms.get(formCode);
        if (f == null || "done".equals(f.getString("State"))) {
            return false;
        }
        JSONArray steps = f.getJSONArray("Steps");
        for (int i = 0; i < steps.size(); i++) {
            JSONObject st = steps.getJSONObject(i);
            if (!"Y".equals(st.getString("RouteFlag"))) {
                st.put("RouteFlag", "Y");
                st.put("OptExplain", explain);
                st.put("OptTime", now());
                if (i == steps.size() - 1) {
                    f.put("State", "done");
                    JSONObject a = account(f.getString("EmpNo"));
                    if (a != null) {
                        a.put("Registered", true);
                    }
                }
                return true;
            }
        }
        return false;
    }

    // ---- uploads ----

    /** Stores an upload and returns its stored name (unique, keeps the extension). */
    public synchronized String putFile(String name, byte[] data) {
        String clean = name.replaceAll("[^A-Za-z0-9._-]", "_");
        String stored = Long.toString(System.currentTimeMillis(), 36) + "_" + (++idSeq) + "_" + clean;
        files.put(stored, data);
        return stored;
    }

    public synchronized byte[] file(String name) {
        return files.get(name);
    }

    synchronized int nextId() {
        return ++idSeq;
    }

    // ---- quick replies, logs ----

    public synchronized List<JSONObject> quickRepliesOf(String empNo) {
        return quickReplies.computeIfAbsent(empNo.toUpperCase(), k -> new ArrayList<>());
    }

    synchronized void log(String func, JSONObject params) {
        JSONObject l = new JSONObject(true);
        l.put("Func", func);
        l.put("Time", now());
        l.put("Params", params);
        logs.add(l);
    }

    /** The logs of one Func (e.g. "框架-TimeRecords-InsertTimeLog"). */
    public synchronized List<JSONObject> logsOf(String func) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject l : logs) {
            if (l.getString("Func").equals(func)) {
                out.add(l);
            }
        }
        return out;
    }

    synchronized void record(String func, JSONObject params, String reply) {
        JSONObject r = new JSONObject(true);
        r.put("Func", func);
        r.put("Params", params);
        r.put("Reply", reply);
        requests.add(r);
    }

    /** The requests served for one Func, oldest first. */
    public synchronized List<JSONObject> requestsOf(String func) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : requests) {
            if (func.equals(r.getString("Func"))) {
                out.add(r);
            }
        }
        return out;
    }
}
