/*
 * Shows a popup of tappable cells, five per row, each with an item's text and an optional bitmap,
 * joined to a small triangular arrow that points at a given anchor point, and reports the cell
 * under the finger when it lifts. The constructor attaches the view to the given parent and calls
 * layoutTip. layoutTip decides whether the grid opens below or above the anchor and keeps its
 * five-cell-wide box on screen. onDraw then runs drawBelow or drawAbove, which fill the arrow and
 * cell backgrounds and rebuild itemRects, and drawItems paints bitmaps and text into those same
 * rectangles. onTouchEvent hit-tests the last drawn itemRects, darkens the pressed cell through
 * pressedIndex, and on lift calls the listener and removes the view. The nested Builder gathers
 * the arguments and sets the listener after construction.
 */
package com.zentaria.dallas_core.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zentaria.dallas_core.R;

import app.chat.image.ImageItem2;
import app.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Geometry fields are in pixels and all are public and mutable. layoutTip derives direction,
 * arrowY, boxY and boxLeft from them and may move anchorX, so values changed after construction
 * are not laid out again unless layoutTip runs again.
 */
public class FunctionTipViewFor5 extends View {
    private static final int DIRECTION_BELOW = 1;//方向在中心点下面
    private static final int DIRECTION_ABOVE = 2;//方向在中心点上面
    /**
     * layoutTip assigns the literals 1 and 2, which match the constants. onDraw draws no tip for
     * any other value.
     */
    public int direction = DIRECTION_ABOVE;

    /**
     * Index i here matches index i in itemRects, which is how drawItems and the touch handler map
     * a cell back to its item.
     */
    public List<ImageItem2> items = new ArrayList<>();
    /**
     * Null unless set through the Builder or directly. While it is null, touches neither highlight
     * cells nor report clicks, but a finger lift still removes the view.
     */
    public OnTipItemClickListener listener;

    public int anchorX;//箭头所指的X坐标
    public int anchorY;//箭头所指的Y坐标
    public int itemWidth;
    public int itemHeight;

    /**
     * layoutTip also uses this as the clearance that keeps the arrow off the box's rounded ends.
     */
    public int radius = dp(6);//圆角半径
    public int margin = dp(5);//边界距离
    /**
     * The grid edge nearest the arrow: its top when drawing below, its bottom when drawing above,
     * so rows grow away from the anchor.
     */
    public int boxY;//框的Y坐标
    public int boxLeft;//框的左边X坐标
    public int arrowHalf = dp(6);//箭头底边半宽
    /**
     * The constructor's call to layoutTip always overwrites this dp(10) start value.
     */
    public int arrowY = dp(10);//箭头尖端的Y坐标
    /**
     * Stays 0 until setSeparateLineColor is called. Only drawBelow uses it, for the line to the
     * right of the first cell.
     */
    public int separatorColor;//分割线颜色

    public Paint paint;
    public Paint bgPaint;
    public Path path;
    /**
     * Hit boxes of the cells, cleared and rebuilt on every draw. Touch handling uses whatever the
     * last draw left, so before the first draw this list is empty.
     */
    public List<Rect> itemRects = new ArrayList<>();
    /**
     * -1 means no cell is pressed. Any other value darkens that cell and also the arrow.
     */
    public int pressedIndex = -1;

    /**
     * Creating the view already adds it to parent and positions it, so the caller gets a view that
     * is attached and laid out.
     */
    public FunctionTipViewFor5(Context context, ViewGroup parent, int cx, int cy, List<ImageItem2> items) {
        super(context);
        this.anchorX = cx;

        this.itemWidth = dp(60);
        this.itemHeight = dp(68);
        // The arrow aims at a point half a cell plus the margin above cy. At density 2, itemHeight
        // is 136 and margin is 10, so cy 600 becomes anchorY 522.
        this.anchorY = cy - this.itemHeight / 2 - margin;

        // Order matters: layoutTip reads itemWidth, itemHeight and the anchor set above, and the
        // paints must exist before any draw.
        initPaints();
        setTipItemList(items);
        addToGroup(parent);
        layoutTip();
    }

