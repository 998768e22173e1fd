package app.face.util;

import android.hardware.Camera;

import java.util.List;

public class CameraSizePicker {

    /**
     * choose the size matching width/height exactly, else the one with the closest aspect ratio
     */
    public static Camera.Size getOptimalSize(boolean sideways, int width, int height, List<Camera.Size> sizes) {

        int targetHeight = height;
        int targetWidth = width;

        // For a sideways preview, width and height are swapped before comparing with the camera
        // sizes.
        if (sideways) {
            targetHeight = width;
            targetWidth = height;
        }

        // Try to find a size matching exactly
        for (Camera.Size size : sizes) {
            if (size.width == targetWidth && size.height == targetHeight) {
                return size;
            }
        }

        // For example, a 1280x720 target gives 1.78, so 1920x1080 beats 640x480 at 1.33. On a tie
        // the first size is kept; an empty list returns null.
        float targetRatio = (float) targetWidth / targetHeight;
        // No exact match, take the closest aspect ratio
        float minDiff = Float.MAX_VALUE;
        Camera.Size optimalSize = null;
        for (Camera.Size size : sizes) {
            float ratio = (float) size.width / size.height;
            float diff = Math.abs(targetRatio - ratio);
            if (diff < minDiff) {
                minDiff = diff;
                optimalSize = size;
            }
        }

        return optimalSize;
    }
}
