/*
 * Saves a single User object in app preferences under a fixed key. A read with nothing stored
 * returns a new User built from two empty strings.
 */
package app.util2;

import app.prefs.AppPrefs;

import com.zentaria.dallas_core.bean.msgbean.User;

public class PreKeyUserStore {
    private static final String key = "pre_key_user";

    public static User getPreKeyUser() {
        // The cast throws ClassCastException if a value of another type is stored under this key.
        User user = (User) AppPrefs.getObject(key);
        return user == null ? new User("", "") : user;
    }

    public static void setPreKeyUser(User user) {
        AppPrefs.putObject(key, user);
    }
}
