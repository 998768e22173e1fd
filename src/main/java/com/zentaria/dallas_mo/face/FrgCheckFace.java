/*
 * Fragment that checks the signed-in employee by face and falls back to a password. Binding reads
 * the launch arguments and checks camera permission. Each resume with mIsIng set calls reCapture,
 * which starts a CameraPreview and posts a 10.2-second no-face timeout. The first preview frame
 * reaches onPreviewFrame, which cancels the timeout and uploads a square crop to the face service
 * through saveBitmap. On a match the fragment may notify the static iFaceListener and then pops;
 * otherwise it offers retry and password buttons. The password path runs through FrgCheckFacePwd,
 * which reports back via onPwdSuccess or onActivityResult, and mIsIng decides whether the next
 * resume restarts capture or shows the last frame.
 */
package com.zentaria.dallas_mo.face;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.zentaria.dallas_core.util.ImageViewUtil;
import com.zentaria.dallas_core.util.camera.CameraUtil;
import com.zentaria.dallas_core.util.display.DisplayUtil;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.bean.GridViewItemInfo;
import com.zentaria.dallas_mo.faceid.bean.FaceRecognition;
import com.zentaria.dallas_mo.view.OvalImageView;
import com.zentaria.dallas_mo.view.ProgressRing;

import java.util.WeakHashMap;

/**
 * Implements the preview-frame callback, its own click handling and the password fragment's result
 * callback.
 */
public class FrgCheckFace extends DallasFragment implements CameraPreview.OnPreviewFrameListener, View.OnClickListener, FrgCheckFacePwd.IPwdListener {
    private GridViewItemInfo info;
    /**
     * Default service endpoint, used when the FaceURL argument is null or empty.
     */
    public static final String URLFACE = "http://face.service.example:8008/api/dallasfaceid";
    private String faceUrl;
    private boolean hasPermissions;
    private static final int PERMISSION_REQUEST_CODE = 10;
    private ImageView img_close;
    private LinearLayout ll_parent;
    private String tempImagePath;
    private OvalImageView mIvMask;
    private ProgressRing progressRing;
    private TextView tv_account, tv_name;
    private Button btn_input_pwd, btn_again;
    private ImageView iv_check_state;
    private TextView tv_check_tip;
    public static final int RESULT_SUCCESS = 0x0B;
    /**
     * Last frame sent for checking, or the preview's no-face frame after a timeout; onResume shows
     * it mirrored in the mask when it does not restart capture.
     */
    private Bitmap mBitmapTem;
    /**
     * Set once a preview frame arrives and cleared by startCamera; the timeout runnable reports
     * failure only while it is false.
     */
    private boolean mIsCheck;
    private String pwd = "";
    private int heightFull = 0;
    private boolean gotHeight = true;
    /**
     * Launch mode from the "H5" argument; "face" and "onlyface" both enable mIsH5Jump, and
     * "onlyface" also keeps the password button hidden after a failed check.
     */
    private String verify;
    private ImageView mIvFaceWhite;
    private String[] mPermissions = {Manifest.permission.CAMERA};
    /**
     * Set by reCapture; once true, startCamera also calls startView on the camera layout.
     */
    private boolean resume = false;
    /**
     * True means the next onResume restarts capture; failure paths clear it so a resume after a
     * failed check shows the saved frame instead.
     */
    private boolean mIsIng = true;
    private Handler mHandler;
    private Runnable mRunnable;
    private Camera mCamera;
    private CircleCameraLayout mCircleCameraLayout;
    private boolean mIsNoFace = false;
    private String mH5DataSource;
    private boolean mIsH5Jump = false;
    private String mMenuId = "";
    private String mH5MenuId = "";
    private CameraPreview cameraPreview;
    /**
     * Static receiver of success results, called only when mIsH5Jump is true.
     */
    public static IFaceListener iFaceListener;

    @Override
    public Object setLayout() {
        return R.layout.aty_check_face;
    }

