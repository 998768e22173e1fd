// Stand-in for the Linphone SDK (org.linphone.core, not served by any registry): global state of a Core.
package org.linphone.core;

public enum GlobalState {
    Off, Startup, On, Shutdown, Configuring, Ready
}
