/*
 * A plain RecyclerView view holder with no fields, used by HeaderFooterAdapter for header, footer
 * and data rows alike.
 */
package app.chat.paging;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class FixedViewHolder extends RecyclerView.ViewHolder {
    public FixedViewHolder(View itemView) {
        super(itemView);
    }

}
