/*
 * Fetches the current employee's pending friend requests from an encrypted REST endpoint and lists
 * them in a RecyclerView. It shows an empty-result text instead when the request is rejected or
 * the list is empty. Tapping a row's accept area admits the requester through SmackManager and
 * records the acceptance on the server. It then saves the requester as a local contact and opens a
 * chat with them once their roster entry is found. onBindView must run first, since it binds the
 * views, builds moreMsg and creates the layout manager before the fetch starts.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.app.Dallas;
import com.zentaria.dallas_core.bean.CommonResult;
import com.zentaria.dallas_core.database.msgdatabase.DBHelper;
import com.zentaria.dallas_core.database.msgdatabase.util.DateUtil;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.net.RestClient;
import com.zentaria.dallas_core.net.callback.IError;
import com.zentaria.dallas_core.net.callback.IFailure;
import com.zentaria.dallas_core.net.callback.ISuccess;
import com.zentaria.dallas_core.net.callback.ISuccessByte;
import com.zentaria.dallas_core.smack.SmackManager;
import com.zentaria.dallas_core.util.ImageViewUtil;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.date.DateUtils;
import com.zentaria.dallas_core.util.file.FileUtil;
import com.zentaria.dallas_core.util.log.LogUtils;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.zentaria.dallas_core.util.toast.ToastUtils;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;
import com.zentaria.dallas_mo.message.bean.GetAddFriendApply;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.WeakHashMap;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.roster.RosterEntry;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Takes the contacts fragment through a non-default constructor so that an accepted request can
 * refresh that list. The ValidFragment lint check is suppressed because of this.
 */
@SuppressLint("ValidFragment")
public class NewFriendsFragment extends DallasFragment implements View.OnClickListener {

    private Button btn_back;
    private TextView title;
    private Activity aty;
    private Context mContext;
    private Chat mChat;
    /**
     * Holds this fragment so anonymous callbacks can pass it to IMUtil.startChatFragment, where a
     * bare this would be the callback object.
     */
    private NewFriendsFragment frg;
    private RecyclerView recyclerView;
    private ProgressDialog progressDialog;
    private RequestOptions requestOptions;
    /**
     * Comma-joined employee number, name, role id and the literal "app", filled in onBindView; it
     * stays empty until then.
     */
    private String moreMsg = "";
    private TextView tv_show_result;
    private MsgContactsFragment msgContactsFragment;

