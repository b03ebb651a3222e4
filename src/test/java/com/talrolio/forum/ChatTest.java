/*
 * Tests the chat screens through the RongIM entry points, the shared-place map and its car
 * navigation intent, and the chat photo viewer's save, each on a fresh ForumFixture. Screens are
 * started either by RongIM calls, read back as started intents and created with Screens.follow, or
 * opened directly with the extras they read. Each test checks either the intent that leaves the
 * screen or the toast it shows.
 */
package com.talrolio.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.rongcloud.ConversationActivity;
import com.talrolio.rongcloud.ConversationListActivity;
import com.talrolio.rongcloud.PhotoActivity;
import com.talrolio.rongcloud.RongMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

/** Chat through the IM stand-in: the conversation screens, a shared place with navigation, a photo. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@Test
	public void aConversationAndTheListOpenThroughTheChatKit() throws Exception {
		ForumFixture fixture = new ForumFixture(false);
		// Starting a private chat through RongIM should start the app's ConversationActivity,
		// which Screens.follow then creates.
		RongIM.getInstance().startConversation(fixture.context, Conversation.ConversationType.PRIVATE, "9101", "王教练");
		ConversationActivity chat = (ConversationActivity) Screens.follow(Screens.nextStarted());
		assertTrue(Screens.text(chat).contains("王教练"));
		// The left title button must finish the conversation screen.
		chat.findViewById(R.id.tv_main_title_left).performClick();
		assertTrue(chat.isFinishing());
		RongIM.getInstance().startConversationList(fixture.context);
		Intent list = Screens.nextStarted();
		assertEquals(ConversationListActivity.class.getName(), list.getComponent().getClassName());
		// Creating the list activity from its intent checks that it opens without error.
		Screens.follow(list);
	}

	@Test
	public void aSharedPlaceShowsAndCarNavigationStartsFromTheDeviceFix() throws Exception {
		ForumFixture fixture = new ForumFixture(false);
		RongMapActivity map = Screens.open(RongMapActivity.class, new Intent(fixture.context, RongMapActivity.class)
				.putExtra("lat", 30.657).putExtra("lon", 104.081).putExtra("name", "锦江羽毛球馆"));
		// Waits 2.5 s so the map and the place's name have loaded.
		Screens.settle(2500);
		assertTrue(Screens.text(map).contains("锦江羽毛球馆"));
		map.findViewById(R.id.btn_navi_car).performClick();
		// Navigation starts only after the device position is known, so the test waits for the
		// intent before taking it.
		Screens.until(() -> shadowOf(map).peekNextStartedActivity() != null);
		Intent navigation = shadowOf(map).getNextStartedActivity();
		Uri uri = navigation.getData();
		assertEquals("car", uri.getQueryParameter("mode"));
		// Points are written longitude first: the shared place goes to "to" with its name, and the
		// device position goes to "from".
		assertEquals("104.081,30.657,锦江羽毛球馆", uri.getQueryParameter("to"));
		assertEquals("104.0648,30.6586", uri.getQueryParameter("from"));
	}

	@Test
	public void aChatPhotoShowsAndIsSaved() throws Exception {
		ForumFixture fixture = new ForumFixture(false);
		File file = new File(fixture.context.getCacheDir(), "chat_photo");
		FileOutputStream out = new FileOutputStream(file);
		// A real 20x20 PNG gives the viewer a decodable image to save.
		Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		PhotoActivity photo = Screens.open(PhotoActivity.class, new Intent(fixture.context, PhotoActivity.class)
				.putExtra("photo", Uri.fromFile(file)));
		photo.findViewById(R.id.tv_main_title_right).performClick();
		assertEquals("图片保存成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aChatPhotoWhoseFileIsGoneIsNotReportedSaved() throws Exception {
		ForumFixture fixture = new ForumFixture(false);
		File file = new File(fixture.context.getCacheDir(), "chat_photo_gone");
		// The file starts empty and is deleted after the screen opens, so the save finds nothing
		// and must report failure.
		new FileOutputStream(file).close();
		PhotoActivity photo = Screens.open(PhotoActivity.class, new Intent(fixture.context, PhotoActivity.class)
				.putExtra("photo", Uri.fromFile(file)));
		file.delete();
		photo.findViewById(R.id.tv_main_title_right).performClick();
		assertEquals("图片保存失败", ShadowToast.getTextOfLatestToast());
	}
}
