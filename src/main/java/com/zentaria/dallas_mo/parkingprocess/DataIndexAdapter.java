/*
 * Shows a fixed column of 26 letter index rows. A tap colours a row's text and background and
 * records its position in mPosition. The loop at the end of every bind paints the row black on
 * white again, so a highlight lasts only until that row is next bound.
 */
package com.zentaria.dallas_mo.parkingprocess;

import android.content.Context;
import android.graphics.Color;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentaria.dallas_mo.R;

public class DataIndexAdapter  extends RecyclerView.Adapter {

    private Context context;
    private int mPosition;

    public DataIndexAdapter(Context context) {
        this.context = context;
        // -1 means no row has been tapped yet.
        mPosition = -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_index_data, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // 位置 0-25 显示字母 A-Z
            ((ViewHolder) holder).mTvIndex.setText("" + (char) (position + 65));
            ((ViewHolder) holder).mTvIndex.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ViewHolder) holder).mTvIndex.setTextColor(Color.parseColor("#3278E5"));
                    ((ViewHolder) holder).mLlIndexBg.setBackgroundColor(Color.parseColor("#EBF2FD"));
                    // Only this field changes here; no rebind is requested, so the tap's colours
                    // stay until the row is bound again.
                    mPosition = position;
                }
            });
        // For any mPosition some i differs from it, so this always resets the row being bound to
        // black text on a white background.
        for (int i = 0; i < 26; i++) {
            if (i != mPosition) {
                ((ViewHolder) holder).mTvIndex.setTextColor(Color.parseColor("#000000"));
                ((ViewHolder) holder).mLlIndexBg.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        }
    }

    @Override
    public int getItemCount() {
        return 26;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvIndex;
        private LinearLayout mLlIndexBg;

        public ViewHolder(View itemView) {
            super(itemView);
            mTvIndex = itemView.findViewById(R.id.tv_index);
            mLlIndexBg = itemView.findViewById(R.id.ll_index_bg);
        }
    }
}
