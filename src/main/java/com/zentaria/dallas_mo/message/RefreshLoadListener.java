package com.zentaria.dallas_mo.message;

/**
 * Pull-to-refresh and load-more of a list page.
 */
public interface RefreshLoadListener {
    void onRefresh();

    void onLoadMore();
}
