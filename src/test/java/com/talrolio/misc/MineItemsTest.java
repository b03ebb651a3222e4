/*
 * Tests feedback, inviting a friend and system messages against the stub server. Each test opens
 * its screen with an explicit intent. Inputs are entered into its fields and its buttons are
 * clicked. The test then checks toasts, whether the screen finishes, and the rows the server
 * stored, looked up through table().
 */
package com.talrolio.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.account.TestLogin;
import com.talrolio.activity.FeedBackActivity;
import com.talrolio.activity.ShareToFriendActivity;
import com.talrolio.activity.SystemMsgActivity;
import com.talrolio.util.AppUtils;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7-9: feedback, inviting a friend by phone, and the user's system messages. */
@RunWith(RobolectricTestRunner.class)
public class MineItemsTest {
	@Before
	public void setUp() {
		server.StubServer.start();
	}

	/**
	 * Opens an activity of the given type with a plain explicit intent.
	 */
	static <T extends android.app.Activity> T open(Class<T> type) {
		return Screens.open(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/**
	 * Server rows of one table whose key equals value.
	 */
	static JSONArray table(String name, String key, String value) throws Exception {
		return server.Store.filter(name, key, value);
	}

	@Test
	public void feedbackReachesTheServerAndClosesButEmptyTextIsRefused() throws Exception {
		FeedBackActivity feedback = open(FeedBackActivity.class);
		EditText text = (EditText) feedback.findViewById(R.id.et_feedback_content);
		// Spaces only count as empty: the screen refuses with a toast and stays open.
		text.setText("   ");
		feedback.findViewById(R.id.tv_main_title_right).performClick();
		assertEquals("请输入反馈内容！", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
		text.setText("希望增加夜场");
		feedback.findViewById(R.id.tv_main_title_right).performClick();
		// The screen finishing marks a completed send; the server then holds exactly one matching
		// row.
		Wait.until(feedback::isFinishing);
		assertEquals(1, table("feedback", "content", "希望增加夜场").length());
	}

	@Test
	public void aValidPhoneIsSentWithTheChosenShareAndAnInvalidOneIsRefused() throws Exception {
		// Logged in so the invite is stored under a user id.
		TestLogin.asNewUser(TestLogin.newPhone(), "secret1");
		// Drops intents started during login, so the later nextStarted returns the SMS intent.
		Wait.forgetStarted();
		ShareToFriendActivity invite = open(ShareToFriendActivity.class);
		EditText phone = (EditText) invite.findViewById(R.id.et_num);
		// Ten digits are refused; the eleven-digit number below is accepted.
		phone.setText("1391234567");
		invite.findViewById(R.id.btn_share).performClick();
		assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast());
		phone.setText("13912345678");
		invite.findViewById(R.id.btn_share).performClick();
		// The share dialog's message button picks SMS.
		ShadowDialog.getLatestDialog().findViewById(R.id.ib_msg).performClick();
		Intent sms = Screens.nextStarted();
		assertEquals("smsto:13912345678", sms.getDataString());
		assertEquals(invite.getString(R.string.share_text2), sms.getStringExtra("sms_body"));
		// The server record is written asynchronously, so this polls; the checked exception is
		// wrapped to fit the lambda.
		Wait.until(() -> {
			try {
				return table("share_phones", "phone", "13912345678").length() == 1;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		assertEquals(AppUtils.getUserId(invite), table("share_phones", "phone", "13912345678").getJSONObject(0).getString("user_id"));
	}

	@Test
	public void systemMessagesAreListedAndMarkedRead() throws Exception {
		TestLogin.asNewUser(TestLogin.newPhone(), "secret1");
		String userId = AppUtils.getUserId(RuntimeEnvironment.getApplication());
		SystemMsgActivity messages = open(SystemMsgActivity.class);
		ListView rows = (ListView) messages.findViewById(R.id.lv_system_msg);
		// A new user has exactly one system message.
		Wait.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		assertTrue(Screens.text(messages), Screens.text(messages).contains("欢迎使用，新用户注册即送优惠券"));
		// Showing the list marks the message read: the user id is added to its read_by array.
		assertTrue(server.Store.find("messages", "id", "1").getJSONArray("read_by").toString().contains(userId));
	}
}
