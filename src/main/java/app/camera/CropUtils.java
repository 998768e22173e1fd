/*
 * Helpers for cropping: one builds a Uri for a new IMG/jpg file name under the "crop_image"
 * location, the other starts a camera capture only while the fragment's cropped flag is false.
 */
package app.camera;

import android.net.Uri;

import com.zentaria.dallas_core.fragments.PermissionCheckFragment;
import app.util.file.FileUtils2;

public class CropUtils {
    public static Uri createCropUri()
    {
        return Uri.parse(FileUtils2.getFile("crop_image", FileUtils2.createFileName("IMG","jpg")).getPath());
    }

    public static void startCropIfNeeded(PermissionCheckFragment scanningActivity) {
        if(!scanningActivity.cropped)
        {
            new PhotoDialogClickListener(scanningActivity).takePhoto();
        }
    }
}
