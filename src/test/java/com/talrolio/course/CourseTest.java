/*
 * Drives the course, monthly card and card-record screens under Robolectric against a local stub
 * server, checking both what each screen shows and which screen it starts next. setUp starts the
 * server and saves a fresh index response before every test, and tests seed orders, check-ins,
 * coupons and uploads straight into the shared Store lists. The helpers card, rows, addOneCard,
 * pick, png and course prepare that data or find views and pages for the tests. Polling through
 * Screens.until is how each test waits for loads that finish after the call that started them.
 */
package com.talrolio.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.activity.BusinessDetailActivity;
import com.talrolio.activity.CommonPayActivity;
import com.talrolio.activity.CourseListActivity;
import com.talrolio.activity.LoginActivity;
import com.talrolio.activity.MonthSportsAssistantActivity;
import com.talrolio.activity.MonthSportsRecordActivity;
import com.talrolio.activity.MonthVenueIntroductionActivity;
import com.talrolio.activity.MonthWebClassActivity;
import com.talrolio.activity.MonthlyClassExerciseActvity;
import com.talrolio.activity.ForumChoosePhotoActivity;
import com.talrolio.activity.MonthlyPayCommitActivity;
import com.talrolio.activity.MonthlyPayActivity;
import com.talrolio.activity.MonthlyPayFinishActivity;
import com.talrolio.activity.SeletePeopleOrderActivity;
import com.talrolio.sport.ActDialogTest;
import com.talrolio.activity.SportClubActivity;
import com.talrolio.coach.CoachFixture;
import com.talrolio.api.ApiConstants;
import com.talrolio.data.GetIndexResponse;
import com.talrolio.fragment.FragmentMonthly;
import com.talrolio.util.AppUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import json.JsonUtils;
import server.Store;

/** The course list and page, buying the monthly card, card venues, the sports assistant, records, the club intro. */
@RunWith(RobolectricTestRunner.class)
public class CourseTest {
	/**
	 * Created anew in setUp, so each test gets its own fixture; its user JSON is the one the
	 * seeded orders point at, and the tests read it to see what the server wrote back.
	 */
	CoachFixture fixture;

	@Before
	public void setUp() throws Exception {
		// The server has to be running before the fixture and the index call below, since both go
		// through it.
		server.StubServer.start();
		fixture = new CoachFixture();
		// Fetches the index for city 1 from the server and saves it through AppUtils, so screens
		// that read the saved index find data as soon as they open.
		String index = CoachFixture.call("get_index", "city_id", "1").toString();
		AppUtils.saveIndexResponse(JsonUtils.parse(index, GetIndexResponse.class), fixture.context);
	}

