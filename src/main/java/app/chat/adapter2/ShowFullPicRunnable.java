/*
 * Runs on the UI thread to load the picCompress URL at full size when the message has no local
 * picture or compressed file. FullPicLoadListener records the outcome and, on success, saves a
 * local compressed copy.
 */
package app.chat.adapter2;

import com.zentaria.dallas_mo.R;

import com.bumptech.glide.Glide;

public class ShowFullPicRunnable implements Runnable {

    public final PicLoadTask task;

    public ShowFullPicRunnable(PicLoadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Memory and disk caches are both skipped, so each display fetches the URL from the
        // network until that local copy exists.
        Glide.with(ChatMessageAdapter.getContext(task.adapter))
            .load(task.message.getPicCompress())
            .skipMemoryCache(true)
            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
            .placeholder(task.portraitFull ? R.drawable.bg_image_placeholder : R.drawable.bg_image_placeholder_hor)
            .error(task.portraitFull ? ChatMessageAdapter.getVerticalErrorImage(task.adapter, ChatMessageAdapter.getViewTypeCount(task.adapter)) : ChatMessageAdapter.getHorizontalErrorImage(task.adapter, ChatMessageAdapter.getViewTypeCount(task.adapter)))
            .listener(new FullPicLoadListener(this))
            .into(task.holder.contentImage);
    }
}
