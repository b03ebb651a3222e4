/*
 * Robolectric tests for the order detail screen and refunds. setUp starts the stub server and
 * gives each test a wallet-paid order through OrderFixture; the member-card test builds a second
 * fixture of its own. open() and openRefund() chain together: the detail screen must show the paid
 * status before the refund button is pressed, and openRefund opens the started refund form with
 * its first reason already chosen. Refusal tests wrap a single server action with Screens.refuse
 * or Screens.intercept, run the returned restore Runnable, and then check that state is unchanged
 * or that a retry succeeds. Outcomes are read from the Store's order and user rows and from the
 * result codes the screens set.
 */
package com.talrolio.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.activity.ApplyRefundActivity;
import com.talrolio.activity.OrderDetialActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** Jobs 7-8: order detail with its QR code and SMS share; refund applied and its status shown. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {
	OrderFixture fixture;

	@Before
	public void setUp() throws Exception {
		server.StubServer.start();
		fixture = new OrderFixture();
		fixture.placeOrder("0");
		fixture.payByWallet();
	}

	OrderDetialActivity open() {
		// Opens the screen with type 1 and index 0 besides order_id, then blocks until the status
		// text shows the paid label, which appears only after the order info has loaded.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetialActivity.class).putExtra("order_id", fixture.orderId)
				.putExtra("type", 1).putExtra("index", 0);
		final OrderDetialActivity detail = Screens.open(OrderDetialActivity.class, intent);
		Screens.until(() -> "已支付".contentEquals(((TextView) detail.findViewById(R.id.tv_status)).getText()));
		return detail;
	}

	@Test
	public void detailShowsOrderQrCodeAndSharesBySms() throws Exception {
		OrderDetialActivity detail = open();
		String code = fixture.order().getString("verification_code");
		assertEquals(code, ((TextView) detail.findViewById(R.id.tv_vercode)).getText().toString());
		assertEquals(fixture.order().getString("order_no"), ((TextView) detail.findViewById(R.id.tv_orderid)).getText().toString());
		detail.findViewById(R.id.btn_qr_code).performClick();
		ImageView qr = ShadowDialog.getLatestDialog().findViewById(R.id.iv_qr_code);
		// The QR dialog must hold a real bitmap, not just an empty image view.
		assertNotNull(((BitmapDrawable) qr.getDrawable()).getBitmap());
		detail.findViewById(R.id.btn_send_friend).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ib_msg).performClick();
		Intent sms = Screens.nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The SMS share is an ACTION_SENDTO intent whose sms_body carries the verification code.
		assertTrue(sms.getStringExtra("sms_body").contains(code));
	}

	@Test
	public void memberCardBookingIsUnsubscribedOnlyOnceTheServerTakesIt() throws Exception {
		// A second fixture, and therefore a second new user, places an order of type 3 and pays it
		// with user_card_pay directly through the server instead of through a pay screen.
		OrderFixture card = new OrderFixture();
		card.placeOrder("3");
		// The pay password is written into the stored user row before the card payment that sends
		// it.
		card.user.put("pay_password", "123456");
		OrderFixture.post("/pay?", "action", "user_card_pay", "user_id", card.user.getString("user_id"), "order_id", card.orderId,
				"pay_id", "14", "password", "123456", "card_no", "");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetialActivity.class).putExtra("order_id", card.orderId);
		final OrderDetialActivity detail = Screens.open(OrderDetialActivity.class, intent);
		Screens.until(() -> "已支付".contentEquals(((TextView) detail.findViewById(R.id.tv_status)).getText()));
		// While refused, the refund attempt ends in the server-busy toast, no screen is started
		// and refund_status stays 0; after restore, the same two clicks start the follow-up
		// screen.
		Runnable restore = Screens.refuse("apply_user_card_refund");
		detail.findViewById(R.id.btn_apply_refund).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sure_bth).performClick();
		Screens.until(() -> "服务器需要休息一下".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		restore.run();
		assertNull(shadowOf(detail).peekNextStartedActivityForResult());
		assertEquals(0, card.order().optInt("refund_status"));
		detail.findViewById(R.id.btn_apply_refund).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sure_bth).performClick();
		Screens.until(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
		// Following the started screen yields result 11114, and the stored refund_status becomes
		// 2.
		Activity reason = Screens.follow(shadowOf(detail).getNextStartedActivityForResult().intent);
		assertEquals(11114, shadowOf(reason).getResultCode());
		assertEquals(2, card.order().getInt("refund_status"));
	}

	@Test
	public void refusedClubOrderCancellationLeavesOrderShown() throws Exception {
		// With use_club_pay set on the stored order, the refund button's request is the
		// cancel_club_order action that is refused here.
		fixture.order().put("use_club_pay", "1");
		OrderDetialActivity detail = open();
		Runnable restore = Screens.refuse("cancel_club_order");
		detail.findViewById(R.id.btn_apply_refund).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sure_bth).performClick();
		Screens.until(() -> "服务器需要休息一下".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		restore.run();
		// After the refused cancel, the status label and the refund button are both unchanged.
		assertEquals("已支付", ((TextView) detail.findViewById(R.id.tv_status)).getText().toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_apply_refund).getVisibility());
	}

	@Test
	public void aFailedLoadOffersRefresh() throws Exception {
		// While this intercept is active, every get_order_info request gets "busy" and the screen
		// hides sv_re; once restored, the refresh button reloads the order and the paid status
		// appears.
		Runnable restore = Screens.intercept("get_order_info", r -> "busy");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetialActivity.class).putExtra("order_id", fixture.orderId);
		final OrderDetialActivity detail = Screens.open(OrderDetialActivity.class, intent);
		Screens.until(() -> detail.findViewById(R.id.sv_re).getVisibility() == View.GONE);
		restore.run();
		detail.findViewById(R.id.reflash_btn).performClick();
		Screens.until(() -> "已支付".contentEquals(((TextView) detail.findViewById(R.id.tv_status)).getText()));
	}

	/** Asks for a refund from the detail screen and opens the refund form it starts. */
	static ApplyRefundActivity openRefund(OrderDetialActivity detail) {
		detail.findViewById(R.id.btn_apply_refund).performClick();
		// For this wallet-paid order the dialog is confirmed with btn_commit, whereas the card and
		// club tests confirm with sure_bth.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_commit).performClick();
		Screens.until(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
		Intent started = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(ApplyRefundActivity.class.getName(), started.getComponent().getClassName());
		// The started intent is opened as a live screen so the test can fill in the form; its
		// first reason row is clicked before it is returned.
		ApplyRefundActivity refund = Screens.open(ApplyRefundActivity.class, started);
		((LinearLayout) refund.findViewById(R.id.llt_reason)).getChildAt(0).performClick();
		return refund;
	}

	@Test
	public void refundToBalanceAsksForPayPasswordAndCreditsWallet() throws Exception {
		// The first commit brings up the pay-password dialog; after typing, the test waits for the
		// success toast, and order_status is still 1, so nothing is refunded until the second
		// commit.
		ApplyRefundActivity refund = openRefund(open());
		refund.findViewById(R.id.btn_commit).performClick();
		OrderFixture.typePassword("123456");
		Screens.until(() -> "密码设置成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals(1, fixture.order().getInt("order_status"));
		refund.findViewById(R.id.btn_commit).performClick();
		Screens.until(refund::isFinishing);
		assertEquals(11114, shadowOf(refund).getResultCode());
		assertEquals(2, fixture.order().getInt("refund_status"));
		// payByWallet added exactly the order amount and then spent it, so after the refund the
		// balance equals refund_amount.
		assertEquals(fixture.order().getDouble("refund_amount"), Store.find("users", "phone", fixture.phone).getDouble("user_money"), 0.001);
	}

	@Test
	public void refundToOriginalWayIsAppliedAndShownAsRefunding() throws Exception {
		OrderDetialActivity detail = open();
		ApplyRefundActivity refund = openRefund(detail);
		((LinearLayout) refund.findViewById(R.id.llt_way)).getChildAt(1).performClick();
		refund.findViewById(R.id.btn_commit).performClick();
		Screens.until(refund::isFinishing);
		// A refund to the original way leaves order_status 5, refund_status 1, result 11113 and an
		// empty wallet, unlike the balance refund's refund_status 2 and result 11114.
		assertEquals(5, fixture.order().getInt("order_status"));
		assertEquals(1, fixture.order().getInt("refund_status"));
		assertEquals(11113, shadowOf(refund).getResultCode());
		Activity result = Screens.follow(Screens.nextStarted());
		assertTrue(Screens.text(result).contains("原路退回"));
		// A new detail screen opened from the same intent reloads the order and shows the
		// refunding label.
		final OrderDetialActivity again = Screens.open(OrderDetialActivity.class, detail.getIntent());
		Screens.until(() -> "退款中".contentEquals(((TextView) again.findViewById(R.id.tv_status)).getText()));
		assertEquals(0, Store.find("users", "phone", fixture.phone).getDouble("user_money"), 0.001);
	}
}
