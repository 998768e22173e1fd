// Stand-in for the Agora RTM SDK 1.x (not served by any registry).
// The signalling "server" of this stand-in: clients logged in under the same app id in this process
// find each other here; peer messages and call invitations are delivered to the other client's
// listeners on the main looper, offline messages are kept until the peer logs in.
package io.agora.rtm;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class LocalRtmHub {
    private static final Map<String, RtmClient> online = new HashMap<>();
    private static final Map<String, List<Object[]>> offlineMessages = new HashMap<>();
    private static Handler handler;

    private LocalRtmHub() {
    }

    static synchronized Handler handler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    static void post(Runnable r) {
        handler().post(r);
    }

    static void postDelayed(Runnable r, long delayMs) {
        handler().postDelayed(r, delayMs);
    }

    private static String key(String appId, String userId) {
        return appId + "\n" + userId;
    }

    static synchronized boolean login(RtmClient client) {
        String k = key(client.appId, client.userId);
        RtmClient previous = online.get(k);
        online.put(k, client);
        if (previous != null && previous != client) {
            previous.kickedOut();
        }
        return true;
    }

    static synchronized void logout(RtmClient client) {
        String k = key(client.appId, client.userId);
        if (online.get(k) == client) {
            online.remove(k);
        }
    }

    static synchronized RtmClient find(String appId, String userId) {
        return online.get(key(appId, userId));
    }

    static synchronized void keepOffline(String appId, String peerId, String fromId, RtmMessage message) {
        String k = key(appId, peerId);
        List<Object[]> list = offlineMessages.get(k);
        if (list == null) {
            list = new ArrayList<>();
            offlineMessages.put(k, list);
        }
        list.add(new Object[]{fromId, message});
    }

    static synchronized List<Object[]> takeOffline(String appId, String userId) {
        List<Object[]> list = offlineMessages.remove(key(appId, userId));
        return list == null ? new ArrayList<Object[]>() : list;
    }
}
