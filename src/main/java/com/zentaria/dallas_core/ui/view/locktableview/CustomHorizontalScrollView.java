/*
 * A HorizontalScrollView that passes every scroll position change to one listener and, when a
 * finger lifts, reports a drag toward an edge the view already rests at. The touch handling only
 * observes: super.onTouchEvent still runs for every event, so normal scrolling is unchanged.
 */
package com.zentaria.dallas_core.ui.view.locktableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class CustomHorizontalScrollView extends HorizontalScrollView {
    public float downX;
    public float upX;
    public ScrollListener scrollListener;

    public CustomHorizontalScrollView(Context context) {
        super(context);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrolled(this, l, t);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only DOWN and UP are tracked; a gesture that ends in ACTION_CANCEL never reaches
                // the edge checks.
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                upX = ev.getX();

                // At the left edge, where the offset is 0, a drag to the right such as downX 100
                // and upX 160 gives -60 and fires onReachLeft. The right-edge check holds when
                // range minus offset is no more than the extent, so no content lies past the view;
                // there a leftward drag fires onReachRight.
                if (computeHorizontalScrollOffset() == 0 && downX - upX < 0) {
                    if (scrollListener != null) {
                        scrollListener.onReachLeft(this);
                    }
                } else if (computeHorizontalScrollRange() - computeHorizontalScrollOffset() <=
                        computeHorizontalScrollExtent() && downX - upX > 0) {
                    if (scrollListener != null) {
                        scrollListener.onReachRight(this);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }


    //==========================================================================================
    //methods for ScrollListener change
    //==========================================================================================
    public interface ScrollListener {
        void onScrolled(HorizontalScrollView scrollView, int scrollX, int scrollY);

        void onReachLeft(HorizontalScrollView scrollView);

        void onReachRight(HorizontalScrollView scrollView);
    }

    /**
     * Keeps a single listener, replacing any earlier one; null stops all callbacks. It takes a
     * ScrollListener, so it overloads rather than overrides View.setOnScrollChangeListener.
     */
    public void setOnScrollChangeListener(ScrollListener listener) {
        scrollListener = listener;
    }
}
