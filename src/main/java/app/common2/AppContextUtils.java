/*
 * Keeps one process-wide application Context in a static field and turns strings into lowercase
 * hex MD5 digests. setAppContext must run before getAppContext, which otherwise throws a
 * NullPointerException with the given message.
 */
package app.common2;

import android.annotation.SuppressLint;
import android.content.Context;

import java.security.MessageDigest;
import java.util.Objects;

public final class AppContextUtils {
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;

    public static Context getAppContext() {
        Objects.requireNonNull(appContext, "u should init first");
        return appContext;
    }

    public static void setAppContext(Context context) {
        // Stores the application context rather than the passed one, so an Activity given here is
        // not kept alive by the static field.
        appContext = context.getApplicationContext();
    }

    /**
     * 进行MD5加密
     *
     * @param inStr 加密对象
     * @return 加密后的字符串
     */
    public static String md5(String inStr) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] byteArray = inStr.getBytes("UTF-8");
        byte[] md5Bytes = md5.digest(byteArray);
        StringBuffer hexValue = new StringBuffer();
        for (int i = 0; i < md5Bytes.length; i++) {
            // Masking with 0xff turns a signed byte such as -1 into 255, so toHexString gives "ff"
            // and not "ffffffff"; bytes below 16 get a leading zero, so every byte adds exactly
            // two characters and the digest is 32 characters long.
            int val = (md5Bytes[i]) & 0xff;
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }
}
