/*
 * Lets the user regroup the members of one chat room and save the new grouping to the server.
 * getGroupChat fetches the room's groups, and loadGroupContent flattens them into itemList: header
 * rows, whose groupId ends in "pp", and member rows, shown together in a four-column grid. Jid is
 * reused on both kinds of row as a group-type marker. Dragging, the swipe menu, delete buttons and
 * the dialogs all edit itemList in place and then notify TestAdapter. saveData rebuilds the
 * grouping from the row order, and saveRoomGroupMember posts it, refreshes the parent chat
 * fragment and closes the screen.
 */
package com.zentaria.dallas_mo.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.app.Dallas;
import com.zentaria.dallas_core.bean.CommonResult;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.net.RestClient;
import com.zentaria.dallas_core.net.callback.IError;
import com.zentaria.dallas_core.net.callback.IFailure;
import com.zentaria.dallas_core.net.callback.ISuccess;
import com.zentaria.dallas_core.net.callback.ISuccessByte;
import com.zentaria.dallas_core.ui.view.GridDividerItemDecoration;
import com.zentaria.dallas_core.util.ImageViewUtil;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.file.FileUtil;
import com.zentaria.dallas_core.util.log.LogUtils;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.zentaria.dallas_core.util.toast.ToastUtils;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.GroupSettingItemBean;
import com.zentaria.dallas_mo.message.bean.GroupSettingItemItemBean;
import com.zentaria.dallas_mo.message.bean.GroupSettingMembers;
import com.zentaria.dallas_mo.message.view.GroupAddDialog;
import app.ui.dialog.GroupCloseDialog;
import com.zentaria.dallas_mo.message.view.GroupPopupWindow;
import com.zentaria.dallas_mo.message.view.GroupSettingDialog;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.touch.OnItemMovementListener;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;

import okhttp3.ResponseBody;

/**
 * The lint check for fragments without a no-argument constructor is suppressed. Each constructor
 * takes the parent fragment that saveRoomGroupMember refreshes after a successful save.
 */
@SuppressLint("ValidFragment")
public class GroupSettingFragment extends DallasFragment implements View.OnClickListener{

    private SwipeRecyclerView recyclerView;
    private TextView title;
    private TextView tv_close;
    private TextView tv_agree;
    private LinearLayout ly_add_group;
    private LinearLayout ly_parent;
    private TextView tx_chuDeptName;
    private TextView tv_name;
    private TextView tv_en_name;
    private ImageView iv_photo;
    private Activity aty;
    private Context mContext;

    /**
     * Built over the empty itemListTest and switched to itemList once loadGroupContent has filled
     * it.
     */
    private TestAdapter testAdapter;
    private String roomName = "";
    /**
     * Sent with every request, and read from the fragment arguments in onBindView.
     */
    private String roomId  = "";
    /**
     * Grows by one "a" for each group created here ("a", "aa", ...), so each new header gets a
     * distinct id. saveData maps ids that start with "a" to "0".
     */
    private String groupIdForNews  = "";
    private List<GroupSettingItemBean> groupSettingList = new ArrayList<>();
    /**
     * Placeholder list the adapter shows until the server data arrives.
     */
    private List<GroupSettingItemItemBean> itemListTest = new ArrayList<>();
    /**
     * Flat grid model shared by the adapter, the drag listeners and every change method. Members
     * of the first group come first, with no header. Each later group follows as one "pp" header
     * and then its members. saveData relies on this order, not on a member's own groupId.
     */
    private List<GroupSettingItemItemBean> itemList = new ArrayList<>();
    private GroupSettingMembers groupSettingMembers;
    /**
     * Exactly one of these two parents is set, depending on which constructor ran. The other stays
     * null.
     */
    private GroupChatAllFragment groupChatAllFragment;
    private GroupChatFragment groupChatFragment;
    /**
     * First member of the first group. It is not in the grid but in the fixed panel at the top. It
     * is always saved first, and its Jid is the fallback group marker for the top slot.
     */
    private GroupSettingItemItemBean deptBean;

    @SuppressLint("ValidFragment")
    public GroupSettingFragment(GroupChatAllFragment frg) {
        groupChatAllFragment = frg;
    }

    @SuppressLint("ValidFragment")
    public GroupSettingFragment(GroupChatFragment frg) {
        groupChatFragment = frg;
    }

