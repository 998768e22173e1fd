/*
 * Shows the chat-info screen for a one-to-one chat: the friend's avatar, a do-not-disturb switch,
 * and entries to see more of the chat or clear its history. onBindView reads the friend's username
 * and ChatUser from the arguments, loads the avatar and sets the switch from the stored
 * NoDisturbing row. onClick sends taps back, to a contact detail page, to GroupCalendarFragment,
 * or to a dialog whose confirmation deletes the local messages. Toggling the switch posts an
 * encrypted request to the server, and on success the NoDisturbing row is saved and posted on
 * EventBus.
 */
package app.chat.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.dallas_core.bean.msgbean.CancelRecord;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatRecord;
import com.zentaria.dallas_core.bean.msgbean.ChatUser;
import com.zentaria.dallas_core.bean.msgbean.NoDisturbing;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_mo.R;

import app.chat.service.ChatQueries;
import app.chat.service.ChatServices;
import app.config.HorizontalAnimFragment;
import app.common2.BitmapUtils;
import app.crypto.AesCipher;
import app.dialog.ClearHistoryDialog;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.net.callback.StringCallback;
import app.prefs.AppPrefs;
import app.toast.ToastUtils;
import app.util.DateUtils;
import app.util.file.FileUtils2;

import java.util.Calendar;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单人聊天-聊天信息
 */

@SuppressLint("ValidFragment")
public class ChatInfoFragment extends HorizontalAnimFragment implements View.OnClickListener {

    private LinearLayout lookMoreLayout, clearMsgLayout;
    /**
     * The chat screen that opened this one; its refreshMessages is called after the history is
     * cleared so its list matches the emptied message table.
     */
    private ChatBaseFragment owner;
    private Button backButton;
    private TextView titleView;

    private ImageView avatarView;
    private Switch disturbSwitch;
    private Context context;

    /**
     * Time in milliseconds of the last toggle that sent a request; toggles within one second of it
     * are dropped.
     */
    private long lastToggleTime = 0;
    /**
     * Set just before the switch is changed in code so the change listener swallows that callback
     * instead of sending a request.
     */
    private boolean suppressToggle = false;
    /**
     * Friend's username from the arguments; it is the key of the NoDisturbing row, the ShieldId of
     * the request and, lower-cased, the avatar file name.
     */
    private String friendUsername = "";
    private ChatUser chatUser;

