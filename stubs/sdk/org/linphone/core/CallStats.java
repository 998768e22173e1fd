// Stand-in for the Linphone SDK (org.linphone.core, not served by any registry): media statistics of a call.
package org.linphone.core;

public class CallStats {
}
