/*
 * Robolectric tests for the coach screens: the list and its sex filter, a coach's profile, chat
 * and comments, booking with prices and promotion codes, and confirming an order against
 * server.StubServer and server.Store. Each test starts the server and builds a fresh CoachFixture
 * in setUp, opens screens with Screens.open, and waits on view state with Screens.until. pick,
 * find and all are static helpers that walk dialog and screen view trees breadth-first, and
 * CoachOrderTest uses them too.
 */
package com.talrolio.coach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.activity.CoachBookingActivity;
import com.talrolio.activity.CoachBookingAddressActivity;
import com.talrolio.activity.CoachBookingComfirmActivity;
import com.talrolio.activity.CoachCommentListActivity;
import com.talrolio.activity.CoachDetailActivity;
import com.talrolio.activity.CommonPayActivity;
import com.talrolio.activity.HomeActivity;
import com.talrolio.activity.LoginActivity;
import com.talrolio.sport.ActDialogTest;
import com.talrolio.util.AppUtils;
import com.welsanor.widget.LinearLayoutForListView;
import com.welsanor.widget.pullrefresh.impl.RefreshGridView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.Store;

/** The coach list, a coach and chat, its comments, booking, confirming the order. */
@RunWith(RobolectricTestRunner.class)
public class CoachTest {
	/**
	 * Rebuilt for each test by setUp.
	 */
	CoachFixture fixture;

	@Before
	public void setUp() throws Exception {
		// The fixture logs in and loads static data through the server, so the server starts
		// first.
		server.StubServer.start();
		fixture = new CoachFixture();
	}

	Activity coach(String coachId) {
		final Activity coach = Screens.open(CoachDetailActivity.class,
				new Intent(fixture.context, CoachDetailActivity.class).putExtra("coach_id", coachId));
		// Both the bottom bar and the review list's adapter must be ready; either one alone can
		// appear before the other load answers.
		Screens.until(() -> coach.findViewById(R.id.ll_coach_detail_bottom).getVisibility() == View.VISIBLE
				&& ((LinearLayoutForListView) coach.findViewById(R.id.lv_coach_detail_review)).getAdpater() != null);
		return coach;
	}

