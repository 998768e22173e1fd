/*
 * Loads the current user's pending friend applications from the server and shows them in a list
 * where each one can be opened or accepted. loadNewFriendList posts an encrypted request, decrypts
 * the reply with AesCipher and parses it with fastjson. It then turns up to two titled sections
 * into one flat items list, which ContactAdapter renders as title rows or applicant rows. Tapping
 * an applicant's state button runs addFriendIfExists, which leads to requestAddFriend, and
 * agreeFriendApply side by side. requestAddFriend's success reloads the list, opens an XMPP chat
 * and hands it to sendVoiceMessage. onBindView must run first, because it sets the context, views
 * and senderInfo that the later callbacks use.
 */
package app.chat.ui;

import com.zentaria.dallas_core.smack.SmackExt;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.dallas_core.bean.CommonResult;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.GetAddFriendApplyV2;
import com.zentaria.dallas_mo.message.bean.MoreValueBean;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import app.config.HorizontalAnimFragment;
import app.http.RequestBuilder;
import app.http.NetworkRequest;
import app.prefs.AppPrefs;
import app.core.AppContexts;
import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.net.callback.StringCallback;
import app.toast.ToastUtils;
import app.platform.core.util.date.DateUtils;
import app.image.cache.ImageMemoryCache;
import app.crypto.AesCipher;
import app.log.DebugLog;
import app.util.file.FileUtils2;
import app.chat.invite.XmppManager;
import app.platform.core.im.message.util.ChatTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.WeakHashMap;

import org.jivesoftware.smack.chat.Chat;

/**
 * The only constructor takes the owning ContactsFragment, so the lint check that fragments need a
 * no-argument constructor is suppressed.
 */
@SuppressLint("ValidFragment")
public class NewFriendsFragment extends HorizontalAnimFragment implements View.OnClickListener {

    public Button backButton;
    public TextView titleView;
    public RecyclerView recyclerView;
    public TextView resultView;

    public Context context;
    /**
     * Rows for the adapter, replaced by a new list on each successful load; it stays null until
     * the first load succeeds, and ContactAdapter reads this field directly on every call.
     */
    public List<ContactItem> items;

    /**
     * Most recently parsed application response, overwritten on each load.
     */
    public GetAddFriendApplyV2 applyResponse;
    /**
     * Chat opened by requestAddFriend after the server agrees; sendVoiceMessage does nothing while
     * it is null.
     */
    public Chat chat;

    /**
     * Comma-separated sender description built in onBindView and passed with each voice message;
     * it stays empty until the view is bound.
     */
    public String senderInfo = "";
    /**
     * Owning contacts screen; addFriendIfExists calls its restartCountdown before asking the
     * server to add the friend.
     */
    public ContactsFragment listener;

    /**
     * Glide options for avatars: center-crop first, then round the corners with radius 20.
     */
    public RequestOptions imageOptions = new RequestOptions()
            .transform(new CenterCrop(), new RoundedCorners(20));

    @SuppressLint("ValidFragment")
    public NewFriendsFragment(ContactsFragment listener) {
        this.listener = listener;
    }

    @Override
    public Object setLayout() {
        return R.layout.fragment_new_friends;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View original) {

        getActivity();
        context = getContext();
        backButton = (Button) findView(R.id.btn_back);
        backButton.setOnClickListener(this);

        titleView = (TextView) findView(R.id.title);
        titleView.setText(getResources().getString(R.string.contacts_new_friends));

        recyclerView = (RecyclerView) findView(R.id.recycler_view);
        resultView = (TextView) findView(R.id.tv_show_result);

        // Falls back to a fixed default account id when the stored role id is null or empty.
        String accountId = ((TextUtils.isEmpty(AppPrefs.getRoleId())) ? "30567" : AppPrefs.getRoleId());
        // For example, emp no "E1", name "Ann" and role "R" give "E1,Ann,R,app".
        senderInfo = AppPrefs.getEmpNo() + "," + AppPrefs.getEmpName() + "," + accountId + ",app";

        ProgressDialog progressDialog = new ProgressDialog(context);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        loadNewFriendList();
    }

    @Override
    public void onClick(View v) {
        // Only the back button registers this fragment as its click listener.
        int id = v.getId();
        if (id == R.id.btn_back) {
            pop();
        }
    }