    @SuppressLint("ValidFragment")
    public NewFriendsFragment(MsgContactsFragment msgContactsFragment) {
        // Shared by every avatar load: a center crop followed by rounding the corners by 20
        // pixels.
        requestOptions = new RequestOptions()
                .transforms(new CenterCrop(), new RoundedCorners(20));
        moreMsg = "";
        this.msgContactsFragment= msgContactsFragment;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            pop();
        }
    }

    @Override
    public Object setLayout() {
        return R.layout.fragment_new_friends;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View view) {
        // Activity and context are captured here, and the network callbacks later read mContext
        // for toasts and Glide.
        aty = getActivity();
        frg = this;
        mContext = getContext();
        btn_back = $(R.id.btn_back);
        btn_back.setOnClickListener(this);
        title = $(R.id.title);
        title.setText(getResources().getString(R.string.contacts_new_friends));
        recyclerView = $(R.id.recycler_view);
        tv_show_result = $(R.id.tv_show_result);

        // Uses the fixed role id when no role id is stored in preferences. For example, an empty
        // stored value with employee E1 named Ann yields "E1,Ann,30567,app".
        String roleID = "";
        if (TextUtils.isEmpty(DallasPreference.getRoleId())) {
            roleID = "30567";
        } else {
            roleID = DallasPreference.getRoleId();
        }
        moreMsg = DallasPreference.getEmpNo() + "," + DallasPreference.getEmpName() + "," +
                roleID + "," + "app";

        // Created here but never shown by the code in this class.
        progressDialog = new ProgressDialog(mContext);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        // The fetch starts only after every view used by its callbacks has been bound.
        getAddFriendApply();
    }


    /**
     * Last parsed response from the fetch; each adapter keeps its own reference to the object it
     * was built with.
     */
    private GetAddFriendApply getAddFriendApply;

    private void getAddFriendApply() {
        // Both views are hidden until the response arrives. On success exactly one of them is made
        // visible; on failure or error both stay hidden and only a toast appears.
        tv_show_result.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        WeakHashMap<String, Object> encryMap = new WeakHashMap<String, Object>();
        encryMap.put("Func", "聊天业务-AppMessegeAddressBook-GetAddFriendApply");
        encryMap.put("EmpNo", DallasPreference.getEmpNo());
        RestClient.builder()
                .params(encryMap)
                .apiid("ffff-1599182024331-10195227226-0186")
                .isEncryption(true)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // The body is AES-decoded with the default key and then mapped by fastjson
                        // onto GetAddFriendApply.
                        String result = AES256Cipher.AES_Decode_Post_Default_Key(response);
                        getAddFriendApply = JSON.parseObject(result, GetAddFriendApply.class);
                        // Only an IsOK of "1" together with a non-empty list shows the list. An
                        // IsOK of "1" with a null or empty list, or any other IsOK value, shows
                        // the empty-result text.
                        if (getAddFriendApply.getIsOK().equals("1")) {
                            if (getAddFriendApply.getList() == null || getAddFriendApply.getList().size() <= 0) {
                                tv_show_result.setVisibility(View.VISIBLE);
                            } else {
                                recyclerView.setVisibility(View.VISIBLE);
                                // A new adapter is built on every successful fetch, replacing any
                                // earlier one.
                                NewFriendsAdapter newFriendsAdapter = new NewFriendsAdapter(getAddFriendApply);
                                recyclerView.setAdapter(newFriendsAdapter);
                            }
                        } else {
                            tv_show_result.setVisibility(View.VISIBLE);
                        }

                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // Transport failures show the generic server-error string, while server
                        // errors show the message they carry.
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
     * 存储同意添加好友记录
     */
    private void acceptFriendLog(String empNo, String friendEmpNo){
        // The own employee number is upper-cased and the friend's number is sent as given.
        // AgreeTime is the current time formatted as yyyy/MM/dd HH:mm:ss, and IsAgree is fixed to
        // "1".
        WeakHashMap<String, Object> encryMap = new WeakHashMap<String, Object>();
        encryMap.put("EmpNo", empNo.toUpperCase());
        encryMap.put("FriendEmpNo", friendEmpNo);
        encryMap.put("AgreeTime", DateUtils.toTime(Calendar.getInstance().getTimeInMillis(),"yyyy/MM/dd HH:mm:ss") );
        encryMap.put("IsAgree", "1");
        encryMap.put("Func", "聊天业务-AppMessegeAddressBook-AgreeFriendApply");
        // Unlike the fetch, this request does not set isEncryption. Its decoded result and its
        // error and failure callbacks have no effect on the screen.
        RestClient.builder()
                .params(encryMap)
                .apiid("ffff-1599181608862-10195227226-0180")
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        String result = AES256Cipher.AES_Decode_Post_Default_Key(response);
                        CommonResult commonResult= JSONObject.parseObject(result,CommonResult.class);
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {

                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {

                    }
                })
                .build()
                .post();
    }


    /**
     * admitFriend reports success as a boolean, and only a true result makes the contacts fragment
     * refresh.
     */
    private void acceptFriend(String empolyNumber) {
        boolean isOk = SmackManager.getInstance().admitFriend(empolyNumber);
        if (isOk) {
            msgContactsFragment.refresh_s();
        }
    }


    /**
     * 发送消息
     */
    private void sendMsg(final String message) {
        if (mChat == null) return;
        Observable.just(message)
                .observeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String message) {
                        try {
                            SmackExt.sendMessageVoice(mChat, message, "8", moreMsg, null, null, null, DateUtil.getISO8601Timestamp());
                        } catch (Exception e) {
                            LogUtils.e(getClass(), "send message failure");
                        }
                    }
                });
    }

    private void openMessage(final ContactEntityAddress address) {
        // Looks up the roster entry on an io thread. Nothing is emitted when the lookup returns
        // null, so no chat opens and no error is raised.
        Observable.create(new Observable.OnSubscribe<RosterEntry>() {
            @Override
            public void call(Subscriber<? super RosterEntry> subscriber) {
                RosterEntry entry = SmackManager.getInstance().getFriend(address.getUser());
                if (entry != null) {
                    subscriber.onNext(entry);
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RosterEntry>() {
                    @Override
                    public void call(RosterEntry rosterEntry) {
                        IMUtil.startChatFragment(frg, rosterEntry, address.getName());
                        // Posts the boxed Integer 0 on the default EventBus, so it reaches
                        // subscribers registered for Integer events.
                        final int INDEX_MESSAGE = 0;
                        EventBus.getDefault().post(INDEX_MESSAGE);
                    }
                });
    }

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
                        Bitmap b = BitmapFactory.decodeStream(response.byteStream());
                        Glide.with(mContext)
                                .load(b)
                                .apply(requestOptions)
                                .into(imageView);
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

    /**
     * Binds one row per entry of the response list. It is only created when that list is non-null
     * and non-empty.
     */
    class NewFriendsAdapter extends RecyclerView.Adapter<NewFriendsAdapter.ViewHolder> {
        private GetAddFriendApply getAddFriendApply;

        public NewFriendsAdapter(GetAddFriendApply getAddFriendApply) {
            this.getAddFriendApply = getAddFriendApply;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_new_friends, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // When the full and English names match, only one is shown. Otherwise both are
            // combined, so "Wang Li" and "Lily" become "Wang Li (Lily)".
            if (TextUtils.equals(getAddFriendApply.getList().get(position).getFullName(), getAddFriendApply.getList().get(position).getEnName())) {
                holder.tv_name.setText(getAddFriendApply.getList().get(position).getFullName());
            } else {
                holder.tv_name.setText(getAddFriendApply.getList().get(position).getFullName() + " (" + getAddFriendApply.getList().get(position).getEnName() + ")");
            }
            // Tries the avatar cached under the chat-head directory, named by the lower-cased
            // employee id. decodeFile yields null for a missing file, and then the picture is
            // fetched through ImageViewUtil.getHeadPic.
            Bitmap bitmap = BitmapFactory.decodeFile(FileUtil.getAppChatHead() + "/" + getAddFriendApply.getList().get(position).getEmpId().toLowerCase() );
            if (bitmap == null) {
                ImageViewUtil.getHeadPic(getAddFriendApply.getList().get(position).getEmpId(), holder.iv_head,requestOptions,mContext);
            }else{
                Glide.with(mContext)
                        .load(bitmap)
                        .apply(requestOptions)
                        .into(holder.iv_head);
            }
            // position is captured at bind time, so the listener acts on whatever entry sits at
            // that index of the list held by this adapter.
            holder.rl_accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Steps run in a fixed order: admit over XMPP, log on the server, save the
                    // local contact, then open the chat. The server log and the local save happen
                    // whether or not admitFriend returned true.
                    acceptFriend(getAddFriendApply.getList().get(position).getEmpId());
                    acceptFriendLog(DallasPreference.getEmpNo(), getAddFriendApply.getList().get(position).getEmpId());
                    ContactEntityAddress contactEntityAddress = new ContactEntityAddress();
                    contactEntityAddress.setUser(getAddFriendApply.getList().get(position).getEmpId());
                    contactEntityAddress.setName(getAddFriendApply.getList().get(position).getFullName());
                    contactEntityAddress.setDeptCode(getAddFriendApply.getList().get(position).getDeptCode());
                    // The photo path holds the employee id itself, the same key the avatar cache
                    // uses before lower-casing.
                    contactEntityAddress.setPhotoPath(getAddFriendApply.getList().get(position).getEmpId());
                    // The contact is saved before openMessage, so it already exists locally when
                    // the chat screen opens.
                    DBHelper.getInstance().getSQLiteDB().save(contactEntityAddress);
                    openMessage(contactEntityAddress);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the size from the current list each time, so it must match what
            // onBindViewHolder indexes.
            return getAddFriendApply.getList().size();
        }

        /**
         * Looks up the row's name, avatar and accept views once per inflated row so that rebinding
         * does not search the layout again.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tv_name;
            ImageView iv_head;
            RelativeLayout rl_accept;

            public ViewHolder(View itemView) {
                super(itemView);
                tv_name = itemView.findViewById(R.id.tv_name);
                iv_head = itemView.findViewById(R.id.iv_head);
                rl_accept = itemView.findViewById(R.id.rl_accept);
            }
        }

    }

}
