package app.common2;

import android.content.Context;

/**
 * dp/sp to px under the names the app.* views use; see
 * {@link com.zentaria.dallas_core.util.display.DisplayUtil}.
 */
public class DensityUtils extends com.zentaria.dallas_core.util.DensityUtils {

    public static int dpToPx(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }

    public static int spToPx(Context context, float spValue) {
        return sp2px(context, spValue);
    }
}
