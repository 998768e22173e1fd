/*
 * Draws a repeating, rotated, two-line text watermark across the view: a fixed notice line, then
 * the employee number and a yyyyMMddHHmmss timestamp. Each constructor builds the text, and
 * refreshTime rebuilds it and asks for a redraw. onDraw measures the widest line, then tiles
 * StaticLayout copies over a square large enough to cover the view after rotation. Nothing but the
 * text is painted.
 */
package com.zentaria.dallas_mo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import androidx.annotation.Nullable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.zentaria.dallas_core.database.msgdatabase.util.DateUtil;
import com.zentaria.dallas_core.util.AppUtil;
import com.zentaria.dallas_core.util.storage.DallasPreference;
import com.zentaria.dallas_mo.R;

public class WaterMarkRotate extends View{

    /**
     * Holds the timestamp from construction time until refreshTime rebuilds it.
     */
    private  String  gText = "";
    private Context context;

    /**
     * Passed straight to setTextSize, which takes pixels, so the text does not scale with screen
     * density.
     */
    private int textSize=24;//文字大小
    private int inter=27;//行与行之间的间隙
    private TextPaint paint;
    private int sideLength=0;//正方形边长


    public WaterMarkRotate(Context context) {
        super(context);
        gText = "机密文件 禁止外传\n"+DallasPreference.getEmpNo()+" "+ DateUtil.getCurrentTime("yyyyMMddHHmmss");
        this.context = context;
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
    }

    public WaterMarkRotate(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        gText = "机密文件 禁止外传\n"+DallasPreference.getEmpNo()+" "+ DateUtil.getCurrentTime("yyyyMMddHHmmss");
        this.context = context;
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
    }

    public WaterMarkRotate(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gText = "机密文件 禁止外传\n"+DallasPreference.getEmpNo()+" "+ DateUtil.getCurrentTime("yyyyMMddHHmmss");
        this.context = context;
        paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //确保绘制的水印够充满屏幕，且向下滚动时能持续充满，计算使布局成为正方形
        if(getWidth()>getHeight()){
            // The side is the longer view edge times √2, the diagonal of a square of that size;
            // e.g. 1080 wide by 720 high gives sqrt(1080·1080·2) ≈ 1527.
            sideLength= (int) Math.sqrt(getWidth()*getWidth()*2);
        }else {
            sideLength=(int) Math.sqrt(getHeight()*getHeight()*2);
        }
        // The canvas is turned -20 degrees about the top-left corner, shifted left by a third of
        // the side, then scaled 1.5x about the square's centre, so the tiled text also reaches the
        // corners.
        canvas.rotate(-20);
        canvas.translate(-sideLength / 3.0f, 0);
        canvas.scale(1.5f, 1.5f, sideLength / 2.0f, sideLength / 2.0f);

        Rect rect=new Rect();
        paint.setTextSize(textSize);//字体大小
        // This whole-string measurement is used only when the text has no line break; the two-line
        // branch measures each line on its own.
        paint.getTextBounds(gText, 0, gText.length(), rect);//返回包围整个字符串的最小的一个Rect区域
        int strwid,str1l,str2l;
        int strhei;
        if(gText.contains("\n")){
            String firstLine=gText.substring(0,gText.indexOf("\n"));
            paint.getTextBounds(firstLine, 0, firstLine.length(), rect);
            str1l=rect.width();
            String secondLine=gText.substring(gText.indexOf("\n")+1);
            paint.getTextBounds(secondLine, 0, secondLine.length(), rect);
            str2l=rect.width();
            strwid=Math.max(str1l, str2l);
        }else {
            strwid=rect.width();
        }
        // The height comes from whatever rect was measured last, which is the second line alone in
        // the two-line case, plus 5 px.
        strhei=rect.height()+5;
        canvas.drawColor(Color.TRANSPARENT);//透明色背景

        int textColor = context.getResources().getColor(R.color.water_mark_light);//水印浅色
        paint.setColor(textColor);//字体颜色
        paint.setDither(true);//抖动
        paint.setFilterBitmap(true);//位图滤波
        paint.setTypeface(Typeface.DEFAULT);
        // The horizontal step is the widest line + inter + 20 dp, and the vertical step is inter +
        // line height + 20 dp; e.g. width 200 with 20 dp = 60 px at 3x density gives 287 px. Both
        // loops run from 0 to sideLength inclusive.
        for(int i=0;i<=sideLength;i+=(strwid+ inter + AppUtil.dip2px(context, 20))){
            for(int j=0;j<=sideLength;j+=( inter + strhei  +AppUtil.dip2px(context, 20))){
                //使用StaticLayout绘制多行文本
                StaticLayout layout = new StaticLayout(gText, paint, (int)paint.measureText(gText), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);
                // save and restore undo each tile's translate, so offsets don't build up from one
                // tile to the next.
                canvas.save();
                canvas.translate(i, j);
                layout.draw(canvas);
                canvas.restore();
            }
        }

    }

    public void refreshTime(){
        // Keeps the notice line, followed by employee number and current time; postInvalidate allows calls
        // from any thread.
        gText = "机密文件 禁止外传\n"+DallasPreference.getEmpNo()+" "+ DateUtil.getCurrentTime("yyyyMMddHHmmss");
        postInvalidate();
    }

}
