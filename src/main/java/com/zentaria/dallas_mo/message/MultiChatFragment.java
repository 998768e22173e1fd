/*
 * Runs a group chat screen on top of a Smack MultiUserChat. It sends text, images and voice clips,
 * records each outgoing message as a ChatMessage row through DBHelper, and posts that row on
 * EventBus. onReceiveChatMessageEvent therefore handles sent and received messages alike, either
 * appending a bubble or updating an existing one. Rows move through msgStatus "1" (image
 * uploading), "2" (sent) and "3" (failed), and the resend methods update the same row. Encrypted
 * RestClient calls load the group list, which sets the title and then fetches the sender's group
 * nickname and the member list used by the @ picker. Every message carries moreMsg and the JSON of
 * moreValueBean, which also holds any pending quote.
 */
package com.zentaria.dallas_mo.message;

import com.zentaria.dallas_core.smack.SmackExt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.KeyboardUtils;
import com.bumptech.glide.Glide;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.GroupFriendsBean;
import com.zentaria.dallas_core.bean.msgbean.GroupFriendsListBean;
import com.zentaria.dallas_core.bean.msgbean.NoDisturbing;
import com.zentaria.dallas_core.database.msgdatabase.DBHelper;
import com.zentaria.dallas_core.database.msgdatabase.DBQueryHelper;
import com.zentaria.dallas_core.database.msgdatabase.util.DateUtil;
import com.zentaria.dallas_core.database.msgdatabase.util.ValueUtil;
import com.zentaria.dallas_core.net.RestClient;
import com.zentaria.dallas_core.net.callback.IError;
import com.zentaria.dallas_core.net.callback.IFailure;
import com.zentaria.dallas_core.net.callback.ISuccess;
import com.zentaria.dallas_core.smack.SmackManager;
import com.zentaria.dallas_core.util.AppUtil;
import com.zentaria.dallas_core.util.Base64Util;
import com.zentaria.dallas_core.util.PictureWatermarkUtil;
import com.zentaria.dallas_core.util.callback.CallbackManager;
import com.zentaria.dallas_core.util.callback.CallbackType;
import com.zentaria.dallas_core.util.callback.IGlobalCallback;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.file.FileUtil;
import com.zentaria.dallas_core.util.log.LogUtils;
import com.zentaria.dallas_core.util.msgutil.KeyBoardMoreFunType;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.zentaria.dallas_core.util.toast.ToastUtils;
import com.zentaria.dallas_core.util.user.CurrentUser;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.face.CallFriendsTwo;
import com.zentaria.dallas_mo.linphone.LinPhoneActivity;
import com.zentaria.dallas_mo.message.bean.GetGroupNickName;
import com.zentaria.dallas_mo.message.bean.GroupBean;
import com.zentaria.dallas_mo.message.bean.GroupChatBean2;
import com.zentaria.dallas_mo.message.bean.GroupChatItemBean;
import com.zentaria.dallas_mo.message.bean.GroupImageDataBean;
import com.zentaria.dallas_mo.message.bean.MoreValueBean;
import com.zentaria.dallas_mo.view.HtmlLinkTextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smackx.muc.MultiUserChat;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 多人聊天
 */
public class MultiChatFragment extends BaseMsgFragment implements View.OnClickListener {
    /** Set by OptManyPeopleActivity ("mediaCode"/"continueCode"), read and reset by the group call screens. */
    public static String actionCode = "";
    /**
     * Taken from getContext() in onBindView. Callbacks that run later, including on worker
     * threads, use it for toasts, resources and file paths.
     */
    private Context context;
    /**
     * This fragment, kept for use inside anonymous classes. It is the link handler for the quote
     * preview and is handed to the group info screen.
     */
    private MultiChatFragment frg;
    /**
     * Null when SmackManager has no room for the chat JID. send and sendFile look the room up
     * again before giving up; the resend methods use whatever value is here.
     */
    private MultiUserChat mChat;
    private TextView title;
    private Button btn_back;
    /**
     * Assigned in onBindView after the TextWatcher is added. The watcher reads this field only
     * when typing opens the picker, so by then it is set.
     */
    private CallFriendsTwo callFriendsTwo;
    private LinearLayout ll_ear;
    private ImageView iv_voiceswitching;

    /**
     * Group list from the last successful getNum. It is replaced only when the server list is
     * non-empty, and is searched by name equal to mChatUser.getFriendUsername() to find this
     * room's id, name and member count.
     */
    private List<GroupFriendsListBean> listBean = new ArrayList<>();
    //私有协议字段，格式为msgnumber,msgname ,qualityearth,platform
    private String moreMsg = "";
    /**
     * Group list response. It comes either from the fragment arguments or from getAddFriendApply,
     * and getNum reads it.
     */
    private GroupFriendsBean groupFriendsBean;
    /**
     * msgFail and msgFailSendTime are written by sendText on an io thread and read by
     * onReceiveChatMessageEvent on the main thread, hence volatile. While a text resend is in
     * flight, they mark which send time should update a row instead of adding one.
     */
    private volatile boolean msgFail = false;
    private volatile String msgFailSendTime;
    //定制新消息字段
    private MoreValueBean moreValueBean = new MoreValueBean();
    private ImageView iv_ear;
    private TextView tv_ear;
    /**
     * True while loudspeaker mode is shown. It starts true, so the first loudspeaker signal
     * changes nothing until an earpiece signal has set it false.
     */
    private boolean isShowEar = true;
    /**
     * Reused buffer for the input text when a mention is chosen. It is emptied before each use.
     */
    private StringBuffer mStringBuffer = new StringBuffer("");
    /**
     * Flattened group members from loadGroupImageData. The @ picker opens only when this list is
     * non-empty, and it is handed to the picker as a Serializable.
     */
    private List<GroupChatItemBean> pList = new ArrayList<>();
    private ImageView img_share_content;
    /**
     * Last member response, passed as it is to the group info screen. It stays null until
     * loadGroupImageData gets a reply.
     */
    private GroupChatBean2 groupChatBean;
    /**
     * Do-not-disturb marker in the title bar. onBindView sets it from the NoDisturbing table, and
     * changeNoDisturbing toggles it.
     */
    private ImageView iv_disturb;


    @Override
    public Object setLayout() {
        return R.layout.chat_fragment;
    }

