package com.zentaria.dallas_core.net.callback;

/**
 * The request itself failed (no reply). Callers implement it under either name; NetworkClient
 * calls both.
 */
public interface ExceptionCallback {
    default void onException() {
    }

    default void onError() {
    }
}
