/*
 * Shows one contact's profile and a single action button whose text reflects the XMPP friendship
 * state. On view creation it checks the network, binds views in initViews and then runs initData.
 * initData builds the contact from the arguments and the roster, requests the profile over an
 * encrypted HTTP call, sets the button, and hooks a presence listener to a broadcast receiver.
 * Presence changes from the connection are re-sent as broadcasts with one fixed action, which the
 * inner receiver turns into button updates. onClick reads the button's current text to decide
 * whether to add, accept or open a chat.
 */
package com.zentaria.dallas_mo.message;

import com.zentaria.dallas_core.smack.SmackExt;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;
import com.zentaria.dallas_mo.message.bean.UserInfoBean;

import app.config.HorizontalAnimFragment;
import app.log.DebugLog;
import app.common2.BitmapUtils;
import app.chat.ui.ChatLauncher;
import app.chat.invite.XmppManager;
import app.prefs.AppPrefs;
import app.crypto.AesCipher;
import app.util.file.FileUtils2;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.net.callback.StringCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import org.greenrobot.eventbus.EventBus;

import java.net.URLEncoder;
import java.util.Locale;
import java.util.WeakHashMap;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

/**
 * The button text doubles as the state machine: onClick compares it against string resources, so
 * updateButtons, addFriend, acceptFriend and the receiver must all set exactly those resource
 * strings.
 */
public class MsgPerInfoFragment extends HorizontalAnimFragment implements View.OnClickListener {
    public LinearLayout mailLayout;
    public Button backButton;
    public ImageView avatarView;
    public TextView nameView;
    public TextView eeidView;
    public TextView deptView;
    public TextView submitButton;
    public LinearLayout sendMsgLayout;
    public LinearLayout submitLayout;
    public AddFriendReceiver receiver;
    public static String USER_KEY = "USER";
    public static String TARGET_KEY = "TARGET";
    /**
     * Set by the presence listener on a subscribe request and sent as an extra; the receiver never
     * reads it.
     */
    public String acceptAdd;
    /**
     * Shared by the presence listener, which writes it before broadcasting, and the receiver,
     * which overwrites it from each broadcast's extras.
     */
    public String response;
    public TextView sendMsgText;
    /**
     * These three defaults are replaced in initData by Bundle.getString, which returns null for
     * absent keys; every later check uses TextUtils, which treats null as empty.
     */
    public String userNo = "";
    public String chatFlag = "";
    public String nickName = "";
    public LinearLayout nickLayout;
    public TextView nickView;
    public Context context;
    public Activity activity;
    /**
     * Holds this fragment for the anonymous callbacks in startChat and onClick, where `this` would
     * name the inner object; it is set in onViewCreated.
     */
    public MsgPerInfoFragment fragment;

    public ContactEntityAddress contact;
    public RoundedCorners roundedCorners;
    public RequestOptions requestOptions;

