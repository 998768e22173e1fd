// Stand-in for the Linphone SDK (org.linphone.core, not served by any registry): echo canceller calibration result.
package org.linphone.core;

public enum EcCalibratorStatus {
    InProgress, Done, Failed, DoneNoEcho
}
