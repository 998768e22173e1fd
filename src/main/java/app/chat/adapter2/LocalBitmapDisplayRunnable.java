package app.chat.adapter2;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.zentaria.dallas_mo.R;

import f.c.a.b;
import f.c.a.f_2;

/**
 * Shows the bitmap decoded from the stored compressed file, and isLeftLocal picks the placeholder.
 * This path sets no error image.
 */
public class LocalBitmapDisplayRunnable implements Runnable {
    public final ImageLoadTask task;
    public final Bitmap bitmap;

    public LocalBitmapDisplayRunnable(ImageLoadTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        f_2<Drawable> requestBuilder = b.u(ChatMessageAdapter.getContext(task.adapter))
                .t(bitmap)
                .b0(task.isLeftLocal ? R.drawable.bg_image_placeholder : R.drawable.bg_image_placeholder_hor);
        requestBuilder.H0(new LocalBitmapLoadListener(this)).F0(task.holder.contentImage);
    }
}
