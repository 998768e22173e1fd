/*
 * WebView that, once maxHeight is set, clamps its measured height to that value after the normal
 * measure pass.
 */
package com.zentaria.dallas_core.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MaxHeightWebview extends WebView{
	/**
	 * -1 means no cap. Any value of 0 or more turns on both checks in onMeasure.
	 */
	public int maxHeight = -1;
	
	public MaxHeightWebview(Context context) {
		super(context);
	}

	public MaxHeightWebview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MaxHeightWebview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// With maxHeight 300, a measured height of 500 becomes 300, a height of 0 is raised to
		// 300, and 120 stays as it is.
		if(maxHeight > -1 && this.getMeasuredHeight() > maxHeight)
			setMeasuredDimension(getMeasuredWidth(), maxHeight);
		else if(maxHeight > -1 && getMeasuredHeight() == 0){
			setMeasuredDimension(getMeasuredWidth(), maxHeight);
		}
	}

	/**
	 * Only stores the value, which takes effect at the next measure pass.
	 */
	public void setMaxHeight(int maxHeight){
		this.maxHeight = maxHeight;
	}
}
