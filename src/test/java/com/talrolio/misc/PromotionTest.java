/*
 * Tests of promotions for the saved city against the stub server. The list screen loads two
 * promotions into a private list. Its adapter shows a ticking countdown for the upcoming one and
 * starts a thread per countdown row. Those threads must stop when a row is rebound or the screen
 * is destroyed. A row opens the detail page, whose buy button needs a login and then starts
 * ordering. Another test covers the detail page's retry after a load error.
 */
package com.talrolio.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.account.TestLogin;
import com.talrolio.activity.FastLoginActivity;
import com.talrolio.activity.PromotionListActivity;
import com.talrolio.activity.PromotionWebViewActivity;
import com.talrolio.activity.SeletePeopleOrderActivity;
import com.talrolio.adapter.PromotionListAdapter;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.GetSaleListData;
import com.talrolio.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Jobs 4 and 5: the city's promotions with countdowns; a row opens its detail; buy needs a login, then orders the goods. */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
	@Before
	public void setUp() {
		server.StubServer.start();
	}

	@Test
	public void promotionsCountDownAndARowOpensItsDetailWhoseBuyNeedsALogin() throws Exception {
		PromotionListActivity promotions = Screens.open(PromotionListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PromotionListActivity.class));
		// The two promotions of the current city.
		List<GetSaleListData> shown = Wait.field(promotions, "list");
		Wait.until(() -> shown.size() == 2);
		ListView rows = (ListView) promotions.findViewById(R.id.lv_discount);
		// Row 1 is built straight from the adapter; it is the upcoming promotion with a countdown.
		View upcoming = ((PromotionListAdapter) Wait.field(promotions, "adapter")).getView(1, null, rows);
		TextView seconds = (TextView) upcoming.findViewById(R.id.tv_second);
		// First waits for a two-digit seconds value, then for it to change, which shows the
		// countdown is ticking.
		Wait.until(() -> seconds.getText().toString().matches("\\d\\d"));
		String first = seconds.getText().toString();
		Wait.until(() -> !seconds.getText().toString().equals(first));
		assertEquals(View.VISIBLE, upcoming.findViewById(R.id.llt_count).getVisibility());
		View running = ((PromotionListAdapter) Wait.field(promotions, "adapter")).getView(0, null, rows);
		// The running promotion hides the container of its seconds field.
		assertEquals(View.GONE, ((View) running.findViewById(R.id.tv_second).getParent()).getVisibility());
		assertTrue(Screens.text(promotions).contains("羽毛球月卡"));

		rows.performItemClick(null, 1, 0);
		Intent started = Screens.nextStarted();
		// Row 1 carries goods 5001.
		assertEquals("5001", started.getStringExtra("goods_id"));
		PromotionWebViewActivity detail = (PromotionWebViewActivity) Screens.follow(started);
		// The detail screen loads its data asynchronously before the price is shown.
		Wait.until(() -> Wait.field(detail, "saleListData") != null);
		assertTrue(((TextView) detail.findViewById(R.id.tv_sw_price)).getText().toString().contains("299"));
		WebView page = (WebView) detail.findViewById(R.id.webview);
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/static/sale5001.html"));

		detail.findViewById(R.id.rlt_bottom).performClick();
		// Not logged in yet, so buying asks for a login for a result.
		Intent login = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(FastLoginActivity.class.getName(), login.getComponent().getClassName());
		TestLogin.asNewUser(TestLogin.newPhone(), "secret1");
		// Drops intents started by the login, so the next nextStarted is the order screen.
		Wait.forgetStarted();
		detail.findViewById(R.id.rlt_bottom).performClick();
		Intent order = Screens.nextStarted();
		assertEquals(SeletePeopleOrderActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("羽毛球月卡", ((GetSaleListData) order.getSerializableExtra("data")).getGoods_name());

		// 北京 has no promotions of its own
		AppUtils.saveCity(new MyssxfApi(promotions).getStaticData().getData().getCities().get(1), promotions);
		PromotionListActivity beijing = Screens.open(PromotionListActivity.class, new Intent(promotions, PromotionListActivity.class));
		View none = Wait.field(beijing, "nodata_layout");
		// The empty-state layout appears, and the list stays empty.
		Wait.until(() -> none.getVisibility() == View.VISIBLE);
		assertEquals(0, ((List<?>) Wait.field(beijing, "list")).size());
	}

	@Test
	public void aCountdownStopsWhenItsRowIsReusedAndWhenTheScreenCloses() {
		// A controller is kept so the test can drive the screen through pause, stop and destroy.
		ActivityController<PromotionListActivity> screen = Robolectric.buildActivity(PromotionListActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PromotionListActivity.class)).setup();
		List<GetSaleListData> shown = Wait.field(screen.get(), "list");
		Wait.until(() -> shown.size() == 2);
		PromotionListAdapter adapter = Wait.field(screen.get(), "adapter");
		// The adapter's entries, each holding one countdown thread.
		List<PromotionListAdapter.ThreadEntry> entries = Wait.field(adapter, "thread_list");
		// A null convertView creates a new row for the upcoming promotion, adding the last entry
		// and its thread.
		View row = adapter.getView(1, null, null);
		Thread countdown = entries.get(entries.size() - 1).getCountdownThread();
		// Rebinding that same row view to the running promotion must stop the row's previous
		// countdown.
		adapter.getView(0, row, null);
		Wait.until(() -> !countdown.isAlive());
		// Snapshot of every countdown thread before the screen is destroyed; none may survive it.
		List<Thread> left = new ArrayList<>();
		entries.forEach(entry -> left.add(entry.getCountdownThread()));
		screen.pause().stop().destroy();
		Wait.until(() -> left.stream().noneMatch(Thread::isAlive));
	}

	@Test
	public void aPromotionPageThatFailedToLoadReloadsItsUrlOnRetry() {
		String url = server.StubServer.base + "/static/sale5001.html";
		PromotionWebViewActivity detail = Screens.open(PromotionWebViewActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PromotionWebViewActivity.class).putExtra("type", 2).putExtra("url", url));
		WebView page = (WebView) detail.findViewById(R.id.webview);
		Wait.until(() -> url.equals(shadowOf(page).getLastLoadedUrl()));
		// Loading a blank page first makes the later URL check prove that the retry reloaded the
		// URL.
		page.loadUrl("about:blank");
		// Simulates a failed load through the page's own WebViewClient.
		shadowOf(page).getWebViewClient().onReceivedError(page, -2, "net::ERR_FAILED", url);
		View retry = detail.findViewById(R.id.reflash_layout);
		assertEquals(View.VISIBLE, retry.getVisibility());

		// Retry reloads the original URL and hides the retry layout again.
		detail.findViewById(R.id.reflash_btn).performClick();
		Wait.until(() -> url.equals(shadowOf(page).getLastLoadedUrl()));
		assertEquals(View.GONE, retry.getVisibility());
	}
}
