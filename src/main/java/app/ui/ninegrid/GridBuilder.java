/*
 * Collects the settings for a grid of images that is combined into one bitmap. build() then sizes
 * the cells, maps touch regions to cell indexes and hands the builder to the shared GridLoader
 * with its cache key. Setters return the builder so calls can be chained, and setBitmaps also sets
 * imageCount from the array length. The fields are public because GridLoader reads them directly
 * while it loads and combines the images.
 */
package app.ui.ninegrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.othershe.combinebitmap.layout.ILayoutManager;
import com.othershe.combinebitmap.layout.WechatLayoutManager;

import f.q.a.b.e_2;

/**
 * 网格构造器
 */
public class GridBuilder {

    public Context context;
    public ImageView imageView;
    public f.q.a.d.c listener;
    public ILayoutManager layoutManager;
    public f.q.a.d.b callback;

    public String[] urls;
    public int[] resourceIds;
    public Bitmap[] bitmaps;
    public String cacheKey;
    public int placeholderRes;
    public int imageCount;
    public int spacing;
    public int itemSize;
    public int containerWidth;
    public int padding;
    public Region[] regions;

    public GridBuilder(Context ctx) {
        this.context = ctx;
    }

    /**
     * Order matters: itemSize must be computed before the touch regions and the loader use it, and
     * layoutManager must already be set or computeOffset throws.
     */
    public void build() {
        itemSize = computeOffset(
                containerWidth, spacing, layoutManager, imageCount
        );
        setupTouchListener();
        GridLoader.getInstance().load(this, cacheKey);
    }

    /**
     * Touch handling is optional: with no listener or no imageView, no regions are built.
     */
    public final void setupTouchListener() {
        if (listener == null || imageView == null) {
            return;
        }
        doSetupListener(containerWidth, itemSize, spacing, imageCount);
    }

    /**
     * Returns the side of one square cell. It is the full width for 0 or 1 image, two columns with
     * three gaps for 2 to 4 images, three columns with four gaps for 5 to 9 images, and 0 for 10
     * or more. For width 300 and spacing 10, 3 images give (300 - 30) / 2 = 135, and 6 images give
     * (300 - 40) / 3 = 86 after integer division. Any manager that is not a WechatLayoutManager is
     * rejected.
     */
    public final int computeOffset(int width, int spacing, ILayoutManager manager, int imageCount) {
        if (!(manager instanceof WechatLayoutManager)) {
            throw new IllegalArgumentException("Must use DingLayoutManager or WechatRegionManager!");
        }

        int offset = width;
        if (imageCount >= 2) {
            if (imageCount < 5) { // [2,4]张
                offset = (width - 3 * spacing) / 2;
            } else if (imageCount < 10) { // 5~9张
                offset = (width - 4 * spacing) / 3;
            } else {
                offset = 0;
            }
        }
        return offset;
    }

    /**
     * Returns the index of the first region that contains the point, or -1 when none does; regions
     * is only filled in doSetupListener.
     */
    public final int regionIndexAt(int x, int y) {
        for (int i = 0; i < regions.length; i++) {
            if (regions[i].contains(x, y)) {
                return i;
            }
        }
        return -1; // not found
    }

    private void doSetupListener(int containerWidth, int itemWidth, int spacing, int imageCount) {
        if (!(layoutManager instanceof WechatLayoutManager)) {
            throw new IllegalArgumentException("Must use DingLayoutManager or WechatRegionManager!");
        }
        f.q.a.e.b calculator = new f.q.a.e.b();
        regions = calculator.a(containerWidth, itemWidth, spacing, imageCount);

        // The listener keeps the index pressed on ACTION_DOWN and reports a tap through listener.a
        // only when ACTION_UP lands in that same region. Pressing cell 2 and releasing on cell 4,
        // or outside every region, reports nothing, and ACTION_CANCEL clears both indexes.
        imageView.setOnTouchListener(new View.OnTouchListener() {
            public Point touchPoint = new Point();
            public int pressedIndex = -1;
            public int currentIndex = -1;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchPoint.set((int) event.getX(), (int) event.getY());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        currentIndex = pressedIndex = regionIndexAt(touchPoint.x, touchPoint.y);
                        break;
                    case MotionEvent.ACTION_UP:
                        currentIndex = regionIndexAt(touchPoint.x, touchPoint.y);
                        if (currentIndex != -1 && currentIndex == pressedIndex) {
                            listener.a(currentIndex);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        pressedIndex = currentIndex = -1;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        currentIndex = regionIndexAt(touchPoint.x, touchPoint.y);
                        break;
                }
                // Returning true for every event, including ACTION_DOWN, keeps the MOVE and UP
                // events that follow coming to this listener.
                return true;
            }
        });
    }

    public GridBuilder setBitmaps(Bitmap... bitmaps) {
        this.bitmaps = bitmaps;
        imageCount = bitmaps.length;
        return this;
    }

    public GridBuilder setSpacing(int spacingDp) {
        this.spacing = e_2.c(context, spacingDp);
        return this;
    }

    public GridBuilder setPadding(int padding) {
        this.padding = padding;
        return this;
    }

    public GridBuilder setLayoutManager(ILayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        return this;
    }

    public GridBuilder setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return this;
    }

    public GridBuilder setPlaceholderRes(int res) {
        this.placeholderRes = res;
        return this;
    }

    public GridBuilder setContainerWidth(int widthDp) {
        this.containerWidth = e_2.c(context, widthDp);
        return this;
    }
}
