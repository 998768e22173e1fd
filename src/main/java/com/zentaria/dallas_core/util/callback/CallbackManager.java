package com.zentaria.dallas_core.util.callback;

import app.callback.CallbackRegistry;

/**
 * Global callbacks by {@link CallbackType} (ON_CROP, CHECK_STORAGE, RECORD_AUDIO, ...) under the
 * dallas_core names. They live in the one map of {@link CallbackRegistry}, which the permission
 * and camera code fires through lookup(type).onResult(value).
 */
public class CallbackManager extends CallbackRegistry {

    private static final CallbackManager INSTANCE = new CallbackManager();

    public static CallbackManager getInstance() {
        return INSTANCE;
    }

    public <T> CallbackManager addCallback(Object type, final IGlobalCallback<T> callback) {
        register(type, new app.callback.Callback<T>() {
            @Override
            public void onResult(T value) {
                callback.executeCallback(value);
            }
        });
        return this;
    }

    public <T> CallbackManager addCallback(Object type, Callback<T> callback) {
        return register(type, callback);
    }

    public <T> CallbackManager register(Object type, final Callback<T> callback) {
        register(type, new app.callback.Callback<T>() {
            @Override
            public void onResult(T value) {
                callback.onCallback(value);
            }
        });
        return this;
    }

    /** The callback registered for the type, or null. */
    @SuppressWarnings("unchecked")
    public <T> IGlobalCallback<T> getCallback(Object type) {
        final app.callback.Callback<T> callback = lookup(type);
        if (callback == null) {
            return null;
        }
        return new IGlobalCallback<T>() {
            @Override
            public void executeCallback(T args) {
                callback.onResult(args);
            }
        };
    }
}
