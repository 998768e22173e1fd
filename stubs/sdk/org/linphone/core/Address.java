// Stand-in for the Linphone SDK (org.linphone.core, not served by any registry): a SIP address "Display <sip:user@domain:port;transport=x>".
package org.linphone.core;

public class Address {
    private String scheme = "sip";
    private String username;
    private String password;
    private String displayName;
    private String domain;
    private int port;
    private TransportType transport = TransportType.Udp;
    private String methodParam;
    private Object userData;

    Address() {
    }

    /** Parses a SIP URI (with or without "sip:"), null when it has no domain nor user. */
    static Address parse(String uri) {
        if (uri == null) {
            return null;
        }
        String s = uri.trim();
        Address a = new Address();
        int lt = s.indexOf('<');
        if (lt >= 0 && s.indexOf('>') > lt) {
            String name = s.substring(0, lt).trim();
            if (name.startsWith("\"") && name.endsWith("\"") && name.length() >= 2) {
                name = name.substring(1, name.length() - 1);
            }
            a.displayName = name.isEmpty() ? null : name;
            s = s.substring(lt + 1, s.indexOf('>'));
        }
        if (s.startsWith("sips:")) {
            a.scheme = "sips";
            s = s.substring(5);
        } else if (s.startsWith("sip:")) {
            s = s.substring(4);
        }
        String[] params = s.split(";");
        s = params[0];
        for (int i = 1; i < params.length; i++) {
            String[] kv = params[i].split("=", 2);
            if (kv[0].equalsIgnoreCase("transport") && kv.length == 2) {
                for (TransportType t : TransportType.values()) {
                    if (t.name().equalsIgnoreCase(kv[1])) {
                        a.transport = t;
                    }
                }
            } else if (kv[0].equalsIgnoreCase("method") && kv.length == 2) {
                a.methodParam = kv[1];
            }
        }
        int at = s.lastIndexOf('@');
        String host = s;
        if (at >= 0) {
            String user = s.substring(0, at);
            int colon = user.indexOf(':');
            if (colon >= 0) {
                a.password = user.substring(colon + 1);
                user = user.substring(0, colon);
            }
            a.username = user.isEmpty() ? null : user;
            host = s.substring(at + 1);
        }
        int colon = host.lastIndexOf(':');
        if (colon > 0) {
            try {
                a.port = Integer.parseInt(host.substring(colon + 1));
                host = host.substring(0, colon);
            } catch (NumberFormatException ignored) {
            }
        }
        a.domain = host.isEmpty() ? null : host;
        if (a.domain == null && a.username == null) {
            return null;
        }
        return a;
    }

    public String getScheme() {
        return scheme;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public TransportType getTransport() {
        return transport;
    }

    public void setTransport(TransportType transport) {
        this.transport = transport;
    }

    public String getMethodParam() {
        return methodParam;
    }

    public boolean getSecure() {
        return "sips".equals(scheme);
    }

    public Object getUserData() {
        return userData;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    /**
     * This stub returns the object's identity hash code widened to a long. The SDK instead returns
     * a pointer to the native address object, and unlike that pointer, two live Address objects
     * here can share one value.
     */
    public long getNativePointer() {
        return System.identityHashCode(this);
    }

    /** Same user and domain (display name, port and parameters aside). */
    public boolean weakEqual(Address other) {
        if (other == null) {
            return false;
        }
        return eq(username, other.username) && eq(domain, other.domain);
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public String asStringUriOnly() {
        StringBuilder sb = new StringBuilder(scheme).append(':');
        if (username != null) {
            sb.append(username).append('@');
        }
        if (domain != null) {
            sb.append(domain);
        }
        if (port > 0) {
            sb.append(':').append(port);
        }
        if (transport != TransportType.Udp) {
            sb.append(";transport=").append(transport.name().toLowerCase());
        }
        return sb.toString();
    }

    public String asString() {
        return displayName == null ? asStringUriOnly() : "\"" + displayName + "\" <" + asStringUriOnly() + ">";
    }

    @Override
    public Address clone() {
        // This stub copies by printing with asString and parsing the text again. asString writes
        // neither the password nor the method parameter, so the copy loses both, along with the
        // user data. The SDK's clone copies the whole address.
        Address a = parse(asString());
        return a == null ? new Address() : a;
    }

    @Override
    public String toString() {
        return asString();
    }
}