    /**
     * Private, but the nested Builder can still reach it and calls it in build. The public
     * listener field is the other way to set it.
     */
    private void setOnItemClickListener(final OnTipItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Called from the constructor. Adding the view again while it already has a parent throws, as
     * ViewGroup.addView requires a parentless child.
     */
    public final void addToGroup(ViewGroup parent) {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        parent.addView(this, layoutParams);
    }

    /**
     * Runs on a finger lift just before the listener's dismiss. It clears the hit boxes so no
     * later touch can match a cell, and zeroes the anchor. bgPaint.reset restores default Paint
     * settings, so the anti-alias flag set in initPaints is dropped.
     */
    public void reset() {
        itemRects.clear();
        path.reset();
        bgPaint.reset();
        anchorX = 0;
        anchorY = 0;
    }

    /**
     * Scales by screen density and adds 0.5 before the int cast, which rounds positive values to
     * the nearest pixel. At density 2.75, dp(6) is 16.5 + 0.5 = 17 and dp(60) is 165.
     */
    public final int dp(float n) {
        return (int) (n * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    public final void clearCanvas(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
    }

    /**
     * Each draw rebuilds itemRects from scratch in drawBelow or drawAbove, and both then call
     * drawItems.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        clearCanvas(canvas);
        switch (direction) {
            case DIRECTION_BELOW:
                drawBelow(canvas);
                break;
            case DIRECTION_ABOVE:
                drawAbove(canvas);
                break;
        }
    }

    /**
     * Draws an upward arrow and a grid hanging down from boxY, with items 0 to 4 on the first row
     * and later items on the second. The long x expression boxLeft + itemWidth*(n-1) -
     * itemWidth*(n-(i+1)) reduces to boxLeft + itemWidth*i. With (i+1-5) it reduces to boxLeft +
     * itemWidth*(i-5). At itemWidth 120 and n 7, item 6 sits at boxLeft + 120.
     */
    public final void drawBelow(Canvas canvas) {
        itemRects.clear();
        path.reset();
        // The arrow turns dark whenever any cell is pressed, not only the cell next to it.
        if (pressedIndex != -1) {
            bgPaint.setColor(Color.DKGRAY);
        } else {
            bgPaint.setColor(getContext().getResources().getColor(R.color.translate_item_bg));
        }
        // Filling the open path closes it into a triangle: the tip is at (anchorX, arrowY) and the
        // base, 2*arrowHalf wide, lies on boxY. Here boxY is below arrowY, so the arrow points up
        // at the anchor.
        path.moveTo(anchorX, arrowY);
        path.lineTo(anchorX - arrowHalf, boxY);
        path.lineTo(anchorX + arrowHalf, boxY);
        canvas.drawPath(path, bgPaint);

        // Below, nothing but the arrow is drawn when there are no items.
        if (items.size() >= 1) {
            for (int i = 0; i < items.size(); i++) {
                // paint is shared. Its colour is set here for the cell fill and set again inside
                // drawItems for the text and bitmap.
                if (pressedIndex == i) {
                    paint.setColor(Color.DKGRAY);
                } else {
                    paint.setColor(getContext().getResources().getColor(R.color.translate_item_bg));
                }
                // Only the grid's outer corners are rounded with quadTo. Cell 0 rounds its
                // top-left and cell 4 its top-right, and the first and last filled cells of the
                // second row round their bottom corners.
                if (i == 0) {
                    path.reset();
                    path.moveTo(boxLeft + itemWidth, boxY);
                    path.lineTo(boxLeft + radius, boxY);
                    path.quadTo(boxLeft, boxY, boxLeft, boxY + radius);
                    path.lineTo(boxLeft, boxY + itemHeight);
                    path.lineTo(boxLeft + itemWidth, boxY + itemHeight);
                    canvas.drawPath(path, paint);
                    // A separator in separatorColor is drawn only on the right edge of cell 0.
                    paint.setColor(separatorColor);
                    canvas.drawLine(boxLeft + itemWidth, boxY, boxLeft + itemWidth, boxY + itemHeight, paint);
                } else if (i == 1 | i == 2 | i == 3) {
                    // Middle top-row cells have no rounded corner, so each is a plain rect at
                    // column i.
                    canvas.drawRect(
                        boxLeft + itemWidth * (items.size() - 1) - itemWidth * (items.size() - (i + 1)),
                        boxY,
                        boxLeft + itemWidth * (items.size() - 1) - itemWidth * (items.size() - (i + 1))
                            + itemWidth,
                        boxY + itemHeight, paint);
                } else if (i == 4) {
                    path.reset();
                    path.moveTo(boxLeft + itemWidth * 4, boxY);
                    path.lineTo(boxLeft + itemWidth * 4 + itemWidth - radius, boxY);
                    path.quadTo(boxLeft + itemWidth * 4 + itemWidth, boxY,
                        boxLeft + itemWidth * 4 + itemWidth,
                        boxY + radius);
                    path.lineTo(boxLeft + itemWidth * 4 + itemWidth, boxY + itemHeight);
                    path.lineTo(boxLeft + itemWidth * 4, boxY + itemHeight);
                    canvas.drawPath(path, paint);
                } else if (i == items.size() - 1) {
                    // This branch is reached only for i of 5 or more, because indexes 0 to 4 are
                    // caught above, so it handles the last item on the second row. With fewer than
                    // ten items that row is short: after the last item, the loop below fills the
                    // remaining 10 - n cells with background. For n 7, item 6 sits at column 1 and
                    // fillers go to columns 2, 3 and the rounded 4.
                    if (items.size() < 10) {
                        if (i == 5) {
                            path.reset();
                            path.moveTo(boxLeft + itemWidth, boxY + itemHeight);
                            path.lineTo(boxLeft, boxY + itemHeight);
                            path.lineTo(boxLeft, boxY + itemHeight * 2 - radius);
                            path.quadTo(boxLeft, boxY + itemHeight * 2, boxLeft + radius,
                                boxY + itemHeight * 2);
                            path.lineTo(boxLeft + itemWidth, boxY + itemHeight * 2);
                            canvas.drawPath(path, paint);
                        } else {
                            // Not column 0, so the last item is a plain rect at column i-5.
                            canvas.drawRect(boxLeft + itemWidth * (items.size() - 1)
                                    - itemWidth * (items.size() - (i + 1 - 5)),
                                boxY + itemHeight,
                                boxLeft + itemWidth * (items.size() - 1) - itemWidth * (items.size() - (
                                    i + 1 - 5))
                                    + itemWidth,
                                boxY + itemHeight * 2, paint);
                        }
                        for (int j = 0; j < 10 - items.size(); j++) {
                            // The last item sits at column n-6, and filler j sits j+1 columns to
                            // its right. The final filler, j = 10-n-1, therefore always lands at
                            // column 4 and gets the rounded bottom-right corner.
                            if (j == 10 - items.size() - 1) {
                                path.reset();
                                path.moveTo(boxLeft + itemWidth * 4, boxY + itemHeight);
                                path.lineTo(boxLeft + itemWidth * 4 + itemWidth,
                                    boxY + itemHeight);
                                path.lineTo(boxLeft + itemWidth * 4 + itemWidth,
                                    boxY + itemHeight * 2 - radius);
                                path.quadTo(boxLeft + itemWidth * 4 + itemWidth,
                                    boxY + itemHeight * 2,
                                    boxLeft + itemWidth * 4 + itemWidth - radius, boxY + itemHeight * 2);
                                path.lineTo(boxLeft + itemWidth * 4, boxY + itemHeight * 2);
                                canvas.drawPath(path, paint);
                            } else {
                                canvas.drawRect(
                                    boxLeft + itemWidth * (items.size() - 1) - itemWidth * (items.size()
                                        - (i + 1 - 5)) + itemWidth * (j + 1),
                                    boxY + itemHeight,
                                    boxLeft + itemWidth * (items.size() - 1) - itemWidth * (items.size()
                                        - (i + 1 - 5))
                                        + itemWidth + itemWidth * (j + 1),
                                    boxY + itemHeight * 2, paint);
                            }
                        }
                    } else {
                        // With ten or more items, the last one is filled as the rounded
                        // bottom-right cell at column 4. For exactly ten items that is its own
                        // column, 9 - 5.
                        path.reset();
                        path.moveTo(boxLeft + itemWidth * 4, boxY + itemHeight);
                        path.lineTo(boxLeft + itemWidth * 4 + itemWidth, boxY + itemHeight);
                        path.lineTo(boxLeft + itemWidth * 4 + itemWidth,
                            boxY + itemHeight * 2 - radius);
                        path.quadTo(boxLeft + itemWidth * 4 + itemWidth, boxY + itemHeight * 2,
                            boxLeft + itemWidth * 4 + itemWidth - radius, boxY + itemHeight * 2);
                        path.lineTo(boxLeft + itemWidth * 4, boxY + itemHeight * 2);
                        canvas.drawPath(path, paint);
                    }

                } else if (i == 5) {
                    // Item 5 when it is not the last: the rounded bottom-left cell at column 0 of
                    // the second row.
                    path.reset();
                    path.moveTo(boxLeft + itemWidth, boxY + itemHeight);
                    path.lineTo(boxLeft, boxY + itemHeight);
                    path.lineTo(boxLeft, boxY + itemHeight * 2 - radius);
                    path.quadTo(boxLeft, boxY + itemHeight * 2, boxLeft + radius,
                        boxY + itemHeight * 2);
                    path.lineTo(boxLeft + itemWidth, boxY + itemHeight * 2);
                    canvas.drawPath(path, paint);
                } else {
                    // Inner second-row cells: a plain rect at column i-5.
                    canvas.drawRect(
                        boxLeft + itemWidth * (items.size() - 1) - itemWidth * (items.size() - (i + 1 - 5)),
                        boxY + itemHeight,
                        boxLeft + itemWidth * (items.size() - 1) - itemWidth * (items.size() - (i + 1 - 5))
                            + itemWidth,
                        boxY + itemHeight * 2, paint);
                }

                // Hit boxes use the same columns as the fills, in rows of itemHeight starting at
                // boxY and going down.
                if (i < 5) {
                    itemRects.add(new Rect(
                        boxLeft + itemWidth * (items.size() - 1) - itemWidth * (items.size() - (i + 1)),
                        boxY,
                        boxLeft + itemWidth * (items.size() - 1) - itemWidth * (items.size() - (i + 1))
                            + itemWidth,
                        boxY + itemHeight));
                } else {
                    itemRects.add(new Rect(
                        boxLeft + itemWidth * (items.size() - 1) - itemWidth * (items.size() - (i + 1 - 5)),
                        boxY + itemHeight,
                        boxLeft + itemWidth * (items.size() - 1) - itemWidth * (items.size() - (i + 1 - 5))
                            + itemWidth,
                        boxY + itemHeight * 2));
                }
            }
        }
        drawItems(canvas);
    }

    /**
     * Mirror of drawBelow for a tip above the anchor. boxY is the grid's bottom edge: the top row
     * spans boxY - 2*itemHeight to boxY - itemHeight, and the second row spans boxY - itemHeight
     * to boxY. The arrow tip at arrowY lies below boxY, so it points down. The column formulas
     * reduce exactly as in drawBelow.
     */
    public final void drawAbove(Canvas canvas) {
        itemRects.clear();
        path.reset();
        //画箭头
        if (pressedIndex != -1) {
            bgPaint.setColor(Color.DKGRAY);
        } else {
            bgPaint.setColor(getContext().getResources().getColor(R.color.translate_item_bg));
        }
        path.moveTo(anchorX, arrowY);
        path.lineTo(anchorX - arrowHalf, boxY);
        path.lineTo(anchorX + arrowHalf, boxY);
        canvas.drawPath(path, bgPaint);

        // With fewer than two items, a single cell one itemHeight tall is drawn directly above
        // boxY, rounded on all four corners, and one hit box is recorded for it.
        if (items.size() < 2) {
            if (pressedIndex == 0) {
                paint.setColor(Color.DKGRAY);
            } else {
                paint.setColor(getContext().getResources().getColor(R.color.translate_item_bg));
            }
            path.reset();
            path.moveTo(boxLeft + itemWidth, boxY - itemHeight);
            path.lineTo(boxLeft + radius, boxY - itemHeight);
            path.quadTo(boxLeft, boxY - itemHeight, boxLeft, boxY - itemHeight + radius);
            path.lineTo(boxLeft, boxY - radius);
            path.quadTo(boxLeft, boxY, boxLeft + radius, boxY);
            path.lineTo(boxLeft + itemWidth - radius, boxY);
            path.quadTo(boxLeft + itemWidth, boxY, boxLeft + itemWidth, boxY - radius);
            path.lineTo(boxLeft + itemWidth, boxY - itemHeight + radius);
            path.quadTo(boxLeft + itemWidth, boxY - itemHeight,
                boxLeft + itemWidth - radius, boxY - itemHeight);
            canvas.drawPath(path, paint);
            paint.setColor(separatorColor);
            itemRects.add(new Rect(boxLeft, boxY - itemHeight, boxLeft + itemWidth, boxY));
        } else {
            // From two items on, cells are placed by the same column rules as drawBelow, with the
            // rounded corners swapped top for bottom.
            for (int i = 0; i < items.size(); i++) {
                if (pressedIndex == i) {
                    paint.setColor(Color.DKGRAY);
                } else {
                    paint.setColor(getContext().getResources().getColor(R.color.translate_item_bg));
                }
                //上排第一个
                if (i == 0) {
                    path.reset();
                    path.moveTo(boxLeft + itemWidth, boxY - itemHeight * 2);
                    path.lineTo(boxLeft + radius, boxY - itemHeight * 2);
                    path.quadTo(boxLeft, boxY - itemHeight * 2,
                        boxLeft, boxY - itemHeight * 2 + radius);
                    path.lineTo(boxLeft, boxY - itemHeight);
                    path.lineTo(boxLeft + itemWidth, boxY - itemHeight);
                    canvas.drawPath(path, paint);
                } else if (i == 1 | i == 2 | i == 3) {
                    canvas.drawRect(
                        boxLeft + itemWidth * (items.size() - 1) - itemWidth * (items.size() - (i + 1)),
                        boxY - itemHeight * 2,
                        boxLeft + itemWidth * (items.size() - 1) - itemWidth * (items.size() - (i + 1))
                            + itemWidth,
                        boxY - itemHeight, paint);
                } else if (i == 4) {
                    path.reset();
                    path.moveTo(boxLeft + itemWidth * 4, boxY - itemHeight * 2);
                    path.lineTo(boxLeft + itemWidth * 4 + itemWidth - radius, boxY - itemHeight * 2);
                    path.quadTo(boxLeft + itemWidth * 4 + itemWidth, boxY - itemHeight * 2,
                        boxLeft + itemWidth * 4 + itemWidth,
                        boxY - itemHeight * 2 + radius);
                    path.lineTo(boxLeft + itemWidth * 4 + itemWidth, boxY - itemHeight);
                    path.lineTo(boxLeft + itemWidth * 4, boxY - itemHeight);
                    canvas.drawPath(path, paint);
                } else if (i == items.size() - 1) {
                    // As in drawBelow, a short second row is padded with 10 - n background cells,
                    // the last rounded at column 4.
                    if (items.size() < 10) {
                        if (i == 5) {
                            path.reset();
                            path.moveTo(boxLeft + itemWidth, boxY - itemHeight);
                            path.lineTo(boxLeft, boxY - itemHeight);
                            path.lineTo(boxLeft, boxY - radius);
                            path.quadTo(boxLeft, boxY, boxLeft + radius, boxY);
                            path.lineTo(boxLeft + itemWidth, boxY);
                            canvas.drawPath(path, paint);
                        } else {
                            canvas.drawRect(
                                boxLeft + itemWidth * (items.size() - 1) - itemWidth * (items.size() - (
                                    i + 1 - 5)),
                                boxY - itemHeight,
                                boxLeft + itemWidth * (items.size() - 1) - itemWidth * (items.size() - (
                                    i + 1 - 5))
                                    + itemWidth,
                                boxY, paint);
                        }
                        for (int j = 0; j < 10 - items.size(); j++) {
                            if (j == 10 - items.size() - 1) {
                                path.reset();
                                path.moveTo(boxLeft + itemWidth * 4, boxY - itemHeight);
                                path.lineTo(boxLeft + itemWidth * 4 + itemWidth,
                                    boxY - itemHeight);
                                path.lineTo(boxLeft + itemWidth * 4 + itemWidth, boxY - radius);
                                path.quadTo(boxLeft + itemWidth * 4 + itemWidth, boxY,
                                    boxLeft + itemWidth * 4 + itemWidth - radius,
                                    boxY);
                                path.lineTo(boxLeft + itemWidth * 4, boxY);
                                canvas.drawPath(path, paint);
                            } else {
                                canvas.drawRect(
                                    boxLeft + itemWidth * (items.size() - 1) - itemWidth * (
                                        items.size() - (i + 1 - 5)) + itemWidth * (j + 1),
                                    boxY - itemHeight,
                                    boxLeft + itemWidth * (items.size() - 1) - itemWidth * (
                                        items.size() - (i + 1 - 5))
                                        + itemWidth + itemWidth * (j + 1),
                                    boxY, paint);
                            }
                        }
                    } else {
                        path.reset();
                        path.moveTo(boxLeft + itemWidth * 4, boxY - itemHeight);
                        path.lineTo(boxLeft + itemWidth * 4 + itemWidth, boxY - itemHeight);
                        path.lineTo(boxLeft + itemWidth * 4 + itemWidth, boxY - radius);
                        path.quadTo(boxLeft + itemWidth * 4 + itemWidth, boxY,
                            boxLeft + itemWidth * 4 + itemWidth - radius, boxY);
                        path.lineTo(boxLeft + itemWidth * 4, boxY);
                        canvas.drawPath(path, paint);
                    }

                } else if (i == 5) {
                    path.reset();
                    path.moveTo(boxLeft + itemWidth, boxY - itemHeight);
                    path.lineTo(boxLeft, boxY - itemHeight);
                    path.lineTo(boxLeft, boxY - radius);
                    path.quadTo(boxLeft, boxY, boxLeft + radius, boxY);
                    path.lineTo(boxLeft + itemWidth, boxY);
                    canvas.drawPath(path, paint);
                } else {
                    canvas.drawRect(
                        boxLeft + itemWidth * (items.size() - 1) - itemWidth * (items.size() - (i + 1 - 5)),
                        boxY - itemHeight,
                        boxLeft + itemWidth * (items.size() - 1) - itemWidth * (items.size() - (i + 1 - 5))
                            + itemWidth,
                        boxY, paint);
                }

                if (i < 5) {
                    itemRects.add(new Rect(
                        boxLeft + itemWidth * (items.size() - 1) - itemWidth * (items.size() - (i + 1)),
                        boxY - itemHeight * 2,
                        boxLeft + itemWidth * (items.size() - 1) - itemWidth * (items.size() - (i + 1))
                            + itemWidth,
                        boxY - itemHeight));
                } else {
                    itemRects.add(new Rect(
                        boxLeft + itemWidth * (items.size() - 1) - itemWidth * (items.size() - (i + 1 - 5)),
                        boxY - itemHeight,
                        boxLeft + itemWidth * (items.size() - 1) - itemWidth * (items.size() - (i + 1 - 5))
                            + itemWidth,
                        boxY));
                }
            }
        }
        drawItems(canvas);
    }

    /**
     * Maps the stored language setting to a label that drawItems uses to pick bitmap offsets. For
     * FollowSystem it joins the locale's language and country codes, so zh and CN give zhCN, and
     * any unlisted locale falls back to Simplified. An unlisted explicit setting returns an empty
     * string, which drawItems treats like the non-Chinese labels.
     */
    private String getLanguage() {
        String area;
        if (TextUtils.equals(AppPrefs.getLanguageType(), "FollowSystem")) {
            area = getContext().getResources().getConfiguration().locale.getLanguage()
                + getContext().getResources().getConfiguration().locale.getCountry();
            if (TextUtils.equals(area, "zhCN")) {
                return "Simplified";
            } else if (TextUtils.equals(area, "zhTW")) {
                return "Traditional";
            } else if (TextUtils.equals(area, "enUS")) {
                return "English";
            }
            return "Simplified";
        } else {
            if (TextUtils.equals(AppPrefs.getLanguageType(), "SimplifiedChinese")) {
                return "Simplified";
            } else if (TextUtils.equals(AppPrefs.getLanguageType(),
                "TraditionalChinese")) {
                return "Traditional";
            } else if (TextUtils.equals(AppPrefs.getLanguageType(), "English")) {
                return "English";
            } else if (TextUtils.equals(AppPrefs.getLanguageType(), "Brazil")) {
                return "Portuguese";
            } else if (TextUtils.equals(AppPrefs.getLanguageType(), "India")) {
                return "Tamil";
            }
        }
        return "";
    }

    /**
     * ascent is negative, so this is bottom - descent + |ascent|. With ascent -22, descent 6 and
     * bottom 7 it gives 23. It is used only to nudge bitmap and text positions vertically.
     */
    public final float textHeight(Paint p) {
        Paint.FontMetrics fm = p.getFontMetrics();
        return fm.bottom - fm.descent - fm.ascent;
    }

    public final float textWidth(String str, Paint p) {
        return p.measureText(str);
    }

    /**
     * For each recorded cell, the int from the item's getPosition() is used as the paint colour
     * for its bitmap and text. Text is centred: x = left + itemWidth/2 - width/2, so left 240,
     * itemWidth 120 and text width 40 give 280. The text baseline sits itemHeight/4 - textHeight/4
     * above the cell's bottom, which is 34 - 6 = 28 px at itemHeight 136 and textHeight 24.
     */
    public final void drawItems(Canvas canvas) {
        // This loops over itemRects, not items, so an item without a rect is never drawn. In
        // drawBelow with no items nothing is drawn.
        for (int i = 0; i < itemRects.size(); i++) {
            ImageItem2 itemsi = items.get(i);
            paint.setColor(itemsi.getPosition());
            if (direction == DIRECTION_ABOVE) {
                // The bitmap's x starts at the centred text's left edge plus a raw pixel offset
                // chosen by text length, and the offset is not scaled by dp. In every branch its y
                // works out to the cell's top plus textHeight/2 + 15.
                if (itemsi.getScaledBitmap() != null) {
                    // Chinese labels use exact lengths 5, 4 and 3 for offsets 37, 27 and 17, and
                    // no offset otherwise. Other labels use length bands of 9 and up, 7 and up,
                    // and 5 and up for 42, 30 and 17, and 7 below five; a nine-letter word like
                    // Translate gets +42.
                    if (TextUtils.equals(getLanguage(), "Simplified") || TextUtils.equals(
                        getLanguage(), "Traditional")) {
                        if (itemsi.getText().length() == 5) {
                            canvas.drawBitmap(itemsi.getScaledBitmap(),
                                itemRects.get(i).left + itemWidth / 2
                                    - textWidth(itemsi.getText(), paint) / 2 + 37,
                                itemRects.get(i).bottom - itemHeight + textHeight(paint) / 2 + 15, paint);
                        } else if (itemsi.getText().length() == 4) {
                            canvas.drawBitmap(itemsi.getScaledBitmap(),
                                itemRects.get(i).left + itemWidth / 2
                                    - textWidth(itemsi.getText(), paint) / 2 + 27,
                                itemRects.get(i).bottom - itemHeight + textHeight(paint) / 2 + 15, paint);
                        } else if (itemsi.getText().length() == 3) {
                            canvas.drawBitmap(itemsi.getScaledBitmap(),
                                itemRects.get(i).left + itemWidth / 2
                                    - textWidth(itemsi.getText(), paint) / 2 + 17,
                                itemRects.get(i).bottom - itemHeight + textHeight(paint) / 2 + 15, paint);
                        } else {
                            // Here boxY - itemHeight*2 and boxY - itemHeight are the tops of the
                            // first and second rows, the same value the branches above reach
                            // through the rect's bottom.
                            if (i < 5) {
                                canvas.drawBitmap(itemsi.getScaledBitmap(),
                                    itemRects.get(i).left + itemWidth / 2 - textWidth(itemsi.getText(),
                                        paint) / 2,
                                    boxY - itemHeight * 2 + textHeight(paint) / 2 + 15, paint);
                            } else {
                                canvas.drawBitmap(itemsi.getScaledBitmap(),
                                    itemRects.get(i).left + itemWidth / 2 - textWidth(itemsi.getText(),
                                        paint) / 2,
                                    boxY - itemHeight + textHeight(paint) / 2 + 15, paint);
                            }
                        }
                    } else {
                        if (itemsi.getText().length() >= 9) {
                            if (i < 5) {
                                canvas.drawBitmap(itemsi.getScaledBitmap(),
                                    itemRects.get(i).left + itemWidth / 2
                                        - textWidth(itemsi.getText(), paint) / 2 + 42,
                                    boxY - itemHeight * 2 + textHeight(paint) / 2 + 15, paint);
                            } else {
                                canvas.drawBitmap(itemsi.getScaledBitmap(),
                                    itemRects.get(i).left + itemWidth / 2
                                        - textWidth(itemsi.getText(), paint) / 2 + 42,
                                    boxY - itemHeight + textHeight(paint) / 2 + 15, paint);
                            }
                        } else if (itemsi.getText().length() >= 7) {
                            if (i < 5) {
                                canvas.drawBitmap(itemsi.getScaledBitmap(),
                                    itemRects.get(i).left + itemWidth / 2
                                        - textWidth(itemsi.getText(), paint) / 2 + 30,
                                    boxY - itemHeight * 2 + textHeight(paint) / 2 + 15, paint);
                            } else {
                                canvas.drawBitmap(itemsi.getScaledBitmap(),
                                    itemRects.get(i).left + itemWidth / 2
                                        - textWidth(itemsi.getText(), paint) / 2 + 30,
                                    boxY - itemHeight + textHeight(paint) / 2 + 15, paint);
                            }
                        } else if (itemsi.getText().length() >= 5) {
                            if (i < 5) {
                                canvas.drawBitmap(itemsi.getScaledBitmap(),
                                    itemRects.get(i).left + itemWidth / 2
                                        - textWidth(itemsi.getText(), paint) / 2 + 17,
                                    boxY - itemHeight * 2 + textHeight(paint) / 2 + 15, paint);
                            } else {
                                canvas.drawBitmap(itemsi.getScaledBitmap(),
                                    itemRects.get(i).left + itemWidth / 2
                                        - textWidth(itemsi.getText(), paint) / 2 + 17,
                                    boxY - itemHeight + textHeight(paint) / 2 + 15, paint);
                            }
                        } else {
                            if (i < 5) {
                                canvas.drawBitmap(itemsi.getScaledBitmap(),
                                    itemRects.get(i).left + itemWidth / 2
                                        - textWidth(itemsi.getText(), paint) / 2 + 7,
                                    boxY - itemHeight * 2 + textHeight(paint) / 2 + 15, paint);
                            } else {
                                canvas.drawBitmap(itemsi.getScaledBitmap(),
                                    itemRects.get(i).left + itemWidth / 2
                                        - textWidth(itemsi.getText(), paint) / 2 + 7,
                                    boxY - itemHeight + textHeight(paint) / 2 + 15, paint);
                            }

                        }
                    }

                }
                // Row 0 subtracts a further itemHeight because boxY is the second row's bottom in
                // this direction. Both rows' text lands at the same height within its own cell.
                if (i < 5) {
                    canvas.drawText(itemsi.getText(),
                        itemRects.get(i).left + itemWidth / 2 - textWidth(itemsi.getText(), paint) / 2,
                        boxY - itemHeight / 4 + textHeight(paint) / 4
                            - itemHeight, paint);
                } else {
                    canvas.drawText(itemsi.getText(),
                        itemRects.get(i).left + itemWidth / 2 - textWidth(itemsi.getText(), paint) / 2,
                        boxY - itemHeight / 4 + textHeight(paint) / 4, paint);
                }
            } else if (direction == DIRECTION_BELOW) {
                // Below the anchor, every position comes from the cell's own rect, so rows need no
                // separate cases.
                if (itemsi.getScaledBitmap() != null) {
                    if (TextUtils.equals(getLanguage(), "Simplified") || TextUtils.equals(
                        getLanguage(), "Traditional")) {
                        if (itemsi.getText().length() == 5) {
                            canvas.drawBitmap(itemsi.getScaledBitmap(),
                                itemRects.get(i).left + itemWidth / 2
                                    - textWidth(itemsi.getText(), paint) / 2 + 37,
                                itemRects.get(i).bottom - itemHeight + textHeight(paint) / 2 + 15,
                                paint);
                        } else if (itemsi.getText().length() == 4) {
                            canvas.drawBitmap(itemsi.getScaledBitmap(),
                                itemRects.get(i).left + itemWidth / 2
                                    - textWidth(itemsi.getText(), paint) / 2 + 27,
                                itemRects.get(i).bottom - itemHeight + textHeight(paint) / 2 + 15,
                                paint);
                        } else if (itemsi.getText().length() == 3) {
                            canvas.drawBitmap(itemsi.getScaledBitmap(),
                                itemRects.get(i).left + itemWidth / 2
                                    - textWidth(itemsi.getText(), paint) / 2 + 17,
                                itemRects.get(i).bottom - itemHeight + textHeight(paint) / 2 + 15,
                                paint);
                        } else {
                            canvas.drawBitmap(itemsi.getScaledBitmap(),
                                itemRects.get(i).left + itemWidth / 2 - textWidth(itemsi.getText(),
                                    paint) / 2,
                                itemRects.get(i).bottom - itemHeight + textHeight(paint) / 2 + 15,
                                paint);
                        }
                    } else {
                        if (itemsi.getText().length() >= 9) {
                            canvas.drawBitmap(itemsi.getScaledBitmap(),
                                itemRects.get(i).left + itemWidth / 2
                                    - textWidth(itemsi.getText(), paint) / 2 + 42,
                                itemRects.get(i).bottom - itemHeight + textHeight(paint) / 2 + 15,
                                paint);
                        } else if (itemsi.getText().length() >= 7) {
                            canvas.drawBitmap(itemsi.getScaledBitmap(),
                                itemRects.get(i).left + itemWidth / 2
                                    - textWidth(itemsi.getText(), paint) / 2 + 30,
                                itemRects.get(i).bottom - itemHeight + textHeight(paint) / 2 + 15,
                                paint);

                        } else if (itemsi.getText().length() >= 5) {
                            canvas.drawBitmap(itemsi.getScaledBitmap(),
                                itemRects.get(i).left + itemWidth / 2
                                    - textWidth(itemsi.getText(), paint) / 2 + 17,
                                itemRects.get(i).bottom - itemHeight + textHeight(paint) / 2 + 15,
                                paint);
                        } else {
                            canvas.drawBitmap(itemsi.getScaledBitmap(),
                                itemRects.get(i).left + itemWidth / 2
                                    - textWidth(itemsi.getText(), paint) / 2 + 7,
                                itemRects.get(i).bottom - itemHeight + textHeight(paint) / 2 + 15,
                                paint);
                        }
                    }

                }
                canvas.drawText(itemsi.getText(),
                    itemRects.get(i).left + itemWidth / 2 - textWidth(itemsi.getText(), paint) / 2,
                    itemRects.get(i).bottom - itemHeight / 4 + textHeight(paint) / 4,
                    paint);
            }
        }
    }

    /**
     * paint gets no colour here because each draw sets one per cell, and each draw also replaces
     * bgPaint's DKGRAY. Text size uses sp(12), so it follows the user's font scale.
     */
    public final void initPaints() {
        path = new Path();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(sp(12));

        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setStyle(Paint.Style.FILL);
        bgPaint.setColor(Color.DKGRAY);
    }

    //调整箭头位置
    public final void layoutTip() {
        // Measures against the display width, and runs once from the constructor after the anchor
        // and cell sizes are known.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        //判断箭头位置，设置坐标
        if (anchorY / 2 < itemHeight * 2) {
            // The tip opens below when anchorY/2, in integer division, is under two cell heights.
            // At itemHeight 136, anchorY 543 gives 271 < 272 and opens below, while 544 gives 272
            // and opens above. The arrow tip sits dp(6) past the anchor and the box edge another
            // dp(7) past the tip.
            direction = 1;
            arrowY = anchorY + dp(6);
            boxY = arrowY + dp(7);
        } else {
            direction = 2;
            arrowY = anchorY - dp(6);
            boxY = arrowY - dp(7);
        }

        // A five-cell box is centred on the anchor whatever the item count. If it would start left
        // of 0 it is pinned at margin. If it would pass the screen width, its left becomes
        // screenWidth - margin - 5*itemWidth: for screen 1080, itemWidth 120 and anchorX 1000, 700
        // + 600 overflows, so boxLeft becomes 470.
        boxLeft = anchorX - itemWidth * 5 / 2;
        if (boxLeft < 0) {
            boxLeft = margin;
            // If the anchor now falls within radius of the pinned left edge, the arrow moves to
            // boxLeft + 2*radius, so it may no longer point exactly at the given X.
            if (anchorX - radius <= boxLeft) {
                anchorX = boxLeft + radius * 2;
            }
        } else if (boxLeft + itemWidth * 5 > screenWidth) {
            boxLeft = boxLeft - (itemWidth * 5 + boxLeft - screenWidth + margin);
            // The same clearance at the right end moves the arrow to 2*radius inside the box's
            // right edge.
            if (anchorX + radius >= boxLeft + itemWidth * 5) {
                anchorX = boxLeft + itemWidth * 5 - radius * 2;
            }
        }
    }

    /**
     * Unlike Rect.contains, which leaves out the right and bottom edges, this counts all four
     * edges as inside. A point on the line between two neighbouring cells therefore matches both.
     */
    public final boolean contains(PointF touchPoint, Rect rect) {
        if (touchPoint.x < rect.left) {
            return false;
        }
        if (touchPoint.x > rect.right) {
            return false;
        }
        if (touchPoint.y < rect.top) {
            return false;
        }
        if (touchPoint.y > rect.bottom) {
            return false;
        }
        return true;
    }

    /**
     * Does nothing once the view has no parent.
     */
    public final void removeFromParent() {
        ViewGroup g = ((ViewGroup) getParent());
        if (g != null) {
            g.removeView(this);
        }
    }

    /**
     * Like dp, but uses scaledDensity, which also carries the user's font size setting.
     */
    public final int sp(float n) {
        return (int) (n * getContext().getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * Returning true for every action keeps the whole gesture on this view, so the ACTION_UP after
     * a DOWN arrives here. Other actions are consumed with no state change.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // There is no break, so on an edge shared by two cells the later index ends up
                // pressed. Only that cell's area is invalidated, but onDraw still rebuilds every
                // rect and runs the full draw logic.
                for (int i = 0; i < itemRects.size(); i++) {
                    if (listener != null && contains(new PointF(event.getX(), event.getY()),
                        itemRects.get(i))) {
                        pressedIndex = i;
                        postInvalidate(itemRects.get(i).left, itemRects.get(i).top,
                            itemRects.get(i).right, itemRects.get(i).bottom);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Reports the first cell containing the lift point, with its text and index. The
                // pressed highlight is cleared only when a cell matches.
                for (int i = 0; i < itemRects.size(); i++) {
                    if (listener != null && contains(new PointF(event.getX(), event.getY()),
                        itemRects.get(i))) {
                        listener.onItemClick(items.get(i).getText(), i);
                        pressedIndex = -1;
                        break;
                    }
                }
                // Any lift ends the tip, on a cell or not. With a listener set, the hit boxes are
                // cleared and dismiss is called, and then the view detaches itself.
                if (listener != null) {
                    reset();
                    listener.dismiss();
                }
                removeFromParent();
                break;
        }
        //事件不下放
        return true;
    }

    /**
     * Only drawBelow reads this, at draw time.
     */
    public void setSeparateLineColor(int separatorColor) {
        this.separatorColor = separatorColor;
    }

    /**
     * Refills the list with the caller's own item objects, not copies. Null or empty text is
     * replaced by an empty string through setText on those same objects.
     */
    public void setTipItemList(List<ImageItem2> items) {
        this.items.clear();
        for (ImageItem2 item : items) {
            if (!TextUtils.isEmpty(item.getText())) {
                item.setText(item.getText());
            } else {
                item.setText("");
            }
            this.items.add(item);
        }
    }

    /**
     * onItemClick receives the tapped cell's text and its list index. dismiss follows on every
     * finger lift while a listener is set, after any onItemClick.
     */
    public interface OnTipItemClickListener {

        void onItemClick(String kanaWord, int position);

        void dismiss();
    }

    /**
     * build constructs the view, which already adds it to group and lays it out, and only then
     * attaches the listener, so setListener must be called before build to take effect. anchorY
     * here is the raw point; the view raises it by half a cell plus the margin.
     */
    public static class Builder {

        public Context context;
        public ViewGroup group;
        public int anchorX;
        public int anchorY;
        public List<ImageItem2> items = new ArrayList<>();
        public OnTipItemClickListener listener;

        public Builder(Context context, ViewGroup group, int anchorX, int anchorY) {
            this.context = context;
            this.group = group;
            this.anchorX = anchorX;
            this.anchorY = anchorY;
        }

        /**
         * Appends, so repeated calls add to the builder's own list rather than replacing it.
         */
        public Builder addItems(List<ImageItem2> items) {
            this.items.addAll(items);
            return this;
        }

        public FunctionTipViewFor5 build() {
            FunctionTipViewFor5 view = new FunctionTipViewFor5(context, group, anchorX, anchorY, items);
            view.setOnItemClickListener(listener);

            return view;
        }

        public FunctionTipViewFor5.Builder setListener(OnTipItemClickListener listener) {
            this.listener = listener;
            return this;
        }
    }
}
