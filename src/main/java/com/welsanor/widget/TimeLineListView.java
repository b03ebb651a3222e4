/*
 * Adds pull-to-refresh to a list through a header row whose top padding follows the finger. Touch
 * events move a state machine (DONE, PULL, RELEASE, REFRESHING) through setState, which also sets
 * the header's text, its spinner and, for DONE and REFRESHING, its padding. A pull is tracked only
 * while the first visible index reported by the owner is 0. Letting go past the header height
 * enters REFRESHING and calls the listener, and the owner ends the refresh with onRefreshComplete
 * or one of its aliases. A footer row with a loading text is built the first time it is needed.
 */
package com.welsanor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView with a pull-down refresh header. The owner reports the first visible row through
 * setFirstItemIndex; a pull only starts while it is 0.
 */
public class TimeLineListView extends ListView {
	/**
	 * The first four values are states. RATIO is a divisor, so the header moves one pixel for
	 * every three pixels the finger travels.
	 */
	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3, RATIO = 3;

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final LinearLayout headView;
	private final ProgressBar headProgress;
	private final TextView headText;
	/**
	 * 50 dp in pixels. A top padding of minus this value hides the header.
	 */
	private final int headHeight;
	private TextView footContent;
	private OnRefreshListener refreshListener;
	private int firstItemIndex, state = DONE;
	/**
	 * A value of -1 means no pull is being tracked.
	 */
	private float startY = -1;

	public TimeLineListView(Context context) {
		this(context, null);
	}

	public TimeLineListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headHeight = (int) (50 * getResources().getDisplayMetrics().density);
		headView = new LinearLayout(context);
		headView.setGravity(Gravity.CENTER);
		headProgress = new ProgressBar(context);
		headProgress.setLayoutParams(new LinearLayout.LayoutParams(headHeight / 2, headHeight / 2));
		headText = new TextView(context);
		headText.setGravity(Gravity.CENTER);
		headText.setMinHeight(headHeight);
		headView.addView(headProgress);
		headView.addView(headText);
		// Added as a non-selectable header, so it sits at list position 0, above the items.
		addHeaderView(headView, null, false);
		// Starts hidden, because DONE sets the top padding to -headHeight.
		setState(DONE);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setFirstItemIndex(int firstItemIndex) {
		this.firstItemIndex = firstItemIndex;
	}

	private void setState(int state) {
		this.state = state;
		headProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		headText.setText(state == RELEASE ? "松开刷新" : state == REFRESHING ? "正在刷新..." : "下拉刷新");
		// PULL and RELEASE leave the padding alone, because onTouchEvent sets it from the drag
		// distance.
		if (state == DONE) headView.setPadding(0, -headHeight, 0, 0);
		else if (state == REFRESHING) headView.setPadding(0, 0, 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Tracking starts only when the list is at its top; otherwise startY is -1.
			startY = firstItemIndex == 0 ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// Starts tracking partway through a gesture when the list reaches its top after the
			// down event.
			if (startY < 0 && firstItemIndex == 0) startY = event.getY();
			if (startY >= 0 && state != REFRESHING) {
				// Example: with headHeight at 100 px, a 330 px drag gives 110, so the state is
				// RELEASE and the top padding is +10. A drag of 0 or upward gives pulled ≤ 0, and
				// the header collapses.
				int pulled = (int) ((event.getY() - startY) / RATIO);
				if (pulled > 0) {
					setState(pulled >= headHeight ? RELEASE : PULL);
					headView.setPadding(0, pulled - headHeight, 0, 0);
				} else if (state != DONE) setState(DONE);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a pull past the header height starts a refresh. A shorter pull collapses the
			// header.
			if (state == RELEASE) startAnimation();
			else if (state == PULL) setState(DONE);
			startY = -1;
			break;
		}
		// The event is always passed on, so the list keeps scrolling during a pull.
		return super.onTouchEvent(event);
	}

	/** Shows the refreshing header and asks the listener to reload. */
	public void startAnimation() {
		setState(REFRESHING);
		// Scrolls to position 0, the header, so the spinner can be seen.
		setSelection(0);
		if (refreshListener != null) refreshListener.onRefresh();
	}

	public void onRefreshComplete() {
		setState(DONE);
	}

	/**
	 * Same as onRefreshComplete.
	 */
	public void completeRefresh() {
		onRefreshComplete();
	}

	/**
	 * Same as onRefreshComplete.
	 */
	public void stopRefresh() {
		onRefreshComplete();
	}

	/** Shows or hides the built-in "loading more" row below the items. */
	public void setFootContentVisible(boolean visible) {
		// The footer is built and added on the first call only. Later calls just show or hide its
		// text.
		if (footContent == null) {
			footContent = new TextView(getContext());
			footContent.setGravity(Gravity.CENTER);
			footContent.setMinHeight(headHeight);
			footContent.setText("加载中...");
			LinearLayout footView = new LinearLayout(getContext());
			footView.addView(footContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			addFooterView(footView, null, false);
		}
		footContent.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/** The last page is in: the "loading more" row goes away. */
	public void onBottomComplete() {
		// Does nothing until setFootContentVisible has built the footer.
		if (footContent != null) footContent.setVisibility(View.GONE);
	}

	public void setSelectionToItem(int position) {
		setSelection(position);
	}
}
