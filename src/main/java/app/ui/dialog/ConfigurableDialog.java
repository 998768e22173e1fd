/*
 * Builds a Dialog from a DialogBuilder through a private constructor that copies every builder
 * field and sets the dialog up at once. The setup runs in this order: set the content view, call
 * the view-created listener, apply window parameters, optionally lower the host activity window's
 * alpha, set the cancel flags and show listener, then bind clicks. Overriding dismiss() runs the
 * dismiss callback and puts the activity window's alpha back to 1. Subclasses can turn off
 * window-parameter setup or click binding by overriding the two protected boolean hooks. The
 * builder has setters only for size, layout, view-created listener, theme and cancel flags; its
 * other fields keep their defaults.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;

/**
 * 创建和监听按钮
 */
public class ConfigurableDialog extends Dialog {
    private Context context;
    private WindowManager.LayoutParams layoutParams; // 自定义 LayoutParams
    private int width, height;
    private int gravity, x, y, windowAnimations;
    private int layoutId; // 布局文件 ID
    private View contentView; // 直接设置的视图
    private boolean cancelable;
    private boolean canceledOnTouchOutside;
    private float dimAmount = 0.0f;
    /**
     * Set only when the dimming branch changes the host activity window, so resetWindowAlpha
     * restores alpha only in that case.
     */
    private Window window;
    private OnShowListener showListener;
    private OnDismissCallback dismissListener;
    private ViewClickHandler clickHandler;
    private ArrayList<Integer> clickableIds;
    private OnViewCreatedListener viewCreatedListener; // 视图创建监听器

    /**
     * Builder 构造器
     */
    public static class DialogBuilder {
        private int width;
        private int height;
        private int gravity;
        private int x;
        private int y;
        private int windowAnimations;
        private int layoutId;
        private View contentView;
        private WindowManager.LayoutParams layoutParams;
        private int theme;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private float dimAmount = 0.0f;
        private DialogInterface.OnShowListener showListener;
        private OnDismissCallback dismissListener;
        private ViewClickHandler clickHandler;
        private ArrayList<Integer> clickableIds;
        private OnViewCreatedListener viewCreatedListener; // Builder 中支持

        public DialogBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public DialogBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        public DialogBuilder setLayoutId(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public DialogBuilder setViewCreatedListener(OnViewCreatedListener listener) {
            this.viewCreatedListener = listener;
            return this;
        }

        public DialogBuilder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public DialogBuilder setCancelable(boolean cancelable){
            this.cancelable = cancelable;
            return this;
        }

        public DialogBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside){
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }
        /**
         * Builder values are copied when the dialog is constructed, so changing the builder
         * afterwards does not affect a dialog that already exists.
         */
        public ConfigurableDialog create(Context context) {
            return new ConfigurableDialog(context, this); // 直接在这里传递 Builder
        }
    }

    /**
     * 视图点击处理接口
     */
    public abstract static class ViewClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {

        }

