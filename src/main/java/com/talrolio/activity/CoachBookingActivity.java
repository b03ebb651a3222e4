/*
 * Lets a signed-in user book a session with one coach: it fetches the coach's profile and the
 * coach's open days at the same time, then fills the project, date, time-range, start-time and
 * duration controls from them. The two responses are told apart by the tags stored when the
 * requests were sent, and the page leaves its loading state only after both have arrived. Choosing
 * a date runs applyBespeakTime, which decides which of the three time ranges are open, selects the
 * earliest one, rebuilds the start-time picker and resets the duration to one hour. The booking
 * button checks the collected fields and passes them as strings to the confirmation screen, and an
 * "AddSuccess" broadcast closes this screen.
 */
package com.talrolio.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.talrolio.R;
import com.talrolio.api.ApiConfig;
import com.talrolio.data.GetBespeakTimeResponse;
import com.talrolio.data.GetCoachInfoResponse;
import com.talrolio.util.AppUtils;
import com.talrolio.util.PriceFormatter;
import com.welsanor.widget.CircleImageView;
import com.welsanor.widget.EmptyLayout;
import com.welsanor.widget.ReboundScrollView;
import com.welsanor.widget.Titlebar;
import com.nostra13.universalimageloader.core.ImageLoader;

import common.DateUtil;
import common.ToastUtil;
import base.BaseResponse;
import network.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Overrides the BaseActivity hooks setLayout, findView and initData. The request callbacks receive
 * the tag that requestDate returned, which is how they tell the two requests apart.
 */
public class CoachBookingActivity extends BaseActivity implements View.OnClickListener {

	
	/**
	 * Text colour for tabs that cannot be chosen. findView reads it from resources.
	 */
	private int grayColor;
	/**
	 * ARGB 0xffffffff is opaque white, used as the text colour of the selected tab.
	 */
	private int selectedColor;

	/**
	 * Tag returned by requestDate for the time-slot request. The callbacks compare against it to
	 * route a response.
	 */
	private String bespeakRequestTag;

	EmptyLayout emptyLayout;
	private int titleColor;
	Titlebar titlebar;
	OptionsPickerView projectPicker, datePicker;
	OptionsPickerView timePicker;
	/**
	 * Index-aligned with categories, so picker row i is category i.
	 */
	ArrayList<String> projectNames = new ArrayList<String>();
	/**
	 * Index-aligned with bespeakTimeResponse.getData(), so date picker row i is server day i.
	 */
	ArrayList<String> dateItems = new ArrayList<String>();
	ArrayList<String> hourItems = new ArrayList<String>();
	/**
	 * Second picker column: minuteItems.get(i) holds the minute choices for hourItems.get(i).
	 */
	ArrayList<ArrayList<String>> minuteItems = new ArrayList<ArrayList<String>>();

	private String coachId = "";
	private String coachInfoRequestTag;
	/**
	 * Both load flags must be true before the content and the bottom bar are shown.
	 */
	boolean coachInfoLoaded = false;
	boolean bespeakTimeLoaded = false;

	/**
	 * True when the selected day formats to the same text as the current date. Only then do past
	 * hours limit the ranges and the start time.
	 */
	boolean isToday = false;

	/**
	 * Range flags set by applyBespeakTime. onClick ignores taps on a range tab whose flag is
	 * false.
	 */
	boolean morningAvailable = false;
	boolean afternoonAvailable = false;
	boolean eveningAvailable = false;
	/**
	 * False only when no range is open on the selected day. It blocks duration taps and booking.
	 */
	boolean hasAvailableTime = false;
	/**
	 * Sent to the address screen and replaced by its result. bindCoachInfo sets it to 1 when it
	 * falls back to the coach's often area.
	 */
	int addressIndex = 0;

	String[] minuteOptions;

	/**
	 * Raw date value of the chosen server day. 0 means no day has been applied, and booking is
	 * refused.
	 */
	long bookDate = 0;
	/**
	 * "1", "2" or "3" for morning, afternoon or evening, set by updateStartTimeOptions.
	 */
	String timeRange = "";
	/**
	 * Booked hours as text, "1" to "4", kept in step with the highlighted duration tab.
	 */
	String duration = "1";
	String address = "";
	/**
	 * Hour and minute joined by a colon. The default start is not zero-padded, for example "6:",
	 * while a picker choice gives "06".
	 */
	String startTime = "";
	String categoryId = "";
	float unitPrice = 0;
	/**
	 * Always unitPrice times the selected hours, recomputed by selectDuration.
	 */
	float totalPrice = 0;

	/**
	 * Clock time captured in applyBespeakTime. Both stay 0 if reading the time fails.
	 */
	int currentHour = 0;
	int currentMinute = 0;

	/**
	 * Filled from the coach response. Index-aligned with projectNames and the project picker.
	 */
	List<GetCoachInfoResponse.CoachInfo.Category> categories = new ArrayList<GetCoachInfoResponse.CoachInfo.Category>();

	// 教练信息
	GetCoachInfoResponse coachInfoResponse;

	// 时间段信息
	GetBespeakTimeResponse bespeakTimeResponse;

