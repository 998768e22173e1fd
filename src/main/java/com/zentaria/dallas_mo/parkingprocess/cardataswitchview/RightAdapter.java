/*
 * Lists the right column as a mix of header rows and name rows, picking each row's layout from the
 * item's own viewType. It keeps one row marked selected, through isSelected, the same way
 * LeftAdapter does. Unlike LeftAdapter, selecting the current position again is not skipped.
 */
package com.zentaria.dallas_mo.parkingprocess.cardataswitchview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zentaria.dallas_mo.R;

/**
 * Right column of the make/model picker: an initial's header (ItemType.BIG_SORT) followed by its
 * names (ItemType.SMALL_SORT); the selected name is marked.
 */
public class RightAdapter extends SimpleRecyclerAdapter<SortItem> {
    private int selectedPosition = -1;

    @Override
    public int getItemViewType(int position) {
        // Each SortItem carries its own view type, so headers and names can be mixed in one list.
        return getListData().get(position).viewType;
    }

    @NonNull
    @Override
    public SimpleViewHolder<SortItem> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Any type other than BIG_SORT gets the name-row layout.
        if (viewType == ItemType.BIG_SORT) {
            return new BigSortViewHolder(inflater.inflate(R.layout.item_car_data_big, parent, false), this);
        }
        return new RightSmallSortViewHolder(inflater.inflate(R.layout.item_car_data_small, parent, false), this);
    }

    public void setSelectedPosition(int position) {
        // There is no same-position check here: reselecting the current row clears its flag and
        // sets it again, and notifies that row twice.
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        // This guards against a stored index that no longer fits after the list was replaced with
        // a shorter one.
        if (selectedPosition >= 0 && selectedPosition < getItemCount()) {
            getListData().get(selectedPosition).isSelected = false;
            notifyItemChanged(selectedPosition);
        }
        selectedPosition = position;
        getListData().get(position).isSelected = true;
        notifyItemChanged(position);
    }

    /** Header row of an initial. */
    static class BigSortViewHolder extends SimpleViewHolder<SortItem> {
        private final TextView textView;

        BigSortViewHolder(View itemView, SimpleRecyclerAdapter<SortItem> adapter) {
            super(itemView, adapter);
            textView = itemView.findViewById(R.id.tv_big);
        }

        @Override
        protected void refreshView(SortItem data) {
            // Only the name is shown; a header row does not read the isSelected flag.
            textView.setText(data.name);
        }
    }
}
