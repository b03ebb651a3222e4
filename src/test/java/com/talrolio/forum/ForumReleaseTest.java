package com.talrolio.forum;

import static org.junit.Assert.assertEquals;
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.activity.ForumChoosePhotoActivity;
import com.talrolio.activity.ForumReleaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** Writing a post with a picture picked from the device's photos. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ForumReleaseTest {

	/** The device's photo store: MediaStore rows for the given image files. */
	public static class Photos extends ContentProvider {
		static final ArrayList<String> paths = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String path : paths) {
				cursor.addRow(new Object[] { path });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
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
		Photos.paths.clear();
		File dir = new File(System.getProperty("java.io.tmpdir"), "photos" + System.nanoTime());
		dir.mkdirs();
		for (int i = 0; i < count; i++) {
			File file = new File(dir, "IMG_" + i + ".png");
			FileOutputStream out = new FileOutputStream(file);
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			Photos.paths.add(file.getAbsolutePath());
		}
		Robolectric.setupContentProvider(Photos.class, "media");
	}

	@Test
	public void aPostWithAPickedPictureIsCreatedInItsCoterie() throws Exception {
		ForumFixture fixture = new ForumFixture(true);
		devicePhotos(3);
		ForumReleaseActivity release = Screens.open(ForumReleaseActivity.class,
				new Intent(fixture.context, ForumReleaseActivity.class).putExtra("coterie_id", "7002"));
		((EditText) release.findViewById(R.id.edt_content)).setText("今天游了两千米");
		assertTrue(Screens.text(release).contains("133"));
		((LinearLayout) release.findViewById(R.id.llt1)).getChildAt(0).performClick();

		Intent pick = shadowOf(release).getNextStartedActivityForResult().intent;
		assertEquals(ForumChoosePhotoActivity.class.getName(), pick.getComponent().getClassName());
		ForumChoosePhotoActivity picker = (ForumChoosePhotoActivity) Screens.follow(pick);
		GridView grid = picker.findViewById(R.id.grid_photo);
		Screens.until(() -> grid.getAdapter().getCount() == 4);
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		assertTrue(Screens.text(picker).contains("确定(1/9)"));
		picker.findViewById(R.id.tv_main_title_right).performClick();
		Screens.until(picker::isFinishing);
		Intent picked = shadowOf(picker).getResultIntent();
		assertEquals(1, picked.getStringArrayListExtra("path").size());
		JSONArray images = server.Store.list("forum_images");
		int before = images.length();
		shadowOf(release).receiveResult(pick, shadowOf(picker).getResultCode(), picked);
		Screens.until(() -> images.length() == before + 1);
		Screens.settle(300);
		release.findViewById(R.id.tv_main_title_right).performClick();
		Screens.until(release::isFinishing);
		assertEquals(10002, shadowOf(release).getResultCode());
		JSONArray posts = server.Store.filter("posts", "coterie_id", "7002");
		JSONObject post = posts.getJSONObject(posts.length() - 1);
		assertEquals("今天游了两千米", post.getString("content"));
		assertEquals(fixture.userId(), post.getString("user_id"));
		assertEquals(1, post.getJSONArray("attach_list").length());
	}
}
