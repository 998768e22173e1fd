/*
 * Handles item taps, long presses, load-more and refresh triggers for a RecyclerView whose adapter
 * adds header and footer rows. A touch listener arms a delayed long-press task on each down event.
 * It disarms that task on up, on cancel, or on movement beyond a 10-pixel box. A gesture detector,
 * fed from an item-touch listener, reports single taps, and an internal scroll listener tracks the
 * last visible position and fires the load-more and refresh callbacks. Click and long-press
 * positions are turned into data indices by subtracting the adapter's header count, so the adapter
 * must be set through setAdapter(HeaderFooterAdapter).
 */
package com.zentaria.dallas_core.ui.view.msgrecyclerview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.chat.paging.HeaderFooterAdapter;

public class MsgRecyclerView extends RecyclerView {
    /**
     * When false, onScrolled stops updating savedLastVisiblePosition and the idle-state load-more
     * check is skipped.
     */
    public boolean autoLoadMoreEnabled = true;
    // 当前可见列表最后一个元素的位置
    public int savedLastVisiblePosition = 0;
    public OnItemClickListener onItemClickListener;
    public OnItemLongClickListener onItemLongClickListener;
    public OnLoadMoreListener onLoadMoreListener;
    public OnRefreshListener onRefreshListener;
    public OnScrollListener onScrollListener;
    public GestureDetector gestureDetector;
    /**
     * Kept alongside the base adapter so the header and footer checks and the header count are
     * available; only the HeaderFooterAdapter overload of setAdapter sets it.
     */
    public HeaderFooterAdapter msgAdapter;

    /**
     * True from a down event until an up, a cancel or a move out of the tap box; the delayed
     * long-press task reads it when it runs.
     */
    public boolean pendingLongPress = false;
    /**
     * Set once the long press has been delivered, so later move events in the same gesture are
     * consumed and do not scroll the list.
     */
    public boolean longPressFired = false;
    public float touchDownX;
    public float touchDownY;
    /**
     * Holds the most recent long-press task; a new down event deactivates it so an older post
     * cannot fire.
     */
    public LongPressRunnable longPressTask = null;

    /**
     * Runnable with a mutable active flag, so a task already posted to the handler can be disarmed
     * without removing it from the queue.
     */
    public abstract class LongPressRunnable implements Runnable {
        public boolean active;

        public LongPressRunnable(boolean active) {
            this.active = active;
        }
    }

    public MsgRecyclerView(Context context) {
        this(context, null);
    }

