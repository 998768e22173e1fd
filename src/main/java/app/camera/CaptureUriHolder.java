/*
 * Keeps one shared Uri in a single process-wide instance; the capture code stores the camera
 * output location here before it launches the camera.
 */
package app.camera;

import android.net.Uri;

/**
 *
 * holds uri of last Capture operation
 */
public final class CaptureUriHolder {
    public Uri uri = null;
    public static final CaptureUriHolder INSTANCE = new CaptureUriHolder();

    public static CaptureUriHolder getInstance() {
        return INSTANCE;
    }

    public Uri getUri() {
        return this.uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
