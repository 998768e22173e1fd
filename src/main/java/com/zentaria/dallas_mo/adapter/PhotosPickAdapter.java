/*
 * Feeds a photo-picking grid: each photo in the shared list is shown with a cancel badge, followed
 * by one trailing "add" tile while the list is below the amount limit. Tapping the add tile asks
 * the fragment to start the camera, and tapping a cancel badge removes that photo from the same
 * list the caller passed in, then redraws. The list is never copied, so the caller sees every
 * removal, and photos it adds show up after notifyDataSetChanged.
 */
package com.zentaria.dallas_mo.adapter;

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

public class PhotosPickAdapter extends BaseAdapter {
    // 上下文
    private Context context;
    // 图片路径
    private List<Photo> photos;
    /**
     * Holds whichever photo was bound most recently in getView; nothing else here reads it.
     */
    private Photo payPhoto;
    private final int amount;
    private PermissionCheckFragment fragment;

    public PhotosPickAdapter(PermissionCheckFragment fragment, List<Photo> photos, int amount) {
        this.context = fragment.getActivity();
        this.photos = photos;
        this.fragment = fragment;
        this.amount = amount;
    }

    @Override
    public int getCount() {
        // Counts one slot per photo plus one for the add tile, or just the add tile when the list
        // is null.
        int count = photos == null ? 1 : photos.size() + 1;
        // When the photos already fill the limit, the add tile is dropped: with amount 3 and 3
        // photos, count 4 exceeds 3, so 3 is returned.
        return count > amount ? photos.size() : count;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.photo_pick_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Positions inside the list show a photo; the one position past the end is the add tile.
        if (position < photos.size()) {
            payPhoto = photos.get(position);
            Glide.with(context).load(payPhoto.getLocalPicUrl()).into(viewHolder.imageView);
            viewHolder.iv_cancel.setVisibility(View.VISIBLE);
            viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            viewHolder.iv_cancel.setVisibility(View.GONE);
            Glide.with(context).load(R.mipmap.add_photo).into(viewHolder.imageView);
            viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the add tile opens the camera; clicks on a photo do nothing.
                if (position == photos.size()) {
                    fragment.startCameraWithCheck();
                }
            }
        });
        viewHolder.iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the position captured when this row was bound, so the removal depends on
                // the view having been rebound since the last change.
                photos.remove(position);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    class ViewHolder{
        ImageView imageView;//一张图片
        ImageView iv_cancel;

        public ViewHolder(View view){
            imageView = (ImageView) view.findViewById(R.id.imageView);
            iv_cancel = (ImageView)view.findViewById(R.id.iv_cancel);
        }
    }
}
