package com.zentaria.dallas_core.util;

import app.common2.DeviceIdUtil;
import app.core.AppContexts;

/**
 * Network state of the device, for the application context.
 */
public class NetworkUtil {

    public static boolean isNetworkAvailable() {
        return DeviceIdUtil.isNetworkConnected(AppContexts.getAppContext());
    }
}
