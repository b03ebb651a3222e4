package com.talrolio.coach;

import android.content.Context;

import com.talrolio.account.TestLogin;
import com.talrolio.api.MyssxfApi;
import com.talrolio.data.LocationData;
import com.talrolio.util.AppUtils;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import http.HttpClient;
import server.Store;

/** A logged-in new user in Chengdu with the start-up data stored, as the app has it after its start. */
public final class CoachFixture {
	public final Context context = RuntimeEnvironment.getApplication();
	public final String phone = TestLogin.newPhone();
	public final JSONObject user;

	public CoachFixture() throws Exception {
		TestLogin.asNewUser(phone, "123456");
		AppUtils.saveStaticData(context, new MyssxfApi(context).getStaticData().getData());
		AppUtils.saveCity(AppUtils.getStaticData(context).getCities().get(0), context);
		LocationData location = new LocationData();
		location.setLatitude(30.6586);
		location.setLongitude(104.0648);
		AppUtils.saveLocation(context, location);
		AppUtils.saveCountResponse(new com.talrolio.data.CountResponse(), context);
		user = Store.find("users", "phone", phone);
	}

	/** Sends an action to the server stand-in the way the app's requests do, answering its JSON. */
	public static JSONObject call(String action, String... keysAndValues) throws Exception {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("action", action);
		for (int i = 0; i < keysAndValues.length; i += 2) {
			fields.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return new JSONObject(HttpClient.send("POST", server.StubServer.base + "/api?", fields, null, null).getBody());
	}

	/** Midnight of the day after today, in seconds. */
	public static long tomorrow() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis() / 1000;
	}

	/** Books coach 3001 for two hours in the first free period from tomorrow on, unpaid; answers the server's order row. */
	JSONObject placeOrder() throws Exception {
		org.json.JSONArray days = call("get_bespeak_time", "coach_id", "3001").getJSONArray("data");
		for (int d = 1; d < days.length(); d++) {
			for (int p = 1; p <= 3; p++) {
				if ("1".equals(days.getJSONObject(d).getString(new String[] { "", "morning", "afternoon", "night" }[p]))) {
					long date = days.getJSONObject(d).getLong("date");
					JSONObject answer = call("add_coach_order", "user_id", user.getString("user_id"), "coach_id", "3001", "book_date",
							String.valueOf(date), "time_range", String.valueOf(p), "duration", "2", "address", "春熙路", "start_time",
							String.valueOf(date + (p * 6 + 3) * 3600), "category_id", "1", "order_type", "6");
					return Store.find("orders", "order_id", answer.getJSONObject("data").getString("order_id"));
				}
			}
		}
		throw new AssertionError("coach 3001 has no free period");
	}

	/** The order paid from the wallet, as pay_request does it. */
	JSONObject paidOrder() throws Exception {
		JSONObject order = placeOrder();
		Store.addMoney(user, 1000, "测试充值");
		user.put("pay_password", "123456").put("is_set_paypassword", "1");
		call("pay_request", "user_id", user.getString("user_id"), "order_id", order.getString("order_id"), "use_wallet", "1",
				"password", "123456", "pay_id", "1");
		return order;
	}
}
