package com.zentaria.dallas_core.ui.imagepicker;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.zentaria.dallas_core.R;
import com.zentaria.dallas_core.ui.imagepicker.loader.ImageLoader;

import f.c.a.b;
import f.c.a.o.h_2;

import java.io.File;

public class GlideImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        // path must be a filesystem path, as it becomes a file Uri; a null path makes File throw
        // NullPointerException.
        b.t(activity).v(Uri.fromFile(new File(path)))
                .a(new h_2().i(R.drawable.ic_default_image))
                .a(new h_2().b0(R.drawable.ic_default_image))
                .a(h_2.t0(f.c.a.k.k.h_2.a))
.F0(imageView);
    }

    @Override
    public void displayImagePreview(Activity activity, String path, ImageView imageView, int longSide, int shortSide) {
        // The same file load as displayImage, without its two default-image options.
        b.t(activity).v(Uri.fromFile(new File(path)))
                .a(h_2.t0(f.c.a.k.k.h_2.a))
.F0(imageView);
    }

    /**
     * Empty, so calling this leaves cached images in place.
     */
    @Override
    public void clearMemoryCache() {
    }
}
