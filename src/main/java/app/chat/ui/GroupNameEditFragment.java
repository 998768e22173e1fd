/*
 * Lets the user rename a group chat in three name variants: simplified Chinese, traditional
 * Chinese and English. Typing in the source field triggers debounced translation requests that
 * fill the three name fields, which start pre-filled from the cached group list. Confirming posts
 * an encrypted rename request. On success the cached list is updated and saved, the owning group
 * chat screen is told to refresh, and a notice describing the old and new names is sent to the
 * room over XMPP, stored locally and posted on EventBus. onViewCreated binds the views before
 * loadGroupInfo runs, and loadGroupInfo sets roomId, chatUser, auther and the progress dialog that
 * saving depends on.
 */
package app.chat.ui;

import com.zentaria.dallas_core.smack.SmackExt;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zentaria.dallas_core.bean.CommonResult;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatUser;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.GroupBean;
import com.zentaria.dallas_mo.message.bean.MoreValueBean;

import app.config.HorizontalAnimFragment;
import app.chat.invite.XmppManager;
import app.chat.service.ChatServices;
import app.crypto.AesCipher;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.log.DebugLog;
import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.net.callback.StringCallback;
import app.prefs.AppPrefs;
import app.util.DateUtils;

import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.EventBus;

import org.jivesoftware.smackx.muc.MultiUserChat;
import org.json.JSONArray;

import rx.functions.Action1;
import rx.Observable;
import rx.schedulers.Schedulers;

@SuppressLint("ValidFragment")
public class GroupNameEditFragment extends HorizontalAnimFragment implements View.OnClickListener {

    private Button btnBack;
    private TextView tvTitle;
    private TextView tvOk;
    /**
     * Fields 01, 02 and 03 hold the simplified Chinese, traditional Chinese and English names;
     * they are filled by translate for "cmn", "tc" and "eng" respectively and sent as ChineseName,
     * TraditionalName and NaturalName.
     */
    private EditText sourceEditText, edtName01, edtName02, edtName03;//sourceEditText是原文编辑框
    private ImageView imgClearSource,imgClear01, imgClear02, imgClear03;
    private ProgressDialog progressDialog;
    private MultiUserChat multiUser;
    private ChatUser chatUser;
    /**
     * Built in loadGroupInfo as "empNo,empName,userNo,app"; it is passed to SmackExt.sendMessage
     * and also stored as the local message's more-msg, so both copies carry the same sender
     * string.
     */
    private String auther = "";//发送消息mMoreMsg
    private GroupChatFragment groupChatFragment;
    /**
     * Stays null when no group list JSON is cached, in which case neither prefilling nor the cache
     * update after saving happens.
     */
    private List<GroupBean> groupList;
    private String roomId;
    /**
     * Bound to the main looper so debounced translations run on the UI thread and can touch the
     * edit texts; onDestroyView clears it to drop any pending run.
     */
    private final Handler translationHandler = new Handler(Looper.getMainLooper());
    /**
     * The group chat screen passed here is the one refreshAfterChange is called on after a
     * successful rename; the lint suppression covers this non-default constructor.
     */
    @SuppressLint("ValidFragment")
    public GroupNameEditFragment(GroupChatFragment mGroupChatFragment) {
        this.groupChatFragment = mGroupChatFragment;
    }

    private Context context;

    /**
     * Returns a layout resource id that the base fragment inflates before onViewCreated, so the
     * findView calls below depend on ids in that layout.
     */
    @Override
    public Object setLayout() {
        return R.layout.fragment_update_multi_name;
    }

