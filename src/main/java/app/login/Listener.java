package app.login;

/**
 * Implemented by a host activity that wants to know when a forward screen (ForwardChatFragment)
 * has finished handing over shared content.
 */
public interface Listener {
    void onComplete();
}
