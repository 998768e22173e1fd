package com.zentaria.dallas_core.ui.view.indexstickyview.entity;

/**
 * The row object IndexStickyViewAdapter keeps in its list (so it may be read as an IndexItem or a
 * StickyItem).
 */
public class StickyItem<T> extends IndexItem<T> {
    public StickyItem(int itemType, String indexName, T data) {
        super(itemType, indexName, data);
    }
}
