/*
 * Shows a group chat room's members grouped into department sections, each a collapsible
 * four-column grid of avatars and names. A GroupChatBean2 passed in the arguments is shown at
 * once; otherwise getGroupChat waits 300 ms on a new thread and posts an encrypted request whose
 * reply is decrypted with AES256Cipher and parsed by fastjson. loadData shows the settings button
 * only to admins and hands the sections to the outer adapter, which builds an inner member adapter
 * per section. refreshData reloads this list and the GroupChatFragment given to the constructor,
 * and tapping a member opens their profile.
 */
package com.zentaria.dallas_mo.message;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.app.Dallas;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.net.RestClient;
import com.zentaria.dallas_core.net.callback.IError;
import com.zentaria.dallas_core.net.callback.IFailure;
import com.zentaria.dallas_core.net.callback.ISuccess;
import com.zentaria.dallas_core.net.callback.ISuccessByte;
import com.zentaria.dallas_core.ui.view.SpacesItemDecoration;
import com.zentaria.dallas_core.util.AppUtil;
import com.zentaria.dallas_core.util.ImageViewUtil;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.file.FileUtil;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.zentaria.dallas_core.util.toast.ToastUtils;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.GroupChatBean2;
import com.zentaria.dallas_mo.message.bean.GroupChatFItemBean;
import com.zentaria.dallas_mo.message.bean.GroupChatItemBean;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import okhttp3.ResponseBody;

@SuppressLint("ValidFragment")
public class GroupChatAllFragment extends DallasFragment implements View.OnClickListener{

