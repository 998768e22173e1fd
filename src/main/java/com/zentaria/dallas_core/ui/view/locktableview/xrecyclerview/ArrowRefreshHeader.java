/*
 * A pull-to-refresh header whose visible height is the layout height of its inner headerContent,
 * which starts at 0. onMove changes that height by each drag delta and switches between the normal
 * and release-to-refresh states by comparing it with headerHeight. release then either starts a
 * refresh, holding the height at headerHeight, or animates the height back to 0. setState swaps
 * the arrow and the progress view and runs the arrow rotations; state 3 hides both.
 */
package com.zentaria.dallas_core.ui.view.locktableview.xrecyclerview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zentaria.dallas_core.R;

public class ArrowRefreshHeader extends LinearLayout {

    //====================================================================================
    //private variable
    //====================================================================================
    private final static int STATE_NORMAL = 0;
    /**
     * The numeric order of the states matters: onMove and release compare with <= and <, treating
     * values below STATE_REFRESHING as the pulling states.
     */
    private final static int STATE_RELEASE_TO_REFRESH = 1;
    private final static int STATE_REFRESHING = 2;
    private final static int STATE_DONE = 3;

    public LinearLayout headerContent;
    public ImageView arrowImage;
    public SimpleViewSwitcher progressView;
    public Animation rotateUpAnim;
    public Animation rotateDownAnim;
    public int state = STATE_NORMAL;
    /**
     * Set from whatever measure() reports during init; it is the pull distance that arms a refresh
     * and the height held while refreshing.
     */
    public int headerHeight;

    //====================================================================================
    //constructor
    //====================================================================================
    public ArrowRefreshHeader(Context context) {
        super(context);
        init();
    }

    public final void init() {
        //=======================================================
        //初始化布局
        //=======================================================
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);
        this.setLayoutParams(lp);
        this.setPadding(0, 0, 0, 0);

        //=======================================================
        //设置ArrowRefreshHeader内容靠底部
        //=======================================================
        this.setGravity(Gravity.BOTTOM);

