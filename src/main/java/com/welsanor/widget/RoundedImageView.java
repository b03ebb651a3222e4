/*
 * Clips whatever the ImageView draws to a rounded rectangle. Each onDraw rebuilds the path from
 * the view's current size through addClip, clips the canvas to it while the superclass draws, and
 * then restores the canvas.
 */
package com.welsanor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose picture is clipped to a rectangle with rounded corners.
 */
public class RoundedImageView extends ImageView {
	/**
	 * Reused on every draw and reset at the start of each one.
	 */
	private final Path clip = new Path();

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Overridable hook that adds the clip shape to the path. The radius is 6 dp in pixels, for
	 * example 12 px at density 2.
	 */
	protected void addClip(Path clip) {
		float radius = 6 * getResources().getDisplayMetrics().density;
		clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Without the reset, the path would keep the rounded rectangles from every earlier draw,
		// built for earlier sizes.
		clip.reset();
		addClip(clip);
		// The save and restore pair keeps the clip from reaching anything drawn after this view.
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
