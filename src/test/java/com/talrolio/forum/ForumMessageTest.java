/*
 * Seeds the stub store with a post owned by the fixture's new user and one unread forum message on
 * it from user 9002, and saves an unread count of 1. It then opens the message list. The test
 * checks that the comment and its sender's name are shown, that the saved unread count drops to 0
 * and that the stored message is marked read.
 */
package com.talrolio.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.activity.ForumMessageListActivity;
import com.talrolio.activity.PostDetialActivity;
import com.talrolio.data.CountResponse;
import com.talrolio.util.AppUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A comment on my post reaches my forum messages, and reading them resets the unread count. */
@RunWith(RobolectricTestRunner.class)
public class ForumMessageTest {

	@Test
	public void aCommentOnMyPostShowsInMessagesAndTheUnreadCountIsReset() throws Exception {
		ForumFixture fixture = new ForumFixture(true);
		// Times are in seconds, like the other add_time values seeded in these tests.
		long now = System.currentTimeMillis() / 1000;
		server.Store.list("posts").put(new JSONObject().put("post_id", "8900").put("coterie_id", "7001").put("user_id", fixture.userId())
				.put("title", "").put("content", "我的帖子").put("add_time", now).put("attach_list", new org.json.JSONArray()));
		// The sender's record comes from the store, and its name is expected on screen as "小李".
		JSONObject other = server.Store.user("9002");
		server.Store.list("forum_messages").put(new JSONObject().put("to_user_id", fixture.userId()).put("from_user_id", other.get("user_id"))
				.put("post_id", "8900").put("com_content", "写得好").put("add_time", now).put("is_read", 0));
		CountResponse count = new CountResponse();
		count.setUnReadForumCount(1);
		AppUtils.saveCountResponse(count, fixture.context);

		ForumMessageListActivity messages = Screens.open(ForumMessageListActivity.class, new Intent(fixture.context, ForumMessageListActivity.class));
		Screens.until(() -> Screens.text(messages).contains("写得好"));
		assertTrue(Screens.text(messages).contains("小李"));
		// The count is polled rather than asserted once, since it changes only after the screen's
		// requests have been handled.
		Screens.until(() -> AppUtils.getCountResponse(fixture.context).getUnReadForumCount() == 0);
		// The fixture's user is new, so the first message addressed to it is the one added above;
		// its is_read has gone from 0 to 1.
		assertEquals(1, server.Store.filter("forum_messages", "to_user_id", fixture.userId()).getJSONObject(0).getInt("is_read"));
	}
}
