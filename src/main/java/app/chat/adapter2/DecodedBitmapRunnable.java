/*
 * UI-thread step for messages with a non-empty local picture path. It passes the bitmap that
 * ImageLoadTask decoded, together with that path, through BitmapUtils.rotateBitmap and loads the
 * result into the content image. isLeftDecoded picks the placeholder, and DecodedBitmapListener
 * records the outcome.
 */
package app.chat.adapter2;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.zentaria.dallas_mo.R;

import app.common2.BitmapUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

public class DecodedBitmapRunnable implements Runnable {
    public final ImageLoadTask task;
    public final Bitmap bitmap;

    public DecodedBitmapRunnable(ImageLoadTask task, Bitmap bitmap) {
        this.task = task;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        RequestBuilder<Drawable> requestBuilder = Glide.with(ChatMessageAdapter.getContext(task.adapter))
                .load(BitmapUtils.rotateBitmap(bitmap, task.message.getPicPath()))
                .placeholder(task.isLeftDecoded ? R.drawable.bg_image_placeholder : R.drawable.bg_image_placeholder_hor);
        requestBuilder.listener(new DecodedBitmapListener(this)).into(task.holder.contentImage);
    }
}