    /**
     * 查询新朋友列表数据
     */
    public final void loadNewFriendList() {

        // Func selects the server operation and EmpNo identifies the current user; the tag is a
        // fixed string attached to the request.
        WeakHashMap<String, Object> p = new WeakHashMap<>();
        p.put("Func", "聊天业务-AddFriendApply-GetAddFriendApp");
        p.put("EmpNo", AppPrefs.getEmpNo());

        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(p);
        builder.setTag("ffff-1615183348264-10195227226-1226");
        // The request is sent encrypted, and the reply is decrypted with AesCipher before parsing.
        builder.setEncrypted(true);

        builder.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String response) {

                try {
                    // Any failure here (decryption, parsing, or a null isOK field on the equals
                    // call) falls to the catch, which shows the empty-result text.
                    String realData = AesCipher.decryptResponse(response);
                    applyResponse = com.alibaba.fastjson.JSON.parseObject(realData, GetAddFriendApplyV2.class);
                    // Only isOK "1" builds rows; any other value shows the empty-result text
                    // instead.
                    if (applyResponse.getIsOK().equals("1")) {
                        items = new ArrayList<>();
                        // A non-empty section name adds a header row whose status is "999", which
                        // the adapter renders as a title showing the name from deptCode.
                        if (!"".equals(applyResponse.getListName())) {
                            items.add(new ContactItem(applyResponse.getListName(), "", "", "", "", "", applyResponse.getListEnname(), "", "999"));
                        }
                        if (applyResponse.getList() != null) {
                            for (int i = 0; i < applyResponse.getList().size(); i++) {
                                // Each entry becomes a content row; ContactItem keeps only
                                // deptCode, empId, fullName, enName and status from these
                                // arguments.
                                items.add(new ContactItem(applyResponse.getList().get(i).getDeptCode(),
                                        applyResponse.getList().get(i).getEmpId(), applyResponse.getList().get(i).getFullName(),
                                        applyResponse.getList().get(i).getAccountId(), applyResponse.getList().get(i).getEmpRole(),
                                        applyResponse.getList().get(i).getUserJid(), applyResponse.getList().get(i).getEnName(),
                                        applyResponse.getList().get(i).getChineseName(), applyResponse.getList().get(i).getStatus()));
                            }
                        }
                        // Second section follows the same pattern; e.g. listName "A" with 2
                        // entries plus list2Name "" with 1 entry gives 4 rows: header A, two
                        // entries, then one more entry.
                        if (!"".equals(applyResponse.getList2Name())) {
                            items.add(new ContactItem(applyResponse.getList2Name(), "", "", "", "", "", applyResponse.getList2Enname(), "", "999"));
                        }
                        if (applyResponse.getList2() != null) {
                            for (int j = 0; j < applyResponse.getList2().size(); j++) {
                                items.add(new ContactItem(applyResponse.getList2().get(j).getDeptCode(),
                                        applyResponse.getList2().get(j).getEmpId(), applyResponse.getList2().get(j).getFullName(),
                                        applyResponse.getList2().get(j).getAccountId(), applyResponse.getList2().get(j).getEmpRole(),
                                        applyResponse.getList2().get(j).getUserJid(), applyResponse.getList2().get(j).getEnName(),
                                        applyResponse.getList2().get(j).getChineseName(), applyResponse.getList2().get(j).getStatus()));
                            }
                        }

                        // A fresh adapter makes every row bind again from the new items list.
                        ContactAdapter adapter = new ContactAdapter();
                        recyclerView.setAdapter(adapter);
                        // With no headers and no entries the list is empty, so the empty-result
                        // text is shown.
                        if (items.size() == 0) {
                            resultView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        resultView.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    resultView.setVisibility(View.VISIBLE);
                }
            }
        });

