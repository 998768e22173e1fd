/*
 * Lets the user pick chats and forwards content to them over XMPP through Smack. Each send also
 * stores a local ChatMessage copy and posts it on the EventBus. onBindView reads the arguments,
 * builds the sender string and loads candidate chats into allChats. Row taps open ForwardDialog
 * for one chat, or, in multi-select mode, gather chats into selectedChats, using each row's
 * no-disturbing flag as its check mark. The dialog's send callback routes by content to the image
 * tasks, the file upload, the web-card sender, or the per-message and merge methods. Multi-select
 * sends report to onMessageSent, which counts them, sends the optional note and calls pop(), while
 * single-target paths do both themselves.
 */
package app.chat.ui;

import com.zentaria.dallas_core.smack.SmackExt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.LauncherActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaria.dallas_core.bean.MessageEvent;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatRecord;
import com.zentaria.dallas_core.bean.msgbean.MoreChatMessage;
import com.zentaria.dallas_core.bean.msgbean.NoDisturbing;
import com.zentaria.dallas_core.ui.view.RoundCornerImageView;
import com.zentaria.dallas_core.ui.view.keyboard.KeyBoardMoreFunView;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.MsgRecyclerView;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;
import com.zentaria.dallas_mo.message.bean.GroupBean;
import com.zentaria.dallas_mo.message.bean.MoreValueBean;
import com.zentaria.dallas_mo.message.bean.ShareIportalBean;
import com.zentaria.dallas_mo.message.bean.ShareWebBean;

import app.login.Listener;
import app.ui.dialog.ForwardDialog;
import app.ui.dialog.ForwardResultDialog;
import app.ui.dialog.ForwardTipsDialog;
import app.chat.service.ChatQueries;
import app.chat.service.ChatServices;
import app.util.DateUtils;
import app.config.HorizontalAnimFragment;
import app.activity.ActivityStack;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.net.callback.StringCallback;
import app.common2.AppUtils;
import app.common2.ImageFiles;
import app.util.file.FileSizeUtils;
import app.util.file.FileUtils2;
import app.image.cache.ImageMemoryCache;
import app.log.DebugLog;
import app.prefs.AppPrefs;
import app.toast.ToastUtils;
import app.chat.image.DividerDecoration;
import app.chat.paging.FixedViewHolder;
import app.chat.paging.HeaderFooterAdapter;
import app.chat.invite.XmppManager;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for picking target chats and forwarding to them. It forwards one chat message, a set of
 * selected chat messages, or content shared in from another app. isMoreMode switches between two
 * modes. In single-target mode "0", tapping a row opens the forward dialog for that chat. In
 * multi-select mode "1", up to 9 rows are collected in selectedChats before anything is sent.
 */
public class ForwardChatFragment extends HorizontalAnimFragment implements View.OnClickListener {
    /**
     * Set to this at the start of onBindView. onClick passes it to the constructors of the search,
     * friend and group picker fragments.
     */
    public ForwardChatFragment thisFragment;
    /**
     * Chat messages from the "Photos" argument. For "MORE", each message's isSelect flag decides
     * whether it is forwarded. For any other type, the entry at Position becomes singleMessage.
     * showForwardDialog loops over this list for "MORE", so the argument must be present for that
     * type.
     */
    public List<ChatMessage> photos;  // 聊天界面图片
    /**
     * Read from "Position" only when type is not "MORE". Bundle.getInt returns 0 for a missing
     * key, so a missing Position selects the first photo.
     */
    public int position;
    /**
     * Set from the "SHARE" argument in onBindView and replaced by onNewBundle. When it is
     * non-null, showForwardDialog routes by its share type and ignores photos. finishForward also
     * hands it to the result dialog, whose return button reads its package name.
     */
    public ShareIportalBean shareBean;  // 分享
    /**
     * The "TYPE" argument. Only "MORE" is checked, so null or any other value means a
     * single-message forward of singleMessage.
     */
    public String type;
    /**
     * Starts empty and is filled in onBindView. Every send method in this class passes it as the
     * sender field of the stanza and stores it as moreMsg on the local copy.
     */
    public String senderInfo = "";
    /**
     * Rows of candidate chats backed by allChats. loadContacts gives it its layout manager,
     * divider and adapter only when there is at least one chat.
     */
    public RecyclerView contactList;
    /**
     * Horizontal strip of chips for selectedChats. updateSelection and onSupportVisible show it
     * while something is selected and hide it otherwise.
     */
    public MsgRecyclerView checkedList;
    /**
     * Tapping it starts ForwardSearchFragment with the current selection and mode.
     */
    public LinearLayout searchLayout;
    /**
     * Tapping it starts ForwardSelectFriendFragment with the current selection and mode.
     */
    public LinearLayout selectChatLayout;
    /**
     * Tapping it starts ForwardGroupFragment with the current selection and mode.
     */
    public LinearLayout selectMultiLayout;
    /**
     * Registered with onClick in onBindView. Its branch there has no statements.
     */
    public LinearLayout createChatLayout;
    /**
     * The getContext() result captured in onBindView. It is used for dialogs, toasts, resources
     * and layout inflation, and getHostContext returns it.
     */
    public Context hostContext;
    /**
     * Group list parsed from AppPrefs group data, with null entries removed. It stays null when
     * nothing is stored. getDisplayName and getRoomIdByName search it by getName.
     */
    public List<GroupBean> groups;
    /**
     * moreView is both the mode switch and, in multi-select mode, the send button, and its label
     * carries the selection count. cancelView either pops the fragment or leaves multi-select
     * mode, depending on isMoreMode.
     */
    public TextView titleView, cancelView, moreView;
    /**
     * Targets picked in multi-select mode. They are handed to the search, friend and group
     * pickers, and every send path reads them when isMoreMode is "1".
     */
    public List<ChatRecord> selectedChats = new ArrayList<>();
    /**
     * The "MORE_TYPE" argument, assigned only when type is "MORE". It chooses merged or one-by-one
     * forwarding in showForwardDialog and the expected total in onMessageSent. For any other type
     * it stays null.
     */
    public String forwardMode;
    /**
     * The "FORM" argument for "MORE" forwards. In the merge previews it chooses between the
     * group-record title with a room id and the two-person title.
     */
    public String formSource;

    /**
     * Created once in onBindView and reused for every upload. Each dismiss call is guarded by
     * isShowing, so the several callbacks that close it do nothing once it is already closed.
     */
    public ProgressDialog progressDialog;
    /**
     * Messages of photos whose isSelect is set. The list is rebuilt each time the forward dialog
     * opens for a "MORE" forward.
     */
    public List<ChatMessage> selectedMessages = new ArrayList<>();
    /**
     * Holds only the English name. shareWeb sends its toString as the JSON of every web card and
     * stores the same text as JsonMsg on each copy.
     */
    public MoreValueBean moreValue = new MoreValueBean();
    /**
     * Holds "0" for single-target mode and "1" for multi-select mode. Every branch compares these
     * exact strings, so any other value matches neither mode.
     */
    public String isMoreMode = "0";

    /**
     * uiHandler calls onComplete on this field without a null check. Message 1 therefore needs a
     * host activity that implements Listener.
     */
    public Listener hostListener = null;
    /**
     * The one message sent by a single forward. For shares and for types other than "MORE", it is
     * also handed to ForwardDialog.
     */
    public ChatMessage singleMessage;

    /**
     * Wraps the allChats list itself. After a row's flag changes, a notify call on this adapter is
     * enough to redraw that row.
     */
    public ContactChatAdapter contactAdapter = null;
    /**
     * Built over selectedChats in onBindView. updateSelection adds chips through its addItem, but
     * removes entries from selectedChats directly and then notifies this adapter.
     */
    public SelectedChatAdapter selectedAdapter;  // 已选择联系人列表



