/*
 * Context wrapper handed to SQLiteOpenHelper so that, when the config names a folder, the database
 * file goes under that folder instead of the app's default database directory. getDatabasePath
 * builds the full path from the storage root, the folder and the configured file name, creating
 * missing directories first. Both openOrCreateDatabase overloads open that path directly, and with
 * no folder every call falls through to the wrapped context.
 */
package app.chat.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import app.util.StringUtils2;

import java.io.File;

public class DatabaseContext extends ContextWrapper {

    public DatabaseConfig dbConfig;

    public DatabaseContext(Context base, DatabaseConfig dbConfig) {
        super(base);
        this.dbConfig = dbConfig;
    }

    /**
     * Returns the path with its last segment removed, ignoring one trailing slash: "/a/b/" gives
     * "/a", "/a" gives "/", and "/" stays "/". The path is expected to contain a slash.
     */
    public static String parentPath(String path) {
        if (path.equals("/")) return path;
        if (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        int inx = path.lastIndexOf("/");
        String parent = path.substring(0, inx);
        parent = parent.equals("") ? "/" : parent;
        return parent;
    }

    public String storageRoot() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().getPath();
        } else {
            return Environment.getDataDirectory().getAbsolutePath();
        }
    }

    /**
     * Creates each missing ancestor directory of the file at path, top-down: for "/x/y/z.db" with
     * only "/x" present, the recursion reaches "/x/y" and mkdir runs once for it.
     */
    public final void ensureDirectory(String path) {
        String parent = parentPath(path);
        File d = new File(parent);
        if (!d.exists()) {
            ensureDirectory(parent);
            d.mkdir();
        }
    }

    @Override
    public File getDatabasePath(String name) {
        if (!StringUtils2.isBlankString(dbConfig.getFolder())) {
            String storageRoot = storageRoot();
            String[] paths;

            if (storageRoot.startsWith("/")) {
                paths = storageRoot.substring(1).split("/");
            } else {
                paths = storageRoot.split("/");
            }

            // The folder is taken as absolute if its leading segments are those of the storage root
            String folder = dbConfig.getFolder();
            String[] folderParts = (folder.startsWith("/") ? folder.substring(1) : folder).split("/");
            boolean inRoot = folderParts.length >= paths.length;
            for (int i = 0; inRoot && i < paths.length; i++) {
                if (!paths[i].equals(folderParts[i])) {
                    inRoot = false;
                }
            }

            String pre;
            pre = dbConfig.getFolder();
            // Example: root "/storage/emulated/0" and folder "/storage/emulated/0/chat" match on
            // all three root segments, so the folder is used as is; folder "/chat" does not match
            // and becomes "/storage/emulated/0/chat".
            if (!inRoot) {
                pre = storageRoot + dbConfig.getFolder();
            }
            if (!dbConfig.getFolder().endsWith("/")) {
                pre += "/";
            }
            String dbPath = pre + dbConfig.getDbName();
            ensureDirectory(dbPath);

            return new File(dbPath);
        } else {
            return super.getDatabasePath(name);
        }
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        if (!StringUtils2.isBlankString(dbConfig.getFolder())) {
            return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
        } else {
            return super.openOrCreateDatabase(name, mode, factory);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        if (!StringUtils2.isBlankString(dbConfig.getFolder())) {
            return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), null);
        } else {
            return super.openOrCreateDatabase(name, mode, factory, errorHandler);
        }
    }
}
