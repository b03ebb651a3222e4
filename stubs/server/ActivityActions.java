// Stands in for the server's sport-activity actions: published activities, joining them (promises), accepting, refusing
// and cancelling, and the nearby sport users.
package server;

import static server.StubServer.fail;
import static server.StubServer.ok;
import static server.StubServer.on;
import static server.StubServer.page;

import java.text.SimpleDateFormat;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers handlers for sport activities kept in Store's activities list, each activity carrying
 * its own promise array of join requests. add_activity creates an activity with status 1.
 * add_promise appends a promise with status 0 only when the activity is open, is not the joiner's
 * own, is not already joined and is not full. update_promise_status, cancel_promise and
 * update_activity_status change those statuses, for the activity's owner or the promise's user.
 * Promises with status 1 count against act_peopel_number in accepted, and a promise with status 3
 * no longer counts as the user's in promise. Activity lists pass through view, which adds
 * publisher and joiner fields from person, and then through page; get_user_list sorts the filtered
 * users with Store.nearest.
 */
public class ActivityActions {

	/** An order's promotion that takes an invite code (type 1) goes with its code; other promotions need none. */
	static boolean inviteCodeFits(StubServer.Req r) throws Exception {
		JSONObject act = Store.find("promotions", "act_id", r.get("act_id"));
		return act == null || act.optInt("type") != 1 || act.optString("invite_code").equalsIgnoreCase(r.get("invite_code").trim());
	}