    @Override
    public void onBindView(@Nullable Bundle saveInstanceState, @NonNull View rootView) {
        // Registered statically so the separately started password fragment can call onPwdSuccess
        // on this instance.
        FrgCheckFacePwd.iPwdListener=this;
        if (getArguments() != null) {
            verify = getArguments().getString("H5");
            mH5DataSource = getArguments().getString("H5DataSource");
            mMenuId = getArguments().getString("TYPEFACE");
            mH5MenuId = getArguments().getString("H5MenuId");
            faceUrl = getArguments().getString("FaceURL");
            // Both "face" and "onlyface" mark the screen as opened from H5, which controls the
            // listener callbacks and the DataSource and MenuId sent to the service.
            if (verify != null && !verify.equals("") && verify.equals("face")) {
                mIsH5Jump = true;
            } else if (verify != null && !verify.equals("") && verify.equals("onlyface")) {
                mIsH5Jump = true;
            } else {
                mIsH5Jump = false;
            }
        }
        // With permission already granted, capture starts from onResume via reCapture; otherwise
        // onRequestPermissionsResult starts the camera once the user answers.
        if (CameraUtil.checkPermissionAllGranted(getContext(), mPermissions)) {
            hasPermissions = true;
        } else {
            //先请求权限
            ActivityCompat.requestPermissions(getActivity(), mPermissions, PERMISSION_REQUEST_CODE);
        }
        initView(rootView);
    }

    private void initView(View view) {
        progressRing = view.findViewById(R.id.progressRing);
        img_close = view.findViewById(R.id.img_close);
        tv_account = view.findViewById(R.id.tv_account);
        tv_name = view.findViewById(R.id.tv_name);
        btn_again = view.findViewById(R.id.btn_again);
        btn_input_pwd = view.findViewById(R.id.btn_input_pwd);
        ll_parent = view.findViewById(R.id.ll_parent);
        iv_check_state = view.findViewById(R.id.iv_check_state);
        mIvFaceWhite = view.findViewById(R.id.iv_face_white);
        mCircleCameraLayout = view.findViewById(R.id.activity_camera_layout);
        tv_check_tip = view.findViewById(R.id.tv_check_tip);
        mIvMask = view.findViewById(R.id.iv_mask);
        tv_account.setText(DallasPreference.getEmpNo());
        tv_name.setText(DallasPreference.getEmpName());
        img_close.setOnClickListener(this);
        btn_again.setOnClickListener(this);
        btn_input_pwd.setOnClickListener(this);
        // The same animation instance is restarted by reCapture and cleared when a check finishes
        // or times out.
        mAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_big_little);
        mIvFaceWhite.setAnimation(mAnimation);
        mAnimation.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 17 is handled; its "PWD" extra gets a ",1" suffix, against the ",2"
        // added to face codes in saveBitmap, before being passed on as a password result.
        switch (resultCode) {
            case 17:
                pwd = data.getExtras().getString("PWD");
                String pwdWithType = pwd + ",1";
                if (info == null) {
                    if (mIsH5Jump) {
                        iFaceListener.onFaceSuccess(pwdWithType, DallasPreference.getEmpNo(), "password");
                    }
                }
                // The fragment pops even when no listener call is made, for example outside H5
                // mode.
                pop();
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the pending timeout so it cannot switch the UI to failure while paused; a later
        // resume with mIsIng set restarts capture and posts a new one.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // Camera and layout are released before popping so the preview stops before the fragment
        // is removed; returning true consumes the back press.
        if (cameraPreview != null) {
            cameraPreview.releaseCamera();
        }
        mCircleCameraLayout.release();
        pop();
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_close) {
            pop();
        } else if (id == R.id.btn_again) {
            reCapture();
            btn_again.setVisibility(View.INVISIBLE);
            btn_input_pwd.setVisibility(View.INVISIBLE);
            iv_check_state.setVisibility(View.GONE);
            tv_check_tip.setText("Face recognition");
        } else if (id == R.id.btn_input_pwd) {
            if (mIsH5Jump) {
            }
            // When nested, the password fragment is started from the parent's delegate so it goes
            // onto the parent's stack.
            if (getParentFragments() == null) {
                getSupportDelegate().start(new FrgCheckFacePwd());
            } else {
                getParentFragments().getSupportDelegate().start(new FrgCheckFacePwd());
            }
            // Set so that returning from the password screen resumes into a new capture rather
            // than the saved frame.
            mIsIng = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // mIsIng is false only after a failed or timed-out check, so a resume in that state shows
        // the saved frame instead of starting the camera again.
        if (mIsIng) {
            reCapture();
            btn_again.setVisibility(View.INVISIBLE);
            btn_input_pwd.setVisibility(View.INVISIBLE);
            iv_check_state.setVisibility(View.GONE);
            tv_check_tip.setText("Face recognition");
        } else {
            if (mBitmapTem != null) {
                // setScale(-1, 1) mirrors the image horizontally; the frame is first reduced to a
                // 120dp square so the createBitmap region matches its size.
                Matrix matrix = new Matrix();
                matrix.setScale(-1, 1);
                Bitmap changedBitmap = centerSquareScaleBitmap(mBitmapTem, DisplayUtil.dip2px(getContext(), 120));
                changedBitmap = Bitmap.createBitmap(changedBitmap, 0, 0, DisplayUtil.dip2px(getContext(), 120), DisplayUtil.dip2px(getContext(), 120),
                        matrix, true);
                mIvMask.setImageBitmap(changedBitmap);
                mIvMask.setVisibility(View.VISIBLE);
            }
        }
        // Reset after either branch, so only the resume directly after a failure skips recapture.
        mIsIng = true;
    }

