package app.chat.adapter2;

import com.zentaria.dallas_mo.R$drawable;

import f.c.a.b;

/**
 * Shows the remote picCompress URL while PicLoadTask fetches a local copy. portraitCompress picks
 * the vertical or horizontal placeholder and error image.
 */
public class ShowCompressPicRunnable implements Runnable {

    public final PicLoadTask task;

    public ShowCompressPicRunnable(PicLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        b.u(ChatMessageAdapter.getContext(task.adapter))
            .y(task.message.getPicCompress())
            .b0(task.portraitCompress ? R$drawable.bg_image_placeholder : R$drawable.bg_image_placeholder_hor)
            .i(task.portraitCompress ? ChatMessageAdapter.getVerticalErrorImage(task.adapter, ChatMessageAdapter.getViewTypeCount(task.adapter)) : ChatMessageAdapter.getHorizontalErrorImage(task.adapter, ChatMessageAdapter.getViewTypeCount(task.adapter)))
            .H0(new CompressPicLoadListener(this))
            .F0(task.holder.contentImage);
    }
}
