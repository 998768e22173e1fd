// Stand-in for the Linphone SDK (org.linphone.core, not served by any registry): state of a PUBLISH.
package org.linphone.core;

public enum PublishState {
    None, Progress, Ok, Error, Expiring, Cleared
}
