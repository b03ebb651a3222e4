/*
 * Each of four buttons forces an EmptyLayoutTest into one state: btn_1 empty, btn_2 loading, btn_3
 * error and btn_4 the normal content view. The layout's own refresh button also switches it to
 * loading, so every state change goes through showEmpty, showLoading, showError or showView.
 */
package com.talrolio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.talrolio.R;
import com.welsanor.widget.EmptyLayoutTest;
import com.welsanor.widget.ReboundScrollView;

public class TestActivity extends BaseActivity implements View.OnClickListener {

	ReboundScrollView reboundScrollView;
	LinearLayout ownTopLayout;
	LinearLayout parentLayout;
	private EmptyLayoutTest emptyLayout;
	Button btn1, btn2, btn3, btn4;
	@Override
	protected int setLayout() {
		return R.layout.activity_test;
	}

	@Override
	protected void findView() {
		reboundScrollView = (ReboundScrollView) getViewById(R.id.sv_re);
		ownTopLayout = (LinearLayout) getViewById(R.id.own_top);
		parentLayout = (LinearLayout) getViewById(R.id.llt_parent);
		btn1 = (Button) getViewById(R.id.btn_1);
		btn2 = (Button) getViewById(R.id.btn_2);
		btn3 = (Button) getViewById(R.id.btn_3);
		btn4 = (Button) getViewById(R.id.btn_4);
		emptyLayout = (EmptyLayoutTest) getViewById(R.id.mEmptyLayout);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
	
		// The refresh handler only shows the loading state and loads no data, so the layout stays
		// in loading until a button picks another state.
		emptyLayout.setRefreshButtonListener(new EmptyLayoutTest.EmptyLayoutTestRefreshListener() {
			
			@Override
			public void onRefreshButton() {
				emptyLayout.showLoading();
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_1:
			emptyLayout.showEmpty();
			break;
		case R.id.btn_2:
			emptyLayout.showLoading();
			break;
		case R.id.btn_3:
			emptyLayout.showError();
			break;
		case R.id.btn_4:
			emptyLayout.showView();
			break;
		default:
			break;
		}
	}
}
