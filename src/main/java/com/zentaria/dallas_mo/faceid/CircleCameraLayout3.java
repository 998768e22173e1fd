package com.zentaria.dallas_mo.faceid;

import android.content.Context;
import android.util.AttributeSet;

import com.zentaria.dallas_mo.face.CircleCameraLayout;

/**
 * The camera circle of the identification screen (CheckFaceFrg); same widget as the face check's.
 */
public class CircleCameraLayout3 extends CircleCameraLayout {
    public CircleCameraLayout3(Context context) {
        super(context);
    }

    public CircleCameraLayout3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
