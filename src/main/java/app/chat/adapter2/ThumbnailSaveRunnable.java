/*
 * Runs on its own thread after a downloaded thumbnail is shown. It writes the bitmap to storage
 * under the friend's username and message datetime, and stores the returned encoded reference as
 * the compressed base. It marks the download flag "Y" on both the stored message and the in-memory
 * one, then updates the database.
 */
package app.chat.adapter2;

import app.chat.service.ChatQueries;
import app.chat.service.ChatServices;
import app.util.file.FileUtils2;

import com.zentaria.dallas_core.bean.msgbean.ChatMessage;

public class ThumbnailSaveRunnable implements Runnable {
    public final ThumbnailDisplayRunnable displayRunnable;

    public ThumbnailSaveRunnable(ThumbnailDisplayRunnable displayRunnable) {
        this.displayRunnable = displayRunnable;
    }

    @Override
    public void run() {
        ChatMessage findMsg = ChatQueries.findMessageByContent(displayRunnable.callback.runnable.listener.message);
        findMsg.setPicCompressBase(FileUtils2.encodeBitmapForStorage(displayRunnable.bitmap,
                displayRunnable.callback.runnable.listener.message.getFriendUsername(),
                displayRunnable.callback.runnable.listener.message.getDatetime()));
        findMsg.setImgDownState("Y");
        displayRunnable.callback.runnable.listener.message.setImgDownState("Y");
        // Copying the reference and flag into the in-memory message keeps it in step with the
        // database. Later clicks then open the preview instead of downloading again.
        displayRunnable.callback.runnable.listener.message.setPicCompressBase(findMsg.getPicCompressBase());
        ChatServices.getInstance().getChatDatabase().updateMessage(findMsg);
    }
}