        //=======================================================
        //箭头和进度条，内容的可见高度从0开始
        //=======================================================
        headerContent = new LinearLayout(getContext());
        headerContent.setGravity(Gravity.CENTER);
        arrowImage = new ImageView(getContext());
        arrowImage.setImageResource(R.drawable.ic_pulltorefresh_arrow);
        headerContent.addView(arrowImage);
        progressView = new SimpleViewSwitcher(getContext());
        progressView.setVisibility(View.INVISIBLE);
        headerContent.addView(progressView);
        // Height 0 keeps the content hidden until a drag grows it.
        addView(headerContent, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

        //=======================================================
        //初始化向上旋转的动画（"释放刷新"时箭头的动画）
        //=======================================================
        rotateUpAnim = new RotateAnimation(0.0f, -180.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        rotateUpAnim.setDuration(180);
        // Fill-after keeps the arrow turned once the 180 ms rotation ends, so it stays flipped
        // while the state remains release-to-refresh.
        rotateUpAnim.setFillAfter(true);

        //=======================================================
        //初始化向下旋转动画（"下拉刷新"时箭头的动画）
        //=======================================================
        rotateDownAnim = new RotateAnimation(-180.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnim.setDuration(180);
        rotateDownAnim.setFillAfter(true);

        measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerHeight = getMeasuredHeight();
    }

    public ArrowRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    //====================================================================================
    //public method
    //====================================================================================
    public void onMove(float delta) {
        // A drag only counts while the header shows or when it pulls down: at height 0 a delta of
        // -5 is ignored, while at height 30 a delta of -40 asks for -10, which setVisibleHeight
        // clamps to 0.
        if (getVisibleHeight() > 0 || delta > 0) {
            setVisibleHeight((int) delta + getVisibleHeight());
            // While refreshing or done, the height still follows the finger but the state is left
            // alone.
            if (state <= STATE_RELEASE_TO_REFRESH) {
                // With headerHeight 100, a visible height of 120 arms the refresh and 80 returns
                // to normal.
                if (getVisibleHeight() > headerHeight) {
                    setState(STATE_RELEASE_TO_REFRESH);
                } else {
                    setState(STATE_NORMAL);
                }
            }
        }
    }

    public boolean release() {
        //是否进行刷新
        boolean isOnRefresh = false;

        //获取headerView的可见高度
        int visibleHeight = getVisibleHeight();

        //如果可见高度大于整个headerView的高度 并且状态处于其他两个状态(刷新/完成)之前，则设置为刷新状态
        if (getVisibleHeight() > headerHeight && state < STATE_REFRESHING) {
            // Only a pulling state can start a refresh here, so a release during a running refresh
            // returns false.
            setState(STATE_REFRESHING);
            isOnRefresh = true;
        }

        //未处于刷新状态时，将headerView收回
        if (state != STATE_REFRESHING) {
            // Without a refresh the header slides shut; during one it settles at headerHeight so
            // the progress view stays in sight.
            smoothScrollTo(0);
        }

        //这个表示在刷新的过程中
        if (state == STATE_REFRESHING) {
            smoothScrollTo(headerHeight);
        }

        // True only for the release that started the refresh.
        return isOnRefresh;
    }

    //====================================================================================
    //internal method
    //====================================================================================
    public final void smoothScrollTo(int destHeight) {
        // Animates from the current visible height to destHeight over 300 ms, setting the height
        // on each frame.
        ValueAnimator animator = ValueAnimator.ofInt(getVisibleHeight(), destHeight);
        animator.setDuration(300).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setVisibleHeight((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    public int getState() {
        return state;
    }

    public int getVisibleHeight() {
        // Reads the stored layout height, not the measured one, so it returns what
        // setVisibleHeight last set even before a layout pass.
        LayoutParams lp = (LayoutParams) headerContent.getLayoutParams();
        return lp.height;
    }

    public void setArrowImageView(int resid) {
        arrowImage.setImageResource(resid);
    }

    public void setProgressStyle(int style) {
        //-1 表示使用系统ProgressBar
        if (style == -1) {
            progressView.setView(new ProgressBar(getContext(), null, android.R.attr.progressBarStyle));
        }
    }

    public void setState(int newState) {
        // Returning early keeps repeated calls with the same state from restarting animations.
        if (newState == state) return;//当前状态和要切换的状态相同

        if (newState == STATE_REFRESHING) {//显示进度条
            // clearAnimation also drops the fill-after rotation, so the arrow is upright the next
            // time it shows.
            arrowImage.clearAnimation();
            arrowImage.setVisibility(View.INVISIBLE);
            progressView.setVisibility(View.VISIBLE);
            smoothScrollTo(headerHeight);
        } else if (newState == STATE_DONE) {
            arrowImage.setVisibility(View.INVISIBLE);
            progressView.setVisibility(View.INVISIBLE);
        } else {//显示箭头隐藏进度条
            arrowImage.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.INVISIBLE);
        }

        // This switch still sees the old state in this.state, which is replaced only at the end.
        switch (newState) {
            case STATE_NORMAL:
                // Coming back from release-to-refresh, the arrow turns down again; coming back
                // from refreshing, it is just reset.
                if (this.state == STATE_RELEASE_TO_REFRESH) arrowImage.startAnimation(rotateDownAnim);
                if (this.state == STATE_REFRESHING) arrowImage.clearAnimation();
                break;
            case STATE_RELEASE_TO_REFRESH:
                if (state != STATE_RELEASE_TO_REFRESH) {
                    arrowImage.clearAnimation();
                    arrowImage.startAnimation(rotateUpAnim);
                }
                break;
        }
        state = newState;
    }

    public void setVisibleHeight(int height) {
        // Negative heights clamp to 0, so -10 becomes 0.
        if (height < 0) height = 0;
        LayoutParams lp = (LayoutParams) headerContent.getLayoutParams();
        lp.height = height;
        // Setting the params again makes the layout pick up the new height.
        headerContent.setLayoutParams(lp);
    }
}
