package com.zentaria.dallas_core.ui.view.msgrecyclerview;

import android.view.View;

import java.util.List;

import app.chat.paging.ViewPagerAdapter;

/**
 * Pages of emotion grids (the dallas_core name of app.chat.paging.ViewPagerAdapter).
 */
public class EmotionViewPagerAdapter extends ViewPagerAdapter {
    public EmotionViewPagerAdapter(List<View> views) {
        super(views);
    }
}
