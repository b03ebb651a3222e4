/*
 * Checks the home feed tab after a full first launch. Each @Before starts server.StubServer, runs
 * StartPathTest.firstLaunch with city row 0 and waits for the category pager to fill. Entries are
 * clicked, and the intent each click starts is read back with Screens.nextStarted by its short
 * class name and extras. The city test follows the picker's intent into CitySelectActivity and
 * picks a row. It then hands the result back to the home screen through the Robolectric shadow and
 * waits for the label and the ad pager's adapter to change.
 */
package com.talrolio.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.activity.CitySelectActivity;
import com.talrolio.activity.HomeActivity;
import com.talrolio.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The home feed tab: server data shown, entries open their screens, reload on a city change. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private HomeActivity home;

	@Before
	public void open() throws Exception {
		server.StubServer.start();
		home = StartPathTest.firstLaunch(0);
		final ViewPager categories = home.findViewById(R.id.vp_categories);
		Screens.until(() -> categories.getAdapter() != null && categories.getAdapter().getCount() > 0);
	}

	/**
	 * Returns the short class name of the next started intent, or null when no screen was started.
	 */
	private String started() {
		Intent next = Screens.nextStarted();
		return next == null ? null : next.getComponent().getShortClassName();
	}

	@Test
	public void feedShowsServerDataAndEntriesOpenTheirScreens() throws Exception {
		ViewPager content = home.findViewById(R.id.viewpager);
		Screens.until(() -> content.getAdapter() != null);
		ListView venues = home.findViewById(R.id.listview_venue);
		Screens.until(() -> venues != null && venues.getAdapter() != null && venues.getAdapter().getCount() > 0);
		// Clicking position 0, the first venue, must start BusinessDetailActivity with a non-empty
		// business_id.
		venues.performItemClick(venues.getAdapter().getView(0, null, venues), 0, 0);
		Intent detail = Screens.nextStarted();
		assertEquals(".activity.BusinessDetailActivity", detail.getComponent().getShortClassName());
		assertTrue(detail.getStringExtra("business_id").length() > 0);

		ViewPager categories = home.findViewById(R.id.vp_categories);
		// The cast fails unless the first page of the categories pager is a GridView.
		GridView page = (GridView) categories.getChildAt(0);
		View tile = page.getAdapter().getView(0, null, page);
		// Only an UP touch is dispatched to the tile; the test expects that alone to open the
		// category's business list.
		tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Intent list = Screens.nextStarted();
		assertEquals(".activity.BusinessListActivity", list.getComponent().getShortClassName());
		assertTrue(list.getStringExtra("category_id").length() > 0);

		ViewPager ads = home.findViewById(R.id.vp_advertisement);
		ads.getChildAt(0).performClick();
		Intent ad = Screens.nextStarted();
		assertEquals(".activity.WebViewActivity", ad.getComponent().getShortClassName());
		assertTrue(ad.getStringExtra("url").endsWith(".html"));

		home.findViewById(R.id.llt_search).performClick();
		assertEquals(".activity.SearchActivity", started());
		home.findViewById(R.id.ib_map).performClick();
		Intent map = Screens.nextStarted();
		assertEquals(".activity.BusinessListMapActivity", map.getComponent().getShortClassName());
		// With city row 0 picked at first launch, the map screen gets cid "1".
		assertEquals("1", map.getStringExtra("cid"));
	}

	@Test
	public void pickingAnotherCityFromTheLabelReloadsTheFeed() throws Exception {
		TextView label = home.findViewById(R.id.tv_reserve_location);
		String before = label.getText().toString();
		ViewPager ads = home.findViewById(R.id.vp_advertisement);
		// Keeps the old adapter's identity, so the reload can be detected by the pager getting a
		// new one.
		Object loaded = ads.getAdapter();
		label.performClick();
		Intent pick = Screens.nextStarted();
		CitySelectActivity cities = (CitySelectActivity) Screens.follow(pick);
		ListView list = cities.findViewById(R.id.lv_citylist);
		Screens.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		// Row 1 is picked so the city differs from the one at row 0 chosen at first launch; no row
		// view is passed.
		list.performItemClick(null, 1, 1);
		assertTrue(cities.isFinishing());
		// The picker's result code is delivered to home by hand, together with the request intent,
		// so that home's result handling runs.
		shadowOf(home).receiveResult(pick, shadowOf(cities).getResultCode(), null);
		Screens.until(() -> !label.getText().toString().equals(before));
		assertEquals(AppUtils.getCurrentCity(context).getCity_name(), label.getText().toString());
		// after the reload one timer turns the two ads: one page a tick
		Screens.until(() -> ads.getAdapter() != loaded);
		int shown = ads.getCurrentItem();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// 1 - shown maps page 0 to 1 and page 1 to 0, so exactly one turn is expected within the
		// three idle seconds.
		assertEquals(1 - shown, ads.getCurrentItem());
	}
}
