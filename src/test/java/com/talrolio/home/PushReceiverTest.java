/*
 * Sends ACTION_NOTIFICATION_OPENED broadcasts with a JSON extra and reads the intent the app
 * starts in response. When the app is marked launched, the push goes through the launch screen,
 * which gets the type as its code extra. With the process list emptied, each type's own screen is
 * started directly.
 */
package com.talrolio.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.talrolio.Screens;
import com.talrolio.util.AppUtils;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Opening a push notification: each type opens its screen, through the launch screen when the app runs. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void server() {
		server.StubServer.start();
	}

	private Intent open(String extra) {
		context.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_EXTRA, extra).putExtra(JPushInterface.EXTRA_MSG_ID, "1"));
		// Lets the receiver run before the started intent is read.
		Screens.settle(50);
		return Screens.nextStarted();
	}

	private void appNotRunning() {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// An empty process list makes the app look not running.
		shadowOf(manager).setProcesses(new ArrayList<ActivityManager.RunningAppProcessInfo>());
	}

	@Test
	public void aWebPushOpensThePageThroughTheRunningApp() throws Exception {
		// Marked as launched so the launch screen goes home instead of into the guide.
		AppUtils.markLaunched(context);
		Intent launch = open("{\"type\":\"1\",\"d\":{\"u\":\"http://127.0.0.1/page\",\"t\":\"title\"}}");
		assertEquals("1", launch.getStringExtra("code"));
		// The intent from the push is run through the launch screen, which then opens the web page
		// with the push's url and title.
		StartPathTest.launch(launch);
		Intent web = Screens.nextStarted();
		assertEquals(".activity.WebViewActivity", web.getComponent().getShortClassName());
		assertEquals("http://127.0.0.1/page", web.getStringExtra("url"));
		assertEquals("title", web.getStringExtra("title"));
	}

	@Test
	public void eachTypeOpensItsScreenWhenTheAppIsNotRunning() {
		appNotRunning();
		assertEquals(".activity.BusinessDetailActivity", open("{\"type\":\"2\",\"d\":{\"bid\":\"5\",\"cid\":\"1\"}}").getComponent().getShortClassName());
		assertEquals(".activity.LoginActivity", open("{\"type\":\"3\"}").getComponent().getShortClassName());
		assertEquals(".activity.LoginActivity", open("{\"type\":\"7\"}").getComponent().getShortClassName());
		// A body that is not JSON falls back to WelcomeActivity.
		assertEquals(".activity.WelcomeActivity", open("not json").getComponent().getShortClassName());
	}
}
