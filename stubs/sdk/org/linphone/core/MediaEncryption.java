// Stand-in for the Linphone SDK (org.linphone.core, not served by any registry): media encryption of a call.
package org.linphone.core;

public enum MediaEncryption {
    None, SRTP, ZRTP, DTLS
}
