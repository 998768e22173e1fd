/*
 * Callback fired when a RecyclerView holder is detached.
 */
package app.media.listener;

import androidx.recyclerview.widget.RecyclerView;

public interface HolderCallback {
    void onHolderDetached(RecyclerView.ViewHolder holder);
}
