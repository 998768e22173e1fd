/*
 * Turns AppBarLayout vertical offsets into three states and calls onStateChanged only when the
 * state differs from the last one seen, so scrolling that stays within one state fires nothing.
 */
package com.zentaria.dallas_core.ui.view.locktableview.xrecyclerview;

import com.google.android.material.appbar.AppBarLayout;

/**
 * AppBarLayout的OnOffsetChangedListener抽象类，实现了toolbar内容折叠时的状态转变
 */

public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {
    public enum State {
        //扩张状态
        EXPANDED,
        //折叠状态
        COLLAPSED,
        //处于扩张与折叠之间
        IDLE
    }


    /**
     * Starts at IDLE, so a first offset between the two ends fires no callback.
     */
    public State state = State.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Offset 0 is fully expanded; an offset whose size reaches getTotalScrollRange is
        // collapsed. With a range of 200, -200 gives COLLAPSED and -50 gives IDLE.
        if (verticalOffset == 0) {
            if (state != State.EXPANDED) {
                onStateChanged(appBarLayout, State.EXPANDED);
            }
            state = State.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            if (state != State.COLLAPSED) {
                onStateChanged(appBarLayout, State.COLLAPSED);
            }
            state = State.COLLAPSED;
        } else {
            if (state != State.IDLE) {
                onStateChanged(appBarLayout, State.IDLE);
            }
            state = State.IDLE;
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
}
