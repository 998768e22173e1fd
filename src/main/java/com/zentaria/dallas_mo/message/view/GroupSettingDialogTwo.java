/*
 * Shows a non-cancelable dialog that lists the groups a member can be moved into, and reports the
 * choice through GroupSettingListener. initView drops entries whose group type is "1" or "2" and
 * marks the remaining row whose group id equals groupIdFrom. It then binds the filtered rows to
 * NewGroupAdapter, which shares checkedPosition with the dialog. Picking a different row calls ok
 * with that row's group id, creating a group through GroupAddDialog calls ok_s with the entered
 * name, and the close icon calls cancel. Each of these echoes groupIdFrom and memberEmpNo back and
 * dismisses, but only when a listener is set.
 */
package com.zentaria.dallas_mo.message.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.text.TextUtils;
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
import com.zentaria.dallas_mo.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

public class GroupSettingDialogTwo extends Dialog {
    private final Context context;
    private LinearLayout root_view;
    private ImageView img_cancel;
    private ListViewForScrollView list_groups;
    private RelativeLayout rl_new_group;
    private List<GroupSettingItemBean> list;
    private NewGroupAdapter adapter;
    private String groupIdFrom="";
    private String roomId="";
    private String memberEmpNo="";
    /**
     * Index into the filtered list built in initView, not into list; -1 means no row is checked.
     */
    private int checkedPosition=-1;
    /**
     * ok carries the id of an existing group, ok_s the name typed for a new one; both hand back
     * the groupIdFrom and memberEmpNo given to the constructor.
     */
    public interface GroupSettingListener{
        void  ok(String groupId,String groupIdFrom,String memberEmpNo);
        void  ok_s(String groupName,String groupIdFrom,String memberEmpNo);
        void  cancel();
    }

    public GroupSettingListener getGroupSettingListener() {
        return groupSettingListener;
    }

    public void setGroupSettingListener(GroupSettingListener groupSettingListener) {
        this.groupSettingListener = groupSettingListener;
    }

    private GroupSettingListener groupSettingListener;
    /**
     * list is stored by reference and filtered later in initView, so entries added to it before
     * then still appear.
     */
    public GroupSettingDialogTwo(@NonNull Context context, List<GroupSettingItemBean> list,String groupIdFrom,String memberEmpNo,String roomId) {
        super(context, R.style.dialog);
        this.context =context;
        this.list=list;
        this.groupIdFrom=groupIdFrom;
        this.memberEmpNo=memberEmpNo;
        this.roomId=roomId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_setting_dialog);
        // Back presses and outside touches are ignored, so the dialog closes only through the
        // dismiss calls in the click handlers below, and each of those runs only when a listener
        // is set.
        setCancelable(false);
        initView();
    }

    private void initView() {
        root_view=findViewById(R.id.root_view);
        img_cancel=findViewById(R.id.img_cancel);
        list_groups=findViewById(R.id.list_groups);
        rl_new_group=findViewById(R.id.rl_new_group);
        // Example: items typed "1", "3", "2", "" keep the second and fourth, which become rows 0
        // and 1; an entry with a null type is also kept.
        List<GroupSettingItemBean> newList=new ArrayList<>();
        if (list!=null&&list.size()>0){
            for (int j = 0; j < list.size(); j++) {
                if (!TextUtils.equals(list.get(j).getGroupType(),"1")&&!TextUtils.equals(list.get(j).getGroupType(),"2")){
                    newList.add(list.get(j));
                }
            }
        }
        // When nothing survives the filter no adapter is set, so the list stays empty and only the
        // close icon and new-group row respond.
        if (newList!=null&&newList.size()>0){
            for (int i = 0; i < newList.size(); i++) {
                // Pre-selects the row whose group id equals groupIdFrom; if none matches,
                // checkedPosition stays -1 and no check mark shows.
                if (TextUtils.equals(newList.get(i).getGroupId(),groupIdFrom)){
                    checkedPosition=i;
                    break;
                }
            }
            adapter=new NewGroupAdapter(newList,context);
            list_groups.setAdapter(adapter);
        }

        img_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupSettingListener!=null){
                    groupSettingListener.cancel();
                    dismiss();
                }
            }
        });

        rl_new_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               //新建群组
                GroupAddDialog groupAddDialog=new GroupAddDialog(context,roomId,"1");
                groupAddDialog.setGroupAddListener(new GroupAddDialog.GroupAddListener() {
                    @Override
                    public void ok(String content) {
                        if (groupSettingListener!=null){
                            groupSettingListener.ok_s(content,groupIdFrom,memberEmpNo);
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
     * Index i here matches the filtered list built in initView, which is what checkedPosition refers to.
     */
    public class NewGroupAdapter extends BaseAdapter {
        List<GroupSettingItemBean> tipList;
        private Context context;

        public NewGroupAdapter(List<GroupSettingItemBean> tipList, Context mContext) {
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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final ViewHolder viewHolder;
            final GroupSettingItemBean result = tipList.get(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.group_setting_item_dialog, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv_group_name.setText(result.getChuDeptName());
            // Both branches set visibility because a recycled row view may still show the check
            // mark from another position.
            if (position==checkedPosition){
                viewHolder.img_checked.setVisibility(View.VISIBLE);
            }else {
                viewHolder.img_checked.setVisibility(View.INVISIBLE);
            }
            // A new listener is attached on every bind so the captured position and result match
            // the row currently shown.
            viewHolder.rl_new_group.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the row that is already checked does nothing; a different row moves
                    // the mark, rebinds the list, then reports its group id and closes.
                    if (checkedPosition!=position){
                        checkedPosition=position;
                        notifyDataSetChanged();
                        if (groupSettingListener!=null){
                            groupSettingListener.ok(result.getGroupId(),groupIdFrom,memberEmpNo);
                            dismiss();
                        }
                    }
                }
            });

            return convertView;
        }
       /**
        * Holds the row's views, looked up once per inflated row and reused through the view tag.
        */
       class ViewHolder{
          ImageView img_checked;
          TextView  tv_group_name;
          RelativeLayout rl_new_group;

           public ViewHolder(View view){
               img_checked=view.findViewById(R.id.img_checked);
               tv_group_name=view.findViewById(R.id.tv_group_name);
               rl_new_group=view.findViewById(R.id.rl_new_group);
           }

       }
    }
}
