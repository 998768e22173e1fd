// Stand-in for the Linphone SDK (org.linphone.core, not served by any registry): state of a SUBSCRIBE.
package org.linphone.core;

public enum SubscriptionState {
    None, OutgoingProgress, IncomingReceived, Pending, Active, Terminated, Error, Expiring
}
