package app.crash.hook;

import android.os.Message;

/**
 * A handler that finishes the activity identified by a message.
 */
public interface MessageHandler {
    /**
     * Finishes the activity referenced by the message.
     * @param msg The message referencing the activity
     */
    void onFinishRequest(Message msg);
    /**
     * Finishes the activity referenced by the message.
     * @param msg The message referencing the activity
     */
    void onFinishRetry(Message msg);
    /**
     * Finishes the activity whose token is held by the message object.
     * @param msg The message whose object holds the activity token
     */
    void onTokenMessage(Message msg);
    /**
     * Finishes the activity referenced by the message.
     * @param msg The message referencing the activity
     */
    void onFinishFallback(Message msg);
}
