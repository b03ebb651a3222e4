/*
 * Tests of the city picker, a single-field editor, a package page and app sharing against the stub
 * server. The screens that return a value are checked through their result code and result intent.
 * The package page is checked through its WebView URL, price label and login redirect. Sharing is
 * checked through the SMS and Weibo intents it starts.
 */
package com.talrolio.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.activity.EditTextActivity;
import com.talrolio.activity.EditWeiboActivity;
import com.talrolio.activity.FastLoginActivity;
import com.talrolio.activity.GetAllCityActivity;
import com.talrolio.activity.SelectPeopleWebViewActivity;
import com.talrolio.activity.ShareAppActivity;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.GetBookingSumPeopleResponse;
import com.talrolio.widget.pinnedSectionListView.RegionListItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10-12: the profile city picker, editing one text field, a package's page, and sharing the app. */
@RunWith(RobolectricTestRunner.class)
public class PickAndShareTest {
	@Before
	public void setUp() {
		server.StubServer.start();
	}

	@Test
	public void citiesAreListedUnderTheirProvincesAndATapReturnsTheCity() {
		GetAllCityActivity picker = Screens.open(GetAllCityActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), GetAllCityActivity.class));
		ListView rows = (ListView) picker.findViewById(R.id.list);
		// Four rows: 四川 at 0, 成都 at 1, and 北京 at 3.
		Wait.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 4);
		RegionListItem province = (RegionListItem) rows.getAdapter().getItem(0);
		RegionListItem city = (RegionListItem) rows.getAdapter().getItem(1);
		// Type 1 marks a province header row.
		assertEquals(1, province.type);
		assertEquals("四川", province.name);
		assertEquals("成都", city.name);
		// Tapping a header returns nothing and leaves the picker open.
		rows.performItemClick(null, 0, 0);
		assertFalse(picker.isFinishing());
		rows.performItemClick(null, 3, 0);
		assertTrue(picker.isFinishing());
		// A city tap finishes with result code 10011 and the city's name and id.
		assertEquals(10011, shadowOf(picker).getResultCode());
		assertEquals("北京", shadowOf(picker).getResultIntent().getStringExtra("city_name"));
		assertEquals("2", shadowOf(picker).getResultIntent().getStringExtra("city_id"));
	}

	@Test
	public void anEditedTextIsReturnedWithinItsLimitAndAnOverLongOneIsRefused() {
		EditTextActivity edit = Screens.open(EditTextActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				EditTextActivity.class).putExtra("title", "修改个性签名").putExtra("text", "爱打球").putExtra("len", 6));
		EditText text = (EditText) edit.findViewById(R.id.et_content);
		// Ten characters, over the limit of 6.
		text.setText("每天都要打一场羽毛球");
		edit.findViewById(R.id.tv_main_title_right).performClick();
		assertEquals("字符长度不能超过6个", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		// Six characters with the spaces; the returned text is trimmed to four, with result code
		// 10012.
		text.setText(" 周末打球 ");
		edit.findViewById(R.id.tv_main_title_right).performClick();
		assertEquals(10012, shadowOf(edit).getResultCode());
		assertEquals("周末打球", shadowOf(edit).getResultIntent().getStringExtra("text"));
	}

	@Test
	public void aPackagePageShowsItsPriceAndBuyingNeedsALogin() {
		// The ticket data comes from the stub server through the app's API; the first entry is
		// passed to the page.
		GetBookingSumPeopleResponse tickets = (GetBookingSumPeopleResponse) new MyssxfApi(RuntimeEnvironment.getApplication())
				.getBookingSum("2", "1002");
		SelectPeopleWebViewActivity page = Screens.open(SelectPeopleWebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				SelectPeopleWebViewActivity.class).putExtra("data", tickets.getData().get(0)).putExtra("index", 0));
		Wait.until(() -> shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl() != null);
		assertTrue(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("/static/ticket1.html"));
		// The label holds the price, followed by two spaces and the buy text.
		assertEquals("30元  立即购买", ((TextView) page.findViewById(R.id.tv_sw_price)).getText().toString());
		page.findViewById(R.id.rlt_bottom).performClick();
		// With no login, buying starts FastLoginActivity for a result.
		assertEquals(FastLoginActivity.class.getName(), shadowOf(page).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void sharingTheAppOffersSmsAndWeiboWhoseSendEndsInTheCancel() throws Exception {
		ShareAppActivity share = Screens.open(ShareAppActivity.class, new Intent(RuntimeEnvironment.getApplication(), ShareAppActivity.class));
		share.findViewById(R.id.img_message).performClick();
		// The SMS share carries share_text1 as its body.
		assertEquals(share.getString(R.string.share_text1), Screens.nextStarted().getStringExtra("sms_body"));
		share.findViewById(R.id.img_sina).performClick();
		// Launches the screen the Weibo button started, so its own buttons can be used.
		Activity weibo = Screens.follow(Screens.nextStarted());
		assertEquals(EditWeiboActivity.class, weibo.getClass());
		assertEquals(share.getString(R.string.share_text1), ((EditText) weibo.findViewById(R.id.edt_content)).getText().toString());
		weibo.findViewById(R.id.tv_main_title_right).performClick();
		// The send ends in a failure toast and the edit screen stays open.
		Wait.until(() -> "微博分享失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(weibo.isFinishing());
	}
}
