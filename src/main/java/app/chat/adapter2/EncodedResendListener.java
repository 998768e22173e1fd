/*
 * Click handler that ShowEncodedPicRunnable puts on the status icon when the message status is
 * "3". A click swaps the icon to the sending drawable and hands the message back to the chat view
 * to be sent again.
 */
package app.chat.adapter2;

import android.view.View;

import com.zentaria.dallas_mo.R;

import com.bumptech.glide.Glide;
import app.chat.ui.ChatFragment2;
import app.chat.ui.GroupChatFragment2;

public class EncodedResendListener implements View.OnClickListener {

    public final ShowEncodedPicRunnable runnable;

    public EncodedResendListener(ShowEncodedPicRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onClick(View v) {
        Glide.with(ChatMessageAdapter.getContext(runnable.task.adapter))
            .load(R.drawable.es_conversation_icon_sending)
            .into(runnable.task.holder.statusImage);

        // Multi messages go to GroupChatFragment2.resendPicture, others to
        // ChatFragment2.sendPendingImage; the cast throws ClassCastException if the adapter's chat
        // view is not that type.
        if (runnable.task.message.isMulti()) {
            ((GroupChatFragment2) ChatMessageAdapter.getChatView(runnable.task.adapter)).resendPicture(true, runnable.task.message);
        } else {
            ((ChatFragment2) ChatMessageAdapter.getChatView(runnable.task.adapter)).sendPendingImage(true, runnable.task.message);
        }
    }
}
