/*
 * Runs the group-management screen for one chat room. It fetches the room's member groups from the
 * server and shows each group as a row holding a five-column grid of members. The user can rename,
 * reorder, create and delete groups and move members between them, and then the whole layout is
 * posted back. All edits mutate one shared list, groupSettingList, which is the same list object
 * the outer adapter renders, and every edit ends by refreshing through loadGroupContent. Nothing
 * is sent to the server until saveData runs, and a successful save closes the fragment.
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
import android.view.WindowManager;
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
import com.zentaria.dallas_core.ui.view.SpacesItemDecoration;
import com.zentaria.dallas_core.util.AppUtil;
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
import com.zentaria.dallas_mo.message.view.GroupAddDialogTwo;
import app.ui.dialog.GroupCloseDialog;
import com.zentaria.dallas_mo.message.view.GroupPopupWindowTwo;
import com.zentaria.dallas_mo.message.view.GroupSettingDialogTwo;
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
 * Fragment that owns the group list, the outer row adapter and the nested member adapters. Roles
 * are split by groupType: rows of type "1" and "2" cannot be edited, and any other type can be
 * renamed and deleted. When a group is deleted or a member is removed, the members land in the
 * group whose id is "2".
 */
@SuppressLint("ValidFragment")
public class GroupSettingFragmentTwo extends DallasFragment implements View.OnClickListener {

    private SwipeRecyclerView recyclerView;
    private GroupFChatAdapter groupFChatAdapter;
    /**
     * Last parsed server response; loadData takes its list as the working list.
     */
    private GroupSettingMembers groupSettingMembers;

    private String roomName="";
    private String roomId="";

    private TextView title;
    private Context mContext;
    private Activity aty;
    private TextView tv_name;
    private TextView tx_chuDeptName;
    /**
     * Grows by one "a" for each locally created group, so new groups get the ids "a", "aa", "aaa"
     * and so on, which differ from each other within one session.
     */
    private String groupIdForNews = "";

    private ImageView iv_photo;
    private TextView tv_close;
    private TextView tv_agree;

    private LinearLayout ly_parent;
    private LinearLayout ly_add_group;
    /**
     * Single source of truth for the screen; each change method edits it in place and then hands
     * it to the adapter again.
     */
    private List<GroupSettingItemBean> groupSettingList=new ArrayList<>();

    @Override
    public Object setLayout() {
        return R.layout.group_setting_fragment_two;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View root) {
        // Kept so that dialogs, the popup and the toasts created in callbacks long after binding
        // have a context to use.
        aty = getActivity();
        mContext=getContext();

        // Arguments must carry roomId, which goes into both the load request and the save request.
        roomId=getArguments().getString("roomId");
        roomName=getArguments().getString("roomName");

        recyclerView=$(R.id.recycler_view);
        title =  $(R.id.title);
        tv_close =  $(R.id.tv_close);
        tv_agree =  $(R.id.tv_agree);
        ly_add_group=$(R.id.ly_add_group);
        ly_parent=$(R.id.ly_parent);
        tv_name=$(R.id.tv_name);
        iv_photo=$(R.id.iv_photo);
        tx_chuDeptName=$(R.id.tx_chuDeptName);

        title.setText("分组管理");
        tv_close.setOnClickListener(this);
        tv_agree.setOnClickListener(this);
        ly_add_group.setOnClickListener(this);

        // Vertical linear layout, so mItemMovementListener allows only up and down dragging and
        // left and right swiping for group rows.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter wraps the same ArrayList object as groupSettingList, so the swaps in
        // onItemMove change what it displays.
        groupFChatAdapter = new GroupFChatAdapter(groupSettingList);
        recyclerView.setOnItemMoveListener(new OnItemMoveListener() {
            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                // Positions are read from the holders at the moment of the move, so they reflect
                // any earlier moves in the same drag.
                int fromPosition = srcHolder.getAdapterPosition();
                int toPosition = targetHolder.getAdapterPosition();

                // Refuses a move between rows of different view types.
                if (srcHolder.getItemViewType() != targetHolder.getItemViewType()) {
                    return false;
                }

                // Moves by adjacent swaps so the rows in between shift by one; moving 1 to 3 swaps
                // (1,2) and then (2,3), so the old item 1 ends at 3 and the old items 2 and 3
                // become 1 and 2.
                if(fromPosition < toPosition){
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(groupSettingList, i, i + 1);
                    }
                }else{
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(groupSettingList, i, i - 1);
                    }
                }
                // Tells the adapter about the single move after the list is already reordered, so
                // the animation matches the data.
                groupFChatAdapter.notifyItemMoved(fromPosition, toPosition);

                return true;
            }

