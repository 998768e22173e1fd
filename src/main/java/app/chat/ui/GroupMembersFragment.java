/*
 * Lists a chat room's members grouped by department, each group shown as a collapsible five-column
 * grid of avatars, and opens a contact page when a member is tapped. onBindView reads roomId,
 * roomName and an optional GroupChatBean2 from the arguments. If the bean is present it is bound
 * at once; otherwise loadMembers fetches it after a 300 ms delay on a new thread. bindGroupBean
 * shows the settings entry only for admin levels "1" and "2", then passes the groups to
 * updateGroups, which drops an empty group with id 2 and swaps the list into GroupAdapter. refresh
 * reloads the members and then asks the host chat fragment to refresh as well.
 */
package app.chat.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.image.SpacingDecoration;
import app.common2.AppUtils;
import app.config.HorizontalAnimFragment;
import app.core.AppContexts;
import app.crypto.AesCipher;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.image.cache.ImageMemoryCache;
import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.net.callback.StringCallback;
import app.prefs.AppPrefs;
import app.toast.ToastUtils;
import app.util.file.FileUtils2;

import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.GroupChatBean2;
import com.zentaria.dallas_mo.message.bean.GroupChatFItemBean;
import com.zentaria.dallas_mo.message.bean.GroupChatItemBean;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * The suppression covers the constructor that takes an argument; the host is passed that way
 * rather than through the arguments bundle.
 */
@SuppressLint("ValidFragment")
public class GroupMembersFragment extends HorizontalAnimFragment implements View.OnClickListener {

    public RecyclerView membersList;
    /**
     * Given through the constructor and used only by refresh.
     */
    public GroupChatFragment host;
    public GroupAdapter groupAdapter;
    public Button backButton;
    public TextView titleView;
    /**
     * Only the initial, empty list handed to GroupAdapter. After replaceItems the adapter points
     * at the server's list instead, and this field is not updated.
     */
    public List<GroupChatFItemBean> groups = new ArrayList<>();
    public Context context;
    public GroupChatBean2 groupBean;
    /**
     * Assigned in onBindView and handed to GroupSettingFragment; it is null before onBindView
     * runs.
     */
    public GroupMembersFragment selfFragment;
    public String roomName = "";
    public TextView settingView;
    public String roomId = "";
    /**
     * Shared by every member avatar: full disk caching, centre-crop, then a 10 dp rounded-corner
     * pass, decoded at 300 x 300 pixels.
     */
    public RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
            .transform(new CenterCrop(), new RoundedCornersTransform(10))
            .override(300, 300);

    @SuppressLint("ValidFragment")
    public GroupMembersFragment(GroupChatFragment host) {
        this.host = host;
    }

    /**
     * Posts an encrypted request for the members of roomId. The decrypted reply is stored in
     * groupBean before it is bound, so a later settings click passes the fresh bean. A null parse
     * result makes bindGroupBean throw, and that is caught and printed here.
     */
    public final void loadMembers(){
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("Func","聊天业务-AppRoomGroup-getRoomGroupMembe");
        params.put("EmpNo",AppPrefs.getEmpNo());
        params.put("RoomId",roomId);
        RequestBuilder requestBuilder = NetworkRequest.newBuilder();
        requestBuilder.setParams(params);
        requestBuilder.setTag("ffff-1625705359089-10195227226-0207");
        requestBuilder.setEncrypted(true);
        requestBuilder.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String aResponseBody) {
                try {
                    // 解密响应数据
                    String decryptedResponse = AesCipher.decryptResponse(aResponseBody);

                    groupBean = com.alibaba.fastjson.JSON.parseObject(decryptedResponse, GroupChatBean2.class);
                    bindGroupBean(groupBean);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        requestBuilder.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {
                ToastUtils.showShort(context, AppContexts.getAppContext().getString(R.string.server_error));
            }
        });

