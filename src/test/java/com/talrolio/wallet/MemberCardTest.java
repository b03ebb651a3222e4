/*
 * Exercises the member-card screens against the in-process server store. Each test adds two cards
 * to the store, one bound to a new user and one with user_id "0", plus one spending record for the
 * bound card, then opens the card list. The tests cover a card's detail and records, unbinding
 * with the pay password, topping up through two pay channels, and binding a card from the list or
 * from a scanned card with SMS login. Results from screens started for a result are handed back by
 * hand through shadowOf so the list reloads.
 */
package com.talrolio.wallet;

import static com.talrolio.wallet.Wait.intent;
import static com.talrolio.wallet.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.account.TestLogin;
import com.talrolio.activity.MemberCardDetialActivity;
import com.talrolio.activity.MemberListActivity;
import com.talrolio.activity.MemberRechargeActivity;
import com.talrolio.activity.MemberVerifyActivity;
import com.talrolio.activity.MyCreditUseActivity;
import com.talrolio.data.GetCardListData;
import com.talrolio.data.ScanCardData;
import com.talrolio.util.AppUtils;
import com.welsanor.widget.PasswordDialog;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** Jobs 11-13: my member cards and a card's detail and records, topping a card up, verifying and binding a card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class MemberCardTest {
	/**
	 * bound belongs to the user and starts with balance 320; unbound has user_id "0" and balance
	 * 80.
	 */
	JSONObject user, bound, unbound;
	MemberListActivity cards;

	@Before
	public void setUp() throws Exception {
		user = Wait.newUser();
		// One fresh id with the prefixes 7 and 9 gives the two cards distinct numbers in each
		// test.
		String id = Store.nextId();
		bound = card("7" + id, "已绑卡", user.getString("user_id"), 320);
		unbound = card("9" + id, "未绑卡", "0", 80);
		// One 40 spend of type "0" on the bound card, shown in its records as −40.
		Store.list("card_records").put(new JSONObject().put("card_no", bound.get("card_no")).put("description", "订场消费")
				.put("amount", "40").put("type", "0").put("add_time", 1765000000));
		cards = Screens.open(MemberListActivity.class, intent(MemberListActivity.class));
		// Waits for the bound card's number and the heading of the unbound section, so the list
		// has loaded both parts.
		until(() -> Screens.text(cards).contains(bound.optString("card_no")) && Screens.text(cards).contains("以下会员卡尚未绑定"));
	}

	/**
	 * Copies the store's first card through a JSON string as a template, sets number, name, owner,
	 * the user's phone and balance, and appends the copy to the store.
	 */
	JSONObject card(String cardNo, String name, String userId, double balance) throws Exception {
		JSONObject card = new JSONObject(Store.list("member_cards").getJSONObject(0).toString()).put("card_no", cardNo)
				.put("name", name).put("card_mobile_phone", user.getString("phone")).put("user_id", userId)
				.put("balance", balance);
		Store.list("member_cards").put(card);
		return card;
	}

	MemberCardDetialActivity openBound() throws Exception {
		// Exactly one bound row is expected; opening it must show the 320 balance.
		LinearLayout rows = (LinearLayout) cards.findViewById(R.id.llt_have_add);
		assertEquals(1, rows.getChildCount());
		rows.getChildAt(0).performClick();
		MemberCardDetialActivity detail = (MemberCardDetialActivity) Screens.follow(Screens.nextStarted());
		until(() -> Screens.text(detail).contains("320"));
		return detail;
	}

	/** Settings → unbind, then the pay password. */
	static void unbind(MemberCardDetialActivity detail, String payPassword) {
		detail.findViewById(R.id.tv_main_title_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_unlock).performClick();
		Wait.typeInDialog(payPassword);
	}

	/** The child row of the list layout that shows the text. */
	static View rowWith(View list, String text) {
		// Searches only the direct children of the list layout.
		for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
			if (WalletTest.rowText(((ViewGroup) list).getChildAt(i)).contains(text)) {
				return ((ViewGroup) list).getChildAt(i);
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	@Test
	public void myCardsAndACardsBalanceAndRecordsComeFromTheServer() throws Exception {
		// An unbound card is listed by its name but not by its number.
		assertFalse(Screens.text(cards).contains(unbound.optString("card_no")));
		assertTrue(Screens.text(cards).contains(unbound.optString("name")));
		MemberCardDetialActivity detail = openBound();
		detail.findViewById(R.id.tv_spending_patterns).performClick();
		Intent records = Screens.nextStarted();
		// Type 2 makes the shared history screen list card records.
		assertEquals(2, records.getIntExtra("type", 0));
		MyCreditUseActivity history = (MyCreditUseActivity) Screens.follow(records);
		until(() -> Screens.text(history).contains("订场消费") && Screens.text(history).contains("-40"));
	}

	@Test
	public void aCardIsUnboundWithThePayPasswordAndListedUnbound() throws Exception {
		// Gives the server row a stored pay password and sets the local flag, so unbinding asks
		// for an existing password instead of setting one.
		user.put("pay_password", "MjQ2ODEw");
		AppUtils.savePayPasswordStatus(cards, "1");
		MemberCardDetialActivity detail = openBound();
		unbind(detail, "000000");
		until(() -> "支付密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// The wrong PIN leaves the card bound to the user.
		assertEquals(user.getString("user_id"), bound.optString("user_id"));
		unbind(detail, "246810");
		until(detail::isFinishing);
		// The right PIN unbinds: the card's user_id goes back to "0".
		assertEquals("0", bound.optString("user_id"));
		// Even a cancelled result makes the list reload; both cards then sit in the unbound
		// section.
		shadowOf(cards).receiveResult(detail.getIntent(), Activity.RESULT_CANCELED, null);
		until(() -> ((LinearLayout) cards.findViewById(R.id.llt_have_add)).getChildCount() == 0
				&& ((LinearLayout) cards.findViewById(R.id.llt_no_add)).getChildCount() == 2);
	}

	@Test
	public void topUpListsTheServersAmountsMakesAnOrderAndEndsUnpaidThroughEachChannel() throws Exception {
		MemberCardDetialActivity detail = openBound();
		detail.findViewById(R.id.btn_recharge).performClick();
		MemberRechargeActivity recharge = (MemberRechargeActivity) Screens.follow(Screens.nextStarted());
		// The top-up amounts shown come from the server.
		until(() -> Screens.text(recharge).contains("充 500 送 50") && Screens.text(recharge).contains("充 1000 送 150"));
		rowWith(recharge.findViewById(R.id.llt_money), "充 1000 送 150").performClick();

		rowWith(recharge.findViewById(R.id.llt_pay_way), "支付宝支付").performClick();
		recharge.findViewById(R.id.btn_pay).performClick();
		// In tests the first channel reports a cancel, but the server has already made the order:
		// this card, 1000, unpaid.
		until(() -> "用户取消了支付".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		JSONObject order = Store.list("orders").getJSONObject(Store.list("orders").length() - 1);
		assertEquals(bound.getString("card_no"), order.getString("card_no"));
		assertEquals(1000, order.getDouble("total_amount"), 0.001);
		assertEquals("0", order.getString("is_pay"));

		// Clears the toast so the next check can only see a new one.
		ShadowToast.reset();
		rowWith(recharge.findViewById(R.id.llt_pay_way), "银联支付").performClick();
		recharge.findViewById(R.id.btn_pay).performClick();
		Intent[] union = new Intent[1];
		// peek keeps the intent for receiveResult, while getNextStartedActivityForResult then
		// hands the same start to follow.
		until(() -> (union[0] = shadowOf(recharge).peekNextStartedActivity()) != null);
		Activity plugin = Screens.follow(shadowOf(recharge).getNextStartedActivityForResult().intent);
		// Hands the pay screen's cancel result back, as Robolectric does not deliver it.
		shadowOf(recharge).receiveResult(union[0], shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
		assertEquals("用户取消了支付", String.valueOf(ShadowToast.getTextOfLatestToast()));
		// The pay section stays visible and the card balance is still 320.
		assertEquals(View.VISIBLE, recharge.findViewById(R.id.sc_pay).getVisibility());
		assertEquals(320, bound.getDouble("balance"), 0.001);
	}

	@Test
	public void anUnboundCardIsVerifiedAndBoundWithAPayPassword() throws Exception {
		LinearLayout unboundRows = (LinearLayout) cards.findViewById(R.id.llt_no_add);
		assertEquals(1, unboundRows.getChildCount());
		// The select icon on an unbound row starts verification for a result.
		unboundRows.getChildAt(0).findViewById(R.id.img_select).performClick();
		Intent started = shadowOf(cards).getNextStartedActivityForResult().intent;
		assertEquals(MemberVerifyActivity.class.getName(), started.getComponent().getClassName());
		MemberVerifyActivity verify = (MemberVerifyActivity) Screens.follow(started);
		assertTrue(Screens.text(verify).contains(unbound.optString("name")));
		verify.findViewById(R.id.btn_bind).performClick();
		until(() -> ShadowDialog.getLatestDialog() instanceof PasswordDialog);
		// Binding links the card before the new pay password is entered.
		assertEquals(user.getString("user_id"), unbound.optString("user_id"));
		Wait.typeInDialog("135790");
		// The pause between the two entries lets the confirmation dialog replace the first one.
		Screens.settle(200);
		Wait.typeInDialog("135790");
		until(() -> AppUtils.hasPayPassword(verify) && ShadowDialog.getLatestDialog().findViewById(R.id.sure_bth) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.sure_bth).performClick();
		assertTrue(verify.isFinishing());
		// Verification ends with result code 10010; delivering it reloads the list with both cards
		// bound.
		assertEquals(10010, shadowOf(verify).getResultCode());
		shadowOf(cards).receiveResult(started, 10010, null);
		until(() -> ((LinearLayout) cards.findViewById(R.id.llt_have_add)).getChildCount() == 2
				&& ((LinearLayout) cards.findViewById(R.id.llt_no_add)).getChildCount() == 0);
	}

	@Test
	public void aScannedCardLogsInBySmsAndSetsLoginAndPayPasswords() throws Exception {
		// Saving a null user leaves the app logged out before the scanned card is verified.
		AppUtils.saveUser(null, cards);
		String phone = TestLogin.newPhone();
		GetCardListData scanned = new GetCardListData();
		scanned.setCard_no("6" + Store.nextId());
		scanned.setCard_mobile_phone(phone);
		scanned.setName("扫码卡");
		// A copy of the unbound card with the scanned number and a new phone, so the server knows
		// the scanned card.
		JSONObject card = new JSONObject(unbound.toString()).put("card_no", scanned.getCard_no()).put("card_mobile_phone", phone);
		Store.list("member_cards").put(card);
		MemberVerifyActivity verify = Screens.open(MemberVerifyActivity.class,
				intent(MemberVerifyActivity.class).putExtra("data", AppUtils.copyFields(scanned, new ScanCardData())));
		verify.findViewById(R.id.btn_get_sms).performClick();
		// The code sheet must show and the store must hold a code for the phone.
		until(() -> verify.findViewById(R.id.rlt_verify).getVisibility() == View.VISIBLE && Store.smsCode(phone) != null);
		((EditText) verify.findViewById(R.id.et_code)).setText(Store.smsCode(phone));
		verify.findViewById(R.id.btn_verify_commit).performClick();
		until(() -> verify.findViewById(R.id.rlt_login_pw).getVisibility() == View.VISIBLE);
		// The SMS login creates a user for the phone and binds the card to that user.
		JSONObject created = Store.find("users", "phone", phone);
		assertEquals(created.getString("user_id"), card.optString("user_id"));
		((EditText) verify.findViewById(R.id.et_pw)).setText("abc123");
		((EditText) verify.findViewById(R.id.et_pw_confirm)).setText("abc123");
		verify.findViewById(R.id.btn_next).performClick();
		until(() -> verify.findViewById(R.id.llt_set_pay).getVisibility() == View.VISIBLE);
		// The login password step stores a non-empty password on the new user.
		assertFalse(created.optString("password").isEmpty());
		verify.findViewById(R.id.btn_set_pay).performClick();
		Wait.typeInDialog("112233");
		Screens.settle(200);
		Wait.typeInDialog("112233");
		// Waits until the server holds the pay password and the success dialog offers its confirm
		// button.
		until(() -> !created.optString("pay_password").isEmpty() && ShadowDialog.getLatestDialog().findViewById(R.id.sure_bth) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.sure_bth).performClick();
		assertTrue(verify.isFinishing());
		assertEquals(10010, shadowOf(verify).getResultCode());
	}
}
