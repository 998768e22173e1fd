// Stand-in for the Linphone SDK (org.linphone.core, not served by any registry): remote provisioning state.
package org.linphone.core;

public enum ConfiguringState {
    Successful, Failed, Skipped
}
