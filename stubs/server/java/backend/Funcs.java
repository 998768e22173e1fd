// Back-end replacement for the maker's REST back end (own code, written from the app's callers):
// the Func dispatch ("<module>-<Entity>-<Action>") and the handlers. Each handler reads the params its
// callers in src/main/java send and answers with the fields their beans read, computed from the store.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Funcs {
    /** One request: the decrypted params (with Func), the device JSON, the apiID header, the key used, "d". */
    static final class Req {
        JSONObject p;
        JSONObject device = new JSONObject();
        String apiId;
        String key;
        String d;

        String s(String name) {
            String v = p.getString(name);
            return v == null ? "" : v.trim();
        }

        /** The language of the reply by the callers' Type: J Simplified Chinese, F Traditional Chinese, else English. */
        boolean chinese() {
            String t = s("Type");
            return "J".equals(t) || "F".equals(t);
        }
    }

    interface Handler {
        JSONObject run(Req r);
    }

    private final Store st;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    Funcs(Store st) {
        this.st = st;
        Handlers.register(this, st);
    }

    /** Registers a handler under its full Func name; lookups also match on "<Entity>-<Action>". */
    void on(String func, Handler h) {
        handlers.put(func, h);
        handlers.putIfAbsent(tail(func), h);
    }

    private static String tail(String func) {
        String[] parts = func.split("-");
        return parts.length <= 2 ? func : parts[parts.length - 2] + "-" + parts[parts.length - 1];
    }

    // ---- reply helpers ----

    static JSONObject ok(String msg) {
        JSONObject o = new JSONObject(true);
        o.put("IsOK", "1");
        o.put("Msg", msg);
        return o;
    }

    static JSONObject fail(String msg) {
        JSONObject o = new JSONObject(true);
        o.put("IsOK", "0");
        o.put("Msg", msg);
        return o;
    }

    static JSONObject list(String msg, List<?> list) {
        JSONObject o = ok(msg);
        o.put("List", list);
        return o;
    }

    // ---- entry points ----

    /** The encrypted gateway form: {"s": AES(params), "o": AES(device), "u", "d"} -> {"r": AES(reply)}. */
    String encrypted(JSONObject body, String apiId, String userKey) {
        String s = body.getString("s");
        Req r = new Req();
        r.apiId = apiId;
        r.d = body.getString("d");
        List<String> keys = new ArrayList<>();
        keys.add(Wire.defaultKey());
        for (Object c : st.registration.getJSONArray("Companies")) {
            keys.add(((JSONObject) c).getString("Key"));
        }
        for (String k : keys) {
            JSONObject p = parse(Wire.decryptOrNull(s, k));
            if (p != null) {
                r.p = p;
                r.key = k;
                break;
            }
        }
        if (r.p == null) {
            // the client sends clear text when its cipher fails (an unusable key, e.g. the person card's aesKey); its
            // decrypt with that key fails the same way and keeps the reply as it is: answer in clear
            r.p = parse(s);
            r.key = "";
        }
        if (r.p == null) {
            return wrap(fail("bad request"), Wire.defaultKey());
        }
        JSONObject dev = parse(Wire.decrypt(String.valueOf(body.getString("o")), r.key));
        if (dev != null) {
            r.device = dev;
        }
        return wrap(dispatch(r), r.key);
    }

    private static String wrap(JSONObject reply, String key) {
        JSONObject o = new JSONObject(true);
        o.put("r", Wire.encrypt(reply.toJSONString(), key));
        return o.toJSONString();
    }

    private static JSONObject parse(String s) {
        if (s == null || !s.trim().startsWith("{")) {
            return null;
        }
        try {
            return JSON.parseObject(s, Feature.OrderedField);
        } catch (Exception e) {
            return null;
        }
    }

    /** Runs the handler of another Func name with the same request (Funcs the app calls by two names). */
    /** The handler registered under the full Func name (null if none), for a later register that extends it. */
    Handler handler(String func) {
        return handlers.get(func);
    }

    JSONObject dispatchAs(String func, Req r) {
        return handlers.get(func).run(r);
    }

    JSONObject dispatch(Req r) {
        String func = r.s("Func");
        Handler h = handlers.get(func);
        if (h == null) {
            h = handlers.get(tail(func));
        }
        JSONObject reply;
        if (h == null) {
            reply = fail("unknown Func: " + func);
        } else {
            try {
                reply = h.run(r);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = fail("server error: " + e);
            }
        }
        st.record(func, r.p, reply.toJSONString());
        return reply;
    }

    /** An unencrypted form/JSON post carrying Func: the reply is the same JSON, not encrypted. */
    String plain(JSONObject params, String apiId) {
        Req r = new Req();
        r.p = params;
        r.apiId = apiId;
        r.key = Wire.defaultKey();
        return dispatch(r).toJSONString();
    }

    /** Unencrypted form posts without Func (identified by their fields) and the side services on 8006-8008. */
    String service(int port, String path, Map<String, String> form, String body) {
        Req r = new Req();
        r.p = new JSONObject(new java.util.LinkedHashMap<>(form));
        r.apiId = "";
        JSONObject reply;
        if (form.containsKey("strUserNo")) {
            reply = Handlers.orgStructure(st, form.get("strUserNo"));
        } else {
            reply = fail("unknown service: " + port + path);
        }
        st.record(port + path, r.p, reply.toJSONString());
        return reply.toJSONString();
    }

    /** The login module ({"c": AES(json, loginKey), "k": MD5(key+c+key), "t": seconds}), see LoginActivity.login(). */
    String loginModule(JSONObject body) {
        String key = System.getProperty("iportal.loginKey", "YOUR_LOGIN_KEY");
        String infoKey = System.getProperty("iportal.userInfoKey", "YOUR_USER_INFO_KEY");
        String c = body.getString("c");
        JSONObject reply;
        long t = 0;
        try {
            t = Long.parseLong(body.getString("t"));
        } catch (Exception ignored) {
            // t stays 0 and fails the time check
        }
        JSONObject p = parse(Wire.decrypt(String.valueOf(c), key));
        if (!Wire.md5Upper(key + c + key).equals(body.getString("k"))) {
            reply = fail("Signature check failed");
        } else if (Math.abs(System.currentTimeMillis() / 1000 - t) > 600) {
            reply = fail("Request expired, please check the device time");
        } else if (p == null) {
            reply = fail("bad request");
        } else {
            JSONObject a = st.account(p.getString("Account"));
            if (a == null) {
                reply = fail("Account does not exist");
            } else if (!a.getString("Password").equals(p.getString("Password"))) {
                reply = fail("Wrong account or password");
            } else if (!a.getBooleanValue("Registered")) {
                reply = fail("This account has not been opened for the app");
            } else {
                JSONObject info = new JSONObject(true);
                info.put("EmpNo", a.getString("EmpNo"));
                info.put("EmpName", a.getString("EmpName"));
                info.put("AccountId", a.getString("AccountId"));
                info.put("EnName", a.getString("EnName"));
                info.put("DeptCode", a.getString("DeptCode"));
                reply = ok("Login succeeded");
                reply.put("UserInfo", Wire.encrypt(info.toJSONString(), infoKey));
                a.put("LastLogin", Store.now());
            }
        }
        st.record("Login", p == null ? new JSONObject() : p, reply.toJSONString());
        return Wire.encrypt(reply.toJSONString(), key);
    }

    /** The app store check (NetworkRequest.postZzjdc: packageName, versionNum), plain JSON both ways. */
    JSONObject appStoreVersion(JSONObject params) {
        JSONObject v = st.appVersion;
        JSONObject o = new JSONObject(true);
        if (!v.getString("PackageName").equals(params.getString("packageName"))) {
            o.put("code", "1");
            o.put("msg", "unknown package");
            return o;
        }
        o.put("code", "0");
        o.put("msg", "ok");
        JSONObject data = new JSONObject(true);
        data.put("versionName", v.getString("Version"));
        data.put("versionNum", String.valueOf(v.getIntValue("VersionCode")));
        data.put("appUrl", v.getString("UpdateUrl"));
        o.put("data", data);
        st.record("checkAppVersion", params, o.toJSONString());
        return o;
    }

    /** The avatar of the user named by userno (URL-encoded AES of the EmpNo): a PNG coloured by the EmpNo. */
    byte[] avatar(String userNo) {
        String empNo = empNoOf(userNo);
        JSONObject a = st.account(empNo);
        int rgb = a == null ? 0x9e9e9e : 0x3e7fe7 ^ (a.getString("EmpNo").hashCode() & 0x7f7f7f);
        return Wire.avatarPng(rgb, 96);
    }

    /** Undoes the URL encodings (once or twice) and the AES of an EmpNo. */
    static String empNoOf(String userNo) {
        if (userNo == null) {
            return null;
        }
        String s = userNo;
        for (int i = 0; i < 3; i++) {
            String clear = Wire.decryptOrNull(s, Wire.defaultKey());
            if (clear != null) {
                return clear;
            }
            String next = Wire.urlDecode(s);
            if (next.equals(s)) {
                break;
            }
            s = next;
        }
        return s;
    }

    /** The head-picture URL of an EmpNo (the template's {UserNo} = URL-encoded AES of the EmpNo, as the app builds it). */
    String headUrl(String empNo) {
        try {
            return st.homeSettings.getString("HeadUrl").replace("{UserNo}",
                    URLEncoder.encode(Wire.encrypt(empNo, Wire.defaultKey()), StandardCharsets.UTF_8.name()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    static String uuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static JSONArray arr(Object... items) {
        JSONArray a = new JSONArray();
        for (Object i : items) {
            a.add(i);
        }
        return a;
    }
}
