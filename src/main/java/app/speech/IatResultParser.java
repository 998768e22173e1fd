/*
 * Builds the text of one dictation result JSON by appending the "w" of the first candidate in each
 * "ws" entry's "cw" array. For example, {"ws":[{"cw":[{"w":"a"}]},{"cw":[{"w":"b"}]}]} yields
 * "ab".
 */
package app.speech;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class IatResultParser {

    public static String parseIatResult(String json) {

        StringBuilder ret = new StringBuilder();
        try {

            JSONTokener tokener = new JSONTokener(json);
            JSONObject joResult = new JSONObject(tokener);
            JSONArray words = joResult.getJSONArray("ws");

            for (int i = 0, length = words.length(); i < length; i++) {
                JSONObject wsItem = words.getJSONObject(i);
                JSONArray items = wsItem.getJSONArray("cw");
                JSONObject firstCandidate = items.getJSONObject(0);

                ret.append(firstCandidate.getString("w"));
            }
        } catch (Exception e) {
            // Any parse error is swallowed, and the text gathered before it is returned, which may
            // be empty.
            e.printStackTrace();
        }

        return ret.toString();
    }
}
