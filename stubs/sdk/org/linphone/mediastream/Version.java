// Stand-in for the Linphone SDK (org.linphone.mediastream, not served by any registry): capabilities of
// the media stack; this stand-in carries no video.
package org.linphone.mediastream;

public class Version {
    public static boolean isVideoCapable() {
        return false;
    }

    public static int sdk() {
        return android.os.Build.VERSION.SDK_INT;
    }
}
