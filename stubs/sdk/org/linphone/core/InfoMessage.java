// Stand-in for the Linphone SDK (org.linphone.core, not served by any registry): a SIP INFO message (not used by this stand-in).
package org.linphone.core;

public class InfoMessage {
}
