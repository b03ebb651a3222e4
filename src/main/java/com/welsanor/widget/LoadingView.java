/*
 * Full-size overlay that centers an inflated loading panel with a text line, can dim what lies
 * behind it, and is shown or hidden by changing its visibility. mCanceledOnTouchOutside decides
 * both whether a touch outside the panel hides the overlay and what the back key reports.
 * setProgress, showError and dismiss switch visibility directly.
 */
package com.welsanor.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsanor.R;

public class LoadingView extends RelativeLayout {
	private boolean mCanceledOnTouchOutside = false;

	private View contentView = null;

	private TextView mContentTextView = null;

	public LoadingView(Context context) {
		super(context);
		init(context);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LoadingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Inflated with attachToRoot false so it can be added below with its own centering params.
		contentView = LayoutInflater.from(context).inflate(R.layout.dialog_loading_layout, this, false);
		LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(CENTER_IN_PARENT);
		addView(contentView, params);
		mContentTextView = (TextView) contentView.findViewById(R.id.textview_content);
		setCanceledOnTouchOutside(mCanceledOnTouchOutside);
		enabledDimBehind(false);
	}

	public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
		this.mCanceledOnTouchOutside = canceledOnTouchOutside;
	}

	public void setContentText(String text) {
		mContentTextView.setText(text);
	}

	public void setContentText(int res) {
		setContentText(getContext().getString(res));
	}

	public void dismiss() {
		setVisibility(View.GONE);
	}

	/** Keeps the overlay up with the message in place of the loading text. */
	public void showError(String message) {
		setContentText(message);
		setVisibility(View.VISIBLE);
	}

	/** Shows the percentage loaded; at 100 the overlay goes away. */
	public void setProgress(int progress) {
		setContentText(progress + "%");
		setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
	}

	public void enabledDimBehind(boolean enabled) {
		if (enabled) {
			// The 0xAA alpha gives a translucent black over the content; 0 leaves it fully
			// transparent.
			setBackgroundColor(0xAA000000);
		} else {
			setBackgroundColor(0);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is reported as handled only when the overlay is cancelable; visibility is not
			// changed here.
			handled = mCanceledOnTouchOutside;
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		// Touches inside the panel, or anywhere while the overlay is not cancelable, are consumed
		// so the views underneath receive nothing. An outside touch on a cancelable overlay hides
		// it and falls through to the default handling.
		if (!isTouchOfView(contentView, event) && mCanceledOnTouchOutside) {
			setVisibility(View.GONE);
			handled = super.onTouchEvent(event);
		} else {
			handled = true;
		}
		return handled;
	}

	private boolean isTouchOfView(View view, MotionEvent event) {
		boolean isOfView = false;
		int[] location = new int[2];
		// Compares raw screen coordinates with the panel's on-screen box, with edges counted as
		// inside; a panel at 100,200 sized 300 by 100 accepts x from 100 to 400 and y from 200 to
		// 300.
		view.getLocationOnScreen(location);
		int left = location[0];
		int top = location[1];
		if (event.getRawX() < left) {
			isOfView = false;
		} else if (event.getRawX() > left + view.getWidth()) {
			isOfView = false;
		} else if (event.getRawY() < top) {
			isOfView = false;
		} else if (event.getRawY() > top + view.getHeight()) {
			isOfView = false;
		} else {
			isOfView = true;
		}
		return isOfView;
	}

}
