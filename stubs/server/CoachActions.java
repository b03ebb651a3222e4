// Stands in for the server's coach actions: coaches, their free periods and comments, coach orders, complaints, recruiting.
package server;

import static server.StubServer.fail;
import static server.StubServer.ok;
import static server.StubServer.on;
import static server.StubServer.page;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers handlers for coaches and coach orders, which are rows with order_type 6 in Store's
 * shared orders list. A booking goes through get_bespeak_time, which marks each of three daily
 * periods over seven days as free unless the period is over or taken finds an order holding it,
 * then through coach_confirm_order to price it, then through add_coach_order. add_coach_order
 * checks the duration, start time, period and address, rejects a held period, applies the chosen
 * promotion or, in its place, an unused coupon of the user, and stores an unpaid order. status
 * derives show_status from coach_status, OrderActions.paid and the clock. cancel_bespeak,
 * confirm_service, add_coach_comment and add_coach_complain go ahead only for the statuses they
 * need, and record coach_status, comment_id or complain on the order. Comment ranks feed average,
 * which gives 5 when a coach has no comments.
 */
public class CoachActions {
	/** Periods of a day by time_range: 1 morning, 2 afternoon, 3 evening. */
	static final String[] PERIODS = { "", "morning", "afternoon", "night" };
	static final int[] PERIOD_ENDS = { 0, 12, 18, 24 };

