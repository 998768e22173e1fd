/*
 * Runs a face-identification screen: once camera permission is held, it opens a CameraPreview
 * inside a circular layout, animates a scan line and waits for preview frames. A frame reaching
 * onPreviewFrame is compressed, cropped to a 150dp square and posted with the stored employee
 * number. The AES-decoded reply either yields a "code,2" credential, which also starts a second
 * request for name details, or shows a failure. A 10.2 s Handler timeout shows the same failure UI
 * if no frame arrives, and the shared flags mIsIng, mIsNoFace and mIsCheck tell onResume whether
 * to restart the camera or redisplay the last image. Results leave through the static faceListener
 * when it is set, otherwise as a fragment result whose shape depends on whether the H5 argument
 * was "face".
 */
package com.zentaria.dallas_mo.faceid;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.appcompat.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zentaria.dallas_core.fragments.DallasFragment;
import com.zentaria.dallas_core.net.RestClient;
import com.zentaria.dallas_core.net.callback.IError;
import com.zentaria.dallas_core.net.callback.IFailure;
import com.zentaria.dallas_core.net.callback.ISuccess;
import com.zentaria.dallas_core.util.camera.CameraUtil;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.display.DisplayUtil;
import com.zentaria.dallas_core.util.img.ImageUtil;
import com.zentaria.dallas_core.util.log.LogUtils;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.zentaria.dallas_core.util.toast.ToastUtils;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.face.CameraPreview;
import com.zentaria.dallas_mo.faceid.bean.FaceInfo;
import com.zentaria.dallas_mo.faceid.bean.FaceRecognition;

import java.util.WeakHashMap;

public class CheckFaceFrg extends DallasFragment implements View.OnClickListener, CameraPreview.OnPreviewFrameListener {
    /**
     * Request code passed to ActivityCompat.requestPermissions and matched in
     * onRequestPermissionsResult; both the first request and the dialog's retry use it.
     */
    private static final int PERMISSION_REQUEST_CODE = 10;
    private Context context;
    private FragmentActivity activity;
    private Button btn_back;
    private TextView title;
    private TextView tv_suspend;
    private ImageView img_suspend;
    private Button btn_ok;
    private TextView tv_check_tip;
    private ImageView iv_check_state;
    private CheckFaceFrg fragment;
    private ImageView iv_face_white;
    private ImageView iv_mask;
    private CircleCameraLayout3 activity_camera_layout;
    private CameraPreview cameraPreview;
    private ImageView capture_scan_line;//扫描条
    /**
     * Holds the PWD extra returned under result code 17; it is passed on with the suffix ",1",
     * whereas a face match is passed on with ",2".
     */
    private String password = "";
    /**
     * Static, so one listener is shared by every instance of this fragment; when non-null it
     * receives the credential string and no fragment result is set.
     */
    public static FaceListener faceListener;
    /**
     * Result code used when the screen was not opened with H5 "face"; the bundle then carries the
     * credential under PWD.
     */
    public static final int RESULT_SUCCESS = 11;
    private int heightFull = 0;
    private boolean gotHeight = true;
    private boolean hasPermissions;
    private String[] mPermissions = {Manifest.permission.CAMERA};
    /**
     * False until reCapture has run startCamera once; startCamera calls startView only when
     * permission was missing or this is true.
     */
    private boolean resume = false;
    private String verify;
    private String tempImagePath;
    private boolean mIsIng = true;   //是否是第一次摄像头 是否在识别中
    private boolean mIsNoFace = false;   //是否超时未检测到人脸
    private boolean mIsH5Jump = false;   //是否是H5跳转进入的
    private LinearLayout ll_parent;
    /**
     * Runs mRunnable, the no-face timeout; each startCamera replaces both, and saveBitmap and
     * onDestroy cancel it.
     */
    private Handler mHandler;
    private Runnable mRunnable;
    private boolean mIsCheck;       //是否是刚开始的默认，还是检测过
    Animation mAnimation = null;
    private LinearLayout ll_info;
    private TextView tv_eeid;
    private TextView tv_name;
    private TextView tv_apartment;
    /**
     * Last frame kept for onResume: the uploaded frame from onPreviewFrame, or the preview's
     * noFaceBitmap after a timeout; it is shown mirrored in iv_mask.
     */
    private Bitmap mBitmapTem;
    private String face_identify = "Face identifying";
    private String face_identify_failed = "Face identifyication failed";

