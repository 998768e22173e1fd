// Stand-in for the Linphone SDK (org.linphone.core, not served by any registry): result of a version check.
package org.linphone.core;

public enum VersionUpdateCheckResult {
    UpToDate, NewVersionAvailable, Error
}
