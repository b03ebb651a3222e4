// Stands in for the server's account and profile actions (SMS codes, register, logins, passwords, profile, uploads, feedback).
package server;

import static server.StubServer.fail;
import static server.StubServer.ok;
import static server.StubServer.on;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers handlers, keyed by action name through on, that answer the app's account requests from
 * rows held in Store. Each handler reads request parameters, checks and changes the users,
 * user_gallery, feedback or share_phones lists, and answers through ok or fail. SMS checks go
 * through smsError, which turns a nonzero Store.checkSms result into the 0301 or 0302 failure.
 * Registration, and quick or open login without a matching user, create a row with newUser; the
 * login paths end in login, which stores a fresh login_token and copies view's fields onto the
 * answer beside passing them to ok. view copies the user without password fields, puts gallery
 * pictures of type 1 under equipment and the rest under gallery, and sets the password flags from
 * whether the stored passwords are empty.
 */
public class AccountActions {
	/** Fields a client may change through update_user_info. */
	static final String EDITABLE = "nick_name|gender|birthday|age|signature|city_id|city_name|sport_plan|interested_sport|interested_sport_level|avatar";

	static void register() {
		on("get_sms_code", r -> {
			String phone = r.get("phone"), type = r.get("type");
			if (!phone.matches("1\\d{10}")) {
				return fail("0103", 10, "手机号不合法");
			}
			boolean known = Store.find("users", "phone", phone) != null;
			if (type.equals("4") && known) {
				return fail("0104", 11, "该手机号已注册");
			}
			if (type.equals("2") && !known) {
				return fail("0105", 12, "该手机号未注册");
			}
			Store.issueSms(phone);
			return ok(new JSONObject().put("code", Store.nextId()));
		});
		on("verify_sms_code", r -> {
			JSONObject error = smsError(r.get("phone"), r.get("sms_code"));
			return error == null ? ok(null) : error;
		});
		on("phone_register", r -> {
			String phone = r.get("phone");
			JSONObject error = smsError(phone, r.get("sms_code"));
			if (error != null) {
				return error;
			}
			if (Store.find("users", "phone", phone) != null) {
				return fail("0104", 11, "该手机号已注册");
			}
			return login(newUser(phone).put("password", r.get("password")).put("is_setpassword", "1"));
		});
		on("login", r -> {
			JSONObject user = Store.find("users", "phone", r.get("phone"));
			if (user == null) {
				return fail("0105", 12, "该手机号未注册");
			}
			if (user.optString("password").isEmpty() || !user.getString("password").equals(r.get("password"))) {
				return fail("0102", 20, "密码错误");
			}
			return login(user);
		});
		on("quick_login", r -> {
			String phone = r.get("phone");
			if (!phone.matches("1\\d{10}")) {
				return fail("0103", 10, "手机号不合法");
			}
			JSONObject error = smsError(phone, r.get("sms_code"));
			if (error != null) {
				return error;
			}
			JSONObject user = Store.find("users", "phone", phone);
			return login(user != null ? user : newUser(phone).put("is_quick", "1"));
		});
		on("open_login", r -> {
			JSONObject user = null;
			for (JSONObject u : Store.rows(Store.list("users"))) {
				if (u.optJSONArray("open_info") != null && u.getJSONArray("open_info").toString()
						.contains("\"open_user_id\":\"" + r.get("open_user_id") + "\"")) {
					user = u;
				}
			}
			if (user == null) {
				user = newUser("").put("nick_name", r.get("open_nick_name")).put("gender", r.get("gender"))
						.put("avatar", r.get("avatar")).put("age", r.get("age"));
				bindOpen(user, r);
			}
			return login(user);
		});
		on("bind_open", r -> {
			JSONObject user = Store.user(r.get("user_id"));
			if (user == null) {
				return fail("0101", 1, "请先登录");
			}
			bindOpen(user, r);
			return ok(null);
		});
		on("reset_password", r -> {
			JSONObject user = Store.find("users", "phone", r.get("phone"));
			JSONObject error = user == null ? fail("0105", 12, "该手机号未注册") : smsError(r.get("phone"), r.get("sms_code"));
			if (error != null) {
				return error;
			}
			user.put("password", r.get("password")).put("is_setpassword", "1");
			return ok(null);
		});
		on("bind_phone", r -> {
			JSONObject user = Store.user(r.get("user_id"));
			JSONObject error = user == null ? fail("0101", 1, "请先登录") : smsError(r.get("phone"), r.get("sms_code"));
			if (error != null) {
				return error;
			}
			JSONObject other = Store.find("users", "phone", r.get("phone"));
			if (other != null && other != user) {
				return fail("0104", 11, "该手机号已绑定其他账号");
			}
			user.put("phone", r.get("phone")).put("password", r.get("password")).put("is_setpassword", "1");
			return ok(view(user)).put("user_id", user.get("user_id"));
		});
		on("set_password", r -> {
			JSONObject user = Store.user(r.get("user_id"));
			if (user == null) {
				return fail("0101", 1, "请先登录");
			}
			user.put("password", r.get("password")).put("is_setpassword", "1");
			return ok(null).put("code", 200);
		});
		on("update_password", r -> {
			JSONObject user = Store.user(r.get("user_id"));
			if (user == null) {
				return fail("0101", 1, "请先登录");
			}
			if (!user.optString("password").equals(r.get("old_password"))) {
				return fail("0102", 20, "原密码错误");
			}
			user.put("password", r.get("new_password"));
			return ok(null);
		});
		on("get_user_info", r -> profile(r));
		on("update_user_info", r -> {
			JSONObject user = Store.user(r.get("user_id"));
			if (user == null) {
				return fail("0101", 1, "请先登录");
			}
			for (String key : r.params.keySet()) {
				if (key.matches(EDITABLE)) {
					user.put(key, r.get(key));
				}
			}
			JSONObject city = Store.find("cities", "city_id", r.get("city_id"));
			if (city != null) {
				user.put("city_name", city.get("city_name"));
			}
			return ok(view(user));
		});
		on("/upload upload_avatar", r -> {
			JSONObject user = Store.user(r.get("user_id"));
			String url = save(r);
			if (user == null || url == null) {
				return fail("0106", 1, "上传失败");
			}
			user.put("avatar", url).put("avatar_original", url);
			return ok(new JSONObject().put("avatar", url).put("url", url));
		});
		on("upload_user_gallery", r -> {
			JSONObject user = Store.user(r.get("user_id"));
			String url = save(r);
			if (user == null || url == null) {
				return fail("0106", 1, "上传失败");
			}
			JSONObject picture = new JSONObject().put("id", Store.nextId()).put("user_id", user.get("user_id")).put("image_url", url)
					.put("thumb_url", url).put("type", r.get("type"));
			Store.list("user_gallery").put(picture);
			return ok(picture).put("id", picture.get("id"));
		});
		on("delete_user_gallery", r -> {
			JSONObject user = Store.user(r.get("user_id"));
			JSONObject picture = Store.find("user_gallery", "id", r.get("id"));
			if (user == null || picture == null || !picture.getString("user_id").equals(user.getString("user_id"))) {
				return fail("0108", 1, "图片不存在");
			}
			Store.remove(Store.list("user_gallery"), picture);
			return ok(null);
		});
		on("insert_feedback", r -> {
			if (r.get("content").trim().isEmpty()) {
				return fail("0107", 1, "请输入反馈内容");
			}
			Store.list("feedback").put(new JSONObject().put("id", Store.nextId()).put("user_id", r.get("user_id"))
					.put("content", r.get("content")).put("type", r.get("type")).put("add_time", Store.now()));
			return ok(null);
		});
		on("add_share_phone", r -> {
			Store.list("share_phones").put(new JSONObject().put("user_id", r.get("user_id")).put("phone", r.get("phone"))
					.put("type", r.get("type")).put("add_time", Store.now()));
			return ok(null);
		});
	}

