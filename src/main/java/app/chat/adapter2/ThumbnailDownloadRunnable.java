/*
 * Started on a new thread by ImageClickListener for an image whose download flag is "N". It
 * downloads the compressed URL over HTTPS and decodes it to a bitmap. RxJava runs the download on
 * the io scheduler and delivers the result on the main thread to ThumbnailCallback. A compressed
 * value that is not a URL leads to nothing at all.
 */
package app.chat.adapter2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zentaria.dallas_core.bean.msgbean.ChatMessage;

import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import app.log.DebugLog;

public class ThumbnailDownloadRunnable implements Runnable {
    public final ImageClickListener listener;

    public ThumbnailDownloadRunnable(ImageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        final ChatMessage message = listener.message;

        if (listener.adapter.isUrl(listener.message.getPicCompress())) {
            // Downloads the thumbnail in the background, up to five attempts
            rx.Observable.<Bitmap>create(subscriber -> {
                Bitmap bitmap = null;
                for (int i = 0; i < 5; i++) {
                    HttpsURLConnection connection = null;
                    try {
                        connection = (HttpsURLConnection)
                                new URL(message.getPicCompress()).openConnection();
                        // A 5500 ms connect timeout applies to each attempt; no read timeout is
                        // set.
                        connection.setConnectTimeout(5500);
                        connection.setRequestMethod("GET");
                        connection.setDoInput(true);
                        connection.connect();
                        // A non-200 response, or a body that does not decode to a bitmap, moves on
                        // to the next attempt. Up to five attempts are made, for i from 0 to 4.
                        if (connection.getResponseCode() == 200) {
                            InputStream inputStream = connection.getInputStream();
                            DebugLog.logErrorDefault("smack===UploadImgs=====2----" + i);
                            bitmap = BitmapFactory.decodeStream(inputStream);
                            inputStream.close();
                            if (bitmap != null) {
                                break;
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        // Any exception ends the retries at once, so the loop retries only on bad
                        // responses or undecodable data, never on connection errors.
                        break;
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }
                // Exactly one value is emitted, the bitmap or null, followed by completion, so
                // ThumbnailDisplayRunnable always runs once.
                subscriber.onNext(bitmap);
                subscriber.onCompleted();
            }).subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new ThumbnailCallback(this));
        }
    }
}
