/*
 * Runs on the UI thread after ImageDownloadTask has stored picBase. It decodes the saved file from
 * getSavePath() plus picBase, shows it with the EXIF rotation from BitmapUtils as the orientation,
 * and hides the progress bar. When picBase is empty, nothing changes and the progress bar keeps
 * showing.
 */
package app.ui.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.view.View;

import com.blankj.utilcode.util.StringUtils;
import com.davemorrissey.labs.subscaleview.ImageViewState;

import com.davemorrissey.labs.subscaleview.ImageSource;
import app.util.file.FileUtils2;
import app.common2.BitmapUtils;

public class ShowCachedImageTask implements Runnable {
    private final ImageDownloadTask downloadTask;

    public ShowCachedImageTask(ImageDownloadTask downloadTask) {
        this.downloadTask = downloadTask;
    }

    @Override
    public void run() {
        if (!StringUtils.isEmpty(ChatImageFragment.getChatMessage(downloadTask.clickListener.fragment).getPicBase())) {
            Bitmap bitmap = BitmapFactory.decodeFile(FileUtils2.getSavePath() + ChatImageFragment.getChatMessage(downloadTask.clickListener.fragment).getPicBase());
            downloadTask.clickListener.imageView.setImage(
                    ImageSource.bitmap(bitmap),
                    new ImageViewState(0, new PointF(0, 0), BitmapUtils.readExifRotation(FileUtils2.getSavePath() + ChatImageFragment.getChatMessage(downloadTask.clickListener.fragment).getPicBase()))
            );
            downloadTask.clickListener.progressBar.setVisibility(View.GONE);
        }
    }
}
