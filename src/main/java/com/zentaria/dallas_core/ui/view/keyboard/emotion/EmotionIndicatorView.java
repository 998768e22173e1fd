/*
 * A LinearLayout whose three constructors each call initView once the superclass constructor has
 * run; initView reads the dp5 and dp10 dimensions as pixel sizes into locals.
 */
package com.zentaria.dallas_core.ui.view.keyboard.emotion;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zentaria.dallas_core.R;

import java.util.HashMap;
import java.util.Map;

public class EmotionIndicatorView extends LinearLayout {
    //===============================================================================================================
    //private variable
    //===============================================================================================================
    //todo暂时不用
    private Map<Integer, ImageView> imagesMap = new HashMap<>();

    //===============================================================================================================
    //constructor
    //===============================================================================================================

    public EmotionIndicatorView(Context context) {
        super(context);
        initView();
    }

    /**
     * Declared final because the constructors call it, so no subclass override can run before that
     * subclass's own fields are set. getDimensionPixelSize gives a whole number of pixels for each
     * dimension.
     */
    public final void initView() {
        int paddingHorizontal = getResources().getDimensionPixelSize(R.dimen.dp5);
        int paddingVertical = getResources().getDimensionPixelSize(R.dimen.dp10);
    }

    public EmotionIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EmotionIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
}
