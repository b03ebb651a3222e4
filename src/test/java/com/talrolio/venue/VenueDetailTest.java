/*
 * Robolectric tests of the venue page BusinessDetailActivity and the screens it opens: booking
 * days, favourites, call-back booking, albums, map navigation, sharing and reviews. openVenue is
 * the shared entry point (TicketTest uses it too). It opens the page with a business id and a
 * category id and returns only after the private businessDetail field is set. Some tests change
 * seeded rows in server.Store for their own case and restore them in finally blocks, so later
 * tests see the seeded data again. rows counts server rows so they can be used in polling
 * conditions.
 */
package com.talrolio.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.account.TestLogin;
import com.talrolio.api.MyssxfApi;
import com.talrolio.activity.AlbumViewActivity;
import com.talrolio.activity.BusinessAlbumViewActivity;
import com.talrolio.activity.BusinessDetailActivity;
import com.talrolio.activity.BusinessDetailMapActivity;
import com.talrolio.activity.CommentListActivity;
import com.talrolio.activity.LoginActivity;
import com.talrolio.activity.MyPostListActivity;
import com.talrolio.activity.SelectOrderActivity;
import com.talrolio.activity.SelectOrderByCallActivity;
import com.talrolio.activity.TestAlbumViewActivity;
import com.talrolio.util.AppUtils;
import com.talrolio.widget.TalroLioViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;

/** Jobs 3-7 and 9: a venue's page, favourites, call-back booking, album, map and reviews. */
@RunWith(RobolectricTestRunner.class)
public class VenueDetailTest {
	@Before
	public void setUp() {
		// Runs before every test so that each screen's requests reach the stub server.
		server.StubServer.start();
	}

