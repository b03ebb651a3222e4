/*
 * Lets the user choose a booking address, either typed into addressEdit or picked from the
 * comma-separated often_area list passed in the intent. The choice is kept as address plus
 * selectedIndex, where 0 means the typed text and k means area k-1. The area rows, their check
 * icons and the custom-address icon are kept mutually exclusive by AreaClickListener,
 * applyTypedAddress and the edit field's touch and text listeners. The back key and the title's
 * left button both return address and index to the caller with RESULT_OK.
 */
package com.talrolio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.data.GetCoachInfoResponse;
import com.welsanor.widget.Titlebar;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CoachBookingAddressActivity extends BaseActivity implements
		View.OnClickListener {

	Titlebar titlebar;
	LinearLayout addressLayout, editLayout;
	ImageView checkIcon;
	EditText addressEdit;
	TextView toView, tipView;
	GetCoachInfoResponse coachInfo;
	/**
	 * Area strings as split from oftenArea; their positions match checkIcons and the row positions
	 * passed to AreaClickListener.
	 */
	String[] areaArray;
	String oftenArea;
	/**
	 * Filled by createAreaView in loop order, so index i is the icon for areaArray[i].
	 */
	List<ImageView> checkIcons = new ArrayList<ImageView>();
	String address = "";
	/**
	 * 0 = typed address, k > 0 = area at index k-1.
	 */
	int selectedIndex = 0;
	InputMethodManager inputMethodManager = null;

	@Override
	protected int setLayout() {
		return R.layout.activity_coach_booking_address;
	}

	@Override
	protected void findView() {
		titlebar = (Titlebar) this.getViewById(R.id.titlebar);
		addressEdit = (EditText) this.getViewById(R.id.et_address);
		addressLayout = (LinearLayout) this.getViewById(R.id.llt_address);
		checkIcon = (ImageView) this.getViewById(R.id.checkBox);
		editLayout = (LinearLayout) this.getViewById(R.id.llt_edit);
		editLayout.setOnClickListener(this);
		titlebar.setLeftClickListener(this);
		toView = (TextView) this.getViewById(R.id.tv_to);
		tipView = (TextView) this.getViewById(R.id.tv_tv1);
		inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);//获取InputMethodManager服务
		if (!inputMethodManager.isActive()) {
			inputMethodManager.showSoftInput(addressEdit, 0);
		}
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		coachInfo = (GetCoachInfoResponse) this.getIntent()
				.getSerializableExtra("data");
		oftenArea = this.getIntent().getStringExtra("often_area");
		address = this.getIntent().getStringExtra("address");
		selectedIndex = this.getIntent().getIntExtra("index", 0);
		if (coachInfo == null
				|| coachInfo.getData() == null
				|| coachInfo.getData().getService_area_list() == null
				|| coachInfo.getData().getService_area_list().size() < 1) {
			// With no service areas the typed-address row is hidden, so an incoming index of 0 is
			// moved to 1, selecting the first often area if there is one.
			editLayout.setVisibility(View.GONE);
			tipView.setVisibility(View.GONE);
			if (selectedIndex == 0) {
				selectedIndex = 1;
			}
		}
		if (selectedIndex > 0) {
			checkIcon.setImageResource(R.drawable.rbn_circle_normal);
		} else {
			// Runs before the TextWatcher is added, so filling in the old address does not call
			// applyTypedAddress.
			addressEdit.setText(address);
		}

		if (oftenArea == null || oftenArea.equals("")) {
			addressLayout.setVisibility(View.GONE);
			toView.setVisibility(View.GONE);
		} else {
			if (oftenArea.contains(",")) {
				// For example "A,B," gives ["A","B"] because split drops trailing empty strings,
				// while "A,,B" keeps an empty middle row.
				areaArray = oftenArea.split(",");
			} else {
				areaArray = new String[1];
				areaArray[0] = oftenArea;
			}

			for (int i = 0; i < areaArray.length; i++) {
				addressLayout.addView(createAreaView(areaArray[i], i));
			}
		}

		addressEdit.setOnTouchListener(new View.OnTouchListener() {//输入地址时，取消当前选中的地址
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the field switches the choice to the typed text even before anything
				// changes.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					for (int i = 0; i < checkIcons.size(); i++) {
						checkIcons.get(i).setImageResource(
								R.drawable.rbn_circle_normal);
					}
					checkIcon.setImageResource(R.drawable.rbn_circle_pressed);
					applyTypedAddress();
				}
				// Returning false lets the EditText still take focus and place the cursor.
				return false;
			}
		});
		addressEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当地址发生改变时，调用applyTypedAddress（）
				applyTypedAddress();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	class AreaClickListener implements View.OnClickListener {
		int position;

		public AreaClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// 处理选择地址
			checkIcon.setImageResource(R.drawable.rbn_circle_normal);
			// 隐藏键盘
			if (inputMethodManager.isActive()) {
				inputMethodManager.hideSoftInputFromWindow(
						addressEdit.getWindowToken(), 0);
			}
			for (int i = 0; i < checkIcons.size(); i++) {
				if (i == position) {
					checkIcons.get(i).setImageResource(
							R.drawable.rbn_circle_pressed);
					// Stores the trimmed area so a click and a preselection in createAreaView
					// return the same string.
					address = trimSpaces(areaArray[position]);
					selectedIndex = position + 1;
				} else {
					checkIcons.get(i).setImageResource(
							R.drawable.rbn_circle_normal);
				}
			}

		}

	}

	private RelativeLayout createAreaView(String area, int i) {
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.item_coach_area, null);
		TextView nameView = (TextView) layout.findViewById(R.id.tv_name);
		ImageView icon = (ImageView) layout.findViewById(R.id.checkBox);
		nameView.setText(trimSpaces(area));
		// Marks the row that the incoming index points to; e.g. index 2 ticks row 1 and sets
		// address to areaArray[1] with whitespace removed.
		if (selectedIndex > 0 && i == selectedIndex - 1) {
			icon.setImageResource(R.drawable.rbn_circle_pressed);
			// The stored value is trimmed, the same as a click stores.
			address = trimSpaces(area);
		} else {
			icon.setImageResource(R.drawable.rbn_circle_normal);
		}
		checkIcons.add(icon);
		layout.setBackgroundResource(R.drawable.bg_e1_w_bottom_no_padding);
		layout.setOnClickListener(new AreaClickListener(i));
		return layout;
	}

	private String trimSpaces(String IP) {// 去掉字符串中的空格,回车,换行符,制表符
		if (IP != null) {
			// The pattern removes every whitespace character, not just leading and trailing ones,
			// so " Park Road " becomes "ParkRoad"; null becomes "".
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");

			Matcher m = p.matcher(IP);

			IP = m.replaceAll("");

		} else {
			IP = "";
		}
		return IP;
	}

	/**
	 * The single exit path that returns the current choice to the caller.
	 */
	void saveAndFinish() {//保存地址并finish
		Intent intent = new Intent();
		intent.putExtra("address", address);
		intent.putExtra("index", selectedIndex);
		this.setResult(Activity.RESULT_OK, intent);
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_main_title_left:
			saveAndFinish();
			break;
		case R.id.llt_edit:
			applyTypedAddress();
			break;

		default:
			break;
		}
	}

	void applyTypedAddress() {
		for (int i = 0; i < checkIcons.size(); i++) {//将地址列表设为未选中状态
			checkIcons.get(i).setImageResource(R.drawable.rbn_circle_normal);
		}
		// Typed text is trimmed only at its ends, unlike area strings, which lose all inner
		// whitespace too.
		address = addressEdit.getText().toString().trim();//将当前输入地址赋值给address
		selectedIndex = 0;
		checkIcon.setImageResource(R.drawable.rbn_circle_pressed);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {//监听back按键
			// The result is set here before super handles the back key.
			saveAndFinish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
