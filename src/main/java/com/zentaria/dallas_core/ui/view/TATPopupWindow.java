/*
 * Groups a flat list of project and zone records into projects, shows them in a list beside a
 * two-column zone grid, and reports the chosen project code with its comma-joined zone codes when
 * Search is tapped. setOnData must run before the popup is shown: it pulls the records from
 * OnGetData, inflates the layout, builds the project adapter through pick, and sizes the window in
 * setStyles. Tapping a project fills the shared zoneList and the zone grid; the zone adapter's
 * callback updates the Search(n) label and the search and searchStr fields that onClick reads.
 * While shown, the host activity's window is dimmed, and onDismiss restores it after notifying
 * OnGetData.
 */
package com.zentaria.dallas_core.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.zentaria.dallas_core.R;
import com.zentaria.dallas_core.adapter.TATPopupWindowAdaper;
import com.zentaria.dallas_core.adapter.TATZoneAdapter;
import com.zentaria.dallas_core.app.Dallas;
import com.zentaria.dallas_core.bean.TATProjectBeanX;
import com.zentaria.dallas_core.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class TATPopupWindow extends PopupWindow implements View.OnClickListener,PopupWindow.OnDismissListener {

    /**
     * Kept as an Activity because the layout inflater and the window that gets dimmed both come
     * from it.
     */
    private Activity context;
    private View popupView;
    private LinearLayout ll;
    private RecyclerView rv_zone;
    private RecyclerView rv_project;
    private TextView tv_reset;
    private TextView tv_search;
    /**
     * Raw records from OnGetData.list(), in the order pick expects: records of one project must be
     * adjacent to be grouped.
     */
    private List<TATProjectBeanX.Project> list;
    /**
     * Grouped projects built by pick; its indexes match projAdapter positions, which is how clicks
     * and the search button find a project.
     */
    private List<Project> pList;
    /**
     * A single list instance handed to TATZoneAdapter; setZoneData refills it in place so the
     * adapter sees the new zones, and reset clears the chosen flags on it.
     */
    private List<Zone> zoneList;
    private float density;
    private TATPopupWindowAdaper projAdapter = null;
    private TATZoneAdapter zoneAdapter;
    /**
     * Text and background colours for the selected project row; both stay 0 unless their setters
     * run before a selection.
     */
    private int mOnItemSeletor;
    private int mOnItemBgSeletor;
    private OnItemClickListenter mOnItemClickListenter;
    private OnItemSelectedListenter mOnItemSelectedListenter;
    private OnItemLongClickListenter mOnItemLongClickListenter;
    private int popupWidth = 0;
    private int popupHeight = 0;
    /**
     * Copied from the zone adapter's isSearch flag; only when true does the Search button report a
     * result.
     */
    private boolean search = false;
    /**
     * Selected zone codes, each followed by a comma, e.g. "Z1,Z2,"; reset empties it.
     */
    private String searchStr = "";

    public TATPopupWindow(Activity context) {
        super(context);
        this.context = context;
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setmOnItemBgSeletor(int mOnItemBgSeletor) {
        this.mOnItemBgSeletor = mOnItemBgSeletor;
    }

    public void setmOnItemSeletor(int mOnItemSeletor) {
        this.mOnItemSeletor = mOnItemSeletor;
    }

    public void setmOnItemClickListenter(OnItemClickListenter mOnItemClickListenter) {
        this.mOnItemClickListenter = mOnItemClickListenter;
    }

    public void setmOnItemLongClickListenter(OnItemLongClickListenter mOnItemLongClickListenter) {
        this.mOnItemLongClickListenter = mOnItemLongClickListenter;
    }

    public void setmOnItemSelectedListenter(OnItemSelectedListenter mOnItemSelectedListenter) {
        this.mOnItemSelectedListenter = mOnItemSelectedListenter;
    }

    private OnGetData onGetData;

    /**
     * With a null getData nothing is inflated and the popup has no content or sizing.
     */
    public void setOnData(OnGetData getData) {
        this.onGetData = getData;
        list = new ArrayList<>();
        zoneList = new ArrayList<>();
        if (onGetData != null) {
            list = onGetData.list();
            addView(context);
            setStyles();
        }
    }

    @SuppressLint("InflateParams")
    private void addView(Activity context) {
        LayoutInflater inflater = context.getLayoutInflater();
        popupView = inflater.inflate(R.layout.tat_popup_window, null);
        ll = popupView.findViewById(R.id.ll);
        rv_project = popupView.findViewById(R.id.rv_project);
        rv_zone = popupView.findViewById(R.id.rv_zone);
        tv_reset = popupView.findViewById(R.id.tv_reset);
        tv_search = popupView.findViewById(R.id.tv_search);

        tv_reset.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        // Starts at zero because no zone list is shown until a project is tapped.
        tv_search.setText("Search(0)");

        if (projAdapter == null) {
            // pick must run first because the adapter is built on pList.
            pick();
            projAdapter = new TATPopupWindowAdaper(context, pList);
            rv_project.setLayoutManager(new LinearLayoutManager(context));
            rv_project.setAdapter(projAdapter);
            projAdapter.setmOnItemClickListenter(new OnItemClickListenter() {
                @Override
                public void onItemClick(View item, int position) {
                    // A project tap shows that project's zones, including its leading "All zone"
                    // entry, in the grid.
                    setZoneData(pList.get(position).getList());
                }
            });
            projAdapter.setmOnItemLongClickListenter(new OnItemLongClickListenter() {
                @Override
                public void onItemLongClick(View item, int position) {
                    if (mOnItemLongClickListenter != null) {
                        mOnItemLongClickListenter.onItemLongClick(item, position);
                    }
                }
            });
            projAdapter.setmOnItemSelectedListenter(new OnItemSelectedListenter() {
                @Override
                public void onItemSelected(View item, int position) {
                    // Highlights the selected row with the configured colours and paints every
                    // other attached row black on white.
                    RecyclerView.LayoutManager mLockLayoutManager = rv_project.getLayoutManager();
                    int cont = mLockLayoutManager.getChildCount();
                    // The tapped row is found by its adapter position; the others are the rows
                    // attached now, which may be fewer than the projects when the list scrolls.
                    item = mLockLayoutManager.findViewByPosition(position);
                    item.setBackgroundColor(mOnItemBgSeletor);
                    ((TextView) item.findViewById(R.id.tv_txt)).setTextColor(mOnItemSeletor);
                    for (int i = 0; i < cont; i++) {
                        if (mLockLayoutManager.getChildAt(i) != item) {
                            ((TextView) mLockLayoutManager.getChildAt(i).findViewById(R.id.tv_txt)).setTextColor(Color.BLACK);
                            mLockLayoutManager.getChildAt(i).setBackgroundColor(Color.WHITE);
                        }
                    }
                }
            });
        } else {
            projAdapter.notifyDataSetChanged();
        }
        // measure(0, 0) uses unspecified specs, so the content is measured at its wanted size
        // before it is set.
        popupView.measure(0, 0);
        // Set to false here and to true later in setStyles, so the final value is true.
        setOutsideTouchable(false);
        setContentView(popupView);
    }


    // 按ProjectCode分组（相邻相同的合并），每个Project的zone列表以"All zone"开头
    private void pick() {
        // Example: records (P1,Z1), (P1,Z2), (P2,Z3), (P1,Z4) give P1 [All zone, Z1, Z2], P2 [All
        // zone, Z3] and a second P1 [All zone, Z4], because only neighbours are compared.
        pList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (i != 0 && list.get(i).getProjectCode().equals(list.get(i - 1).getProjectCode())) {
                Zone zone = new Zone();
                zone.setChosen(false);
                zone.setProjectCode(list.get(i).getProjectCode());
                zone.setZoneCode(list.get(i).getZoneCode());
                pList.get(pList.size() - 1).getList().add(zone);
            } else {
                Project project = new Project();
                project.setProjectCode(list.get(i).getProjectCode());
                // A Project keeps the zone code of its first record; the "All zone" entry gets no
                // project code.
                project.setZoneCode(list.get(i).getZoneCode());
                List<Zone> zList = new ArrayList<>();

                Zone zone = new Zone();
                zone.setChosen(false);
                zone.setZoneCode("All zone");
                zList.add(zone);
                zone = new Zone();
                zone.setChosen(false);
                zone.setProjectCode(list.get(i).getProjectCode());
                zone.setZoneCode(list.get(i).getZoneCode());
                zList.add(zone);
                project.setList(zList);
                pList.add(project);
            }
        }
    }

    /**
     * Copies zoneData into the shared zoneList; the adapter and its two-column grid are created on
     * the first call only.
     */
    public void setZoneData(List<Zone> zoneData) {
        this.zoneList.clear();
        this.zoneList.addAll(zoneData);
        if (zoneAdapter == null) {
            zoneAdapter = new TATZoneAdapter(context, zoneList);
            rv_zone.setLayoutManager(new GridLayoutManager(context, 2));
            rv_zone.setAdapter(zoneAdapter);
        } else {
            zoneAdapter.notifyDataSetChanged();
        }

        // Set again on every call, replacing the previous callback.
        zoneAdapter.setOnItemSelectedCallback(new TATZoneAdapter.OnItemSelectedCallback() {
            @Override
            public void onItemSelected(List<String> selected, boolean isSearch) {
                tv_search.setText(String.format("Search(%s)", selected.size()));
                StringBuilder stringBuilder = new StringBuilder();
                for (String data : selected) {
                    stringBuilder.append(data);
                    stringBuilder.append(",");
                }
                searchStr = stringBuilder.toString();
                search = isSearch;
            }
        });
    }

    private void setStyles() {
        // Index 0 of AppUtil.getWindowWH() is used as width and index 1 as height.
        setWidth(AppUtil.getWindowWH().get(0));
        int height = AppUtil.getWindowWH().get(1);

        setHeight(AppUtil.getWindowWH().get(1));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll.getLayoutParams();
        // Reads the first attached row to size the list. With no project there is no row, and the
        // panel keeps the height its layout gives it.
        View listItem = rv_project.getLayoutManager().getChildAt(0);
        if (listItem != null) {
            listItem.measure(0, 0);
            // list.size() counts raw records, not grouped projects. With 40px rows, 4 records give
            // 40 * 6.2 = 248px, and 7 or more give 40 * 5.2 = 208px.
            if (list.size() < 7) {
                params.height = (int) (listItem.getMeasuredHeight() * (list.size() + 2.2));
            } else {
                params.height = (int) (listItem.getMeasuredHeight() * 5.2);
            }
        }
        ll.setLayoutParams(params);
        setFocusable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.suspend_anim);
        // Grey with alpha 0x88, drawn behind the content as the popup background.
        int bgColor = 0x88888888;
        ColorDrawable dw = new ColorDrawable(bgColor);
        setBackgroundDrawable(dw);
        setOnDismissListener(this);
    }


    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The host window is dimmed before the popup appears; onDismiss undoes it.
        setBackgroundAlpha(0.6f);
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void onDismiss() {
        // The host is told first, then the host window alpha is restored.
        onGetData.dismiss();
        setBackgroundAlpha(1.0f);

    }

    @Override
    public void showAsDropDown(View view) {
        // From Android N the popup is placed by absolute screen position just below the anchor;
        // from N_MR1 its height also becomes the screen space left below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // Example: anchor top at 200 with height 100 gives y = 300; on a 1920px screen the
            // height becomes 1620.
            int y = location[1] + view.getHeight();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                int screenHeight = ScreenUtils.getScreenHeight();
                setHeight(screenHeight - y);
            }
            super.showAtLocation(view, Gravity.NO_GRAVITY, 0, y);
        } else {
            super.showAsDropDown(view);
        }
    }

    /**
     * Compares the visible frame height with the real display height minus the status bar, e.g.
     * 1920 - 60 = 1860 against a frame of 1740 gives true. A null or non-Activity context gives
     * false.
     */
    public static boolean isShowNavBar(Context context) {
        boolean result = false;
        if(context != null) {
            Rect outRect1 = new Rect();
            try {
                ((Activity)(context)).getWindow().getDecorView()
                        .getWindowVisibleDisplayFrame(outRect1);
            } catch (ClassCastException e) {
                e.printStackTrace();
                return result;
            }
            int activityHeight = outRect1.height();
            int statuBarHeight = getStatusBarHeight();
            int realHeight = getRealHeight() - statuBarHeight;
            if(activityHeight != realHeight) {
                result = true;
            }
        }
        return result;
    }

    public static int getRealHeight(){
        WindowManager wm = (WindowManager) Dallas.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        // Below API 17 getSize is used; it can leave out system decorations, so the result may be
        // smaller.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealSize(point);
        } else {
            wm.getDefaultDisplay().getSize(point);
        }
        return point.y;
    }

    public static int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; returns 0 when it is not
        // found.
        final int resourceId = Dallas.getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = Dallas.getApplicationContext().getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 设置背景阴影
     *
     * @param b 窗口透明度
     */
    public void setBackgroundAlpha(float b) {
        // Changes the host activity's window, not the popup; setAttributes below is what applies
        // the new alpha.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = b;
        // Only exactly 1.0 clears the dim flag; any other value keeps dimming on.
        if (b == 1.0f) {
            context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        context.getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_reset) {
            // Reset clears only the zones of the project currently shown, and the label goes back
            // to zero.
            searchStr = "";
            for (Zone zone : zoneList) {
                zone.setChosen(false);
            }
            // zoneAdapter exists only after a project has been clicked; before that no zone is shown.
            if (zoneAdapter != null) {
                zoneAdapter.notifyDataSetChanged();
            }
            tv_search.setText("Search(0)");
        } else if (id == R.id.tv_search) {
            // The project comes from the adapter's click position, so a project must have been
            // tapped for pList to give the right one.
            if (search) {
                onGetData.onDataCallBack(pList.get(projAdapter.getClickPosition()).getProjectCode(), searchStr);
            }
            // dismiss also runs onDismiss, which calls onGetData.dismiss() and restores the host
            // window.
            dismiss();
        }
    }

    /**
     * list() is called once per setOnData; onDataCallBack gets a project code and the comma-joined
     * zone string; dismiss() runs whenever the popup closes.
     */
    public interface OnGetData {
        List<TATProjectBeanX.Project> list();

        void searchData(String zone);

        void onDataCallBack(String project, String zone);

        void dismiss();
    }

    /**
     * One group of adjacent records sharing a project code; its list starts with "All zone" and
     * then holds one zone per record.
     */
    public static class Project {
        private String ProjectCode;
        private String ZoneCode;
        private List<Zone> list;

        public List<Zone> getList() {
            return list;
        }

        public void setList(List<Zone> list) {
            this.list = list;
        }

        public String getProjectCode() {
            return ProjectCode;
        }

        public void setProjectCode(String projectCode) {
            ProjectCode = projectCode;
        }

        public String getZoneCode() {
            return ZoneCode;
        }

        public void setZoneCode(String zoneCode) {
            ZoneCode = zoneCode;
        }
    }


    /**
     * One selectable zone cell; chosen is false when created and is cleared again by reset.
     */
    public static class Zone {
        private String ProjectCode;
        private boolean chosen;
        private String ZoneCode;

        public String getProjectCode() {
            return ProjectCode;
        }

        public void setProjectCode(String projectCode) {
            ProjectCode = projectCode;
        }

        public boolean isChosen() {
            return chosen;
        }

        public void setChosen(boolean chosen) {
            this.chosen = chosen;
        }

        public String getZoneCode() {
            return ZoneCode;
        }

        public void setZoneCode(String zoneCode) {
            ZoneCode = zoneCode;
        }
    }


    /**
     * Positions are adapter positions in the project list.
     */
    public interface OnItemClickListenter {
        void onItemClick(View item, int position);
    }

    public interface OnItemLongClickListenter {
        void onItemLongClick(View item, int position);
    }

    public interface OnItemSelectedListenter {
        void onItemSelected(View item, int position);
    }
}
