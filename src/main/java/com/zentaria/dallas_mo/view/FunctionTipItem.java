package com.zentaria.dallas_mo.view;

import android.graphics.Bitmap;

import com.zentaria.dallas_core.app.Dallas;

import app.chat.image.ImageItem2;

/**
 * One item of the long-press popup ({@link com.zentaria.dallas_core.ui.view.FunctionTipView}):
 * its text and an optional icon. The icon is scaled with the application context.
 */
public class FunctionTipItem extends ImageItem2 {

    public FunctionTipItem(String text) {
        this(text, null);
    }

    public FunctionTipItem(String text, Bitmap icon) {
        super(text, icon, Dallas.getApplicationContext());
    }
}
