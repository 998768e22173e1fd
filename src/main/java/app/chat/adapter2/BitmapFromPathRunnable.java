package app.chat.adapter2;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.zentaria.dallas_mo.R;

import f.c.a.b;
import f.c.a.f_2;

/**
 * Displays a bitmap decoded from picPath, with isLeftPath picking the placeholder. The bitmap is
 * shown unrotated, unlike in DecodedBitmapRunnable.
 */
public class BitmapFromPathRunnable implements Runnable {
    public final ImageLoadTask task;
    public final Bitmap bitmap;

    public BitmapFromPathRunnable(ImageLoadTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        f_2<Drawable> requestBuilder = b.u(ChatMessageAdapter.getContext(task.adapter))
                .t(bitmap)
                .b0(task.isLeftPath ? R.drawable.bg_image_placeholder : R.drawable.bg_image_placeholder_hor);
        requestBuilder.H0(new BitmapFromPathListener(this)).F0(task.holder.contentImage);
    }
}
