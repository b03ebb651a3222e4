// Stands in for the server's course and monthly-card actions: course lists, the card and its QR sign-in, card venues,
// the sports assistant and training records, card orders and the card portrait.
package server;

import static server.StubServer.fail;
import static server.StubServer.ok;
import static server.StubServer.on;
import static server.StubServer.page;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers handlers that answer from the in-memory Store: course lists give each course its next
 * session from its weekdays and hour, and the monthly card is rebuilt on every request from the
 * user's paid type-5 orders, so card_info, qr_code_sign and venues_info all read the same derived
 * card_status. add_mon_card_order only adds an unpaid order, which counts toward the card once
 * OrderActions.paid accepts it. qr_code_sign needs status 1, which needs a portrait uploaded
 * through upload_image.
 */
public class CourseActions {

	static void register() {
		on("course_list", r -> {
			long date = r.get("date").isEmpty() ? CoachActions.day(System.currentTimeMillis() / 1000)
					: new SimpleDateFormat("yyyy-MM-dd").parse(r.get("date")).getTime() / 1000;
			return ok(page(courses(r.get("city_id"), r.get("region_id"), r.get("category_id"), date, true), r));
		});
		on("recommend_course", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject c : Store.rows(courses(r.get("city_id"), "", "", CoachActions.day(System.currentTimeMillis() / 1000), false))) {
				if ("1".equals(c.optString("is_recommend"))) {
					out.put(c);
				}
			}
			return ok(page(out, r));
		});
		on("card_info", r -> {
			JSONObject user = Store.user(r.get("user_id"));
			return user == null ? fail("0501", 1, "请先登录") : card(user);
		});
		on("qr_code_sign", r -> {
			JSONObject user = Store.user(r.get("user_id"));
			String status = user == null ? "0" : card(user).getJSONObject("data").getString("card_status");
			if (!"1".equals(status)) {
				return fail("0502", 1, "月卡未生效，不能签到");
			}
			byte[] portrait = Store.uploads.get(user.getString("card_portrait"));
			String sign = Base64.getEncoder().encodeToString((user.getString("user_id") + ":" + System.currentTimeMillis()).getBytes());
			user.put("card_sign", sign);
			return ok(new JSONObject().put("sign", sign)).put("qr_avatar_image", Base64.getEncoder().encodeToString(portrait));
		});
		on("venues_list", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject v : Store.rows(clubVenues(r.get("city_id")))) {
				if ((r.get("region_id").isEmpty() || "0".equals(r.get("region_id")) || r.get("region_id").equals(v.optString("region_id")))
						&& (r.get("category_id").isEmpty() || v.getJSONArray("categories").toString().contains("\"" + r.get("category_id") + "\""))) {
					JSONArray categories = new JSONArray();
					for (JSONObject c : Store.rows(v.getJSONArray("categories"))) {
						categories.put(new JSONObject().put("img_url", StubServer.base + "/static/cat" + c.get("category_id") + ".png"));
					}
					out.put(new JSONObject().put("venues_id", v.get("business_id")).put("venues_name", v.get("name"))
							.put("image_url", v.get("image_url")).put("is_recommend", "0").put("sub_region", v.optString("sub_region"))
							.put("latitude", v.optDouble("latitude")).put("longitude", v.optDouble("longitude")).put("category_list", categories)
							.put("category_id", v.get("category_id")));
				}
			}
			return ok(page(out, r));
		});
		on("venues_info", CourseActions::venueInfo);
		on("sport_assistant", r -> {
			JSONObject user = Store.user(r.get("user_id"));
			JSONArray out = new JSONArray();
			long now = System.currentTimeMillis() / 1000;
			for (JSONObject[] s : sessions(user)) {
				if (s[1].getLong("end") > now) {
					JSONObject course = s[0], venue = Store.find("venues", "business_id", course.getString("venues_id"));
					out.put(new JSONObject().put("date", String.valueOf(CoachActions.day(s[1].getLong("start"))))
							.put("course_start_time", String.valueOf(s[1].getLong("start"))).put("course_end_time", String.valueOf(s[1].getLong("end")))
							.put("course_id", course.get("course_id")).put("course_name", course.get("course_name"))
							.put("moncard_course_url", course.get("moncard_course_url")).put("venues_id", course.get("venues_id"))
							.put("venues_name", course.get("venues_name")).put("category_id", course.get("category_id"))
							.put("category_img_url", StubServer.base + "/static/cat" + course.get("category_id") + ".png")
							.put("address", venue.optString("address")).put("phone", venue.optString("telephone"))
							.put("latitude", venue.optString("latitude")).put("longitude", venue.optString("longitude"))
							.put("notice", venue.optString("notice")));
				}
			}
			return ok(out);
		});
		on("sport_record_course", r -> {
			JSONObject user = Store.user(r.get("user_id"));
			JSONArray out = new JSONArray();
			long now = System.currentTimeMillis() / 1000;
			List<JSONObject[]> all = sessions(user);
			for (int i = all.size() - 1; i >= 0; i--) {
				JSONObject course = all.get(i)[0];
				if (all.get(i)[1].getLong("end") <= now) {
					out.put(new JSONObject().put("addtime", time(all.get(i)[1].getLong("start")))
							.put("course_id", course.get("course_id")).put("course_name", course.get("course_name"))
							.put("moncard_course_url", course.get("moncard_course_url")).put("venues_name", course.get("venues_name")));
				}
			}
			return ok(page(out, r));
		});
		on("sport_record_venues", r -> {
			JSONObject user = Store.user(r.get("user_id"));
			JSONArray out = new JSONArray();
			List<JSONObject> rows = Store.rows(Store.filter("card_checkins", "user_id", user == null ? "-" : user.getString("user_id")));
			for (int i = rows.size() - 1; i >= 0; i--) {
				JSONObject venue = Store.find("venues", "business_id", rows.get(i).getString("business_id"));
				out.put(new JSONObject().put("date", time(rows.get(i).getLong("time"))).put("venues_id", venue.get("business_id"))
						.put("venues_name", venue.get("name")).put("category_id", venue.get("category_id")));
			}
			return ok(page(out, r));
		});
		on("mon_card_confirm_order", r -> {
			JSONObject goods = cardGoods(r.get("goods_ids"));
			int number = r.getInt("goods_number", 1);
			if (goods == null || number < 1 || number > 12) {
				return fail("0503", 1, "商品不存在");
			}
			double total = goods.getDouble("price") * number;
			JSONArray acts = CoachActions.activities();
			double promote = acts.length() > 0 ? acts.getJSONObject(0).optDouble("act_amount") : 0;
			return ok(new JSONObject().put("goods_id", goods.get("goods_id")).put("goods_name", goods.get("goods_name"))
					.put("price", goods.getDouble("price")).put("total_amount", total).put("order_amount", total - promote).put("order_promote", promote)
					.put("act_id", acts.length() > 0 ? acts.getJSONObject(0).get("act_id") : "").put("activity_list", acts)
					.put("activity_message", acts.length() > 0 ? "" : "暂无可用活动"));
		});
		on("add_mon_card_order", CourseActions::addCardOrder);
		on("upload_image", r -> {
			JSONObject user = Store.user(r.get("user_id"));
			byte[] file = r.files.get("uploadedfile");
			if (user == null || file == null) {
				return fail("0504", 1, "上传失败");
			}
			String name = "portrait" + Store.nextId() + ".png";
			Store.uploads.put(name, file);
			user.put("card_portrait", name);
			return ok(null).put("code", 200).put("url", "/static/" + name);
		});
	}

	/** The courses of a city on a date (sessions from its weekdays and hour), recommended ones first, each group's first marked. */
	static JSONArray courses(String cityId, String regionId, String categoryId, long date, boolean onDate) throws Exception {
		Calendar day = Calendar.getInstance();
		day.setTimeInMillis(date * 1000);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject c : Store.rows(Store.filter("courses", "city_id", cityId))) {
			JSONObject venue = Store.find("venues", "business_id", c.getString("venues_id"));
			String region = venue == null ? "" : venue.optString("region_id");
			if ((regionId.isEmpty() || "0".equals(regionId) || regionId.equals(region)) && (categoryId.isEmpty() || categoryId.equals(c.optString("category_id")))
					&& (!onDate || c.getJSONArray("weekdays").toString().matches(".*\\b" + day.get(Calendar.DAY_OF_WEEK) + "\\b.*"))) {
				long start = next(c, onDate ? date : System.currentTimeMillis() / 1000);
				list.add(new JSONObject(c.toString()).put("start_time", start).put("end_time", start + c.getInt("minutes") * 60L));
			}
		}
		list.sort((a, b) -> b.optString("is_recommend").compareTo(a.optString("is_recommend")));
		JSONArray out = new JSONArray();
		for (int i = 0; i < list.size(); i++) {
			out.put(list.get(i).put("first", i == 0 || !list.get(i).getString("is_recommend").equals(list.get(i - 1).getString("is_recommend"))));
		}
		return out;
	}

	/** The course's first session starting at or after the given time (seconds). */
	static long next(JSONObject course, long after) throws Exception {
		String[] hm = course.getString("hour").split(":");
		for (long d = CoachActions.day(after);; d += 86400) {
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(d * 1000);
			long start = d + Integer.parseInt(hm[0]) * 3600L + Integer.parseInt(hm[1]) * 60L;
			if (start >= after && course.getJSONArray("weekdays").toString().matches(".*\\b" + c.get(Calendar.DAY_OF_WEEK) + "\\b.*")) {
				return start;
			}
		}
	}

	static String time(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(seconds * 1000);
	}

	/** The user's paid course sign-ups: {course, {start, end}} of the first session after each order, oldest first. */
	static List<JSONObject[]> sessions(JSONObject user) throws Exception {
		List<JSONObject[]> out = new ArrayList<JSONObject[]>();
		for (JSONObject o : Store.rows(Store.filter("orders", "user_id", user == null ? "-" : user.getString("user_id")))) {
			JSONObject course = Store.find("courses", "course_id", o.optString("goods_ids"));
			if (course != null && OrderActions.paid(o)) {
				long start = o.optLong("session_time", 0) > 0 ? o.getLong("session_time") : next(course, o.optLong("add_time"));
				out.add(new JSONObject[] { course, new JSONObject().put("start", start).put("end", start + course.getInt("minutes") * 60L) });
			}
		}
		return out;
	}

	static JSONArray clubVenues(String cityId) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject v : Store.rows(Store.filter("venues", "city_id", cityId))) {
			if (v.optInt("is_support_club") == 1) {
				out.put(v);
			}
		}
		return out;
	}

	static JSONObject cardGoods(String goodsId) throws Exception {
		JSONArray goods = Store.list("moncard_goods");
		return goodsId.isEmpty() ? goods.optJSONObject(0) : Store.find("moncard_goods", "goods_id", goodsId);
	}

	/**
	 * The user's monthly card, from the paid card orders: each adds its days times its number from the later of its pay
	 * time and the card's end. card_status: 0 none, 2 valid but no portrait yet, 1 valid, 4 expired. state1-5 are the setup
	 * fields (2 editable while the card is valid); state6 2 with head state "20" is an approved portrait.
	 */
	static JSONObject card(JSONObject user) throws Exception {
		long end = 0;
		for (JSONObject o : Store.rows(Store.filter("orders", "order_type", "5"))) {
			if (o.optString("user_id").equals(user.getString("user_id")) && OrderActions.paid(o)) {
				JSONObject goods = cardGoods(o.optString("goods_ids"));
				end = Math.max(end, o.optLong("pay_time")) + goods.getLong("days") * 86400L * o.optInt("goods_number", 1);
			}
		}
		boolean portrait = user.has("card_portrait");
		String status = end == 0 ? "0" : end < System.currentTimeMillis() / 1000 ? "4" : portrait ? "1" : "2";
		int step = "1".equals(status) || "2".equals(status) ? 2 : 0;
		return ok(new JSONObject().put("nick_name", user.optString("nick_name", user.optString("phone"))).put("card_status", status)
				.put("end_time", end)).put("card_id", end == 0 ? 0 : Integer.parseInt(user.getString("user_id").replaceAll("\\D", "0")) % 100000)
				.put("state1", step).put("state2", step).put("state3", step).put("state4", step).put("state5", step).put("state6", portrait ? 2 : 3)
				.put("user_head_image_state", portrait ? "20" : "").put("fail_remark", "")
				.put("notice_remark", user.optString("nick_name", "")).put("user_head_image_url_small", portrait ? "/static/" + user.get("card_portrait") : "");
	}

	/** A card venue: its facilities, services and categories, and pay_status 0 no card, 2 card without portrait, 4 expired, 1 valid. */
	static Object venueInfo(StubServer.Req r) throws Exception {
		JSONObject v = Store.find("venues", "business_id", r.get("business_id"));
		if (v == null || v.optInt("is_support_club") != 1) {
			return fail("0505", 1, "场馆不存在");
		}
		JSONObject user = Store.user(r.get("user_id"));
		String status = user == null ? "0" : card(user).getJSONObject("data").getString("card_status");
		JSONArray categories = new JSONArray();
		for (JSONObject c : Store.rows(v.getJSONArray("categories"))) {
			categories.put(new JSONObject(c.toString()).put("small_image_url", StubServer.base + "/static/cat" + c.get("category_id") + ".png"));
		}
		return ok(new JSONObject().put("name", v.get("name")).put("address", v.get("address")).put("telephone", v.optString("telephone"))
				.put("latitude", v.optString("latitude")).put("longitude", v.optString("longitude")).put("image_url", v.optString("image_url"))
				.put("image_count", v.getJSONArray("gallery").length()).put("notice", v.optString("notice"))
				.put("share_url", StubServer.base + "/static/venue" + v.get("business_id") + ".html").put("categories", categories)
				.put("facilities", new JSONArray()).put("facility_list_image", v.optJSONArray("facility_list_image"))
				.put("service_list", v.optJSONArray("service_list")).put("pay_status", Integer.parseInt("0".equals(status) ? "0" : status)));
	}

	/** Places an unpaid card order in the shared orders table; paying it (pay_request) makes the card. */
	static Object addCardOrder(StubServer.Req r) throws Exception {
		JSONObject user = Store.user(r.get("user_id"));
		JSONObject goods = cardGoods("");
		int number = r.getInt("goods_number", 1);
		if (user == null) {
			return fail("0501", 1, "请先登录");
		}
		if (number < 1 || number > 12) {
			return fail("0503", 1, "购买数量有误");
		}
		JSONObject act = Store.find("promotions", "act_id", r.get("act_id"));
		if (!r.get("act_id").isEmpty() && (act == null || act.optInt("status") != 1)) {
			return fail("0310", 310, "您所选的活动不可用");
		}
		if (!ActivityActions.inviteCodeFits(r)) {
			return fail("0705", 5, "邀请码错误");
		}
		double total = goods.getDouble("price") * number, promote = act == null ? 0 : act.optDouble("act_amount");
		JSONObject owned = Store.find("user_coupons", "id", r.get("coupon_id"));
		if (owned != null && owned.optString("user_id").equals(user.getString("user_id")) && owned.optInt("status") == 0) {
			promote = Store.find("coupons", "coupon_id", owned.getString("coupon_id")).optDouble("coupon_amount");
			owned.put("status", 1);
		}
		String id = Store.nextId();
		Store.list("orders").put(new JSONObject().put("order_id", id).put("order_no", "M" + System.currentTimeMillis()).put("order_type", "5")
				.put("user_id", user.get("user_id")).put("phone", r.get("phone")).put("goods_ids", goods.get("goods_id"))
				.put("goods_number", number).put("order_name", goods.get("goods_name")).put("category_name", goods.get("goods_name"))
				.put("goods_list", new JSONArray().put(new JSONObject().put("goods_name", goods.get("goods_name"))
						.put("goods_number", String.valueOf(number)).put("shop_price", goods.get("price"))))
				.put("total_amount", total).put("order_promote", promote).put("order_amount", Math.max(0, total - promote))
				.put("order_status", 0).put("is_pay", "0").put("act_id", r.get("act_id")).put("coupon_id", r.get("coupon_id"))
				.put("add_time", System.currentTimeMillis() / 1000));
		return ok(new JSONObject().put("order_id", id));
	}
}
