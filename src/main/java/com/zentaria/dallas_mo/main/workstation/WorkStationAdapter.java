/*
 * Renders the workstation menu as nested lists. Each first-level entry becomes a row whose inner
 * list shows its second-level entries, or whose inner grid shows third-level entries attached
 * directly to it. Each second-level row in turn shows its third-level entries in a grid. Every
 * grid that holds third-level entries keeps the same list in its tag and sends clicks to this
 * adapter's onItemClick. That handler finds the tapped entry through the tag, posts a menu-usage
 * log and then starts either a fragment named by class or a web page from the parent fragment's
 * support delegate.
 */
package com.zentaria.dallas_mo.main.workstation;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.net.RestClient;
import com.zentaria.dallas_core.net.callback.IError;
import com.zentaria.dallas_core.net.callback.IFailure;
import com.zentaria.dallas_core.net.callback.ISuccess;
import com.zentaria.dallas_core.ui.view.MyGridView;
import com.zentaria.dallas_core.ui.view.MyListView;
import com.zentaria.dallas_core.util.AppUtil;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.main.FrgWebView;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.ISupportFragment;

public class WorkStationAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private Context context;
    private List<WSFirstItemBean> objects = new ArrayList<>();
    /**
     * Only used on clicks, to reach the parent fragments whose support delegate starts the next
     * screen.
     */
    private final DallasFragment FRAGMENT;

    public WorkStationAdapter(Context context, List<WSFirstItemBean> objects, DallasFragment fragment) {
        this.context = context;
        this.objects = objects;
        this.FRAGMENT = fragment;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public WSFirstItemBean getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_ws_item, null);
            // The holder is cached in the tag, so a recycled row skips the view lookups.
            convertView.setTag(new ViewHolder(convertView));
        }
        // A recycled row may have shown another entry, so every view is bound again here.
        initializeViews(getItem(position), (ViewHolder) convertView.getTag());
        return convertView;
    }

    /**
     * Expects getList() to be non-null for every first-level entry, because its size is read
     * without a check.
     */
    private void initializeViews(WSFirstItemBean object, ViewHolder holder) {
        Glide.with(context).load(object.getIcon()).into(holder.imgIcon);
        holder.tvTitle.setText(object.getMenuName());
        // Both inner views are cleared first because a recycled row may still show the previous
        // entry's list or grid. At most one of them is filled below, and an entry with neither
        // second- nor third-level items shows only its icon and title.
        holder.lvItem.setAdapter(null);
        holder.gvItem.setAdapter(null);
        holder.gvItem.setTag(null);
        // Items without a second level show their third-level entries directly in the grid
        if ((object.getList().size() == 0)&&(object.getWsThirdItemBeans().size() > 0)) {
            // The tag must be the same list that backs the grid's adapter, since onItemClick
            // indexes the tag with the clicked position.
            holder.gvItem.setTag(object.getWsThirdItemBeans());
            holder.gvItem.setAdapter(new ThirdItemAdapter(object.getWsThirdItemBeans()));
            holder.gvItem.setOnItemClickListener(this);
        }else if (object.getList().size() > 0){
            // The second-level list takes precedence: direct third-level entries are ignored
            // whenever second-level entries exist.
            holder.lvItem.setAdapter(new SecondItemAdapter(object.getList()));
        }
    }

    /**
     * Binds the second-level entries inside a first-level row. Each row shows the entry's icon,
     * its title and a grid of its third-level children.
     */
    protected class SecondItemAdapter extends BaseAdapter {
        private List<WSSecondItemBean> list;

        public SecondItemAdapter(List<WSSecondItemBean> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public WSSecondItemBean getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = LayoutInflater.from(context).inflate(R.layout.fragment_ws_second_item, null);
                convertView.setTag(new ViewHolder(convertView));
            }
            initializeViews(getItem(position), (ViewHolder) convertView.getTag());
            return convertView;
        }

        private void initializeViews(WSSecondItemBean object, ViewHolder holder) {
            Glide.with(context).load(object.getIcon()).into(holder.imgSecondIcon);
            holder.tvSecondTitle.setText(object.getMenuName());
            // Unlike the first level, the list may be null here. A null or empty list clears the
            // grid and its tag, so a recycled row does not keep the old entry's children.
            if ((object.getList() != null)&&(object.getList().size() > 0)) {
                holder.gvSecondeItem.setTag(object.getList());
                holder.gvSecondeItem.setAdapter(new ThirdItemAdapter(object.getList()));
                // The outer adapter is the listener, so clicks in first-level and second-level
                // grids go through one handler.
                holder.gvSecondeItem.setOnItemClickListener(WorkStationAdapter.this);
            } else {
                holder.gvSecondeItem.setAdapter(null);
                holder.gvSecondeItem.setTag(null);
            }

        }

        protected class ViewHolder {
            private ImageView imgSecondIcon;
            private TextView tvSecondTitle;
            private MyGridView gvSecondeItem;

            public ViewHolder(View view) {
                imgSecondIcon = (ImageView) view.findViewById(R.id.img_second_icon);
                tvSecondTitle = (TextView) view.findViewById(R.id.tv_second_title);
                gvSecondeItem = (MyGridView) view.findViewById(R.id.gv_seconde_item);
            }
        }
    }

    /**
     * Binds third-level entries as icon-and-title cells in either kind of grid. Positions in this
     * list are the indexes onItemClick uses on the grid's tag.
     */
    protected class ThirdItemAdapter extends BaseAdapter {
        private List<WSThirdItemBean> list;

        public ThirdItemAdapter(List<WSThirdItemBean> list) {
            this.list = list;

        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public WSThirdItemBean getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = LayoutInflater.from(context).inflate(R.layout.fragment_ws_third_item, null);
                convertView.setTag(new ViewHolder(convertView));
            }
            initializeViews(getItem(position), (ViewHolder) convertView.getTag());
            return convertView;
        }

        private void initializeViews(WSThirdItemBean object, ViewHolder holder) {
            Glide.with(context).load(object.getIcon()).into(holder.imgThirdIcon);
            holder.tvThirdTitle.setText(object.getMenuName());
        }

        protected class ViewHolder {
            private ImageView imgThirdIcon;
            private TextView tvThirdTitle;

            public ViewHolder(View view) {
                imgThirdIcon = (ImageView) view.findViewById(R.id.img_third_icon);
                tvThirdTitle = (TextView) view.findViewById(R.id.tv_third_title);
            }
        }
    }

    /**
     * Caches the four child views of a first-level row: icon, title, second-level list and direct
     * third-level grid.
     */
    protected class ViewHolder {
        private ImageView imgIcon;
        private TextView tvTitle;
        private MyListView lvItem;
        private MyGridView gvItem;

        public ViewHolder(View view) {
            imgIcon = (ImageView) view.findViewById(R.id.img_icon);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            lvItem = (MyListView) view.findViewById(R.id.lv_item);
            gvItem = (MyGridView) view.findViewById(R.id.gv_item);
        }
    }

    /**
     * Logs the tap before navigating, then branches on link type. "1" opens the fragment class
     * named by getAndroidClass when that name is non-empty. "2" opens a web view with the entry's
     * URL, titled with its menu name. Any other link type only logs.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast holds only because every grid wired to this listener had its tag set to its
        // adapter's third-level list.
        List<WSThirdItemBean> wsThirdItemBeans = (List<WSThirdItemBean>) parent.getTag();
        WSThirdItemBean wsThirdItemBean = wsThirdItemBeans.get(position);
        insertLog(wsThirdItemBean);
        // getLinkType() and, for type "1", getAndroidClass() must be non-null, because equals and
        // isEmpty are called on them directly.
        if (wsThirdItemBean.getLinkType().equals("1")) {
            if (!wsThirdItemBean.getAndroidClass().isEmpty()) {
                // The message screen is started without hiding the current one; every other class
                // is started with a plain start.
                if (wsThirdItemBean.getAndroidClass().equals("com.zentaria.dallas_mo.message.MessageFragment")) {
                    // The named class must exist and be a Fragment that implements
                    // ISupportFragment, or instantiate or the cast throws.
                    FRAGMENT.getParentFragments().getSupportDelegate().
                            extraTransaction().
                            startDontHideSelf((ISupportFragment) Fragment.instantiate(context, (wsThirdItemBean.getAndroidClass())));
                }else {
                    FRAGMENT.getParentFragments().getSupportDelegate().
                            start((ISupportFragment) Fragment.instantiate(context, (wsThirdItemBean.getAndroidClass())));
                }
            }
        } else if (wsThirdItemBean.getLinkType().equals("2")) {
            FrgWebView frgWebView = new FrgWebView();
            Bundle bundle = new Bundle();
            bundle.putString("WEB_URL", wsThirdItemBean.getWebUrl());
            bundle.putString("TITLE", wsThirdItemBean.getMenuName());
            // Android requires the arguments to be set before the fragment is started.
            frgWebView.setArguments(bundle);
            FRAGMENT.getParentFragments().getSupportDelegate().start(frgWebView);
        }
    }

    /**
     * Posts a usage record of the tapped menu for the logged-in employee. The success, error and
     * failure callbacks do nothing, so the outcome of logging has no effect on navigation.
     */
    private void insertLog(WSThirdItemBean wsThirdItemBean) {
        RestClient.builder()
                .params("EmpId", DallasPreference.getEmpNo())
                .params("MenuId", wsThirdItemBean.getMenuId())
                .params("MenuName", wsThirdItemBean.getMenuName())
                .params("AppVersion", AppUtil.getVersionName())
                .params("AppType", "Android")
                .params("Func", "AppOptLog-InsertMenuOptLog")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {

                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {

                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {

                    }
                })
                .build()
                .post();
    }
}
