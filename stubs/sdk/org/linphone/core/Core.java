// Stand-in for the Linphone SDK (org.linphone.core, not served by any registry): the SIP user agent. Accounts (ProxyConfig +
// AuthInfo) register with the in-process registrar LocalSipHub; calls go to Cores registered there.
// Listener callbacks are delivered on the main looper. No audio/video media is carried.
package org.linphone.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Core {
    public enum LogCollectionUploadState {
        InProgress, Delivered, NotDelivered
    }

    private final Context context;
    private final List<CoreListenerStub> listeners = new CopyOnWriteArrayList<>();
    private final List<ProxyConfig> proxyConfigs = new ArrayList<>();
    private final List<AuthInfo> authInfos = new ArrayList<>();
    private final List<Call> calls = new ArrayList<>();
    private ProxyConfig defaultProxyConfig;
    private GlobalState globalState = GlobalState.Off;
    private boolean networkReachable = true;
    private boolean micEnabled = true;
    private boolean inBackground;

    Core(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addListener(CoreListenerStub listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(CoreListenerStub listener) {
        listeners.remove(listener);
    }

    public int start() {
        setGlobalState(GlobalState.Startup, "Starting up");
        setGlobalState(GlobalState.On, "Ready");
        for (ProxyConfig cfg : new ArrayList<>(proxyConfigs)) {
            proxyConfigChanged(cfg);
        }
        return 0;
    }

    public void stop() {
        terminateAllCalls();
        for (ProxyConfig cfg : new ArrayList<>(proxyConfigs)) {
            unregister(cfg, "Core stopped");
        }
        setGlobalState(GlobalState.Shutdown, "Shutting down");
        setGlobalState(GlobalState.Off, "Off");
    }

    /** Work is driven by the main looper in this stand-in; kept for callers that schedule it. */
    public void iterate() {
    }

    public GlobalState getGlobalState() {
        return globalState;
    }

    private void setGlobalState(final GlobalState state, final String message) {
        globalState = state;
        LocalSipHub.post(new Runnable() {
            @Override
            public void run() {
                for (CoreListenerStub l : listeners) {
                    l.onGlobalStateChanged(Core.this, state, message);
                }
            }
        });
    }

    // ---- accounts ----

    public ProxyConfig createProxyConfig() {
        return new ProxyConfig(this);
    }

    public int addProxyConfig(ProxyConfig cfg) {
        if (!proxyConfigs.contains(cfg)) {
            proxyConfigs.add(cfg);
        }
        if (globalState == GlobalState.On) {
            proxyConfigChanged(cfg);
        }
        return 0;
    }

    public void removeProxyConfig(ProxyConfig cfg) {
        unregister(cfg, "Account removed");
        proxyConfigs.remove(cfg);
        if (defaultProxyConfig == cfg) {
            defaultProxyConfig = null;
        }
    }

    public void clearProxyConfig() {
        for (ProxyConfig cfg : new ArrayList<>(proxyConfigs)) {
            removeProxyConfig(cfg);
        }
    }

    public ProxyConfig[] getProxyConfigList() {
        return proxyConfigs.toArray(new ProxyConfig[0]);
    }

    public void setDefaultProxyConfig(ProxyConfig cfg) {
        defaultProxyConfig = cfg;
    }

    public ProxyConfig getDefaultProxyConfig() {
        return defaultProxyConfig;
    }

    public void addAuthInfo(AuthInfo info) {
        authInfos.add(info);
    }

    public void clearAllAuthInfo() {
        authInfos.clear();
    }

    public AuthInfo[] getAuthInfoList() {
        return authInfos.toArray(new AuthInfo[0]);
    }

    public void refreshRegisters() {
        for (ProxyConfig cfg : new ArrayList<>(proxyConfigs)) {
            proxyConfigChanged(cfg);
        }
    }

    /**
     * Matches on the user name alone and ignores realm and domain, which the Linphone SDK also
     * compares when it looks up credentials.
     */
    private AuthInfo authFor(Address identity) {
        for (AuthInfo info : authInfos) {
            if (info.getUsername() != null && info.getUsername().equalsIgnoreCase(identity.getUsername())) {
                return info;
            }
        }
        return null;
    }

    /** Registers or unregisters an added account according to its settings. */
    void proxyConfigChanged(final ProxyConfig cfg) {
        if (!proxyConfigs.contains(cfg) || globalState != GlobalState.On) {
            return;
        }
        if (!cfg.registerEnabled()) {
            unregister(cfg, "Unregistration done");
            return;
        }
        setRegistrationState(cfg, RegistrationState.Progress, "Registration in progress");
        LocalSipHub.post(new Runnable() {
            @Override
            public void run() {
                Address identity = cfg.getIdentityAddress();
                if (identity == null || identity.getUsername() == null || identity.getDomain() == null) {
                    setRegistrationState(cfg, RegistrationState.Failed, "Bad identity");
                } else if (!networkReachable) {
                    setRegistrationState(cfg, RegistrationState.Failed, "Network unreachable");
                } else if (authFor(identity) == null) {
                    setRegistrationState(cfg, RegistrationState.Failed, "Unauthorized: no credentials for " + identity.getUsername());
                } else if (!LocalSipHub.authorized(identity.getUsername(), authFor(identity).getPassword())) {
                    setRegistrationState(cfg, RegistrationState.Failed, "Unauthorized: wrong password for " + identity.getUsername());
                } else {
                    LocalSipHub.register(cfg);
                    setRegistrationState(cfg, RegistrationState.Ok, "Registration successful");
                }
            }
        });
    }

    private void unregister(ProxyConfig cfg, String message) {
        if (cfg.getState() == RegistrationState.Ok || cfg.getState() == RegistrationState.Progress) {
            LocalSipHub.unregister(cfg);
            setRegistrationState(cfg, RegistrationState.Cleared, message);
        }
    }

    private void setRegistrationState(final ProxyConfig cfg, final RegistrationState state, final String message) {
        cfg.setState(state);
        LocalSipHub.post(new Runnable() {
            @Override
            public void run() {
                for (CoreListenerStub l : listeners) {
                    l.onRegistrationStateChanged(Core.this, cfg, state, message);
                }
            }
        });
    }

    // ---- calls ----

    public Address createAddress(String address) {
        return Address.parse(address);
    }

    /** Turns a number / user name / URI into an address on the default account's domain. */
    public Address interpretUrl(String url) {
        if (url == null || url.trim().isEmpty()) {
            return null;
        }
        String s = url.trim();
        if (!s.contains("@") && !s.startsWith("sip:") && !s.startsWith("sips:")) {
            if (defaultProxyConfig == null || defaultProxyConfig.getDomain() == null) {
                return null;
            }
            s = "sip:" + s + "@" + defaultProxyConfig.getDomain();
        }
        return Address.parse(s);
    }

    public CallParams createCallParams(Call call) {
        return call == null ? new CallParams() : call.getParams().copy();
    }

    public Call inviteAddressWithParams(Address address, CallParams params) {
        if (address == null || globalState != GlobalState.On) {
            return null;
        }
        Address from = defaultProxyConfig != null && defaultProxyConfig.getIdentityAddress() != null
                ? defaultProxyConfig.getIdentityAddress().clone() : Address.parse("sip:anonymous@localhost");
        final Call call = new Call(this, Call.Dir.Outgoing, address.clone(), params);
        addCall(call);
        call.setState(Call.State.OutgoingInit, "Starting outgoing call");
        if (!networkReachable) {
            call.setErrorInfo(Reason.IOError, 503, "Network unreachable");
            call.setState(Call.State.Error, "Network unreachable");
            removeCall(call);
            call.setState(Call.State.Released, "Call released");
            return call;
        }
        LocalSipHub.invite(call, from);
        return call;
    }

    public Call inviteAddress(Address address) {
        return inviteAddressWithParams(address, createCallParams(null));
    }

    public Call invite(String url) {
        return inviteAddress(interpretUrl(url));
    }

    synchronized void addCall(Call call) {
        calls.add(call);
    }

    synchronized void removeCall(Call call) {
        calls.remove(call);
    }

    public synchronized Call[] getCalls() {
        return calls.toArray(new Call[0]);
    }

    public synchronized int getCallsNb() {
        return calls.size();
    }

    public synchronized Call getCurrentCall() {
        for (Call call : calls) {
            if (call.getState() == Call.State.StreamsRunning || call.getState() == Call.State.Connected) {
                return call;
            }
        }
        return calls.isEmpty() ? null : calls.get(0);
    }

    public boolean inCall() {
        return getCallsNb() > 0;
    }

    public void terminateAllCalls() {
        for (Call call : getCalls()) {
            call.terminate();
        }
    }

    /** This stand-in holds no conferences. */
    public Conference getConference() {
        return null;
    }

    void callStateChanged(final Call call, final Call.State state, final String message) {
        LocalSipHub.post(new Runnable() {
            @Override
            public void run() {
                for (CoreListenerStub l : listeners) {
                    l.onCallStateChanged(Core.this, call, state, message);
                }
            }
        });
    }

    // ---- device state ----

    public void enableMic(boolean enable) {
        micEnabled = enable;
    }

    public boolean micEnabled() {
        return micEnabled;
    }

    public boolean isNetworkReachable() {
        return networkReachable;
    }

    /**
     * Only stores the flag and notifies listeners: registered accounts stay Ok and running calls
     * go on, whereas the Linphone SDK drops registrations when the network is lost and registers
     * again when it returns.
     */
    public void setNetworkReachable(final boolean reachable) {
        networkReachable = reachable;
        LocalSipHub.post(new Runnable() {
            @Override
            public void run() {
                for (CoreListenerStub l : listeners) {
                    l.onNetworkReachable(Core.this, reachable);
                }
            }
        });
    }

    public void enterBackground() {
        inBackground = true;
    }

    public void enterForeground() {
        inBackground = false;
    }

    public boolean isInBackground() {
        return inBackground;
    }
}
