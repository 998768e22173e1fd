/*
 * Handles a tap on a chat image. An image not yet downloaded gets a placeholder and a background
 * download; any other image opens the photo preview over the adapter's items. ImageDownloadTask
 * and the tasks after it reach the row through this listener's fields.
 */
package app.chat.adapter2;

import android.os.Bundle;
import android.view.View;

import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_mo.R;

import app.chat.paging.FixedViewHolder;
import app.ui.dialog.PhotoPreviewFragment;

import java.io.Serializable;

public class ImageClickListener2 implements View.OnClickListener {

    public final ChatMessageAdapter chatAdapter;
    public final ChatMessage message;
    public final ChatMessageAdapter.ImageViewHolder imageHolder;
    public final boolean vertical;
    public final FixedViewHolder viewHolder;

    public ImageClickListener2(ChatMessageAdapter adapter, ChatMessage message, ChatMessageAdapter.ImageViewHolder holder, boolean vertical, FixedViewHolder viewHolder) {
        this.chatAdapter = adapter;
        this.message = message;
        this.imageHolder = holder;
        this.vertical = vertical;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View v) {
        // Taps on the user's own messages with status '1' are ignored.
        if(message.isMeSend() && "1".equals(message.getMsgStatus())){
            return;
        }
        // The check is case-insensitive, so 'n' also starts a download. The placeholder stays if
        // ImageDownloadTask finds no URL.
        if ("N".equalsIgnoreCase(message.getImgDownState() )) {
            imageHolder.contentImage.setImageResource(vertical ? R.drawable.bg_image_placeholder : R.drawable.bg_image_placeholder_hor);
            new Thread(new ImageDownloadTask(this)).start();
        } else {
            PhotoPreviewFragment photoView = new PhotoPreviewFragment();
            Bundle args = new Bundle();
            // The adapter's item list must be Serializable for this cast. The position is read at
            // tap time.
            args.putSerializable("Photos", (Serializable) chatAdapter.getItems());
            args.putInt("Position", viewHolder.getLayoutPosition());
            photoView.setArguments(args);
            ChatMessageAdapter.getChatView(chatAdapter).getFragmentManager().addFragment(photoView);
        }
    }
}
