/*
 * Lets the user rearrange chat groups and their members in one scrolling list, then sends the
 * result to the server. The groups in the argument bean are flattened into displayList. First
 * comes an add-group row with id "2ff". Then each group gets a title row, whose id is the group id
 * plus "pp", followed by member rows that carry the bare group id. divideList keeps the groups in
 * the same order and drives the up and down arrows. Dragging, the swipe menu, the delete icons and
 * the arrows all edit displayList (and divideList for group moves) and then notify the adapter; a
 * moved member mostly takes its group from the row above it. Saving joins displayList into comma-
 * and bar-separated strings and posts them; on success it broadcasts an edit-finished event and
 * pops the fragment.
 */
package com.zentaria.dallas_mo.message.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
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
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zentaria.dallas_core.app.DallasApp;
import com.zentaria.dallas_core.bean.CommonResult;
import com.zentaria.dallas_core.bean.MessageEvent;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.net.NetworkClient;
import com.zentaria.dallas_core.net.callback.ExceptionCallback;
import com.zentaria.dallas_core.net.callback.FailureCallback;
import com.zentaria.dallas_core.net.callback.NetSuccessCallback;
import com.zentaria.dallas_core.ui.view.RoundCornerImageView;
import com.zentaria.dallas_core.util.AvatarLoader;
import com.zentaria.dallas_core.util.DensityUtils;
import com.zentaria.dallas_core.util.crypto.CryptoUtil;
import com.zentaria.dallas_core.util.file.PathUtil;
import com.zentaria.dallas_core.util.log.LogUtil;
import com.zentaria.dallas_core.util.toast.ToastUtil;
import com.zentaria.dallas_core.util.user.CurrentUser;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.GroupFriendsFragment;
import com.zentaria.dallas_mo.message.bean.GroupsBean;
import com.zentaria.dallas_mo.message.bean.UrlsBean;
import com.zentaria.dallas_mo.message.multiHead.CombineBitmap;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.touch.OnItemMovementListener;
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener;

import org.greenrobot.eventbus.EventBus;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;

/**
 * The lint check on fragment constructors is silenced because a second constructor takes a
 * GroupFriendsFragment. The no-argument one lets the framework recreate the fragment, and in that
 * case friendsFragment stays null.
 */
@SuppressLint("ValidFragment")
public class GroupsEditFragment extends DallasFragment implements View.OnClickListener {

    private Activity activity;
    private Context context;
    private TextView titleView;
    private TextView closeView;
    private TextView agreeView;
    private SwipeRecyclerView recyclerView;
    private String roomName = "";
    private String roomId = "";
    private GroupFriendsFragment friendsFragment;
    private GroupsEditAdapter adapter;
    private LinearLayout parentLayout;
    /**
     * Grows by one "a" for each group created on this screen ("a", "aa", ...), so each new group
     * gets a distinct temporary id. submitGroups sends any title id that starts with "a" as 0.
     */
    private String newGroupSuffix = "";
    /**
     * Index of the last row a drag passed over. onItemMove writes it, and itemStateListener reads
     * it and resets it to 0. The value 0 means no re-grouping is pending.
     */
    private int targetPosition;
    private GroupsBean groupsBean;
    /**
     * Groups in display order, one entry per title row. getArrowState uses an entry's index to
     * choose the arrows, and addGroup, removeGroup and moveGroup keep this list in step with
     * displayList.
     */
    private List<GroupsBean.ListBeanXX> divideList = new ArrayList<>();
    /**
     * The empty list the adapter starts with. loadGroups points the adapter at displayList
     * instead, so no rows show until groups are loaded.
     */
    private List<GroupsBean.ListBeanXX.ListBeanX> items = new ArrayList<>();
    /**
     * The flat list the adapter shows and submitGroups saves, laid out as loadGroups builds it.
     * Each row's type comes only from its groupId: the "pp" and "ff" suffixes, or the exact id
     * "1".
     */
    private List<GroupsBean.ListBeanXX.ListBeanX> displayList = new ArrayList<>();
    /**
     * Row 0, the add-group entry. Its "ff" id makes it type 2, which onDragFlags refuses to drag,
     * onSwipeFlags gives no flags at index 0, and swipeMenuCreator gives no menu.
     */
    private GroupsBean.ListBeanXX.ListBeanX defaultItem;

    public GroupsEditFragment() {
    }

    public GroupsEditFragment(GroupFriendsFragment friendsFragment) {
        this.friendsFragment = friendsFragment;
    }