	/** null when the SMS code the server issued for the phone matches, else the answer to send. */
	static JSONObject smsError(String phone, String code) {
		int result = Store.checkSms(phone, code);
		return result == 0 ? null : fail(result == 30 ? "0301" : "0302", result, result == 30 ? "验证码错误" : "验证码过期");
	}

	static JSONObject newUser(String phone) throws Exception {
		String id = Store.nextId();
		JSONObject user = new JSONObject().put("user_id", id).put("phone", phone).put("nick_name", "用户" + id)
				.put("gender", "").put("avatar", "").put("credit", 0).put("user_money", 0).put("user_club_status", "0")
				.put("usable_days", "0").put("open_info", new JSONArray()).put("add_time", Store.now());
		Store.list("users").put(user);
		return user;
	}

	static void bindOpen(JSONObject user, StubServer.Req r) throws Exception {
		user.getJSONArray("open_info").put(new JSONObject().put("open_user_id", r.get("open_user_id"))
				.put("open_type", r.get("open_type")).put("open_nick_name", r.get("open_nick_name")));
	}

	/** A fresh token; the user's fields sit both at the top (LoginActivity) and under data (FastLoginActivity). */
	static JSONObject login(JSONObject user) throws Exception {
		user.put("login_token", UUID.randomUUID().toString().replace("-", ""));
		JSONObject view = view(user), answer = ok(view);
		for (java.util.Iterator<String> keys = view.keys(); keys.hasNext();) {
			String key = keys.next();
			answer.put(key, view.get(key));
		}
		return answer;
	}

