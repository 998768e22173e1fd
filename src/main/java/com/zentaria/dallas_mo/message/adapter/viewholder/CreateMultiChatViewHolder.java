package com.zentaria.dallas_mo.message.adapter.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.dallas_mo.R;

/**
 * Row of a checkable contact list (layout checkable_contact_item_view): check mark, avatar and
 * name. The adapters reach the same views through two pairs of getter names.
 */
public class CreateMultiChatViewHolder extends RecyclerView.ViewHolder {

    private final ImageView checkImage;
    private final ImageView avatarImage;
    private final TextView nameText;

    public CreateMultiChatViewHolder(View itemView) {
        super(itemView);
        checkImage = itemView.findViewById(R.id.contact_check);
        avatarImage = itemView.findViewById(R.id.contact_avatar);
        nameText = itemView.findViewById(R.id.contact_name);
    }

    public ImageView getCheckImage() {
        return checkImage;
    }

    public ImageView getCheckImageView() {
        return checkImage;
    }

    public ImageView getAvatarImage() {
        return avatarImage;
    }

    public ImageView getImageView() {
        return avatarImage;
    }

    public TextView getNameText() {
        return nameText;
    }

    public TextView getTextView() {
        return nameText;
    }
}
