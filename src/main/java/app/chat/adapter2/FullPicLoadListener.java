/*
 * Listens to the uncached full-picture URL request made by ShowFullPicRunnable. Failure marks the
 * message "N" in memory and in the database. Success marks it "Y" and also turns the shown
 * drawable into a local compressed file. That file's path goes into the stored message's
 * picCompressBase, so once that copy is reloaded PicLoadTask can decode the local file instead of
 * fetching the URL again.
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

public class FullPicLoadListener implements com.bumptech.glide.request.RequestListener<Drawable> {

    public final ShowFullPicRunnable runnable;

    public FullPicLoadListener(ShowFullPicRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
        runnable.task.message.setImgDownState("N");
        ChatMessage message = ChatQueries.findMessageByContent(runnable.task.message);
        message.setImgDownState("N");
        ChatServices.getInstance().getChatDatabase().updateMessage(message);
        // False lets Glide show the error image configured by ShowFullPicRunnable.
        return false;
    }

    @Override
    public boolean onResourceReady(Drawable drawable, Object model, com.bumptech.glide.request.target.Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // Called first so the presenter is told even when saving the file below fails.
        ChatMessageAdapter.getPresenter(runnable.task.adapter).onImageLoaded();
        runnable.task.message.setImgDownState("Y");

        // Any failure in saving or the database write is ignored; the picture stays displayed and
        // the message simply remains without a local copy.
        try {
            ChatMessage message = ChatQueries.findMessageByContent(runnable.task.message);
            // The drawable is first written to a file under the friend's username, then passed to
            // saveCompressFile with username and datetime, whose returned path becomes
            // picCompressBase; only the stored copy gets that path, the in-memory message keeps
            // its old value.
            File picCompress = FileUtils2.saveDrawable(ChatMessageAdapter.getContext(runnable.task.adapter), drawable, runnable.task.message.getFriendUsername());
            message.setPicCompressBase(FileUtils2.saveCompressFile(picCompress, runnable.task.message.getFriendUsername(), runnable.task.message.getDatetime()));
            message.setImgDownState("Y");
            ChatServices.getInstance().getChatDatabase().updateMessage(message);
        } catch (Exception e) {
            // ignored
        }
        return false;
    }
}
