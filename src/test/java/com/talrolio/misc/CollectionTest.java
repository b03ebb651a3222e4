/*
 * Tests of the favourites screen against the stub server, each as a freshly registered user.
 * Favourites are added through the app's API before the activity opens. The test then watches the
 * activity's private list field until loading ends. A long press followed by the dialog's positive
 * button removes one favourite on the server, and the list reloads. The second test makes the
 * server refuse the removal and checks that the server row, the list and the error toast show
 * nothing was removed.
 */
package com.talrolio.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.account.TestLogin;
import com.talrolio.activity.CollectionActivity;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.BusinessBean;
import com.talrolio.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 3: the user's favourite venues from the server; a long press removes one and the list reloads. */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {
	@Before
	public void setUp() {
		server.StubServer.start();
		// A new phone per test gives a user with no favourites, so the counts below start from
		// zero.
		TestLogin.asNewUser(TestLogin.newPhone(), "secret1");
	}

	/**
	 * Counts the user's favourites rows on the server, wrapping the checked exception in
	 * AssertionError so it can run inside Wait.until lambdas.
	 */
	static int favourites(String userId) {
		try {
			return server.Store.filter("favorites", "user_id", userId).length();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void favouritesAreListedAndALongPressRemovesOne() {
		String userId = AppUtils.getUserId(RuntimeEnvironment.getApplication());
		MyssxfApi api = new MyssxfApi(RuntimeEnvironment.getApplication());
		api.addFavorite(userId, "1002", "2");
		api.addFavorite(userId, "1003", "3");
		CollectionActivity collection = Screens.open(CollectionActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CollectionActivity.class));
		// The activity's own list, read by reflection once; the later size checks rely on reloads
		// changing this same object.
		List<BusinessBean> shown = Wait.field(collection, "list");
		Wait.until(() -> shown.size() == 2);
		// The list keeps the order the favourites were added in: 1002 then 1003.
		assertEquals("武侯游泳馆", shown.get(0).getName());
		assertEquals("川大网球场", shown.get(1).getName());
		assertTrue(Screens.text(collection).contains("武侯游泳馆"));

		ListView rows = (ListView) collection.findViewById(R.id.lv_changguan);
		// The listener is called directly with a null view; position 1 removes the first entry
		// (1002), since 1003 is what remains.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for both the server row count and the shown list, because removal and reload
		// finish asynchronously.
		Wait.until(() -> favourites(userId) == 1 && shown.size() == 1);
		assertEquals("1003", shown.get(0).getBusiness_id());
		assertTrue(Screens.text(collection).contains("川大网球场"));
	}

	@Test
	public void aRemovalTheServerRefusesIsNotReportedAsDone() throws Exception {
		String userId = AppUtils.getUserId(RuntimeEnvironment.getApplication());
		new MyssxfApi(RuntimeEnvironment.getApplication()).addFavorite(userId, "1002", "2");
		CollectionActivity collection = Screens.open(CollectionActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CollectionActivity.class));
		List<BusinessBean> shown = Wait.field(collection, "list");
		Wait.until(() -> shown.size() == 1);

		// The returned Runnable undoes the refusal; the finally block runs it so later tests get
		// normal removals.
		Runnable restore = Screens.refuse("remove_favorite");
		try {
			ListView rows = (ListView) collection.findViewById(R.id.lv_changguan);
			rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 0);
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The progress dialog being created and then hidden marks the end of the refused
			// request.
			Wait.until(() -> {
				ProgressDialog progress = Wait.field(collection, "dialog");
				return progress != null && !progress.isShowing();
			});
			assertEquals(collection.getString(R.string.net_err), ShadowToast.getTextOfLatestToast());
			assertEquals(1, favourites(userId));
			// Neither the server nor the list lost the favourite.
			assertEquals(1, shown.size());
		} finally {
			restore.run();
		}
	}
}
