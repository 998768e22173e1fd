/*
 * Parameterless callback for a failed request.
 */
package com.zentaria.dallas_core.net.callback;

public interface IFailure {
    void onFailure();
}
