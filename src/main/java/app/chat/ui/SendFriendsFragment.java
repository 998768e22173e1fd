/*
 * Sends one text, image or voice message to every contact in a preset list, then records a single
 * summary entry locally. Recipients come from the fragment arguments and are shown in a list, and
 * the embedded chat keyboard starts each send. Text goes straight to each contact's Smack chat.
 * Images are watermarked, compressed into a second copy, base64-encoded and uploaded; voice files
 * are converted and uploaded; the returned paths are then sent to each contact. The send for the
 * last contact index builds the summary ChatMessage, stores it, posts it on EventBus and leaves
 * through backToChatList. The contacts list, userInfo and progressDialog are shared by all these
 * paths, so onBindView must run before any send.
 */
package app.chat.ui;

import com.zentaria.dallas_core.smack.SmackExt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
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

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.KeyboardUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.zentaria.compressimg.JniCompressImg;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.ui.view.keyboard.ChatKeyboard;
import com.zentaria.dallas_core.ui.view.msgrecyclerview.MsgRecyclerView;
import com.zentaria.dallas_core.util.callback.CallbackType;
import com.zentaria.dallas_core.util.msgutil.KeyBoardMoreFunType;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.addressbook.entity.ContactEntityAddress;
import com.zentaria.dallas_mo.message.bean.MoreValueBean;
import com.zentaria.dallas_mo.message.bean.MsgSendsBean;
import com.zentaria.dallas_mo.message.bean.MsgSendsItemBean;
import com.google.gson.Gson;

import app.core.AppContexts;
import app.chat.service.ChatServices;
import app.util.DateUtils;
import app.util.StringUtils2;
import com.zentaria.dallas_core.fragments.PermissionCheckFragment;
import app.config.HorizontalAnimFragment;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.net.callback.StringCallback;
import app.common2.BitmapUtils;
import app.common2.ImageFiles;
import app.common2.WatermarkUtils;
import app.callback.Callback;
import app.callback.CallbackRegistry;
import app.crypto.AesCipher;
import app.util.file.FileUtils2;
import app.log.DebugLog;
import app.common2.AppSettings;
import app.chat.paging.FixedViewHolder;
import app.chat.paging.HeaderFooterAdapter;
import app.chat.invite.XmppManager;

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
 * Fragment that lists the chosen recipients and hosts a ChatKeyboard whose listener callbacks
 * start each send; it also handles its own back button.
 */
