/*
 * Runs an on-device face check for one employee. onCreate copies the face model files into the
 * cache directory and builds a FaceRecognizer from three stored head photos. onResume then starts
 * recognition, the camera preview and an 18-second timeout. Each preview frame goes to the
 * FaceDetector that arrives through onDetectorReady, and liveness statuses and recognition results
 * come back through onLivenessResult and onRecognized. The detecting and resultHandled flags let
 * only the first liveness status and the first result of each run change the screen. A match
 * closes the activity with result code 518, any failure shows a retry state, and every handled
 * result is uploaded with the frame and then logged to the server.
 */
package com.zentaria.dallas_mo.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.StringUtils;
import com.valroto.seetatech.silentliving.AtyFace;
import com.valroto.seetatech.silentliving.SeetaApplication;
import com.valroto.seetatech.silentliving.bean.OriginalPhotoBean;
import face.kit.lib.core.camera.CameraCallback;
import com.valroto.seetatech.silentliving.camera.CameraPreview2;
import com.valroto.seetatech.silentliving.face.FaceDetector;
import com.valroto.seetatech.silentliving.face.FaceListener;
import com.valroto.seetatech.silentliving.face.FaceRecognizer;
import app.face.util.FileUtils2;
import app.face.util.SpoofState;
import com.zentaria.dallas_core.bean.CommonResult;
import app.http.NetworkRequest;
import app.net.callback.CompleteCallback;
import app.net.callback.ErrorCallback;
import app.net.callback.StringCallback;
import app.core.StorageUtils;
import app.common2.AppUtils;
import app.common2.XorCipher;
import app.crypto.AesCipher;
import app.prefs.AppPrefs;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.view.ProgressRing;
import com.seeta.sdk.FaceAntiSpoofing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

import org.opencv.core.Mat;
import org.opencv.core.Rect;

/**
 * 本地人脸识别
 */
public class AtyCheckFaceLocal extends AppCompatActivity implements FaceListener, View.OnClickListener {

    /**
     * View references filled by bindViews; they stay null until onCreate has called it.
     */
    public ProgressRing progressRing;
    public CameraPreview2 cameraPreview;
    public TextView tvTip, tvAccount, tvName;
    public Button btnAgain, btnInputPwd;
    public ImageView imgClose, ivCheckState;
    public TextView tvSwitchLogin;

    /**
     * Both come from the launching Intent extras "mEmpNo" and "logType"; a logType of "login" or
     * "register" picks the operation word written into the face log.
     */
    public String empNo, logType;
    /**
     * Read only by updateViewState: when it equals "face", the failure screen also shows the
     * password button.
     */
    public String authType;

    /**
     * The three stored head photos, labelled "用户本人0" to "用户本人2"; onRecognized maps the label it
     * gets back to the matching living-head URL.
     */
    public List<OriginalPhotoBean> photoList;
    public FaceRecognizer faceRecognizer = null;
    public FaceDetector faceDetector;
    /**
     * Timer and task for the 18-second timeout; cancelTimeout sets both to null because a
     * cancelled Timer or TimerTask cannot be scheduled again.
     */
    public Timer timer = null;
    public TimerTask timerTask = null;

    /**
     * ONGOING only sets the tip text and hides the retry button; FAIL and SUCCESS also set and
     * show the state icon.
     */
    public enum RecognitionViewStatue {
        ONGOING, FAIL, SUCCESS
    }

    /**
     * Set by the first onRecognized call so later results of the same run are ignored; cleared on
     * retry and in onResume.
     */
    public boolean resultHandled = false;