    private Context mContext;
    private Activity aty;
    private GroupChatAllFragment frg;
    private RecyclerView recyclerView;
    private GroupFChatAdapter groupFChatAdapter;
    private List<GroupChatFItemBean> groupChatItemBean = new ArrayList<>();
    private TextView title, tx_setting;
    private Button btn_back;
    private String roomName = "";
    private String roomId = "";
    private GroupChatFragment groupChatFragment;
    private GroupChatBean2 groupChatBean;
    /**
     * One rounded-corner, 300×300 option set shared by every avatar load in this fragment,
     * including loadHeadImg.
     */
    RoundedCorners roundedCorners = new RoundedCorners(50);
    RequestOptions override = RequestOptions.bitmapTransform(roundedCorners).override(300, 300);
    @SuppressLint("ValidFragment")
    public GroupChatAllFragment(GroupChatFragment frg) {
        groupChatFragment =frg;
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.btn_back) {
            pop();
        }else if (vId == R.id.tx_setting) {
            // The settings screen receives this fragment plus the room id, room name and the
            // member bean currently held, which stays null until a fetch has filled it.
            GroupSettingFragment groupSettingFragment = new GroupSettingFragment(frg);
            Bundle bundle = new Bundle();
            bundle.putString("roomId", roomId);
            bundle.putString("roomName", roomName);
            bundle.putSerializable("groupChatBean",groupChatBean);
            groupSettingFragment.setArguments(bundle);
            start(groupSettingFragment);
        }
    }

    /**
     * Re-requests the member list from the server and then asks the parent chat fragment to
     * refresh as well.
     */
    public void refreshData(){
        getGroupChat();
        groupChatFragment.refreshData();
    }


    @Override
    public Object setLayout() {
        return R.layout.fragment_group_chat_all;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View
            root) {


        aty = getActivity();
        frg = this;
        roomId = getArguments().getString("roomId");
        roomName = getArguments().getString("roomName");
        // A null bean here means nothing was preloaded, which selects the network path below.
        groupChatBean = (GroupChatBean2)getArguments().getSerializable("groupChatBean");
        mContext = this.getContext();

        btn_back = $(R.id.btn_back);
        btn_back.setOnClickListener(this);
        title = $(R.id.title);
        title.setText("群成员");
        tx_setting = $(R.id.tx_setting);
        tx_setting.setOnClickListener(this);

        recyclerView = $(R.id.recycler_view);
        // Vertical list of department sections, spaced 5 dp apart by the item decoration.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        groupFChatAdapter = new GroupFChatAdapter(groupChatItemBean);
        recyclerView.addItemDecoration(new SpacesItemDecoration(AppUtil.dip2px(mContext, 5)));
        recyclerView.setAdapter(groupFChatAdapter);
        if(groupChatBean==null){
            // The request is started from a new thread after a 300 ms pause; an interrupt during
            // the pause only prints a trace and the request still goes out.
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    getGroupChat();
                }
            }.start();
        }else{
            loadData(groupChatBean);
        }

    }

    private void getGroupChat() {
        // Request parameters are the function name, the signed-in employee number from
        // DallasPreference and the room id.
        WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("Func", "聊天业务-AppRoomGroup-getRoomGroupMembers");
        map.put("EmpNo", DallasPreference.getEmpNo());
        map.put("RoomId", roomId);

        // The request is sent with encryption on, which pairs with the decryption done in
        // onSuccess.
        RestClient.builder()
                .params(map)
                .apiid("YOUR_ROOM_MEMBERS_API_ID")
                .isEncryption(true)
                .success(new ISuccess() {

                    @Override
                    public void onSuccess(String response) {
                        // The body must be decrypted with the default key before fastjson can map
                        // it to GroupChatBean2; the parsed bean replaces groupChatBean, so later
                        // settings navigation passes the fresh copy.
                        String json = AES256Cipher.AES_Decode_Post_Default_Key(response);
                        groupChatBean = JSON.parseObject(json, GroupChatBean2.class);
                        loadData(groupChatBean);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // Transport failures show a generic server error text, while onError shows
                        // the server's own message.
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

    private void loadData(GroupChatBean2 groupChatBean) {
        // Nothing is shown unless isOK is "1"; then an isAdmin of "1" alone reveals the settings
        // button, and TextUtils.equals treats a null flag as not admin.
        if(groupChatBean.getIsOK().equals("1")){
            if(TextUtils.equals(groupChatBean.getIsAdmin(),"1")){
                tx_setting.setVisibility(View.VISIBLE);
            }else{
                tx_setting.setVisibility(View.GONE);
            }

            // A null or empty member list leaves the adapter showing whatever it held before.
            if( groupChatBean.getList() != null && groupChatBean.getList().size() > 0){
                loadCalendar(groupChatBean.getList());
            }
        }
    }
    /**
     * Swaps the adapter's section list and redraws every row.
     */
    private void loadCalendar(List<GroupChatFItemBean> list) {
        groupFChatAdapter.setGroupChatFItemBean(list);
        groupFChatAdapter.notifyDataSetChanged();
    }
    /**
     * Outer adapter: one row per department section, with a title, a collapse toggle and a nested
     * member grid.
     */
    class GroupFChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<GroupChatFItemBean> groupChatFItemBeans;

        public GroupFChatAdapter(List<GroupChatFItemBean> groupChatFItemBeans) {
            this.groupChatFItemBeans = groupChatFItemBeans;
        }

        public void setGroupChatFItemBean(List<GroupChatFItemBean> groupChatFItemBeans) {
            this.groupChatFItemBeans = groupChatFItemBeans;
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new ViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.f_item_group_chat, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            List<GroupChatItemBean> list = groupChatFItemBeans.get(i).getList();

            ((ViewHolder) viewHolder).tv_chuDeptName.setText(groupChatFItemBeans.get(i).getChuDeptName());

            // Each bind builds a fresh four-column grid and inner adapter for that section's
            // members, so a recycled row never shows the previous section's people.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 4);
            GroupChatAdapter groupChatAdapter = new GroupChatAdapter(list);
            ((ViewHolder) viewHolder).recycler_view.setLayoutManager(gridLayoutManager);
            ((ViewHolder) viewHolder).recycler_view.setAdapter(groupChatAdapter);
            ((ViewHolder) viewHolder).img_arrow.setSelected(false);
            ((ViewHolder) viewHolder).recycler_view.setVisibility(View.VISIBLE);

            ((ViewHolder) viewHolder).ll_lookMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A selected arrow means the section is collapsed; tapping flips it and hides
                    // or shows the grid, and since every bind resets the row to expanded, the
                    // collapsed state is lost when the row is recycled.
                    if(((ViewHolder) viewHolder).img_arrow.isSelected()) {
                        ((ViewHolder) viewHolder).img_arrow.setSelected(false);
                        ((ViewHolder) viewHolder).recycler_view.setVisibility(View.VISIBLE);
                    }else{
                        ((ViewHolder) viewHolder).img_arrow.setSelected(true);
                        ((ViewHolder) viewHolder).recycler_view.setVisibility(View.GONE);
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            return groupChatFItemBeans.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tv_chuDeptName;
            RecyclerView recycler_view;
            ImageView img_arrow;
            LinearLayout ll_lookMore;

            public ViewHolder(View view) {
                super(view);
                tv_chuDeptName = view.findViewById(R.id.tv_chuDeptName);
                recycler_view=  view.findViewById(R.id.recycler_view);
                img_arrow=  view.findViewById(R.id.img_arrow);
                ll_lookMore=  view.findViewById(R.id.ll_lookMore);

            }
        }
    }

    /**
     * Inner adapter: one cell per member, with avatar, name, English name and label name.
     */
    class GroupChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<GroupChatItemBean> groupChatItemBean;

        public GroupChatAdapter(List<GroupChatItemBean> groupChatItemBean) {
            this.groupChatItemBean = groupChatItemBean;
        }

        public void setGroupChatItemBean(List<GroupChatItemBean> groupChatItemBean) {
            this.groupChatItemBean = groupChatItemBean;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_group_chat, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final GroupChatItemBean info = groupChatItemBean.get(position);

            // Avatars are first read from the chat-head folder under the lowercased employee
            // number; decodeFile returns null when the file is missing or unreadable, which falls
            // back to ImageViewUtil.getHeadPic.
            Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.getAppChatHead() + "/" + info.getEmpNo().toLowerCase());
            if (bitmap == null) {
                ImageViewUtil.getHeadPic(info.getEmpNo(),((ViewHolder) holder).iv_photo,override, mContext);
            } else {
                // A cached bitmap goes through Glide with the shared rounded 300×300 options.
                Glide.with(mContext).load(bitmap).apply(override).into(((ViewHolder) holder).iv_photo);
            }
            ((ViewHolder) holder).tv_name.setText(info.getEmpName());
            ((ViewHolder) holder).tv_en_name.setText(info.getEnName());
            ((ViewHolder) holder).tv_nick_name.setText(info.getLabelName());
            ((ViewHolder) holder).ly_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The profile screen gets empNo and name, and NickName only when the label is
                    // non-empty, so an empty label adds no key at all.
                    MsgPerInfoFragmentOrganizational msgPerInfoFragmentOrganizational = new MsgPerInfoFragmentOrganizational();

                    Bundle bundle = new Bundle();
                    bundle.putString("empNo",info.getEmpNo());
                    bundle.putString("name",info.getEmpName());
                    if (!TextUtils.isEmpty(info.getLabelName()))
                        bundle.putString("NickName",info.getLabelName());
                    msgPerInfoFragmentOrganizational.setArguments(bundle);
                    // getSupportDelegate().start pushes the profile screen onto the fragment stack
                    // above this list.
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
            TextView tv_nick_name;
            TextView tv_name;
            ImageView iv_photo;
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
    /**
     * Fetches one avatar as raw bytes; the role and user number are each AES-encrypted with
     * getStrByAESForIportal and URL-encoded, and request encryption is off for this call.
     */
    private void loadHeadImg(final ImageView imageView, final String empNo){
        WeakHashMap<String, String> tempParamsMap = new WeakHashMap<>();
        tempParamsMap.put("role", URLEncoder.encode(AES256Cipher.getStrByAESForIportal("30567")));
        tempParamsMap.put("userno", URLEncoder.encode(AES256Cipher.getStrByAESForIportal(empNo)));

        RestClient.builder()
                .paramsIWX(tempParamsMap)
                .isEncryption(false)
                .apiid("YOUR_HEAD_IMAGE_API_ID")
                .successByte(new ISuccessByte() {
                    @Override
                    public void onSuccess(ResponseBody response) {
                        // The decoded bitmap is shown right away; only a non-null one is saved,
                        // under the same lowercase path the member grid reads first, so later
                        // binds load it from the file instead of the network.
                        Bitmap b = BitmapFactory.decodeStream(response.byteStream());
                        Glide.with(mContext).load(b).apply(override).into(imageView);
                        if (b != null) {
                            ImageViewUtil.saveToLocal(b, FileUtil.getAppChatHead() + "/" + empNo.toLowerCase());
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
}
