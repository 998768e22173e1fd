/*
 * RecyclerView adapter showing one row per entry of the bean's getList2() list, each with a text
 * and an icon loaded by Glide. Count and row data are read from that list on every call, so later
 * changes to it show after a notify call.
 */
package com.zentaria.dallas_mo.parkingprocess;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.parkingprocess.bean.ParkingInfoBean;

public class PackingTagAdapter extends RecyclerView.Adapter {
    private Context context;
    private ParkingInfoBean mParkingInfoBean;
    public PackingTagAdapter(Context context,ParkingInfoBean parkingInfoBean){
        this.context=context;
        mParkingInfoBean=parkingInfoBean;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the row root's layout_ attributes are not applied.
        View view= LayoutInflater.from(context).inflate(R.layout.item_packing_tag,null);
        return new ViewHolder(view);
    }

    /**
     * Appending "" turns the info value into a String, so a null info shows as the text null.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder)holder).tvInfo.setText(mParkingInfoBean.getList2().get(position).getInfo()+"");
        // Glide loads the icon asynchronously into the row's ImageView.
        Glide.with(context).load(mParkingInfoBean.getList2().get(position).getIcon()).into(((ViewHolder)holder).ivPic);
    }

    @Override
    public int getItemCount() {
        return mParkingInfoBean.getList2().size();
    }

    /**
     * Caches both child views so binding skips findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView ivPic;
        TextView tvInfo;
        public ViewHolder(View itemView) {
            super(itemView);
            ivPic=(ImageView)itemView.findViewById(R.id.iv_pic);
            tvInfo=(TextView)itemView.findViewById(R.id.tv_info);
        }
    }
}
