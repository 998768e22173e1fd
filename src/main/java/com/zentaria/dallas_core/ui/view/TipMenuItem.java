package com.zentaria.dallas_core.ui.view;

import android.content.Context;
import android.graphics.Bitmap;

import app.chat.image.ImageItem2;

/**
 * One item (icon + text) of a FunctionTipView popup.
 */
public class TipMenuItem extends ImageItem2 {
    public TipMenuItem(String text, Bitmap bitmap, Context context) {
        super(text, bitmap, context);
    }
}
