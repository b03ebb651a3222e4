/*
 * Tests password login on LoginActivity. One run starts from the home screen's Mine tab and
 * follows the whole path through login and back. The other run types a wrong password. setUp
 * starts server.StubServer because the login helper in this class does not.
 */
package com.talrolio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.activity.HomeActivity;
import com.talrolio.activity.LoginActivity;
import com.talrolio.util.AppUtils;

import io.rong.imkit.RongIM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: log in with phone and password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Before
	public void setUp() {
		server.StubServer.start();
	}

	/**
	 * Opens the screen, types the credentials and taps login, then returns at once; callers wait
	 * for the outcome themselves.
	 */
	private LoginActivity login(String phone, String password) {
		LoginActivity login = Screens.open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
		((EditText) login.findViewById(R.id.et_phone)).setText(phone);
		((EditText) login.findViewById(R.id.et_pwd)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	@Test
	public void loginFromMineTabStoresUserConnectsChatAndMineShowsTheUser() throws Exception {
		String phone = TestLogin.newPhone();
		TestLogin.register(phone, "secret1");
		// Starts home with the five extras set to empty values and isWelcome false.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("code", "").putExtra("value", "")
				.putExtra("C_u_id", "").putExtra("coachName", "").putExtra("isWelcome", false);
		HomeActivity home = Screens.open(HomeActivity.class, start);
		// Switches to the Mine tab. The settle lets the fragment appear before its view is read.
		home.mineClick(null);
		Screens.settle(200);
		View mine = home.getSupportFragmentManager().findFragmentById(R.id.fragment_mine).getView();
		// With no one logged in, the profile row must start LoginActivity, which the test then
		// follows.
		mine.findViewById(R.id.rlt_per_info).performClick();
		Intent started = Screens.nextStarted();
		LoginActivity login = (LoginActivity) Screens.follow(started);
		((EditText) login.findViewById(R.id.et_phone)).setText(phone);
		((EditText) login.findViewById(R.id.et_pwd)).setText("secret1");
		login.findViewById(R.id.btn_login).performClick();
		Screens.until(login::isFinishing);
		// 10000 is the result code that home then receives back.
		assertEquals(10000, shadowOf(login).getResultCode());
		assertEquals(phone, AppUtils.getUser(login).getPhone());
		assertEquals(TestLogin.serverUser(phone).getString("login_token"), AppUtils.getToken(login));
		// A non-null Rong client shows that chat was connected after login.
		assertNotNull(RongIM.getInstance().getRongIMClient());
		boolean broadcast = false;
		// Any sent broadcast with the isLogin action counts.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			broadcast |= "isLogin".equals(sent.getAction());
		}
		assertTrue(broadcast);
		// Waits until the server's user row holds a registration_id.
		Screens.until(() -> TestLogin.serverUser(phone).has("registration_id"));
		// Delivers the login result to home with no data, then checks that Mine shows the stored
		// nickname.
		shadowOf(home).receiveResult(started, shadowOf(login).getResultCode(), null);
		Screens.settle(300);
		assertEquals(AppUtils.getUser(login).getNick_name(), ((TextView) mine.findViewById(R.id.tv_name)).getText().toString());
	}

	@Test
	public void wrongPasswordShowsServerMessageAndStaysOpen() throws Exception {
		String phone = TestLogin.newPhone();
		TestLogin.register(phone, "secret1");
		LoginActivity login = login(phone, "secret2");
		// The refusal comes as a dialog, so the test waits until one with a text view exists.
		Screens.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.text) != null);
		Dialog tip = ShadowDialog.getLatestDialog();
		assertEquals("密码错误", ((TextView) tip.findViewById(R.id.text)).getText().toString());
		assertFalse(login.isFinishing());
		// A refused login must store no user.
		assertEquals(null, AppUtils.getUser(login));
	}
}
