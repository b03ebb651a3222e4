/*
 * Drives UploadLayout and TalroLioViewPager directly inside a bare Robolectric Activity, with no
 * app screen around them. The upload tests pass file paths to the grid through
 * setSelectImageResult. They poll with Screens.until until the grid's state changes, then compare
 * the ids the grid reports, or the count of coach_images rows in server.Store. The pager test
 * feeds hand-built touch events through swipe and records each direction the listener reports, in
 * order.
 */
package com.talrolio.forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.widget.TalroLioViewPager;
import com.talrolio.widget.UploadLayout;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The photo upload grid (a failed upload is retried from its tile) and the swipe direction of the picture pager. */
@RunWith(RobolectricTestRunner.class)
public class UploadWidgetsTest {

	@Test
	public void aFailedUploadIsRetriedFromItsTileAndReportsTheServerId() throws Exception {
		// Only the construction matters here; the instance is not kept.
		new ForumFixture(true);
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		UploadLayout grid = new UploadLayout(screen);
		screen.setContentView(grid);
		File photo = new File(screen.getCacheDir(), "comment_photo.png");
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(photo.getPath());
		// The path names a file not yet written, so the tile's first upload has nothing to send
		// and ends in the failure text waited for below.
		grid.setSelectImageResult(paths);
		// The test takes the row's second child as the tile of the one picked photo.
		ViewGroup tile = (ViewGroup) ((LinearLayout) grid.findViewById(R.id.ll1_comman_comment)).getChildAt(1);
		TextView reload = tile.findViewById(R.id.tv_reload);
		Screens.until(() -> "加载失败".contentEquals(reload.getText()));

		// Writing a real 20x20 PNG only now lets the retry succeed where the first attempt failed.
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		reload.performClick();
		// The reload label hides once the retried upload has gone through.
		Screens.until(() -> reload.getVisibility() == View.GONE);
		JSONArray images = server.Store.list("coach_images");
		// With one photo, getSuccessImageIds must equal the id of the newest coach_images row, the
		// one the retry created.
		assertEquals(images.getJSONObject(images.length() - 1).getString("image_id"), grid.getSuccessImageIds());
	}

	@Test
	public void photosPickedWhileOneUploadsAreEachUploadedOnce() throws Exception {
		new ForumFixture(true);
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		UploadLayout grid = new UploadLayout(screen);
		screen.setContentView(grid);
		// Counting from the rows already present keeps the check independent of what earlier
		// fixtures stored.
		int before = server.Store.list("coach_images").length();
		for (String name : new String[] { "first_photo.png", "second_photo.png" }) {
			File photo = new File(screen.getCacheDir(), name);
			FileOutputStream out = new FileOutputStream(photo);
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			ArrayList<String> paths = new ArrayList<String>();
			paths.add(photo.getPath());
			// The second pick arrives while the first upload may still be running, which is the
			// case under test.
			grid.setSelectImageResult(paths);
		}
		// needReleaseWarn turning false is taken as all pending uploads being done.
		Screens.until(() -> !grid.needReleaseWarn());
		// The extra second lets any duplicate upload land before counting, so a double send would
		// show as before + 3 instead of before + 2.
		Screens.settle(1000);
		assertEquals(before + 2, server.Store.list("coach_images").length());
	}

	@Test
	public void swipesReportTheirDirection() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		TalroLioViewPager pager = new TalroLioViewPager(screen);
		screen.setContentView(pager);
		List<Boolean> directions = new ArrayList<Boolean>();
		// directions::add records each reported Boolean in call order.
		pager.setOnScrollDirectionListener(directions::add);
		swipe(pager, 300, 100);
		swipe(pager, 100, 300);
		// The swipe from x 300 to x 100 must report false, and the one from 100 to 300 must report
		// true.
		assertEquals(false, directions.get(0));
		assertEquals(true, directions.get(1));
	}

	/**
	 * Sends only a DOWN and an UP, 50 ms apart at y 50, with no MOVE between them, straight to
	 * onTouchEvent rather than through dispatch.
	 */
	static void swipe(View view, float from, float to) {
		long now = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 50, 0));
		view.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, to, 50, 0));
	}
}
