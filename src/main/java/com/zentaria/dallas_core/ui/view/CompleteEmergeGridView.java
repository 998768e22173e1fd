/*
 * GridView that replaces the height spec so that it reports the height of all its rows instead of
 * a scrolling window, which lets it sit fully expanded inside a scrolling parent.
 */
package com.zentaria.dallas_core.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class CompleteEmergeGridView extends GridView {

    public CompleteEmergeGridView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    public CompleteEmergeGridView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public CompleteEmergeGridView(Context context){
        super(context);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold, because its top two
        // bits carry the mode.
        int expanSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, expanSpec);
    }
}
