/*
 * Binds a SortItem's name into a text row and marks the selection with a line image and blue text.
 */
package com.zentaria.dallas_mo.parkingprocess.cardataswitchview;

import android.graphics.Color;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaria.dallas_mo.R;

public class RightSmallSortViewHolder extends SimpleViewHolder<SortItem> {
    private TextView textView;
    private ImageView imageView;

    public RightSmallSortViewHolder(View itemView, @Nullable SimpleRecyclerAdapter<SortItem> adapter) {
        super(itemView, adapter);
        textView = itemView.findViewById(R.id.tv_small);
        imageView = itemView.findViewById(R.id.iv_line);
    }

    @Override
    protected void refreshView(SortItem data) {
        textView.setText(data.name);
        // INVISIBLE rather than GONE keeps the image's space, so the row layout does not shift
        // when the selection toggles. Each branch sets colour and visibility.
        if(data.isSelected) {
            imageView.setVisibility(View.VISIBLE);
            textView.setTextColor(Color.parseColor("#3D7FE7"));
        } else {
            imageView.setVisibility(View.INVISIBLE);
            textView.setTextColor(Color.parseColor("#000000"));
        }
    }
}
