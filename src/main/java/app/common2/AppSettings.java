package app.common2;

import app.prefs.AppPrefs;

/**
 * The signed-in user's stored values under the name two chat screens use; see {@link AppPrefs}.
 */
public class AppSettings extends AppPrefs {
}
