// Stand-in for the Linphone SDK (org.linphone.core, not served by any registry): a presence friend (not kept by this stand-in).
package org.linphone.core;

public class Friend {
}
