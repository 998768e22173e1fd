package com.zentaria.dallas_core.util.file;

import android.content.Context;
import android.net.Uri;

import java.io.File;

import app.util.file.FileUtils2;

/**
 * The chat app's files under the names the message screens use; see {@link FileUtils2}.
 */
public class PathUtil extends FileUtils2 {

    public static String getRealPath(Context context, Uri uri) {
        return getPathFromUri(context, uri);
    }

    public static File prepareFile(File file, int messageType) {
        return compressFile(file, messageType);
    }

    public static String saveImage(File file, String friend, String datetime) {
        return saveChatFile(file, friend, datetime);
    }

    /** The chat picture store, with a trailing '/'. */
    public static String chatFilePhoto() {
        return getSavePath();
    }
}
