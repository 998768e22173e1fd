// Stand-in for the Linphone SDK (org.linphone.core, not served by any registry): a list of friends (not kept by this stand-in).
package org.linphone.core;

public class FriendList {
}
