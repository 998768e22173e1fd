/*
 * Takes the downloaded bitmap, which may be null, from the download observable and runs a
 * BitmapUiTask with it on the activity's UI thread.
 */
package app.chat.adapter2;

import android.app.Activity;
import android.graphics.Bitmap;

import rx.functions.Action1;

public class BitmapResultCallback implements Action1<Bitmap> {

    public final ImageDownloadTask downloadTask;

    public BitmapResultCallback(ImageDownloadTask downloadTask) {
        this.downloadTask = downloadTask;
    }

    /**
     * The adapter's context must be an Activity, or the cast throws.
     */
    @Override
    public void call(Bitmap bitmap) {
        ((Activity) ChatMessageAdapter.getContext(downloadTask.clickListener.chatAdapter)).runOnUiThread(new BitmapUiTask(this, bitmap));
    }

}
