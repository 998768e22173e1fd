/*
 * Caches one wrapper per preference-file name in a static map, so getInstance returns the same
 * object for the same name. A null or blank name is mapped to "spUtils". Each wrapper only reads
 * and writes ints in its file.
 */
package app.prefs;

import android.content.SharedPreferences;

import app.common2.AppContextUtils;

import java.util.HashMap;
import java.util.Map;

public class NamedPrefs {
    public SharedPreferences prefs;
    /**
     * A plain HashMap with no locking, so getInstance's check-then-put assumes calls from one
     * thread.
     */
    public static Map<String, NamedPrefs> instances = new HashMap<String, NamedPrefs>();

    public NamedPrefs(String name) {
        // Mode 0 is MODE_PRIVATE.
        prefs = AppContextUtils.getAppContext().getSharedPreferences(name, 0);
    }

    public static NamedPrefs getInstance(String name) {
        // isBlank treats null, "" and whitespace-only names alike, so all three share the
        // "spUtils" instance.
        if (isBlank(name)) {
            name = "spUtils";
        }
        NamedPrefs spHelper = instances.get(name);// 获取已经存在的实例
        if (null == spHelper) {
            spHelper = new NamedPrefs(name);// 重新获取新的实例
            instances.put(name, spHelper);// 并保存
        }
        return spHelper;
    }

    public static boolean isBlank(String str) {
        if (str == null) {
            return true;
        }
        for (int i = 0, length = str.length(); i < length; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public int getIntOrDefault(String name, int defValue) {
        return prefs.getInt(name, defValue);
    }

    public int getInt(String name) {
        // Returns -1 when the key is missing, so a stored -1 cannot be told apart from an absent
        // value.
        return getIntOrDefault(name, -1);// 默认为-1
    }

    public void putInt(String name, int value) {
        prefs.edit().putInt(name, value).apply();
    }

}
