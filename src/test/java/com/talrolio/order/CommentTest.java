/*
 * Robolectric tests for reviewing a paid order. setUp starts the stub server and builds an
 * OrderFixture that places an order and pays it from the wallet, so each test starts from a paid
 * order. Both tests open AddCommentActivity with the order's business_id, order_id and index 0.
 * The first test passes the length check, uploads a camera photo and then submits; the second
 * makes the server refuse the first submit and checks that the screen stays open for a retry.
 * Results are read from the Store's venue_comments rows and from the screen's result code.
 */
package com.talrolio.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.RatingBar;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.activity.AddCommentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import server.Store;

/** Job 9: review a paid order with a rating and a photo; it shows in the venue's reviews. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {
	OrderFixture fixture;

	@Before
	public void setUp() throws Exception {
		server.StubServer.start();
		fixture = new OrderFixture();
		// placeOrder must run before payByWallet, because payment reads the order through the
		// orderId that placeOrder sets.
		fixture.placeOrder("0");
		fixture.payByWallet();
	}

	@Test
	public void reviewWithPhotoIsSavedForTheVenue() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddCommentActivity.class)
				.putExtra("business_id", fixture.order().getString("business_id")).putExtra("order_id", fixture.orderId).putExtra("index", 0);
		final AddCommentActivity comment = Screens.open(AddCommentActivity.class, intent);
		((EditText) comment.findViewById(R.id.et_content)).setText("场地不错");
		comment.findViewById(R.id.btn_submit).performClick();
		// The first submit uses text shorter than the minimum the toast asks for, so it is
		// rejected and the screen stays open.
		assertEquals("请输入不少于15个字的评价", ShadowToast.getTextOfLatestToast());

		comment.findViewById(R.id.btn_add_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_take).performClick();
		// The take-photo button starts the camera for a result; the intent's EXTRA_OUTPUT URI
		// names the file the screen reads back.
		Intent camera = shadowOf(comment).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		photo.getParentFile().mkdirs();
		// Nothing answers the camera intent here, so the test writes a 40x30 JPEG to that path
		// itself before delivering RESULT_OK.
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// Registers media info for the default notification sound URI, with a duration of 100 ms
		// and no preparation delay, so a MediaPlayer on that source has known info.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(comment, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
				new ShadowMediaPlayer.MediaInfo(100, 0));
		shadowOf(comment).receiveResult(camera, Activity.RESULT_OK, null);
		// Waits first for the upload to reach the user's gallery on the server, then for the
		// loading overlay to hide, before the real review is typed.
		Screens.until(() -> fixture.photos() == 1);
		Screens.until(() -> comment.findViewById(R.id.rl_loading).getVisibility() == android.view.View.GONE);

		String text = "场地干净灯光明亮，教练也很专业，下次还来";
		((EditText) comment.findViewById(R.id.et_content)).setText(text);
		((RatingBar) comment.findViewById(R.id.app_ratingbar)).setRating(4);
		comment.findViewById(R.id.btn_submit).performClick();
		Screens.until(comment::isFinishing);
		// 10011 is the result code the screen sets after a successful submit; the second test
		// expects the same code after its retry.
		assertEquals(10011, shadowOf(comment).getResultCode());
		JSONArray reviews = Store.filter("venue_comments", "business_id", fixture.order().getString("business_id"));
		// The last matching row for the venue is taken as the review just written.
		JSONObject review = reviews.getJSONObject(reviews.length() - 1);
		assertEquals(text, review.getString("content"));
		assertEquals(4, review.getDouble("comment_rank"), 0.01);
		assertEquals(1, review.getJSONArray("image_list").length());
		// The next launched screen is followed, and its text must contain the points message.
		assertTrue(Screens.text(Screens.follow(Screens.nextStarted())).contains("获得10个积分"));
	}

	@Test
	public void aRefusedReviewIsNotReportedAsSent() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddCommentActivity.class)
				.putExtra("business_id", fixture.order().getString("business_id")).putExtra("order_id", fixture.orderId).putExtra("index", 0);
		AddCommentActivity comment = Screens.open(AddCommentActivity.class, intent);
		((EditText) comment.findViewById(R.id.et_content)).setText("场地干净灯光明亮，教练也很专业，下次还来");
		((RatingBar) comment.findViewById(R.id.app_ratingbar)).setRating(4);
		// refuse returns a Runnable that undoes it; the Runnable runs only after the error dialog
		// shows, so the second submit below reaches the server normally.
		Runnable restore = Screens.refuse("comment");
		comment.findViewById(R.id.btn_submit).performClick();
		Screens.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		restore.run();
		assertFalse(comment.isFinishing());
		// A refused submit neither finishes the screen nor launches any screen.
		assertNull(Screens.nextStarted());
		comment.findViewById(R.id.btn_submit).performClick();
		Screens.until(comment::isFinishing);
		assertEquals(10011, shadowOf(comment).getResultCode());
	}
}
