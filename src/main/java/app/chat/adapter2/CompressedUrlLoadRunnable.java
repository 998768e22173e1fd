/*
 * ImageLoadTask posts this to the UI thread when a message has no picture path and no stored
 * compressed file but its compressed value is a URL. It loads that URL through Glide into the
 * content image. isLeftUrl picks the placeholder and error images.
 */
package app.chat.adapter2;

import android.graphics.drawable.Drawable;

import com.zentaria.dallas_mo.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.BaseRequestOptions;

public class CompressedUrlLoadRunnable implements Runnable {
    public final ImageLoadTask task;

    public CompressedUrlLoadRunnable(ImageLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Memory and disk caches are both bypassed, so every run fetches from the network.
        // CompressedUrlLoadListener keeps its own copy on disk instead.
        BaseRequestOptions<?> options = Glide.with(ChatMessageAdapter.getContext(task.adapter))
                .load(task.message.getPicCompress())
                .skipMemoryCache(true)
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .placeholder(task.isLeftUrl ? R.drawable.bg_image_placeholder : R.drawable.bg_image_placeholder_hor);
        // The cast restores the RequestBuilder type hidden by the BaseRequestOptions variable, so
        // error and listener can be chained.
        RequestBuilder<Drawable> requestBuilder = ((RequestBuilder<Drawable>) options).error(task.isLeftUrl
                ? ChatMessageAdapter.getErrorImage(task.adapter, ChatMessageAdapter.getViewTypeCount(task.adapter))
                : ChatMessageAdapter.getHorizontalErrorImage(task.adapter, ChatMessageAdapter.getViewTypeCount(task.adapter)));
        requestBuilder.listener(new CompressedUrlLoadListener(this)).into(task.holder.contentImage);
    }
}
