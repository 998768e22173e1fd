/*
 * Audit scanning screen that offers three ways to get a vehicle plate: typing it with a delayed
 * fuzzy lookup, scanning a QR code through the inherited capture decoder, or photographing a
 * licence plate and posting the cropped frame to a service whose reply carries the plate. Each
 * path ends by opening AuditResultFrg with "plate" and "Type" arguments and popping this fragment.
 * A raw Camera, opened when the preview surface is created, stores every preview frame in
 * getYuvData. The OK button crops and rotates that frame and hands it to FHandler as message 0x2
 * for upload. The mode field lets onResume and the permission result reopen the last scan tab, and
 * stopDoubleClick locks the tab buttons for one second after most switches.
 */
package com.zentaria.dallas_mo.parkingprocess;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.KeyboardUtils;
import com.zentaria.dallas_core.activites.ProxyActivity;
import com.zentaria.dallas_core.app.Dallas;
import com.zentaria.dallas_core.fragments.BaseCaptureFragment;
import com.zentaria.dallas_core.net.RestClient;
import com.zentaria.dallas_core.net.callback.IError;
import com.zentaria.dallas_core.net.callback.IFailure;
import com.zentaria.dallas_core.net.callback.ISuccess;
import com.zentaria.dallas_core.ui.view.RectScanView;
import com.zentaria.dallas_core.util.cipher.AES256Cipher;
import com.zentaria.dallas_core.util.dialog.ProgressDialogUtil;
import com.zentaria.dallas_core.util.display.DisplayUtil;
import com.zentaria.dallas_core.util.file.FileUtil;
import com.zentaria.dallas_core.util.log.LogUtils;
import com.zentaria.dallas_core.util.toast.ToastUtils;
import com.zentaria.dallas_core.zxing.tools.CaptureActivityHandler;
import com.zentaria.dallas_core.zxing.tools.ScanningImageTools;
import com.zentaria.dallas_mo.R;
import com.zentaria.dallas_mo.parkingprocess.bean.FuzzyCarList;
import com.google.zxing.Result;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONException;

import permissions.dispatcher.PermissionUtils;

/**
 * Extends the capture base class, so the QR decoder can call getHandler, getCropRect and
 * handleDecode on this fragment.
 */
public class AuditScanFrg extends BaseCaptureFragment implements View.OnClickListener {

    private static final String PERMISSION_STARTCAMERA = "Manifest.permission.CAMERA";
    private RectScanView scan_view;

    /**
     * -1 until a scan tab is chosen, 0 for licence and 1 for QR. handleEnter leaves it unchanged,
     * so the next resume or permission grant reopens the last scan tab, not manual entry.
     */
    private int mode = -1;
    private SurfaceView surface;
    private SurfaceHolder holder;
    private Camera camera;
    private LinearLayout ll_license, ll_qrcode, ll_enter;
    private ImageView iv_license, iv_qrcode, iv_enter;
    private TextView tv_license, tv_qrcode, tv_enter;
    private RelativeLayout rl_enter;
    private EditText et_enter;
    private TextView enter_ok;
    /**
     * handler is created in surfaceCreated and bound to the activity, and it handles focus message
     * 1 and upload message 0x2. postHandler comes from the no-argument constructor, so it holds a
     * null activity and is used only for postDelayed runnables. onPause clears both.
     */
    private FHandler handler, postHandler;
    private Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();
    private Context context;
    /**
     * Counts licence uploads in a row that returned no plate. It is static, so the count carries
     * over from one instance of this fragment to the next.
     */
    private static int noScan = 0;
    private TextView tv, tv_ok;
    private FrameLayout frameLayout;
    private CaptureActivityHandler CAhandler;
    YuvImage image;
    /**
     * Pixel size of the default display, read again on each resume and passed as the camera
     * picture and preview size.
     */
    private int screenWidth, screenHeight;
    private AuditScanFrg frg;
    private ListView lv_keyword;
    /**
     * Trimmed entry text, set on each change and read by ConnectTimeOut.onFinish when the delay
     * runs out.
     */
    private String keyword = "";
    private TextWatcher enterWatcher;

    /**
     * 再次refresh
     */
    ConnectTimeOut keywordCTO;
    /**
     * One theme-coloured span instance, created in onBindView, that the suggestion adapter applies
     * to matching plate characters.
     */
    ForegroundColorSpan colorSpan;
    /**
     * Scratch one-character string that initializeViews rebuilds for each highlighted character.
     */
    SpannableString sp;

