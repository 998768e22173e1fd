// Stand-in for the device's MediaStore.Images.Media.getBitmap, which Robolectric, the Android host here, answers
// with a fixed blank 100x100 image whatever the Uri holds. Registered in src/test/resources/robolectric.properties
// (the tests and the start program): as on a device, the picture at the Uri is read through the content resolver
// and decoded.
package host.media;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

@Implements(MediaStore.Images.Media.class)
public class ShadowImagesMedia {

    /** The picture at url, decoded; null when it is no picture. */
    @Implementation
    protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
        try (InputStream in = cr.openInputStream(url)) {
            return BitmapFactory.decodeStream(in);
        }
    }
}
