/*
 * Shows a language picker whose rows map to short language codes, marks the current language with
 * its check image, and reports a pick through LanguageListener before closing. Views are built
 * only when setListener gets a non-null listener, which runs initViews and then setupPopup;
 * setupPopup needs the rootView that initViews creates. The same codes appear in initViews, which
 * marks the current one, and in onClick, which reports the picked one, so adding a language means
 * changing both. Showing the popup dims the activity window and dismissing restores it.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zentaria.dallas_mo.R;

public class TranslateLanguagePopup extends PopupWindow implements View.OnClickListener,
        PopupWindow.OnDismissListener{

    public View rootView;
    public TextView cnText;
    public TextView tcText;
    public TextView enText;
    public TextView tamilText;
    public TextView prText;
    public TextView viText;
    public TextView kanText;
    public TextView hinText;
    public TextView closeText;
    public ImageView cnImage;
    public ImageView tcImage;
    public ImageView enImage;
    public ImageView tamilImage;
    public ImageView prImage;
    public ImageView viImage;
    public ImageView kanImage;
    public ImageView hinImage;
    public Activity activity;

    /**
     * Current language code from the caller; it must be non-null, since initViews switches on it
     * and a switch on a null String throws NullPointerException. An unrecognised code marks no
     * row.
     */
    public String language;

    public LanguageListener listener;

    public TranslateLanguagePopup(Activity activity, String language) {
        super();
        this.activity = activity;
        this.language = language;
        final float scale = activity.getResources().getDisplayMetrics().density;
    }

    @SuppressLint("InflateParams")
    public final void initViews(Activity activity) {
        rootView = activity.getLayoutInflater().inflate(R.layout.select_translate_language_popup_window, null);
        cnText = rootView.findViewById(R.id.tv_cn);
        tcText = rootView.findViewById(R.id.tv_tc);
        enText = rootView.findViewById(R.id.tv_en);
        tamilText = rootView.findViewById(R.id.tv_tamil);
        prText = rootView.findViewById(R.id.tv_pr);
        viText = rootView.findViewById(R.id.tv_vi);
        kanText = rootView.findViewById(R.id.tv_kan);
        hinText = rootView.findViewById(R.id.tv_hin);

        cnImage = rootView.findViewById(R.id.img_cn);
        tcImage = rootView.findViewById(R.id.img_tc);
        enImage = rootView.findViewById(R.id.img_en);
        tamilImage = rootView.findViewById(R.id.img_tamil);
        prImage = rootView.findViewById(R.id.img_pr);
        viImage = rootView.findViewById(R.id.img_vi);
        kanImage = rootView.findViewById(R.id.img_kan);
        hinImage = rootView.findViewById(R.id.img_hin);

        closeText = rootView.findViewById(R.id.tv_close);

        cnText.setOnClickListener(this);
        tcText.setOnClickListener(this);
        enText.setOnClickListener(this);
        tamilText.setOnClickListener(this);
        prText.setOnClickListener(this);
        viText.setOnClickListener(this);
        kanText.setOnClickListener(this);
        hinText.setOnClickListener(this);
        closeText.setOnClickListener(this);

        // Only the matching row's check image is made visible; the others keep their layout
        // visibility.
        switch (language) {
            case "tc":
                tcImage.setVisibility(View.VISIBLE);
                break;
            case "cmn":
                cnImage.setVisibility(View.VISIBLE);
                break;
            case "eng":
                enImage.setVisibility(View.VISIBLE);
                break;
            case "hin":
                hinImage.setVisibility(View.VISIBLE);
                break;
            case "kan":
                kanImage.setVisibility(View.VISIBLE);
                break;
            case "por":
                prImage.setVisibility(View.VISIBLE);
                break;
            case "tam":
                tamilImage.setVisibility(View.VISIBLE);
                break;
            case "vie":
                viImage.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        setContentView(rootView);
    }

    /**
     * Exactly 1 clears the dim flag and any other value adds it; the attributes are written back
     * so the alpha change applies.
     */
    public void setWindowAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        if (bgAlpha == 1) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        activity.getWindow().setAttributes(lp);
    }

    /**
     * A null listener skips building the views; a non-null one re-inflates and reconfigures on
     * each call, resetting the check mark from language.
     */
    public void setListener(LanguageListener listener) {
        this.listener = listener;
        if (this.listener != null) {
            initViews(activity);
            setupPopup();
        }
    }

    /**
     * Wraps the content height and fills the width. Outside touches dismiss the popup, which also
     * runs onDismiss and restores the window.
     */
    public final void setupPopup() {
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        rootView.setOnTouchListener(new View.OnTouchListener() {

            // Dismiss when a touch is released above the share area
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = getRootView(TranslateLanguagePopup.this).findViewById(R.id.ll_share).getTop();
                float y = event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
        setAnimationStyle(R.style.take_photo_anim);
        // Colour 0 is fully transparent, so only the inflated layout's own background shows.
        setBackgroundDrawable(new ColorDrawable(0));
        setOnDismissListener(this);
    }

    public static View getRootView(TranslateLanguagePopup popup) {
        return popup.rootView;
    }

    /**
     * Each row reports the same code initViews checks for, such as tv_en reporting "eng". The
     * close row reports an empty string rather than calling a separate method. With a null
     * listener a tap neither reports nor dismisses.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cn) {
            if (listener != null) {
                listener.onLanguageSelected("cmn");
                dismiss();
            }
        } else if (v.getId() == R.id.tv_tc) {
            if (listener != null) {
                listener.onLanguageSelected("tc");
                dismiss();
            }
        } else if (v.getId() == R.id.tv_en) {
            if (listener != null) {
                listener.onLanguageSelected("eng");
                dismiss();
            }
        } else if (v.getId() == R.id.tv_tamil) {
            if (listener != null) {
                listener.onLanguageSelected("tam");
                dismiss();
            }
        } else if (v.getId() == R.id.tv_pr) {
            if (listener != null) {
                listener.onLanguageSelected("por");
                dismiss();
            }
        } else if (v.getId() == R.id.tv_vi) {
            if (listener != null) {
                listener.onLanguageSelected("vie");
                dismiss();
            }
        } else if (v.getId() == R.id.tv_kan) {
            if (listener != null) {
                listener.onLanguageSelected("kan");
                dismiss();
            }
        } else if (v.getId() == R.id.tv_hin) {
            if (listener != null) {
                listener.onLanguageSelected("hin");
                dismiss();
            }
        } else if (v.getId() == R.id.tv_close) {
            if (listener != null) {
                listener.onLanguageSelected("");
                dismiss();
            }
        }
    }

    @Override
    public void onDismiss() {
        // Removes the dimming applied in showAtLocation.
        TranslateLanguagePopup.this.setWindowAlpha(1f);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Dims the activity before showing; onDismiss undoes it.
        TranslateLanguagePopup.this.setWindowAlpha(0.6f);
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * Receives the picked code, or an empty string from the close row.
     */
    public interface LanguageListener {
        void onLanguageSelected(String language);
    }

}
