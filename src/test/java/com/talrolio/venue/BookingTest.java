/*
 * Tests booking court slots on tomorrow's grid for venue 1001 and placing the order. The helpers
 * build slot ids, open the grid from the venue page, find a cell by court and hour, and carry
 * picks through to the confirmation screen. Grid state is read from private fields through
 * VenueListTest.field. setUp starts the stub server. Each test then seeds reservations, promotions
 * or a login as it needs, and checks orders and reservations directly in server.Store.
 */
package com.talrolio.venue;

import static com.talrolio.venue.VenueListTest.field;
import static com.talrolio.venue.VenueListTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.account.TestLogin;
import com.talrolio.activity.BusinessDetailActivity;
import com.talrolio.activity.CommonPayActivity;
import com.talrolio.activity.FastLoginActivity;
import com.talrolio.activity.OrderConfirmActivity;
import com.talrolio.activity.SelectOrderActivity;
import com.talrolio.data.OrderItemBean;
import com.talrolio.sport.ActDialogTest;
import com.talrolio.widget.ActDialog;
import com.talrolio.widget.TipDialog;
import com.talrolio.widget.UnpaidOrderDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Jobs 8 and 10: pick tomorrow's court slots at 锦江羽毛球馆 (3 courts, 9-21 h, 30 元) and place the order. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {
	/**
	 * Computed once when the class loads. Slot ids built from it must match the grid opened from
	 * day tile 1.
	 */
	static final String TOMORROW = new SimpleDateFormat("yyyyMMdd").format(tomorrow());

	@Before
	public void setUp() {
		server.StubServer.start();
	}

	static java.util.Date tomorrow() {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, 1);
		return day.getTime();
	}

	static String slot(int court, int hour) {
		// For example, slot(2, 18) gives "1001_" + TOMORROW + "_2_18", which is the form matched
		// in reservations and in an order's goods_ids.
		return "1001_" + TOMORROW + "_" + court + "_" + hour;
	}

	/** From the venue page, tomorrow's day tile opens the grid. */
	static SelectOrderActivity openTomorrow() throws Exception {
		BusinessDetailActivity detail = VenueDetailTest.openVenue("1001", "1");
		ViewGroup days = (ViewGroup) detail.findViewById(R.id.llt_order);
		// The test waits for all seven day tiles before clicking child 1, the one used for
		// tomorrow.
		until(() -> days.getChildCount() == 7);
		days.getChildAt(1).performClick();
		SelectOrderActivity grid = (SelectOrderActivity) Screens.follow(Screens.nextStarted());
		List<TextView> cells = field(grid, "slotViews");
		// 3 courts times 12 hours (9 to 20 h) makes 36 cells. Waiting for that count means the
		// grid is fully built.
		until(() -> cells.size() == 3 * 12);
		return grid;
	}

	static TextView cell(SelectOrderActivity grid, int court, int hour) {
		List<TextView> cells = field(grid, "slotViews");
		// Cells run court by court: the index is (court − 1) × 12 + hour − 9, so court 2 at 18 h
		// is 12 + 9 = 21. An hour outside 9..20 lands in another court's cells or out of range.
		return cells.get((court - 1) * 12 + hour - 9);
	}

	/** Picks the cells and submits; returns the confirmation screen once its amount is in. */
	static OrderConfirmActivity confirm(SelectOrderActivity grid, int... hours) throws Exception {
		for (int hour : hours) {
			// Every pick made through confirm is on court 2.
			cell(grid, 2, hour).performClick();
		}
		grid.findViewById(R.id.llt_sumit).performClick();
		OrderConfirmActivity confirm = (OrderConfirmActivity) Screens.follow(Screens.nextStarted());
		VenueListTest.later();
		// The amount comes from the server, so the test waits until the total ends in 元.
		until(() -> ((TextView) confirm.findViewById(R.id.tv_total_count)).getText().toString().endsWith("元"));
		return confirm;
	}

	static JSONObject newestOrder(String userId) {
		try {
			org.json.JSONArray orders = server.Store.filter("orders", "user_id", userId);
			// Returns the user's last order in store order, or null if the user has none. JSON
			// errors are rethrown as AssertionError, so callers need no throws clause for them.
			return orders.length() == 0 ? null : orders.getJSONObject(orders.length() - 1);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static String userId() {
		return com.talrolio.util.AppUtils.getUserId(org.robolectric.RuntimeEnvironment.getApplication());
	}

	@Test
	public void takenSlotsCannotBePickedAtMostFourAndSubmitNeedsLogin() throws Exception {
		// A reservation with order_id "0" marks court 1 at 10 h as taken before the grid loads.
		server.Store.list("reservations").put(new JSONObject().put("goods_id", slot(1, 10)).put("order_id", "0"));
		SelectOrderActivity grid = openTomorrow();
		cell(grid, 1, 10).performClick();
		assertEquals("该场地已出售", ShadowToast.getTextOfLatestToast());
		// Hours 11 to 15 are five clicks on free cells. Four picks are kept and the fifth raises
		// the too-many toast, so the total is 4 × 30 = 120 元.
		for (int hour = 11; hour <= 15; hour++) {
			cell(grid, 1, hour).performClick();
		}
		assertEquals("你选择的场次数太多啦，请分两次下单结算哦。", ShadowToast.getTextOfLatestToast());
		List<OrderItemBean> picked = field(grid, "selectedItems");
		assertEquals(4, picked.size());
		assertEquals("120元 提交订单", ((TextView) grid.findViewById(R.id.tv_count)).getText().toString());
		grid.findViewById(R.id.llt_sumit).performClick();
		// No login happens in this test, so submitting must lead to FastLoginActivity.
		assertEquals(FastLoginActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
	}

	/** Picks belong to their day: another day's grid, fetched or shown again from memory, starts with none. */
	@Test
	public void picksAreDroppedWhenAnotherDayIsShown() throws Exception {
		SelectOrderActivity grid = openTomorrow();
		ViewGroup days = (ViewGroup) grid.findViewById(R.id.ll_xq);
		List<OrderItemBean> picked = field(grid, "selectedItems");
		// dateLoaded records the fetched days. It grows to two entries once the tile 2 day has
		// been fetched.
		java.util.Map<String, Boolean> loaded = field(grid, "dateLoaded");
		cell(grid, 2, 18).performClick();
		days.getChildAt(2).performClick();
		until(() -> loaded.size() == 2);
		assertEquals(0, picked.size());
		assertEquals("选择场地", ((TextView) grid.findViewById(R.id.tv_count)).getText().toString());
		cell(grid, 2, 19).performClick();
		// Tile 1's day is already in dateLoaded, so it is shown again from memory. The pick made
		// on the other day must still be dropped.
		days.getChildAt(1).performClick();
		assertEquals(0, picked.size());
		assertEquals("选择场地", ((TextView) grid.findViewById(R.id.tv_count)).getText().toString());
	}

	@Test
	public void placingTheOrderHoldsTheSlotsOpensPaymentAndAnUnpaidOrderBlocks() throws Exception {
		// A fresh user is logged in, so newestOrder can only find this test's order.
		TestLogin.asNewUser(TestLogin.newPhone(), "secret1");
		ActDialogTest.addCodePromotion();
		SelectOrderActivity grid = openTomorrow();
		OrderConfirmActivity confirm = confirm(grid, 18, 19);
		// Two 30 元 slots make 60 元.
		assertEquals("60元", ((TextView) confirm.findViewById(R.id.tv_total_count)).getText().toString());
		confirm.findViewById(R.id.rlt_select_act).performClick();
		ActDialog promotions = field(confirm, "actDialog");
		ListView choices = findList(promotions.getWindow().getDecorView());
		// Picking position 0 with a null view takes the first promotion, which brings tv_count
		// from 60 down to 55 元.
		choices.performItemClick(null, 0, 0);
		assertEquals("55元", ((TextView) confirm.findViewById(R.id.tv_count)).getText().toString());
		// The invite-code promotion takes 10 元 off, giving 50 元. The test waits because the code
		// is checked on the server.
		ActDialogTest.pickWithCode(confirm);
		until(() -> "50元".contentEquals(((TextView) confirm.findViewById(R.id.tv_count)).getText()));
		confirm.findViewById(R.id.rlt_select_act).performClick();
		// Position 1 is picked again explicitly, so the order records p9 as its act_id.
		choices.performItemClick(null, 1, 1);
		confirm.findViewById(R.id.btn_commit).performClick();
		// Committing finishes the confirmation screen and starts the pay screen, which gets the
		// new order id as a string extra.
		until(confirm::isFinishing);
		Intent pay = Screens.nextStarted();
		assertEquals(CommonPayActivity.class.getName(), pay.getComponent().getClassName());
		JSONObject order = newestOrder(userId());
		assertEquals(String.valueOf(order.getInt("order_id")), pay.getStringExtra("order_id"));
		// goods_ids joins the slot ids with a comma, in the order they were picked.
		assertEquals(slot(2, 18) + "," + slot(2, 19), order.getString("goods_ids"));
		assertEquals(50.0, order.getDouble("order_amount"), 0.001);
		assertEquals("p9", order.getString("act_id"));
		// The reservation for court 2 at 19 h now points at the new order, so that slot is held.
		assertEquals(String.valueOf(order.getInt("order_id")), server.Store.find("reservations", "goods_id", slot(2, 19)).getString("order_id"));

		SelectOrderActivity again = openTomorrow();
		// On a reopened grid the held cell shows no text, and the unpaid-order count becomes
		// visible.
		until(() -> cell(again, 2, 18).getText().length() == 0);
		until(() -> again.findViewById(R.id.tv_order_count).getVisibility() == View.VISIBLE);
		// While an unpaid order exists, clicking a free cell shows UnpaidOrderDialog and adds no
		// pick.
		cell(again, 2, 20).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof UnpaidOrderDialog && ShadowDialog.getLatestDialog().isShowing());
		List<OrderItemBean> picked = field(again, "selectedItems");
		assertEquals(0, picked.size());
	}

	@Test
	public void aSlotTakenMeanwhileIsReportedAndTheGridReloads() throws Exception {
		TestLogin.asNewUser(TestLogin.newPhone(), "secret1");
		SelectOrderActivity grid = openTomorrow();
		OrderConfirmActivity confirm = confirm(grid, 16);
		// The slot is taken in the store only after the confirmation screen has loaded, so the
		// commit meets it already reserved.
		server.Store.list("reservations").put(new JSONObject().put("goods_id", slot(2, 16)).put("order_id", "0"));
		confirm.findViewById(R.id.btn_commit).performClick();
		TipDialog taken = field(confirm, "slotTakenDialog");
		until(taken::isShowing);
		ArrayList<View> message = new ArrayList<View>();
		taken.getWindow().getDecorView().findViewsWithText(message, "您选的场地已被抢先订购，请返回重选", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, message.size());
		// No order may be created when a slot has been taken in the meantime.
		assertEquals(null, newestOrder(userId()));
		clickOk(taken);
		assertTrue(confirm.isFinishing());
		// Pressing OK finishes the confirmation screen with result code 10021.
		assertEquals(10021, shadowOf(confirm).getResultCode());
	}

	static ListView findList(View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		// A depth-first search that returns the first ListView found. The loop condition stops at
		// views that are not groups, and the method returns null when the tree holds no list.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			ListView found = findList(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The dialog's OK button (the one with the system's ok text). */
	static void clickOk(android.app.Dialog dialog) {
		ArrayList<View> found = new ArrayList<View>();
		dialog.getWindow().getDecorView().findViewsWithText(found, dialog.getContext().getString(android.R.string.ok),
				View.FIND_VIEWS_WITH_TEXT);
		// get(0) throws IndexOutOfBoundsException when no view shows the platform's ok text.
		found.get(0).performClick();
	}
}
