/*
 * Long-press handler for a chat image. It opens a popup placed from the view's screen location and
 * the press y recorded by ImageBindTask's touch listener.
 */
package app.chat.adapter2;

import android.text.TextUtils;
import android.view.View;

import com.zentaria.dallas_core.util.msgutil.MessageType;

import app.log.DebugLog;

public class ImageLongClickListener implements View.OnLongClickListener {

    public final ImageBindTask imageBindTask;
    public final int[] touchY;

    public ImageLongClickListener(ImageBindTask imageBindTask, int[] touchY) {
        this.imageBindTask = imageBindTask;
        this.touchY = touchY;
    }

    @Override
    public boolean onLongClick(View v) {
        DebugLog.logErrorDefault("smack==message.getMessageType()========" + imageBindTask.message.getMessageType());
        int[] point = new int[2];
        // point receives the view's left and top on screen.
        v.getLocationOnScreen(point);
        // Only image messages get a popup, and only while no voice message is playing. Status '2'
        // selects the failed-image popup.
        if (imageBindTask.message.getMessageType() == MessageType.MESSAGE_TYPE_IMAGE.value()) {
            boolean isMeSend = imageBindTask.message.isMeSend();
            if (!ChatMessageAdapter.isVoicePlaying(imageBindTask.chatAdapter)) {
                if (TextUtils.equals(imageBindTask.message.getMsgStatus(), "2")) {
                    ChatMessageAdapter.showFailedImagePopup(imageBindTask.chatAdapter, isMeSend, v, point, imageBindTask.message, touchY[0], imageBindTask.position);
                } else {
                    ChatMessageAdapter.showImagePopup(imageBindTask.chatAdapter, isMeSend, v, point, imageBindTask.message, touchY[0], imageBindTask.position);
                }
            }
        }
        // Returning true consumes the long click, so no click fires after it.
        return true;
    }

}
