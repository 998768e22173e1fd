/*
 * Full-screen dialog showing one image from a URL with pan and zoom. onCreate prepares a
 * transparent, title-less, full-size window, then loadImage has Glide download the image to a file
 * and hands that file to the subsampling view with an orientation read from the file; tapping the
 * image dismisses.
 */
package app.dialog;

import com.davemorrissey.labs.subscaleview.ImageSource;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.zentaria.dallas_core.R;

import app.common2.BitmapUtils;

import java.io.File;

public class ImageDialog extends Dialog {
    public final Context context;
    private SubsamplingScaleImageView imageView;
    public String imageUrl;

    public ImageDialog(Context context, String imageUrl) {
        super(context, R.style.dialog);
        this.context = context;
        this.imageUrl = imageUrl;
    }

    private void loadImage() {
        imageView = (SubsamplingScaleImageView) findViewById(R.id.imageView);
        // downloadOnly yields the cached file rather than a decoded bitmap, and the callback fires
        // later, so the view stays empty until the download finishes.
        com.bumptech.glide.Glide.with(context).load(imageUrl).downloadOnly(new com.bumptech.glide.request.target.SimpleTarget<File>() {
            @Override
            public void onResourceReady(File file, com.bumptech.glide.request.transition.Transition<? super File> glideAnimation) {
                imageView.setImage(ImageSource.uri(Uri.fromFile(file)), new ImageViewState(0, new PointF(0, 0), BitmapUtils.readExifRotation(file.getAbsolutePath())));
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.chat_show_msg_pic_dialog);
        setCancelable(false);
        // Must follow setCancelable(false): passing true also makes the dialog cancelable again,
        // so outside taps and the back key close it; in reverse order only tapping the image would
        // close it.
        setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loadImage();
    }

    public void show() {
        super.show();
    }

}
