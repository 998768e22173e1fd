/*
 * Click handler that ShowBitmapRunnable attaches to the status icon when message status is "3". It
 * shows the sending drawable and has the chat view resend the message.
 */
package app.chat.adapter2;

import android.view.View;

import com.zentaria.dallas_mo.R;

import com.bumptech.glide.Glide;
import app.chat.ui.ChatFragment2;
import app.chat.ui.GroupChatFragment2;

public class ResendClickListener implements View.OnClickListener {

    public final ShowBitmapRunnable runnable;

    public ResendClickListener(ShowBitmapRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(View v) {
        // The placeholder, vertical when portraitBitmap is true, is shown on the status icon until
        // the sending drawable loads.
        Glide.with(ChatMessageAdapter.getContext(runnable.task.adapter))
            .load(R.drawable.es_conversation_icon_sending)
            .placeholder(runnable.task.portraitBitmap ? R.drawable.bg_image_placeholder : R.drawable.bg_image_placeholder_hor)
            .into(runnable.task.holder.statusImage);

        // Multi messages go to GroupChatFragment2.resendPicture, others to
        // ChatFragment2.sendPendingImage; the casts assume the adapter's chat view matches.
        if (runnable.task.message.isMulti()) {
            ((GroupChatFragment2) ChatMessageAdapter.getChatView(runnable.task.adapter)).resendPicture(true, runnable.task.message);
        } else {
            ((ChatFragment2) ChatMessageAdapter.getChatView(runnable.task.adapter)).sendPendingImage(true, runnable.task.message);
        }
    }
}