    /**
     * Captures the context first because loadGroupInfo builds the ProgressDialog from it, and
     * binds every view before loadGroupInfo writes into the name fields.
     */
    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        context = getContext();
        btnBack = (Button) findView(R.id.btn_back);
        tvTitle = (TextView) findView(R.id.title);
        tvTitle.setText(getResources().getString(R.string.multi_update_name));
        tvOk = (TextView) findView(R.id.tv_ok);
        sourceEditText = (EditText) findView(R.id.edt_name_00);
        edtName01 = (EditText) findView(R.id.edt_name_01);
        edtName02 = (EditText) findView(R.id.edt_name_02);
        edtName03 = (EditText) findView(R.id.edt_name_03);
        imgClearSource = (ImageView) findView(R.id.img_clear_00);
        imgClear01 = (ImageView) findView(R.id.img_clear_01);
        imgClear02 = (ImageView) findView(R.id.img_clear_02);
        imgClear03 = (ImageView) findView(R.id.img_clear_03);
        imgClearSource.setOnClickListener(this);
        imgClear01.setOnClickListener(this);
        imgClear02.setOnClickListener(this);
        imgClear03.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        tvOk.setOnClickListener(this);
        loadGroupInfo();
        // Debounces source-field edits: each real change cancels the previous pending translation
        // and schedules a new one, so only text left untouched for 400 ms is translated.
        sourceEditText.addTextChangedListener(new TextWatcher() {
            // Both values are trimmed, so adding or removing only surrounding spaces counts as no
            // change and schedules nothing.
            private String previousText = "", currentText = "";

            // Reads the source field when it fires, not when scheduled, so the three requests
            // always use the latest text.
            private class DelayedTranslation implements Runnable {
                @Override
                public void run() {
                    translate(sourceEditText.getText().toString(), "cmn");
                    translate(sourceEditText.getText().toString(), "tc");
                    translate(sourceEditText.getText().toString(), "eng");
                }
            }
            // This is the same handler onDestroyView clears, which is why a pending run cannot
            // outlive the view.
            private final Handler handler = translationHandler;
            private Runnable pendingRunnable;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString().trim();
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currentText = s.toString().trim();
                // Empty or whitespace-only text never schedules a translation, so the target
                // fields keep their old values.
                if(TextUtils.isEmpty(currentText))return;
                if (!TextUtils.equals(previousText, currentText)) {
                    scheduleTranslation();
                }
            }
            private void scheduleTranslation() {
                // Removing the previous runnable restarts the 400 ms wait; for example, typing
                // three letters 100 ms apart yields one translation, 400 ms after the last letter.
                if (pendingRunnable != null) {
                    handler.removeCallbacks(pendingRunnable);
                }
                pendingRunnable = new DelayedTranslation();
                handler.postDelayed(pendingRunnable, 400);
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Passing null removes every pending callback and message, including a scheduled
        // translation.
        translationHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * 翻译接口
     */
    private void translate(String sourceString, String targetLang) {
        // Chooses the request tag from the translate mode: "0" uses the tag stored in preferences,
        // "1", "2" and "3" pick fixed tags, and any other value falls back to the same tag as "1".
        String api = "ffff-1739775531876-10195227232-1666";
        if (TextUtils.equals(AppPrefs.getTranslateMode(), "0")) {
            api = AppPrefs.getTranslateApi();
        } else if(TextUtils.equals(AppPrefs.getTranslateMode(), "1")) {
            api = "ffff-1720169582590-10195227226-5659";
        } else if(TextUtils.equals(AppPrefs.getTranslateMode(), "2")) {
            api = "ffff-1739775531876-10195227232-1666";
        } else if(TextUtils.equals(AppPrefs.getTranslateMode(), "3")) {
            Random rand = new Random();
            // nextInt(100) returns 0 to 99, of which 50 values are even, so mode "3" picks each of
            // the two tags half the time.
            int random = rand.nextInt(100);
            if(random %2 ==0){
                api = "ffff-1720169582590-10195227226-5659";
            }else {
                api = "ffff-1739775531876-10195227232-1666";
            }
        } else {
            api = "ffff-1720169582590-10195227226-5659";
        }
        // The target language is the only parameter that differs between the three calls made per
        // source change.
        WeakHashMap<String, String> params = new WeakHashMap<>();
        params.put("emp_no", AppPrefs.getEmpNo());
        params.put("in_type", "text");
        params.put("in_str", sourceString);
        params.put("out_type", "text");
        params.put("out_lang", targetLang);
        params.put("in_lang", "auto");

        RequestBuilder rb = NetworkRequest.newBuilder();
        // Unlike the rename request, translation is sent unencrypted, so the response is parsed
        // directly without decrypting.
        rb.setEncrypted(false);
        rb.buildInputString(params);
        rb.setTag(api);
        // Each reply fills only the field matching its own targetLang, so the three replies may
        // arrive in any order.
        rb.setResponseHandler(result -> {
            try {
                DebugLog.logDebugDefault("getBrazilLogin：" + sourceString);
                DebugLog.logDebugDefault("getBrazilLogin：" + result);
                JSONObject jsonObject = JSON.parseObject(result);
                // Any IsOK other than "1" leaves the field unchanged; parse errors are logged and
                // swallowed.
                if (TextUtils.equals(jsonObject.getString("IsOK"), "1")) {
                    if (TextUtils.equals(targetLang, "cmn")) {
                        edtName01.setText(jsonObject.getString("outText"));
                    } else if (TextUtils.equals(targetLang, "tc")) {
                        edtName02.setText(jsonObject.getString("outText"));
                    } else if (TextUtils.equals(targetLang, "eng")) {
                        edtName03.setText(jsonObject.getString("outText"));
                    }
                }
            } catch (Exception ex) {
                DebugLog.logErrorDefault(ex.getMessage());
            }
        });

        // Errors and the final completion are only logged; the target fields keep what they had.
        rb.setCallback((errCode, errMsg) -> {
            DebugLog.logDebugDefault("getBrazilLogin：error--" + errCode);
        });

        rb.setResultHandler(() -> {
            DebugLog.logDebugDefault("getBrazilLogin：failure");
        });

        rb.build().post();
    }

    /**
     * Reads the fragment arguments and the cached group list, then copies the first group whose
     * room id matches roomId into the three name fields.
     */
    public void loadGroupInfo() {
        String userNo = AppPrefs.getUserNo();
        // Falls back to a fixed number when no user number is stored, so auther always has four
        // comma-separated parts.
        if (TextUtils.isEmpty(userNo)) {
            userNo = "30567";
        }
        auther = AppPrefs.getEmpNo() + "," + AppPrefs.getEmpName() + "," + userNo + "," + "app";
        progressDialog = new ProgressDialog(context);
        // The arguments must carry "roomId" and a ChatUser parcel; chatUser's JID is later used to
        // look up the room for the notice.
        roomId = getArguments().getString("roomId");
        getArguments().getString("roomName");
        chatUser = getArguments().getParcelable("ChatUser");
        String strRecent = AppPrefs.getGroupListJson();
        if (!TextUtils.isEmpty(strRecent)) {
            groupList = JSON.parseArray(strRecent, GroupBean.class);
            // Null entries are removed so the room id comparisons here and after saving do not hit
            // null elements.
            groupList.removeAll(Collections.singleton(null));
        }
        if (groupList != null && groupList.size() > 0) {
            for (int i = 0; i < groupList.size(); i++) {
                if (groupList.get(i).getRoomid().equals(roomId)) {
                    edtName01.setText(groupList.get(i).getChineseName());
                    edtName02.setText(groupList.get(i).getTraditionalName());
                    edtName03.setText(groupList.get(i).getNaturalname());
                    // Stops at the first match, so a duplicated room id only prefills from its
                    // first entry.
                    return;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            pop();
        } else if (id == R.id.tv_ok) {//确定
            // Checked in order simplified, traditional, English, showing one toast for the first
            // empty field; whitespace-only text passes because it is not trimmed.
            if (TextUtils.isEmpty(edtName01.getText().toString())) {
                Toast.makeText(context, "简体名称不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(edtName02.getText().toString())) {
                Toast.makeText(context, "繁体名称不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(edtName03.getText().toString())) {
                Toast.makeText(context, "英文名称不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            updateRoomName();
        } else if (id == R.id.img_clear_00) {
            sourceEditText.setText("");
        } else if (id == R.id.img_clear_01) {
            edtName01.setText("");
        } else if (id == R.id.img_clear_02) {
            edtName02.setText("");
        } else if (id == R.id.img_clear_03) {
            edtName03.setText("");
        }
    }

    /**
     * 更新房间名称
     */
    private void updateRoomName() {
        // The dialog is dismissed by whichever of the success, completion or error callbacks runs.
        progressDialog.show();
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("Func","聊天业务-Muc-updateMucRoomName");
        params.put("EmpNo", AppPrefs.getEmpNo());
        params.put("RoomId", roomId);
        params.put("ChineseName", edtName01.getText().toString());
        params.put("TraditionalName", edtName02.getText().toString());
        params.put("NaturalName", edtName03.getText().toString());
        RequestBuilder rb = NetworkRequest.newBuilder();
        rb.setParams(params);
        rb.setTag("ffff-1609141685833-10195227226-0801");
        // This request is encrypted, so onSuccess must decrypt the body with AesCipher before
        // parsing it as a CommonResult.
        rb.setEncrypted(true);
        rb.setResponseHandler(new StringCallback() {
            @Override
            public void onSuccess(String result) {
                progressDialog.dismiss();
                try {
                    String content = AesCipher.decrypt(result);
                    DebugLog.logDebugDefault("smack===multichat=====listener1===" + content);
                    CommonResult commonResult = JSON.parseObject(content, CommonResult.class);
                    // Only IsOK "1" counts as success; any other value shows the server's message
                    // and leaves the screen open so the user can retry.
                    if (TextUtils.equals(commonResult.getIsOK(), "1")) {
                        if (groupList != null && groupList.size() > 0) {
                            for (int i = 0; i < groupList.size(); i++) {
                                // Updates the matching cached entry in place, then writes the
                                // whole list back to preferences so later loads show the new
                                // names.
                                if (groupList.get(i).getRoomid().equals(roomId)) {
                                    groupList.get(i).setChineseName(edtName01.getText().toString());
                                    groupList.get(i).setTraditionalName(edtName02.getText().toString());
                                    groupList.get(i).setNaturalname(edtName03.getText().toString());
                                    break;
                                }
                            }
                            AppPrefs.saveGroupListJson(JSON.toJSON(groupList).toString());
                        }
                        //通知群聊页面刷新
                        groupChatFragment.refreshAfterChange();
                        // Built before the notice is sent so the chat screen refreshes even if the
                        // room lookup fails.
                        JSONArray jsonArray = new JSONArray();
                        org.json.JSONObject jsonObject = new org.json.JSONObject();
                        // Each value has the form 4,"previous","new"; for example, a stored value
                        // A and a new name Sales give 4,"A","Sales".
                        jsonObject.put("ChineseName", "4,\"" + AppPrefs.getChineseName() + "\",\"" + edtName01.getText().toString() + "\"");
                        jsonObject.put("EmpName", "4,\"" + (AppPrefs.getEmpName()) + "\",\"" + edtName02.getText().toString() + "\"");
                        jsonObject.put("EnName", "4,\"" + AppPrefs.getEnName() + "\",\"" + edtName03.getText().toString() + "\"");
                        jsonArray.put(jsonObject);
                        // The array always holds one object, so the bare object string {...} is
                        // sent.
                        DebugLog.logDebugDefault("smack===multichat=====listener2" + jsonObject.toString());
                        sendNoticeMessage(jsonObject.toString());
                        // pop runs right after scheduling the notice, so the send finishes in the
                        // background after the screen closes.
                        pop();
                    } else {
                        // Errors thrown while decrypting or parsing are only printed, which leaves
                        // the screen open with the progress dialog already dismissed.
                        Toast.makeText(context, commonResult.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        rb.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {
                progressDialog.dismiss();
            }
        });
        rb.setCallback(new ErrorCallback() {
            @Override
            public void onError(int errCode, String errMsg) {
                progressDialog.dismiss();
            }
        });
        rb.build().post();
    }

    /**
     * 发送通知消息
     */
    private void sendNoticeMessage(final String meMsgMessage) {
        // Looks up the joined room by the chat user's JID; when none is found, nothing is sent,
        // stored or posted.
        multiUser = XmppManager.getInstance().getMultiUserChat(chatUser.getChatJid());
        if (multiUser != null) {
            // observeOn(Schedulers.io()) moves the network send and the database write off the
            // main thread.
            Observable.just(meMsgMessage).observeOn(Schedulers.io()).subscribe(new Action1<String>() {
                @Override
                public void call(String messageContent) {
                    try {
                        // One timestamp is used for the sent message and the local record, so both
                        // show the same send time.
                        String sendTime = DateUtils.utcNowIso();
                        // Message type "4" marks this as a notice, matching the "4," prefix inside
                        // each value of the content.
                        SmackExt.sendMessage(multiUser, messageContent, "4", auther, null, null, null,
                                sendTime, new MoreValueBean().toString());
                        // The local copy is built as an outgoing multi-user notice from the chat
                        // user's names.
                        ChatMessage chatMessage = new ChatMessage(MessageType.MESSAGE_TYPE_MULTI_NOTICE.value(), true);
                        chatMessage.setFriendNickname(chatUser.getFriendNickname());
                        chatMessage.setFriendUsername(chatUser.getFriendUsername());
                        chatMessage.setMeUsername(chatUser.getMeUsername());
                        chatMessage.setMeNickname(chatUser.getMeNickname());
                        chatMessage.setMoreMsg(auther);
                        chatMessage.setmSendTime(sendTime);
                        chatMessage.setDatetime(DateUtils.formatIsoToLocal(sendTime));
                        chatMessage.setMulti(true);
                        chatMessage.setContent(messageContent);
                        chatMessage.setSendOk(true);
                        // Marked sent with status "2" because it is saved only after sendMessage
                        // returns without throwing.
                        chatMessage.setMsgStatus("2");
                        ChatServices.getInstance().getChatDatabase().saveMessage(chatMessage);
                        // Posting the saved message on EventBus lets open chat views show the
                        // notice without reloading.
                        EventBus.getDefault().post(chatMessage);
                    } catch (Exception e) {
                        // A failure in sending or saving is only logged, so if sending throws
                        // nothing is stored or posted.
                        DebugLog.logError(getClass(), "send message failure");
                    }

                }
            });
        }

    }
}
