package com.zentaria.dallas_core.util.storage;

/**
 * Named SharedPreferences file ("setting" for the chosen UI language), backed by blankj
 * {@link com.blankj.utilcode.util.SPUtils}; getInt returns -1 for a missing key.
 */
public final class SPUtils {

    private final com.blankj.utilcode.util.SPUtils sp;

    private SPUtils(com.blankj.utilcode.util.SPUtils sp) {
        this.sp = sp;
    }

    public static SPUtils getInstance(String spName) {
        return new SPUtils(com.blankj.utilcode.util.SPUtils.getInstance(spName));
    }

    public int getInt(String key) {
        return sp.getInt(key);
    }

    public void put(String key, int value) {
        sp.put(key, value);
    }
}
