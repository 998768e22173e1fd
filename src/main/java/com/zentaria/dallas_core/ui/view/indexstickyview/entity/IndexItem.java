package com.zentaria.dallas_core.ui.view.indexstickyview.entity;

/**
 * One row of the sticky index list: an index (section) row, a content row holding its data, or a
 * header/footer row. itemType is one of the ItemType constants.
 */
public class IndexItem<T> {
    private final int itemType;
    private final String indexName;
    private final T data;

    public IndexItem(int itemType, String indexName, T data) {
        this.itemType = itemType;
        this.indexName = indexName;
        this.data = data;
    }

    public int getItemType() {
        return itemType;
    }

    public String getIndexName() {
        return indexName;
    }

    /**
     * The entity of a content row; null for index, header and footer rows.
     */
    public T getData() {
        return data;
    }

    public T getItem() {
        return data;
    }
}
