/*
 * Glide listener for the network load in RemoteCompressedLoadRunnable. It writes "Y" or "N" as the
 * download flag, in memory and on the stored message found by content. Unlike the other load
 * listeners, it hides the loading indicator on failure as well as on success. This matters because
 * ImageLoadTask's own background download and database update for this case run separately from
 * this listener.
 */
package app.chat.adapter2;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;

import app.chat.service.ChatQueries;
import app.chat.service.ChatServices;

public class RemoteCompressedLoadListener implements com.bumptech.glide.request.RequestListener<Drawable> {
    public final RemoteCompressedLoadRunnable runnable;

    public RemoteCompressedLoadListener(RemoteCompressedLoadRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        ChatMessageAdapter.getPresenter(runnable.task.adapter).hideLoading();
        runnable.task.message.setImgDownState("Y");
        try {
            ChatMessage findMsg = ChatQueries.findMessageByContent(runnable.task.message);
            findMsg.setImgDownState("Y");
            ChatServices.getInstance().getChatDatabase().updateMessage(findMsg);
        } catch (Exception ignored) {
        }
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
        // Hiding the indicator here stops it staying visible when the remote load fails.
        ChatMessageAdapter.getPresenter(runnable.task.adapter).hideLoading();
        runnable.task.message.setImgDownState("N");
        ChatMessage findMsg = ChatQueries.findMessageByContent(runnable.task.message);
        findMsg.setImgDownState("N");
        ChatServices.getInstance().getChatDatabase().updateMessage(findMsg);
        return false;
    }
}
