package app.chat.ui;

/**
 * ConnectService tells the main tabs how its XMPP login ended: a failure with its error code
 * ("1" login failed, "2" no network, "3" timeout, "4" other), or success.
 */
public interface SearchResultListener {
    void onXmppLoginFailed(String errorCode);

    void onXmppLoginSucceeded();
}
