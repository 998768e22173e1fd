/*
 * Runs on the UI thread, posted by PicLoadTask when the local compressed file is unusable, and
 * loads the picCompress URL into the content image. The placeholder and error image are chosen by
 * portraitCompress; the error image comes from the adapter with its view-type count.
 * CompressPicLoadListener records the outcome.
 */
package app.chat.adapter2;

import com.zentaria.dallas_mo.R;

import com.bumptech.glide.Glide;

public class ShowCompressPicRunnable implements Runnable {

    public final PicLoadTask task;

    public ShowCompressPicRunnable(PicLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        Glide.with(ChatMessageAdapter.getContext(task.adapter))
            .load(task.message.getPicCompress())
            .placeholder(task.portraitCompress ? R.drawable.bg_image_placeholder : R.drawable.bg_image_placeholder_hor)
            .error(task.portraitCompress ? ChatMessageAdapter.getVerticalErrorImage(task.adapter, ChatMessageAdapter.getViewTypeCount(task.adapter)) : ChatMessageAdapter.getHorizontalErrorImage(task.adapter, ChatMessageAdapter.getViewTypeCount(task.adapter)))
            .listener(new CompressPicLoadListener(this))
            .into(task.holder.contentImage);
    }
}
