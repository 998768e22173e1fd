/*
 * Screen for naming and creating a group chat from the contacts passed in the fragment arguments.
 * Typing in the first name field triggers debounced translation requests that fill the simplified,
 * traditional and English name fields. The create button posts an encrypted request with all
 * member ids and the three names. On success the group is added to the cached group list in
 * preferences, chatUser is pointed at the group, the group id is sent to each member in one-to-one
 * chats, and a notice naming creator and members is sent to the room on a background thread. The
 * room is then joined and opened, and this fragment and the callback fragment are closed.
 * createGroup must run before sendNoticeMessage, which reads the group JID from chatUser, and
 * onViewCreated must load contacts before setupViews builds the adapter from them.
 */
package app.chat.ui;

import com.zentaria.dallas_core.smack.SmackExt;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatUser;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;
import com.zentaria.dallas_mo.message.bean.GroupBean;
import com.zentaria.dallas_mo.message.bean.MoreValueBean;
import com.zentaria.dallas_mo.message.bean.MsgCreateMultiChatBean;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import app.config.HorizontalAnimFragment;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.net.callback.StringCallback;
import app.chat.invite.ChatListenerManager;
import app.chat.invite.XmppManager;
import app.ui.recycler.decor.DividerDecoration;
import app.chat.paging.FixedViewHolder;
import app.chat.paging.HeaderFooterAdapter;
import app.chat.service.ChatServices;
import app.util.DateUtils;
import app.image.cache.ImageMemoryCache;
import app.crypto.AesCipher;
import app.util.file.FileUtils2;
import app.log.DebugLog;
import app.prefs.AppPrefs;

import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.WeakHashMap;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.greenrobot.eventbus.EventBus;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smackx.muc.MultiUserChat;

@SuppressLint("ValidFragment")
public class CreateMultiChatFragment2 extends HorizontalAnimFragment implements View.OnClickListener {
    public CreateMultiChatFragment2 selfFragment;
    public Context context;
    public TextView cancelButton;
    public TextView titleView;
    public TextView countView;
    public TextView createButton;
    public RecyclerView resultList;
    public EditText searchEdit;
    public EditText simplifiedNameEdit;
    public EditText traditionalNameEdit;
    public EditText englishNameEdit;
    public ImageView clearIcon00;
    public ImageView clearIcon01;
    public ImageView clearIcon02;
    public ImageView clearIcon03;
    public ProgressDialog progressDialog;