	AddSuccessReceiver addSuccessReceiver = null;

	@Override
	protected int setLayout() {
		return R.layout.activity_coach_booking;
	}

	/**
	 * Binds every view, routes their clicks to onClick and creates the three pickers. initData and
	 * the listeners use emptyLayout and the pickers, so these must exist before those run.
	 */
	@Override
	protected void findView() {

		titlebar = (Titlebar) getViewById(R.id.titlebar);
		amountText = (TextView) getViewById(R.id.tv_amount);
		addressText = (TextView) getViewById(R.id.tv_address);
		startTimeText = (TextView) getViewById(R.id.tv_start_time);
		hour1Text = (TextView) getViewById(R.id.tv_hour1);
		hour2Text = (TextView) getViewById(R.id.tv_hour2);
		hour3Text = (TextView) getViewById(R.id.tv_hour3);
		hour4Text = (TextView) getViewById(R.id.tv_hour4);
		morningText = (TextView) getViewById(R.id.tv_morning);
		afternoonText = (TextView) getViewById(R.id.tv_afternoon);
		eveningText = (TextView) getViewById(R.id.tv_evening);
		dateText = (TextView) getViewById(R.id.tv_date);
		projectText = (TextView) getViewById(R.id.tv_project);
		dateLayout = (LinearLayout) getViewById(R.id.llt_date);
		projectLayout = (LinearLayout) getViewById(R.id.llt_project);
		avatarImage = (CircleImageView) getViewById(R.id.iv_title);
		nameText = (TextView) getViewById(R.id.tv_name);
		introduceText = (TextView) getViewById(R.id.tv_introduce);
		genderIcon = (ImageView) getViewById(R.id.iv_gender);
		addressLayout = (RelativeLayout) getViewById(R.id.rlt_address);
		startTimeLayout = (RelativeLayout) getViewById(R.id.rlt_start_time);
		btnBooking = (Button) getViewById(R.id.btn_booking);
		scrollView = (ReboundScrollView) getViewById(R.id.sv_re);
		bottomLayout = (LinearLayout) getViewById(R.id.llt_bottom);

		titlebar.setLeftClickListener(this);

		hour1Text.setOnClickListener(this);
		hour2Text.setOnClickListener(this);
		hour3Text.setOnClickListener(this);
		hour4Text.setOnClickListener(this);

		morningText.setOnClickListener(this);
		afternoonText.setOnClickListener(this);
		eveningText.setOnClickListener(this);

		addressLayout.setOnClickListener(this);
		startTimeLayout.setOnClickListener(this);

		dateText.setOnClickListener(this);
		projectText.setOnClickListener(this);
		dateLayout.setOnClickListener(this);
		projectLayout.setOnClickListener(this);

		btnBooking.setOnClickListener(this);

		projectPicker = new OptionsPickerView(this);
		datePicker = new OptionsPickerView(this);
		timePicker = new OptionsPickerView(this);

		selectedColor = 0xffffffff;
		titleColor = getResources().getColor(R.color.title_color);
		grayColor = getResources().getColor(R.color.color_cd);
		
		// The scroll view is wrapped so it can switch between loading, error and content states.
		// bottomLayout is handed in so it is placed with that layout.
		emptyLayout = new EmptyLayout(this, scrollView);
		emptyLayout.setGravity(bottomLayout, 2);
	}

	/**
	 * Registers the close receiver, reads the coach id and sends both requests while the loading
	 * state is shown.
	 */
	@Override
	protected void initData(Bundle savedInstanceState) {
		addSuccessReceiver = new AddSuccessReceiver();
		// From API 33 registerReceiver takes an export flag. RECEIVER_NOT_EXPORTED limits delivery
		// to broadcasts sent from inside this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(addSuccessReceiver, new IntentFilter("AddSuccess"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(addSuccessReceiver, new IntentFilter("AddSuccess"));
		}

		// getStringExtra returns null when the extra is absent, and that null replaces the empty
		// default.
		coachId = getIntent().getStringExtra("coach_id");

		emptyLayout.showLoading();
		// Both requests are in flight together and may complete in either order. requestSuccese
		// waits for both flags.
		requestCoachInfo();
		requestBespeakTime();

