/*
 * Shows expired items in two tabs, sport tickets and coupons, in a ViewPager under a
 * PagerSlidingTabStrip. initData runs addFragments, setupPager and setupTabStrip in that order:
 * the adapter is built from the filled fragment list, and the strip is attached to a pager that
 * already has its adapter. The activity listens for page changes, passes each one on to the strip
 * and logs a tracking event for each tab.
 */
package com.talrolio.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.talrolio.R;
import com.talrolio.adapter.TabPagerAdapter;
import com.talrolio.fragment.FragmentFailureCoupon;
import com.talrolio.fragment.FragmentFailureTicket;
import com.talrolio.util.EventTracker;
import com.welsanor.widget.PagerSlidingTabStrip;
import com.welsanor.widget.Titlebar;

import java.util.ArrayList;
import java.util.List;

public class UselessCouponListActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	ViewPager pager;
	PagerSlidingTabStrip tabStrip;
	TabPagerAdapter pagerAdapter;
	List<Fragment> fragments = new ArrayList<Fragment>();
	Titlebar titlebar;
	@Override
	protected int setLayout() {
		return R.layout.activity_useless_coupon_list;
	}

	@Override
	protected void findView() {
		titlebar = (Titlebar) getViewById(R.id.titlebar);
		titlebar.setLeftClickListener(this);
		pager = (ViewPager) getViewById(R.id.pager);
		tabStrip = (PagerSlidingTabStrip) getViewById(R.id.tabs);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		addFragments();
		setupPager();
		setupTabStrip();
	}

	private void addFragments() {
		FragmentFailureTicket mFragmentItemSelect = new FragmentFailureTicket();
		FragmentFailureCoupon mFragmentItemSelect2 = new FragmentFailureCoupon();
		fragments.add(mFragmentItemSelect);
		fragments.add(mFragmentItemSelect2);
	}

	private void setupPager() {

		// Titles pair with fragments by index: 0 is FragmentFailureTicket as "运动券", and 1 is
		// FragmentFailureCoupon as "代金券".
		String[] titles = new String[] { "运动券", "代金券"};

		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titles);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
	}

	private void setupTabStrip() {
		// Tabs stretch to share the strip's width, and the indicator, the underline and the
		// checked text all use title_color.
		tabStrip.setShouldExpand(true);
		tabStrip.setIndicatorColorResource(R.color.title_color);
		tabStrip.setUnderlineColorResource(R.color.title_color);
		tabStrip.setCheckedTextColorResource(R.color.title_color);
		tabStrip.setViewPager(pager);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		tabStrip.onPageScrollStateChanged(state);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		tabStrip.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		tabStrip.onPageSelected(position);
		// Positions follow the order in addFragments; any other position logs nothing.
		switch (position) {
		case 0:
			EventTracker.trackEvent(this, "click_failure_tab_sport_stamps");
			break;
		case 1:
			EventTracker.trackEvent(this, "click_failure_tab_coupon");
			break;
		default:
			break;
		}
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

}
