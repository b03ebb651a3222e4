/*
 * Draws a filled, anti-aliased circle, white by default, at the centre of the view. Its radius is
 * half the shorter side and is recomputed on each size change, and setDotColor repaints it with a
 * new colour.
 */
package com.welsanor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class DotView extends View{
	private int radius;
	private int width;
	private int height;
	private Paint paint;

	public DotView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	public DotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public DotView(Context context) {
		super(context);
		initPaint();
	}
	
	private void initPaint(){
		paint=new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setColor(Color.WHITE);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The shorter side picks the radius, for example 40x20 gives radius 10 centred at (20,10).
		// Width and height are stored in both branches.
		if (w>=h) {
			this.radius=h/2;
			this.width=w;
			this.height=h;
		}else {
			this.radius=w/2;
			this.width=w;
			this.height=h;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Integer division rounds the centre down for odd sizes, for example width 21 gives x =
		// 10.
		canvas.drawCircle(width/2, height/2, radius, paint);
	}
	
	public void setDotColor(int color){
		paint.setColor(color);
		// The paint colour is read only in onDraw, so invalidate is needed for the new colour to
		// show.
		invalidate();
	}

}