    public MsgRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MsgRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupListeners(context);
    }

    /**
     * Returns Integer.MIN_VALUE for an empty array; for span positions {7, 9, 4} it returns 9.
     */
    public final int findMaxValue(int[] array) {
        int max = Integer.MIN_VALUE;
        for (int value : array) {
            max = Math.max(max, value);
        }
        return max;
    }

    /**
     * Called from each constructor path; registers the touch listener, the gesture detector, the
     * item-touch listener and the internal scroll listener, which all share the fields above.
     */
    public final void setupListeners(Context context) {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int index = NO_POSITION;
                    View touchedView = findChildViewUnder(event.getX(), event.getY());
                    if (touchedView != null) {
                        index = getChildAdapterPosition(touchedView);
                        if (touchedView != null) {
                            touchedView.setPressed(true);
                        }
                    }

                    // Reset on every down event so flags from a previous press do not carry into
                    // this one.
                    pendingLongPress = true;
                    longPressFired = false;
                    touchDownX = event.getX();
                    touchDownY = event.getY();

                    if (longPressTask != null) {
                        longPressTask.active = false;
                    }

                    // Adapter position captured at down time; stays NO_POSITION when no child was
                    // under the finger.
                    final int pressedIndex = index;
                    // Copy of the down event, since the original is reused after dispatch.
                    final MotionEvent downEvent = MotionEvent.obtain(event);
                    // The task captures the down-time index and the event copy, so it reports the
                    // position that was pressed even if the list has shifted.
                    longPressTask = new LongPressRunnable(true) {
                        @Override
                        public void run() {
                            // Fires only if a listener is set, no UP or cancel ended the press,
                            // a child was pressed, the finger is within the tap box, and this
                            // task has not been replaced by a later press.
                            if (onItemLongClickListener == null || !pendingLongPress || !active
                                    || pressedIndex == NO_POSITION) {
                                return;
                            }

                            View targetView = findChildViewUnder(downEvent.getX(), downEvent.getY());
                            // Header and footer rows are never reported as long-clicked.
                            if (msgAdapter.isHeaderPosition(pressedIndex) || msgAdapter.isFooterPosition(pressedIndex)) {
                                return;
                            }

                            longPressFired = true;
                            int headerCount = msgAdapter.getHeaderCount();
                            // Adapter position minus header count gives the data index; with 2
                            // headers, position 5 is reported as 4.
                            onItemLongClickListener.onItemLongClick(msgAdapter, pressedIndex - headerCount, targetView, downEvent);
                        }
                    };

                    // 按下 500ms 后仍未移动则触发长按
                    new Handler().postDelayed(longPressTask, 500);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    pendingLongPress = false;
                    setPressed(false);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // A move farther than the slop clears the pending long press, and moving back
                    // inside sets it again, because the flag is recomputed on each move.
                    pendingLongPress = isWithinTapSlop(touchDownX, touchDownY, event.getX(), event.getY());
                    if (longPressFired) {
                        // Consuming the move keeps RecyclerView's own onTouchEvent from scrolling
                        // after a long press has fired.
                        return true;
                    }
                }
                return false;
            }
        });

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                if (onItemClickListener == null) {
                    return super.onSingleTapUp(event);
                }

                View touchedView = findChildViewUnder(event.getX(), event.getY());
                if (touchedView == null) {
                    return super.onSingleTapUp(event);
                }

                int index = getChildAdapterPosition(touchedView);
                // Taps on headers or footers reach no listener, though the method still returns
                // true.
                if (!msgAdapter.isHeaderPosition(index) && !msgAdapter.isFooterPosition(index)) {
                    int headerCount = msgAdapter.getHeaderCount();
                    onItemClickListener.onItemClick(msgAdapter, index - headerCount, touchedView);
                }

                return true;
            }

            @Override
            public void onLongPress(MotionEvent event) {
                super.onLongPress(event);
            }
        });

        addOnItemTouchListener(new SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
                // Each intercepted event goes to the detector, which is how onSingleTapUp is
                // reached; a handled tap is reported as intercepted.
                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                }
                return false;
            }
        });

        // Registered through super because the override below only stores the caller's listener,
        // and this internal listener forwards callbacks to it.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // 滚动停止状态
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (autoLoadMoreEnabled
                            && onLoadMoreListener != null
                            && savedLastVisiblePosition + 1 == getAdapter().getItemCount()) {
                        onLoadMoreListener.onLoadMore();
                    }
                }

                if (onScrollListener != null) {
                    onScrollListener.onScrollStateChanged(recyclerView, newState);
                }

                // Refresh is requested on every scroll state change while the list cannot scroll
                // further up, so it can fire several times at the top.
                if (!recyclerView.canScrollVertically(-1) && onRefreshListener != null) {
                    onRefreshListener.onRefresh();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (autoLoadMoreEnabled && onLoadMoreListener != null) {
                    savedLastVisiblePosition = getLastVisiblePosition();
                }

                if (onScrollListener != null) {
                    onScrollListener.onScrolled(recyclerView, dx, dy);
                }
            }
        });
    }

    public final boolean isWithinTapSlop(float startX, float startY, float currentX, float currentY) {
        float deltaX = Math.abs(currentX - startX);
        float deltaY = Math.abs(currentY - startY);
        // Both axes must stay within 10 pixels; a move of 8 in x and 12 in y fails.
        return deltaX <= 10 && deltaY <= 10;
    }

    public int getLastVisiblePosition() {
        int position;
        if (getLayoutManager() instanceof LinearLayoutManager) {
            position = ((LinearLayoutManager)getLayoutManager()).findLastVisibleItemPosition();
        } else if (getLayoutManager() instanceof GridLayoutManager) {
            position = ((GridLayoutManager)getLayoutManager()).findLastVisibleItemPosition();
        } else if (getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager)getLayoutManager();
            int[] lastVisibleItemPositions = new int[layoutManager.getSpanCount()];
            // Staggered grids report one last position per span, and the largest one is taken.
            position = findMaxValue(layoutManager.findLastVisibleItemPositions(lastVisibleItemPositions));
        } else {
            // Other layout managers fall back to the last item index, for example 29 for 30 items.
            position = getLayoutManager().getItemCount() - 1;
        }
        return position;
    }

    /**
     * The click and long-press paths read msgAdapter, so the adapter must be set through this
     * overload.
     */
    public void setAdapter(HeaderFooterAdapter adapter) {
        super.setAdapter(adapter);
        msgAdapter = adapter;
    }

    public void setEnableAutoLoadMore(boolean enabled) {
        autoLoadMoreEnabled = enabled;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(HeaderFooterAdapter adapter, int index, View view);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(HeaderFooterAdapter adapter, int index, View view, MotionEvent event);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
