/*
 * Opens post 8001 as a logged-in user and waits for its text and an existing comment, then posts a
 * comment. The test checks that the input field is emptied, that the comment is shown and that the
 * store holds it under the fixture's user. It then taps the picture, which opens the album with
 * one photo, and the author's name, which opens user 9001's profile.
 */
package com.talrolio.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.activity.AlbumViewActivity;
import com.talrolio.activity.PostDetialActivity;
import com.talrolio.activity.UserInfoActivity;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Reading a post and commenting on it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h4000dp")
public class PostDetailTest {

	@Test
	public void thePostShowsAndACommentIsAddedOnTheServer() throws Exception {
		ForumFixture fixture = new ForumFixture(true);
		PostDetialActivity post = Screens.open(PostDetialActivity.class,
				new Intent(fixture.context, PostDetialActivity.class).putExtra("post_id", "8001"));
		// Both the post body and an existing comment must be shown before the page counts as
		// loaded.
		Screens.until(() -> Screens.text(post).contains("周六下午锦江羽毛球馆") && Screens.text(post).contains("我来！"));
		assertTrue(Screens.text(post).contains("成都羽毛球圈"));
		((EditText) post.findViewById(R.id.et_content)).setText("算我一个");
		post.findViewById(R.id.btn_sumit).performClick();
		// The field is emptied only after the comment request is handled, so it is polled.
		Screens.until(() -> ((EditText) post.findViewById(R.id.et_content)).getText().length() == 0);
		Screens.until(() -> Screens.text(post).contains("算我一个"));
		// Comments are appended, so the last one for post 8001 is the one just sent.
		JSONArray stored = server.Store.filter("comments", "post_id", "8001");
		assertEquals("算我一个", stored.getJSONObject(stored.length() - 1).getString("content"));
		assertEquals(fixture.userId(), stored.getJSONObject(stored.length() - 1).getString("user_id"));

		post.findViewById(R.id.iv_pic).performClick();
		Intent album = Screens.nextStarted();
		assertEquals(AlbumViewActivity.class.getName(), album.getComponent().getClassName());
		// The album gets the post's picture list, which holds one photo for post 8001.
		assertEquals(1, album.getStringArrayListExtra("photo_list").size());
		post.findViewById(R.id.tv_name).performClick();
		Intent author = Screens.nextStarted();
		assertEquals(UserInfoActivity.class.getName(), author.getComponent().getClassName());
		assertEquals("9001", author.getStringExtra("user_id"));
	}
}
