/*
 * Tests the Mine tab of the home shell, which @Before selects after starting server.StubServer and
 * a first launch with city row 0. Views are looked up under the Mine fragment's own view. Entries
 * are checked by the short class name of the intent each click starts, read through opened. login
 * goes through the real login screen and hands its result back to the shell; mine and login are
 * static so HomeShellTest and SettingsTest can reuse them.
 */
package com.talrolio.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.activity.HomeActivity;
import com.talrolio.activity.LoginActivity;
import com.talrolio.data.UserBean;
import com.talrolio.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The Mine tab: login prompt, profile and counts from the server, and its entries. */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private HomeActivity home;

	@Before
	public void open() throws Exception {
		server.StubServer.start();
		home = StartPathTest.firstLaunch(0);
		home.findViewById(R.id.rbn_mine).performClick();
	}

	/** The Mine tab's own view, where its ids are looked up (the feed's rows use some of the same ids). */
	static View mine(HomeActivity home) {
		// Throws NullPointerException if the fragment is not found or has no view yet.
		return home.getSupportFragmentManager().findFragmentById(R.id.fragment_mine).getView();
	}

	/** Logs in from the Mine tab through the app's login screen, as a user would. */
	static void login(HomeActivity home, String phone, String password) throws Exception {
		// This only works logged out: the cast below fails unless the profile row opens
		// LoginActivity.
		mine(home).findViewById(R.id.rlt_per_info).performClick();
		Intent started = Screens.nextStarted();
		LoginActivity login = (LoginActivity) Screens.follow(started);
		((EditText) login.findViewById(R.id.et_phone)).setText(phone);
		((EditText) login.findViewById(R.id.et_pwd)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		// The login screen finishing is taken as the login having gone through.
		Screens.until(login::isFinishing);
		// The result is passed back by hand with the original intent, so the shell's result
		// handling runs.
		shadowOf(home).receiveResult(started, shadowOf(login).getResultCode(), null);
		// Gives the tab time to refresh after the result.
		Screens.settle(300);
	}

	/**
	 * Throws NullPointerException when the click started no screen.
	 */
	private String opened(int id) {
		mine(home).findViewById(id).performClick();
		Intent next = Screens.nextStarted();
		return next.getComponent().getShortClassName();
	}

	@Test
	public void loggedOutTheEntriesAskForLogin() {
		assertEquals("点击登录", ((TextView) mine(home).findViewById(R.id.tv_name)).getText().toString());
		// Logged out, collection and orders lead to LoginActivity, while settings and history open
		// directly.
		assertEquals(".activity.LoginActivity", opened(R.id.item_collect));
		assertEquals(".activity.LoginActivity", opened(R.id.rlt_order));
		assertEquals(".activity.MoreActivity", opened(R.id.btn_setting));
		assertEquals(".activity.HistoryBrowserActivity", opened(R.id.item_history));
	}

	@Test
	public void loggedInTheProfileComesFromTheServerAndEntriesOpen() throws Exception {
		login(home, "13800000001", "123456");
		TextView name = mine(home).findViewById(R.id.tv_name);
		// The name is polled because the profile arrives from the server after login.
		Screens.until(() -> "老张".equals(name.getText().toString()));
		assertEquals(".activity.InfoActivity", opened(R.id.rlt_per_info));
		assertEquals(".activity.CollectionActivity", opened(R.id.item_collect));
		assertEquals(".activity.OrderListActivity", opened(R.id.rlt_order));
		assertEquals(".activity.MyWalletActivity", opened(R.id.rlt_coupon));
		assertEquals(".activity.BalanceActivity", opened(R.id.item_account));
		assertEquals(".activity.MemberListActivity", opened(R.id.rlt_vip));
		assertEquals(".activity.SystemMsgActivity", opened(R.id.item_wmsg));
	}

	@Test
	public void aUserWithoutPhoneIsAskedToBindOneBeforeMemberCards() throws Exception {
		login(home, "13800000002", "123456");
		UserBean user = AppUtils.getUser(context);
		// Blanking the stored phone is what makes the member entry ask for binding first.
		user.setPhone("");
		AppUtils.saveUser(user, context);
		mine(home).findViewById(R.id.rlt_vip).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.sure_bth).performClick();
		Intent bind = Screens.nextStarted();
		assertEquals(".activity.RegisterActivity", bind.getComponent().getShortClassName());
		// The bind screen is RegisterActivity with type 3; 0 would mean the extra was absent.
		assertEquals(3, bind.getIntExtra("type", 0));
	}
}