	static void register() {
		on("get_coach_category", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject c : Store.rows(Store.list("coach_categories"))) {
				out.put(new JSONObject(c.toString()).put("gray_img", StubServer.base + "/static/cat" + c.get("cat_id") + ".png")
						.put("active_img", StubServer.base + "/static/cat" + c.get("cat_id") + "a.png"));
			}
			return ok(out);
		});
		on("get_coach_list", CoachActions::coachList);
		on("get_coach_info", r -> {
			JSONObject coach = Store.find("coaches", "coach_id", r.get("coach_id"));
			return coach == null ? fail("0401", 1, "教练不存在") : ok(info(coach));
		});
		on("get_bespeak_time", CoachActions::bespeakTime);
		on("get_coach_comment_list", r -> ok(page(comments(r.get("coach_id")), r)));
		on("coach_confirm_order", CoachActions::confirmOrder);
		on("add_coach_order", CoachActions::addOrder);
		on("get_coach_order_list", r -> {
			JSONObject user = Store.user(r.get("user_id"));
			JSONArray out = new JSONArray();
			List<JSONObject> orders = Store.rows(Store.filter("orders", "order_type", "6"));
			for (int i = orders.size() - 1; i >= 0; i--) {
				if (user != null && orders.get(i).optString("user_id").equals(user.getString("user_id"))) {
					out.put(view(orders.get(i)));
				}
			}
			return ok(page(out, r));
		});
		on("get_coach_order_info", r -> {
			JSONObject order = order(r.get("order_id"));
			return order == null ? fail("0402", 1, "订单不存在") : ok(view(order));
		});
		on("cancel_cause", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject c : Store.rows(Store.list("cancel_causes"))) {
				out.put(new JSONObject().put("reason_id", c.get("id")).put("reason_desc", c.get("content")));
			}
			return ok(out);
		});
		on("cancel_bespeak", CoachActions::cancel);
		on("confirm_service", r -> {
			JSONObject order = mine(r);
			if (order == null || !"5".equals(status(order)) && !"10".equals(status(order)) && !"15".equals(status(order))) {
				return fail("0403", 1, "订单当前不能确认");
			}
			order.put("coach_status", "done");
			return ok(null);
		});
		on("add_coach_comment", CoachActions::addComment);
		on("add_coach_complain", r -> {
			JSONObject order = mine(r);
			if (order == null || r.get("content").trim().isEmpty() || order.has("complain")) {
				return fail("0404", 1, order == null ? "订单不存在" : "不能重复投诉");
			}
			order.put("complain", r.get("content"));
			Store.list("coach_complaints").put(new JSONObject().put("order_id", order.get("order_id")).put("coach_id", r.get("coach_id"))
					.put("user_id", order.get("user_id")).put("content", r.get("content")).put("add_time", Store.now()));
			return ok(null).put("msg", "投诉已提交");
		});
		on("common_upload_image", r -> {
			byte[] file = r.files.isEmpty() ? null : r.files.values().iterator().next();
			if (file == null) {
				return fail("0405", 1, "没有图片");
			}
			String id = Store.nextId(), name = "upload" + id + ".png";
			Store.uploads.put(name, file);
			Store.list("coach_images").put(new JSONObject().put("image_id", id).put("image_url", StubServer.base + "/static/" + name)
					.put("thumb_url", StubServer.base + "/static/" + name));
			return ok(null).put("image_id", id);
		});
		on("common_delete_image", r -> {
			JSONObject image = Store.find("coach_images", "image_id", r.get("attach_id"));
			if (image == null) {
				return fail("0406", 1, "图片不存在");
			}
			Store.remove(Store.list("coach_images"), image);
			return ok(null);
		});
		on("post_image", r -> {
			byte[] file = r.files.isEmpty() ? null : r.files.values().iterator().next();
			if (file == null) {
				return new JSONObject().put("ret", "1").put("msg", "没有图片");
			}
			String name = "recruit" + Store.nextId() + ".png";
			Store.uploads.put(name, file);
			return new JSONObject().put("ret", "0").put("data", new JSONObject().put("image", "/static/" + name).put("url", "/static/" + name));
		});
		on("SubmitInfo", r -> {
			if (r.get("name").trim().isEmpty() || !r.get("phone").matches("1\\d{10}") || !r.get("sex").matches("[12]")
					|| r.get("img_url").isEmpty()) {
				return new JSONObject().put("ret", "1").put("msg", "资料不完整");
			}
			Store.list("coach_applications").put(new JSONObject().put("name", r.get("name")).put("phone", r.get("phone"))
					.put("sex", r.get("sex")).put("img_url", r.get("img_url")).put("add_time", Store.now()));
			return new JSONObject().put("ret", "0").put("msg", "提交成功");
		});
	}

	static Object coachList(StubServer.Req r) throws Exception {
		String category = r.get("category_id"), gender = r.get("gender");
		final double lat = r.getDouble("latitude", 0), lng = r.getDouble("longitude", 0);
		List<JSONObject> coaches = new ArrayList<JSONObject>();
		for (JSONObject c : Store.rows(Store.filter("coaches", "city_id", r.get("city_id")))) {
			if ((category.isEmpty() || category.equals("0") || c.getJSONArray("categories").toString().contains("\"cat_id\":\"" + category + "\""))
					&& (gender.isEmpty() || gender.equals(c.optString("gender")))) {
				coaches.add(new JSONObject(c.toString()).put("comment_avg", average(c)));
			}
		}
		if ("2".equals(r.get("sort"))) {
			coaches.sort((a, b) -> Double.compare(b.optDouble("comment_avg"), a.optDouble("comment_avg")));
		} else {
			coaches.sort(Store.nearest(lat, lng));
		}
		JSONArray out = new JSONArray();
		for (JSONObject c : coaches) {
			out.put(new JSONObject().put("coach_id", c.get("coach_id")).put("coach_name", c.get("coach_name")).put("coach_img", c.get("avatar"))
					.put("category_price", price(c.optDouble("category_price"))).put("latitude", c.optDouble("latitude"))
					.put("longitude", c.optDouble("longitude")).put("category_list", c.getJSONArray("categories")));
		}
		return ok(page(out, r));
	}

	/** A coach as the profile reads it, with the first three comments. */
	static JSONObject info(JSONObject c) throws Exception {
		JSONArray gallery = new JSONArray(), areas = new JSONArray(), first = new JSONArray();
		for (int i = 0; i < c.getJSONArray("gallery").length(); i++) {
			gallery.put(new JSONObject().put("image_url", c.getJSONArray("gallery").get(i)));
		}
		for (int i = 0; i < c.getJSONArray("service_areas").length(); i++) {
			areas.put(new JSONObject().put("region_name", c.getJSONArray("service_areas").get(i)));
		}
		JSONArray all = comments(c.getString("coach_id"));
		for (int i = 0; i < all.length() && i < 3; i++) {
			first.put(all.get(i));
		}
		return new JSONObject().put("c_uid", c.get("c_uid")).put("age", c.optInt("age")).put("avatar", c.get("avatar"))
				.put("category_list", c.getJSONArray("categories")).put("category_price", c.optDouble("category_price"))
				.put("coach_name", c.get("coach_name")).put("comment_avg", average(c)).put("comment_list", first)
				.put("comment_count", all.length()).put("gallery", gallery).put("gender", c.get("gender")).put("height", c.optDouble("height"))
				.put("weight", c.optDouble("weight")).put("introduce", c.optString("introduce")).put("often_area", c.optString("often_area"))
				.put("service_area_list", areas).put("student_count", c.optString("student_count")).put("totoal_time", c.optString("totoal_time"));
	}

	/** The coach's comments, newest first. */
	static JSONArray comments(String coachId) throws Exception {
		JSONArray out = new JSONArray();
		List<JSONObject> rows = Store.rows(Store.filter("coach_comments", "coach_id", coachId));
		for (int i = rows.size() - 1; i >= 0; i--) {
			out.put(rows.get(i));
		}
		return out;
	}

	static double average(JSONObject coach) throws Exception {
		JSONArray all = comments(coach.getString("coach_id"));
		double sum = 0;
		for (int i = 0; i < all.length(); i++) {
			sum += Double.parseDouble(all.getJSONObject(i).getString("rank"));
		}
		return all.length() == 0 ? 5 : Math.round(sum / all.length() * 10) / 10.0;
	}

	/** Midnight (seconds) of the day the given time (seconds) falls on. */
	static long day(long seconds) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(seconds * 1000);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis() / 1000;
	}

	/** Whether a live order (unpaid within its pay window, or paid and not cancelled) holds the period. */
	static boolean taken(String coachId, long date, String range) throws Exception {
		OrderActions.expire();
		for (JSONObject o : Store.rows(Store.filter("orders", "order_type", "6"))) {
			if (o.optString("coach_id").equals(coachId) && day(o.optLong("book_date")) == day(date) && o.optString("time_range").equals(range)
					&& !"25".equals(status(o)) && !"27".equals(status(o))) {
				return true;
			}
		}
		return false;
	}

	/** Seven days from today, each period free ("1") unless it is over or an order holds it. */
	static Object bespeakTime(StubServer.Req r) throws Exception {
		if (Store.find("coaches", "coach_id", r.get("coach_id")) == null) {
			return fail("0401", 1, "教练不存在");
		}
		JSONArray out = new JSONArray();
		long today = day(System.currentTimeMillis() / 1000);
		for (int i = 0; i < 7; i++) {
			long date = today + i * 86400L;
			JSONObject item = new JSONObject().put("date", date);
			for (int p = 1; p <= 3; p++) {
				boolean over = date + PERIOD_ENDS[p] * 3600L <= System.currentTimeMillis() / 1000;
				item.put(PERIODS[p], over || taken(r.get("coach_id"), date, String.valueOf(p)) ? "0" : "1");
			}
			out.put(item);
		}
		return ok(out);
	}

	/** The running promotions the order may take; the first one is applied. */
	static JSONArray activities() throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject a : Store.rows(Store.filter("promotions", "status", "1"))) {
			out.put(new JSONObject().put("act_id", a.get("act_id")).put("act_name", a.get("act_name")).put("act_amount", a.optDouble("act_amount"))
					.put("status", a.optInt("status")).put("type", a.optInt("type")).put("invite", 0).put("inviteCode", ""));
		}
		return out;
	}

	static Object confirmOrder(StubServer.Req r) throws Exception {
		JSONObject coach = Store.find("coaches", "coach_id", r.get("coach_id"));
		int hours = r.getInt("duration", 0);
		if (coach == null || hours < 1 || hours > 4) {
			return fail("0407", 1, "预约信息有误");
		}
		double total = coach.optDouble("category_price") * hours;
		JSONArray acts = activities();
		String actId = acts.length() > 0 ? acts.getJSONObject(0).getString("act_id") : "";
		double promote = acts.length() > 0 ? acts.getJSONObject(0).optDouble("act_amount") : 0;
		return ok(new JSONObject().put("price", price(coach.optDouble("category_price"))).put("total_amount", (int) total)
				.put("order_amount", (int) (total - promote)).put("order_promote", price(promote)).put("act_id", actId)
				.put("activity_list", acts).put("activity_message", acts.length() > 0 ? "" : "暂无可用活动"));
	}

	/** Places an unpaid coach order in the shared orders table, so the pay screens and pay_request handle it. */
	static Object addOrder(StubServer.Req r) throws Exception {
		JSONObject user = Store.user(r.get("user_id"));
		JSONObject coach = Store.find("coaches", "coach_id", r.get("coach_id"));
		int hours = r.getInt("duration", 0);
		long date = Long.parseLong(r.get("book_date").isEmpty() ? "0" : r.get("book_date"));
		date = date > 100000000000L ? date / 1000 : date;
		if (user == null) {
			return fail("0408", 1, "请先登录");
		}
		if (!ActivityActions.inviteCodeFits(r)) {
			return fail("0705", 5, "邀请码错误");
		}
		long start = r.get("start_time").matches("\\d+") ? Long.parseLong(r.get("start_time")) : 0;
		start = start > 100000000000L ? start / 1000 : start;
		if (coach == null || hours < 1 || hours > 4 || day(start) != day(date) || start < System.currentTimeMillis() / 1000
				|| !r.get("time_range").matches("[123]")
				|| r.get("address").trim().isEmpty()) {
			return fail("0407", 1, "预约信息有误");
		}
		if (taken(coach.getString("coach_id"), date, r.get("time_range"))) {
			return fail("0409", 1, "该时段已被预约");
		}
		String categoryName = "";
		for (JSONObject c : Store.rows(coach.getJSONArray("categories"))) {
			categoryName = c.getString("cat_id").equals(r.get("category_id")) ? c.getString("cat_name") : categoryName;
		}
		double total = coach.optDouble("category_price") * hours, promote = 0;
		for (JSONObject a : Store.rows(Store.list("promotions"))) {
			promote = a.optString("act_id").equals(r.get("act_id")) ? a.optDouble("act_amount") : promote;
		}
		JSONObject owned = Store.find("user_coupons", "id", r.get("coupon_id"));
		if (owned != null && owned.optString("user_id").equals(user.getString("user_id")) && owned.optInt("status") == 0) {
			promote = Store.find("coupons", "coupon_id", owned.getString("coupon_id")).optDouble("coupon_amount");
			owned.put("status", 1);
		}
		String id = Store.nextId();
		JSONObject order = new JSONObject().put("order_id", id).put("order_no", "C" + System.currentTimeMillis()).put("order_type", "6")
				.put("user_id", user.get("user_id")).put("user_phone", r.get("user_phone")).put("coach_id", coach.get("coach_id"))
				.put("coach_name", coach.get("coach_name")).put("category_id", r.get("category_id")).put("category_name", categoryName).put("book_date", date)
				.put("time_range", r.get("time_range")).put("duration", hours).put("address", r.get("address"))
				.put("start_time", start).put("end_time", start + hours * 3600L)
				.put("order_name", coach.get("coach_name") + " " + categoryName + "陪练").put("total_amount", total).put("order_promote", promote)
				.put("order_amount", Math.max(0, total - promote)).put("add_time", System.currentTimeMillis() / 1000).put("order_status", 0)
				.put("is_pay", "0").put("act_id", r.get("act_id")).put("coupon_id", r.get("coupon_id")).put("city_id", r.get("city_id"));
		Store.list("orders").put(order);
		return ok(new JSONObject().put("order_id", Integer.parseInt(id)).put("order_no", order.get("order_no")).put("order_type", 6)
				.put("add_time", order.getLong("add_time")).put("total_amount", price(total))
				.put("order_amount", price(order.getDouble("order_amount"))).put("order_promote", price(promote))
				.put("order_status", "0").put("cancel_order_msg", ""));
	}

	static JSONObject order(String orderId) throws Exception {
		JSONObject order = Store.find("orders", "order_id", orderId);
		return order != null && "6".equals(order.optString("order_type")) ? order : null;
	}

	/** The user's own coach order named by the request. */
	static JSONObject mine(StubServer.Req r) throws Exception {
		JSONObject user = Store.user(r.get("user_id")), order = order(r.get("order_id"));
		return user == null || order == null || !order.optString("user_id").equals(user.getString("user_id")) ? null : order;
	}

	/**
	 * show_status: 0 unpaid, 5 paid and waiting, 10 under way, 15 paid and past its end, 20 done (service confirmed), 25 cancelled by the
	 * user after paying, 27 unpaid and expired or cancelled.
	 */
	static String status(JSONObject o) throws Exception {
		if ("cancelled".equals(o.optString("coach_status"))) {
			return "25";
		}
		if ("done".equals(o.optString("coach_status"))) {
			return "20";
		}
		if (!OrderActions.paid(o)) {
			return o.optInt("order_status") == 0 ? "0" : "27";
		}
		long now = System.currentTimeMillis() / 1000;
		return now < o.optLong("start_time") ? "5" : now < o.optLong("end_time") ? "10" : "15";
	}

	/** A coach order as the coach order screens read it. */
	static JSONObject view(JSONObject o) throws Exception {
		OrderActions.expire();
		JSONObject c = Store.find("coaches", "coach_id", o.optString("coach_id"));
		String status = status(o);
		return new JSONObject().put("order_id", o.getString("order_id")).put("order_no", o.optString("order_no")).put("show_status", status)
				.put("is_can_cancel", "5".equals(status) && o.optLong("start_time") - System.currentTimeMillis() / 1000 > 7200 ? "1" : "0")
				.put("comment_status", o.has("comment_id") ? "2" : "1").put("complain_status", o.has("complain") ? "2" : "1")
				.put("address", o.optString("address")).put("category_name", o.optString("category_name")).put("coach_id", c.get("coach_id"))
				.put("coach_name", c.get("coach_name")).put("coach_avatar", c.get("avatar")).put("coach_gender", c.get("gender"))
				.put("coach_age", c.optString("age")).put("coach_height", c.optString("height")).put("coach_weight", c.optString("weight"))
				.put("coach_phone", c.optString("phone")).put("datetime", o.optLong("book_date")).put("duration", o.optInt("duration") * 60)
				.put("goods_amount", o.optDouble("total_amount")).put("start_time", o.optLong("start_time"))
				.put("time_range", o.optString("time_range"));
	}

	/** Cancels a paid order that starts more than two hours ahead; what was paid goes back to the wallet. */
	static Object cancel(StubServer.Req r) throws Exception {
		JSONObject order = mine(r);
		if (order == null || !"5".equals(status(order)) || !"1".equals(view(order).getString("is_can_cancel"))) {
			return fail("0410", 1, "订单当前不能取消");
		}
		order.put("coach_status", "cancelled").put("reason_id", r.get("reason_id"));
		double paid = order.optDouble("user_money", 0) + order.optDouble("order_amount", 0);
		Store.addMoney(Store.user(order.getString("user_id")), paid, "约练取消退款");
		return ok(null);
	}

	/** Rates a finished order once: rank 1-5, at least ten characters, with the uploaded images. */
	static Object addComment(StubServer.Req r) throws Exception {
		JSONObject order = mine(r);
		double rank = r.getDouble("rank", 0);
		if (order == null || !"20".equals(status(order)) || order.has("comment_id")) {
			return fail("0411", 1, "订单当前不能评价");
		}
		if (rank < 1 || rank > 5 || r.get("content").trim().length() < 10) {
			return fail("0412", 1, "请评分并填写至少10个字");
		}
		JSONArray images = new JSONArray();
		for (String id : r.get("images").split(",")) {
			JSONObject image = Store.find("coach_images", "image_id", id);
			if (image != null) {
				images.put(new JSONObject().put("id", id).put("image_url", image.get("image_url")).put("thumb_url", image.get("thumb_url")));
			}
		}
		JSONObject user = Store.user(order.getString("user_id"));
		String id = Store.nextId();
		Store.list("coach_comments").put(new JSONObject().put("comment_id", id).put("coach_id", order.get("coach_id"))
				.put("order_id", order.get("order_id")).put("user_name", user.optString("nick_name", user.optString("phone")))
				.put("rank", String.valueOf((int) Math.round(rank))).put("content", r.get("content")).put("add_time", System.currentTimeMillis() / 1000)
				.put("image_list", images));
		order.put("comment_id", id);
		return ok(null);
	}

	/** Amounts as the app's price strings show them: no trailing ".0". */
	static String price(double value) {
		return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
	}
}
