// Stand-in for the Huawei HMS Core push SDK (com.huawei.hms, not served by the registries here).
// This host has no HMS Core service, so getToken fails with an ApiException the way it does on a
// device without HMS Core; an app id is still required.
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

public class HmsInstanceId {
    /** HMS status code for "HMS Core is not installed / not available". */
    public static final int SERVICE_MISSING = 907135000;

    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getToken(String appId, String scope) throws ApiException {
        if (appId == null || appId.isEmpty()) {
            throw new ApiException(907135001, "app id is empty");
        }
        throw new ApiException(SERVICE_MISSING, "HMS Core is not available on this device");
    }
}
