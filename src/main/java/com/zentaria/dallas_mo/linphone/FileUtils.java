/*
 * Static helpers for file names and paths. They extract and classify a file extension, and pick a
 * storage directory that prefers app-specific external storage and falls back to internal storage.
 * They also build the call-recording path that CallManager gives Linphone as the record file.
 */
package com.zentaria.dallas_mo.linphone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import com.zentaria.dallas_core.util.log.LogUtils;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.linphone.core.Address;

public class FileUtils {


    private static final String TAG = "FileUtils";

    public static String getExtensionFromFileName(String filename) {
        if (filename == null)
            return null;
        // Uses the last dot, so "a.tar.gz" gives "gz"; requiring point > 0 means a name with no
        // dot, or whose only dot comes first such as ".profile", gives null.
        int point = filename.lastIndexOf('.');
        if (point > 0) {
            return filename.substring(point + 1);
        }
        return null;
    }

    public static Boolean isExtensionImage(String filename) {
        String extension = getExtensionFromFileName(filename);
        if (extension != null)
            extension = extension.toLowerCase();
        else
            return false;
        // matches requires the whole lowercased extension to equal one listed value, so "JPG"
        // passes but "jpgx" does not.
        return extension != null && extension.matches("(png|jpg|jpeg|bmp|gif)");
    }

    /**
     * 判断文件路径，优先获取外部路径
     *
     * @param mContext
     * @return
     */
    public static String getStorageDirectory(Context mContext) {
        File mFile = null;
        // External storage is tried only when it is mounted, and getExternalFilesDir can still
        // return null, which the next check handles.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            LogUtils.d(TAG, "[File Utils] 挂载外部存储器");
            mFile = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        }

        if (mFile == null) {
            LogUtils.d(TAG, "[File Utils] 无法获得外部存储路径，使用内部");
            mFile = mContext.getFilesDir();
        }

        return mFile.getAbsolutePath();
    }

    public static String getRecordingsDirectory(Context context) {
        return getStorageDirectory(context);
    }


    /**
     * 获取文件路径
     *
     * @param context
     * @param address
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static String getCallRecordingFilename(Context context, Address address) {

        String path = getRecordingsDirectory(context) + "/";
        // Prefers the display name and falls back to the username, with slashes, backslashes and
        // NUL replaced by underscores so the name cannot add directories.
        path += toFileNamePart(address.getDisplayName() == null ? address.getUsername() : address.getDisplayName()) + "_";
        // Day-month-year-hour-minute-second joined by hyphens, so the timestamp contains no colons
        // or slashes.
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy-HH-mm-ss");
        String date = dateFormat.format(new Date());
        //添加文件后拼
        String extension = ".mkv";
        path += date + extension;

        return path;
    }

    private static String toFileNamePart(String name) {
        if (name == null) {
            return null;
        }
        return name.replace('/', '_').replace('\\', '_').replace('\0', '_');
    }

    /**
     * Get filetype of a file
     *
     * @param filePath
     * @return mimetype for the file
     */
    public static String getMimeFromFile(String filePath) {
        // Image extensions give "image/" plus the extension with its original case, e.g.
        // "photo.PNG" gives "image/PNG"; anything else gives "file/" plus its extension.
        return isExtensionImage(filePath) ? "image/" + getExtensionFromFileName(filePath) : "file/" + getExtensionFromFileName(filePath);
    }

}