@SuppressLint("ValidFragment")
public class SendFriendsFragment extends HorizontalAnimFragment implements View.OnClickListener
        , ChatKeyboard.KeyboardOperateListener {
    public Context context;
    public Activity activity;
    public MsgRecyclerView recyclerView;
    public TextView title;
    public Button backButton;
    public TextView friendsNum;
    public ChatKeyboard keyboard;

    /**
     * Recipients as passed under the FriendsList argument; when it is non-empty, initFriendsList
     * rebuilds contacts from it.
     */
    public List<MsgSendsItemBean> friendsList;
    /**
     * Recipients that every send loops over. Its size is also the total that marks the last send,
     * the one that writes the summary record.
     */
    public List<ContactEntityAddress> contacts;
    public FriendsAdapter adapter;

    public ProgressDialog progressDialog;
    /**
     * Glide options shared by every avatar row: center crop first, then corners rounded with
     * radius 20.
     */
    public RequestOptions avatarOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(20));
    /**
     * Sender details sent with each message and stored as the summary's more-message text:
     * employee number, name, role id and the literal app, joined by commas. Filled in onBindView.
     */
    public String userInfo = "";
    /**
     * Extra value sent with text messages, with the English name set in onBindView. Image sends
     * use their own bean from sendImageFile, and voice sends use a fresh one.
     */
    public MoreValueBean moreValue = new MoreValueBean();
    public String sendTime;

    /**
     * List screen to refresh after sending; when it is null, backToChatList starts a new list
     * screen instead.
     */
    public MsgSendsListFragment callback;

    /**
     * No-argument constructor for recreation by the framework; callback stays null, so finishing a
     * send starts a new list screen.
     */
    public SendFriendsFragment() {
        this.callback = null;
    }

    /**
     * Keeps the list screen so that backToChatList can call its loadMessages instead of opening a
     * new one.
     */
    @SuppressLint("ValidFragment")
    public SendFriendsFragment(MsgSendsListFragment callback) {
        this.callback = callback;
    }

    /** Opened from the new group-send picker: no list screen to refresh, so a new MsgSendsListFragment is started after sending. */
    @SuppressLint("ValidFragment")
    public SendFriendsFragment(CreateMultiChatFragment4 host) {
        this.callback = null;
    }

    @Override
    public Object setLayout() {
        return R.layout.msg_sends_friends_frg;
    }

    @Override
    public void onResume() {
        // Resize mode is set before super, so the layout is resized to fit above the soft keyboard
        // and the ChatKeyboard stays in the visible area.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams
                        .SOFT_INPUT_ADJUST_RESIZE);
        super.onResume();
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View view) {
        // Reads both recipient arguments, wires the views and the keyboard, builds userInfo, then
        // fills the list. initFriendsList needs friendsNum and recyclerView to be found first.
        activity = getActivity();
        context = getContext();

        // Both arguments are optional Serializable lists and either may be null; initFriendsList
        // decides which one is used.
        contacts = (List<ContactEntityAddress>) getArguments().getSerializable("ContactEntityAddress");
        friendsList = (List<MsgSendsItemBean>) getArguments().getSerializable("FriendsList");

        recyclerView = (MsgRecyclerView) findView(R.id.recycler_checked);
        title = (TextView) findView(R.id.title);
        title.setText(getResources().getString(R.string.sends_01));
        backButton = (Button) findView(R.id.btn_back);
        backButton.setOnClickListener(this);
        friendsNum = (TextView) findView(R.id.tv_friends_num);
        keyboard = (ChatKeyboard) findView(R.id.ckb_chat_board);
        keyboard.init(getContext(), view);
        keyboard.setKeyboardOperateListener(this);
        // Falls back to a fixed role id when the stored one is null or empty, so the third field
        // of userInfo is not empty.
        String roleId = TextUtils.isEmpty(AppSettings.getRoleId()) ? "30567" : AppSettings.getRoleId();
        userInfo = AppSettings.getEmpNo() + "," + AppSettings.getEmpName()
                + "," + roleId + "," + "app";
        moreValue.setEnname(AppSettings.getEnName());

        // One dialog is shared by both upload paths and dismissed by their callbacks.
        progressDialog = new ProgressDialog(context);

        initFriendsList();

        // 入场动画
        FragmentAnimator animator = new FragmentAnimator();
        // Zero for enter and exit, so the fragment appears and leaves without a transition
        // animation.
        animator.setEnter(0);
        animator.setExit(0);
        setFragmentAnimator(animator);

        // A crop result arrives as a Uri. The image branch of sendFileInternal reads the picture
        // from that Uri, so the File built here is passed along but not read for images.
        CallbackRegistry.getInstance().register(CallbackType.ON_CROP, new Callback<Uri>(){
            @Override
            public void onResult(Uri result) {
                String imagePath = FileUtils2.getPathFromUri(context, result);
                DebugLog.logErrorDefault("smack=====mChatUser==CallbackManager===" + imagePath);
                sendFile(new File(imagePath), MessageType.MESSAGE_TYPE_IMAGE.value(), null, result);
            }
        });
        keyboard.getmKeyBoardMoreView().initView(context);
        keyboard.getmEmotionView().initView(context);

        keyboard.getmToolBoxView().getInputEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String sInput = s.toString().trim();
                if (StringUtils2.isBlankString(sInput)) {
                    keyboard.getmToolBoxView().getmButtonMoreFun().setVisibility(View.VISIBLE);
                    keyboard.getmToolBoxView().getmButtonSendText().setVisibility(View.GONE);
                } else {
                    keyboard.getmToolBoxView().getmButtonMoreFun().setVisibility(View.GONE);
                    keyboard.getmToolBoxView().getmButtonSendText().setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * A non-empty FriendsList argument replaces any contacts argument: each item becomes a
     * ContactEntityAddress with user, name and English name copied over. With no recipients at
     * all, the count text and the adapter are left unset.
     */
    public final void initFriendsList() {
        if (friendsList != null && friendsList.size() > 0) {
            contacts = new ArrayList<>();
            for (int i = 0; i < friendsList.size(); i++) {
                ContactEntityAddress bean = new ContactEntityAddress();
                bean.setUser(friendsList.get(i).getEmpNo());
                bean.setName(friendsList.get(i).getEmpname());
                bean.setEnName(friendsList.get(i).getEnName());
                contacts.add(bean);
            }
        }

        if (contacts != null && contacts.size() > 0) {
            // The count text is the prefix string, the number, then the suffix string; for
            // example, 3 contacts gives prefix + 3 + suffix.
            friendsNum.setText(getResources().getString(R.string.sends_02) + contacts.size() +
                    getResources().getString(R.string.sends_03));

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            // Adds a vertical divider drawn with the gray decoration drawable. Each call adds one
            // more decoration, and this method runs once from onBindView.
            DividerItemDecoration dividerDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
            Drawable dividerDrawable = getResources().getDrawable(R.drawable.text_gray_decoration);
            dividerDecoration.setDrawable(dividerDrawable);
            recyclerView.addItemDecoration(dividerDecoration);

            adapter = new FriendsAdapter(context, contacts);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            pop();
        }
    }

    /**
     * Adapter over the contacts list that shows each recipient's avatar and display name.
     */
    public class FriendsAdapter extends HeaderFooterAdapter<ContactEntityAddress> {
        public Context context;
        public FriendsAdapter(Context context, List<ContactEntityAddress> dataList) {
            super(dataList);
            this.context = context;
        }

        @Override
        public FixedViewHolder createItemViewHolder(ViewGroup container, int viewType) {
            View view = LayoutInflater
                    .from(context)
                    .inflate(R.layout.msg_sends_friends_item_frg, container, false);
            return new ViewHolder(view);
        }

        /**
         * Uses t1 as the row item. It shows the name alone when the name equals the English name,
         * and otherwise Name (EnName); for example, name Li and English name Lee give Li (Lee).
         */
        @Override
        public void bindItem(FixedViewHolder holder, int position,
                                        ContactEntityAddress t1, ContactEntityAddress t) {
            if (holder instanceof ViewHolder) {
                ViewHolder vh = (ViewHolder) holder;

                if (TextUtils.equals(t1.getName(), t1.getEnName())) {
                    vh.nickname.setText(t1.getName());
                } else {
                    vh.nickname.setText(t1.getName() + " (" + t1.getEnName() + ")");
                }

                // The avatar key is the user id up to the first @; for example, abc@host gives
                // abc. An id with no @ is used whole.
                String userName;
                if (!t1.getUser().contains("@")) {
                    userName = t1.getUser();
                } else {
                    userName = t1.getUser().substring(0,
                            t1.getUser().indexOf("@"));
                }
                // Tries the cached avatar file named by the lowercased key first. decodeFile
                // returns null when that file is missing or cannot be decoded, and
                // BitmapUtils.loadImage then loads the avatar by key instead.
                Bitmap myBitmap = BitmapFactory.decodeFile(FileUtils2.getAvatarDir()
                        + "/" + userName.toLowerCase());
                if (myBitmap == null) {
                    DebugLog.logErrorDefault("smack======mAvatar===========1");
                    BitmapUtils.loadImage(userName, vh.avatar, avatarOptions, context);
                } else {
                    DebugLog.logErrorDefault("smack======mAvatar===========2");
                    Glide.with(context).load(myBitmap).apply(avatarOptions).into(vh.avatar);
                }
            }
        }

        /**
         * Holds the avatar and nickname views of one row; they are looked up once per inflated
         * row.
         */
        public class ViewHolder extends FixedViewHolder {
            public ImageView avatar;
            public TextView nickname;

            public ViewHolder(View itemView) {
                super(itemView);

                avatar = (ImageView) itemView.findViewById(R.id.iv_chat_avatar);
                nickname = (TextView) itemView.findViewById(R.id.chat_friend_nickname);

            }

        }
    }

    @Override
    public void onTextSend(String msg) {

    }

    /**
     * Cuts the content to at most 1000 characters and strips control characters. The result is
     * then sent to each contact in order, with the index and the total passed along so that the
     * last send writes the summary.
     */
    @Override
    public void onEmotionSend(String content) {
        if (!TextUtils.isEmpty(content)) {
            if (content.length() > 1000) { //大于上限直接截取
                content = content.substring(0, 1000);
            }
        }
        // 过滤控制字符，保留制表符、换行和回车
        String reTrueMsg = "";
        // Keeps characters with code 32 or above, plus tab, line feed and carriage return; for
        // example, a, BEL, b, newline becomes a, b, newline.
        for (int i = 0; i < content.length(); i++) {
            Integer msgCode = Integer.valueOf(content.charAt(i));
            if (msgCode >= 32 || msgCode == 9 || msgCode == 10 || msgCode == 13) {
                reTrueMsg += content.charAt(i);
            }
        }
        // Input that is blank after filtering, such as only spaces or only control characters,
        // sends nothing.
        if (!StringUtils2.isBlankString(reTrueMsg)) {
            if (contacts != null && contacts.size() > 0) {
                for (int i = 0; i < contacts.size(); i++) {
                    DebugLog.logErrorDefault("smack=ChatFragment====messages==message=flag3==send message failure111");
                    sendTextTo(reTrueMsg, contacts.get(i), i, contacts.size());
                    DebugLog.logErrorDefault("smack=ChatFragment====messages==message=flag3==send message failure333");
                }
            }
        }
    }

    @Override
    public void onVoiceSend(final File file, final int length) {
        // The callback is registered before getRecordAudioCheck, and the recorded file reaches
        // sendFile only through it. The length travels as a string in the fileName slot, becomes
        // remark in submitVoice, and is finally stored as the voice time.
        CallbackRegistry.getInstance().register(CallbackType.RECORD_AUDIO, new Callback<CallbackType>(){
            @Override
            public void onResult(CallbackType result) {
                if (file == null) {
                    return;
                }
                sendFile(file, MessageType.MESSAGE_TYPE_VOICE.value(), String.valueOf(length), null);
            }
        });
        getRecordAudioCheck();
    }

    @Override
    public void onVoiceCancel() {
    }

    @Override
    public void onMoreFunSelected(KeyBoardMoreFunType funType) {
        // The shared static flag is set before startCameraWithCheck, so it is in place when that
        // call runs: false to pick an image, true to take a photo. Any other function type does
        // nothing.
        switch (funType) {
            case FUN_TYPE_IMAGE:
                PermissionCheckFragment.TakePhoneOrPickPhoto = false;
                startCameraWithCheck();
                break;
            case FUN_TYPE_TAKE_PHOTO:
                // 拍照
                PermissionCheckFragment.TakePhoneOrPickPhoto = true;
                startCameraWithCheck();
                break;
        }
    }

    /**
     * Runs on the worker thread started by sendFileInternal. It loads the bitmap from the Uri,
     * watermarks it, makes a compressed copy, base64-encodes both and uploads them. Any exception
     * is caught here: the dialog is dismissed and an error toast is shown on the UI thread.
     */
    public final void sendImageFile(final Uri imageUri, final int messageType, final String fileName) throws IOException {
        // 从相册拿图片
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), imageUri);

            // The watermark text is the employee number, a space, then the current time as
            // yyyyMMddHHmmss.
            String idAndTime = AppSettings.getEmpNo();
            String timeStr = DateUtils.nowFormatted("yyyyMMddHHmmss");
            idAndTime += " " + timeStr;
            File file = WatermarkUtils.addWatermark(getContext(), bitmap, idAndTime,
                    FileUtils2.getPathFromUri(context, imageUri));
            if (file.getAbsolutePath() != null && getContext() != null) {
                // The copy's path is the cache directory path with the current millisecond count
                // appended, so each send writes to a new name next to the cache directory.
                String compressFolder = AppContexts.getAppContext().getCacheDir().getAbsolutePath()
                        + DateUtils.currentMillis();
                // The size tier chooses the levels passed to the native compressor. Up to 2, only
                // the copy is written, at 60. Above that, the original is first rewritten in
                // place, then the copy is written: for example, 4 rewrites at 80 and copies at 40,
                // and anything over 10 rewrites at 60 and copies at 20.
                double fileSize = FileUtils2.getFileSize(file.getAbsolutePath(), 3);
                if (fileSize <= 2) {
                    JniCompressImg.nativeImageCompress(file.getAbsolutePath(), compressFolder, 60);
                } else if (fileSize <= 5 && fileSize > 2) {
                    JniCompressImg.nativeImageCompress(file.getAbsolutePath(), file.getAbsolutePath(), 80);
                    JniCompressImg.nativeImageCompress(file.getAbsolutePath(), compressFolder, 40);
                } else if (fileSize <= 10 && fileSize > 5) {
                    JniCompressImg.nativeImageCompress(file.getAbsolutePath(), file.getAbsolutePath(), 70);
                    JniCompressImg.nativeImageCompress(file.getAbsolutePath(), compressFolder, 30);
                } else {
                    JniCompressImg.nativeImageCompress(file.getAbsolutePath(), file.getAbsolutePath(), 60);
                    JniCompressImg.nativeImageCompress(file.getAbsolutePath(), compressFolder, 20);
                }
                File fileDir = new File(compressFolder);
                String originName = file.getName();
                // Message holds the full image and imgMessageComp the compressed copy, both as
                // base64 for the upload body.
                String Message = ImageFiles.readFileAsBase64(file.getAbsolutePath());
                String imgMessageComp = ImageFiles.readFileAsBase64(fileDir.getAbsolutePath());

                MoreValueBean moreValue = new MoreValueBean();
                // Records the compressed copy's pixel size into this local bean, which hides the
                // field of the same name. It is what later goes to every image send.
                fillImageSize(fileDir.getAbsolutePath(), moreValue);

                // Each id is built from its file, the employee number and the current time. Both
                // ids travel through uploadImages into sendImageMessage.
                String compressFileId = FileUtils2.buildFileId(fileDir,
                        AppSettings.getEmpNo(), DateUtils.formatMillis(new Date()));
                String originFileId = FileUtils2.buildFileId(file,
                        AppSettings.getEmpNo(), DateUtils.formatMillis(new Date()));

                // Called only after both base64 strings above are read.
                BitmapUtils.deleteImageFromGallery(file.getAbsolutePath(), context);
                BitmapUtils.deleteImageFromGallery(fileDir.getAbsolutePath(), context);

                // The body pairs names with base64 strings separated by a pipe: 1.jpg carries the
                // compressed copy and 2.jpg the original. Arguments match by position, so
                // uploadImages receives originName as remark and the two ids as currentPhotoPath
                // and currentPhotoPathComp.
                if (messageType == MessageType.MESSAGE_TYPE_IMAGE.value()) {
                    String nameAndBase = "1.jpg," + imgMessageComp + "|2.jpg," + Message;
                    uploadImages(nameAndBase, messageType, fileName, originName,
                            compressFileId, originFileId, moreValue);
                } else {
                    // Other message types upload the original as name,base64 through submitVoice.
                    submitVoice(originName + "," + Message, messageType, fileName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(activity, "error", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Decodes only the bounds, so no pixels are loaded. The local named imageWidth holds outHeight
     * and is stored as the height, while the width comes from outWidth. If the file cannot be
     * decoded, both come out as -1.
     */
    public final void fillImageSize(String filePath, MoreValueBean v) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        //init get the original bitmap Width
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, bitmapOptions);

        // outHeight和outWidth 是位图的宽和高
        int imageWidth = bitmapOptions.outHeight;
        v.setImageWidth(String.valueOf(bitmapOptions.outWidth));
        v.setImageHeight(String.valueOf(imageWidth));
    }

    /**
     * Entry point for crop and voice results; it forwards to sendFileInternal.
     */
    public void sendFile(File file, int messageType, String fileName, Uri uri) {
        sendFileInternal(file, messageType, fileName, true, uri);
    }

    public final void sendFileInternal(final File file, final int messageType,
                                  final String fileName, final boolean fixFile, final Uri uri) {
        // Images go to a new thread running sendImageFile, which reads from uri and not from file.
        // Other types are converted and read as base64 on the calling thread, and submitVoice runs
        // 1000 ms later on that thread's looper. new Handler() needs the caller to have a looper,
        // as the main thread does.
        if (messageType == MessageType.MESSAGE_TYPE_IMAGE.value()) {
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            sendImageFile(uri, messageType, fileName);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            } catch (Exception e) {
            }
        } else {
            // Conversion and base64 reading happen before the delay, on the calling thread.
            final File voiceFile = FileUtils2.convertForUpload(file, messageType);
            final String name = file.getName();
            final String Message = ImageFiles.readFileAsBase64(voiceFile.getAbsolutePath());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    submitVoice(name + "," + Message, messageType, fileName);
                }
            }, 1000);
        }
    }

    /**
     * just() emits on subscribe and observeOn moves call to an io thread, so the send runs there.
     * Each call gets its own Chat and closes it. Only the call whose curPos equals size - 1 writes
     * the summary; with 3 contacts, that is the call for index 2.
     */
    public void sendTextTo(final String textContent, final ContactEntityAddress contact, final int curPos, final int size) {
        final Chat chat = XmppManager.getInstance().getChat(contact.getUser());
        Observable
                .just(textContent)
                .observeOn(Schedulers.io())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String text) {
                        try {
                            // Each contact's message gets its own UTC time, and the summary uses
                            // the time of the last contact's send.
                            String sendTime = DateUtils.utcNowIso();
                            int msgRead = MessageType.MESSAGE_TYPE_TEXT.value();
                            SmackExt.sendMessageText(chat, text, "0",
                                    userInfo, null, null, null, sendTime, moreValue.toString());

                            DebugLog.logErrorDefault("smack=ChatFragment====messages==message=flag3==send message failure222");

                            chat.close();

                            // The summary lists every contact together with the text, serialised
                            // with Gson into the jsonMsg field. It is stored under a fixed
                            // nickname and username for group sends, then posted on EventBus
                            // before leaving.
                            if (curPos == (size - 1)) {
                                MsgSendsBean bean = new MsgSendsBean();
                                List<MsgSendsItemBean> list = new ArrayList<>();
                                for (int i = 0; i < contacts.size(); i++) {
                                    MsgSendsItemBean item = new MsgSendsItemBean();
                                    item.setEmpNo(contacts.get(i).getUser());
                                    item.setEmpname(contacts.get(i).getName());
                                    item.setEnName(contacts.get(i).getEnName());
                                    list.add(item);
                                }
                                bean.setNum(contacts.size() + "");
                                bean.setContent(text);
                                bean.setList(list);
                                String json = new Gson().toJson(bean, MsgSendsBean.class);
                                ChatMessage chatMessage = new ChatMessage(msgRead, true);
                                chatMessage.setFriendNickname("消息群发");
                                chatMessage.setFriendUsername("xxt002");
                                chatMessage.setMeUsername(AppSettings.getEmpNo().toLowerCase());
                                chatMessage.setMeNickname(AppSettings.getEmpName());
                                chatMessage.setMoreMsg(userInfo);
                                chatMessage.setmSendTime(sendTime);
                                chatMessage.setDatetime(DateUtils.formatIsoToLocal(sendTime));
                                chatMessage.setContent(text);
                                chatMessage.setSendOk(true);
                                chatMessage.setMsgStatus("2");
                                chatMessage.setJsonMsg(json);
                                ChatServices.getInstance().getChatDatabase()
                                        .insertMessage(chatMessage);
                                EventBus.getDefault().post(chatMessage);
                                // Hides the keyboard before leaving; backToChatList moves to the
                                // UI thread itself.
                                KeyboardUtils.hideSoftInput(SendFriendsFragment.this.getActivity());
                                backToChatList();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // call runs on an io thread, so the toast is posted to the UI thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, "error", Toast.LENGTH_SHORT).show();
                                }
                            });
                            DebugLog.logError(getClass(), "send message failure");
                            DebugLog.logErrorDefault("smack=ChatFragment====messages==message=flag3==send message failure");
                        }
                    }
                });
    }

    /**
     * The Observable emits a single null only to move call onto the main thread through observeOn,
     * so the Smack send, getResources and the toast run there. From uploadImages, currentPhotoPath
     * holds the original name, currentPhotoPathComp the compressed id and bitmapString the
     * original id.
     */
    public final void sendImageMessage(final ContactEntityAddress mChatUser,
                                  final int messageType, final List<String> picPathList,
                                  final String remark, final String currentPhotoPath,
                                  final String currentPhotoPathComp,
                                  final String bitmapString, final int curPos, final int size, final MoreValueBean moreValue) {
        final Chat chat = XmppManager.getInstance().getChat(mChatUser.getUser());
        Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                Bitmap bitmap = null;
                subscriber.onNext(bitmap);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        try {
                            String sendTime = DateUtils.utcNowIso();
                            //发送图片消息，消息内容可自定
                            SmackExt.sendMessageImage(chat, getResources().getString(R.string.chat_picture), "2",
                                    userInfo, picPathList.get(0),
                                    picPathList.get(1), null,
                                    null, sendTime, moreValue.toString());

                            chat.close();

                            // Only the last index writes the summary. Content is uploaded path 0
                            // and the compressed picture is path 1; the base and file-path fields
                            // take the arguments traced above, and picPath is left empty.
                            if (curPos == (size - 1)) {
                                MsgSendsBean bean = new MsgSendsBean();
                                List<MsgSendsItemBean> list = new ArrayList<>();
                                for (int i = 0; i < contacts.size(); i++) {
                                    MsgSendsItemBean item = new MsgSendsItemBean();
                                    item.setEmpNo(contacts.get(i).getUser());
                                    item.setEmpname(contacts.get(i).getName());
                                    item.setEnName(contacts.get(i).getEnName());
                                    list.add(item);
                                }
                                bean.setNum(contacts.size() + "");
                                bean.setContent(picPathList.get(0));
                                bean.setList(list);
                                String json = new Gson().toJson(bean, MsgSendsBean.class);
                                ChatMessage chatMessage = new ChatMessage(messageType, true);
                                chatMessage.setFriendNickname("消息群发");
                                chatMessage.setFriendUsername("xxt002");
                                chatMessage.setMeUsername(AppSettings.getEmpNo().toLowerCase());
                                chatMessage.setMeNickname(AppSettings.getEmpName());
                                chatMessage.setmSendTime(sendTime);
                                chatMessage.setDatetime(DateUtils.formatIsoToLocal(sendTime));
                                chatMessage.setMoreMsg(userInfo);
                                chatMessage.setRead(true);
                                chatMessage.setSendOk(true);
                                chatMessage.setMsgStatus("2");
                                chatMessage.setPicBase(bitmapString);
                                chatMessage.setPicCompressBase(currentPhotoPathComp);
                                chatMessage.setFilePath(currentPhotoPath);
                                chatMessage.setPicPath("");
                                chatMessage.setContent(picPathList.get(0));
                                chatMessage.setPicCompress(picPathList.get(1));
                                chatMessage.setSendOk(true);
                                chatMessage.setMsgStatus("2");
                                chatMessage.setJsonMsg(json);
                                ChatServices.getInstance().getChatDatabase()
                                        .insertMessage(chatMessage);
                                EventBus.getDefault().post(chatMessage);

                                backToChatList();
                            }
                        } catch (Exception e) {
                            Toast.makeText(activity, "error", Toast.LENGTH_SHORT).show();
                            DebugLog.logError(getClass(), "send message failure");
                        }
                    }
                });
    }

    /**
     * Uses the same main-thread hop as sendImageMessage. picPathList here is the single uploaded
     * voice path and remark is the recording length; both go to Smack and into the summary's
     * content and voice time.
     */
    public final void sendVoiceMessage(final ContactEntityAddress mChatUser,
                                  final int messageType, final String picPathList,
                                  final String remark, final int curPos, final int size) {
        final Chat chat = XmppManager.getInstance().getChat(mChatUser.getUser());
        Observable.create(new Observable.OnSubscribe<Bitmap>() {
            @Override
            public void call(Subscriber<? super Bitmap> subscriber) {
                Bitmap bitmap = null;
                subscriber.onNext(bitmap);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        try {
                            String sendTime = DateUtils.utcNowIso();

                            // A fresh bean is sent, not the field set in onBindView.
                            MoreValueBean moreValue = new MoreValueBean();
                            //发送语音消息，消息内容可自定
                            SmackExt.sendMessageVoice(chat, getResources().getString(R.string.chat_voice), "3",
                                    userInfo, null, remark, picPathList, sendTime, moreValue.toString());

                            chat.close();

                            if (curPos == (size - 1)) {
                                MsgSendsBean bean = new MsgSendsBean();
                                List<MsgSendsItemBean> list = new ArrayList<>();
                                for (int i = 0; i < contacts.size(); i++) {
                                    MsgSendsItemBean item = new MsgSendsItemBean();
                                    item.setEmpNo(contacts.get(i).getUser());
                                    item.setEmpname(contacts.get(i).getName());
                                    item.setEnName(contacts.get(i).getEnName());
                                    list.add(item);
                                }
                                bean.setNum(contacts.size() + "");
                                bean.setContent(picPathList);
                                bean.setList(list);
                                String json = new Gson().toJson(bean, MsgSendsBean.class);
                                ChatMessage chatMessage = new ChatMessage(messageType, true);
                                chatMessage.setFriendNickname("消息群发");
                                chatMessage.setFriendUsername("xxt002");
                                chatMessage.setMeUsername(AppSettings.getEmpNo().toLowerCase());
                                chatMessage.setMeNickname(AppSettings.getEmpName());
                                chatMessage.setmSendTime(sendTime);
                                chatMessage.setDatetime(DateUtils.formatIsoToLocal(sendTime));
                                chatMessage.setMoreMsg(userInfo);
                                chatMessage.setContent(picPathList);
                                chatMessage.setRead(true);
                                chatMessage.setSendOk(true);
                                chatMessage.setVoiceTime(remark);
                                chatMessage.setJsonMsg(json);
                                ChatServices.getInstance().getChatDatabase()
                                        .insertMessage(chatMessage);
                                EventBus.getDefault().post(chatMessage);
                                backToChatList();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(activity, "error", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    public final void uploadImages(String imageAndName, final int messageType,
                              final String picPathList,
                              final String remark, final String currentPhotoPath,
                              final String currentPhotoPathComp,
                              final MoreValueBean moreValue) {
        // Called from sendImageFile's worker thread, so the dialog is shown through runOnUiThread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.show();
            }
        });
        // Same request parameters as submitVoice. The base64 body itself goes in through
        // setDeviceCode, and the request is encrypted.
        WeakHashMap<String, Object> testParams = new WeakHashMap<>();
        testParams.put("Func","SvcApi-Upload2");
        testParams.put("SftpType", "SFTP-XXTPicMessage");
        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(testParams);
        builder.setDeviceCode(imageAndName);
        builder.setBaseUrl("https://api.service.example/AKDAPI/api/N");
        builder.setEncrypted(true);

        StringCallback handler = new StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    String json = AesCipher.decryptLogged(response);
                    Log.d("yyyyyy", "smack===UploadImgs======json====" + json);
                    JSONObject jsonObj = JSON.parseObject(json);
                    if (jsonObj != null) {
                        String IsOK = jsonObj.getString("IsOK");
                        String Msg = jsonObj.getString("Msg");
                        // Success needs IsOK equal to 1 and a non-empty Msg holding two names
                        // split on a pipe, taken in reverse order: Msg a|b makes path 0 end in b
                        // and path 1 in a. A Msg without a pipe throws
                        // ArrayIndexOutOfBoundsException, which the catch shows as an error toast.
                        if ("1".equals(IsOK) && !TextUtils.isEmpty(Msg)) {
                            List<String> pathList = new ArrayList<>();
                            pathList.add("https://cdn.service.example/Notice/" + Msg.split("\\|")[1]);
                            pathList.add("https://cdn.service.example/Notice/" + Msg.split("\\|")[0]);

                            // Each contact is sent with its index and the total, so the last index
                            // writes the summary.
                            for (int i = 0; i < contacts.size(); i++) {
                                sendImageMessage(contacts.get(i), messageType, pathList,
                                        picPathList, remark, currentPhotoPath, currentPhotoPathComp, i, contacts.size(), moreValue);
                            }
                        } else {
                            Toast.makeText(activity, Msg + "", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "error", Toast.LENGTH_SHORT).show();
                }
            }
        };

        builder.setResponseHandler(handler);
        // Completion and error callbacks both dismiss the dialog too; the isShowing checks make
        // repeated dismissals harmless.
        builder.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
        builder.setCallback(new ErrorCallback() {
            @Override
            public void onError(int code, String msg) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
        builder.build().post();
    }

    public final void submitVoice(String message, final int messageType,
                             final String remark) {
        // Shows the dialog directly, so this must run on the UI thread, as the delayed Handler in
        // sendFileInternal provides. On IsOK 1 with a non-empty Msg, the single returned path goes
        // to every contact, with remark passed on as the voice length.
        progressDialog.show();
        WeakHashMap<String, Object> testParams = new WeakHashMap<>();
        testParams.put("Func","SvcApi-Upload2");
        testParams.put("SftpType", "SFTP-XXTPicMessage");
        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.setParams(testParams);
        builder.setDeviceCode(message);
        builder.setBaseUrl("https://api.service.example/AKDAPI/api/N");
        builder.setEncrypted(true);

        StringCallback handler = new StringCallback() {
            @Override
            public void onSuccess(String response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    String json = AesCipher.decryptLogged(response);
                    Log.d("yyyyyy", "smack===SubmitVoice======json====" + json);
                    JSONObject jsonObj = JSON.parseObject(json);
                    if (jsonObj != null) {
                        String IsOK = jsonObj.getString("IsOK");
                        String Msg = jsonObj.getString("Msg");
                        if ("1".equals(IsOK) && !TextUtils.isEmpty(Msg)) {
                            // Msg is used whole as the file name after the fixed prefix.
                            String pathList = "https://cdn.service.example/Notice/" + Msg;
                            for (int i = 0; i < contacts.size(); i++) {
                                sendVoiceMessage(contacts.get(i), messageType, pathList,
                                        remark, i, contacts.size());
                            }
                        } else {
                            Toast.makeText(SendFriendsFragment.this.getContext(), Msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(SendFriendsFragment.this.getContext(), "error", Toast.LENGTH_SHORT).show();
                }
            }
        };

        builder.setResponseHandler(handler);
        builder.setResultHandler(new CompleteCallback() {
            @Override
            public void onComplete() {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
        // Unlike uploadImages, a request error here also shows a fixed toast.
        builder.setCallback(new ErrorCallback() {
            @Override
            public void onError(int code, String msg) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
        builder.build().post();
    }

    public void backToChatList() {
        // Sends call this from io or main threads, so the work is posted to the UI thread. pop
        // closes this screen; then the saved list screen is refreshed, or a new list screen is
        // started when none was given.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pop();
                if (callback != null) {
                    callback.loadMessages();
                } else {
                    MsgSendsListFragment frg = new MsgSendsListFragment();
                    getSupportDelegate().start(frg);
                }
            }
        });
    }
}
