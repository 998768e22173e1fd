// Stand-in for the Huawei AppGallery Connect config SDK (com.huawei.agconnect, not served by the registries here):
// supplies the agconnect-services.json stream when the config first needs it.
package com.huawei.agconnect.config;

import android.content.Context;

import java.io.InputStream;

public abstract class LazyInputStream {
    private final Context context;

    public LazyInputStream(Context context) {
        this.context = context;
    }

    public abstract InputStream get(Context context);

    InputStream open() {
        return get(context);
    }
}
