/*
 * Draws a two-layer volume indicator: the empty image is drawn whole, then the full image is
 * clipped to a circle whose radius grows with the volume. The drawables are reloaded and sized on
 * each measure pass, centred on the origin. onDraw moves the canvas origin to the view centre, so
 * both images and the circle share that centre.
 */
package com.iflytek.cloud.ui.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.iflytek.cloud.msc.util.log.DebugLog;
import com.iflytek.msclibsrc.R;

public class StateRecordingDrawer extends View {
	private Drawable emptyDrawable;
	private Drawable fullDrawable;
	private final PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(Paint.ANTI_ALIAS_FLAG, Paint.FILTER_BITMAP_FLAG);
	private final Path clipPath = new Path();

	public StateRecordingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StateRecordingDrawer(Context context) {
		super(context);
	}

	private void loadDrawables(Context context) {
		try {
			emptyDrawable = context.getResources().getDrawable(R.drawable.msc_voice_empty);
			fullDrawable = context.getResources().getDrawable(R.drawable.msc_voice_full);

			// The image size is capped at the measured view size so it fits. Measured sizes exist
			// only once onMeasure has run, and onMeasure is what calls this method.
			int w = Math.min(emptyDrawable.getIntrinsicWidth(), getMeasuredWidth());
			int h = Math.min(emptyDrawable.getIntrinsicHeight(), getMeasuredHeight());
			Rect bounds = new Rect(-w / 2, -h / 2, w / 2, h / 2);
			emptyDrawable.setBounds(bounds);
			fullDrawable.setBounds(bounds);
			setVolume(0);
		} catch (Exception e) {
			DebugLog.LogE(e);
		}
	}

	@Override
	public void finalize() throws Throwable {
		emptyDrawable = (fullDrawable = null);
		super.finalize();
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.save();
		canvas.setDrawFilter(drawFilter);
		canvas.translate((float) getWidth() / 2, (float) getHeight() / 2);
		emptyDrawable.draw(canvas);
		// The clip is set after the empty image is drawn, so it limits only the full image.
		canvas.clipPath(clipPath);
		fullDrawable.draw(canvas);
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		loadDrawables(getContext());
	}

	public void setVolume(int volume) {
		if (emptyDrawable != null) {
			clipPath.reset();
			final int w = Math.min(emptyDrawable.getIntrinsicWidth(), getMeasuredWidth());
			// Radius is width times volume over 12. For example, w=120 and volume 6 give 60, the
			// image's half-width.
			clipPath.addCircle(0, 0, (w * volume) / 12.0F, Path.Direction.CCW);
		}
	}
}
