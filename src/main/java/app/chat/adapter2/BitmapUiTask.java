/*
 * Applies a download result to the chat image row, reached through the chain of callback, download
 * task and click listener. A bitmap is shown and then handed to a saving thread; a null shows a
 * failed image.
 */
package app.chat.adapter2;

import android.graphics.Bitmap;

import com.zentaria.dallas_mo.R;

import app.common2.BitmapUtils;

import com.bumptech.glide.Glide;

public class BitmapUiTask implements Runnable{

    public final BitmapResultCallback resultCallback;
    public final Bitmap bitmap;

    public BitmapUiTask(BitmapResultCallback resultCallback, Bitmap bitmap) {
        this.resultCallback = resultCallback;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        if (bitmap != null) {
            // BitmapUtils.rotateBitmap first receives the bitmap together with the message's
            // picture path, and Glide then puts the result into the row's content image.
            Glide.with(ChatMessageAdapter.getContext(resultCallback.downloadTask.clickListener.chatAdapter)).load(BitmapUtils.rotateBitmap(bitmap, resultCallback.downloadTask.clickListener.message.getPicPath())).into(resultCallback.downloadTask.clickListener.imageHolder.contentImage);
            // SaveCompressPicRunnable receives this task, which also holds the bitmap, and runs on
            // its own thread so the UI thread is not blocked.
            new Thread(new SaveCompressPicRunnable(this)).start();

        } else {
            // A null arrives when every download attempt failed or an exception ended them. The
            // vertical flag and the adapter's image style then pick the failed image.
            ChatMessageAdapter chatAdapter = resultCallback.downloadTask.clickListener.chatAdapter;
            resultCallback.downloadTask.clickListener.imageHolder.contentImage.setImageResource(resultCallback.downloadTask.clickListener.vertical
                    ? ChatMessageAdapter.getVerticalFailedImage(chatAdapter, ChatMessageAdapter.getImageStyle(chatAdapter))
                    : ChatMessageAdapter.getHorizontalFailedImage(chatAdapter, ChatMessageAdapter.getImageStyle(chatAdapter)));
        }
    }

}
