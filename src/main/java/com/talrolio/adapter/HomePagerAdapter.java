/*
 * Serves fragments from a fixed list by position; FragmentPagerAdapter calls getItem only when it
 * holds no fragment for that position yet.
 */
package com.talrolio.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 页面为Fragment列表的ViewPager适配器
 */
public class HomePagerAdapter extends FragmentPagerAdapter {
	private List<Fragment> fragments;

	public HomePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
