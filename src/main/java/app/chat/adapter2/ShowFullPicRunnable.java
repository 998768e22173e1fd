package app.chat.adapter2;

import com.zentaria.dallas_mo.R$drawable;

import f.c.a.b;

/**
 * Shows a message whose only image is the remote picCompress URL. FullPicLoadListener keeps a
 * local copy once the load succeeds.
 */
public class ShowFullPicRunnable implements Runnable {

    public final PicLoadTask task;

    public ShowFullPicRunnable(PicLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // portraitFull picks both the vertical placeholder and the vertical error image, or else
        // the horizontal pair.
        b.u(ChatMessageAdapter.getContext(task.adapter))
            .y(task.message.getPicCompress())
            .k0(true)
            .g(f.c.a.k.k.h_2.b)
            .b0(task.portraitFull ? R$drawable.bg_image_placeholder : R$drawable.bg_image_placeholder_hor)
            .i(task.portraitFull ? ChatMessageAdapter.getVerticalErrorImage(task.adapter, ChatMessageAdapter.getViewTypeCount(task.adapter)) : ChatMessageAdapter.getHorizontalErrorImage(task.adapter, ChatMessageAdapter.getViewTypeCount(task.adapter)))
            .H0(new FullPicLoadListener(this))
            .F0(task.holder.contentImage);
    }
}
