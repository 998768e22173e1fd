/*
 * Runs a camera QR scanner with an animated scan line and routes each decoded text to the next
 * screen. The camera opens only once the preview surface exists, either directly in onResume or
 * later from surfaceCreated; initCamera then builds the CaptureActivityHandler and works out the
 * crop rectangle from the layout. Decoded text arrives in handleDecode and goes to doResult. Text
 * that starts with "dls:" is checked by the server in CheckIsValidQrcode, URLs open a web view,
 * and anything else opens a text result screen. Images picked through the ON_CROP callback are
 * decoded on a background thread and then go through the same doResult path on the UI thread.
 */
package com.zentaria.dallas_mo.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.NetworkUtils;
import com.zentaria.dallas_core.fragments.BaseCaptureFragment;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.net.RestClient;
import com.zentaria.dallas_core.net.callback.IError;
import com.zentaria.dallas_core.net.callback.IFailure;
import com.zentaria.dallas_core.net.callback.ISuccess;
import com.zentaria.dallas_core.util.callback.CallbackManager;
import com.zentaria.dallas_core.util.callback.CallbackType;
import com.zentaria.dallas_core.util.callback.IGlobalCallback;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.file.FileUtil;
import com.zentaria.dallas_core.util.log.LogUtils;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.zentaria.dallas_core.util.toast.ToastUtils;
import app.qrcode.util.BeepManager;
import com.zentaria.dallas_core.zxing.tools.CaptureActivityHandler;
import app.qrcode.util.InactivityTimer;
import com.zentaria.dallas_core.zxing.tools.ScanningImageTools;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.bean.GridViewItemInfo;
import com.zentaria.dallas_mo.bean.ScanQrcodeResult;
import com.google.zxing.Result;
import com.king.zxing.util.CodeUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.WeakHashMap;

public class GeneralScanFrg extends BaseCaptureFragment implements SurfaceHolder.Callback, View.OnClickListener {
    private static final int REQUEST_CODE = 110;
    private static final String TAG = GeneralScanFrg.class.getSimpleName();
    protected TextView title;
    private SurfaceView scanPreview = null;
    private RelativeLayout scanCropView;
    private ImageView scanLine;
    /**
     * Created in initCamera after the camera driver opens, and quit and nulled in onPause; while
     * it is null, restartPreviewAfterDelay only restarts the scan line animation.
     */
    private CaptureActivityHandler handler;
    private InactivityTimer inactivityTimer;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; onResume reads it to choose between
     * opening the camera at once or waiting for the surface callback.
     */
    private boolean isHasSurface = false;
    private TranslateAnimation animation;
    private BeepManager beepManager;
    /**
     * Stays null until initCrop runs after a successful camera open; getCropRect returns it as it
     * stands.
     */
    private Rect mCropRect = null;
    private FrameLayout scanContainer;
    private String oldResult = "";
    private long TOUCH_TIME = 0;
    private long WAIT_TIME = 2000;
    /**
     * Holds the most recently created player; each player releases itself when playback completes.
     */
    public MediaPlayer music;
    private Context context;
    String photo_path = "";
    Button caputer_back, btn_album;
    Bitmap scanBitmap;

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public Object setLayout() {
        return R.layout.general_scan_frg;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View root) {
        context = getContext();
        // Inherited flag, set to true here and back to false in onDestroy.
        innerPhoto = true;
        initCaptureView();
        // Registers a handler for ON_CROP that turns the delivered Uri into a file path and hands
        // it to parsePhoto for decoding.
        CallbackManager.getInstance()
                .addCallback(CallbackType.ON_CROP, new IGlobalCallback<Uri>() {
                    @Override
                    public void executeCallback(@NonNull Uri args) {
                        final String cropPath = FileUtil.getRealFilePath(context, args);
                        parsePhoto(cropPath);
                    }
                });
    }

