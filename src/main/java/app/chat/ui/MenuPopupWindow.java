/*
 * Shows a dropdown popup menu whose entries come from a listener. MenuBuilder gathers the activity
 * and listener; the constructor takes items from listener.getItems() and inflates the list and
 * configures the window only when a listener is given, so without one the popup has no content.
 * Showing dims the activity window to alpha 0.6, and dismissing restores it to 1 through
 * onDismiss. Tapping an entry reports it to the listener and then closes the popup.
 */
package app.chat.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zentaria.dallas_core.R;
import com.zentaria.dallas_core.ui.view.MyListView;
import com.zentaria.dallas_mo.main.workstation.WSThirdItemBean;

import app.common2.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class MenuPopupWindow extends PopupWindow implements PopupWindow.OnDismissListener {

    public List<WSThirdItemBean> items;

    public Activity activity;

    public MyListView menuList;
    public View menuView;
    public MenuAdapter adapter;

    /**
     * Supplies the menu items and receives selections; the constructor builds content only when
     * this is set.
     */
    public MenuItemListener listener = null;

    /**
     * Collects the activity and listener through chained setters; build passes the builder to the
     * constructor.
     */
    public final static class MenuBuilder
    {
        public Activity activity;
        public MenuItemListener listener;

        public MenuBuilder setActivity(Activity activity)
        {
            this.activity = activity;
            return this;
        }

        public MenuBuilder setListener(MenuItemListener listener)
        {
            this.listener = listener;
            return this;
        }

        public MenuPopupWindow build()
        {
            return new MenuPopupWindow(this);
        }
    }

    public MenuPopupWindow(MenuBuilder builder)
    {
        super();
        this.activity = builder.activity;
        this.listener = builder.listener;
        // Default empty list, kept when there is no listener.
        items = new ArrayList<>();
        if(this.listener != null)
        {
            // The adapter keeps this same list reference from the listener.
            items = this.listener.getItems();
            this.setupMenu(this.activity);
            this.setupWindow();
        }
    }

    @SuppressLint("InflateParams")
    public final void setupMenu(Activity activity)
    {
        this.menuView = activity.getLayoutInflater().inflate(R.layout.menu_popupwindow,null);
        this.menuList = (MyListView) menuView.findViewById(R.id.lv_menu);
        // The first call creates the adapter and binds it to the newly inflated list view.
        if(adapter == null)
        {
            adapter = new MenuAdapter(activity,items);
            menuList.setAdapter(adapter);
        }else
        {
            adapter.notifyDataSetChanged();
        }
        super.setContentView(menuView);
    }

    /**
     * Exactly 1 clears the dim flag, and any other value adds it; the float comparison is exact,
     * so only 1f undims.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        if (bgAlpha == 1) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        activity.getWindow().setAttributes(lp);
    }

    public final void setupWindow()
    {
        try
        {
            // Width is the first screen-size value divided by 2.6, for example 1080 gives 415. An
            // exception ends setup early, leaving the window unfocusable and without its dismiss
            // listener.
            this.setWidth((int)(AppUtils.getScreenSizes().get(0) / 2.6));
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        catch (Exception e)
        {
            return;
        }
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // A non-null background lets PopupWindow close when the user touches outside it.
        this.setBackgroundDrawable(new ColorDrawable(0x0f000000));
        this.setOnDismissListener(this);
    }



    @Override
    public void onDismiss() {
        this.setBackgroundAlpha(1f);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff,
                               int gravity) {
        // Dims the window before the popup appears; onDismiss undoes it.
        this.setBackgroundAlpha(0.6f);
        super.showAsDropDown(anchor, xoff, yoff, gravity);
    }

    public class MenuAdapter extends BaseAdapter
    {
        public LayoutInflater inflater;
        public Context context;
        public List<WSThirdItemBean> items;

        public MenuAdapter(Context context,List<WSThirdItemBean> items)
        {
            this.context = context;
            this.items = items;
            this.inflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return this.items.size();
        }


        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Views are looked up once per inflated row and cached in a ViewHolder tag, so
            // recycled rows skip findViewById.
            TextView tvMenu = null;
            ImageView ivIcon = null;
            LinearLayout llParent = null;
            if(convertView == null)
            {
                convertView = this.inflater.inflate(R.layout.menu_popup_item,null);
                tvMenu = (TextView) convertView.findViewById(R.id.tv_menu);
                ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
                llParent = (LinearLayout) convertView.findViewById(R.id.ll_01);
                convertView.setTag(new ViewHolder(tvMenu,ivIcon,llParent));
            }else
            {
                ViewHolder holder = (ViewHolder) convertView.getTag();
                tvMenu = holder.name;
                ivIcon = holder.icon;
                llParent = holder.layout;
            }
            final WSThirdItemBean item = items.get(position);
            tvMenu.setText(item.getMenuName());
            // Glide loads the item's icon value into the row image.
            Glide.with(this.context).load(item.getIcon()).into(ivIcon);
            llParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is told first, then the popup closes; rows exist only when a
                    // listener was given.
                    listener.onItemSelected(item);
                    MenuPopupWindow.this.dismiss();
                }
            });
            return convertView;
        }

        public class ViewHolder
        {
            public TextView name = null;
            public ImageView icon = null;

            public LinearLayout layout = null;

            public ViewHolder(TextView name,ImageView icons,LinearLayout layout)
            {
                this.name = name;
                this.layout = layout;
                this.icon = icons;
            }
        }
    }

    /**
     * Provides the menu entries once, at construction, and receives the entry the user taps.
     */
    public interface MenuItemListener
    {
        void onItemSelected(WSThirdItemBean item);

        List<WSThirdItemBean> getItems();
    }

}
