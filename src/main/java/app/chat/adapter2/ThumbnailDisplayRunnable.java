/*
 * Shows the thumbnail fetched after a click on an undownloaded image. A non-null bitmap goes
 * through BitmapUtils.rotateBitmap with the picture path and into the content image via Glide. It
 * is then saved on a new thread by ThumbnailSaveRunnable. A null bitmap puts the side-specific
 * error image on the view directly.
 */
package app.chat.adapter2;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.zentaria.dallas_mo.R;

import app.common2.BitmapUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

public class ThumbnailDisplayRunnable implements Runnable {
    public final ThumbnailCallback callback;
    public final Bitmap bitmap;

    public ThumbnailDisplayRunnable(ThumbnailCallback callback, Bitmap bitmap) {
        this.callback = callback;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        if (bitmap != null) {
            RequestBuilder<Drawable> requestBuilder = Glide.with(ChatMessageAdapter.getContext(callback.runnable.listener.adapter))
                    .load(BitmapUtils.rotateBitmap(bitmap, callback.runnable.listener.message.getPicPath()))
                    .placeholder(callback.runnable.listener.isLeftPlaceholder ? R.drawable.bg_image_placeholder : R.drawable.bg_image_placeholder_hor);
            requestBuilder.into(callback.runnable.listener.holder.contentImage);
            // Saving runs off the UI thread because it writes a file and updates the database.
            new Thread(new ThumbnailSaveRunnable(this)).start();
        } else {
            // Here isLeft, not isLeftPlaceholder, chooses between the normal and horizontal error
            // images.
            callback.runnable.listener.holder.contentImage.setImageResource(
                    callback.runnable.listener.isLeft
                            ? ChatMessageAdapter.getErrorImage(callback.runnable.listener.adapter, ChatMessageAdapter.getViewTypeCount(callback.runnable.listener.adapter))
                            : ChatMessageAdapter.getHorizontalErrorImage(callback.runnable.listener.adapter, ChatMessageAdapter.getViewTypeCount(callback.runnable.listener.adapter)));
        }
    }
}
