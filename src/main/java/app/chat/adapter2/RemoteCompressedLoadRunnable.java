/*
 * UI-thread step posted when the stored compressed file cannot be decoded but the compressed value
 * is a URL. It loads that URL with Glide's default caching, unlike CompressedUrlLoadRunnable,
 * which disables both caches. isLeftRemote picks the placeholder and error images.
 */
package app.chat.adapter2;

import android.graphics.drawable.Drawable;

import com.zentaria.dallas_mo.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.BaseRequestOptions;

public class RemoteCompressedLoadRunnable implements Runnable {
    public final ImageLoadTask task;

    public RemoteCompressedLoadRunnable(ImageLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        BaseRequestOptions<?> options = Glide.with(ChatMessageAdapter.getContext(task.adapter))
                .load(task.message.getPicCompress())
                .placeholder(task.isLeftRemote ? R.drawable.bg_image_placeholder : R.drawable.bg_image_placeholder_hor);
        // The cast restores the RequestBuilder type so error and listener can be chained. The
        // error image comes from the adapter using its view type count.
        RequestBuilder<Drawable> requestBuilder = ((RequestBuilder<Drawable>) options).error(task.isLeftRemote
                ? ChatMessageAdapter.getErrorImage(task.adapter, ChatMessageAdapter.getViewTypeCount(task.adapter))
                : ChatMessageAdapter.getHorizontalErrorImage(task.adapter, ChatMessageAdapter.getViewTypeCount(task.adapter)));
        requestBuilder.listener(new RemoteCompressedLoadListener(this)).into(task.holder.contentImage);
    }
}
