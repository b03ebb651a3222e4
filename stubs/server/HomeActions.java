// Stands in for the server's start-up and home actions (static data, cities, home feed, message counts, push/IM tokens).
package server;

import static server.StubServer.ok;
import static server.StubServer.on;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActions {

	static void register() {
		on("get_static_data", r -> ok(Store.db.getJSONObject("static_data")));
		on("get_now_time", r -> ok(System.currentTimeMillis() / 1000));
		on("cities", r -> ok(null).put("cities", Store.list("cities")));
		on("get_city_list", r -> {
			JSONArray provinces = new JSONArray(), hot = new JSONArray();
			for (JSONObject o : Store.rows(Store.list("cities"))) {
				JSONObject city = o;
				JSONObject item = new JSONObject().put("city_id", city.get("city_id")).put("city_name", city.get("city_name"));
				provinces.put(new JSONObject().put("province_id", city.get("province_id"))
						.put("province_name", city.get("province_name")).put("city_list", new JSONArray().put(item)));
				hot.put(item);
			}
			return ok(provinces).put("cityHot", hot);
		});
		on("get_index", r -> {
			JSONObject data = new JSONObject(Store.db.getJSONObject("index").toString());
			JSONArray venues = VenueActions.inCity(r.get("city_id")), list = new JSONArray();
			for (JSONObject o : Store.rows(venues)) {
				list.put(VenueActions.brief(o));
			}
			StubServer.Handler recommend = StubServer.actions.get("recommend_course");
			JSONArray courses = recommend == null ? null : ((JSONObject) recommend.handle(r)).optJSONArray("data");
			courses = courses == null ? new JSONArray() : courses;
			return ok(data.put("venue_list", list).put("categories", Store.db.getJSONObject("static_data").get("categories"))
					.put("recommend_course_list", courses).put("has_more_course", courses.length() > 3 ? 1 : 0));
		});
		on("search_static_data", r -> {
			JSONArray groups = new JSONArray();
			JSONArray coteries = new JSONArray(), venues = new JSONArray();
			for (JSONObject o : Store.rows(Store.list("coteries"))) {
				JSONObject c = o;
				coteries.put(new JSONObject().put("id", c.get("coterie_id")).put("n", c.get("coterie_name")).put("p", c.optString("pinyin")));
			}
			// A venue is offered with the id of the coterie linked to it (as hot_topic links them), whose posts it opens.
			for (JSONObject o : Store.rows(Store.list("venues"))) {
				JSONObject v = o, c = Store.find("coteries", "venues_id", v.getString("business_id"));
				if (c != null) {
					venues.put(new JSONObject().put("id", c.get("coterie_id")).put("n", v.get("name")).put("p", v.optString("pinyin")));
				}
			}
			groups.put(new JSONObject().put("c", "圈子").put("l", coteries)).put(new JSONObject().put("c", "场馆").put("l", venues));
			return ok(new JSONObject().put("v", Store.db.getJSONObject("static_data").getJSONObject("config")
					.optDouble("forum_search_data_ver", 1)).put("l", groups));
		});
		on("get_message_count_list", r -> {
			JSONObject user = Store.user(r.get("user_id"));
			String reader = user == null ? r.get("device_id") : user.getString("user_id");
			int[] counts = new int[8];
			for (JSONObject o : Store.rows(Store.list("messages"))) {
				JSONObject m = o;
				if (!m.optJSONArray("read_by").toString().contains("\"" + reader + "\"")
						&& (m.optString("user_id").isEmpty() || m.optString("user_id").equals(reader))) {
					counts[m.optString("user_id").isEmpty() ? 4 : 0]++;
				}
			}
			if (user != null) {
				for (JSONObject o : Store.rows(Store.filter("orders", "user_id", reader))) {
					counts[2] += o.optInt("order_status") == 0 ? 1 : 0;
				}
				for (JSONObject o : Store.rows(Store.filter("user_coupons", "user_id", reader))) {
					counts[3] += o.optInt("is_read") == 0 ? 1 : 0;
				}
				for (JSONObject o : Store.rows(Store.filter("forum_messages", "to_user_id", reader))) {
					counts[7] += o.optInt("is_read") == 0 ? 1 : 0;
				}
			}
			JSONArray data = new JSONArray();
			for (int type : new int[] { 0, 2, 3, 4, 5, 7 }) {
				data.put(new JSONObject().put("type", type).put("count", counts[type]));
			}
			return ok(data).put("orderCount", counts[2]);
		});
		on("update_message_count", r -> {
			JSONObject user = Store.user(r.get("user_id"));
			String reader = user == null ? r.get("device_id") : user.getString("user_id");
			int type = r.getInt("type", 0);
			if (type == 3 && user != null) {
				for (JSONObject o : Store.rows(Store.filter("user_coupons", "user_id", reader))) {
					o.put("is_read", 1);
				}
				return ok(null);
			}
			if (type == 7 && user != null) {
				for (JSONObject o : Store.rows(Store.filter("forum_messages", "to_user_id", reader))) {
					o.put("is_read", 1);
				}
				return ok(null);
			}
			if (type != 0 && type != 4) {
				return ok(null);
			}
			// The system message screen pages with this action: type 0 is the first page, type 4 the page after id `count`.
			JSONArray page = new JSONArray();
			int after = type == 4 ? r.getInt("count", 0) : Integer.MAX_VALUE;
			JSONArray all = Store.list("messages");
			for (int i = all.length() - 1; i >= 0 && page.length() < 10; i--) {
				JSONObject m = all.getJSONObject(i);
				if ((m.optString("user_id").isEmpty() || m.optString("user_id").equals(reader)) && m.getInt("id") < after) {
					if (!m.getJSONArray("read_by").toString().contains("\"" + reader + "\"")) {
						m.getJSONArray("read_by").put(reader);
					}
					page.put(m);
				}
			}
			return ok(page).put("status", "1");
		});
		on("get_system_message_list", r -> {
			JSONObject user = Store.user(r.get("user_id"));
			String reader = user == null ? r.get("device_id") : user.getString("user_id");
			JSONArray mine = new JSONArray(), all = Store.list("messages");
			for (int i = all.length() - 1; i >= 0; i--) {
				JSONObject m = all.getJSONObject(i);
				if (m.optString("user_id").isEmpty() || m.optString("user_id").equals(reader)) {
					mine.put(m);
				}
			}
			return ok(StubServer.page(mine, r)).put("status", "1");
		});
		on("update_push_token", r -> {
			JSONObject user = Store.user(r.get("user_id"));
			if (user != null) {
				user.put("registration_id", r.get("registration_id")).put("device_id", r.get("device_id"));
			}
			return ok(null);
		});
		on("get_im_token", r -> {
			JSONObject user = Store.user(r.get("user_id"));
			return user == null ? StubServer.fail("0101", 1, "用户不存在")
					: ok(new JSONObject().put("token", "im-" + user.getString("user_id")));
		});
		on("get_profile_info", r -> AccountActions.profile(r));
		// The installer behind the update address and ApiConstants.DOWNLOAD_URL: named by the version the server offers.
		on("/download/app.apk ", r -> "talrolio apk "
				+ Store.db.getJSONObject("static_data").getJSONObject("config").optString("android_app_version_v"));
	}
}
