/*
 * Drives AccountManagerActivity for a user who was just registered and logged in through
 * TestLogin. It checks the rows the screen fills and the screens or toasts that its clicks lead
 * to. Because each test starts in setUp, every run gets its own phone number and server account.
 * The second test then checks both the server's user row and the locally stored user after the
 * third-party binding attempts.
 */
package com.talrolio.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.talrolio.R;
import com.talrolio.Screens;
import com.talrolio.activity.AccountManagerActivity;
import com.talrolio.activity.AlterPwdActivity;
import com.talrolio.util.AppUtils;
import com.talrolio.wxapi.WXEntryActivity;
import com.welsanor.widget.GeneralListItem;
import com.welsanor.widget.GeneralListItemBottom;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 6: the account manager shows phone and password state; each row opens its job; open binding ends in cancel. */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {
	private String phone;
	private AccountManagerActivity screen;

	@Before
	public void setUp() {
		// A fresh number for each test keeps the server accounts of different tests apart.
		phone = TestLogin.newPhone();
		TestLogin.asNewUser(phone, "secret1");
		// The screen is opened only after login has finished, so it starts with a logged-in user.
		screen = Screens.open(AccountManagerActivity.class, new Intent(RuntimeEnvironment.getApplication(), AccountManagerActivity.class));
	}

	@Test
	public void showsPhoneAndPasswordStateAndOpensChangePassword() {
		assertEquals(phone, ((GeneralListItem) screen.findViewById(R.id.rlt_phone)).tv_listitem_tv2.getText().toString());
		// For an account that has a password, the password row's second text must read the alter
		// label, and clicking the row must start AlterPwdActivity.
		assertEquals(screen.getString(R.string.alter),
				((GeneralListItemBottom) screen.findViewById(R.id.rlt_pwd)).tv_listitem_tv2.getText().toString());
		screen.findViewById(R.id.rlt_pwd).performClick();
		assertEquals(AlterPwdActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
	}

	@Test
	public void bindingWeiboQqOrWechatEndsInCancelAndBindsNothing() throws Exception {
		screen.findViewById(R.id.rlt_op_qq).performClick();
		// Gives the QQ path 200 ms to end in its cancel toast.
		Screens.settle(200);
		assertEquals(screen.getString(R.string.login_cancle), ShadowToast.getTextOfLatestToast());
		screen.findViewById(R.id.rlt_op).performClick();
		// Counts the toasts before the WeChat path, so the check below proves that the path added
		// exactly one toast, the cancel.
		int toasts = ShadowToast.shownToastCount();
		screen.findViewById(R.id.rlt_op_wx).performClick();
		Intent answer = Screens.nextStarted();
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		// Runs the started WXEntryActivity, whose outcome must produce the toast checked below.
		Screens.follow(answer);
		Screens.settle(200);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(screen.getString(R.string.login_cancle), ShadowToast.getTextOfLatestToast());
		String userId = AppUtils.getUserId(screen);
		// No binding may reach either side: the server's open_info array and the stored user's
		// list must both be empty.
		assertEquals(0, TestLogin.serverUser(userId).optJSONArray("open_info").length());
		assertTrue(AppUtils.getUser(screen).getOpen_info().isEmpty());
	}
}
