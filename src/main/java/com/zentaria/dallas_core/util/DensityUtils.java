package com.zentaria.dallas_core.util;

import android.content.Context;

import com.zentaria.dallas_core.util.display.DisplayUtil;

/**
 * dp/sp to px under the names some views use; see {@link DisplayUtil}.
 */
public class DensityUtils extends DisplayUtil {

    public static int dp2px(Context context, float dpValue) {
        return dip2px(context, dpValue);
    }
}
