/*
 * Hosts two swipeable tab pages of the user's events: ones they published and ones they joined.
 * The pages live in a ViewPager with a sliding tab strip. The "code" extra picks the page shown
 * first. Setup order matters: fragments are created before the adapter, and the adapter is set
 * before the tab strip binds to the pager. Page events are forwarded from this activity to the
 * strip.
 */
package com.talrolio.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.talrolio.R;
import com.talrolio.adapter.TabPagerAdapter;
import com.talrolio.fragment.FragmentSportMyPublish;
import com.talrolio.fragment.FragmentSportMyTake;
import com.welsanor.widget.PagerSlidingTabStrip;
import com.welsanor.widget.Titlebar;

import java.util.ArrayList;
import java.util.List;

public class ActManagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	Titlebar titlebar;
	ViewPager viewPager;
	TabPagerAdapter pagerAdapter;
	PagerSlidingTabStrip tabStrip;
	List<Fragment> fragments = new ArrayList<Fragment>();
	int initialPage = 0;

	@Override
	protected int setLayout() {
		return R.layout.activity_act_manager;
	}

	@Override
	protected void findView() {
		titlebar = (Titlebar) getViewById(R.id.titlebar);
		titlebar.setLeftClickListener(this);
		viewPager = (ViewPager) getViewById(R.id.pager);
		tabStrip = (PagerSlidingTabStrip) getViewById(R.id.tabs);
		// 0 opens the published tab and 1 opens the joined tab; a missing extra defaults to 0.
		initialPage = getIntent().getIntExtra("code", 0);
	}

	@Override
	protected void initData(Bundle bundle) {
		addFragments();
		setupViewPager();
		setupTabStrip();
	}

	private void addFragments() {
		FragmentSportMyTake fragmentSportMyTake = new FragmentSportMyTake();
		FragmentSportMyPublish fragmentSportMyPublish = new FragmentSportMyPublish();
		// Publish goes in at index 0 and take part at index 1, matching the order of titles in
		// setupViewPager.
		fragments.add(fragmentSportMyPublish);
		fragments.add(fragmentSportMyTake);
	}

	private void setupViewPager() {
		String[] titles = new String[] { "我的发布", "我的参与" };
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titles);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		// Runs after the adapter is set so the requested page index exists.
		viewPager.setCurrentItem(initialPage);
	}

	private void setupTabStrip() {
		tabStrip.setShouldExpand(true);
		tabStrip.setIndicatorColorResource(R.color.title_color);
		tabStrip.setUnderlineColorResource(R.color.title_color);
		tabStrip.setCheckedTextColorResource(R.color.title_color);
		// Bound last, once the pager has an adapter and titles to draw tabs from.
		tabStrip.setViewPager(viewPager);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_main_title_left:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Because this activity is the pager's listener, every page callback is passed on to keep the
	 * strip's indicator in step.
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		tabStrip.onPageScrollStateChanged(state);
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
		tabStrip.onPageScrolled(position, offset, offsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		tabStrip.onPageSelected(position);
	}
}
