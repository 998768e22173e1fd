// Stand-in for Android's media provider (MediaStore, authority "media"), part of the device that Robolectric,
// the Android host here, lacks. Register it with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
// Rows inserted under a collection Uri (e.g. MediaStore.Images.Media.EXTERNAL_CONTENT_URI) keep their columns,
// "_data" (the file path) among them; queries answer from those rows; the file of a row is opened at its
// "_data" path, so an app (the camera) writes a picture to the Uri and readers find it at the path.
package host.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {

    private final Map<Long, ContentValues> rows = new LinkedHashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
        row.put(MediaStore.MediaColumns._ID, id);
        rows.put(id, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<ContentValues> found = new ArrayList<>();
        Long id = idOf(uri);
        if (id != null) {
            if (rows.containsKey(id)) {
                found.add(rows.get(id));
            }
        } else {
            found.addAll(rows.values());
        }
        String[] columns = projection != null ? projection : new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : found) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Long id = idOf(uri);
        if (id == null || !rows.containsKey(id)) {
            return 0;
        }
        rows.get(id).putAll(values);
        return 1;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        Long id = idOf(uri);
        return id != null && rows.remove(id) != null ? 1 : 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        ContentValues row;
        synchronized (this) {
            Long id = idOf(uri);
            row = id == null ? null : rows.get(id);
        }
        if (row == null || row.getAsString(MediaStore.MediaColumns.DATA) == null) {
            throw new FileNotFoundException("no media row for " + uri);
        }
        File file = new File(row.getAsString(MediaStore.MediaColumns.DATA));
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    private static Long idOf(Uri uri) {
        try {
            return ContentUris.parseId(uri);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
