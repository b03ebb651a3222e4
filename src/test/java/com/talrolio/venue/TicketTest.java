/*
 * Robolectric tests that drive the order screen SeletePeopleOrderActivity from three entry points
 * and then check what the stub server stored: a venue's ticket row, a sale page, and a direct
 * Intent for a trial class. Each test logs in a fresh user, reaches the order screen and waits for
 * its total to be filled in. It then submits and reads that user's newest order from server.Store.
 * buyTicket and waitForAmount are shared entry helpers, and click presses a dialog button found by
 * its visible text. All waiting goes through VenueListTest.until, which polls instead of sleeping
 * once.
 */
package com.talrolio.venue;

import static com.talrolio.venue.VenueListTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.account.TestLogin;
import com.talrolio.activity.BusinessDetailActivity;
import com.talrolio.activity.CommonPayActivity;
import com.talrolio.activity.PromotionWebViewActivity;
import com.talrolio.activity.SelectPeopleWebViewActivity;
import com.talrolio.activity.SeletePeopleOrderActivity;
import com.talrolio.sport.ActDialogTest;
import com.talrolio.widget.ActDialog;
import com.talrolio.widget.BuyNumberDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Job 11: buy per-person tickets (武侯游泳馆) or a trial class, and the order is placed for payment. */
@RunWith(RobolectricTestRunner.class)
public class TicketTest {
	@Before
	public void setUp() {
		// Runs before every test so that the screens' requests reach the stub server.
		server.StubServer.start();
	}

	/** From the venue's ticket row through the ticket page to the order screen, its amount in. */
	static SeletePeopleOrderActivity buyTicket(int row) throws Exception {
		// Venue 1002 in category 2 is expected to list two ticket rows in lv_people, so row may
		// only be 0 or 1.
		BusinessDetailActivity detail = VenueDetailTest.openVenue("1002", "2");
		ViewGroup tickets = (ViewGroup) detail.findViewById(R.id.lv_people);
		until(() -> tickets.getChildCount() == 2);
		((ViewGroup) tickets.getChildAt(row)).getChildAt(0).performClick();
		// Screens.follow turns the started Intent into a running activity that the test can click
		// on.
		SelectPeopleWebViewActivity page = (SelectPeopleWebViewActivity) Screens.follow(Screens.nextStarted());
		page.findViewById(R.id.rlt_bottom).performClick();
		return waitForAmount((SeletePeopleOrderActivity) Screens.follow(Screens.nextStarted()));
	}

	static SeletePeopleOrderActivity waitForAmount(SeletePeopleOrderActivity order) {
		// The total ends in 元 only once the price has been filled in, so this is the sign that the
		// order screen has loaded.
		until(() -> ((TextView) order.findViewById(R.id.tv_total_price)).getText().toString().endsWith("元"));
		return order;
	}

