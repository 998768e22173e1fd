// Stand-in for felipecsl GifImageView (com.felipecsl:gifimageview, not served by the registries
// here): the chat status icon view. It is an ImageView; the app code uses it only as a view (click
// listener, visibility), and a layout can give it a still drawable.
package com.felipecsl.gifimageview.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
