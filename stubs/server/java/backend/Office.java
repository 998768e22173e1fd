// Back-end replacement for the maker's REST back end (own code, written from the app's callers):
// the Funcs of the office, update, documents and quick replies jobs, answered from the store.
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static backend.Funcs.fail;
import static backend.Funcs.list;
import static backend.Funcs.ok;

final class Office {
    /** The day's work confirmations (HomeContractFragment "R" buttons): "EMPNO|MM/dd/yyyy" -> ResultType. */
    static final Map<String, String> feedback = new ConcurrentHashMap<>();

    private Office() {
    }

    static void register(Funcs f, Store st) {
        // HomeContractFragment: AppFrame-GetPhoneHomepageSpv2 (WorkDate MM/dd/yyyy, User) -> List of cards, each with
        // Type (3 work, 4 attendance) and the Func that loads it with the same WorkDate and User
        f.on("AppFrame-GetPhoneHomepageSpv2", r -> st.account(r.s("User")) == null ? fail("Unknown User")
                : list("", Funcs.arr(card("3", "AppContractConfirm-GetWorkCard"), card("4", "AppQrCode-GetAttendanceCard"))));
        // work card: List of one entry (Title, TitleValue, List of items: Key/Val shown in a grid, BtnName buttons whose
        // ClickFlag R sends the BtnType as the day's result, W opens the WebUrl)
        f.on("AppContractConfirm-GetWorkCard", r -> {
            if (st.account(r.s("User")) == null) {
                return fail("Unknown User");
            }
            String result = feedback.get(r.s("User").toUpperCase() + "|" + r.s("WorkDate"));
            String status = result == null ? "Pending" : "1".equals(result) ? "Confirmed" : "Objected";
            JSONObject work = new JSONObject(true);
            work.put("Title", "Contract hours");
            work.put("TitleValue", "8.0");
            work.put("List", Funcs.arr(item("Planned", "08:00-17:00", "Confirm", "1", result == null ? "R" : "N", ""),
                    item("Status", status, "Object", "2", result == null ? "R" : "N", ""),
                    item("Date", r.s("WorkDate"), "Details", "", "W", "https://www.company.example/h5page/contract.html?date=" + r.s("WorkDate"))));
            return list("", Funcs.arr(work));
        });
        // AppContractConfirm-SubmitFeedbackResult (WorkDate, Eeid, ResultType 1 confirm / 2 object, ResultDesc)
        f.on("AppContractConfirm-SubmitFeedbackResult", r -> {
            if (st.account(r.s("Eeid")) == null) {
                return fail("Unknown Eeid");
            }
            feedback.put(r.s("Eeid").toUpperCase() + "|" + r.s("WorkDate"), r.s("ResultType"));
            return ok("Saved");
        });
        // attendance card: Title, List of Key/Val rows = the badge scans (AppQrCode-QrCodeScanning records
        // "MM/dd/yyyy HH:mm:ss,empNo;") of the user on WorkDate
        f.on("AppQrCode-GetAttendanceCard", r -> {
            if (st.account(r.s("User")) == null) {
                return fail("Unknown User");
            }
            JSONArray rows = new JSONArray();
            for (JSONObject l : st.logsOf("AppQrCode-QrCodeScanning")) {
                for (String rec : l.getJSONObject("Params").getString("Value").split(";")) {
                    String[] p = rec.split(",");
                    if (p.length >= 2 && p[1].equalsIgnoreCase(r.s("User")) && p[0].startsWith(r.s("WorkDate"))) {
                        JSONObject row = new JSONObject(true);
                        row.put("Key", p[0].substring(r.s("WorkDate").length()).trim());
                        row.put("Val", "Badge scan");
                        rows.add(row);
                    }
                }
            }
            JSONObject o = list("", rows);
            o.put("Title", "Attendance " + r.s("WorkDate") + " (" + rows.size() + ")");
            return o;
        });
    }

    private static JSONObject card(String type, String func) {
        JSONObject o = new JSONObject(true);
        o.put("Type", type);
        o.put("Func", func);
        return o;
    }

    private static JSONObject item(String key, String val, String btnName, String btnType, String clickFlag, String webUrl) {
        JSONObject o = new JSONObject(true);
        o.put("Key", key);
        o.put("Val", val);
        o.put("Icon", "");
        o.put("BtnName", btnName);
        o.put("BtnType", btnType);
        o.put("ClickFlag", clickFlag);
        o.put("WebUrl", webUrl);
        return o;
    }
}
