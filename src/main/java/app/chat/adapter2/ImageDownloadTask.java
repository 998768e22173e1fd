/*
 * Fetches a message's compressed picture over HTTPS and delivers the decoded bitmap, or null, to
 * BitmapResultCallback on the main thread. The thread that runs this task only builds and
 * subscribes to the observable; the download itself runs on RxJava's io scheduler.
 */
package app.chat.adapter2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import app.log.DebugLog;
import rx.android.schedulers.AndroidSchedulers;

public class ImageDownloadTask implements Runnable {

    public final ImageClickListener2 clickListener;

    public ImageDownloadTask(ImageClickListener2 clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        // Nothing happens unless the adapter treats the compressed path as a URL.
        if (clickListener.chatAdapter.isUrl(clickListener.message.getPicCompress())) {
            rx.Observable.<Bitmap>create(subscriber -> {
                Bitmap bm = null;
                // up to 5 attempts; an exception ends the retries
                for (int i = 0; i < 5; i++) {
                    try {
                        HttpsURLConnection urlConnection = (HttpsURLConnection) new URL(clickListener.message.getPicCompress()).openConnection();
                        // 5 * 1100 gives a 5500 ms connect timeout for each attempt.
                        urlConnection.setConnectTimeout(5 * 1100);
                        urlConnection.setRequestMethod("GET");
                        urlConnection.setDoInput(true);
                        urlConnection.connect();
                        // A non-200 response, or a stream that does not decode, moves on to the
                        // next attempt; a decoded bitmap stops the loop.
                        if (urlConnection.getResponseCode() == 200) {
                            InputStream inputStream = urlConnection.getInputStream();
                            DebugLog.logErrorDefault("smack===UploadImgs=====2----" + i);
                            try {
                                bm = BitmapFactory.decodeStream(inputStream);
                            } finally {
                                // The stream and the connection are closed whether or not decoding
                                // succeeds.
                                inputStream.close();
                                urlConnection.disconnect();
                            }
                            if (bm != null) break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
                // Exactly one value, null if every attempt failed, is emitted before completion,
                // so the callback runs once for each download.
                subscriber.onNext(bm);
                subscriber.onCompleted();
            }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BitmapResultCallback(this));
        }
    }

}
