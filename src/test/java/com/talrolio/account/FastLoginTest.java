/*
 * Checks SMS-code login on FastLoginActivity for a number that setUp registers. setUp types the
 * phone and requests a fresh code. Each test then types either the code the server holds or one
 * that is sure to differ. It checks the stored user and token, or the refusal dialog.
 */
package com.talrolio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.activity.FastLoginActivity;
import com.talrolio.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 4: log in with the SMS code the server issued. */
@RunWith(RobolectricTestRunner.class)
public class FastLoginTest {
	private String phone;
	private FastLoginActivity screen;

	@Before
	public void setUp() {
		phone = TestLogin.newPhone();
		TestLogin.register(phone, "secret1");
		screen = Screens.open(FastLoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), FastLoginActivity.class));
		((EditText) screen.findViewById(R.id.et_phone)).setText(phone);
		// Registering already left a code for this phone in the store. Remembering it lets the
		// wait below tell the newly issued code from the old one; otherwise the test could read
		// the stale registration code.
		String registered = server.Store.smsCode(phone);
		screen.findViewById(R.id.btn_getver).performClick();
		Screens.until(() -> !registered.equals(server.Store.smsCode(phone)));
	}

	@Test
	public void issuedCodeLogsTheUserIn() {
		// After 3.5 s the button must still be counting down: unclickable, with its retry-after
		// text.
		Screens.settle(3500);
		TextView getCode = screen.findViewById(R.id.btn_getver);
		assertFalse(getCode.isClickable());
		assertTrue(getCode.getText().toString().endsWith("s后重试"));
		((EditText) screen.findViewById(R.id.et_code)).setText(server.Store.smsCode(phone));
		screen.findViewById(R.id.btn_login).performClick();
		Screens.until(screen::isFinishing);
		assertEquals(phone, AppUtils.getUser(screen).getPhone());
		// The stored token must be the login_token the server recorded for this user.
		assertEquals(TestLogin.serverUser(phone).optString("login_token"), AppUtils.getToken(screen));
	}

	@Test
	public void wrongCodeIsRefused() {
		// Picks a code that cannot match: an issued 000000 gives 111111, and any other code gives
		// 000000.
		String wrong = server.Store.smsCode(phone).equals("000000") ? "111111" : "000000";
		((EditText) screen.findViewById(R.id.et_code)).setText(wrong);
		screen.findViewById(R.id.btn_login).performClick();
		// The refusal comes back from the server after the click, so the test waits for a dialog
		// that has a text view.
		Screens.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.text) != null);
		Dialog tip = ShadowDialog.getLatestDialog();
		assertEquals("验证码错误", ((TextView) tip.findViewById(R.id.text)).getText().toString());
		assertFalse(screen.isFinishing());
		assertNull(AppUtils.getUser(screen));
	}
}