    /**
     * Copies each of the five model files from assets into the cache directory only when a file of
     * that name is not already there, and publishes the directory path through
     * SeetaApplication.cacheDirPath; onCreate calls it before building the FaceRecognizer.
     */
    public static void initFaceModels(Context context) {

        File cacheDir = FileUtils2.getCacheDirectory(context, null);
        String cacheDirPath = cacheDir.getAbsolutePath();

        Log.d("cacheDir", "" + cacheDirPath);

        SeetaApplication.cacheDirPath = cacheDirPath;

        //添加需要检测的文件
        {
            if (!FileUtils2.fileExists(cacheDirPath, "face_detector.csta")) {
                File assetsFile = new File(cacheDir + "/face_detector.csta");
                FileUtils2.copyAssetIfNeeded(context, "face_detector.csta", assetsFile, false);
            }
        }
        {
            if (!FileUtils2.fileExists(cacheDirPath, "face_landmarker_pts5.csta")) {
                File assetsFile = new File(cacheDir + "/face_landmarker_pts5.csta");
                FileUtils2.copyAssetIfNeeded(context, "face_landmarker_pts5.csta", assetsFile, false);
            }
        }
        {
            if (!FileUtils2.fileExists(cacheDirPath, "fas_first.csta")) {
                File assetsFile = new File(cacheDir + "/fas_first.csta");
                FileUtils2.copyAssetIfNeeded(context, "fas_first.csta", assetsFile, false);
            }
        }
        {
            if (!FileUtils2.fileExists(cacheDirPath, "fas_second.csta")) {
                File assetsFile = new File(cacheDir + "/fas_second.csta");
                FileUtils2.copyAssetIfNeeded(context, "fas_second.csta", assetsFile, false);
            }
        }
        {
            if (!FileUtils2.fileExists(cacheDirPath, "face_recognizer.csta")) {
                File assetsFile = new File(cacheDir + "/face_recognizer.csta");
                FileUtils2.copyAssetIfNeeded(context, "face_recognizer.csta", assetsFile, false);
            }
        }

    }

    /**
     * Stops a pending timeout; when no timer exists, the call ends in the catch block, which
     * ignores the exception.
     */
    public final void cancelTimeout() {
        try {
            if (this.timerTask != null) {
                this.timerTask.cancel();
            }
            this.timerTask = null;
            this.timer.cancel();
            this.timer = null;
        } catch (Exception ignored) {

        }

    }

    public final void showFailure(String message) {
        cameraPreview.stopPreview();
        this.progressRing.stopRecycle();
        this.updateViewState(AtyCheckFaceLocal.RecognitionViewStatue.FAIL, "" + message);

    }

    /**
     * Sends each preview frame, with the current preview width and height, to the detector; until
     * onDetectorReady has stored one, faceDetector is null, the exception is caught and those
     * frames are dropped.
     */
    public CameraCallback faceIdentificationCallback = new CameraCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            //检测人脸
            try {
                Camera.Size cameraSize = camera.getParameters().getPreviewSize();
                AtyCheckFaceLocal.this.faceDetector.detect(data, cameraSize.width, cameraSize.height, 0);
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onError(int error) {
        }

    };


    /**
     * True while a run waits for a liveness status; startCamera sets it, and onLivenessResult
     * clears it on the first REAL, SPOOF or FUZZY status so later statuses of that run are
     * ignored.
     */
    public boolean detecting = false;


    /**
     * 活体检测未通过时的处理
     *
     * @param message 错误结果说明
     */
    public final void showFaceRejected(String message) {
        this.progressRing.stopRecycle();
        // The timeout is cancelled first so its task cannot later replace this message with the
        // no-recognition text.
        cancelTimeout();
        detecting = false;

        showFailure(message);
    }

    /**
     * 上传人脸对比结果
     */
    public final void uploadCompareResult(Bitmap bmp, final String mEmpNo, final String faceres, final String heardpic, final float score) {
        final String faceID = "Face" + faceres;

        WeakHashMap<String, Object> params = new WeakHashMap<String, Object>();
        params.put("Func", "SvcApi-Upload2");
        params.put("SftpType", "SFTP-FaceCompareLog");

        // Posts the frame as the device code (JPEG, Base64, XOR-encoded, "CD_" prefix from
        // encodeBitmap); the reply is AES-decrypted and passed on to postFaceLog only when IsOK is
        // "1" and Msg is not empty.
        NetworkRequest.newBuilder()
                .setBaseUrl("https://api.example/AKDAPI/api/N")
                .setParams(params)
                .setSecret("<SECRET_KEY>")
                .setDeviceCode(encodeBitmap(bmp))
                .setResponseHandler(new StringCallback() {
                    @Override
                    public void onSuccess(String json) {
                        json = AesCipher.decryptResponse(json);
                        CommonResult parseRet = JSON.parseObject(json, CommonResult.class);
                        if (null != parseRet) {
                            if ("1".equals(parseRet.getIsOK())) {
                                if (!"".equals(parseRet.getMsg())) {
                                    String operation = "";
                                    // "login" gives "登录", "register" gives "注册", and any other or
                                    // empty logType leaves the operation empty.
                                    if (logType != null && logType.length() != 0) {
                                        if (logType.equals("login")) {
                                            operation = "登录";
                                        } else if (logType.equals("register")) {
                                            operation = "注册";
                                        }
                                    }
                                    // The log data joins Msg, head URL, score and operation with
                                    // commas, e.g. Msg "m1", URL "u", score 0.87 and logType
                                    // "login" give "m1,u,0.87,登录".
                                    postFaceLog(mEmpNo, parseRet.getMsg() + "," + heardpic + "," + score + "," + operation, faceres);
                                }
                            }
                        }
                    }
                })
                .setResultHandler(new CompleteCallback() {
                    @Override
                    public void onComplete() {


                    }
                })
                .setCallback(new ErrorCallback() {
                    @Override
                    public void onError(int code, String msg) {

                    }
                }).build().post();
    }

