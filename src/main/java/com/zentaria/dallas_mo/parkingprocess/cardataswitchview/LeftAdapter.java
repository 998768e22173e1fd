/*
 * Lists the initials on the left of the picker and keeps at most one of them marked selected.
 * setSelectedPosition clears the old item's flag and sets the new one, then redraws only those two
 * rows.
 */
package com.zentaria.dallas_mo.parkingprocess.cardataswitchview;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.zentaria.dallas_mo.R;

/**
 * Left column of the make/model picker: the initials, with the selected one highlighted.
 */
public class LeftAdapter extends SimpleRecyclerAdapter<SortBean> {
    /**
     * -1 means nothing is selected yet.
     */
    private int selectedPosition = -1;

    @NonNull
    @Override
    public SimpleViewHolder<SortBean> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LeftViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_car_data_left, parent, false), this);
    }

    public void setSelectedPosition(int position) {
        // Positions that are repeated, negative or out of range are ignored, so these calls cause
        // no redraw.
        if (position == selectedPosition || position < 0 || position >= getItemCount()) {
            return;
        }
        // The stored index is checked again because setListData can replace the list without
        // resetting it.
        if (selectedPosition >= 0 && selectedPosition < getItemCount()) {
            getListData().get(selectedPosition).isSelected = false;
            notifyItemChanged(selectedPosition);
        }
        selectedPosition = position;
        getListData().get(position).isSelected = true;
        notifyItemChanged(position);
    }
}
