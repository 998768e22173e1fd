/*
 * Glide listener for the uncached network load that CompressedUrlLoadRunnable starts. On success
 * it hides the loading indicator and marks the message "Y". It then writes the loaded drawable to
 * a local file and stores that file's encoded reference as the message's compressed base, so later
 * ImageLoadTask runs can decode it from disk. On failure it marks the message "N" in memory and in
 * the database.
 */
package app.chat.adapter2;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;

import app.chat.service.ChatQueries;
import app.chat.service.ChatServices;
import app.util.file.FileUtils2;

import java.io.File;

public class CompressedUrlLoadListener implements com.bumptech.glide.request.RequestListener<Drawable> {
    public final CompressedUrlLoadRunnable runnable;

    public CompressedUrlLoadListener(CompressedUrlLoadRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        ChatMessageAdapter.getPresenter(runnable.task.adapter).hideLoading();
        runnable.task.message.setImgDownState("Y");
        try {
            ChatMessage findMsg = ChatQueries.findMessageByContent(runnable.task.message);
            // The file is saved under the friend's username. If saving or encoding throws, the
            // catch skips the whole database update, so neither the flag nor the reference is
            // stored.
            File file = FileUtils2.saveDrawableToFile(ChatMessageAdapter.getContext(runnable.task.adapter), resource, runnable.task.message.getFriendUsername());
            findMsg.setImgDownState("Y");
            // ImageLoadTask later decodes FileUtils2.getBasePath() plus this stored value.
            findMsg.setPicCompressBase(FileUtils2.encodeFileForStorage(file, runnable.task.message.getFriendUsername(), runnable.task.message.getDatetime()));
            ChatServices.getInstance().getChatDatabase().updateMessage(findMsg);
        } catch (Exception ignored) {
        }
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
        runnable.task.message.setImgDownState("N");
        ChatMessage findMsg = ChatQueries.findMessageByContent(runnable.task.message);
        findMsg.setImgDownState("N");
        ChatServices.getInstance().getChatDatabase().updateMessage(findMsg);
        return false;
    }
}