    /**
     * bitmap--base64
     */
    public String encodeBitmap(Bitmap bitmap512) {
        //bitmap->Base64
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting; NO_WRAP leaves out line breaks so the Base64
        // text is a single line.
        bitmap512.compress(Bitmap.CompressFormat.JPEG, 100, baos);//读取图片到ByteArrayOutputStream
        String bitmap512ToBase64 = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
        return "CD_" + XorCipher.encrypt(bitmap512ToBase64);
    }

    /**
     * Looks up the views of frg_check_face_local, routes four clicks to onClick, stops the ring
     * and shows the employee number and the stored name; it reads empNo, so onCreate sets that
     * field first.
     */
    public final void bindViews() {
        progressRing = (ProgressRing) this.findViewById(R.id.progressRing);
        cameraPreview = (CameraPreview2) this.findViewById(R.id.camera_preview);
        btnAgain = (Button) this.findViewById(R.id.btn_again);
        tvSwitchLogin = (TextView) this.findViewById(R.id.tv_switch_face_login);
        btnInputPwd = (Button) this.findViewById(R.id.btn_input_pwd);
        tvTip = (TextView) this.findViewById(R.id.tv_check_tip);
        tvAccount = (TextView) this.findViewById(R.id.tv_account);
        tvName = (TextView) this.findViewById(R.id.tv_name);
        imgClose = (ImageView) this.findViewById(R.id.img_close);
        ivCheckState = (ImageView) this.findViewById(R.id.iv_check_state);

        btnAgain.setOnClickListener(this);
        tvSwitchLogin.setOnClickListener(this);
        btnInputPwd.setOnClickListener(this);
        imgClose.setOnClickListener(this);

        this.progressRing.stopRecycle();
        tvAccount.setText(empNo);
        tvName.setText(AppPrefs.getEmpName());
    }

    /**
     * Sends one recognition log entry with employee number, data text, Y/N result, device model
     * and OS version; AppFaceId joins employee number, "Android" and the current milliseconds,
     * e.g. "E01" at 1700000000000 gives "E01Android1700000000000".
     */
    public final void postFaceLog(String mEmpNo, final String heardpic, final String faceres) {
        String result = "";
        //AppFaceId 的生成规则：工号 + "Android" + 时间戳
        result = mEmpNo + "Android" + System.currentTimeMillis();


        WeakHashMap<String, Object> params = new WeakHashMap<String, Object>();
        String EmpNo = mEmpNo;
        String Data = heardpic;
        String FaceRes = faceres;
        String DataType = "app_local_xxt";
        String AppFaceId = result;
        String ModelNo = AppUtils.getDeviceModel();
        String OsVersion = AppUtils.getOsVersion();

        params.put("EmpNo", EmpNo);
        params.put("Data", Data);
        params.put("FaceRes", FaceRes);
        params.put("DataType", DataType);
        params.put("AppFaceId", AppFaceId);
        params.put("ModelNo", ModelNo);
        params.put("OsVersion", OsVersion);
        params.put("Func", "移动打卡-MobileCard-InsertFaceRecLog");
        // The reply is only decrypted here; completion and errors are just written to the log.
        NetworkRequest.newBuilder()
                .setTag("<APP_ID>")
                .setParams(params)
                .setResponseHandler(new StringCallback() {
                    @Override
                    public void onSuccess(String s) {
                        s = AesCipher.decryptResponse(s);
                    }
                })
                .setResultHandler(new CompleteCallback() {
                    @Override
                    public void onComplete() {
                        Log.d("Present", "error");
                    }
                })
                .setCallback(new ErrorCallback() {
                    @Override
                    public void onError(int code, String msg) {
                        Log.d("Present", msg);
                    }
                })
                .build()
                .post();


    }

