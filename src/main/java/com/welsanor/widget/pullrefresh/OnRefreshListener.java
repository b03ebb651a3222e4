package com.welsanor.widget.pullrefresh;

/** Told when the user pulls the content down far enough and lets go; label is the header's text. */
public interface OnRefreshListener {
	void onRefresh(String label);
}
