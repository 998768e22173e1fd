/*
 * Queries MediaStore images through a LoaderManager cursor loader and groups the rows into
 * ImageFolder entries by parent directory, newest first. The constructor picks loader id 0 for all
 * images, or id 1 with a path filter, and the loader then calls onCreateLoader and onLoadFinished.
 * onLoadFinished reads the cursor on a new thread. It publishes an early snapshot when the 101st
 * existing file is reached, then the full list. Each result goes to ImageFolderStore and to the
 * FolderCallback, with an all-images folder at index 0.
 */
package app.gallery;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.zentaria.dallas_core.R;
import com.zentaria.dallas_core.ui.imagepicker.bean.ImageFolder;
import com.zentaria.dallas_core.ui.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageFolderLoader implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Columns are used by position below: 1 is the file path used for filtering and 6 is
     * DATE_ADDED used for sorting, so reordering this array changes both queries and every cursor
     * read.
     */
    public final String[] projection = new String[]{
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATE_ADDED
    };
    /**
     * Holds the last full result; the loading thread replaces it at the end of each load.
     */
    public ArrayList<ImageFolder> folders = new ArrayList<>();
    public FragmentActivity activity;
    public FolderCallback callback;

    /**
     * A null path loads every image under id 0; otherwise the path travels in the bundle to id 1.
     * initLoader reuses an existing loader with the same id.
     */
    public ImageFolderLoader(FragmentActivity activity, String path, FolderCallback callback) {
        this.activity = activity;
        this.callback = callback;
        LoaderManager loaderManager = activity.getSupportLoaderManager();
        if (path == null) {
            loaderManager.initLoader(0, null, this);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("path", path);
            loaderManager.initLoader(1, bundle, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        if (id == 0) {
            //加载所有的图片文件
            cursorLoader = new CursorLoader(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, projection[6] + " DESC");
        }
        if (id == 1) {
            //加载指定的图片文件夹
            String path = args.getString("path");
            // The path is matched as a substring of DATA with LIKE; for example "/DCIM/Camera"
            // becomes "%/DCIM/Camera%", so any file path containing it matches, subfolders
            // included.
            String selection = projection[1] + " like ?";
            cursorLoader = new CursorLoader(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, new String[]{"%" + path + "%"}, projection[6] + " DESC");
        }
        // Any id other than 0 or 1 yields null.
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Because rows are read on this new thread, ImageFolderStore and the callback are called
        // from it rather than from the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A fresh list is built, so each load replaces the previous result.
                    ArrayList<ImageFolder> folders = new ArrayList<>();
                    if (data != null) {
                        // Counts only rows whose file exists and is non-empty; skipped rows do not
                        // advance it.
                        int count = 0;
                        //所有图片的集合,不分文件夹
                        ArrayList<ImageItem> imageItems = new ArrayList<>();
                        while (data.moveToNext()) {
                            String imageName = data.getString(data.getColumnIndexOrThrow(projection[0]));
                            String imagePath = data.getString(data.getColumnIndexOrThrow(projection[1]));
                            File file = new File(imagePath);
                            if (!file.exists() || file.length() <= 0) {
                                continue;
                            }
                            long imageSize = data.getLong(data.getColumnIndexOrThrow(projection[2]));
                            int imageWidth = data.getInt(data.getColumnIndexOrThrow(projection[3]));
                            int imageHeight = data.getInt(data.getColumnIndexOrThrow(projection[4]));
                            String imageMimeType = data.getString(data.getColumnIndexOrThrow(projection[5]));
                            long imageAddTime = data.getLong(data.getColumnIndexOrThrow(projection[6]));
                            ImageItem imageItem = new ImageItem();
                            imageItem.name = imageName;
                            imageItem.path = imagePath;
                            imageItem.size = imageSize;
                            imageItem.width = imageWidth;
                            imageItem.height = imageHeight;
                            imageItem.mimeType = imageMimeType;
                            imageItem.addTime = imageAddTime;
                            imageItems.add(imageItem);

                            File imageFile = new File(imagePath);
                            File imageParentFile = imageFile.getParentFile();
                            ImageFolder folder = new ImageFolder();
                            folder.name = imageParentFile.getName();
                            folder.path = imageParentFile.getAbsolutePath();
                            //防止当前数据集中出现一样的文件夹，这样会导致图片重复
                            if (!folders.contains(folder)) {
                                ArrayList<ImageItem> images = new ArrayList<>();
                                images.add(imageItem);
                                // With the DESC sort, the first image seen in a folder, its
                                // newest, becomes the cover.
                                folder.cover = imageItem;
                                folder.images = images;
                                folders.add(folder);
                            } else {
                                ImageFolder existingFolder = folders.get(folders.indexOf(folder));
                                existingFolder.images.add(imageItem);
                            }
                            // True exactly once, when the 101st kept row is handled (count runs 0
                            // to 100). The copies keep later additions out of the early result.
                            if (count == 100) {
                                ArrayList<ImageFolder> early = copyFolders(folders);
                                // getCount includes rows skipped for missing files, so the
                                // imageItems size check is what guards get(0).
                                if (data.getCount() > 0 && imageItems.size() > 0) {
                                    ImageFolder f = new ImageFolder();
                                    f.name = activity.getResources().getString(R.string.ip_all_images);
                                    f.path = "/";
                                    f.cover = imageItems.get(0);
                                    f.images = new ArrayList<>(imageItems);
                                    early.add(0, f);//确保第一条是所有图片
                                }
                                ImageFolderStore.getInstance().setFolders(early);
                                callback.onFoldersLoaded(early);
                            }
                            count++;
                        }
                        // The final all-images folder takes imageItems itself, not a copy.
                        if (data.getCount() > 0 && imageItems.size() > 0) {
                            ImageFolder f = new ImageFolder();
                            f.name = activity.getResources().getString(R.string.ip_all_images);
                            f.path = "/";
                            f.cover = imageItems.get(0);
                            f.images = imageItems;
                            folders.add(0, f);//确保第一条是所有图片
                        }
                    }
                    ImageFolderLoader.this.folders = folders;
                    ImageFolderStore.getInstance().setFolders(folders);
                    callback.onFoldersLoaded(folders);
                } catch (Exception e) {
                    // A closed cursor means a newer load has taken over and will publish its own result.
                    if (data == null || !data.isClosed()) {
                        // Otherwise an empty list is delivered, so the caller still gets a result
                        // after a failure.
                        callback.onFoldersLoaded(new ArrayList<ImageFolder>());
                    }
                }
            }
        }).start();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Makes new ImageFolder objects and new image lists, but the ImageItem objects, covers
     * included, stay shared with the source.
     */
    private static ArrayList<ImageFolder> copyFolders(List<ImageFolder> source) {
        ArrayList<ImageFolder> copy = new ArrayList<>();
        for (ImageFolder folder : source) {
            ImageFolder c = new ImageFolder();
            c.name = folder.name;
            c.path = folder.path;
            c.cover = folder.cover;
            c.images = new ArrayList<>(folder.images);
            copy.add(c);
        }
        return copy;
    }

    /**
     * Called on the loading thread, once or twice per load: an optional early snapshot, then the
     * final list or an empty list after a failure.
     */
    public interface FolderCallback {
        void onFoldersLoaded(List<ImageFolder> folders);
    }
}