	/** The user as UserBean reads it: no passwords, flags as "0"/"1". */
	static JSONObject view(JSONObject user) throws Exception {
		JSONObject view = new JSONObject(user.toString());
		view.remove("password");
		view.remove("pay_password");
		JSONArray gallery = new JSONArray(), equipment = new JSONArray();
		for (JSONObject picture : Store.rows(Store.filter("user_gallery", "user_id", user.getString("user_id")))) {
			(picture.optString("type").equals("1") ? equipment : gallery).put(picture);
		}
		view.put("gallery", gallery).put("equipment", equipment);
		return view.put("login_encode", user.optString("login_token")).put("rc_uid", user.get("user_id"))
				.put("im_token", "im-" + user.get("user_id"))
				.put("is_setpassword", user.optString("password").isEmpty() ? "0" : "1")
				.put("has_password", user.optString("password").isEmpty() ? "0" : "1")
				.put("is_set_paypassword", user.optString("pay_password").isEmpty() ? "0" : "1");
	}

	/** get_profile_info / get_user_info: the header fields, the user's circles and latest post. */
	static JSONObject profile(StubServer.Req r) throws Exception {
		JSONObject user = Store.user(r.get("user_id"));
		if (user == null) {
			return fail("0101", 1, "用户不存在");
		}
		JSONArray posts = Store.filter("posts", "user_id", user.getString("user_id")), coteries = new JSONArray();
		JSONObject post = new JSONObject().put("user_post_count", posts.length());
		if (posts.length() > 0) {
			JSONObject last = posts.getJSONObject(posts.length() - 1);
			JSONArray attach = last.optJSONArray("attach_list");
			post.put("content", last.optString("content")).put("has_attach", attach != null && attach.length() > 0 ? "1" : "0")
					.put("thumb_url", attach != null && attach.length() > 0 ? attach.getJSONObject(0).optString("thumb_url") : "");
		}
		for (JSONObject p : Store.rows(posts)) {
			JSONObject coterie = Store.find("coteries", "coterie_id", p.optString("coterie_id"));
			if (coterie != null && !coteries.toString().contains("\"coterie_id\":\"" + p.optString("coterie_id") + "\"")) {
				coteries.put(new JSONObject().put("coterie_id", coterie.get("coterie_id"))
						.put("coterie_name", coterie.get("coterie_name")).put("coterie_title", coterie.optString("coterie_title"))
						.put("cover_img", coterie.optString("cover_img")));
			}
		}
		JSONObject view = view(user).put("post", post).put("been_coterie", coteries);
		return ok(new JSONObject().put("avatar", user.optString("avatar")).put("avatar_original", user.optString("avatar"))
				.put("nick_name", user.optString("nick_name")).put("gender", user.optString("gender"))
				.put("city_name", user.optString("city_name")).put("signature", user.optString("signature"))
				.put("post", post).put("been_coterie", coteries).put("user_info", view));
	}

	/** Keeps the first uploaded file and answers its URL on this server, or null when none came. */
	static String save(StubServer.Req r) {
		if (r.files.isEmpty()) {
			return null;
		}
		String name = "up" + Store.nextId() + ".png";
		Store.uploads.put(name, r.files.values().iterator().next());
		return StubServer.base + "/static/" + name;
	}
}