    /**
     * The second assignment replaces the first, so the options in use center-crop and then round
     * the corners with radius 20. The roundedCorners field keeps the radius-10 transform.
     */
    public MsgPerInfoFragment() {
        roundedCorners = new RoundedCorners(10);
        requestOptions = RequestOptions.bitmapTransform(roundedCorners);
        requestOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20));
    }

    /**
     * Fills the placeholder {UserNo} in the stored head-image URL with the URL-encoded encrypted
     * employee number, then loads it as a bitmap. With no cached bitmap, the download is shown and
     * saved. With one, it is shown and saved only when the pixels differ, so an unchanged avatar
     * causes no second redraw or disk write.
     */
    public final void showAvatar(ImageView imageView, String userNo, Bitmap cachedBitmap) {

        String url = AppPrefs.getHeadUrl();
        url = url.replace("{UserNo}", URLEncoder.encode(AesCipher.encryptSafe(userNo)));

        Glide.with(context).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                if (cachedBitmap == null) {// no cached avatar yet
                    if (resource != null) {
                        Glide.with(context).load(resource).apply(requestOptions).into(imageView);
                        // The file name is the lowercased employee number under the image
                        // directory, the same path loadUserInfo decodes, so later visits find this
                        // copy.
                        BitmapUtils.saveBitmapToFile(resource, FileUtils2.getImageDir() + "/" + userNo.toLowerCase());
                    }
                } else { // cached avatar already shown, replace it only if it changed
                    if (resource != null) {
                        if (!BitmapUtils.isSameBitmap(resource, cachedBitmap)) {
                            Glide.with(context).load(resource).apply(requestOptions).into(imageView);
                            BitmapUtils.saveBitmapToFile(resource, FileUtils2.getImageDir() + "/" + userNo.toLowerCase());
                        }
                    }
                }
            }
        });
    }

    /**
     * Posts an encrypted request for one employee's profile. The response is decrypted, parsed
     * with fastjson, and used only when IsOK is "1" and the list has at least one entry; only the
     * first entry is read. The complete and error handlers are empty, and any parsing exception is
     * printed and dropped, so on failure the views keep their layout defaults.
     */
    public final void loadUserInfo(String userNo) {

        WeakHashMap<String, Object> hashMap = new WeakHashMap<>();
        hashMap.put("Func", "聊天业务-AppMessegeAddressBook-getUserInfo");
        hashMap.put("EmpNo", userNo);
        RequestBuilder firstRequestBuilder = NetworkRequest.newBuilder();
        firstRequestBuilder.setParams(hashMap);
        firstRequestBuilder.setTag("YOUR_API_ID");
        firstRequestBuilder.setEncrypted(true);
        firstRequestBuilder.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    String result = AesCipher.decryptResponse(response);
                    UserInfoBean orginizationBean = com.alibaba.fastjson.JSON.parseObject(result, UserInfoBean.class);
                    if (TextUtils.equals(orginizationBean.getIsOK(), "1")) {
                        if (orginizationBean.getList() != null) {
                            if (orginizationBean.getList().size() > 0) {

                                String path = FileUtils2.getImageDir() + "/" + orginizationBean.getList().get(0).getEmpNo().toLowerCase();
                                Bitmap bitmap = BitmapFactory.decodeFile(path);
                                // No cached file means nothing shows until the download finishes.
                                // A cached file is shown at once, and showAvatar then replaces it
                                // only if the server image differs.
                                if (bitmap == null) {
                                    showAvatar(avatarView, orginizationBean.getList().get(0).getEmpNo(), null);
                                } else {
                                    Glide.with(context).load(bitmap).apply(requestOptions).into(avatarView);
                                    showAvatar(avatarView, orginizationBean.getList().get(0).getEmpNo(), bitmap);
                                }

                                nameView.setText(orginizationBean.getList().get(0).getEmpName());

                                // show the employee number masked, keeping its first three and last two characters
                                if (!TextUtils.isEmpty(orginizationBean.getList().get(0).getEmpNo())
                                        && orginizationBean.getList().get(0).getEmpNo().length() > 4) {
                                    String empNo = orginizationBean.getList().get(0).getEmpNo().substring(0, 3)
                                            + "***" + orginizationBean.getList().get(0).getEmpNo().substring(orginizationBean.getList().get(0).getEmpNo().length() - 2);
                                    eeidView.setText(getResources().getString(R.string.other_employee_number) + ": " + empNo);
                                }

                                deptView.setText(getResources().getString(R.string.department) + ": " + orginizationBean.getList().get(0).getDeptName());

                                // nickName comes from the NickName argument; when it is null or
                                // empty the row stays hidden, as initViews left it.
                                if (TextUtils.isEmpty(nickName)) {
                                    nickLayout.setVisibility(View.GONE);
                                } else {
                                    nickLayout.setVisibility(View.VISIBLE);
                                    nickView.setText(": " + nickName);
                                }

                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        firstRequestBuilder.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {

            }
        });
        firstRequestBuilder.setCallback(new ErrorCallback() {
            @Override
            public void onError(int code, String message) {

            }
        });
        NetworkRequest request = firstRequestBuilder.build();
        request.post();
    }

    public final void initData() {
        contact = (ContactEntityAddress) getArguments().getSerializable(USER_KEY);
        userNo = getArguments().getString("UserNo");
        chatFlag = getArguments().getString("ChatFlag");
        nickName = getArguments().getString("NickName");
        int from = getArguments().getInt(TARGET_KEY);
        String departmengCode = getArguments().getString("DeptCode");
        if (!TextUtils.isEmpty(userNo)) {
            RosterEntry rosterEntry = XmppManager.getInstance().getRosterEntry(userNo.toLowerCase());
            VCard vCard = XmppManager.getInstance().getVCard(userNo.toLowerCase());
            contact = new ContactEntityAddress();
            if (vCard != null) {
                contact.setName(SmackExt.getUsername(vCard));
            }
            DebugLog.logErrorDefault("smack=======rosterEntry===============" + userNo.toLowerCase());
            contact.setUser(userNo);
            if (rosterEntry != null) {
                // Maps the roster subscription to the sub codes read by updateButtons: none or
                // remove gives "0", to gives "1", from gives "2", both gives "3". Prefixing ""
                // turns the enum into its name for the comparison.
                if ("none".equals("" + rosterEntry.getType()) || "remove".equals("" + rosterEntry.getType())) {
                    contact.setSub("0");
                } else if ("to".equals("" + rosterEntry.getType())) {
                    contact.setSub("1");
                } else if ("from".equals("" + rosterEntry.getType())) {
                    contact.setSub("2");
                } else if ("both".equals("" + rosterEntry.getType())) {
                    contact.setSub("3");
                }
            } else {
                // A user missing from the roster is treated as not added, so the button offers
                // "add contact".
                contact.setSub("0");
            }
        } else {
            // Example: "ab123@Host" becomes "ab123". A user without '@' keeps its original case.
            if (contact.getUser().contains("@")) contact.setUser(contact.getUser().substring(0, contact.getUser().indexOf("@")).toLowerCase());
        }
        // The profile service is queried with the uppercased number, while roster lookups use the
        // lowercased one.
        loadUserInfo(contact.getUser().toUpperCase());
        updateButtons();
        // The filter action matches the one the presence listener broadcasts. The receiver is
        // registered on the activity and is undone in onDestroy.
        receiver = new AddFriendReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zentaria.dallas_mo.message.MsgPerInfoFragment");
        activity.registerReceiver(receiver, filter);
        XmppManager.getInstance().addStanzaListener(presenceListener);
        RosterEntry rosterEntry = XmppManager.getInstance().getRosterEntry(contact.getUser().toLowerCase());
        if (rosterEntry != null) {
            DebugLog.logErrorDefault("smack============" + rosterEntry.getName() + "--" + rosterEntry.getUser());
        } else {
            DebugLog.logErrorDefault("smack============" + contact.getUser().toLowerCase() + "*************");
        }

    }

    /**
     * Binds the views and wires the three clickable views to onClick. The mail and nickname rows
     * start hidden; loadUserInfo may show the nickname row later.
     */
    public final void initViews() {
        LinearLayout contentLayout = (LinearLayout) findView(R.id.ll_content);
        backButton = findView(R.id.btn_back);
        avatarView = findView(R.id.iv_avatar);
        nameView = findView(R.id.tv_name);
        ImageView mGenderView = findView(R.id.iv_gender);
        eeidView = findView(R.id.tv_eeid);
        mailLayout = findView(R.id.ly_mail);
        submitLayout = findView(R.id.ly_submit);
        TextView mailView = findView(R.id.tv_mail);
        deptView = findView(R.id.tv_dept);
        submitButton = findView(R.id.summit);
        sendMsgLayout = findView(R.id.send_msg);
        sendMsgText = findView(R.id.tv_send_msg);

        nickLayout = findView(R.id.ly_nick);
        nickView = findView(R.id.tv_nick);

        mailLayout.setVisibility(View.GONE);
        nickLayout.setVisibility(View.GONE);

        TextView title = (TextView) findView(R.id.title);
        title.setText("");

        submitButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        sendMsgLayout.setOnClickListener(this);

    }

    /**
     * Re-sends subscription presences as broadcasts. subscribed carries fromName and response, so
     * the receiver may switch the button. subscribe carries acceptAdd but no response, and
     * unsubscribe carries no fromName, so neither changes the button. Other types are only logged.
     * A receiver registered without a handler runs on the main thread, so its view updates happen
     * there, whatever thread the connection uses for this listener.
     */
    public StanzaListener presenceListener = new StanzaListener() {
        @Override
        public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
            DebugLog.logErrorDefault("PresenceService-" + packet.toXML());

            if (packet instanceof Presence) {
                Presence presence = (Presence) packet;
                String fromName = presence.getFrom();
                String toName = presence.getTo();
                if (presence.getType().equals(Presence.Type.subscribe)) {
                    DebugLog.logErrorDefault("收到添加请求！");
                    acceptAdd = "Add request received!";
                    Intent intent = new Intent();
                    intent.putExtra("fromName", fromName);
                    intent.putExtra("acceptAdd", acceptAdd);
                    intent.setAction("com.zentaria.dallas_mo.message.MsgPerInfoFragment");
                    activity.sendBroadcast(intent);
                } else if (presence.getType().equals(Presence.Type.subscribed)) {
                    response = "Congratulations, the other side agreed to add friends!";
                    Intent intent = new Intent();
                    intent.putExtra("fromName", fromName);
                    intent.putExtra("response", response);
                    intent.setAction("com.zentaria.dallas_mo.message.MsgPerInfoFragment");
                    activity.sendBroadcast(intent);
                } else if (presence.getType().equals(Presence.Type.unsubscribe)) {
                    response = "Sorry, they refused to add friends, remove you from the friends list!";
                    Intent intent = new Intent();
                    intent.putExtra("response", response);
                    intent.setAction("com.zentaria.dallas_mo.message.MsgPerInfoFragment");
                    activity.sendBroadcast(intent);
                } else if (presence.getType().equals(Presence.Type.unavailable)) {
                    DebugLog.logErrorDefault("好友下线！");
                } else {
                    DebugLog.logErrorDefault("好友上线！");
                }
            }
        }
    };

    /**
     * Updates the button only when the response names this contact. The match compares the part of
     * fromName before '@' with contact.getUser(), both lowercased.
     */
    public class AddFriendReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            response = bundle.getString("response");
            DebugLog.logErrorDefault("广播收到" + response);
            if (response != null) {
                String username = bundle.getString("fromName");
                if (username != null) {
                    if (username.substring(0, username.indexOf("@")).toLowerCase(Locale.ENGLISH).equals(contact.getUser().toLowerCase(Locale.ENGLISH))) {
                        submitButton.setText(getResources().getString(R.string.other_send_a_message));
                        submitButton.setClickable(true);
                    }
                }
            }
        }

    }

    /**
     * The receiver is non-null only if initData ran. If onViewCreated popped early for lack of
     * network, nothing was registered and this block is skipped. The connection can be null when
     * disconnected.
     */
    @Override
    public void onDestroy() {
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
            XMPPTCPConnection connection = XmppManager.getInstance().getConnection();
            if (connection != null) connection.removeAsyncStanzaListener(presenceListener);
        }
        super.onDestroy();
    }

    @Override
    public Object getLayoutId() {
        return R.layout.msg_per_info_frg;
    }

    /**
     * Changes the views directly rather than through updateButtons. On success the button shows
     * "request sent" on a gray background and is disabled. If XmppManager reports failure, nothing
     * changes and the button can be pressed again.
     */
    public final void addFriend() {
        DebugLog.logErrorDefault("smack==addFriend=========" + contact.getUser() + "----" + contact.getName());
        if (XmppManager.getInstance().addFriend(contact.getUser(), contact.getName(), null)) {
            contact.setSub("1");
            submitButton.setText(getResources().getString(R.string.other_request_sent));
            submitButton.setClickable(false);
            submitButton.setBackground(getResources().getDrawable(R.drawable.bg_gray_solid_15_rect));
        }
    }

    /**
     * On success the state becomes "3" (friends) and the same button now opens a chat on the next
     * press.
     */
    public final void acceptFriend() {
        if (XmppManager.getInstance().acceptFriend(contact.getUser())) {
            contact.setSub("3");
            submitButton.setText(getResources().getString(R.string.other_send_a_message));
            submitButton.setClickable(true);
        }
    }

    /**
     * Looks up the roster entry on the io scheduler and opens the chat on the main thread. If the
     * user is not in the roster, the observable emits nothing and never completes, so no chat
     * opens. After opening it, the integer 0 is posted on the default EventBus.
     */
    public final void startChat() {
        rx.Observable.create(new rx.Observable.OnSubscribe<RosterEntry>() {
            @Override
            public void call(rx.Subscriber<? super RosterEntry> subscriber) {

                RosterEntry rosterEntry = XmppManager.getInstance().getRosterEntry(contact.getUser().toLowerCase());
                if (rosterEntry == null) return;
                subscriber.onNext(rosterEntry);
                subscriber.onCompleted();
            }
        }).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<RosterEntry>() {
                    @Override
                    public void call(RosterEntry rosterEntry) {
                        ChatLauncher.openChatFromRoster(fragment, rosterEntry, contact.getName());
                        EventBus.getDefault().post(0);
                    }
                });


    }

    /**
     * Hides the action button on the user's own profile by comparing case-insensitively with the
     * stored employee number. Clicks are turned off while the text is set and turned back on at
     * the end. The separate send-message row shows for states "0" to "2" and hides for "3", where
     * the main button already sends a message.
     */
    public final void updateButtons() {
        if (contact.getUser().equalsIgnoreCase(AppPrefs.getEmpNo())) {
            submitButton.setVisibility(View.GONE);
            submitLayout.setVisibility(View.GONE);
        } else {
            submitLayout.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);
        }
        submitButton.setClickable(false);
        sendMsgText.setText(getResources().getString(R.string.chat_perinfo));
        // sub: "0" not added, "1" request sent, "2" request to accept, "3" friends
        if (contact.getSub().equals("0")) {
            submitButton.setText(getResources().getString(R.string.contacts_add_contacts));
        } else if (contact.getSub().equals("1")) {
            submitButton.setText(getResources().getString(R.string.other_request_sent));
        } else if (contact.getSub().equals("2")) {
            submitButton.setText(getResources().getString(R.string.other_agree));
        } else if (contact.getSub().equals("3")) {
            submitButton.setText(getResources().getString(R.string.other_send_a_message));
        }
        if (contact.getSub().equals("0") || contact.getSub().equals("1") || contact.getSub().equals("2")) {
            sendMsgLayout.setVisibility(View.VISIBLE);
        } else {
            sendMsgLayout.setVisibility(View.GONE);
        }
        submitButton.setClickable(true);
    }

    /**
     * The submit branch dispatches on the button text set by updateButtons and the friend methods;
     * the "request sent" text does nothing. On both the submit and send-message paths, a ChatFlag
     * of "1" pops this fragment instead of opening a chat.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.summit) {
            if (submitButton.getText().equals(getResources().getString(R.string.other_send_a_message))) {
                if (!TextUtils.isEmpty(chatFlag) && TextUtils.equals(chatFlag, "1")) {
                    pop();
                } else {
                    startChat();
                }
            } else if (submitButton.getText().equals(getResources().getString(R.string.contacts_add_contacts))) {
                addFriend();
            } else if (submitButton.getText().equals(getResources().getString(R.string.other_agree))) {
                acceptFriend();
            } else if (submitButton.getText().equals(getResources().getString(R.string.other_request_sent))) {
            }
        } else if (i == R.id.btn_back) {
            pop();
        } else if (i == R.id.send_msg) {
            if (!TextUtils.isEmpty(chatFlag) && TextUtils.equals(chatFlag, "1")) {
                pop();
            } else {
                ChatLauncher.openChatByIds(fragment, (contact.getUser().toLowerCase()), contact.getName());
            }

        }
    }

    /**
     * context is set before the network check because isNetworkAvailable needs it. Returning after
     * pop skips initViews and initData, which leaves receiver null for onDestroy.
     */
    @Override
    public void onViewCreated(Bundle savedInstanceState, View rootView) {
        context = getContext();
        if (!isNetworkAvailable(context)) {
            pop();
            return;
        }
        activity = getActivity();
        fragment = this;
        initViews();
        initData();
    }

    /**
     * Returns false for a null context or when there is no active network; otherwise it reports
     * the active network's availability.
     */
    public boolean isNetworkAvailable(Context activity) {

        if (activity != null) {
            ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null)

                return info.isAvailable();
        }
        return false;
    }
}
