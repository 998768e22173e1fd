/*
 * Lets a user reorganise the member groups of one room and sends the result to the server.
 * loadGroups flattens the divides from the arguments into displayItems, one list made of an add
 * row, group headers and members, and GroupAdapter draws that same list. Drags, swipe-menu moves,
 * arrow moves, renames, deletions and new groups all change displayItems and then notify the
 * adapter; group-level edits also change divideList, which holds the group order used for the
 * arrows. A member's group lives in its group id, which is the header id without its "pp" suffix,
 * so several moves rebuild that id from the row above. saveGroups walks the list in display order
 * to build the strings that submitGroups posts, and a successful reply closes the fragment.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.ui.GroupFriendsFragment;
import app.common2.DensityUtils;
import app.config.HorizontalAnimFragment;
import app.core.AppContexts;
import app.crypto.AesCipher;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.image.cache.ImageMemoryCache;
import app.log.DebugLog;
import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.net.callback.StringCallback;
import app.prefs.AppPrefs;
import app.toast.ToastUtils;
import app.util.file.FileUtils2;

import com.zentaria.dallas_core.bean.CommonResult;
import com.zentaria.dallas_core.bean.MessageEvent;
import com.zentaria.dallas_core.ui.view.RoundCornerImageView;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.GroupsBean;
import com.zentaria.dallas_mo.message.bean.GroupsBean.ListBeanXX;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.yanzhenjie.recyclerview.SwipeMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;

@SuppressLint("ValidFragment")
public class GroupSettingFragment extends HorizontalAnimFragment implements View.OnClickListener {

    /**
     * Cached in onViewCreated; the delete popup is built on it.
     */
    private Activity activity;
    Context context;
    SwipeRecyclerView recyclerView;
    TextView titleView, closeView, agreeView;
    LinearLayout parentLayout;
    GroupAdapter adapter;
    int dragPosition; //拖拽目标位置
    GroupsBean groupsBean;
    ListBeanXX.ListBeanX addGroupItem;
    /**
     * Empty list the adapter is built with; loadGroups swaps it for displayItems.
     */
    List<ListBeanXX.ListBeanX> seedItems;
    /**
     * Rows in display order: "2ff" add row at index 0, then each header "Xpp" followed by its
     * members with id "X". Most edits assume a group's rows are contiguous after its header.
     */
    List<ListBeanXX.ListBeanX> displayItems;
    /**
     * One entry per group, in the same order as the headers; getArrowState reads positions from it
     * and moveGroup swaps entries.
     */
    List<GroupsBean.ListBeanXX> divideList;
    String roomId = "";
    /**
     * Grows by one "a" for each group created on this screen, so new groups get the ids "a", "aa",
     * ... and the headers "app", "aapp"; saveGroups sends such ids as "0".
     */
    String lastGroupCode = "";

    @SuppressLint("ValidFragment")
    public GroupSettingFragment(GroupFriendsFragment whoFragment) {
        // The lists exist from construction so the listeners and loadGroups can append to them
        // before any data arrives.
        divideList = new ArrayList<>();
        seedItems = new ArrayList<>();
        displayItems = new ArrayList<>();
    }

    @Override
    public Object getLayoutId() {
        return R.layout.group_setting_fragment;
    }

    /**
     * Needs arguments holding "roomId" and a serialized GroupsBean under "groupFriendsBean";
     * without them the getArguments() and groupsBean calls below throw.
     */
    @Override
    public void onViewCreated(Bundle savedInstanceState, View v) {
        activity = getActivity();
        context = getContext();
        roomId = getArguments().getString("roomId");
        getArguments().getString("roomName");
        groupsBean = (GroupsBean) getArguments().getSerializable("groupFriendsBean");

        recyclerView = findView(R.id.recycler_view);
        titleView = findView(R.id.title);
        closeView = findView(R.id.tv_close);
        agreeView = findView(R.id.tv_agree);
        parentLayout = findView(R.id.ly_parent);
        titleView.setText(getResources().getString(R.string.group_setting_01));

        closeView.setOnClickListener(this);
        agreeView.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter starts on the empty seedItems; loadGroups later points it at displayItems.
        adapter = new GroupAdapter(seedItems);
        recyclerView.setOnItemStateChangedListener(stateChangeListener);
        recyclerView.setOnItemMoveListener(new com.yanzhenjie.recyclerview.touch.OnItemMoveListener() {
            @Override
            public void onItemDismiss(RecyclerView.ViewHolder src) {
                // A swiped row is removed from displayItems by its current adapter position.
                int removePos = src.getAdapterPosition();
                displayItems.remove(removePos);
                adapter.notifyItemRemoved(removePos);
            }

            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                int fromPosition = srcHolder.getAdapterPosition(), toPosition = targetHolder.getAdapterPosition();
                dragPosition = toPosition;
                DebugLog.logErrorDefault("smack=====recyclerView====="+fromPosition+"--"+toPosition);
                // Moves between rows of the same view type always go through; mixed moves, such as
                // a member passing a header, must pass the checks below.
                if (srcHolder.getItemViewType() != targetHolder.getItemViewType()) {
                    // Type 2 is the add row, which neither moves nor gets displaced.
                    if (srcHolder.getItemViewType() == 2 || targetHolder.getItemViewType() == 2) {
                        return false;
                    }
                    // Position 1 holds the first header, so nothing of another type may take its
                    // place.
                    if (toPosition == 1) {
                        return false;
                    }
                    // target exceeds the size only when toPosition lies past the last row; target
                    // equal to the size, the last row, is still allowed.
                    int target = toPosition + 1;
                    if (target >= displayItems.size() && target != displayItems.size()) {
                        return false;
                    }
                }
                // Example: dragging B up over header 5pp turns [add, 1pp, A, 5pp, B] into [add,
                // 1pp, A, B, 5pp]; B's group id is corrected when the drag ends, from the row now
                // above it.
                Collections.swap(displayItems, fromPosition, toPosition);
                adapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }
        });
        // Which rows may be dragged, and in what direction, is decided by the drag flags in
        // itemMoveListener.
        recyclerView.setLongPressDragEnabled(true); // 长按拖拽.
        recyclerView.setOnItemMovementListener(itemMoveListener);
        recyclerView.setSwipeMenuCreator(swipeMenuCreator);
        recyclerView.setOnItemMenuClickListener(new com.yanzhenjie.recyclerview.OnItemMenuClickListener() {
            @Override
            public void onItemClick(com.yanzhenjie.recyclerview.SwipeMenuBridge menuBridge, final int adapterPosition) {
                menuBridge.closeMenu();
                // Acts only for member rows; ids ending in "pp" are headers and "ff" is the add
                // row.
                if (!displayItems.get(adapterPosition).getGroupId().endsWith("pp") && !displayItems.get(adapterPosition).getGroupId().endsWith("ff")) {
                    int menuPosition = menuBridge.getPosition();
                    if (menuPosition == 0) {
                        // The dialog gets the whole list and the member's position; picking a
                        // group calls moveItemToGroup, naming a new one calls createGroupWithItem.
                        GroupSettingDialog2 dialog = new GroupSettingDialog2(context, displayItems, adapterPosition, roomId);
                        dialog.setListener(new GroupSettingDialog2.GroupSettingListener() {
                            @Override
                            public void onGroupChosen(String groupId, String groupName) {
                                moveItemToGroup(groupId, adapterPosition);
                            }

                            @Override
                            public void onGroupAdded(String groupName, String roomId, String position) {
                                createGroupWithItem(groupName, adapterPosition);
                            }

                            @Override
                            public void cancel() {

                            }
                        });
                        dialog.show();

                    }
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // Without divides loadGroups is skipped, so the adapter stays on the empty seedItems.
        if (groupsBean.getList() != null && groupsBean.getList().size() > 0) {
            List<GroupsBean.ListBeanXX> list = groupsBean.getList();
            loadGroups(groupsBean.getList());
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_close) {
            // Closing asks first: confirming saves, cancelling leaves through pop() without
            // sending the edits.
            GroupCloseDialog dialog = new GroupCloseDialog(context);
            dialog.setListener(new GroupCloseDialog.CloseListener() {
                @Override
                public void onConfirm() {
                    saveGroups();
                }

                @Override
                public void cancel() {
                    pop();
                }
            });
            dialog.show();
        } else if (id == R.id.tv_agree) {
            // Saving closes the fragment only after the server accepts, see submitGroups.
            saveGroups();
        } else if (id == R.id.ly_add_group) {
            GroupAddDialog dialog = new GroupAddDialog(context, roomId, "0");
            dialog.setListener(new GroupAddDialog.GroupAddListener() {
                @Override
                public void onConfirm(String groupName) {
                    addGroup(groupName);
                }

                @Override
                public void cancel() {

                }
            });
            dialog.show();
        }
    }

    /**
     * Appends an empty new group at the bottom and gives it a matching divideList entry so the
     * arrow logic knows its place.
     */
    private void addGroup(String groupName) {
        // Example: the first group added here gets "a" and header "app", the second "aa" and
        // "aapp".
        lastGroupCode = lastGroupCode + "a";
        //添加分组
        GroupsBean.ListBeanXX.ListBeanX group = new GroupsBean.ListBeanXX.ListBeanX();
        group.setChineseName(groupName);
        group.setGroupId(lastGroupCode + "pp");
        // Added after every existing row, so the new header becomes the last group.
        displayItems.add(group);

        //添加分组名字界面item
        GroupsBean.ListBeanXX groupItem = new GroupsBean.ListBeanXX();
        groupItem.setDivideId(lastGroupCode);
        divideList.add(groupItem);
        adapter.notifyDataSetChanged();
        ToastUtils.showShort(context, context.getResources().getString(R.string.others_01));
    }

    /**
     * Same as addGroup, then moves the member at adapterPosition into the new group. Example:
     * [add, 1pp, A, B] with B (3) gives [add, 1pp, A, app, B], B's id becoming "a".
     */
    private void createGroupWithItem(String groupName, int adapterPosition) {
        lastGroupCode = lastGroupCode + "a";
        //添加分组
        GroupsBean.ListBeanXX.ListBeanX group = new GroupsBean.ListBeanXX.ListBeanX();
        group.setChineseName(groupName);
        group.setGroupId(lastGroupCode + "pp");
        displayItems.add(group);

        //添加分组名字界面item
        GroupsBean.ListBeanXX groupItem = new GroupsBean.ListBeanXX();
        groupItem.setDivideId(lastGroupCode);
        divideList.add(groupItem);

        ListBeanXX.ListBeanX listBeanX = displayItems.get(adapterPosition);
        listBeanX.setGroupId(lastGroupCode);
        // The member is appended after the new header first and its old index removed afterwards;
        // the old index is below the appended row, so the shift does not touch it.
        displayItems.add(listBeanX);
        displayItems.remove(adapterPosition);

        adapter.notifyDataSetChanged();
    }

    /**
     * Removes the member and reinserts it directly below the first row whose id equals groupId,
     * taking that id without "pp"; e.g. groupId "5pp" makes it the first member of group 5 with id
     * "5".
     */
    private void moveItemToGroup(String groupId, int adapterPosition) {
        if (displayItems != null && displayItems.size() > 0) {
            ListBeanXX.ListBeanX listBeanX = displayItems.get(adapterPosition);
            displayItems.remove(adapterPosition);

            int targetPos = 0;
            for (int i = 0; i < displayItems.size(); i++) {
                //放到目标分组下
                if (TextUtils.equals(displayItems.get(i).getGroupId(), groupId)) {
                    listBeanX.setGroupId(displayItems.get(i).getGroupId().replace("pp", ""));
                    displayItems.add(i + 1, listBeanX);
                    targetPos = i + 1;
                    break;
                }
            }
            // Notifies with the old index and the new index, since the item was removed and then
            // reinserted.
            adapter.notifyItemRemoved(adapterPosition);
            adapter.notifyItemInserted(targetPos);
        }
    }

    /**
     * Glide options for member photos: corners rounded with radius 50 and the image sized to 300
     * by 300 pixels.
     */
    RoundedCorners roundTransform = new RoundedCorners(50);
    RequestOptions imageOptions = RequestOptions.bitmapTransform(roundTransform)
            .override(300, 300);


    /**
     * Draws four row kinds from the items list: headers with an editable name, members, members of
     * group "1", and the add row.
     */
    public class GroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        List<ListBeanXX.ListBeanX> items;
        InputMethodManager inputMethodManager;
        /**
         * Adapter position of the header whose name field last got focus; -1 until one does.
         */
        private int selectedPosition = -1; // 选中的位置
        private TextWatcher nameWatcher;
        //集合保存EditText变化的数据
        private SparseArray<String> editedNames = new SparseArray<>();

        public GroupAdapter(List<ListBeanXX.ListBeanX> items) {
            this.items = items;
            inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // One watcher is shared by every attached header field, so each change is stored under
            // selectedPosition and written straight into that row's name in displayItems.
            nameWatcher = new TextWatcher() { //EditText添加一个内容监听
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @SuppressLint("LongLogTag")
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @SuppressLint("LongLogTag")
                @Override
                public void afterTextChanged(Editable s) {
                    Log.e("smack=====", "index=" + selectedPosition + ",save=" + s.toString());
                    //保存EditText变化的数据
                    editedNames.put(selectedPosition, s.toString());
                    displayItems.get(selectedPosition).setChineseName(editedNames.get(selectedPosition));
                }
            };
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The suffix checks come before the check for "1", so "1pp" is a header (0) and "2ff"
            // the add row (2). A member whose id is exactly "1" is type 3; other members are
            // type 1.
            if (items.get(position).getGroupId().endsWith("pp")) {
                return 0;
            } else if (items.get(position).getGroupId().endsWith("ff")) {
                return 2;
            } else if (items.get(position).getGroupId().equals("1")) {
                return 3;
            }
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.f_item_groups_edit_title, parent, false));
            } else if (viewType == 1) {
                return new GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_groups_edit, parent, false));
            } else if (viewType == 2) {
                return new AddGroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.groups_edit_title_item_fragment, parent, false));
            } else if (viewType == 3) {
                return new GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_groups_edit, parent, false));
            }

            // getItemViewType yields only 0 to 3, so this return is not reached.
            return null;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        }

        //TitleViewHolder在绑定到窗口的时候添加TextWatcher
        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            Log.e("tag", "显示item=" + holder.getAdapterPosition());
            if (holder instanceof TitleViewHolder) {
                ((TitleViewHolder) holder).nameEdit.addTextChangedListener(nameWatcher);
                // Scrolling the header being edited back into view restores its focus and puts the
                // cursor after the text.
                if (selectedPosition == holder.getAdapterPosition()) {
                    ((TitleViewHolder) holder).nameEdit.requestFocus();//设置光标
                    ((TitleViewHolder) holder).nameEdit.setSelection(((TitleViewHolder) holder).nameEdit.getText().length());//设置光标
                }
            }
        }

        //在Item被滚出屏幕后，移除TextWatcher，释放了对EditText的控制
        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            Log.e("tag", "隐藏item=" + holder.getAdapterPosition());
            if (holder instanceof TitleViewHolder) {
                ((TitleViewHolder) holder).nameEdit.removeTextChangedListener(nameWatcher);
                ((TitleViewHolder) holder).nameEdit.clearFocus();
                // Only the header being edited holds the keyboard, so only its detach hides it.
                if (selectedPosition == holder.getAdapterPosition()) {
                    //防止输入法的界面没有隐藏
                    inputMethodManager.hideSoftInputFromWindow(((TitleViewHolder) holder).nameEdit.getWindowToken(), 0);
                }
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            // Listeners are set again on every bind, replacing those left by the row this holder
            // showed before.
            final ListBeanXX.ListBeanX item = items.get(position);
            if (holder instanceof AddGroupViewHolder) {
                ((AddGroupViewHolder) holder).addLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same add flow as the fragment's own add click: a confirmed name goes to
                        // addGroup.
                        GroupAddDialog dialog = new GroupAddDialog(context, roomId, "0");
                        dialog.setListener(new GroupAddDialog.GroupAddListener() {
                            @Override
                            public void onConfirm(String groupName) {
                                addGroup(groupName);
                            }

                            @Override
                            public void cancel() {

                            }
                        });
                        dialog.show();
                    }
                });
            } else if (holder instanceof TitleViewHolder) {
                final TitleViewHolder titleHolder = (TitleViewHolder) holder;
                // Called on each bind; setFilters replaces the field's whole filter list.
                filterSpaces(titleHolder.nameEdit);
                // The watcher is attached only when the holder is attached to the window, so this
                // setText usually writes nothing to editedNames.
                titleHolder.nameEdit.setText(item.getChineseName());
                // Group "1" is fixed: its name can't be edited and its delete icon is shown
                // disabled with no click handler.
                if (item.getGroupId().equals("1pp")) {
                    titleHolder.nameEdit.setEnabled(false);
                    titleHolder.iconView.setBackgroundResource(R.mipmap.group_delete_no);
                    titleHolder.iconView.setOnClickListener(null);
                } else {
                    titleHolder.iconView.setBackgroundResource(R.mipmap.group_delete_default);
                    titleHolder.nameEdit.setEnabled(true);
                    titleHolder.clearView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Clearing the text goes through the shared watcher like typing does.
                            titleHolder.nameEdit.setText("");
                        }
                    });

                    // Gaining focus marks this header as the one the watcher writes to; on either
                    // change a stored non-empty name is copied back into displayItems.
                    titleHolder.nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean hasFocus) {
                            int currentPosition = titleHolder.getAdapterPosition();
                            if (hasFocus) {//获得焦点
                                selectedPosition = currentPosition;
                            } else {//失去焦点
                                titleHolder.clearView.setVisibility(View.GONE);
                            }
                            if (!TextUtils.isEmpty(editedNames.get(currentPosition))) {
                                displayItems.get(currentPosition).setChineseName(editedNames.get(currentPosition));
                            }
                        }
                    });

                    //设置软键盘"确定按钮"
                    titleHolder.nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            // Done hides the keyboard and clears focus, which fires the focus
                            // listener above; returning true keeps other handlers from acting on
                            // it.
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                // 隐藏软键盘
                                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (imm.isActive()) {
                                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                                }
                                //清除焦点
                                v.clearFocus();
                                return true;
                            }
                            return false;
                        }
                    });

                    titleHolder.iconView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deletion is confirmed in a bottom popup; ok passes the header id
                            // ("Xpp") to removeGroup.
                            final ConfirmPopup p = new ConfirmPopup(activity);
                            p.setContent(getResources().getString(R.string.group_setting_07));
                            p.show(new ConfirmPopup.ConfirmCallback() {
                                @Override
                                public void onResult(boolean isOk) {
                                    if (isOk) {
                                        removeGroup(item.getGroupId());
                                    }
                                }
                            });
                            p.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
                            p.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                            p.showAtLocation(parentLayout, Gravity.BOTTOM, 0, 0);
                        }
                    });
                }
                // Maps the group's place in divideList to the arrows: "left" shows only up,
                // "right" only down, "all" both, "no" neither; an id missing from divideList
                // matches no branch and leaves the arrows as they were.
                if (TextUtils.equals(getArrowState(displayItems.get(position).getGroupId()), "no")) {
                    titleHolder.upView.setVisibility(View.GONE);
                    titleHolder.downView.setVisibility(View.GONE);
                } else if (TextUtils.equals(getArrowState(displayItems.get(position).getGroupId()), "left")) {
                    titleHolder.upView.setVisibility(View.VISIBLE);
                    titleHolder.downView.setVisibility(View.GONE);
                } else if (TextUtils.equals(getArrowState(displayItems.get(position).getGroupId()), "right")) {
                    titleHolder.upView.setVisibility(View.GONE);
                    titleHolder.downView.setVisibility(View.VISIBLE);
                } else if (TextUtils.equals(getArrowState(displayItems.get(position).getGroupId()), "all")) {
                    titleHolder.upView.setVisibility(View.VISIBLE);
                    titleHolder.downView.setVisibility(View.VISIBLE);
                }
                // Both arrows pass the header id to moveGroup, which swaps this group with its
                // neighbour.
                titleHolder.upView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moveGroup(item.getGroupId(), "up");
                    }
                });
                titleHolder.downView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        moveGroup(item.getGroupId(), "down");
                    }
                });

            } else if (holder instanceof GroupViewHolder) {
                GroupViewHolder groupHolder = (GroupViewHolder) holder;
                // The photo is loaded from a file under FileUtils2.getBasePath() named after the
                // item's name, which also serves as the cache key.
                ImageMemoryCache.getInstance(context.getApplicationContext())
                        .display(FileUtils2.getBasePath() + "/" + item.getName(), groupHolder.photoView, imageOptions, item.getName());

                // Picks the display name from the language preference; unknown preferences and
                // unmatched system locales both fall back to the Chinese name.
                if (AppPrefs.getLanguageType().equals("English")) {
                    groupHolder.nameView.setText(item.getNaturalname());
                } else if (AppPrefs.getLanguageType().equals("TraditionalChinese")) {
                    groupHolder.nameView.setText(item.getTraditionalName());
                } else if (AppPrefs.getLanguageType().equals("SimplifiedChinese")) {
                    groupHolder.nameView.setText(item.getChineseName());
                } else if (AppPrefs.getLanguageType().equals("FollowSystem")) {
                    // Language and country are concatenated, e.g. "zh" and "TW" give "zhTW".
                    String langCode = context.getResources().getConfiguration().locale.getLanguage() + context.getResources().getConfiguration().locale.getCountry();
                    if (TextUtils.equals(langCode, "zhCN")) {//简体
                        groupHolder.nameView.setText(item.getChineseName());
                    } else if (TextUtils.equals(langCode, "zhTW")) {//繁体
                        groupHolder.nameView.setText(item.getTraditionalName());
                    } else if (TextUtils.equals(langCode, "enUS")) {//英文
                        groupHolder.nameView.setText(item.getNaturalname());
                    } else {//默认
                        groupHolder.nameView.setText(item.getChineseName());
                    }
                } else {
                    groupHolder.nameView.setText(item.getChineseName());
                }
                // Members with the id "1" get no delete button. For the others, indexOf
                // looks up the item's index at click time instead of the bound position.
                if (item.getGroupId().equals("1")) {
                    groupHolder.deleteView.setVisibility(View.INVISIBLE);
                    groupHolder.deleteView.setOnClickListener(null);
                } else {
                    groupHolder.deleteView.setVisibility(View.VISIBLE);
                    groupHolder.deleteView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //添加到未分组
                            moveToUngrouped(displayItems.indexOf(item));
                        }
                    });
                }
            }
        }

        /**
         * Only the list reference is replaced. loadGroups calls notifyDataSetChanged() right after.
         */
        public void setItems(List<ListBeanXX.ListBeanX> newList) {
            items = newList;
        }

        public class GroupViewHolder extends RecyclerView.ViewHolder {
            /**
             * nameView, photoView and deleteView are the views onBindViewHolder fills for a member
             * row.
             */
            TextView nameView;
            RoundCornerImageView photoView;
            ImageView deleteView;

            public GroupViewHolder(View itemView) {
                super(itemView);
                LinearLayout parentLayout = itemView.findViewById(R.id.ly_parent);
                nameView = itemView.findViewById(R.id.tv_name);
                photoView = itemView.findViewById(R.id.iv_photo);
                TextView nickName = itemView.findViewById(R.id.tv_nick_name);
                deleteView = itemView.findViewById(R.id.img_delete);
                TextView enName = itemView.findViewById(R.id.tv_en_name);
            }
        }

        public class TitleViewHolder extends RecyclerView.ViewHolder {
            /**
             * nameEdit holds the group name, iconView deletes the group, upView and downView move
             * it, clearView empties the name.
             */
            EditText nameEdit;
            ImageView iconView, upView, downView, clearView;

            public TitleViewHolder(View itemView) {
                super(itemView);
                nameEdit = itemView.findViewById(R.id.edt_chuDeptName);
                upView = itemView.findViewById(R.id.img_up_arrow);
                downView = itemView.findViewById(R.id.img_down_arrow);
                RelativeLayout downLayout = itemView.findViewById(R.id.ll_lookMore);
                iconView = itemView.findViewById(R.id.img_icon);
                clearView = itemView.findViewById(R.id.img_edittext_close);
            }
        }

        public class AddGroupViewHolder extends RecyclerView.ViewHolder {
            /**
             * addLayout is the only view onBindViewHolder uses; a click on it opens the add
             * dialog.
             */
            LinearLayout addLayout;

            public AddGroupViewHolder(View itemView) {
                super(itemView);
                addLayout = itemView.findViewById(R.id.ly_add_group);
                TextView nameView = itemView.findViewById(R.id.tx_chuDeptName);
                ImageView photoView = itemView.findViewById(R.id.iv_photo);
                TextView nameV = itemView.findViewById(R.id.tv_name);
                TextView enName = itemView.findViewById(R.id.tv_en_name);
            }
        }

    }

    /**
     * 拖拽状态变化监听
     */
    private com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener stateChangeListener = new com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener() {
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder srcHolder, int actionState) {
            // 拖拽结束（空闲状态）时，把目标位置的组员归到上一项所在的分组
            if (actionState == 0 && dragPosition != 0) {
                // State 0 is idle, when the drag has ended. Example: B dropped at index 3 below
                // "5pp" becomes "5"; dropped below a member with id "1" it becomes "1".
                // dragPosition is then reset to 0, which means no drop is pending.
                displayItems.get(dragPosition).setGroupId(displayItems.get(dragPosition - 1).getGroupId().replace("pp", ""));
                adapter.notifyItemChanged(dragPosition);
                dragPosition = 0;
            }
        }
    };

    /**
     * 拖拽方向设置
     */
    private com.yanzhenjie.recyclerview.touch.OnItemMovementListener itemMoveListener = new com.yanzhenjie.recyclerview.touch.OnItemMovementListener() {
        @Override
        public int onSwipeFlags(RecyclerView recyclerView, RecyclerView.ViewHolder srcHolder) {
            // The add row at position 0 can't be swiped.
            if (srcHolder.getAdapterPosition() == 0) {
                return 0;
            }
            final RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof LinearLayoutManager) {
                // For a vertical list the swipe flags are left and right (4 | 8); a horizontal
                // list swipes up and down (1 | 2).
                if (((LinearLayoutManager) manager).getOrientation() == 0) {
                    return 3;
                }
                return 12;
            }
            return 0;
        }

        @Override
        public int onDragFlags(RecyclerView recyclerView, RecyclerView.ViewHolder srcHolder) {
            // Headers, the add row and position 1 can't be dragged; other rows drag up and down (1
            // | 2) in a vertical list.
            int adapterPosition = srcHolder.getAdapterPosition();
            if (displayItems.get(adapterPosition).getGroupId().endsWith("pp") ||
                    displayItems.get(adapterPosition).getGroupId().endsWith("ff") ||
                    adapterPosition == 1) {
                return 0;
            }
            final RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager instanceof LinearLayoutManager) {
                if (((LinearLayoutManager) manager).getOrientation() == 0) {
                    return 12;
                }
                return 3;
            }
            return 0;

        }
    };

    /**
     * RecyclerView侧滑布局设置
     */
    private com.yanzhenjie.recyclerview.SwipeMenuCreator swipeMenuCreator = new com.yanzhenjie.recyclerview.SwipeMenuCreator() {
        @SuppressLint("WrongConstant")
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {
            // Only member rows, types 1 and 3, get a right-side menu, with one item that opens the
            // move dialog in the menu click listener.
            int viewType = adapter.getItemViewType(position);
            if (viewType == 1 || viewType == 3) {
                // This 25 dp value becomes the menu item's width, not its height.
                int height = DensityUtils.dpToPx(context, 25.0F);

                com.yanzhenjie.recyclerview.SwipeMenuItem delMenu = new com.yanzhenjie.recyclerview.SwipeMenuItem(context);
                delMenu.setBackgroundColorResource(R.color.blue_item_bg);
                delMenu.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                delMenu.setText("移至其他组");
                delMenu.setTextSize(DensityUtils.spToPx(context, 5.0F));
                delMenu.setWidth(height);
                delMenu.setTextColor(Color.WHITE);
                rightMenu.addMenuItem(delMenu);
            }

        }
    };

    //分组加载
    private void loadGroups(List<ListBeanXX> list) {
        // Example: divides "1" with members A, B and "5" with member C give [2ff, 1pp, A, B, 5pp,
        // C]. Member beans are taken from the input and their group id is overwritten. After
        // setItems(displayItems) the adapter reads this same list object, so later changes to
        // displayItems are what it shows.
        addGroupItem = new GroupsBean.ListBeanXX.ListBeanX();
        // The add row is always first, so saveGroups starts reading at index 1.
        addGroupItem.setGroupId("2ff");
        displayItems.add(addGroupItem);
        for (int i = 0; i < list.size(); i++) {//分组数量
            //添加分组
            GroupsBean.ListBeanXX.ListBeanX group = new GroupsBean.ListBeanXX.ListBeanX();
            group.setGroupId(list.get(i).getDivideId() + "pp");
            group.setChineseName(list.get(i).getChineseName());
            displayItems.add(group);
            // divideList keeps the input divide objects in header order.
            divideList.add(list.get(i));
            for (int j = 0; j < list.get(i).getList().size(); j++) {//组成员数量
                GroupsBean.ListBeanXX.ListBeanX listBeanX = list.get(i).getList().get(j);
                listBeanX.setGroupId(list.get(i).getDivideId());
                displayItems.add(listBeanX);
            }
        }
        adapter.setItems(displayItems);
        adapter.notifyDataSetChanged();
    }

    //分组保存
    private void saveGroups() {
        if (displayItems != null && displayItems.size() > 0) {
            String divideIds = "";
            String divideNames = "";
            String empNoMember = "";
            //获取新的分组id、分组名称    获取新的分组成员
            for (int i = 1; i < displayItems.size(); i++) {
                if (displayItems.get(i).getGroupId().endsWith("pp")) {
                    // Groups created on this screen have ids made of "a"s and are sent as "0".
                    if (displayItems.get(i).getGroupId().startsWith("a")) {
                        divideIds = divideIds + "0" + ",";
                    } else {
                        divideIds = divideIds + displayItems.get(i).getGroupId().replace("pp", "") + ",";
                    }
                    divideNames = divideNames + displayItems.get(i).getChineseName() + ",";
                    // A header ends the previous group's member list: its trailing comma is
                    // dropped and "|" added. A first header past index 1 also adds "|", so an
                    // empty first group still gets its own segment.
                    if (!TextUtils.isEmpty(empNoMember)) {//之前添加过分组
                        if (empNoMember.endsWith(",")) {
                            empNoMember = empNoMember.substring(0, empNoMember.length() - 1);
                        }
                        empNoMember = empNoMember + "|";
                    } else {//第一个分组
                        if (i > 1) {
                            empNoMember = empNoMember + "|";
                        }
                    }
                } else {
                    empNoMember = empNoMember + displayItems.get(i).getRoomid() + ",";
                }
            }
            // Example: [add, 1pp, A, B, 5pp, C, app] yields ids "1,5,0" and members "rA,rB|rC|",
            // where rX is each member's room id; the final empty segment belongs to the new group.
            if (divideIds.endsWith(",")) {
                divideIds = divideIds.substring(0, divideIds.length() - 1);
            }
            if (divideNames.endsWith(",")) {
                divideNames = divideNames.substring(0, divideNames.length() - 1);
            }
            if (empNoMember.endsWith(",")) {
                empNoMember = empNoMember.substring(0, empNoMember.length() - 1);
            }
            submitGroups(divideIds, divideNames, empNoMember);
            DebugLog.logErrorDefault("smack=====groupIds=========="+divideIds);
            DebugLog.logErrorDefault("smack=====groupNames=========="+divideNames);
            DebugLog.logErrorDefault("smack=====empNoMember=========="+empNoMember);
        }
    }

    /**
     * 网络请求：保存分组
     */
    private void submitGroups(String divideIds, String divideNames, String empNoMember) {
        // Request fields: the function name, the employee number from AppPrefs, the ids, the names
        // and the member string built by saveGroups.
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        String funcName = "聊天业务-Muc-SaveWorkGroupDivide";
        params.put("Func", funcName);
        params.put("EmpNo", AppPrefs.getEmpNo());
        params.put("DivideId", divideIds);
        params.put("DivideName", divideNames);
        params.put("RoomIdMember", empNoMember);

        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(params);
        builder.setTag("ffff-1629343879569-10195227226-0885");
        // The reply is decrypted with AesCipher.decryptResponse before parsing. Only IsOK equal to
        // "1" passes on an "Editfinish" MessageEvent and calls pop(); exceptions are only printed.
        builder.setEncrypted(true);
        builder.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    String decryptResponse = AesCipher.decryptResponse(response);
                    CommonResult vo = com.alibaba.fastjson.JSON.parseObject(decryptResponse, CommonResult.class);
                    if (TextUtils.equals(vo.getIsOK(), "1")) {
                        MessageEvent event = new MessageEvent("Editfinish");
                        org.greenrobot.eventbus.EventBus.getDefault().post(event);
                        pop();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {
                ToastUtils.showShort(context, AppContexts.getAppContext().getString(R.string.server_error));
            }
        });
        builder.setCallback(new ErrorCallback() {
            @Override
            public void onError(int code, String message) {
                // Errors show the message passed to the callback.
                ToastUtils.showShort(context, message);
            }
        });
        builder.build().post();
    }

    //分组上下箭头的显示状态
    private String getArrowState(String id) {
        // Example: with divideList [1, 5, 7], "1pp" gives "no", "5pp" gives "right" and "7pp"
        // gives "left", so the first group never moves and the second can't move above it. A
        // second group that is also the last gives "no".
        String isArrow = "";
        for (int i = 0; i < divideList.size(); i++) {
            if (id.replace("pp", "").equals(divideList.get(i).getDivideId())) {
                if (i == 0 || (i == 1 && i == divideList.size() - 1)) {
                    isArrow = "no";
                } else if (i == 1 && i < divideList.size() - 1) {
                    isArrow = "right";
                } else if (i > 1 && i == divideList.size() - 1) {
                    isArrow = "left";
                } else if (i > 1 && i < divideList.size() - 1) {
                    isArrow = "all";
                }
            }
        }
        DebugLog.logErrorDefault("smack====GroupSettingItemItemBean===="+id+"---"+isArrow+"---");
        return isArrow;
    }

    /**
     * index is a header id "Xpp"; the group's header and members move as one block, swapping with
     * the group above or below.
     */
    private void moveGroup(String index, String arrow) {
        if (displayItems != null && displayItems.size() > 0) {
            List<ListBeanXX.ListBeanX> tempList = new ArrayList<>();
            int moveStart = 0;
            int moveEnd = 0;
            int replaceStart = 0;
            String targetId = "";
            // One pass collects the block into tempList, with moveStart at its header and moveEnd
            // at its last member, and finds the insertion point.
            for (int i = 0; i < displayItems.size(); i++) {
                if (TextUtils.equals(displayItems.get(i).getGroupId(), index)) {
                    tempList.add(displayItems.get(i));
                    moveStart = i;
                    moveEnd = moveStart;
                }
                if (TextUtils.equals(displayItems.get(i).getGroupId(), index.replace("pp", ""))) {
                    tempList.add(displayItems.get(i));
                    moveEnd = i;
                }

                //分组上移/下移，确定目标位置
                if (displayItems.get(i).getGroupId().endsWith("pp") && moveStart == 0 && TextUtils.equals(arrow, "up")) {
                    targetId = displayItems.get(i).getGroupId();
                    replaceStart = i;
                }
                if (TextUtils.equals(arrow, "down")) {
                    // For "down", the first row after the block is the next header; its members
                    // then push replaceStart to the last of them. i != 1 keeps the first header
                    // from matching while moveEnd is still 0.
                    if (i != 1 && i == moveEnd + 1) {
                        targetId = displayItems.get(i).getGroupId().replace("pp", "");
                        replaceStart = i;
                    }

                    if (TextUtils.equals(displayItems.get(i).getGroupId(), targetId)) {
                        replaceStart = i;
                    }
                }
            }
            DebugLog.logErrorDefault("smack====GroupSettingItemItemBean===="+moveStart+"---"+moveEnd+"---"+replaceStart);
            //删除要移动的分组以及组内人员
            if (TextUtils.equals(arrow, "up")) {//上移分组
                for (int i = moveEnd; i >= moveStart; i--) {
                    displayItems.remove(i);
                }
                for (int i = 0; i < tempList.size(); i++) {
                    displayItems.add(i + replaceStart, tempList.get(i));
                }
            } else {//下移分组
                // Down: the copies are inserted below the next group first, so moveStart and
                // moveEnd still point at the old block when it is removed. Moving 5pp in the list
                // above gives the same result.
                for (int i = 0; i < tempList.size(); i++) {
                    displayItems.add(i + replaceStart + 1, tempList.get(i));
                }
                for (int i = moveEnd; i >= moveStart; i--) {
                    displayItems.remove(i);
                }
            }

            //交换分组在分组列表中的顺序
            int moveDivide = 0;
            int targetDivide = 0;
            // The matching divideList entries are swapped so getArrowState and saveGroups order
            // agree with the new layout.
            for (int i = 0; i < divideList.size(); i++) {
                if (TextUtils.equals(index.replace("pp", ""), divideList.get(i).getDivideId().replace("pp", ""))) {
                    moveDivide = i;
                } else if (TextUtils.equals(targetId.replace("pp", ""), divideList.get(i).getDivideId().replace("pp", ""))) {
                    targetDivide = i;
                }
            }
            Collections.swap(divideList, moveDivide, targetDivide);
        }
        adapter.notifyDataSetChanged();
    }


    //移动组员到未分组（组员删除）
    private void moveToUngrouped(int adapterPosition) {
        // target ends one past the last row whose id is exactly "1" or "1pp". Example: in [add, 1pp, A,
        // 5pp, B, C], deleting C (index 5) gives target 3. Swaps 5↔4 and 4↔3 give [add, 1pp, A, C,
        // 5pp, B], and C then takes the id of the row above, "1".
        if (displayItems != null && displayItems.size() > 0) {
            int target = 0;
            for (int i = 0; i < displayItems.size(); i++) {
                if (TextUtils.equals(displayItems.get(i).getGroupId(), "1") || TextUtils.equals(displayItems.get(i).getGroupId(), "1pp")) {//获取第一个分组可以放置的位置
                    target = i + 1;
                }
            }
            // Above target, forward swaps carry the member down to target; otherwise backward
            // swaps carry it up, and the rows in between shift by one.
            if (adapterPosition < target) {
                for (int i = adapterPosition; i < target; i++) {
                    Collections.swap(displayItems, i, i + 1);
                }
            } else {
                for (int i = adapterPosition; i > target; i--) {
                    Collections.swap(displayItems, i, i - 1);
                }
            }
            displayItems.get(target).setGroupId(displayItems.get(target - 1).getGroupId().replace("pp", ""));//移动到第一个分组后一个item
            // Reports the move and then the rebind needed for the member's new group id.
            adapter.notifyItemMoved(adapterPosition, target);
            adapter.notifyItemChanged(target);
        }
    }

    //删除分组
    private void removeGroup(String index) {
        // index is the header id "Xpp". Its members take the group id of row target - 1 and are moved
        // right after the last member of group "1". target is only final once all of group "1" has
        // been passed, which holds when that group lies above the deleted one. Example: [add, 1pp,
        // A, 5pp, B, C] becomes [add, 1pp, A, B, C], with B and C in group "1".
        if (displayItems != null && displayItems.size() > 0) {
            List<ListBeanXX.ListBeanX> tempList = new ArrayList<>();
            int target = 0;
            int moveStart = 0;
            int moveEnd = 0;
            for (int i = 0; i < displayItems.size(); i++) {
                if (TextUtils.equals(displayItems.get(i).getGroupId(), "1") || TextUtils.equals(displayItems.get(i).getGroupId(), "1pp")) {//获取第一个分组可以放置的位置
                    target = i + 1;
                }
                if (TextUtils.equals(displayItems.get(i).getGroupId(), index)) {//需要删除的组位置
                    moveStart = i;
                    moveEnd = moveStart;
                }
                //存放需要移动的item
                if (TextUtils.equals(displayItems.get(i).getGroupId(), index.replace("pp", ""))) {
                    displayItems.get(i).setGroupId(displayItems.get(target - 1).getGroupId().replace("pp", ""));//移动到第一个分组后一个item
                    ListBeanXX.ListBeanX listBeanX = displayItems.get(i);
                    tempList.add(displayItems.get(i));
                    moveEnd = i;
                }
            }
            // The header and its members are removed from the highest index down so the lower
            // indices stay valid.
            for (int i = moveEnd; i >= moveStart; i--) {
                displayItems.remove(i);
            }
            for (int i = 0; i < tempList.size(); i++) {
                displayItems.add(i + target, tempList.get(i));
            }

            //删除分组id
            for (int i = 0; i < divideList.size(); i++) {
                if (divideList.get(i).getDivideId().equals(index.replace("pp", ""))) {
                    divideList.remove(i);
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();

    }

    /**
     * Only an insertion that is exactly one space is refused by returning an empty string; a
     * pasted text containing spaces passes, because returning null keeps the input as typed.
     */
    public static void filterSpaces(EditText editText) {
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (source.equals(" ")) { // 不允许输入空格
                    return "";
                }
                return null;
            }
        };
        editText.setFilters(new InputFilter[]{filter});
    }
}
