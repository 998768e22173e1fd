/*
 * Converts a Bitmap into packed 3-byte BGR pixels. toSeetaData copies the bitmap to ARGB_8888
 * first so toBgrBytes can assume four bytes per pixel.
 */
package app.face.util;

import android.graphics.Bitmap;

import com.seeta.sdk.SeetaImageData;

import java.nio.ByteBuffer;

public class ImageConverter {
    public static byte[] toSeetaData(Bitmap bitmap) {
        Bitmap newBmp = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        SeetaImageData image = new SeetaImageData(newBmp.getWidth(), newBmp.getHeight(), 3);
        image.data = toBgrBytes(newBmp);
        return image.data;
    }

    public static byte[] toBgrBytes(Bitmap bmp) {
        ByteBuffer b = ByteBuffer.allocate(bmp.getByteCount());
        bmp.copyPixelsToBuffer(b);
        byte[] rgb = b.array();

        byte[] bgr = new byte[((rgb.length / 4) * 3)];

        // ARGB_8888 pixels are copied out in R,G,B,A byte order. Each pixel keeps bytes 2, 1 and 0
        // and drops alpha, so four pixels shrink from 16 bytes to 12.
        for (int i = 0; i < rgb.length / 4; i++) {
            bgr[i * 3] = rgb[i * 4 + 2];
            bgr[i * 3 + 1] = rgb[i * 4 + 1];
            bgr[i * 3 + 2] = rgb[i * 4];
        }

        return bgr;
    }
}
