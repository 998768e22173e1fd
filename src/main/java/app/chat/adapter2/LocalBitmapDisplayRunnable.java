/*
 * UI-thread step for a bitmap that ImageLoadTask decoded from the stored compressed file under the
 * base path. It loads the bitmap into the content image with Glide, isLeftLocal picks the
 * placeholder, and LocalBitmapLoadListener records the outcome.
 */
package app.chat.adapter2;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.zentaria.dallas_mo.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

public class LocalBitmapDisplayRunnable implements Runnable {
    public final ImageLoadTask task;
    public final Bitmap bitmap;

    public LocalBitmapDisplayRunnable(ImageLoadTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        RequestBuilder<Drawable> requestBuilder = Glide.with(ChatMessageAdapter.getContext(task.adapter))
                .load(bitmap)
                .placeholder(task.isLeftLocal ? R.drawable.bg_image_placeholder : R.drawable.bg_image_placeholder_hor);
        requestBuilder.listener(new LocalBitmapLoadListener(this)).into(task.holder.contentImage);
    }
}
