/*
 * Tests RegisterActivity in its three types: register, reset a forgotten password and bind a
 * phone. requestCode asks for an SMS code and reads it from server.Store once the countdown has
 * begun. submit fills the code and both password fields, then taps submit. Each result is checked
 * on the server with canLogin and, where a user is logged in, against the stored user.
 */
package com.talrolio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.activity.LoginActivity;
import com.talrolio.activity.RegisterActivity;
import com.talrolio.api.MyssxfApi;
import com.talrolio.util.AppUtils;
import com.talrolio.util.PriceFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2, 3 and 5: register, reset a forgotten password, bind a phone (RegisterActivity types 1, 2, 3). */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	@Before
	public void setUp() {
		server.StubServer.start();
	}

	private static RegisterActivity open(int type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class);
		// The type extra picks which of the three jobs the screen does.
		return Screens.open(RegisterActivity.class, intent.putExtra(RegisterActivity.TYPE_EXTRA, type));
	}

	/** Types the phone and asks for the SMS code; answers the code once the screen has started its countdown. */
	private static String requestCode(RegisterActivity screen, String phone) {
		((EditText) screen.findViewById(R.id.et_phone)).setText(phone);
		screen.findViewById(R.id.btn_getver).performClick();
		// The button turning unclickable marks the start of the countdown, which is when the code
		// is read from the store.
		Screens.until(() -> !screen.findViewById(R.id.btn_getver).isClickable());
		return server.Store.smsCode(phone);
	}

	private static void submit(RegisterActivity screen, String code, String password, String again) {
		((EditText) screen.findViewById(R.id.et_ver)).setText(code);
		((EditText) screen.findViewById(R.id.et_pwd)).setText(password);
		((EditText) screen.findViewById(R.id.et_repwd)).setText(again);
		screen.findViewById(R.id.btn_submit).performClick();
	}

	private static String tip() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A missing dialog, or a text that is missing or not a TextView, gives an empty string, so
		// the polling below never gets a null.
		View text = dialog == null ? null : dialog.findViewById(R.id.text);
		return text instanceof TextView ? ((TextView) text).getText().toString() : "";
	}

	private static boolean canLogin(String phone, String password) {
		// The password is sent encrypted, and only a code of 0 counts as success.
		return new MyssxfApi(RuntimeEnvironment.getApplication()).login(phone, PriceFormatter.encrypt(password)).getCode() == 0;
	}

	@Test
	public void registerWithServerCodeLogsTheNewAccountIn() {
		String phone = TestLogin.newPhone();
		RegisterActivity screen = open(RegisterActivity.TYPE_REGISTER);
		submit(screen, requestCode(screen, phone), "abcdef", "abcdef");
		Screens.until(screen::isFinishing);
		// 10000 is the result code a successful registration must return.
		assertEquals(10000, shadowOf(screen).getResultCode());
		assertEquals(phone, AppUtils.getUser(screen).getPhone());
		assertTrue(canLogin(phone, "abcdef"));
	}

	@Test
	public void registerRefusesShortOrUnequalPasswordsMissingOrWrongCodeAndARegisteredPhone() {
		String phone = TestLogin.newPhone();
		RegisterActivity screen = open(RegisterActivity.TYPE_REGISTER);
		String code = requestCode(screen, phone);
		submit(screen, code, "abc", "abc");
		// The local checks answer at once with a toast, in this order: short password, then
		// unequal passwords, then empty code.
		assertEquals("请输入六位以上的密码", ShadowToast.getTextOfLatestToast());
		submit(screen, code, "abcdef", "abcdeg");
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		submit(screen, "", "abcdef", "abcdef");
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		// Uses a code sure to differ: an issued 000000 gives 111111, otherwise 000000. The refusal
		// comes back as a dialog.
		submit(screen, code.equals("000000") ? "111111" : "000000", "abcdef", "abcdef");
		Screens.until(() -> "验证码错误".equals(tip()));
		// A refused code must leave no account for the phone.
		assertNull(TestLogin.serverUser(phone));
		assertFalse(screen.isFinishing());
		((EditText) screen.findViewById(R.id.et_phone)).setText("13800000001");
		screen.findViewById(R.id.btn_getver).performClick();
		Screens.until(() -> "该手机号已注册".equals(tip()));
	}

	@Test
	public void forgottenPasswordFromLoginScreenReplacesTheOldOne() throws Exception {
		String phone = TestLogin.newPhone();
		TestLogin.register(phone, "oldpass");
		LoginActivity login = Screens.open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		// The forget link starts RegisterActivity, which the test follows.
		login.findViewById(R.id.tv_forget).performClick();
		RegisterActivity screen = (RegisterActivity) Screens.follow(Screens.nextStarted());
		submit(screen, requestCode(screen, phone), "newpass", "newpass");
		Screens.until(screen::isFinishing);
		assertFalse(canLogin(phone, "oldpass"));
		assertTrue(canLogin(phone, "newpass"));
	}

	@Test
	public void bindPhoneBindsTheLoggedInUsersPhoneOnTheServer() throws Exception {
		// Uses two fresh numbers: one for the logged-in account and one to bind.
		String phone = TestLogin.newPhone(), bound = TestLogin.newPhone();
		TestLogin.asNewUser(phone, "secret1");
		String userId = AppUtils.getUserId(RuntimeEnvironment.getApplication());
		RegisterActivity screen = open(RegisterActivity.TYPE_BIND_PHONE);
		submit(screen, requestCode(screen, bound), "secret2", "secret2");
		Screens.until(screen::isFinishing);
		// The server row and the stored user must both carry the bound number, and that number
		// must log in with the password given at binding.
		assertEquals(bound, TestLogin.serverUser(userId).getString("phone"));
		assertEquals(bound, AppUtils.getUser(screen).getPhone());
		assertTrue(canLogin(bound, "secret2"));
	}
}
