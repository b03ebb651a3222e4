/*
 * Tests the home shell reached by StartPathTest.firstLaunch, with server.StubServer started by
 * @Before for each test. Tab choice is checked through which fragment is visible, including after
 * a finish and a fresh StartPathTest.launch. Start-up results are read back from AppUtils storage
 * and from the INIT_ACTION broadcast. The city tests pick a city row or load new coordinates into
 * ConfigLoader and read the suggestion dialog. The last test restores the renamed city and the raw
 * config file in finally, so later tests see the usual data.
 */
package com.talrolio.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.activity.HomeActivity;
import com.talrolio.api.ApiConstants;
import com.talrolio.fragment.FragmentMain;
import com.talrolio.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The home shell: its tabs, start-up requests, badges, back-to-exit, nearest-city suggestion. */
@RunWith(RobolectricTestRunner.class)
public class HomeShellTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void server() {
		server.StubServer.start();
	}

	@Test
	public void tabsSwitchAndTheLastOneComesBack() throws Exception {
		HomeActivity home = StartPathTest.firstLaunch(0);
		home.findViewById(R.id.rbn_mine).performClick();
		// Settling gives the fragment transaction time to run before visibility is read.
		Screens.settle(50);
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_mine).isVisible());
		assertFalse(home.getSupportFragmentManager().findFragmentById(R.id.fragment_main).isVisible());
		home.findViewById(R.id.rbn_main).performClick();
		Screens.settle(50);
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fragment_main).isVisible());
		// Mine is left selected before finishing, so the new launch must bring it back.
		home.findViewById(R.id.rbn_mine).performClick();
		home.finish();
		// A plain intent skips the first-launch path; the cast fails unless the launch screen
		// hands over to HomeActivity.
		HomeActivity again = (HomeActivity) StartPathTest.launch(new Intent());
		assertTrue(((RadioButton) again.findViewById(R.id.rbn_mine)).isChecked());
		assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.fragment_mine).isVisible());
		assertFalse(again.getSupportFragmentManager().findFragmentById(R.id.fragment_forum).isVisible());
	}

	@Test
	public void startUpRequestsAreStoredAndTheForumIsToldToLoad() throws Exception {
		final List<String> init = new ArrayList<String>();
		// The receiver is registered before the launch so the first INIT_ACTION broadcast is not
		// missed.
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				init.add(intent.getStringExtra(ApiConstants.INIT_RESULT_KEY));
			}
		}, new IntentFilter(ApiConstants.INIT_ACTION));
		StartPathTest.firstLaunch(0);
		// Waits for both static data sets and at least one broadcast; only the first broadcast's
		// result is checked.
		Screens.until(() -> AppUtils.getStaticData(context) != null && AppUtils.getSearchStaticData(context) != null
				&& !init.isEmpty());
		assertEquals(ApiConstants.INIT_SUCCESS, init.get(0));
		assertNotNull(AppUtils.getConfig(context));
	}

	@Test
	public void backWarnsFirstAndTheWarningLapsesAfterTwoSeconds() throws Exception {
		HomeActivity home = StartPathTest.firstLaunch(0);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// 2.3 s is just past the two-second window, so the second press is treated as a first
		// press again.
		Thread.sleep(2300);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// A second toast and no finish show the earlier warning had lapsed.
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(home.isFinishing());
	}

	@Test
	public void aFixNearerAnotherCityOffersItAndYesSwitches() throws Exception {
		// Picking row 1 makes the shell offer a different city in a dialog, checked by its text.
		HomeActivity home = StartPathTest.firstLaunch(1);
		Screens.settle(300);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		TextView text = dialog.findViewById(R.id.text);
		assertTrue(text.getText().toString().contains("成都"));
		dialog.findViewById(R.id.sure_bth).performClick();
		// Polls the static label until it shows the city accepted in the dialog.
		Screens.until(() -> "成都".equals(FragmentMain.locationText.getText().toString()));
		assertEquals("成都", AppUtils.getCurrentCity(context).getCity_name());
	}
	@Test
	public void aSignedInStartFetchesTheImTokenAndTheUsersUnreadCounts() throws Exception {
		HomeActivity home = StartPathTest.firstLaunch(0);
		home.findViewById(R.id.rbn_main).performClick();
		home.findViewById(R.id.rbn_mine).performClick();
		MineTabTest.login(home, "13800000001", "123456");
		// The IM token and counts are wiped after login, so only the signed-in relaunch can fill
		// them again.
		AppUtils.saveImToken(context, "");
		AppUtils.saveCountResponse(new com.talrolio.data.CountResponse(), context);
		home.finish();
		HomeActivity again = (HomeActivity) StartPathTest.launch(new Intent());
		// The expected token and a positive private unread count come from what the server returns
		// for this user.
		Screens.until(() -> AppUtils.getImToken(context).equals("im-9001")
				&& AppUtils.getCountResponse(context).getUnReadMessageCountPrivate() > 0);
		assertEquals(View.VISIBLE, again.findViewById(R.id.tv_order_count).getVisibility());
	}
	@Test
	public void withNoCityNamedByTheFixTheNearestByDistanceIsOffered() throws Exception {
		// The store row is changed in place, so the rename reaches the server's replies until
		// finally restores it.
		org.json.JSONObject beijing = server.Store.find("cities", "city_id", "2");
		beijing.put("city_name", "燕京");
		// These coordinates are loaded as the fix; the test expects no city named for it, so the
		// nearest city by distance, city_id 2, is offered.
		config.ConfigLoader.load(new java.io.ByteArrayInputStream("latitude=39.0842\nlongitude=117.2009".getBytes()));
		try {
			StartPathTest.firstLaunch(0);
			Screens.settle(300);
			TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.text);
			assertEquals("离您最近的城市是：燕京", text.getText().toString());
		} finally {
			beijing.put("city_name", "北京");
			// Reloads the normal config from the raw resource, so later tests get the usual fix.
			config.ConfigLoader.load(new java.io.FileInputStream("src/main/res/raw/config"));
		}
	}
}
