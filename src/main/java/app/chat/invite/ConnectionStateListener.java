/*
 * Turns Smack connection events into state strings passed to a single static ConnectionCallback
 * and logs every event. With no callback set, events are only logged. "authenticated" is sent only
 * when the connection reports itself authenticated. A closing stream error sends
 * "connectionClosedOnError" with the error text, while a closing SmackException and any failed
 * reconnection both send "reconnectionFailed". A successful reconnection sends
 * "reconnectionSuccessful", and the remaining events only log.
 */
package app.chat.invite;

import app.log.DebugLog;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

public class ConnectionStateListener implements ConnectionListener {


    @Override
    public void authenticated(XMPPConnection connection, boolean resumed) {
        // Fires for resumed streams as well; resumed is only logged.
        if (callback!= null && connection.isAuthenticated())
        {
            callback.onStateChanged("authenticated","");
        }
        DebugLog.logDebugDefault("smack===connection2=======connection authenticated : "+resumed+" isAuthenticated:"+connection.isAuthenticated());
    }

    @Override
    public void connected(XMPPConnection connection) {
        DebugLog.logDebugDefault("smack===connection1=======connection connected");
    }

    @Override
    public void connectionClosed() {
        DebugLog.logDebugDefault("smack===connection3=======connection connectionClosed");
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        DebugLog.logErrorDefault("smack===connection41" + e.toString());
        // The stream error is checked first. An exception that is neither a stream error nor a
        // SmackException produces no callback.
        if (callback != null && e instanceof XMPPException.StreamErrorException) {
            callback.onStateChanged("connectionClosedOnError", e.toString());
        }else if (callback != null && e instanceof SmackException)
        {
            callback.onStateChanged("reconnectionFailed","");
        }
        DebugLog.logDebugDefault("smack===connection4=======connectionClosedOnError");
    }

    @Override
    public void reconnectingIn(int seconds) {
        DebugLog.logDebugDefault("smack===connection5=======connection reconnectingIn "+ seconds+" second");
    }

    @Override
    public void reconnectionFailed(Exception e) {
        if (callback!= null)
            callback.onStateChanged("reconnectionFailed","");
        DebugLog.logDebugDefault("smack===connection6=======reconnectionFailed");
    }

    @Override
    public void reconnectionSuccessful() {
        DebugLog.logDebugDefault("smack===connection7=======reconnectionSuccessful");

        if (callback != null) {
            callback.onStateChanged("reconnectionSuccessful", "");
        }
    }
    /**
     * The field is static, so assigning it replaces the receiver for every instance. Events
     * arriving before it is set are only logged.
     */
    public static ConnectionCallback callback;
    public interface ConnectionCallback
    {
        void onStateChanged(String state, String error);
    }
}
