package com.zentaria.dallas_core.util.toast;

import android.content.Context;

/**
 * Second set of toast names used by the call screens; see {@link app.toast.ToastUtils}.
 */
public class ToastUtil extends ToastUtils {

    public static void showHint(Context context, CharSequence text) {
        showShort(context, text);
    }

    public static void showError(Context context, CharSequence text) {
        showShort(context, text);
    }

    public static void showToast(Context context, CharSequence text) {
        showShort(context, text);
    }
}
