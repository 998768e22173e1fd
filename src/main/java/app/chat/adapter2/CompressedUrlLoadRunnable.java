package app.chat.adapter2;

import android.graphics.drawable.Drawable;

import com.zentaria.dallas_mo.R;

import f.c.a.b;
import f.c.a.f_2;
import f.c.a.o.a;

/**
 * Loads the compressed image URL into the holder's image view on the UI thread. isLeftUrl picks
 * the vertical or horizontal placeholder and error image.
 */
public class CompressedUrlLoadRunnable implements Runnable {
    public final ImageLoadTask task;

    public CompressedUrlLoadRunnable(ImageLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        a options = b.u(ChatMessageAdapter.getContext(task.adapter))
                .y(task.message.getPicCompress())
                .k0(true)
                .g(f.c.a.k.k.h_2.b)
                .b0(task.isLeftUrl ? R.drawable.bg_image_placeholder : R.drawable.bg_image_placeholder_hor);
        f_2<Drawable> requestBuilder = ((f_2<Drawable>) options).i(task.isLeftUrl
                ? ChatMessageAdapter.getErrorImage(task.adapter, ChatMessageAdapter.getViewTypeCount(task.adapter))
                : ChatMessageAdapter.getHorizontalErrorImage(task.adapter, ChatMessageAdapter.getViewTypeCount(task.adapter)));
        // The listener records the download state on both copies of the message.
        requestBuilder.H0(new CompressedUrlLoadListener(this)).F0(task.holder.contentImage);
    }
}
