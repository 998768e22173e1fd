/*
 * Combines several bitmaps into one picture off the main thread and shows the result in an
 * ImageView. The Builder gathers the settings and converts dp values to pixels as they are set.
 * build() checks the required inputs and shows the placeholder at once. It then scales each source
 * to a cell size on a new thread, asks the ILayoutManager to combine the cells, and posts the
 * result back to the main looper, where a tag check drops late results meant for a view that has
 * since been reused.
 */
package com.zentaria.dallas_mo.message.multiHead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.ImageView;

import com.othershe.combinebitmap.layout.ILayoutManager;

/**
 * Group head picture: combines up to nine member avatars into one bitmap with the given layout
 * manager (WeChat style grid) and shows it in an ImageView. A null slot takes the placeholder.
 */
public class CombineBitmap {

    /**
     * Each call returns a new Builder whose size, gap, gap color and placeholder all start at 0.
     */
    public static Builder init(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private ILayoutManager layoutManager;
        /**
         * size and gap are held in pixels, already converted from dp by their setters.
         */
        private int size;
        private int gap;
        private int gapColor;
        /**
         * A drawable resource id, where 0 means none; with 0, build() sets no initial image.
         */
        private int placeholder;
        private Bitmap[] bitmaps;
        private ImageView imageView;
        /**
         * Both setName and setTag write this field, so whichever is called last wins.
         */
        private String tag;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setLayoutManager(ILayoutManager layoutManager) {
            this.layoutManager = layoutManager;
            return this;
        }

        /** Size of the whole picture in dp. */
        public Builder setSize(int sizeDp) {
            // Converted once here using the display density, so 40 dp at density 2.0 becomes 80
            // px.
            this.size = dp2px(sizeDp);
            return this;
        }

        /** Gap between the sub pictures in dp. */
        public Builder setGap(int gapDp) {
            this.gap = dp2px(gapDp);
            return this;
        }

        public Builder setGapColor(int gapColor) {
            this.gapColor = gapColor;
            return this;
        }

        public Builder setPlaceholder(int placeholder) {
            this.placeholder = placeholder;
            return this;
        }

        public Builder setBitmaps(Bitmap... bitmaps) {
            this.bitmaps = bitmaps;
            return this;
        }

        public Builder setImageView(ImageView imageView) {
            this.imageView = imageView;
            return this;
        }

        /** The picture is shown only if the ImageView still carries this tag (recycled rows). */
        public Builder setName(String name) {
            this.tag = name;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public void build() {
            // All three are required. If any is missing, build() returns silently and the
            // ImageView keeps its current picture.
            if (imageView == null || bitmaps == null || layoutManager == null) {
                return;
            }
            if (tag != null) {
                // The tag is set before the work starts, so the check in the posted runnable
                // compares against the newest request for this view.
                imageView.setTag(tag);
            }
            if (placeholder != 0) {
                imageView.setImageResource(placeholder);
            }
            // count and subSize are worked out on the calling thread from the builder's state at
            // this moment.
            final int count = countOf(bitmaps);
            final int subSize = subSize(count);
            // Each build starts a fresh thread with no pool and no cancellation, so only the tag
            // check keeps stale results off a view that was rebound.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The array has count slots, so with more than nine inputs the break below
                    // drops the extra bitmaps; with an empty input, the single slot stays null.
                    Bitmap[] subs = new Bitmap[count];
                    int k = 0;
                    for (Bitmap b : bitmaps) {
                        if (k >= count) {
                            break;
                        }
                        // A null entry is replaced by the placeholder decoded from resources. If
                        // that decode returns null, the cell stays null.
                        Bitmap src = b != null ? b : BitmapFactory.decodeResource(context.getResources(), placeholder);
                        // Each source is scaled to a square of subSize with filtering, so its
                        // aspect ratio is not kept.
                        subs[k++] = src == null ? null : Bitmap.createScaledBitmap(src, subSize, subSize, true);
                    }
                    // The layout manager receives the total size, cell size and gap in pixels,
                    // plus the gap color, and may be given null cells.
                    final Bitmap result = layoutManager.combineBitmap(size, subSize, gap, gapColor, subs);
                    // The ImageView may only be touched on the main thread, so the result is
                    // posted to the main looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // A null result is skipped. When a tag is set, a view that now carries
                            // a different tag keeps its picture; without a tag, every result is
                            // applied.
                            if (result != null && (tag == null || tag.equals(imageView.getTag()))) {
                                imageView.setImageBitmap(result);
                            }
                        }
                    });
                }
            }).start();
        }

        private int countOf(Bitmap[] bitmaps) {
            // Clamped to the range 1..9, so 12 bitmaps give 9 and an empty array gives 1.
            return Math.max(1, Math.min(9, bitmaps.length));
        }

        /** WeChat layout: 1 picture full size, 2-4 in two columns, 5-9 in three columns. */
        private int subSize(int count) {
            // For example, size 120 px, gap 4 px and 5 pictures give 3 columns and (120 - 4*4) / 3
            // = 34 px per cell. The size must be large enough for a positive result, because
            // createScaledBitmap rejects a width of zero or less.
            int columns = count == 1 ? 1 : (count <= 4 ? 2 : 3);
            return (size - gap * (columns + 1)) / columns;
        }

        private int dp2px(int dp) {
            // The result is truncated to an int, so fractional pixels are dropped.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        }
    }
}
