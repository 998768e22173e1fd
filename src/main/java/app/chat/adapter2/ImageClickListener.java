package app.chat.adapter2;

import android.os.Bundle;
import android.view.View;

import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_mo.R;

import app.chat.paging.FixedViewHolder;
import app.ui.dialog.PhotoPreviewFragment;

import java.io.Serializable;

public class ImageClickListener implements View.OnClickListener {
    public final ChatMessageAdapter adapter;
    public final ChatMessage message;
    public final ChatMessageAdapter.NamedImageViewHolder holder;
    public final boolean isLeft;
    /**
     * isLeft chooses the placeholder on click and the error image when the download fails.
     * isLeftPlaceholder chooses the placeholder Glide uses once a thumbnail arrives.
     */
    public final boolean isLeftPlaceholder;
    public final FixedViewHolder viewHolder;

    public ImageClickListener(ChatMessageAdapter adapter, ChatMessage message, ChatMessageAdapter.NamedImageViewHolder holder,
                              boolean isLeft, boolean isLeftPlaceholder, FixedViewHolder viewHolder) {
        this.adapter = adapter;
        this.message = message;
        this.holder = holder;
        this.isLeft = isLeft;
        this.isLeftPlaceholder = isLeftPlaceholder;
        this.viewHolder = viewHolder;
    }

    @Override
    public void onClick(View v) {
        if (!(message.isMeSend() && "1".equals(message.getMsgStatus()))) {
            if ("N".equalsIgnoreCase(message.getImgDownState())) {
                // Image not downloaded yet: show the placeholder and retry the download
                holder.contentImage.setImageResource(isLeft ? R.drawable.bg_image_placeholder : R.drawable.bg_image_placeholder_hor);
                new Thread(new ThumbnailDownloadRunnable(this)).start();
            } else {
                PhotoPreviewFragment fragment = new PhotoPreviewFragment();
                Bundle bundle = new Bundle();
                // This cast needs the adapter's item list to be Serializable at runtime, otherwise
                // it throws ClassCastException.
                bundle.putSerializable("Photos", (Serializable) adapter.getItems());
                bundle.putInt("Position", viewHolder.getLayoutPosition());
                fragment.setArguments(bundle);
                ChatMessageAdapter.getChatView(adapter).getFragmentManager().showFragment(fragment);
            }
        }
    }
}
