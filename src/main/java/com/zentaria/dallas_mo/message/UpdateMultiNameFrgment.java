/*
 * A screen that renames a group chat room under three names: simplified Chinese, traditional, and
 * English. initData fills the fields from the stored GroupBean whose room id matches. Tapping OK
 * checks that all three fields are filled, then updateMultiName posts them to the server behind a
 * progress dialog. When the server accepts, a notice JSON is built and sendMultiMsg sends it into
 * the room on an IO thread, saves a local multi-notice ChatMessage and posts it on EventBus, while
 * the screen closes.
 */
package com.zentaria.dallas_mo.message;

import com.zentaria.dallas_core.smack.SmackExt;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.zentaria.dallas_core.bean.CommonResult;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatUser;
import com.zentaria.dallas_core.database.msgdatabase.DBHelper;
import com.zentaria.dallas_core.database.msgdatabase.util.DateUtil;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.net.RestClient;
import com.zentaria.dallas_core.net.callback.IError;
import com.zentaria.dallas_core.net.callback.IFailure;
import com.zentaria.dallas_core.net.callback.ISuccess;
import com.zentaria.dallas_core.smack.SmackManager;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.log.LogUtils;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.GroupBean;

import java.util.List;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

@SuppressLint("ValidFragment")
public class UpdateMultiNameFrgment extends DallasFragment implements View.OnClickListener {
    private Context mContext;
    private List<GroupBean> groupBeans;
    private String roomId;
    private String roomName;
    private ChatUser mChatUser;
    private ProgressDialog dialog;
    private MultiUserChat mChatMulti;
    private UpdateMultiNameFrgment frg;
    /**
     * Sender descriptor sent with the room message and stored with the local copy, in the form
     * "empNo,empName,roleId,app".
     */
    private String moreMsg = "";
    private EditText edt_name_01;
    private EditText edt_name_02;
    private EditText edt_name_03;
    private ImageView img_clear_01;
    private ImageView img_clear_02;
    private ImageView img_clear_03;
    private Button btn_back;
    private TextView title;
    private TextView tv_ok;

    @SuppressLint("ValidFragment")
    public UpdateMultiNameFrgment(GroupChatFragment frg) {
        this.groupChatFragment = frg;
    }

    /**
     * The no-argument constructor leaves groupChatFragment null.
     */
    public UpdateMultiNameFrgment() {
    }
    //移除groupChatFragment的数据
    private GroupChatFragment groupChatFragment;

    @Override
    public Object setLayout() {
        return R.layout.fragment_update_multi_name;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        frg = this;
        mContext = getContext();
        btn_back = $(R.id.btn_back);
        title = $(R.id.title);
        title.setText(getResources().getString(R.string.multi_update_name));
        tv_ok = $(R.id.tv_ok);
        edt_name_01 = $(R.id.edt_name_01);
        edt_name_02 = $(R.id.edt_name_02);
        edt_name_03 = $(R.id.edt_name_03);
        img_clear_01 = $(R.id.img_clear_01);
        img_clear_02 = $(R.id.img_clear_02);
        img_clear_03 = $(R.id.img_clear_03);
        img_clear_01.setOnClickListener(this);
        img_clear_02.setOnClickListener(this);
        img_clear_03.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        // initData must run after the views are found because it writes into the three edit
        // fields.
        initData();
    }

    private void initData() {
        String roleId;
        // When no role id is stored, "30567" is used instead. Example: employee E001 named Tom
        // with no role gives moreMsg "E001,Tom,30567,app".
        if (TextUtils.isEmpty(DallasPreference.getRoleId()))
            roleId = "30567";
        else
            roleId = DallasPreference.getRoleId();
        moreMsg = DallasPreference.getEmpNo() + "," + DallasPreference.getEmpName() + "," + roleId + "," + "app";
        // The dialog is created here, and updateMultiName shows it, so initData must have run
        // before any OK click.
        dialog = new ProgressDialog(mContext);
        roomId = getArguments().getString("roomId");
        roomName = getArguments().getString("roomName");
        mChatUser = getArguments().getParcelable("ChatUser");
        // All stored groups are scanned in order. The first one whose room id matches fills the
        // three fields and ends the method; with no match the fields stay empty and validation
        // blocks OK until the user fills them.
        groupBeans = DBHelper.getInstance().getSQLiteDB().queryAll(GroupBean.class);
        if (groupBeans != null && groupBeans.size() > 0) {
            for (int i = 0; i < groupBeans.size(); i++) {
                if (groupBeans.get(i).getRoomid().equals(roomId)) {
                    edt_name_01.setText(groupBeans.get(i).getChineseName());
                    edt_name_02.setText(groupBeans.get(i).getTraditionalName());
                    edt_name_03.setText(groupBeans.get(i).getNaturalname());
                    return;
                }
            }
        }
    }

