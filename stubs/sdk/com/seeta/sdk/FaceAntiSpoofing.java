// Stand-in for the SeetaFace6 SDK (com.seeta.sdk, native, not served by any registry): the types the app code names.
// The anti-spoofing (liveness) module's result states. The native engine itself is not available
// on this host.
package com.seeta.sdk;

public class FaceAntiSpoofing {
    public enum Status {
        REAL, SPOOF, FUZZY, DETECTING
    }
}
