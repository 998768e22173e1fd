/*
 * Sends one text, emoji, image or voice message to each contact in a list passed in through
 * fragment arguments, then stores one summary record locally. onBindView reads the contacts, fills
 * the recycler view through FriendsAdapter and wires ChatKeyboard, whose listener callbacks start
 * each kind of send. Text goes to each contact's chat straight away on an IO thread. Images and
 * voice are uploaded first, and a message per contact carrying the returned URLs goes out only
 * when the server answers with IsOK equal to "1". The send for the last contact index builds a
 * MsgSendsBean JSON, inserts one ChatMessage, posts it on EventBus and leaves through
 * showMessageList.
 */
package com.zentaria.dallas_mo.message;

import com.zentaria.dallas_core.smack.SmackExt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.compressimg.JniCompressImg;
import com.zentaria.dallas_core.app.Dallas;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.database.msgdatabase.MessageDatabase;
import com.zentaria.dallas_core.database.msgdatabase.utils.TextCheck;
import com.zentaria.dallas_core.database.msgdatabase.utils.TimeUtil;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.net.NetworkClient;
import com.zentaria.dallas_core.net.callback.ExceptionCallback;
import com.zentaria.dallas_core.net.callback.FailureCallback;
import com.zentaria.dallas_core.net.callback.NetSuccessCallback;
import com.zentaria.dallas_core.ui.view.keyboard.ChatKeyboard;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.HeaderAndFooterAdapter;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.MsgRecyclerView;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.ViewHolder;
import com.zentaria.dallas_core.util.AvatarLoader;
import com.zentaria.dallas_core.util.ImageUtil;
import com.zentaria.dallas_core.util.Md5Util;
import com.zentaria.dallas_core.util.callback.CallbackType;
import com.zentaria.dallas_core.util.callback.Callback;
import com.zentaria.dallas_core.util.crypto.CryptoUtil;
import com.zentaria.dallas_core.util.file.PathUtil;
import com.zentaria.dallas_core.util.log.LogUtil;
import com.zentaria.dallas_core.util.msgutil.KeyBoardMoreFunType;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_core.util.user.CurrentUser;
import com.zentaria.dallas_core.xmpp.CardManager;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;
import com.zentaria.dallas_mo.message.bean.MoreValueBean;
import com.zentaria.dallas_mo.message.bean.MsgSendsBean;
import com.zentaria.dallas_mo.message.bean.MsgSendsItemBean;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.WeakHashMap;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.chat.Chat;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Fragment with non-default constructors, so the lint check for them is suppressed here and on
 * each constructor; it is both the click listener for the back button and the operate listener for
 * the chat keyboard.
 */
@SuppressLint("ValidFragment")
public class MsgSendsFriendsFrgment extends DallasFragment implements View.OnClickListener, ChatKeyboard.KeyboardOperateListener{

    /**
     * Input panel whose listener callbacks (onTextSend, onVoiceSend, onEmotionSend,
     * onMoreFunSelected) are the entry points for every send in this class.
     */
    protected ChatKeyboard chatKeyboard;
    private Activity activity;
    /**
     * Shared Glide options for contact avatars: center crop first, then rounded corners with
     * radius 20, used both for cached bitmaps and for AvatarLoader.
     */
    private RequestOptions avatarOptions = new RequestOptions().transform(new Transformation[]{new CenterCrop(), new RoundedCorners(20)});
    private FriendsAdapter adapter;
    private Context context;
    private MsgRecyclerView recyclerView;
    /**
     * Recipient list read by every send loop and every summary record; setupContactList may
     * replace it with entries rebuilt from friendsList.
     */
    private List<ContactEntityAddress> contacts;
    private MsgSendsFriendsFrgment friendsFragment;
    private TextView titleView,friendsNumView;
    private Button backButton;
    /**
     * Comma-joined sender description built in onBindView and attached to every outgoing message
     * and to the stored summary.
     */
    private String moreMessage = "";
    /**
     * Extra sender data; only the English name is set, and its toString() is passed with text
     * messages.
     */
    private MoreValueBean moreValue = new MoreValueBean();
    /**
     * Single dialog shared by uploadImages and uploadMedia; shown before each upload and dismissed
     * in the success, exception and failure callbacks.
     */
    private ProgressDialog progressDialog;
    private String sendTime;
    /**
     * Recipients handed over from another screen as MsgSendsItemBean; when non-empty they take
     * priority over the ContactEntityAddress argument.
     */
    private List<MsgSendsItemBean> friendsList;
    private MsgSendsFrgment sendsFragment;
    /**
     * When set, showMessageList reloads this existing list fragment instead of starting a new one.
     */
    private MsgSendsListFrgment sendsListFragment;


    /**
     * Keeps the calling send fragment; with this constructor sendsListFragment stays null, so
     * finishing a send starts a new list fragment.
     */
    @SuppressLint("ValidFragment")
    public MsgSendsFriendsFrgment(MsgSendsFrgment msgSendsFrgment) {
        this.sendsFragment = msgSendsFrgment;
    }

    /**
     * Keeps the list fragment that opened this screen, so finishing a send reloads it in place.
     */
    @SuppressLint("ValidFragment")
    public MsgSendsFriendsFrgment(MsgSendsListFrgment msgSendsListFrgment) {
        this.sendsListFragment = msgSendsListFrgment;
    }


