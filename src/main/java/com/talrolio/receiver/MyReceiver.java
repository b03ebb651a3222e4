/*
 * Handles JPush broadcasts. It logs registration, custom-message, notification, rich-push and
 * connection events, and for a tapped notification it reads a JSON payload to decide which screen
 * to open. Every broadcast first triggers an "Update_tips" broadcast, whatever its action. For a
 * tapped notification, the "type" field picks the destination. When the app is not running, the
 * target activity is started directly. When it is running, the app's own launch intent is started
 * instead, with "code" set to the type and "value" carrying the payload fields.
 */
package com.talrolio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.talrolio.activity.BusinessDetailActivity;
import com.talrolio.activity.ForumMessageListActivity;
import com.talrolio.activity.LoginActivity;
import com.talrolio.activity.MyWalletActivity;
import com.talrolio.activity.OrderDetialActivity;
import com.talrolio.activity.ShareToFriendActivity;
import com.talrolio.activity.WebViewActivity;
import com.talrolio.util.AppRunningUtils;
import com.talrolio.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Extras are read before the action is examined, so every intent reaching this receiver is
		// expected to carry a bundle.
		bundleToString(bundle);
		String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
		System.out.println("extra ------>" + extra);

		// Sent for every action, including registration and connection changes, not only for
		// messages and notifications.
		context.sendBroadcast(new Intent("Update_tips"));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d("JPush", "[MyReceiver] 接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			Log.d("JPush", "[MyReceiver] 接收到推送下来的自定义消息: "
					+ bundle.getString(JPushInterface.EXTRA_MESSAGE));

			Log.d("JPush", "[MyReceiver] 接收到推送下来的自定义消息ID-->: "
					+ bundle.getString(JPushInterface.EXTRA_MSG_ID));

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			Log.d("JPush", "[MyReceiver] 接收到推送下来的通知");

			// Read as an int, matching how bundleToString treats this key.
			int notifactionId = bundle
					.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);

			Log.d("JPush", "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			Log.d("JPush", "[MyReceiver] 用户点击打开了通知");

			JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));
			String jpushStr = bundle.getString(JPushInterface.EXTRA_EXTRA);
			try {
				// The payload is expected to be a JSON object with a "type" string and, for some
				// types, a nested "d" object. Any parse error or missing required key jumps to the
				// catch block below.
				JSONObject jpushObject = new JSONObject(jpushStr);

				if (jpushObject.has("type")) {

					// Each value from "0" to "7" is handled below. Any other value, or a payload
					// with no "type", opens the app through launchMainApp.
					String type = jpushObject.getString("type");

					String d_url = "";
					JSONObject dataMsg = null;

					// Type "0" opens the app only when it is not already running; a running app is
					// left as it is.
					if (type.equals("0")) {
						// 打开应用
						if (!AppRunningUtils.isAppRunning(context)) {
							this.launchMainApp(context);
						}
					} else if (type.equals("1")) {
						// 打开网页
						dataMsg = jpushObject.getJSONObject("d");
						String title = "";
						// Only "u" is tested, so a "d" with "u" but no "t" makes getString throw,
						// and the catch opens the main app instead. Without "u", both url and
						// title stay empty strings.
						if (dataMsg.has("u")) {
							d_url = dataMsg.getString("u");
							title = dataMsg.getString("t");
						}
						if (!AppRunningUtils.isAppRunning(context)) {
							Intent i = new Intent(context,
									WebViewActivity.class);
							Bundle b = new Bundle();
							b.putString("url", d_url);
							b.putString("title", title);
							i.putExtras(b);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(i);
						} else {
							String DEFAULT_CLASS_NAME = "com.talrolio";
							// The url and title are joined with a hyphen; for example, url "page"
							// with title "News" gives "page-News".
							String value = d_url + "-" + title;
							// The app's own launch intent is reused here, so the running instance
							// receives "code" and "value" instead of a specific activity being
							// started.
							Intent launch = context.getPackageManager()
									.getLaunchIntentForPackage(
											DEFAULT_CLASS_NAME);
							launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							launch.putExtra("code", "1");
							launch.putExtra("value", value);
							context.startActivity(launch);
						}
					} else if (type.equals("2")) {
						String bid = "";
						String cid = "";
						// 场馆
						dataMsg = jpushObject.getJSONObject("d");
						// Only "bid" is tested, so a "d" holding bid without cid throws into the
						// catch. With neither key, empty ids are sent.
						if (dataMsg.has("bid")) {
							bid = dataMsg.getString("bid");
							cid = dataMsg.getString("cid");
						}
						if (!AppRunningUtils.isAppRunning(context)) {
							Intent i = new Intent(context,
									BusinessDetailActivity.class);
							Bundle b = new Bundle();
							b.putString("business_id", bid);
							b.putString("category_id", cid);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							i.putExtras(b);
							context.startActivity(i);
						} else {
							String DEFAULT_CLASS_NAME = "com.talrolio";
							// For example, bid "12" and cid "3" give value "12-3".
							String value = bid + "-" + cid;
							Intent launch = context.getPackageManager()
									.getLaunchIntentForPackage(
											DEFAULT_CLASS_NAME);
							launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							launch.putExtra("code", "2");
							launch.putExtra("value", value);
							context.startActivity(launch);
						}
					} else if (type.equals("3")) {
						// 钱包
						if (AppUtils.getCurrentUser(context) == null) {
							// The wallet checks login before checking whether the app runs, so a
							// logged-out user gets the login screen on both paths, unlike types 5
							// to 7.
							this.openLoginActivity(context);
						} else {
							if (!AppRunningUtils.isAppRunning(context)) {
								Intent i = new Intent(context,
										MyWalletActivity.class);
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(i);
							} else {
								String DEFAULT_CLASS_NAME = "com.talrolio";
								String value = "";
								Intent launch = context.getPackageManager()
										.getLaunchIntentForPackage(
												DEFAULT_CLASS_NAME);
								launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								launch.putExtra("code", "3");
								launch.putExtra("value", value);
								context.startActivity(launch);
							}
						}
					} else if (type.equals("4")) {
						// 不处理

					} else if (type.equals("5")) {
						// 订单详情
						dataMsg = jpushObject.getJSONObject("d");
						String order_id = "";
						if (dataMsg.has("oid")) {
							order_id = dataMsg.getString("oid");
						}

						// Login is checked only on the not-running path. When the app runs, the
						// order id is handed over via "code" "5" without that check.
						if (!AppRunningUtils.isAppRunning(context)) {
							if (AppUtils.getCurrentUser(context) == null) {
								this.openLoginActivity(context);
							} else {
								Intent i = new Intent(context,
										OrderDetialActivity.class);
								Bundle b = new Bundle();
								b.putString("order_id", order_id);
								i.putExtras(b);
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(i);
							}

						} else {
							String DEFAULT_CLASS_NAME = "com.talrolio";
							String value = order_id;
							Intent launch = context.getPackageManager()
									.getLaunchIntentForPackage(
											DEFAULT_CLASS_NAME);
							launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							launch.putExtra("code", "5");
							launch.putExtra("value", value);
							context.startActivity(launch);
						}
					} else if (type.equals("6")) {
						// 分享有机会好友赠送
						if (!AppRunningUtils.isAppRunning(context)) {
							if (AppUtils.getCurrentUser(context) == null) {
								this.openLoginActivity(context);
							} else {
								Intent i = new Intent(context,
										ShareToFriendActivity.class);
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(i);
							}

						} else {
							String DEFAULT_CLASS_NAME = "com.talrolio";
							String value = "";
							Intent launch = context.getPackageManager()
									.getLaunchIntentForPackage(
											DEFAULT_CLASS_NAME);
							launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							launch.putExtra("code", "6");
							launch.putExtra("value", value);
							context.startActivity(launch);
						}
					} else if (type.equals("7")) {
						// 消息列表
						if (!AppRunningUtils.isAppRunning(context)) {
							if (AppUtils.getCurrentUser(context) == null) {
								this.openLoginActivity(context);
							} else {
								Intent i = new Intent(context,
										ForumMessageListActivity.class);
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(i);
							}

						} else {
							String DEFAULT_CLASS_NAME = "com.talrolio";
							String value = "";
							Intent launch = context.getPackageManager()
									.getLaunchIntentForPackage(
											DEFAULT_CLASS_NAME);
							launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							launch.putExtra("code", "7");
							launch.putExtra("value", value);
							context.startActivity(launch);
						}
					} else {
						// 当为其他字符串，打开应用
						this.launchMainApp(context);
					}
				} else {
					// 当为其他字符串，打开应用
					this.launchMainApp(context);
				}

			} catch (JSONException e) {
				// Parse failures, including getString on a missing key, still open the app if it
				// is not running.
				e.printStackTrace();
				this.launchMainApp(context);
			}

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
				.getAction())) {
			Log.d("JPush", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: "
					+ bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent
				.getAction())) {
			// Read from the intent itself rather than the bundle, defaulting to false when the
			// extra is absent.
			boolean connected = intent.getBooleanExtra(
					JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.e("JPush",
					"[MyReceiver]" + intent.getAction()
							+ " connected state change to " + connected);
		} else {
			Log.d("JPush",
					"[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 拼接所有的 intent extra 数据
	private static String bundleToString(Bundle bundle) {
		// The notification id and connection-change keys use their own typed getters because
		// Bundle.getString returns null for a value that is not a String. Every other key is read
		// as a string.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	/**
	 * Does nothing when the app is already running, so an unroutable notification leaves a running
	 * app as it is. Otherwise it starts the package's launcher activity in a new task, which is
	 * required when starting an activity from a receiver's non-activity context.
	 */
	private void launchMainApp(Context context) {
		if (!AppRunningUtils.isAppRunning(context)) {
			String DEFAULT_CLASS_NAME = "com.talrolio";
			Intent launch = context.getPackageManager()
					.getLaunchIntentForPackage(DEFAULT_CLASS_NAME);
			launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launch);
		}
	}

	/**
	 * Starts LoginActivity in a new task; it is used whenever a routed screen needs a current user
	 * and AppUtils.getCurrentUser returns null.
	 */
	private void openLoginActivity(Context context) {
		Intent i = new Intent(context, LoginActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
}
