// Stands in for the server's database: in-memory state seeded from stubs/server/seed.json.
package server;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class Store {
	/** Every table is an array under its name; "${server}" in the seed becomes the server address. */
	public static JSONObject db;
	public static final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	/** phone -> {code, issue time in ms} */
	static final Map<String, String[]> smsCodes = new HashMap<String, String[]>();
	static final Random random = new Random();
	static int sequence = 1000;

	/** Rows nearest the point (lat, lng) first, by their latitude and longitude. */
	static Comparator<JSONObject> nearest(double lat, double lng) {
		return Comparator.comparingDouble(o -> Math.hypot(o.optDouble("latitude") - lat, o.optDouble("longitude") - lng));
	}

	static void load() throws Exception {
		File file = new File("stubs/server/seed.json");
		String text;
		if (file.exists()) {
			text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		} else {
			InputStream in = Store.class.getResourceAsStream("seed.json");
			text = new String(StubServer.readAll(in), StandardCharsets.UTF_8);
		}
		db = new JSONObject(text.replace("${server}", StubServer.base));
	}

	public static JSONArray list(String table) throws Exception {
		if (!db.has(table)) {
			db.put(table, new JSONArray());
		}
		return db.getJSONArray(table);
	}

	public static List<JSONObject> rows(JSONArray array) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < array.length(); i++) {
			out.add(array.getJSONObject(i));
		}
		return out;
	}

	public static JSONObject find(String table, String key, String value) throws Exception {
		JSONArray rows = list(table);
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).optString(key).equals(value)) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	public static JSONArray filter(String table, String key, String value) throws Exception {
		JSONArray rows = list(table), out = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			if (value == null || value.isEmpty() || rows.getJSONObject(i).optString(key).equals(value)) {
				out.put(rows.getJSONObject(i));
			}
		}
		return out;
	}

	public static void remove(JSONArray rows, JSONObject row) {
		for (int i = rows.length() - 1; i >= 0; i--) {
			if (rows.opt(i) == row) {
				rows.remove(i);
			}
		}
	}

	public static String nextId() {
		return String.valueOf(++sequence);
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The callers send either the user id or the login token as user_id. */
	public static JSONObject user(String idOrToken) throws Exception {
		if (idOrToken == null || idOrToken.isEmpty()) {
			return null;
		}
		JSONObject user = find("users", "user_id", idOrToken);
		return user != null ? user : find("users", "login_token", idOrToken);
	}

	public static String issueSms(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, new String[] { code, String.valueOf(System.currentTimeMillis()) });
		System.out.println("[stub] SMS code for " + phone + ": " + code);
		return code;
	}

	/** 0 when right, 30 when wrong, 31 when older than ten minutes. */
	public static int checkSms(String phone, String code) {
		String[] issued = smsCodes.get(phone);
		if (issued == null || !issued[0].equals(code)) {
			return 30;
		}
		return System.currentTimeMillis() - Long.parseLong(issued[1]) > 600000 ? 31 : 0;
	}

	/** Moves a user's money and logs it for get_user_money_log. */
	public static void addMoney(JSONObject user, double amount, String remark) throws Exception {
		user.put("user_money", Math.round((user.optDouble("user_money", 0) + amount) * 100) / 100.0);
		list("money_log").put(new JSONObject().put("user_id", user.getString("user_id")).put("money", amount)
				.put("remark", remark).put("add_time", System.currentTimeMillis() / 1000).put("id", nextId()));
	}

	/** Moves a user's credit and logs it for get_user_credit_list. */
	public static void addCredit(JSONObject user, int amount, String remark) throws Exception {
		user.put("credit", user.optInt("credit") + amount);
		list("credit_log").put(new JSONObject().put("user_id", user.getString("user_id")).put("credit", amount)
				.put("remark", remark).put("add_time", System.currentTimeMillis() / 1000).put("id", nextId()));
	}

	/** The SMS code last issued for the phone, or null: what the phone's owner reads from the message. */
	public static String smsCode(String phone) {
		String[] issued = smsCodes.get(phone);
		return issued == null ? null : issued[0];
	}
}
