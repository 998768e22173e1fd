package com.zentaria.dallas_mo.message.adapter.viewholder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The constructor never assigns avatar or name, so both getters return null unless the fields are
 * set elsewhere in the package.
 */
public class ContactViewHolder extends RecyclerView.ViewHolder {

    ImageView avatar;
    TextView name;

    public ContactViewHolder(View itemView) {super(itemView);
    }

    public ImageView getImageView() {
        return avatar;
    }

    public TextView getTextView() {
        return name;
    }
}
