package com.talrolio.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.activity.BusinessDetailActivity;
import com.talrolio.activity.EditWeiboActivity;
import com.talrolio.account.TestLogin;
import com.talrolio.activity.LoginActivity;
import com.talrolio.activity.OrderDetialActivity;
import com.talrolio.activity.PromotionListActivity;
import com.talrolio.activity.PromotionWebViewActivity;
import com.talrolio.activity.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;

/** Job 6: the in-app browser loads its page, navigates, opens the app's own links natively and shares shareable pages. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
	@Before
	public void setUp() {
		// Started for every test because the page URLs and the share thumbnail are all built from
		// StubServer.base.
		server.StubServer.start();
	}

	/**
	 * Builds the launch intent with the url and title extras and hands it to Screens.open, which
	 * returns a screen the test can look views up in.
	 */
	static WebViewActivity open(String url) {
		return Screens.open(WebViewActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("url", url).putExtra("title", "活动"));
	}

	/**
	 * Takes the next launched intent and returns its target class name; if nothing was launched,
	 * nextStarted gives null and this throws NullPointerException.
	 */
	static String started() {
		return Screens.nextStarted().getComponent().getClassName();
	}

	@Test
	public void pageLoadsButtonsNavigateAndOwnLinksOpenTheirScreens() {
		String url = server.StubServer.base + "/static/help.html";
		WebViewActivity web = open(url);
		WebView page = (WebView) web.findViewById(R.id.webview);
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
		// Two history entries are pushed so that back and forward have somewhere to go; the three
		// clicks below are then checked only by invocation counts, exactly one each.
		shadowOf(page).pushEntryToHistory(url);
		shadowOf(page).pushEntryToHistory(server.StubServer.base + "/static/next.html");
		web.findViewById(R.id.back).performClick();
		web.findViewById(R.id.reflash).performClick();
		web.findViewById(R.id.go).performClick();
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		assertEquals(1, shadowOf(page).getReloadInvocations());
		assertEquals(1, shadowOf(page).getGoForwardInvocations());
		// The help URL has no is_share parameter, so the title-bar share button stays hidden.
		assertEquals(View.GONE, web.findViewById(R.id.tv_main_title_right).getVisibility());

		WebViewClient client = shadowOf(page).getWebViewClient();
		assertFalse(client.shouldOverrideUrlLoading(page, server.StubServer.base + "/static/next.html"));
		assertTrue(client.shouldOverrideUrlLoading(page, "talrolio://venue?business_id=1002&category_id=2"));
		Intent venue = Screens.nextStarted();
		assertEquals(BusinessDetailActivity.class.getName(), venue.getComponent().getClassName());
		assertEquals("1002", venue.getStringExtra("business_id"));
		// The return value is not checked for the later links; only the intent each one launches
		// is checked.
		client.shouldOverrideUrlLoading(page, "talrolio://sale_detail?goods_id=5001");
		Intent sale = Screens.nextStarted();
		assertEquals(PromotionWebViewActivity.class.getName(), sale.getComponent().getClassName());
		assertEquals("5001", sale.getStringExtra("goods_id"));
		client.shouldOverrideUrlLoading(page, "talrolio://sale_list");
		assertEquals(PromotionListActivity.class.getName(), started());
		client.shouldOverrideUrlLoading(page, "talrolio://invite");
		// No user is logged in during this test, and the invite link launches the login screen.
		assertEquals(LoginActivity.class.getName(), started());
	}

	@Test
	public void aShareablePageOffersTheShareDialog() throws Exception {
		String shareUrl = server.StubServer.base + "/static/game.html";
		// share_info is itself a query string of url, title, description and thumb_url, each
		// URL-encoded; the whole string is then encoded again as one parameter so that its & and =
		// survive inside the page URL.
		String info = "url=" + URLEncoder.encode(shareUrl, "UTF-8") + "&title=" + URLEncoder.encode("夏日活动", "UTF-8")
				+ "&description=" + URLEncoder.encode("一起来", "UTF-8") + "&thumb_url="
				+ URLEncoder.encode(server.StubServer.base + "/static/thumb.png", "UTF-8");
		WebViewActivity web = open(shareUrl + "?is_share=1&share_info=" + URLEncoder.encode(info, "UTF-8"));
		View share = web.findViewById(R.id.tv_main_title_right);
		// With is_share=1 in the URL, the title-bar share button is visible.
		assertEquals(View.VISIBLE, share.getVisibility());

		share.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Copy closes the dialog and puts only the share URL on the clipboard, not the page URL
		// with its query.
		dialog.findViewById(R.id.ib_copy).performClick();
		assertFalse(dialog.isShowing());
		ClipboardManager clip = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(shareUrl, clip.getPrimaryClip().getItemAt(0).getText().toString());

		// Copy dismissed the dialog, so share is clicked again to get a fresh dialog for the Weibo
		// button.
		share.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ib_sina).performClick();
		Intent weibo = Screens.nextStarted();
		assertEquals(EditWeiboActivity.class.getName(), weibo.getComponent().getClassName());
		assertEquals(shareUrl, weibo.getStringExtra("url"));
		// The share title becomes the content of the Weibo post.
		assertEquals("夏日活动", weibo.getStringExtra("content"));
	}

	@Test
	public void anOrderLinkOpensThatOrder() {
		// A fresh user is logged in before the link is followed, unlike the first test, where the
		// invite link lands on the login screen.
		TestLogin.asNewUser(TestLogin.newPhone(), "secret1");
		WebViewActivity web = open(server.StubServer.base + "/static/help.html");
		WebView page = (WebView) web.findViewById(R.id.webview);
		// Extra query parameters such as from ride along; only order_id is checked on the launched
		// intent.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "talrolio://order_info?order_id=8001&from=web");
		Intent order = Screens.nextStarted();
		assertEquals(OrderDetialActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("8001", order.getStringExtra("order_id"));
	}
}