    /**
     * 聊天List列表
     */
    public List<ChatRecord> allChats = new ArrayList<>();
    /**
     * 头像的显示选项
     */
    public RequestOptions imageOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20));
    /**
     * Counts per-target sends finished in multi-select mode. onMessageSent compares it with the
     * expected total and resets it to 0 when the batch is complete.
     */
    public int sentCount = 0;
    /**
     * Starts false, so the first call of onSupportVisible only sets it. Later calls resync the check marks from
     * selectedChats.
     */
    public boolean resumed = false;
    /**
     * Static, so one value is shared by every instance. The uiHandler checks it before showing the
     * file-share toast.
     */
    public static boolean isForwarding = false;

    /**
     * Android recreates fragments through a public no-argument constructor, so every input is read
     * from the arguments bundle in onBindView, not taken here.
     */
    public ForwardChatFragment() {
    }

    /**
     * Static accessor that reads the field at call time, so it returns null before onBindView has
     * run.
     */
    public static Context getHostContext(ForwardChatFragment fragment) {
        return fragment.hostContext;
    }

    /**
     * Returns the selectedChats list object itself, not a copy. Changes made through it therefore
     * change this fragment's selection and what the send paths read.
     */
    public static List<ChatRecord> getSelectedChatsOf(ForwardChatFragment fragment) {
        return fragment.selectedChats;
    }

    /**
     * Reads isMoreMode at call time, so it reflects switches made by the cancel and more buttons.
     */
    public static String getIsMoreMode(ForwardChatFragment fragment) {
        return fragment.isMoreMode;
    }

    /**
     * Returns the single dialog created in onBindView, so dismissing it through this accessor
     * hides the same dialog the send paths show. It is null before onBindView.
     */
    public static ProgressDialog getProgressDialog(ForwardChatFragment fragment) {
        return fragment.progressDialog;
    }

    /**
     * Returns "" until onBindView builds the four-field sender string.
     */
    public static String getSenderInfo(ForwardChatFragment fragment) {
        return fragment.senderInfo;
    }

    /**
     * Static bridge that passes every argument unchanged to uploadAndSendFile. That method posts
     * the upload and gives a NoticeListener the target, type, file name, path and note.
     */
    public static void uploadAndSend(ForwardChatFragment fragment, ChatRecord record, String sender, int messageType,
                                     String filePath, String fileName, String entry) {
        fragment.uploadAndSendFile(record, sender, messageType, filePath, fileName, entry);
    }

    /**
     * Static bridge to finishForward. Both buttons of the result dialog clear the share prefs and
     * pop this fragment.
     */
    public static void finishSendStatic(ForwardChatFragment fragment) {
        fragment.finishForward();
    }




    /**
     * hostListener is set only when the host activity implements Listener; otherwise it keeps its
     * null start value.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The instanceof check keeps a host that does not implement Listener from failing here.
        // The cost is that hostListener stays null for such a host.
        if (activity instanceof Listener) {
            hostListener = (Listener) activity;
        }
    }

    /**
     * Runs when an existing instance receives a new bundle. Only shareBean is replaced, so photos,
     * type, singleMessage, the mode and the selection keep their current values.
     */
    @Override
    public void onNewBundle(Bundle b) {
        super.onNewBundle(b);
        // A bundle without "SHARE" sets shareBean to null, since getSerializable returns null for
        // a missing key.
        shareBean = (ShareIportalBean) b.getSerializable("SHARE");
        DebugLog.logDebugDefault("分享--ForwardImageFragment------onNewBundle------"+shareBean);
    }

    @Override
    public void onResume() {
        // Runs on every resume. The share-content check below is what keeps it from starting the
        // countdown each time.
        super.onResume();
        // The pending share content is cleared before the countdown starts, so a later call does
        // not start it again for the same content.
        if(!TextUtils.isEmpty(AppPrefs.getIportalShareContent())){
            AppPrefs.setShareContent("");
            startCountdown();
        }
    }

    /**
     * The first call only flips resumed. Later calls act only in multi-select mode. They rebuild
     * every row's checked flag from selectedChats by friend username, so rows match selections
     * changed while a picker fragment was shown.
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // resumed is false only on the very first visibility, so the resync below runs only when
        // the screen becomes visible again after another fragment covered it.
        if(resumed){
            if(TextUtils.equals(isMoreMode,"1")){
                // On this screen the no-disturbing flag of each ChatRecord serves as the row's
                // checked state. It is cleared first and set again only when a selected chat has
                // the same friend username.
                for (int i = 0; i < allChats.size(); i++) {
                    // The flag is cleared before any comparison. A row that no longer matches any
                    // selected chat is therefore left unchecked, even if it was checked before the
                    // picker changed the selection.
                    allChats.get(i).setNoDisturbing(false);
                    if(selectedChats.size() > 0){
                        for (int j = 0; j < selectedChats.size(); j++) {
                            // getFriendUsername is called on every row, so rows need a non-null
                            // username here. String.equals is case-sensitive, so "Ab" and "ab" are
                            // treated as different chats.
                            if(allChats.get(i).getFriendUsername().equals(selectedChats.get(j).getFriendUsername())){
                                allChats.get(i).setNoDisturbing(true);
                                // Only the matched row is redrawn here. break stops at the first
                                // selected chat with that username, so a duplicate in
                                // selectedChats redraws the row once.
                                contactAdapter.notifyItemChanged(i);
                                break;
                            }else{
                                if(j == selectedChats.size() - 1){
                                    if(allChats.get(i).isNoDisturbing()){
                                        allChats.get(i).setNoDisturbing(false);
                                        contactAdapter.notifyItemChanged(i);
                                    }
                                }
                            }
                        }
                    }else{
                        // With nothing selected, every row index is still passed to
                        // contactAdapter.m, with its flag now false.
                        contactAdapter.notifyItemChanged(i);
                    }
                }
                // The strip of selected chips is shown and the button label carries the count only
                // while something is selected. For example, three picks give the group_setting_03
                // text followed by "(3)".
                if(TextUtils.equals(isMoreMode,"1") && selectedChats.size() > 0){
                    // The strip becomes visible here as well as in updateSelection, because a
                    // picker can add the first selection while this screen is hidden.
                    checkedList.setVisibility(View.VISIBLE);
                    moreView.setText(getResources().getString(R.string.group_setting_03) + "(" + selectedChats.size() + ")");
                }else{
                    moreView.setText(getResources().getString(R.string.group_setting_03));
                    checkedList.setVisibility(View.GONE);
                }
                // The chip strip is redrawn in full, since selectedChats can differ at any
                // position from what the strip last showed.
                selectedAdapter.notifyDataSetChanged();
            }else{
                // In single-target mode no check marks are shown, so there is nothing to resync.
                return;
            }
        }else{
            // Only this flag is set on the first call. The rows at that point come straight from
            // loadContacts with no selection to reflect.
            resumed = true;
        }
    }

    /**
     * Each run lowers countdown by one. While countdown is still 1 or more, the task posts itself
     * again after 1000 ms. Once it drops below 1, it removes its callbacks and sends message 1 to
     * uiHandler.
     */
    public Runnable countdownTask   = new Runnable() {
        @Override
        public void run() {
            // The decrement comes before the check. With countdown set to 1, the first run reaches
            // 0 and sends the message in that same run.
            --countdown;
            if (countdown < 1) {
                // If startCountdown posted the task twice, the first run to reach zero drops the
                // other queued copy, so message 1 goes out once per countdown.
                uiHandler.removeCallbacks(countdownTask );
                uiHandler.sendMessage(uiHandler.obtainMessage(1));
            } else {
                // The task reposts itself instead of using a timer. Every tick therefore runs on
                // uiHandler's thread, about one second after the one before.
                uiHandler.postDelayed(this,1000);
            }

        }
    };

    /**
     * This is only the start value, because startCountdown overwrites it before posting.
     */
    public int countdown = 4;// 单位秒

    public void startCountdown(){
        // Starting at 1 means the first run, about 1000 ms later, takes it to 0 and sends message
        // 1 straight away. A start of 4 would need four runs, about 4 s.
        countdown = 1;
        // Posted through uiHandler, so both the tick and message 1 are handled on the thread whose
        // Looper uiHandler uses.
        uiHandler.postDelayed(countdownTask,1000);
    }

    // 倒计时结束后通知宿主，分享文件时提示并关闭页面
    @SuppressLint("HandlerLeak")
    public  Handler uiHandler = new Handler() {
        // The no-argument Handler constructor binds to the Looper of the thread that constructs
        // the fragment. countdownTask and message 1 are both processed there.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 1 is handled. Any other message does nothing after the superclass call.
            if (msg.what == 1) {
                hostListener.onComplete();
                // countdown is already below 1 when message 1 arrives. This sets it to 0
                // regardless of how far below 1 it went.
                countdown = 0;
                // The file-share toast and the pop() call happen only when
                // KeyBoardMoreFunView.hideFileItem is false and isForwarding is set.
                if(!KeyBoardMoreFunView.hideFileItem){
                    if(isForwarding){
                        // The toast text comes from hostContext's resources, so hostContext must
                        // be set, which onBindView does.
                        Toast.makeText(hostContext,hostContext.getResources().getString(R.string.share_file_0),Toast.LENGTH_SHORT).show();
                        pop();
                    }
                }
            }
        }
    };

    @Override
    public Object setLayout() {
        // Returns the layout whose views onBindView looks up by id.
        return R.layout.fragment_forward_image;
    }

    @Override
    public void onBindView(Bundle b, View r) {
        // Set before anything else so that the picker fragments started from onClick receive this
        // instance.
        thisFragment = this;
        // getContext() is captured once here. Later code uses hostContext even inside callbacks
        // that run after the fragment leaves.
        hostContext = getContext();
        // Arguments come in three parts. "Photos" is the chat message list, "SHARE" is an optional
        // share payload, and "TYPE" selects the forward kind. "MORE" forwards the selected
        // messages and also reads "MORE_TYPE" and "FORM". Any other type forwards the single
        // message at "Position".
        photos = (List<ChatMessage>) getArguments().getSerializable("Photos");
        shareBean = (ShareIportalBean) getArguments().getSerializable("SHARE");
        // A missing "TYPE" gives null, which takes the single-message branch below.
        type = getArguments().getString("TYPE");
        if ("MORE".equals(type)) {
            // forwardMode is read only here, so for every other type it keeps its default of null.
            forwardMode = getArguments().getString("MORE_TYPE");
            // formSource is read only for "MORE". Both merge methods compare it with "MultiChat"
            // and "Chat".
            formSource = getArguments().getString("FORM");
        } else {
            // A missing "Position" reads as 0 through getInt's default value.
            position = getArguments().getInt("Position");
            // 从收到的消息列表里面获取消息
            if(photos != null && photos.size() > 0){
                // singleMessage is taken only when Position lies within 0 to size - 1. Otherwise,
                // or when photos is null or empty, it stays null.
                for (int i = 0; i < photos.size(); i++) {
                    // The loop visits every index but matches only position. For example, with 5
                    // photos and Position 2, singleMessage becomes photos.get(2).
                    if( i == position){
                        singleMessage = photos.get(i);
                    }
                }
            }
        }
        if(shareBean != null){
            DebugLog.logErrorDefault("smack========authorizeLogin==55555555555555==" + shareBean.getType());
        }


        // Shown by the image and file send paths and dismissed by the upload callbacks.
        progressDialog = new ProgressDialog(hostContext);
        String groupInfo = AppPrefs.getGroupData();
        // An empty or null group string skips parsing, so groups keeps its null default.
        if(!TextUtils.isEmpty(groupInfo)){
            // fastjson maps each array element to a GroupBean. The list it returns is then changed
            // in place by the next statement.
            groups = com.alibaba.fastjson.JSON.parseArray(groupInfo, GroupBean.class);
            // Null entries are removed so that getDisplayName and getRoomIdByName can call getName
            // on every element. When no group data is stored, groups stays null.
            groups.removeAll(Collections.singleton(null));
        }
        // 员工工号，员工中文名，职务ID,固定app
        String roleId;
        // A fixed role id is used when none is stored in AppPrefs.
        if(!TextUtils.isEmpty(AppPrefs.getRoleId())){
            // getRoleId is read twice: once for the emptiness check and once for the value.
            roleId = AppPrefs.getRoleId();
        }else{
            roleId = "30567";
        }
        // senderInfo has four comma-separated fields: employee number, employee name, role id and
        // "app". The merge preview reads index 1 of this layout as the sender name. For example,
        // "A,B,R,app" splits into four fields and gives the name "B".
        senderInfo = AppPrefs.getEmpNo() + "," + AppPrefs.getEmpName() +"," + roleId + ",app";
        // moreValue gets only the English name, and shareWeb sends and stores its toString for
        // every card.
        moreValue.setEnname(AppPrefs.getEnName());
        // findView is called after the layout is in place, so each id must exist in
        // fragment_forward_image.
        titleView = findView(R.id.title);
        Button btnBack = findView(R.id.btn_back);
        // Back goes through onClick, which clears the three share prefs before calling pop().
        btnBack.setOnClickListener(this);
        cancelView = findView(R.id.tv_cancel);
        moreView = findView(R.id.tv_more);
        contactList = findView(R.id.recycler_item);
        searchLayout = findView(R.id.ly_search);
        selectChatLayout = findView(R.id.ll_select_chat);
        selectMultiLayout = findView(R.id.ll_select_multi);
        checkedList = findView(R.id.recycler_checked);
        createChatLayout = findView(R.id.ll_create_chat);
        // createChatLayout, cancel, more and the three picker rows all route to onClick, which
        // branches by view id.
        createChatLayout.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        moreView.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        selectChatLayout.setOnClickListener(this);
        selectMultiLayout.setOnClickListener(this);
        // The title is always the forward_select_chat string, whatever the forward type.
        titleView.setText(getResources().getString(R.string.forward_select_chat));
        // The contact rows get their adapter only when loadContacts delivers a non-empty list.
        // Until then, contactAdapter is null.
        loadContacts();

        //横向显示已选中群、联系人
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(hostContext);
        // Horizontal strip for the chips of chats picked in multi-select mode, with a 5dp
        // transparent divider drawable between chips.
        horizontalLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // The strip's layout manager is set before its adapter, so the first chips are laid out
        // horizontally.
        checkedList.setLayoutManager(horizontalLayoutManager);
        androidx.recyclerview.widget.DividerItemDecoration horizontalDecoration = new androidx.recyclerview.widget.DividerItemDecoration(
                hostContext,
                LinearLayoutManager.HORIZONTAL);
        Drawable horizontalDivider = getResources().getDrawable(R.drawable.transparent_width_5dp);
        // The divider drawable replaces DividerItemDecoration's default divider, giving
        // transparent gaps between chips.
        horizontalDecoration.setDrawable(horizontalDivider);
        checkedList.addItemDecoration(horizontalDecoration);
        selectedAdapter = new SelectedChatAdapter(hostContext, selectedChats);
        // The adapter is attached even while selectedChats is empty. The strip's visibility, not
        // the adapter, decides whether chips show.
        checkedList.setAdapter(selectedAdapter);
    }




    @Override
    public void onClick(View v) {
        // An id that matches no branch below does nothing.
        final int vid = v.getId();
        // Back clears the stored share app name, icon and content, so this share's values are not
        // found in AppPrefs afterwards.
        if (vid == R.id.btn_back) {
            // The same three prefs are cleared as in onBackPressedSupport and finishForward, so
            // leaving by any of these routes drops the stored share.
            AppPrefs.setShareAppName("");
            AppPrefs.setShareAppIcon("");
            AppPrefs.setShareContent("");
            pop();
        } else if(vid == R.id.ly_search){
            // Each picker gets this fragment, the selection under "SelectList" and the mode under
            // "isMore". The cast to Serializable works because selectedChats is an ArrayList.
            ForwardSearchFragment searchFragment = new ForwardSearchFragment(thisFragment);
            Bundle b = new Bundle();
            b.putSerializable("SelectList",(Serializable) selectedChats);
            b.putString("isMore",isMoreMode);
            searchFragment.setArguments(b);
            start(searchFragment);
        }else if(vid == R.id.ll_select_chat){
            // Same bundle as the search picker, but for the friend picker.
            ForwardSelectFriendFragment selectFragment = new ForwardSelectFriendFragment(thisFragment);
            Bundle b = new Bundle();
            b.putSerializable("SelectList",(Serializable) selectedChats);
            b.putString("isMore",isMoreMode);
            selectFragment.setArguments(b);
            start(selectFragment);
        }else if(vid == R.id.ll_select_multi){
            // Same bundle as the search picker, but for the group picker.
            ForwardGroupFragment groupFragment = new ForwardGroupFragment(thisFragment);
            Bundle b = new Bundle();
            b.putSerializable("SelectList",(Serializable) selectedChats);
            b.putString("isMore",isMoreMode);
            groupFragment.setArguments(b);
            start(groupFragment);
        }else if(vid == R.id.ll_create_chat){

        }else if(vid == R.id.tv_cancel){
            // In single-target mode, cancel calls pop(). In multi-select mode, it switches back to
            // single-target mode.
            if(TextUtils.equals(isMoreMode,"0")){
                // In single-target mode nothing is selected, so cancel simply calls pop().
                pop();
            }else if(TextUtils.equals(isMoreMode,"1")){
                // The mode is switched before the row refresh below, so the payload bind sees "0"
                // and hides every check icon.
                isMoreMode = "0";
                cancelView.setVisibility(View.VISIBLE);
                moreView.setVisibility(View.VISIBLE);
                // The labels change back to the single-target texts: forward_close for cancel and
                // selectmore for more.
                cancelView.setText(getResources().getString(R.string.forward_close));
                moreView.setText(getResources().getString(R.string.selectmore));
                // contactAdapter is null when loadContacts found no chats, so the refresh is
                // skipped then.
                if(contactAdapter != null){
                    // R.id.contact_check is passed for every row. In mode "0" the payload bind x
                    // only hides the check icon, so the row flags do not matter at that point.
                    contactAdapter.notifyItemRangeChanged(0,allChats.size(),R.id.contact_check);
                }
                // Selections and row flags are dropped, so entering multi-select mode again starts
                // with nothing checked.
                if(selectedChats != null && selectedChats.size() > 0){
                    // Only cleared when the list has entries, so an empty selection is not
                    // notified again.
                    selectedChats.clear();
                    if(selectedAdapter != null){
                        selectedAdapter.notifyDataSetChanged();
                    }
                    // Every row flag is cleared, not just the rows that were selected. Stale flags
                    // from pickers are dropped too.
                    for (int i = 0; i < allChats.size(); i++) {
                        allChats.get(i).setNoDisturbing(false);
                    }
                }
            }
        }else if(vid == R.id.tv_more){
            // Entering multi-select mode first clears any leftover selection and only then passes
            // R.id.contact_check for every row. As a result, every check icon is drawn from a
            // cleared flag.
            if(TextUtils.equals(isMoreMode,"0")){
                // The mode is switched first, so the payload refresh at the end of this branch
                // draws check icons instead of hiding them.
                isMoreMode = "1";
                cancelView.setVisibility(View.VISIBLE);
                moreView.setVisibility(View.VISIBLE);
                // The cancel label becomes forward_cancel, and the more label shows
                // group_setting_03 without a count until something is selected.
                cancelView.setText(getResources().getString(R.string.forward_cancel));
                moreView.setText(getResources().getString(R.string.group_setting_03));
                if(selectedChats != null && selectedChats.size() > 0){
                    selectedChats.clear();
                    if(selectedAdapter != null){
                        selectedAdapter.notifyDataSetChanged();
                    }
                    for (int i = 0; i < allChats.size(); i++) {
                        allChats.get(i).setNoDisturbing(false);
                    }
                }
                if(contactAdapter != null){
                    // The payload limits each row's rebind to the check icon, leaving avatars and
                    // names as they were bound.
                    contactAdapter.notifyItemRangeChanged(0,allChats.size(),R.id.contact_check);
                }
            }else if(TextUtils.equals(isMoreMode,"1")){
                // In multi-select mode this button sends. The dialog gets a null record, and the
                // send paths use selectedChats instead. With nothing selected, a tip asks for at
                // least one chat.
                if(selectedChats != null && selectedChats.size() > 0){
                    // A null record means every send path must take its selectedChats branch,
                    // which the non-empty check above guarantees.
                    showForwardDialog(null);
                }else{
                    new ForwardTipsDialog(hostContext,"最少需要选择1个聊天").show();
                }
            }
        }
    }

    /**
     * 选择的联系人: 目标
     */
    public void forwardToContact(boolean multi, ContactEntityAddress chatRecord,String type) {
        // Builds a one-off target record for a chat picked in another fragment. For a group, type
        // is used as both username and nickname, and the JID is built with the group flag set. For
        // a person, everything from "@" on is dropped, so "u1@host" gives "u1".
        ChatRecord contact = new ChatRecord();
        // multi decides both how the JID is built and which arguments supply the names.
        contact.setMulti(multi);
        // The own username is always stored in lowercase.
        contact.setMeUsername(AppPrefs.getEmpNo().toLowerCase());
        // The own nickname here comes from the Chinese-name pref, while the multi-select send
        // paths store AppPrefs.getEmpName instead.
        contact.setMeNickname(AppPrefs.getChineseName());
        if(multi){
            // For a group, type is the group name handed in by the caller. chatRecord is not read
            // in this branch, so it may be null for groups.
            contact.setChatJid(XmppManager.getInstance().buildJid(type,true));
            contact.setFriendUsername(type);
            contact.setFriendNickname(type);
        }else{
            // getUser() must contain "@". Without it, indexOf returns -1 and substring(0, -1)
            // throws StringIndexOutOfBoundsException.
            contact.setChatJid(XmppManager.getInstance().buildJid(chatRecord.getUser().substring(0,chatRecord.getUser().indexOf("@")),false));
            // getUser is split the same way as for the JID above, so the username and the JID's
            // local part match.
            contact.setFriendUsername(chatRecord.getUser().substring(0,chatRecord.getUser().indexOf("@")));
            contact.setFriendNickname(chatRecord.getName());
        }
        // If multi-select mode has selections, the forward and share methods check selectedChats
        // first and ignore this record.
        showForwardDialog(contact);
    }

    /**
     * Clears the same three share values as the back button before handing on to the superclass.
     */
    @Override
    public boolean onBackPressedSupport() {
        // Back clears the share values before the superclass handles the press, so they are gone
        // even if the press is consumed.
        AppPrefs.setShareAppName("");
        AppPrefs.setShareAppIcon("");
        AppPrefs.setShareContent("");
        // The superclass result is returned unchanged, so whether the press is consumed is left to
        // the base class.
        return super.onBackPressedSupport();
    }

    /**
     * Opens the forward dialog and wires its send callback. record is the single target, or null
     * when sending to selectedChats in multi-select mode. The content given to onSend is the
     * optional note (entry) sent after the forwarded item.
     */
    public void showForwardDialog(final ChatRecord record){
        ForwardDialog forwardDialog;
        // Shared-in content takes priority over chat messages. It is routed by share type: "img",
        // "web", "file" or "wxImg". Any other share type sends nothing.
        if(shareBean != null){
            // For shares, the dialog gets the share bean and singleMessage, with no message count
            // and no forward mode.
            forwardDialog = new ForwardDialog(getContext(),isMoreMode,selectedChats,shareBean,record,singleMessage,null,null);
            forwardDialog.setListener(new ForwardDialog.ForwardListener(){
                @Override
                public void onSend(String content) {
                    // TextUtils.equals accepts a null share type, which then matches none of the
                    // four branches and sends nothing.
                    if(TextUtils.equals(shareBean.getShareType(), "img")){
                        // An "img" share carries a URI string, while "wxImg" and "file" shares
                        // carry a file path.
                        sendImageAsync(record,Uri.parse(shareBean.getImgStr()),MessageType.MESSAGE_TYPE_IMAGE.value(), content);
                    }else if(TextUtils.equals(shareBean.getShareType(), "web")){
                        // shareWeb runs inside this callback and finishes with the result dialog
                        // once every target is handled.
                        shareWeb(record,shareBean,content);
                    }else if(TextUtils.equals(shareBean.getShareType(), "file")){
                        // Files are size-checked and read first. The chat messages go out only
                        // after the upload reply arrives.
                        sendFileAttachment(record,shareBean.getFilePath(), content);
                    }else if(TextUtils.equals(shareBean.getShareType(), "wxImg")){
                        sendImageFileAsync(record,shareBean.getFilePath(),MessageType.MESSAGE_TYPE_IMAGE.value(), content);
                    }
                }

                // Cancelling the dialog changes nothing on this screen. The mode and selection
                // stay as they were.
                @Override
                public void cancel() {

                }
            });
        }else{
            // For "MORE", the selected messages are gathered each time the dialog opens. A change
            // to the isSelect flags takes effect the next time the dialog is shown.
            if ("MORE".equals(type)) {
                // The list is cleared first so that reopening the dialog does not add the same
                // messages twice.
                selectedMessages.clear();
                // The loop keeps chat order, so messages are forwarded and previewed in the order
                // photos holds them.
                for (int i = 0; i < photos.size(); i++) {
                    // Messages with isSelect false are left out. For example, 5 photos with 2
                    // flagged give selectedMessages of size 2 and the dialog count "2".
                    if(photos.get(i).isSelect()){
                        selectedMessages.add(photos.get(i));
                    }
                }
                // For "MORE", the dialog receives the number of selected messages as a string and
                // no single message.
                forwardDialog = new ForwardDialog(getContext(),isMoreMode,selectedChats,shareBean,record,null,selectedMessages.size() + "",forwardMode);
            } else {
                // For single forwards, the dialog gets singleMessage, with no count and no mode.
                forwardDialog = new ForwardDialog(getContext(),isMoreMode,selectedChats,shareBean,record,singleMessage,null,null);
            }
            forwardDialog.setListener(new ForwardDialog.ForwardListener(){
                @Override
                public void onSend(String content) {
                    // getMuteName queries the database on this thread, once per selected group,
                    // before any stanza is sent.
                    String muteName = getMuteName(record);
                    // A muted group among the targets blocks the whole send, and the toast names
                    // that group.
                    if(TextUtils.isEmpty(muteName)){
                        if ("MORE".equals(type)) {
                            // forwardMode must be non-null for "MORE", because equals is called on
                            // it. Any value other than the two forward modes sends nothing.
                            if(forwardMode.equals("合并转发")){
                                // In multi-select mode both merge methods run. Each walks
                                // selectedChats and handles only its own kind (groups or persons),
                                // so every target gets exactly one merged record.
                                if(selectedChats != null && selectedChats.size() > 0 && TextUtils.equals(isMoreMode,"1")){
                                    // 群聊
                                    mergeForwardChat(record,selectedMessages,content);
                                    // 单聊
                                    mergeForwardSingle(record,selectedMessages,content);
                                }else{
                                    // In single-target mode record must be non-null here, because
                                    // isMulti is read from it.
                                    if(record.isMulti()){
                                        // Only the group merge runs for a group record, and only
                                        // the person merge for a person record.
                                        mergeForwardChat(record,selectedMessages,content);
                                    }else{
                                        mergeForwardSingle(record,selectedMessages,content);
                                    }
                                }
                            }else if(forwardMode.equals("逐条转发")){
                               // 逐条转发   群聊
                                for (int i = 0; i < selectedMessages.size(); i++) {
                                    // Each message is sent with its position i as a string.
                                    // Single-target sends use it to spot the last message, while
                                    // multi-select sends are counted through onMessageSent.
                                    if(selectedChats != null && selectedChats.size() > 0 && TextUtils.equals(isMoreMode,"1")){
                                        // Both halves run for every message, and each skips
                                        // targets of the other kind. Each chosen chat therefore
                                        // receives selectedMessages.size() stanzas, which is the
                                        // total onMessageSent expects per target.
                                        forwardEachMulti(record,selectedMessages.get(i),forwardMode,i + "",content);
                                        // 逐条转发  转发单聊聊天
                                        forwardEach(record,selectedMessages.get(i),forwardMode,i + "",content);
                                    }else{
                                        if(record.isMulti()){
                                            // record must be non-null in this branch, because
                                            // isMulti is read from it.
                                            forwardEachMulti(record,selectedMessages.get(i),forwardMode,i + "",content);
                                        }else{
                                            forwardEach(record,selectedMessages.get(i),forwardMode,i + "",content);
                                        }

                                    }

                                }
                            }
                        } else {
                           // 单条转发
                            if(selectedChats != null && selectedChats.size() > 0 && TextUtils.equals(isMoreMode,"1")){
                                // forwardMode is null here, since onBindView sets it only for
                                // "MORE". onMessageSent therefore uses its last branch and expects
                                // one send per selected chat.
                                forwardEachMulti(record,singleMessage,"","",content);
                                // 转发单聊聊天
                                forwardEach(record,singleMessage,"","",content);
                            }else{
                                // A single message is sent with empty mode and index. forwardEach
                                // and forwardEachMulti treat empty mode as a one-off forward: they
                                // send the note right after the message and then call pop().
                                if(record.isMulti()){
                                    forwardEachMulti(record,singleMessage,"","",content);
                                }else{
                                    // A person record goes to forwardEach, which looks the chat up
                                    // by the record's JID.
                                    forwardEach(record,singleMessage,"","",content);
                                }
                            }
                        }
                    }else{
                        Toast.makeText(hostContext, muteName + hostContext.getResources().getString(R.string.mute_tips01), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void cancel() {

                }
            });
        }

         // show() comes after the listener is set in both branches, so a send tap always reaches
         // one of the callbacks above.
         forwardDialog.show();
    }

    /**
     * Returns the display name of the first muted group among the targets, or "" when none is
     * muted. With selections, only the selected groups are checked. Without selections, only
     * record is checked, and only when it is a group. A mute value of exactly "1" counts as muted.
     */
    public final String getMuteName(ChatRecord record) {
        // Starts empty, so the caller's isEmpty check treats "no muted group found" as permission
        // to send.
        String muteName  = "";
        if(selectedChats != null && selectedChats.size() > 0){
            for (int i = 0; i < selectedChats.size(); i++) {
                // Person chats are skipped, because mute settings are looked up only for groups.
                if(selectedChats.get(i).isMulti()){
                    // Mute settings are looked up by the group's friend username.
                    NoDisturbing noDisturbing = ChatServices.getInstance().getChatDatabase().findById(NoDisturbing.class, selectedChats.get(i).getFriendUsername());
                    // A group without a NoDisturbing row is treated as not muted.
                    if(noDisturbing != null){
                        // TextUtils.equals treats a null mute value as not muted. Only the exact
                        // string "1" blocks the send.
                        if(TextUtils.equals(noDisturbing.getIsMute(), "1")){
                            muteName = getDisplayName(selectedChats.get(i).getFriendUsername());
                            // break keeps the first muted group in selection order. For example,
                            // if the second and fourth selected groups are muted, the toast names
                            // the second.
                            break;
                        }
                    }
                }
            }
        }else{
            // A null record or a person record is never treated as muted.
            if(record != null && record.isMulti()){
                NoDisturbing noDisturbing = ChatServices.getInstance().getChatDatabase().findById(NoDisturbing.class, record.getFriendUsername());
                if(noDisturbing != null){
                    if(TextUtils.equals(noDisturbing.getIsMute(), "1")){
                        muteName = getDisplayName(record.getFriendUsername());
                    }
                }
            }
        }

        // Returns the display name, not the raw username, so the toast shows the group's localized
        // name.
        return muteName;
    }

    /**
     * 逐条转发，单个聊天的发送
     */
    public final void forwardEach(final ChatRecord record, final ChatMessage message,
                             final String mode, final String index,final String entry) {
        // Person-chat half of per-message forwarding. In multi-select mode it sends to every
        // selected person chat and reports each success to onMessageSent; groups are left to
        // forwardEachMulti. Otherwise it sends to record and handles the note and the final pop()
        // call itself.
        if(selectedChats != null && selectedChats.size() > 0 && TextUtils.equals(isMoreMode,"1")) {
            // Every selected chat is visited, but only person chats are sent to here.
            for (int i = 0; i < selectedChats.size(); i++) {
                if(!selectedChats.get(i).isMulti()){
                    Chat chat =XmppManager.getInstance().getChat(selectedChats.get(i).getFriendUsername());
                    if (chat == null) {
                        // A missing chat shows the toast and calls pop(), but the loop carries on
                        // with the remaining targets, and that target is not counted.
                        Toast.makeText(getActivity(), "断开连接", Toast.LENGTH_SHORT).show();
                        pop();
                    } else {
                        // Each target has its own try. A NotConnectedException on one target only
                        // prints, the loop moves on, and that target is never counted.
                        try {
                            // Taken once before sending, so the stanza and the stored copy carry
                            // the same time.
                            String sendTime = DateUtils.utcNowIso();
                            // message1 is the stanza actually sent. message2 is the local copy
                            // built from the original message.
                            org.jivesoftware.smack.packet.Message message1 = null;
                            ChatMessage message2 = null;
                            // Stanza type codes by message type are: image "2", text and voice
                            // "0", merged record "14", web card "13", emotion "15", file "1".
                            if (message.getMessageType() == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                                // Images send the chat_picture label as the body. The original
                                // content, the compressed picture and the original JSON travel in
                                // the other arguments.
                                message1 = SmackExt.sendMessageImage(chat, getResources().getString(R.string.chat_picture), "2", senderInfo, message.getContent(), message.getPicCompress(), null, null, sendTime, message.getJsonMsg());
                                message2 = new ChatMessage(MessageType.MESSAGE_TYPE_IMAGE.value(), true);
                                message2.setJsonMsg(message.getJsonMsg());
                            } else if (message.getMessageType() == MessageType.MESSAGE_TYPE_TEXT.value()) {
                                message1 = SmackExt.sendMessageText(chat, message.getContent(), "0", senderInfo, null, null, null, sendTime, message.getJsonMsg());
                                message2 = new ChatMessage(MessageType.MESSAGE_TYPE_TEXT.value(), true);
                            } else if (message.getMessageType() == MessageType.MESSAGE_TYPE_VOICE.value()) {
                                // Voice is forwarded as a type "0" text stanza with the original
                                // content. It is stored as a text message whose content is later
                                // set to "[语音]".
                                message1 = SmackExt.sendMessageText(chat, message.getContent(), "0", senderInfo, null, null, null, sendTime, message.getJsonMsg());
                                message2 = new ChatMessage(MessageType.MESSAGE_TYPE_TEXT.value(), true);
                            }else if (message.getMessageType() == MessageType.MESSAGE_TYPE_MORE.value()) {
                                // A merged record is sent with the fixed body "合并转发" and the
                                // original JSON. It is stored with the content "[聊天记录]".
                                message1 = SmackExt.sendMessageText(chat, "合并转发", "14", senderInfo, null, null, null, sendTime, message.getJsonMsg());
                                // Merged records keep their MORE type in the copy, so it is stored
                                // as a chat-record entry, not as text.
                                message2 = new ChatMessage(MessageType.MESSAGE_TYPE_MORE.value(), true);
                                message2.setContent("[聊天记录]");
                            }else if(message.getMessageType() == MessageType.MESSAGE_TYPE_FORWARD_WEB.value()){
                                message1 = SmackExt.sendMessageText(chat, message.getContent(), "13", senderInfo, null, null, null, sendTime, message.getJsonMsg());
                                message2 = new ChatMessage(MessageType.MESSAGE_TYPE_FORWARD_WEB.value(), true);
                            }else if(message.getMessageType() == MessageType.MESSAGE_TYPE_EMOTION.value()){
                                // Emotions pass the original content both as the body and as the
                                // picture argument, together with the compressed picture.
                                message1 = SmackExt.sendMessage(chat, message.getContent(), "15", senderInfo,message.getContent(), message.getPicCompress(), null, null, sendTime, message.getJsonMsg());
                                message2 = new ChatMessage(MessageType.MESSAGE_TYPE_EMOTION.value(), true);
                            }else if(message.getMessageType() == MessageType.MESSAGE_TYPE_FILE.value()){
                                // Files reuse the original file body and JSON, so nothing is
                                // uploaded again.
                                message1 = SmackExt.sendMessageFile(chat, message.getContent(), "1", senderInfo,message.getFileBody(), sendTime, message.getJsonMsg());
                                message2 = new ChatMessage(MessageType.MESSAGE_TYPE_FILE.value(), true);
                            }else{
                                message2 = new ChatMessage(MessageType.MESSAGE_TYPE_TEXT.value(), true);
                            }
                            // For a merged record only the JSON is copied here, so the "[聊天记录]"
                            // content set above is kept.
                            if (message.getMessageType() == MessageType.MESSAGE_TYPE_VOICE.value()) {
                                message2.setContent("[语音]");
                            } else if(message.getMessageType() == MessageType.MESSAGE_TYPE_MORE.value()){
                                message2.setJsonMsg(message.getJsonMsg());
                            } else if(message.getMessageType() == MessageType.MESSAGE_TYPE_FILE.value()){
                                message2.setContent(message.getContent());
                                message2.setJsonMsg(message.getJsonMsg());
                                message2.setFileBody(message.getFileBody());
                            } else {
                                // The remaining types (image, text, web card and emotion) copy the
                                // original content. Image JSON was already copied above.
                                message2.setContent(message.getContent());
                            }
                            // The stored copy takes the sent stanza's id and XML, which ties the
                            // local row to that stanza.
                            message2.setId(message1.getStanzaId());
                            // The copy stores the full XML of the stanza that was sent.
                            message2.setMsgContent(message1.toXML().toString());
                            message2.setFriendNickname(selectedChats.get(i).getFriendNickname());
                            // Friend fields come from the selected chat, so the copy is filed
                            // under that target's conversation.
                            message2.setFriendUsername(selectedChats.get(i).getFriendUsername());
                            // In multi-select mode the own username and name come from AppPrefs.
                            // The record path takes both from record.
                            message2.setMeUsername(AppPrefs.getEmpNo().toLowerCase());
                            message2.setMeNickname(AppPrefs.getEmpName());
                            message2.setMoreMsg(senderInfo);
                            // Compressed picture fields are copied for every type. The Base64 form
                            // is copied only when it is non-empty.
                            message2.setPicCompress(message.getPicCompress());
                            if(!TextUtils.isEmpty(message.getPicCompressBase())){
                                message2.setPicCompressBase(message.getPicCompressBase());
                            }
                            // mSendTime keeps the UTC ISO time put into the stanza. datetime holds
                            // the local form produced by formatIsoToLocal.
                            message2.setmSendTime(sendTime);
                            message2.setDatetime(DateUtils.formatIsoToLocal(sendTime));
                            // Marked read and sent, since the copy records an outgoing message.
                            message2.setRead(true);
                            message2.setSendOk(true);
                            // The copy goes to org.greenrobot.eventbus.EventBus.getDefault().l with status "1". It is then set to
                            // "2" before being stored, so the stored row holds "2".
                            message2.setMsgStatus("1");
                            org.greenrobot.eventbus.EventBus.getDefault().post(message2);
                            message2.setMsgStatus("2");
                            ChatServices.getInstance().getChatDatabase().save(message2);
                            // Counted once per target chat and message.
                            onMessageSent(entry);
                        } catch (SmackException.NotConnectedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }else{
            // A single target is looked up by the record's JID rather than its username.
            Chat chat =XmppManager.getInstance().getChat(record.getChatJid());
            // A missing chat shows the toast and pops without sending. For "MORE" this can happen
            // once per message, because each message calls forwardEach again.
            if (chat == null) {
                Toast.makeText(getActivity(), "断开连接", Toast.LENGTH_SHORT).show();
                pop();
            } else {
                try {
                    // Taken once, so the stanza and the stored copy carry the same time.
                    String sendTime = DateUtils.utcNowIso();
                    org.jivesoftware.smack.packet.Message message1 = null;
                    ChatMessage message2 = null;
                    // Same type codes and arguments as the selected-chats branch above.
                    if (message.getMessageType() == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                        message1 = SmackExt.sendMessageImage(chat, getResources().getString(R.string.chat_picture), "2", senderInfo, message.getContent(), message.getPicCompress(), null, null, sendTime, message.getJsonMsg());
                        message2 = new ChatMessage(MessageType.MESSAGE_TYPE_IMAGE.value(), true);
                        message2.setJsonMsg(message.getJsonMsg());
                    } else if (message.getMessageType() == MessageType.MESSAGE_TYPE_TEXT.value()) {
                        message1 = SmackExt.sendMessageText(chat, message.getContent(), "0", senderInfo, null, null, null, sendTime, message.getJsonMsg());
                        message2 = new ChatMessage(MessageType.MESSAGE_TYPE_TEXT.value(), true);
                    } else if (message.getMessageType() == MessageType.MESSAGE_TYPE_VOICE.value()) {
                        message1 = SmackExt.sendMessageText(chat, message.getContent(), "0", senderInfo, null, null, null, sendTime, message.getJsonMsg());
                        message2 = new ChatMessage(MessageType.MESSAGE_TYPE_TEXT.value(), true);
                    }else if (message.getMessageType() == MessageType.MESSAGE_TYPE_MORE.value()) {
                        message1 = SmackExt.sendMessageText(chat, "合并转发", "14", senderInfo, null, null, null, sendTime, message.getJsonMsg());
                        message2 = new ChatMessage(MessageType.MESSAGE_TYPE_MORE.value(), true);
                        message2.setContent("[聊天记录]");
                    }else if(message.getMessageType() == MessageType.MESSAGE_TYPE_FORWARD_WEB.value()){
                        message1 = SmackExt.sendMessageText(chat, message.getContent(), "13", senderInfo, null, null, null, sendTime, message.getJsonMsg());
                        message2 = new ChatMessage(MessageType.MESSAGE_TYPE_FORWARD_WEB.value(), true);
                    }else if(message.getMessageType() == MessageType.MESSAGE_TYPE_EMOTION.value()){
                        message1 = SmackExt.sendMessage(chat, message.getContent(), "15", senderInfo,message.getContent(), message.getPicCompress(), null, null, sendTime, message.getJsonMsg());
                        message2 = new ChatMessage(MessageType.MESSAGE_TYPE_EMOTION.value(), true);
                    }else if(message.getMessageType() == MessageType.MESSAGE_TYPE_FILE.value()){
                        message1 = SmackExt.sendMessageFile(chat, message.getContent(), "1", senderInfo,message.getFileBody(), sendTime, message.getJsonMsg());
                        message2 = new ChatMessage(MessageType.MESSAGE_TYPE_FILE.value(), true);
                    }
                    // Same content rules as the selected branch. Voice shows "[语音]", merged
                    // records keep "[聊天记录]" and take the original JSON, and files copy content,
                    // JSON and body.
                    if (message.getMessageType() == MessageType.MESSAGE_TYPE_VOICE.value()) {
                        message2.setContent("[语音]");
                    } else if(message.getMessageType() == MessageType.MESSAGE_TYPE_MORE.value()){
                        message2.setJsonMsg(message.getJsonMsg());
                    } else if(message.getMessageType() == MessageType.MESSAGE_TYPE_FILE.value()){
                        message2.setContent(message.getContent());
                        message2.setJsonMsg(message.getJsonMsg());
                        message2.setFileBody(message.getFileBody());
                    }else {
                        message2.setContent(message.getContent());
                    }
                    message2.setId(message1.getStanzaId());
                    message2.setMsgContent(message1.toXML().toString());
                    message2.setFriendNickname(record.getFriendNickname());
                    message2.setFriendUsername(record.getFriendUsername());
                    // The own fields come from record. For a record built by forwardToContact,
                    // this gives the lowercased employee number and the Chinese-name pref.
                    message2.setMeUsername(record.getMeUsername());
                    message2.setMeNickname(record.getMeNickname());
                    message2.setMoreMsg(senderInfo);
                    message2.setPicCompress(message.getPicCompress());
                    if(!TextUtils.isEmpty(message.getPicCompressBase())){
                        message2.setPicCompressBase(message.getPicCompressBase());
                    }
                    message2.setmSendTime(sendTime);
                    message2.setDatetime(DateUtils.formatIsoToLocal(sendTime));
                    message2.setRead(true);
                    message2.setSendOk(true);
                    // The status is "2" before the post here, while the selected branch posts with
                    // "1" and sets "2" only before saving.
                    message2.setMsgStatus("2");
                    org.greenrobot.eventbus.EventBus.getDefault().post(message2);
                    ChatServices.getInstance().getChatDatabase().save(message2);
                    // Empty mode marks a one-off forward: the optional note is sent, then pop() is
                    // called.
                    if (StringUtils.isEmpty(mode)) {
                        if(!TextUtils.isEmpty(entry)){
                            // The note gets its own timestamp and an empty MoreValueBean as its
                            // JSON.
                            String sendTime1 = DateUtils.utcNowIso();
                            // The note is a plain text stanza with type code "0", sent in the same
                            // chat right after the forwarded item.
                            Stanza stanza = SmackExt.sendMessageText(chat, entry, "0", senderInfo, null, null, null, sendTime1,new MoreValueBean().toString());
                            ChatMessage chatMessage = new ChatMessage(MessageType.MESSAGE_TYPE_TEXT.value(), true);
                            chatMessage.setFriendNickname(record.getFriendNickname());
                            chatMessage.setFriendUsername(record.getFriendUsername());
                            chatMessage.setMeUsername(record.getMeUsername());
                            chatMessage.setMeNickname(record.getMeNickname());
                            chatMessage.setMoreMsg(senderInfo);
                            chatMessage.setContent(entry);
                            chatMessage.setId(stanza.getStanzaId());
                            chatMessage.setmSendTime(sendTime1);
                            chatMessage.setDatetime(DateUtils.formatIsoToLocal(sendTime1));
                            chatMessage.setRead(true);
                            chatMessage.setSendOk(true);
                            chatMessage.setMsgStatus("2");
                            org.greenrobot.eventbus.EventBus.getDefault().post(chatMessage);
                            ChatServices.getInstance().getChatDatabase().save(chatMessage);
                        }
                        // One-off forwards end here. Unlike the last-index branch, no
                        // "forward_finish" event is posted.
                        pop();
                    } else {
                        // index is the message's position in selectedMessages, and it must parse
                        // as an integer. Only the last message sends the note, calls pop() and
                        // passes MessageEvent "forward_finish". For example, with 3 messages only
                        // index "2" does so.
                        int tag = Integer.valueOf(index).intValue();
                        // Earlier messages only send their own stanza and leave the note and pop()
                        // to the last one.
                        if (tag == selectedMessages.size() - 1) {
                            if (!TextUtils.isEmpty(entry)) {
                                String sendTime1 = DateUtils.utcNowIso();
                                Stanza stanza = SmackExt.sendMessageText(chat, entry, "0", senderInfo, null, null, null, sendTime1,new MoreValueBean().toString());
                                ChatMessage chatMessage = new ChatMessage(MessageType.MESSAGE_TYPE_TEXT.value(), true);
                                chatMessage.setFriendNickname(record.getFriendNickname());
                                chatMessage.setFriendUsername(record.getFriendUsername());
                                chatMessage.setMeUsername(record.getMeUsername());
                                chatMessage.setMeNickname(record.getMeNickname());
                                chatMessage.setMoreMsg(senderInfo);
                                chatMessage.setmSendTime(sendTime1);
                                chatMessage.setContent(entry);
                                chatMessage.setId(stanza.getStanzaId());
                                chatMessage.setDatetime(DateUtils.formatIsoToLocal(sendTime1));
                                chatMessage.setRead(true);
                                chatMessage.setSendOk(true);
                                chatMessage.setMsgStatus("2");
                                org.greenrobot.eventbus.EventBus.getDefault().post(chatMessage);
                                ChatServices.getInstance().getChatDatabase().save(chatMessage);
                            }
                            pop();
                            // "forward_finish" is posted after pop(), so the event is sent as this
                            // fragment leaves.
                            org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent("forward_finish"));
                        }
                    }
                } catch (SmackException.NotConnectedException e) {
                    // A lost connection prints and skips the rest of this call, including the note
                    // and pop().
                    e.printStackTrace();
                }

            }

        }


    }

    /**
     * 逐条转发，群聊多条聊天的发送
     */

    public final void forwardEachMulti(ChatRecord record, ChatMessage message,
                                  final String mode, final String index,final String entry){
        // Group-chat half of per-message forwarding, with the same split between selected targets
        // and record as forwardEach. The stored copies are marked multi. They keep waybackBean as
        // JSON, except for merged records and files, which keep the original JSON.
        if(selectedChats != null && selectedChats.size() > 0 && TextUtils.equals(isMoreMode,"1")){
            // Only groups are sent to here. Person targets are left to forwardEach.
            for (int i = 0; i < selectedChats.size(); i++) {
                // Rooms are looked up by the group's friend username in this branch, and by the
                // record's JID in the branch below.
                if(selectedChats.get(i).isMulti()){
                    // 获取聊天group的jid
                    MultiUserChat multiUserChat = XmppManager.getInstance().getMultiUserChat(selectedChats.get(i).getFriendUsername());
                    // Filled only for images. Text, voice, web and emotion stanzas carry it as an
                    // empty bean.
                    MoreValueBean waybackBean = new MoreValueBean();
                    if (multiUserChat == null) {
                        Toast.makeText(getActivity(), "断开连接", Toast.LENGTH_SHORT).show();
                        // A missing group returns at once. Later selected groups get nothing, and
                        // no further count reaches onMessageSent.
                        return;
                    } else {
                        // As in forwardEach, each group has its own try. A NotConnectedException
                        // prints, and that group is not counted.
                        try {
                            String sendTime = DateUtils.utcNowIso();
                            org.jivesoftware.smack.packet.Message message1 = null;
                            ChatMessage message2 = null;
                            // Image width and height are copied from the original message's JSON
                            // into both the sent bean and the stored one. The original JsonMsg
                            // must therefore parse as a MoreValueBean.
                            if (message.getMessageType() == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                                // A separate bean is built for the stanza, but it gets the same
                                // English name and size as waybackBean.
                                MoreValueBean  moreValueBean = new MoreValueBean();
                                moreValueBean.setEnname(AppPrefs.getEnName());
                                moreValueBean.setImageHeight(com.alibaba.fastjson.JSON.parseObject(message.getJsonMsg(),MoreValueBean.class).getImageHeight());
                                moreValueBean.setImageWidth(com.alibaba.fastjson.JSON.parseObject(message.getJsonMsg(),MoreValueBean.class).getImageWidth());
                                waybackBean.setEnname(AppPrefs.getEnName());
                                waybackBean.setImageHeight(com.alibaba.fastjson.JSON.parseObject(message.getJsonMsg(),MoreValueBean.class).getImageHeight());
                                waybackBean.setImageWidth(com.alibaba.fastjson.JSON.parseObject(message.getJsonMsg(),MoreValueBean.class).getImageWidth());
                                // The stanza body is the chat_picture label. The image content and
                                // compressed picture go in the other arguments, with moreValueBean
                                // as JSON.
                                message1 = SmackExt.sendMessage(multiUserChat, getResources().getString(R.string.chat_picture), "2", senderInfo, message.getContent(), message.getPicCompress(), null, null, sendTime, moreValueBean.toString());
                                message2 = new ChatMessage(MessageType.MESSAGE_TYPE_IMAGE.value(), true);
                            } else if(message.getMessageType() == MessageType.MESSAGE_TYPE_TEXT.value()){
                                message1 = SmackExt.sendMessage(multiUserChat, message.getContent(), "0", senderInfo, null, null, null, sendTime,waybackBean.toString());
                                message2 = new ChatMessage(MessageType.MESSAGE_TYPE_TEXT.value(), true);
                            }else if (message.getMessageType() == MessageType.MESSAGE_TYPE_VOICE.value()) {
                                message1 = SmackExt.sendMessage(multiUserChat, message.getContent(), "0", senderInfo, null, null, null, sendTime, waybackBean.toString());
                                message2 = new ChatMessage(MessageType.MESSAGE_TYPE_TEXT.value(), true);
                            }else if (message.getMessageType() == MessageType.MESSAGE_TYPE_MORE.value()) {
                                // Merged records pass the original JSON, so the same record list
                                // is sent on.
                                message1 = SmackExt.sendMessage(multiUserChat,  "合并转发", "14", senderInfo, null, null, null, sendTime, message.getJsonMsg());
                                message2 = new ChatMessage(MessageType.MESSAGE_TYPE_MORE.value(), true);
                            }else if(message.getMessageType() == MessageType.MESSAGE_TYPE_FORWARD_WEB.value()){
                                message1 = SmackExt.sendMessage(multiUserChat, message.getContent(), "13", senderInfo, null, null, null, sendTime, waybackBean.toString());
                                message2 = new ChatMessage(MessageType.MESSAGE_TYPE_FORWARD_WEB.value(), true);
                            }else if(message.getMessageType() == MessageType.MESSAGE_TYPE_EMOTION.value()){
                                message1 = SmackExt.sendMessage(multiUserChat, message.getContent(), "15", senderInfo,message.getContent(), message.getPicCompress(), null, null, sendTime, waybackBean.toString());
                                message2 = new ChatMessage(MessageType.MESSAGE_TYPE_EMOTION.value(), true);
                            }else if(message.getMessageType() == MessageType.MESSAGE_TYPE_FILE.value()){
                                // Files send the original body and JSON, as forwardEach does.
                                message1 = SmackExt.sendMessageFile(multiUserChat, message.getContent(),"1",senderInfo,message.getFileBody(),sendTime,message.getJsonMsg());
                                message2 = new ChatMessage(MessageType.MESSAGE_TYPE_FILE.value(), true);
                            }else{
                                // Any other type sends nothing but still gets a text copy
                                // prepared.
                                message2 = new ChatMessage(MessageType.MESSAGE_TYPE_TEXT.value(), true);
                            }
                            message2.setFriendNickname(selectedChats.get(i).getFriendNickname());
                            message2.setFriendUsername(selectedChats.get(i).getFriendUsername());
                            // The own fields come from AppPrefs, with the employee number
                            // lowercased, matching the multi-select branch of forwardEach.
                            message2.setMeUsername(AppPrefs.getEmpNo().toLowerCase());
                            message2.setMeNickname(AppPrefs.getEmpName());
                            message2.setMoreMsg(senderInfo);
                            // Marks the copy as a group message, which the person paths never do.
                            message2.setMulti(true);
                            message2.setRead(true);
                            message2.setPicCompress(message.getPicCompress());
                            if(!TextUtils.isEmpty(message.getPicCompressBase())){
                                message2.setPicCompressBase(message.getPicCompressBase());
                            }
                            message2.setmSendTime(sendTime);
                            message2.setDatetime(DateUtils.formatIsoToLocal(sendTime));
                            if (message.getMessageType() == MessageType.MESSAGE_TYPE_VOICE.value()) {
                                message2.setContent("[语音]");
                                message2.setJsonMsg(waybackBean.toString());
                            } else if(message.getMessageType() == MessageType.MESSAGE_TYPE_MORE.value()){
                                message2.setContent("[聊天记录]");
                                message2.setJsonMsg(message.getJsonMsg());
                            }else if(message.getMessageType() == MessageType.MESSAGE_TYPE_FILE.value()){
                                message2.setContent(message.getContent());
                                message2.setJsonMsg(message.getJsonMsg());
                                message2.setFileBody(message.getFileBody());
                            }else {
                                // Image copies fall here, so the stored JSON carries the image
                                // width, height and English name from waybackBean.
                                message2.setJsonMsg(waybackBean.toString());
                                message2.setContent(message.getContent());
                            }
                            message2.setId(message1.getStanzaId());
                            message2.setMsgContent(message1.toXML().toString());
                            message2.setSendOk(true);
                            // Posted with status "1" and saved with "2", in the same order as the
                            // selected branch of forwardEach.
                            message2.setMsgStatus("1");
                            org.greenrobot.eventbus.EventBus.getDefault().post(message2);
                            message2.setMsgStatus("2");
                            ChatServices.getInstance().getChatDatabase().save(message2);
                            // Counted once per target group and message, the same as the person
                            // sends.
                            onMessageSent(entry);
                        } catch (SmackException.NotConnectedException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }else{
            // 获取聊天group的jid
            MultiUserChat multiUserChat = XmppManager.getInstance().getMultiUserChat(record.getChatJid());
            // Stays empty except for images, and the note below stores it as JSON.
            MoreValueBean waybackBean = new MoreValueBean();
            // In the record path a missing group shows the toast and calls pop().
            if (multiUserChat == null) {
                Toast.makeText(getActivity(), "断开连接", Toast.LENGTH_SHORT).show();
                pop();
            } else {
                try {
                    String sendTime = DateUtils.utcNowIso();
                    org.jivesoftware.smack.packet.Message message1 = null;
                    ChatMessage message2 = null;
                    // Same per-type handling as the selected-groups branch above.
                    if (message.getMessageType() == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                        MoreValueBean  moreValueBean = new MoreValueBean();
                        moreValueBean.setEnname(AppPrefs.getEnName());
                        moreValueBean.setImageHeight(com.alibaba.fastjson.JSON.parseObject(message.getJsonMsg(),MoreValueBean.class).getImageHeight());
                        moreValueBean.setImageWidth(com.alibaba.fastjson.JSON.parseObject(message.getJsonMsg(),MoreValueBean.class).getImageWidth());
                        waybackBean.setEnname(AppPrefs.getEnName());
                        waybackBean.setImageHeight(com.alibaba.fastjson.JSON.parseObject(message.getJsonMsg(),MoreValueBean.class).getImageHeight());
                        waybackBean.setImageWidth(com.alibaba.fastjson.JSON.parseObject(message.getJsonMsg(),MoreValueBean.class).getImageWidth());
                        message1 = SmackExt.sendMessage(multiUserChat, getResources().getString(R.string.chat_picture), "2", senderInfo, message.getContent(), message.getPicCompress(), null, null, sendTime, moreValueBean.toString());
                        message2 = new ChatMessage(MessageType.MESSAGE_TYPE_IMAGE.value(), true);
                    } else if(message.getMessageType() == MessageType.MESSAGE_TYPE_TEXT.value()){
                        message1 = SmackExt.sendMessage(multiUserChat, message.getContent(), "0", senderInfo, null, null, null, sendTime,waybackBean.toString());
                        message2 = new ChatMessage(MessageType.MESSAGE_TYPE_TEXT.value(), true);
                    }else if (message.getMessageType() == MessageType.MESSAGE_TYPE_VOICE.value()) {
                        message1 = SmackExt.sendMessage(multiUserChat, message.getContent(), "0", senderInfo, null, null, null, sendTime, waybackBean.toString());
                        message2 = new ChatMessage(MessageType.MESSAGE_TYPE_TEXT.value(), true);
                    }else if (message.getMessageType() == MessageType.MESSAGE_TYPE_MORE.value()) {
                        message1 = SmackExt.sendMessage(multiUserChat,  "合并转发", "14", senderInfo, null, null, null, sendTime,message.getJsonMsg());
                        message2 = new ChatMessage(MessageType.MESSAGE_TYPE_MORE.value(), true);
                    }else if(message.getMessageType() == MessageType.MESSAGE_TYPE_FORWARD_WEB.value()){
                        message1 = SmackExt.sendMessage(multiUserChat, message.getContent(), "13", senderInfo, null, null, null, sendTime, waybackBean.toString());
                        message2 = new ChatMessage(MessageType.MESSAGE_TYPE_FORWARD_WEB.value(), true);
                    }else if(message.getMessageType() == MessageType.MESSAGE_TYPE_EMOTION.value()){
                        message1 = SmackExt.sendMessage(multiUserChat, message.getContent(), "15", senderInfo,message.getContent(), message.getPicCompress(), null, null, sendTime, waybackBean.toString());
                        message2 = new ChatMessage(MessageType.MESSAGE_TYPE_EMOTION.value(), true);
                    }else if(message.getMessageType() == MessageType.MESSAGE_TYPE_FILE.value()){
                        message1 = SmackExt.sendMessageFile(multiUserChat, message.getContent(),"1",senderInfo,message.getFileBody(),sendTime,message.getJsonMsg());
                        message2 = new ChatMessage(MessageType.MESSAGE_TYPE_FILE.value(), true);
                    }
                    // The own fields come from record here, while the record path of
                    // mergeForwardChat takes them from AppPrefs.
                    message2.setFriendNickname(record.getFriendNickname());
                    message2.setFriendUsername(record.getFriendUsername());
                    message2.setMeUsername(record.getMeUsername());
                    message2.setMeNickname(record.getMeNickname());
                    message2.setMoreMsg(senderInfo);
                    message2.setMulti(true);
                    message2.setRead(true);
                    message2.setPicCompress(message.getPicCompress());
                    if(!TextUtils.isEmpty(message.getPicCompressBase())){
                        message2.setPicCompressBase(message.getPicCompressBase());
                    }
                    message2.setmSendTime(sendTime);
                    message2.setDatetime(DateUtils.formatIsoToLocal(sendTime));
                    if (message.getMessageType() == MessageType.MESSAGE_TYPE_VOICE.value()) {
                        message2.setContent("[语音]");
                        message2.setJsonMsg(waybackBean.toString());
                    } else if(message.getMessageType() == MessageType.MESSAGE_TYPE_MORE.value()){
                        message2.setContent("[聊天记录]");
                        message2.setJsonMsg(message.getJsonMsg());
                    }else if(message.getMessageType() == MessageType.MESSAGE_TYPE_FILE.value()){
                        message2.setContent(message.getContent());
                        message2.setJsonMsg(message.getJsonMsg());
                        message2.setFileBody(message.getFileBody());
                    }else {
                        message2.setJsonMsg(waybackBean.toString());
                        message2.setContent(message.getContent());
                    }
                    message2.setId(message1.getStanzaId());
                    message2.setMsgContent(message1.toXML().toString());
                    message2.setSendOk(true);
                    message2.setMsgStatus("1");
                    org.greenrobot.eventbus.EventBus.getDefault().post(message2);
                    message2.setMsgStatus("2");
                    ChatServices.getInstance().getChatDatabase().save(message2);
                    // Same empty-mode rule as forwardEach: send the optional note, then call
                    // pop().
                    if (StringUtils.isEmpty(mode)) {
                        if(!TextUtils.isEmpty(entry)){
                            String sendTime1 = DateUtils.utcNowIso();
                            Stanza stanza = SmackExt.sendMessage(multiUserChat, entry, "0", senderInfo, null, null, null, sendTime1,new MoreValueBean().toString());
                            ChatMessage chatMessage = new ChatMessage(MessageType.MESSAGE_TYPE_TEXT.value(), true);
                            chatMessage.setFriendNickname(record.getFriendNickname());
                            chatMessage.setFriendUsername(record.getFriendUsername());
                            chatMessage.setMeUsername(record.getMeUsername());
                            chatMessage.setMeNickname(record.getMeNickname());
                            chatMessage.setMoreMsg(senderInfo);
                            // The note's stored JSON is waybackBean, which carries image sizes
                            // only when the forwarded item was an image.
                            chatMessage.setJsonMsg(waybackBean.toString());
                            chatMessage.setMulti(true);
                            chatMessage.setRead(true);
                            chatMessage.setmSendTime(sendTime1);
                            chatMessage.setDatetime(DateUtils.formatIsoToLocal(sendTime1));
                            chatMessage.setContent(entry);
                            chatMessage.setId(stanza.getStanzaId());
                            chatMessage.setSendOk(true);
                            chatMessage.setMsgStatus("2");
                            org.greenrobot.eventbus.EventBus.getDefault().post(chatMessage);
                            ChatServices.getInstance().getChatDatabase().save(chatMessage);
                        }
                        pop();
                    } else {
                        // Same last-message rule as in forwardEach: only the last index sends the
                        // note, calls pop() and passes "forward_finish".
                        int tag = Integer.valueOf(index);
                        // Only the last index in selectedMessages sends the note and ends the
                        // screen.
                        if (tag == selectedMessages.size() - 1) {
                            if (!TextUtils.isEmpty(entry)) {
                                String sendTime1 = DateUtils.utcNowIso();
                                Stanza stanza = SmackExt.sendMessage(multiUserChat, entry, "0", senderInfo, null, null, null, sendTime1,new MoreValueBean().toString());
                                ChatMessage chatMessage = new ChatMessage(MessageType.MESSAGE_TYPE_TEXT.value(), true);
                                chatMessage.setFriendNickname(record.getFriendNickname());
                                chatMessage.setFriendUsername(record.getFriendUsername());
                                chatMessage.setMeUsername(record.getMeUsername());
                                chatMessage.setMeNickname(record.getMeNickname());
                                chatMessage.setMoreMsg(senderInfo);
                                chatMessage.setMulti(true);
                                chatMessage.setRead(true);
                                chatMessage.setmSendTime(sendTime1);
                                chatMessage.setDatetime(DateUtils.formatIsoToLocal(sendTime1));
                                chatMessage.setContent(entry);
                                chatMessage.setId(stanza.getStanzaId());
                                chatMessage.setSendOk(true);
                                chatMessage.setMsgStatus("2");
                                org.greenrobot.eventbus.EventBus.getDefault().post(chatMessage);
                                ChatServices.getInstance().getChatDatabase().save(chatMessage);
                            }
                            pop();
                            // As in forwardEach, "forward_finish" is posted after pop().
                            org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent("forward_finish"));
                        }
                    }
                } catch (SmackException.NotConnectedException e) {
                    // A lost connection prints and skips the note and pop().
                    e.printStackTrace();
                }

            }
        }

    }

    /**
     * 多选转发时统计已发送数，全部发完后补发附言并关闭页面
     */
    public final void onMessageSent(String entry) {
        // Called after each successful per-target send in multi-select mode. When the count
        // reaches the expected total, it resets, sends the note once to every selected chat and
        // calls pop().
        sentCount++;
        // TextUtils.equals accepts a null forwardMode, which falls through to the last branch.
        if (TextUtils.equals(forwardMode, "逐条转发")) {
            // Forwarding one by one expects one send per target per message. For example, 3 chats
            // × 2 messages = 6.
            if (sentCount == selectedChats.size() * selectedMessages.size()) {
                // The event is posted before the note goes out, so subscribers learn of the finish
                // before the notes are stored.
                org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent("forward_finish"));
                DebugLog.logErrorDefault("smack=====sendMsgNums==逐条转发===" + sentCount);
                // Reset before sendTextToChats, so that sends from a later batch start counting
                // from 0.
                sentCount = 0;
                // The note goes out only once every forward has been counted, so in each chat it
                // follows the forwarded items.
                sendTextToChats(entry);
                pop();
            }
        } else if (TextUtils.equals(forwardMode, "合并转发")) {
            // Merged forwarding expects one send per target, counted across both merge methods.
            // For example, 2 groups + 1 person = 3.
            if (sentCount == selectedChats.size()) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent("forward_finish"));
                DebugLog.logErrorDefault("smack=====sendMsgNums==合并转发===" + sentCount);
                // Reset before the note is sent, so the next batch counts from zero.
                sentCount = 0;
                sendTextToChats(entry);
                pop();
            }
        } else if (sentCount == selectedChats.size()) {
            // Reached for single-message forwards in multi-select mode, where forwardMode is null.
            // For example, 4 selected chats finish after 4 counted sends. No "forward_finish"
            // event is posted in this branch.
            DebugLog.logErrorDefault("smack=====sendMsgNums=====" + sentCount);
            sentCount = 0;
            sendTextToChats(entry);
            pop();
        }
    }

    /**
     * 向所有选中的聊天发送附言
     */
    public final void sendTextToChats(String entry) {
        // Sends the note once to each selected chat, group or person, after the forwards are done.
        // Nothing is sent for an empty note. A missing group stops the remaining targets. Send
        // failures are only printed, and the loop continues.
        if (!TextUtils.isEmpty(entry)) {
            // Reads selectedChats at call time. onMessageSent has not cleared it, so every chosen
            // chat is still present.
            for (int i = 0; i < selectedChats.size(); i++) {
                if (selectedChats.get(i).isMulti()) {
                    // Groups are looked up by friend username, as in the multi-select forward
                    // loops.
                    MultiUserChat multiUserChat = XmppManager.getInstance().getMultiUserChat(selectedChats.get(i).getFriendUsername());
                    if (multiUserChat == null) {
                        Toast.makeText(getActivity(), "断开连接", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try {
                        String sendTime = DateUtils.utcNowIso();
                        // Each note gets its own UTC time and an empty MoreValueBean as JSON.
                        Stanza stanza = SmackExt.sendMessage(multiUserChat, entry, "0", senderInfo, null, null, null, sendTime, new MoreValueBean().toString());
                        ChatMessage chatMessage = new ChatMessage(MessageType.MESSAGE_TYPE_TEXT.value(), true);
                        chatMessage.setFriendNickname(selectedChats.get(i).getFriendNickname());
                        chatMessage.setFriendUsername(selectedChats.get(i).getFriendUsername());
                        chatMessage.setMeUsername(AppPrefs.getEmpNo().toLowerCase());
                        chatMessage.setMeNickname(AppPrefs.getEmpName());
                        chatMessage.setMoreMsg(senderInfo);
                        // Group notes are marked multi, and person notes below are not.
                        chatMessage.setMulti(true);
                        chatMessage.setRead(true);
                        chatMessage.setmSendTime(sendTime);
                        chatMessage.setDatetime(DateUtils.formatIsoToLocal(sendTime));
                        chatMessage.setContent(entry);
                        chatMessage.setId(stanza.getStanzaId());
                        chatMessage.setSendOk(true);
                        chatMessage.setMsgStatus("2");
                        org.greenrobot.eventbus.EventBus.getDefault().post(chatMessage);
                        // Saved after the post, with status "2" already set.
                        ChatServices.getInstance().getChatDatabase().save(chatMessage);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Chat chat = XmppManager.getInstance().getChat(selectedChats.get(i).getFriendUsername());
                    if (chat == null) {
                        Toast.makeText(getActivity(), "断开连接", Toast.LENGTH_SHORT).show();
                        // A missing person chat shows the toast and calls pop(), and the loop then
                        // carries on with the next target.
                        pop();
                    } else {
                        try {
                            String sendTime = DateUtils.utcNowIso();
                            // Person notes use sendMessageText on the Chat, and group notes use
                            // sendMessage on the room.
                            Stanza stanza = SmackExt.sendMessageText(chat, entry, "0", senderInfo, null, null, null, sendTime, new MoreValueBean().toString());
                            ChatMessage chatMessage = new ChatMessage(MessageType.MESSAGE_TYPE_TEXT.value(), true);
                            chatMessage.setFriendNickname(selectedChats.get(i).getFriendNickname());
                            chatMessage.setFriendUsername(selectedChats.get(i).getFriendUsername());
                            chatMessage.setMeUsername(AppPrefs.getEmpNo().toLowerCase());
                            chatMessage.setMeNickname(AppPrefs.getEmpName());
                            chatMessage.setMoreMsg(senderInfo);
                            chatMessage.setmSendTime(sendTime);
                            chatMessage.setContent(entry);
                            chatMessage.setId(stanza.getStanzaId());
                            chatMessage.setDatetime(DateUtils.formatIsoToLocal(sendTime));
                            chatMessage.setRead(true);
                            chatMessage.setSendOk(true);
                            chatMessage.setMsgStatus("2");
                            org.greenrobot.eventbus.EventBus.getDefault().post(chatMessage);
                            ChatServices.getInstance().getChatDatabase().save(chatMessage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }



    /**
     * 转发聊天图片到指定联系人
     */
    public void sendImageAsync(final ChatRecord mRecord, final Uri uri, final int messageType,final String entry) {
        // The progress dialog is shown before UriPictureTask starts on its own thread. The task
        // gets this fragment, the URI, the target, the message type and the note.
        progressDialog.show();
        // The picture work runs on a new plain thread, so the dialog callback returns at once. The
        // task gets this fragment, so it can reach the fields and methods of this class.
        new Thread(new UriPictureTask(this, uri, mRecord, messageType,entry)).start();
    }



    /**
     * 转发图片文件到指定联系人
     */
    public void sendImageFileAsync(final ChatRecord mRecord, final String filePath,final int messageType,
                             String entry) {
        // Same pattern as sendImageAsync, with FilePictureTask reading from a file path.
        progressDialog.show();
        // Starts on its own thread, and progressDialog is already showing before the thread
        // starts.
        new Thread(new FilePictureTask(this, filePath, mRecord, messageType,entry)).start();
    }

    /**
     * 发送文件
     */
    public void sendFileAttachment(final ChatRecord mRecord, final String filePath,final String entry) {
        // The limit is 20 × 1024 × 1024 = 20,971,520 bytes. A result of "limit" stops with a
        // toast. Any other result is passed on as the file size stored with the message.
        String fileSize =  FileSizeUtils.checkSizeLimit(filePath, 20*1024*1024);
        // "limit" is compared as an exact string. Only that value stops the send.
        if("limit".equals(fileSize)){
            ToastUtils.showShort(hostContext,hostContext.getResources().getString(R.string.chat_file_04));
        }else{
            // Shown before the Base64 read below, so the dialog is up while the whole file is read
            // on this thread.
            progressDialog.show();
            // The name is everything after the last "/", so "/x/y/report.pdf" gives "report.pdf".
            // A path without "/" is used whole, since lastIndexOf returns -1 and -1 + 1 is 0.
            String fileName = filePath.substring(filePath.lastIndexOf("/")+1,filePath.length());
            // The whole file is read into one Base64 string in memory, after the size check has
            // passed.
            String fileBody = ImageFiles.readFileAsBase64(filePath);
            String sendTime = DateUtils.utcNowIso();
            // The upload data is "name,base64": the file name, a comma, then the Base64 content.
            sendUploadedFile(mRecord, fileName,  fileName + "," + fileBody, fileSize, entry);
        }
    }

    /**
     * 分享网页
     */
    public final void shareWeb(final ChatRecord mRecord, final ShareIportalBean shareBean,String entry) {
        // One try covers every target, so any exception leaves the loop at once.
        try {

            // The web-share body is the JSON of a ShareWebBean built from the shared title,
            // description, icon, URL, thumbnail and type. It is sent as stanza type "13" with
            // moreValue as JSON.
            ShareWebBean webBean = new ShareWebBean();
            // Description, title, icon, URL and thumbnail are copied straight from the share bean.
            webBean.setDescription(shareBean.getContent());
            webBean.setTitle(shareBean.getTitle());
            webBean.setUrlIcon(shareBean.getIcon());
            webBean.setUrlWeb(shareBean.getUrl());
            // The share account is always sent as an empty string.
            webBean.setShareAccount("");
            webBean.setAppIcon(shareBean.getThumbImage());
            // The app name field carries the share bean's type value.
            webBean.setAppName(shareBean.getType());
            // One ChatMessage instance is refilled and stored for each target in turn. Every field
            // it uses is set again in each pass.
            ChatMessage message = new ChatMessage(MessageType.MESSAGE_TYPE_FORWARD_WEB.value(), true);
            if(selectedChats != null && selectedChats.size() > 0 && TextUtils.equals(isMoreMode,"1")){
                for (int i = 0; i < selectedChats.size(); i++) {
                    // Each target gets a fresh timestamp, so copies for different chats carry
                    // different times.
                    String sendTime = DateUtils.utcNowIso();
                    if(selectedChats.get(i).isMulti()){
                        MultiUserChat multiUserChat1 = XmppManager.getInstance().getMultiUserChat(selectedChats.get(i).getFriendUsername());
                        // A missing group returns before finishForward, so later targets and the
                        // result dialog are skipped. A missing person chat only shows a toast, and
                        // the loop continues.
                        if (multiUserChat1 == null) {
                            Toast.makeText(getActivity(), "断开连接", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String maText = com.alibaba.fastjson.JSON.toJSONString(webBean);
                        // Group cards go through sendMessage on the room, and person cards below
                        // go through sendMessageText, both with type "13".
                        org.jivesoftware.smack.packet.Message message1 = SmackExt.sendMessage(multiUserChat1, com.alibaba.fastjson.JSON.toJSONString(webBean),"13",senderInfo,null,null,null,sendTime,moreValue.toString());
                        message.setMulti(true);
                        message.setFriendNickname(selectedChats.get(i).getFriendNickname());
                        message.setFriendUsername(selectedChats.get(i).getFriendUsername());
                        message.setMeUsername(AppPrefs.getEmpNo().toLowerCase());
                        message.setMeNickname(AppPrefs.getEmpName());
                        message.setMoreMsg(senderInfo);
                        message.setJsonMsg(moreValue.toString());
                        message.setRead(true);
                        message.setmSendTime(sendTime);
                        message.setDatetime(DateUtils.formatIsoToLocal(sendTime));
                        message.setContent(com.alibaba.fastjson.JSON.toJSONString(webBean));
                        message.setId(message1.getStanzaId());
                        message.setMsgContent(message1.toXML().toString());
                        message.setSendOk(true);
                        message.setMsgStatus("2");
                        // The copy is saved before it is posted, the reverse of the order in
                        // forwardEach.
                        ChatServices.getInstance().getChatDatabase().save(message);
                        org.greenrobot.eventbus.EventBus.getDefault().post(message);

                        // The note follows the card in the same chat with its own timestamp.
                        if(!TextUtils.isEmpty(entry)){
                            String sendTime1 = DateUtils.utcNowIso();
                            Stanza stanza = SmackExt.sendMessage(multiUserChat1, entry, "0", senderInfo, null, null, null, sendTime1,new MoreValueBean().toString());
                            ChatMessage chatMessage = new ChatMessage(MessageType.MESSAGE_TYPE_TEXT.value(), true);
                            chatMessage.setMulti(true);
                            chatMessage.setFriendNickname(selectedChats.get(i).getFriendNickname());
                            chatMessage.setFriendUsername(selectedChats.get(i).getFriendUsername());
                            chatMessage.setMeUsername(AppPrefs.getEmpNo().toLowerCase());
                            chatMessage.setMeNickname(AppPrefs.getEmpName());
                            chatMessage.setMoreMsg(senderInfo);
                            chatMessage.setRead(true);
                            chatMessage.setmSendTime(sendTime1);
                            chatMessage.setDatetime(DateUtils.formatIsoToLocal(sendTime1));
                            chatMessage.setContent(entry);
                            chatMessage.setId(stanza.getStanzaId());
                            chatMessage.setSendOk(true);
                            chatMessage.setMsgStatus("2");
                            ChatServices.getInstance().getChatDatabase().save(chatMessage);
                            org.greenrobot.eventbus.EventBus.getDefault().post(chatMessage);
                        }
                    }else{
                        Chat chat = XmppManager.getInstance().getChat(selectedChats.get(i).getFriendUsername());
                        // A missing person chat only shows a toast, and the loop moves on.
                        if (chat != null) {
                            org.jivesoftware.smack.packet.Message message1 = SmackExt.sendMessageText(chat, com.alibaba.fastjson.JSON.toJSONString(webBean),"13",senderInfo,null,null,null,sendTime,moreValue.toString());
                            message.setMulti(false);
                            message.setFriendNickname(selectedChats.get(i).getFriendNickname());
                            message.setFriendUsername(selectedChats.get(i).getFriendUsername());
                            message.setMeUsername(AppPrefs.getEmpNo().toLowerCase());
                            message.setMeNickname(AppPrefs.getEmpName());
                            message.setMoreMsg(senderInfo);
                            message.setJsonMsg(moreValue.toString());
                            message.setRead(true);
                            message.setmSendTime(sendTime);
                            message.setDatetime(DateUtils.formatIsoToLocal(sendTime));
                            message.setContent(com.alibaba.fastjson.JSON.toJSONString(webBean));
                            message.setId(message1.getStanzaId());
                            message.setMsgContent(message1.toXML().toString());
                            message.setSendOk(true);
                            message.setMsgStatus("2");
                            ChatServices.getInstance().getChatDatabase().save(message);
                            org.greenrobot.eventbus.EventBus.getDefault().post(message);
                            if(!TextUtils.isEmpty(entry)){
                                String sendTime1 = DateUtils.utcNowIso();
                                Stanza stanza = SmackExt.sendMessageText(chat, entry, "0", senderInfo, null, null, null, sendTime1,new MoreValueBean().toString());
                                ChatMessage chatMessage = new ChatMessage(MessageType.MESSAGE_TYPE_TEXT.value(), true);
                                chatMessage.setMulti(false);
                                chatMessage.setFriendNickname(selectedChats.get(i).getFriendNickname());
                                chatMessage.setFriendUsername(selectedChats.get(i).getFriendUsername());
                                chatMessage.setMeUsername(AppPrefs.getEmpNo().toLowerCase());
                                chatMessage.setMeNickname(AppPrefs.getEmpName());
                                chatMessage.setMoreMsg(senderInfo);
                                chatMessage.setRead(true);
                                chatMessage.setmSendTime(sendTime1);
                                chatMessage.setDatetime(DateUtils.formatIsoToLocal(sendTime1));
                                chatMessage.setContent(entry);
                                chatMessage.setId(stanza.getStanzaId());
                                chatMessage.setSendOk(true);
                                chatMessage.setMsgStatus("2");
                                ChatServices.getInstance().getChatDatabase().save(chatMessage);
                                org.greenrobot.eventbus.EventBus.getDefault().post(chatMessage);
                            }
                        }else{
                            Toast.makeText(getActivity(), "断开连接", Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            }else{
                String sendTime = DateUtils.utcNowIso();
                org.jivesoftware.smack.packet.Message message1;
                // Without selections record is required, and its chat is looked up by JID.
                if(mRecord.isMulti()){
                    MultiUserChat multiUserChat1 = XmppManager.getInstance().getMultiUserChat(mRecord.getChatJid());
                    if (multiUserChat1 == null) {
                        Toast.makeText(getActivity(), "断开连接", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Without selections, one card is sent to the record's chat, looked up by JID.
                    message1 =SmackExt.sendMessage(multiUserChat1, com.alibaba.fastjson.JSON.toJSONString(webBean),"13",senderInfo,null,null,null,sendTime,moreValue.toString());
                    message.setMulti(true);
                }else{
                    Chat chat = XmppManager.getInstance().getChat(mRecord.getChatJid());
                    if (chat == null) {
                        Toast.makeText(getActivity(), "断开连接", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    message1 =SmackExt.sendMessageText(chat, com.alibaba.fastjson.JSON.toJSONString(webBean),"13",senderInfo,null,null,null,sendTime,moreValue.toString());
                    message.setMulti(false);
                }

                // The own fields come from mRecord in this path and from AppPrefs in the selected
                // branch.
                message.setFriendNickname(mRecord.getFriendNickname());
                message.setFriendUsername(mRecord.getFriendUsername());
                message.setMeUsername(mRecord.getMeUsername());
                message.setMeNickname(mRecord.getMeNickname());
                message.setMoreMsg(senderInfo);
                message.setJsonMsg(moreValue.toString());
                message.setRead(true);
                message.setmSendTime(sendTime);
                message.setDatetime(DateUtils.formatIsoToLocal(sendTime));
                message.setContent(com.alibaba.fastjson.JSON.toJSONString(webBean));
                message.setId(message1.getStanzaId());
                message.setMsgContent(message1.toXML().toString());
                message.setSendOk(true);
                message.setMsgStatus("2");
                ChatServices.getInstance().getChatDatabase().save(message);
                org.greenrobot.eventbus.EventBus.getDefault().post(message);
                // The chat is looked up again for the note. If it is gone by then, the method
                // returns before the result dialog.
                if(!TextUtils.isEmpty(entry)){
                    ChatMessage chatMessage = new ChatMessage(MessageType.MESSAGE_TYPE_TEXT.value(), true);
                    String sendTime1 = DateUtils.utcNowIso();
                   Stanza stanza ;
                    // The note uses the same chat kind as the card, picked again from
                    // mRecord.isMulti.
                    if(mRecord.isMulti()){
                        MultiUserChat multiUserChat = XmppManager.getInstance().getMultiUserChat(mRecord.getChatJid());
                        if (multiUserChat == null) {
                            Toast.makeText(getActivity(), "断开连接", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        stanza = SmackExt.sendMessage(multiUserChat, entry, "0", senderInfo, null, null, null, sendTime1,new MoreValueBean().toString());
                        chatMessage.setMulti(true);
                    }else{
                        Chat chat = XmppManager.getInstance().getChat(mRecord.getChatJid());
                        if (chat == null) {
                            Toast.makeText(getActivity(), "断开连接", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        stanza = SmackExt.sendMessageText(chat, entry, "0", senderInfo, null, null, null, sendTime1,new MoreValueBean().toString());
                        chatMessage.setMulti(false);
                    }
                    chatMessage.setFriendNickname(mRecord.getFriendNickname());
                    chatMessage.setFriendUsername(mRecord.getFriendUsername());
                    chatMessage.setMeUsername(mRecord.getMeUsername());
                    chatMessage.setMeNickname(mRecord.getMeNickname());
                    chatMessage.setMoreMsg(senderInfo);
                    chatMessage.setRead(true);
                    chatMessage.setmSendTime(sendTime1);
                    chatMessage.setDatetime(DateUtils.formatIsoToLocal(sendTime1));
                    chatMessage.setContent(entry);
                    chatMessage.setId(stanza.getStanzaId());
                    chatMessage.setSendOk(true);
                    chatMessage.setMsgStatus("2");
                    ChatServices.getInstance().getChatDatabase().save(chatMessage);
                    org.greenrobot.eventbus.EventBus.getDefault().post(chatMessage);
                }

            }

            // The result dialog follows only after every target is handled. Any exception on the
            // way prints and skips it.
            finishForward();

        } catch (Exception e) {
            // Prints only. No toast or result dialog is shown.
            e.printStackTrace();
        }
    }

    /**
     * Shows the result dialog. Both choices clear the three share values in AppPrefs and then call
     * pop().
     */
    public final void finishForward(){
        // The dialog receives shareBean, which is null for forwards of chat messages.
        ForwardResultDialog forwardResultDialog = new ForwardResultDialog(getContext(),shareBean);
        forwardResultDialog.setCallback(new ForwardResultDialog.ResultListener() {
            @Override
            public void onOk(String pocketName) {
                // Return launches the package that came with the share. It then asks ActivityStack
                // to finish LauncherActivity instances.
                if(shareBean != null){
                    String pack = shareBean.getAppPocketName();
                    // AppUtils.startApp receives the package name stored with the share. It is
                    // skipped when there is no share.
                    AppUtils.startApp(getContext(),pack);
                }
                // Runs whether or not there was a share, so LauncherActivity instances are
                // finished even for chat-message forwards.
                ActivityStack.getInstance().finishActivities(LauncherActivity.class);
                AppPrefs.setShareAppName("");
                AppPrefs.setShareAppIcon("");
                AppPrefs.setShareContent("");
                pop();
            }

            @Override
            public void onCancel() {
                // Cancel clears the same three prefs as the return button but launches nothing.
                AppPrefs.setShareAppName("");
                AppPrefs.setShareAppIcon("");
                AppPrefs.setShareContent("");
                pop();
            }
        });
        forwardResultDialog.show();
    }


    /**
     * 上传文件至服务器
     */
    public final void uploadAndSendFile(final ChatRecord mRecord,final String sender,final int messageType,
                                   final String filePath,final String fileName,String entry) {
        // The request parameters are gathered in this map and handed to the builder at once.
        WeakHashMap<String, Object> params = new WeakHashMap<String, Object>();
        // These two fixed values are sent with every upload from this method.
        params.put("Func", "SvcApi-Upload2");
        params.put("SftpType", "SFTP-XXTPicMessage");
        RequestBuilder request = NetworkRequest.newBuilder();
        request.params(params);
        // sender is passed through unchanged from the caller.
        request.sender(sender);
        request.url("https://files.example/AKDAPI/api/N");
        request.upload(true);
        // On success, NoticeListener receives the message type, file name, path, note and target,
        // so the follow-up happens outside this method.
        request.success(new NoticeListener(this,messageType,fileName,filePath,entry,mRecord));
        // The complete and error callbacks both dismiss the progress dialog if it is still
        // showing. Neither shows a toast.
        request.complete(new CompleteCallback() {
            @Override
            public void onComplete() {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
        request.error(new ErrorCallback() {
            @Override
            public void onError(int status, String message) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            }
        });
        // post() starts the request, and the results arrive through the callbacks registered
        // above.
        request.build().post();
    }

    /**
     * 上传文件并发送给选中的聊天
     */
    public final void sendUploadedFile(final ChatRecord record, final String fileName, String fileData,
                                 final String fileSize,final String entry) {
        // Posts the file as JSON with the Base64 data. When the reply has IsOK "1", the returned
        // ImgsCompress value is sent as the file body to the targets. fileData is the
        // "name,base64" string from sendFileAttachment.
        JSONObject jsonObject;
        // Holds the three JSON fields until they are copied into jsonObject below.
        WeakHashMap<String, Object> params = new WeakHashMap<String, Object>();
        params.put("empNo", AppPrefs.getEmpNo());
        params.put("type", "android");
        params.put("base64EncoderImg", fileData);
        // The JSON body holds empNo, type "android" and base64EncoderImg. A put that fails only
        // prints, and that key is left out.
        jsonObject = new JSONObject();
        // A hash map has no fixed order, so the JSON keys may come out in any order.
        for (Map.Entry<String, Object> stringObjectEntry :
                params.entrySet()) {
            try {
                jsonObject.put(stringObjectEntry.getKey(),
                        stringObjectEntry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        RequestBuilder request = NetworkRequest.newBuilder();
        request.upload(false);
        request.functionId("YOUR_FUNCTION_ID");
        // The body is the JSON text of the three fields, not form parameters.
        request.raw(jsonObject.toString());
        request.success(new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The progress dialog is closed before the reply is parsed, so it also closes
                    // on every failure below.
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    com.alibaba.fastjson.JSONObject analysisResult = com.alibaba.fastjson.JSON.parseObject(response);
                    if (null != analysisResult) {
                        String isOK = null;
                        // Declared null and then assigned from the reply. getString returns null
                        // for a missing key.
                        String imgCompare = null;
                        // IsOK must be exactly "1". Any other value, or a reply that parses to
                        // null, shows "error" and sends nothing.
                        isOK = analysisResult.getString("IsOK");
                        imgCompare = analysisResult.getString("ImgsCompress");
                        List<String> urlList = new ArrayList<>();
                        // urlList holds just this one value, and every send below reads index 0.
                        urlList.add(imgCompare);
                        if ("1".equals(isOK)) {
                            // The stored and sent JSON carries only the file size.
                            MoreValueBean waybackBean = new MoreValueBean();
                            // The size string from sendFileAttachment is the only field set on
                            // this bean.
                            waybackBean.setFileSize(fileSize);
                            if(selectedChats != null && selectedChats.size() > 0 && TextUtils.equals(isMoreMode,"1")){
                                for (int i = 0; i < selectedChats.size(); i++) {
                                    String sendTime = DateUtils.utcNowIso();
                                    // A new file message is built for each target, so copies do
                                    // not share state.
                                    ChatMessage message = new ChatMessage(MessageType.MESSAGE_TYPE_FILE.value(), true);
                                    if(selectedChats.get(i).isMulti()){
                                        // 群聊
                                        MultiUserChat multiUserChat = XmppManager.getInstance().getMultiUserChat(selectedChats.get(i).getFriendUsername());
                                        // A missing chat returns, skipping the remaining targets
                                        // and the result dialog.
                                        if (multiUserChat == null) {
                                            Toast.makeText(getActivity(), "断开连接", Toast.LENGTH_SHORT).show();
                                            // Returns inside the success callback, so later
                                            // targets and finishForward are skipped. The progress
                                            // dialog was already dismissed at the start.
                                            return;
                                        }
                                        // The body the receiver sees is the chat_file string
                                        // followed by the file name.
                                        String bodyFileName = getResources().getString(R.string.chat_file)+fileName;
                                        org.jivesoftware.smack.packet.Message message1 = SmackExt.sendMessageFile(multiUserChat, bodyFileName,  "1", senderInfo, urlList.get(0), sendTime, waybackBean.toString());
                                        message.setFriendNickname(selectedChats.get(i).getFriendNickname());
                                        message.setFriendUsername(selectedChats.get(i).getFriendUsername());
                                        // The own fields of the file copy come from the selected
                                        // record, while the notes below take them from AppPrefs.
                                        message.setMeUsername(selectedChats.get(i).getMeUsername());
                                        message.setMeNickname(selectedChats.get(i).getMeNickname());
                                        message.setmSendTime(sendTime);
                                        message.setDatetime(DateUtils.formatIsoToLocal(sendTime));
                                        message.setMoreMsg(senderInfo);
                                        // The stored content is the same chat_file label plus the
                                        // file name that was sent as the body.
                                        message.setContent(getResources().getString(R.string.chat_file)+fileName);
                                        message.setId(message1.getStanzaId());
                                        message.setMsgContent(message1.toXML().toString());
                                        message.setMulti(true);
                                        message.setJsonMsg(waybackBean.toString());
                                        message.setFileBody(urlList.get(0));
                                        message.setRead(true);
                                        message.setSendOk(true);
                                        // No message status is set on the file copies, while every
                                        // note below gets "2".
                                        ChatServices.getInstance().getChatDatabase().save(message);
                                        org.greenrobot.eventbus.EventBus.getDefault().post(message);

                                        // The note follows the file in each group, with its own
                                        // timestamp.
                                        if(!TextUtils.isEmpty(entry)){
                                            String sendTime1 = DateUtils.utcNowIso();
                                            Stanza stanza = SmackExt.sendMessage(multiUserChat, entry, "0", senderInfo, null, null, null, null, sendTime1,new MoreValueBean().toString());
                                            ChatMessage chatMessage = new ChatMessage(MessageType.MESSAGE_TYPE_TEXT.value(), true);
                                            chatMessage.setMulti(true);
                                            chatMessage.setFriendNickname(selectedChats.get(i).getFriendNickname());
                                            chatMessage.setFriendUsername(selectedChats.get(i).getFriendUsername());
                                            chatMessage.setMeUsername(AppPrefs.getEmpNo().toLowerCase());
                                            chatMessage.setMeNickname(AppPrefs.getEmpName());
                                            chatMessage.setMoreMsg(senderInfo);
                                            chatMessage.setRead(true);
                                            chatMessage.setmSendTime(sendTime1);
                                            chatMessage.setDatetime(DateUtils.formatIsoToLocal(sendTime1));
                                            chatMessage.setContent(entry);
                                            chatMessage.setId(stanza.getStanzaId());
                                            chatMessage.setSendOk(true);
                                            chatMessage.setMsgStatus("2");
                                            org.greenrobot.eventbus.EventBus.getDefault().post(chatMessage);
                                            ChatServices.getInstance().getChatDatabase().save(chatMessage);
                                        }

                                    }else{
                                        Chat chat = XmppManager.getInstance().getChat(selectedChats.get(i).getFriendUsername());
                                        if (chat == null) {
                                            Toast.makeText(getActivity(), "断开连接", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        String content1 = getResources().getString(R.string.chat_file)+fileName;
                                        // Locals gathered for the person send. They hold the same
                                        // values the group branch passes directly.
                                        String senderInfo1 = senderInfo;
                                        String fileBody1 = urlList.get(0);
                                        String json = waybackBean.toString();
                                        org.jivesoftware.smack.packet.Message message1 = SmackExt.sendMessageFile(chat, content1,  "1", senderInfo1, fileBody1, sendTime, json);
                                        message.setFriendNickname(selectedChats.get(i).getFriendNickname());
                                        message.setFriendUsername(selectedChats.get(i).getFriendUsername());
                                        message.setMeUsername(selectedChats.get(i).getMeUsername());
                                        message.setMeNickname(selectedChats.get(i).getMeNickname());
                                        message.setmSendTime(sendTime);
                                        message.setDatetime(DateUtils.formatIsoToLocal(sendTime));
                                        message.setMoreMsg(senderInfo);
                                        message.setContent(getResources().getString(R.string.chat_file)+fileName);
                                        message.setId(message1.getStanzaId());
                                        message.setMsgContent(message1.toXML().toString());
                                        message.setJsonMsg(waybackBean.toString());
                                        message.setFileBody(urlList.get(0));
                                        message.setRead(true);
                                        // Saved and then posted, the same order as for the group
                                        // file copy.
                                        message.setSendOk(true);
                                        ChatServices.getInstance().getChatDatabase().save(message);
                                        org.greenrobot.eventbus.EventBus.getDefault().post(message);

                                        if(!TextUtils.isEmpty(entry)){
                                            String sendTime1 = DateUtils.utcNowIso();
                                            Stanza stanza = SmackExt.sendMessageImage(chat, entry, "0", senderInfo, null, null, null, null,sendTime1,message.getJsonMsg());
                                            ChatMessage chatMessage = new ChatMessage(MessageType.MESSAGE_TYPE_TEXT.value(), true);
                                            chatMessage.setMulti(false);
                                            chatMessage.setFriendNickname(selectedChats.get(i).getFriendNickname());
                                            chatMessage.setFriendUsername(selectedChats.get(i).getFriendUsername());
                                            chatMessage.setMeUsername(AppPrefs.getEmpNo().toLowerCase());
                                            chatMessage.setMeNickname(AppPrefs.getEmpName());
                                            chatMessage.setMoreMsg(senderInfo);
                                            chatMessage.setRead(true);
                                            chatMessage.setmSendTime(sendTime1);
                                            chatMessage.setDatetime(DateUtils.formatIsoToLocal(sendTime1));
                                            chatMessage.setContent(entry);
                                            chatMessage.setId(stanza.getStanzaId());
                                            chatMessage.setSendOk(true);
                                            chatMessage.setMsgStatus("2");
                                            org.greenrobot.eventbus.EventBus.getDefault().post(chatMessage);
                                            ChatServices.getInstance().getChatDatabase().save(chatMessage);
                                        }


                                    }
                                }

                            }else{
                                // Single target: one file message, sent to a room or a chat chosen
                                // by record.isMulti and looked up by JID.
                                String sendTime = DateUtils.utcNowIso();
                                ChatMessage message = new ChatMessage(MessageType.MESSAGE_TYPE_FILE.value(), true);
                                org.jivesoftware.smack.packet.Message message1;
                                if(record.isMulti()){
                                    // 群聊
                                    MultiUserChat multiUserChat = XmppManager.getInstance().getMultiUserChat(record.getChatJid());
                                    if (multiUserChat == null) {
                                        Toast.makeText(getActivity(), "断开连接", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // Same body, type "1", file reference and JSON as the
                                    // multi-select group send.
                                    message1 = SmackExt.sendMessageFile(multiUserChat, getResources().getString(R.string.chat_file)+fileName,  "1", senderInfo, urlList.get(0), sendTime, waybackBean.toString());
                                    message.setMulti(true);
                                }else{
                                    Chat chat = XmppManager.getInstance().getChat(record.getChatJid());
                                    if (chat == null) {
                                        Toast.makeText(getActivity(), "断开连接", Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    message1 = SmackExt.sendMessageFile(chat, getResources().getString(R.string.chat_file)+fileName,  "1", senderInfo, urlList.get(0), sendTime, waybackBean.toString());
                                    message.setMulti(false);
                                }


                                message.setFriendNickname(record.getFriendNickname());
                                message.setFriendUsername(record.getFriendUsername());
                                // The own fields come from record in this path.
                                message.setMeUsername(record.getMeUsername());
                                message.setMeNickname(record.getMeNickname());
                                message.setmSendTime(sendTime);
                                message.setDatetime(DateUtils.formatIsoToLocal(sendTime));
                                message.setMoreMsg(senderInfo);
                                message.setContent(getResources().getString(R.string.chat_file)+fileName);
                                message.setId(message1.getStanzaId());
                                message.setMsgContent(message1.toXML().toString());
                                message.setJsonMsg(waybackBean.toString());
                                message.setFileBody(urlList.get(0));
                                message.setRead(true);
                                message.setSendOk(true);
                                ChatServices.getInstance().getChatDatabase().save(message);
                                org.greenrobot.eventbus.EventBus.getDefault().post(message);
                                if(!TextUtils.isEmpty(entry)){
                                    ChatMessage chatMessage = new ChatMessage(MessageType.MESSAGE_TYPE_TEXT.value(), true);
                                    String sendTime1 = DateUtils.utcNowIso();
                                    // stanza stays null when the person chat is gone, and then the
                                    // note is neither stored nor posted.
                                    Stanza stanza = null;
                                    if(record.isMulti()){
                                        MultiUserChat multiUserChat = XmppManager.getInstance().getMultiUserChat(record.getChatJid());
                                        if (multiUserChat == null) {
                                            Toast.makeText(getActivity(), "断开连接", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        stanza = SmackExt.sendMessage(multiUserChat, entry, "0", senderInfo, null, null, null, null, sendTime1,new MoreValueBean().toString());
                                        chatMessage.setMulti(true);
                                    }else{
                                        Chat chat = XmppManager.getInstance().getChat(record.getChatJid());
                                        if (chat != null) {
                                            // The note is sent with chatMessage's JsonMsg, read
                                            // from the newly built note itself.
                                            stanza = SmackExt.sendMessageImage(chat, entry, "0", senderInfo, null, null, null, null,sendTime1,chatMessage.getJsonMsg());
                                            chatMessage.setMulti(false);
                                        } else {
                                            Toast.makeText(getActivity(), "断开连接", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    if (stanza != null) {
                                    chatMessage.setFriendNickname(record.getFriendNickname());
                                    chatMessage.setFriendUsername(record.getFriendUsername());
                                    chatMessage.setMeUsername(record.getMeUsername());
                                    chatMessage.setMeNickname(record.getMeNickname());
                                    chatMessage.setMoreMsg(senderInfo);
                                    chatMessage.setmSendTime(sendTime1);
                                    chatMessage.setContent(entry);
                                    chatMessage.setId(stanza.getStanzaId());
                                    chatMessage.setDatetime(DateUtils.formatIsoToLocal(sendTime1));
                                    chatMessage.setRead(true);
                                    chatMessage.setSendOk(true);
                                    chatMessage.setMsgStatus("2");
                                    org.greenrobot.eventbus.EventBus.getDefault().post(chatMessage);
                                    ChatServices.getInstance().getChatDatabase().save(chatMessage);
                                    }
                                }
                            }
                            // The result dialog appears only after a reply with IsOK "1".
                            finishForward();
                        }else{
                            // Reached when IsOK is not "1". The dialog is closed again in case the
                            // earlier dismiss found it closed.
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(hostContext, "error", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(hostContext, "error", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    e.printStackTrace();
                    Toast.makeText(hostContext, "error", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The complete callback is routed to showError.
        request.complete(() -> showError());
        // Errors go to showErrorCode. The toast shows only "error", and code and message are not
        // displayed.
        request.error((code, message) -> showErrorCode(code, message));
        request.build().post();
    }

    private void showError() {
        // Guarded by isShowing, so calling this after the dialog is gone only shows the toast.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Toast.makeText(hostContext, "error", Toast.LENGTH_SHORT).show();
    }

    /**
     * Same effect as showError. code and message are accepted but not displayed.
     */
    private void showErrorCode(int code, String message) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Toast.makeText(hostContext, "error", Toast.LENGTH_SHORT).show();
    }

    /**
     * 单聊合并转发
     */
    public final void mergeForwardSingle(ChatRecord record,List<ChatMessage> messages,String entry){
        // Builds one merged record from messages and sends it to person chats as stanza type "14".
        // messages must not be empty, because the first message's friend gives the card used in
        // the title.
        rx.Observable.create(new rx.Observable.OnSubscribe<VCard>() {
            // The card lookup runs on the io scheduler and the result is handled on the main
            // thread, so the sends below run on the main thread.
            @Override
            public void call(rx.Subscriber<? super VCard> subscriber) {
                // The username of the first message's friend is lowercased before the card lookup.
                VCard vCard = XmppManager.getInstance().loadVCard(messages.get(0).getFriendUsername().toLowerCase());
                // If no card is found, null is passed on, so the title falls back to the
                // nickname.
                if (vCard == null) {
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                    return;
                }
                subscriber.onNext(vCard);
                subscriber.onCompleted();
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<VCard>() {
                    @Override
                    public void call(VCard vCard) {
                        // Every message in the list becomes one preview entry, in the order given.
                        List<MoreChatMessage> list = new ArrayList<>();
                        for (int i = 0; i < messages.size(); i++) {
                            MoreChatMessage moreChatMessage = new MoreChatMessage();
                            // Only the first four entries (indices 0 to 3) get content, title,
                            // type and sender name. Later entries carry only send time and id.
                            if (i <= 3){
                                // Content is cut by StringUtils.cutString with 30. Voice and image
                                // entries show "[语音]" and "[图片]" instead.
                                String content = com.zentaria.dallas_core.smack.SmackExt.cutString(messages.get(i).getContent(),30);
                                // A voice or image entry replaces the cut text with its fixed
                                // label, and any other type keeps the cut text.
                                if(messages.get(i).getMessageType() == MessageType.MESSAGE_TYPE_VOICE.value()){
                                    moreChatMessage.setContent("[语音]");
                                }else if(messages.get(i).getMessageType() == MessageType.MESSAGE_TYPE_IMAGE.value()){
                                    moreChatMessage.setContent("[图片]");
                                }else{
                                    moreChatMessage.setContent(content);
                                }
                                // moreMsg follows the senderInfo layout, where index 1 is the
                                // sender name. For a message not sent by this user, moreMsg needs
                                // at least two comma fields.
                                String[] strArray = messages.get(i).getMoreMsg().split(",");
                                // "MultiChat" gives a group-record title and the room id. "Chat"
                                // names both people, preferring the card's username over the first
                                // message's nickname. Any other formSource leaves the title unset.
                                if(formSource.equals("MultiChat")){
                                    // The room id is looked up from each message's friend username
                                    // through getRoomIdByName, which returns "" when no group
                                    // matches.
                                    moreChatMessage.setMerageTitle("群聊的聊天记录");
                                    moreChatMessage.setRoomId(getRoomIdByName(messages.get(i).getFriendUsername()));
                                } else if(formSource.equals("Chat")){
                                    if(vCard != null && !TextUtils.isEmpty(SmackExt.getUsername(vCard))){
                                        moreChatMessage.setMerageTitle(AppPrefs.getEmpName() + "和" + SmackExt.getUsername(vCard) + "的聊天记录");
                                    }else{
                                        moreChatMessage.setMerageTitle(AppPrefs.getEmpName() + "和" + messages.get(0).getFriendNickname() + "的聊天记录");
                                    }
                                }
                                moreChatMessage.setMsgType(messages.get(i).getMessageType()+"");
                                // Own messages are named with the message's own nickname, and
                                // other messages with field 1 of moreMsg.
                                if(messages.get(i).isMeSend()){
                                    moreChatMessage.setName(messages.get(i).getMeNickname());
                                }else{
                                    moreChatMessage.setName(strArray[1]);
                                }
                            }

                            // A trailing "Z" is dropped, so "12:30:00Z" becomes "12:30:00". A time
                            // without "Z" gives an empty send time.
                            String dataTime = "";
                            // getmSendTime must be non-null, because endsWith is called on it.
                            if(messages.get(i).getmSendTime().endsWith("Z")){
                                dataTime = messages.get(i).getmSendTime().substring(0,messages.get(i).getmSendTime().length() - 1);
                            }

                            moreChatMessage.setSendTime(dataTime);
                            // The id is copied only when present, so entries for messages without
                            // an id carry none.
                            if(!TextUtils.isEmpty(messages.get(i).getId())){
                                moreChatMessage.setId(messages.get(i).getId());
                            }
                            list.add(moreChatMessage);

                        }
                        MoreValueBean waybackBean = new MoreValueBean();
                        // Full and short entries together go into the list stored on the bean.
                        waybackBean.setJsonList(list);
                        waybackBean.setEnname(AppPrefs.getEnName());
                        // In multi-select mode only person chats are handled here. Each send is
                        // counted through onMessageSent, which sends the notes and calls pop().
                        if(selectedChats != null && selectedChats.size() > 0 && TextUtils.equals(isMoreMode,"1")){
                            // Only person chats are sent to in this loop, and groups are left to
                            // mergeForwardChat.
                            for (int j = 0; j < selectedChats.size(); j++) {
                                if(!selectedChats.get(j).isMulti()){
                                    String sendTime = DateUtils.utcNowIso();
                                    Chat chat =XmppManager.getInstance().getChat(selectedChats.get(j).getFriendUsername());
                                    if (chat == null) {
                                        Toast.makeText(getActivity(), "断开连接", Toast.LENGTH_SHORT).show();
                                        // A missing chat returns, so the remaining person targets
                                        // get nothing.
                                        return;
                                    } else {
                                        try {
                                            // The bean is serialised with Gson here, while other
                                            // JSON in this class comes from fastjson or toString.
                                            Stanza stanza = SmackExt.sendMessageText(chat, "合并转发",  "14", senderInfo, null, null, null, sendTime, new com.google.gson.Gson().toJson(waybackBean, MoreValueBean.class));
                                            ChatMessage msg = new ChatMessage(MessageType.MESSAGE_TYPE_MORE.value(), true);
                                            msg.setFriendNickname(selectedChats.get(j).getFriendNickname());
                                            msg.setFriendUsername(selectedChats.get(j).getFriendUsername());
                                            msg.setMeUsername(AppPrefs.getEmpNo().toLowerCase());
                                            msg.setMeNickname(AppPrefs.getEmpName());
                                            msg.setMoreMsg(senderInfo);
                                            msg.setmSendTime(sendTime);
                                            // The stored content is the fixed "合并转发" text, while
                                            // forwardEach stores "[聊天记录]" for a forwarded record.
                                            msg.setContent("合并转发");
                                            msg.setId(stanza.getStanzaId());
                                            msg.setMsgContent(stanza.toXML().toString());
                                            msg.setDatetime(DateUtils.formatIsoToLocal(sendTime));
                                            msg.setRead(true);
                                            msg.setSendOk(true);
                                            msg.setMsgStatus("2");
                                            msg.setJsonMsg(new com.google.gson.Gson().toJson(waybackBean, MoreValueBean.class));
                                            ChatServices.getInstance().getChatDatabase().save(msg);
                                            org.greenrobot.eventbus.EventBus.getDefault().post(msg);
                                            onMessageSent(entry);
                                        } catch (SmackException.NotConnectedException e) {
                                            // A lost connection prints, and this target is not
                                            // counted.
                                            e.printStackTrace();
                                        }
                                    }
                                }


                            }
                        }else{
                            // Single target: the record is sent, "forward_finish" is passed, the
                            // note is sent, then pop() is called.
                            String sendTime = DateUtils.utcNowIso();
                            // The single target's chat is looked up by JID.
                            Chat chat =XmppManager.getInstance().getChat(record.getChatJid());
                            if (chat == null) {
                                Toast.makeText(getActivity(), "断开连接", Toast.LENGTH_SHORT).show();
                                // A missing chat pops the screen without sending or posting
                                // "forward_finish".
                                pop();
                            } else {
                                try {
                                    Stanza stanza = SmackExt.sendMessageText(chat, "合并转发",  "14", senderInfo, null, null, null, sendTime, new com.google.gson.Gson().toJson(waybackBean, MoreValueBean.class));
                                    ChatMessage msg = new ChatMessage(MessageType.MESSAGE_TYPE_MORE.value(), true);
                                    msg.setFriendNickname(record.getFriendNickname());
                                    msg.setFriendUsername(record.getFriendUsername());
                                    msg.setMeUsername(record.getMeUsername());
                                    msg.setMeNickname(record.getMeNickname());
                                    msg.setMoreMsg(senderInfo);
                                    msg.setmSendTime(sendTime);
                                    msg.setContent("合并转发");
                                    msg.setId(stanza.getStanzaId());
                                    msg.setMsgContent(stanza.toXML().toString());
                                    msg.setDatetime(DateUtils.formatIsoToLocal(sendTime));
                                    msg.setRead(true);
                                    msg.setSendOk(true);
                                    msg.setMsgStatus("2");
                                    msg.setJsonMsg(new com.google.gson.Gson().toJson(waybackBean, MoreValueBean.class));
                                    ChatServices.getInstance().getChatDatabase().save(msg);
                                    org.greenrobot.eventbus.EventBus.getDefault().post(msg);
                                    // "forward_finish" is posted before the note is sent, while
                                    // forwardEach posts it after pop().
                                    org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent("forward_finish"));
                                    if(!TextUtils.isEmpty(entry)){
                                        String sendTime1 = DateUtils.utcNowIso();
                                        Stanza stanza1 = SmackExt.sendMessageText(chat, entry, "0", senderInfo, null, null, null, sendTime1,new MoreValueBean().toString());
                                        ChatMessage chatMessage = new ChatMessage(MessageType.MESSAGE_TYPE_TEXT.value(), true);
                                        chatMessage.setFriendNickname(record.getFriendNickname());
                                        chatMessage.setFriendUsername(record.getFriendUsername());
                                        chatMessage.setMeUsername(record.getMeUsername());
                                        chatMessage.setMeNickname(record.getMeNickname());
                                        chatMessage.setMoreMsg(senderInfo);
                                        chatMessage.setContent(entry);
                                        chatMessage.setId(stanza1.getStanzaId());
                                        chatMessage.setmSendTime(sendTime1);
                                        chatMessage.setDatetime(DateUtils.formatIsoToLocal(sendTime1));
                                        chatMessage.setRead(true);
                                        chatMessage.setSendOk(true);
                                        chatMessage.setMsgStatus("2");
                                        org.greenrobot.eventbus.EventBus.getDefault().post(chatMessage);
                                        ChatServices.getInstance().getChatDatabase().save(chatMessage);
                                    }
                                    // pop() comes after the note, so the note is sent before the
                                    // screen closes.
                                    pop();
                                } catch (SmackException.NotConnectedException e) {
                                    // A lost connection prints and skips the note and pop().
                                    e.printStackTrace();
                                }

                            }
                        }

                    }
                });

    }

    /**
     * 群聊合并转发
     */

    public final void mergeForwardChat(ChatRecord record,List<ChatMessage> messages,String entry){
        // Group counterpart of mergeForwardSingle, with the same preview rules. Here the sender
        // name is index 1 of moreMsg only when it has more than two fields, otherwise "". Own
        // messages are not named differently.
        rx.Observable.create(new rx.Observable.OnSubscribe<VCard>() {
            @Override
            public void call(rx.Subscriber<? super VCard> subscriber) {
                // Same io-thread card lookup as mergeForwardSingle, with the same lowercased first
                // friend username.
                VCard vCard = XmppManager.getInstance().loadVCard(messages.get(0).getFriendUsername().toLowerCase());
                if (vCard == null) {
                    subscriber.onNext(null);
                    subscriber.onCompleted();
                    return;
                }
                subscriber.onNext(vCard);
                subscriber.onCompleted();
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<VCard>() {
                    @Override
                    public void call(VCard vCard) {
                        List<MoreChatMessage> list = new ArrayList<>();
                        for (int i = 0; i < messages.size(); i++) {
                            MoreChatMessage moreChatMessage = new MoreChatMessage();
                            if (i <= 3){
                                // The content is set here and again in the branch below, and the
                                // branch decides the final value.
                                String content = com.zentaria.dallas_core.smack.SmackExt.cutString(messages.get(i).getContent(),30);
                                moreChatMessage.setContent(content);
                                if(messages.get(i).getMessageType() == MessageType.MESSAGE_TYPE_VOICE.value()){
                                    moreChatMessage.setContent("[语音]");
                                }else if(messages.get(i).getMessageType() == MessageType.MESSAGE_TYPE_IMAGE.value()){
                                    moreChatMessage.setContent("[图片]");
                                }else{
                                    moreChatMessage.setContent(content);
                                }
                                // Same title rules as mergeForwardSingle, so formSource must be
                                // non-null here too.
                                if(formSource.equals("MultiChat")){
                                    moreChatMessage.setMerageTitle("群聊的聊天记录");
                                    moreChatMessage.setRoomId(getRoomIdByName(messages.get(i).getFriendUsername()));
                                } else if(formSource.equals("Chat")){
                                    if(vCard != null && !TextUtils.isEmpty(SmackExt.getUsername(vCard))){
                                        moreChatMessage.setMerageTitle(AppPrefs.getEmpName() + "和" + SmackExt.getUsername(vCard) + "的聊天记录");
                                    }else{
                                        moreChatMessage.setMerageTitle(AppPrefs.getEmpName() + "和" + messages.get(0).getFriendNickname() + "的聊天记录");
                                    }
                                }

                                moreChatMessage.setMsgType(messages.get(i).getMessageType()+"");
                                String []strArray = messages.get(i).getMoreMsg().split(",");
                                // For example, "A,B,R,app" has four fields and gives "B", while
                                // "A,B" has two and gives "".
                                if(strArray.length> 2){
                                    moreChatMessage.setName(strArray[1]);
                                }else{
                                    moreChatMessage.setName("");
                                }

                            }

                            String dataTime = "";
                            // As in mergeForwardSingle, a time ending in "Z" loses that character,
                            // and any other time gives "".
                            if(messages.get(i).getmSendTime().endsWith("Z")){
                                dataTime = messages.get(i).getmSendTime().substring(0,messages.get(i).getmSendTime().length() - 1);
                            }

                            moreChatMessage.setSendTime(dataTime);
                            if(!TextUtils.isEmpty(messages.get(i).getId())){
                                moreChatMessage.setId(messages.get(i).getId());
                            }
                            list.add(moreChatMessage);
                        }
                        MoreValueBean waybackBean = new MoreValueBean();
                        waybackBean.setJsonList(list);
                        waybackBean.setEnname(AppPrefs.getEnName());
                        // In multi-select mode only groups are handled here, and each send is
                        // counted through onMessageSent.
                        if(selectedChats != null && selectedChats.size() > 0 && TextUtils.equals(isMoreMode,"1")){
                            for (int i = 0; i < selectedChats.size(); i++) {
                                // Only groups are sent to in this loop.
                                if(selectedChats.get(i).isMulti()){
                                    String sendTime = DateUtils.utcNowIso();
                                    MultiUserChat multiUserChat =XmppManager.getInstance().getMultiUserChat(selectedChats.get(i).getFriendUsername());
                                    if (multiUserChat == null) {
                                        Toast.makeText(getActivity(), "断开连接", Toast.LENGTH_SHORT).show();
                                        return;
                                    } else {
                                        try {
                                            // Group records go through sendMessage on the room,
                                            // with the same Gson JSON as the person merge.
                                            org.jivesoftware.smack.packet.Message message = SmackExt.sendMessage(multiUserChat, "合并转发",  "14", senderInfo, null, null, null, sendTime, new com.google.gson.Gson().toJson(waybackBean, MoreValueBean.class));
                                            ChatMessage msg = new ChatMessage(MessageType.MESSAGE_TYPE_MORE.value(), true);
                                            msg.setFriendNickname(selectedChats.get(i).getFriendNickname());
                                            msg.setFriendUsername(selectedChats.get(i).getFriendUsername());
                                            msg.setMeUsername(AppPrefs.getEmpNo().toLowerCase());
                                            msg.setMeNickname(AppPrefs.getEmpName());
                                            msg.setMoreMsg(senderInfo);
                                            msg.setJsonMsg(new com.google.gson.Gson().toJson(waybackBean, MoreValueBean.class));
                                            msg.setMulti(true);
                                            msg.setRead(true);
                                            msg.setmSendTime(sendTime);
                                            msg.setContent("合并转发");
                                            msg.setId(message.getStanzaId());
                                            msg.setMsgContent(message.toXML().toString());
                                            msg.setDatetime(DateUtils.formatIsoToLocal(sendTime));
                                            msg.setSendOk(true);
                                            msg.setMsgStatus("2");
                                            ChatServices.getInstance().getChatDatabase().save(msg);
                                            org.greenrobot.eventbus.EventBus.getDefault().post(msg);
                                            // Counted once per group, which together with the
                                            // person merge reaches selectedChats.size().
                                            onMessageSent(entry);
                                        } catch (SmackException.NotConnectedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }else{
                            String sendTime = DateUtils.utcNowIso();
                            // The single group is looked up by JID.
                            MultiUserChat multiUserChat =XmppManager.getInstance().getMultiUserChat(record.getChatJid());
                            if (multiUserChat == null) {
                                Toast.makeText(getActivity(), "断开连接", Toast.LENGTH_SHORT).show();
                                // A missing group returns without calling pop(), unlike the person
                                // path.
                                return;
                            } else {
                                try {
                                    org.jivesoftware.smack.packet.Message message = SmackExt.sendMessage(multiUserChat, "合并转发",  "14", senderInfo, null, null, null, sendTime, new com.google.gson.Gson().toJson(waybackBean, MoreValueBean.class));
                                    ChatMessage msg = new ChatMessage(MessageType.MESSAGE_TYPE_MORE.value(), true);
                                    msg.setFriendNickname(record.getFriendNickname());
                                    msg.setFriendUsername(record.getFriendUsername());
                                    // The own fields come from AppPrefs even on this record path,
                                    // while the person merge uses record.
                                    msg.setMeUsername(AppPrefs.getEmpNo().toLowerCase());
                                    msg.setMeNickname(AppPrefs.getEmpName());
                                    msg.setMoreMsg(senderInfo);
                                    msg.setJsonMsg(new com.google.gson.Gson().toJson(waybackBean, MoreValueBean.class));
                                    msg.setMulti(true);
                                    msg.setRead(true);
                                    msg.setmSendTime(sendTime);
                                    msg.setContent("合并转发");
                                    msg.setId(message.getStanzaId());
                                    msg.setMsgContent(message.toXML().toString());
                                    msg.setDatetime(DateUtils.formatIsoToLocal(sendTime));
                                    msg.setSendOk(true);
                                    msg.setMsgStatus("2");
                                    ChatServices.getInstance().getChatDatabase().save(msg);
                                    org.greenrobot.eventbus.EventBus.getDefault().post(msg);
                                    // As in the person merge, "forward_finish" is posted before
                                    // the note.
                                    org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent("forward_finish"));
                                    if(!TextUtils.isEmpty(entry)){
                                        String sendTime1 = DateUtils.utcNowIso();
                                        Stanza stanza = SmackExt.sendMessage(multiUserChat, entry, "0", senderInfo, null, null, null, sendTime1,new MoreValueBean().toString());
                                        ChatMessage chatMessage = new ChatMessage(MessageType.MESSAGE_TYPE_TEXT.value(), true);
                                        chatMessage.setFriendNickname(record.getFriendNickname());
                                        chatMessage.setFriendUsername(record.getFriendUsername());
                                        chatMessage.setMeUsername(AppPrefs.getEmpNo().toLowerCase());
                                        chatMessage.setMeNickname(AppPrefs.getEmpName());
                                        chatMessage.setMoreMsg(senderInfo);
                                        chatMessage.setMulti(true);
                                        chatMessage.setRead(true);
                                        chatMessage.setmSendTime(sendTime1);
                                        chatMessage.setDatetime(DateUtils.formatIsoToLocal(sendTime1));
                                        chatMessage.setContent(entry);
                                        chatMessage.setId(stanza.getStanzaId());
                                        chatMessage.setSendOk(true);
                                        chatMessage.setMsgStatus("2");
                                        ChatServices.getInstance().getChatDatabase().save(chatMessage);
                                        org.greenrobot.eventbus.EventBus.getDefault().post(chatMessage);
                                    }
                                    // pop() follows the record and the optional note.
                                    pop();
                                } catch (SmackException.NotConnectedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                });

    }

    /**
     * 已选择发送的联系人
     */
    public class SelectedChatAdapter extends HeaderFooterAdapter<ChatRecord> {
        /**
         * The context used to inflate chips and load the fallback group icon.
         */
        public Context context;

        /**
         * Chips for the chats chosen in multi-select mode. The close icon unselects the chip's
         * chat.
         */
        public SelectedChatAdapter(Context context, List<ChatRecord> data) {
            super(data);
            this.context = context;
        }

        @Override
        public FixedViewHolder createItemViewHolder(ViewGroup root, int viewType) {
            // Every chip uses the same layout and is inflated without attaching to root, so
            // RecyclerView can attach it.
            int res = R.layout.msg_create_multi_chat_checked_item_frg;
            View view = LayoutInflater.from(context).inflate(res, root, false);
            return new SelectedChatHolder(view);
        }

        @Override
        public void bindItem(FixedViewHolder holder, int position, final ChatRecord item, ChatRecord listItem) {
            // Only SelectedChatHolder items are bound, and holders of any other kind are left
            // unchanged.
            if (holder instanceof SelectedChatHolder) {
                SelectedChatHolder mHolder = (SelectedChatHolder) holder;

                // Person chats show the nickname and the cached avatar under the lowercased
                // username. Groups, and rows without a username, use getDisplayName and the avatar
                // file under the username as stored.
                if (!TextUtils.isEmpty(item.getFriendUsername()) && !item.isMulti()) {
                    mHolder.nameView.setText(item.getFriendNickname());
                    // Person avatars are read through ImageMemoryCache from the lowercased
                    // username path, with the same rounded options as the contact rows.
                    ImageMemoryCache.getInstance(context.getApplicationContext())
                            .displayWithLowercasePath(FileUtils2.getAvatarDir() + "/" + item.getFriendUsername().toLowerCase(),
                                    mHolder.avatarView, imageOptions, item.getFriendUsername());
                } else {
                    mHolder.nameView.setText(getDisplayName(item.getFriendUsername()));
                    // decodeFile runs on the bind thread and returns null for a missing or
                    // unreadable file.
                    Bitmap bitmap = BitmapFactory.decodeFile(FileUtils2.getAvatarDir() + "/" + item.getFriendUsername());
                    if(bitmap != null){
                        // The decoded bitmap is loaded with the same center-crop and
                        // rounded-corner options as the other avatars.
                        com.bumptech.glide.Glide.with(getActivity()).load(bitmap).apply(imageOptions).into(mHolder.avatarView);
                    }else{
                        // The group icon is used when the avatar file cannot be decoded.
                        com.bumptech.glide.Glide.with(context).load(R.drawable.friends_group_list).into(mHolder.avatarView);
                    }
                }

                mHolder.closeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Goes through toggleNoDisturbing so that the matching contact row is
                        // unchecked as well.
                        toggleNoDisturbing(item,"delete");
                    }
                });

            }
        }

        public class SelectedChatHolder extends FixedViewHolder {
            public ImageView avatarView;
            public ImageView closeView;  // 关闭
            public TextView nameView;

            public SelectedChatHolder(View itemView) {
                // The three views are looked up once per holder, by the ids in the chip layout.
                super(itemView);
                avatarView = itemView.findViewById(R.id.iv_chat_avatar);
                closeView = itemView.findViewById(R.id.img_close);
                nameView = itemView.findViewById(R.id.chat_friend_nickname);
            }
        }
    }

    /**
     * "add" sets and "delete" clears the checked flag on the first row of allChats with the same
     * friend username, and that row's index goes to contactAdapter.m. selectedChats and the chip
     * strip are then updated.
     */
    public  void toggleNoDisturbing(ChatRecord item,String type) {

        // Only the first row with the same username is changed, because of the break below.
        for (int i = 0; i < allChats.size(); i++) {
            if(TextUtils.equals(allChats.get(i).getFriendUsername(), item.getFriendUsername())){
                // Any type other than "add" or "delete" changes no flag but still redraws the
                // matched row and goes on to updateSelection.
                if(TextUtils.equals(type,"add")){
                    allChats.get(i).setNoDisturbing(true);
                }else if(TextUtils.equals(type,"delete")){
                    allChats.get(i).setNoDisturbing(false);
                }
                // contactAdapter must be non-null when a row matches, which holds once
                // loadContacts has built the rows.
                contactAdapter.notifyItemChanged(i);
                break;
            }
        }
        // Runs even when no row matched, so a chat chosen in a picker that is not in allChats
        // still joins or leaves the selection.
        updateSelection(item,type);

    }

    /**
     * "add" hands record to selectedAdapter.addItem. "delete" removes selected chats with that
     * username. Afterwards the strip is shown only while something is selected, and the button
     * label shows the count.
     */
    public final void updateSelection(ChatRecord record,String type){
        if(TextUtils.equals(type,"add")){
            // 加入选中列表
            selectedAdapter.addItem(record);
            // Scrolls to the last position, so the newest chip is in view.
            checkedList.scrollToPosition(selectedChats.size() - 1);
        }else if(TextUtils.equals(type,"delete")){
            // 从选中列表移除
            for (int i = 0; i < selectedChats.size(); i++) {
                // Matches by username with TextUtils.equals, so a null username matches only
                // another null.
                if(TextUtils.equals(selectedChats.get(i).getFriendUsername(),record.getFriendUsername())){
                    selectedChats.remove(i);
                    selectedAdapter.notifyItemRemoved(i);
                }
            }
        }

        // The count is read after the change, so the label matches the new selection. For example,
        // removing one of three picks gives group_setting_03 followed by "(2)".
        if(selectedChats != null && selectedChats.size() > 0){
            checkedList.setVisibility(View.VISIBLE);
            moreView.setText(getResources().getString(R.string.group_setting_03) + "(" + selectedChats.size() + ")");
        }else{
            moreView.setText(getResources().getString(R.string.group_setting_03));
            checkedList.setVisibility(View.GONE);
        }
    }




    /**
     * 根据群名获取当前语言下的显示名
     */
    public final String getDisplayName(String path) {
        // Finds a group by name and returns its name in the language set in AppPrefs: "English",
        // "TraditionalChinese", "SimplifiedChinese" or "FollowSystem". An unknown setting returns
        // the group's raw name. No match, or no groups, returns path unchanged.
        if (groups != null && groups.size() > 0) {
            for (int i = 0; i < groups.size(); i++) {
                // getName must be non-null for each group compared. equals is case-sensitive.
                if (groups.get(i).getName().equals(path)) {
                    // getLanguageType is read once per branch. A null setting fails on the first
                    // equals call.
                    if (AppPrefs.getLanguageType().equals("English")) {
                        // "English" maps to the natural name, "TraditionalChinese" to the
                        // traditional name and "SimplifiedChinese" to the Chinese name.
                        return groups.get(i).getNaturalname();
                    } else if (AppPrefs.getLanguageType().equals("TraditionalChinese")) {
                        return groups.get(i).getTraditionalName();
                    } else if (AppPrefs.getLanguageType().equals("SimplifiedChinese")) {
                        return groups.get(i).getChineseName();
                    } else if (AppPrefs.getLanguageType().equals("FollowSystem")) {
                        // Language and country are joined without a separator, so zh + CN gives
                        // "zhCN". Only "zhCN", "zhTW" and "enUS" are mapped; every other locale
                        // falls back to the simplified Chinese name.
                        String locale = getActivity().getResources().getConfiguration().locale.getLanguage() + getActivity().getResources().getConfiguration().locale.getCountry();
                        // For example, zh with TW gives "zhTW" and the traditional name, while en
                        // with GB gives "enGB" and the simplified Chinese name.
                        if (TextUtils.equals(locale, "zhCN")) {
                            return groups.get(i).getChineseName();
                        } else if (TextUtils.equals(locale, "zhTW")) {
                            return groups.get(i).getTraditionalName();
                        } else if (TextUtils.equals(locale, "enUS")) {
                            return groups.get(i).getNaturalname();
                        } else {
                            return groups.get(i).getChineseName();
                        }
                    } else {
                        return groups.get(i).getName();
                    }

                } else {
                    // Reaching the last group without a match returns path. The return after the
                    // loop covers a null or empty list.
                    if (i == groups.size() - 1) {
                        return path;
                    }
                }

            }
        }
        // path is returned unchanged, so for a person chat the raw username is shown.
        return path;
    }

    /**
     * Returns the room id of the group named path, or "" when none matches or no groups are
     * loaded.
     */
    public final String getRoomIdByName(String path) {
        if (groups != null && groups.size() > 0) {
            for (int i = 0; i < groups.size(); i++) {
                // Same case-sensitive name match as getDisplayName.
                if (groups.get(i).getName().equals(path)) {
                    return groups.get(i).getRoomid();
                } else {
                    if (i == groups.size() - 1) {
                        // No match in a non-empty list returns "", the same as no groups at all.
                        return "";
                    }
                }

            }
        }
        return "";
    }

    //This thread is used to perform contacts loading in background.
    public final void loadContacts() {
        // Builds the target list from ChatQueries.listChatRecords. The row adapter is created only
        // when the list is not empty.
        rx.Observable.create(new rx.Observable.OnSubscribe<List<ChatRecord>>() {
            @Override
            public void call(rx.Subscriber<? super List<ChatRecord>> subscriber) {
                // The query runs on the io scheduler, so the database read stays off the main
                // thread.
                List<ChatRecord> list = ChatQueries.listChatRecords();
                for (int i = 0; i < list.size(); i++) {
                    // These usernames, and any containing "xxtserve", are never offered as
                    // targets.
                    if (TextUtils.equals(list.get(i).getFriendUsername(), "xxt001") || TextUtils.equals(list.get(i).getFriendUsername(), "xxt002") || list.get(i).getFriendUsername().contains("xxtserve") || TextUtils.equals(list.get(i).getFriendUsername(), "warn")) {
                        // Friend usernames must be non-null, because contains is called on them.
                        list.remove(i);
                        // Steps back after a removal, because the next record has moved into index
                        // i. For example, removing index 2 moves index 3 to 2.
                        i--;
                    }
                }
                // At most 30 records are kept. The cut is taken before sorting, so it follows
                // listChatRecords order, not the sorted order.
                if (list.size() > 30) {
                    // subList is a view of the filtered list, and its elements are copied into
                    // allChats later by addAll.
                    list = list.subList(0, 30);
                }
                DebugLog.logErrorDefault("smack========authorizeLogin==66666666666666==");
                subscriber.onNext(list);
                // One list is delivered and then the stream completes.
                subscriber.onCompleted();
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).doOnError(new rx.functions.Action1<Throwable>() {
            // Errors reach this empty handler, and no toast or retry follows.
            @Override
            public void call(Throwable throwable) {
            }
        }).doOnNext(new rx.functions.Action1<List<ChatRecord>>() {
            // Runs on the main thread, so the views can be set up here.
            @Override
            public void call(List<ChatRecord> chats) {
                // An empty or null result leaves contactAdapter null and the list without an
                // adapter. onClick checks for null before using it.
                if(chats == null || chats.size() == 0){

                }else{
                    // addAll appends to allChats, so rows are added each time this runs.
                    allChats.addAll(chats);
                    DebugLog.logErrorDefault("smack========authorizeLogin==7777777777777==");
                    // Sorted by ChatRecord's natural order.
                    Collections.sort(allChats);
                    DebugLog.logErrorDefault("smack========authorizeLogin==8888888888888==");
                    // The adapter receives allChats itself, so later flag changes on allChats show
                    // on the next notify call.
                    contactAdapter = new ContactChatAdapter(allChats);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(hostContext);
                    contactList.setLayoutManager(layoutManager);
                    // The divider colour comes from the gray_item_bg resource.
                    DividerDecoration dividerItemDecoration = new DividerDecoration(1, hostContext.getResources().getColor(R.color.gray_item_bg));
                    contactList.addItemDecoration(dividerItemDecoration);
                    contactList.setAdapter(contactAdapter);
                }
            }
        }).subscribe(new rx.functions.Action1<List<ChatRecord>>() {
            // Subscribing is what starts the chain. The work happens in doOnNext, so this final
            // action has nothing left to do.
            @Override
            public void call(List<ChatRecord> t) {
            }
        });
    }

    /**
     * 联系人列表
     */
    public class ContactChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Rows of target chats. In multi-select mode each row shows a check icon from its flag,
         * and a tap toggles the flag.
         */
        public List<ChatRecord> chats;

        public ContactChatAdapter(List<ChatRecord> chats) {
            // Stores the list passed in, which loadContacts gives as allChats, so the fragment and
            // the adapter see the same rows.
            this.chats = chats;
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return chats != null ? chats.size() : 0;
        }

        @SuppressLint("RecyclerView")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ContactChatHolder) {
                // position is the bind position, and the click listener below captures it.
                final ChatRecord item = chats.get(position);
                if(TextUtils.equals(isMoreMode,"0")){
                    ((ContactChatHolder) holder).checkView.setVisibility(View.GONE);
                }else if(TextUtils.equals(isMoreMode,"1")){
                    ((ContactChatHolder) holder).checkView.setVisibility(View.VISIBLE);
                    // The no-disturbing flag is this screen's checked state.
                    if(item.isNoDisturbing()){
                        ((ContactChatHolder) holder).checkView.setImageResource(R.drawable.circle_check_yes);
                    }else{
                        ((ContactChatHolder) holder).checkView.setImageResource(R.drawable.circle_check_no);
                    }
                }
                // Person rows with a username load the avatar from the lowercased path. Groups and
                // rows without a username take the group branch.
                if (!TextUtils.isEmpty(item.getFriendUsername()) && !item.isMulti()) {
                    ImageMemoryCache.getInstance(hostContext.getApplicationContext())
                            .displayWithLowercasePath(FileUtils2.getAvatarDir()  + "/" + item.getFriendUsername().toLowerCase(),
                            ((ContactChatHolder) holder).avatarView, imageOptions, item.getFriendUsername());
                    // The name shows "Chinese (English)" when both are present and differ.
                    // Otherwise the card is loaded, and the nickname is shown with the card's
                    // English name in brackets when that differs.
                    if (!TextUtils.isEmpty(item.getFriendChName()) && !TextUtils.isEmpty(item.getFriendEnName())) {
                        // For example, Chinese "张三" with English "Zhang San" shows "张三 (Zhang
                        // San)". If both are equal, only the Chinese name shows.
                        if (TextUtils.equals(item.getFriendChName(), item.getFriendEnName())) {
                            ((ContactChatHolder) holder).nameView.setText(item.getFriendChName());
                        } else {
                            ((ContactChatHolder) holder).nameView.setText(item.getFriendChName() + " (" + item.getFriendEnName() + ")");
                        }
                    } else {
                        // The card is loaded on the io scheduler for each such bind, and the name
                        // is set on the main thread when the card arrives.
                        rx.Observable.create(new rx.Observable.OnSubscribe<VCard>() {
                            @Override
                            public void call(rx.Subscriber<? super VCard> subscriber) {
                                VCard originVCard = XmppManager.getInstance().loadVCard(item.getFriendUsername());
                                if (originVCard == null) {
                                    subscriber.onNext(null);
                                    subscriber.onCompleted();
                                    return;
                                }
                                subscriber.onNext(originVCard);
                                subscriber.onCompleted();
                            }
                        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(new rx.functions.Action1<VCard>() {
                                    @Override
                                    public void call(VCard vCard) {
                                        // The nickname alone is shown when the card is missing,
                                        // has no English name, or its English name equals the
                                        // nickname.
                                        if (vCard == null || TextUtils.isEmpty(SmackExt.getEnname(vCard)) || TextUtils.equals(SmackExt.getEnname(vCard), item.getFriendNickname())) {
                                            ((ContactChatHolder) holder).nameView.setText(item.getFriendNickname());
                                        } else {
                                            ((ContactChatHolder) holder).nameView.setText(item.getFriendNickname() + " (" + SmackExt.getEnname(vCard) + ")");
                                        }
                                    }
                                });
                    }
                } else{
                    // Groups use the avatar path without lowercasing and the group display name.
                    ImageMemoryCache.getInstance(hostContext.getApplicationContext())
                            .display(FileUtils2.getAvatarDir()  + "/" + item.getFriendUsername(),
                                    ((ContactChatHolder) holder).avatarView, imageOptions, item.getFriendUsername());
                    ((ContactChatHolder) holder).nameView.setText(getDisplayName(item.getFriendUsername()));
                }


                ((ContactChatHolder) holder).parentLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // In mode "0" a tap opens the forward dialog for this chat alone.
                        if (TextUtils.equals(isMoreMode, "0")) {
                            // The tapped record goes to showForwardDialog as the single target.
                            showForwardDialog(item);
                        } else if (TextUtils.equals(isMoreMode, "1")) {
                            // The row's current flag decides between unselecting and selecting.
                            if (item.isNoDisturbing()) {
                                // allChats.get(position) is the same record as item, since chats
                                // and allChats are one list.
                                allChats.get(position).setNoDisturbing(false);
                                contactAdapter.notifyItemChanged(position);
                                updateSelection(item, "delete");
                            } else {
                                // At most 9 chats can be selected. With 9 already selected, a
                                // further tap shows a tip and selects nothing.
                                if (selectedChats.size() == 9) {
                                    // The limit is checked with ==, so the tip appears once
                                    // exactly 9 chats are selected.
                                    new ForwardTipsDialog(hostContext, "最多只能选择9个聊天").show();
                                } else {
                                    allChats.get(position).setNoDisturbing(true);
                                    contactAdapter.notifyItemChanged(position);
                                    // Marks the row first and then adds the chip, so the row and
                                    // the strip change together.
                                    updateSelection(item, "add");
                                }
                            }

                        }
                    }
                });
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            // With a payload only the check icon is updated, and avatar and name are left as
            // bound. Without one the row is fully rebound.
            if (payloads.isEmpty()) {
                // The three-argument superclass method calls the two-argument bind above, so a
                // bind without a payload redraws the whole row.
                super.onBindViewHolder(holder, position, payloads);
            }else{
                // The cast holds because onCreateViewHolder only ever creates ContactChatHolder.
                ContactChatHolder chatHolder = (ContactChatHolder)holder;
                if(TextUtils.equals(isMoreMode,"0")){
                    chatHolder.checkView.setVisibility(View.GONE);
                }else if(TextUtils.equals(isMoreMode,"1")){
                    chatHolder.checkView.setVisibility(View.VISIBLE);
                    // The flag is read from chats at this position, the same list the full bind
                    // uses.
                    if(chats.get(position).isNoDisturbing()){
                       chatHolder.checkView.setImageResource(R.drawable.circle_check_yes);
                    }else{
                        chatHolder.checkView.setImageResource(R.drawable.circle_check_no);
                    }
                }

            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every view type uses the same row layout.
            int res = R.layout.item_forward_image;
            return new ContactChatHolder(LayoutInflater.from(hostContext).inflate(res, parent, false));
        }

        public class ContactChatHolder extends RecyclerView.ViewHolder {
            public RoundCornerImageView avatarView;
            public TextView nameView;
            public LinearLayout parentLayout;
            public ImageView checkView;

            public ContactChatHolder(View itemView) {
                // The row views are looked up once per holder, by the ids in item_forward_image.
                super(itemView);
                avatarView = itemView.findViewById(R.id.chat_friend_avatar);
                nameView = itemView.findViewById(R.id.chat_friend_nickname);
                parentLayout = itemView.findViewById(R.id.ly_parent);
                checkView = itemView.findViewById(R.id.contact_check);
            }
        }
    }

}
