/*
 * Builds one combined grid bitmap from a GridBuilder. The cells come from URLs through an
 * asynchronous combiner, or from resource ids or given bitmaps. The result then goes to the
 * builder's layout manager, its callback, its ImageView and the disk cache. A single shared
 * instance is reached through getInstance, so the cacheKey field holds whichever key the latest
 * load call set.
 */
package app.ui.ninegrid;

import android.graphics.Bitmap;

import app.core.util.BitmapUtils;
import app.util.file.FileUtils2;

/**
 * 图片拼接加载类
 */
public class GridLoader {
    public String cacheKey;

    /**
     * The nested holder class creates the instance when that class is first loaded, so the
     * singleton needs no locking.
     */
    public static GridLoader getInstance() {
        return InstanceHolder.getInstance();
    }

    public void load(final GridBuilder builder, String cacheKey) {
        this.cacheKey = cacheKey;
        if (builder.callback != null) {
            builder.callback.onStart();
        }

        // urls takes precedence: when it is set, resourceIds and bitmaps are ignored.
        if (builder.urls != null) {
            loadFromUrls(builder);
        } else {
            loadFromResources(builder);
        }
    }

    public final void loadFromResources(final GridBuilder builder) {
        final int cellWidth = builder.itemSize;
        final int cellHeight = builder.itemSize;

        // Resource ids win over given bitmaps, and when neither is set each slot stays null; cells
        // are square, itemSize on both sides.
        Bitmap[] bitmaps = new Bitmap[builder.imageCount];
        for (int i = 0; i < builder.imageCount; i++) {
            if (builder.resourceIds != null) {
                bitmaps[i] = f.q.a.b.b.e().c(
                        builder.context.getResources(),
                        builder.resourceIds[i],
                        cellWidth,
                        cellHeight
                );
            } else if (builder.bitmaps != null) {
                bitmaps[i] = f.q.a.b.b.e().d(
                        builder.bitmaps[i],
                        cellWidth,
                        cellHeight
                );
            }
        }
        deliverBitmaps(builder, bitmaps);
    }

    public final void loadFromUrls(final GridBuilder builder) {
        final int cellWidth = builder.itemSize;
        final int cellHeight = builder.itemSize;

        // The key is copied into a local so the combiner's later callback saves under this call's
        // key, even if another load has replaced the shared field in the meantime.
        final String key = cacheKey;
        Bitmap placeholder = null;
        // A placeholderRes of 0 means no placeholder bitmap is prepared.
        if (builder.placeholderRes != 0) {
            placeholder = f.q.a.b.b.e().c(
                    builder.context.getResources(),
                    builder.placeholderRes,
                    cellWidth,
                    cellHeight
            );
        }
        f.q.a.b.c combiner = new f.q.a.b.c(
                placeholder, builder.imageCount, new f.q.a.d.a() {
                    @Override
                    public void a(Bitmap[] bitmaps) {
                        deliverBitmaps(builder, bitmaps, key);
                    }
                }
        );

        // Each URL is requested with its index so the combiner can place it; urls must hold at
        // least imageCount entries.
        for (int i = 0; i < builder.imageCount; i++) {
            f.q.a.b.a.f(builder.context).b(
                    i, builder.urls[i], cellWidth, cellHeight, combiner
            );
        }
    }

    public final void deliverBitmaps(final GridBuilder builder, final Bitmap[] bitmaps) {
        deliverBitmaps(builder, bitmaps, cacheKey);
    }

    private void deliverBitmaps(final GridBuilder builder, final Bitmap[] bitmaps, final String cacheKey) {
        Bitmap target = builder.layoutManager.combineBitmap(
                builder.containerWidth, builder.itemSize, builder.spacing, builder.padding, bitmaps
        );

        if (builder.callback != null) {
            builder.callback.a(target);
        }
        if (builder.imageView != null) {
            builder.imageView.setImageBitmap(target);
        }
        // Save to disk
        if (target != null && cacheKey != null) {
            // The file is written only when the combined bitmap and the key are both non-null, and
            // the key itself is the file name inside the image cache directory.
            String path = FileUtils2.getImageCacheDir() + "/" + cacheKey;
            BitmapUtils.saveBitmapToFile(target, path);
        }
    }

    public static class InstanceHolder {
        public static final GridLoader INSTANCE = new GridLoader();

        public static GridLoader getInstance() {
            return INSTANCE;
        }
    }
}