    /**
     * Fragment that launched this screen; it is closed together with this one once the group
     * notice has been sent or the countdown ends.
     */
    public CreateMultiChatFragment callback;
    /**
     * Avatar transform shared by every row: center crop, then rounded corners with a radius of 20.
     */
    public RequestOptions requestOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20));
    /**
     * Filled only after the server confirms the new group: the group JID and id on the friend
     * side, the current employee on the "me" side; sendNoticeMessage and the saved notice message
     * read it.
     */
    public ChatUser chatUser = new ChatUser();
    /**
     * Sender description attached to every outgoing message; built in onViewCreated as
     * "empNo,empName,roleId,app".
     */
    public String userInfo = "";
    public MultiUserChat multiChat;
    public List<ContactEntityAddress> contacts;
    public LinearLayoutManager layoutManager;
    public ContactAdapter adapter;
    @SuppressLint("ValidFragment")
    public CreateMultiChatFragment2(CreateMultiChatFragment callback) {
        this.callback = callback;
    }

    /**
     * Applies one translation reply to the name field chosen by status: "cmn" fills the simplified
     * field, "tc" the traditional one, "eng" the English one, and any other code changes nothing.
     */
    private void handleTranslationResult(final String originText,String status,String result){
        try {
            DebugLog.logDebugDefault("getBrazilLogin：" + originText);
            DebugLog.logDebugDefault("getBrazilLogin：" + result);
            JSONObject resultJsonObj = com.alibaba.fastjson.JSON.parseObject(result);
            // Only a reply whose IsOK is "1" is used; otherwise, or when parsing or lookup throws,
            // the fields keep their text and only the error message is logged.
            if (TextUtils.equals(resultJsonObj.getString("IsOK"), "1")) {
                if(TextUtils.equals(status,"cmn")){
                    simplifiedNameEdit.setText(resultJsonObj.getString("outText"));
                }else if(TextUtils.equals(status,"tc")){
                    traditionalNameEdit.setText(resultJsonObj.getString("outText"));
                }else if(TextUtils.equals(status,"eng")){
                    englishNameEdit.setText(resultJsonObj.getString("outText"));
                }
            }
        } catch (Exception e) {
            DebugLog.logErrorDefault(e.getMessage());
        }
    }
    /**
     * Sends the create request only when at least one contact was passed in; with a null or empty
     * list the click does nothing.
     */
    public final void  createGroup(){
        if (contacts != null && contacts.size() > 0) {
            String empNos = "";
            // Builds a '|'-terminated list of upper-cased ids, keeping only the part before the
            // first '@'; for example users "ab12@host" and "cd34" give "AB12|CD34|".
            for (int i = 0; i < contacts.size(); i++) {
                if (contacts.get(i).getUser().contains("@")) {
                    empNos = empNos + contacts.get(i).getUser().substring(0, contacts.get(i).getUser().indexOf("@")).toUpperCase() + "|";
                } else {
                    empNos = empNos + contacts.get(i).getUser().toUpperCase() + "|";
                }
            }
            if(TextUtils.isEmpty(empNos)){
                return;
            }
            // The dialog is dismissed in the success, completion and error handlers, so it closes
            // whichever way the request ends.
            progressDialog.show();
            WeakHashMap<String,String> weakHashMap = new WeakHashMap<>();
            weakHashMap.put("Func", "聊天业务-Account-addNewGroupForApp");
            weakHashMap.put("AdminNo",AppPrefs.getEmpNo());
            // The creator's own number is appended last, so "AB12|CD34|" becomes "AB12|CD34|"
            // followed by the creator's number.
            weakHashMap.put("EmpNos", empNos + AppPrefs.getEmpNo());//多个员编人用|分隔
            weakHashMap.put("GroupName", simplifiedNameEdit.getText().toString());//群组名称
            weakHashMap.put("GroupNameTra", traditionalNameEdit.getText().toString());//群組名稱
            weakHashMap.put("GroupNameEn", englishNameEdit.getText().toString());//翻译成英文的名称
            RequestBuilder builder = NetworkRequest.newBuilder();
            builder.setParams(weakHashMap);
            builder.setTag("YOUR_GROUP_ADD_API_ID");
            builder.setEncrypted(true);
            // Runs the whole post-creation flow: update the cached group list, point chatUser at
            // the group, message each member, then send the room notice.
            builder.setResponseHandler(new StringCallback() {
                @Override
                public void onSuccess(String result) {
                    progressDialog.dismiss();
                    try{
                        // The request is sent encrypted, so the reply is decrypted before it is
                        // parsed; a failure here, or anywhere below, is only printed and leaves
                        // the screen open.
                        String atoResult = AesCipher.decryptResponse(result);
                        DebugLog.logErrorDefault( "smack=getSystemNotice===mChatUser.getMeUsername()====" + atoResult);
                        MsgCreateMultiChatBean bean = com.alibaba.fastjson.JSON.parseObject(atoResult, MsgCreateMultiChatBean.class);
                        if(TextUtils.equals(bean.getIsOK(), "1")) {
                            String result1 = AppPrefs.getGroupData();
                            List<GroupBean> jsonArray = null;
                            // Cached groups are parsed only when present, and null entries are
                            // dropped so the list written back contains no nulls.
                            if (!TextUtils.isEmpty(result1)) {
                                jsonArray = com.alibaba.fastjson.JSON.parseArray(result1,GroupBean.class);
                                jsonArray.removeAll(Collections.singleton(null));
                            }
                            // The new group is appended only to a non-empty cached list; when the
                            // cache is empty or absent it is left untouched.
                            if (jsonArray != null && jsonArray.size() > 0) {
                                GroupBean jsonObject = new GroupBean();
                                jsonObject.setName(bean.getGroupId());
                                // The room id is the group id with every "group" removed, for
                                // example "group123" becomes "123"; the simplified name also
                                // serves as the natural name.
                                jsonObject.setRoomid(bean.getGroupId().replace("group", ""));
                                jsonObject.setNaturalname(simplifiedNameEdit.getText().toString());
                                jsonObject.setTraditionalName(traditionalNameEdit.getText().toString());
                                jsonObject.setChineseName(simplifiedNameEdit.getText().toString());
                                jsonArray.add(jsonObject);
                                AppPrefs.setGroupData(com.alibaba.fastjson.JSON.toJSON(jsonArray).toString());
                            }
                            String username = bean.getGroupId();
                            // The group JID is derived from the returned group id;
                            // sendNoticeMessage later looks up the room by this JID.
                            chatUser.setChatJid(XmppManager.getInstance().buildJid(username, true));
                            chatUser.setFriendUsername(bean.getGroupId());
                            chatUser.setFriendNickname(bean.getGroupId());
                            chatUser.setMeUsername(AppPrefs.getEmpNo().toLowerCase());
                            chatUser.setMeNickname(AppPrefs.getEmpName());

                            String noticeMsgChineseName = "";
                            String noticeMsgEmpName = "";
                            String noticeMsgEnName = "";
                            // For each member the group id is sent over a one-to-one chat, and the
                            // member's Chinese, employee and English names are added in quotes,
                            // each followed by "、".
                            for(ContactEntityAddress contactEntityAddress:contacts){
                                sendVoiceMessage(contactEntityAddress.getUser(),bean.getGroupId());
                                noticeMsgChineseName = noticeMsgChineseName + "\"" + contactEntityAddress.getChineseName() + "\"、";
                                noticeMsgEmpName = noticeMsgEmpName + "\"" + contactEntityAddress.getName() + "\"、";
                                noticeMsgEnName = noticeMsgEnName + "\"" + contactEntityAddress.getEnName() + "\"、";
                            }

                            org.json.JSONArray jsonArray1 = new org.json.JSONArray();
                            org.json.JSONObject jsonObject2 = new org.json.JSONObject();
                            // substring drops the trailing "、"; with members A and B the value
                            // becomes 1,"Me","A"、"B", with the creator's name placed first.
                            jsonObject2.put("ChineseName", "1,\"" + AppPrefs.getChineseName() + "\"," + noticeMsgChineseName.substring(0, noticeMsgChineseName.length() - 1));
                            jsonObject2.put("EmpName", "1,\"" + AppPrefs.getEmpName() + "\"," + noticeMsgEmpName.substring(0, noticeMsgEmpName.length() - 1));
                            jsonObject2.put("EnName", "1,\"" + AppPrefs.getEnName() + "\"," + noticeMsgEnName.substring(0, noticeMsgEnName.length() - 1));
                            jsonArray1.put(jsonObject2);

                            // toString wraps the single object in brackets and replace removes
                            // every '[' and ']', leaving one JSON object as the notice text.
                            sendNoticeMessage(jsonArray1.toString().replace("[", "").replace("]", ""));
                        }else{
                            // A reply other than "1" leaves the screen open and shows the server's
                            // message.
                            Toast.makeText(context, bean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            // Dismisses the dialog once the request finishes.
            builder.setResultHandler(new CompleteCallback() {
                @Override
                public void onComplete() {
                    progressDialog.dismiss();
                }
            });
            // On a request error the dialog is dismissed and nothing else happens, so the user can
            // tap create again.
            builder.setCallback(new ErrorCallback() {
                @Override
                public void onError(int code, String msg) {
                    progressDialog.dismiss();
                }
            });
            builder.build().post();
        }
    }
    /**
     * Requests a translation of originText into the language given by status; the same status
     * returns to handleTranslationResult so the reply reaches the right field.
     */
    public final void requestTranslation(String originText, String status) {
        // flag "0" uses the configured id, "3" picks one of the two ids at random
        String tag = "YOUR_TRANSLATE_API_ID";
        // Flag "1", and any value not matched below, keeps the default id; "2" always uses the
        // alternate id.
        if (TextUtils.equals(AppPrefs.getWriteAndTranslateApiFlag(), "0")) {
            tag = AppPrefs.getWriteAndTranslateApiId();
        } else if (TextUtils.equals(AppPrefs.getWriteAndTranslateApiFlag(), "1")) {
            tag = "YOUR_TRANSLATE_API_ID";
        } else if (TextUtils.equals(AppPrefs.getWriteAndTranslateApiFlag(), "2")) {
            tag = "YOUR_TRANSLATE_ALT_API_ID";
        } else if (TextUtils.equals(AppPrefs.getWriteAndTranslateApiFlag(), "3")) {
            // nextInt(100) is even for 50 of its 100 values, so each id is chosen about half the
            // time.
            if (new Random().nextInt(100) % 2 == 0) {
                tag = "YOUR_TRANSLATE_API_ID";
            } else {
                tag = "YOUR_TRANSLATE_ALT_API_ID";
            }
        }
        // The target language is the status code itself, and the source language is left for the
        // service to detect.
        WeakHashMap<String,String> weakHashMap = new WeakHashMap<>();
        weakHashMap.put("emp_no", AppPrefs.getEmpNo());
        weakHashMap.put("in_type", "text");
        weakHashMap.put("in_str", originText);
        weakHashMap.put("out_type", "text");
        weakHashMap.put("out_lang", status);
        weakHashMap.put("in_lang", "auto");
        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setEncrypted(false);
        // Sent unencrypted, so handleTranslationResult parses the reply directly without
        // decrypting it.
        builder.buildInputString(weakHashMap);//不加密
        builder.setTag(tag);
        // Errors and completion are only logged; the name fields then keep their current text.
        builder.setResponseHandler(result -> handleTranslationResult(originText, status,result));
        builder.setCallback((code, msg) -> DebugLog.logDebugDefault("getBrazilLogin：error--" + code));
        builder.setResultHandler(() -> DebugLog.logDebugDefault("getBrazilLogin：failure"));
        builder.build().post();
    }
    /**
     * Attaches the debounced translator to the first name field and fills the member list;
     * contacts must already be loaded.
     */
    public final void setupViews() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            // Trimmed text before and after the current edit; an edit that leaves the trimmed text
            // unchanged, such as a trailing space, does not start a translation.
            public String previousText = "";
            public String currentText = "";
            // Bound to the main looper, so the delayed task runs on the UI thread and may read
            // searchEdit.
            public Handler handler = new Handler(Looper.getMainLooper());
            public Runnable pendingTask;
            // translates the name 400 ms after the last change
            public final void scheduleTranslation() {
                // Cancels the previous pending task, so quick typing such as "a", "ab", "abc"
                // within 400 ms triggers only one round of three requests.
                if (pendingTask != null) {
                    handler.removeCallbacks(pendingTask);
                }
                pendingTask = new Runnable() {
                    @Override
                    public void run() {
                        // The text is read when the task runs, not when it was scheduled; the
                        // three requests are independent and may complete in any order.
                        requestTranslation(searchEdit.getText().toString(),"cmn");
                        requestTranslation(searchEdit.getText().toString(),"tc");
                        requestTranslation(searchEdit.getText().toString(),"eng");
                    }
                };
                handler.postDelayed(pendingTask, 400);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString().trim();
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currentText = s.toString().trim();
                if(!TextUtils.isEmpty(currentText)) {
                    if (!TextUtils.equals(previousText, currentText)) {
                        scheduleTranslation();
                    }
                }
                // The create button is usable only while the trimmed first name is non-empty;
                // clearing the field dims it to half opacity.
                if(TextUtils.isEmpty(currentText)){
                    createButton.setAlpha(0.5f);
                    createButton.setClickable(false);
                }else{
                    createButton.setAlpha(1f);
                    createButton.setClickable(true);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        layoutManager = new LinearLayoutManager(getContext());
        resultList.setLayoutManager(layoutManager);
        resultList.addItemDecoration(new DividerDecoration());
        // The adapter receives the same list that createGroup later iterates.
        adapter = new ContactAdapter(context, contacts);
        resultList.setAdapter(adapter);
    }

    /**
     * Sends data over the one-to-one chat with sendUserName, passing "6" as the type argument;
     * when no chat is returned nothing is sent.
     */
    public final void sendVoiceMessage(String sendUserName, String data) {
        Chat chat = XmppManager.getInstance().getChat(sendUserName);
        if(chat!=null){
            // observeOn moves the send to an IO thread, so the network call stays off the UI
            // thread.
            rx.Observable.just(data).observeOn(rx.schedulers.Schedulers.io()).subscribe(new rx.functions.Action1<String>() {
                @Override
                public void call(String xmpps) {
                    try {
                        SmackExt.sendMessageVoice(chat, xmpps,"6", userInfo, null, null, null, DateUtils.utcNowIso(), new MoreValueBean().toString());
                    } catch (Exception e2) {
                        DebugLog.logError(getClass(), "send message failure");
                    } finally {
                        // The chat is closed whether or not the send succeeded; a failure is only
                        // logged.
                        chat.close();
                    }
                }
            });
        }
    }
    /**
     * Sends the member notice to the new room, records it locally and then opens the room; when no
     * room exists for chatUser's JID, nothing is sent and the screen stays open.
     */
    public final void sendNoticeMessage(String data){
            multiChat = XmppManager.getInstance().getMultiUserChat(chatUser.getChatJid());
            if (multiChat != null) {
                rx.Observable.just(data).observeOn(rx.schedulers.Schedulers.io()).subscribe(new rx.functions.Action1<String>() {
                    @Override
                    public void call(String xmpps) {
                        try {
                            String sendTime = DateUtils.utcNowIso();
                            SmackExt.sendMessage(multiChat, xmpps,"4", userInfo,null, null, null, sendTime, new MoreValueBean().toString());
                            // The local copy mirrors the sent notice: same text and timestamp,
                            // marked as multi-user, sent OK and with status "2", so it appears in
                            // the chat history.
                            ChatMessage chatMessage = new ChatMessage(MessageType.MESSAGE_TYPE_MULTI_NOTICE.value(), true);
                            chatMessage.setFriendNickname(chatUser.getFriendNickname());
                            chatMessage.setFriendUsername(chatUser.getFriendUsername());
                            chatMessage.setMeUsername(chatUser.getMeUsername());
                            chatMessage.setMeNickname(chatUser.getMeNickname());
                            chatMessage.setMoreMsg(userInfo);
                            chatMessage.setmSendTime(sendTime);
                            chatMessage.setDatetime(DateUtils.formatIsoToLocal(sendTime));
                            chatMessage.setMulti(true);
                            chatMessage.setContent(xmpps);
                            chatMessage.setSendOk(true);
                            chatMessage.setMsgStatus("2");
                            // Saving before posting the event means any listener that reloads from
                            // the database already finds the message.
                            ChatServices.getInstance().getChatDatabase().saveMessage(chatMessage);
                            EventBus.getDefault().post(chatMessage);
                            // Joining the room and opening it go through the UI thread;
                            // selfFragment is the fragment from which the room is opened.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MultiUserChat multiUserChat = XmppManager.getInstance().joinMultiUserChat(chatUser.getFriendUsername(), AppPrefs.getEmpNo(), null, null);
                                    if (multiUserChat != null) {
                                        ChatListenerManager.addRoomChat(multiUserChat);
                                        ChatLauncher.openRoomChat(selfFragment, multiUserChat);
                                    }
                                }
                            });
                            // Reached only when send, save and event post all succeeded; any
                            // exception above skips closing, so the screen stays open.
                            callback.close();
                            pop();
                        } catch (Exception e2) {
                            DebugLog.logError(getClass(), "send message failure");
                        }
                    }
                });
            }
    }

    /**
     * One-second countdown: each run decrements countdown and re-posts itself until it drops below
     * 1, then sends message 1 to close the screens.
     */
    public Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Starting from 4, the runs give 3, 2, 1 and then 0; only that fourth run sends the
            // close message.
            countdown--;
            if (countdown < 1) {
                handler.removeCallbacks(countdownTask);
                handler.sendMessage(handler.obtainMessage(1));
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public int countdown = 4;
    /**
     * Handles only message 1: closes the callback fragment and this one on the UI thread, then
     * sets countdown to zero.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.close();
                        pop();
                    }
                });

                // Keeps countdown at zero after closing, so countdownTask would send the close
                // message again at once instead of counting down.
                countdown = 0;
            }

        }
    };
    /**
     * Cancel closes only this fragment; the clear icons empty their own field, and clearing the
     * first field also disables create through the watcher.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            pop();
        } else if (id == R.id.tv_create) {
            // The three names are checked in order, simplified, traditional, English, and only the
            // first empty one is reported; createGroup runs only when all three are filled.
            if (TextUtils.isEmpty(simplifiedNameEdit.getText().toString())) {
                Toast.makeText(context, "简体名称不能为空", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(traditionalNameEdit.getText().toString())) {
                Toast.makeText(context, "繁体名称不能为空", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(englishNameEdit.getText().toString())) {
                Toast.makeText(context, "英文名称不能为空", Toast.LENGTH_SHORT).show();
            } else {
                createGroup();
            }
        } else if (id == R.id.img_clear_00) {
            searchEdit.setText("");
        } else if (id == R.id.img_clear_01) {
            simplifiedNameEdit.setText("");
        } else if (id == R.id.img_clear_02) {
            traditionalNameEdit.setText("");
        } else if (id == R.id.img_clear_03) {
            englishNameEdit.setText("");
        }
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View view) {
        selfFragment = this;
        context = getContext();
        Bundle bundle = getArguments();
        // The argument bundle must carry the contact list under key "ContactEntityAddress"; a
        // missing bundle throws here.
        contacts = (List<ContactEntityAddress>) bundle.getSerializable("ContactEntityAddress");
        cancelButton = (TextView) findView(R.id.tv_cancel);
        cancelButton.setOnClickListener(this);
        titleView = (TextView) findView(R.id.title);
        titleView.setText(getResources().getString(R.string.multi_chat_name));
        countView = (TextView) findView(R.id.tv_num);
        createButton = (TextView) findView(R.id.tv_create);
        createButton.setOnClickListener(this);

        resultList = (RecyclerView) findView(R.id.mrv_result);

        searchEdit = (EditText) findView(R.id.edt_name_00);
        simplifiedNameEdit = (EditText) findView(R.id.edt_name_01);
        traditionalNameEdit = (EditText) findView(R.id.edt_name_02);
        englishNameEdit = (EditText) findView(R.id.edt_name_03);

        clearIcon00 = (ImageView) findView(R.id.img_clear_00);
        clearIcon01 = (ImageView) findView(R.id.img_clear_01);
        clearIcon02 = (ImageView) findView(R.id.img_clear_02);
        clearIcon03 = (ImageView) findView(R.id.img_clear_03);

        clearIcon00.setOnClickListener(this);
        clearIcon01.setOnClickListener(this);
        clearIcon02.setOnClickListener(this);
        clearIcon03.setOnClickListener(this);

        progressDialog = new ProgressDialog(context);
        // The member count is shown only when contacts exist, placed between two string resources.
        if (contacts != null && contacts.size() > 0) {
            countView.setText(getResources().getString(R.string.create_multi_04) + contacts.size() + getResources().getString(R.string.create_multi_05));
        }
        // A fixed role id is used when none is stored, so userInfo always has four comma-separated
        // parts.
        String roleId = TextUtils.isEmpty(AppPrefs.getRoleId()) ? "30567" : AppPrefs.getRoleId();
        userInfo = AppPrefs.getEmpNo() + "," + AppPrefs.getEmpName() + "," + roleId + ",app";
        // Must come after contacts and the views are set, because the watcher and adapter use
        // both.
        setupViews();

        // Zero enter and exit animations turn off the transition animation for this fragment.
        FragmentAnimator fragmentAnimator = new FragmentAnimator();
        fragmentAnimator.setEnter(0);
        fragmentAnimator.setExit(0);
        setFragmentAnimator(fragmentAnimator);
    }

    /**
     * Layout resource inflated for this screen; onViewCreated looks up every view in it by id.
     */
    @Override
    public Object setLayout() {
        return R.layout.msg_create_multi_chat_submit_frg;
    }
    /**
     * Shows the selected contacts, one row each with avatar and name.
     */
    public class ContactAdapter extends HeaderFooterAdapter<ContactEntityAddress> {
        public Context context;
        public ContactAdapter(Context context, List<ContactEntityAddress> results) {
            super(results);
            this.context = context;
        }
        @Override
        public FixedViewHolder createItemViewHolder(ViewGroup parent, int type) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View view = layoutInflater.inflate(R.layout.msg_create_multi_chat_submit_item_frg, parent, false);
            return new ContactViewHolder(view);
        }

        @Override
        public void bindItem(FixedViewHolder holder, int position, ContactEntityAddress item, ContactEntityAddress nextItem) {
            if (holder instanceof ContactViewHolder) {
                ContactViewHolder contactViewHolder = (ContactViewHolder) holder;
                // Shows the name alone when it equals the English name, otherwise "Name (EnName)",
                // for example "Li (Lee)".
                if (TextUtils.equals(item.getName(),item.getEnName())) {
                    contactViewHolder.nicknameView.setText(item.getName());
                } else {
                    contactViewHolder.nicknameView.setText(item.getName() + " (" + item.getEnName() + ")");
                }
                String sendUserName = "";
                // Uses the id before the first '@' for the avatar file, so "ab12@host" loads the
                // avatar under "ab12".
                if (item.getUser().contains("@")) {
                    sendUserName = item.getUser().substring(0, item.getUser().indexOf("@"));
                } else {
                    sendUserName = item.getUser();
                }
                // The avatar is loaded from the avatar folder using the lower-cased id, with the
                // shared rounded-corner options.
                ImageMemoryCache.getInstance(context.getApplicationContext()).displayWithLowercasePath((FileUtils2.getAvatarPath() + "/" + sendUserName.toLowerCase()), contactViewHolder.avatarView, requestOptions, sendUserName);
            }
        }

        /**
         * Holds the avatar and name views of one row so bindItem does not look them up again.
         */
        public class ContactViewHolder extends FixedViewHolder {
            public ImageView avatarView;
            public TextView nicknameView;

            public ContactViewHolder(View itemView) {
                super(itemView);
                avatarView = (ImageView) itemView.findViewById(R.id.iv_chat_avatar);
                nicknameView = (TextView) itemView.findViewById(R.id.chat_friend_nickname);
            }
        }
    }
}
