package com.zentaria.dallas_core.util.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.zentaria.dallas_core.util.PictureWatermarkUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import app.common2.BitmapUtils;
import app.common2.ImageFiles;

/**
 * Picture encoding for requests: JPEG base64 ("d" field of the gateway body), quality compression,
 * and the watermarked copy of a picture to send.
 */
public class ImageUtil {

    public static String enCodeBase64BitmapByJPEG(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** The bitmap re-encoded as JPEG at the given quality. */
    public static Bitmap compressImageByQulity(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));
    }

    /** Base64 of the file's bytes. */
    public static String encodeToBase64(String path) {
        return ImageFiles.readFileAsBase64(path);
    }

    /**
     * The picture turned upright by the EXIF data of its source path, with the watermark text
     * (user id and time) drawn over it, written to a new file.
     */
    public static File saveBitmap(Context context, Bitmap bitmap, String text, String sourcePath) {
        Bitmap upright = sourcePath == null ? bitmap : BitmapUtils.rotateBitmap(bitmap, sourcePath);
        return PictureWatermarkUtil.getMarkTextFile(context, upright, text);
    }
}
