// Stand-in for the Linphone SDK (org.linphone.core, not served by any registry): credentials of a SIP account.
package org.linphone.core;

/**
 * Plain credential fields filled by Factory.createAuthInfo; unlike Linphone's AuthInfo, it has no
 * setters for userid, ha1 or realm.
 */
public class AuthInfo {
    private String username;
    private String userid;
    private String password;
    private String ha1;
    private String realm;
    private String domain;

    AuthInfo(String username, String userid, String password, String ha1, String realm, String domain) {
        this.username = username;
        this.userid = userid;
        this.password = password;
        this.ha1 = ha1;
        this.realm = realm;
        this.domain = domain;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserid() {
        return userid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getHa1() {
        return ha1;
    }

    public String getRealm() {
        return realm;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }
}
