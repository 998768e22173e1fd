/*
 * Draws the rows around currentItem and moves through them by touch. Drag distance builds up in
 * scrollOffset; each time it passes half a row, currentItem steps by one and the offset is pulled
 * back a row. Release snaps back to the current row. Scroll listeners hear the start and finish of
 * a drag or tap-step. Change listeners hear each currentItem change through setCurrentItem.
 */
package com.zentaria.dallas_core.ui.view.whellview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.ui.wheel.listener.WheelAdapter;
import app.ui.wheel.listener.WheelChangedListener;
import app.ui.wheel.listener.WheelScrollListener;

/**
 * Vertical picker wheel: VISIBLE_ITEMS rows of the adapter's items around the current one, dragged
 * up/down and snapped to a row; optionally cyclic, with a label drawn after the current item.
 */
public class WheelView extends View {
    /** Text size of the items, in pixels. */
    public int TEXT_SIZE = 40;
    /**
     * Sets the measured height (five rows) and, through half = 5/2+1 = 3 in onDraw, the seven rows
     * -3..3 drawn, so one extra row each side can slide in while dragging.
     */
    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    private String label;
    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<WheelScrollListener> scrollingListeners = new ArrayList<>();
    private final List<WheelChangedListener> changingListeners = new ArrayList<>();
    /**
     * Y of the previous touch event, used to turn each MOVE into a pixel delta.
     */
    private float lastY;
    /**
     * Pixel shift of all rows; after each MOVE it is clamped to within half a row either way and
     * reset to 0 on release.
     */
    private float scrollOffset;
    /**
     * True from the first MOVE of a gesture until UP or CANCEL, so onScrollingStarted fires once
     * per drag.
     */
    private boolean scrolling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemPaint.setTextAlign(Paint.Align.CENTER);
        itemPaint.setColor(0xFF888888);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setColor(0xF0000000);
        valuePaint.setFakeBoldText(true);
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // currentItem is assigned directly, so change listeners are not told about this reset.
        // Layout is requested because the measured width depends on the adapter's maximum length.
        currentItem = 0;
        requestLayout();
        invalidate();
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return;
            }
            // Wraps out-of-range indexes when cyclic: with 10 items, -1 becomes 9 and 12 becomes
            // 2. Without cyclic, such calls are ignored.
            index = ((index % count) + count) % count;
        }
        // Listeners get the old and new index only when the index really changes.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (WheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            invalidate();
        }
    }

    public void addScrollingListener(WheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public void removeScrollingListener(WheelScrollListener listener) {
        scrollingListeners.remove(listener);
    }

    public void addChangingListener(WheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(WheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    private int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int itemHeight() {
        // With the default TEXT_SIZE of 40 a row is 64 px high.
        return (int) (TEXT_SIZE * 1.6f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        itemPaint.setTextSize(TEXT_SIZE);
        // At least two characters of width are reserved even for short items or no adapter.
        int maxLength = adapter == null ? 2 : Math.max(2, adapter.getMaximumLength());
        // Width is the width of a "0" times the character count plus two, plus the label and a gap
        // of half the text size when a label is set.
        int width = (int) (itemPaint.measureText("0") * (maxLength + 2) + (label == null ? 0 : itemPaint.measureText(label) + TEXT_SIZE / 2));
        // Five rows, e.g. 5 * 64 = 320 px before padding.
        int height = itemHeight() * VISIBLE_ITEMS;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    /**
     * Returns null for an empty adapter or a non-cyclic out-of-range index, which onDraw uses to
     * leave that row blank.
     */
    private String textAt(int index) {
        int count = itemsCount();
        if (count == 0) {
            return null;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return null;
            }
            index = ((index % count) + count) % count;
        }
        return adapter.getItem(index);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        itemPaint.setTextSize(TEXT_SIZE);
        valuePaint.setTextSize(TEXT_SIZE);
        int itemHeight = itemHeight();
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            String text = textAt(currentItem + i);
            if (text == null) {
                continue;
            }
            // Row i sits i rows from the centre, shifted by the drag offset. TEXT_SIZE/3 lowers
            // the baseline so the glyphs sit around the row's centre line.
            float y = centerY + i * itemHeight + scrollOffset + TEXT_SIZE / 3f;
            // Only the centre row uses the bold, darker value paint.
            canvas.drawText(text, centerX, y, i == 0 ? valuePaint : itemPaint);
        }
        if (label != null) {
            String current = textAt(currentItem);
            // The label starts a quarter text size right of the current item's right edge, found
            // from half its measured width since that text is centred.
            float x = centerX + (current == null ? 0 : valuePaint.measureText(current) / 2f) + TEXT_SIZE / 4f;
            // valuePaint is shared with the item rows, so its alignment is put back to CENTER
            // right after drawing the label.
            valuePaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(label, x, centerY + TEXT_SIZE / 3f, valuePaint);
            valuePaint.setTextAlign(Paint.Align.CENTER);
        }
        itemPaint.setStrokeWidth(2);
        // Two lines half a row above and below centre frame the selected row.
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, itemPaint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, itemPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items the touch is not consumed, so the wheel cannot be dragged.
        if (itemsCount() == 0) {
            return false;
        }
        int itemHeight = itemHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling) {
                    scrolling = true;
                    for (WheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                // Dragging down makes the offset positive, which moves toward earlier items.
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                // Example with 64 px rows: an offset of 40 passes 32, so currentItem goes back one
                // and the offset becomes -24. Non-cyclic wheels stop stepping at item 0.
                while (scrollOffset > itemHeight / 2f && (cyclic || currentItem > 0)) {
                    scrollOffset -= itemHeight;
                    setCurrentItem(currentItem - 1);
                }
                // The same step toward later items, stopping at the last item when not cyclic.
                while (scrollOffset < -itemHeight / 2f && (cyclic || currentItem < itemsCount() - 1)) {
                    scrollOffset += itemHeight;
                    setCurrentItem(currentItem + 1);
                }
                // At a non-cyclic end the loops stop, so the clamp keeps the rows from drifting
                // more than half a row.
                scrollOffset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, scrollOffset));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The wheel snaps straight to the current row; there is no settle animation.
                scrollOffset = 0;
                invalidate();
                if (scrolling) {
                    scrolling = false;
                    for (WheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // a tap above or below the centre moves one row that way
                    int rows = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                    // Example in a 320 px view with 64 px rows: a tap at y=250 gives round(90/64)
                    // = 1, so one row forward. A tap within 32 px of centre gives 0 and changes
                    // nothing. On a non-cyclic wheel an out-of-range target is ignored by
                    // setCurrentItem, but the finish callback still fires.
                    if (rows != 0) {
                        setCurrentItem(currentItem + rows);
                        for (WheelScrollListener listener : scrollingListeners) {
                            listener.onScrollingFinished(this);
                        }
                    }
                }
                return true;
        }
        // Other actions, such as extra pointer events, fall through to the default View handling.
        return super.onTouchEvent(event);
    }
}
