/*
 * Shows the settings screen of one group chat. It renders the room's members from a server result,
 * either passed in the arguments or fetched with getGroupChat, as department rows that each hold a
 * small four-column grid. The isAdmin flag from that result decides which controls are shown and
 * whether the leave action exits or deletes the room. Clicks open child fragments that receive
 * roomId, roomName, the ChatUser and the flattened member list. The do-not-disturb switch, the
 * history-clearing dialog and the leave popup each change local database records and post EventBus
 * events. refreshData reloads both this screen and the parent MultiChatFragment. onBindView must
 * run first, because every request callback writes to views and fields that it sets.
 */
package com.zentaria.dallas_mo.message;

import com.zentaria.dallas_core.smack.SmackExt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.app.Dallas;
import com.zentaria.dallas_core.bean.CommonResult;
import com.zentaria.dallas_core.bean.msgbean.CancelRecord;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatRecord;
import com.zentaria.dallas_core.bean.msgbean.ChatUser;
import com.zentaria.dallas_core.bean.msgbean.NoDisturbing;
import com.zentaria.dallas_core.database.msgdatabase.DBHelper;
import com.zentaria.dallas_core.database.msgdatabase.DBQueryHelper;
import com.zentaria.dallas_core.database.msgdatabase.util.DateUtil;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.net.RestClient;
import com.zentaria.dallas_core.net.callback.IError;
import com.zentaria.dallas_core.net.callback.IFailure;
import com.zentaria.dallas_core.net.callback.ISuccess;
import com.zentaria.dallas_core.net.callback.ISuccessByte;
import com.zentaria.dallas_core.smack.SmackManager;
import com.zentaria.dallas_core.ui.view.SpacesItemDecoration;
import com.zentaria.dallas_core.util.AppUtil;
import com.zentaria.dallas_core.util.ImageViewUtil;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.dialog.DeleteChatMsgDialog;
import com.zentaria.dallas_core.util.file.FileUtil;
import com.zentaria.dallas_core.util.log.LogUtils;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.zentaria.dallas_core.util.toast.ToastUtils;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.GroupBean;
import com.zentaria.dallas_mo.message.bean.GroupChatBean2;
import com.zentaria.dallas_mo.message.bean.GroupChatFItemBean;
import com.zentaria.dallas_mo.message.bean.GroupChatItemBean;
import com.zentaria.dallas_mo.message.view.MultiOverPopupWindow;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.WeakHashMap;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 描    述：群聊
 */
@SuppressLint("ValidFragment")
public class GroupChatFragment extends DallasFragment implements View.OnClickListener {
    private Activity aty;
    private Context mContext;
    private RecyclerView recyclerView;
    private GroupFChatAdapter groupFChatAdapter;
    /**
     * Empty list handed to the outer adapter at creation. loadCalendar later swaps the adapter's
     * reference to the server's group list, so this list itself stays empty.
     */
    private List<GroupChatFItemBean> groupChatItemBean = new ArrayList<>();
    /**
     * Every member of every department group, flattened and rebuilt by loadData. It is passed as
     * "MultiGroupFriends" to the invite, delete, setting and nickname fragments.
     */
    private List<GroupChatItemBean> groupChatItemBeanAll = new ArrayList<>();
    /**
     * Room name from the arguments. It is the database key for messages, the chat record and the
     * NoDisturbing row, and it is sent as ShieldId. getName also uses it to look up the display
     * name.
     */
    private String roomName = "";
    /**
     * Server-side room id, read in onBindView. It is sent with the member, exit and delete
     * requests and passed to child fragments.
     */
    private String roomId = "";
    private Button btn_back;
    private TextView title;
    private LinearLayout ll_add_muc;
    private LinearLayout ll_delete_muc;
    private LinearLayout ll_setting_muc;
    private RelativeLayout ll_setting_nickname;
    private LinearLayout ll_lookMore;
    private LinearLayout ly_showAllPerson;
    private LinearLayout ll_clear_msg;
    private TextView tv_showAllPerson;
    private ProgressDialog progressDialog;
    /**
     * This fragment, passed to child fragments' constructors so they can call back into it, for
     * example to refreshData.
     */
    private GroupChatFragment frg;
    private MultiUserChat mChatMulti;
    private ChatUser mChatUser;
    /**
     * Debounce window for the do-not-disturb switch. A toggle within 1000 ms of the last accepted
     * toggle sends no request. For example, one accepted at t=5000 ms blocks a toggle at t=5800
     * ms, since 800 is not greater than 1000.
     */
    public final static int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Time in milliseconds of the last switch change that reached shieldPushMessage.
     */
    private long lastClickTime = 0;
    private RelativeLayout rl_change_multi_name;
    private ImageView img_multi_name;
    private TextView tv_multi_chat_over;
    private LinearLayout ly_parent;
    private GroupChatBean2 groupChatBean;
    private Switch switch_disturb;
    private List<String> disturbList = new ArrayList<>();
    /**
     * One-shot flag for the switch listener. It is set just before a programmatic setChecked, so
     * the callback that call triggers clears the flag instead of sending a request.
     */
    private boolean isFirst = false;
    /**
     * Admin flag from the server, starting as "0". "0" hides the admin controls and makes the
     * leave action call exitMultiRoom. Any other value leads sendMultiMsg to deleteMultiRoom, and
     * "1" also shows the admin controls.
     */
    private String isAdmin = "0";
    private TextView tv_change_multi_name;
    private TextView tv_nick_name;
    /**
     * Member count from the arguments, shown in the title only until loadCalendar replaces it with
     * the flattened member count.
     */
    private String count = "";
    private View view_admin;
    /**
     * The current user's label in this group. loadData finds it by matching EmpNo, and it is
     * passed to the nickname fragment.
     */
    private String nickName = "";
    /**
     * Comma-joined empNo, empName, role id and "app", built in onBindView. A literal role value
     * replaces an empty role id. The string goes with every notice sent and is stored on the saved
     * message.
     */
    private String moreMsg = "";
    private ProgressDialog dialog;
    /**
     * Parent chat fragment from the constructor. Its history is cleared after a delete, and
     * refreshData reloads it.
     */
    private MultiChatFragment multiChatFragment;


