/*
 * Only exposes the action string used for the broadcast sent when account information changes.
 */
package com.talrolio.fragment;

import android.support.v4.app.Fragment;

/**
 * 个人中心：账户信息变化时广播 ACCOUNT_CHANGED
 */
public class UserCenterFragment extends Fragment {
	public static final String ACCOUNT_CHANGED = "com.talrolio.ACCOUNT_CHANGED";
}
