/*
 * Callback receiving a successful response as a string.
 */
package com.zentaria.dallas_core.net.callback;

public interface ISuccess {
    void onSuccess(String response);
}
