/*
 * Maps key objects to callbacks in one static weak-keyed map shared by every instance, so an entry
 * can vanish once its key object is otherwise unreachable.
 */
package app.callback;

import java.util.WeakHashMap;

public class CallbackRegistry {

    public static final WeakHashMap<Object, Callback> callbacks = new WeakHashMap<>();

    public static class Holder {

        public static final CallbackRegistry INSTANCE = new CallbackRegistry();

        public static CallbackRegistry getInstance() {
            return INSTANCE;
        }

    }

    public static CallbackRegistry getInstance() {
        return Holder.getInstance();
    }

    /**
     * An equal key replaces the earlier callback; returns this so registrations can be chained.
     */
    public CallbackRegistry register(Object key, Callback callback) {
        callbacks.put(key, callback);
        return this;
    }

    public Callback lookup(Object key) {
        return callbacks.get(key);
    }

}