            @Override
            public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
                int position = srcHolder.getAdapterPosition();
                groupSettingList.remove(position);
                groupFChatAdapter.notifyItemRemoved(position);
            }
        });
        // Long-press drag starts the moves handled above; mItemMovementListener decides which
        // directions a row may take.
        recyclerView.setLongPressDragEnabled(true);
        recyclerView.addItemDecoration(new SpacesItemDecoration(AppUtil.dip2px(mContext,5)));
        recyclerView.setOnItemMovementListener(mItemMovementListener);
        recyclerView.setAdapter(groupFChatAdapter);

        // Loads the data once the view is wired up; the list stays empty until the response
        // arrives.
        getGroupChat();
    }

    /**
     * Posts an encrypted request that names the getRoomGroupMembers function together with the
     * logged-in user's EmpNo and this roomId. Success decrypts and parses the reply and passes it
     * to loadData. A failure shows a generic server-error toast, and an error shows the message
     * the server returned.
     */
    private void getGroupChat(){
        WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("Func","聊天业务-AppRoomGroup-getRoomGroupMembers");
        map.put("EmpNo",DallasPreference.getEmpNo());
        map.put("RoomId",roomId);

        RestClient
                .builder()
                .params(map)
                .apiid("ffff-1605683431554-10195227226-1263")
                .isEncryption(true)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // The response body is AES ciphertext and must be decrypted with the
                        // default key before it is parsed as JSON.
                        String json=AES256Cipher.AES_Decode_Post_Default_Key(response);
                        groupSettingMembers= JSON.parseObject(json,GroupSettingMembers.class);
                        loadData(groupSettingMembers);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        ToastUtils.showShort(mContext, Dallas.getApplicationContext().getString(R.string.server_error));
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.showShort(mContext,msg);
                    }
                })
                .build()
                .post();
    }

    /**
     * Applies the response only when isOK is "1" and the list is non-empty; otherwise the screen
     * keeps its current, possibly empty, list.
     */
    private void loadData(GroupSettingMembers groupSettingMembers){
        if(groupSettingMembers.getIsOK().equals("1")){
            if(groupSettingMembers.getList()!=null&&groupSettingMembers.getList().size()>0){
                // Reassigns the field and the adapter to the same server list, so the change
                // methods and the adapter keep sharing one object.
                groupSettingList=groupSettingMembers.getList();
                loadGroupContent(groupSettingMembers.getList());
            }
        }
    }

    /**
     * Swaps in the list and rebinds every row, which also rebuilds each nested member adapter.
     */
    private void loadGroupContent(List<GroupSettingItemBean> list) {
        groupFChatAdapter.setGroupSettingItemBean(list);
        groupFChatAdapter.notifyDataSetChanged();
    }

    /**
     * Avatar styling shared by every image load in this fragment: a corner radius of 50 on an
     * image resized to 300 by 300.
     */
    RoundedCorners roundedCorners= new RoundedCorners(50);
    RequestOptions override = RequestOptions.bitmapTransform(roundedCorners).override(300, 300);

    //加载头像
    private void loadHeadImg(ImageView iv_photo,String empNo) {
        // Requests one member's avatar as raw bytes, sending encrypted, URL-encoded role and user
        // number parameters without the request-level encryption flag.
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
                        // Decodes the bytes into a bitmap and displays it, then caches it under
                        // the chat-head folder with the employee number in lower case, which is
                        // the same path GroupChatAdapter reads first.
                        Bitmap bitmap = BitmapFactory.decodeStream(response.byteStream());
                        Glide.with(mContext).load(bitmap).apply(override).into(iv_photo);
                        // Only a bitmap that decoded successfully is written to the cache.
                        if(bitmap!=null){
                            ImageViewUtil.saveToLocal( bitmap, FileUtil.getAppChatHead() + "/" + empNo.toLowerCase());
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                    }
                })
                .build()
                .getByte();
    }

    //移除联络人到其他也或删除联络人
    private void changeGroupMemberForDeleteAndRemove(String groupId,String memberEmpNo){
        // Removes the member with memberEmpNo from the group groupId and appends that member bean
        // to every group whose id is "2". Deleting a member from a custom group therefore moves
        // the member to that group rather than dropping them.
        if(groupSettingList!=null&&groupSettingList.size()>0){
            GroupSettingItemItemBean itemBean=new GroupSettingItemItemBean();
            for (int i=0;i<groupSettingList.size();i++){
                if(TextUtils.equals(groupSettingList.get(i).getGroupId(),groupId)
                        &&groupSettingList.get(i).getList()!=null
                        &&groupSettingList.get(i).getList().size()>0){
                    // Removes only the first matching member in the group, then stops scanning it.
                    for (int j=0;j<groupSettingList.get(i).getList().size();j++){
                        if(TextUtils.equals(groupSettingList.get(i).getList().get(j).getEmpNo(),memberEmpNo)){
                            itemBean=groupSettingList.get(i).getList().get(j);
                            groupSettingList.get(i).getList().remove(j);
                            break;
                        }
                    }
                }
            }

            // Appends to every row with id "2"; the bean is whatever the scan above left in
            // itemBean.
            for (int i=0;i<groupSettingList.size();i++) {
                if (TextUtils.equals(groupSettingList.get(i).getGroupId(), "2")) {
                    groupSettingList.get(i).getList().add(itemBean);
                }
            }
            loadGroupContent(groupSettingList);
        }
    }

    //新建分组
    private void changeGroupMemberForAddGroup(String groupName){
        // Example: the first group created gets id "a" and the second gets id "aa".
        groupIdForNews=groupIdForNews+"a";
        GroupSettingItemBean bean=new GroupSettingItemBean();
        List<GroupSettingItemItemBean> list=new ArrayList<>();
        bean.setChuDeptName(groupName);
        bean.setGroupId(groupIdForNews);
        bean.setNatureName("");
        // Type "3" marks the new row as editable and deletable in onBindViewHolder and shows
        // delete buttons on its members.
        bean.setGroupType("3");
        bean.setList(list);
        // The new group is appended last with an empty member list, ready to receive members.
        groupSettingList.add(bean);
        loadGroupContent(groupSettingList);
    }

    //把成员从一个分组转移到另一个分组
    private void changeGroupMemberForAddGroupAndRemove(String groupName,String groupIdFrom,String memberEmpNo){
        // Builds a new empty group exactly as changeGroupMemberForAddGroup does, but fills it with
        // one member first.
        groupIdForNews=groupIdForNews+"a";
        GroupSettingItemBean bean=new GroupSettingItemBean();
        List<GroupSettingItemItemBean> list=new ArrayList<>();
        bean.setChuDeptName(groupName);
        bean.setGroupId(groupIdForNews);
        bean.setNatureName("");
        bean.setGroupType("3");
        bean.setList(list);
        GroupSettingItemItemBean itemBean=new GroupSettingItemItemBean();

        // Finds the member in group groupIdFrom, takes them out and puts that same bean into the
        // new group.
        for (int i=0;i<groupSettingList.size();i++) {
            if(TextUtils.equals(groupSettingList.get(i).getGroupId(), groupIdFrom)){
                for (int j = 0; j < groupSettingList.get(i).getList().size(); j++) {
                    if (TextUtils.equals(groupSettingList.get(i).getList().get(j).getEmpNo(), memberEmpNo)) {
                        itemBean = groupSettingList.get(i).getList().get(j);
                        groupSettingList.get(i).getList().remove(j);
                        bean.getList().add(itemBean);
                        break;
                    }
                }
            }
        }
        // The new group is appended even if no member was found, in which case it stays empty.
        groupSettingList.add(bean);
        loadGroupContent(groupSettingList);
    }

    //删除分组
    private void changeGroupMemberForDeleteGroup(String groupId){
        if(groupSettingList!=null&&groupSettingList.size()>0){
            // Collects the members of the removed group so they can be moved rather than lost.
            List<GroupSettingItemItemBean> itemList=new ArrayList<>();
            // Removes the matching group from the list while keeping its member list in itemList.
            for (int i=0;i<groupSettingList.size();i++) {
                if (TextUtils.equals(groupSettingList.get(i).getGroupId(), groupId)) {
                    itemList=groupSettingList.get(i).getList();
                    groupSettingList.remove(i);
                }
            }
            // Appends all the collected members, in their original order, to the group whose id is
            // "2".
            for (int i=0;i<groupSettingList.size();i++) {
                if (TextUtils.equals(groupSettingList.get(i).getGroupId(), "2")) {
                    for (int j=0;j<itemList.size();j++){
                        groupSettingList.get(i).getList().add(itemList.get(j));
                    }
                }
            }
            loadGroupContent(groupSettingList);
        }
    }

    //移除联络人到其他组
    private void changeGroupMemberForRemove(String groupIdNow,String groupIdFrom,String memberEmpNo){
        // Moves one member from groupIdFrom to groupIdNow, as chosen in GroupSettingDialogTwo.
        if(groupSettingList!=null&&groupSettingList.size()>0){
            // The member is removed from the first matching position in the source group.
            GroupSettingItemItemBean itemBean=new GroupSettingItemItemBean();
            for (int i=0;i<groupSettingList.size();i++){
                if(TextUtils.equals(groupSettingList.get(i).getGroupId(),groupIdFrom)
                        &&groupSettingList.get(i).getList()!=null
                        &&groupSettingList.get(i).getList().size()>0){
                    for (int j=0;j<groupSettingList.get(i).getList().size();j++){
                        if(TextUtils.equals(groupSettingList.get(i).getList().get(j).getEmpNo(),memberEmpNo)){
                            itemBean=groupSettingList.get(i).getList().get(j);
                            groupSettingList.get(i).getList().remove(j);
                            break;
                        }
                    }
                }
            }
            // Stops without refreshing when the taken bean is null or has no employee number.
            if(itemBean==null||itemBean.getEmpNo()==null){
                return;
            }
            // Adds the member to the first group with id groupIdNow, refreshes, and returns so no
            // later group gets a copy.
            for (int i=0;i<groupSettingList.size();i++) {
                if (TextUtils.equals(groupSettingList.get(i).getGroupId(), groupIdNow)) {
                    groupSettingList.get(i).getList().add(itemBean);
                    loadGroupContent(groupSettingList);
                    return;
                }
            }
        }
    }

    /**
     * Posts the serialized layout from saveData with the room and the current user. Only a reply
     * with isOK "1" closes the fragment; any other reply leaves the screen open with no message.
     */
    private void saveRoomGroupMember(String groupIds,String groupNames,String empNoMember){
        WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("Func","聊天业务-AppRoomGroup-saveRoomGroupMember");
        map.put("EmpNo",DallasPreference.getEmpNo());
        map.put("RoomId",roomId);
        map.put("GroupId",groupIds);
        map.put("GroupName",groupNames);
        map.put("EmpNoMember",empNoMember);

        RestClient
                .builder()
                .params(map)
                .apiid("ffff-1605683655101-10195227226-1265")
                .isEncryption(true)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // The reply is decrypted with the same default key as the load response
                        // before it is parsed.
                        String json=AES256Cipher.AES_Decode_Post_Default_Key(response);
                        CommonResult commonResult= JSON.parseObject(json,CommonResult.class);
                        if(TextUtils.equals(commonResult.getIsOK(),"1")){
                            pop();
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        ToastUtils.showShort(mContext, Dallas.getApplicationContext().getString(R.string.server_error));
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.showShort(mContext,msg);
                    }
                })
                .build()
                .post();
    }

    /**
     * Flattens the list into three strings, where groups are joined by "," and member lists by
     * "|", and member numbers inside a group are joined by ",". For groups 1 with members x and y,
     * 2 with none and 3 with z, the result is groupIds "1,2,3" and empNoMember "x,y||z".
     */
    private void saveData(){
        if(groupSettingList!=null&&groupSettingList.size()>0){
            String groupIds="";
            String groupNames="";
            String empNoMember="";
            for (int i=0;i<groupSettingList.size();i++){
                if(groupSettingList.get(i).getList()!=null&&groupSettingList.get(i).getList().size()>0) {
                    for (int j = 0; j < groupSettingList.get(i).getList().size(); j++) {
                        // The last member of a group gets no trailing comma.
                        if (j == groupSettingList.get(i).getList().size() - 1) {
                            empNoMember = empNoMember + groupSettingList.get(i).getList().get(j).getEmpNo();
                        } else {
                            empNoMember = empNoMember + groupSettingList.get(i).getList().get(j).getEmpNo() + ",";
                        }
                    }
                }
                // The last group gets no trailing comma and no "|", so the nth "|" section of
                // empNoMember lines up with the nth group id and name.
                if(i==groupSettingList.size()-1){
                    groupIds=groupIds+groupSettingList.get(i).getGroupId();
                    groupNames=groupNames+groupSettingList.get(i).getChuDeptName();
                }else {
                    groupIds=groupIds+groupSettingList.get(i).getGroupId()+",";
                    groupNames=groupNames+groupSettingList.get(i).getChuDeptName()+",";
                    // The separator is added even for an empty group, which keeps the sections
                    // aligned with the group ids.
                    empNoMember=empNoMember+"|";
                }
            }
            // Sends the strings; the fragment closes only once the server accepts them.
            saveRoomGroupMember(groupIds,groupNames,empNoMember);
            LogUtils.e("smack=====groupIds==========" + groupIds);
            LogUtils.e("smack=====groupNames==========" + groupNames);
            LogUtils.e("smack=====empNoMember==========" + empNoMember);
        }
    }

    @Override
    public void onClick(View v) {
        // Three actions: close asks whether to save first, agree saves at once, and add group
        // opens the name dialog.
        int id = v.getId();
        if (id == R.id.tv_close) {
            // Confirm saves, and the fragment closes only after a successful save; cancel closes
            // at once and discards the local edits.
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
            // Opens the dialog for this room with the extra argument "0"; a name returned through
            // ok is added as a local group only.
            GroupAddDialogTwo groupAddDialog=new GroupAddDialogTwo(mContext,roomId,"0");
            groupAddDialog.setGroupAddListener(new GroupAddDialogTwo.GroupAddListener() {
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
     * Blocks drag and swipe for the row at adapter position 0 and picks the directions from the
     * layout manager of the view being touched.
     */
    private OnItemMovementListener mItemMovementListener = new OnItemMovementListener() {
        @Override
        public int onDragFlags(RecyclerView recyclerView, RecyclerView.ViewHolder srcHolder) {
            int dragFlags = 0;
            int position = srcHolder.getAdapterPosition();
            // Position 0 returns 0 flags, so the first row can neither be dragged nor be dragged
            // over by other rows.
            if (position != 0) {
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                // A grid gets all four drag directions. GridLayoutManager is checked first because
                // it is also a LinearLayoutManager.
                if (manager instanceof GridLayoutManager) {
                    dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                } else if (manager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) manager;
                    int orientation = linearLayoutManager.getOrientation();
                    if (orientation == LinearLayoutManager.HORIZONTAL) {
                        dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                    } else if (orientation == LinearLayoutManager.VERTICAL) {
                        dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                    }
                }
            }
            return dragFlags;
        }

        // Swipe runs across the scroll axis: left and right for a vertical list, and up and down
        // for a horizontal one.
        @Override
        public int onSwipeFlags(RecyclerView recyclerView, RecyclerView.ViewHolder srcHolder) {
            int swipeFlags = 0;
            int position = srcHolder.getAdapterPosition();
            if (position != 0) {
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                // The cast is valid because GridLayoutManager extends LinearLayoutManager, so
                // grids follow the same orientation rule.
                if (manager instanceof GridLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) manager;
                    int orientation = linearLayoutManager.getOrientation();
                    if (orientation == LinearLayoutManager.HORIZONTAL) {
                        swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                    } else if (orientation == LinearLayoutManager.VERTICAL) {
                        swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                    }
                } else if (manager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) manager;
                    int orientation = linearLayoutManager.getOrientation();
                    if (orientation == LinearLayoutManager.HORIZONTAL) {
                        swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                    } else if (orientation == LinearLayoutManager.VERTICAL) {
                        swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                    }
                }
            }
            return swipeFlags;
        }
    };

    /**
     * Outer adapter: one row per group, each with an editable name and its own nested member grid.
     */
    class GroupFChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Initially the same list object as groupSettingList; loadGroupContent replaces it with
         * the current list.
         */
        private List<GroupSettingItemBean> groupSettingItemBean;

        public GroupFChatAdapter(List<GroupSettingItemBean> groupSettingItemBean) {
            this.groupSettingItemBean = groupSettingItemBean;
        }
        /**
         * Replaces the backing list without notifying; callers must call notifyDataSetChanged
         * afterwards.
         */
        public void setGroupSettingItemBean(List<GroupSettingItemBean> groupSettingItemBean){
            this.groupSettingItemBean=groupSettingItemBean;
        }
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.f_item_group_setting, viewGroup, false));
        }

        private int recyclerPosition = -1;
        /**
         * The listeners set below read the row's current adapter position when they run, so they
         * act on the group shown in this row at that time.
         */
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
            // The nested adapters get this group's own member list object, so reordering members
            // changes the model directly.
            List<GroupSettingItemItemBean> list=groupSettingItemBean.get(position).getList();

            ((ViewHolder)viewHolder).edt_chuDeptName.setText(groupSettingItemBean.get(position).getChuDeptName());

            //重置图标
            ((ViewHolder)viewHolder).img_edittext_close.setVisibility(View.GONE);
            // Type "1": the name is locked, the arrow is hidden, the icon cannot be clicked, and
            // the members appear in the plain recycler_view.
            if(TextUtils.equals(groupSettingItemBean.get(position).getGroupType(),"1")){
                ((ViewHolder)viewHolder).edt_chuDeptName.setEnabled(false);
                ((ViewHolder)viewHolder).img_icon.setBackgroundResource(R.mipmap.group_delete_no);
                ((ViewHolder)viewHolder).img_arrow.setVisibility(View.GONE);
                //相同，删除按钮无点击事件
                ((ViewHolder)viewHolder).img_icon.setOnClickListener(null);
            }else if(TextUtils.equals(groupSettingItemBean.get(position).getGroupType(),"2")){
                ((ViewHolder)viewHolder).edt_chuDeptName.setEnabled(false);
                ((ViewHolder)viewHolder).img_icon.setBackgroundResource(R.mipmap.group_delete_no);
                ((ViewHolder)viewHolder).img_arrow.setVisibility(View.VISIBLE);
                //相同，删除按钮无点击事件
                ((ViewHolder)viewHolder).img_icon.setOnClickListener(null);
            }else {
                ((ViewHolder)viewHolder).img_arrow.setVisibility(View.VISIBLE);
                //不同，增加删除事件
                ((ViewHolder)viewHolder).img_icon.setBackgroundResource(R.mipmap.group_delete_default);
                ((ViewHolder)viewHolder).edt_chuDeptName.setEnabled(true);

                  //添加关闭图标弹框取消事件
                ((ViewHolder)viewHolder).img_edittext_close.setOnClickListener(new View.OnClickListener() {
                    // Clears only the text box; the model name stays the same until a non-empty
                    // name is confirmed.
                    @Override
                    public void onClick(View v) {
                        ((ViewHolder)viewHolder).edt_chuDeptName.setText("");
                    }
                });
                //添加焦点显示关闭图标
                ((ViewHolder)viewHolder).edt_chuDeptName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    // The clear icon shows only while the name field has focus, and every bind
                    // hides it again.
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            //获得焦点
                            ((ViewHolder)viewHolder).img_edittext_close.setVisibility(View.VISIBLE);
                        } else {
                            //失去焦点
                            ((ViewHolder)viewHolder).img_edittext_close.setVisibility(View.GONE);
                        }
                    }
                });

                ((ViewHolder)viewHolder).edt_chuDeptName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // A new name reaches the list only on the keyboard Done action; leaving
                        // the field any other way keeps the old name, and the next bind restores
                        // it.
                        if (actionId== EditorInfo.IME_ACTION_DONE) {
                            // Hides the keyboard before storing the name.
                            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                            if (imm.isActive()) {
                                imm.hideSoftInputFromWindow(v.getApplicationWindowToken() , 0);
                            }

                            // An empty name is ignored, so a group can never be renamed to blank
                            // here.
                            if(!TextUtils.isEmpty( ((ViewHolder)viewHolder).edt_chuDeptName.getText().toString())){
                                // Writes through the holder's current adapter position, so the
                                // right group is updated even after the rows have been reordered.
                                groupSettingList.get(viewHolder.getAdapterPosition()).setChuDeptName(((ViewHolder)viewHolder).edt_chuDeptName.getText().toString());
                            }
                            // Returns true to consume Done; other actions return false and fall
                            // through to the default handling.
                            return true;
                        }
                        return false;
                    }
                });

                ((ViewHolder)viewHolder).img_icon.setOnClickListener(new View.OnClickListener() {
                    // The delete icon opens a confirmation popup anchored at the bottom of the
                    // screen.
                    @Override
                    public void onClick(View v) {
                        //删除group
                        GroupPopupWindowTwo groupPopupWindow = new GroupPopupWindowTwo(aty);
                        groupPopupWindow.setOnData(new GroupPopupWindowTwo.OnGetData() {
                            @Override
                            public void backResult(boolean flag) {
                                // Only a positive result deletes the group; its members then move
                                // to the group with id "2".
                                if(flag){
                                    changeGroupMemberForDeleteGroup(groupSettingItemBean.get(viewHolder.getAdapterPosition()).getGroupId());
                                }
                            }
                        });
                        // The popup may need the keyboard, and the window resizes around it.
                        groupPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                        groupPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        groupPopupWindow.showAtLocation(ly_parent, Gravity.BOTTOM, 0, 0);
                    }
                });
            }

            // Type-"1" rows list their members in a five-column grid without swipe or drag.
            if(TextUtils.equals(groupSettingItemBean.get(position).getGroupType(),"1")){
                GridLayoutManager gridLayoutManager1 = new GridLayoutManager(mContext, 5);
                GroupChatAdapter groupChatAdapterOne = new GroupChatAdapter(list,groupSettingItemBean.get(position).getGroupType(),groupSettingItemBean.get(position).getGroupId());
                ((ViewHolder)viewHolder).recycler_view.setLayoutManager(gridLayoutManager1);
                // The divider is added only once, so a recycled holder does not pile up
                // decorations on each bind.
                if (((ViewHolder)viewHolder).recycler_view.getItemDecorationCount() == 0) {
                    ((ViewHolder)viewHolder).recycler_view.addItemDecoration(new GridDividerItemDecoration(1, mContext.getResources().getColor(R.color.white)));
                }
                ((ViewHolder)viewHolder).recycler_view.setAdapter(groupChatAdapterOne);
            }else {
                // Records the last position bound with a swipeable grid.
                recyclerPosition = position;
                GridLayoutManager gridLayoutManager1 = new GridLayoutManager(mContext, 5);
                // A fresh member adapter is made on each bind for this group's current member
                // list, group type and id.
                GroupChatAdapter groupChatAdapterOne = new GroupChatAdapter(list,groupSettingItemBean.get(position).getGroupType(),groupSettingItemBean.get(position).getGroupId());
                ((ViewHolder)viewHolder).swiperecy.setLayoutManager(gridLayoutManager1);

                ((ViewHolder)viewHolder).swiperecy.setOnItemMoveListener(new OnItemMoveListener() {
                    // Drag reorders members within this group only, with the same adjacent-swap
                    // method as the outer list.
                    @Override
                    public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                        int fromPosition = srcHolder.getAdapterPosition();
                        int toPosition = targetHolder.getAdapterPosition();

                        if (srcHolder.getItemViewType() != targetHolder.getItemViewType()) {
                            return false;
                        }

                        if(fromPosition < toPosition){
                            for (int i = fromPosition; i < toPosition; i++) {
                                // Swaps inside the group's own list, so the new order is kept and
                                // sent by saveData.
                                Collections.swap(list, i, i + 1);
                            }
                        }else{
                            for (int i = fromPosition; i > toPosition; i--) {
                                Collections.swap(list, i, i - 1);
                            }
                        }
                        groupChatAdapterOne.notifyItemMoved(fromPosition, toPosition);

                        return true;
                    }

                    @Override
                    public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
                        // A swiped member is removed from this group's list without being added to
                        // any other group.
                        int dismissPosition = srcHolder.getAdapterPosition();
                        list.remove(dismissPosition);
                        groupChatAdapterOne.notifyItemRemoved(dismissPosition);
                    }
                });
                ((ViewHolder)viewHolder).swiperecy.setLongPressDragEnabled(true);
                // Menu creator and menu listener are set only while no adapter is attached, that
                // is on the holder's first bind. Later binds keep them, and the listener reads the
                // holder's current position.
                if (((ViewHolder)viewHolder).swiperecy.getAdapter() == null) {
                ((ViewHolder)viewHolder).swiperecy.setSwipeMenuCreator(swipeMenuCreator);
                ((ViewHolder)viewHolder).swiperecy.setOnItemMenuClickListener(new OnItemMenuClickListener() {
                    @Override
                    public void onItemClick(SwipeMenuBridge sMenuBridge, int adapterPosition) {
                        // Closes the swiped menu before acting, so the row snaps back.
                        sMenuBridge.closeMenu();

                        int direction = sMenuBridge.getDirection(); // 左侧还是右侧菜单。
                        int menuPosition = sMenuBridge.getPosition(); // 菜单在RecyclerView的Item中的Position。
                        // Only one right-side menu item exists, at index 0: move to another group.
                        switch (menuPosition) {
                            case 0:

                                // Passes the dialog the shared group list, this row's group id,
                                // the chosen member's empNo and the room.
                                GroupSettingDialogTwo groupSettingDialog=new GroupSettingDialogTwo(mContext,groupSettingItemBean,
                                        groupSettingItemBean.get(viewHolder.getAdapterPosition()).getGroupId(),groupSettingItemBean.get(viewHolder.getAdapterPosition()).getList().get(adapterPosition).getEmpNo(),roomId);
                                groupSettingDialog.setGroupSettingListener(new GroupSettingDialogTwo.GroupSettingListener() {
                                    // Moves the member into an existing group.
                                    @Override
                                    public void ok(String groupIdNow,String groupIdFrom,String memberEmpNo) {
                                        changeGroupMemberForRemove(groupIdNow,groupIdFrom,memberEmpNo);
                                    }
                                    // Creates a new group named in the dialog and moves the member
                                    // into it.
                                    @Override
                                    public void ok_s(String groupName,String groupIdFrom,String memberEmpNo) {
                                        changeGroupMemberForAddGroupAndRemove(groupName,groupIdFrom,memberEmpNo);
                                    }
                                    @Override
                                    public void cancel() {
                                    }
                                });
                                groupSettingDialog.show();
                                break;
                            default:
                                break;
                        }
                    }
                });
                }

                // The dashed-color divider is added only once for the same reason as above.
                if (((ViewHolder)viewHolder).swiperecy.getItemDecorationCount() == 0) {
                    ((ViewHolder)viewHolder).swiperecy.addItemDecoration(new GridDividerItemDecoration(1, mContext.getResources().getColor(R.color.dashline_color)));
                }
                ((ViewHolder)viewHolder).swiperecy.setAdapter(groupChatAdapterOne);
            }
        }

        @Override
        public int getItemCount() {
            return groupSettingItemBean.size();
        }

        /**
         * Caches the row's views; a row uses either recycler_view or swiperecy depending on its
         * group type.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            EditText edt_chuDeptName;
            RecyclerView recycler_view;
            ImageView img_arrow;
            RelativeLayout ll_lookMore;
            ImageView img_icon;
            ImageView img_edittext_close;
            SwipeRecyclerView swiperecy;

            public ViewHolder(View view) {
                super(view);

                edt_chuDeptName=view.findViewById(R.id.edt_chuDeptName);
                recycler_view=view.findViewById(R.id.recycler_view);
                img_arrow=view.findViewById(R.id.img_arrow);
                ll_lookMore=view.findViewById(R.id.ll_lookMore);
                img_icon=view.findViewById(R.id.img_icon);
                img_edittext_close=view.findViewById(R.id.img_edittext_close);
                swiperecy=view.findViewById(R.id.swiperecy);
            }
        }

        /**
         * Builds one right-side swipe item per member cell with a fixed width of dp30 and wrapped
         * height, with the label stacked one character per line.
         */
        private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
                int width = getResources().getDimensionPixelSize(R.dimen.dp30);
                int height = ViewGroup.LayoutParams.WRAP_CONTENT;

                SwipeMenuItem completeItem = new SwipeMenuItem(getActivity())
                        .setBackground(R.color.blue02)
                        .setTextColor(Color.WHITE)
                        .setText("移\n至\n其\n他\n组")
                        .setTextSize(14)
                        .setWidth(width)
                        .setHeight(height);
                // Because it is added to the right menu, the item appears when the member cell is
                // swiped from right to left.
                swipeRightMenu.addMenuItem(completeItem);

            }
        };
    }

    /**
     * Inner adapter for one group's members. It shows each avatar, name and label, and a delete
     * button only for custom groups.
     */
    class GroupChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<GroupSettingItemItemBean> groupSettingItemItemBean;
        private String groupType;
        private String groupIdItem;

        /**
         * The list is the group's own member list, and the group id tells the delete button where
         * to remove from.
         */
        public GroupChatAdapter(List<GroupSettingItemItemBean> groupSettingItemItemBean,String groupType,String groupIdItem) {
            this.groupSettingItemItemBean = groupSettingItemItemBean;
            this.groupType=groupType;
            this.groupIdItem=groupIdItem;
        }
        public void setGroupSettingItemItemBean(List<GroupSettingItemItemBean> groupSettingItemItemBean){
            this.groupSettingItemItemBean=groupSettingItemItemBean;
        }
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_group_setting, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
           // The bound member is captured so that the delete button removes the member shown, not
           // whatever sits at the position later.
           final GroupSettingItemItemBean info = groupSettingItemItemBean.get(position);
            // Delete shows only for groups whose type is neither "1" nor "2", that is editable
            // groups.
            if (!TextUtils.equals(groupType,"1")&&!TextUtils.equals(groupType,"2")) {
                //显示删除按钮
                ((ViewHolder)viewHolder).img_delete.setVisibility(View.VISIBLE);
                ((ViewHolder)viewHolder).img_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        changeGroupMemberForDeleteAndRemove(groupIdItem,info.getEmpNo());
                    }
                });
            } else {
                //不显示删除按钮
                ((ViewHolder)viewHolder).img_delete.setVisibility(View.INVISIBLE);
                //删除按钮无点击事件
                ((ViewHolder)viewHolder).img_delete.setOnClickListener(null);
            }

            // Tries the cached avatar first, from the same path loadHeadImg writes.
            Bitmap mBitmap = BitmapFactory.decodeFile(FileUtil.getAppChatHead() + "/" + info.getEmpNo().toLowerCase());
            // On a cache miss, ImageViewUtil fetches the avatar using the same rounded-corner
            // options.
            if(mBitmap==null){
                ImageViewUtil.getHeadPic(info.getEmpNo(), ((ViewHolder)viewHolder).iv_photo,override,mContext);
            }else {
                Glide.with(mContext).load(mBitmap).apply(override).into(((ViewHolder)viewHolder).iv_photo);
            }

            ((ViewHolder)viewHolder).tv_name.setText(info.getEmpName());
            ((ViewHolder)viewHolder).tv_nick_name.setText(info.getLabelName());

        }

        @Override
        public int getItemCount() {
            return groupSettingItemItemBean.size();
        }

        /**
         * Holds the views of one member cell.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            LinearLayout ly_parent;
            TextView tv_name;
            ImageView iv_photo;
            TextView tv_nick_name;
            ImageView img_delete;

            public ViewHolder(View view) {
                super(view);
                ly_parent = view.findViewById(R.id.ly_parent);
                tv_name = view.findViewById(R.id.tv_name);
                iv_photo = view.findViewById(R.id.iv_photo);
                tv_nick_name = view.findViewById(R.id.tv_nick_name);
                img_delete = view.findViewById(R.id.img_delete);
            }
        }
    }
}
