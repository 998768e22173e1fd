/*
 * Lets the user forward one image message to a recent conversation, then closes itself. The image
 * list and chosen index come from the fragment arguments; onBindView picks the message, builds the
 * sender metadata string and starts initData. initData loads recent chat records off the main
 * thread and shows them through ForwardImageAdapter, which draws names and avatars and builds
 * tiled group avatars from cached or downloaded member head pictures. Tapping a row sends the
 * image to a group (sendMultiMsg) or to one person (sendMsg), saves a local copy, announces it on
 * EventBus and pops the fragment.
 */
package com.zentaria.dallas_mo.message;

import com.zentaria.dallas_core.smack.SmackExt;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatRecord;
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
import com.zentaria.dallas_core.ui.view.RoundCornerImageView;
import com.zentaria.dallas_core.util.ImageViewUtil;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.file.FileUtil;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.GroupBean;
import com.zentaria.dallas_mo.message.bean.GroupChatBean2;
import com.zentaria.dallas_mo.message.bean.GroupChatFItemBean;
import com.zentaria.dallas_mo.message.bean.GroupChatItemBean;
import com.zentaria.dallas_mo.message.bean.GroupImageDataBean;
import com.zentaria.dallas_mo.message.bean.MoreValueBean;
import com.zentaria.dallas_mo.message.bean.UrlsBean;
import com.zentaria.dallas_mo.message.multiHead.CombineBitmap;
import com.othershe.combinebitmap.layout.WechatLayoutManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smackx.muc.MultiUserChat;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Any missing message, empty record list, lost connection or back press ends in pop(), so the
 * fragment never stays open without something to forward.
 */
public class ForwardImageFragment extends DallasFragment implements View.OnClickListener{
    /**
     * Filled from the "Photos" argument in onBindView; only the entry at position is used.
     */
    private List<ChatMessage> messageList;
    /**
     * The message being forwarded. Both send methods copy its content and compressed-picture
     * fields, so it must be non-null before any row can be tapped.
     */
    private ChatMessage mChatMessage;
    /**
     * Comma-joined sender metadata built in onBindView and attached to every outgoing and locally
     * saved message.
     */
    private String moreMsg = "";
    private int position;
    private Button btn_back;
    private TextView title;
    private ListView lv_forward_image;
    /**
     * Loaded from the local database when the fragment is created, so groups added later are not
     * seen until the fragment is rebuilt. getRoomId searches this list.
     */
    private List<GroupBean> groupBeans = DBHelper.getInstance().getSQLiteDB().queryAll(GroupBean.class);

    /**
     * Maps a group name to its room id with a linear search by exact name. It returns an empty
     * string when the list is null or empty or no name matches, and loadGroupImageData treats an
     * empty result as "do not request".
     */
    private String getRoomId(String groupName){
        if (groupBeans!=null && groupBeans.size()>0){
            for (int i=0;i<groupBeans.size();i++){
                if (groupBeans.get(i).getName().equals(groupName)){
                    return groupBeans.get(i).getRoomid();
                }
                // Reached only on the last entry after it failed to match, so it ends the search
                // with an empty result.
                if (i == groupBeans.size()-1){
                    return "";
                }
            }
            return "";
        }else {
            return "";
        }
    }

