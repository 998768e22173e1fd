/*
 * OkHttp callback for the ".xxta" branch of ImageDownloadTask. The response body is saved under
 * getSavePath() and read back as text, one character is removed, and the rest is decoded from
 * base64 into a bitmap. That bitmap overwrites the same file as a quality-100 JPEG. The file name
 * is then recorded as picBase on the in-memory message and the stored row, and the image is shown
 * on the UI thread. A network failure, or any exception in the decode stage, ends in the task's
 * failure toast with the overlay restored.
 */
package app.ui.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.blankj.utilcode.util.StringUtils;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;

import com.davemorrissey.labs.subscaleview.ImageSource;
import app.util.file.FileUtils2;
import app.common2.AppContextUtils;
import app.common2.BitmapUtils;
import app.chat.service.ChatQueries;
import app.chat.service.ChatServices;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;

public class ImageDownloadCallback implements Callback {
    private final ImageDownloadTask downloadTask;

    public ImageDownloadCallback(ImageDownloadTask downloadTask) {
        this.downloadTask = downloadTask;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
        Log.i("DOWNLOAD", "download failed");
        showDownloadFailure();
    }

    @Override
    public void onResponse(Call call, okhttp3.Response response) throws IOException {
        // Copy buffer of 2048 bytes per read.
        byte[] buf = new byte[2048];
        int len = 0;
        InputStream is = null;
        FileOutputStream fos = null;

        // 储存下载文件目录
        String savePath = FileUtils2.getSavePath();

        String fileName = null;
        try {
            // The file name is the md5 of the friend username concatenated with the message
            // datetime, so each message maps to one file. If md5 throws, the exception is only
            // printed.
            fileName = AppContextUtils.md5(
                    ChatImageFragment.getChatMessage(downloadTask.clickListener.fragment).getFriendUsername() + ChatImageFragment.getChatMessage(downloadTask.clickListener.fragment).getDatetime()
            );
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Copy errors are only printed. The finally block still tries to decode whatever was
        // written.
        try {
            is = response.body().byteStream();
            File file = new File(savePath, fileName);
            fos = new FileOutputStream(file);

            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
            }
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
            }
            try {

                // Runs inside finally, so it runs after both a successful and a failed copy. Any
                // exception from here on falls to the catch below and shows the failure.
                String s = FileUtils2.readFileAsString(FileUtils2.getSavePath() + fileName);
                // drop the character at index 19 before decoding
                String value = s.substring(0, 19) + s.substring(20);

                Bitmap bitmap = BitmapUtils.base64ToBitmap(value);
                File myCaptureFile = new File(FileUtils2.getSavePath() + fileName);

                // Overwrites the downloaded text file with JPEG bytes, so later
                // BitmapFactory.decodeFile calls on this name read an image. An IOException is
                // rethrown to the outer catch.
                try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile))) {
                    /* 采用压缩转档方法 */
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    /* 调用flush()方法，更新BufferStream */
                    bos.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw e;
                }

                // The stored row is found by content before picBase is set on either copy.
                ChatMessage storedMessage = ChatQueries.findMessageByContent(ChatImageFragment.getChatMessage(downloadTask.clickListener.fragment));

                ChatImageFragment.getChatMessage(downloadTask.clickListener.fragment).setPicBase(fileName);

                storedMessage.setPicBase(fileName);

                ChatServices.getInstance().getChatDatabase().updateMessage(storedMessage);


                // OkHttp runs onResponse on a worker thread, so the view update is posted to the
                // UI thread.
                downloadTask.clickListener.fragment.getActivity().runOnUiThread(
                        () -> setCachedImage(downloadTask.clickListener.imageView, downloadTask.clickListener.progressBar)
                );


            } catch (Exception e) {
                e.printStackTrace();
                showDownloadFailure();
            }
        }
    }

    /**
     * Goes through runOnUi, which drops the update when the fragment no longer has an activity.
     */
    private void showDownloadFailure() {
        downloadTask.runOnUi(() -> downloadTask.showDownloadFailure(downloadTask.clickListener.progressBar, downloadTask.clickListener.layout));
    }
    /**
     * Updates the view only when picBase is non-empty; otherwise the progress bar stays visible.
     */
    private void setCachedImage(SubsamplingScaleImageView imageView, ProgressBar progressBar) {
        if (!StringUtils.isEmpty(ChatImageFragment.getChatMessage(downloadTask.clickListener.fragment).getPicBase())) {
            imageView.setImage(ImageSource.bitmap(BitmapFactory.decodeFile(FileUtils2.getSavePath() + ChatImageFragment.getChatMessage(downloadTask.clickListener.fragment).getPicBase())), new ImageViewState(0, new PointF(0, 0), BitmapUtils.readExifRotation(FileUtils2.getSavePath() + ChatImageFragment.getChatMessage(downloadTask.clickListener.fragment).getPicBase())));
            progressBar.setVisibility(View.GONE);
        }
    }
}
