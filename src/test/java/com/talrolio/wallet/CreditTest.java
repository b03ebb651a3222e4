/*
 * Exercises the credit screens against the in-process server store: the gift list, redeeming a
 * gift, the credit history, the lucky draw and prize claims. Each test starts from a new user
 * whose server row holds 250 credit, and opens the wallet so the app stores that credit locally.
 * The tests act through clicks and dialogs, then compare screen text with the store's rows and the
 * credit_log. dialogText and the helpers borrowed from WalletTest read every text in a view tree,
 * so checks match substrings rather than exact layouts.
 */
package com.talrolio.wallet;

import static com.talrolio.wallet.Wait.intent;
import static com.talrolio.wallet.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.activity.CreditAwardDetialActivity;
import com.talrolio.activity.IntegralActivity;
import com.talrolio.activity.LuckDrawActivity;
import com.talrolio.activity.LuckyAwardActivity;
import com.talrolio.activity.LuckyRecordActivity;
import com.talrolio.activity.MyCreditActivity;
import com.talrolio.activity.MyCreditUseActivity;
import com.talrolio.activity.MyWalletActivity;
import com.talrolio.data.GetGiftListDataGift;
import com.talrolio.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.Store;

/** Jobs 6-10: credit and gifts, redeeming a gift, the credit history, the lucky draw, prize records and claims. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CreditTest {
	JSONObject user;

	@Before
	public void setUp() throws Exception {
		user = Wait.newUser();
		// The worked numbers below start here: a 200 gift leaves 50, and a draw at 10 leaves 240.
		user.put("credit", 250);
		// The wallet stores the server's credit with the logged-in user, as the app does before these screens.
		MyWalletActivity wallet = Screens.open(MyWalletActivity.class, intent(MyWalletActivity.class));
		until(() -> Screens.text(wallet).contains("250分"));
	}

	/**
	 * Concatenates all texts in the topmost dialog's window, so callers can test for a substring.
	 */
	static String dialogText() {
		return WalletTest.rowText(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	/**
	 * Opens the credit screen with type 1, follows its bottom entry to the gift list, and waits
	 * for both the adapter and the towel row so callers can click gifts by name.
	 */
	MyCreditActivity giftList() throws Exception {
		IntegralActivity credit = Screens.open(IntegralActivity.class, intent(IntegralActivity.class).putExtra("type", 1));
		assertTrue(Screens.text(credit).contains("250"));
		credit.findViewById(R.id.relative_bottom).performClick();
		MyCreditActivity gifts = (MyCreditActivity) Screens.follow(Screens.nextStarted());
		ListView list = (ListView) gifts.findViewById(R.id.lv_award);
		until(() -> list.getAdapter() != null && WalletTest.rowText(list).contains("运动毛巾"));
		return gifts;
	}

	/**
	 * Finds the gift by name on the adapter items and clicks the child view at the same index,
	 * which needs the list unscrolled so child i is row i.
	 */
	static void clickGift(MyCreditActivity gifts, String name) {
		ListView list = (ListView) gifts.findViewById(R.id.lv_award);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((GetGiftListDataGift) list.getAdapter().getItem(i)).getName().equals(name)) {
				list.performItemClick(list.getChildAt(i), i, i);
				return;
			}
		}
		// Thrown as an AssertionError so a missing gift fails the test.
		throw new AssertionError("no gift " + name);
	}

	@Test
	public void creditShownAndAGiftOpensItsRedemptionOrTheLuckyDraw() throws Exception {
		MyCreditActivity gifts = giftList();
		assertTrue(Screens.text(gifts).contains("250"));
		clickGift(gifts, "幸运大转盘");
		// The lucky-wheel gift opens the draw screen, while other gifts open their redemption
		// detail.
		assertEquals(LuckDrawActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		clickGift(gifts, "运动毛巾");
		Intent detail = Screens.nextStarted();
		assertEquals(CreditAwardDetialActivity.class.getName(), detail.getComponent().getClassName());
		// The detail receives the chosen gift as the serializable "data" extra.
		assertEquals("g1", ((GetGiftListDataGift) detail.getSerializableExtra("data")).getGift_id());
	}

	@Test
	public void enoughCreditRedeemsOnTheServerAndTooLittleIsRefused() throws Exception {
		MyCreditActivity gifts = giftList();
		clickGift(gifts, "运动毛巾");
		CreditAwardDetialActivity detail = (CreditAwardDetialActivity) Screens.follow(Screens.nextStarted());
		detail.findViewById(R.id.btn_submit).performClick();
		// The confirmation dialog shows the price of 200 before anything is spent.
		assertTrue(dialogText().contains("200"));
		ShadowDialog.getLatestDialog().findViewById(R.id.sure_bth).performClick();
		// 250 − 200 = 50 on the server row, and the dialog reports success.
		until(() -> user.optInt("credit") == 50 && dialogText().contains("兑换成功"));
		Dialog success = ShadowDialog.getLatestDialog();
		success.findViewById(R.id.cancle_bth).performClick();
		detail.findViewById(R.id.btn_submit).performClick();
		// A second try with 50 left is refused and the server credit stays 50.
		assertTrue(dialogText().contains("您的积分不足"));
		assertEquals(50, user.optInt("credit"));
		// Confirming the success dialog starts the credit history screen.
		success.findViewById(R.id.sure_bth).performClick();
		Intent records = Screens.nextStarted();
		assertEquals(MyCreditUseActivity.class.getName(), records.getComponent().getClassName());
		MyCreditUseActivity history = (MyCreditUseActivity) Screens.follow(records);
		until(() -> Screens.text(history).contains("兑换运动毛巾") && Screens.text(history).contains("-200"));
		assertTrue(Screens.text(history).contains("50"));
	}

	@Test
	public void luckyDrawCostsCreditLandsOnTheServersPrizeAndReloadsWinners() throws Exception {
		LuckDrawActivity draw = Screens.open(LuckDrawActivity.class, intent(LuckDrawActivity.class));
		// The price label appearing shows that the draw screen has loaded.
		until(() -> "50 积分".contentEquals(((TextView) draw.findViewById(R.id.tv_textcc)).getText()));
		draw.findViewById(R.id.tl_btn).performClick();
		until(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains("继续抽奖"));
		// The newest log row of all, taken before the search so it can be compared with the prize
		// shown.
		JSONObject last = Store.list("credit_log").getJSONObject(Store.list("credit_log").length() - 1);
		String won = dialogText();
		JSONObject drawn = null;
		// Scans backwards for this user's newest draw row, whose credit must be −10.
		for (int i = Store.list("credit_log").length() - 1; i >= 0; i--) {
			JSONObject row = Store.list("credit_log").getJSONObject(i);
			if (row.getString("user_id").equals(user.getString("user_id")) && row.getString("remark").equals("幸运大转盘")) {
				drawn = row;
				break;
			}
		}
		assertEquals(-10, drawn.getInt("credit"));
		// The newest row is either the draw itself or a prize row whose remark the dialog names.
		assertTrue(last.getString("remark").equals("幸运大转盘") || won.contains(last.getString("remark")));
		assertEquals("10", ((TextView) draw.findViewById(R.id.single_credit)).getText().toString());
		// The totals show the 10 just spent and 250 − 10 = 240.
		assertEquals("240", ((TextView) draw.findViewById(R.id.total_credit)).getText().toString());
	}

	LuckDrawActivity openDraw() {
		LuckDrawActivity draw = Screens.open(LuckDrawActivity.class, intent(LuckDrawActivity.class));
		until(() -> "50 积分".contentEquals(((TextView) draw.findViewById(R.id.tv_textcc)).getText()));
		return draw;
	}

	/**
	 * Counts this user's draw rows in the log; a missing log counts as 0 through the null check.
	 */
	int drawsOnServer() {
		int draws = 0;
		JSONArray log = Store.db.optJSONArray("credit_log");
		for (int i = 0; log != null && i < log.length(); i++) {
			JSONObject row = log.optJSONObject(i);
			if (row.optString("user_id").equals(user.optString("user_id")) && row.optString("remark").equals("幸运大转盘")) {
				draws++;
			}
		}
		return draws;
	}

	@Test
	public void aDrawTheServerRefusesGivesTheCreditBackAndThePrizesShowTheirDescriptions() throws Exception {
		LuckDrawActivity draw = openDraw();
		// An invalid token makes the server refuse the draw; the shown and locally saved credit
		// then stay at 250.
		user.put("login_token", "expired");
		draw.findViewById(R.id.tl_btn).performClick();
		until(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains("请先登录"));
		assertEquals("250", ((TextView) draw.findViewById(R.id.total_credit)).getText().toString());
		assertEquals(250, AppUtils.getUserBean(draw).getCredit());
		// btn04 opens a dialog with that prize's description.
		draw.findViewById(R.id.btn04).performClick();
		assertTrue(dialogText().contains("运动毛巾"));
	}

	@Test
	public void aDrawAnsweredWithoutItsResultIsReportedAndGivesTheCreditBack() throws Exception {
		LuckDrawActivity draw = openDraw();
		// refuse returns a Runnable that the finally block runs, so the refusal ends with this
		// test.
		Runnable restore = Screens.refuse("lucky_draw");
		try {
			draw.findViewById(R.id.tl_btn).performClick();
			until(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains("服务器需要休息一下"));
		} finally {
			restore.run();
		}
		// The 10 taken at the tap is given back after the failed answer.
		assertEquals("250", ((TextView) draw.findViewById(R.id.total_credit)).getText().toString());
	}

	@Test
	public void aTapWhileTheWheelStillSpinsToThePrizeStartsNoSecondDraw() throws Exception {
		LuckDrawActivity draw = openDraw();
		draw.findViewById(R.id.tl_btn).performClick();
		// The answer is taken up 2 s in, so the spin to the prize outlasts the first spin (about 2.3 s).
		Thread.sleep(2000);
		Screens.settle(1000);
		// A second tap while the wheel still runs must not start a draw: the server holds exactly
		// one draw row.
		draw.findViewById(R.id.tl_btn).performClick();
		until(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains("继续抽奖"));
		assertEquals(1, drawsOnServer());
	}

	@Test
	public void leavingWhileTheWheelSpinsShowsNoPrizeDialogOnTheClosedScreen() throws Exception {
		LuckDrawActivity draw = openDraw();
		draw.findViewById(R.id.tl_btn).performClick();
		// Waits until the server has logged the draw, then lets the wheel turn 300 ms before
		// leaving.
		until(() -> drawsOnServer() == 1);
		Screens.settle(300);
		// The dialog on top before leaving; after 3 s no newer dialog may appear.
		Dialog before = ShadowDialog.getLatestDialog();
		draw.onBackPressed();
		Screens.settle(3000);
		assertTrue(draw.isFinishing());
		assertEquals(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void aPrizeIsListedAndClaimedWithAPhone() throws Exception {
		// A prize record put straight into the store with status "0", which the list shows with a
		// claim button.
		JSONObject row = new JSONObject().put("convert_id", "lr" + Store.nextId()).put("user_id", user.get("user_id"))
				.put("gift_id", "p3").put("description", "运动毛巾").put("status", "0").put("add_time", Store.now());
		Store.list("lucky_records").put(row);
		LuckyRecordActivity records = Screens.open(LuckyRecordActivity.class, intent(LuckyRecordActivity.class));
		ListView list = (ListView) records.findViewById(R.id.lv_use);
		until(() -> WalletTest.rowText(list).contains("运动毛巾") && WalletTest.rowText(list).contains("去领奖"));
		// Taps the claim button on the row that names the towel.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (WalletTest.rowText(list.getChildAt(i)).contains("运动毛巾")) {
				list.getChildAt(i).findViewById(R.id.btn_award).performClick();
			}
		}
		// The claim screen is started for a result, so that result is handed back by hand at the
		// end.
		Intent claim = shadowOf(records).getNextStartedActivityForResult().intent;
		LuckyAwardActivity award = (LuckyAwardActivity) Screens.follow(claim);
		((EditText) award.findViewById(R.id.et_phone)).setText("123");
		// A phone of "123" is refused and the claim screen stays open.
		award.findViewById(R.id.btn_submit).performClick();
		assertFalse(award.isFinishing());
		((EditText) award.findViewById(R.id.et_phone)).setText("13912345678");
		award.findViewById(R.id.btn_submit).performClick();
		// The claim sets the server row's status to "1" and stores the phone.
		until(() -> "1".equals(row.optString("status")));
		assertEquals("13912345678", row.getString("phone"));
		until(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains("联系"));
		ShadowDialog.getLatestDialog().findViewById(R.id.sure_bth).performClick();
		assertTrue(award.isFinishing());
		// Robolectric does not deliver results between activities on its own; passing the result
		// back lets the list reload and show the prize as claimed.
		shadowOf(records).receiveResult(claim, shadowOf(award).getResultCode(), shadowOf(award).getResultIntent());
		until(() -> WalletTest.rowText(list).contains("已领取"));
	}
}
