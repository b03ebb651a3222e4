/*
 * Exercises the wallet screens against the in-process server store for a new logged-in user. give
 * adds coupon rows for that user, then the tests open the wallet, pick a coupon for an order, bind
 * a coupon by code, and page through the used and expired lists. rowText and clickRow find rows by
 * the text they show, and the credit and member-card tests use them too. Several checks wait with
 * until because lists fill after server loads.
 */
package com.talrolio.wallet;

import static com.talrolio.wallet.Wait.intent;
import static com.talrolio.wallet.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.activity.AddCouponActivity;
import com.talrolio.activity.BalanceActivity;
import com.talrolio.activity.IntegralActivity;
import com.talrolio.activity.MyWalletActivity;
import com.talrolio.activity.MonthlyPayCommitActivity;
import com.talrolio.activity.UselessCouponListActivity;
import com.talrolio.coach.CoachFixture;
import com.welsanor.widget.EmptyLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.Store;

/** Jobs 1-4: the wallet, picking a coupon for an order, binding a coupon by code, the expired lists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class WalletTest {
	JSONObject user;

	@Before
	public void setUp() throws Exception {
		user = Wait.newUser();
	}

	/**
	 * Adds a held coupon for the user under a fresh "uc" id; the comment before the last test
	 * gives the status values.
	 */
	void give(String couponId, int status) throws Exception {
		Store.list("user_coupons").put(new JSONObject().put("id", "uc" + Store.nextId()).put("user_id", user.get("user_id"))
				.put("coupon_id", couponId).put("status", status));
	}

	@Test
	public void walletShowsServerTicketsCreditMoneyAndTheCardAndOpensHeaderEntries() throws Exception {
		String uid = user.getString("user_id");
		// Pays for a month card from the wallet with the pay password, then sets credit and money
		// so the wallet shows known values.
		Store.addMoney(user, 199, "测试充值");
		user.put("pay_password", "123456");
		JSONObject card = CoachFixture.call("add_mon_card_order", "user_id", uid, "goods_number", "1", "act_id", "").getJSONObject("data");
		CoachFixture.call("pay_request", "user_id", uid, "order_id", card.getString("order_id"), "use_wallet", "1", "password", "123456");
		user.put("credit", 120).put("user_money", 35.5);
		give("c1", 0);
		MyWalletActivity wallet = Screens.open(MyWalletActivity.class, intent(MyWalletActivity.class));
		until(() -> Screens.text(wallet).contains("满 30 减 5"));
		String shown = Screens.text(wallet);
		// The first argument prints the screen text if the check fails.
		assertTrue(shown, shown.contains("35.5元") && shown.contains("120分") && shown.contains("TICKET5"));
		assertTrue(shown, shown.contains("续费") && shown.contains("已购 还剩30天"));
		wallet.findViewById(R.id.rt1).performClick();
		assertEquals(BalanceActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		wallet.findViewById(R.id.rt2).performClick();
		Intent credit = Screens.nextStarted();
		assertEquals(IntegralActivity.class.getName(), credit.getComponent().getClassName());
		// Type 1 makes that screen show credit.
		assertEquals(1, credit.getIntExtra("type", 0));
		wallet.findViewById(R.id.rt_dong_club).performClick();
		assertEquals(MonthlyPayCommitActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
	}

	/** Clicks the list row that shows the text. */
	static void clickRow(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// A row that is itself a TextView is matched by its own text; any other row by all its
			// nested texts.
			if (row instanceof TextView ? ((TextView) row).getText().toString().contains(text) : rowText(row).contains(text)) {
				row.performClick();
				return;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/**
	 * Depth-first join of every TextView's text, each followed by a newline; views that are not
	 * text views or groups add nothing.
	 */
	static String rowText(View view) {
		StringBuilder out = new StringBuilder();
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append('\n');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(rowText(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}

	@Test
	public void orderPicksOnlyACouponValidForItsAmount() throws Exception {
		give("c1", 0);
		give("c2", 0);
		// An order amount of 50: the 100 threshold is refused with a dialog naming 100, and the 30
		// threshold is accepted and returns 5.
		Intent intent = intent(MyWalletActivity.class).putExtra("sort", 1).putExtra("amount", 50f).putExtra("goods_ids", "1001-1")
				.putExtra("order_type", "0");
		MyWalletActivity wallet = Screens.open(MyWalletActivity.class, intent);
		ListView list = (ListView) wallet.findViewById(R.id.lv_coupon);
		until(() -> rowText(list).contains("满 100 减 20") && rowText(list).contains("满 30 减 5"));
		clickRow(list, "满 100 减 20");
		assertFalse(wallet.isFinishing());
		assertTrue(rowText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("100"));
		clickRow(list, "满 30 减 5");
		assertTrue(wallet.isFinishing());
		assertEquals(10011, shadowOf(wallet).getResultCode());
		Intent picked = shadowOf(wallet).getResultIntent();
		// The user's first held row, c1, is the coupon the screen returned.
		JSONObject held = Store.filter("user_coupons", "user_id", user.getString("user_id")).getJSONObject(0);
		assertEquals(held.getString("id"), picked.getStringExtra("couponId"));
		assertEquals(5f, picked.getFloatExtra("amount", 0), 0.001);
	}

	@Test
	public void bindingACodeAddsItToTheWalletAndAnUnknownCodeShowsTheServerMessage() throws Exception {
		// Built through a controller so the test can pause and resume the wallet later.
		ActivityController<MyWalletActivity> controller = Robolectric.buildActivity(MyWalletActivity.class, intent(MyWalletActivity.class)).setup();
		MyWalletActivity wallet = controller.get();
		wallet.findViewById(R.id.rlt_add).performClick();
		AddCouponActivity add = (AddCouponActivity) Screens.follow(Screens.nextStarted());
		((EditText) add.findViewById(R.id.et_coupon)).setText("NOSUCHCODE");
		add.findViewById(R.id.btn_add).performClick();
		until(() -> "兑换码无效".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// An unknown code shows the server's message and keeps the screen open.
		assertFalse(add.isFinishing());
		((EditText) add.findViewById(R.id.et_coupon)).setText("TICKET20");
		add.findViewById(R.id.btn_add).performClick();
		until(add::isFinishing);
		assertEquals(1, Store.filter("user_coupons", "user_id", user.getString("user_id")).length());
		// Pause then resume makes the wallet reload and list the new coupon.
		controller.pause().resume();
		until(() -> Screens.text(wallet).contains("满 100 减 20"));
	}

	@Test
	public void expiredTicketsAndCouponsComeFromTheServerPageByPage() throws Exception {
		// 21 used tickets: the first page shows 20, and scrolling to the end loads the 21st.
		for (int i = 0; i < 21; i++) {
			give("s1", 1);
		}
		MyWalletActivity wallet = Screens.open(MyWalletActivity.class, intent(MyWalletActivity.class));
		wallet.findViewById(R.id.tv_main_title_right).performClick();
		UselessCouponListActivity expired = (UselessCouponListActivity) Screens.follow(Screens.nextStarted());
		ListView tickets = (ListView) expired.findViewById(R.id.lv_ticket);
		until(() -> tickets.getAdapter() != null && tickets.getAdapter().getCount() >= 20 && rowText(tickets).contains("已使用"));
		assertTrue(rowText(tickets).contains("SPORT1"));
		tickets.setSelection(tickets.getAdapter().getCount() - 1);
		// After loading more, the list's adapter is wrapped, so the count is read from the wrapped
		// adapter.
		until(() -> ((HeaderViewListAdapter) tickets.getAdapter()).getWrappedAdapter().getCount() == 21);
		// The second fragment holds the coupons; none were given, so it must reach the empty
		// state.
		Object coupons = Wait.<List<?>>field(expired, "fragments").get(1);
		until(() -> Wait.<EmptyLayout>field(coupons, "mEmptyLayout").getEmptyType() == EmptyLayout.TYPE_EMPTY);
	}

	@Test
	public void expiredCouponsListShowsEachUsableUsedAndExpiredRowWithItsOwnNumber() throws Exception {
		// Held status 3 reaches the screens as status 4, which picking a coupon treats as usable; 1 and 2 as used and expired.
		give("c1", 3);
		give("c2", 1);
		give("c3", 2);
		MyWalletActivity wallet = Screens.open(MyWalletActivity.class, intent(MyWalletActivity.class));
		wallet.findViewById(R.id.tv_main_title_right).performClick();
		UselessCouponListActivity expired = (UselessCouponListActivity) Screens.follow(Screens.nextStarted());
		// The coupon list of the second fragment, reached by reflection.
		ListView coupons = Wait.field(Wait.<List<?>>field(expired, "fragments").get(1), "lv_coupon");
		until(() -> rowText(coupons).contains("TICKET5") && rowText(coupons).contains("TICKET20") && rowText(coupons).contains("LUCKY10"));
	}
}
