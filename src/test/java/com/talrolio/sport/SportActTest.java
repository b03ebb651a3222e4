/*
 * Tests the sport activity list and the detail screen against the stub store. The first test opens
 * a detail row and the publish button, then changes sort, theme and project through the choose
 * helper and waits for the two seeded venues to swap order or drop out. The second test adds 25
 * copies of seeded activity 7501, checks that a second page loads when the list is scrolled to its
 * end, and removes the copies afterwards. The third adds an accepted respondent to 7501, checks
 * the people grid and its profile link, then joins and waits for the success toast.
 */
package com.talrolio.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.activity.ActDetialActivity;
import com.talrolio.activity.ActReleaseActivity;
import com.talrolio.activity.SportActActivity;
import com.talrolio.activity.UserInfoActivity;
import com.talrolio.forum.ForumFixture;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Browsing sport activities, their detail, and joining one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class SportActTest {

	@Test
	public void activitiesListSortsAndFiltersByThemeAndProjectAndARowOpensItsDetail() throws Exception {
		ForumFixture fixture = new ForumFixture(true);
		SportActActivity acts = Screens.open(SportActActivity.class, new Intent(fixture.context, SportActActivity.class));
		ListView list = acts.findViewById(R.id.lv_act);
		Screens.until(() -> Screens.text(acts).contains("锦江羽毛球馆"));
		// Child 3 is expected to be activity 7501. Child positions include any header row, since
		// shown() below finds the adapter wrapped in a HeaderViewListAdapter.
		list.performItemClick(list.getChildAt(3), 3, 3);
		Intent detail = Screens.nextStarted();
		assertEquals(ActDetialActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("7501", detail.getStringExtra("act_id"));
		acts.findViewById(R.id.rlt_publish).performClick();
		assertEquals(ActReleaseActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());

		// 即将开始: the swim (19th) before the badminton (20th); 离我最近: the badminton hall, nearer the fix, first.
		choose(acts, R.id.rlt_sort, 2);
		// The first indexOf check guards against the swim venue being missing, because its -1
		// would otherwise compare as less than any real index.
		Screens.until(() -> Screens.text(acts).indexOf("武侯游泳馆") >= 0 && Screens.text(acts).indexOf("武侯游泳馆") < Screens.text(acts).indexOf("锦江羽毛球馆"));
		choose(acts, R.id.rlt_sort, 1);
		Screens.until(() -> Screens.text(acts).indexOf("锦江羽毛球馆") >= 0 && Screens.text(acts).indexOf("锦江羽毛球馆") < Screens.text(acts).indexOf("武侯游泳馆"));
		// Theme row 2 hides the badminton activity and theme row 1 brings it back. Project row 2
		// then hides it again.
		choose(acts, R.id.rlt_theme, 2);
		Screens.until(() -> !Screens.text(acts).contains("锦江羽毛球馆"));
		choose(acts, R.id.rlt_theme, 1);
		Screens.until(() -> Screens.text(acts).contains("锦江羽毛球馆"));
		choose(acts, R.id.rlt_project, 2);
		Screens.until(() -> !Screens.text(acts).contains("锦江羽毛球馆"));
	}

	@Test
	public void aFullFirstPageOfActivitiesLoadsTheNextPageAtTheEndOfTheList() throws Exception {
		ForumFixture fixture = new ForumFixture(false);
		JSONArray all = server.Store.list("activities");
		JSONObject seeded = server.Store.find("activities", "act_id", "7501");
		int before = all.length();
		try {
			for (int i = 0; i < 25; i++) {
				// Each copy is made by printing and reparsing 7501, so it shares no objects with
				// the seeded row. It also gets a fresh id and an empty promise list.
				all.put(new JSONObject(seeded.toString()).put("act_id", server.Store.nextId()).put("promise", new JSONArray()));
			}
			SportActActivity acts = Screens.open(SportActActivity.class, new Intent(fixture.context, SportActActivity.class));
			ListView list = acts.findViewById(R.id.lv_act);
			// The first page must show at least 20 rows. Selecting the last row reaches the end of
			// the list, which must load more and push the count past 20.
			Screens.until(() -> shown(list) >= 20);
			list.setSelection(list.getCount() - 1);
			Screens.until(() -> shown(list) > 20);
		} finally {
			// The copies are removed in finally, so the shared store goes back to its seeded
			// length even when a wait fails.
			while (all.length() > before) {
				all.remove(all.length() - 1);
			}
		}
	}

	static int shown(ListView list) {
		// Counts only the wrapped adapter's items, so header and footer views are left out.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Opens a filter dialog, picks a row and confirms. */
	static void choose(SportActActivity acts, int filter, int row) {
		// The settle lets the dialog's list lay out its rows before one is clicked, and btn_sure
		// then applies the choice.
		acts.findViewById(filter).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView rows = dialog.findViewById(R.id.list_sport);
		Screens.settle(100);
		rows.performItemClick(rows.getChildAt(row), row, row);
		dialog.findViewById(R.id.btn_sure).performClick();
	}

	@Test
	public void theDetailShowsTheOrganiserAndJoiningIsRecorded() throws Exception {
		ForumFixture fixture = new ForumFixture(true);
		JSONArray promises = server.Store.find("activities", "act_id", "7501").getJSONArray("promise");
		// An accepted respondent is added so the people grid has a cell whose click opens a
		// profile.
		promises.put(new JSONObject().put("promise_id", "7703").put("promise_user_id", "9002").put("status", "1"));
		ActDetialActivity detail = Screens.open(ActDetialActivity.class,
				new Intent(fixture.context, ActDetialActivity.class).putExtra("act_id", "7501").putExtra("gender", "1"));
		Screens.until(() -> Screens.text(detail).contains("老张"));
		assertTrue(Screens.text(detail).contains("锦江羽毛球馆"));
		GridView people = detail.findViewById(R.id.sgv_people);
		// The grid must show one cell per promise, so child 0 maps to promise 0, whose user id is
		// compared below.
		Screens.until(() -> people.getAdapter().getCount() == promises.length());
		people.performItemClick(people.getChildAt(0), 0, 0);
		Intent profile = Screens.nextStarted();
		assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(promises.getJSONObject(0).getString("promise_user_id"), profile.getStringExtra("user_id"));
		int before = promises.length();
		detail.findViewById(R.id.tv_take_part).performClick();
		// Joining appends this user's promise at index before in the stored array.
		Screens.until(() -> promises.length() == before + 1);
		assertEquals(fixture.userId(), promises.getJSONObject(before).getString("promise_user_id"));
		// The login's toast is already there: wait for the join's.
		Screens.until(() -> detail.getString(R.string.act_detial_success_toast).equals(ShadowToast.getTextOfLatestToast()));
	}
}
