/*
 * Drives the forum tab of the home screen under Robolectric, against the stub server and saved
 * city and location that ForumFixture sets up. The guest test waits for hot posts, then switches
 * to the circles sub-tab and taps rows and entry tiles, checking each intent the home screen
 * starts. The logged-in test checks that the same entry tiles reach their screens without
 * LoginActivity. It also checks that the red dot follows the unread forum count saved in AppUtils
 * each time a "ForumTips" broadcast arrives. Each check reads the last started intent through
 * Screens.nextStarted, so a click is always followed by its own check.
 */
package com.talrolio.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.activity.ForumMessageListActivity;
import com.talrolio.activity.ForumSearchActivity;
import com.talrolio.activity.HomeActivity;
import com.talrolio.activity.LoginActivity;
import com.talrolio.activity.MyPostListActivity;
import com.talrolio.activity.PostDetialActivity;
import com.talrolio.activity.SportActActivity;
import com.talrolio.activity.SportUserActivity;
import com.talrolio.data.CountResponse;
import com.talrolio.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The forum tab of the home shell: hot posts and circles load once the start-up requests are done. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class ForumHomeTest {

	@Test
	public void hotPostsAndCirclesLoadAndTheirRowsOpen() throws Exception {
		// No login here, so the activity and message tiles are expected to lead to LoginActivity
		// further down.
		HomeActivity home = new ForumFixture(false).home();
		// The hot post list comes into view only after rbn_sport is clicked; the wait that follows
		// polls until a post from the stub server's data is shown.
		home.findViewById(R.id.rbn_sport).performClick();
		Screens.until(() -> Screens.text(home).contains("武侯游泳馆水质很好"));
		ListView heat = home.findViewById(R.id.lv_heat);
		// The same index is passed as view, position and id; the row at position 1 is expected to
		// carry post 8003 as its "post_id" extra.
		heat.performItemClick(heat.getChildAt(1), 1, 1);
		Intent post = Screens.nextStarted();
		assertEquals(PostDetialActivity.class.getName(), post.getComponent().getClassName());
		assertEquals("8003", post.getStringExtra("post_id"));

		home.findViewById(R.id.rbn_circle).performClick();
		// Settling lets the fragment switch run before the hidden and visible states are read.
		Screens.settle(100);
		// The heat and circle lists are child fragments of the forum fragment, so they are looked
		// up through its child manager rather than the activity's.
		android.support.v4.app.FragmentManager forum = home.getSupportFragmentManager().findFragmentById(R.id.fragment_forum).getChildFragmentManager();
		assertTrue(forum.findFragmentById(R.id.fragment_heat).isHidden());
		assertTrue(forum.findFragmentById(R.id.fragment_circle).isVisible());
		ListView circles = home.findViewById(R.id.lv_coterie);
		Screens.until(() -> Screens.text(home).contains("游泳爱好者"));
		// The row at position 2 of the circle list is expected to open coterie 7001's posts.
		circles.performItemClick(circles.getChildAt(2), 2, 2);
		Intent coterie = Screens.nextStarted();
		assertEquals(MyPostListActivity.class.getName(), coterie.getComponent().getClassName());
		assertEquals("7001", coterie.getStringExtra("coterie_id"));
		// Search opens straight away for a guest, while the activity and message tiles below both
		// go to login.
		home.findViewById(R.id.rlt_search).performClick();
		assertEquals(ForumSearchActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		home.findViewById(R.id.rlt_act).performClick();
		assertEquals(LoginActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		home.findViewById(R.id.rlt_msg).performClick();
		assertEquals(LoginActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
	}

	@Test
	public void loggedInTheEntriesOpenAndTheRedDotFollowsUnreadForumMessages() throws Exception {
		ForumFixture fixture = new ForumFixture(true);
		// With a counts record already saved, home() finds one and does not write its own.
		AppUtils.saveCountResponse(new CountResponse(), fixture.context);
		HomeActivity home = fixture.home();
		// Both clicks are needed: the first reaches the forum tab, the second its circles sub-tab,
		// where the user, activity and message tiles are checked.
		home.findViewById(R.id.rbn_sport).performClick();
		home.findViewById(R.id.rbn_circle).performClick();
		Screens.until(() -> Screens.text(home).contains("游泳爱好者"));
		home.findViewById(R.id.rlt_user).performClick();
		assertEquals(SportUserActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		home.findViewById(R.id.rlt_act).performClick();
		assertEquals(SportActActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		home.findViewById(R.id.rlt_msg).performClick();
		assertEquals(ForumMessageListActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());

		// The dot is driven by the saved record, not by the broadcast's content: two unread give
		// VISIBLE, and after zero is saved and broadcast again the dot is GONE.
		CountResponse count = new CountResponse();
		count.setUnReadForumCount(2);
		AppUtils.saveCountResponse(count, fixture.context);
		home.sendBroadcast(new Intent("ForumTips"));
		// Settling lets the broadcast be delivered and handled before visibility is read.
		Screens.settle(100);
		assertEquals(View.VISIBLE, home.findViewById(R.id.iv_forum_tips).getVisibility());
		count.setUnReadForumCount(0);
		AppUtils.saveCountResponse(count, fixture.context);
		home.sendBroadcast(new Intent("ForumTips"));
		Screens.settle(100);
		assertEquals(View.GONE, home.findViewById(R.id.iv_forum_tips).getVisibility());
	}
}
