/*
 * Shows a small overlay window above other apps with the remote video of an Agora call. The user
 * can drag it, it snaps to the nearer side edge on release, and a tap opens AgoraVideoActivity.
 * onCreate adds the inflated overlay to the WindowManager at once. onBind then puts a rounded
 * renderer SurfaceView into its container and registers it with MoApplication.rtcEngine. One
 * layoutParams object, anchored at the top right, is shared by initWindow, onTouch and every
 * updateViewLayout call. onDestroy takes the overlay off the screen.
 */
package com.zentaria.dallas_mo.agora;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import androidx.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.zentaria.dallas_core.util.DensityUtils;
import com.zentaria.dallas_mo.MoApplication;
import com.zentaria.dallas_mo.R;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

public class FloatWindowService extends Service implements View.OnTouchListener {

    private WindowManager windowManager;
    private View floatView;
    private int screenWidth;
    /**
     * Latest raw finger position seen on ACTION_MOVE.
     */
    private int moveRawX;
    private int moveRawY;
    private int touchStartX;
    private int touchStartY;
    /**
     * Moved forward to the current point after each ACTION_MOVE, so every move applies only the
     * distance since the previous event. touchStartX/Y keep the ACTION_DOWN point for the tap
     * test.
     */
    private int touchStartRawX;
    private int touchStartRawY;
    private int touchEndX;
    private int touchEndY;
    /**
     * Reset on ACTION_DOWN and set only on an ACTION_UP that ends a drag. onTouch returns it.
     */
    private boolean moved;
    private LayoutInflater inflater;

    private WindowManager.LayoutParams layoutParams;


