/*
 * Draws a blue 270° stroke arc that turns a little each frame. Every onDraw advances the start
 * angle and, while the view is visible, posts the next frame, so drawing alone drives the
 * animation.
 */
package com.welsanor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Spinning arc shown while something loads; it keeps turning as long as it is visible.
 */
public class ProgressBarCircularIndeterminate extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int angle;

	public ProgressBarCircularIndeterminate(Context context) {
		this(context, null);
	}

	public ProgressBarCircularIndeterminate(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
		paint.setColor(0xFF1E88E5);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Inset by the stroke width so the stroke, which is centred on the oval's edge, is not
		// clipped.
		float inset = paint.getStrokeWidth();
		canvas.drawArc(new RectF(inset, inset, getWidth() - inset, getHeight() - inset), angle, 270, false, paint);
		// 8° per frame, wrapping at 360, gives one full turn every 45 frames.
		angle = (angle + 8) % 360;
		// Checks only this view's own visibility; once it is hidden, the loop stops until
		// something redraws the view.
		if (getVisibility() == VISIBLE) postInvalidateOnAnimation();
	}
}
