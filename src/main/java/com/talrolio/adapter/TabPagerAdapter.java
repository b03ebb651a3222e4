/*
 * Adds tab titles to HomePagerAdapter; titles[i] labels fragment i, so the array needs at least as
 * many entries as there are fragments.
 */
package com.talrolio.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * 带标签标题的Fragment页面适配器
 */
public class TabPagerAdapter extends HomePagerAdapter {
	private String[] titles;

	public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
		super(fm, fragments);
		this.titles = titles;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}
}
