/*
 * Lets the user pick one group from a list or create a new one, reporting the result through
 * GroupSettingListener. The constructor stores the full group list, a position in it and an id.
 * onCreate loads the layout and calls initViews, which keeps only groups whose id ends with "pp",
 * maps the starting position onto that filtered list as selectedIndex, and fills the list through
 * the inner GroupListAdapter. The adapter and the click handlers share the outer selectedIndex,
 * listener and defaultText fields. Choosing a different row, tapping close or confirming a new
 * group each fires one callback and dismisses, but only when a listener is set.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.GroupsBean;
import com.zentaria.dallas_mo.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

public class GroupSettingDialog2 extends Dialog {
    /**
     * 共有属性
     */
    public final Context context;

    /**
     * UI
     */
    public ImageView closeIcon2;
    public ListViewForScrollView groupList;
    public GroupListAdapter adapter;
    public RelativeLayout newGroupLayout;

    /**
     * 回调
     */
    public GroupSettingListener listener;

    /**
     * 数据
     */
    public String defaultText = "";
    public List<GroupsBean.ListBeanXX.ListBeanX> groups;
    public String selectedId = "";
    public String thirdValue = "";
    /**
     * Index into the filtered list, not the constructor's list; -1 means no row shows the check
     * mark.
     */
    public int selectedIndex = -1; // 当前选中坐标
    public int initialPosition = 0; // 初始化选择

    public GroupSettingDialog2(Context context, List<GroupsBean.ListBeanXX.ListBeanX> groups, int initialPosition, String selectedId) {
        super(context, R.style.dialog);
        this.context = context;
        this.groups = groups;
        this.initialPosition = initialPosition;
        this.selectedId = selectedId;
    }

    /**
     * 初始化布局
     */
    public final void initViews() {
        LinearLayout rootLayout = findViewById(R.id.root_view); // 布局
        closeIcon2 = findViewById(R.id.img_cancel); // 关闭图片
        groupList = findViewById(R.id.list_groups); // 群组列表
        newGroupLayout = findViewById(R.id.rl_new_group); // 新建群组布局

        // 筛选群组
        List<GroupsBean.ListBeanXX.ListBeanX> newGroups = new ArrayList<>();
        // Walks the full list once, so initialPosition is compared with unfiltered indexes.
        // selectedIndex becomes the filtered index of the last kept group at or before that
        // position. With ids [x-pp, y-qq, z-pp] and initialPosition 1, one group has been kept
        // when i is 1, so selectedIndex is 0 and x-pp is checked. With initialPosition 0 and a
        // first id not ending in "pp", it stays -1.
        if(groups != null && groups.size() > 0) {
            for(int i = 0; i < groups.size(); i++) {
                if(groups.get(i).getGroupId().endsWith("pp")) {
                    newGroups.add(groups.get(i));
                }

                if(i == initialPosition) {
                    selectedIndex = newGroups.size() - 1;
                }
            }
        }

        // 群组列表
        if(newGroups.size() > 0) {
            adapter = new GroupListAdapter(newGroups, context);
            groupList.setAdapter(adapter);
        }

        // 点击关闭
        closeIcon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    /*
                        取消关闭
                     */
                    listener.cancel();
                    dismiss();
                }
            }
        });

        // 新建群组
        newGroupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add dialog is shown over this one. Its cancel does nothing, so this dialog
                // stays open. Its confirm forwards the new group id with defaultText and
                // thirdValue, then closes this dialog too.
                GroupAddDialog dialog = new GroupAddDialog(context, selectedId, "1");
                dialog.setListener(new GroupAddDialog.GroupAddListener() {
                    @Override
                    public void onConfirm(String groupId) {
                        if(listener != null) {
                            /*
                                通知关闭
                             */
                            listener.onGroupAdded(groupId, defaultText, thirdValue);
                            dismiss();
                        }
                    }

                    @Override
                    public void cancel() {
                        // do nothing
                    }
                });
                dialog.show();
            }
        });
    }

    public void setListener(GroupSettingListener listener) {
        this.listener = listener;
    }

    public interface GroupSettingListener {
        /**
         * 选择群组
         * @param groupId
         * @param content
         */
        void onGroupChosen(String groupId, String content);

        /**
         * 群组添加
         * @param groupId
         */
        void onGroupAdded(String groupId, String content, String args);

        /**
         * 取消
         */
        void cancel();
    }

    /**
     * 群组列表适配器
     */
    public class GroupListAdapter extends BaseAdapter {
        public List<GroupsBean.ListBeanXX.ListBeanX> items;
        public Context context;

        public GroupListAdapter(List<GroupsBean.ListBeanXX.ListBeanX> items, Context context) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a view is inflated and given a ViewHolder only when convertView
            // is null, and otherwise the holder stored in its tag is reused. Every field the row
            // shows must therefore be set again below.
            final GroupsBean.ListBeanXX.ListBeanX item = items.get(position);
            ViewHolder holder = null;
            if(convertView == null) {
                // 实例化控件
                convertView = LayoutInflater.from(context).inflate(R.layout.group_setting_item_dialog, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            // 赋值
            holder.groupNameView.setText(item.getChineseName()); // 名称
            if(position == selectedIndex) { // 已选中
                holder.checkedImage.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the mark's space, so unchecked rows lay out the
                // same as the checked one.
                holder.checkedImage.setVisibility(View.INVISIBLE);
            }

            // 点击切换群组
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the already checked row does nothing and fires no callback.
                    // Otherwise selectedIndex is updated and notifyDataSetChanged redraws all rows
                    // so the mark moves. The state changes even without a listener, but the dialog
                    // reports and dismisses only when one is set.
                    if(selectedIndex != position) { // 只有不同群组才刷新切换
                        selectedIndex = position;
                        notifyDataSetChanged();
                        /*
                            回调： onGroupChosen
                         */
                        if(listener != null) {
                            listener.onGroupChosen(item.getGroupId(), defaultText);
                            dismiss();
                        }
                    }
                }
            });
            return convertView;
        }

        public class ViewHolder {
            public RelativeLayout rootLayout; // 布局
            public ImageView checkedImage; // 已选中记号
            public TextView groupNameView; // 名称

            public ViewHolder(View view) {
                checkedImage = view.findViewById(R.id.img_checked); // 选中标记
                groupNameView = view.findViewById(R.id.tv_group_name); // 名称
                // The lookup is scoped to the inflated row, so it finds the row's own rl_new_group
                // view, not the dialog's new-group layout that has the same id.
                rootLayout = view.findViewById(R.id.rl_new_group); // 布局
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 加载布局
        setContentView(R.layout.group_setting_dialog);
        setCancelable(false);
        initViews();
    }

    @Override
    public void show() {
        super.show();
    }
}
