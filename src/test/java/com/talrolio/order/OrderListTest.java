/*
 * Robolectric tests for the order list screen and its unpaid, paid and expired tabs. setUp starts
 * the stub server and logs in a fresh user through OrderFixture; each test then places or pays its
 * own orders before opening the list with code "0". Rows are drawn through OrderFixture.row, and
 * the tests wait on adapter counts with Screens.until. Paging tests call onScroll directly and use
 * Screens.intercept to record, or fail, get_order_list requests by page, then compare the recorded
 * page sequence.
 */
package com.talrolio.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.activity.CommonPayActivity;
import com.talrolio.activity.OrderDetialActivity;
import com.talrolio.activity.OrderListActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import server.Store;

/** Job 6: my orders, by tab; cancel an unpaid order; pay and detail from a row. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {
	OrderFixture fixture;

	@Before
	public void setUp() throws Exception {
		server.StubServer.start();
		fixture = new OrderFixture();
	}

	OrderListActivity open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class).putExtra("code", "0");
		return Screens.open(OrderListActivity.class, intent);
	}

	/**
	 * Joins a row's business name and order state as name|state, so a single contains check can
	 * read the state.
	 */
	static String rowText(ListView list, int position) {
		View row = OrderFixture.row(list, position);
		return ((TextView) row.findViewById(R.id.tv_business)).getText() + "|" + ((TextView) row.findViewById(R.id.tv_orderstate)).getText();
	}

	@Test
	public void unpaidOrderIsListedAndCancelFreesItsSlot() throws Exception {
		fixture.placeOrder("0");
		OrderListActivity list = open();
		list.findViewById(R.id.unpay_layout).performClick();
		final ListView unpaid = list.findViewById(R.id.lv_unpay);
		// Waits for at least one unpaid row whose state text is the unpaid label.
		Screens.until(() -> OrderFixture.adapter(unpaid).getCount() > 0 && rowText(unpaid, 0).contains("未支付"));
		OrderFixture.row(unpaid, 0).findViewById(R.id.btn_zhifu).performClick();
		// The pay button on the row opens the pay screen for this order.
		Intent pay = Screens.nextStarted();
		assertEquals(CommonPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(fixture.orderId, pay.getStringExtra("order_id"));
		// The slot is saved before the cancel; once the order reaches status 2 and its row
		// disappears, a new order must book the same slot again.
		String slot = fixture.goodsId;
		OrderFixture.row(unpaid, 0).findViewById(R.id.btn_cancel).performClick();
		Screens.until(() -> fixture.order().optInt("order_status") == 2 && OrderFixture.adapter(unpaid).getCount() == 0);
		// orderId is reset to null because placeOrder's loop only runs while orderId is null.
		fixture.orderId = null;
		fixture.placeOrder("0");
		assertEquals(slot, fixture.goodsId);
	}

	@Test
	public void cancelAfterComingBackRemovesOnlyThatOrder() throws Exception {
		fixture.placeOrder("0");
		// A second unpaid order, placed through add_mon_card_order, so the unpaid tab holds two
		// rows.
		OrderFixture.post("/api?", "action", "add_mon_card_order", "ver", "1.0", "user_id", fixture.user.getString("user_id"), "goods_number", "1",
				"act_id", "", "coupon_id", "", "invite_code", "", "phone", fixture.phone);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class).putExtra("code", "0");
		// Built by hand instead of through Screens.open so the test keeps the controller for pause
		// and resume.
		ActivityController<OrderListActivity> controller = Robolectric.buildActivity(OrderListActivity.class, intent).setup();
		OrderListActivity list = controller.get();
		list.findViewById(R.id.unpay_layout).performClick();
		final ListView unpaid = list.findViewById(R.id.lv_unpay);
		Screens.until(() -> OrderFixture.adapter(unpaid).getCount() == 2);
		// The screen is paused and resumed before the cancel; one cancel must then remove exactly
		// one row, and settle(500) gives any extra reload time to land before the count is
		// checked.
		controller.pause().resume();
		OrderFixture.row(unpaid, 0).findViewById(R.id.btn_cancel).performClick();
		Screens.until(() -> OrderFixture.adapter(unpaid).getCount() < 2);
		Screens.settle(500);
		assertEquals(1, OrderFixture.adapter(unpaid).getCount());
	}

	@Test
	public void paidOrderShowsInPaidTabAndOpensDetail() throws Exception {
		fixture.placeOrder("0");
		fixture.payByWallet();
		OrderListActivity list = open();
		final ListView paid = list.findViewById(R.id.lv_paied);
		Screens.until(() -> OrderFixture.adapter(paid).getCount() > 0);
		assertTrue(rowText(paid, 0).contains("未消费"));
		list.findViewById(R.id.tv_order_list_expire).performClick();
		final ListView cancelled = list.findViewById(R.id.lv_expire);
		// The expired tab is given 1.5 s to load and must stay empty, since nothing was cancelled.
		Screens.settle(1500);
		assertEquals(0, OrderFixture.adapter(cancelled).getCount());
		OrderFixture.row(paid, 0).performClick();
		Intent detail = Screens.nextStarted();
		assertEquals(OrderDetialActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(fixture.orderId, detail.getStringExtra("order_id"));
		// Opening the detail from a row leaves the list screen open.
		assertFalse(list.isFinishing());
	}

	@Test
	public void aFailedSecondPageIsAskedForAgain() throws Exception {
		fixture.placeOrder("0");
		fixture.payByWallet();
		// Twenty copies of the paid order, each with a new order_id, make 21 paid orders, so the
		// first page is full and a second page is needed.
		for (int i = 0; i < 20; i++) Store.list("orders").put(new JSONObject(fixture.order().toString()).put("order_id", Store.nextId()));
		final ArrayList<String> pages = new ArrayList<String>();
		final int[] failures = { 0 };
		// Records the page of each paid-tab request, with order_status "1", and answers "busy"
		// while failures[0] is positive, counting it down; because add always returns true, only
		// paid-tab requests are recorded or failed.
		Runnable restore = Screens.intercept("get_order_list", r -> "1".equals(r.get("order_status")) && pages.add(r.get("page")) && failures[0]-- > 0 ? "busy" : null);
		OrderListActivity list = open();
		final ListView paid = list.findViewById(R.id.lv_paied);
		Screens.until(() -> OrderFixture.adapter(paid).getCount() == 20);
		// Set only after the first page has loaded, so exactly the next request fails.
		failures[0] = 1;
		// Calling onScroll with the last item visible is how the test asks for the next page.
		list.onScroll(paid, 0, paid.getCount(), paid.getCount());
		// Page 2 is requested and fails; the second scroll must request page 2 again rather than
		// 3, and the 21st row then arrives, so pages ends as 1, 2, 2.
		Screens.until(() -> pages.size() == 2);
		Screens.settle(300);
		list.onScroll(paid, 0, paid.getCount(), paid.getCount());
		Screens.until(() -> OrderFixture.adapter(paid).getCount() == 21);
		restore.run();
		assertEquals(Arrays.asList("1", "2", "2"), pages);
	}

	@Test
	public void anEmptyLaterPageEndsPaging() throws Exception {
		fixture.placeOrder("0");
		// Twenty-one unpaid orders fill the first page of 20; cancelling one leaves 19 rows shown
		// and 20 orders on the server.
		for (int i = 0; i < 20; i++) Store.list("orders").put(new JSONObject(fixture.order().toString()).put("order_id", Store.nextId()));
		final ArrayList<String> pages = new ArrayList<String>();
		Runnable restore = Screens.intercept("get_order_list", r -> {
			// Only unpaid-tab requests, with order_status "0", are recorded.
			if ("0".equals(r.get("order_status"))) pages.add(r.get("page"));
			return null;
		});
		OrderListActivity list = open();
		list.findViewById(R.id.unpay_layout).performClick();
		final ListView unpaid = list.findViewById(R.id.lv_unpay);
		Screens.until(() -> OrderFixture.adapter(unpaid).getCount() == 20);
		OrderFixture.row(unpaid, 0).findViewById(R.id.btn_cancel).performClick();
		Screens.until(() -> OrderFixture.adapter(unpaid).getCount() == 19);
		list.onScroll(unpaid, 0, unpaid.getCount(), unpaid.getCount());
		Screens.until(() -> pages.size() == 2);
		Screens.settle(300);
		list.onScroll(unpaid, 0, unpaid.getCount(), unpaid.getCount());
		Screens.settle(1000);
		restore.run();
		// Once page 2 comes back empty, a further scroll requests nothing more, so only pages 1
		// and 2 are seen.
		assertEquals(Arrays.asList("1", "2"), pages);
	}
}
