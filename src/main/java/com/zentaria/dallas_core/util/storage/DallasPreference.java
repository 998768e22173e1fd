/*
 * Static getters and setters for the signed-in user's session values. One group renames inherited
 * AppPrefs accessors; the rest read and write the string keys declared here. Each of those getters
 * returns "" for a key never written, and each setter uses commit(), which writes synchronously
 * and whose boolean result is dropped.
 */
package com.zentaria.dallas_core.util.storage;

import android.content.Context;

import app.prefs.AppPrefs;

/**
 * Session values of the signed-in user in SharedPreferences, under the names the dallas_core and
 * dallas_mo callers use. The store itself is {@link AppPrefs} (file SYS_SHAREDPREF).
 */
public class DallasPreference extends AppPrefs {

    /**
     * Key names inside the preference file; renaming one leaves the value already saved under the
     * old name unread.
     */
    private static final String NEED_SEND_QRCODE = "NEED_SEND_QRCODE";
    private static final String EMP_PWD = "EMP_PWD";
    private static final String PRE_EMP_NO = "PRE_EMP_NO";
    private static final String TAB_BAR = "TAB_BAR";
    private static final String TIME_ZONE = "TIME_ZONE";

    /**
     * Upper-case alias for the inherited group-image accessor; like the notification and
     * reception-time aliases below, it passes its argument straight through.
     */
    public static String getGROUPIMAGEDATA() {
        return getGroupImageData();
    }

    public static void setGROUPIMAGEDATA(String data) {
        setGroupImageData(data);
    }

    public static void setIsShowNotifi(boolean showNotifi) {
        setShowNotifi(showNotifi);
    }

    public static String getAppReceptionTime() {
        return getAppReception();
    }

    public static void setAppReceptionTime(String time) {
        setAppReception(time);
    }

    public static void clearAllDallasPreference() {
        clearAll();
    }

    /**
     * Unlike the other keys, the two QR-code accessors open the file named "SYS_SHAREDPREF"
     * through the Context passed in rather than through getSysPreferences(), so they need a
     * non-null Context.
     */
    public static String getNeedSendQrcode(Context context) {
        return context.getSharedPreferences("SYS_SHAREDPREF", Context.MODE_PRIVATE).getString(NEED_SEND_QRCODE, "");
    }

    public static void setNeedSendQrcode(Context context, String value) {
        context.getSharedPreferences("SYS_SHAREDPREF", Context.MODE_PRIVATE).edit().putString(NEED_SEND_QRCODE, value).commit();
    }

    public static String getEmpPwd() {
        return getSysPreferences().getString(EMP_PWD, "");
    }

    public static void setEmpPwd(String pwd) {
        getSysPreferences().edit().putString(EMP_PWD, pwd).commit();
    }

    public static String getPreEmpNo() {
        return getSysPreferences().getString(PRE_EMP_NO, "");
    }

    public static void setPreEmpNo(String empNo) {
        getSysPreferences().edit().putString(PRE_EMP_NO, empNo).commit();
    }

    public static String getTabBar() {
        return getSysPreferences().getString(TAB_BAR, "");
    }

    public static void setTabBar(String tabBar) {
        getSysPreferences().edit().putString(TAB_BAR, tabBar).commit();
    }

    public static String getTimeZone() {
        return getSysPreferences().getString(TIME_ZONE, "");
    }

    public static void setTimeZone(String timeZone) {
        getSysPreferences().edit().putString(TIME_ZONE, timeZone).commit();
    }
}
