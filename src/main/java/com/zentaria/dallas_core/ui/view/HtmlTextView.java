/*
 * TextView that carries an Html.ImageGetter in a public field and exposes it through
 * getImageGetter. Nothing in this class assigns the field or renders HTML.
 */
package com.zentaria.dallas_core.ui.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

public class HtmlTextView extends TextView {


    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Html.ImageGetter getImageGetter() {
        return imageGetter;
    }

    /**
     * Null until a caller assigns it, and getImageGetter returns whatever is stored here.
     */
    public Html.ImageGetter imageGetter;
}