        requestBuilder.setCallback(new ErrorCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                ToastUtils.showShort(context, errorMessage);
            }
        });

        requestBuilder.build().post();
    }

    @Override
    public void onClick(View v) {
        // The two ids are checked one after the other, not as alternatives; a view can match at
        // most one of them.
        int id = v.getId();

        // Handle back button click
        if (id == R.id.btn_back) {
            pop();
        }

        // Handle setting button click
        if (id == R.id.tx_setting) {
            // The settings page gets this fragment plus roomId, roomName and the current
            // groupBean, which is still null if the first load has not finished.
            GroupSettingFragment groupSettingFragment = new GroupSettingFragment(selfFragment);
            Bundle bundle = new Bundle();
            bundle.putString("roomId", roomId);
            bundle.putString("roomName", roomName);
            bundle.putSerializable("groupChatBean", groupBean);
            groupSettingFragment.setArguments(bundle);
            start(groupSettingFragment);
        }
    }

    @Override
    public Object setLayout() {
        return R.layout.fragment_group_chat_all;
    }

    @Override
    public void onBindView(Bundle bundle, View view) {
        getActivity();

        // Retrieve the arguments passed to the fragment
        selfFragment = this;
        // getArguments() must be non-null, so this fragment has to be created with a bundle
        // holding these keys.
        roomId = getArguments().getString("roomId");
        roomName = getArguments().getString("roomName");
        groupBean = (GroupChatBean2) getArguments().getSerializable("groupChatBean");

        // Initialize context and views
        context = getContext();
        backButton = findView(R.id.btn_back);
        backButton.setOnClickListener(this);
        titleView = findView(R.id.title);
        titleView.setText(getResources().getString(R.string.group_members)); // Group members

        settingView = findView(R.id.tx_setting);
        settingView.setOnClickListener(this);

        // Set up RecyclerView
        membersList = findView(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        membersList.setLayoutManager(layoutManager);
        // The adapter starts over the empty groups list, so nothing shows until updateGroups
        // supplies data.
        groupAdapter = new GroupAdapter(groups);
        // The 5 dp spacing is converted to pixels for the current screen density.
        membersList.addItemDecoration(new SpacingDecoration(AppUtils.dp2px(context, 5.0F)));
        membersList.setAdapter(groupAdapter);

        // Handle group bean data
        if (groupBean == null) {
            // Delay loading members if groupBean is null
            new Thread() {
                public void run() {
                    super.run();
                    try {
                        sleep(300L);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                    loadMembers();
                }
            }.start();
        } else {
            // Bind the existing groupBean if available
            bindGroupBean(groupBean);
        }
    }

    /**
     * Finds the first group whose id is 2 and removes it if its member list is null or empty. The
     * loop stops at that group whether or not it was removed. Example: ids [1, 2, 3] with group 2
     * empty become [1, 3]. The adapter is pointed at the resulting list and redrawn.
     */
    public final void updateGroups(List<GroupChatFItemBean> membersList1) {
        if (membersList1.size() > 0) {
            for(int i=0; i < membersList1.size(); ++i) {
                if (membersList1.get(i).getGroupId() != 2) {
                    continue;
                }
                if (membersList1.get(i).getList() == null || membersList1.get(i).getList().size() == 0) {
                    membersList1.remove(i);
                }
                break;
            }
        }

        // replaceItems does not notify by itself, so the notifyDataSetChanged call on the next
        // line is required.
        groupAdapter.replaceItems(membersList1);
        groupAdapter.notifyDataSetChanged();
    }

    public final void bindGroupBean(GroupChatBean2 groupBean) {
        // Only an IsOK of "1" changes the screen; any other value leaves both the settings entry
        // and the list untouched.
        if (groupBean.getIsOK().equals("1")) {
            if (!TextUtils.equals(groupBean.getIsAdmin(), "1") && !TextUtils.equals(groupBean.getIsAdmin(), "2")) {
                settingView.setVisibility(View.GONE);
            }else{
                settingView.setVisibility(View.VISIBLE);
            }
            // A null or empty group list keeps whatever groups are already displayed.
            if (groupBean.getList() != null && groupBean.getList().size() > 0) {
                updateGroups(groupBean.getList());
            }
        }
    }

    // 刷新成员回调
    public void refresh() {
        // loadMembers is asynchronous, so the host refresh below runs before the new member list
        // arrives.
        loadMembers();
        host.refreshAfterChange();
    }

    public class GroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public List<GroupChatFItemBean> items;

        public GroupAdapter(List<GroupChatFItemBean> items) {
            this.items = items;
        }

        /**
         * Stores the reference without notifying; callers must call notifyDataSetChanged
         * afterwards.
         */
        public void replaceItems(List<GroupChatFItemBean> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            return new GroupViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.f_item_group_chat, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            GroupChatFItemBean item = items.get(i);
            List<GroupChatItemBean> list = item.getList();
            // English shows natureName and both Chinese variants show chuDeptName; any other
            // language value sets no text on the label.
            if (TextUtils.equals(AppUtils.getAppLanguage(context), "English")) {
                ((GroupViewHolder) holder).deptName.setText(items.get(i).getNatureName());
            }else if(TextUtils.equals(AppUtils.getAppLanguage(context), "TraditionalChinese")){
                ((GroupViewHolder) holder).deptName.setText(items.get(i).getChuDeptName());
            }else if(TextUtils.equals(AppUtils.getAppLanguage(context), "SimplifiedChinese")){
                ((GroupViewHolder) holder).deptName.setText(items.get(i).getChuDeptName());
            }
            // Every bind creates a new five-column layout manager and MemberAdapter for the nested
            // grid of that group's members.
            GridLayoutManager layoutManager = new GridLayoutManager(context, 5);
            MemberAdapter adapter = new MemberAdapter(list);
            ((GroupViewHolder) holder).membersList.setLayoutManager(layoutManager);
            ((GroupViewHolder) holder).membersList.setAdapter(adapter);
            ((GroupViewHolder) holder).moreLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A selected arrow means collapsed: tapping toggles the selection and hides or
                    // shows the nested member grid to match.
                    if (((GroupViewHolder) holder).arrowView.isSelected()) {
                        ((GroupViewHolder) holder).arrowView.setSelected(false);
                        ((GroupViewHolder) holder).membersList.setVisibility(View.VISIBLE);
                    } else {
                        ((GroupViewHolder) holder).arrowView.setSelected(true);
                        ((GroupViewHolder) holder).membersList.setVisibility(View.GONE);
                    }

                }
            });
        }

        public class GroupViewHolder extends RecyclerView.ViewHolder {
            public TextView deptName;
            public RecyclerView membersList;
            public ImageView arrowView;
            public LinearLayout moreLayout;

            public GroupViewHolder(View itemView) {
                super(itemView);
                deptName = itemView.findViewById(R.id.tv_chuDeptName);
                membersList = itemView.findViewById(R.id.recycler_view);
                arrowView = itemView.findViewById(R.id.img_arrow);
                moreLayout = itemView.findViewById(R.id.ll_lookMore_item);
            }
        }
    }

    public class MemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public List<GroupChatItemBean> items;

        public MemberAdapter(List<GroupChatItemBean> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            return new MemberViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_chat, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            GroupChatItemBean item = items.get(i);

            // The application context is passed to the cache singleton so that it does not hold on
            // to this fragment's context.
            Context thisContext = context.getApplicationContext();
            ImageMemoryCache cache = ImageMemoryCache.getInstance(thisContext);
            // The local avatar path is the image directory plus the lowercased employee number, so
            // "AB12" maps to ".../ab12". The original empNo is also passed to the cache.
            String path = FileUtils2.getImageDir() + "/" + item.getEmpNo().toLowerCase();
            cache.displayWithLowercasePath(path, ((MemberViewHolder)holder).photoView, requestOptions, item.getEmpNo());

            ((MemberViewHolder) holder).nameView.setText(item.getEmpName());
            ((MemberViewHolder) holder).enNameView.setText(item.getEnName());
            ((MemberViewHolder) holder).nickView.setText(item.getLabelName());

            ((MemberViewHolder) holder).itemLayout.setOnClickListener(new View.OnClickListener() {
                // Starts the contact page from the outer fragment. NickName is added to the bundle
                // only when the label is non-empty.
                public void onClick(View v) {
                    ContactDetailFragment personalInfoFragment =  new ContactDetailFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("empNo", item.getEmpNo());
                    bundle.putString("name", item.getEmpName());
                    if(!TextUtils.isEmpty(item.getLabelName())){
                        bundle.putString("NickName",item.getLabelName());
                    }
                    personalInfoFragment.setArguments(bundle);
                    GroupMembersFragment.this.start(personalInfoFragment);
                }
            });
        }

        public class MemberViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;
            public TextView enNameView;
            public ImageView photoView;
            public TextView nickView;
            public LinearLayout itemLayout;

            public MemberViewHolder(View itemView) {
                super(itemView);
                itemLayout = itemView.findViewById(R.id.ly_parent);
                nameView = itemView.findViewById(R.id.tv_name);
                photoView = itemView.findViewById(R.id.iv_photo);
                nickView = itemView.findViewById(R.id.tv_nick_name);
                enNameView = itemView.findViewById(R.id.tv_en_name);
            }
        }
    }

    /**
     * Draws a bitmap into a same-size rounded rectangle. The radius is given in dp and multiplied
     * by the system density; 10 at density 3.0 gives 30 pixels.
     */
    public class RoundedCornersTransform extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {
        public float radius = 0.0f;

        public RoundedCornersTransform(int radius) {
            this.radius = Resources.getSystem().getDisplayMetrics().density * radius;
        }

        @Override
        public Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return roundBitmap(pool, toTransform);
        }


        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {

        }

        public final Bitmap roundBitmap(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap source) {
            // 检查源位图是否为空
            if (source == null) {
                return null;
            }
            // A bitmap is taken from Glide's pool when one of the right size is available;
            // otherwise a new ARGB_8888 bitmap is created.
            Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            // The CLAMP shader paints the source's pixels, and only the rounded rectangle is
            // drawn, so the corner areas outside it keep the target bitmap's existing pixels.
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            paint.setAntiAlias(true);
            RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
            canvas.drawRoundRect(rectF, radius, radius, paint);
            return result;
        }
    }
}
