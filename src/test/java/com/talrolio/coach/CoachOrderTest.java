/*
 * Robolectric tests that drive the coach order screens against server.StubServer and the rows held
 * in server.Store: paying, the order list and its paging, cancelling, confirming and rating,
 * complaining, and applying as a coach. Each test gets a fresh CoachFixture, which logs in a new
 * user and stores the start-up data. The tests then open screens with Screens.open, click views by
 * id, wait on conditions with Screens.until, and finally check Store rows or the next started
 * intent. The helpers deliver, typePassword, detail, pay and scrollToEnd hold the steps that
 * several tests repeat.
 */
package com.talrolio.coach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.activity.CoachBookingPayActivity;
import com.talrolio.activity.CoachCommentActivity;
import com.talrolio.activity.CoachComplaintActivity;
import com.talrolio.activity.CoachOrderDetialActivity;
import com.talrolio.activity.CoachOrderListActivity;
import com.talrolio.activity.CommonPayResultActivity;
import com.talrolio.activity.ForumChoosePhotoActivity;
import com.talrolio.activity.JoinTogeterActivity;
import com.talrolio.activity.JoinTogeterSuccessActivity;
import com.talrolio.rongcloud.SessionListActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import server.Store;

/** Paying, the order list and detail, rating, complaining, applying as a coach. */
@RunWith(RobolectricTestRunner.class)
public class CoachOrderTest {
	/**
	 * Rebuilt before every test, so each test has its own user and phone.
	 */
	CoachFixture fixture;

	@Before
	public void setUp() throws Exception {
		// The server must be running before the fixture is built, because the fixture's
		// constructor logs in and fetches static data through it.
		server.StubServer.start();
		fixture = new CoachFixture();
	}

	/** Hands a screen the result of a screen it started for a result (here the photo picker's picked paths). */
	static void deliver(Activity activity, int requestCode, int resultCode, Intent data) throws Exception {
		// onActivityResult is protected, so it is reached by reflection; invoke still dispatches
		// to the subclass override of the given activity.
		java.lang.reflect.Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
		method.setAccessible(true);
		method.invoke(activity, requestCode, resultCode, data);
	}

	static void typePassword(String password) {
		// Each call takes whatever dialog is newest at that moment, and fills the first EditText
		// found breadth-first; a dialog without one gives a NullPointerException.
		Dialog dialog = ShadowDialog.getLatestDialog();
		CoachTest.find(dialog.getWindow().getDecorView(), EditText.class).setText(password);
	}

	/**
	 * Returns only once tv_status shows the given text, e.g. "待开始" for a paid order whose start is
	 * still ahead, so callers act on a loaded screen.
	 */
	CoachOrderDetialActivity detail(JSONObject order, final String status) {
		final CoachOrderDetialActivity detail = Screens.open(CoachOrderDetialActivity.class,
				new Intent(fixture.context, CoachOrderDetialActivity.class).putExtra("order_id", order.optString("order_id")));
		Screens.until(() -> status.contentEquals(((TextView) detail.findViewById(R.id.tv_status)).getText()));
		return detail;
	}

