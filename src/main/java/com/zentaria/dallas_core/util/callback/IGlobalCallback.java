/*
 * Declares a one-method callback that receives a single non-null argument of type T.
 */
package com.zentaria.dallas_core.util.callback;

import androidx.annotation.NonNull;

public interface IGlobalCallback<T> {
    void executeCallback(@NonNull T args);
}
