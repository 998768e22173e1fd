/*
 * Binds a list of word-chain entries to RecyclerView rows, each showing a serial number with a
 * trailing period, then the entry text. One layout and one view holder serve every row. The
 * adapter-wide alignment string sets the text colour for all rows alike. The list is stored as
 * passed, so later changes to it appear only after the adapter is notified.
 */
package app.chat.adapter2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.WordChainItemInfoBean;

import java.util.List;

public class WordChainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<WordChainItemInfoBean> items;
    public Context context;
    /**
     * Only "right" selects the white colours; any other value, including null, gives the dark
     * colour.
     */
    public String alignment = "";

    public WordChainAdapter(Context context, List<WordChainItemInfoBean> items, String alignment) {
        this.items = items;
        this.context = context;
        this.alignment = alignment;
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, or this call throws.
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // onCreateViewHolder only ever returns WordChainViewHolder, so this check passes for every
        // row.
        if (holder instanceof WordChainViewHolder) {
            WordChainItemInfoBean bean = items.get(position);
            WordChainViewHolder viewHolder = (WordChainViewHolder) holder;
            // A serial number of 3 shows as "3.".
            viewHolder.numberView.setText(bean.getSerialNumber() + ".");
            viewHolder.contentView.setText(bean.getChainContent());
            // White text for "right" aligned items, dark text otherwise
            if (TextUtils.equals(this.alignment, "right")) {
                viewHolder.numberView.setTextColor(context.getResources().getColor(R.color.white));
                viewHolder.contentView.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                viewHolder.numberView.setTextColor(context.getResources().getColor(R.color.day_dark_color));
                viewHolder.contentView.setTextColor(context.getResources().getColor(R.color.day_dark_color));
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed so the layout's size parameters apply, while attachToRoot is false
        // because RecyclerView adds the row itself.
        return new WordChainViewHolder(LayoutInflater.from(context).inflate(R.layout.chat_messgae_item_word_chain_item_layout, parent, false));
    }

    /**
     * Looks up the two text views once per row, so binding does not search the layout again.
     */
    public class WordChainViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView numberView, contentView;

        public WordChainViewHolder(@NonNull View itemView) {
            super(itemView);
            this.rootView = itemView;
            numberView = (TextView) itemView.findViewById(R.id.tv_num);
            contentView = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }
}
