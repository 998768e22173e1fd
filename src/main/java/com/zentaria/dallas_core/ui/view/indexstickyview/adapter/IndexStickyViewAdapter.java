/*
 * Turns a flat list of entities into the rows of an IndexStickyView. rebuild() files each entity
 * under a letter from getIndexName, then lays out header rows, one index row plus its content rows
 * for each non-empty letter from A to Z and then "#", and finally footer rows, all as StickyItems
 * in mItems. Header and footer rows carry no entity. Their view type and binding are resolved back
 * to the owning IndexHeaderFooterAdapter by counting rows in headerOrFooterOf. Subclasses supply
 * the index and content holders, while IndexStickyView reuses onCreateIndexViewHolder and
 * onBindIndexViewHolder for its pinned row.
 */
package com.zentaria.dallas_core.ui.view.indexstickyview.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.dallas_core.ui.view.indexstickyview.ItemType;
import com.zentaria.dallas_core.ui.view.indexstickyview.entity.BaseEntity;
import com.zentaria.dallas_core.ui.view.indexstickyview.entity.StickyItem;
import com.zentaria.dallas_core.ui.view.indexstickyview.listener.OnItemClickListener;
import com.zentaria.dallas_core.ui.view.indexstickyview.listener.OnItemLongClickListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pinyin.PinyinUtil;

/**
 * A-Z index list adapter: groups the entities by the first letter of getIndexField() (Chinese
 * characters by their pinyin, anything else under "#"), and lays out, letter by letter, an index
 * row followed by the content rows of that letter. Rows of IndexHeaderFooterAdapters added to the
 * view come before (headers) and after (footers) the indexed rows.
 */