	/** Opens a venue as the list rows do, and waits for its details. */
	static BusinessDetailActivity openVenue(String businessId, String categoryId) {
		BusinessDetailActivity detail = Screens.open(BusinessDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BusinessDetailActivity.class).putExtra("business_id", businessId)
						.putExtra("category_id", categoryId));
		// The delayed posts are run both before and after the wait, so the work the page posts
		// once businessDetail arrives has also run before the helper returns.
		VenueListTest.later();
		VenueListTest.until(() -> VenueListTest.field(detail, "businessDetail") != null);
		VenueListTest.later();
		return detail;
	}

	/** How many rows of a server table have the value. */
	static int rows(String table, String key, String value) {
		try {
			// Checked exceptions from the store are rethrown as AssertionError, so rows can be
			// called inside the BooleanSupplier lambdas passed to until.
			return server.Store.filter(table, key, value).length();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void venueShowsDetailsDaysTopicAndReviewsAndADayOpensItsSlots() throws Exception {
		BusinessDetailActivity detail = openVenue("1001", "1");
		ViewGroup days = (ViewGroup) detail.findViewById(R.id.llt_order);
		// Seven day tiles are expected, matching the seeded book_cycle of "7".
		VenueListTest.until(() -> days.getChildCount() == 7);
		ViewGroup reviews = (ViewGroup) detail.findViewById(R.id.review_lv);
		VenueListTest.until(() -> reviews.getChildCount() == 3);
		String text = Screens.text(detail);
		assertTrue(text, text.contains("锦江羽毛球馆") && text.contains("成都市锦江区春熙路 1 号") && text.contains("反手怎么练？")
				&& text.contains("场地很好，灯光明亮") && text.contains("请提前十分钟到场"));
		days.getChildAt(1).performClick();
		Intent started = Screens.nextStarted();
		assertEquals(SelectOrderActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("1001", started.getStringExtra("business_id"));
		// Tile index 1 is tomorrow; book_date uses LocalDate's ISO form, for example 2 days after
		// 1 Jan gives "...-01-03".
		assertEquals(LocalDate.now().plusDays(1).toString(), started.getStringExtra("book_date"));
	}

	/** Taking every court of the last day greys its tile out; the other days stay as they are. */
	@Test
	public void aFullyBookedDayIsShownGreyedOut() throws Exception {
		java.util.Calendar last = java.util.Calendar.getInstance();
		// Today plus 6 days is the seventh and last tile; the yyyyMMdd form matches how
		// reservation goods_ids embed the day.
		last.add(java.util.Calendar.DAY_OF_MONTH, 6);
		String day = new java.text.SimpleDateFormat("yyyyMMdd").format(last.getTime());
		java.util.List<org.json.JSONObject> taken = new ArrayList<org.json.JSONObject>();
		// 3 courts times hours 9 to 20 gives 36 reservations, with ids such as 1001_<day>_2_14;
		// each one is kept in taken so that finally removes exactly these rows.
		for (int court = 1; court <= 3; court++) {
			for (int hour = 9; hour < 21; hour++) {
				taken.add(new org.json.JSONObject().put("goods_id", "1001_" + day + "_" + court + "_" + hour).put("order_id", "0"));
				server.Store.list("reservations").put(taken.get(taken.size() - 1));
			}
		}
		try {
			BusinessDetailActivity detail = openVenue("1001", "1");
			ViewGroup days = (ViewGroup) detail.findViewById(R.id.llt_order);
			VenueListTest.until(() -> days.getChildCount() == 7);
			assertEquals(detail.getResources().getColor(R.color.font_gray),
					((TextView) days.getChildAt(6).findViewById(R.id.tv_date)).getCurrentTextColor());
			// Tile 5 must keep its normal colour, which shows that only the fully booked day
			// changes.
			assertTrue(((TextView) days.getChildAt(5).findViewById(R.id.tv_date)).getCurrentTextColor() != detail.getResources().getColor(R.color.font_gray));
		} finally {
			for (org.json.JSONObject row : taken) {
				server.Store.remove(server.Store.list("reservations"), row);
			}
		}
	}

	/** Reloading the days when the server now has none leaves no stale day tile to tap. */
	@Test
	public void aCategoryReloadWithNoBookableDaysLeavesNoOldDayToTap() throws Exception {
		BusinessDetailActivity detail = openVenue("1001", "1");
		ViewGroup days = (ViewGroup) detail.findViewById(R.id.llt_order);
		VenueListTest.until(() -> days.getChildCount() == 7);
		org.json.JSONObject venue = server.Store.find("venues", "business_id", "1001");
		// With book_cycle at "0" the reload gets no days; it is set back to "7" in finally, so a
		// failed wait cannot leave the venue changed.
		venue.put("book_cycle", "0");
		try {
			((ViewGroup) detail.findViewById(R.id.ll_project)).getChildAt(0).performClick();
			// pb_load hiding marks the end of the reload.
			VenueListTest.until(() -> detail.findViewById(R.id.pb_load).getVisibility() == View.GONE);
		} finally {
			venue.put("book_cycle", "7");
		}
		assertEquals(0, days.getChildCount());
	}

	@Test
	public void thePictureTappedBeforeTheVenueHasLoadedOpensNothing() throws Exception {
		BusinessDetailActivity detail = Screens.open(BusinessDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BusinessDetailActivity.class).putExtra("business_id", "1001")
						.putExtra("category_id", "1"));
		// The page is opened with no wait at all, so businessDetail is still unset when the
		// picture is tapped.
		detail.findViewById(R.id.img_pic).performClick();
		assertEquals(null, Screens.nextStarted());
	}

	@Test
	public void forumEntranceAndSmsShareCarryTheVenue() throws Exception {
		BusinessDetailActivity detail = openVenue("1001", "1");
		VenueListTest.until(() -> detail.findViewById(R.id.rlt_entrance).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.rlt_entrance).performClick();
		Intent forum = Screens.nextStarted();
		assertEquals(MyPostListActivity.class.getName(), forum.getComponent().getClassName());
		// The forum entrance carries the venue's seeded coterie_id 7001.
		assertEquals("7001", forum.getStringExtra("coterie_id"));
		detail.findViewById(R.id.forward).performClick();
		// The latest dialog is the share sheet opened by forward, and ib_msg is its SMS choice.
		ShadowDialog.getLatestDialog().findViewById(R.id.ib_msg).performClick();
		Intent sms = Screens.nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").contains("锦江羽毛球馆"));
	}

	@Test
	public void favouriteNeedsLoginThenAddsAndRemovesOnTheServer() throws Exception {
		BusinessDetailActivity detail = openVenue("1001", "1");
		detail.findViewById(R.id.collect).performClick();
		// With no user logged in, tapping the favourite opens LoginActivity instead.
		assertEquals(LoginActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
		TestLogin.asNewUser(TestLogin.newPhone(), "secret1");
		// The user id is read after login so the favourites table can be filtered by it.
		String userId = AppUtils.getUserId(detail);
		detail.findViewById(R.id.collect).performClick();
		VenueListTest.until(() -> rows("favorites", "user_id", userId) == 1);
		VenueListTest.until(() -> detail.findViewById(R.id.collect).isSelected());
		// The favourite is checked a second time through the app's API client, not only in the
		// store.
		assertEquals("1001", new MyssxfApi(detail).getFavoriteList(userId, 1, 20).getFavorite_list().get(0).getBusiness_id());
		// A freshly opened page must show the favourite as selected from the server's data alone.
		BusinessDetailActivity again = openVenue("1001", "1");
		VenueListTest.until(() -> again.findViewById(R.id.collect).isSelected());
		again.findViewById(R.id.collect).performClick();
		VenueListTest.until(() -> rows("favorites", "user_id", userId) == 0);
		VenueListTest.until(() -> !again.findViewById(R.id.collect).isSelected());
	}

	@Test
	public void callBackBookingRefusesABadPhoneAndSendsAGoodOne() throws Exception {
		BusinessDetailActivity detail = openVenue("1004", "4");
		// llt_phone becoming visible shows that venue 1004's call-booking part has loaded.
		VenueListTest.until(() -> detail.findViewById(R.id.llt_phone).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.btn_business_detail_reserver).performClick();
		SelectOrderByCallActivity call = (SelectOrderByCallActivity) Screens.follow(Screens.nextStarted());
		assertEquals("120元", ((TextView) call.findViewById(R.id.tv_callorder_business_money)).getText().toString());
		((EditText) call.findViewById(R.id.et_callorder_business_username)).setText("王");
		((EditText) call.findViewById(R.id.et_callorder_business_userphone)).setText("12345");
		call.findViewById(R.id.l_btn).performClick();
		call.findViewById(R.id.m_btn).performClick();
		// The count is taken first so the test can show the bad phone added nothing and can find
		// the new row at index before.
		int before = server.Store.list("call_bookings").length();
		call.findViewById(R.id.btn_callorder_commit).performClick();
		// Lets the validation run before the latest toast is read.
		Screens.settle(300);
		assertEquals("请填写正确的手机号", ShadowToast.getTextOfLatestToast());
		assertEquals(before, server.Store.list("call_bookings").length());
		((EditText) call.findViewById(R.id.et_callorder_business_userphone)).setText("13800138000");
		call.findViewById(R.id.btn_callorder_commit).performClick();
		VenueListTest.until(call::isFinishing);
		// Index before is the row appended by this submit, because the failed submit added none.
		org.json.JSONObject booking = server.Store.list("call_bookings").getJSONObject(before);
		assertEquals("13800138000", booking.getString("phone"));
		// With name 王 and the two button taps above, the stored name is expected to be 王先生.
		assertEquals("王先生", booking.getString("name"));
		assertEquals("1004", booking.getString("business_id"));
	}

	@Test
	public void albumPagesThroughTheGalleryAndLoadsTheNextPage() throws Exception {
		BusinessDetailActivity detail = openVenue("1001", "1");
		detail.findViewById(R.id.img_pic).performClick();
		BusinessAlbumViewActivity album = (BusinessAlbumViewActivity) Screens.follow(Screens.nextStarted());
		TalroLioViewPager pager = (TalroLioViewPager) album.findViewById(R.id.photopicturedetail_gallery);
		// The first page holds 10 photos; moving to index 9, the last, must load a further page of
		// 2, giving 12.
		VenueListTest.until(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 10);
		pager.setCurrentItem(9);
		VenueListTest.until(() -> pager.getAdapter().getCount() == 12);
		// The counter is 1-based, so index 9 shows as "10 / 12".
		assertEquals("10 / 12", ((TextView) album.findViewById(R.id.tv_count)).getText().toString());
	}

	@Test
	public void addressOpensTheMapAndWalkingNavigation() throws Exception {
		BusinessDetailActivity detail = openVenue("1001", "1");
		detail.findViewById(R.id.rlt_address).performClick();
		BusinessDetailMapActivity map = (BusinessDetailMapActivity) Screens.follow(Screens.nextStarted());
		map.findViewById(R.id.btn_navi_foot).performClick();
		Intent navigation = Screens.nextStarted();
		assertEquals(Intent.ACTION_VIEW, navigation.getAction());
		// The walking intent is a geo URI starting with the venue's coordinates 30.657,104.081.
		assertTrue(navigation.getDataString().startsWith("geo:30.657,104.081"));
	}

	@Test
	@Config(qualifiers = "w360dp-h1000dp")
	public void allReviewsListsTheServersReviews() throws Exception {
		BusinessDetailActivity detail = openVenue("1001", "1");
		detail.findViewById(R.id.rlt_more_review).performClick();
		CommentListActivity reviews = (CommentListActivity) Screens.follow(Screens.nextStarted());
		VenueListTest.later();
		// The private list field reaching 3 means the reviews have arrived; the later() that
		// follows lets the rows draw before their text is read.
		VenueListTest.until(() -> ((java.util.List<?>) VenueListTest.field(reviews, "list")).size() == 3);
		VenueListTest.later();
		assertTrue(Screens.text(reviews), Screens.text(reviews).contains("停车方便"));
		assertTrue(Screens.text(reviews).contains("周末人多要早订"));
		assertTrue(Screens.text(reviews).contains("场地很好，灯光明亮"));
	}

	@Test
	public void reviewsTheServerFailsToLoadOfferARetry() throws Exception {
		// get_comments is made to fail, and the returned Runnable undoes this in finally so other
		// tests are unaffected.
		Runnable restore = Screens.refuse("get_comments");
		try {
			CommentListActivity reviews = Screens.open(CommentListActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class).putExtra("business_id", "1001"));
			VenueListTest.until(() -> reviews.findViewById(R.id.pb_loading).getVisibility() == View.GONE);
			// Once loading stops after the failure, the retry layout reflash_layout must be
			// showing.
			assertEquals(View.VISIBLE, reviews.findViewById(R.id.reflash_layout).getVisibility());
		} finally {
			restore.run();
		}
	}

	/** A review's photo opens the photo viewer at that photo; the other viewer pages a profile's photos the same way. */
	@Test
	public void photoViewersPageThroughTheirPhotos() throws Exception {
		BusinessDetailActivity detail = openVenue("1001", "1");
		ViewGroup reviews = (ViewGroup) detail.findViewById(R.id.review_lv);
		VenueListTest.until(() -> reviews.getChildCount() == 3);
		ViewGroup photos = null;
		// Keeps the last review row whose llt_photo has children; if no row has any, photos stays
		// null and the click throws NullPointerException.
		for (int i = 0; i < reviews.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) reviews.getChildAt(i).findViewById(R.id.llt_photo);
			photos = row.getChildCount() > 0 ? row : photos;
		}
		photos.getChildAt(0).performClick();
		AlbumViewActivity album = (AlbumViewActivity) Screens.follow(Screens.nextStarted());
		// The tapped review has one photo, so the counter reads "1/1".
		assertEquals("1/1", ((TextView) album.findViewById(R.id.tv_album_count)).getText().toString());
		ArrayList<String> urls = new ArrayList<String>(java.util.Arrays.asList("a.png", "b.png", "c.png"));
		TestAlbumViewActivity viewer = Screens.open(TestAlbumViewActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TestAlbumViewActivity.class).putStringArrayListExtra("photo_list", urls).putExtra("index", 2));
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.photopicturedetail_gallery);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());
	}
}
