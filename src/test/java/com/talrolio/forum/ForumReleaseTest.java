/*
 * Tests the post-writing screen with photos served from a fake device photo store. Photos answers
 * every MediaStore query with the files devicePhotos writes, and it is registered under the
 * "media" authority, so the picker lists them. choose opens the picker from the add tile, taps
 * grid positions, confirms and hands the result back by hand. pick does the same but also waits
 * until forum_images has grown by the number picked and the activity's "uploading" flag is
 * cleared. send taps the title's right button and returns the newest post stored in coterie 7002.
 * The tests cover picking in batches, nine at once, deleting while uploads wait, recreation, a
 * failed upload and a refused post.
 */
package com.talrolio.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.activity.ForumChoosePhotoActivity;
import com.talrolio.activity.ForumReleaseActivity;
import com.talrolio.activity.HomeActivity;
import com.talrolio.activity.MyPostListActivity;
import com.talrolio.activity.PostDetialActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Writing posts with pictures picked from the device's photos; they show in their coterie, the hot list and the post. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ForumReleaseTest {

	/** The device's photo store: MediaStore rows for the given image files. */
	public static class Photos extends ContentProvider {
		/**
		 * The list is static, so devicePhotos and the provider instance Robolectric creates share
		 * it; the picker grid is expected to hold one item more than it has (see choose).
		 */
		static final ArrayList<String> paths = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			// Nothing to set up, since every row comes from paths at query time.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Projection, selection and sort are ignored: every query returns all paths, in the
			// order they were added, in the single DATA column.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String path : paths) {
				cursor.addRow(new Object[] { path });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// The photo store is only read in these tests, so the remaining operations do nothing.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Puts picture files on the device and into its photo store. */
	static void devicePhotos(int count) throws Exception {
		// Cleared first so photos from an earlier fill do not stay in the static list.
		Photos.paths.clear();
		// The nanoTime suffix gives each call its own directory, so files from different calls
		// never share names.
		File dir = new File(System.getProperty("java.io.tmpdir"), "photos" + System.nanoTime());
		dir.mkdirs();
		for (int i = 0; i < count; i++) {
			File file = new File(dir, "IMG_" + i + ".png");
			FileOutputStream out = new FileOutputStream(file);
			// Each photo is a small 40 by 30 PNG; PNG is lossless, so the quality argument has no
			// effect.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			Photos.paths.add(file.getAbsolutePath());
		}
		// "media" is the authority of MediaStore URIs, so the app's image queries reach Photos.
		Robolectric.setupContentProvider(Photos.class, "media");
	}

	/** Opens the picker from the add tile, picks the photos at the given grid positions and waits for their uploads. */
	static void pick(ForumReleaseActivity release, int... positions) throws Exception {
		// The store's array is read live by the polls below, so they see each upload as it is
		// added.
		JSONArray images = server.Store.list("forum_images");
		int before = images.length();
		choose(release, positions);
		// Picking positions 1 and 2 with 5 images stored waits for at least 7, then the flag wait
		// lets any last upload finish, and the exact count rules out extra uploads.
		Screens.until(() -> images.length() >= before + positions.length);
		// "uploading" is a private boolean of the activity, read by reflection.
		Screens.until(() -> !org.robolectric.util.ReflectionHelpers.<Boolean>getField(release, "uploading"));
		assertEquals(before + positions.length, images.length());
	}

	/** Opens the picker from the add tile and hands the photos at the given grid positions back, without waiting for their uploads. */
	static void choose(ForumReleaseActivity release, int... positions) throws Exception {
		((LinearLayout) release.findViewById(R.id.llt1)).getChildAt(0).performClick();
		// The result-request form is used so that the same intent, with its request code, can be
		// passed back to receiveResult.
		Intent pick = shadowOf(release).getNextStartedActivityForResult().intent;
		assertEquals(ForumChoosePhotoActivity.class.getName(), pick.getComponent().getClassName());
		// follow starts the picker from the intent the release screen asked for.
		ForumChoosePhotoActivity picker = (ForumChoosePhotoActivity) Screens.follow(pick);
		GridView grid = picker.findViewById(R.id.grid_photo);
		// The grid holds one item beyond the photos; callers pass positions from 1 up to the photo
		// count.
		Screens.until(() -> grid.getAdapter().getCount() == Photos.paths.size() + 1);
		for (int position : positions) {
			// Passing no positions confirms an empty pick, which one test relies on.
			grid.performItemClick(grid.getChildAt(position), position, position);
		}
		// The title's right button confirms; once the picker finishes, its result code and intent
		// are delivered to the release screen by hand.
		picker.findViewById(R.id.tv_main_title_right).performClick();
		Screens.until(picker::isFinishing);
		shadowOf(release).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Sends the post and gives back the one the server stored. */
	static JSONObject send(ForumReleaseActivity release) throws Exception {
		// The same title button that confirms a pick sends the post here.
		release.findViewById(R.id.tv_main_title_right).performClick();
		Screens.settle(100);
		// A dialog still showing after sending would mean the send did not go through, so the
		// check fails before waiting for the screen to finish.
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Screens.until(release::isFinishing);
		// 10002 is the result code PostListTest hands back to make a coterie's list reload.
		assertEquals(10002, shadowOf(release).getResultCode());
		JSONArray posts = server.Store.filter("posts", "coterie_id", "7002");
		// Posts are appended to the store, so the last one in coterie 7002 is the one just sent.
		return posts.getJSONObject(posts.length() - 1);
	}

	/** The pictures a post's grid shows, laid out. */
	static int pictures(View grid) {
		// A cell counts only if it is VISIBLE and has been laid out with a width, so a GONE or
		// unmeasured cell adds 0.
		int shown = 0;
		for (int i = 0; i < ((ViewGroup) grid).getChildCount(); i++) {
			View cell = ((ViewGroup) grid).getChildAt(i);
			shown += cell.getVisibility() == View.VISIBLE && cell.getWidth() > 0 ? 1 : 0;
		}
		return shown;
	}

	@Test
	public void postsWithPickedPicturesAreCreatedInTheirCoterieAndShow() throws Exception {
		ForumFixture fixture = new ForumFixture(true);
		devicePhotos(4);
		ForumReleaseActivity release = Screens.open(ForumReleaseActivity.class,
				new Intent(fixture.context, ForumReleaseActivity.class).putExtra("coterie_id", "7002"));
		((EditText) release.findViewById(R.id.edt_content)).setText("今天游了两千米");
		assertTrue(Screens.text(release).contains("133"));
		// Two picks of 2 and 1 photos give three uploaded pictures.
		pick(release, 1, 2);
		pick(release, 3);
		((LinearLayout) release.findViewById(R.id.llt1)).getChildAt(1).performClick();
		// Child 0 of llt1 is the add tile, so child 1 is the first picture; confirming the dialog
		// removes it, leaving 2 of the 3.
		ShadowDialog.getLatestDialog().findViewById(R.id.sure_bth).performClick();
		JSONObject post = send(release);
		assertEquals("今天游了两千米", post.getString("content"));
		assertEquals(fixture.userId(), post.getString("user_id"));
		JSONArray attached = post.getJSONArray("attach_list");
		assertEquals(2, attached.length());
		// Distinct attach ids show the two remaining pictures are separate uploads, not one upload
		// attached twice.
		assertNotEquals(attached.getJSONObject(0).getString("attach_id"), attached.getJSONObject(1).getString("attach_id"));

		// A second post from a fresh screen, with four pictures picked in one go.
		ForumReleaseActivity four = Screens.open(ForumReleaseActivity.class,
				new Intent(fixture.context, ForumReleaseActivity.class).putExtra("coterie_id", "7002"));
		pick(four, 1, 2, 3, 4);
		assertEquals(4, send(four).getJSONArray("attach_list").length());

		MyPostListActivity list = Screens.open(MyPostListActivity.class, PostListTest.coterie(fixture, "7002", "游泳爱好者"));
		ListView rows = list.findViewById(R.id.lv_heat);
		// The newest post, the four-picture one, is expected at row 1 and the older two-picture
		// post at row 2.
		Screens.until(() -> Screens.text(list).contains("今天游了两千米") && pictures(rows.getChildAt(1).findViewById(R.id.gl_pic)) == 4);
		assertEquals(2, pictures(rows.getChildAt(2).findViewById(R.id.gl_pic)));
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		PostDetialActivity detail = (PostDetialActivity) Screens.follow(Screens.nextStarted());
		Screens.until(() -> pictures(detail.findViewById(R.id.gl_pic)) == 4);

		// The same two posts must show with the same picture counts in the home screen's hot list.
		HomeActivity home = fixture.home();
		home.findViewById(R.id.rbn_sport).performClick();
		ListView heat = home.findViewById(R.id.lv_heat);
		Screens.until(() -> Screens.text(home).contains("今天游了两千米") && pictures(heat.getChildAt(1).findViewById(R.id.gl_pic)) == 4);
		assertEquals(2, pictures(heat.getChildAt(2).findViewById(R.id.gl_pic)));
	}

	@Test
	public void ninePicturesPickedAtOnceAreAllUploadedAndPosted() throws Exception {
		ForumFixture fixture = new ForumFixture(true);
		devicePhotos(9);
		ForumReleaseActivity release = Screens.open(ForumReleaseActivity.class,
				new Intent(fixture.context, ForumReleaseActivity.class).putExtra("coterie_id", "7002"));
		// Nine photos picked in a single pick must all be uploaded and attached.
		pick(release, 1, 2, 3, 4, 5, 6, 7, 8, 9);
		assertEquals(9, send(release).getJSONArray("attach_list").length());
	}

	@Test
	public void aPictureDeletedWhileLaterOnesWaitToUploadLeavesThemUploadedAndPosted() throws Exception {
		ForumFixture fixture = new ForumFixture(true);
		devicePhotos(3);
		ForumReleaseActivity release = Screens.open(ForumReleaseActivity.class,
				new Intent(fixture.context, ForumReleaseActivity.class).putExtra("coterie_id", "7002"));
		pick(release, 1);
		// Photos 2 and 3 are chosen without waiting, so they may still be waiting to upload when
		// the first picture is deleted below.
		choose(release, 2, 3);
		((LinearLayout) release.findViewById(R.id.llt1)).getChildAt(1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sure_bth).performClick();
		// After the uploads settle, the two later pictures must both be attached, each with its
		// own id.
		Screens.until(() -> !org.robolectric.util.ReflectionHelpers.<Boolean>getField(release, "uploading"));
		JSONArray attached = send(release).getJSONArray("attach_list");
		assertEquals(2, attached.length());
		assertNotEquals(attached.getJSONObject(0).getString("attach_id"), attached.getJSONObject(1).getString("attach_id"));
	}

	@Test
	public void picturesUploadedOrWaitingToUploadWhenTheScreenIsRecreatedAreAllPosted() throws Exception {
		ForumFixture fixture = new ForumFixture(true);
		devicePhotos(3);
		// An ActivityController is used so the screen can be recreated; get() then returns the new
		// instance.
		ActivityController<ForumReleaseActivity> screen = Robolectric.buildActivity(ForumReleaseActivity.class,
				new Intent(fixture.context, ForumReleaseActivity.class).putExtra("coterie_id", "7002")).setup();
		pick(screen.get(), 1);
		choose(screen.get(), 2, 3);
		// Recreated with one picture uploaded and two possibly still waiting; all three must reach
		// the post.
		screen.recreate();
		Screens.until(() -> !org.robolectric.util.ReflectionHelpers.<Boolean>getField(screen.get(), "uploading"));
		assertEquals(3, send(screen.get()).getJSONArray("attach_list").length());
	}

	@Test
	public void aPictureThatFailedToUploadAndOnesPickedAfterAnEmptyPickAreUploaded() throws Exception {
		ForumFixture fixture = new ForumFixture(true);
		devicePhotos(2);
		ForumReleaseActivity release = Screens.open(ForumReleaseActivity.class,
				new Intent(fixture.context, ForumReleaseActivity.class).putExtra("coterie_id", "7002"));
		JSONArray images = server.Store.list("forum_images");
		int before = images.length();
		// Image uploads get "busy" until restore runs, so the first chosen photo fails to upload.
		Runnable restore = Screens.intercept("post_image", req -> "busy");
		choose(release, 1);
		Screens.until(() -> !org.robolectric.util.ReflectionHelpers.<Boolean>getField(release, "uploading"));
		restore.run();
		// An empty pick in between must not stop the failed photo and the next one from uploading:
		// 2 new images in total.
		choose(release);
		choose(release, 2);
		Screens.until(() -> !org.robolectric.util.ReflectionHelpers.<Boolean>getField(release, "uploading"));
		assertEquals(before + 2, images.length());
	}

	@Test
	public void aRefusedPostIsNotReportedAsSent() throws Exception {
		ForumFixture fixture = new ForumFixture(true);
		ForumReleaseActivity release = Screens.open(ForumReleaseActivity.class,
				new Intent(fixture.context, ForumReleaseActivity.class).putExtra("coterie_id", "7002"));
		((EditText) release.findViewById(R.id.edt_content)).setText("明早六点约游泳");
		// Sending is refused while restore is pending; the toast text is the one the app shows for
		// that failure.
		Runnable restore = Screens.refuse("add_post");
		release.findViewById(R.id.tv_main_title_right).performClick();
		Screens.until(() -> "服务器需要休息一下".equals(ShadowToast.getTextOfLatestToast()));
		restore.run();
		// A refused post must leave the screen open with its text, so the retry through send
		// stores the same content.
		assertFalse(release.isFinishing());
		assertEquals("明早六点约游泳", send(release).getString("content"));
	}
}
