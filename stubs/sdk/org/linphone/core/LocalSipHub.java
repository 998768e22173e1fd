// Stand-in for the Linphone SDK (org.linphone.core, not served by any registry).
// The SIP registrar/proxy of this stand-in: Cores of this process register their accounts here (user and password as
// the seeded employees' SipId "user|password|..." in stubs/server/seed/accounts.json give them), and
// a call to user@domain reaches the Core registered under that user (domain host compared without
// port). Calls ring for 60 s; state changes reach both Cores' listeners on the main looper.
package org.linphone.core;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class LocalSipHub {
    private static final long RING_TIMEOUT_MS = 60000;
    private static final Map<String, ProxyConfig> registrations = new LinkedHashMap<>();
    private static Handler handler;
    /** The accounts the registrar knows: user -> password. */
    private static Map<String, String> accounts;

    private LocalSipHub() {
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

    private static String key(Address a) {
        String user = a.getUsername() == null ? "" : a.getUsername().toLowerCase();
        String domain = a.getDomain() == null ? "" : a.getDomain().toLowerCase();
        return user + "@" + domain;
    }

    /** Whether the registrar knows user with this password. */
    static synchronized boolean authorized(String user, String password) {
        if (accounts == null) {
            accounts = new HashMap<>();
            File seed = new File(System.getProperty("backend.seed", "stubs/server/seed"), "accounts.json");
            try {
                for (Object o : JSON.parseArray(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8))) {
                    String[] sip = String.valueOf(((JSONObject) o).getString("SipId")).split("\\|");
                    if (sip.length > 1) {
                        accounts.put(sip[0].toLowerCase(), sip[1]);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("SIP accounts " + seed + ": " + e, e);
            }
        }
        return password != null && password.equals(accounts.get(user.toLowerCase()));
    }

    static synchronized void register(ProxyConfig cfg) {
        // A binding stays until unregister, whatever the account's expires value, unlike a SIP
        // registrar, which drops a binding whose Expires interval passes without a refresh.
        registrations.put(key(cfg.getIdentityAddress()), cfg);
    }

    static synchronized void unregister(ProxyConfig cfg) {
        if (cfg.getIdentityAddress() != null && registrations.get(key(cfg.getIdentityAddress())) == cfg) {
            registrations.remove(key(cfg.getIdentityAddress()));
        }
    }

    static synchronized Core lookup(Address to) {
        ProxyConfig cfg = registrations.get(key(to));
        if (cfg == null && to.getUsername() != null) {
            // a number dialled without a domain: any account with that user name
            for (Map.Entry<String, ProxyConfig> e : registrations.entrySet()) {
                // Runs only when the exact user@domain key misses, so a call to a known user at
                // another domain still reaches that user's account, whereas a SIP proxy routes by
                // the full request URI.
                if (e.getKey().startsWith(to.getUsername().toLowerCase() + "@")) {
                    cfg = e.getValue();
                    break;
                }
            }
        }
        return cfg == null || cfg.getState() != RegistrationState.Ok ? null : cfg.getCore();
    }

    /** Places caller's outgoing call towards its remote address. */
    static void invite(final Call caller, final Address from) {
        post(new Runnable() {
            @Override
            public void run() {
                caller.setState(Call.State.OutgoingProgress, "Outgoing call in progress");
                Core callee = lookup(caller.getRemoteAddress());
                if (callee == null || callee == caller.core) {
                    fail(caller, Reason.NotFound, 404, "Not Found");
                    return;
                }
                if (callee.getCallsNb() > 0) {
                    fail(caller, Reason.Busy, 486, "Busy Here");
                    return;
                }
                final Call incoming = new Call(callee, Call.Dir.Incoming, from, new CallParams());
                incoming.setRemoteParams(caller.getParams());
                caller.peer = incoming;
                incoming.peer = caller;
                callee.addCall(incoming);
                incoming.setState(Call.State.IncomingReceived, "Incoming call");
                caller.setState(Call.State.OutgoingRinging, "Remote ringing");
                handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (caller.getState() == Call.State.OutgoingRinging) {
                            incoming.setErrorInfo(Reason.NotAnswered, 408, "Request Timeout");
                            end(incoming, Call.State.End, "Call not answered");
                            fail(caller, Reason.NotAnswered, 408, "Request Timeout");
                        }
                    }
                }, RING_TIMEOUT_MS);
            }
        });
    }

    static void accept(final Call callee) {
        post(new Runnable() {
            @Override
            public void run() {
                Call caller = callee.peer;
                if (caller == null || caller.isEnded()) {
                    return;
                }
                caller.setRemoteParams(callee.getParams());
                callee.setState(Call.State.Connected, "Connected");
                caller.setState(Call.State.Connected, "Connected");
                callee.setState(Call.State.StreamsRunning, "Streams running");
                caller.setState(Call.State.StreamsRunning, "Streams running");
            }
        });
    }

    /** Ends a call from its own side with a reason; the peer learns the same reason. */
    static void terminate(final Call call, final Reason reason) {
        post(new Runnable() {
            @Override
            public void run() {
                if (call.isEnded()) {
                    return;
                }
                Call peer = call.peer;
                int code = reason == Reason.Declined ? 603 : reason == Reason.Busy ? 486 : 0;
                call.setErrorInfo(reason, code, reason.name());
                end(call, Call.State.End, "Call terminated");
                if (peer != null && !peer.isEnded()) {
                    peer.setErrorInfo(reason, code, reason.name());
                    end(peer, Call.State.End, "Call ended by remote");
                }
            }
        });
    }

    private static void fail(Call call, Reason reason, int code, String phrase) {
        call.setErrorInfo(reason, code, phrase);
        end(call, Call.State.Error, phrase);
    }

    private static void end(Call call, Call.State state, String message) {
        call.setState(state, message);
        call.core.removeCall(call);
        call.setState(Call.State.Released, "Call released");
    }
}
