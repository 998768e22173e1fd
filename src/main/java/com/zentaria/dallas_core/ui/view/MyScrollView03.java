/*
 * ScrollView that passes each change of scroll position to one optional listener, giving it only
 * the new x and y; the old values are dropped.
 */
package com.zentaria.dallas_core.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyScrollView03 extends ScrollView{

	public OnScrollChangedListener listener = null;

	public interface OnScrollChangedListener{
		void onScrollChanged2(int x, int y);
	}

	public MyScrollView03(Context context) {
		super(context);
	}

	public MyScrollView03(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView03(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onScrollChanged(int x, int y, int oldX, int oldY) {
		// The ScrollView's own handling runs first, so the listener sees a position that has
		// already been applied.
		super.onScrollChanged(x, y, oldX, oldY);
		if(listener != null){
			listener.onScrollChanged2(x,y);
		}
	}

	/**
	 * Replaces any earlier listener. Passing null stops the notifications.
	 */
	public void setOnScrollChangedListner(OnScrollChangedListener listener){
		this.listener = listener;
	}
}
