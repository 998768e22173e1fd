/*
 * A one-to-one chat settings screen. It shows the friend's avatar, opens their profile or a
 * calendar screen, clears this conversation's local history, and switches do-not-disturb for the
 * friend. onBindView reads the arguments, wires the listeners and restores the stored mute state.
 * A toggle of the switch goes through a debounce to shieldPushMessage, which sends it to the
 * server. On success it writes or removes the local NoDisturbing row and posts it on EventBus. On
 * any other outcome it calls revertSwitch, which uses the isFirst flag so the revert is not sent
 * back to the server.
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
import com.zentaria.dallas_core.database.msgdatabase.DBHelper;
import com.zentaria.dallas_core.database.msgdatabase.DBQueryHelper;
import com.zentaria.dallas_core.database.msgdatabase.util.DateUtil;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.net.RestClient;
import com.zentaria.dallas_core.net.callback.IError;
import com.zentaria.dallas_core.net.callback.IFailure;
import com.zentaria.dallas_core.net.callback.ISuccess;
import com.zentaria.dallas_core.net.callback.ISuccessByte;
import com.zentaria.dallas_core.util.ImageViewUtil;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.dialog.DeleteChatMsgDialog;
import com.zentaria.dallas_core.util.file.FileUtil;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.zentaria.dallas_core.util.toast.ToastUtils;
import com.zentaria.dallas_mo.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.WeakHashMap;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class PersonChatFragment extends DallasFragment implements View.OnClickListener {
    /**
     * Minimum gap in milliseconds between two mute requests sent to the server; a toggle that
     * comes sooner is not sent.
     */
    public static final int MIN_CLICK_DELAY_TIME = 1000;

    private Context mContext;
    private String mFriendUsername = "";
    private String roleid = "";
    private Button btn_back;
    private TextView title;
    private LinearLayout ll_lookMore;
    private LinearLayout ll_clear_msg;

    private ChatUser mChatUser;
    private ImageView iv_avatar;
    private Switch switch_disturb;
    private long lastClickTime = 0;
    private List<String> disturbList = new ArrayList<>();
    private Activity aty;
    /**
     * Set just before the code calls setChecked to show a stored or reverted mute state, so the
     * listener skips that one change instead of sending it to the server.
     */
    private boolean isFirst = false; // 免打扰列表中有数据，初始化监听事件不走
    /**
     * Glide options shared by every avatar load here: center-crop first, then round the corners
     * with a radius of 20 pixels.
     */
    RequestOptions requestOptions = new RequestOptions().transforms(
            new CenterCrop(),
            new RoundedCorners(20)
    );
    private String count = "";

    /**
     * Keeps the owning chat fragment so the clear-history path can call clearData on it and empty
     * the open conversation at once.
     */
    @SuppressLint("ValidFragment")
    public PersonChatFragment(ChatFragment frg) {
        this.chatFragment = frg;
    }

    //移除chatFragment的数据
    private ChatFragment chatFragment;

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            pop(); // 返回
        } else if (id == R.id.iv_avatar) {
            // 跳转到个人信息展示界面
            MsgPerInfoFragmentOrganizational msgPerInfoFragmentOrganizational = new MsgPerInfoFragmentOrganizational();
            Bundle bundle = new Bundle();
            bundle.putString("empNo", mFriendUsername);
            bundle.putString("name", mChatUser.getFriendNickname());
            msgPerInfoFragmentOrganizational.setArguments(bundle);
            start(msgPerInfoFragmentOrganizational);
        } else if (id == R.id.ll_lookMore) {
            // The calendar screen receives the whole ChatUser parcelable rather than single
            // fields.
            app.chat.ui.GroupCalendarFragment groupCalendarFragment = new app.chat.ui.GroupCalendarFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("ChatUser", mChatUser);
            groupCalendarFragment.setArguments(bundle);
            start(groupCalendarFragment);
        } else if (id == R.id.ll_clear_msg) {
            // Confirming the dialog deletes rows only from the local database; nothing is sent to
            // the server.
            DeleteChatMsgDialog deleteChatMsgDialog = new DeleteChatMsgDialog(mContext);
            deleteChatMsgDialog.setDeleteChatMsgListener(new DeleteChatMsgDialog.DeleteChatMsgListener() {
                @Override
                public void ok() {
                    //只删除本地数据库聊天记录
                    String[] args = {DallasPreference.getEmpNo().toLowerCase(), mFriendUsername};
                    DBHelper.getInstance().getSQLiteDB().delete(ChatMessage.class, "meUserName=? and friendUserName=?", args);

                    // The conversation's recent-contacts entry is kept, but its preview becomes
                    // empty text and its time is set to now, so the list shows an empty last
                    // message.
                    ChatRecord record = DBQueryHelper.queryChatRecord(DallasPreference.getEmpNo().toLowerCase(), mFriendUsername);
                    record.setLastMessage(MessageType.MESSAGE_TYPE_TEXT.value(), "");
                    record.setChatTime(DateUtil.getCurrentTime("yyyy-MM-dd HH:mm:ss.SSS"));
                    DBHelper.getInstance().getSQLiteDB().update(record); // 更新最近联系人列表

                    chatFragment.clearData(); // 更新单聊页，使其立刻更新
                    // Posting CancelRecord lets other EventBus subscribers refresh after the
                    // history is gone.
                    EventBus.getDefault().post(new CancelRecord(1));

                    ToastUtils.showShort(mContext, getResources().getString(R.string.other_clear_chat_history_done));
                }

                public void cancel() {
                }
            });
            deleteChatMsgDialog.show();
        }
    }

    @Override
    public Object setLayout() {
        return R.layout.fragment_person_chat;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        // The arguments bundle must carry these three keys.
        mFriendUsername = getArguments().getString("mFriendUsername");
        roleid = getArguments().getString("roleid");
        mChatUser = getArguments().getParcelable("ChatUser");
        aty = getActivity();
        mContext = getContext();

        btn_back = $(R.id.btn_back);
        btn_back.setOnClickListener(this);

        title = $(R.id.title);
        title.setText("聊天信息");
        ll_lookMore = $(R.id.ll_lookMore);
        ll_clear_msg = $(R.id.ll_clear_msg);

        ll_lookMore.setOnClickListener(this);
        ll_clear_msg.setOnClickListener(this);

        iv_avatar = $(R.id.iv_avatar);
        switch_disturb = $(R.id.switch_disturb);
        //加载头像
        Bitmap bmp = BitmapFactory.decodeFile(FileUtil.getAppChatHead()
                + "/" + mFriendUsername.toLowerCase());
        if (bmp == null) {
            ImageViewUtil.getHeadPic(mFriendUsername, iv_avatar, requestOptions, mContext);
        } else {
            Glide.with(mContext).load(bmp).apply(requestOptions).into(iv_avatar);
        }
        iv_avatar.setOnClickListener(this);
        // The listener is attached before the stored state is applied, which is why isFirst must
        // be set before the setChecked call below.
        switch_disturb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Consumes the skip flag once, so only the programmatic change after it is ignored.
                if (isFirst) {
                    isFirst = false;
                } else {
                    // Example: if the last request went out at t=5000 and the switch flips at
                    // 5800, 800 is not above 1000, so nothing is sent; at 6100 it is sent and
                    // lastClickTime becomes 6100.
                    long time = Calendar.getInstance().getTimeInMillis();
                    if (time - lastClickTime > MIN_CLICK_DELAY_TIME) {
                        lastClickTime = time;
                        shieldPushMessage(isChecked);
                    }
                }
            }
        });
        // A NoDisturbing row keyed by the friend's username means the friend is muted; isFirst is
        // set first so this restore is not sent back to the server.
        if (DBHelper.getInstance().getSQLiteDB().query(NoDisturbing.class, mFriendUsername) != null) {
            isFirst = true;
            switch_disturb.setChecked(true);
        }
    }

    /**
     * 消息免打扰添加/删除
     */
    private void shieldPushMessage(final boolean Add) {
        // TypeId "1" marks a person, and Add is "1" to mute or "2" to unmute. The encrypted reply
        // counts as success only when its IsOK field is "1".
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("EmpNo", DallasPreference.getEmpNo());
        params.put("TypeId", "1");// 类型：1 个人
        params.put("ShieldId", mFriendUsername);// 个人工号
        if (Add)
            params.put("Add", "1"); // 添加
        else
            params.put("Add", "2"); // 删除
        params.put("Func", "聊天业务-AppMessegeAddressBook-shieldPushMessage");
        RestClient.builder()
                .params(params)
                .apiid("ffff-1599184706099-10195227226-0234")
                .isEncryption(true)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // The reply is decrypted before parsing. A JSONException is only printed,
                        // so the switch keeps the user's state and the local table is unchanged.
                        String json = AES256Cipher.AES_Decode_Post_Default_Key(response);
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            if ("1".equals(jsonObject.getString("IsOK"))) {
                                Toast.makeText(mContext, jsonObject.getString("Msg"), Toast.LENGTH_LONG).show();
                                NoDisturbing noDisturbing;
                                // On success the local table mirrors the server: the row is saved
                                // when muting and deleted when unmuting. The same object is then
                                // posted so other screens can update their mute state.
                                if (Add) {
                                    noDisturbing = new NoDisturbing(mFriendUsername, "1", true);
                                    DBHelper.getInstance().getSQLiteDB().save(noDisturbing);
                                } else {
                                    noDisturbing = new NoDisturbing(mFriendUsername, "1", false);
                                    DBHelper.getInstance().getSQLiteDB().delete(noDisturbing);
                                }
                                EventBus.getDefault().post(noDisturbing);
                            } else {
                                Toast.makeText(mContext, jsonObject.getString("Msg"), Toast.LENGTH_LONG).show();
                                // Puts the switch back to its state before the toggle without
                                // sending that change to the server.
                                revertSwitch(!Add);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // A network failure also restores the switch to its state before the
                        // toggle.
                        revertSwitch(!Add);
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        // A server error code is handled the same way: the switch is put back.
                        revertSwitch(!Add);
                    }
                })
                .build()
                .post();
    }

    /**
     * setChecked only fires the listener when the state really changes, so the flag is set only in
     * that case; otherwise it would stay set and swallow the user's next toggle. Example: a
     * rejected mute calls revertSwitch(false); the switch is checked, so the flag is set, the
     * switch is unchecked and the listener consumes the flag.
     */
    private void revertSwitch(boolean checked) {
        if (switch_disturb.isChecked() != checked) {
            isFirst = true;
            switch_disturb.setChecked(checked);
        }
    }

    /**
     * Fetches the avatar image bytes for empNo. Both query values are AES-encrypted and then
     * URL-encoded before they are sent.
     */
    private void loadHeadImg(final ImageView imageView, final String empNo) {
        final WeakHashMap<String, String> tempParamsMap = new WeakHashMap<>();
        tempParamsMap.put("role", URLEncoder.encode(AES256Cipher.getStrByAESForIportal("30567")));
        tempParamsMap.put("userno", URLEncoder.encode(AES256Cipher.getStrByAESForIportal(empNo)));
        RestClient.builder()
                .paramsIWX(tempParamsMap)
                .isEncryption(false)
                .apiid("ffff-1599118312178-10195227226-0103")
                .successByte(new ISuccessByte() {
                    @Override
                    public void onSuccess(ResponseBody body) {
                        //展示图片
                        Bitmap bitmap = BitmapFactory.decodeStream(body.byteStream());
                        Glide.with(mContext).load(bitmap).apply(requestOptions).into(imageView);
                        if (bitmap != null) {
                            ImageViewUtil.saveToLocal(bitmap, FileUtil.getAppChatHead() + "/" + empNo.toLowerCase());
                        }
                    }
                })
                .failure(new IFailure() {
                    // Failures and errors are ignored, so the image view keeps whatever it already
                    // showed.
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
