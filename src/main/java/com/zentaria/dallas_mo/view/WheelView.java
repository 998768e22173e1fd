package com.zentaria.dallas_mo.view;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import app.ui.wheel.listener.WheelAdapter;

/**
 * A picker over a list of strings: the dallas_core wheel
 * ({@link com.zentaria.dallas_core.ui.view.whellview.WheelView}) fed from a List, with the
 * selection read and set by index.
 */
public class WheelView extends com.zentaria.dallas_core.ui.view.whellview.WheelView {

    /** Rows shown above and below the selected one; the dallas_core wheel draws 2 (5 rows in all). */
    private int offset = 2;
    private List<String> items = new ArrayList<>();

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        items = list == null ? new ArrayList<String>() : list;
        setAdapter(new WheelAdapter() {
            @Override
            public int getItemsCount() {
                return items.size();
            }

            @Override
            public String getItem(int index) {
                return items.get(index);
            }

            @Override
            public int getMaximumLength() {
                int max = 0;
                for (String item : items) {
                    max = Math.max(max, item == null ? 0 : item.length());
                }
                return max;
            }
        });
    }

    public void setSeletion(int position) {
        setCurrentItem(position);
    }

    /** The selected string, or null when the list is empty. */
    public String getSeletedItem() {
        return items.isEmpty() ? null : items.get(getCurrentItem());
    }
}
