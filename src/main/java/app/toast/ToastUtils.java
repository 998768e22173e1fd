/*
 * Shows toasts through one shared static Toast, creating it on the first call and afterwards
 * replacing only its text.
 */
package app.toast;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    /**
     * The toast is created once, so its duration and context come from whichever method ran first.
     * For example, after a first showLong call, later showShort calls still display for the long
     * duration.
     */
    public static Toast toast;

    /**
     * 长时间显示Toast
     *
     * @param text
     */
    public static void showLong(Context context,CharSequence text) {
        if (null == toast) {
            toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    /**
     * 短时间显示Toast
     *
     * @param context
     * @param textId
     */
    public static void showShortResource(Context context,int textId) {
        if (null == toast) {
            toast = Toast.makeText(context, textId, Toast.LENGTH_SHORT);
        } else {
            toast.setText(textId);
        }
        toast.show();
    }

    /**
     * 短时间显示Toast
     *
     * @param text
     */
    public static void showShort(Context context,CharSequence text) {
        if (null == toast) {
            toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.show();
    }

    public static void show(Context context, CharSequence text) {
        showShort(context, text);
    }

    /**
     * The int overload goes to the resource-id version rather than treating the number as text.
     */
    public static void showShort(Context context, int textId) {
        showShortResource(context, textId);
    }
}
