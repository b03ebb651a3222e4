/*
 * Shows monthly sports records on two pager pages, a class record fragment at index 0 and a venue
 * record fragment at index 1, starting on the venue page. Tab clicks move the pager, and
 * onPageSelected restyles both tabs, so the tab look follows the pager whether the user taps or
 * swipes. The title's right text shows the days left on the member card, refreshed at start and on
 * three result codes returned to this activity.
 */
package com.talrolio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.adapter.HomePagerAdapter;
import com.talrolio.fragment.FragmentRecordClass;
import com.talrolio.fragment.FragmentRecordVenue;
import com.talrolio.util.AppUtils;
import com.talrolio.util.EventTracker;
import com.welsanor.widget.Titlebar;

import java.util.ArrayList;
import java.util.List;

import common.DateUtil;

public class MonthSportsRecordActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private Titlebar titlebar;
	private LinearLayout classTab;
	private LinearLayout venueTab;
	private ViewPager viewPager;
	private FragmentRecordClass classFragment;
	private FragmentRecordVenue venueFragment;
	private TextView classTabText;
	private TextView venueTabText;
	private HomePagerAdapter pagerAdapter;
	private List<Fragment> fragments;
	/**
	 * Keeps its last value, 0 at first, when no member card is stored.
	 */
	int remainDays;

	@Override
	protected int setLayout() {
		return R.layout.activity_sport_record;
	}

	@Override
	protected void findView() {
		this.titlebar = (Titlebar) this.getViewById(R.id.sport_record_titlebar);
		this.classTab = (LinearLayout) this.getViewById(R.id.sport_record_class);
		this.venueTab = (LinearLayout) this.getViewById(R.id.sport_record_venue);
		this.classTabText = (TextView) this.getViewById(R.id.tv_class);
		this.venueTabText = (TextView) this.getViewById(R.id.tv_venue);
		this.viewPager = (ViewPager) this.getViewById(R.id.sport_record_vPager);
		titlebar.setRightClickListener(this);
		titlebar.setLeftClickListener(this);
		classTab.setOnClickListener(this);

		venueTab.setOnClickListener(this);

		viewPager.setOnPageChangeListener(this);

	}

	@Override

	protected void initData(Bundle savedInstanceState) {

		this.updateRemainDays();
		fragments = new ArrayList<Fragment>();
		classFragment = new FragmentRecordClass();
		venueFragment = new FragmentRecordVenue();
		// The order of adding fixes the page indices that onClick and onPageSelected use: 0 for
		// class, 1 for venue.
		fragments.add(classFragment);
		fragments.add(venueFragment);
		pagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		// Opens on the venue page.
		this.viewPager.setCurrentItem(1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_main_title_left:
			finish();
			break;
		case R.id.sport_record_venue:
			viewPager.setCurrentItem(1);
			EventTracker.track(this, "month_sports_record_click_tab_business");
			break;
		case R.id.sport_record_class:
			viewPager.setCurrentItem(0);
			EventTracker.track(this, "month_sports_record_click_tab_course");
			break;
		case R.id.tv_main_title_right:
			EventTracker.track(this, "month_sports_record_click_left_time");
			// Started with request code 10017; its result comes back through onActivityResult.
			this.startActivity(MonthSportsRecordActivity.this, MonthlyPayCommitActivity.class, null, 10017);
			break;
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {

		// Index 0 styles the class tab as pressed; any other index is styled as the venue page,
		// which holds with two pages.
		if (arg0 == 0) {
			venueTabText.setTextAppearance(MonthSportsRecordActivity.this, R.style.order_title_textstyle_nomal);
			venueTab.setBackgroundResource(R.drawable.order_title_style_nomal);
			venueTabText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_record_pressedb, 0, 0, 0);
			classTabText.setTextAppearance(MonthSportsRecordActivity.this, R.style.order_title_textstyle_press);
			classTab.setBackgroundResource(R.drawable.order_title_style_press);
			classTabText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_class_pressed, 0, 0, 0);

		} else {
			classTabText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_class_pressedb, 0, 0, 0);
			classTab.setBackgroundResource(R.drawable.order_title_style_nomal);
			classTabText.setTextAppearance(MonthSportsRecordActivity.this, R.style.order_title_textstyle_nomal);
			venueTabText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_record_pressed, 0, 0, 0);
			venueTabText.setTextAppearance(MonthSportsRecordActivity.this, R.style.order_title_textstyle_press);
			venueTab.setBackgroundResource(R.drawable.order_title_style_press);

		}
	}

	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 10013, 10031 and 10041 refresh the day count; other codes are ignored.
		if (resultCode == 10013) {
			this.updateRemainDays();
		} else if (resultCode == 10031) {
			this.updateRemainDays();
		} else if (resultCode == 10041) {
			this.updateRemainDays();
		}
	}

	void updateRemainDays() {
		if (AppUtils.getMemberCard(this) != null)
			this.remainDays = DateUtil.getRemainingDays(AppUtils.getMemberCard(this).getEnd_time(), this);

		// For example a card with 5 days left shows "还剩5天"; 0 or fewer days, or no card on a first
		// run, shows the join text.
		if (this.remainDays > 0) {
			this.titlebar.setRightText("还剩" + remainDays + "天");
		} else {
			this.titlebar.setRightText("加入动Club");
		}
	}

}
