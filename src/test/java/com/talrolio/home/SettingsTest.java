/*
 * Tests MoreActivity and AboutActivity after a first launch with city row 0, with the Mine tab
 * selected in @Before. openSettings follows the Mine tab's settings button and keeps the started
 * intent in the settings field. The logout test needs that same intent to hand MoreActivity's
 * result back to the shell. Share options are reached through the latest dialog, and the guide
 * reopened from About is driven with StartPathTest.tapLastGuidePage.
 */
package com.talrolio.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.activity.AboutActivity;
import com.talrolio.activity.HomeActivity;
import com.talrolio.activity.MoreActivity;
import com.talrolio.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Settings (MoreActivity) and About, reached from the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private HomeActivity home;

	@Before
	public void open() throws Exception {
		server.StubServer.start();
		home = StartPathTest.firstLaunch(0);
		home.findViewById(R.id.rbn_mine).performClick();
	}

	/**
	 * Set by openSettings and null before it runs.
	 */
	private Intent settings;

	private MoreActivity openSettings() throws Exception {
		MineTabTest.mine(home).findViewById(R.id.btn_setting).performClick();
		settings = Screens.nextStarted();
		return (MoreActivity) Screens.follow(settings);
	}

	@Test
	public void logoutClearsTheUserAndResetsTheMineTab() throws Exception {
		// Logging in first makes the button log out rather than open the login screen.
		MineTabTest.login(home, "13800000001", "123456");
		MoreActivity more = openSettings();
		Button logout = more.findViewById(R.id.btn_logout);
		logout.performClick();
		assertNull(AppUtils.getUser(context));
		assertEquals("", AppUtils.getToken(context));
		// The same code is then passed to the shell, after which the Mine tab must show the
		// logged-out prompt again.
		assertEquals(10004, shadowOf(more).getResultCode());
		shadowOf(home).receiveResult(settings, 10004, null);
		assertEquals("点击登录", ((TextView) MineTabTest.mine(home).findViewById(R.id.tv_name)).getText().toString());
	}

	@Test
	public void loggedOutTheButtonLogsInAndItemsOpenTheirScreens() throws Exception {
		MoreActivity more = openSettings();
		Button logout = more.findViewById(R.id.btn_logout);
		// Logged out, the button carries the login label and opens LoginActivity.
		assertEquals(more.getString(R.string.login), logout.getText().toString());
		logout.performClick();
		assertEquals(".activity.LoginActivity", Screens.nextStarted().getComponent().getShortClassName());
		more.findViewById(R.id.item_manage).performClick();
		assertEquals(".activity.LoginActivity", Screens.nextStarted().getComponent().getShortClassName());
		more.findViewById(R.id.item_feedback).performClick();
		assertEquals(".activity.FeedBackActivity", Screens.nextStarted().getComponent().getShortClassName());
		// Clear must start no screen, or its intent would be the one read next instead of About's.
		more.findViewById(R.id.item_clear).performClick();
		more.findViewById(R.id.item_about).performClick();
		assertEquals(".activity.AboutActivity", Screens.nextStarted().getComponent().getShortClassName());
	}

	@Test
	public void aboutShowsVersionSharesAndOpensGuideAndGroupBuy() throws Exception {
		// About is opened directly here, not through settings.
		AboutActivity about = (AboutActivity) Screens.open(AboutActivity.class, new Intent());
		assertTrue(((TextView) about.findViewById(R.id.tv1)).getText().toString().contains(about.getString(R.string.version)));
		about.findViewById(R.id.item_share).performClick();
		Dialog share = ShadowDialog.getLatestDialog();
		share.findViewById(R.id.ib_wx).performClick();
		// Tapping ib_wx closes the share dialog, so share is tapped again before each later
		// option.
		assertFalse(share.isShowing());
		about.findViewById(R.id.item_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ib_copy).performClick();
		ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copy option puts the share_url string on the clipboard.
		assertEquals(about.getString(R.string.share_url), clip.getPrimaryClip().getItemAt(0).getText().toString());
		about.findViewById(R.id.item_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ib_sina).performClick();
		assertEquals(".activity.EditWeiboActivity", Screens.nextStarted().getComponent().getShortClassName());

		about.findViewById(R.id.item_company).performClick();
		Intent web = Screens.nextStarted();
		// item_company opens a page at the group-buy URL from the stored app config.
		assertEquals(AppUtils.getAppConfig(context).getGroup_buy_url(), web.getStringExtra("url"));

		about.findViewById(R.id.item_welcome).performClick();
		Activity guide = Screens.follow(Screens.nextStarted());
		StartPathTest.tapLastGuidePage(guide);
		assertTrue(guide.isFinishing());
		// Reopened from About, the guide only closes and starts no further screen, unlike on first
		// launch.
		assertNull(Screens.nextStarted());
	}
}