		setListeners();
	}

	/**
	 * 根据选择的时间段更新 开始时间选项
	 * 
	 * @param type 0 上午, 1 下午, 2 晚上
	 */
	private void updateStartTimeOptions(int type) {
		// Sets timeRange, the default start time and the hour range for the start-time picker. If
		// the day is today and the clock has reached the range start, the start moves to the
		// current hour and the next five-minute slot.
		int selectHourIndex = 0;
		int selectMinIndex = 0;
		String hour = "";
		String minute = "00";
		int startHour = 6;
		int endHour = 12;

		// min_arry is indexed up to 11 below, so it must hold at least 12 entries.
		String[] mins = getResources().getStringArray(R.array.min_arry);

		if (type == 0) {
			timeRange = "1";

			hour = "6:";
			minute = "00";

			startHour = 6;
			endHour = 12;

			// Worked example: at 9:37 today, selectHourIndex = 9 - 6 = 3 and 37 / 5 = 7 becomes 8,
			// so the minute is entry 8 of min_arry.
			if (isToday && currentHour >= 6) {
				hour = currentHour + ":";

				selectHourIndex = currentHour - 6;

				// Integer division maps the minute to its five-minute slot, so minutes 0 to 4 give
				// slot 0 and 55 to 59 give slot 11.
				selectMinIndex = currentMinute / 5;

				// Steps to the next slot so the start is after now. At slot 11 there is no next
				// slot, so the index stays at 11.
				if (selectMinIndex < 11) {
					selectMinIndex++;
				}

				minute = "" + mins[selectMinIndex];

				startHour = 6;
			}

		} else if (type == 1) {
			timeRange = "2";

			hour = "12:";
			minute = "00";

			if (isToday && currentHour >= 12) {
				hour = currentHour + ":";

				selectHourIndex = currentHour - 12;

				selectMinIndex = currentMinute / 5;

				if (selectMinIndex < 11) {
					selectMinIndex++;
				}

				minute = "" + mins[selectMinIndex];

				startHour = 12;
			}

			// The afternoon picker always spans hours 12 to 17, whether or not the branch above
			// ran.
			startHour = 12;
			endHour = 18;
		} else if (type == 2) {
			timeRange = "3";

			hour = "18:";
			minute = "00";
			startHour = 18;
			endHour = 24;

			// The evening range is never closed by the clock in applyBespeakTime. Only this
			// start-time adjustment uses the current hour here.
			if (isToday && currentHour >= 18) {
				hour = currentHour + ":";
				selectHourIndex = currentHour - 18;

				selectMinIndex = currentMinute / 5;

				if (selectMinIndex < 11) {
					selectMinIndex++;
				}

				minute = "" + mins[selectMinIndex];
			}

		}

		startTime = hour + minute;
		startTimeText.setText(startTime);

		// The previous range's rows are dropped so the picker holds only this range's hours.
		minuteOptions = null;
		hourItems.clear();
		minuteItems.clear();

		// One picker row per hour in [startHour, endHour), which is six rows for each range.
		for (int i = startHour; i < endHour; i++) {
			// Two-digit padding: 6 gives "06" and stays as is, while 12 gives "012", which is
			// longer than 2, so the leading character is cut to give "12".
			String hourString = "0" + i;
			if (hourString.length() > 2) {
				hourString = hourString.substring(1, hourString.length());
			}
			hourItems.add(hourString);

			// Each hour gets its own full minute list, because the second column needs one list
			// per first-column row.
			minuteOptions = getResources().getStringArray(R.array.min_arry);

			ArrayList<String> minutes = new ArrayList<String>();

			for (int m = 0; m < minuteOptions.length; m++) {
				minutes.add(minuteOptions[m]);
			}
			minuteItems.add(minutes);
		}

		timePicker.setPicker(hourItems, minuteItems, false);
		// Preselects the computed hour and minute so the picker opens on the start time shown.
		timePicker.setSelectOptions(selectHourIndex, selectMinIndex);

	}

	/**
	 * Each listener is a static nested class holding this activity and writing its fields
	 * directly.
	 */
	private void setListeners() {
		emptyLayout.setRefreshButtonListener(new CoachBookingRefreshListener(this));

		projectPicker.setOnoptionsSelectListener(new CoachBookingProjectListener(this));

		datePicker.setOnoptionsSelectListener(new CoachBookingDateListener(this));

		timePicker.setOnoptionsSelectListener(new CoachBookingStartTimeListener(this));

	}

	/**
	 * Dispatches every click registered in findView by view id.
	 */
	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.tv_main_title_left:
			finish();
			break;

		// Relies on coachInfoResponse having been set by a successful coach-info response. The
		// chosen address comes back in onActivityResult under request code 10001.
		case R.id.rlt_address:

			bundle = new Bundle();
			bundle.putSerializable("data", coachInfoResponse);
			bundle.putString("often_area", coachInfoResponse.getData().getOften_area());
			bundle.putString("address", address);
			bundle.putInt("index", addressIndex);
			startActivity(CoachBookingActivity.this, CoachBookingAddressActivity.class, bundle, 10001);
			break;

		// The project picker is given options only when categories are non-empty, so it opens only
		// in that case.
		case R.id.tv_project:
			if (categories.size() > 0) {
				projectPicker.show();
			}

			break;
		case R.id.llt_project:
			if (categories.size() > 0) {
				projectPicker.show();
			}
			break;
		case R.id.tv_date:
			datePicker.show();
			break;
		case R.id.llt_date:
			datePicker.show();
			break;
		// Restyles the range tabs first, then rebuilds the start-time options and timeRange for
		// the tapped range.
		case R.id.tv_morning:
			if (morningAvailable) {
				updateTimeRangeTabs(0);
				updateStartTimeOptions(0);
			}
			break;
		case R.id.tv_afternoon:
			if (afternoonAvailable) {
				updateTimeRangeTabs(1);
				updateStartTimeOptions(1);
			}
			break;
		case R.id.tv_evening:
			if (eveningAvailable) {
				updateTimeRangeTabs(2);
				updateStartTimeOptions(2);
			}
			break;
		// Each duration tab sets the hours text and highlights its tab. selectDuration also
		// recomputes the total price.
		case R.id.tv_hour1:
			if (hasAvailableTime) {
				duration = "1";
				selectDuration(0);
			}
			break;
		case R.id.tv_hour2:
			if (hasAvailableTime) {
				duration = "2";
				selectDuration(1);
			}
			break;
		case R.id.tv_hour3:
			if (hasAvailableTime) {
				duration = "3";
				selectDuration(2);
			}
			break;
		case R.id.tv_hour4:
			if (hasAvailableTime) {
				duration = "4";
				selectDuration(3);
			}
			break;
		// The start-time picker opens only while at least one range is open on the selected day.
		case R.id.rlt_start_time:
			if (morningAvailable || afternoonAvailable || eveningAvailable)
				timePicker.show();
			break;
		// Runs the checks in order. The first one that fails shows a toast and stops, so later
		// fields are not checked.
		case R.id.btn_booking:
			if (AppUtils.getUserId(this).equals("")) {
				startActivity(CoachBookingActivity.this, LoginActivity.class, null, 0);
				return;
			}

			// The day text made with an empty pattern is joined with startTime and ":00", then
			// parsed with yyyy/MM/dd HH:mm:ss. DateUtil's default day text therefore has to follow
			// that date layout. The parse runs before any check.
			String bt = DateUtil.formatDate(bookDate, "");
			long filterBespeakTime = DateUtil.parseDate(bt + " " + startTime + ":00", "yyyy/MM/dd HH:mm:ss");

			if (!hasAvailableTime) {
				ToastUtil.showToast(this, "TA今天没有时间哦~换一天试试？");
				return;
			}

			if (startTime.equals("")) {
				ToastUtil.showToast(this, "请选择开始时间");
				return;
			}

			if (bookDate == 0) {
				ToastUtil.showToast(this, "");
				return;
			}

			if (timeRange.equals("")) {
				ToastUtil.showToast(this, "");
				return;
			}

			if (duration.equals("")) {
				ToastUtil.showToast(this, "");
				return;
			}

			if (address.equals("")) {
				ToastUtil.showToast(this, "");
				return;
			}

			if (categoryId.equals("")) {
				ToastUtil.showToast(this, "");
				return;
			}

			// A signed-in user whose id equals the coach id cannot book.
			if (AppUtils.getUserId(this).equals(coachId)) {
				ToastUtil.showToast(this, "不能预约自己哦~");
				return;
			}

			// Every value travels as a string. start_time is the combined day-and-time value
			// parsed above, and book_date is the raw server date.
			bundle = new Bundle();
			bundle.putString("book_date", bookDate + "");
			bundle.putString("time_range", timeRange);
			bundle.putString("duration", duration);
			bundle.putString("address", address);
			bundle.putString("start_time", filterBespeakTime + "");
			bundle.putString("category_id", categoryId);

			bundle.putString("coach_id", coachId);

			startActivity(CoachBookingActivity.this, CoachBookingComfirmActivity.class, bundle, 10000);
		}
	}

	/**
	 * Highlights the tab at index type and resets the other tabs only if their range is open.
	 * Closed tabs keep the gray style applyBespeakTime gave them.
	 */
	private void updateTimeRangeTabs(int type) {
		switch (type) {
		case 0:
			morningText.setBackgroundResource(R.drawable.radio_btn_left_select);
			morningText.setTextColor(selectedColor);

			if (afternoonAvailable) {
				afternoonText.setBackgroundResource(R.drawable.radio_btn_middle);
				afternoonText.setTextColor(titleColor);
			}

			if (eveningAvailable) {
				eveningText.setBackgroundResource(R.drawable.radio_btn_right);
				eveningText.setTextColor(titleColor);
			}

			break;
		case 1:
			if (morningAvailable) {
				morningText.setBackgroundResource(R.drawable.radio_btn_left);
				morningText.setTextColor(titleColor);
			}

			afternoonText.setBackgroundResource(R.drawable.radio_btn_middle_select);
			afternoonText.setTextColor(selectedColor);

			if (eveningAvailable) {
				eveningText.setBackgroundResource(R.drawable.radio_btn_right);
				eveningText.setTextColor(titleColor);
			}

			break;
		case 2:
			if (morningAvailable) {
				morningText.setBackgroundResource(R.drawable.radio_btn_left);
				morningText.setTextColor(titleColor);
			}

			if (afternoonAvailable) {
				afternoonText.setBackgroundResource(R.drawable.radio_btn_middle);
				afternoonText.setTextColor(titleColor);
			}

			eveningText.setBackgroundResource(R.drawable.radio_btn_right_select);
			eveningText.setTextColor(selectedColor);

			break;

		default:
			break;
		}

	}

	/**
	 * 根据时间段信息更新界面
	 * 
	 * @param bespeakTime
	 */
	private void applyBespeakTime(GetBespeakTimeResponse.BespeakTime bespeakTime) {
		// Begins with every range open and clears the clock state, then closes ranges from the
		// server flags and, for today, from the clock.
		morningAvailable = true;
		afternoonAvailable = true;
		eveningAvailable = true;
		hasAvailableTime = true;

		currentHour = 0;
		currentMinute = 0;
		isToday = false;

		// Today is detected by comparing the formatted day text of the current date and the server
		// day.
		if (DateUtil.formatDate(AppUtils.getCurrentDate(this), "").equals(DateUtil.formatDate(bespeakTime.getDate(), ""))) {
			isToday = true;
		}

		// If reading the hour or minute throws, the exception is swallowed and both stay 0.
		try {
			currentHour = Integer.valueOf(DateUtil.formatDate(AppUtils.getCurrentDate(this), "HH"));
			currentMinute = Integer.valueOf(DateUtil.formatDate(AppUtils.getCurrentDate(this), "mm"));
		} catch (Exception e) {

		}

		// A server value of "0" closes a range. For today, the morning closes once the hour passes
		// 11 and the afternoon once it passes 17, so at 12:05 the morning is closed but the
		// afternoon stays open.
		if (bespeakTime.getMorning().equals("0")) {
			morningAvailable = false;
		} else {
			if (isToday) {
				if (currentHour > 11) {
					morningAvailable = false;
				}
			}
		}

		if (bespeakTime.getAfternoon().equals("0")) {
			afternoonAvailable = false;
		} else {
			if (isToday) {
				if (currentHour > 17) {
					afternoonAvailable = false;
				}
			}
		}
		if (bespeakTime.getNight().equals("0")) {
			eveningAvailable = false;
		}

		// With every range open, the morning is selected and the other two tabs get their normal
		// style.
		if (morningAvailable && afternoonAvailable && eveningAvailable) {
			updateStartTimeOptions(0);

			morningText.setBackgroundResource(R.drawable.radio_btn_left_select);
			morningText.setTextColor(selectedColor);

			afternoonText.setBackgroundResource(R.drawable.radio_btn_middle);
			afternoonText.setTextColor(titleColor);

			eveningText.setBackgroundResource(R.drawable.radio_btn_right);
			eveningText.setTextColor(titleColor);

		} else if (!morningAvailable && !afternoonAvailable && !eveningAvailable) {
			hasAvailableTime = false;
			ToastUtil.showToast(this, "TA今天没有时间哦~换一天试试？");
			morningText.setBackgroundResource(R.drawable.radio_btn_left_defult);
			morningText.setTextColor(grayColor);

			afternoonText.setBackgroundResource(R.drawable.radio_btn_middle_defult);
			afternoonText.setTextColor(grayColor);

			eveningText.setBackgroundResource(R.drawable.radio_btn_right_defult);
			eveningText.setTextColor(grayColor);
			startTimeText.setText("");

		} else {
			if (!morningAvailable && afternoonAvailable && eveningAvailable) {
				morningText.setBackgroundResource(R.drawable.radio_btn_left_defult_blue_right);
				morningText.setTextColor(grayColor);

				afternoonText.setBackgroundResource(R.drawable.radio_btn_middle_select);
				afternoonText.setTextColor(selectedColor);

				eveningText.setBackgroundResource(R.drawable.radio_btn_right);
				eveningText.setTextColor(titleColor);

				updateStartTimeOptions(1);
			} else if (morningAvailable && !afternoonAvailable && eveningAvailable) {
				morningText.setBackgroundResource(R.drawable.radio_btn_left_select);
				morningText.setTextColor(selectedColor);

				afternoonText.setBackgroundResource(R.drawable.radio_btn_middle_defult);
				afternoonText.setTextColor(grayColor);

				eveningText.setBackgroundResource(R.drawable.radio_btn_right);
				eveningText.setTextColor(titleColor);

				updateStartTimeOptions(0);

			} else if (morningAvailable && afternoonAvailable && !eveningAvailable) {
				morningText.setBackgroundResource(R.drawable.radio_btn_left_select);
				morningText.setTextColor(selectedColor);

				afternoonText.setBackgroundResource(R.drawable.radio_btn_middle);
				afternoonText.setTextColor(titleColor);

				eveningText.setBackgroundResource(R.drawable.radio_btn_right_defult_blue_left);
				eveningText.setTextColor(grayColor);

				updateStartTimeOptions(0);
			} else if (!morningAvailable && !afternoonAvailable && eveningAvailable) {

				morningText.setBackgroundResource(R.drawable.radio_btn_left_defult);
				morningText.setTextColor(grayColor);

				afternoonText.setBackgroundResource(R.drawable.radio_btn_middle_defult);
				afternoonText.setTextColor(grayColor);

				eveningText.setBackgroundResource(R.drawable.radio_btn_right_select);
				eveningText.setTextColor(selectedColor);

				updateStartTimeOptions(2);
			} else if (!morningAvailable && afternoonAvailable && !eveningAvailable) {
				morningText.setBackgroundResource(R.drawable.radio_btn_left_defult_blue_right);
				morningText.setTextColor(grayColor);

				afternoonText.setBackgroundResource(R.drawable.radio_btn_middle_select);
				afternoonText.setTextColor(selectedColor);

				eveningText.setBackgroundResource(R.drawable.radio_btn_right_defult_blue_left);
				eveningText.setTextColor(grayColor);

				updateStartTimeOptions(1);
			} else if (morningAvailable && !afternoonAvailable && !eveningAvailable) {

				morningText.setBackgroundResource(R.drawable.radio_btn_left_select);
				morningText.setTextColor(selectedColor);

				afternoonText.setBackgroundResource(R.drawable.radio_btn_middle_defult);
				afternoonText.setTextColor(grayColor);

				eveningText.setBackgroundResource(R.drawable.radio_btn_right_defult);
				eveningText.setTextColor(grayColor);

				updateStartTimeOptions(0);
			}
		}

		// Every date application ends by resetting the duration controls, so the price goes back
		// to one hour.
		updateDurationTabs();

	}

	/**
	 * When time is available, it forces one hour, recalculates the price through selectDuration
	 * and reapplies the one-hour styling. Otherwise it grays all four tabs and leaves duration and
	 * price unchanged.
	 */
	final void updateDurationTabs() {
		if (hasAvailableTime) {
			duration = "1";
			selectDuration(0);
			hour1Text.setBackgroundResource(R.drawable.radio_btn_left_select);
			hour2Text.setBackgroundResource(R.drawable.radio_btn_middle_left);
			hour3Text.setBackgroundResource(R.drawable.radio_btn_middle);
			hour4Text.setBackgroundResource(R.drawable.radio_btn_right);
			hour1Text.setTextColor(selectedColor);
			hour2Text.setTextColor(titleColor);
			hour3Text.setTextColor(titleColor);
			hour4Text.setTextColor(titleColor);

		} else {
			hour1Text.setBackgroundResource(R.drawable.radio_btn_left_defult);
			hour2Text.setBackgroundResource(R.drawable.radio_btn_middle_left_defult);
			hour3Text.setBackgroundResource(R.drawable.radio_btn_middle_defult);
			hour4Text.setBackgroundResource(R.drawable.radio_btn_right_defult);
			hour1Text.setTextColor(grayColor);
			hour2Text.setTextColor(grayColor);
			hour3Text.setTextColor(grayColor);
			hour4Text.setTextColor(grayColor);
		}
	}

	/**
	 * Highlights tab type and sets totalPrice to unitPrice times (type + 1). For example,
	 * unitPrice 150 with type 2 gives 450. The caller sets duration itself.
	 */
	private void selectDuration(int type) {
		switch (type) {
		case 0:
			hour1Text.setBackgroundResource(R.drawable.radio_btn_left_select);
			hour1Text.setTextColor(selectedColor);

			hour2Text.setBackgroundResource(R.drawable.radio_btn_middle_left);
			hour2Text.setTextColor(titleColor);

			hour3Text.setBackgroundResource(R.drawable.radio_btn_middle);
			hour3Text.setTextColor(titleColor);

			hour4Text.setBackgroundResource(R.drawable.radio_btn_right);
			hour4Text.setTextColor(titleColor);

			totalPrice = unitPrice * 1;

			amountText.setText(PriceFormatter.format(totalPrice) + "");
			break;
		case 1:
			hour1Text.setBackgroundResource(R.drawable.radio_btn_left);
			hour1Text.setTextColor(titleColor);

			hour2Text.setBackgroundResource(R.drawable.radio_btn_middle_left_select);
			hour2Text.setTextColor(selectedColor);

			hour3Text.setBackgroundResource(R.drawable.radio_btn_middle);
			hour3Text.setTextColor(titleColor);

			hour4Text.setBackgroundResource(R.drawable.radio_btn_right);
			hour4Text.setTextColor(titleColor);

			totalPrice = unitPrice * 2;

			amountText.setText(PriceFormatter.format(totalPrice) + "");
			break;
		case 2:
			hour1Text.setBackgroundResource(R.drawable.radio_btn_left);
			hour1Text.setTextColor(titleColor);

			hour2Text.setBackgroundResource(R.drawable.radio_btn_middle_left);
			hour2Text.setTextColor(titleColor);

			hour3Text.setBackgroundResource(R.drawable.radio_btn_middle_select);
			hour3Text.setTextColor(selectedColor);

			hour4Text.setBackgroundResource(R.drawable.radio_btn_right);
			hour4Text.setTextColor(titleColor);

			totalPrice = unitPrice * 3;

			amountText.setText(PriceFormatter.format(totalPrice) + "");
			break;
		case 3:
			hour1Text.setBackgroundResource(R.drawable.radio_btn_left);
			hour1Text.setTextColor(titleColor);

			hour2Text.setBackgroundResource(R.drawable.radio_btn_middle_left);
			hour2Text.setTextColor(titleColor);

			hour3Text.setBackgroundResource(R.drawable.radio_btn_middle);
			hour3Text.setTextColor(titleColor);

			hour4Text.setBackgroundResource(R.drawable.radio_btn_right_select);
			hour4Text.setTextColor(selectedColor);

			totalPrice = unitPrice * 4;

			amountText.setText(PriceFormatter.format(totalPrice) + "");
			break;
		default:
			break;
		}
	}

	/**
	 * Requests the coach profile for coachId. The returned tag is kept so the callbacks can
	 * recognise the reply.
	 */
	final void requestCoachInfo() {
		RequestParams params = new RequestParams();
		params.put("action", "get_coach_info");
		params.put("", "1.0");
		params.put("coach_id", coachId);
		params.setUrl(ApiConfig.apiUrl);
		coachInfoRequestTag = requestDate(params, GetCoachInfoResponse.class);
	}

	/**
	 * Requests the coach's bookable days. Its tag is kept separately from the profile tag.
	 */
	final void requestBespeakTime() {
		RequestParams params = new RequestParams();
		params.put("action", "get_bespeak_time");
		params.put("", "1.0");
		params.put("coach_id", coachId);
		params.setUrl(ApiConfig.apiUrl);
		bespeakRequestTag = requestDate(params, GetBespeakTimeResponse.class);
	}

	/**
	 * Either request failing hides the bottom bar and shows the error state, whose refresh button
	 * sends both requests again.
	 */
	@Override
	public void requestError(String requestTag, String errorString, BaseResponse response) {
		super.requestError(requestTag, errorString, response);

		if (bespeakRequestTag.equals(requestTag)) {

		} else if (coachInfoRequestTag.equals(requestTag)) {

		}
		
		bottomLayout.setVisibility(View.GONE);
		emptyLayout.showError();
	}

	/**
	 * Stores and binds whichever response arrived, then reveals the page once both load flags are
	 * set.
	 */
	@Override
	public void requestSuccese(String requestTag, BaseResponse response) {
		super.requestSuccese(requestTag, response);

		if (bespeakRequestTag.equals(requestTag)) {
			bespeakTimeResponse = (GetBespeakTimeResponse) response;

			// 设置时间段
			bindBespeakTimes(bespeakTimeResponse);

			bespeakTimeLoaded = true;

		} else if (coachInfoRequestTag.equals(requestTag)) {
			coachInfoResponse = (GetCoachInfoResponse) response;
			bindCoachInfo(coachInfoResponse.getData());
			coachInfoLoaded = true;
		}

		if (bespeakTimeLoaded && coachInfoLoaded) {
			emptyLayout.showView();
			bottomLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Handled the same way as requestError, whichever request it was.
	 */
	@Override
	public void requestException(String requestTag, String errorString, BaseResponse response) {
		super.requestException(requestTag, errorString, response);
		if (bespeakRequestTag.equals(requestTag)) {

		} else if (coachInfoRequestTag.equals(requestTag)) {

		}
		emptyLayout.showError();
		bottomLayout.setVisibility(View.GONE);
	}

	CircleImageView avatarImage;
	ImageView genderIcon;
	TextView nameText;
	TextView introduceText;
	RelativeLayout addressLayout;
	RelativeLayout startTimeLayout;
	TextView morningText, afternoonText, eveningText, dateText, projectText, addressText, startTimeText, amountText;
	TextView hour1Text, hour2Text, hour3Text, hour4Text;
	Button btnBooking;
	ReboundScrollView scrollView;
	LinearLayout dateLayout, projectLayout,bottomLayout;;

	/**
	 * Fills the header, the project list, the price for one hour and, when possible, a default
	 * address from the coach profile.
	 */
	private void bindCoachInfo(GetCoachInfoResponse.CoachInfo info) {
		ImageLoader.getInstance().displayImage(info.getAvatar(), avatarImage);

		// An empty gender value shows the lady icon, and any other value shows the man icon.
		if (info.getGender().equals("")) {
			genderIcon.setImageResource(R.drawable.icon_lady);
		} else {
			genderIcon.setImageResource(R.drawable.icon_man);
		}

		nameText.setText(info.getCoach_name());

		String age = info.getAge() + "";
		String height = info.getHeight() + "";
		String weight = info.getWeight() + "";
		// Age, height and weight are joined directly, with nothing placed between them.
		String info_ = age + "" + height + "" + weight + "";
		introduceText.setText(info_);

		unitPrice = info.getCategory_price();
		amountText.setText(PriceFormatter.format(unitPrice) + "");

		// Replaces the categories and preselects the first one, both in categoryId and in the
		// label.
		categories.clear();
		categories.addAll(info.getCategory_list());
		projectNames.clear();

		if (categories.size() > 0) {
			categoryId = categories.get(0).getCat_id();
			for (int i = 0; i < info.getCategory_list().size(); i++) {

				String catName = info.getCategory_list().get(i).getCat_name();
				if (i == 0) {
					projectText.setText(catName);
				}

				projectNames.add(catName);
			}
			projectPicker.setPicker(projectNames);
			projectPicker.setSelectOptions(0);
		}

		if (info != null) {
			// The often area becomes the default address only when the coach lists no service
			// areas. Only the text before the first comma is used, so "A,B" gives "A".
			if (info.getService_area_list() == null || info.getService_area_list().size() < 1) {
				if (info.getOften_area() != null && !info.getOften_area().equals("")) {
					addressIndex = 1;
					if (info.getOften_area().contains(",")) {
						address = info.getOften_area().split(",")[0];
					} else {
						address = info.getOften_area();
					}
					addressText.setText(address);
				}
			}

		}
	}

	/**
	 * Returns early on a missing or empty day list, leaving the previous date state in place.
	 */
	private void bindBespeakTimes(GetBespeakTimeResponse bespeakTimeResponse) {

		if (bespeakTimeResponse.getData() == null || bespeakTimeResponse.getData().size() <= 0) {
			return;
		}

		dateItems.clear();
		for (int i = 0; i < bespeakTimeResponse.getData().size(); i++) {

			// 添加日期数据
			String dateItem = DateUtil.formatDate(bespeakTimeResponse.getData().get(i).getDate(), "") + "(" + DateUtil.getWeekday(bespeakTimeResponse.getData().get(i).getDate()) + ")";
			dateItems.add(dateItem);
		}
		datePicker.setPicker(dateItems);

		int index = 0;
		int selectedItemIndex = 0;

		boolean morningAvailableForDate = false;
		boolean afternoonAvailableForDate = false;
		boolean eveningAvailableForDate = false;

		// 选中第一个有空闲时段的日期, 都没有则选第一天
		for (int i = 0; i < bespeakTimeResponse.getData().size(); i++) {
			morningAvailableForDate = bespeakTimeResponse.getData().get(i).getMorning().equals("1") ? true : false;
			afternoonAvailableForDate = bespeakTimeResponse.getData().get(i).getAfternoon().equals("1") ? true : false;
			eveningAvailableForDate = bespeakTimeResponse.getData().get(i).getNight().equals("1") ? true : false;

			if (morningAvailableForDate || afternoonAvailableForDate || eveningAvailableForDate) {
				index = i;
				break;
			}
		}

		String dateItem = DateUtil.formatDate(bespeakTimeResponse.getData().get(index).getDate(), "") + "(" + DateUtil.getWeekday(bespeakTimeResponse.getData().get(index).getDate()) + ")";
		dateText.setText(dateItem);

		// Applies the chosen day's availability, which also rebuilds the start time and resets the
		// duration.
		applyBespeakTime(bespeakTimeResponse.getData().get(index));

		selectedItemIndex = index;

		datePicker.setSelectOptions(selectedItemIndex);
		bookDate = bespeakTimeResponse.getData().get(index).getDate();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the address screen's OK result with data is used. It replaces both the address and
		// its index.
		if (requestCode == 10001 && resultCode == RESULT_OK && data != null) {
			addressIndex = data.getIntExtra("index", 0);
			address = data.getStringExtra("address");
			addressText.setText(address);

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Paired with the registration in initData.
		unregisterReceiver(addSuccessReceiver);
	}

	class AddSuccessReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any "AddSuccess" broadcast closes the booking screen.
			finish();
		}

	}


	static class CoachBookingRefreshListener implements EmptyLayout.OnRefreshButtonListener {
		final CoachBookingActivity a;

		CoachBookingRefreshListener(CoachBookingActivity a) {
			this.a = a;
		}

		@Override
		public void onRefreshButton() {
			// Sends both requests again and shows loading.
			a.emptyLayout.showLoading();
			a.requestCoachInfo();
			a.requestBespeakTime();
		}
	}

	static class CoachBookingProjectListener implements OptionsPickerView.OnOptionsSelectListener {
		final CoachBookingActivity a;

		CoachBookingProjectListener(CoachBookingActivity a) {
			this.a = a;
		}

		@Override
		public void onOptionsSelect(int options1, int options2, int options3) {
			// options1 indexes both categories and projectNames, which bindCoachInfo keeps
			// aligned.
			a.categoryId = a.categories.get(options1).getCat_id();
			a.projectText.setText(a.projectNames.get(options1));
		}
	}

	static class CoachBookingDateListener implements OptionsPickerView.OnOptionsSelectListener {
		final CoachBookingActivity a;

		CoachBookingDateListener(CoachBookingActivity a) {
			this.a = a;
		}

		@Override
		public void onOptionsSelect(int options1, int options2, int options3) {
			// Row options1 maps to the same server day. Reapplying it resets the range, start time
			// and duration for that day.
			a.dateText.setText(a.dateItems.get(options1));
			a.bookDate = a.bespeakTimeResponse.getData().get(options1).getDate();
			a.applyBespeakTime(a.bespeakTimeResponse.getData().get(options1));
		}
	}

	static class CoachBookingStartTimeListener implements OptionsPickerView.OnOptionsSelectListener {
		final CoachBookingActivity a;

		CoachBookingStartTimeListener(CoachBookingActivity a) {
			this.a = a;
		}

		@Override
		public void onOptionsSelect(int options1, int options2, int options3) {
			// Uses the padded hour and the minute from that hour's row, so morning row 3 with
			// minute row 0 gives "09:" followed by the first entry of min_arry.
			a.startTime = a.hourItems.get(options1) + ":" + a.minuteItems.get(options1).get(options2);
			a.startTimeText.setText(a.startTime);
		}
	}
}
