/*
 * Shows a group's QR card (avatar, localized group name, a generated QR code and a rule text) and
 * lets the user save it or share it as an image. The QR payload is the room id, the current user
 * id and a timestamp, joined by commas and encrypted, then written to cardPath and shown. Sharing
 * draws the four card views onto one white bitmap, watermarks it, compresses it into a second file
 * and uploads both as base64 in one request. On success, UploadCallback builds an image
 * ChatMessage from the returned names and opens ForwardChatFragment with it. setLayout must run
 * before onBindView, because it captures the context and activity that the later methods use.
 */
package app.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.zentaria.compressimg.JniCompressImg;
import com.zentaria.dallas_core.bean.msgbean.ChatMessage;
import com.zentaria.dallas_core.bean.msgbean.ChatUser;
import com.zentaria.dallas_core.util.msgutil.MessageType;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.message.bean.GroupBean;
import com.zentaria.dallas_mo.message.bean.MoreValueBean;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import app.config.HorizontalAnimFragment;
import app.common2.ImageFiles;
import app.util.file.FileUtils2;
import app.common2.BitmapUtils;
import app.prefs.AppPrefs;
import app.common2.WatermarkUtils;
import app.core.AppContexts;
import app.util.DateUtils;
import app.http.NetworkRequest;
import app.http.RequestBuilder;
import app.image.cache.ImageMemoryCache;
import app.crypto.AesCipher;
import app.log.DebugLog;
import app.qrcode.util.QrImageUtil;
import app.net.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.WeakHashMap;

public class MultiQrCodeFragment extends HorizontalAnimFragment implements View.OnClickListener {


    /**
     * Read from the "roomId" argument in initViews and used as the first field of the encrypted QR
     * payload.
     */
    public String roomId = "";
    /**
     * Avatar transform applied in order: center-crop first, then corners rounded with radius 10.
     */
    public RequestOptions imageOptions;
    /**
     * Refilled from preferences by loadGroups on every getLocalizedGroupName call, so it reflects
     * the stored JSON at lookup time.
     */
    public List<GroupBean> groupBeans = new ArrayList<>();
    //所有控件
    public TextView groupName,qrCodeRule,savePic,sharePic;
    public Button btnBack;
    public ImageView qrCodeImage;
    public LinearLayout ly_groupName,ly_qrCode;
    public ImageView ivHead;

    /**
     * Both are null until setLayout runs; onDestroy, initViews and the callbacks read them without
     * checking.
     */
    public Activity activity;
    public Context context;

    /**
     * Parcelable from the "ChatUser" argument; its friend username serves as the group-name key,
     * the avatar key and the base of saved file names.
     */
    public ChatUser chatUser;
    /**
     * Written by ShareImageCallback just before each message is built, as user id, user name,
     * group code and "app" joined by commas.
     */
    public String moreMsg = "";
    /**
     * Evaluated once at construction for the current user id; the QR image is written to this path
     * and then decoded back from it.
     */
    public String cardPath = FileUtils2.getFile("card", AppPrefs.getUserId()).getPath();

