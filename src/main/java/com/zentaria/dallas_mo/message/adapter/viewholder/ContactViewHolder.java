package com.zentaria.dallas_mo.message.adapter.viewholder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaria.dallas_mo.R;

/**
 * Holder for a contact row (layout indexsticky_item_contact or indexsticky_item_contact_copy): the
 * avatar img_avatar and the name tv_name.
 */
public class ContactViewHolder extends RecyclerView.ViewHolder {

    ImageView avatar;
    TextView name;

    public ContactViewHolder(View itemView) {super(itemView);
        avatar = (ImageView) itemView.findViewById(R.id.img_avatar);
        name = (TextView) itemView.findViewById(R.id.tv_name);
    }

    public ImageView getImageView() {
        return avatar;
    }

    public TextView getTextView() {
        return name;
    }
}
