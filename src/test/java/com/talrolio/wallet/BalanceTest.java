/*
 * Drives the balance screen under Robolectric against the in-process server store. Each test
 * starts from a new logged-in user holding 35.5 and waits until the screen shows 35.50. The tests
 * then top up with card codes, walk the pay-password menu and the change and reset screens, and
 * check both the screen text and the store's rows. payPasswordIs asks the server directly which
 * PIN it accepts, so the checks do not depend on what the screens display.
 */
package com.talrolio.wallet;

import static com.talrolio.wallet.Wait.intent;
import static com.talrolio.wallet.Wait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.activity.BalanceActivity;
import com.talrolio.activity.ChangedPayPasswordActivity;
import com.talrolio.activity.ForgetPayPasswordActivity;
import com.talrolio.activity.MyCreditUseActivity;
import com.talrolio.api.MyssxfApi;
import com.talrolio.util.PriceFormatter;
import com.welsanor.widget.KeyBoard;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import base.BaseResponse;
import server.Store;

/** Job 5: the balance, a prepaid-card top-up, the history, and setting, changing and resetting the pay password. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class BalanceTest {
	/**
	 * The store's row for the user; the tests read server-side changes from it, such as user_money
	 * after a top-up.
	 */
	JSONObject user;
	BalanceActivity balance;

	@Before
	public void setUp() throws Exception {
		user = Wait.newUser();
		// 35.5 here plus a 50 card gives the 85.50 checked later, and plus a 100 card gives 135.5.
		Store.addMoney(user, 35.5, "测试充值");
		balance = Screens.open(BalanceActivity.class, intent(BalanceActivity.class).putExtra("type", 0));
		// Waiting for the loaded amount means every test starts after the screen's first server
		// load.
		until(() -> "35.50".contentEquals(((TextView) balance.findViewById(R.id.tv_amount)).getText()));
	}

	boolean payPasswordIs(String pin) {
		// Sends the PIN through PriceFormatter.encrypt straight to the server; result code "0"
		// counts as accepted.
		BaseResponse answer = new MyssxfApi(balance).verifyPayPassword(user.optString("user_id"), PriceFormatter.encrypt(pin));
		return "0".equals(answer.getResultCode());
	}

	/**
	 * Each call taps the title-bar button and returns the newest dialog, so every call yields a
	 * fresh menu.
	 */
	Dialog menu() {
		balance.findViewById(R.id.tv_main_title_right).performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void prepaidCardRaisesTheBalanceAndTheHistoryListsIt() throws Exception {
		((EditText) balance.findViewById(R.id.et_psw)).setText("NOTACARD");
		// A code the server rejects must produce the error toast before a valid code is tried on
		// the same field.
		balance.findViewById(R.id.btn_charge).performClick();
		until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("充值卡密码错误"));
		((EditText) balance.findViewById(R.id.et_psw)).setText("PREPAID50");
		balance.findViewById(R.id.btn_charge).performClick();
		// A one-element array lets the lambda keep the intent, because nextStarted hands each
		// started intent out only once.
		Intent[] started = new Intent[1];
		until(() -> (started[0] = Screens.nextStarted()) != null);
		Intent again = started[0];
		assertEquals(85.5, user.optDouble("user_money"), 0.001);
		assertEquals(BalanceActivity.class.getName(), again.getComponent().getClassName());
		// A successful top-up starts a new balance screen instead of refreshing this one.
		BalanceActivity raised = (BalanceActivity) Screens.follow(again);
		until(() -> "85.50".contentEquals(((TextView) raised.findViewById(R.id.tv_amount)).getText()));
		raised.findViewById(R.id.tv_record).performClick();
		MyCreditUseActivity history = (MyCreditUseActivity) Screens.follow(Screens.nextStarted());
		until(() -> Screens.text(history).contains("50 元充值卡") && Screens.text(history).contains("+50"));
	}

	@Test
	public void payPasswordIsSetThenChangedThenReset() throws Exception {
		Dialog menu = menu();
		// With no pay password yet the change entry is hidden, so the forget entry is used to set
		// the first one.
		assertEquals(View.GONE, menu.findViewById(R.id.tv_changed).getVisibility());
		menu.findViewById(R.id.tv_forget).performClick();
		Wait.typeInDialog("123456");
		until(() -> payPasswordIs("123456"));
		// Also waits for the locally saved flag, since the next menu is expected to offer the
		// change entry.
		until(() -> com.talrolio.util.AppUtils.hasPayPassword(balance));

		menu().findViewById(R.id.tv_changed).performClick();
		ChangedPayPasswordActivity change = (ChangedPayPasswordActivity) Screens.follow(Screens.nextStarted());
		// Reaches the keyboard's listener by reflection so digits can be fed as key presses.
		KeyBoard.KeyListener keys = Wait.field(Wait.field(change, "keyBoard"), "listener");
		// The old PIN, the new PIN and its confirmation; after each group of six digits the loop
		// waits for the loading overlay to hide before the next step.
		for (String pin : new String[] { "123456", "777777", "777777" }) {
			for (char digit : pin.toCharArray()) {
				keys.onKeyPressed(null, String.valueOf(digit));
			}
			until(() -> change.findViewById(R.id.rlt_loading).getVisibility() == View.GONE);
		}
		until(change::isFinishing);
		assertTrue(payPasswordIs("777777"));

		menu().findViewById(R.id.tv_forget).performClick();
		ForgetPayPasswordActivity forget = (ForgetPayPasswordActivity) Screens.follow(Screens.nextStarted());
		forget.findViewById(R.id.btn_getcode).performClick();
		until(() -> Store.smsCode(user.optString("phone")) != null);
		((EditText) forget.findViewById(R.id.et_code)).setText("000000".equals(Store.smsCode(user.optString("phone"))) ? "111111" : "000000");
		forget.findViewById(R.id.btn_verify_commit).performClick();
		until(() -> "验证码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		((EditText) forget.findViewById(R.id.et_code)).setText(Store.smsCode(user.optString("phone")));
		forget.findViewById(R.id.btn_verify_commit).performClick();
		// Waits for a dialog other than the first menu, and then for the loading layout field,
		// before typing the new PIN.
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != menu);
		until(() -> Wait.field(forget, "loadingLayout") != null);
		Wait.typeInDialog("246810");
		until(forget::isFinishing);
		assertTrue(payPasswordIs("246810"));
		// After the reset the changed PIN is no longer accepted.
		assertFalse(payPasswordIs("777777"));
	}

	@Test
	public void aTopUpLeavesOnlyTheRaisedBalanceOpen() throws Exception {
		((EditText) balance.findViewById(R.id.et_psw)).setText("PREPAID100");
		balance.findViewById(R.id.btn_charge).performClick();
		until(() -> Screens.nextStarted() != null);
		assertEquals(135.5, user.optDouble("user_money"), 0.001);
		// The top-up finishes the old balance screen, so only the restarted one stays open.
		assertTrue(balance.isFinishing());
	}
}
