/*
 * Keeps the single index label view of a list row, found once by its id so binding code can set it
 * without repeated lookups.
 */
package app.chat.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.dallas_mo.R;

public class IndexViewHolder extends RecyclerView.ViewHolder {

    public TextView indexText;

    public IndexViewHolder(View itemView) {
        super(itemView);
        indexText = itemView.findViewById(R.id.tv_index);
    }

    public TextView getIndexText() {
        return indexText;
    }
}