	@Test
	public void listFiltersBySexATileOpensTheCoachAndTheMenuMyOrders() throws Exception {
		HomeActivity home = Screens.open(HomeActivity.class,
				new Intent(fixture.context, HomeActivity.class).putExtra("code", "").putExtra("value", ""));
		home.findViewById(R.id.rbn_together).performClick();
		final GridView grid = ((RefreshGridView) home.findViewById(R.id.prv_refresh)).getContentView();
		// Two coaches are expected before filtering.
		Screens.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		home.findViewById(R.id.ll_together_sex).performClick();
		ListView filters = home.findViewById(R.id.pop_list);
		// The filter list must be drawn above the dimming backdrop.
		Screens.assertDrawnOver(home.findViewById(R.id.back_50off), filters);
		// Position 2 of the sex filter leaves one coach, 3002, in the grid.
		filters.performItemClick(null, 2, 2);
		Screens.until(() -> grid.getAdapter().getCount() == 1);
		grid.performItemClick(null, 0, 0);
		Intent started = Screens.nextStarted();
		assertEquals(CoachDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("3002", started.getStringExtra("coach_id"));
		home.getSupportFragmentManager().findFragmentById(R.id.fragment_together).getView().findViewById(R.id.tv_main_title_right).performClick();
		// Idling the main looper lets the popup menu be shown before it is read.
		shadowOf(fixture.context.getMainLooper()).idle();
		android.widget.PopupWindow menu = shadowOf((android.app.Application) fixture.context).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.tv_together_pop_mycoach).performClick();
		assertEquals(com.talrolio.activity.CoachOrderListActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
	}

	@Test
	public void aCityWhoseIdIsOnlyPartOfAnOpenCityIdGetsTheRecruitmentPage() throws Exception {
		// The user's city is 1; the only open city is 12.
		JSONObject config = Store.db.getJSONObject("static_data").getJSONObject("config");
		// The original list is saved so the finally block can put it back.
		String open = config.getString("coach_open_city_ids");
		config.put("coach_open_city_ids", "12");
		try {
			// The changed config only reaches the app after static data is fetched and saved
			// again.
			AppUtils.saveStaticData(fixture.context, new com.talrolio.api.MyssxfApi(fixture.context).getStaticData().getData());
			HomeActivity home = Screens.open(HomeActivity.class,
					new Intent(fixture.context, HomeActivity.class).putExtra("code", "").putExtra("value", ""));
			home.findViewById(R.id.rbn_together).performClick();
			View together = home.getSupportFragmentManager().findFragmentById(R.id.fragment_together).getView();
			TextView title = together.findViewById(R.id.tv_main_title_txt);
			// Waiting only for the common prefix lets the full-title assertion report the wrong
			// variant instead of timing out.
			Screens.until(() -> title.getText().toString().startsWith("约练"));
			assertEquals("约练招募", title.getText().toString());
			assertEquals(View.GONE, together.findViewById(R.id.rl_fragment_together_content).getVisibility());
			Screens.settle(1500); // home's other tabs get their answers within this test
		} finally {
			// Restoring in finally keeps the changed config from reaching later tests that read
			// the same Store.db.
			config.put("coach_open_city_ids", open);
		}
	}

	@Test
	public void profileShowsTheServerDataChatNeedsLoginAndMoreCommentsArePaged() throws Exception {
		Activity coach = coach("3001");
		String shown = Screens.text(coach);
		assertTrue(shown, shown.contains("王教练") && shown.contains("国家二级运动员") && shown.contains("第二次约了"));
		coach.findViewById(R.id.ll_coach_detail_chat).performClick();
		// The chat intent carries the coach's chat id 9101 as the targetId query parameter.
		assertEquals("9101", Screens.nextStarted().getData().getQueryParameter("targetId"));
		coach.findViewById(R.id.ll_coach_detail_review_more).performClick();
		final Activity comments = Screens.follow(Screens.nextStarted());
		assertTrue(comments instanceof CoachCommentListActivity);
		final ListView list = comments.findViewById(R.id.lv_coach_comment);
		// Three data rows are expected once header and footer rows are subtracted.
		Screens.until(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3);
		// Clearing the saved user makes the same chat tap lead to the login screen instead.
		AppUtils.saveUser(null, fixture.context);
		coach.findViewById(R.id.ll_coach_detail_chat).performClick();
		assertEquals(LoginActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
	}

	@Test
	public void bookingTomorrowPricesTheHoursAndTheConfirmedOrderReachesTheServer() throws Exception {
		ActDialogTest.addCodePromotion();
		Activity coach = coach("3002");
		coach.findViewById(R.id.ll_coach_detail_order).performClick();
		final CoachBookingActivity booking = (CoachBookingActivity) Screens.follow(Screens.nextStarted());
		final TextView amount = booking.findViewById(R.id.tv_amount);
		// One hour with coach 3002 shows 120, so two hours give 240.
		Screens.until(() -> "120".contentEquals(amount.getText()) && booking.findViewById(R.id.llt_bottom).getVisibility() == View.VISIBLE);
		booking.findViewById(R.id.tv_date).performClick();
		// Index 1 in the date picker is tomorrow, as the start_time check below shows.
		pick(ShadowDialog.getLatestDialog(), 1);
		booking.findViewById(R.id.tv_morning).performClick();
		booking.findViewById(R.id.tv_hour2).performClick();
		assertEquals("240", amount.getText().toString());
		booking.findViewById(R.id.rlt_address).performClick();
		Intent toAddress = Screens.nextStarted();
		Activity address = Screens.follow(toAddress);
		assertTrue(address instanceof CoachBookingAddressActivity);
		((EditText) address.findViewById(R.id.et_address)).setText("春熙路 8 号");
		address.findViewById(R.id.tv_main_title_left).performClick();
		// The address screen's result is handed back to booking as the system would do.
		shadowOf(booking).receiveResult(toAddress, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());
		booking.findViewById(R.id.btn_booking).performClick();
		Intent toConfirm = Screens.nextStarted();
		assertEquals(CoachBookingComfirmActivity.class.getName(), toConfirm.getComponent().getClassName());
		final Activity confirm = Screens.follow(toConfirm);
		final TextView total = confirm.findViewById(R.id.tv_amount);
		// The confirm screen shows 235 for the 240 booking, and 230 once the promotion code is
		// applied; 230 and act_id "p9" must both reach the order.
		Screens.until(() -> total.getText().toString().startsWith("235"));
		ActDialogTest.pickWithCode(confirm);
		Screens.until(() -> total.getText().toString().startsWith("230"));
		confirm.findViewById(R.id.btn_commit).performClick();
		Screens.until(confirm::isFinishing);
		Intent toPay = Screens.nextStarted();
		assertEquals(CommonPayActivity.class.getName(), toPay.getComponent().getClassName());
		JSONObject order = Store.find("orders", "order_id", toPay.getStringExtra("order_id"));
		assertNotNull(order);
		assertEquals("春熙路 8 号", order.getString("address"));
		assertEquals(2, order.getInt("duration"));
		// The expected start is midnight of tomorrow plus 6 × 3600 seconds, which is what the
		// morning period is asserted to give.
		assertEquals(CoachFixture.tomorrow() + 6 * 3600, order.getLong("start_time"));
		assertEquals(230, order.getDouble("order_amount"), 0.001);
		assertEquals("p9", order.getString("act_id"));
	}

	@Test
	public void tappingTheTypedAddressAfterPickingAnAreaReturnsTheTypedOne() throws Exception {
		Activity coach = coach("3001");
		coach.findViewById(R.id.ll_coach_detail_order).performClick();
		final CoachBookingActivity booking = (CoachBookingActivity) Screens.follow(Screens.nextStarted());
		Screens.until(() -> booking.findViewById(R.id.llt_bottom).getVisibility() == View.VISIBLE);
		booking.findViewById(R.id.rlt_address).performClick();
		Activity address = Screens.follow(Screens.nextStarted());
		EditText typed = address.findViewById(R.id.et_address);
		typed.setText("春熙路 8 号");
		((ViewGroup) address.findViewById(R.id.llt_address)).getChildAt(0).performClick();
		typed.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
		address.findViewById(R.id.tv_main_title_left).performClick();
		assertEquals("春熙路 8 号", shadowOf(address).getResultIntent().getStringExtra("address"));
		// The returned index is 0 even though the typed address is the one sent back.
		assertEquals(0, shadowOf(address).getResultIntent().getIntExtra("index", -1));
	}

	@Test
	public void aBookedPeriodIsNoLongerFreeAndCannotBeBookedTwice() throws Exception {
		JSONObject order = fixture.placeOrder();
		org.json.JSONArray days = CoachFixture.call("get_bespeak_time", "coach_id", "3001").getJSONArray("data");
		String period = new String[] { "", "morning", "afternoon", "night" }[order.getInt("time_range")];
		for (int d = 0; d < days.length(); d++) {
			if (days.getJSONObject(d).getLong("date") == order.getLong("book_date")) {
				// The booked period must now be reported as "0" (not free) for that date.
				assertEquals("0", days.getJSONObject(d).getString(period));
			}
		}
		// A one-hour booking 1800 s after the existing start falls inside the same period, and the
		// server refuses it with "0409".
		JSONObject again = CoachFixture.call("add_coach_order", "user_id", fixture.user.getString("user_id"), "coach_id", "3001",
				"book_date", order.getString("book_date"), "time_range", order.getString("time_range"), "duration", "1", "address", "x",
				"start_time", String.valueOf(order.getLong("start_time") + 1800), "category_id", "1");
		assertEquals("0409", again.getString("status"));
	}

	/** Opens booking for coach 3001 while one of its two loads fails (the server answers a page that is no JSON), then refreshes with the server answering again. */
	CoachBookingActivity bookingRefreshedAfterFailing(String action) throws Exception {
		// Every request for the given action is answered "busy", a body that is not JSON, until
		// restore runs.
		Runnable restore = Screens.intercept(action, r -> "busy");
		final CoachBookingActivity booking = Screens.open(CoachBookingActivity.class,
				new Intent(fixture.context, CoachBookingActivity.class).putExtra("coach_id", "3001"));
		try {
			// Waits until the refresh button shows and the other load has filled the screen: the
			// coach name if the info load passed, or a date if the times load passed.
			Screens.until(() -> booking.findViewById(R.id.reflash_btn).isShown() && ("王教练".contentEquals(((TextView) booking.findViewById(R.id.tv_name)).getText())
					|| ((TextView) booking.findViewById(R.id.tv_date)).length() > 0));
		} finally {
			// Restoring in finally lets the refresh, and later tests, reach the real server.
			restore.run();
		}
		booking.findViewById(R.id.reflash_btn).performClick();
		Screens.until(() -> booking.findViewById(R.id.llt_bottom).getVisibility() == View.VISIBLE);
		return booking;
	}

	@Test
	public void afterARefreshEachDateIsOfferedOnce() throws Exception {
		// After a failed load and a refresh, the date picker must hold exactly the server's days,
		// indices 0 to days−1, with no duplicates from the first load.
		int days = CoachFixture.call("get_bespeak_time", "coach_id", "3001").getJSONArray("data").length();
		CoachBookingActivity booking = bookingRefreshedAfterFailing("get_coach_info");
		booking.findViewById(R.id.tv_date).performClick();
		Dialog dates = ShadowDialog.getLatestDialog();
		assertEquals(days - 1, find(dates.getWindow().getDecorView(), NumberPicker.class).getMaxValue());
		pick(dates, days - 1);
	}

	@Test
	public void afterARefreshEachProjectIsOfferedOnce() throws Exception {
		CoachBookingActivity booking = bookingRefreshedAfterFailing("get_bespeak_time");
		booking.findViewById(R.id.tv_project).performClick();
		Dialog projects = ShadowDialog.getLatestDialog();
		// Coach 3001 offers a single project, so a max value of 0 shows it was not added twice.
		assertEquals(0, find(projects.getWindow().getDecorView(), NumberPicker.class).getMaxValue());
		pick(projects, 0);
		assertEquals("羽毛球", ((TextView) booking.findViewById(R.id.tv_project)).getText().toString());
	}

	@Test
	public void anotherDateGoesBackToOneHourAtItsPrice() throws Exception {
		final CoachBookingActivity booking = Screens.open(CoachBookingActivity.class,
				new Intent(fixture.context, CoachBookingActivity.class).putExtra("coach_id", "3002"));
		final TextView amount = booking.findViewById(R.id.tv_amount);
		Screens.until(() -> "120".contentEquals(amount.getText()) && booking.findViewById(R.id.llt_bottom).getVisibility() == View.VISIBLE);
		booking.findViewById(R.id.tv_date).performClick();
		pick(ShadowDialog.getLatestDialog(), 1);
		booking.findViewById(R.id.tv_hour3).performClick();
		// Three hours at 120 each give 360; choosing another date must reset the booking to one
		// hour at 120.
		assertEquals("360", amount.getText().toString());
		booking.findViewById(R.id.tv_date).performClick();
		pick(ShadowDialog.getLatestDialog(), 2);
		assertEquals("120", amount.getText().toString());
	}

	/** Sets the first wheel of a picker dialog and confirms it. */
	static void pick(Dialog dialog, int index) {
		ViewGroup root = (ViewGroup) dialog.getWindow().getDecorView();
		// Only the first NumberPicker in breadth-first order is set, and every Button labelled
		// "确定" is then clicked.
		find(root, NumberPicker.class).setValue(index);
		for (View v : all(root)) {
			if (v instanceof Button && "确定".contentEquals(((Button) v).getText())) v.performClick();
		}
	}

	/**
	 * Returns the first view of the type in breadth-first order, the root included, or null when
	 * none matches.
	 */
	public static <T extends View> T find(View root, Class<T> type) {
		for (View v : all(root)) {
			if (type.isInstance(v)) return type.cast(v);
		}
		return null;
	}

	public static java.util.List<View> all(View root) {
		// The list grows while it is being looped over, so views come out level by level starting
		// with the root; there is no recursion.
		java.util.List<View> out = new java.util.ArrayList<View>();
		out.add(root);
		for (int i = 0; i < out.size(); i++) {
			if (out.get(i) instanceof ViewGroup) {
				for (int j = 0; j < ((ViewGroup) out.get(i)).getChildCount(); j++) out.add(((ViewGroup) out.get(i)).getChildAt(j));
			}
		}
		return out;
	}
}
