/*
 * ListView that ignores its parent's height limit and measures to the full height of all rows, so
 * it can be nested in a scroll container without scrolling itself.
 */
package com.zentaria.dallas_core.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class MyListView extends ListView{

	public MyListView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

	public MyListView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public MyListView(Context context){
		super(context);
	}

	@Override
	public void onMeasure(int widthSpec, int heightSpec) {
		// The mode is AT_MOST, so the list takes the height of its content rather than this huge
		// bound.
		int expanSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
		super.onMeasure(widthSpec, expanSpec);
	}
}
