package app.chat.adapter2;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.zentaria.dallas_mo.R;

import app.common2.BitmapUtils;

import f.c.a.b;
import f.c.a.f_2;

/**
 * Displays the bitmap decoded from picPath after BitmapUtils.rotateBitmap, given that same path.
 * isLeftDecoded picks the placeholder.
 */
public class DecodedBitmapRunnable implements Runnable {
    public final ImageLoadTask task;
    public final Bitmap bitmap;

    public DecodedBitmapRunnable(ImageLoadTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        f_2<Drawable> requestBuilder = b.u(ChatMessageAdapter.getContext(task.adapter))
                .t(BitmapUtils.rotateBitmap(bitmap, task.message.getPicPath()))
                .b0(task.isLeftDecoded ? R.drawable.bg_image_placeholder : R.drawable.bg_image_placeholder_hor);
        requestBuilder.H0(new DecodedBitmapListener(this)).F0(task.holder.contentImage);
    }
}