    @Override
    public Object setLayout() {
        return R.layout.msg_sends_friends_frg;
    }

    /**
     * ADJUST_RESIZE makes the window shrink when the soft keyboard opens, so the chat keyboard at
     * the bottom stays on screen.
     */
    @Override
    public void onResume() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onResume();
    }

    /**
     * Order matters here: contacts and friendsList must be read and friendsNumView and the
     * recycler view found before setupContactList runs, and the keyboard must be initialised
     * before its panels are hidden and its edit text is watched.
     */
    @Override
    public void onBindView(@Nullable Bundle rootView, @NonNull View view) {
        activity = getActivity();
        friendsFragment = this;
        context = getContext();

        // Both arguments are unchecked casts of Serializable lists; either may be absent, and
        // setupContactList handles a null or empty result.
        contacts = (List<ContactEntityAddress>) getArguments().getSerializable("ContactEntityAddress");
        friendsList = (List<MsgSendsItemBean>)getArguments().getSerializable("FriendsList");
        recyclerView = (MsgRecyclerView) findView(R.id.recycler_checked);
        titleView = (TextView)findView(R.id.title);
        titleView.setText(getResources().getString(R.string.sends_01));
        backButton = (Button)findView(R.id.btn_back);
        backButton.setOnClickListener(this);
        friendsNumView = (TextView) findView(R.id.tv_friends_num);

        chatKeyboard = (ChatKeyboard) findView(R.id.ckb_chat_board);
        chatKeyboard.init(getContext(), view);
        chatKeyboard.setKeyboardOperateListener(this);

        // When the department code is empty a fixed code is used instead, so the third field of
        // moreMessage is never blank.
        String empName = CurrentUser.getDeptCode();
        if(TextUtils.isEmpty(empName)){
            empName = "30567";
        } else {
            empName = CurrentUser.getDeptCode();
        }
        String phoneType = "app";
        // Example: user id "u1", nickname "nick", department "D01" give "u1,nick,D01,app".
        moreMessage = CurrentUser.getUserId() + "," + CurrentUser.getNickname() + ","  + empName + "," + phoneType;
        moreValue.setEnname(CurrentUser.getEnglishName());
        progressDialog = new ProgressDialog(context);

        //初始化联系人
        setupContactList();

        // Zero enter and exit animations, so this fragment appears and pops without a transition.
        FragmentAnimator fragmentAnimator = new FragmentAnimator();
        fragmentAnimator.setEnter(0);
        fragmentAnimator.setExit(0);
        setFragmentAnimator(fragmentAnimator);
        
        // A cropped image arrives here as a content Uri; it is resolved to a file path and sent as
        // an image to all contacts through sendMediaFile.
        com.zentaria.dallas_core.util.callback.CallbackManager.getInstance().addCallback(CallbackType.ON_CROP, new Callback<Uri>() {
            @Override
            public void onCallback(@NonNull Uri args) {
                final String realPath = PathUtil.getRealPath(context, args);
                // 上传文件
                LogUtil.d("smack=====mChatUser==CallbackManager===" + realPath);
                sendMediaFile(new File(realPath), MessageType.MESSAGE_TYPE_IMAGE.value(), null, args);
            }
        });
        // Both the more-functions panel and the emotion panel start hidden, leaving only the tool
        // box row visible.
        chatKeyboard.getmKeyBoardMoreView().hide();
        chatKeyboard.getmEmotionView().hide();

        chatKeyboard.getmToolBoxView().getInputEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only input counts as empty: the "more" button shows while the box is
                // blank and the send button shows once it holds visible text.
                if (TextCheck.isEmpty(s.toString().trim())) {
                    chatKeyboard.getmToolBoxView().getmButtonMoreFun().setVisibility(View.VISIBLE);
                    chatKeyboard.getmToolBoxView().getmButtonSendText().setVisibility(View.GONE);
                } else {
                    chatKeyboard.getmToolBoxView().getmButtonMoreFun().setVisibility(View.GONE);
                    chatKeyboard.getmToolBoxView().getmButtonSendText().setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * 联系人的适配器
     *
     */
    private class FriendsAdapter extends HeaderAndFooterAdapter<ContactEntityAddress> {

        /**
         * Context used only for inflating rows and for image loading; it is the one passed in by
         * setupContactList.
         */
        private android.content.Context context;

        /**
         * Hands the list itself to HeaderAndFooterAdapter, so the rows are the same list the send
         * methods loop over.
         */
        public FriendsAdapter(Context context, List<ContactEntityAddress> datas) {
            super(datas);
            this.context = context;

        }

        @Override
        public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {

            // Inflating with attachToRoot false lets the RecyclerView attach the row itself.
            View view = LayoutInflater.from(context).inflate(R.layout.msg_sends_friends_item_frg, parent, false);
            return new FriendViewHolder(view);
        }

        @Override
        public void onBindItemViewHolder(ViewHolder holder, int position, ContactEntityAddress mData, ContactEntityAddress lastData) {
            // Only rows built by this adapter are bound; header or footer holders from the base
            // class are left untouched.
            if (holder instanceof FriendViewHolder) {
                // Shows the name alone when it equals the English name, otherwise both; for
                // example name "王伟" and English name "Wei" give "王伟 (Wei)".
                FriendViewHolder mHolder = (FriendViewHolder) holder;
              //设置头像

                if(TextUtils.equals(mData.getName(), mData.getEnName())){
                    mHolder.nameView.setText(mData.getName());
                }else{
                    mHolder.nameView.setText(mData.getName() + " (" + mData.getEnName() + ")");
                }

                // Avatar key is the user id without any domain part: "abc@host" gives "abc", while
                // "abc" is used unchanged.
                String mAvatar;
                if (!mData.getUser().contains("@")) {
                    mAvatar = mData.getUser();
                } else {
                    mAvatar = mData.getUser().substring(0, mData.getUser().indexOf("@"));
                }

                // Looks for a cached avatar file named with the lower-cased key; a null decode
                // means no readable file, and the avatar is then fetched through AvatarLoader.
                Bitmap bitmap = BitmapFactory.decodeFile(PathUtil.getAvatarDir() + "/" + mAvatar.toLowerCase());
                if (bitmap == null) {//不存在
                    LogUtil.d("smack======mAvatar===========1");
                    AvatarLoader.loadAvatar(mAvatar, mHolder.avatarView, avatarOptions, context);
                } else {
                    LogUtil.d("smack======mAvatar===========2");
                    Glide.with(context).load(bitmap).apply(avatarOptions).into(mHolder.avatarView);
                }
            }
        }

        /**
         * Holds the avatar image and the display name of one contact row.
         */
        private class FriendViewHolder extends ViewHolder {

            private TextView nameView;
            private ImageView avatarView;

            public FriendViewHolder(View view) {
                super(view);
                avatarView = (ImageView) view.findViewById(R.id.iv_chat_avatar);
                nameView = (TextView) view.findViewById(R.id.chat_friend_nickname);
            }
        }
    }

    /**
     * Builds the recipient list and the recycler view; when neither argument yields a contact it
     * returns early, leaving the count label, layout manager and adapter unset.
     */
    private void setupContactList() {

        //从其他界面传来的联系人
        if(friendsList != null && friendsList.size() >0){
            // Each MsgSendsItemBean becomes a ContactEntityAddress with employee number as user,
            // plus name and English name, replacing whatever the ContactEntityAddress argument
            // held.
            contacts = new ArrayList<ContactEntityAddress>();
            for(int i= 0;i<friendsList.size();i++){
                ContactEntityAddress contact= new ContactEntityAddress();
                contact.setUser(friendsList.get(i).getEmpNo());
                contact.setName(friendsList.get(i).getEmpname());
                contact.setEnName(friendsList.get(i).getEnName());
                contacts.add(contact);
            }
        }

        if (contacts == null || contacts.size()<=0) {
            return;
        }

        // Count label is the prefix string, the number of contacts and the suffix string joined
        // together.
        friendsNumView.setText(getResources().getString(R.string.sends_02)+ contacts.size() + getResources().getString(R.string.sends_03));

        // 创建一个线性布局管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // Vertical list with a divider drawn between rows using the gray decoration drawable.
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        // 设置分隔线
        DividerItemDecoration divider = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        divider.setDrawable(getResources().getDrawable(R.drawable.text_gray_decoration));
        recyclerView.addItemDecoration(divider);
        // 设置适配器
        adapter = new FriendsAdapter(context, contacts);
        // Adapter shares the contacts list, so the rows shown are exactly the recipients of every
        // send.
        recyclerView.setAdapter(adapter);
    }

    /**
     * Cleans the text, then sends it once per contact; emoji selections also come through here.
     */
    @Override
    public void onTextSend(String message) {
        if (!TextUtils.isEmpty(message)) {
            // Text longer than 1000 characters is cut to its first 1000 before cleaning.
            if (message.length() > 1000) {
                message = message.substring(0, 1000);// 消息长度限制
            }
        }

        // Drops control characters below code 32 except tab, line feed and carriage return; for
        // example "a" + BEL + "b\nc" becomes "ab\nc".
        String origMessage = message;
        message = "";
        for (int i = 0; i < origMessage.length(); i++) {
            Integer c = (int) origMessage.charAt(i);
            if (c < 32) {
                if (c == '\t' || c == '\n' || c == '\r') {
                    message += origMessage.charAt(i);
                }
            } else {
                message += origMessage.charAt(i);
            }
        }

        // Stops when nothing printable is left, so no empty message reaches any contact.
        if (TextCheck.isEmpty(message)) {// 如果消息为空就停止
            return;
        }
        //遍历联系人
        if(contacts != null && contacts.size() >0) {
            // Passes each contact's index and the list size so that only the call for the last
            // index writes the summary record.
            for (int i = 0; i< contacts.size(); i++) {
                LogUtil.d("smack=ChatFragment====messages==message=flag3==send message failure111");
                sendTextToContact(message,contacts.get(i),i,contacts.size());
                LogUtil.d("smack=ChatFragment====messages==message=flag3==send message failure333");
            }
        }
    }

    /**
     * Sends one text to one contact; order and max mark the position in the batch so the summary
     * is stored only once.
     */
    public void sendTextToContact(final String message, final ContactEntityAddress contact, final int order, final int max){
        // Chat is fetched from CardManager on the calling thread, then used and closed inside the
        // IO task.
        final Chat chat = CardManager.getInstance().getChat(contact.getUser());
        // observeOn moves delivery of the single item to an IO thread, so the network send and the
        // database insert run off the main thread.
        Observable.just(message).observeOn(Schedulers.io())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        sendText((String)o);
                    }

                    public void sendText(String message){
                        try {
                            // A send time is taken for each contact; the one taken in the last
                            // contact's task becomes the time on the stored summary.
                            String sendTime = TimeUtil.getSendTime();
                            //发送文本消息,（自定义时间）
                            SmackExt.sendMessageText(chat, message, "0", moreMessage, null, null, null, sendTime, moreValue.toString());
                            LogUtil.d("smack=ChatFragment====messages==message=flag3==send message failure222");
                            // The chat is closed right after its message is sent, so each
                            // contact's send uses a fresh Chat.
                            chat.close();
                            //最后一个联系人
                            if(order == max-1) {
                                // Runs only in the task for index max - 1; the summary lists every
                                // contact in contacts with employee number, name and English name.
                                MsgSendsBean sendsBean = new MsgSendsBean();
                                List<MsgSendsItemBean> msgSendsBeanList = new ArrayList<MsgSendsItemBean>();
                                for( int i = 0 ;i< contacts.size(); i++){
                                    MsgSendsItemBean item = new MsgSendsItemBean();
                                    item.setEmpNo(contacts.get(i).getUser());
                                    item.setEmpname(contacts.get(i).getName());
                                    item.setEnName(contacts.get(i).getEnName());
                                    msgSendsBeanList.add(item);
                                }
                                // The recipient count is stored as a string, for example "3" for
                                // three contacts.
                                sendsBean.setNum(contacts.size()+"");
                                sendsBean.setContent(message);
                                sendsBean.setList(msgSendsBeanList);
                                //将json拼接到我发出去的消息里（存到本地）
                                Gson gson = new Gson();
                                // The JSON of this bean is attached to the stored message so the
                                // list screen can show who received the text.
                                String jsonMsg = gson.toJson(sendsBean, MsgSendsBean.class);
                                // The second constructor argument is passed as true, matching the
                                // outgoing record built here.
                                ChatMessage chatMessage = new ChatMessage(MessageType.MESSAGE_TYPE_TEXT.value(), true);

                                // The summary is stored under fixed friend nickname and username
                                // values rather than under any one contact, with status "2" and
                                // marked as sent.
                                chatMessage.setFriendNickname("消息群发");
                                chatMessage.setFriendUsername("xxt002");
                                chatMessage.setMeUsername(CurrentUser.getUserId().toLowerCase());
                                chatMessage.setMeNickname(CurrentUser.getNickname());
                                chatMessage.setMoreMsg(moreMessage);
                                chatMessage.setmSendTime(sendTime);
                                chatMessage.setDatetime(TimeUtil.getDatetime(sendTime));
                                chatMessage.setContent(message);
                                chatMessage.setSendOk(true);
                                chatMessage.setMsgStatus("2");
                                chatMessage.setJsonMsg(jsonMsg);

                                // The record is inserted first and then posted on EventBus, so
                                // subscribers receive a message that is already in the database.
                                MessageDatabase.getInstance().getChatMessageDao().insert(chatMessage);
                                EventBus.getDefault().post(chatMessage);

                                //跳转
                                showMessageList();
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                            // This task runs on an IO thread, so the error toast is posted to the
                            // main looper.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, "error", Toast.LENGTH_SHORT).show();
                                }
                            });
                            LogUtil.d(getClass(), "send message failure");
                            LogUtil.d("smack=ChatFragment====messages==message=flag3==send message failure");
                        }
                    }
                });
    }
    //发送图片，语音等
    public void sendMediaFile(File file, int messageType, String extension, Uri uri) {
        // Always asks for a progress dialog; image sends are compressed on a worker thread, all
        // other types are uploaded directly.
        sendFileMessage(file, messageType, extension, true, uri);

    }

    /**
     * Images go through compressAndSendImage using only the Uri; other types such as voice are
     * uploaded as "name,md5" of the prepared file after a one-second delay.
     */
    private void sendFileMessage(final File file, final int messageType, final String extension, boolean needProgress, final Uri uri) {

        // Only the image type reads the Uri; for voice the Uri is null and the file argument is
        // used instead.
        if(messageType == MessageType.MESSAGE_TYPE_IMAGE.value() ){
            try {
                // Decoding and compressing a picture is slow I/O, so it runs on a new plain thread
                // instead of the calling one.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //压缩并上传图片
                            compressAndSendImage(uri, messageType, extension);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } catch (Exception e) {}

        }else {
            // 文件 MD5
            final File tempFile = PathUtil.prepareFile(file, messageType);
            // The name comes from the original file, while the MD5 is taken from the file returned
            // by PathUtil.prepareFile.
            final String fileName = file.getName();
            final String fileMd5 = Md5Util.getFileMd5(tempFile.getAbsolutePath());
            // This Handler is bound to the looper of the calling thread, so the upload starts
            // there one second later.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    uploadMedia(fileName + "," + fileMd5, messageType, extension);
                }
            }, 1000);

        }
    }

    /**
     * Decodes the picked image, saves it, writes a compressed copy into the cache, stores both
     * files and then uploads them together through uploadImages.
     */
    private void compressAndSendImage(Uri uri,int messageType, String extension) throws IOException {

        try {
            // Reads the full bitmap through the content resolver; a failure here falls into the
            // catch block below and shows an error toast.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContext().getContentResolver(), uri);
            // File name base is the user id, a space and the current time to the second, for
            // example "u1 20240101120000".
            String milliseconds = CurrentUser.getUserId()  + " " + TimeUtil.formatNow("yyyyMMddHHmmss");//时间戳用来做文件名

            File file = ImageUtil.saveBitmap(getContext(), bitmap, milliseconds, PathUtil.getRealPath(context,uri));
            if(file.getAbsolutePath() != null) {//创建缩略图并发送

                // Stops quietly when the fragment is no longer attached, since the later steps
                // need a context and a live fragment.
                if (getContext() == null) return;
                // Compressed copy goes into the app cache directory under a name made by
                // TimeUtil.createFileName.
                String compPath = Dallas.getApplicationContext().getCacheDir().getAbsolutePath()
                        + TimeUtil.createFileName();

                // Chooses compression by the size returned by PathUtil.getFileSize with argument
                // 3, in bands of at most 2, 2 to 5, 5 to 10 and above 10.
                double fileSize = PathUtil.getFileSize(file.getAbsolutePath(), 3);
                // For the smallest band only the cache copy is written, with 60, and the saved
                // original is left as is.
                if (fileSize <= 2) {
                    JniCompressImg.nativeImageCompress(file.getAbsolutePath(), compPath, 60);
                } else if (fileSize <= 5 && fileSize > 2) {

                    // For the 2 to 5 band the original is first rewritten in place with 80, then
                    // the cache copy is made from it with 40; for example a size of 3 takes this
                    // path.
                    JniCompressImg.nativeImageCompress(file.getAbsolutePath(), file.getAbsolutePath(), 80);
                    JniCompressImg.nativeImageCompress(file.getAbsolutePath(), compPath, 40);
                } else if (fileSize <= 10 && fileSize > 5) {
                    // For the 5 to 10 band only the cache copy is written, with 30.
                    JniCompressImg.nativeImageCompress(file.getAbsolutePath(), compPath, 30);
                } else {//>10M

                    // Above 10 the original is rewritten in place with 60 and the cache copy is
                    // made with 20, so both uploaded files shrink.
                    JniCompressImg.nativeImageCompress(file.getAbsolutePath(), file.getAbsolutePath(), 60);
                    JniCompressImg.nativeImageCompress(file.getAbsolutePath(), compPath, 20);
                }

                // dest is the compressed copy; its MD5 and the original's are taken only after
                // every compression step above has finished.
                File dest = new File(compPath);

                final String fileName = file.getName();

                // Both digests are computed before saving, from the files as they stand after
                // compression.
                final String fileMd5Origin = Md5Util.getFileMd5(file.getAbsolutePath());
                final String fileMd5Compress = Md5Util.getFileMd5(dest.getAbsolutePath());

                // Both files are also stored under the user id and today's date; the returned
                // paths become the local picture paths of the stored summary.
                final String fileCompressPath = PathUtil.saveFile(dest
                        , CurrentUser.getUserId(), TimeUtil.formatDate(new Date()));

                final String filePath = PathUtil.saveFile(file
                        , CurrentUser.getUserId(), TimeUtil.formatDate(new Date()));

                // Upload string pairs a fixed name with each MD5 and joins the compressed entry
                // first, for example "1.jpg,c1|2.jpg,o2".
                final String fileMd5Origin2 = "2.jpg" + "," + fileMd5Origin;
                final String fileMd5Compress2 = "1.jpg" + "," + fileMd5Compress;

                // Both files are passed to AvatarLoader.scanFile with the context, one call each.
                AvatarLoader.scanFile(file.getAbsolutePath(),context);
                AvatarLoader.scanFile(dest.getAbsolutePath(),context);

                // The upload is started on the main looper after one second, because uploadImages
                // shows a dialog and this method runs on a worker thread.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Image type goes to uploadImages with both file paths; any other type
                        // falls back to uploadMedia with the original name and MD5.
                        if (messageType == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                            uploadImages(fileMd5Compress2 + "|" + fileMd5Origin2, messageType, extension,fileName,fileCompressPath,filePath);
                        } else {
                            uploadMedia(fileName + "," + fileMd5Origin, messageType, extension);
                        }
                    }
                }, 1000);

            }

        } catch (Exception e) {
            e.printStackTrace();
            // Runs on a worker thread, so the error toast is posted through runOnUiThread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "error", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Uploads the compressed and original image in one encrypted request, then sends the returned
     * URLs to each contact; fileName is the "name,md5|name,md5" string built by
     * compressAndSendImage.
     */
    private void uploadImages(String fileName, final int messageType, final String extension, final String fileNameshuxing,final String fileCompressPath, final String filePath) {
        //上传图片
        progressDialog.show();
        // Request parameters are the function name and the current user id; the file list goes
        // through file() rather than the map.
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("Func", "聊天业务-AppMessegeAddressBook-UpImgs3");
        params.put("UserId", CurrentUser.getUserId());
        // The response is encrypted, so it is decrypted with CryptoUtil before JSON parsing in
        // onSuccess.
        NetworkClient.builder()
                .params(params)
                .file(fileName)//添加 file
                .serviceId("YOUR_UPLOAD_IMAGES_API_ID")
                .encrypt(true)//加密标识
                .success(new NetSuccessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            // The dialog is dismissed before parsing, so an exception below never
                            // leaves it showing.
                            if(progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                            String json = CryptoUtil.decrypt(response);
                            Log.d("yyyyyy", "smack===UploadImgs======json====" + json);
                            JSONObject jsonObject = JSONObject.parseObject(json);
                            if (jsonObject != null) {

                                String isOk = jsonObject.getString("IsOK");
                                String msg = jsonObject.getString("Msg");
                                // Imgs is the URL of the original and ImgsCompress of the
                                // compressed copy; they are kept in that order, index 0 then index
                                // 1, for sendImageToContact.
                                String imgs_origin = jsonObject.getString("Imgs");
                                String imgs_compress = jsonObject.getString("ImgsCompress");

                                List<String> list = new ArrayList<String>();
                                list.add(imgs_origin);
                                list.add(imgs_compress);

                                // Only IsOK equal to "1" starts the per-contact sends; any other
                                // value shows the server's Msg text instead.
                                if ("1".equals(isOk)) {

                                    // Each contact gets its own send with its index and the list
                                    // size, so only the last index writes the summary.
                                    for(int i = 0;i< contacts.size();i++){
                                        sendImageToContact(contacts.get(i), messageType, list, extension,fileNameshuxing,fileCompressPath,filePath,i, contacts.size());
                                    }

                                } else {
                                    Toast.makeText(activity, msg + "", Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(activity, "error", Toast.LENGTH_SHORT).show();
                        }


                    }
                })
                .exception(new ExceptionCallback() {
                    // Exception and failure callbacks only close the dialog; nothing is sent and
                    // no toast is shown.
                    @Override
                    public void onException() {
                        if(progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                    }
                })
                .failure(new FailureCallback() {
                    @Override
                    public void onFailure(int code, String msg) {
                        if(progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                    }
                })
                .build().upload();
    }


    /**
     * Sends the uploaded image URLs to one contact; order and max decide whether this call also
     * stores the summary record.
     */
    private void sendImageToContact(final ContactEntityAddress contact, final int messageType, final List<String> list,
                                    final String extension,final String fileNameshuxing, final String fileCompressPath,final String filePath,final int order, final int max){
        // Chat is fetched before the observable is created and closed right after the image
        // message is sent.
        final Chat chat = CardManager.getInstance().getChat(contact.getUser());
        // The observable emits a single null bitmap on an IO thread only to hop back to the main
        // thread; sendImage ignores the value.
        Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object subscriber) {
                emit((Subscriber)subscriber);
            }

            public void emit(Subscriber<? super Bitmap> emitter) {
                Bitmap bitmap = null;
                emitter.onNext(bitmap);
                emitter.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    // Delivery is on the main thread because of observeOn, so the send and the
                    // toast in the catch block both run there.
                    @Override
                    public void call(Object bitmap) {
                        sendImage((Bitmap)bitmap);
                    }

                    public void sendImage(Bitmap bitmap){
                        try {
                            // 将图片发出去
                            //[smack接口]发送图片消息,(自定义时间)
                            String sendTime = TimeUtil.getSendTime();
                            // Sends the picture label text with the original URL at index 0 and
                            // the compressed URL at index 1, plus this contact's own send time.
                            SmackExt.sendMessageImage(chat, getResources().getString(R.string.chat_picture), "2", moreMessage,list.get(0), list.get(1), null, null, sendTime, null);
                            chat.close();

                            //最后一个联系人
                            if(order == max-1) {

                                // Only for index max - 1; the summary lists every contact and uses
                                // the original image URL as its content.
                                MsgSendsBean sendsBean = new MsgSendsBean();
                                List<MsgSendsItemBean> msgSendsBeanList = new ArrayList<MsgSendsItemBean>();
                                for( int i = 0 ;i< contacts.size(); i++){
                                    MsgSendsItemBean item = new MsgSendsItemBean();
                                    item.setEmpNo(contacts.get(i).getUser());
                                    item.setEmpname(contacts.get(i).getName());
                                    item.setEnName(contacts.get(i).getEnName());
                                    msgSendsBeanList.add(item);
                                }
                                sendsBean.setNum(contacts.size()+"");
                                sendsBean.setContent(list.get(0));
                                sendsBean.setList(msgSendsBeanList);
                                //将json拼接到我发出去的消息里（存到本地）
                                Gson gson = new Gson();
                                String jsonMsg = gson.toJson(sendsBean, MsgSendsBean.class);
                                //发完之后 将消息写入本地
                                ChatMessage chatMessage = new ChatMessage(messageType, true);
                                // Stored under the same fixed friend values as text summaries,
                                // marked read, sent and status "2".
                                chatMessage.setFriendNickname("消息群发");
                                chatMessage.setFriendUsername("xxt002");
                                chatMessage.setMeUsername(CurrentUser.getUserId().toLowerCase());
                                chatMessage.setMeNickname(CurrentUser.getNickname());
                                chatMessage.setmSendTime(sendTime);
                                chatMessage.setDatetime(TimeUtil.getDatetime(sendTime));
                                chatMessage.setMoreMsg(moreMessage);
                                chatMessage.setRead(true);
                                chatMessage.setSendOk(true);
                                chatMessage.setMsgStatus("2");
                                // PicBase and PicCompressBase hold the local saved paths from
                                // PathUtil.saveFile, while content and PicCompress hold the server
                                // URLs.
                                chatMessage.setPicBase(filePath);
                                chatMessage.setPicCompressBase(fileCompressPath);

                                // FilePath receives the original file's name passed in as
                                // fileNameshuxing, not a full path.
                                chatMessage.setFilePath(fileNameshuxing);

                                // Small picture path is left empty on purpose for this record.
                                chatMessage.setPicPath("");//小图保存地址

                                chatMessage.setContent(list.get(0));
                                chatMessage.setPicCompress(list.get(1));
                                chatMessage.setSendOk(true);
                                chatMessage.setMsgStatus("2");
                                chatMessage.setJsonMsg(jsonMsg);

                                // Inserted before posting on EventBus, then showMessageList pops
                                // this screen on the UI thread.
                                MessageDatabase.getInstance().getChatMessageDao().insert(chatMessage);
                                EventBus.getDefault().post(chatMessage);

                                showMessageList();

                            }
                        }catch (Exception e){
                            // Any failure for one contact only shows a toast; other contacts'
                            // sends are separate subscriptions and still run.
                            Toast.makeText(activity, "error", Toast.LENGTH_SHORT).show();
                            LogUtil.d(getClass(), "send message failure");
                        }
                    }
                });

    }
    /**
     * Uploads a non-image file such as a voice recording given as "name,md5" and sends the
     * returned URL to each contact.
     */
    private void uploadMedia(String fileName, final int messageType, final String extension) {
        // 处理上传文件
        progressDialog.show();
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("UserId", CurrentUser.getUserId());
        // IsCompress is "Y" only for the image type, so voice uploads send "N".
        params.put("IsCompress", messageType == MessageType.MESSAGE_TYPE_IMAGE.value() ? "Y" : "N");
        params.put("Func", "聊天业务-AppMessegeAddressBook-UploadImgs");
        // Uses a different service id and function name from uploadImages, but the same encryption
        // and dialog handling.
        NetworkClient.builder()
                .params(params)
                .serviceId("YOUR_UPLOAD_FILES_API_ID")
                .file(fileName)//添加 file
                .encrypt(true)//加密标识
                .success(new NetSuccessCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            if(progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                            String json = CryptoUtil.decrypt(response);
                            Log.d("yyyyyy", "smack===UploadImgs======json====" + json);
                            JSONObject jsonObject = JSONObject.parseObject(json);
                            if (jsonObject != null) {

                                String isOk = jsonObject.getString("IsOK");
                                String msg = jsonObject.getString("Msg");
                                String imgs_origin = jsonObject.getString("Imgs");
                                String imgs_compress = jsonObject.getString("ImgsCompress");

                                List<String> list = new ArrayList<String>();
                                list.add(imgs_origin);
                                list.add(imgs_compress);

                                // As with images, only IsOK equal to "1" starts the per-contact
                                // sends; Imgs at index 0 is the uploaded file's URL.
                                if ("1".equals(isOk)) {

                                    // Every contact is sent the voice with its index and the list
                                    // size, so only the last one stores the summary.
                                    for(int i = 0;i< contacts.size();i++){
                                        sendVoiceToContact(contacts.get(i), messageType, list, extension,i, contacts.size());
                                    }

                                } else {
                                    Toast.makeText(activity, msg + "", Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(activity, "error", Toast.LENGTH_SHORT).show();
                        }


                    }
                })
                .exception(new ExceptionCallback() {
                    @Override
                    public void onException() {
                        if(progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                    }
                })
                .failure(new FailureCallback() {
                    @Override
                    public void onFailure(int code, String msg) {
                        if(progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                    }
                })
                .build().upload();
    }
    /**
     * Sends the uploaded voice URL to one contact; extension carries the recording length as text
     * from onVoiceSend.
     */
    private void sendVoiceToContact(final ContactEntityAddress contact, final int messageType, final List<String> list,
                                    final String extension,final int order, final int max){
        final Chat chat = CardManager.getInstance().getChat(contact.getUser());
        // Same single-null emission as the image send, used only to run sendVoice on the main
        // thread.
        Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object subscriber) {
                emit((Subscriber)subscriber);
            }

            public void emit(Subscriber<? super Bitmap> emitter) {
                Bitmap bitmap = null;
                emitter.onNext(bitmap);
                emitter.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object bitmap) {
                        sendVoice((Bitmap)bitmap);
                    }

                    public void sendVoice(Bitmap bitmap){
                        try {
                            // 将语音发出去
                            //[smack接口]发送语音消息,(自定义时间)
                            String sendTime = TimeUtil.getSendTime();
                            // Sends the voice label text, the recording length and the file URL at
                            // index 0 with this contact's own send time.
                            SmackExt.sendMessageVoice(chat, getResources().getString(R.string.chat_voice), "3", moreMessage,null, extension, list.get(0),sendTime);
                            chat.close();
                            //最后一个联系人
                            if(order == max-1) {

                                // Only for index max - 1; builds the recipient list and uses the
                                // voice URL as the summary content.
                                MsgSendsBean sendsBean = new MsgSendsBean();
                                List<MsgSendsItemBean> msgSendsBeanList = new ArrayList<MsgSendsItemBean>();
                                for( int i = 0 ;i< contacts.size(); i++){
                                    MsgSendsItemBean item = new MsgSendsItemBean();
                                    item.setEmpNo(contacts.get(i).getUser());
                                    item.setEmpname(contacts.get(i).getName());
                                    item.setEnName(contacts.get(i).getEnName());
                                    msgSendsBeanList.add(item);
                                }
                                sendsBean.setNum(contacts.size()+"");
                                // Both the summary bean and the stored message use the uploaded
                                // URL as content.
                                sendsBean.setContent(list.get(0));
                                sendsBean.setList(msgSendsBeanList);
                                //将json拼接到我发出去的消息里（存到本地）
                                Gson gson = new Gson();
                                String jsonMsg = gson.toJson(sendsBean, MsgSendsBean.class);
                                //发完之后 将消息写入本地
                                ChatMessage chatMessage = new ChatMessage(messageType, true);
                                chatMessage.setFriendNickname("消息群发");
                                chatMessage.setFriendUsername("xxt002");
                                chatMessage.setMeUsername(CurrentUser.getUserId().toLowerCase());
                                chatMessage.setMeNickname(CurrentUser.getNickname());
                                chatMessage.setmSendTime(sendTime);
                                chatMessage.setDatetime(TimeUtil.getDatetime(sendTime));
                                chatMessage.setMoreMsg(moreMessage);
                                chatMessage.setContent(list.get(0));
                                chatMessage.setRead(true);
                                chatMessage.setSendOk(true);
                                // Recording length string goes into VoiceTime so the stored record
                                // can show the duration.
                                chatMessage.setVoiceTime(extension);
                                chatMessage.setJsonMsg(jsonMsg);

                                // Stored, posted on EventBus, then the screen leaves through
                                // showMessageList.
                                MessageDatabase.getInstance().getChatMessageDao().insert(chatMessage);
                                EventBus.getDefault().post(chatMessage);

                                showMessageList();
                            }
                        }catch (Exception e){
                            // On failure only a toast is shown; no summary is stored for this
                            // call.
                            e.printStackTrace();
                            Toast.makeText(activity, "error", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }


    //录音成功发语音信息
    @Override
    public void onVoiceSend(final File file, final int record_time) {

        // Registers a RECORD_AUDIO callback and then runs getRecordAudioCheck; the file is sent
        // only when that callback fires, and a null file is ignored.
        com.zentaria.dallas_core.util.callback.CallbackManager.getInstance().addCallback(CallbackType.RECORD_AUDIO, new Callback<CallbackType>() {
            @Override
            public void onCallback(@NonNull CallbackType args) {
                if (file != null) {
                    sendMediaFile(file, MessageType.MESSAGE_TYPE_VOICE.value(), String.valueOf(record_time), null);
                }
            }
        });
        // Must run after the callback is registered, since the send happens inside that callback.
        getRecordAudioCheck();

    }

    //点击"＋"号事件
    @Override
    public void onVoiceCancel() {
    }

    /**
     * Emotion text follows the same path as typed text, including the 1000-character cut and
     * control-character cleaning.
     */
    @Override
    public void onEmotionSend(String emotion) {
        onTextSend(emotion);
    }

    /**
     * Only the album and camera entries are handled; every other keyboard function does nothing
     * here.
     */
    @Override
    public void onMoreFunSelected(KeyBoardMoreFunType keyBoardMoreFunType) {
        switch (keyBoardMoreFunType) {
            case FUN_TYPE_IMAGE://相册
                // The inherited flag selects the album when false and the camera when true before
                // startCameraWithCheck runs.
                TakePhoneOrPickPhoto = false;
                startCameraWithCheck();
                break;
            case FUN_TYPE_TAKE_PHOTO://拍照
                TakePhoneOrPickPhoto = true;
                startCameraWithCheck();
                break;
            default:
                break;
        }
    }

    //跳转muluzhanshi
    public void showMessageList() {
        // Called from IO and main threads alike, so the work is posted to the UI thread: this
        // fragment is popped, then the list is reloaded or a new list fragment started.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pop();
                // With the list-fragment constructor the existing list is reloaded; otherwise a
                // new MsgSendsListFrgment is started.
                if (sendsListFragment != null) {
                    sendsListFragment.loadMessages();
                } else {
                    MsgSendsListFrgment msgSendsListFrgment = new MsgSendsListFrgment();
                    getSupportDelegate().start(msgSendsListFrgment);
                }
            }
        });
    }

    /**
     * Back button pops this fragment without sending anything.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {//返回
            pop();
        }
    }
}
