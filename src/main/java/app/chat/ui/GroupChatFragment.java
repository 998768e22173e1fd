/*
 * Shows the settings screen for one group chat room. onViewCreated reads the room name, room id,
 * chat user, member count and a starting group bean from the fragment arguments, wires every row,
 * restores the two switches from the local NoDisturbing row, then asks the server for the member
 * list and the room notice. The member response sets isAdmin, groupMembers, adminMembers and
 * nickName; these decide which rows are visible and are copied into the Bundles of the child
 * screens opened through start. The do-not-disturb and mute switches each send a request and store
 * the result in the local chat database, putting the switch back when the server refuses or the
 * call fails. Leaving or dissolving the room first sends a notice into the XMPP room on an io
 * thread, then calls the server. EventBus registration made in onViewCreated is released in
 * onDestroy.
 */
package app.chat.ui;

import com.zentaria.dallas_core.smack.SmackExt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ScreenUtils;
import com.zentaria.dallas_core.bean.CommonResult;
import com.zentaria.dallas_core.bean.msgbean.CancelRecord;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatRecord;
import com.zentaria.dallas_core.bean.msgbean.ChatUser;
import com.zentaria.dallas_core.bean.msgbean.NoDisturbing;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.MsgRecyclerView;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.bean.MucNotice;
import com.zentaria.dallas_mo.message.bean.GroupBean;
import com.zentaria.dallas_mo.message.bean.GroupChatBean2;
import com.zentaria.dallas_mo.message.bean.GroupChatFItemBean;
import com.zentaria.dallas_mo.message.bean.GroupChatItemBean;
import com.zentaria.dallas_mo.message.bean.MoreValueBean;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import app.config.HorizontalAnimFragment;
import app.common2.BitmapUtils;
import app.common2.AppUtils;
import app.ui.dialog.ShareMenuPopup;
import app.chat.invite.XmppManager;
import app.chat.image.SpacingDecoration;
import app.chat.paging.HeaderFooterAdapter;
import app.chat.paging.FixedViewHolder;
import app.mobile.core.widget.gallery.util.DisplayUtils;
import app.chat.service.ChatServices;
import app.chat.service.ChatQueries;
import app.core.AppContexts;
import app.util.DateUtils;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.net.callback.StringCallback;
import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.image.cache.ImageMemoryCache;
import app.crypto.AesCipher;
import app.dialog.ClearHistoryDialog;
import app.util.file.FileUtils2;
import app.log.DebugLog;
import app.prefs.AppPrefs;
import app.toast.ToastUtils;

import java.io.Serializable;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen for one group room, opened with arguments and with the parent chat screen passed to the
 * constructor. The annotation silences the Android lint check that warns about fragments with a
 * constructor other than the default one.
 */
@SuppressLint("ValidFragment")
public class GroupChatFragment extends HorizontalAnimFragment implements View.OnClickListener {

    public RecyclerView sectionRecycler;
    public SectionAdapter sectionAdapter;
    /**
     * Initial list handed to sectionAdapter. The code shown here never adds to it;
     * updateMemberGrid gives the adapter a new list each time.
     */
    public List<GroupChatFItemBean> groupFItems = new ArrayList<>();
    public GroupChatBean2 groupBean;
    /**
     * Flat list of every member across all sections. bindGroupInfo clears and rebuilds it on each
     * member response. Child screens receive it through the cast to Serializable, which ArrayList
     * satisfies.
     */
    public List<GroupChatItemBean> groupMembers = new ArrayList<>();
    /**
     * Shared by reference with adminAdapter. bindGroupInfo clears and refills this same list, then
     * notifies the adapter. Assigning a new list here would cut the link.
     */
    public List<GroupChatItemBean> adminMembers = new ArrayList<>();
    public LinearLayout addMucLayout, deleteMucLayout, muteMessageLayout, settingMucLayout, parentLayout, clearMsgLayout, showAllPersonLayout;
    public Switch messageSwitch, disturbSwitch;
    /**
     * isAdmin starts as "0", so until the member response arrives, clicks that check it behave as
     * for a plain member. bindGroupInfo overwrites it with the server value. nickName holds the
     * current user's label in this room and is passed to the nickname and QR code screens.
     */
    public String roomName = "", roomId = "", isAdmin = "0", count = "", nickName = "", userSign = "";
    public ChatUser chatUser;
    /**
     * Time of the last accepted switch change, in milliseconds. Both switch listeners read and
     * write it, so a change on one switch also throttles the other.
     */
    public long lastClickTime = 0L;
    /**
     * One-shot skip flags. Code sets a flag right before it calls setChecked on a switch. The
     * switch's listener then clears the flag and sends nothing, so a programmatic change is not
     * treated as a user request.
     */
    public boolean disturbClicking = false, muteClicking = false;
    public TextView multiChatOverText, titleText, changeNameText, adminNameText, nickNameText, muteMessageInfoText;
    public LinearLayout lookMoreLayout, mucNoticeLayout;
    public MsgRecyclerView checkedRecycler;
    public AdminAdapter adminAdapter;
    public ImageView nameImage;
    public RelativeLayout changeNameLayout, settingNicknameLayout, qrCodeLayout;
    public View adminView, muteMessageView, deleteMucView, qrCodeView, settingMucView;

    public Activity activity;
    public Context context;
    public MultiUserChat multiUserChat;
    /**
     * Holds this fragment so anonymous listeners can pass it to child screens. Inside those
     * listeners, this would refer to the listener object.
     */
    public GroupChatFragment self;
    public Button backButton;

    /**
     * Set only by loadMucNotice. onClick reads it to choose between opening the notice screen and
     * showing the info dialog.
     */
    public boolean hasNotice = false;

    /**
     * Parent chat screen. refreshData is called after leaving or dissolving the room, and
     * clearData after the history is cleared. It must not be null when those paths run.
     */
    public com.zentaria.dallas_mo.message.MultiChatFragment refreshCallback;

