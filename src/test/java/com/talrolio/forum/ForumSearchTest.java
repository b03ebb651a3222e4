/*
 * Fetches the search data from the stub server through MyssxfApi and saves it with its version,
 * then drives the forum search screen. Typing "youy" must show the swimming coterie and hide the
 * badminton one. Tapping the match opens that coterie's posts and keeps it in history, which a
 * second visit shows before anything is typed. Tapping the row after the history entry empties the
 * history. Searching a venue name opens the posts of coterie 7002, which the server links to it.
 */
package com.talrolio.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.activity.ForumSearchActivity;
import com.talrolio.activity.MyPostListActivity;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.SearchStaticData;
import com.talrolio.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Forum search over the server's search data, with its history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class ForumSearchTest {

	@Test
	public void typingFiltersAPickIsKeptAndOpensItsPostsAndHistoryClears() throws Exception {
		ForumFixture fixture = new ForumFixture(false);
		SearchStaticData data = new MyssxfApi(fixture.context).searchStaticData().getData();
		// The version from the data itself is saved with it.
		AppUtils.saveSearchStaticData(fixture.context, data, data.getV());
		ForumSearchActivity search = Screens.open(ForumSearchActivity.class, new Intent(fixture.context, ForumSearchActivity.class));
		((EditText) search.findViewById(R.id.edt_search)).setText("youy");
		// Settling lets the text change filter the list before its text is read.
		Screens.settle(100);
		String shown = Screens.text(search);
		assertTrue(shown.contains("游泳爱好者"));
		assertFalse(shown.contains("成都羽毛球圈"));
		// lv_history shows both the filtered matches and, with an empty field, the history.
		ListView list = search.findViewById(R.id.lv_history);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent posts = Screens.nextStarted();
		assertEquals(MyPostListActivity.class.getName(), posts.getComponent().getClassName());
		assertEquals("7002", posts.getStringExtra("coterie_id"));
		// 1 is the default, so this fails if "code" is missing rather than passing by default.
		assertEquals(0, posts.getIntExtra("code", 1));
		MyPostListActivity coterie = (MyPostListActivity) Screens.follow(posts);
		Screens.until(() -> Screens.text(coterie).contains("武侯游泳馆水质很好"));

		// The field starts empty, so the kept pick must show from history alone.
		ForumSearchActivity again = Screens.open(ForumSearchActivity.class, new Intent(fixture.context, ForumSearchActivity.class));
		Screens.settle(100);
		assertTrue(Screens.text(again).contains("游泳爱好者"));
		ListView history = again.findViewById(R.id.lv_history);
		// Row 1 sits after the single history entry and is expected to clear the history.
		history.performItemClick(history.getChildAt(1), 1, 1);
		Screens.settle(100);
		assertEquals(0, AppUtils.getSearchHistory(fixture.context).size());
		assertFalse(Screens.text(again).contains("游泳爱好者"));

		// A venue opens the posts of the coterie the server links to it.
		((EditText) again.findViewById(R.id.edt_search)).setText("武侯");
		Screens.settle(100);
		// The venue is the first row of the results for "武侯".
		history.performItemClick(history.getChildAt(0), 0, 0);
		Intent venue = Screens.nextStarted();
		assertEquals("7002", venue.getStringExtra("coterie_id"));
		MyPostListActivity venuePosts = (MyPostListActivity) Screens.follow(venue);
		Screens.until(() -> Screens.text(venuePosts).contains("武侯游泳馆水质很好"));
	}
}
