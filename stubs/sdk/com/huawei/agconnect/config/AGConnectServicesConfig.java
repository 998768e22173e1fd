// Stand-in for the Huawei AppGallery Connect config SDK (com.huawei.agconnect, not served by the registries here):
// reads values by slash path ("client/app_id") from the JSON that the overlay stream supplies.
package com.huawei.agconnect.config;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AGConnectServicesConfig {
    private static AGConnectServicesConfig instance;
    private LazyInputStream source;
    private JSONObject json;

    private AGConnectServicesConfig() {
    }

    public static synchronized AGConnectServicesConfig fromContext(Context context) {
        if (instance == null) {
            instance = new AGConnectServicesConfig();
        }
        return instance;
    }

    public synchronized void overlayWith(LazyInputStream stream) {
        source = stream;
        json = null;
    }

    /** The value at the slash-separated path, or null when there is none. */
    public synchronized String getString(String path) {
        JSONObject root = load();
        if (root == null) {
            return null;
        }
        String[] keys = path.split("/");
        Object node = root;
        for (String key : keys) {
            if (!(node instanceof JSONObject) || !((JSONObject) node).has(key)) {
                return null;
            }
            node = ((JSONObject) node).opt(key);
        }
        return node == null ? null : String.valueOf(node);
    }

    private JSONObject load() {
        if (json == null && source != null) {
            try (InputStream in = source.open()) {
                if (in == null) {
                    return null;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                json = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            } catch (Exception e) {
                json = null;
            }
        }
        return json;
    }
}