        // The completion handler shows the generic server-error string as a short toast.
        builder.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {
                ToastUtils.showShort(context, AppContexts.getAppContext().getString(R.string.server_error));
            }
        });

        builder.setCallback(new ErrorCallback() {
            @Override
            public void onError(int i, String s) {
                // Shows the error message passed in by the network layer as a short toast.
                ToastUtils.showShort(context, s);
            }
        });

        // Sends the request; the handlers above run later, when the reply arrives.
        builder.build().post();
    }


    /**
     * 发语音信息
     */
    public final void sendVoiceMessage(String empNo) {
        if (chat != null) {
            // just emits the single argument once, and observeOn moves the subscriber's call onto
            // an IO thread, away from the caller's thread.
            rx.Observable.just(empNo)
                    .observeOn(rx.schedulers.Schedulers.io())
                    .subscribe(new rx.functions.Action1<String>() {
                        @Override
                        public void call(String input) {
                            try {
                                SmackExt.sendMessageVoice(chat, input, "8", senderInfo, null, null, null, ChatTimeUtils.utcNowIso(), new MoreValueBean().toString());
                            } catch (Exception e) {
                                DebugLog.logError(getClass(), "send message failure");
                            }
                        }
                    });
        }
    }

    /**
     * 同意对方申请成为好友
     */
    public final void requestAddFriend(String userId) {

        WeakHashMap<String, Object> p = new WeakHashMap<>();
        // Asks the server to add FriendNo to the current user's "Friends" group.
        p.put("Func", "框架-Account-agreeAddFriend");
        p.put("EmpNo", AppPrefs.getEmpNo());
        p.put("FriendNo", userId);
        p.put("GroupName", "Friends");
        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(p);
        builder.setTag("ffff-1709112337947-10195227226-0227");
        builder.setEncrypted(true);

        builder.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    String realData = AesCipher.decryptResponse(response);
                    CommonResult result = com.alibaba.fastjson.JSON.parseObject(realData, CommonResult.class);
                    // A null result, or isOK other than "1", skips the reload and the chat; a null
                    // isOK throws and is caught below.
                    if (result != null && result.getIsOK().equals("1")) {
                        loadNewFriendList(); //刷新数据
                        // JID is the lowercased id plus "@" and the manager's domain, e.g. "AB12"
                        // becomes "ab12@" followed by the domain.
                        chat = XmppManager.getInstance().createChat((userId.toLowerCase() + "@" + XmppManager.domain));
                        if (chat != null) {
                            sendVoiceMessage("#12345678901#");
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        builder.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {
                // This toast uses the server_error string from the core module's resources, not
                // this app module's.
                ToastUtils.showShort(context, AppContexts.getAppContext().getString(com.zentaria.dallas_core.R.string.server_error));
            }
        });

        builder.setCallback(new ErrorCallback() {
            @Override
            public void onError(int i, String s) {
                ToastUtils.showShort(context, s);
            }
        });

        builder.build().post();
    }

    /**
     * Renders items as two row kinds chosen by each item's status.
     */
    public class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Status "999" gives type 1, a title row; any other status, including null, gives type
            // 2, a content row.
            if ("999".equals(items.get(position).status))
                return 1;
            else
                return 2;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                View item = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.adapter_title_item, parent, false);
                return new TitleViewHolder(item);

            } else {
                View item = LayoutInflater
                        .from(parent.getContext())
                        .inflate(R.layout.adapter_content_item, parent, false);
                return new ContentViewHolder(item);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {

            // The holder's own view type decides the cast, which matches the holder
            // onCreateViewHolder built for that type.
            if (holder.getItemViewType() == 1) {
                ((TitleViewHolder) holder).titleView.setText(items.get(position).deptCode);

            } else {
                // TextUtils.equals treats two nulls as equal; e.g. fullName "Li Lei" with enName
                // "Lei" shows "Li Lei (Lei)", while equal names show fullName alone.
                if (TextUtils.equals(items.get(position).fullName, items.get(position).enName)) {
                    ((ContentViewHolder) holder).nameView.setText(items.get(position).fullName);
                } else {
                    ((ContentViewHolder) holder).nameView.setText(items.get(position).fullName + " (" + items.get(position).enName + ")");
                }

                ImageMemoryCache imageCache = ImageMemoryCache.getInstance(context.getApplicationContext());
                // Avatar cache path is the cache directory plus "/" plus the lowercased empId,
                // e.g. "E01" gives ".../e01".
                String destPath = FileUtils2.getCacheDir() + "/" + items.get(position).empId.toLowerCase();
                imageCache.displayWithLowercasePath(destPath, ((ContentViewHolder) holder).headView, imageOptions, items.get(position).empId);

                ((ContentViewHolder) holder).stateLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both calls run on every tap: addFriendIfExists proceeds only when the
                        // XMPP user exists, while agreeFriendApply always posts. Both network
                        // requests are asynchronous, so their replies can arrive in either order.
                        addFriendIfExists(items.get(position).empId);
                        agreeFriendApply(AppPrefs.getEmpNo(), items.get(position).empId);
                    }
                });

                ((ContentViewHolder) holder).parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the applicant's detail screen, passing empNo and name as
                        // arguments.
                        ContactDetailFragment fragment = new ContactDetailFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("empNo", items.get(position).empId);
                        bundle.putString("name", items.get(position).fullName);
                        fragment.setArguments(bundle);
                        start(fragment);
                    }
                });

                // Status "1" shows a grey, non-clickable "added" label; any other status shows a
                // clickable white-text "agree" button. Both branches set clickability, background,
                // text and colour, so a recycled row keeps no state from its earlier item.
                if ("1".equals(items.get(position).status)) {
                    ((ContentViewHolder) holder).stateLayout.setClickable(false);
                    ((ContentViewHolder) holder).stateLayout.setBackgroundResource(R.drawable.shape_round_corner_white);
                    ((ContentViewHolder) holder).stateText.setText(getResources().getString(R.string.other_added));
                    ((ContentViewHolder) holder).stateText.setTextColor(Color.parseColor("#999999"));

                } else {
                    ((ContentViewHolder) holder).stateLayout.setClickable(true);
                    ((ContentViewHolder) holder).stateLayout.setBackgroundResource(R.drawable.shape_round_corner);
                    ((ContentViewHolder) holder).stateText.setText(getResources().getString(R.string.other_agree));
                    ((ContentViewHolder) holder).stateText.setTextColor(Color.parseColor("#ffffff"));
                }

            }

        }


        /**
         * Holds the name, avatar, state button and whole-row views for an applicant row.
         */
        public class ContentViewHolder extends RecyclerView.ViewHolder {

            public TextView nameView;
            public ImageView headView;
            public RelativeLayout stateLayout;
            public TextView stateText;
            public LinearLayout parentLayout;

            public ContentViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.tv_name);
                headView = itemView.findViewById(R.id.iv_head);
                stateLayout = itemView.findViewById(R.id.rl_state);
                stateText = itemView.findViewById(R.id.tv_state);
                parentLayout = itemView.findViewById(R.id.ly_parent);
            }
        }

        /**
         * Holds the single text view for a section header row.
         */
        public class TitleViewHolder extends RecyclerView.ViewHolder {

            public TextView titleView;

            public TitleViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv_title);
            }

        }
    }

    /**
     * Row model for the adapter; on header rows deptCode carries the section title and status is
     * "999".
     */
    public class ContactItem {

        public String deptCode;
        public String empId;
        public String fullName;
        public String enName;
        public String status;
        public ContactItem(String deptCode, String empId, String fullName
                , String accountId, String empRole, String userJID, String enName, String cnName, String status) {
            this.deptCode = deptCode;
            this.empId = empId;
            this.fullName = fullName;
            this.enName = enName;
            this.status = status;
        }
    }

    /**
     * Checks through XmppManager whether the user exists. Only when it does, it restarts the
     * owner's countdown and then asks the server to add the friend; otherwise it does nothing.
     */
    public final void addFriendIfExists(String userId) {
        boolean userExist = XmppManager.getInstance().isUserExist(userId);
        if (userExist) {
            listener.restartCountdown();
            requestAddFriend(userId);
        }
    }

    //同意加好友的申请接口
    public final void agreeFriendApply(String empNo, String friendNo) {
        // EmpNo is sent in upper case and FriendEmpNo as given; AgreeTime is the device's current
        // time in the pattern yyyy/MM/dd HH:mm:ss.
        WeakHashMap<String, Object> p = new WeakHashMap<>();
        p.put("EmpNo", empNo.toUpperCase());
        p.put("FriendEmpNo", friendNo);
        p.put("AgreeTime", DateUtils.formatMillis(Calendar.getInstance().getTimeInMillis(),"yyyy/MM/dd HH:mm:ss"));
        p.put("IsAgree", "1");
        p.put("Func", "聊天业务-AppMessegeAddressBook-AgreeFriendApply");

        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(p);
        // Unlike the other two requests, this builder does not set encryption, yet the reply below
        // is still passed through AesCipher.decryptResponse.
        builder.setTag("ffff-1599181608862-10195227226-0180");

        builder.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String s) {
                try {
                    // Decoding failures are printed, and this request's reply leads to no change
                    // in the list or UI.
                    String realData = AesCipher.decryptResponse(s);
                    CommonResult result = com.alibaba.fastjson.JSON.parseObject(realData, CommonResult.class);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Errors and completion give no user feedback for this request.
        builder.setCallback(new ErrorCallback() {
            @Override
            public void onError(int code, String message) {

            }
        });

        builder.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {

            }
        });

        builder.build().post();
    }

}
