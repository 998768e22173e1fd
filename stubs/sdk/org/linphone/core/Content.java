// Stand-in for the Linphone SDK (org.linphone.core, not served by any registry): a message body (not used by this stand-in).
package org.linphone.core;

public class Content {
}
