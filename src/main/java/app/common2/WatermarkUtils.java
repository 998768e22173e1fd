package app.common2;

import android.content.Context;
import android.graphics.Bitmap;

import com.zentaria.dallas_core.util.img.ImageUtil;

import java.io.File;

/**
 * Watermarked copy of a picture to send; see {@link ImageUtil#saveBitmap}.
 */
public class WatermarkUtils {

    public static File addWatermark(Context context, Bitmap bitmap, String text, String sourcePath) {
        return ImageUtil.saveBitmap(context, bitmap, text, sourcePath);
    }
}
