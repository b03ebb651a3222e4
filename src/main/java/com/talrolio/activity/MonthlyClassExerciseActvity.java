/*
 * Shows one of two fragments declared in the layout, exercise or class, at a time, choosing by the
 * "code" extra and then by the radio buttons. selectedTab is read in findView and used in initData
 * after initFragments has looked up both fragments. Each radio change checks the matching button,
 * shows its fragment and tracks an event.
 */
package com.talrolio.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talrolio.R;

public class MonthlyClassExerciseActvity extends BaseActivity implements View.OnClickListener{
	TextView titleLeft;
	RadioGroup radioGroup;
	private Fragment[] fragments;
	RadioButton classRadio,exerciseRadio;
	int selectedTab=0;
	@Override
	protected int setLayout() {
		return R.layout.activity_monthly_class_exercise;
	}

	@Override
	protected void findView() {
		// 0 selects the exercise tab; any other value selects the class tab.
		selectedTab=getIntent().getIntExtra("code", 0);
		radioGroup=(RadioGroup)getViewById(R.id.main_fragment_sport);
		classRadio=(RadioButton)getViewById(R.id.rbn_class);
		exerciseRadio=(RadioButton)getViewById(R.id.rbn_exercise);
		titleLeft=(TextView)getViewById(R.id.tv_main_title_left);
		// 点击事件listener
		titleLeft.setOnClickListener(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		initFragments();
		// Index 0 is the exercise fragment and 1 the class fragment, matching the order set in
		// initFragments.
		if(selectedTab==0){
			// 显示 fragment_exercise
			showFragment(0);
			classRadio.setChecked(false);
			exerciseRadio.setChecked(true);
		}else{
			// 显示 fragment_class
			showFragment(1);
			classRadio.setChecked(true);
			exerciseRadio.setChecked(false);
		}

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rbn_class:
					classRadio.setChecked(true);
					exerciseRadio.setChecked(false);
					showFragment(1);
					// 埋点
					com.talrolio.util.EventTracker.track(MonthlyClassExerciseActvity.this, com.talrolio.Config.WEEK_TAB_CLICKCOURSE);
					break;
				case R.id.rbn_exercise:
					classRadio.setChecked(false);
					exerciseRadio.setChecked(true);
					showFragment(0);
					// 埋点
					com.talrolio.util.EventTracker.track(MonthlyClassExerciseActvity.this, com.talrolio.Config.WEEK_TAB_CLICKSPORT);
					break;
				}
			}
		});
	}

	final void showFragment(int index) {
		// Hiding both before showing one makes the switch work whichever fragment was visible;
		// index must be 0 or 1.
		this.getSupportFragmentManager().beginTransaction().hide(fragments[0]).hide(fragments[1]).show(fragments[index]).commit();
	}

	void initFragments() {
		fragments=new Fragment[2];
		// Both fragments come from the layout by id, so they must be declared there for
		// showFragment to work.
		fragments[0] = getSupportFragmentManager().findFragmentById(R.id.fragment_exercise);
		fragments[1] = getSupportFragmentManager().findFragmentById(R.id.fragment_class);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tv_main_title_left:
			finish();
			break;
		default:
			break;
		
		}
		
	}
}
