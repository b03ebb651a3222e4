/*
 * Checks the "my activities" screen against the stub store. An activity owned by the logged-in
 * user, with one pending respondent, is added. The user's own pending place is also added to
 * seeded activity 7501. On the publish page the test accepts the respondent and then cancels the
 * activity, waiting each time for the stored rows to change status. On the second page it cancels
 * the user's place. The waits read the same JSONObjects held in the store, so the server's changes
 * to them can be observed directly.
 */
package com.talrolio.sport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.activity.ActManagerActivity;
import com.talrolio.forum.ForumFixture;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** My activities: the ones I published (accept a respondent, cancel) and the ones I joined (cancel my place). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class ActManagerTest {

	@Test
	public void acceptARespondentCancelMyActivityAndCancelMyPlace() throws Exception {
		ForumFixture fixture = new ForumFixture(true);
		// The activity belongs to fixture.userId(), so it is listed as published by this user. Its
		// single promise starts at status "0", which the agree click must turn into "1".
		JSONObject mine = new JSONObject().put("act_id", "7601").put("user_id", fixture.userId()).put("pro_id", "2").put("pro_name", "游泳")
				.put("act_name", "1").put("act_cost", "0").put("act_cost_total", "30").put("act_time", "2030-01-05 09:00")
				.put("act_peopel_number", 3).put("act_address", "武侯游泳馆").put("status", "1").put("add_time", 1766000000L)
				.put("promise", new JSONArray().put(new JSONObject().put("promise_id", "7701").put("promise_user_id", "9002").put("status", "0")));
		server.Store.list("activities").put(mine);
		JSONObject joined = server.Store.find("activities", "act_id", "7501");
		joined.getJSONArray("promise").put(new JSONObject().put("promise_id", "7702").put("promise_user_id", fixture.userId()).put("status", "0"));

		ActManagerActivity manager = Screens.open(ActManagerActivity.class, new Intent(fixture.context, ActManagerActivity.class));
		// The test waits for both the new activity's address and 小李, the name shown for respondent
		// 9002, before clicking anything in the list.
		Screens.until(() -> Screens.text(manager).contains("武侯游泳馆") && Screens.text(manager).contains("小李"));
		ListView published = manager.findViewById(R.id.lv_publish);
		published.findViewById(R.id.btn_agree).performClick();
		Screens.until(() -> "1".equals(mine.optJSONArray("promise").optJSONObject(0).optString("status")));
		published.findViewById(R.id.btn_cancle).performClick();
		// Cancelling the activity sets its stored status to "2", and the next wait checks that its
		// row then leaves the screen.
		Screens.until(() -> "2".equals(mine.optString("status")));
		Screens.until(() -> !Screens.text(manager).contains("武侯游泳馆"));

		((ViewPager) manager.findViewById(R.id.pager)).setCurrentItem(1);
		ListView taken = manager.findViewById(R.id.lv_take);
		// The test waits for more than one adapter item on the joined page before clicking that
		// page's cancel button.
		Screens.until(() -> taken.getAdapter() != null && taken.getAdapter().getCount() > 1);
		taken.findViewById(R.id.btn_cancle).performClick();
		// The user's own promise, 7702, is found by its id rather than by its position in the
		// array.
		JSONObject myPlace = server.Store.rows(joined.getJSONArray("promise")).stream().filter(p -> "7702".equals(p.optString("promise_id")))
				.findFirst().get();
		// Cancelling a place moves that promise's status to "3" in the store.
		Screens.until(() -> "3".equals(myPlace.optString("status")));
	}
}
