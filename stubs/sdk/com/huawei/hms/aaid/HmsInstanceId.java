// Stand-in for the Huawei HMS Core push SDK (com.huawei.hms, not served by the registries here).
// The push service of this host: getToken issues the app a token for its app id (kept in the app's
// preferences); without an app id it fails with an ApiException as the SDK does.
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

public class HmsInstanceId {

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
        android.content.SharedPreferences prefs = context.getSharedPreferences("hms_push", Context.MODE_PRIVATE);
        if (!prefs.contains(appId)) {
            prefs.edit().putString(appId, "hw-" + java.util.UUID.randomUUID().toString().replace("-", "")).apply();
        }
        return prefs.getString(appId, null);
    }
}