	/**
	 * Counts only data rows: the adapter count includes header and footer views, so a list with 4
	 * adapter items and one header gives 3. It returns -1 while no adapter is set, which keeps
	 * "not loaded yet" apart from "loaded but empty".
	 */
	static int rows(ListView list) {
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** A paid card for the user: a card order paid days ago, so the card ends in the given number of days. */
	void card(int daysLeft, boolean portrait) throws Exception {
		// Times here are in whole seconds, matching the pay_time and add_time fields the server
		// reads.
		long now = System.currentTimeMillis() / 1000;
		// The pay date is set back by 30 minus daysLeft days, so a 30-day card has daysLeft days
		// left: card(3, …) pays 27 days ago and card(30, …) pays now.
		Store.list("orders").put(new JSONObject().put("order_id", Store.nextId()).put("order_type", "5").put("user_id", fixture.user.get("user_id"))
				.put("goods_ids", "6001").put("goods_number", 1).put("is_pay", "1").put("order_status", 1).put("pay_time", now - (30 - daysLeft) * 86400L));
		// A card without a portrait counts as not set up, so tests that need sign-in pass true and
		// the setup test passes false.
		if (portrait) {
			Store.uploads.put("portrait-test.png", new byte[] { 1 });
			fixture.user.put("card_portrait", "portrait-test.png");
		}
	}

	@Test
	public void courseListFiltersByCategoryAndArea() throws Exception {
		final CourseListActivity list = Screens.open(CourseListActivity.class, new Intent(fixture.context, CourseListActivity.class));
		final ListView courses = list.findViewById(R.id.lv_class);
		// The list fills once the server answers, so the filters are only used after the first
		// rows arrive.
		Screens.until(() -> rows(courses) > 0);
		list.findViewById(R.id.rlt_categories).performClick();
		Screens.assertDrawnOver(list.findViewById(R.id.back_50off), list.findViewById(R.id.pop_list_categories));
		((ListView) list.findViewById(R.id.pop_list_categories)).performItemClick(null, 1, 1);
		// Picking the second category row must narrow the list to exactly one course.
		Screens.until(() -> rows(courses) == 1);
		// Items are read at the header count, so the first data row is checked and not a header.
		assertEquals("羽毛球入门课", ((com.talrolio.data.RecommendCourseData) courses.getAdapter().getItem(courses.getHeaderViewsCount())).getCourse_name());
		list.findViewById(R.id.rlt_quyu).performClick();
		((ListView) list.findViewById(R.id.pop_list_area)).performItemClick(null, 2, 2);
		// The area filter adds to the category filter, and together they leave no course.
		Screens.until(() -> rows(courses) == 0);
	}

	@Test
	public void coursePageLinksOpenTheVenueAndSignUpNeedsLogin() throws Exception {
		Intent intent = new Intent(fixture.context, MonthWebClassActivity.class).putExtra("web_url", server.StubServer.base + "/static/course1.html")
				.putExtra("course_id", "4001").putExtra("course_name", "羽毛球入门课").putExtra("venues_name", "锦江羽毛球馆");
		MonthWebClassActivity page = Screens.open(MonthWebClassActivity.class, intent);
		WebView web = page.findViewById(R.id.class_webview);
		// Feeds an app-scheme link straight to the page's WebViewClient, as a tap inside the page
		// would, without loading the page.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "talrolio://business?business_id=1001&category_id=1");
		Intent venue = Screens.nextStarted();
		assertEquals(BusinessDetailActivity.class.getName(), venue.getComponent().getClassName());
		assertEquals("1001", venue.getStringExtra("business_id"));
		page.findViewById(R.id.class_rlt_bottom).performClick();
		Intent order = Screens.nextStarted();
		assertEquals(SeletePeopleOrderActivity.class.getName(), order.getComponent().getClassName());
		// The order screen is opened with sort 2 from this page.
		assertEquals(2, order.getIntExtra("sort", 0));
		// Saving a null user logs out, so the same bottom button must now send the user to login
		// and not to the order screen.
		AppUtils.saveUser(null, fixture.context);
		page.findViewById(R.id.class_rlt_bottom).performClick();
		assertEquals(LoginActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
	}

	@Test
	public void aCoursePageLinkWithoutAPhoneNumberSaysSo() throws Exception {
		Intent intent = new Intent(fixture.context, MonthWebClassActivity.class).putExtra("web_url", server.StubServer.base + "/static/course1.html")
				.putExtra("course_id", "4001").putExtra("course_name", "羽毛球入门课").putExtra("venues_name", "锦江羽毛球馆");
		MonthWebClassActivity page = Screens.open(MonthWebClassActivity.class, intent);
		WebView web = page.findViewById(R.id.class_webview);
		// The call link carries an empty phone value, which must produce the no-phone toast and no
		// dialer.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "talrolio://call?phone=");
		assertEquals("该场馆无电话号码", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	/** Opens the number dialog, taps "+" once and confirms. */
	static void addOneCard(MonthlyPayCommitActivity buy) {
		// The add button opens a dialog for the card count, and the two passes below work on that
		// dialog's views.
		buy.findViewById(R.id.btn_add).performClick();
		Dialog number = ShadowDialog.getLatestDialog();
		// First pass presses the "+" button once, raising the count from 1 to 2.
		for (View v : com.talrolio.coach.CoachTest.all(number.getWindow().getDecorView())) {
			if (v instanceof Button && "+".contentEquals(((Button) v).getText())) v.performClick();
		}
		// Second pass presses every button labelled neither "+" nor "-", which in this dialog is
		// meant to be the confirm button.
		for (View v : com.talrolio.coach.CoachTest.all(number.getWindow().getDecorView())) {
			if (v instanceof Button && !"+".contentEquals(((Button) v).getText()) && !"-".contentEquals(((Button) v).getText())) v.performClick();
		}
	}

	@Test
	public void buyingTwoCardsPlacesTheOrderAndOpensPayment() throws Exception {
		// Adds the code-based offer that pickWithCode chooses later; it is the promotion with
		// act_id p9 that the order check below expects.
		ActDialogTest.addCodePromotion();
		final MonthlyPayCommitActivity buy = Screens.open(MonthlyPayCommitActivity.class, new Intent(fixture.context, MonthlyPayCommitActivity.class));
		final TextView total = buy.findViewById(R.id.tv_total_price);
		// One card costs 199, so the total starts at 199 and becomes 398 after addOneCard.
		Screens.until(() -> total.getText().toString().startsWith("199"));
		addOneCard(buy);
		Screens.until(() -> total.getText().toString().startsWith("398"));
		TextView pays = buy.findViewById(R.id.tv_count);
		ActDialogTest.pickWithCode(buy);
		// With the offer picked, the amount to pay falls from 398 to 388.
		Screens.until(() -> pays.getText().toString().startsWith("388"));
		buy.findViewById(R.id.btn_sumit).performClick();
		// The first order placed must record the picked offer's act_id.
		assertEquals("p9", Store.find("orders", "order_id", Screens.awaitStarted().getStringExtra("order_id")).getString("act_id"));
		buy.findViewById(R.id.rlt_select_act).performClick();
		ListView picks = com.talrolio.coach.CoachTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		// Choosing the first row of the offer dialog changes the amount to 393, and the next order
		// is checked for that amount and a count of 2.
		picks.performItemClick(null, 0, 0);
		assertTrue(pays.getText().toString().startsWith("393"));
		buy.findViewById(R.id.btn_sumit).performClick();
		Intent pay = Screens.awaitStarted();
		assertEquals(CommonPayActivity.class.getName(), pay.getComponent().getClassName());
		JSONObject order = Store.find("orders", "order_id", pay.getStringExtra("order_id"));
		assertEquals(2, order.getInt("goods_number"));
		assertEquals(393, order.getDouble("order_amount"), 0.001);
		// JSONObject.put returns the same object, so promotion keeps a reference to the first
		// stored promotion, now switched off; p9 is switched off on the next line.
		JSONObject promotion = Store.list("promotions").getJSONObject(0).put("status", 0);
		Store.find("promotions", "act_id", "p9").put("status", 0);
		buy.findViewById(R.id.btn_sumit).performClick();
		Screens.settle(1500);
		// With both offers off, submitting starts no screen, even after 1.5 s of settling.
		assertEquals(null, Screens.nextStarted());
		// The screen then hides the offer row, and the order placed after that is charged the full
		// 398.
		Screens.until(() -> buy.findViewById(R.id.rlt_select_act).getVisibility() == View.GONE);
		buy.findViewById(R.id.btn_sumit).performClick();
		assertEquals(398, Store.find("orders", "order_id", Screens.awaitStarted().getStringExtra("order_id")).getDouble("order_amount"), 0.001);
		// Only the first promotion is switched back on; p9 stays off.
		promotion.put("status", 1);
	}

	@Test
	public void aCouponPickedBeforeTheNumberChangesIsNotChargedBesideTheOffer() throws Exception {
		// Seeds an unused coupon for the user so the screen has one to accept when the coupon
		// result arrives.
		String held = "uc" + Store.nextId();
		Store.list("user_coupons").put(new JSONObject().put("id", held).put("user_id", fixture.user.get("user_id")).put("coupon_id", "c2").put("status", 0));
		final MonthlyPayCommitActivity buy = Screens.open(MonthlyPayCommitActivity.class, new Intent(fixture.context, MonthlyPayCommitActivity.class));
		final TextView total = buy.findViewById(R.id.tv_total_price);
		Screens.until(() -> total.getText().toString().startsWith("199"));
		// onActivityResult is protected in Activity, so the test finds it there and makes it
		// accessible; invoke still runs the activity's own override.
		java.lang.reflect.Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
		result.setAccessible(true);
		// Hands over the seeded coupon: 20 off with a 100 minimum, picked while the count is still
		// 1.
		result.invoke(buy, 10010, 10011, new Intent().putExtra("couponId", held).putExtra("amount", 20f).putExtra("coupon_limit_amount", 100f));
		addOneCard(buy);
		Screens.until(() -> total.getText().toString().startsWith("398"));
		// The amount shown after the count goes to 2 is what the user agrees to pay, so the order
		// must be charged exactly that.
		String shown = ((TextView) buy.findViewById(R.id.tv_count)).getText().toString().replace("元", "");
		buy.findViewById(R.id.btn_sumit).performClick();
		JSONObject order = Store.find("orders", "order_id", Screens.awaitStarted().getStringExtra("order_id"));
		assertEquals(Double.parseDouble(shown), order.getDouble("order_amount"), 0.001);
	}

	@Test
	public void cardVenuesListTheClubVenuesAndOneOpensItsIntroduction() throws Exception {
		final MonthlyClassExerciseActvity tabs = Screens.open(MonthlyClassExerciseActvity.class,
				new Intent(fixture.context, MonthlyClassExerciseActvity.class).putExtra("code", 0));
		final ListView venues = tabs.findViewById(R.id.lv_exercise);
		// The club has two venues, and row 1 opens an introduction screen.
		Screens.until(() -> rows(venues) == 2);
		venues.performItemClick(null, 1, 1);
		Intent started = Screens.nextStarted();
		assertEquals(MonthVenueIntroductionActivity.class.getName(), started.getComponent().getClassName());
		// Screens.follow creates the started activity from its intent, so its text and bottom
		// button can be used.
		final Activity venue = Screens.follow(started);
		Screens.until(() -> Screens.text(venue).contains("锦江羽毛球馆"));
		venue.findViewById(R.id.venue_rlt_bottom).performClick();
		assertEquals(MonthlyPayCommitActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		// The filter lists belong to the exercise fragment, so they are looked up in its view and
		// not in the activity.
		View exercise = tabs.getSupportFragmentManager().findFragmentById(R.id.fragment_exercise).getView();
		Screens.assertDrawnOver(exercise.findViewById(R.id.back_50off), exercise.findViewById(R.id.pop_list_categories));
		// The category pick leaves one venue, and the area pick on top of it leaves none.
		pick(exercise.findViewById(R.id.pop_list_categories), "游泳");
		Screens.until(() -> rows(venues) == 1);
		pick(exercise.findViewById(R.id.pop_list_area), "锦江区");
		Screens.until(() -> rows(venues) == 0);
	}

	/** Taps the filter row that shows the given word. */
	static void pick(ListView list, String word) {
		// Positions here count every adapter item, headers included, and performItemClick is given
		// that same position, so the two match.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh with getView, and its first TextView is compared with the
			// word.
			if (word.equals(com.talrolio.coach.CoachTest.find(list.getAdapter().getView(i, null, list), TextView.class).getText().toString())) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		// Fails the test at once when no row shows the word, instead of letting a later wait time
		// out.
		throw new AssertionError("no filter row " + word);
	}

	@Test
	public void assistantShowsTheSignedUpCourseAndRemindsOfTheExpiringCard() throws Exception {
		// A card with 3 days left is what makes the assistant show the expiry reminder opened
		// below.
		card(3, true);
		// Saves the card info the server reports, so the assistant sees the card as already
		// loaded.
		AppUtils.saveCardInfo(JsonUtils.parse(CoachFixture.call("card_info", "user_id", fixture.user.getString("user_id"))
				.getJSONObject("data").toString(), com.talrolio.data.CardInfoData.class), fixture.context);
		// A paid order for course 4001 added now becomes the single session on the timeline.
		Store.list("orders").put(new JSONObject().put("order_id", Store.nextId()).put("user_id", fixture.user.get("user_id")).put("goods_ids", "4001")
				.put("is_pay", "1").put("order_status", 1).put("add_time", System.currentTimeMillis() / 1000));
		final Activity assistant = Screens.open(MonthSportsAssistantActivity.class, new Intent(fixture.context, MonthSportsAssistantActivity.class));
		final ListView timeline = assistant.findViewById(R.id.sport_list);
		Screens.until(() -> rows(timeline) == 1);
		com.talrolio.data.SportsAssistantData session = (com.talrolio.data.SportsAssistantData) timeline.getAdapter().getItem(timeline.getHeaderViewsCount());
		assertEquals("羽毛球入门课", session.getCourse_name());
		// Taps the sport_type view in a freshly built row view, which has the same click handling
		// as the row on screen.
		timeline.getAdapter().getView(timeline.getHeaderViewsCount(), null, timeline).findViewById(R.id.sport_type).performClick();
		Intent course = Screens.nextStarted();
		// The start and end times in the intent must be the session's times, parsed from their
		// string fields.
		assertEquals(Long.parseLong(session.getCourse_start_time()), course.getLongExtra("start_time", 0));
		assertEquals(Long.parseLong(session.getCourse_end_time()), course.getLongExtra("end_time", 0));
		// Advances the main looper 500 ms so the reminder popup, shown after a delay, is up before
		// it is read.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		android.widget.PopupWindow reminder = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		reminder.getContentView().findViewById(R.id.pop_tv).performClick();
		assertEquals(MonthlyPayCommitActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
	}

	@Test
	public void aSessionShownInTheRowOfTheOpenFirstOneStillOffersToOpen() throws Exception {
		// 20 days left keeps the expiry reminder out of this test.
		card(20, true);
		for (String course : new String[] { "4001", "4002" }) {
			Store.list("orders").put(new JSONObject().put("order_id", Store.nextId()).put("user_id", fixture.user.get("user_id")).put("goods_ids", course)
					.put("is_pay", "1").put("order_status", 1).put("add_time", System.currentTimeMillis() / 1000));
		}
		final Activity assistant = Screens.open(MonthSportsAssistantActivity.class, new Intent(fixture.context, MonthSportsAssistantActivity.class));
		final ListView timeline = assistant.findViewById(R.id.sport_list);
		Screens.until(() -> rows(timeline) == 2);
		int first = timeline.getHeaderViewsCount();
		// The first row's view is passed back as convertView for the second row, which checks that
		// a reused row gets its tips view visible again.
		View recycled = timeline.getAdapter().getView(first, null, timeline);
		assertEquals(View.VISIBLE, timeline.getAdapter().getView(first + 1, recycled, timeline).findViewById(R.id.sport_rlt_tips).getVisibility());
	}

	@Test
	public void recordsListPastCoursesAndVenueVisits() throws Exception {
		card(20, true);
		// A session two days back puts the course among past records, and the check-in one day
		// back adds a venue visit.
		Store.list("orders").put(new JSONObject().put("order_id", Store.nextId()).put("user_id", fixture.user.get("user_id")).put("goods_ids", "4001")
				.put("is_pay", "1").put("order_status", 1).put("session_time", System.currentTimeMillis() / 1000 - 86400 * 2));
		Store.list("card_checkins").put(new JSONObject().put("user_id", fixture.user.get("user_id")).put("business_id", "1002")
				.put("time", System.currentTimeMillis() / 1000 - 86400));
		final Activity records = Screens.open(MonthSportsRecordActivity.class, new Intent(fixture.context, MonthSportsRecordActivity.class));
		final ListView venues = records.findViewById(R.id.veue_changguan);
		// The venue tab shows first, so its single visit is checked before switching to the course
		// tab.
		Screens.until(() -> rows(venues) == 1);
		assertTrue(Screens.text(records).contains("武侯游泳馆"));
		records.findViewById(R.id.sport_record_class).performClick();
		final ListView classes = records.findViewById(R.id.class_changguan);
		Screens.until(() -> rows(classes) == 1);
		// The tapped course opens its page with the course id 4001.
		classes.performItemClick(null, 1, 1);
		Intent page = Screens.nextStarted();
		assertEquals(MonthWebClassActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("4001", page.getStringExtra("course_id"));
	}

	@Test
	public void clubIntroLeadsToBuying() throws Exception {
		Activity club = Screens.open(SportClubActivity.class, new Intent(fixture.context, SportClubActivity.class));
		club.findViewById(R.id.rlt_bottom).performClick();
		assertEquals(MonthlyPayCommitActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
	}

	@Test
	public void monthlyHomeShowsTheCoursesTheCardAndItsSignInCode() throws Exception {
		card(20, true);
		// A plain FragmentActivity hosts the fragment, so only the fragment's own code runs.
		android.support.v4.app.FragmentActivity host = org.robolectric.Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
		FragmentMonthly monthly = new FragmentMonthly();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, monthly).commit();
		// Runs the add at once, so the fragment has a view before the broadcast below.
		host.getSupportFragmentManager().executePendingTransactions();
		Screens.settle(100);
		// Sends the init broadcast with an OK status, then advances the main looper 1.6 s so work
		// posted with delays runs.
		host.sendBroadcast(new Intent(ApiConstants.ACTION_INIT).putExtra(ApiConstants.EXTRA_STATUS, ApiConstants.STATUS_OK));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1600));
		final ListView courses = monthly.getView().findViewById(R.id.lv_discount);
		// Two courses in the list and a validity line on the card view show that both loads
		// finished.
		Screens.until(() -> rows(courses) == 2);
		final View card = monthly.getView().findViewById(R.id.monview);
		Screens.until(() -> ((TextView) card.findViewById(R.id.tv_time)).getText().toString().startsWith("有效期至"));
		card.findViewById(R.id.qr_code).performClick();
		// Tapping the QR view makes the server save a sign-in value on the user, and a dialog with
		// the QR image follows.
		Screens.until(() -> fixture.user.has("card_sign"));
		Screens.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.iv_qr_code) != null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	static String png() throws Exception {
		java.io.File file = java.io.File.createTempFile("portrait", ".png");
		// Writes a real 8x8 RGB PNG, so the file can be decoded, unlike the one-byte upload that
		// card() stores.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
		return file.getPath();
	}

	@Test
	public void cardSetupUploadsThePortraitThenShowsTheSignInCodeAndKeepsTheName() throws Exception {
		// A paid card with no portrait, so the setup screen shows the upload row and turns sign-in
		// down.
		card(20, false);
		final MonthlyPayFinishActivity setup = Screens.open(MonthlyPayFinishActivity.class,
				new Intent(fixture.context, MonthlyPayFinishActivity.class).putExtra("code", 0));
		final View upload = setup.findViewById(R.id.rlt_upload);
		Screens.until(() -> setup.findViewById(R.id.llt_notice).getVisibility() == View.GONE && upload.getVisibility() == View.VISIBLE);
		setup.findViewById(R.id.qr_code).performClick();
		Screens.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_info) != null);
		// Before a portrait is uploaded, tapping the QR view shows a message dialog and not a
		// code.
		assertEquals("月卡未生效，不能签到", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_info)).getText().toString());
		upload.performClick();
		Intent picker = Screens.nextStarted();
		assertEquals(ForumChoosePhotoActivity.class.getName(), picker.getComponent().getClassName());
		java.util.ArrayList<String> paths = new java.util.ArrayList<String>();
		paths.add(png());
		java.lang.reflect.Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
		result.setAccessible(true);
		// Returns the PNG path in the "path" list extra, in the form the screen expects back from
		// the photo picker.
		result.invoke(setup, 55, Activity.RESULT_OK, new Intent().putStringArrayListExtra("path", paths));
		// Once the portrait is stored on the user, the upload row hides and sign-in works.
		Screens.until(() -> fixture.user.has("card_portrait") && upload.getVisibility() != View.VISIBLE);
		setup.findViewById(R.id.qr_code).performClick();
		Screens.until(() -> fixture.user.has("card_sign"));
		Screens.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.iv_qr_code) != null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		setup.findViewById(R.id.tv_name).performClick();
		assertEquals("姓名提交成功！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCardOrderIsPaidFromTheBalanceAndTheCardSetupFollows() throws Exception {
		// Places a one-card order with no offer or coupon directly through the server, so the pay
		// screen starts from an existing order id.
		JSONObject placed = CoachFixture.call("add_mon_card_order", "user_id", fixture.user.getString("user_id"), "goods_number", "1", "act_id", "",
				"coupon_id", "", "order_type", "5");
		String orderId = placed.getJSONObject("data").getString("order_id");
		// 500 in the balance covers the 199 order.
		Store.addMoney(fixture.user, 500, "测试充值");
		final MonthlyPayActivity pay = Screens.open(MonthlyPayActivity.class, new Intent(fixture.context, MonthlyPayActivity.class).putExtra("order_id", orderId));
		Screens.until(() -> ((TextView) pay.findViewById(R.id.tv_pay)).getText().toString().startsWith("199"));
		// Ticking the balance option before paying makes the payment come from the balance.
		pay.findViewById(R.id.iv_checkbox_common_pay).performClick();
		pay.findViewById(R.id.btn_pay).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.sure_bth).performClick();
		// Enters the six-digit password twice, each time into the EditText found in whichever
		// dialog is latest at that pass.
		for (int i = 0; i < 2; i++) {
			com.talrolio.coach.CoachTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.EditText.class).setText("123456");
		}
		final JSONObject order = Store.find("orders", "order_id", orderId);
		// Waits on the stored order itself: payment is done when its is_pay becomes "1".
		Screens.until(() -> "1".equals(order.optString("is_pay")));
		Intent finish = Screens.awaitStarted();
		assertEquals(MonthlyPayFinishActivity.class.getName(), finish.getComponent().getClassName());
		assertEquals(orderId, finish.getStringExtra("order_id"));
		// After payment the server reports card status "2", the same status the last test expects
		// once a card is paid.
		assertEquals("2", CoachFixture.call("card_info", "user_id", fixture.user.getString("user_id")).getJSONObject("data").getString("card_status"));
		final Activity setup = Screens.follow(finish);
		// The setup screen shows its success view with the upload row, since this card has no
		// portrait yet.
		Screens.until(() -> setup.findViewById(R.id.sc_v_suce).getVisibility() == View.VISIBLE
				&& setup.findViewById(R.id.rlt_upload).getVisibility() == View.VISIBLE);
		setup.findViewById(R.id.tv_name).performClick();
		assertEquals("姓名提交成功！", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		setup.findViewById(R.id.rlt_upload).performClick();
		assertEquals(ForumChoosePhotoActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		// Adds a fresh paid card with a portrait, so the following QR tap can get a sign-in value.
		card(30, true);
		setup.findViewById(R.id.qr_code).performClick();
		Screens.until(() -> fixture.user.has("card_sign"));
	}

	@Test
	public void homeFeedRecommendsCoursesThatOpenTheirPageAndMoreOpensTheList() throws Exception {
		final com.talrolio.activity.HomeActivity home = Screens.open(com.talrolio.activity.HomeActivity.class,
				new Intent(fixture.context, com.talrolio.activity.HomeActivity.class).putExtra("code", "").putExtra("value", ""));
		// The course page exists only after the pager has its pages, so the wait polls course()
		// until it returns a page with a view.
		Screens.until(() -> course(home) != null && course(home).getView() != null);
		ListView list = course(home).getView().findViewById(R.id.listview_course);
		assertTrue(rows(list) > 0);
		list.performItemClick(null, 0, 0);
		Intent page = Screens.nextStarted();
		assertEquals(MonthWebClassActivity.class.getName(), page.getComponent().getClassName());
		course(home).getView().findViewById(R.id.button_load_more).performClick();
		assertEquals(CourseListActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
	}

	static com.talrolio.fragment.FragmentCourse course(com.talrolio.activity.HomeActivity home) {
		android.support.v4.view.ViewPager pager = home.findViewById(R.id.viewpager);
		// Returns null while the pager, its adapter or its second page is missing, so callers can
		// keep polling without a null check failing.
		if (pager == null || pager.getAdapter() == null || pager.getAdapter().getCount() < 2) return null;
		Object page = ((com.talrolio.adapter.HomePagerAdapter) pager.getAdapter()).getItem(1);
		// Page 1 is used only if it is a FragmentCourse; any other page also gives null.
		return page instanceof com.talrolio.fragment.FragmentCourse ? (com.talrolio.fragment.FragmentCourse) page : null;
	}

	@Test
	public void theCardLastsItsDaysTimesTheNumberAndWithoutItNoSignInCode() throws Exception {
		String user = fixture.user.getString("user_id");
		// Before any card exists, sign-in answers 0502.
		assertEquals("0502", CoachFixture.call("qr_code_sign", "user_id", user).getString("status"));
		// An order for 2 cards with no offer; paying it from the wallet with the user's password
		// should start the card.
		JSONObject placed = CoachFixture.call("add_mon_card_order", "user_id", user, "goods_number", "2", "act_id", "");
		Store.addMoney(fixture.user, 1000, "测试充值");
		fixture.user.put("pay_password", "123456");
		CoachFixture.call("pay_request", "user_id", user, "order_id", placed.getJSONObject("data").getString("order_id"), "use_wallet", "1",
				"password", "123456");
		JSONObject card = CoachFixture.call("card_info", "user_id", user).getJSONObject("data");
		assertEquals("2", card.getString("card_status"));
		// Two 30-day cards give 60 days, and the added 60 seconds stops time passed since payment
		// from cutting the integer day count: end - now = 5,183,990 plus 60 is 5,184,050, which
		// divides by 86,400 to 60.
		assertEquals(60, (card.getLong("end_time") - System.currentTimeMillis() / 1000 + 60) / 86400);
		// A paid card with no portrait still answers 0502 to sign-in.
		assertEquals("0502", CoachFixture.call("qr_code_sign", "user_id", user).getString("status"));
		// An order naming an act_id that does not exist is turned down with its own status, 0310.
		assertEquals("0310", CoachFixture.call("add_mon_card_order", "user_id", user, "goods_number", "1", "act_id", "nope").getString("status"));
	}
}
