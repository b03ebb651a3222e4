/*
 * Checks SetPwdActivity and AlterPwdActivity for a user that setUp registers and logs in. Each
 * outcome is confirmed against the server by canLogin, which logs in through MyssxfApi. A password
 * therefore counts as set only if the server accepts it.
 */
package com.talrolio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.activity.AlterPwdActivity;
import com.talrolio.activity.SetPwdActivity;
import com.talrolio.api.MyssxfApi;
import com.talrolio.util.AppUtils;
import com.talrolio.util.PriceFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 7: set a login password (SetPwdActivity) and change it (AlterPwdActivity). */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
	private String phone;

	@Before
	public void setUp() {
		phone = TestLogin.newPhone();
		TestLogin.asNewUser(phone, "secret1");
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private boolean canLogin(String password) {
		// The API takes the encrypted password, and only a code of 0 counts as success.
		return new MyssxfApi(RuntimeEnvironment.getApplication()).login(phone, PriceFormatter.encrypt(password)).getCode() == 0;
	}

	@Test
	public void setPasswordIsTakenByTheServerAndReported() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetPwdActivity.class).putExtra("phone", phone);
		SetPwdActivity screen = Screens.open(SetPwdActivity.class, intent);
		type(screen, R.id.et_pwd, "newpass1");
		type(screen, R.id.et_repwd, "newpass1");
		screen.findViewById(R.id.btn_submit).performClick();
		Screens.until(screen::isFinishing);
		// 10002 is the result code the set-password screen must return.
		assertEquals(10002, shadowOf(screen).getResultCode());
		// The app must also record locally that the user now has a password.
		assertTrue(AppUtils.hasPassword(screen));
		assertTrue(canLogin("newpass1"));
	}

	@Test
	public void changePasswordNeedsTheOldOneAndRefusesShortOrUnequal() {
		AlterPwdActivity screen = Screens.open(AlterPwdActivity.class, new Intent(RuntimeEnvironment.getApplication(), AlterPwdActivity.class));
		type(screen, R.id.et_oldpwd, "secret1");
		type(screen, R.id.et_pwd, "abc");
		type(screen, R.id.et_repwd, "abc");
		screen.findViewById(R.id.btn_submit).performClick();
		// Checked right after the click with no wait: abc is shorter than six characters and is
		// refused with a toast.
		assertEquals("请输入六位以上的密码", ShadowToast.getTextOfLatestToast());
		type(screen, R.id.et_pwd, "abcdef");
		type(screen, R.id.et_repwd, "abcdeg");
		screen.findViewById(R.id.btn_submit).performClick();
		assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
		// Only the old password and the repeat are retyped. The new password field still holds
		// abcdef, so the pair now matches and only the wrong old password can stop the change.
		type(screen, R.id.et_oldpwd, "wrong11");
		type(screen, R.id.et_repwd, "abcdef");
		screen.findViewById(R.id.btn_submit).performClick();
		// The server's refusal arrives later, so the test waits for any toast other than the
		// earlier mismatch message.
		Screens.until(() -> !"两次密码不一致".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(screen.isFinishing());
		// The failed attempt must leave secret1 working.
		assertTrue(canLogin("secret1"));
		type(screen, R.id.et_oldpwd, "secret1");
		screen.findViewById(R.id.btn_submit).performClick();
		Screens.until(screen::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertFalse(canLogin("secret1"));
		assertTrue(canLogin("abcdef"));
	}
}