    /**
     * Scales the bitmap so its shorter side equals edgeLength, then cuts out the centred square.
     * Example: 640x480 with edgeLength 360 gives longerEdge 360*640/480 = 480, a 480x360 scale,
     * xTopLeft 60 and yTopLeft 0, and a 360x360 crop. Returns null for a null bitmap, a
     * non-positive edge or any exception while scaling or cropping. If either side is already at
     * most edgeLength, the input is returned unchanged rather than squared.
     */
    public static Bitmap centerSquareScaleBitmap(Bitmap bitmap, int edgeLength) {
        if (null == bitmap || edgeLength <= 0) {
            return null;
        }
        Bitmap result = bitmap;
        int widthOrg = bitmap.getWidth();
        int heightOrg = bitmap.getHeight();
        if (widthOrg > edgeLength && heightOrg > edgeLength) {
            // Multiplying before the integer division keeps the aspect ratio up to truncation of
            // the final pixel.
            int longerEdge = edgeLength * Math.max(widthOrg, heightOrg) / Math.min(widthOrg, heightOrg);
            int scaledWidth = widthOrg > heightOrg ? longerEdge : edgeLength;
            int scaledHeight = widthOrg > heightOrg ? edgeLength : longerEdge;
            Bitmap scaledBitmap;
            try {
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
            } catch (Exception e) {
                return null;
            }
            int xTopLeft = (scaledWidth - edgeLength) / 2;
            int yTopLeft = (scaledHeight - edgeLength) / 2;
            try {
                result = Bitmap.createBitmap(scaledBitmap, xTopLeft, yTopLeft, edgeLength, edgeLength);
                scaledBitmap.recycle();
            } catch (Exception e) {
                return null;
            }
        }
        return result;
    }

