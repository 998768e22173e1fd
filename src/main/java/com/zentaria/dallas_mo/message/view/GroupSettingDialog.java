/*
 * Lists selectable groups and reports the user's choice through GroupSettingListener. The
 * constructor takes the full item list, the index of the current item in it and a room id.
 * initView keeps only items whose group id ends in "pp", maps that index onto the filtered list as
 * checkedPosition and binds NewGroupAdapter. Tapping an unchecked row reports ok with its group
 * id, the new-group row opens GroupAddDialog and relays the typed name as ok_s, and the close icon
 * reports cancel; each then dismisses this dialog. The adapter both reads and updates
 * checkedPosition, which belongs to the dialog.
 */
package com.zentaria.dallas_mo.message.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.GroupSettingItemBean;
import com.zentaria.dallas_mo.message.bean.GroupSettingItemItemBean;
import com.zentaria.dallas_mo.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

public class GroupSettingDialog extends Dialog {
    private final Context context;
    private LinearLayout root_view;
    private ImageView img_cancel;
    private ListViewForScrollView list_groups;
    private RelativeLayout rl_new_group;
    private List<GroupSettingItemBean> list;
    private NewGroupAdapter adapter;
    private String groupIdFrom = "";
    private String roomId = "";
    private String memberEmpNo = "";
    /**
     * Index into the filtered list, not into itemList; -1 means no row shows the check mark.
     */
    private int checkedPosition = -1;
    /**
     * Index into the full itemList as passed to the constructor.
     */
    private int position = 0;
    private List<GroupSettingItemItemBean> itemList;


    public GroupSettingDialog(@NonNull Context context, List<GroupSettingItemItemBean> allList, int position, String roomId) {
        super(context, R.style.dialog);
        this.context = context;
        this.itemList = allList;
        this.position = position;
        this.roomId = roomId;
    }

    public GroupSettingListener getGroupSettingListener() {
        return groupSettingListener;
    }

    public void setGroupSettingListener(GroupSettingListener groupSettingListener) {
        this.groupSettingListener = groupSettingListener;
    }

    private GroupSettingListener groupSettingListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_setting_dialog);
        // Not cancelable, so back presses and outside taps leave it open; only the handlers in
        // initView close it.
        setCancelable(false);
        initView();
    }


    private void initView() {
        root_view = (LinearLayout) findViewById(R.id.root_view);
        img_cancel = (ImageView) findViewById(R.id.img_cancel);
        list_groups = (ListViewForScrollView) findViewById(R.id.list_groups);
        rl_new_group = (RelativeLayout) findViewById(R.id.rl_new_group);

        List<GroupSettingItemItemBean> itemItemBeanList = new ArrayList<>();
        if (itemList != null && itemList.size() > 0) {
            for (int i = 0; i < itemList.size(); i++) {
                // Every item needs a non-null group id, since endsWith is called on it directly.
                if (itemList.get(i).getGroupId().endsWith("pp")) {
                    itemItemBeanList.add(itemList.get(i));
                }
                // Maps the full-list index to the filtered index. Example: ids a, bpp, cpp with
                // position 2 give checkedPosition 1. If the item at position is filtered out, checkedPosition
                // points to the last earlier kept item, or -1 if none.
                if (i == position) {
                    checkedPosition = itemItemBeanList.size() - 1;
                }
            }
        }


        // With no matching items no adapter is set and the list stays empty, though the new-group
        // row still works.
        if (itemItemBeanList != null && itemItemBeanList.size() > 0) {
            adapter = new NewGroupAdapter(itemItemBeanList, context);
            list_groups.setAdapter(adapter);
        }
        img_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the close icon does nothing and the dialog stays open.
                if (groupSettingListener != null) {
                    groupSettingListener.cancel();
                    dismiss();
                }

            }
        });

        rl_new_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flag "1" makes the add dialog show its back icon and its second title.
                GroupAddDialog groupAddDialog = new GroupAddDialog(context, roomId, "1");
                groupAddDialog.setGroupAddListener(new GroupAddDialog.GroupAddListener() {
                    @Override
                    public void ok(String groupName) {
                        // After ok_s receives the name together with groupIdFrom and memberEmpNo,
                        // this dialog is dismissed; the add dialog then dismisses itself once this
                        // callback returns.
                        if (groupSettingListener != null) {
                            groupSettingListener.ok_s(groupName, groupIdFrom, memberEmpNo);
                            dismiss();
                        }
                    }

                    @Override
                    public void cancel() {

                    }
                });
                groupAddDialog.show();


            }
        });

    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * ok reports an existing group picked from the list, ok_s reports a newly named group, and
     * cancel reports the close icon.
     */
    public interface GroupSettingListener {

        void ok(String groupId, String groupIdFrom);

        void ok_s(String groupName, String groupIdFrom, String memberEmpNo);

        void cancel();
    }


    /**
     * A non-static inner class, so it can read and update the dialog's checkedPosition and call
     * its listener and dismiss().
     */
    public class NewGroupAdapter extends BaseAdapter {
        List<GroupSettingItemItemBean> tipList;
        private Context context;


        public NewGroupAdapter(List<GroupSettingItemItemBean> tipList, Context mContext) {
            this.tipList = tipList;
            this.context = mContext;
        }

        @Override
        public int getCount() {
            return tipList.size();
        }

        @Override
        public Object getItem(int position) {
            return tipList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions in the filtered list.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final GroupSettingItemItemBean result = tipList.get(position);
            ViewHolder viewHolder;

            // Rows are recycled: a row is inflated and its ViewHolder stored as the tag only when
            // no convertView is offered; otherwise the cached holder is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.group_setting_item_dialog, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv_group_name.setText(result.getNickname());

            // Exactly one row, the one at checkedPosition, shows the check mark; INVISIBLE keeps row
            // layout unchanged.
            if (position == checkedPosition) {
                viewHolder.img_checked.setVisibility(View.VISIBLE);
            } else {
                viewHolder.img_checked.setVisibility(View.INVISIBLE);
            }

            // A new listener is set on every bind, so a recycled row always reports the item now
            // at its position.
            viewHolder.rl_new_group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the row already checked does nothing. Any other row moves the mark,
                    // redraws the list and reports its group id before the dialog closes. Example:
                    // with checkedPosition 1, tapping row 0 sets it to 0 and calls ok with row 0's
                    // group id.
                    if (checkedPosition != position) {
                        checkedPosition = position;
                        notifyDataSetChanged();

                        if (groupSettingListener != null) {
                            groupSettingListener.ok(result.getGroupId(), groupIdFrom);
                            dismiss();
                        }
                    }
                }
            });
            return convertView;
        }

        /**
         * Caches the three row views so findViewById runs only once per inflated row.
         */
        class ViewHolder {
            ImageView img_checked;
            TextView tv_group_name;
            RelativeLayout rl_new_group;


            public ViewHolder(View view) {
                this.img_checked = (ImageView) view.findViewById(R.id.img_checked);
                this.tv_group_name = (TextView) view.findViewById(R.id.tv_group_name);
                this.rl_new_group = (RelativeLayout) view.findViewById(R.id.rl_new_group);
            }
        }
    }

}
