// Stand-in for the Linphone SDK (org.linphone.core, not served by any registry): authentication method asked for.
package org.linphone.core;

public enum AuthMethod {
    HttpDigest, Tls
}