    private void initCaptureView() {
        caputer_back = $(R.id.btn_back);
        btn_album = $(R.id.btn_album);
        scanContainer = $(R.id.scanContainer);
        btn_album.setOnClickListener(this);
        caputer_back.setOnClickListener(this);
        scanPreview = $(R.id.capture_preview);
        scanCropView = $(R.id.capture_crop_view);
        scanLine = $(R.id.capture_scan_line);
        inactivityTimer = new InactivityTimer(getActivity());
        beepManager = new BeepManager(getActivity());
        // The line moves down from 0 to 0.98 of the parent's height, taking 4500 ms per pass and
        // restarting from the top forever.
        animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.98f);
        animation.setDuration(4500);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        scanLine.startAnimation(animation);
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the surface still exists, the camera can open now; otherwise the callback is
        // registered so surfaceCreated opens it later.
        if (isHasSurface) {
            initCamera(scanPreview.getHolder());
        } else {
            scanPreview.getHolder().addCallback(this);
        }
        inactivityTimer.onResume();
        // On a first resume the handler is usually still null, because the camera opens later in
        // surfaceCreated, so only the scan line animation restarts here.
        restartPreviewAfterDelay(500);
    }


    @Override
    public void onPause() {
        // The handler is stopped and dropped before the camera driver closes, so the next
        // initCamera builds a fresh one.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        inactivityTimer.onPause();
        beepManager.close();
        getCameraManager().closeDriver();
        if (!isHasSurface) {
            scanPreview.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (scanPreview != null) {
            scanPreview.getHolder().removeCallback(this);
        }
        innerPhoto = false;
        handler = null;
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard makes repeated surfaceCreated calls open the camera only once per surface.
        if (!isHasSurface) {
            isHasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        isHasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void handleDecode(Result rawResult, Bundle bundle) {
        // The scan line stops on every result; restartPreviewAfterDelay is what starts it again.
        animation.cancel();
        if (rawResult != null) {
            inactivityTimer.onActivity();
            beepManager.playBeepSoundAndVibrate();
            String result;
            // The decoded text comes from Result.toString and is passed through
            // ScanningImageTools.recode before it is routed.
            result = rawResult.toString();
            result = ScanningImageTools.recode(result);
            startMusic(R.raw.signed_success);
            doResult(result);
        } else {
            // On a null result, scanning resumes after 500 ms and the failure sound plays.
            restartPreviewAfterDelay(500);
            startMusic(R.raw.signed_failed);
        }
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // An already open camera is left alone, so calling this again from onResume or
        // surfaceCreated does not reopen it.
        if (getCameraManager().isOpen()) {
            return;
        }
        try {
            getCameraManager().openDriver(surfaceHolder);
            if (handler == null) {
                handler = new CaptureActivityHandler(this, getCameraManager(),
                        768);
            }
            // initCrop must run after openDriver, because it reads the camera resolution.
            initCrop();
        } catch (IOException | RuntimeException ioe) {
            // Any IOException or RuntimeException, including an ArithmeticException from initCrop,
            // falls back to the inherited startCameraWithCheck.
            startCameraWithCheck();
        }
    }

    /**
     * Posts the restart_preview message to the handler after delayMS, then restarts the scan line
     * animation.
     */
    public void restartPreviewAfterDelay(long delayMS) {
        if (handler != null) {
            handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
        }
        if (animation != null) {
            scanLine.startAnimation(animation);
        }
    }


    @Override
    public Rect getCropRect() {
        return mCropRect;
    }

    private void initCrop() {
        // The resolution's y is used as the width and its x as the height. For example, a camera
        // of 1920x1080 with a 720x1280 container and a crop box at 110,300 of size 500x500 gives
        // x=110*1080/720=165, y=300*1920/1280=450, width 750 and height 750, so
        // Rect(165,450,915,1200).
        int cameraWidth = getCameraManager().getCameraResolution().y;
        int cameraHeight = getCameraManager().getCameraResolution().x;
        /* 获取布局中扫描框的位置信息 */
        int[] location = new int[2];
        scanCropView.getLocationInWindow(location);
        int cropLeft = location[0];
        // Window coordinates include the status bar, so its height is subtracted to measure the
        // top from below it.
        int cropTop = location[1] - getStatusBarHeight();
        int cropWidth = scanCropView.getWidth();
        int cropHeight = scanCropView.getHeight();
        /* 获取布局容器的宽高 */
        int containerWidth = scanContainer.getWidth();
        int containerHeight = scanContainer.getHeight();
        /* 计算最终截取的矩形的左上角顶点x坐标 */
        int x = cropLeft * cameraWidth / containerWidth;
        /* 计算最终截取的矩形的左上角顶点y坐标 */
        int y = cropTop * cameraHeight / containerHeight;
        /* 计算最终截取的矩形的宽度 */
        int width = cropWidth * cameraWidth / containerWidth;
        /* 计算最终截取的矩形的高度 */
        int height = cropHeight * cameraHeight / containerHeight;
        /* 生成最终的截取的矩形 */
        mCropRect = new Rect(x, y, width + x, height + y);
    }

    /**
     * Uses reflection to read the status_bar_height resource id from com.android.internal.R$dimen
     * and turns it into pixels; any exception returns 0, which leaves the crop top unadjusted.
     */
    private int getStatusBarHeight() {
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            return getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
            return 0;
        }
    }

    public void doResult(String result) {
        LogUtils.e("doResult", result);
        String appName = "dls:";
        String myQrcode = result;
        // "dls:" has 4 characters, so null, empty, or any text of 4 characters or fewer, "dls:"
        // itself included, shows as plain text with FLAG "OK".
        if (TextUtils.isEmpty(myQrcode) || myQrcode.length() <= appName.length()) {
            ScanResultTxtFrg scanResultTxtFrg = new ScanResultTxtFrg();
            Bundle bundle = new Bundle();
            bundle.putString("SCAN_RESULT", myQrcode);
            bundle.putString("FLAG", "OK");
            scanResultTxtFrg.setArguments(bundle);
            getSupportDelegate().startWithPop(scanResultTxtFrg);
        } else {
            Boolean myFlag = myQrcode.substring(0, appName.length()).equals(appName);
            if (myFlag) {
                try {
                    // replace removes every "dls:", not just the leading one, before trimming; for
                    // example "dls: A12 " becomes "A12".
                    myQrcode = myQrcode.replace(appName, "").trim();
                    // Without a network connection, an ERROR_NETWORK screen opens instead of the
                    // server check.
                    if (NetworkUtils.isConnected() == true) {
                        CheckIsValidQrcode(myQrcode);
                    } else {
                        ScanResultTxtFrg scanResultTxtFrg = new ScanResultTxtFrg();
                        Bundle bundle = new Bundle();
                        bundle.putString("FLAG", "ERROR_NETWORK");
                        scanResultTxtFrg.setArguments(bundle);
                        getSupportDelegate().startWithPop(scanResultTxtFrg);

                        restartPreviewAfterDelay(500);
                    }
                } catch (Exception e) {
                    // Any exception on this path closes the scanner through pop.
                    e.printStackTrace();
                    pop();
                }
            } else {
                if (isUrl(myQrcode)) {
                    LogUtils.d("webUrlmyQrcode===", myQrcode);
                    FrgWebView frgWebView = new FrgWebView();
                    Bundle bundle1 = new Bundle();
                    GridViewItemInfo gridViewItemInfo = new GridViewItemInfo();
                    gridViewItemInfo.setWebUrl(myQrcode);
                    bundle1.putSerializable("itemInfo", gridViewItemInfo);
                    frgWebView.setArguments(bundle1);
                    getSupportDelegate().startWithPop(frgWebView);
                    restartPreviewAfterDelay(500);
                } else {
                    ScanResultTxtFrg scanResultTxtFrg = new ScanResultTxtFrg();
                    Bundle bundle = new Bundle();
                    bundle.putString("SCAN_RESULT", myQrcode);
                    bundle.putString("FLAG", "OK");
                    scanResultTxtFrg.setArguments(bundle);
                    getSupportDelegate().startWithPop(scanResultTxtFrg);
                }
            }

        }
    }
    /**
     * Posts the user number, the stripped code and Func "Core-Scan". The response is decrypted
     * with AES256Cipher's default key and parsed into ScanQrcodeResult.
     */
    private void CheckIsValidQrcode(String myQrcode) {

        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("UserNo", DallasPreference.getEmpNo());
        params.put("Code", myQrcode);
        params.put("Func", "Core-Scan");
        RestClient.builder()
                .params(params)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        String data = AES256Cipher.AES_Decode_Post_Default_Key(response);
                        LogUtils.e("CheckIsValidQrcode", data);
                        ScanQrcodeResult scanQrcodeResult = JSONObject.parseObject(data, ScanQrcodeResult.class);
                        // With IsOK "1", Type picks the action. W and N push a new screen with
                        // start, not startWithPop, so the scanner stays on the stack and resumes
                        // after 2500 ms. Any other type leaves the preview stopped.
                        if ("1".equals(scanQrcodeResult.getIsOK())) {
                            if ("W".equals(scanQrcodeResult.getType())) {
                                FrgWebView frgWebView = new FrgWebView();
                                Bundle bundle = new Bundle();
                                GridViewItemInfo gridViewItemInfo = new GridViewItemInfo();
                                gridViewItemInfo.setWebUrl(scanQrcodeResult.getWeburl());
                                gridViewItemInfo.setParam(scanQrcodeResult.getParam());
                                bundle.putSerializable("itemInfo", gridViewItemInfo);
                                frgWebView.setArguments(bundle);
                                getSupportDelegate().start(frgWebView);
                                restartPreviewAfterDelay(2500);
                            } else if ("N".equals(scanQrcodeResult.getType())) {
                                // getAndroidClass must name a DallasFragment subclass, or the cast
                                // throws.
                                DallasFragment fragment = (DallasFragment) DallasFragment
                                        .instantiate(getContext(), scanQrcodeResult.getAndroidClass());
                                getSupportDelegate().start(fragment);
                                restartPreviewAfterDelay(2500);
                            } else if ("M".equals(scanQrcodeResult.getType())) {
                                if ("Y".equals(scanQrcodeResult.getMsoundsuccess())) {
                                    startMusic(R.raw.micro_class_ok);
                                } else {
                                    startMusic(R.raw.micro_class_error);
                                }
                                if (!TextUtils.isEmpty(scanQrcodeResult.getMmsg())) {
                                    ToastUtils.showShort(context, scanQrcodeResult.getMmsg());
                                }
                                // For type M, scanning resumes only when Mscanagain is "Y";
                                // otherwise the preview stays stopped after the sound and toast.
                                if ("Y".equals(scanQrcodeResult.getMscanagain())) {
                                    restartPreviewAfterDelay(500);
                                }
                            }
                        } else {
                            // When IsOK is not "1", the server's message is shown and scanning
                            // resumes after 500 ms, the same as for error and failure below.
                            ToastUtils.showShort(context, scanQrcodeResult.getMsg());
                            restartPreviewAfterDelay(500);
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        ToastUtils.showShort(context, msg);
                        restartPreviewAfterDelay(500);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        restartPreviewAfterDelay(500);
                    }
                })
                .build()
                .post();
    }

    private String getNeedSendValue(String[] needSendQracodes) {
        StringBuilder needSendValues = new StringBuilder();
        for (String needSendQracode : needSendQracodes) {
            needSendValues.append(needSendQracode.split(",")[0])
                    .append(",").append(needSendQracode.split(",")[1]).append(";");
        }
        return needSendValues.toString();
    }

    private boolean isUrl(String myQrcode) {
        return myQrcode.contains("https://") || myQrcode.contains("http://") || myQrcode.contains("www.");
    }

    /**
     * 播放音效
     */
    private void startMusic(int source) {
        // Returns without sound when the fragment is detached, and also when MediaPlayer.create
        // fails and returns null.
        final Context activityContext = getActivity();
        if (activityContext == null) {
            return;
        }
        music = MediaPlayer.create(activityContext, source);
        if (music == null) {
            return;
        }
        music.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        music.start();
    }

    private void reScan(long delayMS) {
        restartPreviewAfterDelay(delayMS);
        if (animation != null) {
            animation.start();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            pop();
        } else if (id == R.id.btn_album) {
            startPhotoCode();
        }
    }

    private void startPhotoCode() {
        Intent innerIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        innerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        // Opens the system gallery with request code 5.
        startActivityForResult(innerIntent, 5); // 打开系统相册
    }

    /**
     * 解析图片二维码
     * @param path 图片路径
     */
    private void parsePhoto(final String path) {
        Log.d(TAG, "parsePhoto path:" + path);
        // An empty or null path is ignored. Otherwise CodeUtils.parseCode runs off the UI thread,
        // and its result, even null, is handed to doResult on the UI thread only if the fragment
        // still has an activity.
        if (!TextUtils.isEmpty(path)) {
            asyncThread(new Runnable() {
                @Override
                public void run() {
                    final String result = CodeUtils.parseCode(path);
                    final Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            doResult(result);
                        }
                    });
                }
            });
        }
    }
    /**
     * Each call starts a new thread; nothing keeps or joins it.
     */
    private void asyncThread(Runnable runnable) {
        new Thread(runnable).start();
    }
}
