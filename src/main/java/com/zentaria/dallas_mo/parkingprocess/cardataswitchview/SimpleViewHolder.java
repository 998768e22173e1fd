/*
 * Each row keeps the item it last bound and shows it through refreshView. Its click handler reads
 * the current adapter position and listener at the moment of the tap.
 */
package com.zentaria.dallas_mo.parkingprocess.cardataswitchview;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Row of a SimpleRecyclerAdapter: shows its item with refreshView, and reports taps to the
 * adapter's OnItemClickListener.
 */
public abstract class SimpleViewHolder<T> extends RecyclerView.ViewHolder {
    private T data;

    public SimpleViewHolder(View itemView, @Nullable final SimpleRecyclerAdapter<T> adapter) {
        super(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // NO_POSITION comes up while a row is being removed or its data changed. Such taps
                // are dropped, and so are taps when there is no adapter or no listener.
                if (adapter != null && adapter.getOnItemClickListener() != null && position != RecyclerView.NO_POSITION) {
                    adapter.getOnItemClickListener().onItemClick(data, position);
                }
            }
        });
    }

    /**
     * Called from SimpleRecyclerAdapter.onBindViewHolder. The item is stored before refreshView
     * runs, so a click reports the item that is on screen.
     */
    void setData(T data) {
        this.data = data;
        refreshView(data);
    }

    public T getData() {
        return data;
    }

    protected abstract void refreshView(T data);
}
