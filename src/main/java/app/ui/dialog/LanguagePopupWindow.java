/*
 * Shows a popup for switching between two stored language settings, "CHINA" and "INDIA", kept
 * through AppPrefs. show(provider) inflates the views, highlights the current choice and sets
 * size, touch and animation, but it does not display the window. The caller must then call
 * showAtLocation, which dims the activity first. Tapping either option writes its value, every
 * button then dismisses, and onDismiss restores the activity window to full opacity.
 */
package app.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zentaria.dallas_mo.R;

import app.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.List;

public class LanguagePopupWindow extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener{

    public View contentView;
    public TextView indiaView;
    public TextView chinaView;
    public TextView titleView;
    public TextView cancelView;
    public String type;
    public Activity activity;
    public LanguageLabelProvider listener;


    /**
     * 回调
     */
    public interface LanguageLabelProvider {
        /**
         * 第一个标签
         * @return
         */
        String getFirstLabel();

        /**
         * 第二个标签
         * @return
         */
        String getSecondLabel();
    }

    /**
     * 回调
     */
    public interface AgreementListener {

    }


    /**
     * Only keeps the activity and type; the views are inflated later, in show.
     */
    public LanguagePopupWindow(Activity context,String type) {
        super(context);
        this.activity = context;
        this.type = type;
        float scale = context.getResources().getDisplayMetrics().density;
    }


    @SuppressLint({"InflateParams", "JavascriptInterface"})
    public final void initViews(Activity context) {
        // contentView
        contentView = context.getLayoutInflater().inflate(R.layout.zhong_tai_popup_window, null);
        LinearLayout button_background=(LinearLayout)contentView.findViewById(R.id.ly_btns);
        indiaView = (TextView) contentView.findViewById(R.id.tv_tn);
        chinaView = (TextView) contentView.findViewById(R.id.tv_zh);
        titleView = (TextView) contentView.findViewById(R.id.tv_title);
        cancelView = (TextView) contentView.findViewById(R.id.tv_cancel);
        ImageView line = (ImageView) contentView.findViewById(R.id.line);
        // A type of "1" selects one title string; any other value, null included, selects the
        // other.
        if (TextUtils.equals(type,"1")) {
            titleView.setText(context.getResources().getString(R.string.aiwanxiang_05));
        } else {
            titleView.setText(context.getResources().getString(R.string.aiwanxiang_04));
        }
        chinaView.setOnClickListener(this);
        indiaView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
       // Any stored value other than these two keys leaves both labels in their layout colors, so
       // neither is highlighted.
       if (TextUtils.equals(AppPrefs.getChinaOrIndia(),"CHINA")){
           chinaView.setTextColor(context.getResources().getColor(R.color.light_theme));
           indiaView.setTextColor(context.getResources().getColor(R.color.black));
       }else if (TextUtils.equals(AppPrefs.getChinaOrIndia(),"INDIA")){
           chinaView.setTextColor(context.getResources().getColor(R.color.black));
           indiaView.setTextColor(context.getResources().getColor(R.color.light_theme));
       }
        setContentView(contentView);
    }

    /**
     * Changes the activity window, not the popup. Exactly 1f clears FLAG_DIM_BEHIND and any other
     * value sets it, and the attributes must be written back for either change to apply.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        if (alpha == 1f) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        activity.getWindow().setAttributes(lp);
    }




    /**
     * Returns a two-item list, width then height, in pixels of the default display.
     */
    public static List<Integer> getScreenSize(Activity activity) {
        WindowManager wm = activity.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int mScreenWidth = dm.widthPixels;
        int mScreenHeight = dm.heightPixels;
        List<Integer> mSize = new ArrayList<>();
        mSize.add(mScreenWidth);
        mSize.add(mScreenHeight);
        return mSize;
    }

    public void show(LanguageLabelProvider listener) {
        this.listener = listener;

        // With a null provider nothing is inflated or configured, so a later showAtLocation has no
        // content view. Each non-null call inflates a fresh view and rebuilds the popup.
        if(listener != null) {
            /*
                获取两个标签
             */
            listener.getFirstLabel();
            this.listener.getSecondLabel();

            initViews(activity); // init view
            setupPopup();
        }
    }

    // 设置属性
    public final void setupPopup() {
        List<Integer> mSize = getScreenSize(activity);
        // Seven tenths of the screen width, divided first so integer division truncates: 1080 px
        // gives 108 * 7 = 756, and so does 1085 px.
        setWidth( mSize.get(0) / 10 * 7);
        setFocusable(true);
        setOutsideTouchable(false);
        //点击弹框外部隐藏popup
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int top = contentView.findViewById(R.id.ll_share).getTop();
                if (event.getAction() == MotionEvent.ACTION_UP)
                    if (event.getY() < top) {
                        dismiss();
                    }
                return true;
            }
        });
        // 设置弹框动画
        setAnimationStyle(R.style.take_photo_anim);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOnDismissListener(this);
    }


    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Dims first so the activity is already faded when the popup appears; onDismiss undoes it.
        setWindowAlpha(0.6f);
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void onClick(View v) {
        // Every branch, cancel included, reaches dismiss, which triggers onDismiss and restores
        // the window alpha.
        switch (v.getId()) {
            case R.id.tv_zh:
                AppPrefs.setChinaOrIndia("CHINA");
                break;
            case R.id.tv_tn:
                AppPrefs.setChinaOrIndia("INDIA");
                break;
            case R.id.tv_cancel:
                break;
        }
        dismiss();
    }

    @Override
    public void onDismiss() {
        setWindowAlpha(1f);
    }


    public void setOnAgreementListener(AgreementListener agreementListener) {

    }
}
