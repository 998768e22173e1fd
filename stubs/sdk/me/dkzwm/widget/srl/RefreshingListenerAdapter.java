// Stand-in for SmoothRefreshLayout (me.dkzwm.widget.srl, not served by any registry): refresh / load-more callbacks with empty defaults.
package me.dkzwm.widget.srl;

public abstract class RefreshingListenerAdapter implements SmoothRefreshLayout.OnRefreshListener {
    @Override
    public void onRefreshing() {
    }

    @Override
    public void onLoadingMore() {
    }
}
