package com.zentaria.dallas_mo.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zentaria.dallas_core.ui.view.MyListView;

/**
 * A ListView that measures all its rows, so it shows in full inside a scrolling parent; the same
 * view as {@link MyListView}, under the name the chat rows and group dialogs use.
 */
public class ListViewForScrollView extends MyListView {

    public ListViewForScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ListViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewForScrollView(Context context) {
        super(context);
    }
}
