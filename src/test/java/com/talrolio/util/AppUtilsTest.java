package com.talrolio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talrolio.data.ConfigBean;
import com.talrolio.data.CountResponse;
import com.talrolio.data.GetStaticData;
import com.talrolio.data.LocationData;
import com.talrolio.data.PayIdBean;
import com.talrolio.data.UserBean;
import com.welsanor.NingMiApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** AppUtils gives back what a setter saved, under every name its callers read it by. */
@Config(application = NingMiApplication.class) // base application: loads res/raw/config; no IM set-up needed
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
	private final Context c = RuntimeEnvironment.getApplication();

	@Test
	public void userGroup() {
		assertNull(AppUtils.getLoginUser(c));
		assertEquals("", AppUtils.getUserId(c));
		UserBean user = new UserBean();
		user.setUser_id("7");
		user.setPhone("13800000000");
		AppUtil.saveUserInfo(c, user);
		for (UserBean u : new UserBean[] { AppUtils.getLoginUser(c), AppUtils.getUser(c), AppUtils.getUserBean(c),
				AppUtils.getCurrentUser(c), AppUtils.getUserInfo(c), AppUtils.getUserData(c), AppUtils.getLoginInfo(c),
				AppUtil.getUserInfo(c), AppUtils.getLoginUser(c) }) {
			assertEquals("7", u.getUser_id());
		}
		assertEquals("7", AppUtils.getUserId(c));
		assertEquals("13800000000", AppUtils.getPhoneNumber(c));
		assertFalse(AppUtils.hasPayPassword(c));
		AppUtils.onPayPasswordSet(c);
		assertTrue(AppUtils.hasPayPassword(c));
		AppUtil.setToken(c, "tok");
		AppUtils.saveUser(null, c);
		assertNull(AppUtils.getCurrentUser(c));
		assertEquals("", AppUtils.getUserToken(c));
	}

	@Test
	public void tokenDeviceAndPushGroups() {
		AppUtil.setToken(c, "tok");
		for (String t : new String[] { AppUtils.getToken(c), AppUtils.getUserToken(c), AppUtils.getAccessToken(c),
				AppUtils.getAccount(c), AppUtils.getSessionKey(c), AppUtils.getUserKey(c), AppUtils.getSessionId(c),
				AppUtil.getToken(c) }) {
			assertEquals("tok", t);
		}
		AppUtil.setLogin(c, true);
		assertTrue(AppUtils.isLoggedIn(c));
		AppUtils.saveDeviceId("dev", c);
		assertEquals("dev", AppUtil.getDeviceId(c));
		AppUtils.savePushRegistrationId("reg", c);
		assertEquals("reg", AppUtils.getRegistrationId(c));
		AppUtils.saveImToken(c, "im");
		assertEquals("im", AppUtils.getRongToken(c));
	}

	@Test
	public void stateGroups() {
		LocationData location = new LocationData();
		location.setLatitude(30.5);
		AppUtils.saveLocation(c, location);
		assertEquals(30.5, AppUtils.getLastLocation(c).getLatitude(), 0);
		assertEquals(30.5, AppUtils.getLocationData(c).getLatitude(), 0);
		assertEquals(30.5, CacheUtil.getLocation(c).getLatitude(), 0);
		CountResponse count = new CountResponse();
		count.setOrderCount(3);
		AppUtils.setCountResponse(c, count);
		assertEquals(3, AppUtils.getCountResponse(c).getOrderCount());
		PayIdBean pay = new PayIdBean();
		pay.setName("支付宝");
		AppUtils.savePayWay(c, pay);
		assertEquals("支付宝", AppUtils.getSelectedPayMethod(c).getName());
		assertEquals("支付宝", AppUtils.getPayMethod(c).getName());
		GetStaticData data = new GetStaticData();
		data.setUser_protocol_url("/protocol");
		data.setConfig(new ConfigBean());
		AppUtils.saveStaticData(c, data);
		assertEquals("/protocol", AppUtils.getAppConfig(c).getUser_protocol_url());
		assertEquals("/protocol", AppUtil.getStaticData(c).getUser_protocol_url());
		assertTrue(AppUtils.getConfig(c) != null && AppUtils.getCustomerInfo(c) != null);
		AppUtils.setCanUpdate(c, true);
		assertTrue(AppUtils.hasNewVersion(c) && AppUtils.isShowUpdate(c));
		AppUtils.saveUpdateTime(42L, c);
		assertEquals(42L, AppUtils.getLastUpdateNoticeTime(c));
		assertTrue(AppUtils.isFirstLaunch(c));
		AppUtils.markLaunched(c);
		assertFalse(AppUtils.isFirstLaunch(c));
	}
}
