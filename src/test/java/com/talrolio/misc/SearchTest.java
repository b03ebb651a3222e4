/*
 * Tests of venue search against the stub server. The search button stores the term as a recent
 * term and starts the results screen with it. The results screen pages results from the server,
 * and a row opens that venue's detail. Recent terms are read back by opening a new search screen.
 */
package com.talrolio.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.activity.BusinessDetailActivity;
import com.talrolio.activity.SearchActivity;
import com.talrolio.activity.SearchListActivity;
import com.talrolio.data.BusinessBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Job 1: venue search with recent terms, paged results from the server, a row opens its venue. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	@Before
	public void setUp() {
		server.StubServer.start();
	}

	/**
	 * Each call opens a new search screen, which reads the stored recent terms afresh.
	 */
	static SearchActivity openSearch() {
		return Screens.open(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
	}

	@Test
	public void aTermListsMatchingVenuesAndARowOpensItsVenue() throws Exception {
		SearchActivity search = openSearch();
		((EditText) search.findViewById(R.id.et_search)).setText("游泳");
		search.findViewById(R.id.btn_search).performClick();
		// The search button starts the results screen with the term as keyString.
		Intent started = Screens.nextStarted();
		assertEquals("游泳", started.getStringExtra("keyString"));
		SearchListActivity results = (SearchListActivity) Screens.follow(started);
		ListView rows = (ListView) results.findViewById(R.id.lv_changguan);
		// Waits for the results to arrive from the server.
		Screens.until(() -> rows.getAdapter().getCount() > 1);
		String shown = Screens.text(results);
		assertTrue(shown, shown.contains("武侯游泳馆"));
		// A venue without the term is left out.
		assertFalse(shown, shown.contains("锦江羽毛球馆"));
		// Position 1 opens venue 1002, the swimming venue.
		rows.performItemClick(null, 1, 0);
		Intent venue = Screens.nextStarted();
		assertEquals(BusinessDetailActivity.class.getName(), venue.getComponent().getClassName());
		assertEquals("1002", venue.getStringExtra("business_id"));
	}

	@Test
	public void recentTermsAreKeptOnceNewestFirstAndCleared() {
		SearchActivity search = openSearch();
		EditText term = (EditText) search.findViewById(R.id.et_search);
		// The second 网球 is not added again and keeps its place, so 篮球 is first of the two.
		for (String word : new String[] { "网球", "篮球", "网球" }) {
			term.setText(word);
			search.findViewById(R.id.btn_search).performClick();
		}
		ListView records = (ListView) openSearch().findViewById(R.id.lv_record);
		assertEquals(2, records.getAdapter().getCount());
		assertEquals("篮球", records.getAdapter().getItem(0));
		// An empty term is submitted too; the clear that follows must still leave zero records.
		term.setText("");
		search.findViewById(R.id.btn_search).performClick();
		SearchActivity again = openSearch();
		again.findViewById(R.id.tv_clear).performClick();
		assertEquals(0, ((ListView) again.findViewById(R.id.lv_record)).getAdapter().getCount());
		// A new screen also shows none, so the clear reached the stored terms.
		assertEquals(0, ((ListView) openSearch().findViewById(R.id.lv_record)).getAdapter().getCount());
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageOnceAndStopsAfterTheLast() throws Exception {
		// Adds 25 copies of venue 1003 to the live store, with ids "900" to "9024" and names 测试球馆0
		// to 测试球馆24.
		org.json.JSONArray venues = server.Store.list("venues");
		String template = server.Store.find("venues", "business_id", "1003").toString();
		for (int i = 0; i < 25; i++) {
			venues.put(new org.json.JSONObject(template).put("business_id", "90" + i).put("name", "测试球馆" + i));
		}
		try {
			SearchListActivity results = Screens.open(SearchListActivity.class, new Intent(RuntimeEnvironment.getApplication(),
					SearchListActivity.class).putExtra("keyString", "测试球馆"));
			List<BusinessBean> shown = Wait.field(results, "list");
			ListView rows = (ListView) results.findViewById(R.id.lv_changguan);
			// The first page holds 20 results.
			Screens.until(() -> shown.size() == 20);
			// Visible 21 of total 21 means the end was reached; the second call must not load the
			// same page again, so 25 stay after the settle.
			results.onScroll(rows, 0, 21, 21);
			results.onScroll(rows, 0, 21, 21);
			Screens.until(() -> shown.size() == 25);
			Screens.settle(300);
			assertEquals(25, shown.size());
			assertEquals("测试球馆24", shown.get(24).getName());
			// Scrolling to the end after the last page loads nothing more.
			results.onScroll(rows, 0, 26, 26);
			Screens.settle(300);
			assertEquals(25, shown.size());
		} finally {
			// Removes the added venues from the shared store; walking backwards keeps indices
			// valid as entries are removed.
			for (int i = venues.length() - 1; i >= 0; i--) {
				if (venues.getJSONObject(i).getString("business_id").startsWith("90")) {
					venues.remove(i);
				}
			}
		}
	}
}