    /**
     * Builds one right-side swipe item per row, labelled with one character per line. Its index 0
     * is the only case the menu click listener handles.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            // The dp40 size is passed as the item's width through setWeight, and the height fills
            // the row.
            int width = getResources().getDimensionPixelSize(R.dimen.dp40);
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            SwipeMenuItem completeItem = new SwipeMenuItem(getActivity())
                    .setBackground(R.color.blue_item_bg)
                    .setTextColor(Color.WHITE)
                    .setText("移\n至\n其\n他\n组")
                    .setTextSize(14)
                    .setWeight(width)
                    .setHeight(height);
            swipeRightMenu.addMenuItem(completeItem);
        }
    };

    /**
     * The base fragment inflates the layout returned here before calling onBindView.
     */
    @Override
    public Object setLayout() {
        return R.layout.group_setting_fragment;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View root) {
        aty = getActivity();
        mContext = getContext();
        // The fragment must be created with arguments holding "roomId" and "roomName". Without an
        // arguments bundle, getArguments() returns null here.
        roomId = getArguments().getString("roomId");
        roomName = getArguments().getString("roomName");
        recyclerView = $(R.id.recycler_view);
        title = $(R.id.title);
        tv_close = $(R.id.tv_close);
        tv_agree = $(R.id.tv_agree);
        ly_add_group = $(R.id.ly_add_group);
        ly_parent = $(R.id.ly_parent);
        tv_name = $(R.id.tv_name);
        tv_en_name = $(R.id.tv_en_name);
        iv_photo = $(R.id.iv_photo);
        tx_chuDeptName = $(R.id.tx_chuDeptName);
        title.setText("分组管理");
        tv_close.setOnClickListener(this);
        tv_agree.setOnClickListener(this);
        ly_add_group.setOnClickListener(this);
        // Four columns. The span lookup in TestAdapter makes header rows fill a whole line.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        testAdapter = new TestAdapter(itemListTest);
        // Drag handling that keeps itemList in step with what the grid shows. It only acts on rows
        // the movement listener lets be dragged.
        recyclerView.setOnItemMoveListener(new OnItemMoveListener() {
            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                // Refusing a swap between a header and a member keeps headers out of member slots,
                // so the grid's group order cannot be broken by dragging.
                if (srcHolder.getItemViewType() != targetHolder.getItemViewType()) {
                    return false;
                }
                int fromPosition = srcHolder.getAdapterPosition();
                int toPosition = targetHolder.getAdapterPosition();
                if (fromPosition < toPosition) {
                    // Adjacent swaps shift every row between the two slots by one and keep their
                    // relative order. Moving row 2 to row 5 swaps 2-3, 3-4 and 4-5.
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(itemList, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(itemList, i, i - 1);
                    }
                }


                // The moved member takes the group marker held in Jid by the row just above its
                // new slot (the first group's marker in the first slot), so it joins the group it
                // was dropped into.
                itemList.get(toPosition).setJid(toPosition > 0 ? itemList.get(toPosition-1).getJid() : deptBean.getJid());
                // The moved row is also rebound, because its Jid may have changed and the member
                // binding hides the delete button for Jid "2".
                testAdapter.notifyItemMoved(fromPosition, toPosition);
                testAdapter.notifyItemChanged(toPosition);

                return true;
            }

            @Override
            public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
                // A dismissed row is only dropped from the local list. The server sees the change
                // only through a later save.
                int position = srcHolder.getAdapterPosition();
                itemList.remove(position);
                testAdapter.notifyItemRemoved(position);
            }
        });
        // 是否进入到拖拽模式。
        recyclerView.setLongPressDragEnabled(true); // 如果设置为false，不会拖拽。
        // Limits which rows may be dragged or swiped; see mItemMovementListener.
        recyclerView.setOnItemMovementListener(mItemMovementListener);

        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemMenuClickListener(new OnItemMenuClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge swipeMenuBridge, int adapterPosition) {
                // The menu is closed first so the row is back in place before the dialog opens.
                swipeMenuBridge.closeMenu();
                int direction = swipeMenuBridge.getDirection(); // 左侧还是右侧菜单。
                int menuPosition = swipeMenuBridge.getPosition(); // 菜单Item的position。
                // Menu index 0, the only item swipeMenuCreator adds, opens the dialog for choosing
                // the member's new group.
                switch (menuPosition){
                    case 0:
                        GroupSettingDialog groupSettingDialog = new GroupSettingDialog(mContext,itemList,adapterPosition,roomId);
                        groupSettingDialog.setGroupSettingListener(new GroupSettingDialog.GroupSettingListener() {
                            @Override
                            public void ok(String groupIdNow, String groupIdFrom) {
                                // Moving to an existing group keeps the member's row object and
                                // re-inserts it after that group's row.
                                changeGroupMemberForRemove(groupIdNow,adapterPosition);
                            }

                            @Override
                            public void ok_s(String groupName, String groupIdFrom,String memberEmpNo) {
                                // Moving to a newly named group appends a header to the end of the
                                // list and then moves the member after it.
                                changeGroupMemberForAddGroupAndRemove(groupName,adapterPosition);
                            }

                            @Override
                            public void cancel() {

                            }
                        });
                        groupSettingDialog.show();
                        break;
                }
            }
        });
        // One-pixel grey dividers between grid cells.
        recyclerView.addItemDecoration(new GridDividerItemDecoration(1, mContext.getResources().getColor(R.color.gray_item_bg)));
        recyclerView.setAdapter(testAdapter);

        // Loads data only once per view creation. The adapter is already attached with an empty
        // list, so the grid is blank until the response arrives.
        getGroupChat();
    }

    private  void getGroupChat(){
        // Keys are the server's parameter names. Func selects the backend operation, and EmpNo
        // identifies the current user.
        final WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("Func", "聊天业务-AppRoomGroup-getRoomGroupMembers");
        map.put("EmpNo", DallasPreference.getEmpNo());
        map.put("RoomId", roomId);
        RestClient.builder()
                .params(map)
                .apiid("ffff-1605683431554-10195227226-1263")
                .isEncryption(true)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // The response body is AES-encrypted, so it is decoded before JSON
                        // parsing.
                        String strMsg = AES256Cipher.AES_Decode_Post_Default_Key(response);
                        groupSettingMembers = JSON.parseObject(strMsg, GroupSettingMembers.class);
                        loadData(groupSettingMembers);
                    }
                }).
                failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // A transport failure shows a generic server-error toast, and the grid
                        // stays empty.
                        ToastUtils.showShort(mContext, Dallas.getApplicationContext().getString(R.string.server_error));
                    }
                }).
                error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        // A server-reported error shows its own message.
                        ToastUtils.showShort(mContext, msg);
                    }
                }).build().post();
    }

    /**
     * Only an isOK of "1" with a non-empty group list fills the grid. Any other reply leaves the
     * grid empty, with no message.
     */
    private void loadData(GroupSettingMembers groupSettingMembers) {
        if (groupSettingMembers.getIsOK().equals("1")) {
            if (groupSettingMembers.getList() != null && groupSettingMembers.getList().size() > 0) {
                loadGroupContent(groupSettingMembers.getList());
            }
        }
    }

    /**
     * Flattens the server groups into itemList and fills the top panel from the first group's
     * first member. The first group must have at least one member, because deptBean is read right
     * after the loop.
     */
    private void loadGroupContent(List<GroupSettingItemBean> list) {
        for (int x = 0; x < list.size(); x++) {
            // The first group gets no header row. Its title appears in the top panel instead, and
            // its remaining members start at index 0.
            if (x != 0){
                GroupSettingItemItemBean groupSettingItemItemBean_title = new GroupSettingItemItemBean();
                // The "pp" suffix is what marks a row as a header for the adapter, the drag rules
                // and saveData. It also keeps the header's id apart from the plain group id its
                // members carry.
                groupSettingItemItemBean_title.setGroupId(list.get(x).getGroupId() + "pp");
                groupSettingItemItemBean_title.setNickname(list.get(x).getChuDeptName());
                //自定义个类型属性
                groupSettingItemItemBean_title.setJid(list.get(x).getGroupType());
                itemList.add(groupSettingItemItemBean_title);
            }
            for (int y = 0; y < list.get(x).getList().size(); y++) {

                // The first member of the first group becomes deptBean instead of a grid row. Its
                // nickname is overwritten with the group title for the panel and for saveData.
                if (x == 0 && y == 0) {
                    deptBean = list.get(x).getList().get(y);
                    deptBean.setGroupId(list.get(x).getGroupId());
                    deptBean.setJid(list.get(x).getGroupType());
                    deptBean.setNickname(list.get(x).getChuDeptName());
                } else {
                    GroupSettingItemItemBean groupSettingItemItemBean = list.get(x).getList().get(y);
                    groupSettingItemItemBean.setGroupId(list.get(x).getGroupId());
                    groupSettingItemItemBean.setJid(list.get(x).getGroupType());
                    itemList.add(groupSettingItemItemBean);
                }

            }
        }

        // Assumes deptBean was set in the loop above, which requires the first group to have at
        // least one member.
        tx_chuDeptName.setText(deptBean.getNickname());

        //加载头像
        Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.getAppChatHead()+"/"+deptBean.getEmpNo().toLowerCase());
        if(bitmap==null){
            //本地缓存没有头像,从网络获取
            ImageViewUtil.getHeadPic(deptBean.getEmpNo(),iv_photo,override,mContext);
        }else{
            Glide.with(mContext)
                    .load(bitmap)
                    .apply(override)
                    .into(iv_photo);
        }

        tv_name.setText(deptBean.getEmpName());
        tv_en_name.setText(deptBean.getEnName());
        // Switches the adapter to itemList, so every later edit to itemList is what the grid
        // shows.
        testAdapter.setGroupSettingItemBean(itemList);
        testAdapter.notifyDataSetChanged();
    }

    /**
     * Downloads one avatar as raw bytes, shows it, and writes it to the same cache path that
     * loadGroupContent and the member binding read. The role value and the employee number are
     * each encrypted and then URL-encoded.
     */
    private void loadHeadImg(final ImageView imageView, final String empNo) {
        WeakHashMap<String, String> tempParamsMap = new WeakHashMap<>();
        tempParamsMap.put("role", URLEncoder.encode(AES256Cipher.getStrByAESForIportal("30567")));
        tempParamsMap.put("userno", URLEncoder.encode(AES256Cipher.getStrByAESForIportal(empNo)));

        RestClient.builder()
                .paramsIWX(tempParamsMap)
                .isEncryption(false)
                .apiid("ffff-1599118312178-10195227226-0103")
                .successByte(new ISuccessByte() {
                    @Override
                    public void onSuccess(ResponseBody response) {
                        // decodeStream returns null for bytes that are not an image. In that case
                        // nothing is cached.
                        Bitmap b = BitmapFactory.decodeStream(response.byteStream());
                        Glide.with(mContext)
                                .load(b)
                                .apply(override)
                                .into(imageView);

                        if(b != null){
                            ImageViewUtil.saveToLocal(b,FileUtil.getAppChatHead()+ "/"+empNo.toLowerCase());
                        }

                    }
                }).
                failure(new IFailure() {
                    @Override
                    public void onFailure() {
                    }
                }).
                error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                    }
                }).build().getByte();
    }

    /**
     * Shared by every avatar load in this screen: corners rounded by 50 px and the image sized to
     * 300x300.
     */
    RoundedCorners roundedCorners = new RoundedCorners(50);
    RequestOptions override = RequestOptions.bitmapTransform(roundedCorners).override(300, 300);

    //列表编辑成员组 删除成员 后
    private void changeGroupMemberForDeleteAndRemove(int oldPosition){
        // Moves the member at oldPosition to the end of the locked "2" group. That is the slot
        // after the last row whose Jid is "2".
        if(itemList!=null && itemList.size()>0){
            //获得需要移动的bean 组件
            GroupSettingItemItemBean groupSettingItemItemBean = itemList.get(oldPosition);
            int toPosition = 0;
            for (int j = 0; j < itemList.size(); j++) {
                if (TextUtils.equals(itemList.get(j).getJid(),"2")){
                    toPosition = j + 1;
                }
            }

            // With no "2" row anywhere, the member stays where it is.
            if (toPosition == 0) {
                return;
            }
            // Taking the row out from above the target shifts the target up by one. Example: the
            // last "2" row is at index 4, so toPosition is 5. Moving from index 1 lowers it to 4,
            // and the swaps carry the member to 4, just after that row, which is now at 3.
            if (oldPosition < toPosition) {
                toPosition--;
                for (int i = oldPosition; i < toPosition; i++) {
                    Collections.swap(itemList, i, i + 1);
                }
            } else {
                for (int i = oldPosition; i > toPosition; i--) {
                    Collections.swap(itemList, i, i - 1);
                }
            }

            // The member takes the Jid of the row above its new slot, normally "2". Its delete
            // button is then hidden on rebind.
            itemList.get(toPosition).setJid(itemList.get(toPosition-1).getJid());
            testAdapter.notifyItemMoved(oldPosition, toPosition);
            testAdapter.notifyItemChanged(toPosition);
        }
    }

    //列表编辑成员组 新建一组 后
    private void changeGroupMemberForAddGroup(String groupName){
        // New headers use the growing "a" id, with "pp" added for the header id and the bare id as
        // Jid. That Jid matches neither "1" nor "2", so the new header stays editable and
        // deletable.
        groupIdForNews = groupIdForNews + "a";
        //表头项
        GroupSettingItemItemBean groupSettingItemItemBean_title = new GroupSettingItemItemBean();
        groupSettingItemItemBean_title.setNickname(groupName);
        groupSettingItemItemBean_title.setGroupId(groupIdForNews + "pp");
        groupSettingItemItemBean_title.setJid(groupIdForNews);
        itemList.add(groupSettingItemItemBean_title);

        // The header is appended, so the new group is always last and has no members until some
        // are moved in.
        testAdapter.notifyDataSetChanged();
    }

    //列表编辑成员组 在新建了一个组并且添加了人名之后
    private void changeGroupMemberForAddGroupAndRemove(String groupName, int oldPosition){
        groupIdForNews = groupIdForNews + "a";
        //表头项
        GroupSettingItemItemBean groupSettingItemItemBean_title = new GroupSettingItemItemBean();
        groupSettingItemItemBean_title.setNickname(groupName);
        groupSettingItemItemBean_title.setGroupId(groupIdForNews + "pp");
        groupSettingItemItemBean_title.setJid(groupIdForNews);
        // The new header goes at the end, so the member moved below lands in this group.
        itemList.add(groupSettingItemItemBean_title);

        GroupSettingItemItemBean groupSettingItemItemBean = itemList.get(oldPosition);
        // An empty Jid matches neither "1" nor "2", so the moved member keeps its delete button.
        groupSettingItemItemBean.setJid("");
        // The member is added at the end before its old copy is removed. oldPosition lies before
        // the end, so it still points at the original row.
        itemList.add(groupSettingItemItemBean);
        itemList.remove(oldPosition);
        testAdapter.notifyDataSetChanged();
    }

    //列表编辑成员组 让组删除后
    private void changeGroupMemberForDeleteGroup(String groupIdOld){
        // Deletes one header and re-homes its members at the end of the "2" group, or at the top
        // if there is no "2" row.
        if(itemList!=null && itemList.size()>0){
            int oldPosition = 0;
            int grop_count = 0;
            int toPosition = 0;
            String groupType = "";
            List<GroupSettingItemItemBean> groupSettingItemItemBeans = new ArrayList<>();
            for (int j = 0; j < itemList.size(); j++) {
                // toPosition ends as one past the last "2" row, as in
                // changeGroupMemberForDeleteAndRemove.
                if (TextUtils.equals(itemList.get(j).getJid(),"2")){
                    toPosition = j + 1;
                }
                // groupIdOld is a header's id, with "pp", so this finds that header.
                if(TextUtils.equals(itemList.get(j).getGroupId(),groupIdOld)){
                    groupType = itemList.get(j).getJid();
                    oldPosition = j;
                    grop_count = j;
                }
                // A member row of the deleted group is one of the rows that directly follow its
                // header with no other header in between. Header rows are skipped by their "pp"
                // suffix.
                if(j == grop_count + 1 && TextUtils.equals(itemList.get(oldPosition).getGroupId(),groupIdOld) && !itemList.get(j).getGroupId().endsWith("pp")){
                    groupSettingItemItemBeans.add(itemList.get(j));
                    grop_count = j;
                }
            }

            // Removes from the last collected member back to the header, so higher indices go
            // first and the lower ones stay valid.
            for (int i = grop_count; i >= oldPosition; i--) {
                itemList.remove(i);
            }
            // Rows removed before the "2" group shift it up.
            if (oldPosition < toPosition) {
                // Example: "2" rows end at index 3, so toPosition is 4. Deleting a header at 1
                // with members at 2 and 3 removes three rows, and toPosition becomes 1.
                toPosition = toPosition - (grop_count - oldPosition + 1);
            }
            // Moved members take the Jid of the row above the insertion point. At the top of the
            // list they take deptBean's marker.
            String newJid = toPosition > 0 ? itemList.get(toPosition-1).getJid() : deptBean.getJid();

            for (int i = 0; i < groupSettingItemItemBeans.size(); i++) {
                groupSettingItemItemBeans.get(i).setJid(newJid);
                // Members are inserted one after another from toPosition, so they keep their old
                // order.
                itemList.add(i+toPosition,groupSettingItemItemBeans.get(i));
            }

        }

        // The whole grid is refreshed, since headers, members and positions all changed.
        testAdapter.notifyDataSetChanged();
    }

    //列表编辑成员组,移动人到其它组
    private void changeGroupMemberForRemove(String groupIdNow,int oldPosition){
        // Moves the member at oldPosition to just after the first row whose groupId equals
        // groupIdNow, and gives it that row's Jid.
        if(itemList!=null && itemList.size()>0){
            //获得需要移动的bean 组件
            GroupSettingItemItemBean groupSettingItemItemBean = itemList.get(oldPosition);
            int toPosition = 0;
            for (int j = 0; j < itemList.size(); j++) {
                if(TextUtils.equals(itemList.get(j).getGroupId(),groupIdNow)){
                    groupSettingItemItemBean.setJid(itemList.get(j).getJid());
                    itemList.add(j+1,groupSettingItemItemBean);
                    // If the insert lands at or before the old slot, the new row stays at j + 1.
                    // Otherwise the removal above it pulls it down to j. Example: oldPosition 2
                    // and j 5 insert at 6, then removing 2 leaves the member at 5.
                    toPosition = j + 1 <= oldPosition ? j + 1 : j;
                    // 在原位置之前插入时，原位置后移一位
                    itemList.remove(j + 1 <= oldPosition ? oldPosition + 1 : oldPosition);
                    break;
                }
            }
            // The removal and the insertion are reported separately, using the positions worked
            // out above.
            testAdapter.notifyItemRemoved(oldPosition);
            testAdapter.notifyItemInserted(toPosition);
        }
    }

    //最终保存
    private  void saveRoomGroupMember(String GroupId,String GroupName,String EmpNoMember){
        final WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("Func", "聊天业务-AppRoomGroup-saveRoomGroupMember");
        map.put("EmpNo", DallasPreference.getEmpNo());
        map.put("RoomId", roomId);
        map.put("GroupId", GroupId);
        map.put("GroupName", GroupName);
        map.put("EmpNoMember", EmpNoMember);
        RestClient.builder()
                .params(map)
                .apiid("ffff-1605683655101-10195227226-1265")
                .isEncryption(true)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        String strMsg = AES256Cipher.AES_Decode_Post_Default_Key(response);
                        CommonResult commonResult = JSON.parseObject(strMsg, CommonResult.class);
                        // Only an isOK of "1" refreshes the parent list and closes the screen. Any
                        // other reply leaves the screen open with no message.
                        if (TextUtils.equals(commonResult.getIsOK(),"1")){
                            if(groupChatAllFragment != null){
                                groupChatAllFragment.refreshData();
                            }
                            if(groupChatFragment != null){
                                groupChatFragment.refreshData();
                            }
                            pop();
                        }
                    }
                }).
                failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        ToastUtils.showShort(mContext, Dallas.getApplicationContext().getString(R.string.server_error));
                    }
                }).
                error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.showShort(mContext, msg);
                    }
                }).build().post();
    }

    //保存数据
    private void saveData(){
        // An empty itemList sends nothing, even though deptBean alone would form a group.
        if(itemList!=null && itemList.size()>0){

            //群组ID
            String GroupId = deptBean.getGroupId() + ",";

             //群组成员名称
            String GroupName = deptBean.getNickname() + ",";

            //群组成员员工编号
            String EmpNoMember = deptBean.getEmpNo() + ",";
            // Example: deptBean with id 10, name "A" and number E1, followed by rows [E2, header
            // "11pp" named "B", E3, header "app" named "C"]. This yields GroupId "10,11,0",
            // GroupName "A,B,C" and EmpNoMember "E1,E2|E3|".
            for (int i = 0; i < itemList.size(); i++) {
                // A header closes the previous group's members: their trailing comma is dropped
                // and "|" starts the next group.
                if(itemList.get(i).getGroupId().endsWith("pp")){
                    // Ids that start with "a" were made here by changeGroupMemberForAddGroup and
                    // go to the server as "0".
                    if(itemList.get(i).getGroupId().startsWith("a")){
                        GroupId = GroupId + "0" + ",";
                    }else{
                        GroupId = GroupId + itemList.get(i).getGroupId().replace("pp","") + ",";
                    }
                    GroupName = GroupName + itemList.get(i).getNickname() + ",";
                    if(!TextUtils.isEmpty(EmpNoMember)){
                        if(EmpNoMember.endsWith(",")){
                            EmpNoMember = EmpNoMember.substring(0,EmpNoMember.length()-1);
                        }
                        EmpNoMember = EmpNoMember + "|";
                    }

                }else{
                    // A member is credited to the nearest header above it, or to the first group
                    // if there is none. Its own groupId is ignored.
                    EmpNoMember = EmpNoMember + itemList.get(i).getEmpNo() + ",";
                }
            }

            // Only a trailing comma is trimmed. An EmpNoMember that ends in "|", because the last
            // group is empty, is sent as it is.
            if(GroupId.endsWith(",")){
                GroupId = GroupId.substring(0,GroupId.length()-1);
            }

            if(GroupName.endsWith(",")){
                GroupName = GroupName.substring(0,GroupName.length()-1);
            }

            if(EmpNoMember.endsWith(",")){
                EmpNoMember = EmpNoMember.substring(0,EmpNoMember.length()-1);
            }

            saveRoomGroupMember(GroupId,GroupName,EmpNoMember);
            // Logged after the request is started, so the log lines do not depend on its outcome.
            LogUtils.e("smack=====groupIds==========" + GroupId);
            LogUtils.e("smack=====groupNames==========" + GroupName);
            LogUtils.e("smack=====empNoMember==========" + EmpNoMember);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Closing asks first. Confirming saves, and the screen closes only if the save succeeds.
        // Cancelling leaves without saving.
        if (id == R.id.tv_close) {
            GroupCloseDialog groupCloseDialog = new GroupCloseDialog(mContext);
            groupCloseDialog.setListener(new GroupCloseDialog.CloseListener() {
                @Override
                public void onConfirm() {
                    saveData();
                }

                @Override
                public void cancel() {
                    pop();
                }
            });
            groupCloseDialog.show();
        } else if (id == R.id.tv_agree) {
            saveData();
        } else if (id == R.id.ly_add_group) {
            // The "0" argument and roomId go to the dialog. Its ok callback only appends a local
            // header, and nothing reaches the server until save.
            GroupAddDialog groupAddDialog = new GroupAddDialog(mContext,roomId,"0");
            groupAddDialog.setGroupAddListener(new GroupAddDialog.GroupAddListener() {
                @Override
                public void ok(String groupName) {
                    changeGroupMemberForAddGroup(groupName);
                }

                @Override
                public void cancel() {

                }
            });
            groupAddDialog.show();
        }
    }

    /**
     * Two row types, decided only by the "pp" suffix. itemLists is the list reference it was
     * given, so edits made through itemList show up after a notify.
     */
    class TestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int VIEW_TYPE_TITLE = 0;
        private static final int VIEW_TYPE_ITEM = 1;

        private List<GroupSettingItemItemBean> itemLists;

        public TestAdapter(List<GroupSettingItemItemBean> itemLists) {
            this.itemLists = itemLists;
        }

        public void setGroupSettingItemBean(List<GroupSettingItemItemBean> itemLists){
            this.itemLists = itemLists;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // getItemViewType returns only these two values, so the final null is never returned
            // for them.
            if (viewType == VIEW_TYPE_TITLE) {
                return new TitleHolder(LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.f_item_group_setting_title, viewGroup, false));
            } else if (viewType == VIEW_TYPE_ITEM) {
                return new ItemHolder(LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_group_setting, viewGroup, false));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int i) {
            // i is the position when the row was bound. The name-editing listener below writes to
            // itemList at that index.
            final GroupSettingItemItemBean data = itemLists.get(i);
            if (viewHolder instanceof TitleHolder) {
                final TitleHolder titleHolder = (TitleHolder) viewHolder;
                titleHolder.edt_chuDeptName.setText(data.getNickname());
                // Headers of type "1" and "2" are fixed. The name cannot be edited, the icon shows
                // as not deletable, and its click listener is cleared so a recycled holder cannot
                // keep an old delete action.
                if (TextUtils.equals(data.getJid(),"1")) {
                    titleHolder.edt_chuDeptName.setEnabled(false);
                    titleHolder.img_icon.setBackgroundResource(R.mipmap.group_delete_no);
                    titleHolder.img_arrow.setVisibility(View.GONE);
                    titleHolder.img_icon.setOnClickListener(null);
                }else if (TextUtils.equals(data.getJid(),"2")) {
                    titleHolder.edt_chuDeptName.setEnabled(false);
                    titleHolder.img_icon.setBackgroundResource(R.mipmap.group_delete_no);
                    titleHolder.img_arrow.setVisibility(View.GONE);
                    titleHolder.img_icon.setOnClickListener(null);
                }else {
                    titleHolder.img_arrow.setVisibility(View.VISIBLE);
                    titleHolder.img_icon.setBackgroundResource(R.mipmap.group_delete_default);
                    titleHolder.edt_chuDeptName.setEnabled(true);
                    // The small close icon clears the name field. It is shown only while the field
                    // has focus, through the focus listener below.
                    titleHolder.img_edittext_close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            titleHolder.edt_chuDeptName.setText("");
                        }
                    });
                    titleHolder.edt_chuDeptName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean b) {
                            if(b){
                                titleHolder.img_edittext_close.setVisibility(View.VISIBLE);
                            }else{
                                titleHolder.img_edittext_close.setVisibility(View.GONE);
                            }
                        }
                    });
                    titleHolder.edt_chuDeptName.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            // On Done, the keyboard is hidden and a non-empty name is stored as
                            // the header's nickname, which saveData sends as the group name. Empty
                            // text leaves the old name.
                            if(actionId == EditorInfo.IME_ACTION_DONE){
                                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (imm.isActive()) {
                                    imm.hideSoftInputFromWindow( v.getApplicationWindowToken() , 0);
                                }
                                if(!TextUtils.isEmpty(titleHolder.edt_chuDeptName.getText().toString())){
                                    itemList.get(i).setNickname(titleHolder.edt_chuDeptName.getText().toString());
                                }
                                return true;
                            }
                            return false;
                        }
                    });
                    titleHolder.img_icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        // Confirming the bottom popup deletes this group. Its members move to the
                        // "2" group rather than being removed.
                        GroupPopupWindow groupPopupWindow = new GroupPopupWindow(aty);
                        //添加数据的回调函数
                        groupPopupWindow.setOnData(new GroupPopupWindow.OnGetData() {
                            //并实现回调函数中的方法backResult
                            @Override
                            public void backResult(boolean result) {
                                if(result){
                                    changeGroupMemberForDeleteGroup(data.getGroupId());
                                }
                            }
                        });
                        groupPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                        groupPopupWindow.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        // Anchored to the fragment's root layout, not to the row, so it shows at
                        // the bottom of the screen.
                        groupPopupWindow.showAtLocation(ly_parent, Gravity.BOTTOM, 0, 0);
                        }
                    });
                }
            } else {
                final ItemHolder itemHolder = (ItemHolder) viewHolder;
                //加载头像
                Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.getAppChatHead()+"/"+data.getEmpNo().toLowerCase());
                Glide.with(mContext)
                        .load(bitmap)
                        .apply(override)
                        .into(itemHolder.iv_photo);
                itemHolder.tv_name.setText(data.getEmpName());
                itemHolder.tv_en_name.setText(data.getEnName());
                // Members of the "2" group have no delete action. The view is made invisible
                // rather than gone, so the cell layout does not shift.
                if (TextUtils.equals(data.getJid(),"2")) {
                    itemHolder.img_delete.setVisibility(View.INVISIBLE);
                    itemHolder.img_delete.setOnClickListener(null);
                }else{
                    itemHolder.img_delete.setVisibility(View.VISIBLE);
                    itemHolder.img_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The holder's current position is read at click time, so the action
                            // follows the row even after drags.
                            changeGroupMemberForDeleteAndRemove(itemHolder.getAdapterPosition());
                        }
                    });
                }
            }

        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            // Runs when the adapter is attached, so it needs the GridLayoutManager set in
            // onBindView to be in place first.
            final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Headers span all four columns and members take one cell, so each group
                    // starts on a new line.
                    return itemLists.get(position).getGroupId().endsWith("pp") ? layoutManager.getSpanCount() : 1;
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            return itemLists.get(position).getGroupId().endsWith("pp") ? VIEW_TYPE_TITLE : VIEW_TYPE_ITEM;
        }

        @Override
        public int getItemCount() {
            return itemLists.size();
        }

        class TitleHolder extends RecyclerView.ViewHolder {
            EditText edt_chuDeptName;
            RelativeLayout ll_lookMore;
            ImageView img_arrow;
            ImageView img_icon;
            ImageView img_edittext_close;

            public TitleHolder(View view) {
                super(view);
                edt_chuDeptName = view.findViewById(R.id.edt_chuDeptName);
                img_arrow = view.findViewById(R.id.img_arrow);
                ll_lookMore = view.findViewById(R.id.ll_lookMore);
                img_icon = view.findViewById(R.id.img_icon);
                img_edittext_close = view.findViewById(R.id.img_edittext_close);
            }
        }

        class ItemHolder extends RecyclerView.ViewHolder {
            LinearLayout ly_parent;
            TextView tv_name;
            ImageView iv_photo;
            TextView tv_nick_name;
            TextView tv_en_name;
            ImageView img_delete;

            public ItemHolder(View view) {
                super(view);
                ly_parent = view.findViewById(R.id.ly_parent);
                tv_name = view.findViewById(R.id.tv_name);
                iv_photo = view.findViewById(R.id.iv_photo);
                tv_nick_name = view.findViewById(R.id.tv_nick_name);
                img_delete = view.findViewById(R.id.img_delete);
                tv_en_name = view.findViewById(R.id.tv_en_name);
            }
        }
    }

    /**
     * Sets which rows can be dragged or swiped. Together with the type check in onItemMove, it
     * keeps headers where they are.
     */
    private OnItemMovementListener mItemMovementListener = new OnItemMovementListener() {
        @Override
        public int onDragFlags(RecyclerView recyclerView, RecyclerView.ViewHolder srcHolder) {
            int position = srcHolder.getAdapterPosition();
            // Headers and the row at position 1 cannot be dragged at all.
            if(itemList.get(position).getGroupId().endsWith("pp") || position == 1){
                return 0;
            }
            int dragFlags = 0;
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                // In the grid, members can be dragged in all four directions.
                dragFlags = ItemTouchHelper.DOWN | ItemTouchHelper.UP | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else if (layoutManager instanceof LinearLayoutManager) {
                final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                final int orientation = linearLayoutManager.getOrientation();
                if (orientation == LinearLayoutManager.HORIZONTAL) {
                    dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                } else {
                    dragFlags = ItemTouchHelper.DOWN | ItemTouchHelper.UP;
                }
            }
            return dragFlags;
        }

        @Override
        public int onSwipeFlags(RecyclerView recyclerView, RecyclerView.ViewHolder srcHolder) {
            int position = srcHolder.getAdapterPosition();
            // The row at position 0 cannot be swiped, so it never shows the move-to-group menu.
            if(position == 0){
                return 0;
            }else{
                int dragFlags = 0;
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof GridLayoutManager) {
                    // GridLayoutManager extends LinearLayoutManager, so this cast holds. A
                    // vertical grid, as set up here, swipes left or right to reveal the right-side
                    // menu.
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    final int orientation = linearLayoutManager.getOrientation();
                    if (orientation == LinearLayoutManager.HORIZONTAL) {
                        dragFlags = ItemTouchHelper.DOWN | ItemTouchHelper.UP;
                    } else {
                        dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                    }
                } else if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    final int orientation = linearLayoutManager.getOrientation();
                    if (orientation == LinearLayoutManager.HORIZONTAL) {
                        dragFlags = ItemTouchHelper.DOWN | ItemTouchHelper.UP;
                    } else {
                        dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                    }
                }
                return dragFlags;
            }
        }
    };
}
