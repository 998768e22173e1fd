/*
 * Shows a non-cancelable dialog that lists only the groups whose id ends in "pp", puts a check
 * mark on the row matching the caller's initial position, and reports the user's choice through
 * GroupSettingListener. onCreate sets the layout and then runs initViews, so the filter and the
 * initial check are fixed when the dialog is first created. Tapping a different row records it in
 * selectedIndex, tells the listener and closes the dialog. The new-group row opens a
 * GroupAddDialog, and the name confirmed there is passed on with ownerId and extraId. The
 * callbacks fire, and the dialog closes from them, only when a listener has been set.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.GroupSettingItemItemBean;

import java.util.ArrayList;
import java.util.List;

public class GroupSettingDialog extends Dialog {
    public List<GroupSettingItemItemBean> groups;
    public final Context context;
    public ImageView imgCancel;
    public ListView listGroups;
    public RelativeLayout rlNewGroup;
    public GroupSettingListener listener;
    public GroupAdapter groupAdapter;
    /**
     * ownerId and extraId start empty and are only read here, when they are passed back in
     * listener callbacks, so callers assign them before the user acts.
     */
    public String ownerId="";
    public String currentGroupId="";
    public String extraId="";
    /**
     * Position of the checked row within the filtered list, not within groups; -1 leaves every row
     * unchecked.
     */
    public int selectedIndex =-1;
    public int initialIndex =0;
    public GroupSettingDialog(@NonNull Context context, List<GroupSettingItemItemBean> groups,int initialIndex, String currentGroupId) {
        super(context, R.style.dialog);
        this.context = context;
        this.groups = groups;
        this.initialIndex = initialIndex;
        this.currentGroupId = currentGroupId;
    }
    public final void initViews() {
        LinearLayout rootView = findViewById(R.id.root_view);
        imgCancel = findViewById(R.id.img_cancel);
        listGroups = findViewById(R.id.list_groups);
        rlNewGroup = findViewById(R.id.rl_new_group);
        // The adapter gets this new list, so groups itself is left unchanged.
        List<GroupSettingItemItemBean> filteredGroups = new ArrayList<>();
        if (groups != null && groups.size() > 0) {
            for(int i=0;i<groups.size();i++){
                if(groups.get(i).getGroupId().endsWith("pp")){
                    filteredGroups.add(groups.get(i));
                }
                // Converts initialIndex, which counts over the full list, into a filtered position
                // by reading the filtered size right after that step. Example: ids "xpp", "y",
                // "zpp" with initialIndex 2 give a filtered size of 2 after i=2, so selectedIndex
                // is 1. If the entry at initialIndex is not kept, the value points at the last
                // kept row before it, or is -1 when none was kept.
                if(i== initialIndex){
                    selectedIndex=filteredGroups.size()-1;
                }
            }
        }
        if (filteredGroups.size() > 0) {
            groupAdapter = new GroupAdapter(filteredGroups,context);
            listGroups.setAdapter(groupAdapter);
        }
        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the tap does nothing and the dialog stays open.
                if (listener != null) {
                    listener.cancel();
                    dismiss();
                }
            }
        });
        rlNewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GroupAddDialog opens on top of this dialog; cancelling it leaves this dialog
                // open and unchanged.
                GroupAddDialog dialog=new GroupAddDialog(context,currentGroupId,"1");
                dialog.setListener(new GroupAddDialog.GroupAddListener() {
                    @Override
                    public void cancel() {

                    }

                    @Override
                    public void onConfirm(String groupName) {
                        if (listener != null) {
                            listener.onGroupCreated(groupName,ownerId,extraId);
                            dismiss();
                        }
                    }
                });
                dialog.show();
            }
        });
    }
    /**
     * Reads and writes selectedIndex and calls listener and dismiss on the enclosing dialog, so a
     * row click changes the dialog's own state.
     */
    public class GroupAdapter extends BaseAdapter {
        public Context context;
        public List<GroupSettingItemItemBean> groups;
        public GroupAdapter(List<GroupSettingItemItemBean> groups,Context context) {
            this.groups = groups;
            this.context = context;
        }

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GroupSettingItemItemBean item = groups.get(position);
            GroupSettingDialog.GroupAdapter.GroupViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.group_setting_item_dialog, null);
                holder = new GroupSettingDialog.GroupAdapter.GroupViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (GroupSettingDialog.GroupAdapter.GroupViewHolder) convertView.getTag();
            }
            holder.tvGroupName.setText(item.getNickname());
            // The check visibility is set both ways on every bind, because a recycled view may
            // still show the previous row's state.
            if(position== selectedIndex){
                holder.imgChecked.setVisibility(View.VISIBLE);
            }else{
                holder.imgChecked.setVisibility(View.INVISIBLE);
            }
            holder.rlItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the already-checked row is ignored; otherwise the check moves and,
                    // when a listener is set, the group id and ownerId are sent out and the dialog
                    // closes.
                    if(selectedIndex !=position) {
                        selectedIndex =position;
                        notifyDataSetChanged();
                        if (listener != null) {
                            listener.onGroupSelected(item.getGroupId(),ownerId);
                            dismiss();
                        }
                    }
                }
            });
            return convertView;
        }

        public class GroupViewHolder {
            public ImageView imgChecked;
            public TextView tvGroupName;
            public RelativeLayout rlItem;
            public GroupViewHolder(View view) {
                imgChecked = view.findViewById(R.id.img_checked);
                tvGroupName = view.findViewById(R.id.tv_group_name);
                rlItem = view.findViewById(R.id.rl_new_group);
            }
        }
    }
    public interface GroupSettingListener {
        void onGroupCreated(String name, String ownerId,String extraId);

        void onGroupSelected(String itemGroupId,String groupId);

        void cancel();
    }
    public void setListener(GroupSettingListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.group_setting_dialog);
        // The back key and outside touches do not close the dialog, so the user leaves through the
        // cancel icon, a row pick or a confirmed new group.
        this.setCancelable(false);
        initViews();
    }

    @Override
    public void show() {
        super.show();
    }

}
