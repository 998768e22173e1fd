/*
 * Copies the face model assets into the app's external cache directory and provides the
 * stream-copy, recursive delete and object-save helpers that step relies on. copyModelFiles first
 * deletes the cache directory and recreates it through getCacheDirectory. It then stores the
 * directory's absolute path in a static field and copies each absent model with copyAssetIfNeeded,
 * which goes through copyStreamToFile and copyStream. The delete helpers recurse through
 * deletePath, deleteDirectory and deleteFile and report success as a boolean instead of throwing.
 */
package app.face.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valroto.seetatech.silentliving.SeetaApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class FileUtils2 {
    /**
     * Moves bytes in 1024-byte chunks until read returns -1, and closes neither stream. For
     * example, a 2500-byte input takes writes of 1024, 1024 and 452 bytes.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int len = -1;
        while ((len = input.read(buffer)) != -1) {
            output.write(buffer, 0, len);
        }
    }

    /**
     * Copies only when dest is missing or forceUpdate is true. An IOException from creating the
     * file or opening the asset is printed and swallowed, so the caller gets no failure signal.
     */
    public static void copyAssetIfNeeded(Context context, String asset, File dest, boolean forceUpdate) {
        boolean isExists = dest.exists();

        if (!isExists || forceUpdate) {
            try {
                dest.createNewFile();
                copyStreamToFile(context.getAssets().open(asset), dest);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces any existing contents of output and closes both streams once the copy completes.
     */
    public static void copyStreamToFile(InputStream inputStream, File output) throws IOException {
        FileOutputStream out = new FileOutputStream(output);
        copyStream(inputStream, out);
        inputStream.close();
        out.flush();
        out.close();
    }

    public static void copyModelFiles(Context context) {

        // The directory is removed first so the models are copied fresh from the assets; the next
        // getCacheDirectory call recreates it.
        deletePath(getCacheDirectory(context, null).getAbsolutePath());

        File cacheDir = getCacheDirectory(context, null);
        String cacheDirFile = cacheDir.getAbsolutePath();
        Log.d("cacheDir", "" + cacheDirFile);
        // The static path is assigned before any copy runs, so a reader can see it before the
        // files are in place.
        SeetaApplication.modelDirPath = cacheDirFile;

        if (!fileExists(cacheDirFile, "face_detector.csta")) {
            copyAssetIfNeeded(context, "face_detector.csta", new File(cacheDir + "/face_detector.csta"), false);
        }
        if (!fileExists(cacheDirFile, "face_landmarker_pts5.csta")) {
            copyAssetIfNeeded(context, "face_landmarker_pts5.csta", new File(cacheDir + "/face_landmarker_pts5.csta"), false);
        }
        if (!fileExists(cacheDirFile, "fas_first.csta")) {
            copyAssetIfNeeded(context, "fas_first.csta", new File(cacheDir + "/fas_first.csta"), false);
        }
        if (!fileExists(cacheDirFile, "fas_second.csta")) {
            copyAssetIfNeeded(context, "fas_second.csta", new File(cacheDir + "/fas_second.csta"), false);
        }
        if (!fileExists(cacheDirFile, "face_recognizer.csta")) {
            copyAssetIfNeeded(context, "face_recognizer.csta", new File(cacheDir + "/face_recognizer.csta"), false);
        }
    }

    public static boolean deletePath(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }

        if (file.isFile()) {
            return deleteFile(path);
        } else {
            return deleteDirectory(path);
        }
    }

    public static boolean deleteDirectory(String dir) {
        // A trailing separator is appended so the path names a directory, e.g. /cache becomes
        // /cache/.
        if (!dir.endsWith(File.separator)) {
            dir = dir + File.separator;
        }

        File dirs = new File(dir);
        if (!dirs.exists() || !dirs.isDirectory()) {
            return false;
        }

        boolean flag = true;

        File files[] = dirs.listFiles();
        // An empty directory is deleted directly; listFiles returns null when the path cannot be
        // listed.
        if (files == null || files.length <= 0) {
            return dirs.delete();
        }

        // Children are removed depth first. The first failure stops the loop, leaves this
        // directory in place and makes the method return false.
        for (File file : files) {
            if (file.isFile()) {
                flag = deleteFile(file.getAbsolutePath());
                if (!flag) {
                    break;
                }
            } else if (file.isDirectory()) {
                flag = deleteDirectory(file.getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
        }

        if (!flag) {
            return false;
        }

        if (dirs.delete()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true only when the path exists, is a regular file and delete succeeds; a directory
     * yields false.
     */
    public static boolean deleteFile(String fileName) {
        File fp = new File(fileName);
        if (fp.exists() && fp.isFile()) {
            if (fp.delete()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null or empty type selects the external cache directory; any other type names a
     * subdirectory of the internal files directory. A failed mkdirs is only logged, and the File
     * is returned either way.
     */
    public static File getCacheDirectory(Context context, String type) {
        File appCacheDir = null;
        if (TextUtils.isEmpty(type)) {
            appCacheDir = context.getExternalCacheDir();
        } else {
            appCacheDir = new File(context.getFilesDir(), type);
        }
        if (!appCacheDir.exists() && !appCacheDir.mkdirs()) {
            Log.e("getInternalDirectory", "getInternalDirectory fail ,the reason is make directory fail !");
        }
        return appCacheDir;
    }

    /**
     * Joins with a forward slash, so fileExists("/a", "b.csta") checks /a/b.csta.
     */
    public static boolean fileExists(String path, String fileName) {
        File file = new File(path + "/" + fileName);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Creates missing parent directories and the file, then overwrites it with obj in Java
     * serialization. Every exception is caught and only logged, so the caller cannot tell whether
     * anything was written.
     */
    public static void saveObject(String nameAndAddress, Object obj) {
        FileOutputStream os = null;
        ObjectOutputStream out = null;
        try {
            File file = new File(nameAndAddress);
            // Parent directories are created first so a path into a new folder can be written.
            if (!file.getParentFile().exists())
                file.getParentFile().mkdirs();
            if (!file.exists())
                file.createNewFile();
            os = new FileOutputStream(file.toString());
            out = new ObjectOutputStream(os);
            out.writeObject(obj);
        } catch (Exception e) {
            Log.e("saveObject", "saveObject fail", e);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    e.getStackTrace();
                }
                if (out != null)
                    try {
                        out.close();
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
            }
        }
    }
}
