/*
 * Stacks a header, the content and a footer in a column, and the header's height drives the pull.
 * onInterceptTouchEvent takes the gesture from the content once it moves down past the touch slop,
 * while isTop holds and no refresh is running. onTouchEvent then sets the header height to half
 * the drag. On release it either starts a refresh at full header height or collapses the header.
 * onScroll starts a page load when isBottom holds. refreshComplete and loadCompelte clear the two
 * busy flags. setupContentView must assign mContentView, because the constructor adds it right
 * after the call.
 */
package com.welsanor.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Header, content and footer in a column. Pulling the content down at its top shows the header and,
 * past the header's height, asks for a refresh; scrolling to the bottom shows the footer and asks for
 * the next page. Subclasses make the content and say when it is at its top or bottom.
 */
public abstract class RefreshLayoutBase<T extends View> extends LinearLayout implements AbsListView.OnScrollListener {
	/**
	 * Assigned by the subclass in setupContentView, before the constructor adds it to the layout.
	 */
	protected T mContentView;
	private final TextView mHeaderView, mFooterView;
	private final int mHeaderHeight, mTouchSlop;
	private OnRefreshListener mOnRefreshListener;
	private OnLoadListener mOnLoadListener;
	/**
	 * mRefreshing blocks new pulls and page loads. mLoading blocks repeated loads until
	 * loadCompelte.
	 */
	private boolean mRefreshing, mLoading;
	/**
	 * Set on the down event, both in onInterceptTouchEvent and in onTouchEvent, and used as the
	 * origin of the drag.
	 */
	private float mDownY;

	public RefreshLayoutBase(Context context) {
		this(context, null);
	}

	public RefreshLayoutBase(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RefreshLayoutBase(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(VERTICAL);
		// The full header height, 50 dp in pixels. The footer uses the same height.
		mHeaderHeight = (int) (50 * getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setText("加载中...");
		mFooterView.setVisibility(View.GONE);
		// Must run before the addView of mContentView below, which needs it to be non-null.
		setupContentView(context);
		// The header starts at height 0, so it is hidden. The content takes all the remaining
		// height through its weight of 1.
		addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(mContentView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
	}

	protected abstract void setupContentView(Context context);

	protected abstract boolean isTop();

	protected abstract boolean isBottom();

	public T getContentView() {
		return mContentView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		mOnLoadListener = listener;
	}

	private void setHeaderHeight(int height) {
		// Negative drags are clamped to 0. The label is chosen from the unclamped value.
		mHeaderView.getLayoutParams().height = Math.max(0, height);
		mHeaderView.setText(height >= mHeaderHeight ? (mRefreshing ? "正在刷新..." : "松开刷新") : "下拉刷新");
		mHeaderView.requestLayout();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) mDownY = ev.getY();
		// Takes over only a downward move beyond the slop, at the top, while no refresh is
		// running. Example: with a 16 px slop, a 20 px downward move at the top is intercepted,
		// but the same move during a refresh stays with the content.
		return ev.getAction() == MotionEvent.ACTION_MOVE && !mRefreshing && ev.getY() - mDownY > mTouchSlop && isTop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// Half the finger travel: a 240 px drag gives a 120 px header.
			if (!mRefreshing) setHeaderHeight((int) ((ev.getY() - mDownY) / 2));
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The header height reached on release decides the outcome. At full height or more, a
			// refresh starts and the header is held at full height. Anything shorter collapses the
			// header. While a refresh is running, the header is left as it is.
			if (!mRefreshing && mHeaderView.getLayoutParams().height >= mHeaderHeight) {
				mRefreshing = true;
				setHeaderHeight(mHeaderHeight);
				// The listener gets the refreshing label, because mRefreshing is set before
				// setHeaderHeight picks the text.
				if (mOnRefreshListener != null) mOnRefreshListener.onRefresh(mHeaderView.getText().toString());
			} else if (!mRefreshing) {
				setHeaderHeight(0);
			}
			return true;
		}
		// Any other action falls through to the LinearLayout handling.
		return super.onTouchEvent(ev);
	}

	public void refreshComplete() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	public void loadCompelte() {
		mLoading = false;
		mFooterView.setVisibility(View.GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Runs on every scroll callback. The flags allow one load at a time, none during a
		// refresh, and none while the list is empty.
		if (mOnLoadListener != null && !mLoading && !mRefreshing && totalItemCount > 0 && isBottom()) {
			mLoading = true;
			mFooterView.setVisibility(View.VISIBLE);
			mOnLoadListener.onLoad();
		}
	}
}
