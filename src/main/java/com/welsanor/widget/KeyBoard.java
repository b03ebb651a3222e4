/*
 * Draws a 3-by-4 numeric keypad of digits 1 to 9, then C, 0 and X, and reports a key to the
 * listener when a touch is pressed and released over the same key. onSizeChanged computes the
 * twelve key rectangles that onDraw, drawLabel and getKeyIndex all read. pressedKey holds the
 * index under the current press, or -1, and drives the highlight.
 */
package com.welsanor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 软键盘
 */
public class KeyBoard extends View {
	private Paint paint;
	private float width;
	private float height;
	private int backgroundColor;// 背景颜色
	private int highlightColor;// 高亮颜色
	private int textColor;// 文字颜色
	private KeyListener listener;
	private RectF[] keyRects;
	/**
	 * Index 0 to 11 of the key being held, counting rows left to right; -1 means none, and
	 * onDraw's check against i - 1 never matches it.
	 */
	private int pressedKey;
	private int textSize;

	public KeyBoard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	public KeyBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public KeyBoard(Context context) {
		super(context);
		initPaint();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
		textSize = h / 8;

		// Key i sits in column i % 3 and row i / 3; with a 300 by 400 view, key 4 covers 100,100
		// to 200,200.
		for (int i = 0; i < 12; i++) {
			keyRects[i] = new RectF((i % 3) * width / 3, (i / 3) * height / 4, ((i % 3) + 1) * width / 3, (i / 3 + 1) * height / 4);
		}
	}

	private void initPaint() {
		paint = new Paint();
		paint.setAntiAlias(true);
		pressedKey = -1;
		keyRects = new RectF[12];
		backgroundColor = Color.parseColor("#ffffff");
		highlightColor = Color.parseColor("#939393");
		textColor = Color.parseColor("#636363");
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(backgroundColor);// 绘制背景
		for (int i = 1; i <= 12; i++) {
			if (i == pressedKey + 1) {// 被按下键，高亮填充
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(highlightColor);
				canvas.drawRect(keyRects[i - 1], paint);
			} else {// 没被按下的键，描边
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(highlightColor);
				canvas.drawRect(keyRects[i - 1], paint);
			}
			paint.setColor(textColor);

			if (i <= 9) {
				drawLabel(canvas, i + "", i - 1);
			} else if (i == 10) {
				drawLabel(canvas, "C", i - 1);
			} else if (i == 11) {
				drawLabel(canvas, "0", i - 1);
			} else if (i == 12) {
				drawLabel(canvas, "X", i - 1);
			}
		}
	}

	/**
	 * 在第 i 个键的中心绘制文字
	 */
	private void drawLabel(Canvas canvas, String label, int i) {
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
		// Centers the font's top-to-bottom box inside the key; fontMetrics top is negative, so
		// subtracting it moves the baseline down from the box's upper edge.
		int baseline = (int) (keyRects[i].top + (keyRects[i].bottom - keyRects[i].top - fontMetricsInt.bottom + fontMetricsInt.top) / 2 - fontMetricsInt.top);
		canvas.drawText(label, keyRects[i].centerX(), baseline, paint);
	}

	/**
	 * 查找被按下key的index
	 */
	private int getKeyIndex(float x, float y) {
		// Picks the row by comparing y with the middle key's top and bottom and with the bottom of
		// row 2, and picks the column by comparing x with the middle column's edges. In a 300 by
		// 400 view, a touch at 50,250 gives row 2, column 0, index 6 and label 7.
		return ((y > keyRects[7].bottom) ? 3 : (y < keyRects[4].top) ? 0 : (y > keyRects[4].bottom) ? 2 : 1) * 3 + ((x > keyRects[1].right) ? 2 : (x < keyRects[1].left) ? 0 : 1);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {// 按下键，高亮显示
			pressedKey = getKeyIndex(event.getX(), event.getY());
			invalidate();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {// 键抬起，高亮消失.如果抬起之前的key同抬起之后的key一致则回调监听
			if (pressedKey == getKeyIndex(event.getX(), event.getY()) && listener != null) {
				String label = "";
				// Labels match onDraw: indexes 0 to 8 give 1 to 9, then 9 is C, 10 is 0 and 11 is
				// X.
				if ((pressedKey >= 0) && (pressedKey <= 8)) {
					label = (pressedKey + 1) + "";
				} else if (pressedKey == 9) {
					label = "C";
				} else if (pressedKey == 10) {
					label = "0";
				} else {
					label = "X";
				}
				listener.onKeyPressed(this, label);// 回调对外提供方法
			}
			pressedKey = -1;
			invalidate();
		}
		// Returning true keeps the gesture here so the matching ACTION_UP arrives; move events
		// leave the highlight unchanged.
		return true;
	}

	// 键盘监听对外提供方法
	public void setOnKeyBoardListener(KeyListener tListener) {
		listener = tListener;
	}

	public interface KeyListener {
		void onKeyPressed(View key, String label);
	}
}