    @Override
    public Object setLayout() {
        return R.layout.audit_scan_frg;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View root) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.context = getActivity();
        // Inherited flag. It is set true here, in onResume and in onPause, and false only in
        // onDestroy.
        innerPhoto = true;
        // Must exist before the suggestion adapter draws any row, because initializeViews applies
        // it.
        colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.theme));
        // initView must run before addView, because addView needs frameLayout and
        // scan_view.getMiddleBottom to place its two labels.
        initView();
        startCameraWithCheck();
        addView();
    }


    private void initView() {
        WindowManager wm = getProxyActivity().getWindowManager();
        // Deprecated Display size getters, giving the raw pixel width and height used for the
        // camera sizes.
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        this.frg = this;
        this.frameLayout = (FrameLayout) $(R.id.frameLayout);
        this.scan_view = (RectScanView) $(R.id.scan_view);
        // 300 dp is the frame height for QR mode. handleLicense shrinks it to 200 dp.
        this.scan_view.setMiddleHeight(DisplayUtil.dip2px(this.context, 300));
        this.scan_view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.surface = (SurfaceView) $(R.id.capture_preview);

        this.ll_license = (LinearLayout) $(R.id.ll_license);
        this.ll_license.setOnClickListener(this);
        this.iv_license = (ImageView) $(R.id.iv_license);
        this.tv_license = (TextView) $(R.id.tv_license);
        this.ll_qrcode = (LinearLayout) $(R.id.ll_qrcode);
        this.ll_qrcode.setOnClickListener(this);
        this.iv_qrcode = (ImageView) $(R.id.iv_qrcode);
        this.tv_qrcode = (TextView) $(R.id.tv_qrcode);
        this.rl_enter = (RelativeLayout) $(R.id.rl_enter);
        this.et_enter = (EditText) $(R.id.et_enter);
        this.enter_ok = (TextView) $(R.id.enter_ok);
        this.ll_enter = (LinearLayout) $(R.id.ll_enter);
        this.iv_enter = (ImageView) $(R.id.iv_enter);
        this.tv_enter = (TextView) $(R.id.tv_enter);
        this.lv_keyword = (ListView) $(R.id.lv_keyword);
        this.ll_enter.setOnClickListener(this);
        this.enter_ok.setOnClickListener(this);

        $(R.id.btn_back).setOnClickListener(this);
        // h and w are still 0 here until previewCallback reads the preview size, so handleQRCode
        // computes the rectangle again each time the QR tab is chosen.
        this.qrRect = this.scan_view.getScanImageRect(this.h, this.w);
    }

    /**
     * Runs on every resume. It builds a fresh timer and removes the previous watcher before adding
     * a new one, so the field holds at most one watcher.
     */
    private void initEnter() {
        // 500 ms countdown with a 1000 ms tick, so onFinish, which starts the search, fires about
        // half a second after the last keystroke. Typing "AB1" quickly cancels and restarts the
        // timer three times and sends one query for "AB1".
        keywordCTO = new ConnectTimeOut(500, 1000);

        if (enterWatcher != null) {
            this.et_enter.removeTextChangedListener(enterWatcher);
        }
        enterWatcher = new TextWatcher() {

            @SuppressLint("NewApi")
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                keyword = s.toString().trim();
                // Cancelling first drops any search still pending for older text. Empty text hides
                // the list and starts no new search.
                keywordCTO.cancel();
                if (TextUtils.isEmpty(keyword)) {
                    lv_keyword.setVisibility(View.GONE);
                } else {
                    keywordCTO.start();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        this.et_enter.addTextChangedListener(enterWatcher);
    }

    /**
     * The null checks make repeat calls harmless: the hint label and the OK button are each added
     * to the frame once. The hint sits 20 dp below the scan frame and OK sits 120 dp below it,
     * until the tab handlers move them.
     */
    private void addView() {
        if (tv == null) {
            tv = new TextView(this.getContext());

            tv.setTextColor(getResources().getColor(R.color.light_gray_2));
            tv.setText("Align the licence and wait");
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            //设置显示的位置
            lp.topMargin = this.scan_view.getMiddleBottom() + DisplayUtil.dip2px(this.context, 20);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            tv.setPadding(50, 10, 50, 10);

            tv.setLayoutParams(lp);
            this.frameLayout.addView(tv);
        }
        if (tv_ok == null) {
            tv_ok = new TextView(this.getContext());

            tv_ok.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_white_stroke_corners));
            tv_ok.setTextColor(getResources().getColor(R.color.light_gray_2));
            tv_ok.setText("OK");
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            //设置显示的位置
            lp.topMargin = this.scan_view.getMiddleBottom() + DisplayUtil.dip2px(this.context, 120);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            tv_ok.setPadding(50, 20, 50, 20);

            tv_ok.setLayoutParams(lp);
            this.frameLayout.addView(tv_ok);
        }
    }

    /**
     * Posts the text to the fuzzy car query, decrypts the reply with the default-key AES256 helper
     * and parses it as FuzzyCarList. IsOK "1" fills and shows the suggestion list; any other value
     * switches the screen back to manual entry.
     */
    private void hotWordsSearch(CharSequence s) {
        WeakHashMap<String, Object> map = new WeakHashMap<>();
        map.put("Str", s);
        map.put("Func", "AppParkingManage-GetCarInfoFuzzyQuery");
        RestClient.builder()
                .params(map)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        // Declared final so the item-click listener reads the same list the
                        // adapter shows, and a tapped position maps directly to its car.
                        final FuzzyCarList fuzzyCarList = JSONObject.parseObject(AES256Cipher.AES_Decode_Post_Default_Key(response), FuzzyCarList.class);
                        if (fuzzyCarList.getIsOK().equals("1")) {//获取成功
                            lv_keyword.setVisibility(View.VISIBLE);
                            lv_keyword.setAdapter(new LvAdapter(fuzzyCarList.getList()));
                            lv_keyword.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    KeyboardUtils.hideSoftInput(view);
                                    AuditResultFrg auditResultFrg = new AuditResultFrg();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("plate", fuzzyCarList.getList().get(position).getCarLicense());
                                    // "0" marks a plate that was typed, picked from suggestions or
                                    // read from a licence photo. Only a QR payload whose plate is
                                    // in its second field sends "1".
                                    bundle.putString("Type", "0");
                                    auditResultFrg.setArguments(bundle);
                                    getSupportDelegate().startWithPop(auditResultFrg);
                                }
                            });
                        } else {
                            // Runs handleEnter through onClick, which restyles the tabs and locks
                            // them for a second. The list keeps whatever it showed before.
                            onClick(ll_enter);
                        }
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        // Server errors and transport failures both show the same generic
                        // server-error toast, and the list is left unchanged.
                        ToastUtils.showShort(context, getResources().getString(R.string.server_error));
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        ToastUtils.showShort(context, getResources().getString(R.string.server_error));
                    }
                })
                .build()
                .post();
    }

    /**
     * Called from onResume and after the permission grant, so the camera opens only once the
     * surface callback is registered and the surface exists.
     */
    private void setHolder() {
        if (this.surface != null) {
            this.holder = this.surface.getHolder();
            this.holder.addCallback(this.SHCallback);
            // Deprecated. It is ignored from API 11 on, where the buffer type is set
            // automatically.
            this.holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    /**
     * Called from surfaceCreated after Camera.open, so camera is non-null whenever it runs.
     */
    private void setDisplayOrientation() {
        int rotation = getProxyActivity().getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        // Maps the Surface rotation constant to degrees, so for example ROTATION_270 becomes 270.
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        int result;
        if (this.mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (this.mCameraInfo.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (this.mCameraInfo.orientation - degrees + 360) % 360;
        }
        this.camera.setDisplayOrientation(90);
    }

    /**
     * Owns the raw Camera lifecycle: it opens the camera when the preview surface appears and
     * releases it when the surface is destroyed.
     */
    SurfaceHolder.Callback SHCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Opens only when both camera and handler are null. onPause clears both, so a surface
            // recreated after a resume opens the camera again.
            if (camera == null && handler == null) {
                // Camera.open() with no argument opens the first back-facing camera and returns
                // null if there is none. The next line then throws, and the catch shows the toast.
                camera = Camera.open();
                try {
                    Camera.Parameters parameters = camera.getParameters();
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    parameters.setPictureSize(screenWidth, screenHeight);
                    parameters.setPreviewSize(screenWidth, screenHeight);
                    camera.cancelAutoFocus();
                    camera.setPreviewDisplay(holder);
                    camera.startPreview();
                    // From here on every preview frame reaches previewCallback, which keeps the
                    // latest NV21 buffer for the licence capture.
                    camera.setPreviewCallback(previewCallback);
                    camera.autoFocus(focusCallback);//设置自动对焦
                    // The autoFocus result arrives later on this thread's looper, after this
                    // assignment, so focusCallback finds handler already set.
                    handler = new FHandler(getProxyActivity());
                    setDisplayOrientation();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showShort(context, "Camera unavailable");
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Re-registers the frame callback and asks for another focus pass whenever the surface
            // format or size changes.
            camera.setPreviewCallback(previewCallback);
            camera.autoFocus(focusCallback);//设置自动对焦
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Also nulls surface, so onResume looks the view up again before calling setHolder.
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
                surface = null;
            }
        }
    };

    @Override
    public Handler getHandler() {//重写抽象基类BaseCaptureFragment的getHandler()
        // Null until a QR or licence tab has opened the camera driver. The base class receives
        // this as the decode handler.
        return CAhandler;
    }

    @Override
    public Rect getCropRect() {//重写抽象基类BaseCaptureFragment的getCropRect()
        // The crop area the decoder scans. handleQRCode recomputes it from the preview size.
        return qrRect;
    }

    @Override
    public void handleDecode(Result rawResult, Bundle bundle) {//重写抽象基类BaseCaptureFragment的handleDecode()
        // The decoded text is unwrapped by ScanningImageTools.recode, decrypted, split on "&", and
        // each field is split on "=". "k=X1&m=Y2" gives plate X1 with Type 0. "k=&m=Y2" gives Y2
        // with Type 1, because "k=".split("=") drops the trailing empty string and has length 1.
        if (rawResult != null) {
            String recode = ScanningImageTools.recode(rawResult.toString());
            recode = AES256Cipher.AES_Decode_Post_Default_Key(recode);
            AuditResultFrg auditResultFrg = new AuditResultFrg();
            Bundle bundle1 = new Bundle();
            if (recode.split("&")[0].split("=").length == 2) {
                bundle1.putString("plate", recode.split("&")[0].split("=")[1]);
                bundle1.putString("Type", "0");
            } else if (recode.split("&").length > 1 && recode.split("&")[1].split("=").length == 2) {
                bundle1.putString("plate", recode.split("&")[1].split("=")[1]);
                bundle1.putString("Type", "1");
            } else {
                // Neither field is a key=value pair, so the method leaves without opening a result
                // page and without scheduling restart_preview.
                return;
            }
            auditResultFrg.setArguments(bundle1);
            getSupportDelegate().startWithPop(auditResultFrg);

        } else {
            // A null result asks the decode handler to restart the preview after 500 ms and clears
            // the hint text.
            restartPreviewAfterDelay(500);
            this.tv.setText("");
        }
    }

    /**
     * Does nothing while CAhandler is null, that is before any scan tab has opened the driver or
     * after onDestroy.
     */
    public void restartPreviewAfterDelay(long delayMS) {
        if (this.CAhandler != null) {
            this.CAhandler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
        }
    }

    /**
     * Besides real taps, code calls this with ll_enter, ll_qrcode or ll_license to switch tabs:
     * onResume, the permission result, a failed fuzzy query and the sixth missed licence scan do
     * this.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.ll_enter) {
            handleEnter();

        } else if (i == R.id.ll_qrcode) {
            handleQRCode();

        } else if (i == R.id.ll_license) {
            handleLicense();

        } else if (i == R.id.enter_ok) {
            // The entry text is sent exactly as typed, without the trim the watcher applies, and
            // an empty field still opens the result page.
            stopDoubleClick();
            KeyboardUtils.hideSoftInput(enter_ok);
            AuditResultFrg auditResultFrg = new AuditResultFrg();
            Bundle bundle = new Bundle();
            bundle.putString("plate", this.et_enter.getText().toString());
            bundle.putString("Type", "0");
            auditResultFrg.setArguments(bundle);
            getSupportDelegate().startWithPop(auditResultFrg);
        } else if (i == R.id.btn_back) {
            pop();
        }
    }

    /**
     * Shows the entry panel and hides the hint and OK labels. It leaves mode and the camera
     * untouched, so the preview keeps running behind the panel.
     */
    private void handleEnter() {
        stopDoubleClick();
        this.iv_enter.setBackgroundResource(R.drawable.icon_enter_pressed);
        this.tv_enter.setTextColor(getResources().getColor(R.color.theme));
        this.iv_license.setBackgroundResource(R.mipmap.audit_button_license_normal);
        this.tv_license.setTextColor(getResources().getColor(R.color.white));
        this.iv_qrcode.setBackgroundResource(R.mipmap.audit_button_qrcode_normal);
        this.tv_qrcode.setTextColor(getResources().getColor(R.color.white));
        rl_enter.setVisibility(View.VISIBLE);
        tv.setVisibility(View.INVISIBLE);
        tv_ok.setVisibility(View.INVISIBLE);
    }

    /**
     * Assigned in initView and in each handleQRCode call, and returned to the decoder by
     * getCropRect.
     */
    Rect qrRect;

    /**
     * Sets mode even without camera permission, so onRequestPermissionsResult can reopen this tab
     * after a grant. Unlike the other tabs it does not lock the buttons. Any exception pops the
     * fragment.
     */
    private void handleQRCode() {
        this.mode = 1;
        try {
            this.qrRect = this.scan_view.getScanImageRect(this.h, this.w);
            this.mode = 1;
            this.tv_ok.setVisibility(View.GONE);
            this.scan_view.setVisibility(View.VISIBLE);
            this.scan_view.setMiddleHeight(DisplayUtil.dip2px(this.context, 300));
            this.scan_view.requestLayout();
            this.scan_view.invalidate();
            if (ContextCompat.checkSelfPermission(this.context, permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                // Opens the camera driver on the preview surface 200 ms later on the main looper.
                // An IOException from openDriver pops the fragment.
                postHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getCameraManager().openDriver(surface.getHolder());
                            // The decode handler is created once and reused by both scan tabs.
                            // Only onDestroy clears it.
                            if (CAhandler == null) {
                                CAhandler = new CaptureActivityHandler(frg, getCameraManager(), 0x200);
                            }
                        } catch (IOException e) {
                            pop();
                        }
                    }
                }, 200);
            }


            this.iv_enter.setBackgroundResource(R.drawable.icon_enter_default);
            this.tv_enter.setTextColor(getResources().getColor(R.color.white));
            this.iv_license.setBackgroundResource(R.mipmap.audit_button_license_normal);
            this.tv_license.setTextColor(getResources().getColor(R.color.white));
            this.iv_qrcode.setBackgroundResource(R.mipmap.audit_button_qrcode_sel);
            this.tv_qrcode.setTextColor(getResources().getColor(R.color.theme));
            rl_enter.setVisibility(View.INVISIBLE);
            tv.setVisibility(View.VISIBLE);
            this.tv_ok.setVisibility(View.INVISIBLE);
            if (tv != null) {
                // Runs 64 ms later, once the frame has been laid out at its new height, so
                // getMiddleBottom reflects that height and the hint sits 20 dp below it.
                postHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tv.getLayoutParams();
                        //设置显示的位置
                        lp.topMargin = scan_view.getMiddleBottom() + DisplayUtil.dip2px(context, 20);
                        tv.setLayoutParams(lp);
                    }
                }, 64);
                tv.setText("Put QR code within frame to scan");
            }
        } catch (Exception e) {
            this.pop();
        }

    }

    /**
     * Licence tab: a shorter 200 dp frame, the hint placed 20 dp and the OK button 100 dp below
     * it, and a click handler on OK that captures the current preview frame. Any exception pops
     * the fragment.
     */
    private void handleLicense() {
        stopDoubleClick();
        try {
            this.mode = 0;
            this.tv_ok.setVisibility(View.VISIBLE);
            this.iv_enter.setBackgroundResource(R.drawable.icon_enter_default);
            this.tv_enter.setTextColor(getResources().getColor(R.color.white));
            this.iv_qrcode.setBackgroundResource(R.mipmap.audit_button_qrcode_normal);
            this.tv_qrcode.setTextColor(getResources().getColor(R.color.white));
            this.iv_license.setBackgroundResource(R.mipmap.audit_button_license_sel);
            this.tv_license.setTextColor(getResources().getColor(R.color.theme));
            rl_enter.setVisibility(View.INVISIBLE);
            this.scan_view.setVisibility(View.VISIBLE);
            tv.setVisibility(View.VISIBLE);
            tv_ok.setVisibility(View.VISIBLE);
            this.scan_view.setMiddleHeight(DisplayUtil.dip2px(this.context, 200));
            this.scan_view.requestLayout();
            this.scan_view.invalidate();
            if (ContextCompat.checkSelfPermission(this.context, permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                postHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getCameraManager().openDriver(surface.getHolder());
                            if (CAhandler == null) {
                                CAhandler = new CaptureActivityHandler(frg, getCameraManager(), 0x200);
                            }
                        } catch (IOException e) {
                            pop();
                        }
                        // holder was set by setHolder in onResume under the same permission check,
                        // so it is non-null whenever this runs.
                        holder.addCallback(SHCallback);
                    }
                }, 200);

            }
            if (tv != null) {
                postHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tv.getLayoutParams();
                        //设置显示的位置
                        lp.topMargin = scan_view.getMiddleBottom() + DisplayUtil.dip2px(context, 20);
                        tv.setLayoutParams(lp);

                        FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams) tv_ok.getLayoutParams();
                        //设置显示的位置
                        lp1.topMargin = scan_view.getMiddleBottom() + DisplayUtil.dip2px(context, 100);
                        tv_ok.setLayoutParams(lp1);
                    }
                }, 200);

                tv.setText("Put license within frame to scan " +
                        "\nand press button \"OK\"");
                // A new listener replaces the old one each time the licence tab is chosen. The ok
                // flag lets only one capture be in flight.
                tv_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (ContextCompat.checkSelfPermission(context, permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                                ok) {
                            // Cleared here and set back to true by each upload callback, so taps
                            // made while an upload is pending are ignored.
                            ok = false;
                            ProgressDialogUtil.showDialog(context, "scanning ...");
                            ByteArrayOutputStream os = new ByteArrayOutputStream();
                            // Wraps the most recent preview buffer as an NV21 image of the w×h
                            // preview size. Null strides mean the default row layout.
                            image = new YuvImage(
                                    getYuvData,
                                    ImageFormat.NV21,
                                    w,
                                    h,
                                    null);
                            // Crop rectangle in the frame's w×h coordinates for the licence area
                            // drawn by the scan view.
                            Rect rect = scan_view.getScanLandImageRect(w, h);
                            // At JPEG quality 100. If compression fails, nothing is sent, and ok
                            // stays false with the progress dialog still showing.
                            if (image.compressToJpeg(rect, 100, os)) {
                                byte[] tmp = os.toByteArray();
                                Bitmap bmp = BitmapFactory.decodeByteArray(tmp, 0, tmp.length);

                                Matrix m = new Matrix();
                                m.postRotate(90);
                                // Rotates the crop by 90° to match the fixed 90° preview rotation;
                                // a 400×200 crop becomes 200×400.
                                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);

                                // Stops the QR decode loop while the photo is uploaded. Every
                                // upload callback restarts it with restartPreviewAndDecode.
                                CAhandler.quitSynchronously();
                                Message msg1 = Message.obtain();
                                msg1.obj = bmp;
                                msg1.what = 0x2;
                                // Hands the bitmap to FHandler as message 0x2 after 500 ms. The
                                // save and upload happen in handleMessage.
                                handler.sendMessageDelayed(msg1, 500);
                            }


                        }
                    }
                });

            }
        } catch (Exception e) {
            this.pop();
        }

    }


    private class FHandler extends Handler {
        private WeakReference<Activity> reference;

        /**
         * Leaves the reference empty, so handleMessage ignores every message. Instances made this
         * way serve only as postDelayed queues.
         */
        public FHandler() {
            this(null);
        }

        public FHandler(Activity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The activity given to the constructor must be a ProxyActivity, or this cast throws.
            ProxyActivity activity = (ProxyActivity) reference.get();
            if (activity != null) {
                switch (msg.what) {
                    case 1:
                        // Message 1 follows a successful focus by 10 ms. It clears the static
                        // focus flag on RectScanView, so the frame shows its focused colour only
                        // briefly before it is redrawn.
                        if (camera != null & RectScanView.bFocused) {//当前是否在聚焦状态
                            RectScanView.bFocused = false;  //修改聚焦状态更新画面的蚂蚁框颜色
                            AuditScanFrg.this.scan_view.invalidate();   //更新画面
                        }
                        break;
                    case 0x2:
                        // Saves the bitmap through FileUtil at quality 80 under "scan". The saved
                        // file's path is the only item posted.
                        final String photoStr = FileUtil.saveBitmap((Bitmap) msg.obj, "scan", 80).getPath();
                        List<String> photoList = new ArrayList<>();
                        photoList.add(photoStr);
                        RestClient.builder()
                                .url("http://plate-service.example:8006/lpr")
                                .bitmap(photoList)
                                .success(new ISuccess() {

                                    @Override
                                    public void onSuccess(String response) {
                                        CAhandler.restartPreviewAndDecode();
                                        ProgressDialogUtil.hideDialog();
                                        // Passes the folder of saved photos. deleteFile clears it
                                        // only once it holds more than 20 entries.
                                        deleteFile(new File(photoStr).getParentFile());
                                        LogUtils.d("onSuccess", response);
                                        try {
                                            // The reply is parsed as plain JSON, not decrypted as
                                            // the fuzzy query reply is. "obj" holds a nested JSON
                                            // string that is parsed again to read "plate".
                                            if (new org.json.JSONObject(response).getString("IsOK").equals("1")) {

                                                String plate = new org.json.JSONObject(new org.json.JSONObject(response).getString("obj")).getString("plate");

                                                AuditResultFrg auditResultFrg = new AuditResultFrg();
                                                Bundle bundle = new Bundle();
                                                bundle.putString("plate", plate);
                                                bundle.putString("Type", "0");
                                                auditResultFrg.setArguments(bundle);
                                                getSupportDelegate().startWithPop(auditResultFrg);
                                            } else {
                                                // Misses one to five show the hint again and raise
                                                // the count from 0 to 5. The sixth miss finds 5,
                                                // resets the count and switches to manual entry.
                                                if (noScan < 5) {
                                                    tv.setText("Align the licence and wait");
                                                    noScan++;
                                                } else {
                                                    noScan = 0;
                                                    onClick(ll_enter);
                                                }
                                            }

                                            ok = true;
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // Set again after the try, so a malformed reply that
                                        // throws JSONException still releases the OK button.
                                        ok = true;
                                    }
                                })
                                .error(new IError() {

                                    @Override
                                    public void onError(int code, String msg) {
                                        // Error and failure both restart decoding, close the
                                        // dialog and release the OK button, and then show the
                                        // message as a toast.
                                        CAhandler.restartPreviewAndDecode();
                                        ProgressDialogUtil.hideDialog();
                                        ok = true;
                                        LogUtils.d("onError", msg + code);
                                        ToastUtils.showShort(Dallas.getApplicationContext(), "Error  " + msg);
                                    }
                                })
                                .failure(new IFailure() {
                                    @Override
                                    public void onFailure() {
                                        CAhandler.restartPreviewAndDecode();
                                        ProgressDialogUtil.hideDialog();
                                        ok = true;
                                        LogUtils.d("onFailure", "onFailure");
                                        ToastUtils.showShort(Dallas.getApplicationContext(), "onFailure  ");
                                    }
                                })
                                .build()
                                .post();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Preview width and height in pixels. Both stay 0 until previewCallback reads them from the
     * first frame.
     */
    int w = 0;
    int h = 0;
    /** The last preview frame (NV21). */
    byte[] getYuvData;

    /**
     * Keeps a reference to each frame's buffer for the licence capture. It queries the camera
     * parameters only while w and h are still 0, which is once in practice.
     */
    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {

            getYuvData = data;
            if (data != null && data.length > 0 && w == 0
                    && h == 0 && camera.getParameters() != null) {
                Camera.Size size = camera.getParameters().getPreviewSize();
                w = size.width;
                h = size.height;

            }
        }
    };

    boolean ok = true;

    /**
     * 自动聚焦成功回调对象
     */
    private Camera.AutoFocusCallback focusCallback = new Camera.AutoFocusCallback() {
        @Override    //回调参数中，布尔型表示是否聚焦成功
        public void onAutoFocus(boolean success, Camera camera) {
            // Success lights the scan frame in its focused colour and queues message 1 to turn it
            // back after 10 ms. Failure redraws it unfocused.
            if (success) {
                RectScanView.bFocused = true;    //修改聚焦状态更新画面的蚂蚁框颜色
                AuditScanFrg.this.scan_view.invalidate();   //更新画面
                handler.sendEmptyMessageDelayed(1, 10);
            } else {
                RectScanView.bFocused = false;    //修改聚焦状态更新画面的蚂蚁框颜色
                AuditScanFrg.this.scan_view.invalidate();   //更新画面
            }
        }

    };

    /**
     * After a grant, registers the surface callback and reopens the last scan tab. With mode -1 no
     * tab is opened.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (PermissionUtils.verifyPermissions(grantResults)) {
            setHolder();
            if (mode == 1) {
                onClick(ll_qrcode);
            } else if (mode == 0) {
                onClick(ll_license);
            }
        }
    }

    /**
     * Locks OK and all three tabs for 1000 ms. postHandler must be non-null, so this only works
     * between onResume and onPause.
     */
    private void stopDoubleClick() {
        this.tv_ok.setClickable(false);
        this.ll_enter.setClickable(false);
        this.ll_license.setClickable(false);
        this.ll_qrcode.setClickable(false);
        postHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tv_ok.setClickable(true);
                ll_enter.setClickable(true);
                ll_license.setClickable(true);
                ll_qrcode.setClickable(true);
            }
        }, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
        innerPhoto = true;
        WindowManager wm = getProxyActivity().getWindowManager();
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();

        // Created before onClick(ll_enter) runs, because handleEnter calls stopDoubleClick, which
        // posts on postHandler.
        this.postHandler = new FHandler();
        initEnter();
        // Every resume starts on manual entry. With camera permission, the block below then
        // switches to the saved scan tab.
        onClick(this.ll_enter);
        if (ContextCompat.checkSelfPermission(this.context, permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            if (surface == null)
                surface = (SurfaceView) $(R.id.capture_preview);
            setHolder();
            if (mode == 1) {
                onClick(ll_qrcode);
            } else if (mode == 0) {
                onClick(ll_license);
            }
        }

    }

    @Override
    public void onPause() {
        innerPhoto = true;
        if (surface != null) {
            // Removes the callback before releasing the camera, so no further callbacks reach this
            // fragment once the camera is gone.
            surface.getHolder().removeCallback(SHCallback);
        }
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            surface = null;
        }
        // Clearing handler lets the surfaceCreated guard open the camera again after the next
        // resume.
        handler = null;
        this.postHandler = null;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The only place the inherited flag is set to false. This is the only teardown that also
        // drops the decode handler.
        innerPhoto = false;
        if (surface != null) {
            surface.getHolder().removeCallback(SHCallback);
        }
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            surface = null;
        }
        this.CAhandler = null;

        handler = null;
        this.postHandler = null;

        super.onDestroy();
    }

    /**
     * Deletes a plain file directly. For a directory it recurses into the children only when there
     * are more than 20, and it never deletes a directory itself.
     */
    public static void deleteFile(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] childFile = file.listFiles();
            if (childFile.length > 20) {
                for (File f : childFile) {
                    deleteFile(f);
                }
            }
        }
    }

    /**
     * lv适配器
     */
    protected class LvAdapter extends BaseAdapter {
        private final List<FuzzyCarList.FuzzyCar> list;

        public LvAdapter(List<FuzzyCarList.FuzzyCar> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list gives zero rows instead of throwing.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // The holder is created only when a row view is inflated. Recycled views reuse the
                // holder from their tag.
                convertView = LayoutInflater.from(context).inflate(R.layout.car_one_textview, null);
                ViewHolder holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            initializeViews(list.get(position), (ViewHolder) convertView.getTag(), position);
            return convertView;
        }

        /**
         * Rebuilds the plate text character by character and colours each character that occurs
         * anywhere in the current entry, ignoring case. With entry "ab", plate "XAB1" gives X and
         * 1 plain and A and B coloured. An empty entry leaves the row blank, because the inner
         * loop never runs.
         */
        private void initializeViews(FuzzyCarList.FuzzyCar car, ViewHolder holder, int position) {
            /**
             * 得到搜索内容，与返回内容的匹配高亮
             */
            String et_input_text_str = et_enter.getText().toString().trim();
            holder.tvContent.setTextColor(ContextCompat.getColor(context, R.color.dark_gray));
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            //得到搜索和匹配字符char[],分别进行对比,
            char[] etStrChar = et_input_text_str.toCharArray();
            char[] objectStrChar = car.getCarLicense().toCharArray();
            for (int i = 0; i < objectStrChar.length; i++) {
                for (int j = 0; j < etStrChar.length; j++) {
                    if (Character.valueOf(objectStrChar[i]).toString().equalsIgnoreCase(Character.valueOf(etStrChar[j]).toString())) {
                        sp = new SpannableString(Character.valueOf(objectStrChar[i]).toString());
                        sp.setSpan(colorSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        ssb.append(sp);
                        break;
                    } else if (j == etStrChar.length - 1) {
                        // Appended plain only after the last entry character has failed to match,
                        // so each plate character is added exactly once.
                        ssb.append(objectStrChar[i]);
                    }
                }
            }
            holder.tvContent.setText(ssb);
        }

        class ViewHolder {
            TextView tvContent;

            ViewHolder(View view) {
                // Looks up the row's text view once per inflated row.
                tvContent = (TextView) view.findViewById(R.id.tvContent);
            }
        }

    }

    /**
     * 再次refresh
     */
    class ConnectTimeOut extends CountDownTimer {

        /**
         * Delay timer used only by the entry watcher. Its onFinish starts the fuzzy search for
         * whatever keyword holds at that moment.
         */
        public ConnectTimeOut(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Logs the remaining time in tenths of a second; 500 ms logs 5.
            LogUtils.d(getClass(), "left time : " + millisUntilFinished / 100);
        }

        @Override
        public void onFinish() {
            hotWordsSearch(keyword);
        }
    }
}
