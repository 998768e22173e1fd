package com.zentaria.dallas_core.net.callback;

/**
 * Success callback of {@link com.zentaria.dallas_core.net.NetworkClient}: the reply body as text
 * (still encrypted; callers decode it with CryptoUtil).
 */
public interface NetSuccessCallback {
    void onSuccess(String response);
}
