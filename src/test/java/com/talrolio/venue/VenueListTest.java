/*
 * Robolectric tests of the venue list BusinessListActivity and the venue map
 * BusinessListMapActivity, together with helpers that the other venue tests use. until is the
 * shared wait: it alternates Screens.settle with moving the main looper's clock forward until its
 * condition holds or 10 seconds of real time pass. field reads private fields by reflection, so
 * renaming such a field in the app breaks these tests only when they run. openCategory builds the
 * extras a home category tile sends. openSwimmingMap runs a first launch and waits until the map
 * shows the single swimming venue.
 */
package com.talrolio.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.activity.BusinessDetailActivity;
import com.talrolio.activity.BusinessListActivity;
import com.talrolio.activity.BusinessListMapActivity;
import com.talrolio.data.BusinessBean;
import com.talrolio.home.StartPathTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Jobs 1 and 2: a category's venues as a list (filters, paging) and on the map. */
@RunWith(RobolectricTestRunner.class)
public class VenueListTest {
	@Before
	public void setUp() {
		server.StubServer.start();
	}

	/** The Intent a home category tile sends. */
	static BusinessListActivity openCategory(String categoryId, int count) {
		Bundle bundle = new Bundle();
		bundle.putString("category_id", categoryId);
		bundle.putString("region_id", "");
		bundle.putString("sub_region", "");
		bundle.putString("sort", "");
		bundle.putString("from", "");
		bundle.putInt("page", 1);
		// count is passed through unchanged; the paging test passes 1, so its two venues need two
		// loads.
		bundle.putInt("count", count);
		BusinessListActivity list = Screens.open(BusinessListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BusinessListActivity.class).putExtras(bundle));
		later();
		return list;
	}

	/** Runs what the screens post with a delay. */
	static void later() {
		// idleFor moves the looper's clock 2 s ahead and runs every task that falls due in that
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** Lets background work and layout passes run (the clock moves too) until the condition holds; fails after 10 s. */
	static void until(BooleanSupplier condition) {
		// The deadline uses real time, while each round also moves the looper's clock by 100 ms,
		// so delayed posts fire without real waiting.
		long end = System.currentTimeMillis() + 10000;
		// A condition that already holds returns at once, with no settling.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Screens.settle(30);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) {
		try {
			// getDeclaredField looks only at the runtime class, so a field declared in a
			// superclass ends in NoSuchFieldException, which becomes an AssertionError.
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			// The cast to T is unchecked, so a wrong type only fails with ClassCastException where
			// the caller uses the value.
			return (T) field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void categoryListSortsAndOpensAVenue() throws Exception {
		BusinessListActivity list = openCategory("1", 20);
		ListView rows = (ListView) list.findViewById(R.id.lv_changguan);
		until(() -> rows.getAdapter().getCount() > 1 + 1);
		assertTrue(Screens.text(list), Screens.text(list).contains("锦江羽毛球馆"));
		ListView sorts = (ListView) list.findViewById(R.id.pop_list_sort);
		// Sort choices 4 and then 5 are each expected to put a different venue first: 1001 and
		// then 2001.
		sorts.performItemClick(null, 4, 0);
		// shown keeps the list object the field holds now, and the polls below read that same
		// object.
		List<BusinessBean> shown = field(list, "list");
		until(() -> "1001".equals(shown.get(0).getBusiness_id()));
		sorts.performItemClick(null, 5, 0);
		until(() -> "2001".equals(shown.get(0).getBusiness_id()));
		// ListView position 1 is expected to open 2001, the first venue after the second sort.
		rows.performItemClick(null, 1, 0);
		Intent started = Screens.nextStarted();
		assertEquals(BusinessDetailActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("2001", started.getStringExtra("business_id"));
		assertEquals("1", started.getStringExtra("category_id"));
	}

	/** After the first launch (成都, the feed's categories): each header opens its list over the venues, a pick narrows them. */
	@Test
	public void headersOpenTheirListsAndPicksNarrowTheVenues() throws Exception {
		StartPathTest.firstLaunch(0);
		until(() -> com.talrolio.util.AppUtils.getIndexData(RuntimeEnvironment.getApplication()) != null);
		BusinessListActivity list = openCategory("4", 20);
		List<BusinessBean> shown = field(list, "list");
		until(() -> shown.size() == 1 && "1004".equals(shown.get(0).getBusiness_id()));
		// Each triple is the header to tap, the choice list that header shows, and the position to
		// pick in it.
		int[][] picks = { { R.id.rlt_quyu, R.id.pop_list_area, 2 }, { R.id.rlt_categories, R.id.pop_list_categories, 2 },
				{ R.id.rlt_order, R.id.pop_list_sort, 1 } };
		// The expected first venue after each pick, where "" means the list is empty.
		String[] after = { "", "1003", "" };
		for (int i = 0; i < picks.length; i++) {
			list.findViewById(picks[i][0]).performClick();
			ListView choices = (ListView) list.findViewById(picks[i][1]);
			until(choices::isShown);
			// The choice list must be drawn above the back_50off view.
			Screens.assertDrawnOver(list.findViewById(R.id.back_50off), choices);
			choices.performItemClick(null, picks[i][2], 0);
			String expected = after[i];
			// Both the filter panel closing and the first venue matching are awaited, so one step
			// finishes before the next header is tapped.
			until(() -> !list.findViewById(R.id.screen_layout).isShown()
					&& expected.equals(shown.isEmpty() ? "" : shown.get(0).getBusiness_id()));
		}
		assertEquals("网球", ((TextView) list.findViewById(R.id.tv_category)).getText().toString());
		assertEquals("武侯区", ((TextView) list.findViewById(R.id.tv_quyu)).getText().toString());
		assertEquals("支持动club", ((TextView) list.findViewById(R.id.tv_order)).getText().toString());
	}

	@Test
	@Config(qualifiers = "w360dp-h1000dp")
	public void scrollingToTheEndLoadsTheNextPage() throws Exception {
		BusinessListActivity list = openCategory("1", 1);
		List<BusinessBean> shown = field(list, "list");
		until(() -> shown.size() == 2);
		assertEquals(Arrays.asList("1001", "2001"), Arrays.asList(shown.get(0).getBusiness_id(), shown.get(1).getBusiness_id()));
	}

	/** The venue markers after the location marker (whose title is blank). */
	static String venueMarkers(List<Marker> markers) {
		StringBuilder titles = new StringBuilder();
		for (Marker marker : markers) {
			// A blank title, the location marker's, adds nothing; any other title adds its text
			// before the first "-" plus ";", so "A-B" gives "A;".
			titles.append(marker.getTitle().isEmpty() ? "" : marker.getTitle().split("-")[0] + ";");
		}
		return titles.toString();
	}

	/** The map opened on category 2 (swimming) after a first launch, once its venue is marked. */
	static BusinessListMapActivity openSwimmingMap() throws Exception {
		StartPathTest.firstLaunch(0);
		until(() -> com.talrolio.util.AppUtils.getIndexData(RuntimeEnvironment.getApplication()) != null);
		BusinessListMapActivity map = Screens.open(BusinessListMapActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BusinessListMapActivity.class).putExtra("cid", "2"));
		// markers is the private list inside the map object, reached by two field reads.
		List<Marker> markers = field(field(map, "aMap"), "markers");
		until(() -> venueMarkers(markers).equals("武侯游泳馆;"));
		return map;
	}

	@Test
	public void mapMarksTheCategorysVenuesOnOpeningAndOpensOne() throws Exception {
		BusinessListMapActivity map = openSwimmingMap();
		AMap aMap = field(map, "aMap");
		List<Marker> markers = field(aMap, "markers");
		ListView categories = (ListView) map.findViewById(R.id.pop_list_categories);
		Screens.assertDrawnOver(map.findViewById(R.id.back_50off), categories);
		categories.performItemClick(null, 0, 0);
		until(() -> venueMarkers(markers).equals("锦江羽毛球馆;"));
		categories.performItemClick(null, 1, 0);
		until(() -> venueMarkers(markers).equals("武侯游泳馆;"));
		// Two markers means the location marker plus one venue, which is why index 1 is the venue.
		assertEquals(2, markers.size());
		Marker venue = markers.get(1);
		aMap.showInfoWindow(venue);
		ViewGroup mapView = (ViewGroup) map.findViewById(R.id.map_gd);
		// The info window is taken to be the map view's last child, and clicking it opens the
		// venue.
		mapView.getChildAt(mapView.getChildCount() - 1).performClick();
		Intent started = Screens.nextStarted();
		assertEquals("1002", started.getStringExtra("business_id"));
		assertEquals("2", started.getStringExtra("category_id"));
	}

	/** A second category picked before the first one's venues arrive: only the second one's are marked. */
	@Test
	public void mapShowsOnlyTheLastPickedCategory() throws Exception {
		BusinessListMapActivity map = openSwimmingMap();
		AMap aMap = field(map, "aMap");
		List<Marker> markers = field(aMap, "markers");
		ListView categories = (ListView) map.findViewById(R.id.pop_list_categories);
		// The current response is kept so the loop below can tell when the first pick's answer has
		// been stored.
		Object shown = field(map, "businessListResponse");
		categories.performItemClick(null, 0, 0);
		// The first pick's answer is in but not yet handed to the screen when the second pick comes.
		for (long end = System.currentTimeMillis() + 10000; field(map, "businessListResponse") == shown
				&& System.currentTimeMillis() < end;) {
			// Real sleeping, not looper idling, keeps the main thread from handling the stored
			// answer before the second pick.
			Thread.sleep(20);
		}
		categories.performItemClick(null, 1, 0);
		until(() -> venueMarkers(markers).equals("武侯游泳馆;"));
		// Extra settling gives a late first answer time to replace the markers, so the second
		// check would catch it.
		Screens.settle(300);
		assertEquals("武侯游泳馆;", venueMarkers(markers));
	}
}
