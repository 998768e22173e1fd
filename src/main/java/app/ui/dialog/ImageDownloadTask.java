/*
 * Background download of a chat picture, started by ImageClickListener on its own thread. The
 * suffix of the message content picks the path. ".jpg", ".png" and ".jpeg" are fetched with
 * HttpURLConnection, decoded, saved through FileUtils2.saveBitmap and recorded as picBase in
 * memory and in the database; ShowCachedImageTask is then posted. ".xxta" is handed to OkHttp with
 * ImageDownloadCallback. Content with any other ending starts no download. All view changes go
 * through runOnUi.
 */
package app.ui.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_mo.R;

import app.util.file.FileUtils2;
import app.chat.service.ChatQueries;
import app.chat.service.ChatServices;
import app.toast.ToastUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageDownloadTask implements Runnable {
    final ImageClickListener clickListener;

    public ImageDownloadTask(ImageClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        // Suffix tests are case-sensitive, so ".JPG" matches none of them.
        if (ChatImageFragment.getChatMessage(clickListener.fragment).getContent().endsWith(".jpg") || ChatImageFragment.getChatMessage(clickListener.fragment).getContent().endsWith(".png") || ChatImageFragment.getChatMessage(clickListener.fragment).getContent().endsWith(".jpeg")) {
            InputStream is = null;
            try {
                URL url = new URL(ChatImageFragment.getChatMessage(clickListener.fragment).getContent());
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Only a connect timeout of 5500 ms is set; no read timeout is set.
                conn.setConnectTimeout(5500);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();
                // Only status 200 counts as success; any other code shows the failure toast.
                if (conn.getResponseCode() == 200) {
                    is = conn.getInputStream();
                    Bitmap downloadBitmap = BitmapFactory.decodeStream(is);
                    // A null bitmap means the body did not decode as an image. The error is shown,
                    // and finally still closes the stream.
                    if (downloadBitmap != null) {
                        String file = FileUtils2.saveBitmap(downloadBitmap,
                                ChatImageFragment.getChatMessage(clickListener.fragment).getFriendUsername(),
                                ChatImageFragment.getChatMessage(clickListener.fragment).getDatetime());

                        // The stored row is found by content before either copy gets the saved
                        // file name, then it is persisted with updateMessage.
                        ChatMessage storedMessage = ChatQueries.findMessageByContent(ChatImageFragment.getChatMessage(clickListener.fragment));

                        ChatImageFragment.getChatMessage(clickListener.fragment).setPicBase(file);

                        storedMessage.setPicBase(file);

                        ChatServices.getInstance().getChatDatabase().updateMessage(storedMessage);

                        runOnUi(new ShowCachedImageTask(this));
                    } else {
                        runOnUi(() -> showDownloadError(clickListener.progressBar, clickListener.layout));
                        return;
                    }
                } else {
                    runOnUi(() -> showDownloadFailure(clickListener.progressBar, clickListener.layout));
                }
            } catch (IOException | ClassCastException e) {
                // Logged, then the failure toast is shown and the overlay restored.
                e.printStackTrace();
                runOnUi(() -> showDownloadFailure(clickListener.progressBar, clickListener.layout));
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (ChatImageFragment.getChatMessage(clickListener.fragment).getContent().endsWith(".xxta")) {
            String url = ChatImageFragment.getChatMessage(clickListener.fragment).getContent();

            // enqueue is asynchronous, so run returns at once and ImageDownloadCallback finishes
            // the work on OkHttp's thread.
            okhttp3.OkHttpClient mOkHttpClient = new okhttp3.OkHttpClient();

            okhttp3.Request.Builder bq = new okhttp3.Request.Builder();

            bq.url(url);
            okhttp3.Request request = bq.build();

            mOkHttpClient.newCall(request)
                    .enqueue(new ImageDownloadCallback(this));
        }

    }

    /**
     * Skips the task when the fragment has no activity, so a download that finishes after the page
     * is gone touches no views.
     */
    void runOnUi(Runnable task) {
        Activity activity = clickListener.fragment.getActivity();
        if (activity != null) {
            activity.runOnUiThread(task);
        }
    }

    private void showDownloadError(ProgressBar progressBar, RelativeLayout layout) {
        ToastUtils.showShort(ChatImageFragment.getContext(clickListener.fragment), ChatImageFragment.getContext(clickListener.fragment).getResources().getString(R.string.download_06));
        progressBar.setVisibility(View.GONE);
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Package-visible so ImageDownloadCallback can reuse it. It shows the same toast as
     * showDownloadError and restores the overlay in place of the progress bar.
     */
    void showDownloadFailure(ProgressBar progressBar, RelativeLayout layout) {
        ToastUtils.showShort(ChatImageFragment.getContext(clickListener.fragment), ChatImageFragment.getContext(clickListener.fragment).getResources().getString(R.string.download_06));
        progressBar.setVisibility(View.GONE);
        layout.setVisibility(View.VISIBLE);
    }
}
