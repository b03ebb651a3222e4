/*
 * Publishes a new activity end to end on the release screen, then checks the row the server
 * stores. Publishing with no project chosen must first be refused. Project, head count and time
 * are then picked from dialogs with pickRow and pickTime, a theme is chosen, an amount is entered,
 * and the map screen supplies a place. The map's result is handed back by hand with receiveResult,
 * since Robolectric does not pass results between activities itself. Publishing must then finish
 * the screen, append exactly one row to "activities" with the chosen values, and make the place
 * show up in the activity list screen.
 */
package com.talrolio.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.activity.ActMapActivity;
import com.talrolio.activity.ActReleaseActivity;
import com.talrolio.activity.SportActActivity;
import com.talrolio.forum.ForumFixture;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Publishing an activity: project, people, time, place picked on the map; it is created on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ActReleaseTest {

	static void pickRow(int row) {
		// Finds the list in the latest dialog. It settles before clicking so the list's rows are
		// laid out and getChildAt(row) is not null.
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		Screens.settle(50);
		list.performItemClick(list.getChildAt(row), row, row);
	}

	/** Turns the wheels of the time picker to tomorrow, 19 o'clock and confirms. */
	static void pickTime() {
		Dialog picker = ShadowDialog.getLatestDialog();
		ViewGroup root = (ViewGroup) picker.findViewById(android.R.id.content);
		ViewGroup content = (ViewGroup) root.getChildAt(0);
		// Walks a fixed view tree: the content's child 1 holds the three NumberPickers, and child
		// 1 of the content's child 0 is the confirm button. If the dialog's layout changes, these
		// index-based casts fail.
		ViewGroup wheels = (ViewGroup) content.getChildAt(1);
		((NumberPicker) wheels.getChildAt(0)).setValue(1);
		((NumberPicker) wheels.getChildAt(1)).setValue(19);
		((NumberPicker) wheels.getChildAt(2)).setValue(2);
		((ViewGroup) content.getChildAt(0)).getChildAt(1).performClick();
	}

	@Test
	public void anActivityIsPublishedWithAPlacePickedOnTheMap() throws Exception {
		ForumFixture fixture = new ForumFixture(true);
		ActReleaseActivity release = Screens.open(ActReleaseActivity.class, new Intent(fixture.context, ActReleaseActivity.class));
		// Publishing before anything is chosen must be refused with the project toast.
		release.findViewById(R.id.tv_main_title_right).performClick();
		assertEquals("请选择运动项目", ShadowToast.getTextOfLatestToast());

		release.findViewById(R.id.tv_release_chooseprojuct).performClick();
		// Project row 1 is stored as pro_id "2" and head-count row 2 as act_peopel_number 4, as
		// the assertions at the end check.
		pickRow(1);
		release.findViewById(R.id.tv_release_choosenum).performClick();
		pickRow(2);
		release.findViewById(R.id.tv_release_choosetime).performClick();
		pickTime();
		String time = ((TextView) release.findViewById(R.id.tv_release_choosetime)).getText().toString();
		// The text must be a date plus hour 19, matching the hour wheel set to 19. Passing time as
		// the message puts the actual text into any failure.
		assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d 19:\\d\\d"));
		// This theme is stored as act_name "2", as checked below.
		release.findViewById(R.id.tv_release_theme3).performClick();
		((EditText) release.findViewById(R.id.edt_amount)).setText("60");

		release.findViewById(R.id.btn_map).performClick();
		// The map is started for a result, so its intent is taken from the result queue and then
		// opened with Screens.follow.
		Intent pick = shadowOf(release).getNextStartedActivityForResult().intent;
		assertEquals(ActMapActivity.class.getName(), pick.getComponent().getClassName());
		ActMapActivity map = (ActMapActivity) Screens.follow(pick);
		Screens.settle(200);
		MapView mapView = map.findViewById(R.id.mapView);
		long now = SystemClock.uptimeMillis();
		// A lone ACTION_UP at (100, 100) is enough for the map screen to choose a point. The place
		// name arrives later, hence the wait on tv_name.
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 100, 0));
		Screens.until(() -> ((TextView) map.findViewById(R.id.tv_name)).getText().length() > 0);
		String place = ((TextView) map.findViewById(R.id.tv_name)).getText().toString();
		map.findViewById(R.id.tv_main_title_right).performClick();
		// The map must report result code 11. That same code and the map's result intent are then
		// fed back to the release screen.
		assertEquals(11, shadowOf(map).getResultCode());
		shadowOf(release).receiveResult(pick, 11, shadowOf(map).getResultIntent());
		assertEquals(place, ((EditText) release.findViewById(R.id.edt_place)).getText().toString());

		JSONArray acts = server.Store.list("activities");
		int before = acts.length();
		// The new row is expected at index before, that is, appended after every row already
		// there.
		release.findViewById(R.id.tv_main_title_right).performClick();
		Screens.until(release::isFinishing);
		assertEquals(before + 1, acts.length());
		JSONObject act = acts.getJSONObject(before);
		assertEquals(fixture.userId(), act.getString("user_id"));
		assertEquals("2", act.getString("pro_id"));
		assertEquals(4, act.getInt("act_peopel_number"));
		assertEquals(time, act.getString("act_time"));
		assertEquals(place, act.getString("act_address"));
		assertEquals("2", act.getString("act_name"));
		assertEquals("60", act.getString("act_cost_total"));
		// Opening the list screen afterwards checks that the new activity is served back in the
		// listing.
		SportActActivity list = Screens.open(SportActActivity.class, new Intent(fixture.context, SportActActivity.class));
		Screens.until(() -> Screens.text(list).contains(place));
	}
}
