/*
 * Reads the active network's capabilities through ConnectivityManager to tell whether that network
 * uses Wi-Fi transport.
 */
package app.callrecord;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * Network checks of the SIP calls.
 */
public class NetworkUtils {

    /** The active network is Wi-Fi. */
    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each lookup guards the one before it. A missing service, no active network, or no
        // capabilities for it all end in false.
        Network network = cm == null ? null : cm.getActiveNetwork();
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }
}
