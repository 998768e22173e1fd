/*
 * Saves a bitmap held by a BitmapUiTask as the message's local compressed picture and marks the
 * image downloaded.
 */
package app.chat.adapter2;

import com.zentaria.dallas_core.bean.msgbean.ChatMessage;

import app.chat.service.ChatQueries;
import app.chat.service.ChatServices;
import app.util.file.FileUtils2;

public class SaveCompressPicRunnable implements Runnable {

    public final BitmapUiTask uiTask;

    public SaveCompressPicRunnable(BitmapUiTask uiTask) {
        this.uiTask = uiTask;
    }

    @Override
    public void run() {
        // The database copy is looked up by content from the message reached through
        // uiTask.callback.step.loader.
        ChatMessage msg = ChatQueries.findMessageByContent(uiTask.callback.step.loader.message);
        // saveCompressBitmap writes the file keyed by friend username and datetime; its returned
        // path is stored on the database copy first.
        msg.setPicCompressBase(FileUtils2.saveCompressBitmap(uiTask.bitmap, uiTask.callback.step.loader.message.getFriendUsername(), uiTask.callback.step.loader.message.getDatetime()));
        msg.setImgDownState("Y");
        uiTask.callback.step.loader.message.setImgDownState("Y");
        // Copied only after the line above set it, so the in-memory message and the database copy
        // end up with the same path and state.
        uiTask.callback.step.loader.message.setPicCompressBase(msg.getPicCompressBase());
        ChatServices.getInstance().getChatDatabase().updateMessage(msg);
    }
}
