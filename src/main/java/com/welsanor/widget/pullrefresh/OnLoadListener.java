package com.welsanor.widget.pullrefresh;

/** Told when the content is scrolled to its end, so the next page can be loaded. */
public interface OnLoadListener {
	void onLoad();
}