    @Override
    public void startCamera() {
        // 启动相机
        mIsCheck = false;
        if (cameraPreview != null) {
            cameraPreview.releaseCamera();
        }
        cameraPreview = new CameraPreview(getActivity(), this);
        mCamera = cameraPreview.getCamera();
        mCircleCameraLayout.removeAllViews();
        mCircleCameraLayout.setCameraPreview(cameraPreview);
        // hasPermissions is still false when this is called from onRequestPermissionsResult, and
        // resume is true after the first reCapture, so startView runs in those cases but not on
        // the first reCapture.
        if (!hasPermissions || resume) {
            mCircleCameraLayout.startView();
        }
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // Fires 10200 ms after startCamera; if no frame has reached onPreviewFrame by
                // then, the attempt ends as a failure with a retry button and, outside "onlyface"
                // mode, a password button.
                if (!mIsCheck) {
                    progressRing.stopRecycle();
                    mIvFaceWhite.clearAnimation();
                    iv_check_state.setBackgroundResource(R.drawable.face_check_fail);
                    iv_check_state.setVisibility(View.VISIBLE);
                    tv_check_tip.setText("Face not recognized");
                    btn_again.setVisibility(View.VISIBLE);
                    if (verify != null && !verify.equals("") && verify.equals("onlyface")) {
                        btn_input_pwd.setVisibility(View.INVISIBLE);
                    } else {
                        btn_input_pwd.setVisibility(View.VISIBLE);
                    }

                    // Clears mIsIng and keeps the preview's no-face frame in mBitmapTem so a
                    // following resume shows that frame rather than restarting the camera.
                    mIsIng = false;
                    if (cameraPreview != null) {
                        cameraPreview.releaseCamera();
                    }
                    mCircleCameraLayout.release();
                    mBitmapTem = cameraPreview.noFaceBitmap;
                    mIsNoFace = true;

                }
            }
        };
        // A new Handler is created for each start and bound to the looper of the thread calling
        // startCamera.
        mHandler = new Handler();
        mHandler.postDelayed(mRunnable, 10200);
    }

    private void reCapture() {
        // Does nothing without permission; in that case the permission callback starts the camera
        // itself.
        if (hasPermissions) {
            progressRing.recycle();
            startCamera();
            // From here on, startCamera also calls startView.
            resume = true;
            mIvMask.setVisibility(View.GONE);
            mIvFaceWhite.startAnimation(mAnimation);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 请求权限的回调
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty grantResults leaves isAllGranted true, so the camera is started in that
            // case too.
            boolean isAllGranted = true;
            // 判断是否所有的权限都已经授予了
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }
            if (isAllGranted) {
                // 如果所有的权限都授予了, 直接启动相机
                progressRing.recycle();
                startCamera();
                // Set after startCamera, so startView is called for this first start.
                hasPermissions = true;
            } else {
                // 弹出对话框告诉用户需要权限的原因
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                // Confirm requests the permission again, which leads back into this callback;
                // Cancel dismisses the dialog and leaves the screen.
                builder.setMessage("Permission is required for photographing. Do you want to turn it on again?")
                        .setTitle("Tips").setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //用户选择确定后，重新请求权限
                        ActivityCompat.requestPermissions(getActivity(), mPermissions, PERMISSION_REQUEST_CODE);
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        pop();
                    }
                });
                builder.create().show();

            }
        }
    }

    /**
     * Animation for the face outline view, loaded in initView and restarted for each capture.
     */
    Animation mAnimation = null;


    @Override
    public void onPreviewFrame(Bitmap bitmap) {
        mIsCheck = true;
        if (bitmap != null) {
            Bitmap faceBitmap = null;
            try {

                Log.d("tempImagePath", "tempImagePath:" + tempImagePath);
                faceBitmap = bitmap;
                if (faceBitmap != null) {
                    saveBitmap(faceBitmap);
                    mBitmapTem = faceBitmap;
                }
            } catch (Exception e) {
                faceBitmap = null;
            }
            if (faceBitmap != null && faceBitmap.getHeight() >= 400) {
                if (cameraPreview != null) {
                    cameraPreview.releaseCamera();
                }
                mCircleCameraLayout.release();
            }
        }
    }

    /**
     * Cancels the timeout first, then sends a quality-60 compressed, 120dp centre-square crop as
     * the raw request body, with the employee fields as parameters.
     */
    public void saveBitmap(Bitmap bm) {
        mHandler.removeCallbacks(mRunnable);
        bm = ImageViewUtil.compressImageByQulity(bm, 60);
        bm = centerSquareScaleBitmap(bm, DisplayUtil.dip2px(getContext(), 120));
        WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("AccountId", DallasPreference.getAccountInfo());
        map.put("EmpNo", DallasPreference.getEmpNo());
        // DataSource is the H5-provided value in H5 mode, "Entrance" when info is set and "Option"
        // otherwise; MenuId is sent in H5 mode or when info is null, and left out otherwise.
        if (mIsH5Jump) {
            map.put("DataSource", mH5DataSource);
        } else if (info != null) {
            map.put("DataSource", "Entrance");
        } else {
            map.put("DataSource", "Option");
        }
        if (mIsH5Jump) {
            map.put("MenuId", mH5MenuId);
        } else if (info == null) {
            map.put("MenuId", mMenuId);
        }
        map.put("PhotoUrl", "");
        map.put("Picture", "");
        // A non-empty FaceURL argument takes precedence over URLFACE.
        RestClient.builder()
                .url((faceUrl == null || TextUtils.isEmpty(faceUrl)) ? URLFACE : faceUrl)
                .params(map)
                .bitmapRaw(bm)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        progressRing.stopRecycle();
                        mIvFaceWhite.clearAnimation();
                        // A null response, or a body without IsOK, goes to the generic failure
                        // branch below.
                        FaceRecognition faceRecognition = response == null ? null : JSON.parseObject(response, FaceRecognition.class);
                        if (faceRecognition != null && faceRecognition.getIsOK() != null) {
                            String json = response;
                            if (faceRecognition.getIsOK() != null) {
                                // Only an IsOK of "1" counts as a match; any other value shows the
                                // server's message with retry options.
                                if (faceRecognition.getIsOK().equals("1")) {
                                    iv_check_state.setBackgroundResource(R.drawable.face_check_success);
                                    iv_check_state.setVisibility(View.VISIBLE);
                                    tv_check_tip.setText("" + faceRecognition.getMsg());
                                    // The face code carries a ",2" suffix, where password results
                                    // from onActivityResult carry ",1".
                                    String codeWithType = faceRecognition.getCode() + ",2";

                                    if (info == null) {
                                        if (mIsH5Jump) {
                                            Intent intent = new Intent();
                                            intent.putExtra("type", "face");
                                            intent.putExtra("password", codeWithType);
                                            // The listener is notified only in H5 mode with info
                                            // unset; the screen pops after a match in every case.
                                            iFaceListener.onFaceSuccess(codeWithType, DallasPreference.getEmpNo(), "face");
                                        }
                                    }
                                    pop();
                                } else {
                                    iv_check_state.setBackgroundResource(R.drawable.face_check_fail);
                                    iv_check_state.setVisibility(View.VISIBLE);
                                    tv_check_tip.setText("" + faceRecognition.getMsg());
                                    btn_again.setVisibility(View.VISIBLE);
                                    if (verify != null && !verify.equals("") && verify.equals("onlyface")) {
                                        btn_input_pwd.setVisibility(View.INVISIBLE);
                                    } else {
                                        btn_input_pwd.setVisibility(View.VISIBLE);
                                    }

                                    // Cleared so the next resume shows the captured frame instead
                                    // of restarting the camera.
                                    mIsIng = false;
                                }
                            }
                        } else {
                            iv_check_state.setBackgroundResource(R.drawable.face_check_fail);
                            iv_check_state.setVisibility(View.VISIBLE);
                            tv_check_tip.setText("人脸识别失败");
                            btn_again.setVisibility(View.VISIBLE);
                            if (verify != null && !verify.equals("") && verify.equals("onlyface")) {
                                btn_input_pwd.setVisibility(View.INVISIBLE);
                            } else {
                                btn_input_pwd.setVisibility(View.VISIBLE);
                            }
                            mIsIng = false;

                        }
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        progressRing.stopRecycle();
                        mIvFaceWhite.clearAnimation();
                        iv_check_state.setBackgroundResource(R.drawable.face_check_fail);
                        iv_check_state.setVisibility(View.VISIBLE);
                        tv_check_tip.setText("Face recognition failed");
                        btn_again.setVisibility(View.VISIBLE);
                        if (verify != null && !verify.equals("") && verify.equals("onlyface")) {
                            btn_input_pwd.setVisibility(View.INVISIBLE);
                        } else {
                            btn_input_pwd.setVisibility(View.VISIBLE);
                        }
                        mIsIng = false;
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        progressRing.stopRecycle();
                        mIvFaceWhite.clearAnimation();
                        iv_check_state.setBackgroundResource(R.drawable.face_check_fail);
                        iv_check_state.setVisibility(View.VISIBLE);
                        tv_check_tip.setText("Face recognition failed");
                        btn_again.setVisibility(View.VISIBLE);
                        if (verify != null && !verify.equals("") && verify.equals("onlyface")) {
                            btn_input_pwd.setVisibility(View.INVISIBLE);
                        } else {
                            btn_input_pwd.setVisibility(View.VISIBLE);
                        }
                        mIsIng = false;
                    }
                })
                .build()
                .post();
    }

    @Override
    public void onPwdSuccess(String pwd) {
        String password = pwd;
        if (mIsH5Jump) {
            iFaceListener.onFaceSuccess(password, DallasPreference.getEmpNo(), "password");
        }
        pop();
    }

    /**
     * Receives the verified value, the employee number and a type of "face" or "password".
     */
    public interface IFaceListener {
        void onFaceSuccess(String mPwd, String mEmpNo, String type);
    }
}
