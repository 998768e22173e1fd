/*
 * Scans QR codes with the camera and uploads each new result together with any uploads that failed
 * before. The preview surface callbacks and the onResume/onPause pair open and close the camera.
 * The CaptureActivityHandler, limited to the crop rect from initCrop, calls handleDecode. The same
 * code read again within two seconds is ignored. Other results are decrypted, split on "|",
 * appended to the backlog kept in preferences and posted. Success clears the backlog and any
 * failure stores it again, so the next scan resends it. Every outcome ends in reScan, which
 * restarts the preview and the scan-line animation.
 */
package com.zentaria.dallas_mo.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.zentaria.dallas_core.bean.CommonResult;
import com.zentaria.dallas_core.fragments.BaseCaptureFragment;
import com.zentaria.dallas_core.net.RestClient;
import com.zentaria.dallas_core.net.callback.IError;
import com.zentaria.dallas_core.net.callback.IFailure;
import com.zentaria.dallas_core.net.callback.ISuccess;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.date.DateUtils;
import com.zentaria.dallas_core.util.log.LogUtils;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.zentaria.dallas_core.util.toast.ToastUtils;
import app.qrcode.util.BeepManager;
import com.zentaria.dallas_core.zxing.tools.CaptureActivityHandler;
import app.qrcode.util.InactivityTimer;
import com.zentaria.dallas_core.zxing.tools.ScanningImageTools;
import com.zentaria.dallas_mo.R;
import com.google.zxing.Result;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.WeakHashMap;

public class ScanFrg extends BaseCaptureFragment implements SurfaceHolder.Callback, View.OnClickListener {
    private static final String TAG = ScanFrg.class.getSimpleName();

    private static final int REQUEST_CODE = 110;
    private SurfaceView scanPreview = null;
    private RelativeLayout scanCropView;

    private ImageView scanLine;

    private TranslateAnimation animation;
    private Rect mCropRect = null;
    /**
     * Tracks whether the preview surface exists, so the camera is opened either right away or from
     * surfaceCreated.
     */
    private boolean isHasSurface = false;

    /**
     * Null between onPause and the next initCamera; getHandler and restartPreviewAfterDelay must
     * allow for that.
     */
    private CaptureActivityHandler handler;
    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;

    Bitmap scanBitmap;
    String photo_path = "";

    Button btn_no_upload ;
    Button btn_rescan;
    Button caputer_back;

    private Context context;
    protected TextView title;
    private Activity aty;
    private FrameLayout scanContainer;
    /**
     * Together with TOUCH_TIME and WAIT_TIME, this holds back an upload when the last decoded text
     * is read again within 2000 ms.
     */
    private String oldResult = "";

    private long TOUCH_TIME = 0;
    private long WAIT_TIME = 2000;
    //播放声音
    public MediaPlayer music;

    public ScanFrg() {
        // Required empty public constructor
    }


    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public Object setLayout() {
        return R.layout.scan_frg;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View root) {
        context = getContext();
        aty = getActivity();
        // innerPhoto is inherited; set here and cleared in onDestroy.
        innerPhoto = true;
        initCaptureView();
    }