    public boolean autoStart = true;

    /**
     * 启动人脸识别
     */
    public final void startDetection() {
        // Sets the static running flag that onPause clears, then starts the recognizer; with
        // autoStart false the ring and camera are not started here.
        FaceRecognizer.running = true;
        faceRecognizer.start();

        if (autoStart) {
            progressRing.recycle();
            startCamera();
        }

    }

    /**
     * Prepares the recognizer, resets the shared SpoofState and sets detecting before the preview
     * starts, so the first liveness status of the run is not skipped; the timeout starts last.
     */
    public void startCamera() {
        if (this.faceRecognizer != null) {
            this.faceRecognizer.prepare();
        }

        SpoofState.reset();

        //人脸ID识别过程中
        detecting = true;

        cameraPreview.setCameraCallbacks(faceIdentificationCallback);//设置相机
        cameraPreview.startPreview();//启动预览

        startTimeout();
    }

    public final void updateViewState(RecognitionViewStatue state, String msg) {

        // The retry button is hidden on every call, so the FAIL branch has to show it again.
        tvTip.setText(msg);
        btnAgain.setVisibility(View.GONE);
        switch (state) {
            case FAIL:
                ivCheckState.setBackgroundResource(R.drawable.face_check_fail);
                ivCheckState.setVisibility(View.VISIBLE);
                btnAgain.setVisibility(View.VISIBLE);
                // The password button is shown only when authType is "face".
                if (null != authType && !authType.equals("") && authType.equals("face")) {//可切换密码
                    btnInputPwd.setVisibility(View.VISIBLE);
                } else {
                    btnInputPwd.setVisibility(View.INVISIBLE);
                }
                break;
            case SUCCESS:
                ivCheckState.setBackgroundResource(R.drawable.face_check_success);
                ivCheckState.setVisibility(View.VISIBLE);
                // Result code 518 reports the match to the caller, and the activity closes right
                // away.
                setResult(518);
                finish();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Retry clears resultHandled and the failure widgets and starts a new run; the close
        // button stops the preview before finishing, and the other two ids have no action.
        if (v.getId() == com.example.facelibrary.R.id.btn_again) {
            resultHandled = false;
            btnInputPwd.setVisibility(View.INVISIBLE);
            ivCheckState.setVisibility(View.GONE);
            startDetection();
            updateViewState(RecognitionViewStatue.ONGOING, getResources().getString(R.string.face_recognition));

        }
        if (v.getId() == R.id.img_close) {
            cameraPreview.stopPreview();
            finish();
        } else if (v.getId() == R.id.tv_switch_face_login) {
        } else if (v.getId() == R.id.btn_input_pwd) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frg_check_face_local);
        // empNo must be set before bindViews shows it, and initFaceModels runs before the
        // FaceRecognizer is constructed.
        this.empNo = getIntent().getStringExtra("mEmpNo");
        this.logType = getIntent().getStringExtra("logType");
        bindViews();

        String img0 = StorageUtils.HeadImageFiles.getHeadImageFile("MobileCard_empPhoto_0");
        String img1 = StorageUtils.HeadImageFiles.getHeadImageFile("MobileCard_empPhoto_1");
        String img2 = StorageUtils.HeadImageFiles.getHeadImageFile("MobileCard_empPhoto_2");
        //人脸识别模型文件初始化
        initFaceModels(this);

        // These labels must match the strings compared in onRecognized.
        photoList = new ArrayList<>();
        photoList.add(new OriginalPhotoBean(img0, "用户本人0"));
        photoList.add(new OriginalPhotoBean(img1, "用户本人1"));
        photoList.add(new OriginalPhotoBean(img2, "用户本人2"));
        //人脸识别工具
        faceRecognizer = new FaceRecognizer(this, this, photoList, StorageUtils.HeadImageFiles.getHeadOutFile("head_obj"));

    }

