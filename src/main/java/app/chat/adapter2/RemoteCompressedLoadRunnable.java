package app.chat.adapter2;

import android.graphics.drawable.Drawable;

import com.zentaria.dallas_mo.R;

import f.c.a.b;
import f.c.a.f_2;
import f.c.a.o.a;

/**
 * Shows the compressed URL while the worker thread downloads and stores the same image. Unlike
 * CompressedUrlLoadRunnable, this request sets no k0 or g option.
 */
public class RemoteCompressedLoadRunnable implements Runnable {
    public final ImageLoadTask task;

    public RemoteCompressedLoadRunnable(ImageLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        a options = b.u(ChatMessageAdapter.getContext(task.adapter))
                .y(task.message.getPicCompress())
                .b0(task.isLeftRemote ? R.drawable.bg_image_placeholder : R.drawable.bg_image_placeholder_hor);
        f_2<Drawable> requestBuilder = ((f_2<Drawable>) options).i(task.isLeftRemote
                ? ChatMessageAdapter.getErrorImage(task.adapter, ChatMessageAdapter.getViewTypeCount(task.adapter))
                : ChatMessageAdapter.getHorizontalErrorImage(task.adapter, ChatMessageAdapter.getViewTypeCount(task.adapter)));
        requestBuilder.H0(new RemoteCompressedLoadListener(this)).F0(task.holder.contentImage);
    }
}