    /**
     * Only adapter position 0 is handled. The row at the last drop target takes the group of the
     * row above it with "pp" removed, so a member dropped right under a title joins that group.
     * A targetPosition of 0 means no move happened since the last release, so nothing changes.
     */
    private OnItemStateChangedListener itemStateListener = new OnItemStateChangedListener() {
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int adapterPosition) {
            // Values 1 and 2 do nothing. The group fix-up runs only when the listener reports 0,
            // using the last target stored by onItemMove, so a drag that swaps through several
            // rows re-groups the row once rather than at every swap.
            switch (adapterPosition) {
                case 0:
                    if (targetPosition > 0) {
                        // Example: a member dropped at row 5 under the title "7pp" at row 4 gets
                        // "7"; one dropped under a member row whose id is "8" gets "8". This is
                        // the only place a drag changes a member's group, since onItemMove just
                        // swaps rows.
                        displayList.get(targetPosition).setGroupId(displayList.get(targetPosition - 1).getGroupId().replace("pp", ""));
                        adapter.notifyItemChanged(targetPosition);
                        targetPosition = 0;
                    }
                    break;
                case 1:
                    break;
                case 2:
                    break;
            }
        }
    };

    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            // The menu depends on row type. Only member rows (types 1 and 3) get an item, so
            // titles and the add-group row have no menu to open.
            int itemViewType = adapter.getItemViewType(position);
            switch (itemViewType) {
                case 0:
                    break;
                case 1:
                case 3:
                    // 25dp converted to pixels for this screen's density. The other size passed
                    // below is converted from 5sp the same way.
                    int width = DensityUtils.dp2px(context, 25.0F);
                    // 成员项的右侧菜单：移至其他组
                    SwipeMenuItem deleteItem = new SwipeMenuItem(context)
                            .a(R.color.blue_item_bg)
                            .b(Color.WHITE)
                            .a("移至其他组")
                            .c(DensityUtils.sp2px(context, 5.0F))
                            .f(width)
                            .e(ViewGroup.LayoutParams.MATCH_PARENT);
                    // Added as the first right-side item, so it is menu index 0. That is the case
                    // the menu click listener handles by opening GroupOptionsDialog.
                    rightMenu.a(deleteItem);
                    break;
                case 2:
                    break;
                default:
                    break;
            }
        }
    };

    private OnItemMovementListener itemMovementListener = new OnItemMovementListener() {
        @Override
        public int onDragFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int movementFlags = 0;
            int adapterPosition = viewHolder.getAdapterPosition();
            // Titles ("pp"), the add-group row ("ff") and row 1 return no flags, so only member
            // rows can be long-pressed and dragged; whole groups move only through the arrow
            // buttons.
            if (displayList.get(adapterPosition).getGroupId().endsWith("pp") || displayList.get(adapterPosition).getGroupId().endsWith("ff") || adapterPosition == 1) {
                movementFlags = 0;
            } else {
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                // The list is set vertical in onViewCreated, so 3 (ItemTouchHelper UP 1 | DOWN 2)
                // is the value used here. 12 (LEFT 4 | RIGHT 8) would apply only to a horizontal
                // list.
                if (manager instanceof LinearLayoutManager) {
                    if (((LinearLayoutManager) manager).getOrientation() == LinearLayoutManager.HORIZONTAL) {
                        movementFlags = 12;  // LEFT | RIGHT
                    } else {
                        movementFlags = 3;  // UP | DOWN
                    }
                }
            }
            return movementFlags;
        }

        @Override
        public int onSwipeFlags(RecyclerView recyclerView, RecyclerView.ViewHolder target) {
            int adapterPosition = target.getAdapterPosition();
            int flag = 0;
            // Row 0 gets no swipe flags. Every other row, titles included, gets 12 (LEFT 4 | RIGHT
            // 8) in this vertical list.
            if (adapterPosition == 0) {
                flag = 0;
                return flag;
            }
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof LinearLayoutManager) {
                if (((LinearLayoutManager) manager).getOrientation() == LinearLayoutManager.HORIZONTAL) {
                    flag = 3;  // UP | DOWN
                } else {
                    flag = 12;  // LEFT | RIGHT
                }
            }
            return flag;
        }
    };

    @Override
    public Object getLayoutId() {
        return R.layout.group_setting_fragment;
    }

    @Override
    public void onViewCreated(@Nullable Bundle savedInstanceState, @NonNull View view) {
        activity = getActivity();
        this.context = getContext();
        // getArguments() must hold roomId, roomName and a serializable "groupFriendsBean". The
        // bean's list is what loadGroups flattens.
        roomId = getArguments().getString("roomId");
        roomName = getArguments().getString("roomName");
        groupsBean = (GroupsBean) getArguments().getSerializable("groupFriendsBean");
        recyclerView = (SwipeRecyclerView) findView(R.id.recycler_view);
        titleView = (TextView) findView(R.id.title);
        closeView = (TextView) findView(R.id.tv_close);
        agreeView = (TextView) findView(R.id.tv_agree);
        parentLayout = (LinearLayout) findView(R.id.ly_parent);
        titleView.setText(getResources().getString(R.string.group_setting_01));
        closeView.setOnClickListener(this);
        agreeView.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is built over the empty items list; loadGroups later switches it to
        // displayList.
        adapter = new GroupsEditAdapter(items);
        recyclerView.setOnItemStateChangedListener(itemStateListener);
        recyclerView.setOnItemMoveListener(new OnItemMoveListener() {

            @Override
            public boolean onItemMove(RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                boolean isMove = false;
                int fromPosition = viewHolder.getAdapterPosition();   // 得到拖拽的viewHolder的index
                int toPosition = target.getAdapterPosition();   // 得到目标的viewHolder的index
                // Stored before the type check, so it records the last row hovered even when the
                // swap below is refused. itemStateListener uses it to pick the row to re-group.
                targetPosition = toPosition;
                LogUtil.debug("smack=====recyclerView=====" + fromPosition + "--" + toPosition);

                //同类型item可交换位置；不同类型时，双方都不是添加分组项且目标不在第1位才可交换
                if (viewHolder.getItemViewType() == target.getItemViewType() || viewHolder.getItemViewType() != 2 && target.getItemViewType() != 2 && toPosition != 1 && (toPosition + 1 < displayList.size() || toPosition + 1 == displayList.size())) {
                    // Example: a member at row 4 dragged over the title at row 3 differs in type,
                    // but neither row is type 2 and the target is not row 1, so the two swap. The
                    // member now sits under the previous group and takes that group's id on
                    // release. A member can never be dropped on row 1, so nothing moves above the
                    // first title.
                    Collections.swap(displayList, fromPosition, toPosition);
                    adapter.notifyItemMoved(fromPosition, toPosition);  // 调用RecyclerView的notifyItemMoved(int, int)方法交换位置。
                    isMove = true;
                }
                // Returning true tells the touch helper the swap happened; false leaves the
                // dragged row in place.
                return isMove;
            }

            @Override
            public void onItemDismiss(RecyclerView.ViewHolder viewHolder) {
                int adapterPosition = viewHolder.getAdapterPosition();
                // Only displayList changes and divideList is left as it is. submitGroups reads
                // displayList, so a dismissed row is left out of the next save.
                displayList.remove(adapterPosition);
                adapter.notifyItemRemoved(adapterPosition);  // 从数据集移除这个item，并刷新。
            }
        });
        recyclerView.setLongPressDragEnabled(true);   // 开启长按拖拽
        recyclerView.setOnItemMovementListener(itemMovementListener);
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemMenuClickListener(new OnItemMenuClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuBridge, int position) {
                menuBridge.closeMenu(); // 先关闭菜单
                // Only member rows act on a menu click; rows whose id ends in "pp" or "ff" are
                // ignored.
                if (!displayList.get(position).getGroupId().endsWith("pp") && !displayList.get(position).getGroupId().endsWith("ff")) {
                    int menuPosition = menuBridge.getPosition();
                    switch (menuPosition) {
                        case 0:
                            // The dialog gets displayList, the row index and the room id. It
                            // reports back through the listener below, which edits displayList
                            // directly.
                            GroupOptionsDialog dialog = new GroupOptionsDialog(context, displayList, position, roomId);
                            dialog.setListener(new GroupOptionsDialog.GroupOptionsListener() {
                                @Override
                                public void onNewGroup(String memberName, String memberId, String name) {
                                    // The dialog's first string becomes the new group's title, and
                                    // the member at position moves under that title at the end of
                                    // the list.
                                    createGroupWithItem(memberName, position);
                                }

                                @Override
                                public void onGroupSelected(String groupId, String groupName) {
                                    // moveItemToGroup matches groupId exactly against row ids and
                                    // strips "pp" from the match, so a title id such as "7pp" puts
                                    // the member first in group 7.
                                    moveItemToGroup(groupId, position);
                                }

                                @Override
                                public void onDismiss() {
                                }
                            });
                            dialog.show();
                            break;
                        default:
                            break;
                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // With a null or empty group list nothing is loaded and the adapter keeps its empty list.
        if (groupsBean.getList() != null && groupsBean.getList().size() > 0) {
            List<GroupsBean.ListBeanXX> list = groupsBean.getList();
            loadGroups(groupsBean.getList());
        }


    }

    /**
     * Chooses which move arrows a title shows from its group's index in divideList. Index 0 gets
     * "no", so the first group never moves. Index 1 gets only the down arrow ("right") unless it
     * is also last, because moving up would pass the first group. The last group, from index 2 on,
     * gets only the up arrow ("left"), and the rest get "all". Example with ids [1, 7, 8, 9]:
     * "7pp" gives "right", "8pp" gives "all" and "9pp" gives "left". An id not in divideList
     * returns "".
     */
    private String getArrowState(String groupId) {
        String state = "";
        for (int i = 0; i < divideList.size(); i++) {
            if (groupId.replace("pp", "").equals(divideList.get(i).getDivideId())) {
                if (i == 0) {
                    state = "no";
                } else if (i == 1 && i == divideList.size() - 1) {
                    state = "no";
                } else if (i == 1 && i < divideList.size() - 1) {
                    state = "right";  //向下
                } else if (i > 1 && i == divideList.size() - 1) {
                    state = "left";   //向上
                } else if (i > 1 && i < divideList.size() - 1) {
                    state = "all";
                }
            }
        }
        LogUtil.debug("smack====GroupSettingItemItemBean====" + groupId + "---" + state + "---");
        return state;
    }

    /**
     * 加载分组列表
     */
    private void loadGroups(List<GroupsBean.ListBeanXX> lists) {
        // Added first, so the add-group row sits at index 0, which is where onSwipeFlags and
        // submitGroups (which starts at 1) expect it.
        defaultItem = new GroupsBean.ListBeanXX.ListBeanX();
        defaultItem.setGroupId("2ff");
        displayList.add(defaultItem);
        for (int i = 0; i < lists.size(); i++) {
            GroupsBean.ListBeanXX.ListBeanX item = new GroupsBean.ListBeanXX.ListBeanX();
            // Title rows are new beans marked with the group id plus "pp"; only the group's name
            // is copied into them.
            item.setGroupId(lists.get(i).getDivideId() + "pp");
            item.setChineseName(lists.get(i).getChineseName());
            displayList.add(item); //加标题
            // divideList gets the source group in the same order as its title row.
            divideList.add(lists.get(i));
            for (int j = 0; j < lists.get(i).getList().size(); j++) {
                GroupsBean.ListBeanXX.ListBeanX obj = lists.get(i).getList().get(j);
                // The member beans from the argument are reused and stamped with their bare group
                // id, which is how getItemViewType and the move methods tell members from titles.
                // Example: groups 1 [a, b] and 7 [c] give rows "2ff", "1pp", a(1), b(1), "7pp",
                // c(7).
                obj.setGroupId(lists.get(i).getDivideId());
                displayList.add(obj);
            }
        }
        // The adapter switches from its empty starting list to displayList here.
        adapter.setItems(displayList);
        adapter.notifyDataSetChanged();
    }

    private void moveToGroupEnd(final int position) {
        //移动到未默认分组
        if (displayList != null && displayList.size() > 0) {
            // Moves the member at position to the end of the group with id "1", one adjacent swap
            // at a time. It then gives the member the id of the row above it.
            int endPosition = 0;
            for (int m = 0; m < displayList.size(); m++) {
                // The last row with id exactly "1", or the "1pp" title when the group is empty,
                // sets endPosition.
                if (TextUtils.equals(displayList.get(m).getGroupId(), "1") || TextUtils.equals(displayList.get(m).getGroupId(), "1pp")) {
                    endPosition = m + 1;
                }
            }
            // Example: in rows "2ff", "1pp", a(1), "7pp", c(7), with c at 4, endPosition is 3. One
            // downward-index swap gives "2ff", "1pp", a, c, "7pp", and c takes "1" from a. When
            // position is smaller than endPosition, the swaps run the other way, so the item still
            // ends at endPosition.
            if (position < endPosition) {
                for (int n = position; n < endPosition; n++) {
                    Collections.swap(displayList, n, n + 1); //对list中值交换位置
                }
            } else {
                for (int n = position; n > endPosition; n--) {
                    Collections.swap(displayList, n, n - 1); //对list中值交换位置
                }
            }
            // Taken from the row above, so a member landing after a "1" member or the "1pp" title
            // gets "1". That also hides its delete button when the row is rebound.
            displayList.get(endPosition).setGroupId(displayList.get(endPosition - 1).getGroupId().replace("pp", ""));
            // Only the moved row and its changed id are announced; the rows it passed shift as
            // part of the move.
            adapter.notifyItemMoved(position, endPosition);  // 调用RecyclerView的notifyItemMoved(int, int)方法交换位置。
            adapter.notifyItemChanged(endPosition);
        }
    }

    /**
     * 新增分组
     */
    private void addGroup(String groupName) {
        // A new title goes to the end of both displayList and divideList. The new group therefore
        // starts empty as the last group, and its arrows come from its last index.
        newGroupSuffix = newGroupSuffix + "a";
        GroupsBean.ListBeanXX.ListBeanX groupTitleItem = new GroupsBean.ListBeanXX.ListBeanX();
        groupTitleItem.setChineseName(groupName);
        groupTitleItem.setGroupId(newGroupSuffix + "pp");
        displayList.add(groupTitleItem);
        GroupsBean.ListBeanXX info = new GroupsBean.ListBeanXX();
        info.setDivideId(newGroupSuffix);
        divideList.add(info);
        // A full refresh is used because adding a last group changes the previous last title from
        // up-only to both arrows.
        adapter.notifyDataSetChanged();
        ToastUtil.show(context, "添加成功");
    }

    /**
     * 新建组并移动item
     */
    private void createGroupWithItem(String groupName, int position) {
        // Shares newGroupSuffix with addGroup, so ids stay distinct whichever way a group is
        // created.
        newGroupSuffix = newGroupSuffix + "a";
        GroupsBean.ListBeanXX.ListBeanX groupTitleItem = new GroupsBean.ListBeanXX.ListBeanX();
        groupTitleItem.setChineseName(groupName);
        groupTitleItem.setGroupId(newGroupSuffix + "pp");
        displayList.add(groupTitleItem);
        GroupsBean.ListBeanXX info = new GroupsBean.ListBeanXX();
        info.setDivideId(newGroupSuffix);
        divideList.add(info);
        GroupsBean.ListBeanXX.ListBeanX listBeanX = displayList.get(position);
        listBeanX.setGroupId(newGroupSuffix);
        // The member is appended after the new title before its old slot is removed. Appending
        // goes to the end, so position still points at the old slot. Example: in "2ff", "1pp", a,
        // "7pp", c with c at 4 and suffix "a", the list becomes "2ff", "1pp", a, "7pp", "app", c,
        // and c's id is now "a".
        displayList.add(listBeanX);
        displayList.remove(position);
        adapter.notifyDataSetChanged();
    }

    /**
     * 删除分组
     */
    private void removeGroup(String groupId) {
        // Dissolves the group whose title id is groupId, such as "7pp". Its title and members are
        // cut out, and the members are re-inserted at the end of the group with id "1".
        int titlePosition = 0;
        int groupTitlePosition = 0;
        int groupTitleLastPosition = 0;
        //移动到未默认分组
        if (displayList != null && displayList.size() > 0) {
            List<GroupsBean.ListBeanXX.ListBeanX> removeList = new ArrayList<>();   //需要移动的item
            for (int m = 0; m < displayList.size(); m++) {
                if (TextUtils.equals(displayList.get(m).getGroupId(), "1") || TextUtils.equals(displayList.get(m).getGroupId(), "1pp")) {
                    //找到基本分组所在的位置
                    titlePosition = m + 1;
                }
                if (TextUtils.equals(displayList.get(m).getGroupId(), groupId)) {
                    //找到分组所在的位置
                    groupTitlePosition = m;
                    groupTitleLastPosition = m;
                }
                // A member's new id comes from the last "1" row seen so far in this pass. This
                // needs the "1" group to come before the removed group in the list.
                if (TextUtils.equals(displayList.get(m).getGroupId(), groupId.replace("pp", ""))) {
                    //找到分组子items所在的位置
                    displayList.get(m).setGroupId(displayList.get(titlePosition - 1).getGroupId().replace("pp", ""));
                    // Members are collected in list order, so they keep their relative order when
                    // re-inserted.
                    removeList.add(displayList.get(m));
                    groupTitleLastPosition = m;
                }
            }
            //删除分组以及组内成员
            for (int n = groupTitleLastPosition; n >= groupTitlePosition; n--) {
                // Removed from the end backwards so each index still points at the intended row.
                // The range expects the members to follow their title without gaps.
                displayList.remove(n);
            }
            //移动组内成员到基本分组下
            for (int k = 0; k < removeList.size(); k++) {
                // titlePosition was found before the removal and the removed rows lie after it, so
                // it still marks the end of group 1. Example: "2ff", "1pp", a, "7pp", c, d with
                // groupId "7pp": titlePosition is 3, rows 3 to 5 are removed, and c and d are
                // inserted at 3 and 4 with id "1".
                displayList.add(k + titlePosition, removeList.get(k));
            }
            //删除分割的list中的值
            for (int m = 0; m < divideList.size(); m++) {
                // Drops the group from divideList so later arrow states and moves skip it; only
                // the first matching entry is removed.
                if (divideList.get(m).getDivideId().equals(groupId.replace("pp", ""))) {
                    divideList.remove(m);
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void moveItemToGroup(String groupId, int position) {
        if (displayList != null && displayList.size() > 0) {
            // Removes the member first and then searches the shortened list, so the found index
            // and the insert at k + 1 both refer to the list without it.
            GroupsBean.ListBeanXX.ListBeanX item = displayList.get(position);
            // This local shadows the field of the same name, so the pending drag target is left
            // alone.
            int targetPosition = 0;
            displayList.remove(position);    //先删除再添加
            for (int k = 0; k < displayList.size(); k++) {
                if (TextUtils.equals(displayList.get(k).getGroupId(), groupId)) {
                    //找到目标分组标题所在的位置
                    targetPosition = k + 1;
                    // The member is inserted right after the first matching row; when that row is
                    // a title, the member becomes the top of the group.
                    item.setGroupId(displayList.get(k).getGroupId().replace("pp", ""));
                    displayList.add(k + 1, item);
                    break;
                }
            }
            // Removal and insertion are reported separately, with the old index and the index in
            // the list after both changes.
            adapter.notifyItemRemoved(position);
            adapter.notifyItemInserted(targetPosition);
        }
    }

    private void moveGroup(String groupId, String status) {
        //移动分组的位置
        if (displayList != null && displayList.size() > 0) {
            // Swaps the group with title id groupId and a neighbouring group: "up" moves it before
            // the previous group, "down" moves it after the next one. A single pass collects the
            // title and its members in removeList and finds the neighbour.
            List<GroupsBean.ListBeanXX.ListBeanX> removeList = new ArrayList<>();   //需要移动的item
            int groupTitlePosition = 0;
            int groupTitleLastPosition = 0;
            int targetGroupTitlePosition = 0;
            String targetGroupId = "";
            for (int m = 0; m < displayList.size(); m++) {
                if (TextUtils.equals(displayList.get(m).getGroupId(), groupId)) {
                    //找到分组所在的位置
                    groupTitlePosition = m;
                    groupTitleLastPosition = m;
                    removeList.add(displayList.get(m));
                }
                if (TextUtils.equals(displayList.get(m).getGroupId(), groupId.replace("pp", ""))) {
                    //找到分组子items所在的位置
                    groupTitleLastPosition = m;
                    removeList.add(displayList.get(m));
                }
                if (displayList.get(m).getGroupId().endsWith("pp")) {
                    // groupTitlePosition is set earlier in the same iteration, at the group's own
                    // title. This check therefore keeps the last title seen before the moving
                    // group, which is the group above.
                    if (groupTitlePosition == 0 && TextUtils.equals(status, "up")) {  //筛选目标id
                        targetGroupId = displayList.get(m).getGroupId();
                        targetGroupTitlePosition = m;
                    }
                }
                // For "down", the row right after the group's last member is the next title. Its
                // id without "pp" is stored, and the second check then moves
                // targetGroupTitlePosition to that group's last member. m != 1 skips the match
                // that would otherwise occur before the group is found, while
                // groupTitleLastPosition is still 0.
                if (TextUtils.equals(status, "down")) {
                    //目标id
                    if (m != 1 && m == groupTitleLastPosition + 1) {
                        targetGroupId = displayList.get(m).getGroupId().replace("pp", "");
                        targetGroupTitlePosition = m;
                    }
                    if (TextUtils.equals(displayList.get(m).getGroupId(), targetGroupId)) {
                        targetGroupTitlePosition = m;
                    }
                }
            }
            LogUtil.debug("smack====GroupSettingItemItemBean====" + groupTitlePosition + "---" + groupTitleLastPosition + "---" + targetGroupTitlePosition);
            //删除list中的值
            if (TextUtils.equals(status, "up")) {
                // Up: the group is cut out first and then inserted at the previous title's index,
                // which is unchanged because it lies before the cut. Example: "2ff", "1pp", a,
                // "7pp", c, "8pp", d with "8pp" going up: the target is 3, rows 6 and 5 are
                // removed, giving "2ff", "1pp", a, "8pp", d, "7pp", c.
                for (int n = groupTitleLastPosition; n >= groupTitlePosition; n--) {
                    displayList.remove(n);
                }
                //最后添加
                for (int k = 0; k < removeList.size(); k++) {
                    displayList.add(k + targetGroupTitlePosition, removeList.get(k));
                }
            } else {
                //先添加
                for (int k = 0; k < removeList.size(); k++) {
                    // Down: the group is inserted after the next group's last member before the
                    // old rows are cut, and the cut indices lie before the insert, so they stay
                    // valid. Example: "2ff", "1pp", a, "7pp", c, "8pp", d with "7pp" going down:
                    // the target is 6, "7pp" and c go to 7 and 8, then rows 4 and 3 are removed,
                    // giving "2ff", "1pp", a, "8pp", d, "7pp", c.
                    displayList.add(k + targetGroupTitlePosition + 1, removeList.get(k));
                }
                //再删除
                for (int n = groupTitleLastPosition; n >= groupTitlePosition; n--) {
                    displayList.remove(n);
                }
            }
            //移动分割的list中的值
            int groupPosition = 0;
            // Shadows the drag field as well; it holds the neighbour's index in divideList.
            int targetPosition = 0;
            // Finds both groups' indexes in divideList and swaps them, which keeps its order equal
            // to the title order that getArrowState reads after the refresh. Ids are compared
            // without "pp" on both sides because targetGroupId keeps "pp" for "up" but not for
            // "down".
            for (int m = 0; m < divideList.size(); m++) {
                if (TextUtils.equals(groupId.replace("pp", ""), divideList.get(m).getDivideId().replace("pp", ""))) {
                    //找到分组所在的位置
                    groupPosition = m;
                } else if (TextUtils.equals(targetGroupId.replace("pp", ""), divideList.get(m).getDivideId().replace("pp", ""))) {
                    //找到目标分组所在的位置
                    targetPosition = m;
                }
            }

            //对list中值交换位置
            Collections.swap(divideList, groupPosition, targetPosition);

        }
        adapter.notifyDataSetChanged();

    }

    /**
     * Posts the three joined strings built by submitGroups, together with the current user's
     * employee number; the Func entry names the server operation.
     */
    private void saveGroups(String groupIds, String groupNames, String empNoMember) {


        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("Func", "聊天业务-Muc-SaveWorkGroupDivide");//方法名称

        params.put("EmpNo", CurrentUser.getEmpNo());
        params.put("DivideId", groupIds);
        params.put("DivideName", groupNames);
        params.put("RoomIdMember", empNoMember);

        NetworkClient.builder().params(params)
                .apiKey("ffff-1629343879569-10195227226-0885")
                .loader(true)//加载动画
                .success(new NetSuccessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            // The response is decrypted before parsing. A decrypt or parse error
                            // is only printed, and the screen stays open with no message.
                            String json = CryptoUtil.decrypt(response);
                            CommonResult result = JSON.parseObject(json, CommonResult.class);
                            // Only an IsOK of "1" counts as saved; any other value leaves the
                            // fragment open without notice.
                            if (TextUtils.equals(result.getIsOK(), "1")) {
                                //通过事件总线发送编辑完成事件
                                MessageEvent event = new MessageEvent("Editfinish");
                                // Tells any subscriber on the default EventBus that editing
                                // finished; the fragment is popped only after this post.
                                EventBus.getDefault().post(event);

                                pop();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).exception(new ExceptionCallback() {
            @Override
            public void onException() {
                // Transport errors show the generic server_error text. Failures reported with a
                // code show the server's own message instead.
                ToastUtil.show(context, DallasApp.getContext().getString(R.string.server_error));
            }
        }).failure(new FailureCallback() {
            @Override
            public void onFailure(int code, String message) {
                ToastUtil.show(context, message);
            }
        }).build().post();
    }

    /**
     * Turns displayList into the saved form, in title order: group ids joined by commas, group
     * names joined by commas, and member roomids joined by commas within a group and by "|"
     * between groups. It first clears focus in the list, so a title still being edited loses focus
     * and its focus listener copies the typed name into displayList before names are read.
     */
    private void submitGroups() {
        //提交保存分组的结果
        recyclerView.clearFocus();
        if (displayList != null && displayList.size() > 0) {
            String groupIds = "";
            String groupNames = "";
            String empNoMember = "";
            // Starts at 1 to skip the add-group row.
            for (int i = 1; i < displayList.size(); i++) {
                if (displayList.get(i).getGroupId().endsWith("pp")) {
                    // Groups created on this screen have ids starting with "a" (see
                    // newGroupSuffix) and are sent as 0.
                    if (displayList.get(i).getGroupId().startsWith("a")) {
                        groupIds = groupIds + "0" + ",";
                    } else {
                        groupIds = groupIds + displayList.get(i).getGroupId().replace("pp", "") + ",";
                    }
                    groupNames = groupNames + displayList.get(i).getChineseName() + ",";
                    // Each title closes the previous group: the trailing comma is dropped and a
                    // "|" is added. When nothing has been collected yet, a "|" is still added for
                    // any title after row 1, so an empty group keeps its slot. Example: "1pp",
                    // a(r1), b(r2), "7pp", "app", c(r3) gives ids "1,7,0" and members "r1,r2||r3".
                    if (!TextUtils.isEmpty(empNoMember)) {
                        if (empNoMember.endsWith(",")) {
                            empNoMember = empNoMember.substring(0, empNoMember.length() - 1);
                        }
                        empNoMember = empNoMember + "|";
                    } else {
                        if (i > 1) {
                            empNoMember = empNoMember + "|";
                        }
                    }
                } else {
                    // Members contribute getRoomid(), not their names; their group is implied by
                    // the title above them.
                    empNoMember = empNoMember + displayList.get(i).getRoomid() + ",";
                }
            }
            // Each trailing comma is trimmed once. An empty last group leaves a trailing "|",
            // which is kept so the group count still matches.
            if (groupIds.endsWith(",")) {
                groupIds = groupIds.substring(0, groupIds.length() - 1);
            }
            if (groupNames.endsWith(",")) {
                groupNames = groupNames.substring(0, groupNames.length() - 1);
            }
            if (empNoMember.endsWith(",")) {
                empNoMember = empNoMember.substring(0, empNoMember.length() - 1);
            }
            // The strings are logged after the request starts; the save result arrives later in
            // saveGroups' callbacks.
            saveGroups(groupIds, groupNames, empNoMember);
            LogUtil.debug("smack=====groupIds==========" + groupIds);
            LogUtil.debug("smack=====groupNames==========" + groupNames);
            LogUtil.debug("smack=====empNoMember==========" + empNoMember);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Close asks first. Confirming saves, and the fragment pops only on a successful save;
        // cancelling pops without saving.
        if (id == R.id.tv_close) {
            //退出确认弹窗
            final ExitConfirmDialog dialog = new ExitConfirmDialog(context);
            dialog.setListener(new ExitConfirmDialog.ExitConfirmListener() {
                @Override
                public void onConfirm() {
                    submitGroups();
                }

                @Override
                public void onCancel() {
                    pop();
                }
            });
            dialog.show();
        } else if (id == R.id.tv_agree) {
            // The confirm button saves directly; the fragment closes only when the server reports
            // success.
            submitGroups();
        } else if (id == R.id.ly_add_group) {
            //添加群组
            AddGroupDialog groupDialog = new AddGroupDialog(context, roomId, "0");
            // The add-group row in the list opens the same dialog from onBindViewHolder; either
            // way the name goes to addGroup.
            groupDialog.setListener(new AddGroupDialog.AddGroupListener() {
                @Override
                public void onAddGroup(String groupName) {
                    addGroup(groupName);
                }

                @Override
                public void onCancel() {

                }
            });
            groupDialog.show();
        }
    }

    /**
     * Binds rows by the type getItemViewType derives from each id. Typed title names are kept in
     * savedTexts until a focus change copies them into displayList.
     */
    class GroupsEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<GroupsBean.ListBeanXX.ListBeanX> items;
        /**
         * Latest text typed into a title, keyed by the adapter position that had focus when it was
         * typed.
         */
        private SparseArray<String> savedTexts = new SparseArray<>();
        /**
         * One watcher shared by every title EditText. It is attached while a title row is on
         * screen and removed when the row leaves, and it writes under focusedPosition rather than
         * under the row's own position.
         */
        private TextWatcher textWatcher;
        private InputMethodManager inputMethodManager;
        /**
         * Position of the title that last gained focus, -1 before any. It is used to give focus
         * and the cursor back when that row scrolls in again.
         */
        int focusedPosition = -1;

        public GroupsEditAdapter(List<GroupsBean.ListBeanXX.ListBeanX> items) {
            this.items = items;
            inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The watcher acts only after each change and stores the full current text, so
            // savedTexts holds the latest version rather than deltas.
            textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    Log.e("tag", "index=" + focusedPosition + ",save=" + editable.toString());
                    savedTexts.put(focusedPosition, editable.toString());
                }
            };
        }

        /**
         * Replaces the list reference without notifying; the caller follows with
         * notifyDataSetChanged, as loadGroups does.
         */
        public void setItems(List<GroupsBean.ListBeanXX.ListBeanX> items) {
            this.items = items;
        }

        class GroupTitleViewHolder extends RecyclerView.ViewHolder {
            EditText editText;
            ImageView upArrow;
            ImageView downArrow;
            RelativeLayout lookMoreLayout;
            ImageView iconView;
            ImageView clearView;
            int lastPosition = -1;

            public GroupTitleViewHolder(View itemView) {
                super(itemView);
                editText = itemView.findViewById(R.id.edt_chuDeptName);
                upArrow = itemView.findViewById(R.id.img_up_arrow);
                downArrow = itemView.findViewById(R.id.img_down_arrow);
                lookMoreLayout = itemView.findViewById(R.id.ll_lookMore);
                iconView = itemView.findViewById(R.id.img_icon);
                clearView = itemView.findViewById(R.id.img_edittext_close);
            }
        }

        class GroupItemViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            TextView nickNameView;
            RoundCornerImageView photoView;
            ImageView deleteView;
            LinearLayout itemLayout;
            TextView englishNameView;

            public GroupItemViewHolder(View itemView) {
                super(itemView);
                itemLayout = itemView.findViewById(R.id.ly_parent);
                nameView = itemView.findViewById(R.id.tv_name);
                photoView = itemView.findViewById(R.id.iv_photo);
                nickNameView = itemView.findViewById(R.id.tv_nick_name);
                deleteView = itemView.findViewById(R.id.img_delete);
                englishNameView = itemView.findViewById(R.id.tv_en_name);
            }
        }

        class AddGroupViewHolder extends RecyclerView.ViewHolder {
            LinearLayout addGroupLayout;
            TextView deptNameView;
            ImageView photoView;
            TextView nameView;
            TextView englishNameView;

            public AddGroupViewHolder(View itemView) {
                super(itemView);
                addGroupLayout = itemView.findViewById(R.id.ly_add_group);
                deptNameView = itemView.findViewById(R.id.tx_chuDeptName);
                photoView = itemView.findViewById(R.id.iv_photo);
                nameView = itemView.findViewById(R.id.tv_name);
                englishNameView = itemView.findViewById(R.id.tv_en_name);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // Types 1 and 3 share the member layout. They differ only in onBindViewHolder, where a
            // member with id "1" has no delete button.
            RecyclerView.ViewHolder returnVh = null;
            if (viewType == 0) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.f_item_groups_edit_title, viewGroup, false);
                returnVh = new GroupTitleViewHolder(view);
            } else if (viewType == 1) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_groups_edit, viewGroup, false);
                returnVh = new GroupItemViewHolder(view);
            } else if (viewType == 2) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.groups_edit_title_item_fragment, viewGroup, false);
                returnVh = new AddGroupViewHolder(view);
            } else if (viewType == 3) {
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_groups_edit, viewGroup, false);
                returnVh = new GroupItemViewHolder(view);
            }
            return returnVh;
        }

        @Override
        public int getItemViewType(int position) {
            // The type check order matters: titles and the add-group row are tested by suffix
            // before the "1" test, so a title such as "1pp" is type 0. Only a member with id
            // "1" is type 3.
            if (items.get(position).getGroupId().endsWith("pp")) {
                return 0;
            } else if (items.get(position).getGroupId().endsWith("ff")) {
                return 2;
            } else if (items.get(position).getGroupId().equals("1")) {
                return 3;  //默认分组的成员
            } else {
                return 1;
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            GroupsBean.ListBeanXX.ListBeanX item = items.get(position);
            // The add-group row opens AddGroupDialog; a confirmed name goes to addGroup, which
            // appends an empty group at the end.
            if (holder instanceof AddGroupViewHolder) {
                ((AddGroupViewHolder) holder).addGroupLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //添加群组
                        AddGroupDialog groupDialog = new AddGroupDialog(context, roomId, "0");
                        groupDialog.setListener(new AddGroupDialog.AddGroupListener() {
                            @Override
                            public void onAddGroup(String groupName) {
                                addGroup(groupName);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        groupDialog.show();
                    }
                });
            } else if (holder instanceof GroupTitleViewHolder) {
                GroupTitleViewHolder holder1 = (GroupTitleViewHolder) holder;
                // The filter is applied on every bind, so a space typed as a single character
                // never reaches the name.
                setNoSpaceFilter(holder1.editText);
                holder1.editText.setText(item.getChineseName());
                // The "1pp" title can't be renamed or deleted: its text is disabled and its delete
                // icon gets no click listener.
                if (item.getGroupId().equals("1pp")) {
                    holder1.editText.setEnabled(false);
                    holder1.iconView.setBackgroundResource(R.mipmap.group_delete_no);
                    holder1.iconView.setOnClickListener(null);
                } else {
                    holder1.iconView.setBackgroundResource(R.mipmap.group_delete_default);
                    holder1.editText.setEnabled(true);
                    holder1.clearView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder1.editText.setText("");
                        }
                    });
                    // Records which title has focus, so the shared watcher files typed text under
                    // this row. On any focus change it copies the saved text into displayList,
                    // which is how a rename reaches submitGroups.
                    holder1.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                // 此处为得到焦点时的处理内容
                                focusedPosition = position;
                            } else {
                                // 此处为失去焦点时的处理内容
                                holder1.clearView.setVisibility(View.GONE);  //隐藏清空按钮
                            }
                            // This runs on both gain and loss of focus. It copies the saved text
                            // for this position, unless nothing was typed since binding.
                            if (savedTexts.get(position) != null) {
                                displayList.get(position).setChineseName(savedTexts.get(position));
                            }
                        }
                    });
                    holder1.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            boolean handled = false;
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                //隐藏键盘
                                InputMethodManager inputN = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (inputN.isActive()) {
                                    inputN.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                                }
                                // Clearing focus after Done fires the focus listener above, which
                                // stores the new name in displayList.
                                v.clearFocus();
                                handled = true;
                            }
                            return handled;
                        }
                    });
                    holder1.iconView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //提示消息弹窗
                            MoveMembersPopupWindow popupWindow = new MoveMembersPopupWindow(activity);
                            popupWindow.setMessage("组内成员移至未默认分组");
                            popupWindow.setListener(new MoveMembersPopupWindow.MoveMembersListener() {
                                @Override
                                public void onConfirm(boolean isConfirmed) {
                                    if (isConfirmed) {
                                        // Runs only after the popup confirms. item is the bound
                                        // title, so its "pp" id selects the group to dissolve into
                                        // group 1.
                                        removeGroup(item.getGroupId());
                                    }
                                }
                            });
                            // Lets the popup take keyboard input and resize with it; it is shown
                            // at the bottom of the fragment's parent layout.
                            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                            popupWindow.showAtLocation(parentLayout, Gravity.BOTTOM, 0, 0);

                        }
                    });
                }
                // Arrow visibility comes from the group's index in divideList. When getArrowState
                // returns "", no branch matches and the recycled row keeps its earlier visibility.
                if (TextUtils.equals(getArrowState(displayList.get(position).getGroupId()), "no")) {
                    holder1.upArrow.setVisibility(View.GONE);
                    holder1.downArrow.setVisibility(View.GONE);
                } else if (TextUtils.equals(getArrowState(displayList.get(position).getGroupId()), "left")) {
                    holder1.upArrow.setVisibility(View.VISIBLE);
                    holder1.downArrow.setVisibility(View.GONE);
                } else if (TextUtils.equals(getArrowState(displayList.get(position).getGroupId()), "right")) {
                    holder1.upArrow.setVisibility(View.GONE);
                    holder1.downArrow.setVisibility(View.VISIBLE);
                } else if (TextUtils.equals(getArrowState(displayList.get(position).getGroupId()), "all")) {
                    holder1.upArrow.setVisibility(View.VISIBLE);
                    holder1.downArrow.setVisibility(View.VISIBLE);
                }
                // Clicks pass the bound item's title id, so moveGroup finds the group by id rather
                // than by this possibly stale position.
                holder1.upArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moveGroup(item.getGroupId(), "up");
                    }
                });
                holder1.downArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moveGroup(item.getGroupId(), "down");
                    }
                });
            } else if (holder instanceof GroupItemViewHolder) {
                GroupItemViewHolder holder1 = (GroupItemViewHolder) holder;
                // A cached image file named after the row's name is used first; without it, a
                // combined avatar is built from the row's own member list.
                Bitmap bitmap = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + item.getName());
                if (bitmap == null) {
                    List<GroupsBean.ListBeanXX.ListBeanX.ListBean> list = item.getList();
                    // The row's name is passed as the combined image's tag.
                    loadCombinedAvatar(item.getList(), holder1.photoView, item.getName());
                } else {
                    Glide.with(context)
                            .load(bitmap)
                            .into(holder1.photoView);
                }

                // The name's language follows the user's setting. FollowSystem joins the locale's
                // language and country, so Taiwan Chinese gives "zhTW" and US English gives
                // "enUS". Any other locale or setting shows the Chinese name.
                if (CurrentUser.getLanguage().equals("English")) {
                    holder1.nameView.setText(item.getNaturalname());
                } else if (CurrentUser.getLanguage().equals("TraditionalChinese")) {
                    holder1.nameView.setText(item.getTraditionalName());
                } else if (CurrentUser.getLanguage().equals("SimplifiedChinese")) {
                    holder1.nameView.setText(item.getChineseName());
                } else if (CurrentUser.getLanguage().equals("FollowSystem")) {
                    String currentLanguage = context.getResources().getConfiguration().locale.getLanguage() + context.getResources().getConfiguration().locale.getCountry();
                    if (TextUtils.equals(currentLanguage, "zhCN")) {
                        holder1.nameView.setText(item.getChineseName());
                    } else if (TextUtils.equals(currentLanguage, "zhTW")) {
                        holder1.nameView.setText(item.getTraditionalName());
                    } else if (TextUtils.equals(currentLanguage, "enUS")) {
                        holder1.nameView.setText(item.getNaturalname());
                    } else {
                        holder1.nameView.setText(item.getChineseName());
                    }
                } else {
                    holder1.nameView.setText(item.getChineseName());
                }
                // Members of the group with id "1" have no delete button. For the others
                // it sends the member back to the default group.
                if (item.getGroupId().equals("1")) {
                    // INVISIBLE keeps the button's space in the row while hiding it and dropping
                    // its click action.
                    holder1.deleteView.setVisibility(View.INVISIBLE);
                    holder1.deleteView.setOnClickListener(null);
                } else {
                    holder1.deleteView.setVisibility(View.VISIBLE);
                    holder1.deleteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // indexOf finds the member's current row, because drags and moves may
                            // have shifted it since this row was bound.
                            moveToGroupEnd(displayList.indexOf(item));
                        }
                    });
                }
            }


        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            Log.e("tag", "隐藏item=" + holder.getAdapterPosition());
            if (holder instanceof GroupTitleViewHolder) {
                GroupTitleViewHolder holder1 = (GroupTitleViewHolder) holder;
                // Detached title rows stop feeding the shared watcher, so only on-screen titles
                // report edits into savedTexts.
                holder1.editText.removeTextChangedListener(textWatcher);
                holder1.editText.clearFocus();
                // If the focused title scrolls out, the keyboard is hidden. focusedPosition is
                // kept so onViewAttachedToWindow can give focus back.
                if (focusedPosition == holder.getAdapterPosition()) {
                    inputMethodManager.hideSoftInputFromWindow(((GroupTitleViewHolder) holder).editText.getWindowToken(), 0);
                }
            }
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            Log.e("tag", "显示item=" + holder.getAdapterPosition());
            if (holder instanceof GroupTitleViewHolder) {
                GroupTitleViewHolder holder1 = (GroupTitleViewHolder) holder;
                holder1.editText.addTextChangedListener(textWatcher);
                // When it returns to the screen, the title that had focus gets it back with the
                // cursor at the end of its text.
                if (focusedPosition == holder.getAdapterPosition()) {
                    holder1.editText.requestFocus();
                    holder1.editText.setSelection(holder1.editText.getText().length());
                }
            }
        }

        @Override
        public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        }

        @Override
        public int getItemCount() {
            // Counts the current list reference: the starting empty list until loadGroups sets
            // displayList.
            return items.size();
        }
    }

    /**
     * Builds one image from up to nine member avatars, stored in the avatar dir under each
     * member's lowercase employee number. Any missing file starts a download of that one avatar
     * and ends this pass. downloadAvatar calls back here after saving, so avatars are fetched one
     * per pass until all are on disk. Example: with four members and the second one missing, the
     * first pass downloads it and the second pass builds the image. The roomId parameter shadows
     * the field and holds the row's name.
     */
    private void loadCombinedAvatar(final List<GroupsBean.ListBeanXX.ListBeanX.ListBean> links, ImageView photoIv, String roomId) {
        // With nine or more members, only the first nine are used.
        if (links.size() >= 9) {
            List<UrlsBean> bitmaps = new ArrayList<>();
            for (int i = 0; i < 9; i++) {
                Bitmap bitmap = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + links.get(i).getEmpNo().toLowerCase());
                if (bitmap == null) {
                    downloadAvatar(links, links.get(i).getEmpNo(), photoIv, roomId);
                    break;
                } else {
                    bitmaps.add(new UrlsBean(i, PathUtil.getAvatarDir() + "/" + links.get(i).getEmpNo().toLowerCase()));
                }
            }
            // The image is built only when all nine files decoded. After an early stop the list is
            // shorter and nothing is drawn on this pass.
            if (bitmaps.size() == 9) {
                Bitmap[] strs = new Bitmap[9];
                for (int m = 0; m < bitmaps.size(); m++) {
                    // getNum() puts each bitmap in its member's slot; the files are decoded a
                    // second time here.
                    strs[bitmaps.get(m).getNum()] = BitmapFactory.decodeFile(bitmaps.get(m).getUrl());
                    LogUtil.debug("smack======strs============" + bitmaps.get(m).getUrl());

                }
                // WechatLayoutManager arranges the tiles. Size 45, gap 2, the grey gap colour and
                // the friends_group_list placeholder are passed as they are, and the tag comes
                // from the roomId argument.
                CombineBitmap.init(context)
                        .setLayoutManager(new com.othershe.combinebitmap.layout.WechatLayoutManager())
                        .setSize(45)
                        .setGap(2)
                        .setGapColor(Color.parseColor("#C9C9C9"))
                        .setPlaceholder(R.drawable.friends_group_list)
                        .setBitmaps(strs)
                        .setImageView(photoIv)
                        .setTag(roomId)
                        .build();
            }
        } else {
            List<UrlsBean> mDrawables = new ArrayList<>();
            for (int i = 0; i < links.size(); i++) {
                Bitmap bitmap = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + links.get(i).getEmpNo().toLowerCase());
                if (bitmap == null) {
                    downloadAvatar(links, links.get(i).getEmpNo(), photoIv, roomId);
                    break;
                } else {
                    mDrawables.add(new UrlsBean(i, PathUtil.getAvatarDir() + "/" + links.get(i).getEmpNo().toLowerCase()));
                }
            }
            // Fewer than nine: every member must have a file. An empty member list also passes
            // this check and gives a zero-length array.
            if (mDrawables.size() == links.size()) {
                Bitmap[] strs = new Bitmap[links.size()];
                for (int m = 0; m < links.size(); m++) {
                    strs[mDrawables.get(m).getNum()] = BitmapFactory.decodeFile(mDrawables.get(m).getUrl());
                }
                CombineBitmap.init(context)
                        .setLayoutManager(new com.othershe.combinebitmap.layout.WechatLayoutManager())
                        .setSize(45)
                        .setGap(2)
                        .setGapColor(Color.parseColor("#C9C9C9"))
                        .setPlaceholder(R.drawable.friends_group_list)
                        .setBitmaps(strs)
                        .setImageView(photoIv)
                        .setTag(roomId)
                        .build();
            }
        }
    }

    /**
     * Fetches one avatar and, once Glide delivers it, saves it and reruns loadCombinedAvatar. If
     * the load never succeeds, onResourceReady is not called and no combined image is drawn.
     */
    private void downloadAvatar(final List<GroupsBean.ListBeanXX.ListBeanX.ListBean> links, final String empNo, final ImageView imgIcon, final String roomId) {
        // The {UserNo} placeholder in the user's avatar URL template is replaced by the encrypted,
        // URL-encoded employee number.
        String url = CurrentUser.getAvatarUrl().replace("{UserNo}", URLEncoder.encode(CryptoUtil.encrypt(empNo)));

        Glide.with(context)
                .asBitmap()
                .load(url)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap,
                                                @Nullable Transition<? super Bitmap> transition) {
                        // Saved under the lowercase number, the same name loadCombinedAvatar
                        // decodes, so the next pass finds the file.
                        AvatarLoader.saveBitmap(bitmap, PathUtil.getAvatarDir() + "/" + empNo.toLowerCase());
                        //在更新图籍后， 重新更新组信息
                        loadCombinedAvatar(links, imgIcon, roomId);
                    }
                });
    }

    /**
     * Glide transform with a 50-pixel corner radius.
     */
    RoundedCorners roundedCorners = new RoundedCorners(50);

    /**
     * Glide options that apply that transform and a 300 by 300 size.
     */
    RequestOptions requestOptions = RequestOptions.bitmapTransform(roundedCorners).override(300, 300);


    /**
     * Replaces the EditText's filters with one that drops an insertion whose whole text is a
     * single space. The full source is compared, so a paste such as "a b" is kept. Returning null
     * leaves the input unchanged.
     */
    public static void setNoSpaceFilter(EditText editText) {
        editText.setFilters(new InputFilter[]{
                new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        if (source.equals(" ")) {
                            return "";
                        }
                        return null;
                    }
                },
        });
    }


}
