/*
 * Binds a SortBean's big-sort name into a single text row and highlights the row when the bean is
 * marked selected.
 */
package com.zentaria.dallas_mo.parkingprocess.cardataswitchview;

import android.graphics.Color;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.zentaria.dallas_mo.R;

public class LeftViewHolder extends SimpleViewHolder<SortBean> {
    private TextView tvName;


    public LeftViewHolder(final View itemView, @Nullable SimpleRecyclerAdapter<SortBean> adapter) {
        super(itemView, adapter);
        tvName = itemView.findViewById(R.id.tv_left);
    }

    @Override
    protected void refreshView(SortBean data) {
        tvName.setText(data.bigSortName);
        // Both branches set background and text colour, so a row shown earlier as selected loses
        // its light blue highlight once the bean is unselected.
        if(data.isSelected) {
            tvName.setBackgroundColor(Color.parseColor("#EBF2FD"));
            tvName.setTextColor(Color.parseColor("#3E80E7"));
        } else {
            tvName.setBackgroundColor(Color.parseColor("#FFFFFF"));
            tvName.setTextColor(Color.parseColor("#000000"));
        }
    }
}
