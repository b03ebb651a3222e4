/*
 * Robolectric tests for paying orders. Each test starts the stub server, gets a fresh logged-in
 * user from OrderFixture, places its own order and adds wallet money through the Store where it
 * needs it. Wallet payments go through CommonPayActivity, whose openPay() waits until the order
 * name and the countdown minutes are shown. Member-card orders, of type "3", go through
 * OrderPayActivity, and the web-pay and help tests check only how their screens close. Results are
 * read from the Store's order and user rows, from toasts and from the launched screens.
 */
package com.talrolio.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.activity.CommonPayActivity;
import com.talrolio.activity.CommonPayResultActivity;
import com.talrolio.activity.OrderListHelpActivity;
import com.talrolio.activity.OrderPayActivity;
import com.talrolio.activity.PayViewActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** Jobs 1-5: pay an order, the result, member-card payment, web payment, payment help. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
	OrderFixture fixture;

	@Before
	public void setUp() throws Exception {
		server.StubServer.start();
		fixture = new OrderFixture();
	}

	/**
	 * Waits until the order name and a whole number of minutes are both shown, so the order info
	 * has loaded and the countdown has started before the test acts.
	 */
	CommonPayActivity openPay() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonPayActivity.class).putExtra("order_id", fixture.orderId);
		final CommonPayActivity pay = Screens.open(CommonPayActivity.class, intent);
		final String name = fixture.order().getString("order_name");
		Screens.until(() -> name.contentEquals(((TextView) pay.findViewById(R.id.tv_common_pay_order_name)).getText())
				&& ((TextView) pay.findViewById(R.id.tv_common_pay_min)).getText().toString().matches("\\d+"));
		return pay;
	}

	@Test
	public void balancePaysAfterSettingPayPasswordAndResultShowsCode() throws Exception {
		JSONObject order = fixture.placeOrder("0");
		Store.addMoney(fixture.user, 500, "测试充值");
		CommonPayActivity pay = openPay();
		int minutes = Integer.parseInt(((TextView) pay.findViewById(R.id.tv_common_pay_min)).getText().toString());
		// A just-placed order shows 9 or 10 minutes left, depending on how much time has passed
		// since it was placed.
		assertTrue(minutes >= 9 && minutes <= 10);
		pay.findViewById(R.id.rl_common_pay_usermoney).performClick();
		pay.findViewById(R.id.btn_common_pay).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sure_bth).performClick();
		// After the confirm dialog, the password is typed into the dialog now on top.
		OrderFixture.typePassword("123456");
		Screens.until(pay::isFinishing);
		assertEquals("1", fixture.order().getString("is_pay"));
		// The balance drops by total_amount from the 500 added above.
		assertEquals(500 - order.getDouble("total_amount"), Store.find("users", "phone", fixture.phone).getDouble("user_money"), 0.001);
		Intent started = Screens.nextStarted();
		assertEquals(CommonPayResultActivity.class.getName(), started.getComponent().getClassName());
		final Activity result = Screens.follow(started);
		// The result screen must show the verification code; the "-" fallback applies only if the
		// order row lacks one.
		Screens.until(() -> Screens.text(result).contains(fixture.order().optString("verification_code", "-")));
		result.findViewById(R.id.rl_pay_result_order_detail).performClick();
		assertEquals(fixture.orderId, Screens.nextStarted().getStringExtra("order_id"));
	}

	@Test
	public void wrongPayPasswordIsRefusedAndOrderStaysUnpaid() throws Exception {
		fixture.placeOrder("0");
		Store.addMoney(fixture.user, 500, "测试充值");
		// The stored pay password differs from the 123456 typed below.
		fixture.user.put("pay_password", "654321").put("is_set_paypassword", "1");
		CommonPayActivity pay = openPay();
		pay.findViewById(R.id.rl_common_pay_usermoney).performClick();
		com.talrolio.util.AppUtils.onPayPasswordSet(pay);
		pay.findViewById(R.id.btn_common_pay).performClick();
		OrderFixture.typePassword("123456");
		// After 1.5 s the screen is still open, the order is still unpaid and the balance is still
		// 500.
		Screens.settle(1500);
		assertFalse(pay.isFinishing());
		assertEquals("0", fixture.order().getString("is_pay"));
		assertEquals(500, Store.find("users", "phone", fixture.phone).getDouble("user_money"), 0.001);
	}

	@Test
	public void orderPastItsTenMinutesExpiresAndFreesItsSlot() throws Exception {
		fixture.placeOrder("0");
		String slot = fixture.goodsId;
		// add_time, in seconds, is moved 598 s back, two seconds short of ten minutes, so the
		// countdown runs out just after the screen opens.
		fixture.order().put("add_time", System.currentTimeMillis() / 1000 - 598);
		openPay();
		Screens.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.text) != null
				&& "您的订单已经过期，请重新下单支付。".contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText()));
		Screens.settle(1500);
		// The cancelled status is checked through the server's get_order_info rather than through
		// the Store row.
		assertEquals("2", OrderFixture.post("/api?", "action", "get_order_info", "order_id", fixture.orderId).getString("order_status"));
		fixture.orderId = null;
		fixture.placeOrder("0");
		// The same slot is booked again, so the expired order released it.
		assertEquals(slot, fixture.goodsId);
	}

	@Test
	public void alipayClientEndsUnpaid() throws Exception {
		fixture.placeOrder("0");
		CommonPayActivity pay = openPay();
		// Selects the Alipay client pay way; the result is the user-cancelled toast, with the
		// screen left open and the order unpaid.
		WeChatPayTest.payWay(pay, R.string.ali_client_pay).performClick();
		pay.findViewById(R.id.btn_common_pay).performClick();
		Screens.until(() -> "用户取消了支付".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertFalse(pay.isFinishing());
		assertEquals("0", fixture.order().getString("is_pay"));
	}

	@Test
	public void memberCardOrderIsBookedWithPayPassword() throws Exception {
		fixture.placeOrder("3");
		fixture.user.put("pay_password", "123456").put("is_set_paypassword", "1");
		// The pay password is set both in the user row and through AppUtils.onPayPasswordSet
		// before the pay screen opens.
		com.talrolio.util.AppUtils.onPayPasswordSet(RuntimeEnvironment.getApplication());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderPayActivity.class).putExtra("order_id", fixture.orderId);
		final OrderPayActivity pay = Screens.open(OrderPayActivity.class, intent);
		final String name = Store.find("venues", "business_id", fixture.order().getString("business_id")).getString("name");
		Screens.until(() -> name.contentEquals(((TextView) pay.findViewById(R.id.tv_ex_name)).getText()));
		pay.findViewById(R.id.btn_pay).performClick();
		OrderFixture.typePassword("123456");
		// sc_v hides once the booking completes, and the screen then shows the booking-success
		// text.
		Screens.until(() -> pay.findViewById(R.id.sc_v).getVisibility() == android.view.View.GONE);
		assertEquals("1", fixture.order().getString("is_pay"));
		assertTrue(Screens.text(pay).contains("预定成功"));
	}

	@Test
	public void refreshingAnUnbookedMemberCardOrderKeepsThePayScreen() throws Exception {
		fixture.placeOrder("3");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderPayActivity.class).putExtra("order_id", fixture.orderId);
		final OrderPayActivity pay = Screens.open(OrderPayActivity.class, intent);
		final String name = Store.find("venues", "business_id", fixture.order().getString("business_id")).getString("name");
		Screens.until(() -> name.contentEquals(((TextView) pay.findViewById(R.id.tv_ex_name)).getText()));
		// Refreshing an order that was never paid keeps sc_v visible and shows no success text.
		pay.findViewById(R.id.btn_reflash_order).performClick();
		Screens.settle(1500);
		assertEquals(android.view.View.VISIBLE, pay.findViewById(R.id.sc_v).getVisibility());
		assertFalse(Screens.text(pay).contains("预定成功"));
	}

	@Test
	public void weChatCancelAfterLeavingAndComingBackIsToldOnce() throws Exception {
		fixture.placeOrder("3");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderPayActivity.class).putExtra("order_id", fixture.orderId);
		ActivityController<OrderPayActivity> controller = Robolectric.buildActivity(OrderPayActivity.class, intent).setup();
		final OrderPayActivity pay = controller.get();
		final String name = Store.find("venues", "business_id", fixture.order().getString("business_id")).getString("name");
		Screens.until(() -> name.contentEquals(((TextView) pay.findViewById(R.id.tv_ex_name)).getText()));
		// Two full leave-and-return cycles; the WXPay broadcast afterwards must produce exactly
		// one toast, so any extra toasts from those cycles would fail the count.
		controller.pause().stop().restart().start().resume();
		controller.pause().stop().restart().start().resume();
		int toasts = ShadowToast.shownToastCount();
		// data "2" in the WXPay broadcast produces the cancel toast.
		pay.sendBroadcast(new Intent("WXPay").putExtra("data", "2"));
		Screens.settle(500);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void webPaymentReturnsNotPaidToCaller() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayViewActivity.class).putExtra("url", server.StubServer.base + "/pay/wap")
				.putExtra("title", "");
		PayViewActivity web = Screens.open(PayViewActivity.class, intent);
		// The title-bar left button finishes the web-pay screen with RESULT_OK and paySuccess
		// false; because getBooleanExtra defaults to true here, a missing extra would fail the
		// check.
		web.findViewById(R.id.tv_main_title_left).performClick();
		assertTrue(web.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
		assertFalse(shadowOf(web).getResultIntent().getBooleanExtra("paySuccess", true));
	}

	@Test
	public void paymentHelpOpensFromPayScreenAndCloses() throws Exception {
		fixture.placeOrder("0");
		CommonPayActivity pay = openPay();
		// The title-bar right button on the pay screen opens the help screen, and its left button
		// finishes it.
		pay.findViewById(R.id.tv_main_title_right).performClick();
		Activity help = Screens.follow(Screens.nextStarted());
		assertTrue(help instanceof OrderListHelpActivity);
		help.findViewById(R.id.tv_main_title_left).performClick();
		assertTrue(help.isFinishing());
	}
}