	static void register() {
		on("get_activity_list", r -> {
			String type = r.get("type"), userId = ForumActions.idOf(r.get("user_id")), sort = r.get("sort");
			JSONArray all = Store.list("activities"), found = new JSONArray();
			java.util.List<JSONObject> acts = new java.util.ArrayList<>();
			for (int i = all.length() - 1; i >= 0; i--) {
				JSONObject act = all.getJSONObject(i);
				boolean mine = act.getString("user_id").equals(userId), taken = promise(act, userId) != null;
				if (type.equals("1") ? mine : type.equals("2") ? taken
						: act.getString("status").equals("1") && (r.get("pro_id").isEmpty() || r.get("pro_id").equals("0")
								|| r.get("pro_id").equals(act.getString("pro_id")))
								&& (r.get("act_name").isEmpty() || r.get("act_name").equals(act.optString("act_name")))) {
					acts.add(act);
				}
			}
			// The act_sort choices: 0 newest published first, 1 nearest the sent location first, 2 soonest start first.
			double lat = r.getDouble("latitude", 0), lng = r.getDouble("longitude", 0);
			acts.sort(sort.equals("0") ? Comparator.comparingLong(a -> -a.optLong("add_time"))
					: sort.equals("1") ? Store.nearest(lat, lng)
							: sort.equals("2") ? Comparator.comparingLong(ActivityActions::time) : (a, b) -> 0);
			for (JSONObject act : acts) {
				found.put(view(act));
			}
			JSONArray list = page(found, r);
			return ok(list).put("activity", list).put("code", 1).put("msg", list.length() == 0 ? "暂无活动" : "成功");
		});
		on("get_activity_info", r -> {
			JSONObject act = Store.find("activities", "act_id", r.get("act_id"));
			if (act == null) {
				return fail("0701", 1, "活动不存在");
			}
			JSONObject info = view(act).put("user_id", act.get("user_id")).put("act_people_number", String.valueOf(act.getInt("act_peopel_number")))
					.put("status", act.get("status")).put("act_cost_total", act.optString("act_cost_total")).put("is_venues", "0")
					.put("act_desc", act.optString("act_desc")).put("end_time", time(act) + 7200)
					// The requirements: none unless the activity names them ("" any gender, equal ages any age).
					.put("gender", act.optString("gender")).put("min_age", act.optString("min_age", "0"))
					.put("max_age", act.optString("max_age", "0")).put("sport_level", act.optString("sport_level", "0"));
			info.put("user_info", info.getJSONObject("user"));
			return ok(null).put("activity", info).put("status", "0");
		});
		on("add_activity", r -> {
			JSONObject user = Store.user(r.get("user_id"));
			if (user == null) {
				return fail("0101", 1, "请先登录");
			}
			if (r.get("act_time").isEmpty() || r.get("act_address").isEmpty() || r.getInt("act_peopel_number", 0) < 1) {
				return fail("0702", 2, "请填写完整的活动信息");
			}
			JSONObject project = null;
			for (JSONObject p : Store.rows(Store.db.getJSONObject("static_data").getJSONArray("project"))) {
				project = p.getString("pro_id").equals(r.get("pro_id")) ? p : project;
			}
			JSONObject act = new JSONObject().put("act_id", Store.nextId()).put("user_id", user.get("user_id")).put("pro_id", r.get("pro_id"))
					.put("pro_name", project == null ? "" : project.get("pro_name")).put("act_name", r.get("act_name"))
					.put("act_cost", r.get("act_cost")).put("act_cost_total", r.get("act_cost_total")).put("act_time", r.get("act_time"))
					.put("act_peopel_number", r.getInt("act_peopel_number", 1)).put("act_address", r.get("act_address")).put("status", "1")
					.put("latitude", user.optString("latitude")).put("longitude", user.optString("longitude"))
					.put("add_time", System.currentTimeMillis() / 1000).put("promise", new JSONArray());
			Store.list("activities").put(act);
			return ok(null).put("act_id", act.get("act_id"));
		});
		on("add_promise", r -> {
			JSONObject act = Store.find("activities", "act_id", r.get("act_id"));
			JSONObject user = Store.user(r.get("promise_user_id"));
			if (user == null) {
				return fail("0101", 1, "请先登录");
			}
			String error = act == null || !act.getString("status").equals("1") ? "活动已结束"
					: act.getString("user_id").equals(user.getString("user_id")) ? "不能加入自己发布的活动"
							: promise(act, user.getString("user_id")) != null ? "您已加入该活动"
									: accepted(act) >= act.getInt("act_peopel_number") ? "活动人数已满" : null;
			if (error != null) {
				return fail("0703", 3, error);
			}
			act.getJSONArray("promise").put(new JSONObject().put("promise_id", Store.nextId()).put("promise_user_id", user.get("user_id"))
					.put("status", "0").put("add_time", System.currentTimeMillis() / 1000));
			return ok(null).put("status", "0").put("message", "已申请加入");
		});
		on("cancel_promise", r -> {
			JSONObject[] found = promiseById(r.get("promise_id"));
			String userId = ForumActions.idOf(r.get("promise_user_id"));
			if (found == null || !found[1].getString("promise_user_id").equals(userId)) {
				return fail("0704", 4, "约战不存在");
			}
			found[1].put("status", "3");
			return ok(null).put("status", "1").put("message", "已取消");
		});
		on("update_promise_status", r -> {
			JSONObject[] found = promiseById(r.get("promise_id"));
			if (found == null || !found[0].getString("user_id").equals(ForumActions.idOf(r.get("act_user_id")))) {
				return fail("0704", 4, "约战不存在");
			}
			if (r.get("status").equals("1") && accepted(found[0]) >= found[0].getInt("act_peopel_number")) {
				return fail("0703", 3, "活动人数已满");
			}
			found[1].put("status", r.get("status"));
			return ok(null).put("status", "1").put("message", r.get("status").equals("1") ? "已同意" : "已拒绝");
		});
		on("update_activity_status", r -> {
			JSONObject act = Store.find("activities", "act_id", r.get("act_id"));
			if (act == null || !act.getString("user_id").equals(ForumActions.idOf(r.get("user_id")))) {
				return fail("0701", 1, "活动不存在");
			}
			act.put("status", r.get("status"));
			return ok(null).put("status", "1").put("message", "活动已取消");
		});
		on("check_activity_invite_code", r -> {
			JSONObject act = Store.find("promotions", "act_id", r.get("act_id"));
			if (act == null || act.optInt("status") != 1 || !act.optString("invite_code").equalsIgnoreCase(r.get("invite_code").trim())) {
				return fail("0705", 5, "邀请码错误");
			}
			return ok(null);
		});
		on("get_user_list", r -> {
			double lat = r.getDouble("latitude", 0), lng = r.getDouble("longitude", 0);
			JSONArray users = new JSONArray();
			for (JSONObject u : Store.rows(Store.list("users"))) {
				if ((r.get("gender").isEmpty() || r.get("gender").equals("0") || r.get("gender").equals(u.optString("gender")))
						&& (r.get("interested_sport").isEmpty() || r.get("interested_sport").equals("0")
								|| r.get("interested_sport").equals(u.optString("interested_sport")))) {
					users.put(new JSONObject().put("user_id", u.get("user_id")).put("nick_name", u.optString("nick_name"))
							.put("avatar", u.optString("avatar")).put("age", u.optString("age")).put("gender", u.optString("gender"))
							.put("interested_sport", u.optString("interested_sport")).put("sport_plan", u.optString("sport_plan"))
							.put("latitude", u.optDouble("latitude", lat)).put("longitude", u.optDouble("longitude", lng)));
				}
			}
			java.util.List<JSONObject> sorted = Store.rows(users);
			sorted.sort(Store.nearest(lat, lng));
			return ok(page(new JSONArray(sorted), r)).put("status", "1");
		});
	}

