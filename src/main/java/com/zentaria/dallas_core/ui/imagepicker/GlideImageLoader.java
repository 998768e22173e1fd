/*
 * Implements the image picker's ImageLoader with Glide, loading each path as a local file URI into
 * the given ImageView.
 */
package com.zentaria.dallas_core.ui.imagepicker;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.zentaria.dallas_core.R;
import com.zentaria.dallas_core.ui.imagepicker.loader.ImageLoader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        // Width and height are ignored; the default image is shown while loading and again on
        // error, and Glide caches both original and transformed data on disk.
        Glide.with(activity).load(Uri.fromFile(new File(path)))
                .apply(new RequestOptions().error(R.drawable.ic_default_image))
                .apply(new RequestOptions().placeholder(R.drawable.ic_default_image))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
.into(imageView);
    }

    @Override
    public void displayImagePreview(Activity activity, String path, ImageView imageView, int longSide, int shortSide) {
        // Preview loading sets no placeholder or error image, and the size arguments are not used.
        Glide.with(activity).load(Uri.fromFile(new File(path)))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.ALL))
.into(imageView);
    }

    /**
     * Left empty, so calling it releases no cached images.
     */
    @Override
    public void clearMemoryCache() {
    }
}
