package com.zentaria.dallas_core.util.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.util.file.FileUtils2;

/**
 * The chat app's files under the dallas_core names; the layout is that of {@link FileUtils2}.
 */
public class FileUtil extends FileUtils2 {

    /** Dir of documents opened inside the app. */
    public static final String INNER_APP_DOC_DIR = cachePath + "/doc/";

    /** The avatar (chat head) dir; one file per lowercase user name. */
    public static String getAppChatHead() {
        return getAvatarDir();
    }

    /** The chat picture store, with a trailing '/'. */
    public static String getAppImageCacheDir() {
        return getSavePath();
    }

    public static String getRealFilePath(Context context, Uri uri) {
        return getPathFromUri(context, uri);
    }

    public static File compressFileTo200k(File file, int messageType) {
        return compressFile(file, messageType);
    }

    public static String savepic(File file, String friend, String datetime) {
        return saveChatFile(file, friend, datetime);
    }

    public static File createFile(String dirName, String fileName) {
        return getFile(dirName, fileName);
    }

    /** Writes the bitmap as JPEG of the given quality to a new file in the named dir. */
    public static File saveBitmap(Bitmap bitmap, String dirName, int quality) {
        File file = getFile(dirName, createFileName("IMG", "jpg"));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        }
        return file;
    }
}
