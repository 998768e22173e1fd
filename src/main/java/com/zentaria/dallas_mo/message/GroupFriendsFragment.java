/*
 * Shows the current employee's group chats as a list, each row with a language-dependent name and
 * an avatar composed from member head images. onBindView restores cached group-member lists from
 * preferences and then posts an encrypted request for the group list, whose decrypted result feeds
 * GroupFriendsAdapter. Each bound row either reuses cached members or fetches them through
 * loadGroupImageData. showGroupImage then composes up to nine member heads, downloading any
 * missing head through getHeadPics and re-entering itself. A tag set on each row's ImageView keeps
 * asynchronous results from painting a recycled row, and tapping a row joins that chat room.
 */
package com.zentaria.dallas_mo.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zentaria.dallas_core.app.Dallas;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.GroupFriendsBean;
import com.zentaria.dallas_core.bean.msgbean.GroupFriendsListBean;
import com.zentaria.dallas_core.database.msgdatabase.DBHelper;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.net.RestClient;
import com.zentaria.dallas_core.net.callback.IError;
import com.zentaria.dallas_core.net.callback.IFailure;
import com.zentaria.dallas_core.net.callback.ISuccess;
import com.zentaria.dallas_core.net.callback.ISuccessByte;
import com.zentaria.dallas_core.smack.SmackListenerManager;
import com.zentaria.dallas_core.smack.SmackManager;
import com.zentaria.dallas_core.util.ImageViewUtil;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.file.FileUtil;
import com.zentaria.dallas_core.util.log.LogUtils;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.zentaria.dallas_core.util.toast.ToastUtils;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;
import com.zentaria.dallas_mo.message.bean.GroupChatBean2;
import com.zentaria.dallas_mo.message.bean.GroupChatItemBean;
import com.zentaria.dallas_mo.message.bean.GroupImageDataBean;
import com.zentaria.dallas_mo.message.bean.UrlsBean;
import com.zentaria.dallas_mo.message.multiHead.CombineBitmap;
import com.othershe.combinebitmap.layout.WechatLayoutManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smackx.muc.MultiUserChat;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