    /**
     * Shared Glide options: crop to fill the view, then round the corners with a 20-pixel radius.
     */
    RequestOptions imageOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20));

    /**
     * The fragment takes its owner through a constructor argument instead of a no-argument
     * constructor, which is what the ValidFragment lint check is suppressed for.
     */
    @SuppressLint("ValidFragment")
    public ChatInfoFragment(ChatBaseFragment owner) {
        this.owner = owner;

    }

    @Override
    public Object setLayout() {
        return R.layout.fragment_person_chat;
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View view) {
        // Both arguments are required: friendUsername is lower-cased below and chatUser is read
        // when the avatar is tapped, so a missing value throws a NullPointerException there.
        friendUsername = getArguments().getString("mFriendUsername");
        chatUser = getArguments().getParcelable("ChatUser");

        getActivity();
        context = getContext();
        backButton = findView(R.id.btn_back);
        backButton.setOnClickListener(this);
        titleView = findView(R.id.title);
        titleView.setText("聊天信息");
        lookMoreLayout = findView(R.id.ll_lookMore);
        clearMsgLayout = findView(R.id.ll_clear_msg);
        lookMoreLayout.setOnClickListener(this);
        clearMsgLayout.setOnClickListener(this);

        avatarView = findView(R.id.iv_avatar);
        disturbSwitch = findView(R.id.switch_disturb);

        // The reserved username warn, in any case, gets a bundled icon; any other user is first
        // looked up as a file named by the lower-cased username in the avatar directory.
        if (TextUtils.equals(friendUsername.toLowerCase(), "warn")) {
            Glide.with(context).load(R.mipmap.warn_icon).apply(imageOptions).into(avatarView);
        } else {
            // decodeFile returns null when the file is missing or can't be decoded, and that null
            // sends the load to BitmapUtils instead.
            Bitmap bitmap = BitmapFactory.decodeFile(FileUtils2.getAvatarDir() + "/" + friendUsername.toLowerCase());
            if (bitmap == null) {//没有头像
                BitmapUtils.loadImage(friendUsername, avatarView, imageOptions, context);
            } else {//有头像
                Glide.with(context).load(bitmap).apply(imageOptions).into(avatarView);
            }

        }

        avatarView.setOnClickListener(this);

        disturbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked calls made in code fire this listener too, so the flag set before
                // them consumes one callback and then clears itself.
                if (suppressToggle) {
                    // 避免初始化时引起的监听
                    suppressToggle = false;
                } else {
                    long nowTime = Calendar.getInstance().getTimeInMillis();
                    // 避免切换太快造成网络请求
                    if (nowTime - lastToggleTime > 1000) {
                        lastToggleTime = nowTime;
                        shieldPushMessage(isChecked);
                    }
                }
            }
        });

        // A stored row whose typeId is anything but "0" means this friend is muted, so the switch
        // starts on; with no row it stays as the layout set it.
        NoDisturbing noDisturbing = ChatServices.getInstance().getChatDatabase().findById(NoDisturbing.class, friendUsername);
        if (null != noDisturbing && !TextUtils.equals(noDisturbing.getTypeId(), "0")) {
            suppressToggle = true;
            disturbSwitch.setChecked(true);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            pop();
        } else if (id == R.id.iv_avatar) {//查看个人信息
            // Opens the contact's detail page keyed by the friend's username, with the nickname
            // taken from the ChatUser argument.
            ContactDetailFragment cf = new ContactDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putString("empNo", friendUsername);
            bundle.putString("name", chatUser.getFriendNickname());
            cf.setArguments(bundle);
            start(cf);
        } else if (id == R.id.ll_lookMore) {//查看更多
            GroupCalendarFragment groupCalendarFragment = new GroupCalendarFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("ChatUser", chatUser);
            groupCalendarFragment.setArguments(bundle);
            start(groupCalendarFragment);

        } else if (id == R.id.ll_clear_msg) {//清空聊天记录

            ClearHistoryDialog cbd = new ClearHistoryDialog(context);
            cbd.setListener(new ClearHistoryDialog.ClearHistoryListener() {
                @Override
                public void onConfirm() {
                    // Acts only when a chat record exists for the signed-in user's lower-cased
                    // employee number and this friend; without one, confirming does nothing and
                    // shows no toast.
                    ChatRecord chatRecord = ChatQueries.findChatRecord(AppPrefs.getEmpNo().toLowerCase(), friendUsername);
                    if (chatRecord != null) {
                        // Deletes every stored message between the two users, then keeps the
                        // record but resets its last message to empty text stamped with the
                        // current time, so the conversation list shows it empty instead of
                        // dropping it.
                        ChatServices.getInstance().getChatDatabase().delete(ChatMessage.class, "meUserName=? and friendUserName=?", new String[]{AppPrefs.getEmpNo().toLowerCase(), friendUsername});
                        chatRecord.setLastMessage(MessageType.MESSAGE_TYPE_TEXT.value(), "");
                        chatRecord.setChatTime(DateUtils.nowFormatted("yyyy-MM-dd HH:mm:ss.SSS"));
                        ChatServices.getInstance().getChatDatabase().update(chatRecord);

                        // Refreshes the open chat first, then tells other subscribers through
                        // EventBus that a record was cleared.
                        owner.refreshMessages();

                        EventBus.getDefault().post(new CancelRecord(1));
                        ToastUtils.showShort(context, getResources().getString(R.string.other_clear_chat_history_done));

                    }
                }

                @Override
                public void cancel() {

                }
            });

            cbd.show();
        }
    }

    private void shieldPushMessage(final boolean isShield) {
        // Params
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("EmpNo", AppPrefs.getEmpNo());
        params.put("TypeId", "1");
        params.put("ShieldId", friendUsername);
        // Add selects the action: "1" mutes the friend named in ShieldId, "2" unmutes.
        if (isShield) {
            params.put("Add", "1");
        } else {
            params.put("Add", "2");
        }
        params.put("Func", "聊天业务-AppMessegeAddressBook-shieldPushMessage");

        // Request
        RequestBuilder request = NetworkRequest.newBuilder();
        request.setParams(params);
        request.setTag("YOUR_APP_KEY");
        // The request goes out encrypted, so onSuccess decrypts the reply with AesCipher before
        // parsing it as JSON.
        request.setEncrypted(true);
        request.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    response = AesCipher.decryptResponse(response);
                    JSONObject json = new JSONObject(response);
                    // IsOK equal to "1" means the server applied the change; Msg holds the text
                    // shown to the user in both branches.
                    if ("1".equals(json.getString("IsOK"))) {

                        Toast.makeText(context, json.getString("Msg"), Toast.LENGTH_LONG).show();
                        // Mirrors the server state locally: an existing row gets typeId "1" or
                        // "0"; with no row, one is created only when muting, since a missing row
                        // already reads as unmuted in onBindView.
                        NoDisturbing noDisturbing = ChatServices.getInstance().getChatDatabase().findById(NoDisturbing.class, friendUsername);
                        if (null != noDisturbing) {
                            if (isShield) {
                                noDisturbing.setTypeId("1");
                            } else {
                                noDisturbing.setTypeId("0");
                            }
                            ChatServices.getInstance().getChatDatabase().update(noDisturbing);
                        } else {
                            if (isShield) {
                                noDisturbing = new NoDisturbing(friendUsername, "1", "0");
                                ChatServices.getInstance().getChatDatabase().save(noDisturbing);
                            }
                        }

                        // Subscribers get the updated row; nothing is posted when unmuting a
                        // friend who had no row.
                        if (null != noDisturbing) {
                            EventBus.getDefault().post(noDisturbing);
                        }

                    } else {
                        Toast.makeText(context, json.getString("Msg"), Toast.LENGTH_LONG).show();
                        // The server refused: put the switch back to the state it had before the
                        // toggle.
                        if (isShield) {
                            disturbSwitch.setChecked(false);
                        } else {
                            disturbSwitch.setChecked(true);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        request.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {

                if (isShield) {
                    disturbSwitch.setChecked(false);
                } else {
                    disturbSwitch.setChecked(true);
                }
            }
        });
        // A request error also puts the switch back to its previous state.
        request.setCallback(new ErrorCallback() {
            @Override
            public void onError(int code, String msg) {

                if (isShield) {
                    disturbSwitch.setChecked(false);
                } else {
                    disturbSwitch.setChecked(true);
                }
            }
        });
        request.build().post();
    }
}
