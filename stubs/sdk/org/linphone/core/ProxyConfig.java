// Stand-in for the Linphone SDK (org.linphone.core, not served by any registry): a SIP account: identity, registrar, registration state.
package org.linphone.core;

public class ProxyConfig {
    private final Core core;
    private Address identity;
    private String serverAddr;
    private boolean registerEnabled = true;
    private int expires = 3600;
    private RegistrationState state = RegistrationState.None;

    ProxyConfig(Core core) {
        this.core = core;
    }

    public ProxyConfig edit() {
        return this;
    }

    /** Applies the edited settings (registers or unregisters when the config is added). */
    public int done() {
        core.proxyConfigChanged(this);
        return 0;
    }

    public int setIdentityAddress(Address identity) {
        this.identity = identity;
        return 0;
    }

    public Address getIdentityAddress() {
        return identity;
    }

    public int setServerAddr(String serverAddr) {
        this.serverAddr = serverAddr;
        return 0;
    }

    public String getServerAddr() {
        return serverAddr;
    }

    public String getDomain() {
        return identity == null ? null : identity.getDomain();
    }

    public void enableRegister(boolean enable) {
        registerEnabled = enable;
    }

    public boolean registerEnabled() {
        return registerEnabled;
    }

    /**
     * Stored only: registrations in this stub never expire or refresh, whereas the Linphone SDK
     * registers again before this many seconds pass.
     */
    public void setExpires(int expires) {
        this.expires = expires;
    }

    public int getExpires() {
        return expires;
    }

    public RegistrationState getState() {
        return state;
    }

    void setState(RegistrationState state) {
        this.state = state;
    }

    public Core getCore() {
        return core;
    }
}