    public MultiQrCodeFragment() {
        imageOptions = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(10));
    }

    @Override
    public void onDestroy() {
        // BRIGHTNESS_OVERRIDE_NONE hands screen brightness back to the system setting when the
        // card closes.
        setWindowBrightness(activity, WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            pop();
        } else if (id == R.id.tv_share_pic) {
            try {
                Bitmap bitmap = captureShareBitmap();
                // The plain capture is saved first; picPath is both the watermark target and the
                // local path the shared message points to.
                String picPath = FileUtils2.saveBitmap(bitmap, chatUser.getFriendUsername() + ".png");
                // Scaling happens before watermarking, so very large captures are shrunk before
                // the stamp is drawn.
                Bitmap waterBitmap = scaleBitmap(bitmap);
                // Watermark text is the user id, a space, then the current time as yyyyMMddHHmmss.
                String date = AppPrefs.getUserId() + " " + DateUtils.nowFormatted("yyyyMMddHHmmss");
                File file = WatermarkUtils.addWatermark(getContext(), waterBitmap, date, picPath);
                file.getAbsolutePath();
                if (getContext() != null) {
                    // A millisecond timestamp is appended to the cache path so each share writes a
                    // new compressed file.
                    String compressPath = AppContexts.getAppContext().getCacheDir().getAbsolutePath() + DateUtils.currentMillis();
                    // The size decides the quality pair. Example: a size of 4 falls in the second
                    // band, so the watermarked file is recompressed in place at 80 and a copy at
                    // 40 goes to compressPath. Larger bands use lower qualities for both passes.
                    double fileSize = FileUtils2.getFileSize(file.getAbsolutePath(), 3);
                    if (fileSize <= 2.0) {
                        JniCompressImg.nativeImageCompress(file.getAbsolutePath(), compressPath, 60);
                    } else if (fileSize > 2.0 && fileSize <= 5.0) {
                        JniCompressImg.nativeImageCompress(file.getAbsolutePath(), file.getAbsolutePath(), 80);
                        JniCompressImg.nativeImageCompress(file.getAbsolutePath(), compressPath, 40);
                    } else if (fileSize > 5.0 && fileSize <= 10.0) {
                        JniCompressImg.nativeImageCompress(file.getAbsolutePath(), file.getAbsolutePath(), 70);
                        JniCompressImg.nativeImageCompress(file.getAbsolutePath(), compressPath, 30);
                    } else {
                        JniCompressImg.nativeImageCompress(file.getAbsolutePath(), file.getAbsolutePath(), 60);
                        JniCompressImg.nativeImageCompress(file.getAbsolutePath(), compressPath, 20);
                    }
                    File compressFile = new File(compressPath);
                    file.getName();
                    String originalBase64 = ImageFiles.readFileAsBase64(file.getAbsolutePath());
                    String compressBase64 = ImageFiles.readFileAsBase64(compressFile.getAbsolutePath());

                    MoreValueBean moreValueBean = new MoreValueBean();
                    // Fills the bean with the compressed file's bounds via readImageSize.
                    readImageSize(compressFile.getAbsolutePath(), moreValueBean);

                    // Both files are recorded under the friend username with the current formatted
                    // time, compressed one first.
                    FileUtils2.saveChatFile(compressFile, chatUser.getFriendUsername(), DateUtils.formatMillis(new Date()));
                    FileUtils2.saveChatFile(file, chatUser.getFriendUsername(), DateUtils.formatMillis(new Date()));
                    BitmapUtils.deleteImageFromGallery(file.getAbsolutePath(), context);
                    BitmapUtils.deleteImageFromGallery(compressFile.getAbsolutePath(), context);
                    // Body format is "name,base64|name,base64", with the compressed image labelled
                    // 1.jpg and the watermarked original labelled 2.jpg.
                    uploadImages("1.jpg," + compressBase64 + "|" + "2.jpg," + originalBase64, picPath);
                }
            } catch (Exception e) {
                // Any failure in capture, watermarking, compression or reading the files ends here
                // with a share-failed toast.
                e.printStackTrace();
                Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.tv_save_pic) {
            // Saving stores only the raw capture; unlike sharing, it adds no watermark and no
            // compression.
            FileUtils2.saveBitmap(captureShareBitmap(), chatUser.getFriendUsername() + ".png");
        }
    }

    /**
     * 缩放Bitmap
     */
    public final Bitmap scaleBitmap(Bitmap bitmap) {

        // The band is chosen by whichever side crosses a threshold first. Example: 3500x1000 gives
        // 0.7, so the result is 2450x700; anything up to 2000 on both sides is kept at 1.0.
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();

        // 定义不同的压缩比例范围
        float scaleFactor;
        if (originalWidth > 4000 || originalHeight > 4000) {
            scaleFactor = 0.5f;
        } else if (originalWidth > 3000 || originalHeight > 3000) {
            scaleFactor = 0.7f;
        } else if (originalWidth > 2000 || originalHeight > 2000) {
            scaleFactor = 0.9f;
        } else {
            scaleFactor = 1.0f;
        }

        // 创建缩放矩阵
        Matrix matrix = new Matrix();
        // Uniform scale keeps the aspect ratio; the true argument passed to createBitmap turns on
        // filtering for smoother downscaling.
        matrix.postScale(scaleFactor, scaleFactor);

        // 使用缩放矩阵生成新的缩放后的Bitmap
        return Bitmap.createBitmap(bitmap, 0, 0, originalWidth, originalHeight, matrix, true);
    }

    /**
     * Parses the stored groups JSON and drops null entries. The cached list is replaced only when
     * at least one entry remains, so empty or blank JSON keeps the previous contents.
     */
    public void loadGroups() {
        String groups = AppPrefs.getGroupsJson();
        if (!TextUtils.isEmpty(groups)) {
            List<GroupBean> _groupBeans = com.alibaba.fastjson.JSON.parseArray(groups, GroupBean.class);
            _groupBeans.removeAll(Collections.singleton(null));
            if (_groupBeans.size() > 0 && _groupBeans != null) {
                groupBeans.clear();
                groupBeans.addAll(_groupBeans);
            }
        }
    }

    /**
     * 获取图片的尺寸
     *
     * @param imagePath 图片路径
     */
    public final void readImageSize(String imagePath, MoreValueBean moreValueBean) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // 设置解码选项，只获取图片的宽高信息，不解码图片本身
        // With inJustDecodeBounds set, no pixels are returned; only outWidth and outHeight are
        // filled, and the docs set them to -1 when decoding fails.
        BitmapFactory.decodeFile(imagePath, options);
        int width = options.outWidth; // 图片的宽度
        int height = options.outHeight; // 图片的高度

        // Dimensions are stored as strings, e.g. "1080" and "1920".
        moreValueBean.setImageWidth(String.valueOf(width));
        moreValueBean.setImageHeight(String.valueOf(height));
    }

    /**
     * Returns the name variant for the current language setting of the first group whose getName
     * equals groupName, or groupName itself when none match. Example: setting "FollowSystem" with
     * locale zh_TW gives "zhTW", so the traditional name is returned; an unlisted locale such as
     * ja_JP falls back to the Chinese name, and an unlisted setting returns the raw getName.
     */
    public final String getLocalizedGroupName(String groupName) {
        loadGroups();
        if (groupBeans != null && groupBeans.size() > 0) {
            for (int i = 0; i < groupBeans.size(); i++) {
                if (groupBeans.get(i) != null) {
                    if (TextUtils.equals(groupBeans.get(i).getName(), groupName)) {
                        if (AppPrefs.getLanguage().equals("English")) {
                            return groupBeans.get(i).getNaturalname();
                        } else if (AppPrefs.getLanguage().equals("TraditionalChinese")) {
                            return groupBeans.get(i).getTraditionalName();
                        } else if (AppPrefs.getLanguage().equals("SimplifiedChinese")) {
                            return groupBeans.get(i).getChineseName();
                        } else if (TextUtils.equals(AppPrefs.getLanguage(),"Brazil")) {
                            return groupBeans.get(i).getNaturalname();
                        } else if (TextUtils.equals(AppPrefs.getLanguage(),"India")) {
                            return groupBeans.get(i).getNaturalname();
                        } else if (TextUtils.equals(AppPrefs.getLanguage(),"Vietnam")) {
                            return groupBeans.get(i).getNaturalname();
                        } else if (TextUtils.equals(AppPrefs.getLanguage(),"Kannada")) {
                            return groupBeans.get(i).getNaturalname();
                        } else if (AppPrefs.getLanguage().equals("FollowSystem")) {
                            // Language and country are concatenated with no separator, e.g. "zh" +
                            // "CN" becomes "zhCN".
                            String language = context.getResources().getConfiguration().locale.getLanguage()
                                    + context.getResources().getConfiguration().locale.getCountry();
                            if (TextUtils.equals(language, "zhCN")) {
                                return groupBeans.get(i).getChineseName();
                            } else if (TextUtils.equals(language, "zhTW")) {
                                return groupBeans.get(i).getTraditionalName();
                            } else if (TextUtils.equals(language, "enUS")) {
                                return groupBeans.get(i).getNaturalname();
                            } else if (TextUtils.equals(language, "viVN")) {
                                return groupBeans.get(i).getNaturalname();
                            } else {
                                return groupBeans.get(i).getChineseName();
                            }
                        } else {
                            return groupBeans.get(i).getName();
                        }
                    } else {
                        // Returns early when the last entry does not match; the final return
                        // covers an empty list and a null last entry.
                        if (i == groupBeans.size() - 1) {
                            return groupName;
                        }
                    }
                }
            }
        }
        return groupName;
    }

    /**
     * 分享图片截图
     */
    public final Bitmap captureShareBitmap() {
        // 获取需要截屏的布局高度
        int headHeight = ivHead.getHeight();
        // The views must already be laid out; each height and width is read from the current
        // layout.
        int nameHeight = ly_groupName.getHeight();
        int codeHeight = ly_qrCode.getHeight();
        int ruleHeight = qrCodeRule.getHeight();

        int itemMargin = getResources().getDimensionPixelSize(R.dimen.dp15);
        // The canvas gets ten margins of vertical room, while the drawn block uses only three (the
        // gaps between the four views).
        int myHeight = headHeight + nameHeight + codeHeight + ruleHeight + itemMargin * 10;
        int itemPadding = 250;
        // Canvas width is the widest of the four views plus 250 px, and each view is centered
        // horizontally within it.
        int maxWidth = Math.max(ivHead.getWidth(), Math.max(ly_groupName.getWidth(), Math.max(ly_qrCode.getWidth(), qrCodeRule.getWidth())));
        int myWidth = itemPadding + maxWidth;

        // 创建Bitmap对象
        Bitmap bitmap = Bitmap.createBitmap(myWidth, myHeight, Bitmap.Config.ARGB_8888);

        // 创建Canvas对象，并绘制到Bitmap上
        Canvas canvas = new Canvas(bitmap);

        // 绘制指定布局文件到Canvas上
        canvas.drawColor(Color.WHITE); // 设置背景颜色

        int myH = (headHeight + nameHeight + codeHeight + ruleHeight + itemMargin * 3);
        // Centers the block vertically, then pushes it down one margin. Example: heights summing
        // to 1000 with a 45 px margin give myHeight 1450, myH 1135 and a first top of 157 + 45 =
        // 202.
        int top = (myHeight - myH) / 2;
        top += itemMargin;

        // save and restore around each translate keep every offset measured from the canvas
        // origin, not stacked on the previous one.
        canvas.save();
        canvas.translate((myWidth - ivHead.getWidth()) / 2, top);//平移,水平居中,从top开始画
        ivHead.draw(canvas);
        canvas.restore();

        // Each following view starts below the previous one plus one margin.
        top += headHeight + itemMargin;
        canvas.save();
        canvas.translate((myWidth - ly_groupName.getWidth()) / 2, top);
        ly_groupName.draw(canvas);
        canvas.restore();

        top += nameHeight + itemMargin;
        canvas.save();
        canvas.translate((myWidth - ly_qrCode.getWidth()) / 2, top);
        ly_qrCode.draw(canvas);
        canvas.restore();

        top += codeHeight + itemMargin;
        canvas.save();
        canvas.translate((myWidth - qrCodeRule.getWidth()) / 2, top);
        qrCodeRule.draw(canvas);
        canvas.restore();

        return bitmap;
    }

    /**
     * Binds the views and listeners, reads the arguments, then fills the name, rule text, avatar
     * and QR image. The arguments must carry "roomId" and "ChatUser" before this runs.
     */
    public final void initViews() {
        btnBack = findView(R.id.btn_back);
        groupName = findView(R.id.tv_group_name);
        qrCodeRule = findView(R.id.tv_qr_code_rule);
        savePic = findView(R.id.tv_save_pic);
        sharePic = findView(R.id.tv_share_pic);
        qrCodeImage = findView(R.id.iv_qr_code);
        ivHead = findView(R.id.iv_head);

        ly_groupName = findView(R.id.ly_group_name);
        ly_qrCode = findView(R.id.ly_qr_code);

        btnBack.setOnClickListener(this);
        savePic.setOnClickListener(this);
        sharePic.setOnClickListener(this);
        roomId = getArguments().getString("roomId");
        chatUser = getArguments().getParcelable("ChatUser");
        // The localized group name is shown after a leading colon.
        groupName.setText(":" + getLocalizedGroupName(chatUser.getFriendUsername()));

        // The fixed month-day text inside the rule string is replaced by the value from
        // DateUtils.futureMonthDay.
        qrCodeRule.setText(context.getResources().getString(R.string.qr_code_rule).replace("1月13日", DateUtils.futureMonthDay()));
        // Avatar URL is the avatar base, a slash and the lowercased username; the unlowered
        // username is passed as the last argument.
        ImageMemoryCache.getInstance(context.getApplicationContext()).display(FileUtils2.getAvatarBaseUrl() + "/" + chatUser.getFriendUsername().toLowerCase(), ivHead, imageOptions, chatUser.getFriendUsername());

        // The payload includes System.currentTimeMillis, so each time the view is bound a new QR
        // code is produced; it is 1200x1200 with the app logo passed in.
        if (QrImageUtil.saveQrCode(AesCipher.encryptWithDefaultKey(roomId + "," + AppPrefs.getUserId() + "," + System.currentTimeMillis()),
                1200, 1200,
                BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo), cardPath))
        {
            // The image is set only when saveQrCode reports success, and it is decoded back from
            // cardPath on the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    qrCodeImage.setImageBitmap(BitmapFactory.decodeFile(cardPath));
                }
            });
        }
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View rootView) {
        initViews();
    }

    /**
     * NONE is stored as is; any other value is read on a 0–255 scale, with non-positive values
     * raised to 1. Example: 128 becomes about 0.502, and 0 becomes 1/255.
     */
    public final void setWindowBrightness(Activity activity, float brightness) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        if (brightness == WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE) {
            lp.screenBrightness = brightness;
        } else {
            if (brightness <= 0) {
                brightness = 1;
            }
            lp.screenBrightness = brightness / 255;
        }
        window.setAttributes(lp);
    }

    @Override
    public Object setLayout() {
        // Captures the context and activity here, before onBindView, because initViews and
        // onDestroy depend on them.
        context = getContext();
        activity = getActivity();
        return R.layout.multi_qr_code_frg;
    }

    /**
     * Sends the two-image body as an encrypted raw request; the headers select the upload function
     * and the storage type.
     */
    public final void uploadImages(String content, String picPath) {
        WeakHashMap<String, Object> headers = new WeakHashMap<>();

        headers.put("Func", "SvcApi-Upload2");
        headers.put("SftpType", "SFTP-XXTPicMessage");

        RequestBuilder builder = NetworkRequest.newBuilder();
        builder.headers(headers);
        builder.raw(content);
        builder.url("https://upload.example/AKDAPI/api/N");
        builder.encrypt(true);
        builder.success(new UploadCallback(MultiQrCodeFragment.this, picPath));
        // The request-start and error handlers are empty, so only a success response leads on to
        // sharing.
        builder.request(() -> {
        });
        builder.error((code, msg) -> {
        });
        builder.build().execute();
    }

    /**
     * Receives the encrypted upload reply and, on success, switches to the main thread to open the
     * forward screen with the uploaded image message.
     */
    public class UploadCallback implements StringCallback {

        private final MultiQrCodeFragment fragment;
        private final String picUrl;

        public UploadCallback(MultiQrCodeFragment fragment, String picUrl) {
            this.fragment = fragment;
            this.picUrl = picUrl;
        }

        @Override
        public void onSuccess(String t) {
            try {
                // The reply is decrypted before it is parsed; a null parse result shows the
                // network-error toast.
                JSONObject result001 = com.alibaba.fastjson.JSON.parseObject(AesCipher.decryptLogged(t));
                if (result001 != null){
                    String IsOK = result001.getString("IsOK");
                    String Msg = result001.getString("Msg");

                    // Success needs IsOK equal to "1" and a non-empty Msg holding two names
                    // separated by "|".
                    if ("1".equals(IsOK) && !TextUtils.isEmpty(Msg)) {
                        List<String> pictureList = new ArrayList<>();
                        // Names are swapped into list order. Example: Msg "a.jpg|b.jpg" gives
                        // [prefix + b.jpg, prefix + a.jpg], and these become the message content
                        // and the compressed picture. A Msg without "|" throws here and is only
                        // logged.
                        pictureList.add("https://cdn.example/Notice/" + Msg.split("\\|")[1]);
                        pictureList.add("https://cdn.example/Notice/" + Msg.split("\\|")[0]);

                        // Emits a single null and completes; it exists only to run
                        // ShareImageCallback on the main thread.
                        rx.Observable.<Bitmap>create(subscriber -> {
                                    subscriber.onNext(null);
                                    subscriber.onCompleted();
                                }).subscribeOn(rx.schedulers.Schedulers.io())
                                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribe(new ShareImageCallback(this, pictureList));
                    }
                }else {
                    Toast.makeText(fragment.activity, "网络异常", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                DebugLog.logErrorDefault(e.getMessage());
            }
        }

        /**
         * Builds the outgoing image message from the uploaded URLs and the local picture, then
         * starts ForwardChatFragment with it.
         */
        public class ShareImageCallback implements rx.functions.Action1<Bitmap> {
            private final UploadCallback uploadCallback;
            private final List<String> imagesPath;

            public ShareImageCallback(UploadCallback uploadCallback, List<String> pictureList) {
                this.uploadCallback = uploadCallback;
                this.imagesPath = pictureList;
            }

            @Override
            public void call(Bitmap stringBooleanPair) {

                // When no group code is stored, the fixed fallback code is used in moreMsg.
                String groupCode = TextUtils.isEmpty(AppPrefs.getGroupCode()) ? "30567" : AppPrefs.getGroupCode();
                fragment.moreMsg = AppPrefs.getUserId() + "," + AppPrefs.getUserName() + "," + groupCode + "," + "app";

                // The message is marked read, sent and status "2" before it is forwarded.
                ChatMessage message = new ChatMessage(MessageType.MESSAGE_TYPE_IMAGE.value(), true);

                String mSendTime = DateUtils.utcNowIso();
                message.setContent(imagesPath.get(0));
                message.setPicCompress(imagesPath.get(1));
                message.setFriendNickname(fragment.chatUser.getFriendNickname());
                message.setFriendUsername(fragment.chatUser.getFriendUsername());
                message.setMeUsername(fragment.chatUser.getMeUsername());
                message.setMeNickname(fragment.chatUser.getMeNickname());
                message.setmSendTime(mSendTime);
                message.setDatetime(DateUtils.formatIsoToLocal(mSendTime));
                message.setMoreMsg(fragment.moreMsg);
                message.setRead(true);
                message.setSendOk(true);
                message.setMsgStatus("2");
                // The local path is the unwatermarked png saved in onClick, not the compressed
                // file.
                message.setPicPath(uploadCallback.picUrl);

                MoreValueBean moreValueBean = new MoreValueBean();
                // jsonMsg carries the width and height of that local png as read by readImageSize.
                fragment.readImageSize(uploadCallback.picUrl, moreValueBean);
                message.setJsonMsg(moreValueBean.toString());

                ArrayList<ChatMessage> images = new ArrayList<>();
                images.add(message);

                // Passes a one-item "Photos" list with "Position" 0 to the forward screen.
                ForwardChatFragment forwardChatFragment = new ForwardChatFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("Photos", images);
                bundle.putInt("Position", 0);
                forwardChatFragment.setArguments(bundle);
                fragment.start(forwardChatFragment);
            }
        }
    }
}
