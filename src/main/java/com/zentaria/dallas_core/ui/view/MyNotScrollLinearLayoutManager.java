package com.zentaria.dallas_core.ui.view;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Linear layout manager whose list never scrolls vertically.
 */
public class MyNotScrollLinearLayoutManager extends LinearLayoutManager {
    protected MyNotScrollLinearLayoutManager() {
        super(null);
    }

    /**
     * @return false表示不能滚动
     */
    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
