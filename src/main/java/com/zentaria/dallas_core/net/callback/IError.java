/*
 * Callback taking an integer code and a message for an error report.
 */
package com.zentaria.dallas_core.net.callback;

public interface IError {
    void onError(int code, String msg);
}
