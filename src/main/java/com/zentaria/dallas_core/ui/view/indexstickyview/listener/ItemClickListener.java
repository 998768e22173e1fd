package com.zentaria.dallas_core.ui.view.indexstickyview.listener;

/**
 * Another name of OnItemClickListener: a tap on a content row with its view, position and data.
 */
public interface ItemClickListener<T> extends OnItemClickListener<T> {
}
