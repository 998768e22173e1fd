/*
 * Shows one image from a path or URL in a zoomable view and closes when tapped. onCreate sets the
 * layout, initViews binds the views and makes the dialog their click handler, then loadImage has
 * Glide download the image to a local file and hands that file to the subsampling view. A tap on
 * the image calls the optional listener before dismissing, while a tap on the surrounding layout
 * only dismisses.
 */
package app.chat.image;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.zentaria.dallas_core.R;

import app.common2.BitmapUtils;

import java.io.File;

public class CollectImageDialog extends Dialog implements View.OnClickListener{

    public SubsamplingScaleImageView imageView;
    public LinearLayout parentLayout;


    public ImageClickListener listener;
    public Context context;
    public String imagePath;


    public CollectImageDialog(Context context,  String path) {
        super(context, R.style.HtmlImgDialog);
        this.context = context;
        this.imagePath = path;


    }

    public final void loadImage(){
        // downloadOnly delivers a file on disk rather than a decoded bitmap, and that file is what
        // the subsampling view reads from its Uri.
        com.bumptech.glide.Glide.with(context).load(imagePath).downloadOnly(new com.bumptech.glide.request.target.SimpleTarget<File>() {
            @Override
            public void onResourceReady(@NonNull File file, @Nullable com.bumptech.glide.request.transition.Transition<? super File> transition) {
                // The initial view state carries the rotation that BitmapUtils reads from the
                // file's EXIF data, so the view applies that orientation when it shows the image.
                imageView.setImage(com.davemorrissey.labs.subscaleview.ImageSource.uri(Uri.fromFile(file)),
                        new ImageViewState(0, new PointF(0, 0), BitmapUtils.readExifRotation(file.getAbsolutePath())));
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                // On failure only the image view is hidden; the dialog stays open, and a tap on
                // the parent layout still closes it.
                imageView.setVisibility(View.GONE);

            }
        });
    }

    /**
     * Must run after setContentView, because findViewById searches the content that has been set.
     */
    public final void initViews(){
        imageView = (SubsamplingScaleImageView)findViewById(R.id.imageView);
        parentLayout = (LinearLayout)findViewById(R.id.ly_parent);
        parentLayout.setOnClickListener(this);
        imageView.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collect_show_img_dialog);
        // initViews has to come before loadImage, since the load callbacks write to imageView.
        initViews();
        loadImage();
    }

    @Override
    public void onClick(View view) {
        // The listener is called before dismiss, so it runs while the dialog is still showing.
        if(view.getId() == R.id.imageView){
            if(listener!=null){
                listener.onImageClick();
            }
            dismiss();
        }else if(view.getId() == R.id.ly_parent){
            dismiss();
        }
    }

    public interface ImageClickListener {
        void onImageClick();
    }

    /**
     * Passing null removes the callback, and image taps then only dismiss.
     */
    public void setOnCollectImgDialogListener(ImageClickListener listener) {
        this.listener = listener;
    }

}