    @Override
    public Object setLayout() {
        return R.layout.frg_check_face;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View root) {
        context = getContext();
        activity = getActivity();
        fragment = this;
        // getArguments() must be non-null here; only the exact string "face" under key H5 switches
        // delivery to the type/password bundle with RESULT_OK.
        verify = getArguments().getString("H5");
        if (verify == null || verify.equals("") || !verify.equals("face")) {
            mIsH5Jump = false;
        } else {
            mIsH5Jump = true;
        }
        // Without the permission, hasPermissions stays false, so reCapture does nothing until
        // onRequestPermissionsResult starts the camera.
        if (CameraUtil.checkPermissionAllGranted(context, mPermissions)) {//有摄像头权限
            hasPermissions = true;
        } else {//无摄像头权限
            ActivityCompat.requestPermissions(activity, mPermissions, PERMISSION_REQUEST_CODE);//执行权限获取的提示
        }
        initView();
    }

    private void initView() {
        btn_back = (Button) $(R.id.btn_back);
        title = (TextView) $(R.id.title);
        title.setText("Face ID");
        tv_suspend = (TextView) $(R.id.tv_suspend);
        img_suspend = (ImageView) $(R.id.img_suspend);
        btn_ok = (Button) $(R.id.btn_ok);
        btn_ok.setVisibility(View.GONE);
        tv_check_tip = (TextView) $(R.id.tv_check_tip);
        iv_check_state = (ImageView) $(R.id.iv_check_state);
        iv_face_white = (ImageView) $(R.id.iv_face_white);
        iv_mask = (ImageView) $(R.id.iv_mask);
        activity_camera_layout = (CircleCameraLayout3) $(R.id.activity_camera_layout);
        capture_scan_line = (ImageView) $(R.id.capture_scan_line);
        btn_back.setOnClickListener(this);
        btn_ok.setOnClickListener(this);

        ll_info = (LinearLayout) $(R.id.ll_info);
        ll_info.setVisibility(View.GONE);
        tv_eeid = (TextView) $(R.id.tv_eeid);
        tv_name = (TextView) $(R.id.tv_name);
        tv_apartment = (TextView) $(R.id.tv_apartment);

        // Moves the scan line from the top to 98% of the parent's height over 2.5 s, restarting
        // from the top each cycle without end.
        mAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
                0.f, Animation.RELATIVE_TO_PARENT, 0.f,
                Animation.RELATIVE_TO_PARENT, 0.98f);
        mAnimation.setDuration(2500);
        mAnimation.setRepeatCount(Animation.INFINITE);
        mAnimation.setRepeatMode(Animation.RESTART);
        capture_scan_line.setAnimation(mAnimation);
        mAnimation.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 17 is handled, and its data is read without null checks, so the
        // returning screen must supply an Intent with a PWD extra.
        switch (resultCode) {
            case 17:
                Bundle bundle = new Bundle();
                password = data.getExtras().getString("PWD");
                // Example: PWD "1234" becomes "1234,1".
                String pwd = password + "," + "1";
                if (faceListener != null) {
                    faceListener.backPwd(pwd);
                } else {
                    if (mIsH5Jump) {
                        bundle.putString("type", "password");
                        bundle.putString("password", pwd);
                        setFragmentResult(RESULT_OK, bundle);
                    } else {
                        bundle.putString("PWD", pwd);
                        setFragmentResult(RESULT_SUCCESS, bundle);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Releases the preview camera and the circular layout before the support back handling, so the
     * camera is freed before the fragment leaves.
     */
    public void onBackPressed() {
        if (cameraPreview != null) {
            cameraPreview.releaseCamera();
        }
        activity_camera_layout.release();
        super.onBackPressedSupport();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_close) {
            onBackPressed();
        } else if (id == R.id.btn_ok) {//再次识别 重新检测
            ll_info.setVisibility(View.GONE);
            btn_ok.setVisibility(View.GONE);
            reCapture();
            iv_check_state.setVisibility(View.GONE);
            tv_check_tip.setText(face_identify);
        } else if (id == R.id.btn_back) {
            pop();
        }
    }

    @Override
    public void onResume() {//重新开始后再次预览
        super.onResume();
        // mIsIng is false only after a failure branch (timeout or a rejected or empty reply) has
        // run since the last resume; the camera then stays off and the last frame is shown
        // instead.
        if (mIsIng) {//来自界面刚开始
            reCapture();
            iv_check_state.setVisibility(View.GONE);
            tv_check_tip.setText(face_identify);
        } else {
            if (mBitmapTem != null) {
                // Scale (-1,1) flips left to right; the 150dp crop below needs
                // centerSquareScaleBitmap to return a bitmap at least that large, which holds only
                // when the source exceeds 150dp on both sides.
                Matrix m = new Matrix();
                m.setScale(-1, 1);     //左右镜像
                Bitmap mBm = centerSquareScaleBitmap(mBitmapTem, DisplayUtil.dip2px(context, 150));
                mBm = Bitmap.createBitmap(mBm, 0, 0, DisplayUtil.dip2px(context, 150), DisplayUtil.dip2px(context, 150), m, true);
                iv_mask.setImageBitmap(mBm);
                iv_mask.setVisibility(View.VISIBLE);
            }
        }
        // Reset so the next resume restarts the camera unless a failure path clears it again.
        mIsIng = true;
        // After a timeout, shows the preview's noFaceBitmap once and clears mIsNoFace so later
        // resumes do not repeat it.
        if (mIsNoFace && mBitmapTem != null) {
            Matrix m = new Matrix();
            m.setScale(-1, 1);     //左右镜像
            Bitmap mBm = centerSquareScaleBitmap(mBitmapTem, DisplayUtil.dip2px(context, 150));
            mBm = Bitmap.createBitmap(mBm, 0, 0, DisplayUtil.dip2px(context, 150), DisplayUtil.dip2px(context, 150), m, true);
            iv_mask.setImageBitmap(mBm);
            iv_mask.setVisibility(View.VISIBLE);
            mIsNoFace = false;
        }
    }

    /**
     * 将bitmap取中间正方形，并缩放到边长edgeLength
     *
     * @param bitmap      原始图像
     * @param edgeLength 绘制区域的边长，也是输出图片的边长
     * @return 裁切并缩放好的正方图
     */
    public static Bitmap centerSquareScaleBitmap(Bitmap bitmap, int edgeLength) {
        // A null bitmap or a non-positive edge gives null, as does any failure while scaling or
        // cropping below.
        if (null == bitmap || edgeLength <= 0) {
            return null;
        }

        Bitmap result = bitmap;
        int widthOrg = bitmap.getWidth();
        int heightOrg = bitmap.getHeight();

        // If either side is already at or below edgeLength, the input is returned unchanged and
        // may not be square.
        if (widthOrg > edgeLength && heightOrg > edgeLength) {
            //压缩到一个最小长度是edgeLength的bitmap
            int longerEdge = edgeLength * Math.max(widthOrg, heightOrg) / Math.min(widthOrg, heightOrg);
            int scaledWidth = widthOrg > heightOrg ? longerEdge : edgeLength;
            int scaledHeight = widthOrg > heightOrg ? edgeLength : longerEdge;
            Bitmap scaledBitmap;

            try {
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
            } catch (Exception e) {
                return null;
            }

            //从图中截取正中间的正方形部分。
            int xTopLeft = (scaledWidth - edgeLength) / 2;
            int yTopLeft = (scaledHeight - edgeLength) / 2;

            try {
                result = Bitmap.createBitmap(scaledBitmap, xTopLeft, yTopLeft, edgeLength, edgeLength);
                // The intermediate scaled copy is recycled once the crop exists; the input bitmap
                // is left to the caller.
                scaledBitmap.recycle();
            } catch (Exception e) {
                return null;
            }
        }
        return result;
    }


    @Override
    public void startCamera() {
        // Cleared here and set by onPreviewFrame; the timeout below shows failure only if no frame
        // has arrived since this call.
        mIsCheck = false;
        // The old preview's camera is released before a new preview is attached to the layout.
        if (null != cameraPreview) {
            cameraPreview.releaseCamera();
        }
        cameraPreview = new CameraPreview(activity, this);
        activity_camera_layout.removeAllViews();
        activity_camera_layout.setCameraPreview(cameraPreview);
        // Trace: the first reCapture has hasPermissions true and resume false, so startView is
        // skipped; later retries, or a start from the permission callback where hasPermissions is
        // still false, call it.
        if (!hasPermissions || resume) {
            activity_camera_layout.startView();
        }
        // Cancels a timeout left from an earlier start, so only the newest one can fire.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        mRunnable = new Runnable() {
            @Override
            public void run() {
                if (!mIsCheck) {
                    capture_scan_line.clearAnimation();
                    iv_check_state.setBackgroundResource(R.drawable.face_check_fail);
                    iv_check_state.setVisibility(View.VISIBLE);
                    tv_check_tip.setText(face_identify_failed);
                    btn_ok.setVisibility(View.VISIBLE);
                    btn_ok.setText("identify again");
                    mIsIng = false;
                    if (cameraPreview != null) {
                        cameraPreview.releaseCamera();
                    }
                    activity_camera_layout.release();
                    // The field still references the released preview, so its noFaceBitmap can be
                    // read here.
                    mBitmapTem = cameraPreview.noFaceBitmap;
                    mIsNoFace = true;
                }
            }
        };
        mHandler = new Handler();
        // Fires 10200 ms after each camera start; saveBitmap cancels it as soon as a frame is
        // uploaded.
        mHandler.postDelayed(mRunnable, 10200);//设置延时消息的过期时间为10.2s
    }

    //再次捕获照片
    private void reCapture() {
        // Without permission nothing restarts; the permission callback calls startCamera itself.
        if (hasPermissions) {
            startCamera();
            // Set after the first startCamera so only later restarts call startView.
            resume = true;
            iv_mask.setVisibility(View.GONE);
            capture_scan_line.startAnimation(mAnimation);//扫描条动画
        }
    }

    @Override
    public void onDestroy() {
        // Keeps a pending timeout from touching views after destruction.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Starts true, so an empty grantResults array counts as all granted and the camera
            // starts.
            boolean isAllGranted = true;
            // 判断是否所有的权限都已经授予了
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }
            if (isAllGranted) {//已获得权限
                // startCamera runs while hasPermissions is still false, which makes it call
                // startView; the flag is set afterwards.
                startCamera();
                hasPermissions = true;
            } else {// 弹出对话框告诉用户需要权限的原因，并引导用户重新申请权限
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Photographing needs permissions, turn it on again?").setTitle("Tips").
                        setPositiveButton("confirm", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retries with the same request code, so the answer comes back
                                // through this same method.
                                ActivityCompat.requestPermissions(activity, mPermissions, PERMISSION_REQUEST_CODE);
                            }
                        }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        }
    }

    @Override
    public void onPreviewFrame(Bitmap bitmap) {
        // Marks that a frame arrived, which disarms the pending timeout's failure branch.
        mIsCheck = true;
        LogUtils.d("onPreviewFrame", "bitmap:" + bitmap);
        if (bitmap != null) {
            Bitmap faceBitmap;
            try {
                Log.d("tempImagePath", "tempImagePath:" + tempImagePath);
                faceBitmap = bitmap;
                if (faceBitmap != null) {
                    // The upload happens before the height check below, so a short frame is still
                    // sent.
                    saveBitmap(faceBitmap);   //上传脸部图片
                    mBitmapTem = faceBitmap;
                }
                LogUtils.d("FaceHelper", "bitmap1:" + faceBitmap + ",Width：" + (faceBitmap == null ? "0" : faceBitmap.getWidth()));
            } catch (Exception e) {
                faceBitmap = null;
            }
            // Frames under 400 pixels tall keep the camera running and offer a retry; taller ones
            // release the camera and layout while the upload is pending.
            if (faceBitmap == null || faceBitmap.getHeight() < 400) {
                btn_ok.setVisibility(View.VISIBLE);
                btn_ok.setText("identify again");
            } else {
                if (null != cameraPreview) {
                    cameraPreview.releaseCamera();
                }
                activity_camera_layout.release();
            }
        }
    }

    /**
     * 压缩bitmap并上传进行人脸识别
     *
     * @param bitmap
     */
    public void saveBitmap(Bitmap bitmap) {
        // mHandler is set only by startCamera, which also creates the preview that delivers frames
        // to this method.
        mHandler.removeCallbacks(mRunnable);
        // Compresses at quality 60, then crops and scales to a 150dp square, e.g. 450 px at a
        // density of 3.
        Bitmap bm = ImageUtil.compressImageByQulity(bitmap, 60);
        bm = centerSquareScaleBitmap(bm, DisplayUtil.dip2px(
                context, 150));  //压缩为150dp的正方形图片
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        // The employee number comes from DallasPreference, and the image goes as the raw request
        // body.
        params.put("EmpNo", DallasPreference.getEmpNo());
        RestClient.builder()
                .url("http://203.0.113.10:8006/api/identification")
                .params(params)
                .bitmapRaw(bm)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        btn_ok.setVisibility(View.VISIBLE);
                        capture_scan_line.clearAnimation();
                        if (response != null) {
                            // Replies are AES-decoded with the default key before being parsed
                            // into FaceRecognition.
                            String json = AES256Cipher.AES_Decode_Post_Default_Key(response);
                            FaceRecognition faceRecognition = JSON.parseObject(json, FaceRecognition.class);
                            LogUtils.e("FaceRecognition" + json);
                            // A null IsOK shows only the retry button, with no failure message and
                            // no change to mIsIng.
                            if (faceRecognition.getIsOK() == null) {
                                btn_ok.setText("identify again");
                                btn_ok.setVisibility(View.VISIBLE);
                            } else if (faceRecognition.getIsOK().equals("1")) {
                                String pwd = faceRecognition.getCode() + "," + "2";
                                findPersonalInfo(faceRecognition.getCode());
                                if (faceListener != null) {
                                    faceListener.backPwd(pwd);
                                } else {
                                    Bundle bundle = new Bundle();
                                    if (mIsH5Jump) {
                                        bundle.putString("type", "face");
                                        bundle.putString("password", pwd);
                                        setFragmentResult(RESULT_OK, bundle);
                                    } else {
                                        bundle.putString("PWD", pwd);
                                        setFragmentResult(RESULT_SUCCESS, bundle);
                                    }
                                }
                            }//其他状态码
                            else {
                                // Any other IsOK is a rejection: the server's Msg is shown and
                                // mIsIng is cleared, so onResume redisplays the last frame.
                                iv_check_state.setBackgroundResource(R.drawable.face_check_fail);
                                iv_check_state.setVisibility(View.VISIBLE);
                                tv_check_tip.setText(faceRecognition.getMsg()+"");
                                btn_ok.setText("identify again");
                                btn_ok.setVisibility(View.VISIBLE);
                                mIsIng = false;
                            }
                        } else {
                            iv_check_state.setBackgroundResource(R.drawable.face_check_fail);
                            iv_check_state.setVisibility(View.VISIBLE);
                            tv_check_tip.setText(face_identify_failed);
                            btn_ok.setVisibility(View.VISIBLE);
                            btn_ok.setText("identify again");
                            mIsIng = false;
                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        // Transport failure and HTTP error both show the same failure UI; unlike
                        // the rejection branch, they leave mIsIng unchanged.
                        capture_scan_line.clearAnimation();
                        btn_ok.setText("identify again");
                        btn_ok.setVisibility(View.VISIBLE);
                        iv_check_state.setBackgroundResource(R.drawable.face_check_fail);
                        iv_check_state.setVisibility(View.VISIBLE);
                        tv_check_tip.setText(face_identify_failed);
                        ToastUtils.showShort(context.getApplicationContext(), getResources().getString(R.string.server_error));
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        // Shows the message passed with the error instead of the generic
                        // server_error string.
                        capture_scan_line.clearAnimation();
                        btn_ok.setText("identify again");
                        btn_ok.setVisibility(View.VISIBLE);
                        iv_check_state.setBackgroundResource(R.drawable.face_check_fail);
                        iv_check_state.setVisibility(View.VISIBLE);
                        tv_check_tip.setText(face_identify_failed);
                        ToastUtils.showShort(context.getApplicationContext(), msg);
                    }
                })
                .build()
                .post();
    }

    //通过工号查询个人信息
    private void findPersonalInfo(final String code) {
        // Looks up display details for the code returned by identification; the Func value names
        // the server operation.
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("EmpNo", code);
        params.put("Func", "FaceRecognition-GetNameDepartment");
        RestClient.builder()
                .params(params)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // A null response changes nothing, leaving the button state set by
                        // saveBitmap.
                        if (response != null) {
                            String ss = AES256Cipher.AES_Decode_Post_Default_Key(response);
                            FaceInfo faceInfo = JSON.parseObject(ss, FaceInfo.class);
                            LogUtils.e("FaceInfo" + ss);
                            // When IsOK is "1", getList() must hold at least one entry; its first
                            // entry fills the name and apartment lines.
                            if (faceInfo.getIsOK().equals("1")) {   //返回的个人信息
                                // The button reads OK here, but its click handler still restarts
                                // capture.
                                btn_ok.setText("OK");
                                btn_ok.setVisibility(View.VISIBLE);
                                iv_check_state.setBackgroundResource(R.drawable.face_check_success);
                                iv_check_state.setVisibility(View.VISIBLE);
                                tv_check_tip.setText(faceInfo.getMsg()+"");
                                ll_info.setVisibility(View.VISIBLE);
                                tv_eeid.setText("EEID:" + code);
                                tv_name.setText("Name:" + faceInfo.getList().get(0).getUsername());
                                tv_apartment.setText("Apartment:" + faceInfo.getList().get(0).getTemperature());
                            } else {
                                btn_ok.setText("identify again");
                                btn_ok.setVisibility(View.VISIBLE);
                                iv_check_state.setBackgroundResource(R.drawable.face_check_fail);
                                iv_check_state.setVisibility(View.VISIBLE);
                                tv_check_tip.setText(faceInfo.getMsg()+"");
                            }
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        // Error and failure show the same failure UI and differ only in the toast
                        // text.
                        btn_ok.setText("identify again");
                        btn_ok.setVisibility(View.VISIBLE);
                        iv_check_state.setBackgroundResource(R.drawable.face_check_fail);
                        iv_check_state.setVisibility(View.VISIBLE);
                        tv_check_tip.setText(face_identify_failed);
                        ToastUtils.showShort(context.getApplicationContext(), msg);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        btn_ok.setText("identify again");
                        btn_ok.setVisibility(View.VISIBLE);
                        iv_check_state.setBackgroundResource(R.drawable.face_check_fail);
                        iv_check_state.setVisibility(View.VISIBLE);
                        tv_check_tip.setText(face_identify_failed);
                        ToastUtils.showShort(context.getApplicationContext(), getResources().getString(R.string.server_error));
                    }
                })
                .build()
                .post();
    }

    /**
     * Implemented by whatever object is set as the static faceListener; backPwd gets "password,1"
     * from the PWD result or "code,2" from a face match.
     */
    public interface FaceListener {
        void backPwd(String pwd);
    }
}
