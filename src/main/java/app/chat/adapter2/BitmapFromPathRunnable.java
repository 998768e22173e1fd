/*
 * Runs on the UI thread once ImageLoadTask posts it there. It hands an already decoded bitmap to
 * Glide for the message's content image, and BitmapFromPathListener records the result.
 */
package app.chat.adapter2;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.zentaria.dallas_mo.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

public class BitmapFromPathRunnable implements Runnable {
    public final ImageLoadTask task;
    public final Bitmap bitmap;

    public BitmapFromPathRunnable(ImageLoadTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // isLeftPath chooses which of the two placeholder drawables shows until the bitmap is
        // drawn.
        RequestBuilder<Drawable> requestBuilder = Glide.with(ChatMessageAdapter.getContext(task.adapter))
                .load(bitmap)
                .placeholder(task.isLeftPath ? R.drawable.bg_image_placeholder : R.drawable.bg_image_placeholder_hor);
        requestBuilder.listener(new BitmapFromPathListener(this)).into(task.holder.contentImage);
    }
}