    private void initCaptureView() {
        caputer_back = $(R.id.btn_back);
        btn_no_upload = $(R.id.btn_no_upload);
        scanContainer = $(R.id.scanContainer);
        btn_no_upload.setOnClickListener(this);
        caputer_back.setOnClickListener(this);
        scanPreview = $(R.id.capture_preview);

        scanCropView = $(R.id.capture_crop_view);
        scanLine = $(R.id.capture_scan_line);

        inactivityTimer = new InactivityTimer(getActivity());
        beepManager = new BeepManager(getActivity());

        // Moves the scan line from the top of its parent down to 98% of the parent height over 4.5
        // s, restarting from the top without end.
        animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.98f);
        animation.setDuration(4500);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.RESTART);
        scanLine.startAnimation(animation);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.d(TAG, "=========onResume()");
        // After a pause the surface may still exist, and then no surfaceCreated callback will
        // come, so the camera is opened here.
        if (isHasSurface) {
            initCamera(scanPreview.getHolder());
        } else {
            scanPreview.getHolder().addCallback(this);
        }
        inactivityTimer.onResume();

    }


    @Override
    public void onPause() {
        if (handler != null) {
            // Stops the decode loop before closeDriver releases the camera; nulling it makes
            // initCamera build a new handler on resume.
            handler.quitSynchronously();
            handler = null;
        }
        inactivityTimer.onPause();
        beepManager.close();
        getCameraManager().closeDriver();
        // The callback stays registered while a surface exists, so surfaceCreated is not missed
        // later.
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
        // The flag stops a second initCamera if the surface is reported again.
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
        //每次执行之前先停止动画效果
        animation.cancel();
        if (rawResult != null) {
            //重置完成时间
            inactivityTimer.onActivity();
            beepManager.playBeepSoundAndVibrate();
            // Both branches below set oldResult and TOUCH_TIME. Reading the same code again every
            // 1.5 s therefore keeps it held back: at 0 ms it uploads, at 1500 and 3000 ms it only
            // rescans.
            String result = ScanningImageTools.recode(rawResult.toString());
            boolean isOldCode = result.equals(oldResult);
            if (isOldCode && System.currentTimeMillis() - TOUCH_TIME < WAIT_TIME) {
                reScan(500);
            } else {
                startMusic(R.raw.signed_success);
                doResult(result);
            }
            oldResult = result;
            TOUCH_TIME = System.currentTimeMillis();

        } else {
            // A null result plays the failure sound and restarts the preview without uploading.
            restartPreviewAfterDelay(500);
            //失败音乐
            startMusic(R.raw.signed_failed);

        }

    }


    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        // Returning early when the camera is already open keeps onResume and surfaceCreated from
        // opening it twice.
        if (getCameraManager().isOpen()) {
            return;
        }
        try {
            getCameraManager().openDriver(surfaceHolder);
            // Creating the handler starts the preview, which can also throw a RuntimeException.
            if (handler == null) {
                // Built only once per open camera; 768 is passed through as given.
                handler = new CaptureActivityHandler(this, getCameraManager(), 768);
            }
            // This call is inside the try, so a zero-size container, which makes the divisions
            // throw, is handled like any other RuntimeException.
            initCrop();
        } catch (IOException ioe) {
            // IO and runtime failures both go to startCameraWithCheck.
            startCameraWithCheck();
        } catch (RuntimeException e) {
            startCameraWithCheck();
        }
    }

    @SuppressLint("NewApi")
    private void displayFrameworkBugMessageAndExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage("Camera permission is denied\uff0cplease open it in system setting");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                pop();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                pop();
            }
        });
        builder.show();
    }

    public void restartPreviewAfterDelay(long delayMS) {
        if (handler != null) {
            // Nothing is posted while paused, because handler is then null, but the scan-line
            // animation is still restarted.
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
        // The camera resolution axes are swapped: width comes from y and height from x.
        int cameraWidth = getCameraManager().getCameraResolution().y;
        int cameraHeight = getCameraManager().getCameraResolution().x;

        /** 获取布局中扫描框的位置信息 */
        int[] location = new int[2];
        scanCropView.getLocationInWindow(location);

        int cropLeft = location[0];
        // getLocationInWindow counts from the window top, so the status bar height is subtracted;
        // if the lookup fails it returns 0 and nothing is subtracted.
        int cropTop = location[1] - getStatusBarHeight();

        int cropWidth = scanCropView.getWidth();
        int cropHeight = scanCropView.getHeight();

        /** 获取布局容器的宽高 */
        int containerWidth = scanContainer.getWidth();
        int containerHeight = scanContainer.getHeight();

        /** 计算最终截取的矩形的左上角顶点x坐标 */
        int x = cropLeft * cameraWidth / containerWidth;
        /** 计算最终截取的矩形的左上角顶点y坐标 */
        int y = cropTop * cameraHeight / containerHeight;

        /** 计算最终截取的矩形的宽度 */
        int width = cropWidth * cameraWidth / containerWidth;
        /** 计算最终截取的矩形的高度 */
        int height = cropHeight * cameraHeight / containerHeight;

        /** 生成最终的截取的矩形 */
        mCropRect = new Rect(x, y, width + x, height + y);
    }

    private int getStatusBarHeight() {
        try {
            // Uses reflection to read the resource id of the internal status_bar_height dimension,
            // then turns it into pixels; any exception gives 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            return getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void doResult(String result) {

        String resultDecode = AES256Cipher.AES_Decode_Post_Default_Key(result);
        // The decrypted text must be longer than its first seven characters, which are dropped;
        // what is left must contain "|". Otherwise the result is ignored and scanning resumes.
        if (resultDecode == null || resultDecode.length() < 7) {
            reScan(600);
            return;
        }
        result = resultDecode.substring(7);

        if (!result.contains("|")) {
            reScan(600);
            return;
        }
        final String needSendQracode = DallasPreference.getNeedSendQrcode(context);
        // Adds "time,first,second;" to the stored backlog. The time format has no comma or
        // semicolon, so the splits stay aligned. Example: backlog "T1,A,x;" and result "B|y" give
        // "T1,A,x;T2,B,y;".
        final String waitUploadCode = needSendQracode + (DateUtils.toTime(new Date(), "MM/dd/yyyy HH:mm:ss") + "," + result.split("\\|")[0] + "," + result.split("\\|")[1] + ";");
        // Keeps only the first two comma fields of each entry, so the example above is sent as
        // "T1,A;T2,B;".
        String value = getNeedSendValue(waitUploadCode.split(";"));
        WeakHashMap<String,Object> paramMap = new WeakHashMap<>();
        paramMap.put("EmpNo", DallasPreference.getEmpNo());
        paramMap.put("Value", value);
        paramMap.put("Func","AppQrCode-QrCodeScanning");
        RestClient.builder()
                .params(paramMap)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // The response is decrypted before parsing. An IsOK of "1" clears the
                        // backlog; anything else stores waitUploadCode so it is sent again after
                        // the next scan.
                        CommonResult commonResult = JSONObject.parseObject(AES256Cipher.AES_Decode_Post_Default_Key(response), CommonResult.class);
                        if (commonResult.getIsOK().equals("1")){
                            DallasPreference.setNeedSendQrcode(context,"");
                            ToastUtils.showShort(context,commonResult.getMsg());
                        }else{
                            DallasPreference.setNeedSendQrcode(context,waitUploadCode);
                            ToastUtils.showShort(context, "scan failure");
                        }
                        reScan(600);
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code,String msg) {
                        // Error and failure both store the backlog and resume scanning after 600
                        // ms.
                        DallasPreference.setNeedSendQrcode(context,waitUploadCode);
                        ToastUtils.showShort(context, "scan failure");
                        reScan(600);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        ToastUtils.showShort(context, "scan failure");
                        DallasPreference.setNeedSendQrcode(context,waitUploadCode);
                        reScan(600);
                    }
                })
                .build().post();
    }

    private String getNeedSendValue(String[] codes) {
        StringBuilder value = new StringBuilder();
        for (String code : codes) {
            // split(";") drops the empty string after the last ";", so no empty entry is added.
            value.append(code.split(",")[0]).append(",").append(code.split(",")[1]).append(";");
        }
        return value.toString();
    }

    private boolean isUrl(String result) {
        return result.contains("https://") || result.contains("http://") || result.contains("www.");
    }

    private void startMusic(int raw) {
        // Each call makes a new player, which frees itself on completion; music only keeps the
        // latest one.
        music = MediaPlayer.create(getActivity(), raw);
        if (music == null) {
            return;
        }
        music.setOnCompletionListener(
                new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                }
        );
        music.start();
    }

    private void reScan(long delayMillis) {
        restartPreviewAfterDelay(delayMillis);
        if (animation != null) {
            animation.start();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_no_upload) {
            // Replaces this screen with NoUpLoadFrg instead of stacking the new screen on top.
            getSupportDelegate().startWithPop(new NoUpLoadFrg());
        } else if (id == R.id.btn_back) {
            pop();
        }
    }
}