    /**
     * Shared Glide options for every avatar in this screen: corners of radius 50, scaled to
     * 300x300.
     */
    RoundedCorners roundedCorners = new RoundedCorners(50);
    RequestOptions override = RequestOptions.bitmapTransform(roundedCorners).override(300, 300);


    @SuppressLint("ValidFragment")
    public GroupChatFragment(MultiChatFragment frg) {
        // Keeps the parent chat fragment so this screen can clear or refresh it later.
        this.multiChatFragment = frg;
    }

    /**
     * Outer list adapter with one row per department group. Each row shows the department name and
     * a nested grid of GroupChatAdapter cells.
     */
    class GroupFChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<GroupChatFItemBean> groupChatFItemBeans;

        public GroupFChatAdapter(List<GroupChatFItemBean> groupChatFItemBeans) {
            this.groupChatFItemBeans = groupChatFItemBeans;
        }

        /**
         * Replaces only the list reference. The caller must call notifyDataSetChanged afterwards,
         * as loadCalendar does.
         */
        public void setGroupChatFItemBean(List<GroupChatFItemBean> groupChatFItemBeans) {
            this.groupChatFItemBeans = groupChatFItemBeans;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.f_item_group_chat, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            // Trims each row's members by how many groups there are and by the size of group 0.
            // With two groups and group 0 holding 3 members, row 0 shows 3 and row 1 shows at most
            // 5. If group 0 holds 8, row 1 gets an empty grid. If group 0 holds 12, row 1's grid
            // is hidden. With a single group, at most 15 members are shown.
            List<GroupChatItemBean> l = groupChatFItemBeans.get(i).getList();
            ((ViewHolder) viewHolder).tv_chuDeptName.setText(groupChatFItemBeans.get(i).getChuDeptName());
            GridLayoutManager layoutManager;
            GroupChatAdapter groupChatAdapter = null;
            // loadCalendar passes at most two groups, so in this branch i is only 0 or 1.
            if (groupChatFItemBeans.size() > 1) {
                layoutManager = new GridLayoutManager(mContext, 4);
                // Row 0 shows up to 15 members. subList returns a view of the member list, not a
                // copy.
                if (i == 0) {
                    if (l.size() > 15) {
                        l = l.subList(0, 15);
                    }
                    groupChatAdapter = new GroupChatAdapter(l);
                } else {
                    // Row 1's size depends on how many members row 0 used. More than 10 there
                    // leaves no grid for row 1.
                    if (groupChatFItemBeans.get(0).getList().size() > 10) {
                        groupChatAdapter = null;
                    } else {
                        if (groupChatFItemBeans.get(0).getList().size() > 5) {
                            // Group 0 has 6 to 10 members: row 1 gets an empty list, so its grid
                            // stays visible with no cells.
                            groupChatAdapter = new GroupChatAdapter(l.subList(0, 0));
                        } else {
                            // Group 0 has 5 or fewer members: row 1 shows up to 5 of its own.
                            if (l.size() > 5) {
                                l = l.subList(0, 5);
                            }
                            groupChatAdapter = new GroupChatAdapter(l);
                        }
                    }
                }
            } else {
                // With a single group, more than 15 members are cut to the first 15 and the "show
                // all" entry stays visible.
                layoutManager = new GridLayoutManager(mContext, 4);
                if (l.size() > 15) {
                    groupChatAdapter = new GroupChatAdapter(l.subList(0, 15));

                } else {
                    // When the one group fits in 15 cells, the grid already shows everyone, so the
                    // "show all" entry is hidden.
                    ly_showAllPerson.setVisibility(View.GONE);
                    groupChatAdapter = new GroupChatAdapter(l);
                }
            }

            ((ViewHolder) viewHolder).recycler_view.setLayoutManager(layoutManager);

            // A null adapter, meaning row 0 was large, hides the nested grid instead of leaving an
            // empty area.
            if (groupChatAdapter != null) {
                ((ViewHolder) viewHolder).recycler_view.setVisibility(View.VISIBLE);
                ((ViewHolder) viewHolder).recycler_view.setAdapter(groupChatAdapter);
            } else {
                ((ViewHolder) viewHolder).recycler_view.setVisibility(View.GONE);
            }
            ((ViewHolder) viewHolder).img_arrow.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            return groupChatFItemBeans.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            TextView tv_chuDeptName;
            RecyclerView recycler_view;
            ImageView img_arrow;

            public ViewHolder(View view) {
                super(view);
                tv_chuDeptName = view.findViewById(R.id.tv_chuDeptName);
                recycler_view = view.findViewById(R.id.recycler_view);
                img_arrow = view.findViewById(R.id.img_arrow);
            }

        }
    }


    /**
     * Adapter for one department's member grid. Each cell shows an avatar, the name, the English
     * name and the group label, and opens that member's profile.
     */
    class GroupChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<GroupChatItemBean> groupChatItemBean;

        public GroupChatAdapter(List<GroupChatItemBean> groupChatItemBean) {
            this.groupChatItemBean = groupChatItemBean;
        }

        public void setGroupChatItemBean(List<GroupChatItemBean> groupChatItemBean) {
            this.groupChatItemBean = groupChatItemBean;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_group_chat, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            final GroupChatItemBean info = groupChatItemBean.get(i);
            // Tries the avatar cached on disk under the lower-cased employee number first. If
            // decodeFile returns null, for example when no file exists, ImageViewUtil.getHeadPic
            // loads it instead.
            Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.getAppChatHead() + "/" + info.getEmpNo().toLowerCase());
            if (bitmap == null) {
                ImageViewUtil.getHeadPic(info.getEmpNo(), ((ViewHolder) viewHolder).iv_photo, override, mContext);
            } else {
                Glide.with(mContext).load(bitmap).apply(override)
                        .into(((ViewHolder) viewHolder).iv_photo);
            }

            ((ViewHolder) viewHolder).tv_name.setText(info.getEmpName());
            ((ViewHolder) viewHolder).tv_en_name.setText(info.getEnName());
            ((ViewHolder) viewHolder).tv_nick_name.setText(info.getLabelName());

            ((ViewHolder) viewHolder).ly_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the member profile with empNo and name. NickName is added only when
                    // the member has a non-empty label.
                    MsgPerInfoFragmentOrganizational msgPerInfoFragmentOrganizational = new MsgPerInfoFragmentOrganizational();
                    Bundle bundle = new Bundle();
                    bundle.putString("empNo", info.getEmpNo());
                    bundle.putString("name", info.getEmpName());
                    if (!TextUtils.isEmpty(info.getLabelName())) {
                        bundle.putString("NickName", info.getLabelName());
                    }
                    msgPerInfoFragmentOrganizational.setArguments(bundle);
                    getSupportDelegate().start(msgPerInfoFragmentOrganizational);
                }
            });
        }

        @Override
        public int getItemCount() {
            return groupChatItemBean.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            LinearLayout ly_parent;
            TextView tv_name;
            ImageView iv_photo;
            TextView tv_nick_name;
            TextView tv_en_name;

            public ViewHolder(View view) {
                super(view);

                ly_parent = view.findViewById(R.id.ly_parent);
                tv_name = view.findViewById(R.id.tv_name);
                iv_photo = view.findViewById(R.id.iv_photo);
                tv_nick_name = view.findViewById(R.id.tv_nick_name);
                tv_en_name = view.findViewById(R.id.tv_en_name);
            }

        }
    }


    @Override
    public void onClick(View v) {

        // Dispatches on the clicked view's id. Every navigation branch builds a Bundle carrying
        // roomId and roomName, plus whatever that screen needs.
        if (v.getId() == R.id.btn_back) {
            pop();
        } else if (v.getId() == R.id.ll_lookMore) {
            app.chat.ui.GroupCalendarFragment fragment = new app.chat.ui.GroupCalendarFragment();
            Bundle bundle = new Bundle();
            bundle.putString("roomId", roomId);
            bundle.putString("roomName", roomName);
            bundle.putParcelable("ChatUser", mChatUser);
            fragment.setArguments(bundle);
            start(fragment);
        } else if (v.getId() == R.id.ly_showAllPerson) {
            // The "show all" screen receives the whole server result, groupChatBean, rather than
            // the flattened list. The result is null if the member request has not yet returned.
            GroupChatAllFragment fragment = new GroupChatAllFragment(frg);
            Bundle bundle = new Bundle();
            bundle.putString("roomId", roomId);
            bundle.putString("roomName", roomName);
            bundle.putSerializable("groupChatBean", groupChatBean);
            fragment.setArguments(bundle);
            start(fragment);
        } else if (v.getId() == R.id.ll_add_muc) {
            MultiInviteFriendFrgment multiInviteFriendFrgment = new MultiInviteFriendFrgment(frg);
            Bundle bundle = new Bundle();
            // The ArrayList behind groupChatItemBeanAll is Serializable, so it can go into the
            // Bundle after the cast.
            bundle.putSerializable("MultiGroupFriends", (Serializable) groupChatItemBeanAll);
            bundle.putString("roomId", roomId);
            bundle.putString("roomName", roomName);
            bundle.putParcelable("ChatUser", mChatUser);
            multiInviteFriendFrgment.setArguments(bundle);
            start(multiInviteFriendFrgment);
        } else if (v.getId() == R.id.ll_delete_muc) {
            MultiDeleteFriendFrgment multiDeleteFriendFrgment = new MultiDeleteFriendFrgment(frg);
            Bundle bundle = new Bundle();
            bundle.putSerializable("MultiGroupFriends", (Serializable) groupChatItemBeanAll);
            bundle.putString("roomId", roomId);
            bundle.putString("roomName", roomName);
            bundle.putParcelable("ChatUser", mChatUser);
            multiDeleteFriendFrgment.setArguments(bundle);
            start(multiDeleteFriendFrgment);
        } else if (v.getId() == R.id.ll_setting_muc) {
            MultiSettingFriendFrgment multiSettingFriendFrgment = new MultiSettingFriendFrgment(frg);
            Bundle bundle = new Bundle();
            bundle.putSerializable("MultiGroupFriends", (Serializable) groupChatItemBeanAll);
            bundle.putString("roomId", roomId);
            bundle.putString("roomName", roomName);
            bundle.putParcelable("ChatUser", mChatUser);
            multiSettingFriendFrgment.setArguments(bundle);
            start(multiSettingFriendFrgment);
        } else if (v.getId() == R.id.ll_setting_nickname) {
            // Besides the member list, the nickname screen gets the current label found by
            // loadData.
            MultiSettingNickNameFragment multiSettingFriendFrgment = new MultiSettingNickNameFragment(frg);
            Bundle bundle = new Bundle();
            bundle.putSerializable("MultiGroupFriends", (Serializable) groupChatItemBeanAll);
            bundle.putString("roomId", roomId);
            bundle.putString("roomName", roomName);
            bundle.putString("NickName", nickName);
            bundle.putParcelable("ChatUser", mChatUser);
            multiSettingFriendFrgment.setArguments(bundle);
            start(multiSettingFriendFrgment);
        } else if (v.getId() == R.id.ll_clear_msg) {
            // Clearing history asks for confirmation. On ok it deletes every ChatMessage row for
            // this user and room, then resets the matching ChatRecord.
            DeleteChatMsgDialog chatMsgDialog = new DeleteChatMsgDialog(mContext);
            chatMsgDialog.setDeleteChatMsgListener(new DeleteChatMsgDialog.DeleteChatMsgListener() {
                @Override
                public void ok() {
                    String whereCasuse = "meUserName=? and friendUserName=?";
                    // The user key is the lower-cased employee number, which is the same key pair
                    // used by queryChatRecord below.
                    String[] whereArgs = {DallasPreference.getEmpNo().toLowerCase(), roomName};
                    DBHelper.getInstance().getSQLiteDB().delete(ChatMessage.class, whereCasuse, whereArgs);
                    ChatRecord chatRecord = DBQueryHelper.queryChatRecord(DallasPreference.getEmpNo().toLowerCase(),
                            roomName);
                    LogUtils.e("smack" + "========DateUtil=========" + 1 + "=" + chatRecord.getChatTime());
                    // Blanks the last message as an empty text and stamps the record with the
                    // current time, including milliseconds, so the conversation list shows an
                    // empty preview.
                    chatRecord.setLastMessage(MessageType.MESSAGE_TYPE_TEXT.value(), "");
                    chatRecord.setChatTime(DateUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss.SSS"));
                    LogUtils.e("smack" + "========DateUtil=========" + 2 + "=" + chatRecord.getChatTime());
                    DBHelper.getInstance().getSQLiteDB().update(chatRecord);
                    // The database is cleared first, then the parent's in-memory list.
                    // CancelRecord(1) is then posted so other screens can refresh their record
                    // lists.
                    multiChatFragment.clearData();
                    EventBus.getDefault().post(new CancelRecord(1));
                    ToastUtils.showShort(mContext, getResources().getString(R.string.other_clear_chat_history_done));
                }

                public void cancel() {

                }
            });
            chatMsgDialog.show();
        } else if (v.getId() == R.id.tv_multi_chat_over) {

            // Leave/dissolve confirmation popup. getType hands it isAdmin, and backResult(true)
            // builds the notice and sends it with sendMultiMsg.
            MultiOverPopupWindow overPopupWindow = new MultiOverPopupWindow(aty);
            overPopupWindow.setOnData(new MultiOverPopupWindow.OnGetData() {
                @Override
                public String getType() {
                    return isAdmin;
                }

                @Override
                public void backResult(boolean confirm) {
                    if (confirm) {
                        try {
                            // The notice is one JSON object whose three name fields each hold a
                            // numeric prefix, "5," for isAdmin "0" and "6," otherwise, followed by
                            // the quoted name. Stripping the brackets turns [{...}] into {...},
                            // which is the sent content.
                            if (TextUtils.equals(isAdmin, "0")) {
                                JSONArray jsonArray = new JSONArray();
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("ChineseName", "5,\"" + DallasPreference.getChineseName() + "\"");
                                jsonObject.put("EmpName", "5,\"" + DallasPreference.getEmpName() + "\"");
                                jsonObject.put("EnName", "5,\"" + DallasPreference.getEnName() + "\"");
                                jsonArray.put(jsonObject);
                                sendMultiMsg(jsonArray.toString().replace("[", "").replace("]", ""));
                            } else {
                                JSONArray jsonArray = new JSONArray();
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("ChineseName", "6,\"" + DallasPreference.getChineseName() + "\"");
                                jsonObject.put("EmpName", "6,\"" + DallasPreference.getEmpName() + "\"");
                                jsonObject.put("EnName", "6,\"" + DallasPreference.getEnName() + "\"");
                                jsonArray.put(jsonObject);
                                sendMultiMsg(jsonArray.toString().replace("[", "").replace("]", ""));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
            // The popup asks for the soft keyboard and resizes for it, and is anchored at the
            // bottom of the root layout.
            overPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            overPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            overPopupWindow.showAtLocation(ly_parent, Gravity.BOTTOM, 0, 0);
        } else if (v.getId() == R.id.rl_change_multi_name) {
            // Only reachable for admins, since loadData attaches this click listener only when
            // isAdmin is "1".
            UpdateMultiNameFrgment updateMultiNameFrgment = new UpdateMultiNameFrgment(frg);
            Bundle bundle = new Bundle();
            bundle.putString("roomId", roomId);
            bundle.putString("roomName", roomName);
            bundle.putParcelable("ChatUser", mChatUser);
            updateMultiNameFrgment.setArguments(bundle);
            start(updateMultiNameFrgment);
        }

    }

    @Override
    public Object setLayout() {
        return R.layout.fragment_group_chat;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View root) {
        roomName = getArguments().getString("roomName");
        mChatUser = getArguments().getParcelable("ChatUser");
        count = getArguments().getString("count");
        groupChatBean = (GroupChatBean2) getArguments().getSerializable("groupChatBean");
        aty = this.getActivity();
        mContext = this.getContext();
        frg = this;
        // Builds moreMsg in the order empNo, empName, role id, "app". A literal role value
        // replaces an empty role id.
        moreMsg = DallasPreference.getEmpNo() + "," + DallasPreference.getEmpName() + "," + (TextUtils.isEmpty(DallasPreference.getRoleId()) ? "30567" : DallasPreference.getRoleId()) + "," + "app";
        dialog = new ProgressDialog(mContext);
        btn_back = $(R.id.btn_back);
        btn_back.setOnClickListener(this);
        rl_change_multi_name = $(R.id.rl_change_multi_name);
        tv_change_multi_name = $(R.id.tv_change_multi_name);
        tv_multi_chat_over = $(R.id.tv_multi_chat_over);
        img_multi_name = $(R.id.img_multi_name);
        view_admin = $(R.id.view_admin);
        tv_nick_name = $(R.id.tv_nick_name);
        tv_multi_chat_over.setOnClickListener(this);
        title = $(R.id.title);
        // Initial title uses the count argument. loadCalendar later replaces it with the number of
        // members actually loaded.
        title.setText(getResources().getString(R.string.group) + "(" + count + ")");
        ll_add_muc = $(R.id.ll_add_muc);
        ly_parent = $(R.id.ly_parent);
        ll_delete_muc = $(R.id.ll_delete_muc);
        ll_setting_muc = $(R.id.ll_setting_muc);
        ll_setting_nickname = $(R.id.ll_setting_nickname);
        ll_clear_msg = $(R.id.ll_clear_msg);
        ly_showAllPerson = $(R.id.ly_showAllPerson);
        ll_add_muc.setOnClickListener(this);
        ll_delete_muc.setOnClickListener(this);
        ll_setting_muc.setOnClickListener(this);
        ll_setting_nickname.setOnClickListener(this);
        ly_showAllPerson.setOnClickListener(this);
        ll_clear_msg.setOnClickListener(this);
        recyclerView = $(R.id.recycler_view);
        tv_showAllPerson = $(R.id.tv_showAllPerson);

        ll_lookMore = $(R.id.ll_lookMore);
        ll_lookMore.setOnClickListener(this);
        // roomId is read before getGroupChat runs at the end of this method, because that request
        // sends it.
        roomId = getArguments().getString("roomId");
        LogUtils.e("smack" + "========createMulti=======" + "reason" + "=====" + roomId);

        progressDialog = new ProgressDialog(mContext);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts empty. loadCalendar later gives it the server's groups.
        groupFChatAdapter = new GroupFChatAdapter(groupChatItemBean);
        recyclerView.addItemDecoration(new SpacesItemDecoration(AppUtil.dip2px(mContext, 5)));
        recyclerView.setAdapter(groupFChatAdapter);

        switch_disturb = $(R.id.switch_disturb);
        // User toggles go to shieldPushMessage, subject to the debounce. Callbacks caused by a
        // programmatic setChecked are skipped through isFirst.
        switch_disturb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // ignore the change caused by restoring the saved state
                if (isFirst) {
                    isFirst = false;
                } else {
                    long currentTime = Calendar.getInstance().getTimeInMillis();
                    if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
                        lastClickTime = currentTime;
                        shieldPushMessage(isChecked);
                    }
                }
            }
        });

        // A NoDisturbing row keyed by roomName means the room is muted. isFirst is set before
        // setChecked so restoring the state sends no request.
        NoDisturbing noDisturbing = DBHelper.getInstance().getSQLiteDB().query(NoDisturbing.class, roomName);
        if (noDisturbing != null) {
            isFirst = true;
            switch_disturb.setChecked(true);
        }

        // Without a passed result, the members are fetched. Otherwise the passed result is
        // rendered at once.
        if (groupChatBean == null) {
            getGroupChat();
        } else {
            loadData(groupChatBean);
        }
    }

    /**
     * Reloads this screen's members from the server and asks the parent chat fragment to refresh
     * as well. It is called after a successful exit or delete.
     */
    public void refreshData() {
        getGroupChat();
        multiChatFragment.refreshData();
    }

    /**
     * Posts an encrypted member request with the user's EmpNo and the RoomId. The reply is
     * decrypted with the default key, parsed into GroupChatBean2, stored in groupChatBean and
     * rendered with loadData. Failure shows a generic server error, and an error shows the
     * server's message.
     */
    private void getGroupChat() {
        WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("Func", "聊天业务-AppRoomGroup-getRoomGroupMembers");
        map.put("EmpNo", DallasPreference.getEmpNo());
        map.put("RoomId", roomId);
        RestClient.builder()
                .params(map)
                .apiid("YOUR_API_ID_ROOM_MEMBERS")
                .isEncryption(true)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        String json = AES256Cipher.AES_Decode_Post_Default_Key(response);
                        groupChatBean = JSON.parseObject(json, GroupChatBean2.class);
                        loadData(groupChatBean);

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
                        ToastUtils.showShort(mContext, msg);
                    }
                })
                .build()
                .post();
    }

    /**
     * Sets the room's display name, then proceeds only when IsOK is "1". It applies the admin
     * layout, flattens all department groups into groupChatItemBeanAll, finds the current user's
     * label and hands the groups to loadCalendar.
     */
    private void loadData(GroupChatBean2 groupChatBean) {
        tv_change_multi_name.setText(getName(roomName));
        if (groupChatBean.getIsOK().equals("1")) {
            isAdmin = groupChatBean.getIsAdmin();
            // For "0", add, delete, setting and rename are hidden or disabled, and the popup
            // trigger reads as leaving. For "1", they are all shown, rename is clickable and the
            // trigger reads as ending the chat.
            if (TextUtils.equals(isAdmin, "0")) {
                ll_add_muc.setVisibility(View.GONE);
                ll_delete_muc.setVisibility(View.GONE);
                ll_setting_muc.setVisibility(View.GONE);
                img_multi_name.setVisibility(View.INVISIBLE);
                rl_change_multi_name.setOnClickListener(null);
                tv_multi_chat_over.setText(mContext.getResources().getString(R.string.multi_chat_back));
                view_admin.setVisibility(View.GONE);
            } else if (TextUtils.equals(isAdmin, "1")) {
                ll_add_muc.setVisibility(View.VISIBLE);
                ll_delete_muc.setVisibility(View.VISIBLE);
                ll_setting_muc.setVisibility(View.VISIBLE);
                img_multi_name.setVisibility(View.VISIBLE);
                rl_change_multi_name.setOnClickListener(this);
                tv_multi_chat_over.setText(mContext.getResources().getString(R.string.multi_chat_over));
                view_admin.setVisibility(View.VISIBLE);
            }
            // With a null or empty group list, the title, grid and flattened list keep their
            // previous contents.
            if (groupChatBean.getList() != null && groupChatBean.getList().size() > 0) {
                // Cleared before refilling, so a refresh does not duplicate members.
                groupChatItemBeanAll.clear();
                for (int i = 0; i < groupChatBean.getList().size(); i++) {
                    for (int j = 0; j < groupChatBean.getList().get(i).getList().size(); j++) {
                        groupChatItemBeanAll.add(groupChatBean.getList().get(i).getList().get(j));
                        // Exact string match against the stored employee number. The label of the
                        // last matching member becomes nickName.
                        if (TextUtils.equals(groupChatBean.getList().get(i).getList().get(j).getEmpNo(), DallasPreference.getEmpNo())) {
                            nickName = groupChatBean.getList().get(i).getList().get(j).getLabelName();
                            tv_nick_name.setText(nickName);
                        }
                    }
                }
                // The title count is the total number of members across all groups, not the number
                // shown in the grids.
                loadCalendar(groupChatBean.getList(), groupChatItemBeanAll.size());
            }
        }
    }

    /**
     * Shows the member total in the title and gives the outer adapter at most the first two
     * groups. For example, three groups become a subList of size 2, and one group is passed as is.
     */
    private void loadCalendar(List<GroupChatFItemBean> list, int num) {
        title.setText(mContext.getResources().getString(R.string.group) + "(" + num + ")");
        if (list.size() > 1) {
            groupFChatAdapter.setGroupChatFItemBean(list.subList(0, 2));
        } else {
            groupFChatAdapter.setGroupChatFItemBean(list);
        }
        groupFChatAdapter.notifyDataSetChanged();
    }

    /**
     * Asks the server to mute (Add "1") or unmute (Add "2") push messages for this room, with
     * TypeId "2". On IsOK "1" it shows the message, then saves or deletes the matching
     * NoDisturbing row and posts it on EventBus. Otherwise the switch is reverted.
     */
    private void shieldPushMessage(final boolean Add) {
        WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("EmpNo", DallasPreference.getEmpNo());
        map.put("TypeId", "2");
        map.put("ShieldId", roomName);
        if (Add) {
            map.put("Add", "1");
        } else {
            map.put("Add", "2");
        }
        map.put("Func", "聊天业务-AppMessegeAddressBook-shieldPushMessage");
        RestClient.builder()
                .params(map)
                .apiid("YOUR_API_ID_SHIELD_PUSH")
                .isEncryption(true)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        String json = AES256Cipher.AES_Decode_Post_Default_Key(response);
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // The same "2" type id is stored in the NoDisturbing row. The row is
                            // saved when muting and deleted when unmuting, both keyed by roomName.
                            if ("1".equals(jsonObject.getString("IsOK"))) {
                                Toast.makeText(mContext, jsonObject.getString("Msg"), Toast.LENGTH_LONG).show();
                                if (Add) {
                                    NoDisturbing noDisturbing = new NoDisturbing(roomName, "2", true);
                                    DBHelper.getInstance().getSQLiteDB().save(noDisturbing);
                                    EventBus.getDefault().post(noDisturbing);
                                } else {
                                    NoDisturbing noDisturbing = new NoDisturbing(roomName, "2", false);
                                    DBHelper.getInstance().getSQLiteDB().delete(noDisturbing);
                                    EventBus.getDefault().post(noDisturbing);
                                }
                            } else {
                                Toast.makeText(mContext, jsonObject.getString("Msg"), Toast.LENGTH_LONG).show();

                                // When the server refuses, the switch is set back to its previous
                                // state, without sending a new request from the listener.
                                if (switch_disturb.isChecked() == Add) {
                                    isFirst = true;
                                    switch_disturb.setChecked(!Add);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // On failure or error the switch is also set back, without sending a new
                        // request from the listener.
                        if (switch_disturb.isChecked() == Add) {
                            isFirst = true;
                            switch_disturb.setChecked(!Add);
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        if (switch_disturb.isChecked() == Add) {
                            isFirst = true;
                            switch_disturb.setChecked(!Add);
                        }
                    }
                })
                .build()
                .post();
    }


    /**
     * Fetches a user's photo with the role and user number each AES-encrypted and then
     * URL-encoded. The body is decoded to a bitmap and shown through Glide. A non-null bitmap is
     * also written to the avatar cache path that GroupChatAdapter reads first.
     */
    private void loadHeadImg(final ImageView imageView, final String empNo) {
        WeakHashMap<String, String> tempParamsMap = new WeakHashMap<>();
        tempParamsMap.put("role", URLEncoder.encode(AES256Cipher.getStrByAESForIportal("30567")));
        tempParamsMap.put("userno", URLEncoder.encode(AES256Cipher.getStrByAESForIportal(empNo)));


        RestClient.builder()
                .paramsIWX(tempParamsMap)
                .isEncryption(false)
                .apiid("YOUR_API_ID_USER_PHOTO")
                .successByte(new ISuccessByte() {
                    @Override
                    public void onSuccess(ResponseBody response) {
                        Bitmap bitmap = BitmapFactory.decodeStream(response.byteStream());
                        // The image is handed to Glide whether or not decoding succeeded. Only a
                        // decoded bitmap is cached to disk.
                        Glide.with(mContext).load(bitmap).apply(override).into(imageView);
                        if (bitmap != null) {
                            ImageViewUtil.saveToLocal(bitmap, FileUtil.getAppChatHead() + "/" + empNo.toLowerCase());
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

    /**
     * Gets the MultiUserChat for the ChatUser's jid and returns silently if there is none.
     * Otherwise it sends the notice on an io thread, stores it as a sent multi-notice, posts it on
     * EventBus, and then exits or deletes the room according to isAdmin.
     */
    private void sendMultiMsg(String message) {

        mChatMulti = SmackManager.getInstance().getMultiChat(mChatUser.getChatJid());
        if (mChatMulti == null) {
            return;
        }
        // observeOn moves the emission to the io scheduler, so the network send and database write
        // run off the calling thread.
        Observable.just(message)
                .observeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String message) {
                        try {
                            // One timestamp is used for the outgoing message and the stored copy.
                            // The copy's display datetime is derived from it.
                            String sendTime = DateUtil.getISO8601Timestamp();
                            SmackExt.sendMessage(mChatMulti, message, "4", moreMsg, null, null, null, sendTime, null);
                            ChatMessage msg = new ChatMessage(MessageType.MESSAGE_TYPE_MULTI_NOTICE.value(), true);
                            msg.setFriendNickname(mChatUser.getFriendNickname());
                            msg.setFriendUsername(mChatUser.getFriendUsername());
                            msg.setMeUsername(mChatUser.getMeUsername());
                            msg.setMeNickname(mChatUser.getMeNickname());
                            msg.setMoreMsg(moreMsg);
                            msg.setmSendTime(sendTime);
                            msg.setDatetime(DateUtil.ISO08601ToString(sendTime));
                            msg.setMulti(true);
                            msg.setContent(message);
                            msg.setSendOk(true);
                            // The stored copy is marked as sent with status "2", so it shows as
                            // delivered as soon as the send call returns.
                            msg.setMsgStatus("2");
                            DBHelper.getInstance().getSQLiteDB().save(msg);
                            EventBus.getDefault().post(msg);
                            // The exit or delete request is reached only if sending and saving
                            // threw nothing. Any exception skips it and is only logged.
                            if (TextUtils.equals(isAdmin, "0")) {
                                exitMultiRoom();
                            } else {
                                deleteMultiRoom();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtils.e(this.getClass(), "send message failure");
                        }
                    }
                });
    }

    /**
     * Posts an exit request with EmpNo and RoomId. On IsOK "1" it reloads the members and the
     * parent through refreshData, and it shows the server message in both cases. Failure and error
     * are ignored.
     */
    private void exitMultiRoom() {
        WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("Func", "聊天业务-Muc-exitMucRoom");
        map.put("EmpNo", DallasPreference.getEmpNo());
        map.put("RoomId", roomId);
        RestClient.builder()
                .params(map)
                .apiid("YOUR_API_ID_EXIT_ROOM")
                .isEncryption(true)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            String json = AES256Cipher.AES_Decode_Post_Default_Key(response);
                            LogUtils.d("smack" + "===multichat=====" + "listener1" + "===" + json);
                            CommonResult result = JSON.parseObject(json, CommonResult.class);
                            if (TextUtils.equals(result.getIsOK(), "1")) {
                                refreshData();
                                Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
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
                .post();
    }

    /**
     * Deletes the whole room. Unlike exitMultiRoom, the room id is sent under the key "Id". On
     * IsOK "1" it refreshes like exitMultiRoom does, and it shows the server message in both
     * cases.
     */
    private void deleteMultiRoom() {
        WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("Func", "聊天业务-Muc-deleteMucRoom");
        map.put("EmpNo", DallasPreference.getEmpNo());
        map.put("Id", roomId);
        RestClient.builder()
                .params(map)
                .apiid("YOUR_API_ID_DELETE_ROOM")
                .isEncryption(true)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            String json = AES256Cipher.AES_Decode_Post_Default_Key(response);
                            LogUtils.d("smack" + "===multichat=====" + "listener1" + "===" + json);
                            CommonResult result = JSON.parseObject(json, CommonResult.class);
                            if (TextUtils.equals(result.getIsOK(), "1")) {
                                refreshData();
                                Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mContext, result.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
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
                .post();
    }

    /**
     * Maps a raw room name to a localized display name. It finds the GroupBean whose getName
     * equals the name and picks one of its names by the language preference. With no match, the
     * name comes back unchanged.
     */
    private String getName(String name) {
        List<GroupBean> groupBeans = DBHelper.getInstance().getSQLiteDB().queryAll(GroupBean.class);
        if (groupBeans != null && groupBeans.size() > 0) {
            for (int j = 0; j < groupBeans.size(); j++) {

                if (groupBeans.get(j).getName().equals(name)) {
                    // Preferences English, TraditionalChinese and SimplifiedChinese select the
                    // natural, traditional and Chinese names respectively. Each stops the loop at
                    // the first match.
                    if (DallasPreference.getLanguageType().equals("English")) {
                        name = groupBeans.get(j).getNaturalname();
                        break;
                    }

                    if (DallasPreference.getLanguageType().equals("TraditionalChinese")) {
                        name = groupBeans.get(j).getTraditionalName();
                        break;
                    }

                    if (DallasPreference.getLanguageType().equals("SimplifiedChinese")) {
                        name = groupBeans.get(j).getChineseName();
                        break;
                    }

                    // FollowSystem joins the locale's language and country, for example "zh" and
                    // "TW" into "zhTW". zhCN picks the Chinese name, zhTW the traditional name and
                    // enUS the natural name. Any other locale picks the Chinese name, and a
                    // detached fragment falls back to the raw group name.
                    if (DallasPreference.getLanguageType().equals("FollowSystem")) {
                        if (getContext() != null) {
                            String language = getResources().getConfiguration().locale.getLanguage() + getResources().getConfiguration().locale.getCountry();
                            if (TextUtils.equals(language, "zhCN")) {
                                name = groupBeans.get(j).getChineseName();
                                break;
                            } else if (TextUtils.equals(language, "zhTW")) {
                                name = groupBeans.get(j).getTraditionalName();
                                break;
                            } else if (TextUtils.equals(language, "enUS")) {
                                name = groupBeans.get(j).getNaturalname();
                                break;
                            } else {
                                name = groupBeans.get(j).getChineseName();
                                break;
                            }
                        } else {
                            name = groupBeans.get(j).getName();
                            break;
                        }
                    } else {
                        // Any other preference value keeps the group's raw name.
                        name = groupBeans.get(j).getName();
                        break;
                    }
                } else {
                    // Breaking at the last index ends the loop where it would end anyway, so an
                    // unmatched name is returned as passed in.
                    if (j == groupBeans.size() - 1) {
                        break;
                    }
                }
            }
        }
        return name;
    }


}
