/*
 * Binds a list of MenuBean entries to the rows of a BaseAdapter-backed list, one item_mine_menu
 * row per entry, with the entry's name as text and its icon loaded by Glide. getView inflates a
 * row only when the list offers no recycled view. It caches the row's two child views in a
 * ViewHolder stored as the view's tag and fills them from getItem on every call. The list given to
 * the constructor is held directly, not copied.
 */
package com.zentaria.dallas_mo.main.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zentaria.dallas_core.bean.MenuBean;
import com.zentaria.dallas_mo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the profile-tab menu: the entry's icon and name.
 */
public class MineAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater layoutInflater;
    private final List<MenuBean> objects;

    public MineAdapter(Context context, List<MenuBean> objects) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getCount returns 0 and no row is built instead of
        // failing on null.
        this.objects = objects != null ? objects : new ArrayList<MenuBean>();
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public MenuBean getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_mine_menu, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        MenuBean item = getItem(position);
        holder.tvMenu.setText(item.getMenuName());
        Glide.with(context).load(item.getIcon()).into(holder.ivIcon);
        return convertView;
    }

    static class ViewHolder {
        final ImageView ivIcon;
        final TextView tvMenu;

        ViewHolder(View view) {
            ivIcon = view.findViewById(R.id.iv_icon);
            tvMenu = view.findViewById(R.id.tv_menu);
        }
    }
}
