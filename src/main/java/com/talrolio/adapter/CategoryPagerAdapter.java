/*
 * Pager adapter over a fixed list of prepared views. instantiateItem adds the view at that
 * position to the container and returns it as the page key, and destroyItem removes it.
 */
package com.talrolio.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 页面为View列表的ViewPager适配器（首页分类的各页GridView）
 */
public class CategoryPagerAdapter extends PagerAdapter {
	/**
	 * Protected so subclasses such as AdPagerAdapter can start activities from page clicks.
	 */
	protected Context context;
	private List<? extends View> pages;

	public CategoryPagerAdapter(Context context, List<? extends View> pages) {
		this.context = context;
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because each page's key is the view itself.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pages.get(position));
		return pages.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
