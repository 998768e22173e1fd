package app.common2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Map;
import java.util.WeakHashMap;

import app.crypto.AesCipher;
import app.prefs.AppPrefs;
import app.util.file.FileUtils2;

/**
 * Avatars and chat pictures: an avatar is the file {@code FileUtils2.getAvatarDir() + "/" + lowercase user};
 * when it is missing it is fetched from the head URL (AppPrefs.getHeadUrl with {UserNo} = encrypted user),
 * saved there and shown.
 */
public class BitmapUtils {

    /** Avatar path most recently requested for each view (a later Glide load into the view also supersedes it). */
    private static final Map<ImageView, String> requestedPaths = new WeakHashMap<>();

    /** Shows the avatar of the user, from the local file or else fetched from the head URL. */
    public static void loadImage(final String user, final ImageView imageView, final RequestOptions options, final Context context) {
        if (user == null || imageView == null || context == null) {
            return;
        }
        final String path = FileUtils2.getAvatarDir() + "/" + user.toLowerCase();
        requestedPaths.put(imageView, path);
        Bitmap local = BitmapFactory.decodeFile(path);
        if (local != null) {
            Glide.with(context).load(local).apply(options).into(imageView);
            return;
        }
        String url = AppPrefs.getHeadUrl().replace("{UserNo}", URLEncoder.encode(AesCipher.encryptSafe(user)));
        final Object shownRequest = imageView.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        Glide.with(context)
                .asBitmap()
                .load(url)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        saveBitmapToFile(resource, path);
                        if (path.equals(requestedPaths.get(imageView))
                                && shownRequest == imageView.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)) {
                            Glide.with(context).load(resource).apply(options).into(imageView);
                        }
                    }

                    @Override
                    public void onLoadCleared(@Nullable android.graphics.drawable.Drawable placeholder) {
                    }
                });
    }

    public static void loadAvatar(String user, ImageView imageView, RequestOptions options, Context context) {
        loadImage(user, imageView, options, context);
    }

    /** Writes the bitmap as JPEG to the path, creating its dir. */
    public static void saveBitmapToFile(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Removes the picture from the media store and deletes the file. */
    public static void deleteImageFromGallery(String path, Context context) {
        try {
            context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + "=?", new String[]{path});
        } catch (Exception e) {
            e.printStackTrace();
        }
        new File(path).delete();
    }

    /** Rotation in degrees recorded in the picture's EXIF data (0 when none). */
    public static int readExifRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /** The bitmap turned upright by the EXIF rotation of the picture at path. */
    public static Bitmap rotateBitmap(Bitmap bitmap, String path) {
        int degree = readExifRotation(path);
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap base64ToBitmap(String base64) {
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static boolean isSameBitmap(Bitmap first, Bitmap second) {
        if (first == null || second == null) {
            return first == second;
        }
        return first.sameAs(second);
    }
}
