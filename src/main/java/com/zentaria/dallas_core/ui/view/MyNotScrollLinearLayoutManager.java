package com.zentaria.dallas_core.ui.view;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Linear layout manager that overrides m() to always return false.
 */
public class MyNotScrollLinearLayoutManager extends LinearLayoutManager {
    protected MyNotScrollLinearLayoutManager() {
        super(null);
    }

    /**
     * @return false表示不能滚动
     */
    @Override
    public boolean m() {
        return false;
    }
}
