// Stand-in for the device's JPEG encoder of camera frames, YuvImage.compressToJpeg, which Robolectric, the Android
// host here, does not have (its YuvImage encodes nothing). Registered in src/test/resources/robolectric.properties
// (the tests and the start program): as on a device, the NV21 frame's rectangle is turned into RGB and written as a
// JPEG (through Bitmap.compress).
package host.camera;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

@Implements(YuvImage.class)
public class ShadowYuvImage {
    @RealObject
    private YuvImage real;

    /** The NV21 frame's rectangle r written to out as a JPEG of the given quality; false when it can't be written. */
    @Implementation
    protected boolean compressToJpeg(Rect r, int quality, OutputStream out) {
        byte[] d = real.getYuvData();
        int w = real.getWidth();
        int h = real.getHeight();
        int[] px = new int[r.width() * r.height()];
        for (int y = 0; y < r.height(); y++) {
            for (int x = 0; x < r.width(); x++) {
                int lum = d[(r.top + y) * w + r.left + x] & 0xff;
                int uv = w * h + ((r.top + y) / 2) * w + ((r.left + x) & ~1);
                int v = (d[uv] & 0xff) - 128;
                int u = (d[uv + 1] & 0xff) - 128;
                int red = Math.max(0, Math.min(255, (int) (lum + 1.402 * v)));
                int green = Math.max(0, Math.min(255, (int) (lum - 0.344 * u - 0.714 * v)));
                int blue = Math.max(0, Math.min(255, (int) (lum + 1.772 * u)));
                px[y * r.width() + x] = 0xff000000 | red << 16 | green << 8 | blue;
            }
        }
        Bitmap bmp = Bitmap.createBitmap(px, r.width(), r.height(), Bitmap.Config.ARGB_8888);
        return bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
    }
}
