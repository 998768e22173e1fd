/*
 * Adds an attach callback to HolderCallback's detach callback for RecyclerView holders.
 */
package app.media.listener;

import androidx.recyclerview.widget.RecyclerView;

public interface HolderAttachListener extends HolderCallback{
    void onHolderAttached(RecyclerView.ViewHolder holder);
}
