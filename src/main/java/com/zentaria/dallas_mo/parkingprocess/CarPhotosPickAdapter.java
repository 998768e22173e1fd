/*
 * Backs a photo picker grid with one tile per photo followed by an add tile, the total capped at
 * amount. getView shows a photo with a remove icon for positions inside the list and the add image
 * past its end. Removing edits the same list object given to the constructor and refreshes the
 * grid.
 */
package com.zentaria.dallas_mo.parkingprocess;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zentaria.dallas_core.fragments.PermissionCheckFragment;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.bean.Photo;

import java.util.List;

public class CarPhotosPickAdapter extends BaseAdapter {

    private List<Photo> photos;

    private Context context;
    /**
     * Photo of the most recent photo tile bound by getView; it is a field, so each bind overwrites
     * it.
     */
    private Photo payPhoto;
    private final int amount;
    private PermissionCheckFragment fragment;
    CarPhotosPickAdapter carPhotosPickAdapter;

    public CarPhotosPickAdapter(PermissionCheckFragment fragment, List<Photo> photos, int amount) {
        this.context = fragment.getActivity();
        this.photos = photos;
        this.fragment = fragment;
        this.amount = amount;
        carPhotosPickAdapter = this;
    }

    @Override
    public int getCount() {
        // Example: amount 3 with two photos gives 3 tiles, the last being the add tile; three
        // photos gives i of 4, above 3, so only the three photos show and the add tile disappears.
        int i = photos == null ? 1 : photos.size() + 1;
        if (i > amount) {
            return photos.size();
        }
        return i;
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.car_photo_pick_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Both branches reset the image, the remove icon's visibility and the scale type, because
        // the row view may be recycled from the other kind of tile.
        if (position < photos.size()) {
            payPhoto = photos.get(position);
            Glide.with(context).load(payPhoto.getLocalPicUrl()).into(viewHolder.imageView);
            viewHolder.iv_cancel.setVisibility(View.VISIBLE);
            viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            viewHolder.imageView.setVisibility(View.VISIBLE);
        } else { //已选照片之后的位置是添加按钮
            viewHolder.iv_cancel.setVisibility(View.GONE);
            Glide.with(context).load(R.mipmap.add_photo).into(viewHolder.imageView);
            viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            viewHolder.imageView.setVisibility(View.VISIBLE);
        }
        // The listener is replaced on every bind so it removes the photo at the position being
        // shown; on the add tile the icon is hidden, so it cannot be tapped there.
        viewHolder.iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photos.remove(position);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    class ViewHolder {
        ImageView imageView;
        ImageView iv_cancel;

        public ViewHolder(View view) {
            imageView = view.findViewById(R.id.imageView);
            iv_cancel = view.findViewById(R.id.iv_cancel);
        }
    }
}