        // 按钮点击处理
        public abstract void onButtonClick(View v, DialogInterface dialog) ;

    }

    /**
     * 私有构造方法
     */
    private ConfigurableDialog(Context context, DialogBuilder builder) {
        super(context, builder.theme);
        this.context = context;
        this.layoutParams = builder.layoutParams;
        this.width = builder.width;
        this.height = builder.height;
        this.gravity = builder.gravity;
        this.windowAnimations = builder.windowAnimations;
        this.layoutId = builder.layoutId;
        this.contentView = builder.contentView;
        this.cancelable = builder.cancelable;
        this.canceledOnTouchOutside = builder.canceledOnTouchOutside;
        this.x = builder.x;
        this.y = builder.y;
        this.dimAmount = builder.dimAmount;
        this.showListener = builder.showListener;
        this.dismissListener = builder.dismissListener;
        this.clickHandler = builder.clickHandler;
        this.clickableIds = builder.clickableIds;
        this.viewCreatedListener = builder.viewCreatedListener; // 初始化监听器

        // An explicitly supplied content view takes priority over layoutId, and a layoutId of 0
        // means there is no layout to inflate.
        if (this.contentView == null && layoutId != 0) {
            this.contentView = getLayoutInflater().inflate(layoutId, null);
        }
        if (this.contentView != null) {
            setContentView(this.contentView);
        }

        // 调用视图创建监听器
        if (viewCreatedListener != null && contentView != null) {
            // Runs before window setup and click binding, so the listener sees the views before
            // any handlers are attached.
            viewCreatedListener.onViewCreated(this, contentView);
        }

        if (isWindowParamsEnabled()) {
            applyWindowParams();
        }

        // The cast requires an Activity context; any other Context type throws ClassCastException
        // here.
        Activity activity = (Activity) this.context;
        if (activity != null) {
            float alpha = dimAmount;
            // Only a dimAmount strictly between 0 and 1 changes anything, and it sets the host
            // activity window's alpha rather than the dialog's. For example, 0.5 makes the
            // activity window half transparent until dismiss.
            if (alpha > 0 && alpha < 1.0f) {
                // 动态调整透明度
                if (!(alpha > 0.0f && alpha < 1.0f)) {
                    alpha = 0.7f; //默认
                }
                WindowManager.LayoutParams lp = (window = activity.getWindow()).getAttributes();
                lp.alpha = alpha; // 设置透明度
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND); //开启背景变暗标识
                window.setAttributes(lp);

            }
        }

        setCancelable(this.cancelable);
        setCanceledOnTouchOutside(this.canceledOnTouchOutside);
        setOnShowListener(showListener);

        // 绑定点击事件（如果启用了动态绑定）
        if (isClickBindingEnabled()) {
            // Runs after setContentView so that findViewById can resolve the configured ids inside
            // the dialog's content.
            bindClickListeners();
        }
    }

    /**
     * 动态绑定控件的点击事件
     * 如果需要子类动态绑定点击事件，可以覆盖此方法。
     */
    protected void bindClickListeners() {
        // Ids that are not found in the content are skipped. The handler receives both the clicked
        // view and this dialog, so it can dismiss the dialog.
        if (clickHandler != null && clickableIds != null && clickableIds.size() > 0) {
            for (Integer clickableId : clickableIds) {
                final View clickableView = findViewById(clickableId);
                if (clickableView != null) {
                    clickableView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickHandler.onButtonClick(v, ConfigurableDialog.this);
                        }
                    });
                }
            }
        }
    }

    /**
     * 重置背景透明度（调用 onDismiss 回调）
     */
    private void resetWindowAlpha() {
        // The callback fires on every dismiss() call, before the alpha is restored.
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha = 1.0f; // 确保透明度被重置
            window.setAttributes(lp);
        }
    }

    /**
     *  是否启用动态绑定点击事件
     *
     * @return 默认启用，子类可以重写此方法禁用。
     */
    protected boolean isClickBindingEnabled() {
        return true; // 默认启用动态绑定
    }

    /**
     * 是否启用窗口参数设置
     *
     * @return 默认启用，子类可以重写此方法禁用。
     */
    protected boolean isWindowParamsEnabled() {
        return true; // 默认启用窗口参数绑定
    }

    /**
     * 设置窗口参数
     */
    protected void applyWindowParams() {
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(windowAnimations);
            if (layoutParams != null) {
                // A supplied LayoutParams replaces the size, gravity and offset fields completely.
                window.setAttributes(layoutParams);
            } else {
                WindowManager.LayoutParams lp = window.getAttributes();
                // A value of 0 means WRAP_CONTENT. Any other value, such as a pixel width like 600
                // or MATCH_PARENT (-1), is passed through unchanged.
                lp.width = width == 0 ? WindowManager.LayoutParams.WRAP_CONTENT : width;
                lp.height = height == 0 ? WindowManager.LayoutParams.WRAP_CONTENT : height;
                lp.gravity = gravity;
                lp.x = x;
                lp.y = y;
                window.setAttributes(lp);
            }
        }
    }

    @Override
    public void dismiss() {
        // The dialog is closed first, and only then is the host window's alpha reset.
        super.dismiss();
        resetWindowAlpha(); // 调用重置透明度回调
    }

    /**
     * 视图创建监听器
     */
    public interface OnViewCreatedListener {
        void onViewCreated(DialogInterface dialog, View contentView);
    }

    /**
     * 关闭监听器
     */
    public interface OnDismissCallback {
        void onDismiss();
    }
}