	static void click(android.app.Dialog dialog, String text) {
		ArrayList<View> found = new ArrayList<View>();
		// Views are matched by their shown text; get(0) takes the first match and throws
		// IndexOutOfBoundsException if none carries the text.
		dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	@Test
	public void twoTicketsArePlacedAsAnOrderAndPaymentOpens() throws Exception {
		TestLogin.asNewUser(TestLogin.newPhone(), "secret1");
		ActDialogTest.addCodePromotion();
		// Stock is read before buying so the final check can expect it to be lower by exactly the
		// two tickets bought.
		int stock = server.Store.find("tickets", "goods_id", "1002-1").getInt("goods_number");
		SeletePeopleOrderActivity order = buyTicket(0);
		assertEquals("30元", ((TextView) order.findViewById(R.id.tv_total_price)).getText().toString());
		order.findViewById(R.id.btn_add).performClick();
		// numberDialog is private in the activity and is read by reflection.
		BuyNumberDialog number = VenueListTest.field(order, "numberDialog");
		assertTrue(number.isShowing());
		// One tap on + takes the count from 1 to 2, so 30元 per ticket becomes 60元 once OK is
		// pressed.
		click(number, "+");
		click(number, order.getString(android.R.string.ok));
		until(() -> ((TextView) order.findViewById(R.id.tv_total_price)).getText().toString().equals("60元"));
		ActDialogTest.pickWithCode(order);
		// After the code promotion is picked, tv_count is expected to show 50元 in place of the 60元
		// total.
		until(() -> "50元".contentEquals(((TextView) order.findViewById(R.id.tv_count)).getText()));
		order.findViewById(R.id.rlt_select_act).performClick();
		// Picking item 1 of the activity dialog's list is what makes the order carry act_id p9.
		BookingTest.findList(((ActDialog) VenueListTest.field(order, "actDialog")).getWindow().getDecorView()).performItemClick(null, 1, 1);
		order.findViewById(R.id.btn_sumit).performClick();
		// peek leaves the started Intent queued, so Screens.nextStarted can still take it further
		// down.
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		JSONObject placed = BookingTest.newestOrder(BookingTest.userId());
		assertEquals("1002-1", placed.getString("goods_ids"));
		assertEquals(50.0, placed.getDouble("order_amount"), 0.001);
		assertEquals("p9", placed.getString("act_id"));
		// The server's stock must fall by the quantity ordered, here 2.
		assertEquals(stock - 2, server.Store.find("tickets", "goods_id", "1002-1").getInt("goods_number"));
		Intent pay = Screens.nextStarted();
		assertEquals(CommonPayActivity.class.getName(), pay.getComponent().getClassName());
		// The payment screen receives the server's numeric order_id as a string extra.
		assertEquals(String.valueOf(placed.getInt("order_id")), pay.getStringExtra("order_id"));
	}

	@Test
	public void ticketsSoldOutMeanwhileAreReportedBack() throws Exception {
		TestLogin.asNewUser(TestLogin.newPhone(), "secret1");
		SeletePeopleOrderActivity order = buyTicket(1);
		// Stock is zeroed after the order screen has loaded, so only the server's check at submit
		// time can catch it.
		server.Store.find("tickets", "goods_id", "1002-2").put("goods_number", 0);
		order.findViewById(R.id.btn_sumit).performClick();
		until(order::isFinishing);
		assertEquals(10021, shadowOf(order).getResultCode());
		// A refused order leaves no order stored for the user.
		assertEquals(null, BookingTest.newestOrder(BookingTest.userId()));
	}

	@Test
	public void aSaleIsPlacedAsASaleOrder() throws Exception {
		TestLogin.asNewUser(TestLogin.newPhone(), "secret1");
		// Type 1 with goods_id 5001 opens the sale page directly rather than through a venue.
		PromotionWebViewActivity sale = Screens.open(PromotionWebViewActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PromotionWebViewActivity.class).putExtra("type", 1).putExtra("goods_id", "5001"));
		VenueListTest.later();
		// The bottom bar can only start the order once saleListData has been loaded.
		until(() -> VenueListTest.field(sale, "saleListData") != null);
		sale.findViewById(R.id.rlt_bottom).performClick();
		SeletePeopleOrderActivity order = waitForAmount((SeletePeopleOrderActivity) Screens.follow(Screens.nextStarted()));
		assertEquals("299元", ((TextView) order.findViewById(R.id.tv_total_price)).getText().toString());
		order.findViewById(R.id.btn_sumit).performClick();
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		JSONObject placed = BookingTest.newestOrder(BookingTest.userId());
		assertEquals("5001", placed.getString("goods_ids"));
		// Sale orders are expected to be stored with order_type "2".
		assertEquals("2", placed.getString("order_type"));
	}

	@Test
	public void aTrialClassIsPlacedAsAClassOrder() throws Exception {
		TestLogin.asNewUser(TestLogin.newPhone(), "secret1");
		// With sort 2 and the course extras, the order screen opens with no venue page, and
		// couse_price 80f shows as 80元.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SeletePeopleOrderActivity.class).putExtra("sort", 2)
				.putExtra("course_id", "4001").putExtra("web_url", "").putExtra("course_name", "羽毛球入门课")
				.putExtra("venues_name", "锦江羽毛球馆").putExtra("couse_price", 80f).putExtra("start_time", 0L).putExtra("end_time", 0L);
		SeletePeopleOrderActivity order = waitForAmount(Screens.open(SeletePeopleOrderActivity.class, intent));
		assertEquals("80元", ((TextView) order.findViewById(R.id.tv_total_price)).getText().toString());
		order.findViewById(R.id.btn_sumit).performClick();
		until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		JSONObject placed = BookingTest.newestOrder(BookingTest.userId());
		assertEquals("4001", placed.getString("goods_ids"));
		// Class orders are expected to be stored with order_type "7".
		assertEquals("7", placed.getString("order_type"));
		assertEquals(CommonPayActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
	}
}
