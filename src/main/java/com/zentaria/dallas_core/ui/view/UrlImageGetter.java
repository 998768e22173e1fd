/*
 * Records the source of each image that Html meets while parsing markup and returns no drawable;
 * getSource reads the latest one back. UrlDrawable draws its bitmap, when one is set, at its
 * top-left corner.
 */
package com.zentaria.dallas_core.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

public class UrlImageGetter implements Html.ImageGetter{
	Context context;
	TextView container;
	int width;
	private String source;

	public UrlImageGetter(Context c, TextView t) {
		this.context = c;
		this.container = t;
		this.width = c.getResources().getDisplayMetrics().widthPixels;
	}

	@Override
	public Drawable getDrawable(String source) {
		// Each call overwrites the previous source, so after parsing only the last image's source
		// remains.
		this.source=source;
		return null;
	}

	public String getSource() {
		return source;
	}

	public class UrlDrawable extends BitmapDrawable {

		protected Bitmap bitmap;

		@Override
		public void draw(Canvas canvas) {
			if (bitmap != null) {
				canvas.drawBitmap(bitmap, 0, 0, getPaint());
			}
		}
	}
}
