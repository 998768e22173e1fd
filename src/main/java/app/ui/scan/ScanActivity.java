package app.ui.scan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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
import android.widget.Toast;

import com.zentaria.dallas_core.fragments.BaseCaptureFragment;
import com.zentaria.dallas_core.fragments.PermissionCheckFragment;
import com.zentaria.dallas_core.util.callback.CallbackType;
import com.zentaria.dallas_core.zxing.tools.CaptureActivityHandler;
import com.zentaria.dallas_mo.R;

import app.qrcode.util.BeepManager;
import app.qrcode.util.InactivityTimer;
import app.qrcode.util.QrDecoder;
import app.callback.Callback;
import app.callback.CallbackRegistry;
import app.crypto.AesCipher;
import app.util.file.FileUtils2;
import app.core.util.image.BitmapDecoder;
import app.log.DebugLog;
import app.toast.ToastUtils;
import app.chat.ui.MultiQrCodeConfirmFragment;
import app.chat.ui.ContactDetailFragment;
import com.google.zxing.Result;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * 类描述：处理扫描结果
 */
public class ScanActivity extends BaseCaptureFragment implements
        SurfaceHolder.Callback,
        View.OnClickListener {

    public static final String TAG = ScanActivity.class.getName();

    public BeepManager beepManager;
    public InactivityTimer inactivityTimer;

    public SurfaceView previewView = null;
    public Rect framingRect = null;
    public boolean hasSurface = false;
    public ImageView albumButton;
    public Button backButton;
    /**
     * The last routed text and the time it was seen, which handleDecode compares to skip the same
     * text seen again within duplicateScanIntervalMs.
     */
    public String lastResult = "";
    public long lastResultTime = 0L;
    public long duplicateScanIntervalMs = 2000L;
    public ImageView scanLine;
    public TranslateAnimation scanAnimation;
    public RelativeLayout cropView;
    public FrameLayout scanContainer;

    public Context context;
    public ScanActivity activity;
    /**
     * Created in initCamera and cleared in onPause and onDestroy; while it is null, restartPreview
     * sends no message and getHandler returns null.
     */
    public CaptureActivityHandler captureHandler;

    @Override
    public Object getLayoutId() {
        return R.layout.msg_scan_fragment;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState, View rootView) {
        context = getActivity();
        activity = this;
        ((TextView) findView(R.id.title)).setText(R.string.mine_scan);
        innerPhoto = true;
        initViews();
        // After cropping, the picked image's Uri is turned into a file path and decoded as a still
        // image instead of going through the camera.
        CallbackRegistry.getInstance().register(
                CallbackType.ON_CROP,
                new Callback<Uri>() {
                    @Override
                    public void onResult(Uri uri) {
                        innerPhoto = true;
                        String path = FileUtils2.getPathFromUri(getContext(ScanActivity.this), uri);
                        handleScanText(ScanActivity.this, path);
                    }
                }
        );
    }

    public final void initViews() {
        backButton = (Button) findView(R.id.btn_back);
        albumButton = (ImageView) findView(R.id.iv_album);
        scanContainer = (FrameLayout) findView(R.id.scanContainer);
        albumButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        previewView = (SurfaceView) findView(R.id.capture_preview);
        cropView = (RelativeLayout) findView(R.id.capture_crop_view);
        scanLine = (ImageView) findView(R.id.capture_scan_line);
        inactivityTimer = new InactivityTimer(getActivity());
        beepManager = new BeepManager(getActivity());

        // These variables hold the RELATIVE_TO_PARENT type, not distances: the line keeps its x
        // position and slides from the top down to 0.98 of the parent's height.
        int fromXDelta = Animation.RELATIVE_TO_PARENT;
        int toXDelta = Animation.RELATIVE_TO_PARENT;
        int fromYDelta = Animation.RELATIVE_TO_PARENT;
        int toYDelta = Animation.RELATIVE_TO_PARENT;
        scanAnimation = new TranslateAnimation(
                fromXDelta, 0.0f,
                toXDelta, 0.0f,
                fromYDelta, 0.0f,
                toYDelta, 0.98f
        );

        // One pass takes 4500 ms and restarts from the top until handleDecode cancels it.
        scanAnimation.setDuration(4500);
        scanAnimation.setRepeatCount(Animation.INFINITE);
        scanAnimation.setRepeatMode(Animation.RESTART);
        scanLine.startAnimation(scanAnimation);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_album) {
            // Clears innerPhoto and the shared TakePhoneOrPickPhoto flag before calling
            // startCameraWithCheck, the same reset initCamera does when opening the camera fails.
            innerPhoto = false;
            PermissionCheckFragment.TakePhoneOrPickPhoto = false;
            startCameraWithCheck();
        } else if (id == R.id.btn_back) {
            pop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DebugLog.logDebugTagged(TAG, "=========onResume()");
        // If the surface survived, the camera opens now; otherwise surfaceCreated opens it when
        // the new surface is ready. The delayed restart below sends nothing while captureHandler
        // is still null, but it does restart the scan line.
        if (hasSurface) {
            initCamera(previewView.getHolder());
        } else {
            previewView.getHolder().addCallback(this);
        }
        restartPreviewAfterDelay(500);
        inactivityTimer.onResume();
    }

    @Override
    public void onDestroy() {
        DebugLog.logDebugTagged(TAG, "=========onDestroy()");
        if (previewView != null) {
            previewView.getHolder().removeCallback(this);
        }
        innerPhoto = false;
        captureHandler = null;
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        DebugLog.logDebugTagged(TAG, "=========onPause()");
        // The decoding handler is stopped before the camera driver is closed, so decoding does not
        // carry on against a released camera.
        if (captureHandler != null) {
            captureHandler.quitSynchronously(); // 退出同步
            captureHandler = null;
        }
        inactivityTimer.onPause();
        beepManager.close();
        getCameraManager().closeDriver();
        if (!hasSurface) {
            previewView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        DebugLog.logDebugTagged(TAG, "=========onStop()");
        super.onStop();
    }

    // ============ handle scan result ============

    @Override
    public void handleDecode(Result rawResult, Bundle bundle) {
        // The scan line stops on every decode and only runs again through
        // restartPreviewAfterDelay.
        scanAnimation.cancel();
        if (rawResult != null) {
            inactivityTimer.onActivity();
            beepManager.playBeep();
            String result = QrDecoder.fixChineseEncoding(rawResult.toString());
            // 短时间内重复扫到同一结果时只重新开始预览
            if (result.equals(lastResult) && System.currentTimeMillis() - lastResultTime < duplicateScanIntervalMs) {
                // Example: the same text at 0 ms and again at 1500 ms only restarts the preview,
                // while the same text at 2500 ms is routed again.
                restartPreviewAfterDelay(500);
            } else {
                handleScanResult(result);
            }
            // This is updated even for a repeat, so a code held in view stays suppressed.
            lastResult = result;
            lastResultTime = System.currentTimeMillis();
        } else {
            restartPreviewAfterDelay(500);
        }
    }

    public void handleScanResult(String result) {
        // Only text longer than four characters is routed; shorter or empty text is shown in a
        // toast and scanning resumes after 1500 ms.
        if (!TextUtils.isEmpty(result) && result.length() > 4) {
            Boolean isXxt = result.substring(0, 4).equals("xxt:");
            if (isXxt) {
                // Every occurrence of xxt: is removed before decrypting, and the plain text is
                // expected as empNo|name; the pipe is escaped because split takes a regex.
                String enc = result.replace("xxt:", "").trim();
                String plain = AesCipher.decryptResponse(enc.toString());
                if (!plain.contains("|")) {
                    ToastUtils.showShort(getActivity(), "扫描到无效的二维码");
                    pop();
                    return;
                }
                // Text that contains a pipe can still split into fewer than two fields, since
                // split drops trailing empty strings: 123| gives one field, so a toast shows but
                // the screen stays open, unlike the pop above.
                if (plain.split("\\|").length < 2) {
                    ToastUtils.showShort(getActivity(), "扫描到无效的二维码");
                    return;
                }

                String empNo = plain.split("\\|")[0];
                String name = plain.split("\\|")[1];
                ContactDetailFragment personInfoFragment = new ContactDetailFragment();
                Bundle b = new Bundle();
                // An empty empNo, as in |Name, starts no page and does not restart the preview.
                if (!TextUtils.isEmpty(empNo)) {
                    b.putString("empNo", empNo);
                    b.putString("name", name);
                    personInfoFragment.setArguments(b);
                    getParentDelegate().start(personInfoFragment);
                }
            } else {
                if (isUrl(result)) { // 扫到的是链接
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    String link = Uri.parse(result).getScheme() == null ? "http://" + result : result;
                    intent.setData(Uri.parse(link));
                    startActivity(intent);
                    pop();
                } else {
                    String plainText = AesCipher.decryptWithDefaultKey(result);
                    String[] decrypt = plainText.split(",");
                    // The fields are the room id, the employee number and a creation time in
                    // milliseconds.
                    if (decrypt.length == 3) {
                        long current = System.currentTimeMillis();
                        long timestamp = Long.parseLong(decrypt[2]);
                        // Seven days is 1000 * 60 * 60 * 24 * 7 = 604,800,000 ms, which fits in an
                        // int. An older code shows the expiry message and scanning resumes after
                        // 1500 ms.
                        if (current - timestamp > 1000 * 60 * 60 * 24 * 7) {
                            Toast.makeText(context, context.getResources().getString(R.string.qr_code_time), Toast.LENGTH_SHORT).show();
                            restartPreviewAfterDelay(1500);
                        } else {
                            // The scanner is popped, then the parent delegate's startWithPop
                            // receives the confirmation page carrying roomId and empNo.
                            pop();
                            MultiQrCodeConfirmFragment multiQrCodeConfirmFragment = new MultiQrCodeConfirmFragment();
                            Bundle b = new Bundle();
                            b.putString("roomId", decrypt[0]);
                            b.putString("empNo", decrypt[1]);
                            multiQrCodeConfirmFragment.setArguments(b);
                            activity.getParentDelegate().startWithPop(multiQrCodeConfirmFragment);
                        }
                    } else {
                        // Any other decrypted shape shows the raw scanned text, not the decrypted
                        // one.
                        Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
                        restartPreviewAfterDelay(1500);
                    }
                }
            }
        } else {
            Toast.makeText(context, result, Toast.LENGTH_SHORT).show();
            restartPreviewAfterDelay(1500);
        }
    }

    public final void decodeImage(String path) {
        // The file is decoded with 800 by 800 passed as size bounds. The beep plays on every
        // callback, but only a non-null result is routed.
        final Bitmap decodedBitmap = BitmapDecoder.decodeFile(path, 800, 800);
        QrDecoder.decodeAsync(decodedBitmap, new QrDecoder.DecodeCallback() {
            @Override
            public void onDecoded(Result page) {
                BeepManager bm = getBeepManager(ScanActivity.this);
                bm.playBeep();
                if (page != null) {
                    String result = QrDecoder.fixChineseEncoding(page.toString());
                    handleScanResult(result);
                }
            }
        });
    }

    // ============ utility ============

    @Override
    public Rect getCropRect() {
        return framingRect;
    }

    @Override
    public Handler getHandler() {
        return captureHandler;
    }

    /**
     * Reads the status bar height through reflection on Android's internal dimen class, and
     * returns 0 if any step throws.
     */
    public final int getStatusBarHeight() {
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            statusBarHeight = getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    // ============ camera surface ============

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // hasSurface keeps the camera from opening twice; surfaceDestroyed resets it, so the next
        // onResume waits for a new surface.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /**
     * A missing holder throws. An already open camera returns early and leaves the existing
     * handler and framing rect as they are.
     */
    public final void initCamera(SurfaceHolder holder) {
        if (holder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }

        if (getCameraManager().isOpen()) {
            return;
        }

        try {
            getCameraManager().openDriver(holder);
            if (captureHandler == null) {
                // A handler is built only when none exists, and since onPause clears it, reopening
                // after a pause builds a fresh one.
                captureHandler = new CaptureActivityHandler(this, getCameraManager(), 768);
            }
            calculateFramingRect();
        } catch (IOException ioe) {
            ToastUtils.showShort(context, "相机异常，请检查后重试");
        } catch (RuntimeException e) {
            PermissionCheckFragment.TakePhoneOrPickPhoto = false;
            innerPhoto = false;
            startCameraWithCheck();
        }
    }

    /**
     * Maps the crop view from screen pixels to camera preview pixels, taking the resolution's y as
     * the width and x as the height. Example: with resolution x 1920 and y 1080, a 540 by 960
     * container, and a 360 by 360 crop at left 90 and top 200 after the status bar is removed,
     * this gives Rect(180, 400, 900, 1120). Multiplying before dividing keeps integer precision.
     */
    public final void calculateFramingRect() {
        int previewWidth = getCameraManager().getCameraResolution().y;
        int previewHeight = getCameraManager().getCameraResolution().x;
        int[] framePosition = new int[2];
        cropView.getLocationInWindow(framePosition);
        int frameLeft = framePosition[0];
        int frameTop = framePosition[1] - getStatusBarHeight();
        int frameWidth = cropView.getWidth();
        int frameHeight = cropView.getHeight();
        int scanWidth = scanContainer.getWidth();
        int scanHeight = scanContainer.getHeight();
        int realLeft = frameLeft * previewWidth / scanWidth;
        int realTop = frameTop * previewHeight / scanHeight;
        int realWidth = frameWidth * previewWidth / scanWidth;
        int realHeight = frameHeight * previewHeight / scanHeight;
        framingRect = new Rect(realLeft, realTop, realLeft + realWidth, realTop + realHeight);
    }

    // ============ utility ============

    public static Context getContext(ScanActivity act) {
        // These static accessors let the anonymous callbacks reach the fragment's context, its
        // beep manager and its image decoding.
        return act.context;
    }

    public static BeepManager getBeepManager(ScanActivity act) {
        return act.beepManager;
    }

    public static void handleScanText(ScanActivity act, String s) {
        act.decodeImage(s);
    }

    public final boolean isUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        if (scheme == null) {
            return url.contains("www.");
        }
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    public final void restartPreviewAfterDelay(long delayedTime) {
        restartPreview(delayedTime);
        if (scanAnimation != null) {
            scanAnimation.start();
        }
    }

    public void restartPreview(long delay) {
        if (captureHandler != null) {
            // The restart is a message sent to the capture handler after the delay, so nothing is
            // scheduled while the camera is closed.
            captureHandler.sendEmptyMessageDelayed(R.id.restart_preview, delay);
        }
        if (scanAnimation != null) {
            scanLine.startAnimation(scanAnimation);
        }
    }
}
