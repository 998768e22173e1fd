/*
 * Holds four distinct integer item view types that separate content rows from list, header and
 * footer index rows.
 */
package com.zentaria.dallas_core.ui.view.indexstickyview;

public class ItemType {
	/**
	 * 内容的ItemViewType
	 */
	public static final int ITEM_TYPE_CONTENT = 1000000;

	/**
	 * 列表索引的ItemViewType
	 */
	public static final int ITEM_TYPE_INDEX = 2000000;

	/**
	 * 顶部索引(含标题)的ItemViewType
	 */
	public static final int ITEM_TYPE_INDEX_HEADER = 3000000;

	/**
	 * 尾部索引(含更多)的ItemViewType
	 */
	public static final int ITEM_TYPE_INDEX_FOOTER = 4000000;
}
