/*
 * Drop-down menu popup that lists WSThirdItemBean entries, each with a name and a Glide-loaded
 * icon, and dims the host activity while open. Callers must call setOnData first: it pulls the
 * list from OnGetData, inflates the view and applies size and styling, and only after that can
 * showAsDropDown(View, int) measure the content. Tapping an item hands it to
 * OnGetData.onDataCallBack and dismisses the popup, and the dismiss listener restores the window.
 */
package com.zentaria.dallas_mo.message;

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
import com.zentaria.dallas_core.util.AppUtil;
import com.zentaria.dallas_mo.main.workstation.WSThirdItemBean;

import java.util.ArrayList;
import java.util.List;

public class MenuPopupWindow extends PopupWindow implements PopupWindow.OnDismissListener {
	private MyListView lv_menu;
	private OnGetData onGetData;
	private List<WSThirdItemBean> list;
	private Activity context;
	private PopupAdapter adapter;
	private View popupView;

	public MenuPopupWindow(Activity context) {
		super(context);
		this.context = context;
	}

	@SuppressLint("InflateParams")
	private void addView(final Activity context) {
		LayoutInflater inflater = context.getLayoutInflater();

		popupView = inflater.inflate(R.layout.menu_popupwindow, null);
		lv_menu = (MyListView) popupView.findViewById(R.id.lv_menu);

		// The adapter is created and attached once; a later setOnData only notifies the existing
		// adapter.
		if (adapter == null) {
			adapter = new PopupAdapter(context, list);
			lv_menu.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		setContentView(popupView);
	}

	public void setOnData(OnGetData onGetData) {
		this.onGetData = onGetData;
		this.list = new ArrayList<>();
		// With a null OnGetData the list is left empty and no content view is built.
		if (onGetData != null) {
			list = onGetData.list();
			addView(context);
			setStyles();
		}
	}

	private void setStyles() {
		try {
			int wid = AppUtil.getWindowWH().get(0);
			// Width is the first value from AppUtil.getWindowWH() divided by 2.6 and truncated, so
			// 1080 gives 415. If that lookup throws, the method returns before it sets focus,
			// outside touch, background and the dismiss listener.
			setWidth((int) (wid / 2.6));
		} catch (Exception e) {
			return;
		}
		// 设置SelectPicPopupWindow弹出窗体可点击
		setFocusable(false);

		setOutsideTouchable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x0f000000);
		// 设置SelectPicPopupWindow弹出窗体的背景
		setBackgroundDrawable(dw);
		setOnDismissListener(this);

	}

	@Override
	public void showAsDropDown(View parent, int xoff, int yoff, int gravity) {
		// Dims the activity to 0.6 alpha just before showing; onDismiss puts it back to 1.
		setBackgroundAlpha(0.6f);
		super.showAsDropDown(parent, xoff, yoff, gravity);
	}

	public void showAsDropDown(View parent, int gravity) {
		// Measuring with unspecified specs gives the content's natural width before it is shown.
		// The x offset is the parent width minus two thirds of the popup width, with integer
		// division done first. For example, a popup of 300 and a parent of 100 give -100, so the
		// popup's right edge lies a third of its width past the parent's right edge.
		popupView.measure(0, 0);
		// 自定义位置
		showAsDropDown(parent, -popupView.getMeasuredWidth() / 3 * 2 + parent.getWidth(), 0, gravity);
	}

	@Override
	public void onDismiss() {
		setBackgroundAlpha(1f);
	}

	/**
	 * Supplies the menu items once per setOnData call and receives the item the user tapped.
	 */
	public interface OnGetData {
		List<WSThirdItemBean> list();

		void onDataCallBack(WSThirdItemBean menu);
	}

	protected class PopupAdapter extends BaseAdapter {

		private Context context;

		private LayoutInflater inflater;

		private List<WSThirdItemBean> list;

		public PopupAdapter(Context context, List<WSThirdItemBean> list) {
			this.context = context;
			this.list = list;
			this.inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public Object getItem(int position) {

			return list.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv_name;
			ImageView img_icon;
			LinearLayout ll_01;
			// Rows are recycled: a fresh row caches its three views in a DataWrapper tag, and a
			// reused row reads them back instead of searching again.
			if (convertView == null) {
				convertView = this.inflater.inflate(R.layout.menu_popup_item, null);
				tv_name = (TextView) convertView.findViewById(R.id.tv_menu);
				img_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				ll_01 = (LinearLayout) convertView.findViewById(R.id.ll_01);

				DataWrapper dataWrapper = new DataWrapper(tv_name, img_icon, ll_01);
				convertView.setTag(dataWrapper);
			} else {
				DataWrapper dataWrapper = (DataWrapper) convertView.getTag();

				tv_name = dataWrapper.tv_name;
				img_icon = dataWrapper.img_icon;
				ll_01 = dataWrapper.ll_01;
			}
			final WSThirdItemBean result = list.get(position);
			tv_name.setText(result.getMenuName());
			Glide.with(context).load(result.getIcon()).into(img_icon);
			// The click listener is set again on every bind, so a recycled row reports the item
			// now at its position.
			ll_01.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onGetData.onDataCallBack(result);
					dismiss();
				}

			});
			return convertView;
		}

		class DataWrapper {
			TextView tv_name = null;
			ImageView img_icon = null;
			LinearLayout ll_01 = null;

			public DataWrapper(TextView tv_name, ImageView img_icon, LinearLayout ll_01) {
				this.tv_name = tv_name;
				this.ll_01 = ll_01;
				this.img_icon = img_icon;
			}
		}

	}

	public void setBackgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = context.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		// Exactly 1 clears FLAG_DIM_BEHIND and any other alpha sets it; the attributes are then
		// applied together with the matching flag.
		if (bgAlpha == 1) {
			context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} else {
			context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		context.getWindow().setAttributes(lp);
	}
}
