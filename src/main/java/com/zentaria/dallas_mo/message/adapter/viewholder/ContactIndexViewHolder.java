/*
 * Keeps the single TextView of an index header row, found once, so the adapters can set the index
 * name on each bind.
 */
package com.zentaria.dallas_mo.message.adapter.viewholder;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zentaria.dallas_mo.R;

public class ContactIndexViewHolder extends RecyclerView.ViewHolder {

    TextView mTextView;

    public ContactIndexViewHolder(View itemView) {super(itemView);
        mTextView = (TextView) itemView.findViewById(R.id.tv_index);
    }

    public TextView getTextView() {
        return mTextView;
    }
}
