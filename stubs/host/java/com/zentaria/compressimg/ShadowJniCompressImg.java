// Stand-in for the native library "jpeg-turbo" (libjpeg-turbo.so, JniCompressImg's JPEG compressor), which
// the tree does not hold. Robolectric, the Android host here, runs JniCompressImg's native method through this
// shadow (registered in src/test/resources/robolectric.properties): the image file is decoded and written
// again as a JPEG of the given quality with the platform's Bitmap encoder.
package com.zentaria.compressimg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileOutputStream;
import java.io.IOException;

@Implements(JniCompressImg.class)
public class ShadowJniCompressImg {

    /** Compresses the image file bitmap into a JPEG at path; false when it can't be read or written. */
    @Implementation
    protected static boolean nativeImageCompress(String bitmap, String path, int quality) {
        Bitmap image = new java.io.File(bitmap).isFile() ? BitmapFactory.decodeFile(bitmap) : null;
        if (image == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            return image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            return false;
        } finally {
            image.recycle();
        }
    }
}
