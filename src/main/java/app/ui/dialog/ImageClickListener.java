/*
 * Handles a tap on a page's download overlay: it hides the overlay, shows the progress bar, and
 * runs an ImageDownloadTask on a new background thread. Its four package-visible fields are the
 * shared page state that the task, ImageDownloadCallback and ShowCachedImageTask read to update
 * the same views afterwards.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

public class ImageClickListener implements View.OnClickListener {
    final ChatImageFragment fragment;
    final RelativeLayout layout;
    final ProgressBar progressBar;
    final SubsamplingScaleImageView imageView;

    public ImageClickListener(ChatImageFragment fragment, RelativeLayout layout, ProgressBar progressBar, SubsamplingScaleImageView imageView) {
        this.fragment = fragment;
        this.layout = layout;
        this.progressBar = progressBar;
        this.imageView = imageView;
    }

    @Override
    public void onClick(View v) {
        layout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        new Thread(new ImageDownloadTask(this)).start();
    }
}
