package com.zentaria.dallas_core.net.callback;

/**
 * A reply arrived with an error status (code, message). Callers implement it under either name;
 * NetworkClient calls both.
 */
public interface FailureCallback {
    default void onFailure(int code, String msg) {
    }

    default void onError(int code, String msg) {
    }
}