    @Override
    public Object setLayout() {
        return R.layout.fragment_forward_image;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        // The cast is unchecked. A missing "Photos" argument leaves messageList null, and the code
        // below then pops.
        messageList = (List<ChatMessage>) getArguments().getSerializable("Photos");
        position = getArguments().getInt("Position");
        if (messageList!=null && messageList.size()>0){
            // Same as messageList.get(position) when position is in range. An out-of-range or
            // negative position leaves mChatMessage null instead of throwing.
            for (int i=0;i<messageList.size();i++){
                if (i==position){
                    mChatMessage = messageList.get(i);
                }
            }
        }
        if (mChatMessage == null){
            pop();
        }else{
            String roleId = "";
            // A fixed role id stands in when none is stored, so the metadata string always has
            // four fields.
            if (TextUtils.isEmpty(DallasPreference.getRoleId())) {
                roleId = "30567";
            } else {
                roleId = DallasPreference.getRoleId();
            }
            // The result has the form empNo,empName,roleId,app. For example, employee 1001 named
            // Lee with no stored role gives "1001,Lee,30567,app".
            moreMsg = DallasPreference.getEmpNo() + ","
                    + DallasPreference.getEmpName() + ","
                    + roleId + ","
                    + "app";
            btn_back = $(R.id.btn_back);
            title = $(R.id.title);
            lv_forward_image = $(R.id.lv_forward_image);
            title.setText("最近聊天");
            btn_back.setOnClickListener(this);
            // Runs only after the views are bound, because its callback sets the adapter on
            // lv_forward_image.
            initData();
        }
    }
    private void initData(){
        // The database query runs on an IO thread and the result is handled on the main thread,
        // where touching the ListView is allowed.
        Observable.create(new Observable.OnSubscribe<List<ChatRecord>>() {
            @Override
            public void call(Subscriber<? super List<ChatRecord>> subscriber) {
                List<ChatRecord> chatRecordList = DBQueryHelper.queryChatRecord();
                subscriber.onNext(chatRecordList);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                }).doOnNext(new Action1<List<ChatRecord>>() {
            @Override
            public void call(List<ChatRecord> chatRecords) {
                // A null or empty record list leaves nothing to forward to, so the fragment
                // closes.
                if (chatRecords!=null && chatRecords.size()!=0){
                    // Sorts in place by ChatRecord's natural ordering. The adapter and the click
                    // handler share this same list, so a clicked position maps straight back to
                    // the record shown in that row.
                    Collections.sort(chatRecords);
                    ForwardImageAdapter forwardImageAdapter = new ForwardImageAdapter(chatRecords);
                    lv_forward_image.setAdapter(forwardImageAdapter);
                    lv_forward_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            ChatRecord chatRecord = chatRecords.get(position);
                            // Group records go through a MultiUserChat and one-to-one records
                            // through a Chat. The two paths build almost the same local message.
                            if (chatRecord.isMulti()){
                                sendMultiMsg(chatRecord);
                            }else {
                                sendMsg(chatRecord);
                            }
                        }
                    });
                }else {
                    pop();
                }
            }
        }).subscribe(new Action1<List<ChatRecord>>() {
            @Override
            public void call(List<ChatRecord> chatRecords) {

            }
        });
    }

    /**
     * Sends the forwarded image into a group room, stores a local copy and closes the fragment. A
     * missing room object or a NotConnectedException shows a short toast and closes too, with
     * nothing saved.
     */
    private void sendMultiMsg(ChatRecord chatRecord){
        MultiUserChat mChat = SmackManager.getInstance().getMultiChat(chatRecord.getChatJid());
        // A fresh, unfilled bean. Its toString is both sent as the extra payload and stored as the
        // local message's JSON field, so the two stay alike.
        MoreValueBean mValBean = new MoreValueBean();
        if (mChat == null) {
            Toast.makeText(getActivity(), "断开连接", Toast.LENGTH_SHORT).show();
            pop();
        } else {
            try {
                // One timestamp is used for the outgoing stanza, the stored send time and the
                // readable datetime, so all three agree.
                String sendTime = DateUtil.getISO8601Timestamp();
                // The localized picture label goes as the body text, and the original content and
                // compressed picture are reused, so nothing is uploaded again.
                SmackExt.sendMessage(mChat, getResources().getString(R.string.chat_picture), "2", moreMsg,
                        mChatMessage.getContent(), mChatMessage.getPicCompress(), null, null, sendTime,
                        mValBean.toString());
                // Builds the sender-side copy. Identities come from the chosen record, not from
                // the original message, so the copy belongs to the target conversation.
                final ChatMessage mMessage = new ChatMessage(MessageType.MESSAGE_TYPE_IMAGE.value(), true);
                mMessage.setFriendNickname(chatRecord.getFriendNickname());
                mMessage.setFriendUsername(chatRecord.getFriendUsername());
                mMessage.setMeUsername(chatRecord.getMeUsername());
                mMessage.setMeNickname(chatRecord.getMeNickname());
                mMessage.setMoreMsg(moreMsg);
                mMessage.setJsonMsg(mValBean.toString());
                mMessage.setMulti(true);
                mMessage.setRead(true);
                mMessage.setPicCompress(mChatMessage.getPicCompress());
                // The base picture field is copied only when present, so an empty value never
                // overwrites the new message's default.
                if (!TextUtils.isEmpty(mChatMessage.getPicCompressBase())){
                    mMessage.setPicCompressBase(mChatMessage.getPicCompressBase());
                }
                mMessage.setmSendTime(sendTime);
                mMessage.setDatetime(DateUtil.ISO08601ToString(sendTime));
                mMessage.setContent(mChatMessage.getContent());
                mMessage.setSendOk(true);
                // The same instance is posted twice, first with status "1" before saving and then
                // with status "2" after saving. Listeners can see it before and after it is
                // persisted, and the database row holds status "2".
                mMessage.setMsgStatus("1");
                EventBus.getDefault().post(mMessage);
                mMessage.setMsgStatus("2");
                DBHelper.getInstance().getSQLiteDB().save(mMessage);
                EventBus.getDefault().post(mMessage);

                pop();
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "断开连接", Toast.LENGTH_SHORT).show();
                pop();
            }
        }
    }
    /**
     * One-to-one version of sendMultiMsg. It differs in using createChat and sendMessageImage
     * without the extra JSON payload, and it does not set the multi flag or the JSON field on the
     * local copy.
     */
    private void sendMsg(ChatRecord chatRecord){
        Chat mChat = SmackManager.getInstance().createChat(chatRecord.getChatJid());
        if (mChat == null) {
            Toast.makeText(getActivity(), "断开连接", Toast.LENGTH_SHORT).show();
            pop();
        } else {
            try {
                String sendTime = DateUtil.getISO8601Timestamp();
                SmackExt.sendMessageImage(mChat, getResources().getString(R.string.chat_picture), "2", moreMsg,
                        mChatMessage.getContent(), mChatMessage.getPicCompress(), null, null, sendTime);
                final ChatMessage mMessage = new ChatMessage(MessageType.MESSAGE_TYPE_IMAGE.value(), true);
                mMessage.setContent(mChatMessage.getContent());
                mMessage.setFriendNickname(chatRecord.getFriendNickname());
                mMessage.setFriendUsername(chatRecord.getFriendUsername());
                mMessage.setMeUsername(chatRecord.getMeUsername());
                mMessage.setMeNickname(chatRecord.getMeNickname());
                mMessage.setMoreMsg(moreMsg);
                mMessage.setPicCompress(mChatMessage.getPicCompress());
                if (!TextUtils.isEmpty(mChatMessage.getPicCompressBase())){
                    mMessage.setPicCompressBase(mChatMessage.getPicCompressBase());
                }
                mMessage.setmSendTime(sendTime);
                mMessage.setDatetime(DateUtil.ISO08601ToString(sendTime));
                mMessage.setRead(true);
                mMessage.setSendOk(true);
                mMessage.setMsgStatus("1");
                // Same two-post order as the group path: status "1" is announced, then status "2"
                // is saved and announced again.
                EventBus.getDefault().post(mMessage);
                mMessage.setMsgStatus("2");
                // 保存消息
                DBHelper.getInstance().getSQLiteDB().save(mMessage);
                EventBus.getDefault().post(mMessage);
                pop();
            } catch (SmackException.NotConnectedException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "断开连接", Toast.LENGTH_SHORT).show();
                pop();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back){
            pop();
        }
    }


    /**
     * Shows the sorted chat records as rows of avatar and name. Group rows use a tiled avatar made
     * from member head pictures. Group member lists are cached in preferences as JSON, and
     * individual head pictures are cached as files under the chat-head directory named by
     * lowercased user number.
     */
    class ForwardImageAdapter extends BaseAdapter {
        private List<ChatRecord> mChatRecordList;
        private List<GroupImageDataBean> mGroupImageDataBeanList = new ArrayList<>();
        /**
         * A second copy of the group table, read by getName for localized group names.
         */
        private List<GroupBean> groupBeans = DBHelper.getInstance().getSQLiteDB().queryAll(GroupBean.class);
        /**
         * Center-crop plus 20px rounded corners, used for every single avatar this adapter loads
         * through Glide.
         */
        RequestOptions requestOptions;
        public ForwardImageAdapter(List<ChatRecord> chatRecords) {
            requestOptions = new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(20));
            mChatRecordList = chatRecords;
            getGroupList();
        }

        /**
         * Restores the name-to-members cache saved by earlier runs. With an empty preference the
         * list stays empty, so every group row first goes to the network.
         */
        public void getGroupList(){
            String s = DallasPreference.getGROUPIMAGEDATA();
            if (!TextUtils.isEmpty(s)){
                mGroupImageDataBeanList = JSONObject.parseArray(s,GroupImageDataBean.class);
            }
        }

        @Override
        public int getCount() {
            return mChatRecordList != null ? mChatRecordList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mChatRecordList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Standard view-holder reuse: views are inflated once and the holder rides in the view
            // tag, so a recycled row skips findViewById.
            ForwardImageHolder mHolder = null;
            if (convertView == null) {
                mHolder = new ForwardImageHolder();
                convertView = View.inflate(getActivity(), R.layout.item_forward_image, null);
                mHolder.chat_friend_avatar = convertView.findViewById(R.id.chat_friend_avatar);
                mHolder.chat_friend_nickname = convertView.findViewById(R.id.chat_friend_nickname);
                convertView.setTag(mHolder);
            } else{
                mHolder = (ForwardImageHolder) convertView.getTag();
            }
            ChatRecord item = mChatRecordList.get(position);
            // An empty friend username is also treated as a group, so such rows take the group
            // name and avatar path.
            if (TextUtils.isEmpty(item.getFriendUsername()) || item.isMulti()){
                mHolder.chat_friend_nickname.setText(getName(item.getFriendUsername()));
                // With no cached member lists at all, the member list is requested from the
                // server.
                if (mGroupImageDataBeanList == null || mGroupImageDataBeanList.size() == 0){
                    loadGroupImageData(item.getFriendUsername(),mHolder.chat_friend_avatar);
                }else {
                    for (int i=0;i<mGroupImageDataBeanList.size();i++){
                        if (TextUtils.equals(item.getFriendUsername(), mGroupImageDataBeanList.get(i).getName())){
                            // A finished group composite is looked up under the group name as
                            // given, while single-user heads below use the lowercased name.
                            Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.getAppChatHead() + "/" + item.getFriendUsername());
                            if (bitmap == null){
                                // No saved composite, so it is rebuilt from the cached member
                                // list, downloading any missing member heads first.
                                showGroupImage(mGroupImageDataBeanList.get(i).getList(),mHolder.chat_friend_avatar,item.getFriendUsername());
                            }else {
                                Glide.with(getActivity()).load(bitmap).apply(requestOptions).into(mHolder.chat_friend_avatar);
                            }
                            break;
                        }
                        // Reached only when the last cached entry did not match, so an unknown
                        // group triggers one network request per bind of that row.
                        if (i == mGroupImageDataBeanList.size()-1){
                            loadGroupImageData(item.getFriendUsername(),mHolder.chat_friend_avatar);
                        }
                    }
                }
            }else {
                mHolder.chat_friend_nickname.setText(item.getFriendNickname());
                // Single-user path: a cached head file is shown directly, otherwise the shared
                // helper loads it into the view.
                Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.getAppChatHead() + "/" + item.getFriendUsername().toLowerCase());
                if (bitmap == null) {
                    ImageViewUtil.getHeadPic(item.getFriendUsername(), mHolder.chat_friend_avatar, requestOptions, getActivity());
                } else {
                    Glide.with(getActivity()).load(bitmap).apply(requestOptions).into(mHolder.chat_friend_avatar);
                }
            }
            return convertView;
        }

        /**
         * Requests a group's member list by room id when one is known. It flattens the nested
         * member lists, draws the composite, then appends the result to the cache and saves the
         * whole cache back to preferences. With no room id it does nothing, and failure or error
         * shows the default group drawable.
         */
        private void loadGroupImageData(String name, ImageView chat_friend_avatar) {
            String roomId = getRoomId(name);
            if (!TextUtils.isEmpty(roomId)){
                WeakHashMap<String,Object> params = new WeakHashMap<>();
                params.put("Func","聊天业务-AppRoomGroup-getRoomGroupMembers");
                params.put("EmpNo", DallasPreference.getEmpNo());
                params.put("RoomId",roomId);
                RestClient.builder()
                        .params(params)
                        .apiid("ffff-1605683431554-10195227226-1263")
                        .isEncryption(true)
                        .success(new ISuccess() {
                            @Override
                            public void onSuccess(String response) {
                                // The response body is decrypted with the default key before JSON
                                // parsing. Only an isOK value of "1" counts as success.
                                String json = AES256Cipher.AES_Decode_Post_Default_Key(response);
                                GroupChatBean2 groupChatBean2 = JSON.parseObject(json, GroupChatBean2.class);
                                if (groupChatBean2!=null && groupChatBean2.getIsOK()!=null && groupChatBean2.getIsOK().equals("1")){
                                    if (groupChatBean2.getList()!=null){
                                        // The reply groups members into sub-lists. They are merged
                                        // in order, so for sub-lists of 3 and 4 members the merged
                                        // list has 7, and its first entries decide which heads
                                        // form the composite.
                                        List<GroupChatItemBean> list = new ArrayList<>();
                                        for (int i=0;i<groupChatBean2.getList().size();i++){
                                            if (groupChatBean2.getList().get(i).getList() !=null){
                                                for (int j=0;j<groupChatBean2.getList().get(i).getList().size();j++){
                                                    list.add(groupChatBean2.getList().get(i).getList().get(j));
                                                }
                                            }
                                        }
                                        showGroupImage(list,chat_friend_avatar,name);
                                        if (mGroupImageDataBeanList == null){
                                            mGroupImageDataBeanList = new ArrayList<>();
                                        }
                                        mGroupImageDataBeanList.add(new GroupImageDataBean(name,list));
                                        // The whole list is re-serialized each time, so the stored
                                        // preference always matches the in-memory cache.
                                        DallasPreference.setGROUPIMAGEDATA(JSON.toJSON(mGroupImageDataBeanList).toString());
                                    }
                                }
                            }
                        }).failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        Glide.with(getActivity())
                                .load(R.drawable.friends_group_list)
                                .into(chat_friend_avatar);
                    }
                }).error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        Glide.with(getActivity())
                                .load(R.drawable.friends_group_list)
                                .into(chat_friend_avatar);
                    }
                }).build().post();
            }
        }

        /**
         * Builds a tiled group avatar from at most the first nine members. It walks members in
         * order and checks that each one's head file exists; at the first missing one it starts
         * getHeadPic and stops, and getHeadPic calls back here once that file is saved. Each round
         * downloads at most one head, so a group with 3 missing heads needs 3 rounds. The
         * composite is built only when every needed head is on disk.
         */
        private void showGroupImage(List<GroupChatItemBean> groupChatItemBeans, ImageView chat_friend_avatar,String name){
            // Groups of nine or more are capped at nine tiles. For example, 12 members use members
            // 0 to 8.
            if (groupChatItemBeans.size() >=9){
                List<UrlsBean> list = new ArrayList<>();
                for (int i = 0; i<9; i++){
                    if (BitmapFactory.decodeFile(FileUtil.getAppChatHead() + "/" + groupChatItemBeans.get(i).getEmpNo().toLowerCase()) == null) {
                        getHeadPic(groupChatItemBeans,groupChatItemBeans.get(i).getEmpNo(),chat_friend_avatar,name);
                        break;
                    } else {
                        list.add(new UrlsBean(i,FileUtil.getAppChatHead() + "/" + groupChatItemBeans.get(i).getEmpNo().toLowerCase()));
                    }
                }
                if (list.size()==9){
                    Bitmap[] bmps = new Bitmap[9];
                    for (int i=0;i<list.size();i++){
                        // Each bitmap goes in the slot recorded in its UrlsBean, so tile order
                        // follows member order.
                        bmps[list.get(i).getNum()] = BitmapFactory.decodeFile(list.get(i).getUrl());
                    }
                    // Tiles 45 units wide with 2-unit grey gaps in a grid layout. The group
                    // drawable is the placeholder, and the name is passed to the builder with the
                    // target view.
                    CombineBitmap.init(getActivity())
                            .setLayoutManager(new WechatLayoutManager())
                            .setSize(45)
                            .setGap(2)
                            .setGapColor(Color.parseColor("#C9C9C9"))
                            .setPlaceholder(R.drawable.friends_group_list)
                            .setBitmaps(bmps)
                            .setImageView(chat_friend_avatar)
                            .setName(name)
                            .build();
                }
            }else {
                List<UrlsBean> list = new ArrayList<>();
                for (int i = 0; i < groupChatItemBeans.size(); i++) {
                    if (BitmapFactory.decodeFile(FileUtil.getAppChatHead() + "/" + groupChatItemBeans.get(i).getEmpNo().toLowerCase()) == null) {
                        getHeadPic(groupChatItemBeans,groupChatItemBeans.get(i).getEmpNo(),chat_friend_avatar,name);
                        break;
                    } else {
                        list.add(new UrlsBean(i,FileUtil.getAppChatHead() + "/" + groupChatItemBeans.get(i).getEmpNo().toLowerCase()));
                    }
                }
                if (list.size()==groupChatItemBeans.size()){
                    Bitmap[] bmps = new Bitmap[groupChatItemBeans.size()];
                    for (int i=0;i<groupChatItemBeans.size();i++){
                        bmps[list.get(i).getNum()] = BitmapFactory.decodeFile(list.get(i).getUrl());
                    }
                    CombineBitmap.init(getActivity())
                            .setLayoutManager(new WechatLayoutManager())
                            .setSize(45)
                            .setGap(2)
                            .setGapColor(Color.parseColor("#C9C9C9"))
                            .setPlaceholder(R.drawable.friends_group_list)
                            .setBitmaps(bmps)
                            .setImageView(chat_friend_avatar)
                            .setName(name)
                            .build();
                }
            }
        }

        /**
         * Downloads one member's head picture through a URL template from preferences. {UserNo} is
         * replaced with the encrypted, URL-encoded employee number. On success it saves the file
         * under the lowercased number and calls showGroupImage again to continue with the next
         * missing member. Only the success callback is overridden, so a failed download ends the
         * chain and no composite is built.
         */
        private void getHeadPic(List<GroupChatItemBean> groupChatItemBeans, final String empNo, final ImageView imageViews, String name) {
            String url = DallasPreference.getHeadUrl().replace("{UserNo}", URLEncoder.encode(AES256Cipher.getStrByAESForIportal(empNo)));
            Glide.with(getActivity()).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    ImageViewUtil.saveToLocal(resource, FileUtil.getAppChatHead() + "/" + empNo.toLowerCase());
                    showGroupImage(groupChatItemBeans,imageViews,name);
                }
            });
        }

        /**
         * Byte-stream variant of the head download that sends role and user number as encrypted,
         * URL-encoded query parameters. It saves the picture when it decodes, and calls
         * showGroupImage either way so the composite build is attempted again.
         */
        private void loadHeadImgs(List<GroupChatItemBean> list,final String userNo,ImageView avatar,String name){
            WeakHashMap<String, String> tempParamsMap = new WeakHashMap<>();
            tempParamsMap.put("role", URLEncoder.encode(AES256Cipher.getStrByAESForIportal("30567")));
            tempParamsMap.put("userno", URLEncoder.encode(AES256Cipher.getStrByAESForIportal(userNo)));
            RestClient.builder()
                    .paramsIWX(tempParamsMap)
                    .isEncryption(false)
                    .apiid("ffff-1599118312178-10195227226-0103")
                    .successByte(new ISuccessByte() {
                        @Override
                        public void onSuccess(ResponseBody response) {
                            // A body that is not an image decodes to null and is not saved. In
                            // that case the next showGroupImage round finds the file still
                            // missing.
                            Bitmap bitmap = BitmapFactory.decodeStream(response.byteStream());
                            if (bitmap!=null){
                                ImageViewUtil.saveToLocal(bitmap,FileUtil.getAppChatHead() + "/" + userNo.toLowerCase());
                            }
                            showGroupImage(list,avatar,name);
                        }
                    }).failure(new IFailure() {
                @Override
                public void onFailure() {

                }
            }).error(new IError() {
                @Override
                public void onError(int code, String msg) {

                }
            }).build().getByte();
        }

        /**
         * Picks the display name for a group by matching its raw name. The language preference
         * selects English, traditional or simplified names; "FollowSystem" uses the device locale;
         * any other value gives the raw name. Unmatched or empty lists return the username
         * unchanged.
         */
        private String getName(String username){
            if (groupBeans!=null && groupBeans.size()>0){
                for (int i=0;i<groupBeans.size();i++){
                    if (groupBeans.get(i).getName().equals(username)){
                        if (DallasPreference.getLanguageType().equals("English")){
                            return groupBeans.get(i).getNaturalname();
                        }else if (DallasPreference.getLanguageType().equals("TraditionalChinese")){
                            return groupBeans.get(i).getTraditionalName();
                        }else if (DallasPreference.getLanguageType().equals("SimplifiedChinese")){
                            return groupBeans.get(i).getChineseName();
                        }else if (DallasPreference.getLanguageType().equals("FollowSystem")){
                            // Language and country are joined without a separator. For example,
                            // locale zh_TW gives "zhTW", and any locale not listed falls back to
                            // the simplified Chinese name.
                            String language = getActivity().getResources().getConfiguration().locale.getLanguage() + getActivity().getResources().getConfiguration().locale.getCountry();
                            if (TextUtils.equals(language,"zhCN")){
                                return groupBeans.get(i).getChineseName();
                            }else if (TextUtils.equals(language,"zhTW")){
                                return groupBeans.get(i).getTraditionalName();
                            }else if (TextUtils.equals(language,"enUS")){
                                return groupBeans.get(i).getNaturalname();
                            }else {
                                return groupBeans.get(i).getChineseName();
                            }
                        }else {
                            return groupBeans.get(i).getName();
                        }
                    }
                    if (i==groupBeans.size()-1){
                        return username;
                    }
                }
                return username;
            }else {
                return username;
            }
        }

        /**
         * Single-avatar download: decodes the byte stream, caches the picture when it decodes, and
         * loads the result straight into the given view with the adapter's rounded-corner options.
         */
        private void loadHeadImg(final String userNo,ImageView avatar){
            WeakHashMap<String, String> params = new WeakHashMap<>();
            params.put("role", URLEncoder.encode(AES256Cipher.getStrByAESForIportal("30567")));
            params.put("userno", URLEncoder.encode(AES256Cipher.getStrByAESForIportal(userNo)));
            RestClient.builder()
                    .paramsIWX(params)
                    .isEncryption(false)
                    .apiid("ffff-1599118312178-10195227226-0103")
                    .successByte(new ISuccessByte() {
                        @Override
                        public void onSuccess(ResponseBody response) {
                            Bitmap bitmap[] = {BitmapFactory.decodeStream(response.byteStream())};
                            if (bitmap[0] != null) {
                                ImageViewUtil.saveToLocal(bitmap[0],FileUtil.getAppChatHead() + "/" + userNo.toLowerCase());
                            }
                            Glide.with(getActivity())
                                    .load(bitmap[0])
                                    .apply(requestOptions)
                                    .into(avatar);
                        }
                    }).failure(new IFailure() {
                @Override
                public void onFailure() {

                }
            }).error(new IError() {
                @Override
                public void onError(int code, String msg) {

                }
            }).build().getByte();
        }

        /**
         * Holds the two row views that getView fills for each record.
         */
        class ForwardImageHolder{
            private RoundCornerImageView chat_friend_avatar;
            private TextView chat_friend_nickname;
        }
    }
}