    /**
     * Only used in the constructor's discarded RequestOptions call. The avatar options below do
     * not include it.
     */
    public RoundedCorners roundCorners = new RoundedCorners(50);
    /**
     * Avatar options shared by both adapters. The image is center-cropped first and then rounded,
     * so the rounding applies to the square result. Every image is sized to 300×300 and cached on
     * disk. Rounding uses 10 dp, so on a display with density 3.0 the corner radius is 30 px.
     */
    public RequestOptions imageOptions = new RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).transform(new CenterCrop(), new RoundCornerTransform(10)).override(300, 300);

    /**
     * Keeps the parent chat screen. The room data itself comes only from getArguments in
     * onViewCreated.
     */
    @SuppressLint("ValidFragment")
    public GroupChatFragment(com.zentaria.dallas_mo.message.MultiChatFragment refreshCallback) {
        RequestOptions.bitmapTransform(roundCorners).override(300, 300);
        this.refreshCallback = refreshCallback;
    }

    /**
     * Gives the layout resource for this screen. onViewCreated looks up every view in it through
     * findView.
     */
    @Override
    public Object setLayout() {
        return R.layout.fragment_group_chat;
    }

    /**
     * After each notice load, at most one of these two is visible: the notice text, or the "not
     * set" label.
     */
    public TextView notSetNoticeText, noticeText;

    /**
     * Order matters here. Adapters and switch listeners are attached before the stored switch
     * states are restored and before any request starts, so restored values and network results
     * always find their targets in place.
     */
    @Override
    public void onViewCreated(Bundle arg0, View contentView) {
        // EventBus throws if the same subscriber registers twice, so registration is guarded for
        // the case where the view is created again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // getArguments must be set by the caller with these keys. A missing Bundle fails here. A
        // missing key yields null, which later code uses in titles, Bundles and requests.
        roomName = getArguments().getString("roomName");
        chatUser = getArguments().getParcelable("ChatUser");
        count = getArguments().getString("count");
        groupBean = (GroupChatBean2) getArguments().getSerializable("groupChatBean");
        activity = getActivity();
        context = getContext();
        self = this;
        // userSign joins employee number, employee name, sign code and the word app, using commas.
        // With number A1, name Bo and an empty stored sign code, it becomes A1,Bo,30567,app. It is
        // attached to each notice this screen sends.
        String sign = TextUtils.isEmpty(AppPrefs.getSignCode()) ? "30567" : AppPrefs.getSignCode();
        userSign = AppPrefs.getEmpNo() + "," + AppPrefs.getEmpName() + "," + sign + ",app";
        ProgressDialog progressDialog = new ProgressDialog(context);
        backButton = (Button) findView(R.id.btn_back);
        backButton.setOnClickListener(this);
        changeNameLayout = (RelativeLayout) findView(R.id.rl_change_multi_name);
        changeNameText = (TextView) findView(R.id.tv_change_multi_name);
        multiChatOverText = (TextView) findView(R.id.tv_multi_chat_over);
        nameImage = (ImageView) findView(R.id.img_multi_name);
        adminView = findView(R.id.view_admin);
        nickNameText = (TextView) findView(R.id.tv_nick_name);
        multiChatOverText.setOnClickListener(this);
        mucNoticeLayout = (LinearLayout) findView(R.id.ll_MucNotice);
        mucNoticeLayout.setOnClickListener(this);
        notSetNoticeText = (TextView) findView(R.id.tv_not_set_notice);
        noticeText = (TextView) findView(R.id.tv_MucNotice);
        titleText = (TextView) findView(R.id.title);
        // The first title uses the count argument, for example the group label followed by (12).
        // updateMemberGrid later replaces it with the number of members the server returned.
        titleText.setText(getResources().getString(R.string.group) + "(" + count + ")");
        addMucLayout = (LinearLayout) findView(R.id.ll_add_muc);
        muteMessageInfoText = (TextView) findView(R.id.tv_mute_message_info);
        muteMessageLayout = (LinearLayout) findView(R.id.ly_mute_message);
        muteMessageLayout.setOnClickListener(this);
        muteMessageView = findView(R.id.view_mute_message);
        deleteMucView = findView(R.id.view_delete_muc);
        qrCodeView = findView(R.id.view_qr_code);
        settingMucView = findView(R.id.view_setting_muc);
        parentLayout = (LinearLayout) findView(R.id.ly_parent);
        deleteMucLayout = (LinearLayout) findView(R.id.ll_delete_muc);
        settingMucLayout = (LinearLayout) findView(R.id.ll_setting_muc);
        settingNicknameLayout = (RelativeLayout) findView(R.id.ll_setting_nickname);
        qrCodeLayout = (RelativeLayout) findView(R.id.rl_qr_code);
        clearMsgLayout = (LinearLayout) findView(R.id.ll_clear_msg);
        showAllPersonLayout = (LinearLayout) findView(R.id.ly_showAllPerson);
        addMucLayout.setOnClickListener(this);
        deleteMucLayout.setOnClickListener(this);
        settingMucLayout.setOnClickListener(this);
        settingNicknameLayout.setOnClickListener(this);
        qrCodeLayout.setOnClickListener(this);
        showAllPersonLayout.setOnClickListener(this);
        clearMsgLayout.setOnClickListener(this);
        sectionRecycler = (RecyclerView) findView(R.id.recycler_view);
        adminNameText = (TextView) findView(R.id.tv_admin_name);
        checkedRecycler = (MsgRecyclerView) findView(R.id.recycler_checked);
        TextView showAllPersonText = (TextView) findView(R.id.tv_showAllPerson);
        lookMoreLayout = (LinearLayout) findView(R.id.ll_lookMore);
        lookMoreLayout.setOnClickListener(this);
        // roomId is read here and used as the RoomId or Id parameter in every server call. The
        // calls only start at the end of this method, after this assignment.
        roomId = getArguments().getString("roomId");
        DebugLog.debug("smack========createMulti=======reason=====" + roomId);
        ProgressDialog progressDialog2 = new ProgressDialog(context);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        sectionRecycler.setLayoutManager(linearLayoutManager);
        sectionAdapter = new SectionAdapter(groupFItems);
        // Adds 5 dp of spacing between section cards in the outer list.
        sectionRecycler.addItemDecoration(new SpacingDecoration(AppUtils.dp2px(context, 5.0f)));
        sectionRecycler.setAdapter(sectionAdapter);
        messageSwitch = (Switch) findView(R.id.switch_message);
        disturbSwitch = (Switch) findView(R.id.switch_disturb);
        disturbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A change caused by restoring the saved state is skipped once
                if (disturbClicking) {
                    disturbClicking = false;
                } else {
                    // Current wall-clock time in milliseconds, compared with the shared
                    // lastClickTime.
                    long nowTime = Calendar.getInstance().getTimeInMillis();
                    // lastClickTime is shared with the mute switch. A change on either switch
                    // within 1000 ms of the last accepted change sends no request, and the switch
                    // is put back. It starts at 0, so the first change always passes.
                    if ((nowTime - lastClickTime) > 1000) {
                        lastClickTime = nowTime;
                        updateShieldPush(isChecked);
                    } else {
                        // CompoundButton does not call the listener again for a setChecked made
                        // while it is still notifying. This revert therefore needs no skip flag
                        // and sends no request.
                        buttonView.setChecked(!isChecked);
                    }
                }
            }
        });
        messageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (muteClicking) {
                    muteClicking = false;
                } else {
                    long nowTime = Calendar.getInstance().getTimeInMillis();
                    // Same throttle as the other switch. Example: a change accepted at 5000 ms
                    // makes a change at 5600 ms (600 ≤ 1000) get reverted. A change at 6200 ms
                    // (1200 > 1000) is sent and becomes the new lastClickTime.
                    if ((nowTime - lastClickTime) > 1000) {
                        lastClickTime = nowTime;
                        updateMuteSetting(isChecked);
                    } else {
                        buttonView.setChecked(!isChecked);
                    }
                }
            }
        });
        // Stored switch states are keyed by the room name. Without a row, both switches keep the
        // state from the layout. Any typeId other than "0" turns do-not-disturb on, and only an
        // isMute of "1" turns mute on. Each flag is raised before its setChecked so the restore
        // does not send a request back to the server.
        NoDisturbing noDisturbing = ChatServices.getInstance().getChatDatabase().findById(NoDisturbing.class, roomName);
        if (noDisturbing != null) {
            if (!TextUtils.equals(noDisturbing.getTypeId(), "0")) {
                disturbClicking = true;
                disturbSwitch.setChecked(true);
            }
            if (TextUtils.equals(noDisturbing.getIsMute(), "1")) {
                muteClicking = true;
                messageSwitch.setChecked(true);
            }
        }
        // initMemberList must run before loadGroupMembers. bindGroupInfo notifies adminAdapter,
        // which initMemberList creates.
        initMemberList();
        loadGroupMembers();
        loadMucNotice();
    }

    /**
     * Receives every String posted on the default EventBus, on the main thread. "sendMucNotice"
     * closes this screen. "cleanMucNotice" reloads the notice. Any other string is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMucNotice(String msg) {
        if (msg.equals("sendMucNotice")) {
            pop();
        }
        if (msg.equals("cleanMucNotice")) {
            loadMucNotice();
        }
    }

    /**
     * Sets up the horizontal administrator strip. A transparent 5 dp drawable serves as the
     * divider, which only adds spacing between cards. The adapter shares adminMembers by
     * reference.
     */
    public final void initMemberList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        checkedRecycler.setLayoutManager(layoutManager);
        androidx.recyclerview.widget.DividerItemDecoration itemDecoration = new androidx.recyclerview.widget.DividerItemDecoration(context, androidx.recyclerview.widget.DividerItemDecoration.HORIZONTAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.transparent_width_5dp));
        checkedRecycler.addItemDecoration(itemDecoration);
        adminAdapter = new AdminAdapter(context, adminMembers);
        checkedRecycler.setAdapter(adminAdapter);
    }

    /**
     * Shows one card per administrator in adminMembers, using avatar, names, a label for entries
     * whose isAdmin is "1", and a tap that opens that person's contact detail.
     */
    public class AdminAdapter extends HeaderFooterAdapter<GroupChatItemBean> {
        public Context context;

        public AdminAdapter(Context context, List<GroupChatItemBean> list) {
            super(list);
            this.context = context;
        }

        @Override
        public FixedViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_msg_group_admin, parent, false);
            return new AdminViewHolder(view);
        }

        @Override
        public void bindItem(FixedViewHolder holder, int position, GroupChatItemBean entity, GroupChatItemBean entityNext) {
            if (holder instanceof AdminViewHolder) {
                AdminViewHolder adminViewHolder = (AdminViewHolder) holder;
                // The avatar is first read from a local file named by the lower-cased employee
                // number, for example photoDir/ab12 for AB12. BitmapFactory returns null when the
                // file is missing or cannot be decoded. In that case BitmapUtils.loadImage takes
                // over. Otherwise Glide shows the decoded bitmap with the same rounded options.
                String path = FileUtils2.getPhotoDir() + "/" + entity.getEmpNo().toLowerCase();
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap == null) {
                    BitmapUtils.loadImage(entity.getEmpNo(), adminViewHolder.photoImage, imageOptions, context);
                } else {
                    com.bumptech.glide.Glide.with(context).load(bitmap).apply(imageOptions).into(adminViewHolder.photoImage);
                }
                // Both branches are needed because holders are reused. Without the GONE branch, a
                // recycled card could keep the label from an earlier entry.
                if ("1".equals(entity.getIsAdmin())) {
                    adminViewHolder.lordText.setVisibility(View.VISIBLE);
                } else {
                    adminViewHolder.lordText.setVisibility(View.GONE);
                }
                adminViewHolder.nameText.setText(entity.getEmpName());
                adminViewHolder.enNameText.setText(entity.getEnName());
                adminViewHolder.nickNameText.setText(entity.getLabelName());
                // Opens the contact screen with the employee number and name. NickName is added
                // only when a label exists, so the contact screen receives no empty nickname.
                adminViewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ContactDetailFragment contactDetailFragment = new ContactDetailFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("empNo", entity.getEmpNo());
                        bundle.putString("name", entity.getEmpName());
                        if (!TextUtils.isEmpty(entity.getLabelName())) {
                            bundle.putString("NickName", entity.getLabelName());
                        }
                        contactDetailFragment.setArguments(bundle);
                        GroupChatFragment.this.start(contactDetailFragment);
                    }
                });
            }
        }

        /**
         * Caches the views of one administrator card so binding does not search the layout again.
         */
        public class AdminViewHolder extends FixedViewHolder {

            public LinearLayout parentLayout;
            public TextView nameText;
            public ImageView photoImage;
            public TextView nickNameText;
            public TextView enNameText;
            public TextView lordText;

            public AdminViewHolder(View view) {
                super(view);
                parentLayout = view.findViewById(R.id.ly_parent);
                nameText = view.findViewById(R.id.tv_name);
                photoImage = view.findViewById(R.id.iv_photo);
                nickNameText = view.findViewById(R.id.tv_nick_name);
                enNameText = view.findViewById(R.id.tv_en_name);
                lordText = view.findViewById(R.id.tv_lord);
            }
        }
    }

    /**
     * Outer list of titled sections. Each section row holds its own 5-column grid of members.
     * After updateMemberGrid it always holds exactly one section.
     */
    public class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public List<GroupChatFItemBean> sections;

        public SectionAdapter(List<GroupChatFItemBean> sections) {
            this.sections = sections;
        }

        /**
         * Only swaps the list reference. The caller must call notifyDataSetChanged afterwards, as
         * updateMemberGrid does.
         */
        public void setSections(List<GroupChatFItemBean> sections) {
            this.sections = sections;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.f_item_group_chat, parent, false);
            return new GroupChatFragment.SectionAdapter.SectionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Each bind builds a new 5-column GridLayoutManager and GroupMemberAdapter for the
            // section's members. The grid is forced visible and the arrow hidden, so sections
            // always show expanded.
            List<GroupChatItemBean> items = sections.get(position).getList();
            GroupChatFragment.SectionAdapter.SectionViewHolder sectionViewHolder = (GroupChatFragment.SectionAdapter.SectionViewHolder) holder;
            sectionViewHolder.titleText.setText(sections.get(position).getChuDeptName());
            final GridLayoutManager linearLayoutManager = new GridLayoutManager(context, 5);
            GroupMemberAdapter groupAdapter = new GroupMemberAdapter(items);
            sectionViewHolder.recycler.setLayoutManager(linearLayoutManager);
            sectionViewHolder.recycler.setVisibility(View.VISIBLE);
            sectionViewHolder.recycler.setAdapter(groupAdapter);
            sectionViewHolder.arrowView.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            return sections.size();
        }

        public class SectionViewHolder extends RecyclerView.ViewHolder {

            public TextView titleText;
            public RecyclerView recycler;
            public ImageView arrowView;

            public SectionViewHolder(View view) {
                super(view);
                titleText = (TextView) view.findViewById(R.id.tv_chuDeptName);
                recycler = view.findViewById(R.id.recycler_view);
                arrowView = view.findViewById(R.id.img_arrow);
            }
        }

    }

    /**
     * Fetches the room's members for the current employee. The reply is AES-decrypted, parsed with
     * fastjson into GroupChatBean2, stored in groupBean and handed to bindGroupInfo. A decrypt or
     * parse error is only printed, and the screen keeps what it showed before.
     */
    public final void loadGroupMembers() {
        WeakHashMap params = new WeakHashMap();

        params.put("Func", "聊天业务-AppRoomGroup-getRoomGroupMembe");
        params.put("EmpNo", AppPrefs.getEmpNo());
        params.put("RoomId", roomId);

        RequestBuilder builder = NetworkRequest.builder();
        builder.params(params);
        builder.apiId("ffff-1625705359089-10195227226-0207");
        builder.encrypt(true);
        builder.success(new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    String result = AesCipher.decrypt(response);
                    groupBean = com.alibaba.fastjson.JSON.parseObject(result, GroupChatBean2.class);
                    bindGroupInfo(groupBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The failure callback shows a generic server-error toast. The error callback below shows
        // the message text it receives instead.
        builder.failure(new CompleteCallback() {
            @Override
            public void onComplete() {
                ToastUtils.showShort(context, AppContexts.getAppContext().getString(R.string.server_error));
            }
        });
        builder.error(new ErrorCallback() {
            @Override
            public void onError(int i, String s) {
                ToastUtils.showShort(context, s);
            }
        });
        builder.build().request();
    }

    /**
     * Glide transformation that clips the avatar to a rounded rectangle. The radius is given in dp
     * and converted with the system display density. For example, 10 dp at density 2.75 gives 27.5
     * px.
     */
    public class RoundCornerTransform extends com.bumptech.glide.load.resource.bitmap.BitmapTransformation {

        public float radius = 0f;

        public RoundCornerTransform(int dp) {
            this.radius = Resources.getSystem().getDisplayMetrics().density * dp;
        }

        @Override
        public Bitmap transform(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // outWidth and outHeight are not used. The result keeps the size of the incoming
            // bitmap, which is 300×300 after the CenterCrop and override in imageOptions.
            return roundCrop(pool, toTransform);
        }

        /**
         * Draws the source through a BitmapShader into a same-sized ARGB_8888 bitmap, filling only
         * the rounded rectangle. Glide's pool.get hands back cleared pixels, so the corners
         * outside the shape stay transparent. A null source returns null.
         */
        public final Bitmap roundCrop(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap source) {
            if (source == null) return null;
            // Reuses a bitmap from Glide's pool when one of this size and config exists, and
            // creates a new one when the pool gives null.
            Bitmap roundedBitmap = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            if (roundedBitmap == null) {
                roundedBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(roundedBitmap);
            Paint paint = new Paint();
            BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);
            RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
            canvas.drawRoundRect(rectF, radius, radius, paint);
            return roundedBitmap;
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {

        }

    }

    /**
     * Renders one member grid cell per item, by clickType. Type 1 is a real member with avatar,
     * names and a tap to open contact detail. Type 2 is the add button, which opens the invite
     * screen. Type 3 is the remove button, which opens the delete screen. Types 2 and 3 are only
     * the synthetic items that updateMemberGrid appends.
     */
    public class GroupMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public List<GroupChatItemBean> items;

        public GroupMemberAdapter(List<GroupChatItemBean> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_chat, parent, false);
            return new GroupMemberAdapter.MemberViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final GroupChatItemBean groupChatItemBean = items.get(position);
            if (groupChatItemBean.getClickType() == 1) {
                // Member avatars go through ImageMemoryCache with the local photo path, built from
                // the lower-cased employee number, plus the raw employee number and the shared
                // rounded options.
                ImageMemoryCache.getInstance(context.getApplicationContext()).displayImage(FileUtils2.getPhotoDir() + "/" + groupChatItemBean.getEmpNo().toLowerCase(), ((MemberViewHolder) holder).photoImage, imageOptions, groupChatItemBean.getEmpNo());
                ((MemberViewHolder) holder).nameText.setText(groupChatItemBean.getEmpName());
                ((MemberViewHolder) holder).enNameText.setText(groupChatItemBean.getEnName());
                ((MemberViewHolder) holder).nickNameText.setText(groupChatItemBean.getLabelName());
                ((MemberViewHolder) holder).parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ContactDetailFragment contactDetailFragment = new ContactDetailFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("empNo", groupChatItemBean.getEmpNo());
                        bundle.putString("name", groupChatItemBean.getEmpName());
                        if (!TextUtils.isEmpty(groupChatItemBean.getLabelName())) {
                            bundle.putString("NickName", groupChatItemBean.getLabelName());
                        }
                        contactDetailFragment.setArguments(bundle);
                        GroupChatFragment.this.start(contactDetailFragment);
                    }
                });
            } else if (groupChatItemBean.getClickType() == 2) {
                // Add button cell. It passes the same data as the add row in onClick, including
                // isAdmin, so both entry points open the invite screen the same way.
                com.bumptech.glide.Glide.with(context).load(R.mipmap.addfriends).into(((MemberViewHolder) holder).photoImage);
                ((MemberViewHolder) holder).parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MultiInviteFragment multiInviteFragment = new MultiInviteFragment(self);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("MultiGroupFriends", (Serializable) groupMembers);
                        bundle.putString("roomId", roomId);
                        bundle.putString("roomName", roomName);
                        bundle.putString("isAdmin", isAdmin);
                        bundle.putParcelable("ChatUser", chatUser);
                        multiInviteFragment.setArguments(bundle);
                        GroupChatFragment.this.start(multiInviteFragment);
                    }
                });
            } else if (groupChatItemBean.getClickType() == 3) {
                // Remove button cell. It passes the same data as the delete row in onClick;
                // isAdmin is not included.
                com.bumptech.glide.Glide.with(context).load(R.mipmap.minusfriends).into(((MemberViewHolder) holder).photoImage);
                ((MemberViewHolder) holder).parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MultiDeleteFriendFragment multiDeleteFriendFragment = new MultiDeleteFriendFragment(self);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("MultiGroupFriends", (Serializable) groupMembers);
                        bundle.putString("roomId", roomId);
                        bundle.putString("roomName", roomName);
                        bundle.putParcelable("ChatUser", chatUser);
                        multiDeleteFriendFragment.setArguments(bundle);
                        GroupChatFragment.this.start(multiDeleteFriendFragment);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class MemberViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout parentLayout;
            public TextView nameText, nickNameText, enNameText;
            public ImageView photoImage;

            public MemberViewHolder(View view) {
                super(view);
                parentLayout = view.findViewById(R.id.ly_parent);
                nameText = view.findViewById(R.id.tv_name);
                photoImage = view.findViewById(R.id.iv_photo);
                nickNameText = view.findViewById(R.id.tv_nick_name);
                enNameText = view.findViewById(R.id.tv_en_name);
            }
        }
    }

    /**
     * Reloads the member list from the server and asks the parent chat screen to refresh. Both
     * leave and dissolve call it after the server confirms, before this screen is closed.
     */
    public void refreshAfterChange() {
        loadGroupMembers();
        refreshCallback.refreshData();
    }

    /**
     * Sends the mute choice for this room: MuteType "1" turns mute on and "0" turns it off. On
     * success, the result is stored in the local NoDisturbing row and posted on EventBus. When the
     * current user's isAdmin is "1" or "2", a notice is also sent into the room.
     */
    public final void updateMuteSetting(boolean isChecked) {
        WeakHashMap params = new WeakHashMap();
        params.put("EmpNo", AppPrefs.getEmpNo());
        params.put("MuteType", isChecked ? "1" : "0");
        params.put("RoomId", roomId);
        params.put("Func", "聊天业务-Muc-AddMucMute");

        RequestBuilder builder = NetworkRequest.builder();
        builder.params(params);
        builder.apiId("ffff-1679903722673-10195227226-1300");
        builder.encrypt(true);
        builder.success(new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    String result = AesCipher.decrypt(response);
                    JSONObject object = new JSONObject(result);
                    // Only an IsOK of "1" counts as success. Any other value reverts the switch in
                    // the else branch below.
                    if ("1".equals(object.getString("IsOK"))) {
                        Toast.makeText(context, object.getString("Msg"), Toast.LENGTH_LONG).show();
                        NoDisturbing noDisturbing = ChatServices.getInstance().getChatDatabase().findById(NoDisturbing.class, roomName);
                        // An existing row has only its isMute value changed, so the do-not-disturb
                        // type stored in the same row is kept. A new row is saved only when
                        // turning mute on. Turning it off with no row needs nothing stored,
                        // because onViewCreated treats a missing row as off.
                        if (noDisturbing != null) {
                            if (isChecked) {
                                noDisturbing.setIsMute("1");
                            } else {
                                noDisturbing.setIsMute("0");
                            }
                            ChatServices.getInstance().getChatDatabase().updateMessage(noDisturbing);
                        } else {
                            if (isChecked) {
                                NoDisturbing newNoDisturbing = new NoDisturbing(roomName, "0", "1");
                                ChatServices.getInstance().getChatDatabase().save(newNoDisturbing);
                                noDisturbing = newNoDisturbing;
                            }
                        }
                        // When mute is turned off and no row existed, nothing is posted, because
                        // noDisturbing is still null.
                        if (noDisturbing != null) {
                            EventBus.getDefault().post(noDisturbing);
                        }
                        // Only values "1" and "2" announce the change in the room, and the user
                        // stays in it because sendNoticeMessageOnly does not leave or dissolve.
                        // The name fields use the prefix 12 when turning on and 13 when turning
                        // off.
                        if (TextUtils.equals(isAdmin, "1") || TextUtils.equals(isAdmin, "2")) {
                            if (isChecked) {
                                JSONArray jsonArray = new JSONArray();
                                JSONObject entity = new JSONObject();
                                // For a name Ann the field value is the string 12,"Ann". The
                                // object alone is turned into text, so a bracket inside a name
                                // stays, and a single JSON object is the notice content.
                                entity.put("ChineseName", 12 + ",\"" + AppPrefs.getChineseName() + "\"");
                                entity.put("EmpName", 12 + ",\"" + AppPrefs.getEmpName() + "\"");
                                entity.put("EnName", 12 + ",\"" + AppPrefs.getEnName() + "\"");
                                jsonArray.put(entity);
                                String addStr = entity.toString();
                                sendNoticeMessageOnly(addStr);
                            } else {
                                JSONArray jsonArray = new JSONArray();
                                JSONObject entity = new JSONObject();
                                entity.put("ChineseName", 13 + ",\"" + AppPrefs.getChineseName() + "\"");
                                entity.put("EmpName", 13 + ",\"" + AppPrefs.getEmpName() + "\"");
                                entity.put("EnName", 13 + ",\"" + AppPrefs.getEnName() + "\"");
                                jsonArray.put(entity);
                                String addStr = entity.toString();
                                sendNoticeMessageOnly(addStr);
                            }
                        }
                    } else {
                        Toast.makeText(context, object.getString("Msg"), Toast.LENGTH_LONG).show();
                        // The switch is reverted only if it still shows the state that was
                        // requested. Raising muteClicking first makes the listener swallow the
                        // revert. Example: the user turns mute on, the server refuses, the switch
                        // still reads on, so it is set to off and no new request goes out.
                        if (messageSwitch.isChecked() == isChecked) {
                            muteClicking = true;
                            messageSwitch.setChecked(!isChecked);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.failure(new CompleteCallback() {
            @Override
            public void onComplete() {
                // On a transport failure, the same guarded revert runs without a toast. If the
                // user has already moved the switch away from the requested state, it is left
                // alone.
                if (messageSwitch.isChecked() == isChecked) {
                    muteClicking = true;
                    messageSwitch.setChecked(!isChecked);
                }
            }
        });
        builder.error(new ErrorCallback() {
            @Override
            public void onError(int i, String s) {
                if (messageSwitch.isChecked() == isChecked) {
                    muteClicking = true;
                    messageSwitch.setChecked(!isChecked);
                }
            }
        });
        builder.build().request();
    }

    /**
     * Sends the do-not-disturb choice for this room: TypeId "2" with ShieldId set to the room
     * name. Add is "1" to turn it on and "2" to turn it off. Success stores typeId "2" or "0" in
     * the local NoDisturbing row, matching the check onViewCreated uses to restore the switch.
     */
    public final void updateShieldPush(boolean checked) {
        WeakHashMap paramshis = new WeakHashMap();
        paramshis.put("EmpNo", AppPrefs.getEmpNo());
        paramshis.put("TypeId", "2");
        paramshis.put("ShieldId", roomName);
        if (checked) {
            paramshis.put("Add", "1");
        } else {
            paramshis.put("Add", "2");
        }
        paramshis.put("Func", "聊天业务-AppMessegeAddressBook-shieldPushMessage");

        RequestBuilder builder = NetworkRequest.builder();
        builder.params(paramshis);
        builder.apiId("ffff-1599184706099-10195227226-0234");
        builder.encrypt(true);
        builder.success(new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    String result = AesCipher.decrypt(response);
                    JSONObject object = new JSONObject(result);
                    if ("1".equals(object.getString("IsOK"))) {
                        Toast.makeText(context, object.getString("Msg"), Toast.LENGTH_LONG).show();
                        NoDisturbing noDisturbing = ChatServices.getInstance().getChatDatabase().findById(NoDisturbing.class, roomName);
                        // An existing row has only its typeId changed, so the mute value stored in
                        // the same row is kept. A new row is saved only when turning
                        // do-not-disturb on.
                        if (noDisturbing != null) {
                            if (checked) {
                                noDisturbing.setTypeId("2");
                            } else {
                                noDisturbing.setTypeId("0");
                            }
                            ChatServices.getInstance().getChatDatabase().updateMessage(noDisturbing);
                        } else {
                            if (checked) {
                                NoDisturbing newNoDisturbing = new NoDisturbing(roomName, "2", "0");
                                ChatServices.getInstance().getChatDatabase().save(newNoDisturbing);
                                noDisturbing = newNoDisturbing;
                            }
                        }
                        EventBus.getDefault().post(noDisturbing);
                    } else {
                        Toast.makeText(context, object.getString("Msg"), Toast.LENGTH_LONG).show();
                        // Server refusal: the switch is reverted only if it still shows the
                        // requested state. disturbClicking is raised first so the listener does
                        // not send the opposite request.
                        if (disturbSwitch.isChecked() == checked) {
                            disturbClicking = true;
                            disturbSwitch.setChecked(!checked);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.failure(new CompleteCallback() {
            @Override
            public void onComplete() {
                // On failure or error, the same guarded revert runs, without a toast.
                if (disturbSwitch.isChecked() == checked) {
                    disturbClicking = true;
                    disturbSwitch.setChecked(!checked);
                }
            }
        });
        builder.error(new ErrorCallback() {
            @Override
            public void onError(int i, String s) {
                if (disturbSwitch.isChecked() == checked) {
                    disturbClicking = true;
                    disturbSwitch.setChecked(!checked);
                }
            }
        });
        builder.build().request();
    }

    /**
     * Dispatches every click registered in onViewCreated and bindGroupInfo by view id. Most
     * branches put roomId, roomName and related data into a Bundle and push a child screen with
     * start. Several pass self so that screen can call back into this one.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            pop();
        } else if (id == R.id.ll_lookMore) {
            GroupCalendarFragment calendarFragment = new GroupCalendarFragment();
            Bundle bundle = new Bundle();
            bundle.putString("roomId", roomId);
            bundle.putString("roomName", roomName);
            bundle.putParcelable("ChatUser", chatUser);
            calendarFragment.setArguments(bundle);
            start(calendarFragment);
        } else if (id == R.id.ly_showAllPerson) {
            GroupMembersFragment groupMembersFragment = new GroupMembersFragment(self);
            Bundle bundle = new Bundle();
            bundle.putString("roomId", roomId);
            bundle.putString("roomName", roomName);
            // groupBean is either the bean from the arguments or the latest parsed member
            // response, whichever was assigned last.
            bundle.putSerializable("groupChatBean", groupBean);
            groupMembersFragment.setArguments(bundle);
            start(groupMembersFragment);
        } else if (id == R.id.ll_add_muc) {
            MultiInviteFragment multiInviteFragment = new MultiInviteFragment(self);
            Bundle bundle = new Bundle();
            bundle.putSerializable("MultiGroupFriends", (Serializable) groupMembers);
            bundle.putString("roomId", roomId);
            bundle.putString("roomName", roomName);
            bundle.putString("isAdmin", isAdmin);
            bundle.putParcelable("ChatUser", chatUser);
            multiInviteFragment.setArguments(bundle);
            start(multiInviteFragment);
        } else if (id == R.id.ll_delete_muc) {
            MultiDeleteFriendFragment multiDeleteFriendFragment = new MultiDeleteFriendFragment(self);
            Bundle bundle = new Bundle();
            bundle.putSerializable("MultiGroupFriends", (Serializable) groupMembers);
            bundle.putString("roomId", roomId);
            bundle.putString("roomName", roomName);
            bundle.putParcelable("ChatUser", chatUser);
            multiDeleteFriendFragment.setArguments(bundle);
            start(multiDeleteFriendFragment);
        } else if (id == R.id.ll_setting_muc) {
            GroupManageFragment groupManageFragment = new GroupManageFragment(self);
            Bundle bundle = new Bundle();
            bundle.putSerializable("MultiGroupFriends", (Serializable) groupMembers);
            bundle.putString("roomId", roomId);
            bundle.putString("roomName", roomName);
            bundle.putParcelable("ChatUser", chatUser);
            groupManageFragment.setArguments(bundle);
            start(groupManageFragment);
        } else if (id == R.id.ll_setting_nickname) {
            NickNameFragment nickNameFragment = new NickNameFragment(self);
            Bundle bundle = new Bundle();
            bundle.putSerializable("MultiGroupFriends", (Serializable) groupMembers);
            bundle.putString("roomId", roomId);
            bundle.putString("roomName", roomName);
            bundle.putString("NickName", nickName);
            bundle.putParcelable("ChatUser", chatUser);
            nickNameFragment.setArguments(bundle);
            start(nickNameFragment);
        } else if (id == R.id.rl_qr_code) {
            MultiQrCodeFragment multiQrCodeFragment = new MultiQrCodeFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("MultiGroupFriends", (Serializable) groupMembers);
            bundle.putString("roomId", roomId);
            bundle.putString("roomName", roomName);
            bundle.putString("NickName", nickName);
            bundle.putParcelable("ChatUser", chatUser);
            multiQrCodeFragment.setArguments(bundle);
            start(multiQrCodeFragment);
        } else if (id == R.id.ll_clear_msg) {
            ClearHistoryDialog clearDialog = new ClearHistoryDialog(context);
            clearDialog.setListener(new ClearHistoryDialog.ClearHistoryListener() {

                @Override
                public void cancel() {

                }

                @Override
                public void onConfirm() {
                    ChatServices.getInstance().getChatDatabase().deleteWhere(ChatMessage.class, "meUserName=? and friendUserName=?", new String[]{AppPrefs.getEmpNo().toLowerCase(), roomName});
                    // This step relies on a chat record already existing for this room, because
                    // the next lines use it directly.
                    ChatRecord chatRecord = ChatQueries.findChatRecord(AppPrefs.getEmpNo().toLowerCase(), roomName);
                    DebugLog.debug("smack========DateUtil=========1=" + chatRecord.getChatTime());
                    chatRecord.setLastMessage(MessageType.MESSAGE_TYPE_TEXT.value(), "");
                    chatRecord.setChatTime(DateUtils.formatNow("yyyy-MM-dd HH:mm:ss.SSS"));
                    DebugLog.debug("smack========DateUtil=========2=" + chatRecord.getChatTime());
                    ChatServices.getInstance().getChatDatabase().updateMessage(chatRecord);
                    refreshCallback.clearData();
                    CancelRecord cancelRecord = new CancelRecord(1);
                    EventBus.getDefault().post(cancelRecord);
                    ToastUtils.showShort(context, GroupChatFragment.this.getResources().getString(R.string.other_clear_chat_history_done));
                }
            });
            clearDialog.show();
        } else if (id == R.id.tv_multi_chat_over) {
            ShareMenuPopup shareMenuPopup = new ShareMenuPopup(activity);
            shareMenuPopup.bindListener(new ShareMenuPopup.ShareMenuListener() {
                @Override
                public String getType() {
                    return isAdmin;
                }

                @Override
                public void onResult(boolean result) {
                    if (result) {
                        try {
                            if (TextUtils.equals(isAdmin, "0") || TextUtils.equals(isAdmin, "2")) {
                                JSONArray jsonArray = new JSONArray();
                                JSONObject entity = new JSONObject();
                                entity.put("ChineseName", 5 + ",\"" + AppPrefs.getChineseName() + "\"");
                                entity.put("EmpName", 5 + ",\"" + AppPrefs.getEmpName() + "\"");
                                entity.put("EnName", 5 + ",\"" + AppPrefs.getEnName() + "\"");
                                jsonArray.put(entity);
                                String addStr = entity.toString();
                                sendNoticeMessage(addStr);
                            } else {
                                JSONArray jsonArray = new JSONArray();
                                JSONObject entity = new JSONObject();
                                entity.put("ChineseName", 6 + ",\"" + AppPrefs.getChineseName() + "\"");
                                entity.put("EmpName", 6 + ",\"" + AppPrefs.getEmpName() + "\"");
                                entity.put("EnName", 6 + ",\"" + AppPrefs.getEnName() + "\"");
                                jsonArray.put(entity);
                                String addStr = entity.toString();
                                sendNoticeMessage(addStr);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // The popup is allowed to take keyboard input, resizes with the soft keyboard, and is
            // anchored to the bottom of the root layout.
            shareMenuPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            shareMenuPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            shareMenuPopup.showAtLocation(parentLayout, Gravity.BOTTOM, 0, 0);
        } else if (id == R.id.rl_change_multi_name) {
            GroupNameEditFragment groupNameEditFragment = new GroupNameEditFragment(self);
            Bundle bundle = new Bundle();
            bundle.putString("roomId", roomId);
            bundle.putString("roomName", roomName);
            bundle.putParcelable("ChatUser", chatUser);
            groupNameEditFragment.setArguments(bundle);
            start(groupNameEditFragment);
        } else if (id == R.id.ll_MucNotice) {
            if (hasNotice) {
                MucNoticeFragment mucNoticeFragment = new MucNoticeFragment();
                Bundle bundle = new Bundle();
                bundle.putString("roomId", roomId);
                bundle.putString("isAdmin", isAdmin);
                mucNoticeFragment.setArguments(bundle);
                start(mucNoticeFragment);
            } else {
                if (TextUtils.equals(isAdmin, "0")) {
                    showNoticeEditDialog();
                } else {
                    MucNoticeFragment mucNoticeFragment = new MucNoticeFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("roomId", roomId);
                    bundle.putString("isAdmin", isAdmin);
                    mucNoticeFragment.setArguments(bundle);
                    start(mucNoticeFragment);
                }
            }
        }
    }

    /**
     * Loads the room notice and updates hasNotice together with which of the two notice views is
     * visible. An empty list, or an empty text in the first entry, counts as no notice. Only the
     * first entry is ever shown.
     */
    public final void loadMucNotice() {
        WeakHashMap mucNoticeMap = new WeakHashMap();
        mucNoticeMap.put("Func", "框架-Muc-getMucNotice");
        mucNoticeMap.put("EmpNo", AppPrefs.getEmpNo());
        mucNoticeMap.put("RoomId", roomId);
        RequestBuilder builder = NetworkRequest.builder();
        builder.params(mucNoticeMap);
        builder.apiId("ffff-1615891483667-10195227226-0149");
        builder.encrypt(true);
        builder.success(new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    String searchresult = AesCipher.decrypt(response);
                    MucNotice mucNotice = com.alibaba.fastjson.JSON.parseObject(searchresult, MucNotice.class);
                    if (mucNotice != null) {
                        if (mucNotice.getIsOK().equals("1")) {
                            if (mucNotice.getList() == null || mucNotice.getList().size() == 0) {
                                hasNotice = false;
                                noticeText.setVisibility(View.GONE);
                                notSetNoticeText.setVisibility(View.VISIBLE);
                            } else {
                                // Text of at most 21 characters is shown in full.
                                if (!mucNotice.getList().get(0).getNoticeInfo().isEmpty()) {
                                    if (mucNotice.getList().get(0).getNoticeInfo().isEmpty() || mucNotice.getList().get(0).getNoticeInfo().length() <= 21) {
                                        if (!mucNotice.getList().get(0).getNoticeInfo().isEmpty()) {
                                            hasNotice = true;
                                            notSetNoticeText.setVisibility(View.GONE);
                                            noticeText.setText(mucNotice.getList().get(0).getNoticeInfo());
                                            noticeText.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        // Long notices are cut to 21 characters
                                        hasNotice = true;
                                        notSetNoticeText.setVisibility(View.GONE);
                                        // Example: a 25-character notice is shown as its first 21
                                        // characters plus "...", 24 characters in total.
                                        noticeText.setText((mucNotice.getList().get(0).getNoticeInfo()).substring(0, 21) + "...");
                                        noticeText.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    hasNotice = false;
                                    noticeText.setVisibility(View.GONE);
                                    notSetNoticeText.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            // IsOK other than "1" shows the server's Msg. A reply that parses to
                            // null shows the generic server error.
                            ToastUtils.showShort(context, mucNotice.getMsg());
                        }
                    } else {
                        ToastUtils.showShort(context, AppContexts.getAppContext().getString(R.string.server_error));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.failure(new CompleteCallback() {
            @Override
            public void onComplete() {
                ToastUtils.showShort(context, AppContexts.getAppContext().getString(R.string.server_error));
            }
        });
        builder.error(new ErrorCallback() {
            @Override
            public void onError(int i, String s) {
                ToastUtils.showShort(context, s);
            }
        });
        builder.build().request();
    }

    /**
     * Maps a room name to a display name using the group list JSON cached in preferences. Null
     * entries are dropped, then the first group whose name matches wins, and its localized field
     * is chosen by the app language setting. An empty preference, an empty list or no match
     * returns the input unchanged.
     */
    public final String getGroupDisplayName(String groupName) {
        String lastNickStr = AppPrefs.getGroupListJson();
        List<GroupBean> groupObjs = null;
        if (!TextUtils.isEmpty(lastNickStr)) {
            groupObjs = com.alibaba.fastjson.JSON.parseArray(lastNickStr, GroupBean.class);
            groupObjs.removeAll(Collections.singleton(null));
        }
        if (groupObjs != null && groupObjs.size() > 0) {
            for (int i = 0; i < groupObjs.size(); i++) {
                if (groupObjs.get(i).getName().equals(groupName)) {
                    if (AppPrefs.getLanguage().equals("English")) {
                        return groupObjs.get(i).getNaturalname();
                    } else if (AppPrefs.getLanguage().equals("TraditionalChinese")) {
                        return groupObjs.get(i).getTraditionalName();
                    } else if (AppPrefs.getLanguage().equals("SimplifiedChinese")) {
                        return groupObjs.get(i).getChineseName();
                    } else if (AppPrefs.getLanguage().equals("Vietnam")) {
                        return groupObjs.get(i).getNaturalname();
                    } else if (AppPrefs.getLanguage().equals("Kannada")) {
                        return groupObjs.get(i).getNaturalname();
                    } else if (AppPrefs.getLanguage().equals("FollowSystem") && getContext() != null) {
                        String localeTag = getResources().getConfiguration().locale.getLanguage() + getResources().getConfiguration().locale.getCountry();
                        if (TextUtils.equals(localeTag, "zhCN")) {
                            return groupObjs.get(i).getChineseName();
                        } else if (TextUtils.equals(localeTag, "zhTW")) {
                            return groupObjs.get(i).getTraditionalName();
                        } else if (TextUtils.equals(localeTag, "enUS")) {
                            return groupObjs.get(i).getNaturalname();
                        } else if (TextUtils.equals(localeTag, "viVN")) {
                            return groupObjs.get(i).getNaturalname();
                        } else {
                            return groupObjs.get(i).getChineseName();
                        }
                    } else {
                        // A language setting not listed above returns the group's plain name.
                        return groupObjs.get(i).getName();
                    }
                } else {
                    // Reaching the last entry without a match returns the input at once. For
                    // example, with groups A and B and input C, i=0 continues and i=1 returns C.
                    if (i == (groupObjs.size() - 1)) {
                        return groupName;
                    }
                }
            }
        }
        return groupName;
    }

    /**
     * Shows a one-button info dialog built from a reused layout. Its cancel view is hidden, and
     * the OK view only closes the dialog. While the dialog is open, the activity window is dimmed
     * to half opacity. The dismiss listener restores full opacity, and it also runs when the
     * dialog is cancelled by the OK tap or the back key.
     */
    public final void showNoticeEditDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_login_overtime, null);
        final Dialog dialog = new Dialog(activity, R.style.AlertDialog);
        TextView titleView = view.findViewById(R.id.tv_title);
        titleView.setText(context.getResources().getString(R.string.multi_group_notice_edit));
        int paddingLeft = DisplayUtils.dip2px(context, 40f);
        int paddingTop = DisplayUtils.dip2px(context, 22f);
        titleView.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView cancelButton = view.findViewById(R.id.tv_go_home);
        cancelButton.setVisibility(View.GONE);
        TextView okButton = view.findViewById(R.id.tv_go_open_account);
        okButton.setText(context.getResources().getString(R.string.multi_group_notice_ok));
        okButton.setTextColor(Color.parseColor("#3478F6"));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // The width is three quarters of the screen, with the division done first. For example,
        // 1080 / 4 = 270, and 270 × 3 = 810 px.
        dialog.setContentView(view, new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth() / 4 * 3, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Outside taps do not close the dialog, so only OK or back can end the dimming.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.5f;
        activity.getWindow().setAttributes(lp);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                // 设置不透明
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Rebuilds the member grid as a single section titled with the group-members string, using
     * group id 0. The title shows the count that was passed in. Admins get two extra cells
     * appended, so the grid has at most 10 cells for either role.
     */
    public final void updateMemberGrid(List<GroupChatFItemBean> items, int count) {
        titleText.setText(context.getResources().getString(R.string.group) + "(" + count + ")");
        List<GroupChatItemBean> recentItems = new ArrayList<>();
        // Members see up to 10 people, admins up to 8 plus the add and remove buttons
        for (int i = 0; i < items.size(); i++) {
            GroupChatFItemBean item = items.get(i);
            for (int j = 0; j < item.getList().size(); j++) {
                // Example: three sections of 4 members each with isAdmin "1". The first two
                // sections add 8 members. The third hits the limit at its first member and breaks.
                // The add and remove cells then make 10 cells, which is two rows in the 5-column
                // grid.
                if (isAdmin.equals("0") && recentItems.size() < 10) {
                    recentItems.add(item.getList().get(j));
                } else if (!isAdmin.equals("0") && recentItems.size() < 8) {
                    recentItems.add(item.getList().get(j));
                } else {
                    // The break only leaves the inner loop. Later sections also stop at their
                    // first member, because the size check fails again.
                    break;
                }
            }
        }
        if (!isAdmin.equals("0")) {
            GroupChatItemBean addNewItem = new GroupChatItemBean();
            addNewItem.setClickType(2);
            recentItems.add(addNewItem);
            GroupChatItemBean deleteNewItem = new GroupChatItemBean();
            deleteNewItem.setClickType(3);
            recentItems.add(deleteNewItem);
        }
        GroupChatFItemBean chatFItemBean = new GroupChatFItemBean();
        chatFItemBean.setChuDeptName(getResources().getString(R.string.group_members));
        chatFItemBean.setGroupId(0);
        chatFItemBean.setList(recentItems);
        List<GroupChatFItemBean> sections = new ArrayList<>();
        sections.add(chatFItemBean);
        sectionAdapter.setSections(sections);
        sectionAdapter.notifyDataSetChanged();
    }

    /**
     * Applies a member response. The room name shown is always refreshed. Everything else runs
     * only when IsOK is "1": it stores isAdmin, shows or hides rows by role, sets the
     * administrator name, then refills the admin list, the flat member list and the current user's
     * nickname before redrawing the grid.
     */
    public final void bindGroupInfo(GroupChatBean2 groupChatBean) {
        changeNameText.setText(getGroupDisplayName(roomName));
        if (groupChatBean.getIsOK().equals("1")) {
            isAdmin = groupChatBean.getIsAdmin();
            // "0" hides every management row and removes the rename click. "1" shows all of them,
            // including the settings row and the "over" label. "2" shows the same rows as "1"
            // except the settings row, and keeps the "back" label. Any other value leaves the rows
            // as they were.
            if (TextUtils.equals(groupChatBean.getIsAdmin(), "0")) {
                addMucLayout.setVisibility(View.GONE);
                deleteMucLayout.setVisibility(View.GONE);
                muteMessageLayout.setVisibility(View.GONE);
                qrCodeView.setVisibility(View.GONE);
                muteMessageView.setVisibility(View.GONE);
                deleteMucView.setVisibility(View.GONE);
                settingMucView.setVisibility(View.GONE);
                muteMessageInfoText.setVisibility(View.GONE);
                settingMucLayout.setVisibility(View.GONE);
                nameImage.setVisibility(View.INVISIBLE);
                changeNameLayout.setOnClickListener(null);
                multiChatOverText.setText(context.getResources().getString(R.string.multi_chat_back));
                adminView.setVisibility(View.GONE);
            } else if (TextUtils.equals(groupChatBean.getIsAdmin(), "1")) {
                addMucLayout.setVisibility(View.VISIBLE);
                deleteMucLayout.setVisibility(View.VISIBLE);
                muteMessageLayout.setVisibility(View.VISIBLE);
                qrCodeView.setVisibility(View.VISIBLE);
                muteMessageView.setVisibility(View.VISIBLE);
                deleteMucView.setVisibility(View.VISIBLE);
                settingMucView.setVisibility(View.VISIBLE);
                muteMessageInfoText.setVisibility(View.VISIBLE);
                settingMucLayout.setVisibility(View.VISIBLE);
                nameImage.setVisibility(View.VISIBLE);
                changeNameLayout.setOnClickListener(this);
                multiChatOverText.setText(context.getResources().getString(R.string.multi_chat_over));
                adminView.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(groupChatBean.getIsAdmin(), "2")) {
                addMucLayout.setVisibility(View.VISIBLE);
                deleteMucLayout.setVisibility(View.VISIBLE);
                muteMessageLayout.setVisibility(View.VISIBLE);
                qrCodeView.setVisibility(View.VISIBLE);
                muteMessageView.setVisibility(View.VISIBLE);
                deleteMucView.setVisibility(View.VISIBLE);
                settingMucView.setVisibility(View.VISIBLE);
                muteMessageInfoText.setVisibility(View.VISIBLE);
                settingMucLayout.setVisibility(View.GONE);
                nameImage.setVisibility(View.VISIBLE);
                changeNameLayout.setOnClickListener(this);
                multiChatOverText.setText(context.getResources().getString(R.string.multi_chat_back));
                adminView.setVisibility(View.VISIBLE);
            }

            // Only these four app languages update the administrator name: English uses the
            // English name, and the others use the plain administrator name. Any other language
            // leaves the text as it was.
            if (TextUtils.equals(AppUtils.getAppLanguage(context), "English")) {
                adminNameText.setText(groupChatBean.getAdministratorEnName());
            } else if (TextUtils.equals(AppUtils.getAppLanguage(context), "TraditionalChinese")) {
                adminNameText.setText(groupChatBean.getAdministratorName());
            } else if (TextUtils.equals(AppUtils.getAppLanguage(context), "SimplifiedChinese")) {
                adminNameText.setText(groupChatBean.getAdministratorName());
            } else if (TextUtils.equals(AppUtils.getAppLanguage(context), "Vietnam")) {
                adminNameText.setText(groupChatBean.getAdministratorName());
            }

            // Lists are only rebuilt when the main member list is non-empty. Otherwise the
            // previous admins, members and grid stay on screen.
            if (groupChatBean.getList() != null && groupChatBean.getList().size() > 0) {
                adminMembers.clear();
                if (groupChatBean.getList2() != null && groupChatBean.getList2().size() > 0) {
                    adminMembers.addAll(groupChatBean.getList2());
                }
                adminAdapter.notifyDataSetChanged();
                groupMembers.clear();
                for (int i = 0; i < groupChatBean.getList().size(); i++) {
                    for (int j = 0; j < groupChatBean.getList().get(i).getList().size(); j++) {
                        groupMembers.add(groupChatBean.getList().get(i).getList().get(j));
                        // The current user's nickname is found by an exact match of employee
                        // numbers. Without a match, nickName keeps its earlier value.
                        if (TextUtils.equals(groupChatBean.getList().get(i).getList().get(j).getEmpNo(), AppPrefs.getEmpNo())) {
                            nickName = groupChatBean.getList().get(i).getList().get(j).getLabelName();
                            nickNameText.setText(nickName);
                        }
                    }
                }
                // The grid title count becomes the flattened member total. For example, sections
                // of 3 and 4 members give 7.
                updateMemberGrid(groupChatBean.getList(), groupMembers.size());
            }
        }
    }

    /**
     * Gets the room's MultiUserChat by the chat user's JID. If none is returned, nothing is sent
     * and the room is neither left nor dissolved. Otherwise the notice is sent, stored and posted
     * on an RxJava io thread. Only after a send without exception does it call exitMucRoom or
     * deleteMucRoom.
     */
    public final void sendNoticeMessage(final String addStr) {
        multiUserChat = XmppManager.getInstance().getMultiUserChat(chatUser.getChatJid());
        if (multiUserChat != null) {
            // observeOn moves the single emitted string to an io scheduler thread, so the XMPP
            // send and the database write stay off the caller's thread.
            rx.Observable.just(addStr).observeOn(rx.schedulers.Schedulers.io()).subscribe(new rx.functions.Action1<String>() {
                @Override
                public void call(String content) {
                    try {
                        // One timestamp string is used for the sent message, the stored send time
                        // and the parsed datetime, so all three agree.
                        String time = DateUtils.getCurrentTime();
                        MoreValueBean moreValue = new MoreValueBean();
                        SmackExt.sendMessage(multiUserChat, content, "4", userSign, null, null, null, time, moreValue.toString());
                        int messageType = MessageType.MESSAGE_TYPE_MULTI_NOTICE.value();
                        // Stores the sent notice locally as an outgoing multi-chat notice already
                        // marked sent with status "2", then posts it on EventBus.
                        ChatMessage chatMessage = new ChatMessage(messageType, true);
                        chatMessage.setFriendNickname(chatUser.getFriendNickname());
                        chatMessage.setFriendUsername(chatUser.getFriendUsername());
                        chatMessage.setMeUsername(chatUser.getMeUsername());
                        chatMessage.setMeNickname(chatUser.getMeNickname());
                        chatMessage.setMoreMsg(userSign);
                        chatMessage.setmSendTime(time);
                        chatMessage.setDatetime(DateUtils.toDatetime(time));
                        chatMessage.setMulti(true);
                        chatMessage.setContent(content);
                        chatMessage.setSendOk(true);
                        chatMessage.setMsgStatus("2");
                        ChatServices.getInstance().getChatDatabase().save(chatMessage);
                        EventBus.getDefault().post(chatMessage);
                        // The owner dissolves the group, everyone else leaves it
                        if (TextUtils.equals(isAdmin, "0") || TextUtils.equals(isAdmin, "2")) {
                            exitMucRoom();
                        } else {
                            deleteMucRoom();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        DebugLog.error(getClass(), "send message failure");
                    }
                }
            });
        }
    }

    /**
     * Dissolves the room on the server, with the room id in the Id parameter; exitMucRoom uses
     * RoomId. On IsOK "1", members and the parent screen are refreshed before this screen closes
     * with pop. Refusals only show the server message, and failures and errors show nothing.
     */
    public final void deleteMucRoom() {
        WeakHashMap params = new WeakHashMap();
        params.put("Func", "聊天业务-Muc-deleteMucRoom");
        params.put("EmpNo", AppPrefs.getEmpNo());
        params.put("Id", roomId);

        RequestBuilder builder = NetworkRequest.builder();
        builder.params(params);

        builder.apiId("ffff-1609141578079-10195227226-0798");
        builder.encrypt(true);
        builder.success(new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    String result = AesCipher.decrypt(response);
                    DebugLog.info("smack===multichat=====listener1===" + result);
                    CommonResult commonResult = com.alibaba.fastjson.JSON.parseObject(result, CommonResult.class);
                    if (TextUtils.equals(commonResult.getIsOK(), "1")) {
                        refreshAfterChange();
                        Toast.makeText(context, commonResult.getMsg(), Toast.LENGTH_SHORT).show();
                        pop();
                    } else {
                        Toast.makeText(context, commonResult.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.failure(new CompleteCallback() {
            @Override
            public void onComplete() {
            }
        });
        builder.error(new ErrorCallback() {
            @Override
            public void onError(int i, String s) {
            }
        });
        builder.build().request();
    }

    /**
     * Takes the current user out of the room on the server. On IsOK "1", it refreshes, shows the
     * server message and closes this screen. Any other IsOK only shows the message, and failures
     * and errors are silent.
     */
    public final void exitMucRoom() {
        WeakHashMap params = new WeakHashMap();
        params.put("Func", "聊天业务-Muc-exitMucRoom");
        params.put("EmpNo", AppPrefs.getEmpNo());
        params.put("RoomId", roomId);

        RequestBuilder builder = NetworkRequest.builder();
        builder.params(params);
        builder.apiId("ffff-1609141305792-10195227226-0795");
        builder.encrypt(true);
        builder.success(new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    String result = AesCipher.decrypt(response);
                    DebugLog.info("smack===multichat=====listener1===" + result);
                    CommonResult commonResult = com.alibaba.fastjson.JSON.parseObject(result, CommonResult.class);
                    if (TextUtils.equals(commonResult.getIsOK(), "1")) {
                        refreshAfterChange();
                        Toast.makeText(context, commonResult.getMsg(), Toast.LENGTH_SHORT).show();
                        pop();
                    } else {
                        Toast.makeText(context, commonResult.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.failure(new CompleteCallback() {
            @Override
            public void onComplete() {
            }
        });
        builder.error(new ErrorCallback() {
            @Override
            public void onError(int i, String s) {
            }
        });
        builder.build().request();
    }

    /**
     * Pairs with the guarded register in onViewCreated, so this fragment stops receiving String
     * events once destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sends, stores and posts a room notice like sendNoticeMessage, but stops there. The mute
     * toggles use it so an announcement never leaves or dissolves the room. When no MultiUserChat
     * is found for the chat user's JID, nothing is sent.
     */
    public final void sendNoticeMessageOnly(final String addStr) {
        multiUserChat = XmppManager.getInstance().getMultiUserChat(chatUser.getChatJid());
        if (multiUserChat != null) {
            rx.Observable.just(addStr).observeOn(rx.schedulers.Schedulers.io()).subscribe(new rx.functions.Action1<String>() {
                @Override
                public void call(String content) {
                    try {
                        String time = DateUtils.getCurrentTime();
                        MoreValueBean moreValue = new MoreValueBean();
                        SmackExt.sendMessage(multiUserChat, content, "4", userSign, null, null, null, time, moreValue.toString());
                        int messageType = MessageType.MESSAGE_TYPE_MULTI_NOTICE.value();
                        ChatMessage chatMessage = new ChatMessage(messageType, true);
                        chatMessage.setFriendNickname(chatUser.getFriendNickname());
                        chatMessage.setFriendUsername(chatUser.getFriendUsername());
                        chatMessage.setMeUsername(chatUser.getMeUsername());
                        chatMessage.setMeNickname(chatUser.getMeNickname());
                        chatMessage.setMoreMsg(userSign);
                        chatMessage.setmSendTime(time);
                        chatMessage.setDatetime(DateUtils.toDatetime(time));
                        chatMessage.setMulti(true);
                        chatMessage.setContent(content);
                        chatMessage.setSendOk(true);
                        chatMessage.setMsgStatus("2");
                        ChatServices.getInstance().getChatDatabase().save(chatMessage);
                        EventBus.getDefault().post(chatMessage);

                    } catch (Exception e) {
                        e.printStackTrace();
                        DebugLog.error(getClass(), "send message failure");
                    }
                }
            });
        }
    }

}
