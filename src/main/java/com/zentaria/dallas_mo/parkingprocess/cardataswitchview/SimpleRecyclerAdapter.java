/*
 * Keeps the rows' data list and hands each item to its holder on bind. Subclasses supply only
 * onCreateViewHolder, and holders look up the click listener here when they are tapped.
 */
package com.zentaria.dallas_mo.parkingprocess.cardataswitchview;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of T with an item click listener; rows are SimpleViewHolders.
 */
public abstract class SimpleRecyclerAdapter<T> extends RecyclerView.Adapter<SimpleViewHolder<T>> {

    public interface OnItemClickListener<T> {
        void onItemClick(T item, int position);
    }

    /**
     * Starts empty, so an adapter attached before any data arrives shows no rows.
     */
    private List<T> listData = new ArrayList<>();
    private OnItemClickListener<T> onItemClickListener;

    public void setListData(List<T> listData) {
        // Null becomes an empty list, so getItemCount never sees null. The given list is stored
        // rather than copied, so later edits by the caller show only after a notify call.
        this.listData = listData == null ? new ArrayList<T>() : listData;
        notifyDataSetChanged();
    }

    public List<T> getListData() {
        return listData;
    }

    /**
     * Can be set or changed at any time, because holders look it up on each tap.
     */
    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.onItemClickListener = listener;
    }

    public OnItemClickListener<T> getOnItemClickListener() {
        return onItemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull SimpleViewHolder<T> holder, int position) {
        holder.setData(listData.get(position));
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }
}
