/*
 * Shows zones as checkable rows in which row 0 acts as a select-all toggle for the rows after it.
 * A tap updates the Zone objects' chosen flags and keeps row 0 consistent with the others. It then
 * rebuilds the list of chosen zone codes and passes it to the callback. The shared zone list's
 * flags are the state that both binding and clicks read.
 */
package com.zentaria.dallas_core.adapter;

import android.app.Activity;
import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentaria.dallas_core.R;
import com.zentaria.dallas_core.ui.view.TATPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class TATZoneAdapter extends RecyclerView.Adapter<TATZoneAdapter.ViewHolder> {
    private OnItemSelectedCallback onItemSelectedCallback;
    private final LayoutInflater inflater;
    private List<TATPopupWindow.Zone> zoneList;
    private Context context;
    /**
     * Reused on every tap: it is cleared and refilled, so the list handed to the callback changes
     * on the next tap.
     */
    private List<String> chosenList = new ArrayList<>();

    public TATZoneAdapter(Activity context, List<TATPopupWindow.Zone> zoneList) {
        this.context = context;
        this.zoneList = zoneList;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public TATZoneAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(inflater.inflate(R.layout.check_textview, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final TATZoneAdapter.ViewHolder holder, final int position) {
        TATPopupWindow.Zone zone = zoneList.get(position);
        holder.tv_txt.setText(zone.getZoneCode());
        // The checkbox mirrors the Zone's flag on every bind, so a recycled row never keeps a
        // stale check.
        holder.cb_box.setChecked(zone.isChosen());

        final ViewHolder hdFinal = holder;
        holder.ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox checkBox = hdFinal.cb_box;
                boolean isAll = true;
                boolean chosen = true;
                // Any row other than the first toggles only its own zone, then sets row 0 to
                // whether all zones after it are now chosen.
                if (holder.getAdapterPosition() != 0) {
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                        zoneList.get(position).setChosen(false);
                    } else {
                        checkBox.setChecked(true);
                        zoneList.get(position).setChosen(true);
                    }
                    // Starts at 1 to skip the select-all row; with no rows after it, isAll stays
                    // true. Example: with rows [All, A, B] and A chosen, tapping B makes isAll
                    // true and checks row 0.
                    for (int i = 1; i < zoneList.size(); i++) {
                        isAll = zoneList.get(i).isChosen() && isAll;
                        if (!isAll) {
                            break;
                        }
                    }
                    zoneList.get(0).setChosen(isAll);
                    notifyItemChanged(0);
                } else {
                    // Tapping row 0 sets every zone, row 0 included, to the opposite of its
                    // current state.
                    if (checkBox.isChecked()) {
                        change(checkBox, false);
                        chosen = false;
                    } else {
                        change(checkBox, true);
                    }
                }
                chosenList.clear();
                // Only rows after 0 contribute codes, so the select-all row's code never appears
                // in the list.
                for (int i = 1; i < zoneList.size(); i++) {
                    if (zoneList.get(i).isChosen()) {
                        chosenList.add(zoneList.get(i).getZoneCode());
                    }
                }
                // Reported with false only when row 0 was just cleared.
                onItemSelectedCallback.onItemSelected(chosenList, chosen);
            }
        });
    }

    /**
     * Applies one value to the tapped checkbox and to every zone, then rebinds all rows so the
     * change shows.
     */
    private void change(CheckBox checkBox, boolean b) {
        checkBox.setChecked(b);
        for (TATPopupWindow.Zone bean : zoneList) {
            bean.setChosen(b);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return zoneList == null ? 0 : zoneList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_txt;
        private CheckBox cb_box;
        private LinearLayout ll;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_txt = (TextView) itemView.findViewById(R.id.tv_txt);
            cb_box = (CheckBox) itemView.findViewById(R.id.cb_box);
            ll = (LinearLayout) itemView.findViewById(R.id.ll);
        }
    }

    /**
     * Must be set before any row is tapped, because the click handler calls it without a null
     * check.
     */
    public void setOnItemSelectedCallback(OnItemSelectedCallback onItemSelectedCallback) {
        this.onItemSelectedCallback = onItemSelectedCallback;
    }

    public interface OnItemSelectedCallback {
        void onItemSelected(List<String> chosenList, boolean isChosed);
    }
}