    @Override
    public void onDestroy() {
        // Releases the timer, camera, detector, recognizer and the shared SpoofState bitmap and
        // status; exceptions are ignored.
        try {
            cancelTimeout();
            cameraPreview.releaseCamera();
            faceDetector.destroy();
            faceRecognizer.destroy();
            SpoofState.faceBitmap.recycle();
            SpoofState.faceBitmap = null;
            SpoofState.status = null;
        } catch (Exception e) {

        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the static running flag and the timeout; onResume starts a new run.
        FaceRecognizer.running = false;
        cancelTimeout();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts a fresh run and shows the ongoing tip.
        startDetection();
        updateViewState(RecognitionViewStatue.ONGOING, getResources().getString(R.string.face_recognition));
        resultHandled = false;
    }


    /**
     * Builds the task and the Timer only when they are null, then schedules the task once after
     * 18000 ms; it runs on the UI thread, clears itself, stops the ring and preview and shows the
     * no-recognition failure.
     */
    public void startTimeout() {
        try {
            if (this.timerTask == null) {
                this.timerTask = new TimerTask() {
                    public void run() {
                        AtyCheckFaceLocal.this.runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    // Cleared here so the next startTimeout builds a new task,
                                    // since a TimerTask that has run cannot be scheduled again.
                                    AtyCheckFaceLocal.this.timerTask.cancel();
                                    AtyCheckFaceLocal.this.timerTask = null;
                                } catch (Exception ignored) {
                                }
                                AtyCheckFaceLocal.this.progressRing.stopRecycle();
                                AtyCheckFaceLocal.this.updateViewState(RecognitionViewStatue.FAIL, AtyCheckFaceLocal.this.getResources().getString(R.string.face_no_recognition));
                                AtyCheckFaceLocal.this.cameraPreview.stopPreview();
                            }
                        });
                    }
                };
            }

            if (this.timer == null) {
                this.timer = new Timer();
            }

            this.timer.schedule(this.timerTask, 18000L);
        } catch (Exception ignored) {
        }

    }

    /**
     * 识别结果说明
     *
     * @param photoDescription 当前身份的描述信息
     * @param score            相似度分值
     * @param bmp              bitmap具体内容
     */
    @Override
    public void onRecognized(String photoDescription, float score, Bitmap bmp) {

        int percentage = Math.round(100.0F * score);

        String picUrl = "";

        String faceres = "";

        // Only the first result per run is handled; picUrl is the living-head URL for the matched
        // label and stays empty for an unknown one.
        if (!resultHandled) {

            if ("用户本人0".equals(photoDescription)) {
                picUrl = AppPrefs.getHeadLivingOne(this);
            } else if ("用户本人1".equals(photoDescription)) {
                picUrl = AppPrefs.getHeadLivingTwo(this);
            } else if ("用户本人2".equals(photoDescription)) {
                picUrl = AppPrefs.getHeadLivingThree(this);
            }
            resultHandled = true;
            // An empty or null description means no stored photo matched, giving failure and
            // faceres "N"; otherwise success and "Y", and updateViewState finishes the activity.
            if (!StringUtils.isEmpty(photoDescription)) {
                cameraPreview.stopPreview();
                progressRing.stopRecycle();
                updateViewState(RecognitionViewStatue.SUCCESS, getResources().getString(R.string.identification_succeeded));
                faceres = "Y";
            } else {
                cancelTimeout();
                showFailure(getResources().getString(R.string.comparison_faile));
                faceres = "N";

                Date date = new Date();
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
                String timeStr = format.format(date);

            }

            // Runs for both outcomes, after the screen has already changed.
            uploadCompareResult(bmp, empNo, faceres, picUrl, score);

        }
    }

    /**
     * 接收活体检测结果的回调
     *
     * @param status 当前活体的检测结果（FaceAntiSpoofing.Status 的 REAL、FUZZY、SPOOF）
     */
    @Override
    public void onLivenessResult(FaceAntiSpoofing.Status status, Mat rgb, Rect face) {
        // Locks AtyFace.class so this does not overlap other code holding the same lock; each
        // handled status clears detecting, so only the first status of a run counts.
        synchronized (AtyFace.class) {
            if (status != null && detecting) {
                switch (status) {
                    // REAL only ends the liveness phase; the preview keeps running and the outcome
                    // is left to onRecognized.
                    case REAL:
                        //识别成功，不需要重新启动预览。
                        detecting = false;
                        break;
                    // SPOOF and FUZZY end the run through showFaceRejected with their own message.
                    case SPOOF:
                        detecting = false;
                        showFaceRejected(getResources().getString(R.string.false_face));
                        break;
                    case FUZZY:
                        detecting = false;
                        showFaceRejected(getResources().getString(R.string.the_image_is_too_blurred));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 人脸检测器初始化
     *
     * @param detector 人脸检测器
     */
    @Override
    public void onDetectorReady(FaceDetector detector) {
        // Frames that arrive before this call are dropped by the preview callback.
        this.faceDetector = detector;
    }


}
