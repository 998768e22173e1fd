/*
 * Static forwarders from the names the message screens call to the inherited BitmapUtils helpers;
 * only scanFile does its own work, through the platform media scanner.
 */
package com.zentaria.dallas_core.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

import app.common2.BitmapUtils;

/**
 * Avatars and chat pictures under the names the message screens use; see {@link BitmapUtils}.
 */
public class AvatarLoader extends BitmapUtils {

    public static void load(String user, ImageView imageView, RequestOptions options, Context context) {
        loadImage(user, imageView, options, context);
    }

    public static void saveBitmap(android.graphics.Bitmap bitmap, String path) {
        saveBitmapToFile(bitmap, path);
    }

    /**
     * Forwards to deleteImageFromGallery; use scanFile to make a new file visible.
     */
    public static void refreshGallery(String path, Context context) {
        deleteImageFromGallery(path, context);
    }

    public static void scanFile(String path, Context context) {
        // Null MIME types let the scanner infer the type from the file extension, and the null
        // listener means no notice when the scan ends.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
