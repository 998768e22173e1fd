// Stand-in for the Linphone SDK (org.linphone.core, not served by any registry): a conference (this stand-in has none).
package org.linphone.core;

public class Conference {
    public enum State {
        None, Instantiated, CreationPending, Created, CreationFailed, TerminationPending, Terminated, TerminationFailed, Deleted
    }
}
