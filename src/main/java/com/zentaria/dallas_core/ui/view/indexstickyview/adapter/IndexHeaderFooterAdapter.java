package com.zentaria.dallas_core.ui.view.indexstickyview.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.dallas_core.ui.view.indexstickyview.entity.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows shown above (header) or below (footer) the indexed content of an IndexStickyView, for
 * example a banner. With no data it contributes a single row.
 */
public abstract class IndexHeaderFooterAdapter<T extends BaseEntity> {
    /** Name shown in the index bar for these rows. */
    private String indexName = "\u2191";
    private final List<T> data;

    public IndexHeaderFooterAdapter() {
        this(null, null);
    }

    public IndexHeaderFooterAdapter(String indexName, List<T> data) {
        if (indexName != null) {
            this.indexName = indexName;
        }
        this.data = data == null ? new ArrayList<T>() : data;
    }

    public String getIndexName() {
        return indexName;
    }

    public List<T> getData() {
        return data;
    }

    /** Number of rows this adapter adds: one per data item, or one row when there is no data. */
    public int getCount() {
        return data.isEmpty() ? 1 : data.size();
    }

    public T getItem(int i) {
        return data.isEmpty() ? null : data.get(i);
    }

    public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, int position, T itemData);
}