    public FloatWindowService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initWindow();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        initFloatView();
        return new LocalBinder();
    }

    /**
     * Returned from onBind. Gives clients the service instance and a way to make the overlay
     * visible again.
     */
    public class LocalBinder extends Binder {
        public FloatWindowService getService() {
            return FloatWindowService.this;
        }

        /** Shows the floating window (with the remote video attached on bind). */
        public void showFloatWindow() {
            if (floatView != null) {
                floatView.setVisibility(android.view.View.VISIBLE);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The overlay is removed from the WindowManager only if it still exists. It is then cleared so
     * a repeated call does nothing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (floatView != null) {
            windowManager.removeView(floatView);
            floatView = null;
        }

    }

    private void initWindow() {
        /*
          获取windowManager
         */
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        /*
          设置LayoutParams(全局变量）相关参数
         */
        layoutParams = createLayoutParams();
        // With RIGHT | TOP gravity, x counts pixels in from the right screen edge and y counts
        // down from the top. x = 0 therefore places the overlay flush right, 78dp down.
        layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = DensityUtils.dp2px(this, 78.0f);

        inflater = LayoutInflater.from(getApplicationContext());
        floatView = inflater.inflate(R.layout.float_window_service, null);
        // Adding an overlay window of these types needs the draw-over-other-apps permission. The
        // view is added here in onCreate, before onBind fills its video container.
        windowManager.addView(floatView, layoutParams);

        // The screen width is read once and used by onTouch to choose which edge to snap to.
        readScreenWidth();
    }

    private void readScreenWidth() {
        DisplayMetrics ds = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(ds);
        screenWidth = ds.widthPixels;
    }

    /**
     * Besides returning the params, this also assigns the layoutParams field; initWindow stores
     * the same object again.
     */
    private WindowManager.LayoutParams createLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        // From Android O, app overlay windows must use TYPE_APPLICATION_OVERLAY; older versions
        // use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // NOT_FOCUSABLE leaves key input with the app underneath, and NOT_TOUCH_MODAL lets touches
        // outside the overlay reach the windows below it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return layoutParams;
    }

    /**
     * Runs on every bind and relies on floatView having been inflated in onCreate.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initFloatView() {
        FrameLayout frameLayout = floatView.findViewById(R.id.remote_video_view_container);
        SurfaceView ll = RtcEngine.CreateRendererView(getBaseContext());

        ll.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                Rect viewRect = new Rect();
                // Only the width and height of the visible rect are used. With zero insets, the
                // outline is a 20 px-radius rounded rectangle starting at (0,0).
                view.getGlobalVisibleRect(viewRect);

                // inset on each side
                int leftOffset = 0;
                int topOffset = 0;
                int rightOffset = 0;
                int bottomOffset = 0;

                outline.setRoundRect(
                        new Rect(leftOffset,
                                topOffset,
                                (viewRect.right - viewRect.left) - rightOffset,
                                (viewRect.bottom - viewRect.top) - bottomOffset),
                        20.0f
                );
            }
        });

        // Without clipping to the outline, the video surface would keep square corners.
        ll.setClipToOutline(true);
        frameLayout.addView(ll);
        // The renderer view has layout params only after addView, so it is resized to 100x150dp
        // here.
        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) ll.getLayoutParams();
        frameLayoutParams.width = DensityUtils.dp2px(this, 100.0f);
        frameLayoutParams.height = DensityUtils.dp2px(this, 150.0f);

        // Setup remote video to render
        VideoCanvas rVideoCanvas = new VideoCanvas(ll, VideoCanvas.RENDER_MODE_HIDDEN,MoApplication.localUid);
        // RENDER_MODE_HIDDEN fills the view and crops any overflow. The canvas is bound with
        // MoApplication.localUid as its uid.
        MoApplication.rtcEngine.setupRemoteVideo(rVideoCanvas);

        // onTouch runs before the frame's own touch handling. Returning true on the ACTION_UP of a
        // drag stops the click listener from firing afterwards.
        frameLayout.setOnTouchListener(this);
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchTo();
            }
        });
    }

    private void switchTo() {
        Intent intent = new Intent(this, AgoraVideoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                touchStartRawX = (int) event.getRawX();
                touchStartRawY = (int) event.getRawY();
                touchStartX = (int) event.getRawX();
                touchStartY = (int) event.getRawY();
                break;

            case MotionEvent.ACTION_UP:
                touchEndX = (int) event.getRawX();
                touchEndY = (int) event.getRawY();
                // If the integer raw point is unchanged since ACTION_DOWN, the gesture counts as a
                // tap. moved stays false, so the click goes through and opens the activity.
                if (Math.abs(touchStartX - touchEndX) < 1 && Math.abs(touchStartY - touchEndY) < 1) {
                    break;
                }

                moved = true;

                // 松手后贴靠到最近的屏幕边缘
                int moveX = (int) event.getRawX();
                // Since x is measured from the right, a release past mid-screen gives x = 0, flush
                // right. Otherwise x = screenWidth minus the view width, flush left. For example,
                // with a 1080 px screen and a 300 px view, releasing at 300 gives x = 780.
                if (moveX > screenWidth / 2) {
                    layoutParams.x = 0;
                } else {
                    layoutParams.x = screenWidth - floatView.getMeasuredWidth();
                }

                windowManager.updateViewLayout(floatView, layoutParams);
                break;

            case MotionEvent.ACTION_MOVE:
                moveRawX = (int) event.getRawX();
                moveRawY = (int) event.getRawY();

                // The finger's x movement is subtracted because x grows leftward. A finger moving
                // from 500 to 450 raises x from 0 to 50, shifting the window 50 px left. y grows
                // downward, so its movement is added.
                int upX = layoutParams.x + (touchStartRawX - moveRawX);
                int upY = layoutParams.y + (moveRawY - touchStartRawY);

                layoutParams.x = upX;
                layoutParams.y = upY;
                windowManager.updateViewLayout(floatView, layoutParams);

                touchStartRawX = moveRawX;
                touchStartRawY = moveRawY;
                break;
                default:
        }
        // This returns false for ACTION_DOWN and ACTION_MOVE, because moved is only set on
        // ACTION_UP. The frame still sees those events and can report a click.
        return moved;
    }


}
