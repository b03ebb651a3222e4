/*
 * Walks a logged-in user from InfoActivity into InfoEditActivity and through each editor that the
 * edit screen starts. It then checks what the server's user row holds and what the profile shows.
 * The child helper joins the steps: a click on a row starts a screen, child follows that Intent,
 * lets the test act on it, and feeds the child's result code and Intent back to the parent. Saving
 * uses the edit screen's title-right button, and tests wait for the screen to finish before
 * reading the server row. The last two tests cover a key other than back and a recreated screen.
 */
package com.talrolio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.activity.InfoActivity;
import com.talrolio.activity.InfoEditActivity;
import com.talrolio.util.AppUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.function.Consumer;

/** Job 9: edit nickname, signature, gender, city and avatar from my profile; they reach the server and show on return. */
@RunWith(RobolectricTestRunner.class)
public class InfoEditTest {

	/** Opens the screen the parent just started, lets the test act on it, and hands its result back to the parent. */
	private static void child(Activity parent, Consumer<Activity> act) throws Exception {
		// Must run right after the click that started the screen, because it takes the next
		// started Intent.
		Intent started = Screens.nextStarted();
		Activity child = Screens.follow(started);
		act.accept(child);
		// Robolectric looks up the request code by this Intent, so it has to be the same Intent
		// the parent started.
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static void editText(Activity parent, String text) throws Exception {
		child(parent, editor -> {
			((EditText) editor.findViewById(R.id.et_content)).setText(text);
			// The editor's title-right button confirms the text and sets the result that child
			// hands back.
			editor.findViewById(R.id.tv_main_title_right).performClick();
		});
	}

	@Test
	public void editedProfileReachesServerAndShowsOnReturn() throws Exception {
		TestLogin.asNewUser(TestLogin.newPhone(), "secret1");
		String userId = AppUtils.getUserId(RuntimeEnvironment.getApplication());
		InfoActivity info = Screens.open(InfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class).putExtra("user_id", userId));
		// Waits until the profile has loaded its name before opening the editor.
		Screens.until(() -> ((TextView) info.findViewById(R.id.tv_name)).length() > 0);
		info.findViewById(R.id.tv_main_title_right).performClick();
		Intent editIntent = Screens.nextStarted();
		InfoEditActivity edit = (InfoEditActivity) Screens.follow(editIntent);

		edit.findViewById(R.id.rlt_nickname).performClick();
		editText(edit, "新昵称");
		edit.findViewById(R.id.rlt_signtrue).performClick();
		editText(edit, "天天打球");
		edit.findViewById(R.id.rlt_gender).performClick();
		// Picks the second gender item; the assertions below expect it to be saved as f.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		JSONObject city = server.Store.list("cities").getJSONObject(0);
		edit.findViewById(R.id.rlt_city).performClick();
		// The city picker is not driven. The test sets result code 10011 with the name and id of
		// the first city the server lists.
		child(edit, picker -> picker.setResult(10011, new Intent().putExtra("city_name", city.optString("city_name"))
				.putExtra("city_id", city.optString("city_id"))));

		edit.findViewById(R.id.rlt_avatar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_take).performClick();
		Intent camera = Screens.nextStarted();
		// The camera Intent names the file the picture goes to. The test writes a 40×40 JPEG there
		// itself.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(output.getPath())) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// RESULT_OK carries no data, so the picture exists only in the file written above.
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		// Waits until the upload has set the server's avatar before saving, so the save does not
		// run ahead of it.
		Screens.until(() -> !TestLogin.serverUser(userId).optString("avatar").isEmpty());

		edit.findViewById(R.id.tv_main_title_right).performClick();
		Screens.until(edit::isFinishing);
		JSONObject user = TestLogin.serverUser(userId);
		assertEquals("新昵称", user.getString("nick_name"));
		assertEquals("天天打球", user.getString("signature"));
		assertEquals("f", user.getString("gender"));
		assertEquals(city.optString("city_name"), user.getString("city_name"));
		assertTrue(server.Store.uploads.size() > 0);

		// Hands the edit screen's result to the profile. The profile must then show the new
		// nickname, signature and city.
		shadowOf(info).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		String shown = Screens.text(info);
		assertTrue(shown, shown.contains("新昵称") && shown.contains("天天打球") && shown.contains(city.optString("city_name")));
	}

