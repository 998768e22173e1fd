// Stand-in for the Linphone SDK (org.linphone.core, not served by any registry): state of a SIP registration.
package org.linphone.core;

public enum RegistrationState {
    None, Progress, Ok, Cleared, Failed
}
