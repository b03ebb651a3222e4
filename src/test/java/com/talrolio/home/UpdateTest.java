/*
 * Robolectric tests of the update flow against the stub server. Before each test the server's
 * stored config advertises version 9.0 with a prompt message. After each test the config goes back
 * to 1.0 and unforced, and FileProvider's static root cache is emptied. Each test triggers a
 * download from the home prompt, the settings item or a direct service intent, and captures the
 * started service intent. download() then runs that service and waits until the app records
 * version 9.0, so the tests can check the file's bytes and the install intent that follows.
 */
package com.talrolio.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.activity.HomeActivity;
import com.talrolio.activity.MoreActivity;
import com.talrolio.api.ApiConstants;
import com.talrolio.service.DownLoadService;
import com.talrolio.service.UpdateService;
import com.talrolio.util.AppUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

/** App update: the prompt when the server names a newer version, and the download of the file it serves. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * A live object inside the stub store, so edits here change what the server serves, and
	 * restore() writes back through the same reference.
	 */
	private JSONObject config;

	@Before
	public void newerVersionOnTheServer() throws Exception {
		server.StubServer.start();
		// The downloaded file is written under external storage (see
		// downLoadServiceFetchesTheDownloadUrl), which needs a mounted state.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		config = server.Store.db.getJSONObject("static_data").getJSONObject("config");
		// 9.0 is the version download() later waits to see recorded; restore() sets it back to 1.0
		// so other test classes see no newer version.
		config.put("android_app_version_v", "9.0");
		config.getJSONObject("update_profile").put("message", "有新版本");
	}

	@After
	public void restore() throws Exception {
		config.put("android_app_version_v", "1.0");
		// aForcedUpdateShowsOnlyTheUpdateButton sets these to "1" and "2.0"; resetting them keeps
		// the next test's prompt unforced.
		config.getJSONObject("update_profile").put("is_forced", "0").put("last_version", "1.0");
	}

	/** FileProvider keeps the roots it read in a static map, and each test here has its own external storage folder. */
	@After
	public void forgetFileProviderRoots() throws Exception {
		// Reflection on the private static cache: without clearing it, a later test would resolve
		// content URIs against the previous test's storage folder.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	/** Runs a started download service until its file has come in. */
	private File download(Intent started) throws Exception {
		// The intent's component decides which of the two service classes is built; startCommand
		// gets flags 0 and start id 1.
		if (started.getComponent().getClassName().equals(UpdateService.class.getName())) {
			Robolectric.buildService(UpdateService.class, started).create().startCommand(0, 1);
		} else {
			Robolectric.buildService(DownLoadService.class, started).create().startCommand(0, 1);
		}
		// The service writes in the background, so this polls until the stored download version
		// matches the 9.0 set in the config.
		Screens.until(() -> "9.0".equals(AppUtils.getDownloadVersion(context)));
		return new File(AppUtils.getDownloadFilePath(context));
	}

	@Test
	public void thePromptDownloadsTheServersFileAndSettingsOffersToInstallIt() throws Exception {
		// The server's 9.0 is newer than the app, so the first launch shows the update prompt.
		HomeActivity home = StartPathTest.firstLaunch(0);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals("有新版本", ((TextView) prompt.findViewById(R.id.tv_update)).getText().toString());
		// In an unforced prompt sure_bth2 stays hidden; the forced test expects the opposite.
		assertEquals(View.GONE, prompt.findViewById(R.id.sure_bth2).getVisibility());
		prompt.findViewById(R.id.sure_bth).performClick();
		Intent started = shadowOf(home).getNextStartedService();
		assertEquals("9.0", started.getStringExtra("ver"));
		File apk = download(started);
		// The stub serves "talrolio apk 9.0" as the file body.
		assertEquals("talrolio apk 9.0", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
		Intent install = Screens.nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());

		// With the file already on disk, the settings update item offers to install it rather than
		// download again.
		MoreActivity more = Screens.open(MoreActivity.class, new Intent());
		more.findViewById(R.id.item_update).performClick();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本已经下载好了，是否安装？", shadowOf(offer).getMessage().toString());
	}

	@Test
	public void settingsUpdateOffersTheSameDownloadByHand() throws Exception {
		StartPathTest.firstLaunch(0);
		ShadowDialog.getLatestDialog().dismiss();
		// The prompt waits three days: the next launch shows none.
		StartPathTest.launch(new Intent().putExtra("code", "").putExtra("value", ""));
		Screens.settle(1500);
		// Counts every dialog shown in this test that has an update text view: only the first
		// launch's, so the relaunch added none.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.tv_update) != null).count());
		MoreActivity more = Screens.open(MoreActivity.class, new Intent());
		assertEquals(View.VISIBLE, more.findViewById(R.id.item_update).getVisibility());
		more.findViewById(R.id.item_update).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sure_bth).performClick();
		Intent started = shadowOf(more).getNextStartedService();
		// The settings path starts UpdateService with the same version as the prompt.
		assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
		assertEquals("9.0", started.getStringExtra("ver"));
	}

	@Test
	public void aForcedUpdateShowsOnlyTheUpdateButton() throws Exception {
		// Makes the update forced, with a last_version of 2.0.
		config.getJSONObject("update_profile").put("is_forced", "1").put("last_version", "2.0");
		StartPathTest.firstLaunch(0);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, prompt.findViewById(R.id.sure_bth2).getVisibility());
		assertEquals(View.GONE, prompt.findViewById(R.id.btn_lyout).getVisibility());
	}

	@Test
	public void downLoadServiceFetchesTheDownloadUrl() throws Exception {
		// Starts DownLoadService directly with a file name and version, skipping the prompt.
		Intent intent = new Intent(context, DownLoadService.class).putExtra("fileName", "app.apk").putExtra("ver", "9.0");
		download(intent);
		File apk = new File(Environment.getExternalStorageDirectory(), "talrolio/app.apk");
		assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").startsWith("talrolio apk"));
	}

	@Test
	public void theDownloadedFileIsHandedToTheInstallerThroughTheFileProvider() throws Exception {
		download(new Intent(context, DownLoadService.class).putExtra("fileName", "app.apk").putExtra("ver", "9.0"));
		Intent install = Screens.nextStarted();
		// The file is handed over as a content URI with read permission granted, rather than as a
		// file path.
		assertEquals("content", install.getData().getScheme());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// 12 bytes is the UTF-8 length of "talrolio apk": 8 + 1 + 3 ASCII characters.
		byte[] served = new byte[12];
		context.getContentResolver().openInputStream(install.getData()).read(served);
		assertEquals("talrolio apk", new String(served, "UTF-8"));
	}
}
