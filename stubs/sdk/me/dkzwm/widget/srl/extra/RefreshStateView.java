// Stand-in for SmoothRefreshLayout (me.dkzwm.widget.srl, not served by any registry): the two-line text view shown above (header) or below (footer) the content.
package me.dkzwm.widget.srl.extra;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Unlike the library's classic header and footer, which also show an arrow and a progress
 * indicator, this stub draws only two text lines. The second line appears only after a
 * STATE_COMPLETE has occurred.
 */
public abstract class RefreshStateView extends LinearLayout {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PULLING = 1;
    public static final int STATE_RELEASE_TO_ACT = 2;
    public static final int STATE_WORKING = 3;
    public static final int STATE_COMPLETE = 4;
    public static final int STATE_FAILED = 5;

    protected final TextView titleView;
    protected final TextView lastUpdateView;
    private long lastUpdateTime;

    public RefreshStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
        setPadding(0, padding, 0, padding);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.setGravity(Gravity.CENTER);
        lastUpdateView = new TextView(context);
        lastUpdateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        lastUpdateView.setGravity(Gravity.CENTER);
        lastUpdateView.setTextColor(Color.GRAY);
        lastUpdateView.setVisibility(GONE);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(lastUpdateView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    public void setLastUpdateTextColor(int color) {
        lastUpdateView.setTextColor(color);
    }

    /** Text resource shown in a state, 0 for none. */
    protected abstract int textFor(int state);

    public void onStateChanged(int state) {
        int res = textFor(state);
        titleView.setText(res == 0 ? "" : getResources().getString(res));
        if (state == STATE_COMPLETE) {
            lastUpdateTime = System.currentTimeMillis();
        }
        if (lastUpdateTime > 0 && state != STATE_IDLE) {
            long seconds = (System.currentTimeMillis() - lastUpdateTime) / 1000;
            lastUpdateView.setText(seconds < 60 ? seconds + "s" : (seconds / 60) + "min");
            lastUpdateView.setVisibility(VISIBLE);
        }
    }
}
