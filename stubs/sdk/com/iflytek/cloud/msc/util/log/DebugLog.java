// Stand-in for the iFlytek MSC speech SDK (not served by any registry): its debug log.
package com.iflytek.cloud.msc.util.log;

import android.util.Log;

public class DebugLog {
    public static void LogE(Throwable e) {
        Log.e("MscSpeechLog", "", e);
    }

    public static void LogE(String message) {
        Log.e("MscSpeechLog", message);
    }

    public static void LogD(String message) {
        Log.d("MscSpeechLog", message);
    }
}
