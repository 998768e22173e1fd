package com.zentaria.dallas_core.ui.view.msgrecyclerview;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.List;

import app.chat.paging.FixedViewHolder;
import app.chat.paging.HeaderFooterAdapter;

/**
 * The dallas_core name of app.chat.paging.HeaderFooterAdapter: headers, data rows, footers, with
 * data rows built and bound through onCreateItemViewHolder / onBindItemViewHolder.
 */
public abstract class HeaderAndFooterAdapter<T> extends HeaderFooterAdapter<T> {

    public HeaderAndFooterAdapter(List<T> data) {
        super(data);
    }

    public abstract ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindItemViewHolder(ViewHolder holder, int position, T item, T previousItem);

    /**
     * View type of the data row at dataPosition (header rows excluded).
     */
    public int getItemViewTypeForData(int dataPosition) {
        return 0;
    }

    @Override
    public int getBaseViewType(int position) {
        return getItemViewTypeForData(position - getHeaderCount());
    }

    @Override
    public FixedViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void bindItem(FixedViewHolder holder, int position, T item, T itemBefore) {
        onBindItemViewHolder((ViewHolder) holder, position, item, itemBefore);
    }

    @Override
    public void onBindViewHolder(@NonNull FixedViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (holder instanceof ViewHolder) {
            onBindViewHolder((ViewHolder) holder, position, payloads);
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    /**
     * Partial rebind of a data row; the default does a full bind.
     */
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    public List<T> getData() {
        return getItems();
    }

    public List<T> getDataList() {
        return getItems();
    }
}
