/*
 * Draws a floating call badge in a system overlay window that the user can drag and that docks to
 * the left or right screen edge. init builds the window parameters, paints and a 1.5x scaled icon
 * and reads the screen size. show and hide add or remove the view from the WindowManager, while
 * snapToEdge, updatePosition and touch handling move it by editing layoutParams and calling
 * updateViewLayout. Each show, hide and snap passes the window's x and y to
 * MoApplication.setStatusCodes. The direction field links placement to onDraw, which shapes the
 * background according to the docked edge.
 */
package com.zentaria.dallas_mo.linphone;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.zentaria.dallas_mo.MoApplication;
import com.zentaria.dallas_mo.R;

import app.common2.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class VoiceFloatingView extends View{

    /**
     * Window manager and overlay parameters; layoutParams.x and y are the window's top-left
     * position in pixels and are the only thing changed to move it.
     */
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    /**
     * Raw screen coordinates of the previous touch event, used to turn each ACTION_MOVE into a
     * dx/dy offset.
     */
    public int lastRawX;
    public int lastRawY;
    /**
     * True between a successful addView in show and the removeView in hide; guards against adding
     * or removing twice.
     */
    public boolean attached;
    /**
     * Size chosen in onMeasure and used for all drawing in onDraw.
     */
    public int viewWidth;
    public int viewHeight;
    /**
     * View-local coordinates of the finger on ACTION_UP, compared with downX/downY to tell a tap
     * from a drag.
     */
    public int releaseX;
    public int releaseY;

    /**
     * Fallback size in pixels, used by measureDimension when the measure spec does not force a
     * size.
     */
    public int defaultWidth;
    public int defaultHeight;
    public Direction direction = Direction.right;
    public Paint paint;


    //绘制文字等
    public Paint textPaint;



    //悬浮窗所在的方位：左、右或移动中
    public enum  Direction{
        left,right,move
    }

    //记录是否移动
    public boolean isMoved = false;

    //记录的屏幕方向
    public int orientation;

    public VoiceFloatingView(Context context) {
        super(context);
        // Must be set before init, because init passes this field to DensityUtils.spToPx.
        this.context = context;
        init();
    }

    public final void init(){
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // From Android O, third-party overlays must use TYPE_APPLICATION_OVERLAY; older releases
        // use TYPE_PHONE.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else{
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        // NOT_FOCUSABLE keeps key input with the window behind, and NOT_TOUCH_MODAL lets touches
        // outside the badge reach other windows.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        paint = new Paint();
        paint.setAntiAlias(true);

        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP);

        iconBitmap = ((BitmapDrawable) getResources().getDrawable(R.mipmap.call_icon3)).getBitmap();
        int h = iconBitmap.getHeight();
        int w = iconBitmap.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(1.5f, 1.5f); //长和宽放大缩小的比例
        scaledIconBitmap = Bitmap.createBitmap(iconBitmap, 0, 0, w, h, matrix, true);


        defaultHeight = 210;
        defaultWidth = 210;


        //初始化构建文本画笔
        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.parseColor("#55cd6b"));
        textPaint.setTextSize(DensityUtils.spToPx(context,12));
        // Caches orientation and screen size so show and snapToEdge can place the badge against
        // the right edge.
        updateScreenMetrics();
    }


    /**
     * While true, updatePosition ignores requests; set on touch down and cleared only when a
     * release lands where the press started.
     */
    public boolean isMoved(){
        return isMoved;
    }

    /**
     * 根据测量模式计算视图大小
     * @param defaultSize 默认大小
     * @param size 测量规格
     * @return 计算后的大小
     */
    public final int measureDimension(int defaultSize, int size){
        int mode = MeasureSpec.getMode(size);//获取[31-30]位的值
        int result = defaultSize;
        int dimension = MeasureSpec.getSize(size);//获取[29-0]位的值
        if(mode == MeasureSpec.EXACTLY){
            result = dimension;
        }else if(mode == MeasureSpec.AT_MOST){
            result = Math.min(result, dimension);
        }
        return result;
    }

    ///////////手机相关///////////////
    public int screenWidth;
    public int screenHeight;
    public Context context;
    public PorterDuffXfermode xfermode;
    /**
     * Called from init and again from onTouchEvent whenever the orientation differs from the
     * cached one, so width and height swap after rotation.
     */
    public final void updateScreenMetrics(){
        orientation = getResources().getConfiguration().orientation;//获得屏幕方向
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;//手机的宽度
        screenHeight = metrics.heightPixels;//手机的高度
    }


    public void show(){
        if(!attached){
            // An untouched (0, 0) position means first display: place it on the right, two thirds
            // down, e.g. x = 1080 - 210 = 870 and y = (1920/3)*2 = 1280.
            if(layoutParams.x==0 && layoutParams.y == 0 && direction == Direction.right){
                layoutParams.x = screenWidth - defaultWidth;//默认在右边
                layoutParams.y = (screenHeight/3)*2;
            }

            if(direction == Direction.move){
                snapToEdge(layoutParams.x,layoutParams.y);
            }
            //将视图添加到windowManager中
            windowManager.addView(this,layoutParams);
            attached = true;
            List<Integer> codes = new ArrayList<>();
            codes.add(layoutParams.x);
            codes.add(layoutParams.y);
            MoApplication.setStatusCodes(codes);
        }

    }

    /**
     * 隐藏窗体
     */
    public void hide(){
        if(attached){
            List<Integer> codes = new ArrayList<>();
            codes.add(layoutParams.x);
            codes.add(layoutParams.y);
            MoApplication.setStatusCodes(codes);
            windowManager.removeView(this);
            attached = false;
        }
    }

    public void updatePosition(int x,int y){
        // Programmatic moves apply only while shown and not being dragged; x is not stored
        // directly but passed to snapToEdge, which docks it.
        if(attached && !isMoved){
            layoutParams.y = y;
            snapToEdge(x,y);
            invalidate();
            windowManager.updateViewLayout(this,layoutParams);
        }
    }



    /**
     * Left of or at the screen middle docks to x = 0, otherwise to screenWidth minus the measured
     * width; e.g. screenWidth 1080 and x 600 (> 540) give x = 1080 - 210 = 870. Only x changes;
     * the stored y is the current layoutParams.y.
     */
    public final void snapToEdge(int currX,int y){
        if(currX > (screenWidth/2)){
            direction = Direction.right;
            layoutParams.x = screenWidth - getMeasuredWidth();
        }else{ //直接居左
            direction = Direction.left;
            layoutParams.x = 0;
        }
        List<Integer> codes = new ArrayList<>();
        codes.add(layoutParams.x);
        codes.add(layoutParams.y);
        MoApplication.setStatusCodes(codes);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clears the previous frame so the rounded corners stay transparent over the screen below.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        paint.setColor(Color.parseColor("#D9E1E1E1"));
        canvas.drawRoundRect(0, 0, viewWidth, viewHeight, 30, 30, paint);

        // The docked direction picks which half is redrawn with DST_ATOP over the gray background;
        // while moving, neither half is redrawn.
        switch (direction){
            case left:
                paint.setXfermode(xfermode);
                canvas.drawRoundRect(0, 0, viewWidth/2, viewHeight, 0, 0, paint);
                break;
            case move:
                break;
            default:
                paint.setXfermode(xfermode);
                canvas.drawRoundRect(viewWidth/2, 0, viewWidth, viewHeight, 0, 0, paint);
                break;
        }


        // Removes the xfermode so the white inner card, icon and later frames draw normally.
        paint.setXfermode(null);
        paint.setColor(Color.WHITE);
        // White card inset 20 px on every side, leaving a gray border.
        canvas.drawRoundRect(20, 20, viewWidth-20, viewHeight-20, 30, 30, paint);


        // Icon is centered horizontally and placed one third of the free height from the top; e.g.
        // view 210 and icon 90 put it at y = 40.
        canvas.drawBitmap(scaledIconBitmap, (viewWidth -scaledIconBitmap.getWidth())/2, (viewHeight -scaledIconBitmap.getHeight())/3,paint);

        // Text is centered on its measured width; its baseline is viewHeight minus two thirds of
        // the icon height, e.g. 210 - 60 = 150 for a 90 px icon.
        canvas.drawText(MoApplication.getToken(),(viewWidth -textPaint.measureText(MoApplication.getToken()))/2, viewHeight-(scaledIconBitmap.getHeight()/3)*2,textPaint);




    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = measureDimension(defaultWidth, widthMeasureSpec);
        viewHeight = measureDimension(defaultHeight, heightMeasureSpec);
        // Stores the chosen size in viewWidth/viewHeight as well, since onDraw reads those fields
        // rather than getWidth/getHeight.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * View-local coordinates of the press, compared on release to decide whether the gesture was a
     * tap.
     */
    public int downX;
    public int downY;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(windowManager == null){
            return super.onTouchEvent(event);
        }

        //屏幕方向发生变化时，重新获取宽高参数
        if(getResources().getConfiguration().orientation != orientation){
            updateScreenMetrics();
        }

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                // Marks a gesture in progress so updatePosition cannot move the window under the
                // finger.
                isMoved = true;
                lastRawX = (int) event.getRawX();
                lastRawY = (int) event.getRawY();
                downX = (int) event.getX();
                downY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:

                isMoved = true;
                int rawX = (int) event.getRawX();
                int rawY = (int) event.getRawY();

                // Uses raw screen coordinates because the view's own coordinates shift as the
                // window moves beneath the finger.
                int dx = rawX - lastRawX;
                int dy = rawY - lastRawY;

                lastRawX = rawX;
                lastRawY = rawY;

                //移动
                layoutParams.x += dx;
                int x = layoutParams.x;
                layoutParams.y += dy;
                int y = layoutParams.y;

                //左边界
                if(x < 0) layoutParams.x = 0;
                //上边界
                if(y < 0) layoutParams.y = 0;
                //切换为移动状态
                if(direction!=Direction.move){
                    direction = Direction.move;//改变方向
                    //重新绘制
                    invalidate();
                }
                windowManager.updateViewLayout(this, layoutParams);
                break;
            case MotionEvent.ACTION_UP:
                 releaseX = (int) event.getX();
                 releaseY = (int) event.getY();

                //防止view移动时误判为点击事件
                //设置一个一定的距离来判断移动与否 是比较好的方法
                if(Math.abs(downX-releaseX)<1 && Math.abs(downY-releaseY)<1){
                    isMoved = false;
                }else{
                    isMoved = true;
                }
                // Docks based on the finger's raw screen x, not the window's x, then redraws so
                // the background matches the new direction.
                snapToEdge((int) event.getRawX(), (int) event.getRawY());
                invalidate();
                windowManager.updateViewLayout(this, layoutParams);
                break;
        }
        return super.onTouchEvent(event);
    }

    public Bitmap iconBitmap ,scaledIconBitmap;

}
