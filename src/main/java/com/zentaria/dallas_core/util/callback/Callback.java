package com.zentaria.dallas_core.util.callback;

import androidx.annotation.NonNull;

/**
 * Global callback of the message screens, registered with {@link CallbackManager}.
 */
public interface Callback<T> {
    void onCallback(@NonNull T args);
}
