/*
 * Walks the app's start-up path screen by screen: WelcomeActivity hands over to the guide or the
 * home shell, the guide leads to the city list, and a picked city opens HomeActivity. launch,
 * tapLastGuidePage and firstLaunch are static so the other home tests start from the same path.
 * Each hand-over is followed with Screens.nextStarted and Screens.follow, so started intents are
 * read in the order the screens start them. Empty code and value extras mark a plain start, while
 * later launches carry code and value on to the screen they name.
 */
package com.talrolio.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.activity.CitySelectActivity;
import com.talrolio.activity.HomeActivity;
import com.talrolio.activity.SplashActivity;
import com.talrolio.activity.WelcomeActivity;
import com.talrolio.util.AppUtils;

import config.ConfigLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The start: launch screen, guide, city list and home shell, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void server() {
		server.StubServer.start();
	}

	/** Runs the launch screen until it hands over to the next screen, which is then opened. */
	static Activity launch(Intent intent) throws Exception {
		Screens.open(WelcomeActivity.class, intent);
		// Four seconds of main-looper time let the launch screen's delayed hand-over run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// Opens whichever screen was started; nextStarted must not return null here.
		return Screens.follow(Screens.nextStarted());
	}

	/** Goes to the guide's last page and taps it. */
	static void tapLastGuidePage(Activity splash) {
		ViewPager pager = splash.findViewById(R.id.vp_guild_main);
		// The guide has exactly three pages, so the last is index 2.
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		// Half a second lets the page change settle before the children are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Each child that has a click listener is clicked, rather than one chosen by index.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (page.hasOnClickListeners()) page.performClick();
		}
	}

	/** First launch through the guide and the city list to the home shell, with a city picked. */
	public static HomeActivity firstLaunch(int cityRow) throws Exception {
		Activity splash = launch(new Intent().putExtra("code", "").putExtra("value", ""));
		assertTrue(splash instanceof SplashActivity);
		tapLastGuidePage(splash);
		CitySelectActivity cities = (CitySelectActivity) Screens.follow(Screens.nextStarted());
		final ListView list = cities.findViewById(R.id.lv_citylist);
		// Waits until a row exists at cityRow, which for cityRow 1 means at least two rows.
		Screens.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > cityRow);
		// the city list has the fix (settings latitude/longitude) saved, so the home feed's first get_index sends it
		assertEquals(ConfigLoader.get("latitude"), "" + AppUtils.getLocation(cities).getLatitude());
		// The same cityRow serves as view index, position and id.
		list.performItemClick(list.getChildAt(cityRow), cityRow, cityRow);
		Intent home = Screens.nextStarted();
		// isWelcome must be true on the intent from the city list to the shell.
		assertTrue(home.getBooleanExtra("isWelcome", false));
		HomeActivity shell = (HomeActivity) Screens.follow(home);
		// Returns only once the shell's static data is stored.
		Screens.until(() -> AppUtils.getStaticData(RuntimeEnvironment.getApplication()) != null);
		return shell;
	}

	@Test
	public void firstLaunchGoesThroughGuideAndCityToHome() throws Exception {
		HomeActivity home = firstLaunch(0);
		assertNotNull(AppUtils.getCurrentCity(context));
		Screens.until(() -> AppUtils.getStaticData(context) != null && AppUtils.getServerTime(context) > 0);
		// Row 0 was picked, so the current city must equal the first city of the stored list.
		assertEquals(AppUtils.getCurrentCity(context).getCity_name(), AppUtils.getCityList(context).getCities().get(0).getCity_name());
		assertTrue(!AppUtils.isFirstLaunch(context));
	}

	@Test
	public void theGuideShowsItsPicturesAgainAfterBeingRecreated() throws Exception {
		Screens.open(WelcomeActivity.class, new Intent().putExtra("code", "").putExtra("value", ""));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		ActivityController<SplashActivity> guide = Robolectric.buildActivity(SplashActivity.class, Screens.nextStarted()).setup();
		// recreate runs the guide through destroy and create again with the same intent.
		guide.recreate();
		ViewPager pager = guide.get().findViewById(R.id.vp_guild_main);
		assertEquals(3, pager.getAdapter().getCount());
		// After recreation the first page must again hold a drawable.
		assertNotNull(((ImageView) pager.getChildAt(0)).getDrawable());
	}

	@Test
	public void laterLaunchGoesStraightHomeWithPushExtras() throws Exception {
		// Marking the app launched skips the guide.
		AppUtils.markLaunched(context);
		Activity next = launch(new Intent().putExtra("code", "5").putExtra("value", "42"));
		assertTrue(next instanceof HomeActivity);
		Intent order = Screens.nextStarted();
		// Code 5 with value 42 makes the shell go on to the order detail screen with order_id
		// "42".
		assertEquals("com.talrolio.activity.OrderDetialActivity", order.getComponent().getClassName());
		assertEquals("42", order.getStringExtra("order_id"));
	}
}
