/*
 * Notified by saveToken once a push token is stored.
 */
package push;

public interface PushTokenListener {
    void onTokenReceived();
}