    private void updateMultiName() {
        // The dialog is shown before the request, and the success, failure and error callbacks
        // each dismiss it.
        dialog.show();
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("Func", "聊天业务-Muc-updateMucRoomName");
        params.put("EmpNo", DallasPreference.getEmpNo());
        params.put("RoomId", roomId);
        params.put("ChineseName", edt_name_01.getText().toString());
        params.put("TraditionalName", edt_name_02.getText().toString());
        params.put("NaturalName", edt_name_03.getText().toString());

        RestClient.builder()
                .params(params)
                .apiid("ffff-1609141685833-10195227226-0801")
                .isEncryption(true)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        dialog.dismiss();
                        try {
                            String json = AES256Cipher.AES_Decode_Post_Default_Key(response);
                            LogUtils.d("smack===multichat=====listener1===" + json);
                            CommonResult result = JSON.parseObject(json, CommonResult.class);
                            // Only IsOK "1" goes on to notify the room and close; any other result
                            // just hides the dialog and leaves the screen open.
                            if (TextUtils.equals(result.getIsOK(), "1")) {
                                JSONObject json_01 = new JSONObject();
                                // Each value is 4 followed by two quoted strings, a name from the
                                // user's preferences and then the new name. Example: preference
                                // name A and new name B give 4,"A","B". ChineseName takes the
                                // first field, EmpName the second and EnName the third.
                                json_01.put("ChineseName", "4,\"" + DallasPreference.getChineseName() + "\",\"" + edt_name_01.getText().toString() + "\"");
                                json_01.put("EmpName", "4,\"" + DallasPreference.getEmpName() + "\",\"" + edt_name_02.getText().toString() + "\"");
                                json_01.put("EnName", "4,\"" + DallasPreference.getEnName() + "\",\"" + edt_name_03.getText().toString() + "\"");
                                LogUtils.d("smack===multichat=====listener2" + json_01.toString());
                                // The message body is the single JSON object rather than an
                                // array.
                                sendMultiMsg(json_01.toString());
                                // The screen closes right after the send is scheduled; the send
                                // itself carries on on the IO thread.
                                pop();
                            }
                        } catch (Exception e) {
                            // Any exception, including a failed parse, is only printed; by then
                            // the dialog is already dismissed.
                            e.printStackTrace();
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        dialog.dismiss();
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        dialog.dismiss();
                    }
                })
                .build()
                .post();
    }

    private void sendMultiMsg(final String message) {
        // The room is looked up by the chat's JID; if no room is found, nothing is sent or saved.
        mChatMulti = SmackManager.getInstance().getMultiChat(mChatUser.getChatJid());
        if (mChatMulti != null) {
            // observeOn moves the network send and the database write onto an IO thread, off the
            // main thread.
            Observable.just(message)
                    .observeOn(Schedulers.io())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String message) {
                            try {
                                // One timestamp serves both the sent message and the local record,
                                // so the two match; the display time is converted from that ISO
                                // 8601 value.
                                String sendTime = DateUtil.getISO8601Timestamp();
                                SmackExt.sendMessage(mChatMulti, message, "4", moreMsg,
                                        null, null, null, sendTime, null);
                                // The local copy is a multi-notice message with the flag true,
                                // marked as group, sent OK and status "2", and it carries the same
                                // content and moreMsg as the sent message.
                                ChatMessage msg = new ChatMessage(MessageType.MESSAGE_TYPE_MULTI_NOTICE.value(), true);
                                msg.setFriendNickname(mChatUser.getFriendNickname());
                                msg.setFriendUsername(mChatUser.getFriendUsername());
                                msg.setMeUsername(mChatUser.getMeUsername());
                                msg.setMeNickname(mChatUser.getMeNickname());
                                msg.setMoreMsg(moreMsg);
                                msg.setmSendTime(sendTime);
                                msg.setDatetime(DateUtil.ISO08601ToString(sendTime));
                                msg.setMulti(true);
                                msg.setContent(message);
                                msg.setSendOk(true);
                                msg.setMsgStatus("2");

                                // The message is saved first and then posted so open chat views
                                // can show it; if sendMessage throws, neither happens and only a
                                // log line is written.
                                DBHelper.getInstance().getSQLiteDB().save(msg);
                                EventBus.getDefault().post(msg);
                            } catch (Exception e) {
                                LogUtils.e(getClass(), "send message failure");
                            }
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btn_back) {//返回
            pop();
        } else if (i == R.id.tv_ok) {
            // The fields are checked in order and only the first empty one gets a toast; the
            // request starts only when all three have text.
            if (TextUtils.isEmpty(edt_name_01.getText().toString())) {
                Toast.makeText(mContext, "简体名称不能为空", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(edt_name_02.getText().toString())) {
                Toast.makeText(mContext, "繁体名称不能为空", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(edt_name_03.getText().toString())) {
                Toast.makeText(mContext, "英文名称不能为空", Toast.LENGTH_SHORT).show();
            } else updateMultiName();
        } else if (i == R.id.img_clear_01) {
            // Each clear icon empties only its own field.
            edt_name_01.setText("");
        } else if (i == R.id.img_clear_02) {
            edt_name_02.setText("");
        } else if (i == R.id.img_clear_03) {
            edt_name_03.setText("");
        }
    }
}