	@Test
	public void aSeededUserSavesWithTheGenderTheServerHolds() throws Exception {
		// Uses a seeded account with user id 9002 instead of a fresh one.
		TestLogin.login("13800000002", "123456");
		InfoActivity info = Screens.open(InfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class).putExtra("user_id", "9002"));
		Screens.until(() -> ((TextView) info.findViewById(R.id.tv_name)).length() > 0);
		info.findViewById(R.id.tv_main_title_right).performClick();
		InfoEditActivity edit = (InfoEditActivity) Screens.follow(Screens.nextStarted());
		edit.findViewById(R.id.rlt_nickname).performClick();
		editText(edit, "小李子");
		edit.findViewById(R.id.tv_main_title_right).performClick();
		Screens.until(edit::isFinishing);
		assertEquals("小李子", TestLogin.serverUser("9002").getString("nick_name"));
		// Gender was never touched, yet it must still be f after a save that edited only the
		// nickname.
		assertEquals("f", TestLogin.serverUser("9002").getString("gender"));
	}

	/** Opens my profile and then its editor, as the user does; answers the editor's Intent. */
	private static Intent editorIntent() {
		// Returns the editor's Intent without following it. A caller can then either follow it or
		// build the activity under a controller.
		String userId = AppUtils.getUserId(RuntimeEnvironment.getApplication());
		InfoActivity info = Screens.open(InfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), InfoActivity.class).putExtra("user_id", userId));
		Screens.until(() -> ((TextView) info.findViewById(R.id.tv_name)).length() > 0);
		info.findViewById(R.id.tv_main_title_right).performClick();
		return Screens.nextStarted();
	}

	@Test
	public void aKeyOtherThanBackKeepsTheEditorOpenAndTheEditIsSaved() throws Exception {
		TestLogin.asNewUser(TestLogin.newPhone(), "secret1");
		String userId = AppUtils.getUserId(RuntimeEnvironment.getApplication());
		InfoEditActivity edit = (InfoEditActivity) Screens.follow(editorIntent());
		edit.findViewById(R.id.rlt_nickname).performClick();
		editText(edit, "音量键");
		edit.findViewById(R.id.rlt_gender).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Sends volume-down straight to onKeyDown. Any key other than back must leave the editor
		// open.
		edit.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(edit.isFinishing());
		edit.findViewById(R.id.tv_main_title_right).performClick();
		Screens.until(edit::isFinishing);
		assertEquals("音量键", TestLogin.serverUser(userId).getString("nick_name"));
	}

	@Test
	public void aCityChosenBeforeTheScreenIsRecreatedIsStillSaved() throws Exception {
		TestLogin.asNewUser(TestLogin.newPhone(), "secret1");
		String userId = AppUtils.getUserId(RuntimeEnvironment.getApplication());
		// Sets gender on the server row before the editor loads it.
		TestLogin.serverUser(userId).put("gender", "f");
		// Builds the activity through an ActivityController instead of following the Intent,
		// because recreate needs the controller.
		ActivityController<InfoEditActivity> screen = Robolectric.buildActivity(InfoEditActivity.class, editorIntent()).setup();
		JSONObject city = server.Store.list("cities").getJSONObject(1);
		screen.get().findViewById(R.id.rlt_city).performClick();
		child(screen.get(), picker -> picker.setResult(10011, new Intent().putExtra("city_name", city.optString("city_name"))
				.putExtra("city_id", city.optString("city_id"))));
		// Recreation replaces the activity instance. get then returns the new instance, which must
		// still save the city chosen before.
		screen.recreate();
		InfoEditActivity edit = screen.get();
		edit.findViewById(R.id.tv_main_title_right).performClick();
		Screens.until(edit::isFinishing);
		assertEquals(city.optString("city_name"), TestLogin.serverUser(userId).getString("city_name"));
	}
}
