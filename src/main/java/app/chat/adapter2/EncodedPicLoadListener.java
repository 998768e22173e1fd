/*
 * Listens to the Glide request in ShowEncodedPicRunnable, which shows a picture decoded from the
 * message's local path. Failure writes "N" and success writes "Y" as the image download state,
 * first on the task's in-memory message, then on the stored copy returned by
 * ChatQueries.findMessageByContent, which is persisted with updateMessage. Neither callback
 * consumes the event: returning false leaves Glide to update the target itself.
 */
package app.chat.adapter2;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;

import app.chat.service.ChatQueries;
import app.chat.service.ChatServices;

public class EncodedPicLoadListener implements com.bumptech.glide.request.RequestListener<Drawable> {

    public final ShowEncodedPicRunnable runnable;

    public EncodedPicLoadListener(ShowEncodedPicRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
        runnable.task.message.setImgDownState("N");
        ChatMessage message = ChatQueries.findMessageByContent(runnable.task.message);
        message.setImgDownState("N");
        ChatServices.getInstance().getChatDatabase().updateMessage(message);
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable drawable, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // Runs ahead of the state change and the database work, so the presenter hears about the
        // load even when those fail.
        ChatMessageAdapter.getPresenter(runnable.task.adapter).onImageLoaded();
        runnable.task.message.setImgDownState("Y");

        // The stored-copy update is best effort; any exception is dropped and the image stays
        // shown.
        try {
            ChatMessage message = ChatQueries.findMessageByContent(runnable.task.message);
            message.setImgDownState("Y");
            ChatServices.getInstance().getChatDatabase().updateMessage(message);
        } catch (Exception e) {
            // ignored
        }
        return false;
    }
}
