// Stand-in for the Linphone SDK (org.linphone.core, not served by any registry): creates Cores, addresses and credentials.
package org.linphone.core;

import android.content.Context;

public class Factory {
    private static final Factory INSTANCE = new Factory();

    public static Factory instance() {
        return INSTANCE;
    }

    public Core createCore(String configPath, String factoryConfigPath, Context context) {
        return new Core(context);
    }

    public Address createAddress(String addr) {
        return Address.parse(addr);
    }

    public AuthInfo createAuthInfo(String username, String userid, String passwd, String ha1, String realm, String domain) {
        return new AuthInfo(username, userid, passwd, ha1, realm, domain);
    }

    public void setDebugMode(boolean enable, String tag) {
    }
}
