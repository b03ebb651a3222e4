/*
 * Tests the people-nearby screen. The first test narrows the list by sport and then gender through
 * dialogs, checks the labels and the remaining names, and opens a profile from a row. The second
 * adds 45 users to the store and scrolls to the end once per full page of 20 until every user is
 * listed, then removes them. names reads the adapter's items and keeps only GetUserListData, so
 * any other item in the adapter is not counted.
 */
package com.talrolio.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.activity.SportUserActivity;
import com.talrolio.activity.UserInfoActivity;
import com.talrolio.data.GetUserListData;
import com.talrolio.forum.ForumFixture;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** People nearby, filtered by sport and gender; a row opens the profile. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class SportUserTest {

	@Test
	public void peopleNearbyFilterBySportAndARowOpensTheProfile() throws Exception {
		ForumFixture fixture = new ForumFixture(true);
		SportUserActivity people = Screens.open(SportUserActivity.class, new Intent(fixture.context, SportUserActivity.class));
		ListView list = people.findViewById(R.id.lv_prople);
		// Waits until the first page has at least one person in it.
		Screens.until(() -> !names(list).isEmpty());

		people.findViewById(R.id.rlt_sport).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView sports = dialog.findViewById(R.id.list_sport);
		Screens.settle(50);
		// Sport row 2 is 游泳, as tv_sport shows below. After it, 小李 remains and 老张 does not.
		sports.performItemClick(sports.getChildAt(2), 2, 2);
		dialog.findViewById(R.id.btn_sure).performClick();
		Screens.until(() -> names(list).contains("小李") && !names(list).contains("老张"));
		assertEquals("游泳", ((TextView) people.findViewById(R.id.tv_sport)).getText().toString());
		people.findViewById(R.id.rlt_sex).performClick();
		ListView sexes = ShadowDialog.getLatestDialog().findViewById(R.id.list_sport);
		Screens.settle(50);
		// Gender row 2 sets 女. A fixed one-second settle is used here rather than a wait on a
		// condition.
		sexes.performItemClick(sexes.getChildAt(2), 2, 2);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		Screens.settle(1000);
		assertEquals("女", ((TextView) people.findViewById(R.id.tv_sex)).getText().toString());
		// Exact list equality: 小李 must be the only person left.
		assertEquals(java.util.Arrays.asList("小李"), names(list));

		// The click must open UserInfoActivity for user 9002, the id behind 小李.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent profile = Screens.nextStarted();
		assertEquals(UserInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("9002", profile.getStringExtra("user_id"));
	}

	@Test
	public void scrollingDownLoadsEveryPageOfPeople() throws Exception {
		ForumFixture fixture = new ForumFixture(true);
		JSONArray users = server.Store.list("users");
		int seeded = users.length();
		for (int i = 0; i < 45; i++) {
			users.put(new JSONObject().put("user_id", String.valueOf(9600 + i)).put("nick_name", "球友" + i));
		}
		try {
			SportUserActivity people = Screens.open(SportUserActivity.class, new Intent(fixture.context, SportUserActivity.class));
			ListView list = people.findViewById(R.id.lv_prople);
			// Each pass waits for page × 20 names and then selects the last row to ask for the
			// next page. Passes run only while a further page exists. With 47 users, for example,
			// passes 1 and 2 run (20 < 47, 40 < 47) and pass 3 does not (60 ≥ 47).
			for (int page = 1; page * 20 < users.length(); page++) {
				// page × 20 is copied into a local that never changes, so the lambda can capture
				// it.
				int shown = page * 20;
				Screens.until(() -> names(list).size() >= shown);
				list.setSelection(list.getCount() - 1);
			}
			// The count must equal the store's user total exactly. Repeated loads must therefore
			// neither skip nor repeat anyone.
			Screens.until(() -> names(list).size() == users.length());
		} finally {
			// The added users are removed in finally, so the store goes back to its seeded size
			// whatever happens.
			while (users.length() > seeded) {
				users.remove(users.length() - 1);
			}
		}
	}

	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof GetUserListData) {
				names.add(((GetUserListData) list.getAdapter().getItem(i)).getNick_name());
			}
		}
		return names;
	}
}