	/** act_time as sent ("yyyy-MM-dd HH:mm" or seconds), in seconds. */
	static long time(JSONObject act) {
		String text = act.optString("act_time");
		try {
			return text.matches("\\d+") ? Long.parseLong(text) : new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(text).getTime() / 1000;
		} catch (Exception e) {
			return 0;
		}
	}

	static JSONObject person(String userId) throws Exception {
		JSONObject u = Store.user(userId);
		return new JSONObject().put("nick_name", u == null ? "" : u.optString("nick_name")).put("avatar", u == null ? "" : u.optString("avatar"))
				.put("age", u == null ? "" : u.optString("age")).put("gender", u == null ? "" : u.optString("gender"))
				.put("appointment_rate", u == null ? "" : u.optString("appointment_rate"))
				.put("appointment_total", u == null ? "" : u.optString("appointment_total"));
	}

	/** An activity as the lists read it: the publisher's fields beside it, each promise with its user's. */
	static JSONObject view(JSONObject act) throws Exception {
		JSONArray promises = new JSONArray();
		for (JSONObject p : Store.rows(act.getJSONArray("promise"))) {
			JSONObject row = person(p.getString("promise_user_id"));
			promises.put(row.put("promise_id", p.get("promise_id")).put("promise_user_id", p.get("promise_user_id")).put("status", p.get("status")));
		}
		JSONObject out = person(act.getString("user_id"));
		return out.put("user", person(act.getString("user_id"))).put("act_id", act.get("act_id")).put("pro_name", act.optString("pro_name"))
				.put("act_name", act.optString("act_name")).put("act_cost", act.optString("act_cost")).put("act_address", act.optString("act_address"))
				.put("act_people_number", act.getInt("act_peopel_number")).put("act_time", time(act)).put("add_time", act.optLong("add_time"))
				.put("status", act.optString("status")).put("promise", promises);
	}

	static JSONObject promise(JSONObject act, String userId) throws Exception {
		for (JSONObject p : Store.rows(act.getJSONArray("promise"))) {
			if (p.getString("promise_user_id").equals(userId) && !p.getString("status").equals("3")) {
				return p;
			}
		}
		return null;
	}

	static int accepted(JSONObject act) throws Exception {
		int count = 0;
		for (JSONObject p : Store.rows(act.getJSONArray("promise"))) {
			count += p.getString("status").equals("1") ? 1 : 0;
		}
		return count;
	}

	/** {activity, promise} for a promise id, or null. */
	static JSONObject[] promiseById(String promiseId) throws Exception {
		for (JSONObject act : Store.rows(Store.list("activities"))) {
			for (JSONObject p : Store.rows(act.getJSONArray("promise"))) {
				if (p.getString("promise_id").equals(promiseId)) {
					return new JSONObject[] { act, p };
				}
			}
		}
		return null;
	}
}
