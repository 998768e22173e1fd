package push;

import android.content.Context;
import android.content.SharedPreferences;

public class PushPrefs {

    // Getter for mfrs (manufacturer)
    public static String getMfrs(Context context) {
        return getPrefs(context).getString("MFRS", "");  // Default to empty string if not set
    }

    // Getter for regId (registration ID)
    public static String getRegId(Context context) {
        return getPrefs(context).getString("REGID", "");  // Default to empty string if not set
    }

    // Method to get SharedPreferences
    public static SharedPreferences getPrefs(Context context) {
        // Token and source tag share one private preferences file, and an unset key reads back as
        // "".
        return context.getSharedPreferences("PUSH_SHAREDPREF", Context.MODE_PRIVATE);
    }

    // Setter for mfrs (manufacturer)
    public static void setMfrs(Context context, String mfrs) {
        // commit() writes before returning, so the value is stored by the time saveToken notifies
        // the listener.
        getPrefs(context).edit().putString("MFRS", mfrs).commit();
    }

    // Setter for regId (registration ID)
    public static void setRegId(Context context, String id) {
        getPrefs(context).edit().putString("REGID", id).commit();
    }
}
