package com.zentaria.dallas_core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.util.img.ImageUtil;

import app.common2.BitmapUtils;

/**
 * Avatar helpers under the dallas_core names; see {@link BitmapUtils}.
 */
public class ImageViewUtil extends BitmapUtils {

    /** Shows the avatar of the user, fetching and saving it when it is not stored yet. */
    public static void getHeadPic(String user, ImageView imageView, RequestOptions options, Context context) {
        loadImage(user, imageView, options, context);
    }

    public static void saveToLocal(Bitmap bitmap, String path) {
        saveBitmapToFile(bitmap, path);
    }

    public static boolean compare2Image(Bitmap first, Bitmap second) {
        return isSameBitmap(first, second);
    }

    public static Bitmap compressImageByQulity(Bitmap bitmap, int quality) {
        return ImageUtil.compressImageByQulity(bitmap, quality);
    }
}
