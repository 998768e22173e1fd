/*
 * Shows a popup with one share entry, offered as a label and an icon, that opens the stored url in
 * an external viewer, plus a cancel entry. The constructor inflates the layout and applies the
 * window properties at once, so the popup is ready to show as soon as it is built. Showing through
 * showAtLocation dims the host activity window, and onDismiss restores full alpha.
 */
package app.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.zentaria.dallas_core.R;

public class SharePopupWindow extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {

    public Activity activity;

    public View contentView;

    public TextView shareOneText;
    public ImageView shareOneImage;
    public TextView cancelText;
    /**
     * This url is opened with ACTION_VIEW when either share view is tapped.
     */
    public String url;

    public SharePopupWindow(Activity activity, String url) {
        super(activity);
        this.activity = activity;
        this.url = url;
        float density = activity.getResources().getDisplayMetrics().density;

        initView(activity);
        initProperties();
    }

    @SuppressLint("InflateParams")
    public final void initView(Activity activity) {
        // The layout is inflated with a null parent, and setContentView makes it the popup's whole
        // content.
        contentView = activity.getLayoutInflater().inflate(R.layout.share_popup_window, null);
        shareOneText = contentView.findViewById(R.id.tv_one);
        shareOneImage = contentView.findViewById(R.id.img_one);
        cancelText = contentView.findViewById(R.id.tv_cancel);
        shareOneText.setOnClickListener(this);
        shareOneImage.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        setContentView(contentView);
    }

    /**
     * Exactly 1.0f clears FLAG_DIM_BEHIND, and any other value, such as 0.6f from showAtLocation,
     * adds it; setAttributes applies the new alpha.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams attributes = this.activity.getWindow().getAttributes();
        attributes.alpha = bgAlpha;
        if (bgAlpha == 1.0f) {
            this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        this.activity.getWindow().setAttributes(attributes);
    }

    public final void initProperties() {
        // If setWidth throws, the method returns early, leaving the height, focus, touch listener,
        // animation, background and dismiss listener all unset.
        try {
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        } catch (Exception e) {
            return;
        }
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The top of the share panel is read on every event, so it follows the current
                // layout. For example, with the panel top at 800, a release at y 500 closes the
                // popup, while a release at y 900 leaves it open.
                int height = contentView.findViewById(R.id.ll_share).getTop();
                float y = event.getY();
                // dismiss when the touch is released above the share panel
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Every event is consumed, including those that do not dismiss.
                return true;
            }
        });
        setAnimationStyle(R.style.take_photo_anim);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOnDismissListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel) {
            dismiss();
        } else if (id == R.id.tv_one || id == R.id.img_one) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The intent starts only when some activity can handle the url; the popup closes
            // either way.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                ActivityUtils.startActivity(intent);
            }
            dismiss();
        }
    }

    @Override
    public void onDismiss() {
        setBackgroundAlpha(1.0f);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Dims the window before showing; the matching reset to 1.0f happens in onDismiss.
        this.setBackgroundAlpha(0.6f);
        super.showAtLocation(parent, gravity, x, y);
    }
}
