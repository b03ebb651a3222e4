/*
 * Checks two profile screens against data put on the server. fill writes a signature, a city and a
 * post through the app's own API. open starts a screen for a user id and waits until its name
 * shows. The tests then look for the expected strings in the screen's text and check the Intents
 * its clicks start.
 */
package com.talrolio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.activity.InfoActivity;
import com.talrolio.activity.MyPostListActivity;
import com.talrolio.activity.UserInfoActivity;
import com.talrolio.api.MyssxfApi;
import com.talrolio.util.AppUtils;
import com.talrolio.util.PriceFormatter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 8 and 10: my profile (InfoActivity) and another user's profile (UserInfoActivity), from the server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/** Gives the user city 1 (成都) and a signature, and one post in the first circle, through the app's API. */
	private static void fill(String userId) throws Exception {
		MyssxfApi api = new MyssxfApi(RuntimeEnvironment.getApplication());
		// keyList and valueList pair up by position: user_id gets userId, signature gets the text,
		// and city_id gets 1.
		api.updateUserInfo(PriceFormatter.keyList("user_id", "signature", "city_id"), PriceFormatter.valueList(userId, "周末打球", "1"));
		api.addPost(server.Store.list("coteries").getJSONObject(0).getString("coterie_id"), userId, "约球", "周六上午约羽毛球");
	}

	private static <T extends Activity> T open(Class<T> type, String userId) {
		T screen = Screens.open(type, new Intent(RuntimeEnvironment.getApplication(), type).putExtra("user_id", userId));
		// tv_name fills once the server data has loaded, so the tests read the screen only after
		// that.
		Screens.until(() -> ((TextView) screen.findViewById(R.id.tv_name)).length() > 0);
		return screen;
	}

	@Test
	public void myProfileShowsServerDataAndOpensMyPosts() throws Exception {
		TestLogin.asNewUser(TestLogin.newPhone(), "secret1");
		JSONObject coterie = server.Store.list("coteries").getJSONObject(0);
		String me = AppUtils.getUserId(RuntimeEnvironment.getApplication());
		fill(me);
		InfoActivity screen = open(InfoActivity.class, me);
		String shown = Screens.text(screen);
		// Screens.text gathers the screen's text, and the assertion shows it when a string is
		// missing.
		assertTrue(shown, shown.contains("周末打球") && shown.contains("成都") && shown.contains(coterie.getString("coterie_name"))
				&& shown.contains("周六上午约羽毛球"));
		screen.findViewById(R.id.llt_post).performClick();
		Intent posts = Screens.nextStarted();
		assertEquals(MyPostListActivity.class.getName(), posts.getComponent().getClassName());
		// The own-posts Intent carries code 1. The circle click below carries code 0 and the
		// circle id.
		assertEquals(1, posts.getIntExtra("code", -1));
		assertEquals(me, posts.getStringExtra("user_id"));
		((ViewGroup) ((ViewGroup) screen.findViewById(R.id.lv_changguan)).getChildAt(0)).getChildAt(0).performClick();
		Intent circle = Screens.nextStarted();
		assertEquals(0, circle.getIntExtra("code", -1));
		assertEquals(coterie.getString("coterie_id"), circle.getStringExtra("coterie_id"));
	}

	@Test
	public void anotherUsersProfileShowsTheirServerDataWithoutEdit() throws Exception {
		TestLogin.asNewUser(TestLogin.newPhone(), "secret1");
		// Uses the first seeded user; the test expects at least one of the seeded posts to be
		// theirs.
		JSONObject other = server.Store.list("users").getJSONObject(0);
		UserInfoActivity screen = open(UserInfoActivity.class, other.getString("user_id"));
		String shown = Screens.text(screen);
		JSONObject post = server.Store.filter("posts", "user_id", other.getString("user_id")).getJSONObject(0);
		assertTrue(shown, shown.contains(other.getString("nick_name")) && shown.contains(other.getString("signature"))
				&& shown.contains(other.getString("city_name")) && shown.contains(post.getString("content")));
		// An empty title-right text means there is no edit action on another user's profile.
		assertEquals("", ((TextView) screen.findViewById(R.id.tv_main_title_right)).getText().toString());
	}
}
