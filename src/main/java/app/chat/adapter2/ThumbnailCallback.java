/*
 * RxJava subscriber for ThumbnailDownloadRunnable's result. It receives the downloaded bitmap,
 * which is null when no attempt succeeded, and posts ThumbnailDisplayRunnable with it to the
 * adapter's Activity UI thread.
 */
package app.chat.adapter2;

import android.app.Activity;
import android.graphics.Bitmap;

import rx.functions.Action1;

public class ThumbnailCallback implements Action1<Bitmap> {
    public final ThumbnailDownloadRunnable runnable;

    public ThumbnailCallback(ThumbnailDownloadRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void call(Bitmap bitmap) {
        ((Activity) ChatMessageAdapter.getContext(runnable.listener.adapter)).runOnUiThread(new ThumbnailDisplayRunnable(this, bitmap));
    }
}
