/*
 * Tests browsing history against the stub server. Opening venue detail screens records visits.
 * HistoryBrowserActivity lists them newest first, with each venue once; a row starts that venue
 * with its ids. The title button clears the history only after a positive confirm.
 */
package com.talrolio.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.activity.BusinessDetailActivity;
import com.talrolio.activity.HistoryBrowserActivity;
import com.talrolio.data.BusinessBean;
import com.talrolio.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 2: venues the user opened are listed newest first; a row opens that venue; clear after a confirm. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	@Before
	public void setUp() {
		server.StubServer.start();
	}

	/**
	 * Waits for both the loaded detail and its shown name, so each visit is recorded before the
	 * next one opens.
	 */
	static void openVenue(String businessId, String categoryId) {
		BusinessDetailActivity detail = Screens.open(BusinessDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BusinessDetailActivity.class).putExtra("business_id", businessId)
						.putExtra("category_id", categoryId));
		Wait.until(() -> Wait.field(detail, "businessDetail") != null);
		Wait.until(() -> ((android.widget.TextView) detail.findViewById(R.id.tv_name)).length() > 0);
	}

	@Test
	public void openedVenuesAreListedARowOpensThatVenueAndClearEmptiesTheList() {
		// Visits go 1003, 1001, 1003: two entries result, with 1003 (川大网球场) newest and 1001
		// (锦江羽毛球馆) second.
		openVenue("1003", "3");
		openVenue("1001", "1");
		openVenue("1003", "3");
		// Takes one started intent off the queue, so the later call returns the one the row click
		// starts.
		Screens.nextStarted();
		HistoryBrowserActivity history = Screens.open(HistoryBrowserActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), HistoryBrowserActivity.class));
		ListView rows = (ListView) history.findViewById(R.id.lv_changguan);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("川大网球场", ((BusinessBean) rows.getAdapter().getItem(0)).getName());
		assertEquals("锦江羽毛球馆", ((BusinessBean) rows.getAdapter().getItem(1)).getName());
		assertTrue(Screens.text(history).contains("川大网球场"));
		// Position 1 is item 1 of the adapter, venue 1001.
		rows.performItemClick(null, 1, 0);
		Intent venue = Screens.nextStarted();
		assertEquals("1001", venue.getStringExtra("business_id"));
		assertEquals("1", venue.getStringExtra("category_id"));

		history.findViewById(R.id.tv_main_title_right).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		// Cancelling leaves both stored entries.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(2, AppUtils.getBrowseHistory(history).size());
		history.findViewById(R.id.tv_main_title_right).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Gives the clear a moment to reach the adapter before counting.
		Screens.settle(50);
		assertEquals(0, rows.getAdapter().getCount());
		assertEquals(0, AppUtils.getBrowseHistory(history).size());
	}
}
