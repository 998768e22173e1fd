// Stand-in for SmoothRefreshLayout (me.dkzwm.widget.srl, not served by any registry): a layout holding
// a ClassicHeader, the content and optionally a ClassicFooter. Pulling the content down at its top
// (or up at its end) moves it with resistance; released far enough it calls onRefreshing()
// (onLoadingMore()) and keeps the header (footer) shown until refreshComplete().
package me.dkzwm.widget.srl;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import me.dkzwm.widget.srl.extra.RefreshStateView;
import me.dkzwm.widget.srl.extra.footer.ClassicFooter;
import me.dkzwm.widget.srl.extra.header.ClassicHeader;

/**
 * Unlike the library, every timing here is fixed: each move to a new offset animates over 250 ms,
 * and refreshComplete waits 300 ms before rolling back. The library lets these durations be set
 * and also has a no-more-data state, which this stub lacks.
 */
public class SmoothRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefreshing();

        void onLoadingMore();
    }

    private static final float RESISTANCE = 0.5f;

    private View header;
    private View footer;
    private View content;
    private OnRefreshListener listener;
    private float ratioToRefresh = 1.1f;
    private float ratioToKeep = 1f;
    private float maxMoveRatioOfFooter = 3f;
    private boolean keepRefreshView = true;
    private boolean disableLoadMore;
    private boolean disableLoadMoreWhenContentNotFull;
    private boolean autoRefresh;
    private final int touchSlop;
    private float downY;
    private float lastY;
    private boolean dragging;
    /** Positive: header pulled out; negative: footer pulled out. */
    private int offset;
    private boolean working;
    private ValueAnimator animator;

    public SmoothRefreshLayout(Context context) {
        this(context, null);
    }

    public SmoothRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ClassicHeader) {
                header = child;
            } else if (child instanceof ClassicFooter) {
                footer = child;
            } else if (content == null) {
                content = child;
            }
        }
        if (autoRefresh) {
            post(new Runnable() {
                @Override
                public void run() {
                    autoRefresh();
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == content) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            } else {
                measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            }
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && content != null) {
            height = content.getMeasuredHeight();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (content != null) {
            content.layout(0, offset, width, offset + content.getMeasuredHeight());
        }
        if (header != null) {
            int h = header.getMeasuredHeight();
            header.layout(0, offset - h, width, offset);
        }
        if (footer != null) {
            int h = footer.getMeasuredHeight();
            footer.layout(0, height + offset, width, height + offset + h);
        }
    }

    private int headerHeight() {
        return header == null ? 0 : header.getMeasuredHeight();
    }

    private int footerHeight() {
        return footer == null ? 0 : footer.getMeasuredHeight();
    }

    private boolean loadMoreAllowed() {
        if (disableLoadMore || footer == null) {
            return false;
        }
        return !disableLoadMoreWhenContentNotFull || (content != null && content.canScrollVertically(-1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (working || content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && header != null && !content.canScrollVertically(-1)) {
                    dragging = true;
                } else if (dy < -touchSlop && loadMoreAllowed() && !content.canScrollVertically(1)) {
                    dragging = true;
                }
                lastY = ev.getY();
                break;
            default:
                dragging = false;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (working) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int newOffset = (int) (offset + (ev.getY() - lastY) * RESISTANCE);
                lastY = ev.getY();
                if (newOffset > 0 && header == null) newOffset = 0;
                if (newOffset < 0 && !loadMoreAllowed()) newOffset = 0;
                if (newOffset < 0) newOffset = Math.max(newOffset, (int) (-footerHeight() * maxMoveRatioOfFooter));
                setOffset(newOffset);
                updateStates();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void updateStates() {
        if (offset > 0 && header instanceof RefreshStateView) {
            ((RefreshStateView) header).onStateChanged(offset >= headerHeight() * ratioToRefresh
                    ? RefreshStateView.STATE_RELEASE_TO_ACT : RefreshStateView.STATE_PULLING);
        } else if (offset < 0 && footer instanceof RefreshStateView) {
            ((RefreshStateView) footer).onStateChanged(-offset >= footerHeight() * ratioToRefresh
                    ? RefreshStateView.STATE_RELEASE_TO_ACT : RefreshStateView.STATE_PULLING);
        }
    }

    private void release() {
        if (offset > 0 && offset >= headerHeight() * ratioToRefresh && headerHeight() > 0) {
            startRefreshing();
        } else if (offset < 0 && -offset >= footerHeight() * ratioToRefresh && footerHeight() > 0) {
            working = true;
            if (footer instanceof RefreshStateView) {
                ((RefreshStateView) footer).onStateChanged(RefreshStateView.STATE_WORKING);
            }
            animateTo(keepRefreshView ? (int) (-footerHeight() * ratioToKeep) : 0);
            if (listener != null) {
                listener.onLoadingMore();
            }
        } else {
            animateTo(0);
        }
    }

    private void startRefreshing() {
        working = true;
        if (header instanceof RefreshStateView) {
            ((RefreshStateView) header).onStateChanged(RefreshStateView.STATE_WORKING);
        }
        animateTo(keepRefreshView ? (int) (headerHeight() * ratioToKeep) : 0);
        if (listener != null) {
            listener.onRefreshing();
        }
    }

    /** Starts a refresh as if the user had pulled the header. */
    public void autoRefresh() {
        if (!working && header != null) {
            startRefreshing();
        }
    }

    /** Ends the running refresh or load-more: shows "complete" briefly, then rolls the view back. */
    public void refreshComplete() {
        refreshComplete(true);
    }

    public void refreshComplete(boolean successful) {
        View view = offset < 0 ? footer : header;
        if (view instanceof RefreshStateView) {
            ((RefreshStateView) view).onStateChanged(successful ? RefreshStateView.STATE_COMPLETE : RefreshStateView.STATE_FAILED);
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                working = false;
                animateTo(0);
            }
        }, 300);
    }

    public boolean isRefreshing() {
        return working && offset >= 0;
    }

    public boolean isLoadingMore() {
        return working && offset < 0;
    }

    private void setOffset(int value) {
        offset = value;
        requestLayout();
        invalidate();
    }

    private void animateTo(int target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRatioToRefresh(float ratio) {
        ratioToRefresh = ratio;
    }

    public void setRatioToKeep(float ratio) {
        ratioToKeep = ratio;
    }

    public void setMaxMoveRatioOfFooter(float ratio) {
        maxMoveRatioOfFooter = ratio;
    }

    public void setEnableKeepRefreshView(boolean enable) {
        keepRefreshView = enable;
    }

    public void setDisableLoadMore(boolean disable) {
        disableLoadMore = disable;
    }

    public void setDisableLoadMoreWhenContentNotFull(boolean disable) {
        disableLoadMoreWhenContentNotFull = disable;
    }

    /** Accepted for compatibility; this layout has no "no more data" state and always rolls back smoothly. */
    public void setEnableNoSpringBackWhenNoMoreData(boolean enable) {
    }

    /**
     * Ignored in this stub, so the rollback after refreshComplete is always the 250 ms animation.
     * In the library this flag chooses whether the completed view scrolls back smoothly.
     */
    public void setEnableSmoothRollbackWhenCompleted(boolean enable) {
    }

    public void setEnableAutoRefresh(boolean enable) {
        autoRefresh = enable;
    }
}
