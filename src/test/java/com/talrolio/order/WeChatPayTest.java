/*
 * Drives the pay screen through a WeChat payment that comes back cancelled, and checks that the
 * order stays unpaid. A stub server is started and OrderFixture places an order. The pay screen is
 * then opened with that order id, and once its minutes field shows digits the WeChat row and the
 * pay button are clicked. The intent started toward WXPayEntryActivity is followed. That entry
 * screen must finish by itself and exactly one toast must appear. The pay screen must stay open,
 * and the stored order must still read is_pay "0".
 */
package com.talrolio.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.activity.CommonPayActivity;
import com.talrolio.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** WeChat Pay on the pay screen: WeChat answers through the app's WXPayEntryActivity that the user cancelled. */
@RunWith(RobolectricTestRunner.class)
public class WeChatPayTest {

	@Test
	public void weChatPayCancelledLeavesTheOrderUnpaid() throws Exception {
		server.StubServer.start();
		OrderFixture fixture = new OrderFixture();
		fixture.placeOrder("0");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonPayActivity.class).putExtra("order_id", fixture.orderId);
		final CommonPayActivity pay = Screens.open(CommonPayActivity.class, intent);
		// The clicks below wait until tv_common_pay_min holds nothing but digits, so the screen
		// has filled in from the server first.
		Screens.until(() -> ((TextView) pay.findViewById(R.id.tv_common_pay_min)).getText().toString().matches("\\d+"));
		payWay(pay, R.string.wx_pay).performClick();
		pay.findViewById(R.id.btn_common_pay).performClick();
		// This is a one-element array so the lambda can keep the intent it polls.
		// Screens.nextStarted is called on each poll until an intent aimed at WXPayEntryActivity
		// turns up, so intents started before it are passed over.
		final Intent[] wechat = new Intent[1];
		Screens.until(() -> (wechat[0] = Screens.nextStarted()) != null
				&& WXPayEntryActivity.class.getName().equals(wechat[0].getComponent().getClassName()));
		// Recorded toasts are cleared here, so the count of 1 below only counts toasts raised
		// after the entry screen runs.
		ShadowToast.reset();
		Activity entry = Screens.follow(wechat[0]);
		assertTrue(entry.isFinishing());
		Screens.until(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("", ShadowToast.getTextOfLatestToast());
		assertFalse(pay.isFinishing());
		assertEquals("0", fixture.order().getString("is_pay"));
	}

	/** The pay screen's row for the pay method with the given label. */
	static View payWay(Activity pay, int label) {
		// Walks the children of ll_common_pay_way and compares each row's tv_name text with the
		// string resource, returning the first row that matches. It returns null when no row
		// matches, and the caller's performClick then throws NullPointerException.
		ViewGroup ways = (ViewGroup) pay.findViewById(R.id.ll_common_pay_way);
		for (int i = 0; i < ways.getChildCount(); i++) {
			if (pay.getString(label).contentEquals(((TextView) ways.getChildAt(i).findViewById(R.id.tv_name)).getText())) {
				return ways.getChildAt(i);
			}
		}
		return null;
	}
}