public abstract class IndexStickyViewAdapter<T extends BaseEntity> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String OTHER_INDEX = "#";

    /**
     * Kept as given rather than copied, so changes a caller makes to this list show up only after
     * rebuild or reset.
     */
    private List<T> mOriginalList;
    /**
     * The flattened rows that all positions in this adapter refer to. Every change to the data or
     * to the header and footer lists rebuilds it from scratch.
     */
    private final List<StickyItem<T>> mItems = new ArrayList<>();
    private final List<IndexHeaderFooterAdapter> mHeaderAdapters = new ArrayList<>();
    private final List<IndexHeaderFooterAdapter> mFooterAdapters = new ArrayList<>();
    private OnItemClickListener<T> mOnItemClickListener;
    private OnItemLongClickListener<T> mOnItemLongClickListener;

    /**
     * A null list is treated as empty. rebuild can run here because the header and footer lists
     * are field initializers, which are already set when the constructor body runs.
     */
    public IndexStickyViewAdapter(List<T> originalList) {
        mOriginalList = originalList == null ? new ArrayList<T>() : originalList;
        rebuild();
    }

    public abstract RecyclerView.ViewHolder onCreateIndexViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent);

    public abstract void onBindIndexViewHolder(RecyclerView.ViewHolder holder, int position, String indexName);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position, T itemData);

    /** The index letter an entity is filed under. */
    public static String getIndexName(BaseEntity entity) {
        // An empty or null field, or a null entity, goes straight to "#". Otherwise the first
        // non-blank character is used, or the first character when the field is all blanks. The
        // first letter of PinyinUtil's result is upper-cased. Only A–Z count as letters; anything
        // else, including an empty result, falls under "#". For example, a result starting with
        // 'z' files the entity under "Z".
        String field = entity == null ? null : entity.getIndexField();
        if (TextUtils.isEmpty(field)) {
            return OTHER_INDEX;
        }
        String first = PinyinUtil.toPinyin(field.trim().isEmpty() ? field.charAt(0) : field.trim().charAt(0));
        char c = first.isEmpty() ? '#' : Character.toUpperCase(first.charAt(0));
        return (c >= 'A' && c <= 'Z') ? String.valueOf(c) : OTHER_INDEX;
    }

    /** Rebuilds the rows from the original list, header and footer adapters. */
    public void rebuild() {
        // rebuild only refills mItems. A caller other than reset or addHeader/FooterAdapter must
        // call notifyDataSetChanged itself afterwards.
        mItems.clear();
        for (IndexHeaderFooterAdapter header : mHeaderAdapters) {
            for (int i = 0; i < header.getCount(); i++) {
                // Each header row stores only the adapter's index name. The actual item is looked
                // up through headerOrFooterOf at bind time. An adapter with no data still adds one
                // row, as getCount returns 1 then.
                mItems.add(new StickyItem<T>(ItemType.ITEM_TYPE_INDEX_HEADER, header.getIndexName(), null));
            }
        }
        // A LinkedHashMap pre-filled with A–Z and then "#" fixes the section order no matter what
        // order the entities come in. Within a section, entities keep their order in the original
        // list. getIndexName only returns keys present here, so get never returns null.
        Map<String, List<T>> groups = new LinkedHashMap<>();
        for (char c = 'A'; c <= 'Z'; c++) {
            groups.put(String.valueOf(c), new ArrayList<T>());
        }
        groups.put(OTHER_INDEX, new ArrayList<T>());
        for (T entity : mOriginalList) {
            groups.get(getIndexName(entity)).add(entity);
        }
        for (Map.Entry<String, List<T>> group : groups.entrySet()) {
            if (group.getValue().isEmpty()) {
                continue;
            }
            // The index row is added before the section's content rows, which is what lets
            // getPositionOfIndex and updateSticky's push-up check find it first.
            mItems.add(new StickyItem<T>(ItemType.ITEM_TYPE_INDEX, group.getKey(), null));
            for (T entity : group.getValue()) {
                mItems.add(new StickyItem<T>(ItemType.ITEM_TYPE_CONTENT, group.getKey(), entity));
            }
        }
        for (IndexHeaderFooterAdapter footer : mFooterAdapters) {
            for (int i = 0; i < footer.getCount(); i++) {
                mItems.add(new StickyItem<T>(ItemType.ITEM_TYPE_INDEX_FOOTER, footer.getIndexName(), null));
            }
        }
    }

    public void reset(List<T> originalList) {
        mOriginalList = originalList == null ? new ArrayList<T>() : originalList;
        rebuild();
        notifyDataSetChanged();
    }

    public void addHeaderAdapter(IndexHeaderFooterAdapter adapter) {
        mHeaderAdapters.add(adapter);
        rebuild();
        notifyDataSetChanged();
    }

    public void addFooterAdapter(IndexHeaderFooterAdapter adapter) {
        mFooterAdapters.add(adapter);
        rebuild();
        notifyDataSetChanged();
    }

    public List<T> getOriginalList() {
        return mOriginalList;
    }

    /** All rows, header, index, content and footer alike. */
    public List<StickyItem<T>> getItems() {
        return mItems;
    }

    public List<StickyItem<T>> getEntries() {
        return mItems;
    }

    public List<StickyItem<T>> getDataList() {
        return mItems;
    }

    public StickyItem<T> getItem(int position) {
        return mItems.get(position);
    }

    /** Index letters in list order, one per section (header/footer rows included). */
    public List<String> getIndexNames() {
        List<String> names = new ArrayList<>();
        for (StickyItem<T> item : mItems) {
            if (item.getItemType() != ItemType.ITEM_TYPE_CONTENT && !names.contains(item.getIndexName())) {
                names.add(item.getIndexName());
            }
        }
        return names;
    }

    /** Adapter position of the first row filed under indexName, or -1. */
    public int getPositionOfIndex(String indexName) {
        for (int i = 0; i < mItems.size(); i++) {
            if (TextUtils.equals(mItems.get(i).getIndexName(), indexName)) {
                return i;
            }
        }
        return -1;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener<T> listener) {
        mOnItemLongClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Header and footer types are offset by the number of the adapter that owns the row. Each
        // IndexHeaderFooterAdapter thus gets its own view type, and onCreateViewHolder can find it
        // by subtracting the base type.
        int type = mItems.get(position).getItemType();
        if (type == ItemType.ITEM_TYPE_INDEX_HEADER) {
            return type + headerOrFooterOf(position)[0];
        }
        if (type == ItemType.ITEM_TYPE_INDEX_FOOTER) {
            return type + headerOrFooterOf(position)[0];
        }
        return type;
    }

    /** For a header/footer row: {adapter number, row within that adapter}. */
    private int[] headerOrFooterOf(int position) {
        boolean header = mItems.get(position).getItemType() == ItemType.ITEM_TYPE_INDEX_HEADER;
        List<IndexHeaderFooterAdapter> adapters = header ? mHeaderAdapters : mFooterAdapters;
        int row = header ? position : position - (mItems.size() - footerRowCount());
        for (int a = 0; a < adapters.size(); a++) {
            if (row < adapters.get(a).getCount()) {
                return new int[]{a, row};
            }
            row -= adapters.get(a).getCount();
        }
        return new int[]{0, 0};
    }

    private int footerRowCount() {
        int n = 0;
        for (IndexHeaderFooterAdapter footer : mFooterAdapters) {
            n += footer.getCount();
        }
        return n;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ItemType.ITEM_TYPE_INDEX) {
            return onCreateIndexViewHolder(parent);
        }
        if (viewType == ItemType.ITEM_TYPE_CONTENT) {
            return onCreateContentViewHolder(parent);
        }
        // A view type at or above the footer base is treated as a footer and the rest as headers;
        // the offset from the base selects the adapter.
        if (viewType >= ItemType.ITEM_TYPE_INDEX_FOOTER) {
            return mFooterAdapters.get(viewType - ItemType.ITEM_TYPE_INDEX_FOOTER).onCreateViewHolder(parent);
        }
        return mHeaderAdapters.get(viewType - ItemType.ITEM_TYPE_INDEX_HEADER).onCreateViewHolder(parent);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        final StickyItem<T> item = mItems.get(position);
        switch (item.getItemType()) {
            case ItemType.ITEM_TYPE_INDEX:
                onBindIndexViewHolder(holder, position, item.getIndexName());
                break;
            case ItemType.ITEM_TYPE_CONTENT:
                onBindContentViewHolder(holder, position, item.getData());
                // The listeners are set again on every bind. The click reports
                // holder.getAdapterPosition(), the holder's position at click time, together with
                // the entity captured when the row was bound.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(v, holder.getAdapterPosition(), item.getData());
                        }
                    }
                });
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning false without a listener leaves the long press unconsumed, so
                        // it can still act as a normal press.
                        if (mOnItemLongClickListener == null) {
                            return false;
                        }
                        mOnItemLongClickListener.onItemLongClick(v, holder.getAdapterPosition(), item.getData());
                        return true;
                    }
                });
                break;
            default: {
                // Header and footer rows pass the row within their own adapter, and its item,
                // which is null when that adapter has no data.
                int[] at = headerOrFooterOf(position);
                IndexHeaderFooterAdapter adapter = (item.getItemType() == ItemType.ITEM_TYPE_INDEX_HEADER
                        ? mHeaderAdapters : mFooterAdapters).get(at[0]);
                adapter.onBindViewHolder(holder, at[1], adapter.getItem(at[1]));
            }
        }
    }
}
