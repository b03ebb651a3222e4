/*
 * Shared setup for the order tests. Each instance logs in a fresh user and keeps that user's
 * stored row, then places and pays orders by posting to the stub server the same requests the app
 * sends. placeOrder has to run first, because order(), payByWallet and the tests all depend on the
 * orderId it sets. post is the plain HTTP helper behind every server step. The static helpers draw
 * list rows through the unwrapped adapter and find the password field in the top dialog.
 */
package com.talrolio.order;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.talrolio.account.TestLogin;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import http.HttpClient;
import server.Store;
import server.StubServer;

/** A logged-in new user with an unpaid court order placed the way the confirm screen places it. */
final class OrderFixture {
	/**
	 * Each fixture gets a new phone, so every test and every extra fixture has its own user and
	 * wallet.
	 */
	final String phone = TestLogin.newPhone();
	JSONObject user;
	String orderId;
	String goodsId;

	OrderFixture() throws Exception {
		TestLogin.asNewUser(phone, "secret1");
		// Tests write fields such as pay_password into this row and then expect the server's
		// answers to follow them.
		user = Store.find("users", "phone", phone);
	}

	/** Places an unpaid order for tomorrow's first free slot of a court venue, as the confirm screen does. */
	JSONObject placeOrder(String orderType) throws Exception {
		JSONObject venue = null;
		// Keeps the first venue whose order_type is "0", and later matches do not replace it; if
		// there is none, venue stays null and the next step throws NullPointerException.
		for (JSONObject row : Store.rows(Store.list("venues"))) {
			venue = venue == null && "0".equals(row.optString("order_type")) ? row : venue;
		}
		// 86400000 ms is one day, so the slots requested are tomorrow's.
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));
		JSONObject grid = post("/api?", "action", "get_booking_date", "business_id", venue.getString("business_id"), "category_id",
				venue.optString("category_id"), "book_date", day, "type", "0", "user_id", user.getString("user_id"));
		JSONArray hours = grid.getJSONArray("data").getJSONObject(0).getJSONArray("hour_list");
		// The loop ends at the first slot whose status is "0" and whose insert returns an
		// order_id. goodsId is set on every pass, so after a search with no booking it names the
		// last slot tried rather than a booked one.
		for (int i = 0; orderId == null && i < hours.length(); i++) {
			goodsId = hours.getJSONObject(i).getString("goods_id");
			if (hours.getJSONObject(i).getString("status").equals("0")) {
				JSONObject answer = post("/api?", "action", "insert_order", "ver", "1.3", "user_id", user.getString("user_id"), "goods_ids",
						goodsId, "order_type", orderType, "act_id", "", "coupon_id", "", "invite_code", "", "phone", phone, "city_id", "1");
				// A reply without order_id leaves orderId null, so the loop moves on to the next
				// slot.
				orderId = answer.has("order_id") ? answer.getString("order_id") : null;
			}
		}
		return order();
	}

	/**
	 * Consecutive arguments are paired as key and value in order, and an odd count throws
	 * ArrayIndexOutOfBoundsException; the reply body is parsed as one JSON object.
	 */
	static JSONObject post(String path, String... keysAndValues) throws Exception {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			fields.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return new JSONObject(HttpClient.send("POST", StubServer.base + path, fields, null, null).getBody());
	}

	JSONObject order() {
		try {
			return Store.find("orders", "order_id", orderId);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Pays the order from the wallet on the server, as the pay screen's balance payment does. */
	void payByWallet() throws Exception {
		user.put("pay_password", "123456");
		// Credits exactly the order amount, so after a successful payment the balance is back
		// where it started.
		Store.addMoney(user, order().getDouble("order_amount"), "测试充值");
		post("/pay?", "action", "pay_request", "user_id", user.getString("user_id"), "order_id", orderId, "pay_id", "1", "use_wallet", "1",
				"password", "123456");
	}

	/** The user's uploaded photos on the server. */
	int photos() {
		try {
			return Store.filter("user_gallery", "user_id", user.getString("user_id")).length();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A row of a list as its adapter draws it. */
	static View row(ListView list, int position) {
		return adapter(list).getView(position, null, list);
	}

	static ListAdapter adapter(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// Unwraps the adapter when the list has headers or footers, so positions count data rows
		// only.
		return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
	}

	/** Types a six-digit password into the pay-password dialog on top. */
	static void typePassword(String password) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Types into the first EditText found in the dialog's view tree; if there is none,
		// editText returns null and setText throws.
		editText(dialog.getWindow().getDecorView()).setText(password);
	}

	/**
	 * Searches depth-first, visiting children in index order, and returns null when the tree holds
	 * no EditText.
	 */
	static EditText editText(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = editText(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
