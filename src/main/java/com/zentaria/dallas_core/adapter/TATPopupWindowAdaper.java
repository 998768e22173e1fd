/*
 * Shows a list of projects as single text rows in a RecyclerView, one row per project code. Each
 * bind attaches click and long-click listeners. These pass the holder's position to whichever of
 * the three optional listeners the setters have supplied. A click also records a position that
 * getClickPosition reads back. The project list is kept by reference, so callers that change it
 * must notify the adapter themselves.
 */
package com.zentaria.dallas_core.adapter;

import android.app.Activity;
import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentaria.dallas_core.R;
import com.zentaria.dallas_core.ui.view.TATPopupWindow;

import java.util.List;

public class TATPopupWindowAdaper extends RecyclerView.Adapter<TATPopupWindowAdaper.ViewHolder> {
    private final LayoutInflater inflater;
    private List<TATPopupWindow.Project> projects;
    private Context context;
    private TATPopupWindow.OnItemClickListenter mOnItemClickListenter;
    private TATPopupWindow.OnItemLongClickListenter mOnItemLongClickListenter;
    private TATPopupWindow.OnItemSelectedListenter mOnItemSelectedListenter;
    /**
     * Position recorded on the last click, and only when an item-click listener was set; it stays
     * 0 before any such click.
     */
    private int clickPosition;

    public TATPopupWindowAdaper(Activity context, List<TATPopupWindow.Project> projects) {
        this.context = context;
        this.projects = projects;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public TATPopupWindowAdaper.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(inflater.inflate(R.layout.one_textview, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final TATPopupWindowAdaper.ViewHolder holder, final int position) {
        holder.tv_txt.setText(projects.get(position).getProjectCode());
        // Stores the Project on the text view so a listener that receives the view can recover the
        // row's data through getTag.
        holder.tv_txt.setTag(projects.get(position));

        holder.tv_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListenter!=null){
                    mOnItemClickListenter.onItemClick(v,holder.getPosition());
                    // Records the position captured at bind time, not the holder's current
                    // position that was passed to the listener.
                    clickPosition = position;
                }
                if (mOnItemSelectedListenter!=null){
                    mOnItemSelectedListenter.onItemSelected(v,holder.getPosition());
                }
            }
        });

        holder.tv_txt.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnItemLongClickListenter!=null){
                    mOnItemLongClickListenter.onItemLongClick(v,holder.getPosition());
                }
                // Consumes every long click, even with no listener set, so no ordinary click
                // follows it.
                return true;
            }
        });
    }

    public int getClickPosition() {
        return clickPosition;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows rather than failing.
        return projects == null ? 0 : projects.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tv_txt;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_txt = (TextView)itemView.findViewById(R.id.tv_txt);
        }
    }

    public void setmOnItemClickListenter(TATPopupWindow.OnItemClickListenter mOnItemClickListenter) {
        this.mOnItemClickListenter = mOnItemClickListenter;
    }

    public void setmOnItemLongClickListenter(TATPopupWindow.OnItemLongClickListenter mOnItemLongClickListenter) {
        this.mOnItemLongClickListenter = mOnItemLongClickListenter;
    }

    public void setmOnItemSelectedListenter(TATPopupWindow.OnItemSelectedListenter mOnItemSelectedListenter) {
        this.mOnItemSelectedListenter = mOnItemSelectedListenter;
    }
}
