// Stand-in for the Linphone SDK (org.linphone.core, not served by any registry): a call log entry.
package org.linphone.core;

public class CallLog {
}