	@Test
	public void payFromTheBalanceAfterSettingThePayPassword() throws Exception {
		final JSONObject order = fixture.placeOrder();
		// With 500 in the wallet and the order shown as 300, the balance after paying should be
		// 500 − 300 = 200.
		Store.addMoney(fixture.user, 500, "测试充值");
		final CoachBookingPayActivity pay = Screens.open(CoachBookingPayActivity.class,
				new Intent(fixture.context, CoachBookingPayActivity.class).putExtra("order_id", order.getString("order_id")));
		// Waiting for the price shows that the order has loaded before the pay button is used.
		Screens.until(() -> "300".contentEquals(((TextView) pay.findViewById(R.id.tv_pay)).getText()));
		// Ticks the balance option; without it the pay button takes another channel, as in the
		// next test.
		pay.findViewById(R.id.iv_checkbox_common_pay).performClick();
		pay.findViewById(R.id.btn_pay).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sure_bth).performClick();
		// The password is entered twice, into whichever dialog is latest each time.
		typePassword("123456");
		typePassword("123456");
		Screens.until(() -> pay.findViewById(R.id.sc_v_suce).getVisibility() == View.VISIBLE);
		assertEquals("1", Store.find("orders", "order_id", order.getString("order_id")).getString("is_pay"));
		assertEquals(200, Store.find("users", "phone", fixture.phone).getDouble("user_money"), 0.001);
		// The result screen is opened directly with pay_type "alipay_client", and must still load
		// the order's coach name from the server.
		final Activity result = Screens.open(CommonPayResultActivity.class, new Intent(fixture.context, CommonPayResultActivity.class)
				.putExtra("order_id", order.getString("order_id")).putExtra("pay_type", "alipay_client"));
		Screens.until(() -> "王教练".contentEquals(((TextView) result.findViewById(R.id.tv_pay_result_order_name)).getText()));
	}

	@Test
	public void otherChannelsLeaveTheOrderUnpaid() throws Exception {
		final JSONObject order = fixture.placeOrder();
		final CoachBookingPayActivity pay = Screens.open(CoachBookingPayActivity.class,
				new Intent(fixture.context, CoachBookingPayActivity.class).putExtra("order_id", order.getString("order_id")));
		Screens.until(() -> "300".contentEquals(((TextView) pay.findViewById(R.id.tv_pay)).getText()));
		pay.findViewById(R.id.btn_pay).performClick();
		// With the balance option left off, the test allows 1.5 s of settling and then expects the
		// order still unpaid.
		Screens.settle(1500);
		assertEquals("0", Store.find("orders", "order_id", order.getString("order_id")).getString("is_pay"));
		assertTrue(pay.findViewById(R.id.sc_v_suce).getVisibility() != View.VISIBLE);
	}

	CoachBookingPayActivity pay(JSONObject order) throws Exception {
		final CoachBookingPayActivity pay = Screens.open(CoachBookingPayActivity.class,
				new Intent(fixture.context, CoachBookingPayActivity.class).putExtra("order_id", order.getString("order_id")));
		Screens.until(() -> "300".contentEquals(((TextView) pay.findViewById(R.id.tv_pay)).getText()));
		return pay;
	}

	@Test
	public void aWeChatResultWithoutDataLeavesThePayScreenUnpaid() throws Exception {
		CoachBookingPayActivity pay = pay(fixture.placeOrder());
		// A "WXPay" broadcast carrying no extras must not be read as a successful payment.
		pay.sendBroadcast(new Intent("WXPay"));
		Screens.settle(500);
		assertTrue(pay.findViewById(R.id.sc_v_suce).getVisibility() != View.VISIBLE);
	}

	@Test
	public void comingBackUnpaidFromTheWebPayPageOrAVolumeKeyKeepsThePayScreen() throws Exception {
		JSONObject order = fixture.placeOrder();
		CoachBookingPayActivity pay = pay(order);
		// Rows are scanned breadth-first; the clickable item is the parent of the label whose text
		// matches the web Alipay option.
		for (View row : CoachTest.all(pay.findViewById(R.id.llt_pay_way))) {
			if (row instanceof TextView && "支付宝网页支付".contentEquals(((TextView) row).getText())) ((View) row.getParent()).performClick();
		}
		pay.findViewById(R.id.btn_pay).performClick();
		Intent toWeb = Screens.awaitStarted();
		Activity web = Screens.follow(toWeb);
		// Tapping the title's left view leaves the web page without paying; its result is then
		// handed back to the pay screen as the system would.
		web.findViewById(R.id.tv_main_title_left).performClick();
		org.robolectric.Shadows.shadowOf(pay).receiveResult(toWeb, org.robolectric.Shadows.shadowOf(web).getResultCode(),
				org.robolectric.Shadows.shadowOf(web).getResultIntent());
		Screens.settle(500);
		// A volume key must not close the pay screen, unlike the back key.
		pay.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(pay.isFinishing());
		assertEquals("0", Store.find("orders", "order_id", order.getString("order_id")).getString("is_pay"));
	}

	@Test
	public void myOrdersListsThemAndARowOpensItsDetail() throws Exception {
		// One unpaid and one paid order give two data rows once header and footer rows are
		// subtracted; position 1 is expected to open the paid one.
		fixture.placeOrder();
		JSONObject paid = fixture.paidOrder();
		final Activity list = Screens.open(CoachOrderListActivity.class, new Intent(fixture.context, CoachOrderListActivity.class));
		final ListView rows = list.findViewById(R.id.lv_order);
		Screens.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 2);
		rows.performItemClick(null, 1, 1);
		Intent started = Screens.nextStarted();
		assertEquals(CoachOrderDetialActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(paid.getString("order_id"), started.getStringExtra("order_id"));
	}

	@Test
	public void tappingTheLoadingRowUnderAFullPageOpensNoOrder() throws Exception {
		// Ten orders fill a page, so position 11 lands on the loading row below them, and that tap
		// must start no screen.
		for (int i = 0; i < 10; i++) fixture.placeOrder();
		final Activity list = Screens.open(CoachOrderListActivity.class, new Intent(fixture.context, CoachOrderListActivity.class));
		final ListView rows = list.findViewById(R.id.lv_order);
		Screens.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 10);
		rows.performItemClick(null, 11, 11);
		assertEquals(null, org.robolectric.Shadows.shadowOf(list).peekNextStartedActivity());
	}

	@Test
	public void pagingAsksForAFailedPageAgainKeepingTheRowsAndStopsAtAnEmptyPage() throws Exception {
		for (int i = 0; i < 10; i++) {
			// Ten rows are inserted straight into Store with order_status 2, so only the first
			// page has data and page 2 is empty.
			Store.list("orders").put(new JSONObject().put("order_id", Store.nextId()).put("order_type", "6").put("order_status", 2).put("user_id", fixture.user.get("user_id"))
					.put("coach_id", "3001").put("total_amount", 300));
		}
		// Both screens use lv_order and the same list action, so the same paging rules are checked
		// on each.
		for (Class<? extends Activity> screen : java.util.Arrays.asList(CoachOrderListActivity.class, SessionListActivity.class)) {
			final ArrayList<String> pages = new ArrayList<String>();
			final int[] failures = { 0 };
			// Every request's page is recorded first, since add returns true; the request is then
			// answered "busy" while failures[0] is above zero, and failures[0] is decremented
			// either way. The first load sees 0, so it passes and the counter drops to -1.
			Runnable restore = Screens.intercept("get_coach_order_list", r -> pages.add(r.get("page")) && failures[0]-- > 0 ? "busy" : null);
			final Activity list = Screens.open(screen, new Intent(fixture.context, screen));
			final ListView rows = list.findViewById(R.id.lv_order);
			Screens.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() == 10);
			// One failure is armed: the next request (page 2) fails, and the one after it gets the
			// real, empty page 2.
			failures[0] = 1;
			scrollToEnd(list, rows);
			Screens.until(() -> pages.size() == 2);
			Screens.settle(300);
			// A failed page must not hide the rows already shown.
			assertEquals(View.VISIBLE, rows.getVisibility());
			scrollToEnd(list, rows);
			Screens.until(() -> pages.size() == 3);
			Screens.settle(300);
			// After the empty page, a further scroll to the end must send nothing, which leaves
			// pages at ["1", "2", "2"].
			scrollToEnd(list, rows);
			assertEquals(screen.getSimpleName(), java.util.Arrays.asList("1", "2", "2"), pages);
			// Restoring per screen gives the second screen an unpatched action and an empty pages
			// list.
			restore.run();
		}
	}

	private static void scrollToEnd(Activity list, ListView rows) {
		((android.widget.AbsListView.OnScrollListener) list).onScroll(rows, 0, rows.getCount(), rows.getCount());
		Screens.settle(300);
	}

	@Test
	public void aPaidOrderIsCancelledWithAReasonAndRefunded() throws Exception {
		JSONObject order = fixture.paidOrder();
		CoachOrderDetialActivity detail = detail(order, "待开始");
		// The cause list is read from the private causeAdapter field, so the test waits for it
		// before opening the dialog.
		Screens.until(() -> org.robolectric.util.ReflectionHelpers.getField(detail, "causeAdapter") != null);
		detail.findViewById(R.id.btn_submit).performClick();
		Dialog causes = ShadowDialog.getLatestDialog();
		ListView list = causes.findViewById(R.id.lv_cause);
		// Picking position 1 is expected to send reason_id "2".
		list.performItemClick(null, 1, 1);
		causes.findViewById(R.id.sure_bth).performClick();
		Screens.until(() -> "已取消".contentEquals(((TextView) detail.findViewById(R.id.tv_status)).getText()));
		assertEquals("2", order.getString("reason_id"));
		// paidOrder adds 1000 and pays the order, so a full refund brings the balance back to
		// 1000.
		assertEquals(1000, Store.find("users", "phone", fixture.phone).getDouble("user_money"), 0.001);
	}

	@Test
	public void confirmingTheServiceLeadsToARatingThatShowsOnTheCoach() throws Exception {
		final JSONObject order = fixture.paidOrder();
		// The test edits the row returned by Store.find, moving the start two hours back and the
		// end one minute back, and then expects the screen to show "待确认".
		order.put("start_time", System.currentTimeMillis() / 1000 - 7200).put("end_time", System.currentTimeMillis() / 1000 - 60);
		CoachOrderDetialActivity detail = detail(order, "待确认");
		detail.findViewById(R.id.btn_submit).performClick();
		// button1 is the positive button of an AlertDialog.
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		Screens.until(() -> "done".equals(order.optString("coach_status")));
		Screens.until(() -> org.robolectric.Shadows.shadowOf(detail).peekNextStartedActivity() != null);
		Intent toComment = Screens.nextStarted();
		assertEquals(CoachCommentActivity.class.getName(), toComment.getComponent().getClassName());
		assertEquals("done", order.getString("coach_status"));
		final CoachCommentActivity comment = (CoachCommentActivity) Screens.follow(toComment);
		((RatingBar) comment.findViewById(R.id.ratingbar_coach_comment)).setRating(4);
		((EditText) comment.findViewById(R.id.et_coach_comment_content)).setText("太短了");
		comment.findViewById(R.id.tv_main_title_right).performClick();
		// A text shorter than ten characters is refused with a toast before anything is sent.
		assertEquals("不能发送少于10个字的评价喔~", ShadowToast.getTextOfLatestToast());
		File photo = File.createTempFile("photo", ".png");
		Files.write(photo.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(photo.getPath());
		comment.findViewById(R.id.img_add).performClick();
		Intent toPicker = Screens.nextStarted();
		assertEquals(ForumChoosePhotoActivity.class.getName(), toPicker.getComponent().getClassName());
		// The picker is expected to offer four more photos: pic_count minus the count already
		// chosen.
		assertEquals(4, toPicker.getIntExtra("pic_count", 0) - toPicker.getIntExtra("size", -1));
		org.robolectric.Shadows.shadowOf(comment).receiveResult(toPicker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("path", paths));
		// The review is sent only after the photo upload has reached Store and the upload widget
		// no longer needs a warning.
		Screens.until(() -> Store.db.optJSONArray("coach_images") != null && Store.db.optJSONArray("coach_images").length() > 0);
		Screens.until(() -> !CoachTest.find(comment.getWindow().getDecorView(), com.talrolio.widget.UploadLayout.class).needReleaseWarn());
		((EditText) comment.findViewById(R.id.et_coach_comment_content)).setText("教练很专业，讲解细致，下次还约");
		comment.findViewById(R.id.tv_main_title_right).performClick();
		Screens.until(comment::isFinishing);
		JSONObject saved = Store.find("coach_comments", "order_id", order.getString("order_id"));
		// The rating of 4 set on the RatingBar is stored as rank "4".
		assertEquals("4", saved.getString("rank"));
		assertEquals(1, saved.getJSONArray("image_list").length());
		// The new comment must show in the coach's info, which proves the server links the two.
		assertTrue(CoachFixture.call("get_coach_info", "coach_id", "3001").toString().contains("下次还约"));
	}

	@Test
	public void aComplaintReachesTheServerOnce() throws Exception {
		JSONObject order = fixture.paidOrder();
		CoachOrderDetialActivity detail = detail(order, "待开始");
		detail.findViewById(R.id.tv_main_title_right).performClick();
		Intent toComplain = Screens.nextStarted();
		final Activity complain = Screens.follow(toComplain);
		assertTrue(complain instanceof CoachComplaintActivity);
		complain.findViewById(R.id.tv_main_title_right).performClick();
		// An empty complaint is refused with a toast, and the screen stays open.
		assertEquals("请先填写投诉内容", ShadowToast.getTextOfLatestToast());
		((EditText) complain.findViewById(R.id.et_coach_complaint_content)).setText("迟到半小时");
		complain.findViewById(R.id.tv_main_title_right).performClick();
		Screens.until(complain::isFinishing);
		assertEquals("迟到半小时", order.getString("complain"));
		// A second complaint for the same order, sent straight to the server, is answered with
		// status "0404".
		assertEquals("0404", CoachFixture.call("add_coach_complain", "user_id", fixture.user.getString("user_id"), "order_id",
				order.getString("order_id"), "content", "again").getString("status"));
	}

	@Test
	public void applyingAsACoachSendsTheFormAndThanks() throws Exception {
		final JoinTogeterActivity join = Screens.open(JoinTogeterActivity.class, new Intent(fixture.context, JoinTogeterActivity.class));
		((EditText) join.findViewById(R.id.et_name)).setText("赵教练");
		((EditText) join.findViewById(R.id.et_phone)).setText("1380000");
		join.findViewById(R.id.btn_submit).performClick();
		// A seven-digit phone number is refused before anything is sent.
		assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast());
		((EditText) join.findViewById(R.id.et_phone)).setText("13912345678");
		join.findViewById(R.id.girl).performClick();
		File photo = File.createTempFile("coach", ".png");
		Files.write(photo.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(photo.getPath());
		// Request code 55 with a "path" list feeds the photo as if the picker had returned it.
		deliver(join, 55, Activity.RESULT_OK, new Intent().putStringArrayListExtra("path", paths));
		// imagePath is private and is read by reflection; submitting before it is filled would
		// send no image.
		Screens.until(() -> !org.robolectric.util.ReflectionHelpers.<String>getField(join, "imagePath").isEmpty());
		join.findViewById(R.id.btn_submit).performClick();
		Screens.until(join::isFinishing);
		assertEquals(JoinTogeterSuccessActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		JSONObject application = Store.find("coach_applications", "phone", "13912345678");
		// Tapping the "girl" option is expected to store sex "2".
		assertEquals("2", application.getString("sex"));
		assertFalse(application.getString("img_url").isEmpty());
	}
}
