/*
 * Holds a label, a bitmap and a context for one image entry, with a position that starts at -1.
 * getScaledBitmap returns a new 20dp square copy of the bitmap, or null when no bitmap is set.
 */
package app.chat.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import app.common2.display.DensityUtils;

public class ImageItem2 {
    public Context context;
    public int position = -1;
    public String text;
    public Bitmap bitmap;

    public ImageItem2(String text, Bitmap bitmap, Context context) {
        this.text = text;
        this.bitmap = bitmap;
        this.context = context;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Each axis gets its own factor, so the aspect ratio is not kept, e.g. 100x50 scaled to
        // 40x40 uses 0.4 and 0.8.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // The matrix scales the full source area, and filtering is on, which smooths the resized
        // copy.
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return resizedBitmap;
    }

    public Bitmap getScaledBitmap() {
        if (bitmap != null) {
            // A new scaled bitmap is made on every call, sized by converting 20dp with this item's
            // context.
            return scaleBitmap(bitmap, DensityUtils.dpToPx(context, 20.0F), DensityUtils.dpToPx(context, 20.0F));
        }
        return null;
    }

    public int getPosition() {
        return position;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