@SuppressLint("ValidFragment")
public class GroupFriendsFragment extends DallasFragment implements View.OnClickListener {
    private Button btn_back;
    private TextView title;
    private RecyclerView recyclerView;
    private Activity aty;
    /**
     * Points at this fragment once bound, so that anonymous listeners can pass it to IMUtil when
     * opening a chat screen.
     */
    private GroupFriendsFragment frg;
    private Context mContext;
    private ProgressDialog progressDialog;
    private GroupFriendsBean groupFriendsBean;
    private MsgContactsFragment msgContactsFragment;
    /**
     * Center crop plus 20-pixel rounded corners, applied only when a ready-made group avatar file
     * is loaded through Glide.
     */
    private RequestOptions requestOptions = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(20));
    /**
     * In-memory copy of the cached group-name-to-members list. It is replaced from preferences in
     * onBindView, appended to after each successful member fetch, and re-serialized to preferences
     * each time.
     */
    private List<GroupImageDataBean> mGroupImageDataBeanList = new ArrayList<>();

    /**
     * The owning contacts fragment is handed in through a non-default constructor, which is what
     * the ValidFragment lint suppression covers.
     */
    @SuppressLint("ValidFragment")
    public GroupFriendsFragment(MsgContactsFragment frg) {
        msgContactsFragment = frg;
    }

    /**
     * Only the back button is handled here; pop() leaves this fragment.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_back) {
            pop();
        }
    }

    @Override
    public Object setLayout() {
        return R.layout.fragment_group_friends;
    }

    /**
     * Views and the progress dialog must exist before getAddFriendApply runs, because its
     * callbacks dismiss the dialog and set the adapter.
     */
    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        aty = getActivity();
        frg = this;
        mContext = getContext();
        btn_back = (Button) $(R.id.btn_back);
        btn_back.setOnClickListener(this);
        title = (TextView) $(R.id.title);
        title.setText(R.string.contacts_group);
        recyclerView = (RecyclerView) $(R.id.recycler_view);
        progressDialog = new ProgressDialog(mContext);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);

        //从本地读取群图片集合数据
        String isCheck = DallasPreference.getGROUPIMAGEDATA();
        // When nothing is cached, the field keeps its initial empty list, so every bound row falls
        // through to loadGroupImageData.
        if (!TextUtils.isEmpty(isCheck)) {
            mGroupImageDataBeanList = JSONObject.parseArray(isCheck, GroupImageDataBean.class);
        }
        getAddFriendApply();
    }

    /**
     * Posts an encrypted request for the group chats of the stored EmpNo. Each outcome (success,
     * failure, error) dismisses the progress dialog shown first.
     */
    private void getAddFriendApply() {
        progressDialog.show();
        WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("Func", "聊天业务-AppMessegeAddressBook-getGroupChatList");
        map.put("EmpNo", DallasPreference.getEmpNo());
        RestClient.builder()
                .params(map)

                .apiid("ffff-1599182788831-10195227226-0198")
                .isEncryption(true)

                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // The body arrives encrypted and is decrypted with the default key before
                        // JSON parsing.
                        String result = AES256Cipher.AES_Decode_Post_Default_Key(response);
                        groupFriendsBean = JSON.parseObject(result, GroupFriendsBean.class);
                        // The parsed bean is saved through MultiChatFragment.saveGroups before
                        // IsOK is checked, so a non-success reply is saved too.
                        MultiChatFragment.saveGroups(groupFriendsBean);
                        // An IsOK of "1" means success and installs a new adapter; any other value
                        // shows the server's message instead.
                        if (TextUtils.equals(groupFriendsBean.getIsOK(), "1")) {
                            GroupFriendsAdapter newFriendsAdapter = new GroupFriendsAdapter(groupFriendsBean);
                            recyclerView.setAdapter(newFriendsAdapter);
                            progressDialog.dismiss();
                        } else {
                            progressDialog.dismiss();
                            ToastUtils.showShort(mContext, groupFriendsBean.getMsg());
                        }
                    }
                }).failure(new IFailure() {
            @Override
            public void onFailure() {
                progressDialog.dismiss();
                // Transport failures show a generic server-error string rather than a server
                // message.
                ToastUtils.showShort(mContext, Dallas.getApplicationContext().getString(R.string.server_error));
            }
        }).error(new IError() {
            @Override
            public void onError(int code, String msg) {
                progressDialog.dismiss();
                ToastUtils.showShort(mContext, msg);
            }
        }).build().post();
    }

    /**
     * Row count and row contents both come from the list inside the bean passed at construction.
     */
    class GroupFriendsAdapter extends RecyclerView.Adapter<GroupFriendsAdapter.ViewHolder> {
        private GroupFriendsBean groupFriendsBean;

        public GroupFriendsAdapter(GroupFriendsBean groupFriendsBean) {
            this.groupFriendsBean = groupFriendsBean;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_group_friends, parent, false);
            ViewHolder holder = new ViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The name comes from the language preference. For example, "FollowSystem" on a zh_TW
            // device gives tag "zhTW" and the traditional name. An unmatched locale such as fr_FR,
            // or an unknown preference value, falls back to the Chinese name.
            final GroupFriendsListBean item = groupFriendsBean.getList().get(position);
            if(DallasPreference.getLanguageType().equals("English")){
                holder.tv_name.setText(item.getNaturalname());
            }else if(DallasPreference.getLanguageType().equals("TraditionalChinese")){
                holder.tv_name.setText(item.getTraditionalName());
            }else if(DallasPreference.getLanguageType().equals("SimplifiedChinese")){
                holder.tv_name.setText(item.getChineseName());
            }else if(DallasPreference.getLanguageType().equals("FollowSystem")){
                // Language and country are joined with no separator, so en_US yields "enUS".
                String localeTag = mContext.getResources().getConfiguration().locale.getLanguage()+mContext.getResources().getConfiguration().locale.getCountry();
                if(TextUtils.equals(localeTag,"zhCN")){
                    holder.tv_name.setText(item.getChineseName());
                }else if(TextUtils.equals(localeTag,"zhTW")){
                    holder.tv_name.setText(item.getTraditionalName());
                }else if(TextUtils.equals(localeTag,"enUS")){
                    holder.tv_name.setText(item.getNaturalname());
                }else{
                    holder.tv_name.setText(item.getChineseName());
                }
            }else {
                holder.tv_name.setText(item.getChineseName());
            }

            // Records which group this ImageView now shows. loadGroupImageData's callbacks and
            // showGroupImage compare against this tag, so a recycled row is not painted with
            // another group's avatar.
            holder.iv_head.setTag(R.id.iv_head, item.getName());
            //如果从本地获取到了群列表图片信息
            if (mGroupImageDataBeanList != null && mGroupImageDataBeanList.size() != 0) {
                // Linear search by group name. A match breaks out before the last-index check, so
                // a hit on the final entry never triggers a fetch. With three cached entries and
                // no match, the check fires once, at i=2, and loadGroupImageData runs once.
                for (int i = 0; i < mGroupImageDataBeanList.size(); i++) {
                    //如果在本地找到了群列表图片
                    if (item.getName().equals(mGroupImageDataBeanList.get(i).getName())) {
                        // The composed avatar is looked for in the chat-head directory under the
                        // group name. If it decodes, it is shown directly; if not, the stored
                        // member list is composed again.
                        Bitmap bitmap=BitmapFactory.decodeFile(FileUtil.getAppChatHead() + "/" + item.getName());
                        if (bitmap == null) {
                            //合成图片
                            showGroupImage(mGroupImageDataBeanList.get(i).getList(), holder.iv_head,  item.getName());
                        } else {
                            Glide.with(mContext).load(bitmap)
                                    .apply(requestOptions)
                                    .into(holder.iv_head);
                        }

                        break;
                    }
                    //如果没有在本地找到了群列表图片
                    if (i == mGroupImageDataBeanList.size() - 1) {
                        loadGroupImageData(item.getRoomid(), item.getName(), holder.iv_head);
                    }
                }
            } else {
                //获取群列表图片信息
                loadGroupImageData(item.getRoomid(), item.getName(), holder.iv_head);
            }

            // Joins the room using the stored EmpNo as nickname. A null result is treated as no
            // server connection and shows a toast. Otherwise the message listener is registered
            // before the chat screen opens.
            holder.ly_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MultiUserChat multiUserChat = SmackManager.getInstance().joinChatRoom(item.getName(), DallasPreference.getEmpNo(), null, null);
                    if (multiUserChat != null) {
                        SmackListenerManager.addMultiChatMessageListener(multiUserChat);
                        IMUtil.startMultiChatFragment(frg, multiUserChat);
                    } else {
                        ToastUtils.showShort(mContext, "服务器连接失败，请先连接服务器");
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return groupFriendsBean.getList().size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tv_name;
            ImageView iv_head;
            LinearLayout ly_parent;

            public ViewHolder(View view) {
                super(view);
                tv_name = view.findViewById(R.id.tv_name);
                iv_head = view.findViewById(R.id.iv_head);
                ly_parent = view.findViewById(R.id.ly_parent);
            }
        }

    }

    //从服务器获取群成员信息并合成群头像
    private void loadGroupImageData(final String roomId, final String pNaturalname, final ImageView pIv_head) {
        // Posts an encrypted request for the members of one room, identified by RoomId.
        WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("Func", "聊天业务-AppRoomGroup-getRoomGroupMembers");
        map.put("EmpNo", DallasPreference.getEmpNo());
        map.put("RoomId",roomId);

        RestClient.builder()
                .params(map)

                .apiid("ffff-1605683431554-10195227226-1263")
                .isEncryption(true)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        String mess = AES256Cipher.AES_Decode_Post_Default_Key(response);
                        GroupChatBean2 groupChatBean = JSON.parseObject(mess, GroupChatBean2.class);
                        if (null != groupChatBean && groupChatBean.getIsOK() != null && groupChatBean.getIsOK().equals("1")) {
                            if (groupChatBean.getList() != null) {
                                // Members arrive grouped in nested lists and are flattened in
                                // order. For example, sublists of 3 and 4 members give a pList of
                                // 7. Sublists with a null list are skipped.
                                List<GroupChatItemBean> pList = new ArrayList<>();
                                for(int i=0;i<groupChatBean.getList().size();i++){
                                    if(groupChatBean.getList().get(i).getList()!=null){
                                        for(int j=0;j<groupChatBean.getList().get(i).getList().size();j++){
                                            pList.add(groupChatBean.getList().get(i).getList().get(j));
                                        }
                                    }
                                }
                                //合成图片
                                showGroupImage(pList, pIv_head, pNaturalname);

                                //将群组、群成员人员信息集合写入数据缓存中
                                if (mGroupImageDataBeanList == null  ) {
                                    // The cached list can be null here if preference parsing
                                    // produced null, so it is recreated before appending.
                                    mGroupImageDataBeanList = new ArrayList<>();
                                }
                                // Appends an entry for this group and rewrites the whole list to
                                // preferences, so later bindings and later screens find its
                                // members locally.
                                mGroupImageDataBeanList.add(new GroupImageDataBean(pNaturalname, pList));
                                DallasPreference.setGROUPIMAGEDATA(JSON.toJSON(mGroupImageDataBeanList).toString());
                            }
                        }
                    }
                }).failure(new IFailure() {
            @Override
            public void onFailure() {
                // The placeholder is shown only if the ImageView still carries this group's tag.
                if (pNaturalname.equals(pIv_head.getTag(R.id.iv_head))) {
                    Glide.with(mContext).load(R.drawable.friends_group_list).into(pIv_head);
                }
            }
        }).error(new IError() {
            @Override
            public void onError(int code, String msg) {
                if (pNaturalname.equals(pIv_head.getTag(R.id.iv_head))) {
                    Glide.with(mContext).load(R.drawable.friends_group_list).into(pIv_head);
                }
            }
        }).build().post();
    }

    /**
     * Returns early when the ImageView has since been rebound to another group. Otherwise it reads
     * the first min(9, size) members' heads from the chat-head directory by lowercased EmpNo. The
     * first missing head triggers getHeadPics and stops the loop, and that download's callback
     * re-enters this method. For example, with 12 members and head 4 missing, the loop breaks with
     * 3 paths collected, nothing is composed, and the retry follows the download.
     */
    private void showGroupImage(final List<GroupChatItemBean> pList, final ImageView pAvatar,String friendUsername) {
        if (!friendUsername.equals(pAvatar.getTag(R.id.iv_head))) {
            return;
        }

        //如果群组成员大于等于9个，只加载前9个成员的头像，如果少于9个，加载全部头像
        if(pList.size()>=9){
            List<UrlsBean> urls = new ArrayList<>();
            for (int i = 0; i < 9; i++) {
                Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.getAppChatHead() + "/" + pList.get(i).getEmpNo().toLowerCase());
                //有时候群成员图片在本地找不到，需要先下载图片再合成
                if (bitmap == null) {
                    //因为群成员中有一个图片找不到，所有的图片都重新合成
                    getHeadPics(pList, pList.get(i).getEmpNo(), pAvatar,friendUsername);
                    break;
                }
                urls.add(new UrlsBean(i, FileUtil.getAppChatHead() + "/" + pList.get(i).getEmpNo().toLowerCase()));
            }

            // Composition happens only once all nine heads were found on disk.
            if (urls.size() == 9) {
                Bitmap[] bitmaps = new Bitmap[9];
                for (int i = 0; i < urls.size(); i++) {
                    // The index stored in each UrlsBean places every bitmap at its member's
                    // position. The files are decoded a second time here.
                    bitmaps[urls.get(i).getNum()] = BitmapFactory.decodeFile(urls.get(i).getUrl());
                    LogUtils.e("smack======strs============" + urls.get(i).getUrl());
                }

                // Builds a WechatLayoutManager grid with size 45, a 2-unit gap in #C9C9C9 and the
                // group-list drawable as placeholder. The group name is passed along with the
                // target ImageView.
                CombineBitmap.init(mContext)
                        .setLayoutManager(new WechatLayoutManager())
                        .setSize(45)
                        .setGap(2)
                        .setGapColor(Color.parseColor("#C9C9C9"))
                        .setPlaceholder(R.drawable.friends_group_list)
                        .setBitmaps(bitmaps)
                        .setImageView(pAvatar)
                        .setName(friendUsername)
                        .build();
            }
        }else{

            List<UrlsBean> urls = new ArrayList<>();
            for (int i = 0; i < pList.size(); i++) {
                Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.getAppChatHead() + "/" + pList.get(i).getEmpNo().toLowerCase());
                //有时候群成员图片在本地找不到，需要先下载图片再合成
                if (bitmap == null) {
                    //因为群成员中有一个图片找不到，所有的图片都重新合成
                    getHeadPics(pList, pList.get(i).getEmpNo(), pAvatar,friendUsername);
                    break;
                }
                urls.add(new UrlsBean(i, FileUtil.getAppChatHead() + "/" + pList.get(i).getEmpNo().toLowerCase()));
            }

            // Same check for groups with fewer than nine members. An empty member list also passes
            // it, with zero paths matching zero members, and hands over an empty bitmap array.
            if (urls.size() == pList.size()) {
                Bitmap[] bitmaps = new Bitmap[pList.size()];
                for (int i = 0; i < urls.size(); i++) {
                    bitmaps[urls.get(i).getNum()] = BitmapFactory.decodeFile(urls.get(i).getUrl());
                }

                CombineBitmap.init(mContext)
                        .setLayoutManager(new WechatLayoutManager())
                        .setSize(45)
                        .setGap(2)
                        .setGapColor(Color.parseColor("#C9C9C9"))
                        .setPlaceholder(R.drawable.friends_group_list)
                        .setBitmaps(bitmaps)
                        .setImageView(pAvatar)
                        .setName(friendUsername)
                        .build();
            }
        }


    }

    /**
     * Builds the head URL by replacing {UserNo} in the stored template with the encrypted,
     * URL-encoded EmpNo. The downloaded bitmap is saved under the lowercased EmpNo, and then
     * showGroupImage runs again with the same arguments. If the load fails, onResourceReady never
     * runs and that avatar is left uncomposed.
     */
    private void getHeadPics(final List<GroupChatItemBean> pList, final String empNo, final ImageView pAvatar,final String friendUsername) {
        String url = DallasPreference.getHeadUrl().replace("{UserNo}", URLEncoder.encode(AES256Cipher.getStrByAESForIportal(empNo)));
        Glide.with(this)
                .asBitmap()
                .load(url)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        ImageViewUtil.saveToLocal(resource, FileUtil.getAppChatHead() + "/" + empNo.toLowerCase());
                        showGroupImage(pList, pAvatar,friendUsername);
                    }
                });
    }

    /**
     * Fetches a member's head as raw bytes, sending encrypted, URL-encoded role and userno
     * parameters. The stream is decoded and saved only if it decodes to a bitmap, but
     * showGroupImage is called either way. If nothing was saved, that call falls back to
     * getHeadPics for the same member. Failure and error are ignored.
     */
    private void loadHeadImgs(final List<GroupChatItemBean> pList, final String empNo, final ImageView pAvatar,final String name) {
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
                        Bitmap bitmap = BitmapFactory.decodeStream(response.byteStream());
                        if(bitmap!=null){
                            ImageViewUtil.saveToLocal(bitmap, FileUtil.getAppChatHead() + "/" + empNo.toLowerCase());
                        }
                        showGroupImage(pList, pAvatar,name);

                    }
                }).failure(new IFailure() {
                    @Override
                    public void onFailure() {

                    }
                }).error(new IError() {
                    @Override
                    public void onError(int code, String msg) {

                    }
                })
                .build()
                .getByte();
    }

    private void showGroupImage_s(final List<GroupChatItemBean> pList, final ImageView pIv_head) {
    }

    /**
     * Looks up the roster entry for the address on an I/O thread and emits it only when it is
     * found. If there is no entry, nothing downstream runs.
     */
    private void openMessage(final ContactEntityAddress address) {
        rx.Observable.create(new rx.Observable.OnSubscribe<RosterEntry>() {
                    @Override
                    public void call(Subscriber<? super RosterEntry> subscriber) {
                        RosterEntry entry = SmackManager.getInstance().getFriend(address.getUser());
                        if (entry != null) {
                            subscriber.onNext(entry);
                            subscriber.onCompleted();
                        }
                    }
                }
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RosterEntry>() {
            @Override
            public void call(final RosterEntry entry) {
                // On the main thread this opens the one-to-one chat and posts 0 on the default
                // EventBus. It then stores two local text messages for the new contact.
                IMUtil.startChatFragment(frg, entry, address.getName());
                EventBus.getDefault().post(0);
                final ChatMessage message = new ChatMessage(MessageType.MESSAGE_TYPE_TEXT.value(), false);
                message.setFriendNickname(address.getName());
                message.setFriendUsername(address.getUser().toLowerCase());
                message.setMeUsername(DallasPreference.getEmpNo().toLowerCase());
                message.setMeNickname(DallasPreference.getEmpName());
                message.setContent(" I'm " + address.getName() + " from the " + address.getDeptCode() + " department.Hope to make a friend with you ");
                DBHelper.getInstance().getSQLiteDB().save(message);

                // Second local message, flagged with setWelcome(true) to distinguish it from the
                // introduction saved above.
                final ChatMessage welcome = new ChatMessage(MessageType.MESSAGE_TYPE_TEXT.value(), false);
                welcome.setFriendNickname(address.getName());
                welcome.setFriendUsername(address.getUser().toLowerCase());
                welcome.setMeUsername(DallasPreference.getEmpNo().toLowerCase());
                welcome.setMeNickname(DallasPreference.getEmpName());
                welcome.setContent(" You have added " + address.getName() + " as your contacts. Start chatting ! ");
                welcome.setWelcome(true);
                DBHelper.getInstance().getSQLiteDB().save(welcome);
            }
        });
    }
}
