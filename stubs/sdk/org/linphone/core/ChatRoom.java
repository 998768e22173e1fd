// Stand-in for the Linphone SDK (org.linphone.core, not served by any registry): a chat room (not used by this stand-in).
package org.linphone.core;

public class ChatRoom {
    public enum State {
        None, Instantiated, CreationPending, Created, CreationFailed, TerminationPending, Terminated, TerminationFailed, Deleted
    }
}