    /**
     * Leaves the screen at once when no chat user was supplied. Otherwise it builds the
     * per-message fields, wires views and listeners, and reads the do-not-disturb state. Group
     * data is then loaded either from the GroupFriendsBean argument or from the server.
     */
    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View root) {
        context = getContext();
        frg = this;
        if (mChatUser == null) {
            pop();
        } else {

            //私有协议字段，格式为msgnumber,msgname ,qualityearth,platform
            String roleId = (TextUtils.isEmpty(DallasPreference.getRoleId())) ? "30567" : DallasPreference.getRoleId();
            // Example: employee number 1001, name Lee and role 7 give "1001,Lee,7,app".
            // sendOtherContent later reads the name back as field 1 when quoting such a message.
            moreMsg = DallasPreference.getEmpNo() + "," + DallasPreference.getEmpName() + "," + roleId + ",app";
            //定制新消息字段
            moreValueBean.setEnname(DallasPreference.getEnName());
            title = $(R.id.title);
            iv_voiceswitching = $(R.id.iv_voiceswitching);
            ll_ear = $(R.id.ll_ear);
            iv_ear = $(R.id.iv_ear);
            tv_ear = $(R.id.tv_ear);
            iv_disturb = $(R.id.iv_disturb);

            btn_back = $(R.id.btn_back);
            img_share_content = $(R.id.img_share_content);
            // The share icon is the way into the group info screen handled in onClick; getNum
            // hides it again when this group is not in the list.
            Glide.with(this).load(R.mipmap.shareimg).into(img_share_content);
            img_share_content.setVisibility(View.VISIBLE);
            btn_back.setOnClickListener(this);
            img_share_content.setOnClickListener(this);

            LogUtils.e("smack=====MultiChatUser=====" + mChatUser.getChatJid());
            LogUtils.e("smack=====mChatUser==getFriendNickname===" + mChatUser.getFriendNickname());
            LogUtils.e("smack=====mChatUser==getFriendUsername===" + mChatUser.getFriendUsername());
            LogUtils.e("smack=====mChatUser==getMeNickname===" + mChatUser.getMeNickname());
            LogUtils.e("smack=====mChatUser==getMeUsername===" + mChatUser.getMeUsername());
            // May return null when disconnected. Only a toast is shown here and the screen stays
            // usable, because the send paths look the room up again.
            mChat = SmackManager.getInstance().getMultiChat(mChatUser.getChatJid());
            if (mChat == null) {
                Toast.makeText(context, "断开连接", Toast.LENGTH_SHORT).show();
            }
            // Crop results arrive as a Uri. The path is resolved for the File argument, but the
            // image branch of checkTransferStatus reads the Uri passed as attachment.
            CallbackManager.getInstance().addCallback(CallbackType.ON_CROP, new IGlobalCallback<Uri>() {
                @Override
                public void executeCallback(@NonNull Uri args) {
                    final String cropImagePath = FileUtil.getRealFilePath(context, args);
                    File cropFile = new File(cropImagePath);
                    sendFile(cropFile, MessageType.MESSAGE_TYPE_IMAGE.value(), null, args);
                }
            });

            init(root);
            // Looks up a do-not-disturb row keyed by the group name. The icon shows only when a
            // row exists and its shield id matches the name, ignoring case.
            NoDisturbing noDisturbing = DBHelper.getInstance().getSQLiteDB().query(NoDisturbing.class, mChatUser.getFriendUsername());
            if (noDisturbing != null) {
                if (mChatUser.getFriendUsername().equalsIgnoreCase(noDisturbing.getShieldId())) {
                    iv_disturb.setVisibility(View.VISIBLE);
                } else {
                    iv_disturb.setVisibility(View.GONE);
                }
            } else {
                iv_disturb.setVisibility(View.GONE);
            }

            // Shows the send button instead of the more-functions button while the trimmed text is
            // non-empty. It opens the mention picker when the text ends with '@'.
            mChatKyboard.getmToolBoxView().getInputEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Trimming makes trailing spaces invisible here: "hi @" and "hi @ " both count
                    // as ending in '@'.
                    String msg = s.toString().trim();
                    if (ValueUtil.isEmpty(msg)) {
                        mChatKyboard.getmToolBoxView().getmButtonMoreFun().setVisibility(View.VISIBLE);
                        mChatKyboard.getmToolBoxView().getmButtonSendText().setVisibility(View.GONE);

                    } else {
                        mChatKyboard.getmToolBoxView().getmButtonMoreFun().setVisibility(View.GONE);
                        mChatKyboard.getmToolBoxView().getmButtonSendText().setVisibility(View.VISIBLE);

                        if (!TextUtils.isEmpty(msg)) {
                            // Splits the text into one-character strings, so the last element is
                            // the final character.
                            String[] tempStrs = msg.split("");
                            if ("@".equals(tempStrs[tempStrs.length - 1])) {
                                // The picker needs the member list. Until loadGroupImageData has
                                // filled pList, typing '@' only toggles the buttons.
                                if (pList != null && pList.size() > 0) {
                                    // The keyboard is hidden before the picker fragment is started
                                    // on top of this one.
                                    KeyboardUtils.hideSoftInput(getActivity());
                                    CallFriendsFragment groupChatFragment = new CallFriendsFragment();
                                    Bundle bundle = new Bundle();
                                    // Finds this room's id by matching the group name. If no entry
                                    // matches, roomId is simply absent from the bundle.
                                    for (int i = 0; i < listBean.size(); i++) {
                                        if (listBean.get(i).getName().equals(mChatUser.getFriendUsername())) {
                                            bundle.putString("roomId", listBean.get(i).getRoomid());
                                            break;
                                        }
                                    }
                                    bundle.putSerializable("pList", (Serializable) pList);
                                    groupChatFragment.setArguments(bundle);
                                    // The picker reports the chosen name through callFriendsTwo,
                                    // which appends it to the input.
                                    groupChatFragment.setCallFriendsTwoListener(callFriendsTwo);
                                    start(groupChatFragment);
                                }
                            }
                        }
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // Deletes a whole mention in one keystroke. On a delete key-down with the caret at the
            // end and the text ending in a space, it finds the last '@'. If no space lies between
            // that '@' and the trailing space, everything from the '@' on is removed and the key
            // is consumed.
            mChatKyboard.getmToolBoxView().getInputEditText().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                        String mContent = mChatKyboard.getmToolBoxView().getInputEditText().getText().toString();
                        int index = mChatKyboard.getmToolBoxView().getInputEditText().getSelectionStart();
                        if (!TextUtils.isEmpty(mContent) && mContent.length() == index) {
                            String[] tempStrs = mContent.split("");
                            if (" ".equals(tempStrs[tempStrs.length - 1])) {
                                // Example: "hi @Tom " ends in a space, and the backward scan stops
                                // at the '@'. T, o and m hold no space, so on the last of them the
                                // mention and its space are removed, leaving "hi ".
                                for (int j = tempStrs.length - 1; j >= 0; j--) {
                                    if ("@".equals(tempStrs[j])) {
                                        // The loop body never runs when the '@' sits right before
                                        // the trailing space, as in "hi @ ". The break below then
                                        // falls through to a normal one-character delete.
                                        for (int i = j + 1; i < tempStrs.length - 1; i++) {
                                            if (" ".equals(tempStrs[i])) {
                                                break;
                                            } else if (i == tempStrs.length - 2) {
                                                // substring(0, j) keeps everything before the '@'.
                                                // If the '@' is the first character of the text
                                                // (j == 0), the input is cleared.
                                                mContent = mContent.substring(0, j);
                                                mChatKyboard.getmToolBoxView().getInputEditText().setText(mContent);
                                                Spannable mSpanText = mChatKyboard.getmToolBoxView().getInputEditText().getText();
                                                // Puts the caret back at the end, which the next
                                                // delete key check relies on.
                                                Selection.setSelection(mSpanText, mChatKyboard.getmToolBoxView().getInputEditText().getText().length());
                                                return true;
                                            }
                                        }
                                        // Only the last '@' is examined. A space after it means
                                        // the text is not a mention, and the key is handled
                                        // normally.
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Returning false lets the EditText apply the delete itself.
                    return false;
                }
            });
            // Called by the mention picker with the chosen name, which is appended after the '@'
            // already typed; the caret moves to the end. Setting the text runs the watcher again,
            // which reopens the picker only if the new text still ends with '@'.
            callFriendsTwo = new CallFriendsTwo() {
                @Override
                public void callFriendTwo(String empname) {
                    String mContent = mChatKyboard.getmToolBoxView().getInputEditText().getText().toString();
                    mStringBuffer.delete(0, mStringBuffer.length());
                    mStringBuffer.append(mContent).append(empname);
                    mChatKyboard.getmToolBoxView().getInputEditText().setText(mStringBuffer.toString());
                    Spannable mSpanText = mChatKyboard.getmToolBoxView().getInputEditText().getText();
                    Selection.setSelection(mSpanText, mChatKyboard.getmToolBoxView().getInputEditText().getText().length());

                }
            };
            // A GroupFriendsBean argument is used without a network call. Without one the list is
            // fetched, and getNum runs when the reply arrives.
            groupFriendsBean = (GroupFriendsBean) getArguments().getSerializable("GroupFriendsBean");
            if (groupFriendsBean != null) {
                getNum();
            } else {
                getAddFriendApply();
            }

            // Drives the speaker/earpiece banner during voice playback. A true status switches to
            // loudspeaker only if earpiece mode was showing; a false status always shows earpiece
            // mode and the switch icon. When playback finishes the banner is hidden.
            mVoiceSwitchingListener = new VoiceSwitchingListener() {
                @Override
                public void voiceswitchingstart(boolean status) {
                    if (status == true) {
                        if (!isShowEar) {
                            ll_ear.setVisibility(View.VISIBLE);
                            iv_ear.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_loud_blue));
                            tv_ear.setText(context.getResources().getString(R.string.chat_speaker_mode_on));
                            iv_voiceswitching.setVisibility(View.GONE);
                            isShowEar = true;
                        }
                    } else {
                        // Earpiece mode also shows iv_voiceswitching and sets isShowEar false, so
                        // the next true status switches back.
                        ll_ear.setVisibility(View.VISIBLE);
                        iv_ear.setImageDrawable(context.getResources().getDrawable(R.mipmap.icon_ear_blue));
                        tv_ear.setText(context.getResources().getString(R.string.chat_speaker_mode_off));
                        iv_voiceswitching.setVisibility(View.VISIBLE);
                        isShowEar = false;
                    }
                }

                @Override
                public void voiceswitchingfinsh() {
                    ll_ear.setVisibility(View.GONE);
                }
            };

            // Cancelling the quote hides its preview and clears quoteContent, so the next message
            // carries no quote.
            mChatKyboard.getmToolBoxView().getImgOtherCancel().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mChatKyboard.getmToolBoxView().getRlOther().setVisibility(View.GONE);
                    mChatKyboard.getmToolBoxView().getTxOtherContent().setText("");
                    moreValueBean.setQuoteContent("");
                }
            });
        }

    }

    /**
     * Prepares a quote of msg for the next send. It shows the preview panel, stores
     * "type,name,payload" in moreValueBean and renders "name:payload" with links. The name is
     * field 1 of the quoted message's moreMsg, or empty when that field is missing.
     */
    public void sendOtherContent(ChatMessage msg) {
        mChatKyboard.getmToolBoxView().getRlOther().setVisibility(View.VISIBLE);
        // Shadows the field: this is the quoted sender's moreMsg, not ours.
        String moreMsg = msg.getMoreMsg();
        String empname = "";
        String quotecontent = "";
        String content = "";
        if (!TextUtils.isEmpty(moreMsg)) {
            if (moreMsg.split(",").length >= 2) {
                empname = moreMsg.split(",")[1];
            }
        }
        // Example: text "hi" with moreMsg "1001,Lee,7,app" gives quote "0,Lee,hi" and preview
        // "Lee:hi". Images use code 2 with the compressed picture URL. Any other type leaves both
        // strings empty while the panel is still shown.
        if (msg.getMessageType() == MessageType.MESSAGE_TYPE_TEXT.value()) {
            quotecontent = "0," + empname + "," + msg.getContent();
            content = empname + ":" + msg.getContent();
        } else if (msg.getMessageType() == MessageType.MESSAGE_TYPE_IMAGE.value()) {
            quotecontent = "2," + empname + "," + msg.getPicCompress();
            content = empname + ":图片";
        }
        moreValueBean.setQuoteContent(quotecontent);
        mChatKyboard.getmToolBoxView().getTxOtherContent().setText(HtmlLinkTextView.checkAutoLink(context, content, frg));

    }

    /**
     * Resets the group unread count through the listener, if one is set. It then reloads the group
     * list, which refreshes the title, nickname and member data.
     */
    public void refreshData() {
        if (unReadMessageCountListener != null) {
            unReadMessageCountListener.resetMsgHomeGroup();
        }
        getAddFriendApply();
    }


    @Override
    public void clearData() {
        super.clearData();
    }

    private void getAddFriendApply() {

        // Fetches the employee's group list. The reply is decrypted with the default key, parsed,
        // cached by saveGroups and passed to getNum. Failures and errors are ignored, so the title
        // and controls keep their current state.
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("Func", "聊天业务-AppMessegeAddressBook-getGroupChatList");
        params.put("EmpNo", DallasPreference.getEmpNo());

        RestClient.builder()
                .params(params)
                .apiid("ffff-1599182788831-10195227226-0198")
                .isEncryption(true)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        String json = AES256Cipher.AES_Decode_Post_Default_Key(response);
                        // Replaces the field, so a later getNum or refresh reads this reply.
                        groupFriendsBean = JSON.parseObject(json, GroupFriendsBean.class);
                        saveGroups(groupFriendsBean);
                        getNum();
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
                .post();
    }

    /**
     * Keeps the names of the group list where they are read: the GroupBean rows (this title, the Chats rows) and the
     * saved group list (the group's info screen).
     */
    static void saveGroups(GroupFriendsBean groupFriendsBean) {
        // Nothing is written unless IsOK is "1" and the list exists. Each group is written to its
        // GroupBean row, and the whole list is then stored as JSON for the info screen.
        if (TextUtils.equals(groupFriendsBean.getIsOK(), "1") && groupFriendsBean.getList() != null) {
            List<GroupBean> groups = new ArrayList<>();
            for (GroupFriendsListBean g : groupFriendsBean.getList()) {
                // Carries the group name plus its English, traditional and simplified names, which
                // getName later chooses from.
                GroupBean group = new GroupBean(g.getRoomid(), g.getName(), g.getNaturalname(), g.getTraditionalName(), g.getChineseName(), g.getIsFromOut());
                DBHelper.getInstance().getSQLiteDB().update(group);
                groups.add(group);
            }
            CurrentUser.saveGroups(JSON.toJSONString(groups));
        }
    }

    /**
     * Returns the display name of the group named s in the chosen language. It returns s itself
     * when no GroupBean row matches, the table is empty, or the FollowSystem branch has no
     * context. Only the first matching row counts.
     */
    static String getName(Context context, String s) {
        //国际化
        String name = s;
        List<GroupBean> groupBeanList = DBHelper.getInstance().getSQLiteDB().queryAll(GroupBean.class);
        if (groupBeanList != null && groupBeanList.size() > 0) {
            for (int i = 0; i < groupBeanList.size(); i++) {
                if (groupBeanList.get(i).getName().equals(s)) {
                    // Preference values are compared exactly, so any other spelling reaches the
                    // final else.
                    if (DallasPreference.getLanguageType().equals("English")) {
                        name = groupBeanList.get(i).getNaturalname();
                    } else if (DallasPreference.getLanguageType().equals("TraditionalChinese")) {
                        name = groupBeanList.get(i).getTraditionalName();
                    } else if (DallasPreference.getLanguageType().equals("SimplifiedChinese")) {
                        name = groupBeanList.get(i).getChineseName();
                    } else if (DallasPreference.getLanguageType().equals("FollowSystem")) {
                        if (context != null) {
                            // Joins the locale's language and country; for example zh plus TW
                            // gives "zhTW" and the traditional name. Any tag other than zhCN, zhTW
                            // or enUS falls back to the simplified Chinese name.
                            String localeTag = context.getResources().getConfiguration().locale.getLanguage() + context.getResources().getConfiguration().locale.getCountry();
                            if (TextUtils.equals(localeTag, "zhCN")) {
                                name = groupBeanList.get(i).getChineseName();
                            } else if (TextUtils.equals(localeTag, "zhTW")) {
                                name = groupBeanList.get(i).getTraditionalName();
                            } else if (TextUtils.equals(localeTag, "enUS")) {
                                name = groupBeanList.get(i).getNaturalname();
                            } else {
                                name = groupBeanList.get(i).getChineseName();
                            }

                        }
                    } else {
                        // An unrecognised preference keeps the stored name, which equals s.
                        name = groupBeanList.get(i).getName();
                    }
                    return name;
                }
                // Reached only on the last row without a match. It returns the input unchanged,
                // the same as the final return.
                if (i == groupBeanList.size() - 1) {
                    return name;
                }
            }

        }

        return name;
    }

    /**
     * Sets the screen up from the group list. The entry whose name equals this chat's group name
     * sets the title, e.g. "Sales(12)", and starts the nickname and member requests. If the loop
     * reaches the last entry with no match, voice, send, input and more are disabled and the share
     * icon is hidden. A list that is not OK or is empty changes nothing.
     */
    private void getNum() {

        if (TextUtils.equals(groupFriendsBean.getIsOK(), "1")) {
            if (groupFriendsBean.getList() != null && groupFriendsBean.getList().size() > 0) {
                // listBean is replaced only here, and only by a non-empty list.
                listBean = groupFriendsBean.getList();
                for (int i = 0; i < listBean.size(); i++) {
                    if (listBean.get(i).getName().equals(mChatUser.getFriendUsername())) {
                        // The title uses getName's localized name plus the member count in
                        // parentheses.
                        title.setText(getName(getContext(), listBean.get(i).getName()) + "(" + listBean.get(i).getMemberCount() + ")");
                        getNickName(listBean.get(i).getRoomid());
                        loadGroupImageData(listBean.get(i).getRoomid());
                        break;
                    }
                    if (i == listBean.size() - 1) {
                        // Every input control is turned off, so nothing can be sent to a group
                        // missing from the user's list.
                        mChatKyboard.getmToolBoxView().getmButtonVoice().setClickable(false);
                        mChatKyboard.getmToolBoxView().getmButtonSendText().setClickable(false);
                        mChatKyboard.getmToolBoxView().getmInputEditText().setEnabled(false);
                        mChatKyboard.getmToolBoxView().getmButtonMoreFun().setClickable(false);
                        img_share_content.setVisibility(View.INVISIBLE);
                        img_share_content.setClickable(false);
                    }
                }

            }
        }
    }

    //获取群昵称
    private void getNickName(String roomId) {
        // Fetches the sender's nickname in this room and stores the first entry in moreValueBean,
        // so later messages carry it in their JSON payload. Messages sent before the reply arrives
        // go out without a nickname. Parse errors are caught and leave the nickname unset.
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("EmpNo", DallasPreference.getEmpNo());
        params.put("RoomId", roomId);
        params.put("Func", "聊天业务-AppMessegeAddressBook-getUserMucSetting");

        RestClient.builder()
                .params(params)
                .apiid("ffff-1599184369674-10195227226-0228")
                .isEncryption(true)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            String json = AES256Cipher.AES_Decode_Post_Default_Key(response);
                            GetGroupNickName getGroupNickName = JSON.parseObject(json, GetGroupNickName.class);
                            if (TextUtils.equals(getGroupNickName.getIsOK(), "1")) {
                                if (getGroupNickName.getList() != null && getGroupNickName.getList().size() > 0) {
                                    moreValueBean.setNickname(getGroupNickName.getList().get(0).getNickName());
                                    LogUtils.d("smack===multichat=====listener1===" + moreValueBean.toString());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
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
                .post();
    }

    /**
     * Gets every ChatMessage posted on the bus, on the main thread, including the rows this
     * fragment posts after its own sends. Image rows with status 2 or 3 are results of an upload
     * or resend and update the existing bubble. The image placeholder (status 1) falls through and
     * is appended.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveChatMessageEvent(ChatMessage message) {
        LogUtils.e("smack====Multi===mChatUser.getMeUsername()====" + mChatUser.getMeUsername());
        LogUtils.e("smack====Multi===message.getMeUsername()====" + message.getMeUsername());
        LogUtils.e("smack====Multi===mChatUser.getFriendUsername()====" + mChatUser.getFriendUsername());
        LogUtils.e("smack====Multi===message.getFriendUsername()====" + message.getFriendUsername());

        if ((message.getMessageType() == MessageType.MESSAGE_TYPE_IMAGE.value() && TextUtils.equals(message.getMsgStatus(), "2"))
                || (message.getMessageType() == MessageType.MESSAGE_TYPE_IMAGE.value() && TextUtils.equals(message.getMsgStatus(), "3"))) {
            UpdateCanceImgProgress(message);
        } else {
            // msgFail is set by sendText while resending. The event for the resent message (matched
            // by send time) then updates the existing row instead of appending a new one, and the
            // flag is reset.
            if (!msgFail || !TextUtils.equals(message.getmSendTime(), msgFailSendTime)) {
                // Only group messages for this account and this group reach the view; all others
                // are ignored here.
                if (mChatUser.getMeUsername().equals(message.getMeUsername())
                        && mChatUser.getFriendUsername().equals(message.getFriendUsername()) && message.isMulti()) {
                    // A retraction changes an existing row instead of adding one.
                    if (message.getMessageType() == MessageType.MESSAGE_TYPE_BACK.value()) {
                        UpdateCanceImgProgress(message);
                        LogUtils.e("smack====Multi===message.getMessageType()====" + message.getMessageType());
                    } else {
                        // New messages, including this fragment's own sent or failed text rows,
                        // are appended as bubbles.
                        addChatMessageView(message);
                    }
                    //每次被邀请加入群聊也会收到通知，立即刷新群信息
                    if (!message.isMeSend() && message.getMessageType() == MessageType.MESSAGE_TYPE_MULTI_NOTICE.value()) {
                        // Reloads the member list of this group when another member's group notice
                        // arrives, so the @ picker and the info screen see the change.
                        if (message.isMulti()) {
                            for (GroupFriendsListBean g : listBean) {
                                if (g.getName().equals(mChatUser.getFriendUsername())) {
                                    loadGroupImageData(g.getRoomid());
                                    break;
                                }
                            }
                        }
                    }
                }
            } else {
                // The resend result has arrived, so the flag is cleared before the update. A later
                // message with the same send time is then handled normally.
                msgFail = false;
                UpdateCanceImgProgress(message);
            }
        }
    }

    /**
     * Entry point for the send button. Text over 1000 characters is cut to its first 1000, so 1500
     * characters go out as 1000. The room is looked up again when mChat is null; if it is still
     * missing, only a toast is shown and nothing is stored.
     */
    @Override
    public void send(String messageContent) {
        //文本大于1000时做最后一道处理
        if (!TextUtils.isEmpty(messageContent) && messageContent.length() > 1000) {
            messageContent = messageContent.substring(0, 1000);
        }
        String finalMessageContent = messageContent;
        if (mChat != null) {
            MultiChatFragment.this.sendText(finalMessageContent, false, null);
        } else {
            mChat = SmackManager.getInstance().getMultiChat(mChatUser.getChatJid());
            if (mChat != null) {
                MultiChatFragment.this.sendText(finalMessageContent, false, null);
            } else {
                Toast.makeText(context, "断开连接", Toast.LENGTH_SHORT).show();
            }
        }
    }

    //isResend 表示是否为发送失败后重发，chatMessage 为重发的原消息
    public void sendText(String messageContent, boolean isResend, ChatMessage chatMessage) {
        // Text that ValueUtil treats as empty is dropped with no row and no message.
        if (ValueUtil.isEmpty(messageContent)) {
            return;
        }
        // The send, the DB write and the bus post all run on an io thread, because observeOn moves
        // the single item's emission there.
        Observable.just(messageContent)
                .observeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String content) {
                        // This timestamp is both the message's send time and the stored row's key
                        // for later resends.
                        String sendDate = DateUtil.getISO8601Timestamp();
                        try {
                            // The flag is set before sending, so the bus event posted below for
                            // this resend already sees it and updates the row.
                            if (isResend) {
                                msgFailSendTime = chatMessage.getmSendTime();
                                msgFail = true;
                            }
                            // With an original message, its type and send time are reused so the
                            // resend matches the existing row. Otherwise the message is plain text
                            // (type "0") stamped now.
                            if (chatMessage != null) {
                                SmackExt.sendMessage(mChat, content, Integer.toString(chatMessage.getMessageType()), moreMsg, null,
                                        null, null, chatMessage.getmSendTime(), moreValueBean.toString());
                            } else {
                                SmackExt.sendMessage(mChat, content, "0", moreMsg, null, null, null, sendDate, moreValueBean.toString());
                            }
                            // A resend updates the stored row to sent. A new message is saved as a
                            // new sent row. Either way the row is posted for
                            // onReceiveChatMessageEvent.
                            if (isResend) {
                                ChatMessage msg = DBQueryHelper.queryChatMessage(chatMessage);
                                msg.setSendOk(true);
                                msg.setMsgStatus("2");
                                msg.setMessageType(chatMessage.getMessageType());
                                DBHelper.getInstance().getSQLiteDB().update(msg);
                                EventBus.getDefault().post(msg);
                            } else {
                                ChatMessage msg = new ChatMessage(MessageType.MESSAGE_TYPE_TEXT.value(), true);
                                msg.setFriendNickname(mChatUser.getFriendNickname());
                                msg.setFriendUsername(mChatUser.getFriendUsername());
                                msg.setMeUsername(mChatUser.getMeUsername());
                                msg.setMeNickname(mChatUser.getMeNickname());
                                msg.setmSendTime(sendDate);
                                msg.setDatetime(DateUtil.ISO08601ToString(sendDate));
                                msg.setMoreMsg(moreMsg);
                                msg.setJsonMsg(moreValueBean.toString());
                                msg.setMulti(true);
                                msg.setContent(content);
                                msg.setSendOk(true);
                                msg.setMsgStatus("2");
                                DBHelper.getInstance().getSQLiteDB().save(msg);
                                EventBus.getDefault().post(msg);
                            }

                            // Clears the quote after any successful send, on the main thread.
                            mChatKyboard.post(new Runnable() {
                                @Override
                                public void run() {
                                    mChatKyboard.getmToolBoxView().getRlOther().setVisibility(View.GONE);
                                    mChatKyboard.getmToolBoxView().getTxOtherContent().setText("");
                                }
                            });
                            // The quote is cleared only after a successful send; a failed send
                            // keeps it for the next try.
                            moreValueBean.setQuoteContent("");
                        } catch (Exception e) {
                            LogUtils.e(getClass(), "send message failure");
                            // A failed resend marks the existing row as failed. A failed new
                            // message is saved as a new failed row so it can be resent from the
                            // list.
                            if (isResend) {
                                ChatMessage msg = DBQueryHelper.queryChatMessage(chatMessage);
                                msg.setSendOk(false);
                                msg.setMsgStatus("3");
                                DBHelper.getInstance().getSQLiteDB().update(msg);
                                EventBus.getDefault().post(msg);
                                LogUtils.e("smack=ChatFragment====messages==message=flag==" + "send message failure");
                            } else {
                                LogUtils.e("smack=ChatFragment====messages==message=flag3==" + "send message failure");
                                ChatMessage msg = new ChatMessage(MessageType.MESSAGE_TYPE_TEXT.value(), true);
                                msg.setFriendNickname(mChatUser.getFriendNickname());
                                msg.setFriendUsername(mChatUser.getFriendUsername());
                                msg.setMeUsername(mChatUser.getMeUsername());
                                msg.setMeNickname(mChatUser.getMeNickname());
                                msg.setmSendTime(sendDate);
                                msg.setDatetime(DateUtil.ISO08601ToString(sendDate));
                                msg.setMoreMsg(moreMsg);
                                msg.setJsonMsg(moreValueBean.toString());
                                msg.setMulti(true);
                                msg.setContent(content);
                                msg.setSendOk(false);
                                msg.setMsgStatus("3");
                                DBHelper.getInstance().getSQLiteDB().save(msg);
                                EventBus.getDefault().post(msg);
                            }
                        }
                    }
                });
    }

    /**
     * Registers the RECORD_AUDIO callback before the permission check, so the callback already
     * exists when getRecordAudioCheck runs. When executed, it sends the clip only if the file
     * exists, with its length carried as voiceTime.
     */
    @Override
    public void sendVoice(final File audioFile, final int timeLength) {
        CallbackManager.getInstance().addCallback(CallbackType.RECORD_AUDIO, new IGlobalCallback<CallbackType>() {
            @Override
            public void executeCallback(@NonNull CallbackType args) {
                if (audioFile != null) {
                    sendFile(audioFile, MessageType.MESSAGE_TYPE_VOICE.value(), String.valueOf(timeLength), null);
                }
            }
        });

        getRecordAudioCheck();
    }

    /**
     * Handles the more-functions panel. Both image options go through startCameraWithCheck and
     * differ only in the inherited TakePhoneOrPickPhoto flag set just before the call. The record
     * option opens GroupCalendarFragment for this chat user; voice shows a not-available toast.
     */
    @Override
    public void functionClick(KeyBoardMoreFunType funType) {
        switch (funType) {
            case FUN_TYPE_IMAGE: {
                TakePhoneOrPickPhoto = false;
                startCameraWithCheck();
                break;
            }
            case FUN_TYPE_TAKE_PHOTO: {
                TakePhoneOrPickPhoto = true;
                startCameraWithCheck();
                break;
            }
            case FUN_TYPE_RECORD: {
                final app.chat.ui.GroupCalendarFragment f = new app.chat.ui.GroupCalendarFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("ChatUser", mChatUser);
                f.setArguments(bundle);
                start(f);
                break;
            }
            case FUN_TYPE_VOICE: {
                ToastUtils.showShort(getContext(), getResources().getString(R.string.no_open));
                break;
            }

            default:
                break;
        }

    }


    /**
     * 跳转到通话界面
     */
    public void getGroupListTestPhone() {
        // Opens the LinPhone call screen only for members of one fixed group in the cached group
        // image data. It finds the first group with that name and starts the activity if the
        // current employee number is in its list, ignoring case. No cache, an empty list, a
        // missing group or a non-member all do nothing.
        String groupImageData = DallasPreference.getGROUPIMAGEDATA();
        if (!TextUtils.isEmpty(groupImageData)) {
            List<GroupImageDataBean> mGroupImageDataBeanList = JSONObject.parseArray(groupImageData, GroupImageDataBean.class);
            if (mGroupImageDataBeanList == null || mGroupImageDataBeanList.size() == 0) {
                return;
            }
            for (int i = 0; i < mGroupImageDataBeanList.size(); i++) {
                Log.d("yyyyyy", "smack===" + mGroupImageDataBeanList.get(i).getName());
                if ("移动技术发展部".equals(mGroupImageDataBeanList.get(i).getName())) {
                    for (int j = 0; j < mGroupImageDataBeanList.get(i).getList().size(); j++) {
                        if (mGroupImageDataBeanList.get(i).getList().get(j).getEmpNo().equalsIgnoreCase(DallasPreference.getEmpNo())) {
                            getActivity().startActivity(new Intent(getActivity(), LinPhoneActivity.class));
                            return;
                        }
                    }
                    // Stops after the first group with that name, whether or not the employee was
                    // found in it.
                    return;
                }
            }
        }
    }

    /**
     * Looks the room up again, as send does. The toast is posted to the UI thread because this
     * method is also reached from the crop and record callbacks.
     */
    public void sendFile(final File files, final int messageType, final String timeLength, Uri attachment) {
        if (mChat != null) {
            checkTransferStatus(files, messageType, timeLength, true, attachment);
        } else {
            mChat = SmackManager.getInstance().getMultiChat(mChatUser.getChatJid());
            if (mChat != null) {
                checkTransferStatus(files, messageType, timeLength, true, attachment);
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "断开连接", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Images first get a placeholder row with status "1" and the local path in picPath. It is
     * saved and posted so the bubble appears at once, and a worker thread then watermarks,
     * compresses and uploads the picture from the Uri. Voice files are compressed and
     * Base64-encoded here and uploaded after one second, with no placeholder row.
     */
    private void checkTransferStatus(final File file, final int messageType, final String timeLength, boolean flag, Uri attachment) {
        if (messageType == MessageType.MESSAGE_TYPE_IMAGE.value()) {
            try {
                final ChatMessage msg = new ChatMessage(messageType, true);
                final String sendDate_s = DateUtil.getISO8601Timestamp();
                // Placeholder content until multiSendPic replaces it with the saved file name.
                msg.setContent("1111");
                msg.setFriendNickname(mChatUser.getFriendNickname());
                msg.setFriendUsername(mChatUser.getFriendUsername());
                msg.setMeUsername(mChatUser.getMeUsername());
                msg.setMeNickname(mChatUser.getMeNickname());
                msg.setmSendTime(sendDate_s);
                msg.setDatetime(DateUtil.ISO08601ToString(sendDate_s));
                msg.setMoreMsg(moreMsg);
                msg.setJsonMsg(moreValueBean.toString());
                msg.setRead(true);
                msg.setVoiceTime(timeLength);
                msg.setMulti(true);
                msg.setSendOk(true);
                msg.setMsgStatus("1");
                // The local path lets the bubble show the picture before any upload has finished.
                msg.setPicPath(FileUtil.getRealFilePath(context, attachment));
                DBHelper.getInstance().getSQLiteDB().save(msg);
                EventBus.getDefault().post(msg);
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            multiSendPic(attachment, messageType, msg, timeLength, sendDate_s);
                        } catch (IOException e) {
                            // The picture could not be read from the Uri, so the placeholder row
                            // is marked failed and posted.
                            e.printStackTrace();
                            ChatMessage msg1 = DBQueryHelper.queryChatMessage(msg);
                            msg1.setSendOk(false);
                            msg1.setMsgStatus("3");
                            DBHelper.getInstance().getSQLiteDB().update(msg1);
                            EventBus.getDefault().post(msg1);
                        }
                    }
                }).start();
            } catch (Exception e) {

            }
        } else {
            // Voice path: this msg is never saved. Its content, the recording's absolute path, is
            // what saveFailedVoice stores if the upload fails.
            File photo = FileUtil.compressFileTo200k(file, messageType);

            final String fileContent = Base64Util.fileToBase64(photo.getAbsolutePath());
            FileUtil.savepic(photo, mChatUser.getFriendUsername(), DateUtil.formatDatetimeMS(new Date()));
            final String fileName = file.getName();
            final ChatMessage msg = new ChatMessage(messageType, true);
            msg.setContent(file.getAbsolutePath());
            final String sendDate_s = DateUtil.getISO8601Timestamp();
            // new Handler() uses the calling thread's Looper, so this branch must run on a thread
            // that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    uploadImgs(fileName + "," + fileContent, messageType, timeLength, msg, sendDate_s);
                }
            }, 1000);
        }
    }

    /**
     * Runs on the worker thread. It decodes the picture, stamps it with "empNo yyyyMMddHHmmss"
     * from the current time, compresses and Base64-encodes it, and saves a copy. The placeholder
     * row is then pointed at the saved name before the upload is scheduled.
     */
    private void multiSendPic(Uri attachment, int messageType, ChatMessage msg, String timeLength, String sendDate_s) throws IOException {
        Bitmap mBitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), attachment);
        String gText = DallasPreference.getEmpNo() + " " + DateUtil.getCurrentTime("yyyyMMddHHmmss");
        File file = PictureWatermarkUtil.getMarkTextFile(context, mBitmap, gText);
        // A detached fragment stops here, before the upload.
        if (file.getAbsolutePath() == null || getContext() == null) {
            return;
        }
        File photo = FileUtil.compressFileTo200k(file, messageType);
        final String fileName = file.getName();
        String fileContent = Base64Util.fileToBase64(photo.getAbsolutePath());
        String savedName = FileUtil.savepic(photo, mChatUser.getFriendUsername(), DateUtil.formatDatetimeMS(new Date()));
        // Re-reads the stored placeholder so the update changes that row. The row is updated but
        // not posted, so the bubble changes only when the upload result arrives.
        final ChatMessage msgTem = DBQueryHelper.queryChatMessage(msg);
        if (messageType == MessageType.MESSAGE_TYPE_IMAGE.value()) {
            // The saved name later lets againMessageFile read the file back from the image cache
            // directory.
            msgTem.setContent(savedName);
            msgTem.setPicBase(savedName);
            msgTem.setPicCompress(savedName);
            msgTem.setPicCompressBase(savedName);
            msgTem.setFilePath(fileName);
            msgTem.setPicPath("");
            DBHelper.getInstance().getSQLiteDB().update(msgTem);
        }
        // The main Looper is named explicitly because this worker thread has none; the upload
        // starts one second later on the main thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            public void run() {
                uploadImgs(fileName + "," + fileContent, messageType, timeLength, msgTem, sendDate_s);
            }
        }, 1000);

    }

    /**
     * Uploads "fileName,base64" and then sends the returned URLs over the chat. Images reuse
     * msgTem and are marked failed (status "3") on every error path. Voice has no placeholder, so
     * a failed voice upload or send saves a new failed row.
     */
    private void uploadImgs(String img, final int messageType, final String timeLength, final ChatMessage msgTem, final String sendDate_s) {
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("UserId", DallasPreference.getEmpNo());
        // IsCompress is "Y" for images and "N" for voice, and img carries the "fileName,base64"
        // payload.
        params.put("IsCompress", (messageType == MessageType.MESSAGE_TYPE_IMAGE.value()) ? "Y" : "N");
        params.put("Func", "聊天业务-AppMessegeAddressBook-UploadImgs");

        RestClient.builder()
                .params(params)
                .apiid("ffff-1599184856709-10195227226-0237")
                .img(img)
                .isEncryption(true)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // The upload reply uses its own decode routine. The literal "bad_base_64"
                        // is treated as a rejected payload.
                        String result = AES256Cipher.AES_Decode_Post_Default_Key_pic(response);
                        if ("bad_base_64".equalsIgnoreCase(result)) {
                            Toast.makeText(getProxyActivity(), "error", Toast.LENGTH_SHORT).show();
                            if (messageType == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                                ChatMessage msg = DBQueryHelper.queryChatMessage(msgTem);
                                msg.setSendOk(false);
                                msg.setMsgStatus("3");
                                DBHelper.getInstance().getSQLiteDB().update(msg);
                                EventBus.getDefault().post(msg);
                            } else {
                                saveFailedVoice(msgTem.getContent(), messageType, timeLength, sendDate_s);
                            }
                        } else {
                            Log.d("yyyyyy", "smack===UploadImgs======json====" + result);
                            JSONObject jobj = JSONObject.parseObject(result);
                            if (jobj != null) {
                                String isok = jobj.getString("IsOK");
                                String msg = jobj.getString("Msg");
                                // Imgs and ImgsCompress become list entries 0 and 1: the full URL
                                // and the compressed URL.
                                final String imgs = jobj.getString("Imgs");
                                final String imgCompress = jobj.getString("ImgsCompress");
                                final List<String> list = new ArrayList<>();
                                list.add(imgs);
                                list.add(imgCompress);
                                if ("1".equals(isok)) {
                                    // Before sending, the compressed URL is downloaded on an io
                                    // thread to check that it yields a bitmap. The result is
                                    // handled on the main thread.
                                    Observable.create(new Observable.OnSubscribe<Bitmap>() {
                                        @Override
                                        public void call(Subscriber<? super Bitmap> subscriber) {
                                            LogUtils.e("smack===UploadImgs=====1");
                                            Bitmap bitmap = null;
                                            // 图片为空时重试，最多 10 次；出现异常则不再重试
                                            for (int i = 0; i < 10; i++) {
                                                try {
                                                    LogUtils.e("smack===UploadImgs=====2----" + i);
                                                    URL url = new URL(imgCompress);
                                                    InputStream is = url.openStream();
                                                    bitmap = BitmapFactory.decodeStream(is);
                                                    is.close();
                                                    if (bitmap != null) {
                                                        break;
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    break;
                                                }
                                            }
                                            subscriber.onNext(bitmap);
                                            subscriber.onCompleted();

                                        }
                                    }).subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Action1<Bitmap>() {
                                                @Override
                                                public void call(Bitmap bitmap) {
                                                    LogUtils.e("smack===UploadImgs=====3");
                                                    // Only images fail on a null download. The URLs are
                                                    // still stored, so againMessageFile later sees an
                                                    // http picCompress and resends without uploading
                                                    // again. Voice ignores the download result and is
                                                    // sent anyway.
                                                    if (bitmap == null && messageType == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                                                        LogUtils.e("smack===UploadImgs=====4");
                                                        ChatMessage msg = DBQueryHelper.queryChatMessage(msgTem);
                                                        msg.setContent(list.get(0));
                                                        msg.setPicCompress(list.get(1));
                                                        msg.setSendOk(false);
                                                        msg.setMsgStatus("3");
                                                        DBHelper.getInstance().getSQLiteDB().update(msg);
                                                        EventBus.getDefault().post(msg);
                                                    } else {
                                                        LogUtils.e("smack===UploadImgs=====5");
                                                        try {
                                                            if (messageType == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                                                                // Sent as type "2" with both URLs and the
                                                                // placeholder's send time, so the row already on
                                                                // screen becomes sent.
                                                                SmackExt.sendMessage(mChat, getResources().getString(R.string.chat_picture), "2",
                                                                        moreMsg, list.get(0), list.get(1), null, null, sendDate_s, moreValueBean.toString());
                                                                ChatMessage msg = DBQueryHelper.queryChatMessage(msgTem);
                                                                msg.setContent(list.get(0));
                                                                msg.setPicCompress(list.get(1));
                                                                msg.setSendOk(true);
                                                                msg.setMsgStatus("2");
                                                                DBHelper.getInstance().getSQLiteDB().update(msg);
                                                                EventBus.getDefault().post(msg);
                                                            } else if (messageType == MessageType.MESSAGE_TYPE_VOICE.value()) {
                                                                // Voice goes out as type "3" with its length and
                                                                // URL. Only now is a voice row saved and posted.
                                                                SmackExt.sendMessage(mChat, getResources().getString(R.string.chat_voice), "3", moreMsg, null, timeLength, list.get(0), sendDate_s, moreValueBean.toString());
                                                                ChatMessage msg = new ChatMessage(messageType, true);
                                                                msg.setFriendNickname(mChatUser.getFriendNickname());
                                                                msg.setFriendUsername(mChatUser.getFriendUsername());
                                                                msg.setMeUsername(mChatUser.getMeUsername());
                                                                msg.setMeNickname(mChatUser.getMeNickname());
                                                                msg.setmSendTime(sendDate_s);
                                                                msg.setDatetime(DateUtil.ISO08601ToString(sendDate_s));
                                                                msg.setContent(list.get(0));
                                                                msg.setMoreMsg(moreMsg);
                                                                msg.setJsonMsg(moreValueBean.toString());
                                                                msg.setRead(true);
                                                                msg.setVoiceTime(timeLength);
                                                                msg.setMulti(true);
                                                                DBHelper.getInstance().getSQLiteDB().save(msg);
                                                                EventBus.getDefault().post(msg);
                                                            }

                                                        } catch (Exception e) {
                                                            LogUtils.e(getClass(), "send message failure");
                                                            // A send that throws after a good upload fails the
                                                            // image row. For voice it saves a failed row holding
                                                            // the uploaded URL rather than the recording path.
                                                            if (messageType == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                                                                ChatMessage msg = DBQueryHelper.queryChatMessage(msgTem);
                                                                msg.setSendOk(false);
                                                                msg.setMsgStatus("3");
                                                                DBHelper.getInstance().getSQLiteDB().update(msg);
                                                                EventBus.getDefault().post(msg);
                                                            } else {
                                                                saveFailedVoice(list.get(0), messageType, timeLength, sendDate_s);
                                                            }
                                                        }
                                                    }
                                                }
                                            });
                                } else {
                                    // Any IsOK other than "1" shows the server's Msg and fails the
                                    // attempt, the same way as the other error paths.
                                    Toast.makeText(getProxyActivity(), "" + msg, Toast.LENGTH_SHORT).show();
                                    if (messageType == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                                        ChatMessage msg2 = DBQueryHelper.queryChatMessage(msgTem);
                                        msg2.setSendOk(false);
                                        msg2.setMsgStatus("3");
                                        DBHelper.getInstance().getSQLiteDB().update(msg2);
                                        EventBus.getDefault().post(msg2);
                                    } else {
                                        saveFailedVoice(msgTem.getContent(), messageType, timeLength, sendDate_s);
                                    }
                                }
                            } else {
                                // A reply that parses to no JSON object is reported as a network
                                // error.
                                Toast.makeText(getProxyActivity(), "网络异常", Toast.LENGTH_SHORT).show();
                                if (messageType == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                                    ChatMessage msg = DBQueryHelper.queryChatMessage(msgTem);
                                    msg.setSendOk(false);
                                    msg.setMsgStatus("3");
                                    DBHelper.getInstance().getSQLiteDB().update(msg);
                                    EventBus.getDefault().post(msg);
                                } else {
                                    saveFailedVoice(msgTem.getContent(), messageType, timeLength, sendDate_s);
                                }
                            }
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // Transport failures and server errors end the attempt exactly as a
                        // rejected payload does.
                        if (messageType == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                            ChatMessage msg = DBQueryHelper.queryChatMessage(msgTem);
                            msg.setSendOk(false);
                            msg.setMsgStatus("3");
                            DBHelper.getInstance().getSQLiteDB().update(msg);
                            EventBus.getDefault().post(msg);
                        } else {
                            saveFailedVoice(msgTem.getContent(), messageType, timeLength, sendDate_s);
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String errorMsg) {
                        if (messageType == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                            ChatMessage msg = DBQueryHelper.queryChatMessage(msgTem);
                            msg.setSendOk(false);
                            msg.setMsgStatus("3");
                            DBHelper.getInstance().getSQLiteDB().update(msg);
                            EventBus.getDefault().post(msg);
                        } else {
                            saveFailedVoice(msgTem.getContent(), messageType, timeLength, sendDate_s);
                        }
                    }
                })
                .build()
                .post();
    }

    // A voice clip that fails to upload or to send is kept as a failed voice row of the group,
    // holding its recording or its uploaded file; no voice row exists before the send.
    private void saveFailedVoice(String content, int messageType, String timeLength, String sendDate_s) {
        // The row is marked read and failed with status "3", like the failed image rows, and keeps
        // the attempted send time.
        ChatMessage msg = new ChatMessage(messageType, true);
        msg.setFriendNickname(mChatUser.getFriendNickname());
        msg.setFriendUsername(mChatUser.getFriendUsername());
        msg.setMeUsername(mChatUser.getMeUsername());
        msg.setMeNickname(mChatUser.getMeNickname());
        msg.setmSendTime(sendDate_s);
        msg.setDatetime(DateUtil.ISO08601ToString(sendDate_s));
        msg.setContent(content);
        msg.setMoreMsg(moreMsg);
        msg.setJsonMsg(moreValueBean.toString());
        msg.setRead(true);
        msg.setSendOk(false);
        msg.setMsgStatus("3");
        msg.setVoiceTime(timeLength);
        msg.setMulti(true);
        DBHelper.getInstance().getSQLiteDB().save(msg);
        EventBus.getDefault().post(msg);
    }

    //再次发送图片
    public void againMessageFile(boolean isResend, final ChatMessage msg) {
        // An http picCompress holds URLs from an earlier upload. In that case the compressed URL
        // is checked and the stored URLs are sent again. Otherwise the saved file is read back
        // from the app image cache by its saved name and uploaded again under its stored file
        // name.
        if (AppUtil.isHttpUrl(msg.getPicCompress())) {
            Observable.create(new Observable.OnSubscribe<Bitmap>() {
                @Override
                public void call(Subscriber<? super Bitmap> subscriber) {
                    Bitmap bitmap = null;
                    // 图片为空时重试，最多 10 次；出现异常则不再重试
                    for (int i = 0; i < 10; i++) {
                        try {
                            LogUtils.e("smack===UploadImgs=====2----" + i);
                            URL url = new URL(msg.getPicCompress());
                            InputStream is = url.openStream();
                            bitmap = BitmapFactory.decodeStream(is);
                            is.close();
                            if (bitmap != null) {
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                    subscriber.onNext(bitmap);
                    subscriber.onCompleted();

                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Bitmap>() {
                        @Override
                        public void call(Bitmap bitmap) {
                            // Still no bitmap from the URL: the row stays failed and is posted
                            // again.
                            if (bitmap == null) {
                                ChatMessage msgTem = DBQueryHelper.queryChatMessage(msg);
                                msgTem.setSendOk(false);
                                msgTem.setMsgStatus("3");
                                DBHelper.getInstance().getSQLiteDB().update(msgTem);
                                EventBus.getDefault().post(msgTem);
                            } else {
                                try {
                                    String sendDate = DateUtil.getISO8601Timestamp();
                                    // Unlike the other resends, this one uses a new timestamp
                                    // instead of the original send time.
                                    SmackExt.sendMessage(mChat, getResources().getString(R.string.chat_picture), "2", moreMsg, msg.getContent(), msg.getPicCompress(), null, null, sendDate, moreValueBean.toString());
                                    // On success the existing row becomes sent; the send time
                                    // stored in the row is not changed here.
                                    ChatMessage msgTem = DBQueryHelper.queryChatMessage(msg);
                                    msgTem.setSendOk(true);
                                    msgTem.setMsgStatus("2");
                                    DBHelper.getInstance().getSQLiteDB().update(msgTem);
                                    EventBus.getDefault().post(msgTem);
                                } catch (Exception e) {
                                    LogUtils.e(getClass(), "send message failure");
                                    ChatMessage msgTem = DBQueryHelper.queryChatMessage(msg);
                                    msgTem.setSendOk(false);
                                    msgTem.setMsgStatus("3");
                                    DBHelper.getInstance().getSQLiteDB().update(msgTem);
                                    EventBus.getDefault().post(msgTem);
                                }
                            }
                        }
                    });
        } else {
            // fileName is the watermarked file's name, which multiSendPic stored in filePath.
            // content is the saved name under the image cache directory.
            final String fileName = msg.getFilePath();
            String fileContent = Base64Util.fileToBase64(FileUtil.getAppImageCacheDir() + msg.getContent());
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // A fresh timestamp is passed, so after a successful upload the message goes
                    // out with the new time.
                    uploadImgs(fileName + "," + fileContent, MessageType.MESSAGE_TYPE_IMAGE.value(), null, msg, DateUtil.getISO8601Timestamp());
                }
            }, 1000);
        }
    }

    //再次发送图片
    public void againMessageFileBack(ChatMessage msg) {
        // Sends stored picture URLs again with the row's type and original send time, then marks
        // the row sent. If the send throws, the row and its view stay as they were.
        try {
            SmackExt.sendMessage(mChat, getResources().getString(R.string.chat_picture), Integer.toString(msg.getMessageType()), moreMsg, msg.getContent(),
                    msg.getPicCompress(), null, null, msg.getmSendTime(), moreValueBean.toString());
            ChatMessage msgTem = DBQueryHelper.queryChatMessage(msg);
            msgTem.setSendOk(true);
            msgTem.setMsgStatus("2");
            msgTem.setMessageType(msg.getMessageType());
            DBHelper.getInstance().getSQLiteDB().update(msgTem);
            EventBus.getDefault().post(msgTem);
        } catch (Exception e) {
        }
    }

    //再次发送语音
    public void againMessageVoice(boolean isResend, ChatMessage msg) {
        // Sends a voice row again from its stored URL, length, type and original send time. The
        // row becomes status "2", or "3" if the send throws.
        try {
            SmackExt.sendMessage(mChat, getResources().getString(R.string.chat_voice), Integer.toString(msg.getMessageType()), moreMsg, null,
                    msg.getVoiceTime(), msg.getContent(), msg.getmSendTime(), moreValueBean.toString());
            ChatMessage msgTem = DBQueryHelper.queryChatMessage(msg);
            msgTem.setSendOk(true);
            msgTem.setMsgStatus("2");
            msgTem.setMessageType(msg.getMessageType());
            DBHelper.getInstance().getSQLiteDB().update(msgTem);
            EventBus.getDefault().post(msgTem);
        } catch (Exception e) {
            LogUtils.e(getClass(), "send message failure");
            ChatMessage msgTem = DBQueryHelper.queryChatMessage(msg);
            msgTem.setSendOk(false);
            msgTem.setMsgStatus("3");
            DBHelper.getInstance().getSQLiteDB().update(msgTem);
            EventBus.getDefault().post(msgTem);
        }
    }

    @Override
    public void onClick(View v) {
        // The share icon needs the group list. It opens the group info screen with this room's
        // name, id and count, the last member response (which may still be null) and the chat
        // user.
        int id = v.getId();
        if (id == R.id.btn_back) {
            KeyboardUtils.hideSoftInput(getActivity());
            pop();
        } else if (id == R.id.img_suspend) {

        } else if (id == R.id.img_share_content) {
            KeyboardUtils.hideSoftInput(getActivity());
            if (listBean == null || listBean.size() <= 0) {
                return;
            }
            app.chat.ui.GroupChatFragment groupChatFragment = new app.chat.ui.GroupChatFragment(frg);
            Bundle bundle = new Bundle();
            for (int i = 0; i < listBean.size(); i++) {
                // The bundle stays without room name, id and count when no list entry matches this
                // group.
                if (listBean.get(i).getName().equals(mChatUser.getFriendUsername())) {
                    bundle.putString("roomName", listBean.get(i).getName());
                    bundle.putString("roomId", listBean.get(i).getRoomid());
                    bundle.putString("count", listBean.get(i).getMemberCount());
                    break;
                }
            }
            bundle.putSerializable("groupChatBean", groupChatBean);
            bundle.putParcelable("ChatUser", mChatUser);
            groupChatFragment.setArguments(bundle);
            start(groupChatFragment);
        }
    }

    /**
     * Fetches the room's members, grouped in sublists, and flattens every sublist into pList.
     * pList is emptied as soon as a reply arrives, so a reply whose IsOK is not "1" leaves it
     * empty; failures and errors keep the previous list.
     */
    private void loadGroupImageData(String roomId) {
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("Func", "聊天业务-AppRoomGroup-getRoomGroupMembers");
        params.put("EmpNo", DallasPreference.getEmpNo());
        params.put("RoomId", roomId);

        RestClient.builder()
                .params(params)
                .apiid("ffff-1605683431554-10195227226-1263")
                .isEncryption(true)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        String json = AES256Cipher.AES_Decode_Post_Default_Key(response);
                        // groupChatBean keeps the parsed reply even when it is not OK, and the
                        // info screen receives it as it is.
                        groupChatBean = JSON.parseObject(json, GroupChatBean2.class);
                        pList.clear();
                        if (groupChatBean != null && groupChatBean.getIsOK() != null && groupChatBean.getIsOK().equals("1") && groupChatBean.getList() != null) {
                            for (int i = 0; i < groupChatBean.getList().size(); i++) {
                                if (groupChatBean.getList().get(i).getList() != null) {
                                    for (int j = 0; j < groupChatBean.getList().get(i).getList().size(); j++) {
                                        pList.add(groupChatBean.getList().get(i).getList().get(j));
                                    }
                                }
                            }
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
                .post();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeNoDisturbing(NoDisturbing noDisturbing) {
        // A do-not-disturb event with isAdd true shows the icon; any other event hides it.
        if (noDisturbing.isAdd()) {
            iv_disturb.setVisibility(View.VISIBLE);
        } else {
            iv_disturb.setVisibility(View.GONE);
        }
    }
}
