/*
 * Glide request listener for the chat image loaded by an ImageBindTask; it tells the adapter's
 * presenter when the image is ready.
 */
package app.chat.adapter2;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class GlideLoadListener implements RequestListener<Drawable> {

    public final ImageBindTask imageBindTask;

    public GlideLoadListener(ImageBindTask imageBindTask) {
        this.imageBindTask = imageBindTask;
    }


    /**
     * Returning false lets Glide apply its usual failure handling to the target.
     */
    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // Called on every successful load, including loads served from Glide's caches. Returning
        // false still lets Glide set the drawable on the view.
        ChatMessageAdapter.getPresenter(imageBindTask.chatAdapter).onImageLoaded();
        return false;
    }
}
