/*
 * Tests a coterie's post list, opened with the same extras the circle list uses (built by
 * coterie). circleWithPosts seeds extra coteries whose posts grow newer with their index, and
 * scrollToEnd makes the activity see the list at its end so that it asks for the next page. The
 * tests cover guest loading and opening a post, writing when logged in and reloading on result
 * 10002, caching a full first page of 10, and showing it when a later page fails. They also check
 * that a tap on the loading row opens nothing and that the failed page is asked for again on the
 * next scroll.
 */
package com.talrolio.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.activity.ForumReleaseActivity;
import com.talrolio.activity.LoginActivity;
import com.talrolio.activity.MyPostListActivity;
import com.talrolio.activity.PostDetialActivity;
import com.talrolio.data.GetPostListData;
import com.talrolio.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Posts of a coterie, as the circle list opens them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class PostListTest {

	/**
	 * "code" is 0 here, the value ForumSearchTest expects for a coterie opened from search.
	 */
	static Intent coterie(ForumFixture fixture, String id, String name) {
		return new Intent(fixture.context, MyPostListActivity.class).putExtra("code", 0).putExtra("coterie_id", id).putExtra("coterie_name", name);
	}

	/** Scrolls the posts to their last row, as a user's scroll would ask for the next page. */
	static void scrollToEnd(MyPostListActivity list, ListView posts) {
		// setSelection alone does not reach the activity, so its onScroll is called by hand with
		// the last row as the first visible one, one visible row, and the full count.
		posts.setSelection(posts.getCount() - 1);
		Screens.settle(100);
		((AbsListView.OnScrollListener) list).onScroll(posts, posts.getCount() - 1, 1, posts.getCount());
	}

	/** A circle with count posts by user 9001: ids idPrefix + 10 up, contents day + "0天" up. */
	static void circleWithPosts(String id, String name, int count, String idPrefix, String day) throws Exception {
		// Empty cover so the new coterie has no image to load.
		server.Store.list("coteries").put(new JSONObject().put("coterie_id", id).put("coterie_name", name).put("cover_img", ""));
		for (int i = 0; i < count; i++) {
			// With idPrefix "89" and 12 posts, ids run from "8910" to "8921" and contents from
			// "跑步第0天" to "跑步第11天"; add_time grows with i, so higher i is newer.
			server.Store.list("posts").put(new JSONObject().put("post_id", idPrefix + (10 + i)).put("coterie_id", id).put("user_id", "9001")
					.put("title", "").put("content", day + i + "天").put("add_time", 1766000000L + i).put("attach_list", new JSONArray()));
		}
	}

	@Test
	public void coteriePostsLoadARowOpensThePostAndWritingNeedsLogin() throws Exception {
		ForumFixture fixture = new ForumFixture(false);
		MyPostListActivity list = Screens.open(MyPostListActivity.class, coterie(fixture, "7001", "成都羽毛球圈"));
		ListView posts = list.findViewById(R.id.lv_heat);
		Screens.until(() -> Screens.text(list).contains("反手怎么练") && Screens.text(list).contains("周六下午锦江羽毛球馆"));
		// Position 0 belongs to the list's header, so the first post is item 1.
		assertEquals("8002", ((GetPostListData) posts.getAdapter().getItem(1)).getId());
		posts.performItemClick(posts.getChildAt(1), 1, 1);
		Intent started = Screens.nextStarted();
		assertEquals(PostDetialActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("8002", started.getStringExtra("post_id"));
		// A guest tapping the write button goes to login instead.
		list.findViewById(R.id.tv_main_title_right).performClick();
		assertEquals(LoginActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
	}

	@Test
	public void aLoggedInUserWritesFromTheCoterieAndTheListReloads() throws Exception {
		ForumFixture fixture = new ForumFixture(true);
		MyPostListActivity list = Screens.open(MyPostListActivity.class, coterie(fixture, "7002", "游泳爱好者"));
		Screens.until(() -> Screens.text(list).contains("武侯游泳馆水质很好"));
		list.findViewById(R.id.tv_main_title_right).performClick();
		// The next started-for-result intent is kept so its result can be handed back below.
		Intent write = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(ForumReleaseActivity.class.getName(), write.getComponent().getClassName());
		assertEquals("7002", write.getStringExtra("coterie_id"));
		// The post is stored directly, as the write screen would store it, so only the reload is
		// tested.
		server.Store.list("posts").put(new JSONObject().put("post_id", "8950").put("coterie_id", "7002").put("user_id", fixture.userId())
				.put("title", "").put("content", "新写的帖子").put("add_time", 1766300000L).put("attach_list", new JSONArray()));
		// Result 10002 with no data is what makes the list ask for its posts again.
		shadowOf(list).receiveResult(write, 10002, null);
		Screens.until(() -> Screens.text(list).contains("新写的帖子"));
	}

	@Test
	@Config(qualifiers = "w400dp-h500dp")
	public void aFullFirstPageIsCachedAndShownWhenALaterRequestFails() throws Exception {
		ForumFixture fixture = new ForumFixture(false);
		circleWithPosts("7009", "跑步圈", 12, "89", "跑步第");
		MyPostListActivity list = Screens.open(MyPostListActivity.class, coterie(fixture, "7009", "跑步圈"));
		Screens.until(() -> Screens.text(list).contains("跑步第11天"));
		// The 12 posts give a full first page of 10, which is cached under the coterie's id.
		assertEquals("7009", AppUtils.getCacheList(fixture.context).get(0).getId());
		assertEquals(10, AppUtils.getCacheList(fixture.context).get(0).getData().size());

		Runnable restore = Screens.refuse("get_post_list");
		try {
			ListView posts = list.findViewById(R.id.lv_heat);
			// Scrolling to the end asks for page 2, which is refused.
			scrollToEnd(list, posts);
			// The failed request shows the error view; the cached page replaces it two seconds later.
			Screens.until(() -> !posts.isShown());
			Screens.until(() -> {
				// Each poll moves the main looper on one second, so the cached page, due two
				// seconds after the failure, shows after about two polls.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				return posts.isShown();
			});
			// The cached page is back in place: the newest post at item 1 and exactly 10 posts,
			// not 12 and not none.
			assertEquals("跑步第11天", ((GetPostListData) posts.getAdapter().getItem(1)).getContent());
			assertEquals(10, ((android.widget.HeaderViewListAdapter) posts.getAdapter()).getWrappedAdapter().getCount());
		} finally {
			restore.run();
		}
	}

	@Test
	@Config(qualifiers = "w400dp-h500dp")
	public void tappingTheLoadingRowOpensNothing() throws Exception {
		ForumFixture fixture = new ForumFixture(false);
		circleWithPosts("7010", "骑行圈", 10, "88", "骑行第");
		MyPostListActivity list = Screens.open(MyPostListActivity.class, coterie(fixture, "7010", "骑行圈"));
		ListView posts = list.findViewById(R.id.lv_heat);
		// Ten posts fill a page, so a loading footer is expected below them.
		Screens.until(() -> posts.getFooterViewsCount() == 1);
		// The last adapter position is the footer; tapping it with no view must start nothing.
		posts.performItemClick(null, posts.getAdapter().getCount() - 1, 0);
		assertEquals(null, Screens.nextStarted());
	}

	@Test
	@Config(qualifiers = "w400dp-h500dp")
	public void afterTheCachedPageStandsInTheNextScrollAsksForTheFailedPageAgain() throws Exception {
		ForumFixture fixture = new ForumFixture(false);
		// With 25 posts, page 1 is "登山第24天" down to "登山第15天"; page 2 begins at "登山第14天".
		circleWithPosts("7011", "登山圈", 25, "87", "登山第");
		MyPostListActivity list = Screens.open(MyPostListActivity.class, coterie(fixture, "7011", "登山圈"));
		Screens.until(() -> Screens.text(list).contains("登山第24天"));
		ListView posts = list.findViewById(R.id.lv_heat);

		Runnable restore = Screens.refuse("get_post_list");
		try {
			scrollToEnd(list, posts);
			Screens.until(() -> !posts.isShown());
			Screens.until(() -> {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				return posts.isShown();
			});
		} finally {
			restore.run();
		}
		// This scroll comes after restore, so page 2 is asked for again and this time loads.
		scrollToEnd(list, posts);
		Screens.until(() -> ((android.widget.HeaderViewListAdapter) posts.getAdapter()).getWrappedAdapter().getCount() > 10);
		// Item 0 is the header and items 1 to 10 are page 1, so item 11 is page 2's newest post,
		// "登山第14天".
		assertEquals("登山第14天", ((GetPostListData) posts.getAdapter().getItem(11)).getContent());
	}
}
