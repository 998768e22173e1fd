// Stand-in for the text translation service that TransApi (dallas_mo/translate) asks
// (api.fanyi.baidu.com, pointed here by stubs/hosts): form params q, from ("auto" or a language code), to, appid,
// salt and sign, the MD5 of appid + q + salt + the app's key. It knows the app keys and a small word list
// (seed/translations.json): the listed words of each line of q are translated, a line with none of them comes
// back as it was sent (as the service answers text it can't translate); an unknown app id or a wrong sign gets
// the service's error reply.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Translate {
    static final String PATH = "/api/trans/vip/translate";

    private Translate() {
    }

    static String answer(Store st, Map<String, String> form) {
        String q = form.getOrDefault("q", "");
        String to = form.getOrDefault("to", "");
        String appid = form.getOrDefault("appid", "");
        if (q.isEmpty() || to.isEmpty() || form.getOrDefault("from", "").isEmpty()) {
            return error("54000", "PARAM_FROM_TO_OR_Q_EMPTY");
        }
        String key = st.translations.getJSONObject("AppKeys").getString(appid);
        if (key == null) {
            return error("52003", "UNAUTHORIZED USER");
        }
        if (!Wire.md5Upper(appid + q + form.getOrDefault("salt", "") + key).toLowerCase().equals(form.get("sign"))) {
            return error("54001", "Invalid Sign");
        }
        String from = form.get("from");
        if ("auto".equals(from)) {
            from = q.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) ? "zh" : "en";
        }
        JSONObject words = st.translations.getJSONObject("Words").getJSONObject(from + "-" + to);
        JSONArray segments = new JSONArray();
        for (String line : q.split("\n")) {
            JSONObject seg = new JSONObject(true);
            seg.put("src", line);
            seg.put("dst", words == null ? line : translate(words, line));
            segments.add(seg);
        }
        JSONObject reply = new JSONObject(true);
        reply.put("from", from);
        reply.put("to", to);
        reply.put("trans_result", segments);
        return reply.toJSONString();
    }

    /** The line with each listed word (longest first where they overlap) in its translation, words apart by a space; the line itself when it has none. */
    private static String translate(JSONObject words, String line) {
        List<String> parts = new ArrayList<>();
        StringBuilder rest = new StringBuilder();
        boolean any = false;
        for (int i = 0; i < line.length(); ) {
            String hit = null;
            for (String w : words.keySet()) {
                if (line.startsWith(w, i) && (hit == null || w.length() > hit.length())) {
                    hit = w;
                }
            }
            if (hit == null) {
                rest.append(line.charAt(i++));
                continue;
            }
            if (rest.toString().trim().length() > 0) {
                parts.add(rest.toString().trim());
            }
            rest.setLength(0);
            parts.add(words.getString(hit));
            i += hit.length();
            any = true;
        }
        if (rest.toString().trim().length() > 0) {
            parts.add(rest.toString().trim());
        }
        return any ? String.join(" ", parts) : line;
    }

    private static String error(String code, String msg) {
        JSONObject e = new JSONObject(true);
        e.put("error_code", code);
        e.put("error_msg", msg);
        return e.toJSONString();
    }
}
