/*
 * Adapter base that tells the pinned-header decoration and view which positions are headers.
 */
package com.zentaria.dallas_mo.message.view.pinnedheader;

import androidx.recyclerview.widget.RecyclerView;

public abstract class PinnedHeaderAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
	abstract public boolean isPinnedHeader(int position);
}
