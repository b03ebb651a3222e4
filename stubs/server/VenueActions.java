// Stands in for the server's venue actions (lists, map, detail, favourites, reviews, gallery, bookable days and slots, promotions)
// and for confirming and placing orders, which hold the slots or tickets they buy.
package server;

import static server.StubServer.fail;
import static server.StubServer.ok;
import static server.StubServer.on;
import static server.StubServer.page;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VenueActions {
	static final String BRIEF = "business_id|category_id|name|price|promote_price|sub_region|latitude|longitude|can_order|index_image|address|comment_avg|is_support_club";

	static void register() {
		on("businesses", r -> ok(null).put("businesses", briefs(matching(r))));
		on("search_businesses", r -> {
			JSONArray found = new JSONArray();
			for (JSONObject v : Store.rows(inCity(r.get("city_id")))) {
				if (v.getString("name").contains(r.get("search_text")) || v.getString("address").contains(r.get("search_text"))) {
					found.put(v);
				}
			}
			return ok(null).put("businesses", briefs(page(found, r)));
		});
		on("get_map_business_list", r -> {
			JSONArray found = new JSONArray();
			for (JSONObject v : Store.rows(inCity(r.get("city_id")))) {
				double lat = v.getDouble("latitude"), lng = v.getDouble("longitude");
				if ((r.get("category_id").isEmpty() || r.get("category_id").equals(v.getString("category_id")))
						&& lat >= r.getDouble("min_latitude", -90) && lat <= r.getDouble("max_latitude", 90)
						&& lng >= r.getDouble("min_longitude", -180) && lng <= r.getDouble("max_longitude", 180)) {
					found.put(brief(v));
				}
			}
			return ok(found);
		});
		on("get_business_info", r -> {
			JSONObject venue = Store.find("venues", "business_id", r.get("business_id"));
			if (venue == null) {
				return fail("0201", 1, "场馆不存在");
			}
			JSONObject detail = new JSONObject(venue.toString());
			JSONObject user = Store.user(r.get("user_id"));
			JSONArray categories = new JSONArray(), ids = new JSONArray();
			for (JSONObject c : Store.rows(Store.db.getJSONObject("static_data").getJSONArray("categories"))) {
				if (c.getString("category_id").equals(venue.getString("category_id"))) {
					categories.put(new JSONObject().put("category_id", c.get("category_id"))
							.put("category_name", c.get("category_name")).put("small_image_url", c.get("image_url")));
					ids.put(c.get("category_id"));
				}
			}
			detail.put("is_collect", user != null && favorite(user, venue.getString("business_id")) != null ? "1" : "0")
					.put("image_count", venue.getJSONArray("gallery").length()).put("categories", categories)
					.put("category_id_list", ids).put("venues_desc", venue.optString("description"))
					.put("comment_count", String.valueOf(Store.filter("venue_comments", "business_id", venue.getString("business_id")).length()))
					.put("other_service", "").put("facilities", new JSONArray())
					.put("promote_price", venue.optString("promote_price").isEmpty() ? "0" : venue.get("promote_price"));
			return ok(null).put("businesses", detail);
		});
		on("add_favorite", r -> {
			JSONObject user = Store.user(r.get("user_id"));
			if (user == null) {
				return fail("0101", 1, "请先登录");
			}
			if (favorite(user, r.get("business_id")) == null) {
				Store.list("favorites").put(new JSONObject().put("user_id", user.get("user_id"))
						.put("business_id", r.get("business_id")).put("category_id", r.get("category_id")));
			}
			return ok(null);
		});
		on("remove_favorite", r -> {
			JSONObject user = Store.user(r.get("user_id"));
			if (user == null) {
				return fail("0101", 1, "请先登录");
			}
			Store.remove(Store.list("favorites"), favorite(user, r.get("business_id")));
			return ok(null);
		});
		on("favorite_list", r -> {
			JSONObject user = Store.user(r.get("user_id"));
			if (user == null) {
				return fail("0101", 1, "请先登录");
			}
			JSONArray venues = new JSONArray(), result = new JSONArray();
			for (JSONObject f : Store.rows(page(Store.filter("favorites", "user_id", user.getString("user_id")), r))) {
				JSONObject v = Store.find("venues", "business_id", f.getString("business_id"));
				venues.put(brief(v));
				result.put(new JSONObject().put("business_id", v.get("business_id")).put("category_id", v.get("category_id"))
						.put("business_name", v.get("name")).put("business_address", v.get("address"))
						.put("business_phone", v.get("telephone")).put("business_site", v.get("sub_region"))
						.put("latitude", v.getString("latitude")).put("longitude", v.getString("longitude")));
			}
			return ok(null).put("favorite_list", venues).put("result", result);
		});
		on("get_comments", r -> {
			JSONArray all = Store.filter("venue_comments", "business_id", r.get("business_id")), newest = new JSONArray();
			for (int i = all.length() - 1; i >= 0; i--) {
				newest.put(all.get(i));
			}
			return ok(null).put("result", page(newest, r));
		});
		on("get_businesse_gallery", r -> {
			JSONObject venue = Store.find("venues", "business_id", r.get("business_id"));
			JSONArray gallery = venue == null ? new JSONArray() : venue.getJSONArray("gallery");
			return ok(page(gallery, r)).put("total_size", gallery.length());
		});
		on("get_booking_sum", r -> {
			JSONObject venue = Store.find("venues", "business_id", r.get("business_id"));
			if (venue == null) {
				return fail("0201", 1, "场馆不存在");
			}
			if (venue.getString("order_type").equals("1")) {
				return ok(Store.filter("tickets", "venue_id", venue.getString("business_id"))).put("order_type", "1");
			}
			if (venue.getString("order_type").equals("2")) {
				return ok(new JSONArray()).put("order_type", "2");
			}
			JSONArray days = new JSONArray();
			for (int d = 0; d < venue.optInt("book_cycle", 7); d++) {
				long day = day(d);
				int free = 0;
				for (JSONObject court : Store.rows(courts(venue, day))) {
					for (JSONObject hour : Store.rows(court.getJSONArray("hour_list"))) {
						free += hour.getString("status").equals("0") ? 1 : 0;
					}
				}
				days.put(new JSONObject().put("book_date", day).put("surplus_count", String.valueOf(free)));
			}
			return ok(days).put("order_type", "0");
		});
		on("get_booking_date", r -> {
			JSONObject venue = Store.find("venues", "business_id", r.get("business_id"));
			if (venue == null) {
				return fail("0201", 1, "场馆不存在");
			}
			long day = r.get("book_date").isEmpty() ? day(0)
					: new SimpleDateFormat("yyyy-MM-dd").parse(r.get("book_date")).getTime() / 1000;
			JSONArray dates = new JSONArray();
			for (int d = 0; d < venue.optInt("book_cycle", 7); d++) {
				dates.put(day(d));
			}
			JSONObject user = Store.user(r.get("user_id"));
			return ok(courts(venue, day)).put("book_date", day).put("date_list", dates).put("order_type", "0")
					.put("business_id", venue.getInt("business_id")).put("category_id", venue.getInt("category_id"))
					.put("category_name", categoryName(venue.getString("category_id"))).put("name", venue.get("name"))
					.put("address", venue.get("address")).put("start_hour", String.valueOf(venue.getInt("start_hour")))
					.put("end_hour", String.valueOf(venue.getInt("end_hour"))).put("promote_message", venue.optString("promote_message"))
					.put("is_card_user", user != null && cardUser(user, venue.getString("business_id")) ? "1" : "0")
					.put("course_type", new JSONArray().put(new JSONObject().put("name", "场地").put("type", 0)));
		});
		on("add_call_booking", r -> {
			if (!r.get("phone").matches("1\\d{10}") || r.get("name").isEmpty()) {
				return fail("0202", 400, "请填写正确的姓名和手机号");
			}
			Store.list("call_bookings").put(new JSONObject(r.params.toString().isEmpty() ? "{}" : new JSONObject(r.params).toString())
					.put("add_time", Store.now()));
			return ok(null).put("code", 200);
		});
		on("hot_topic", r -> {
			JSONObject coterie = Store.find("coteries", "venues_id", r.get("venues_id"));
			if (coterie == null) {
				return ok(null);
			}
			JSONArray posts = Store.filter("posts", "coterie_id", coterie.getString("coterie_id"));
			JSONObject post = posts.length() == 0 ? new JSONObject() : posts.getJSONObject(posts.length() - 1);
			return ok(new JSONObject().put("coterie_id", coterie.get("coterie_id")).put("coterie_name", coterie.get("coterie_name"))
					.put("title", post.optString("title")).put("content", post.optString("content")).put("url", coterie.optString("cover_img")));
		});
		on("get_order_due_count", r -> {
			OrderActions.expire();
			JSONObject user = Store.user(r.get("user_id"));
			JSONObject unpaid = user == null ? null : unpaid(user);
			return ok(new JSONObject().put("count", unpaid == null ? 0 : 1).put("order", unpaid == null ? null : OrderActions.view(unpaid)));
		});
		on("confirm_order", VenueActions::confirmOrder);
		on("insert_order", VenueActions::insertOrder);
		on("get_sale_list", r -> {
			JSONArray sales = new JSONArray();
			for (JSONObject venue : Store.rows(inCity(r.get("city_id")))) {
				for (JSONObject sale : Store.rows(Store.filter("sales", "venue_id", venue.getString("business_id")))) {
					sales.put(sale);
				}
			}
			return ok(page(sales, r));
		});
		on("get_sale_info", r -> {
			JSONObject sale = Store.find("sales", "goods_id", r.get("goods_id"));
			return sale == null ? fail("0203", 1, "商品不存在") : ok(sale);
		});
	}

	/** Venues of a city; all venues when the city is unknown (the app falls back to a city the seed lacks). */
	static JSONArray inCity(String cityId) throws Exception {
		JSONArray venues = Store.filter("venues", "city_id", cityId);
		return venues.length() > 0 ? venues : Store.list("venues");
	}

	/** Sort 1 nearest first, 3/4 cheapest/dearest, 5 best rated; 7 only bookable venues, 8 only club venues. */
	static JSONArray matching(StubServer.Req r) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		String sort = r.get("sort");
		for (JSONObject v : Store.rows(inCity(r.get("city_id")))) {
			if ((r.get("category_id").isEmpty() || r.get("category_id").equals("0") || r.get("category_id").equals(v.getString("category_id")))
					&& (r.get("region_id").isEmpty() || r.get("region_id").equals("0") || r.get("region_id").equals(v.getString("region_id")))
					&& (!sort.equals("7") || v.optString("can_order").equals("1")) && (!sort.equals("8") || clubCategory(v))) {
				found.add(v);
			}
		}
		double lat = r.getDouble("latitude", 0), lng = r.getDouble("longitude", 0);
		Comparator<JSONObject> order = sort.equals("1") ? Store.nearest(lat, lng)
				: sort.equals("3") || sort.equals("4") ? Comparator.comparingDouble(v -> v.optString("promote_price").isEmpty() ? v.optDouble("price") : v.optDouble("promote_price"))
				: sort.equals("5") ? Comparator.comparingDouble(v -> -v.optDouble("comment_avg")) : null;
		if (order != null) {
			found.sort(sort.equals("4") ? order.reversed() : order);
		}
		return page(new JSONArray(found), r);
	}

	static boolean clubCategory(JSONObject venue) throws Exception {
		for (JSONObject c : Store.rows(Store.db.getJSONObject("static_data").getJSONArray("categories"))) {
			if (c.getString("category_id").equals(venue.getString("category_id"))) {
				return c.optInt("is_support_club") == 1;
			}
		}
		return false;
	}

	static JSONObject brief(JSONObject venue) throws Exception {
		JSONObject out = new JSONObject();
		for (String key : BRIEF.split("\\|")) {
			out.put(key, venue.opt(key));
		}
		return out.put("business_name", venue.get("name")).put("business_address", venue.get("address"))
				.put("promote_list", new JSONArray()).put("promote_price", venue.optString("promote_price").isEmpty() ? "0" : venue.get("promote_price"));
	}

	static JSONArray briefs(JSONArray venues) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject v : Store.rows(venues)) {
			out.put(brief(v));
		}
		return out;
	}

	static JSONObject favorite(JSONObject user, String businessId) throws Exception {
		for (JSONObject f : Store.rows(Store.filter("favorites", "user_id", user.getString("user_id")))) {
			if (f.getString("business_id").equals(businessId)) {
				return f;
			}
		}
		return null;
	}

	static JSONObject venue(String businessId) throws Exception {
		return Store.find("venues", "business_id", businessId);
	}

	static boolean cardUser(JSONObject user, String businessId) throws Exception {
		for (JSONObject card : Store.rows(Store.filter("member_cards", "business_id", businessId))) {
			if (card.optString("user_id").equals(user.getString("user_id"))) {
				return true;
			}
		}
		return false;
	}

	static String categoryName(JSONObject venue, String categoryId) throws Exception {
		return categoryName(categoryId);
	}

	static String categoryName(String categoryId) throws Exception {
		JSONObject category = null;
		for (JSONObject c : Store.rows(Store.db.getJSONObject("static_data").getJSONArray("categories"))) {
			category = c.getString("category_id").equals(categoryId) ? c : category;
		}
		return category == null ? "" : category.getString("category_name");
	}

	/** Midnight, in seconds, `offset` days from today. */
	static long day(int offset) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, offset);
		return c.getTimeInMillis() / 1000;
	}

	/** The slot goods id names the venue, day, court and hour it stands for. */
	static String slotId(String businessId, long day, int court, int hour) {
		return businessId + "_" + new SimpleDateFormat("yyyyMMdd").format(day * 1000) + "_" + court + "_" + hour;
	}

	/** One day's courts with their hours: status "0" free, "1" taken or past; no hours are sold as a pack. */
	static JSONArray courts(JSONObject venue, long day) throws Exception {
		JSONArray courts = new JSONArray();
		String id = venue.getString("business_id");
		double price = venue.optString("promote_price").isEmpty() ? venue.getDouble("price") : venue.getDouble("promote_price");
		for (int c = 1; c <= venue.getInt("courts"); c++) {
			JSONArray hours = new JSONArray();
			for (int h = venue.getInt("start_hour"); h < venue.getInt("end_hour"); h++) {
				String goods = slotId(id, day, c, h);
				boolean past = (day + h * 3600L) * 1000 < System.currentTimeMillis();
				hours.put(new JSONObject().put("hour", String.valueOf(h)).put("price", price).put("goods_id", goods)
						.put("status", past || Store.find("reservations", "goods_id", goods) != null ? "1" : "0"));
			}
			courts.put(new JSONObject().put("course_name", c + "号场").put("hour_list", hours).put("group_list", new JSONArray()));
		}
		return courts;
	}

	static JSONObject unpaid(JSONObject user) throws Exception {
		JSONObject found = null;
		for (JSONObject order : Store.rows(Store.filter("orders", "user_id", user.getString("user_id")))) {
			found = order.optInt("order_status") == 0 ? order : found;
		}
		return found;
	}

	/** What one goods id sells: a court slot, a ticket, a sale or a trial class, with its venue, price and times. */
	static JSONObject goods(String id) throws Exception {
		String[] slot = id.split("_");
		JSONObject venue = slot.length == 4 ? venue(slot[0]) : null;
		if (venue != null) {
			long start = new SimpleDateFormat("yyyyMMdd").parse(slot[1]).getTime() / 1000 + Integer.parseInt(slot[3]) * 3600L;
			double price = venue.optString("promote_price").isEmpty() ? venue.getDouble("price") : venue.getDouble("promote_price");
			return new JSONObject().put("venue", venue).put("price", price).put("slot", true).put("goods_name", venue.get("name"))
					.put("course_name", slot[2] + "号场").put("hour", slot[3]).put("book_date", new SimpleDateFormat("yyyy-MM-dd").format(start * 1000))
					.put("start_time", start).put("end_time", start + 3600);
		}
		JSONObject item = Store.find("tickets", "goods_id", id);
		item = item != null ? item : Store.find("sales", "goods_id", id);
		if (item != null) {
			return new JSONObject().put("venue", venue(item.getString("venue_id"))).put("item", item).put("goods_name", item.get("goods_name"))
					.put("price", item.optDouble("promote_price", 0) > 0 ? item.getDouble("promote_price") : item.getDouble("price"));
		}
		item = Store.find("courses", "course_id", id);
		return item == null ? null : new JSONObject().put("venue", venue(item.getString("venues_id"))).put("goods_name", item.get("course_name"))
				.put("price", item.getDouble("price")).put("start_time", item.optLong("start_time")).put("end_time", item.optLong("end_time"));
	}

	/** The goods of goods_ids, or null when one is unknown. */
	static JSONArray goodsOf(StubServer.Req r) throws Exception {
		JSONArray all = new JSONArray();
		for (String id : r.get("goods_ids").split(",")) {
			JSONObject goods = goods(id);
			if (goods == null) {
				return null;
			}
			all.put(goods.put("goods_id", id));
		}
		return all;
	}

	/** The order's amount before promotions: slots once each, other goods times goods_number. */
	static double total(JSONArray goods, int number) throws Exception {
		double total = 0;
		for (JSONObject g : Store.rows(goods)) {
			total += g.getDouble("price") * (g.optBoolean("slot") ? 1 : number);
		}
		return Math.round(total * 100) / 100.0;
	}

	static Object confirmOrder(StubServer.Req r) throws Exception {
		JSONArray goods = goodsOf(r);
		if (goods == null || goods.length() == 0) {
			return fail("0305", 305, "商品不存在");
		}
		JSONObject first = goods.getJSONObject(0), venue = first.optJSONObject("venue");
		double total = total(goods, Math.max(1, r.getInt("goods_number", 1)));
		JSONArray promotions = Store.list("promotions");
		JSONObject user = Store.user(r.get("user_id"));
		boolean card = user != null && venue != null && first.optBoolean("slot") && cardUser(user, venue.getString("business_id"));
		return ok(new JSONObject().put("goods_id", r.get("goods_ids")).put("goods_name", first.get("goods_name")).put("price", first.get("price"))
				.put("total_amount", total).put("order_amount", total).put("order_promote", 0).put("is_card_user", card ? "1" : "0")
				.put("is_support_club", "0").put("user_club_status", "0").put("has_noused_club_msg", "").put("no_buy_club_msg", "")
				.put("club_disable_msg", "").put("is_refund", venue == null ? 0 : venue.optInt("is_refund"))
				.put("refund_message", venue == null ? "" : venue.optString("refund_message")).put("activity_list", promotions)
				.put("act_id", "").put("activity_message", promotions.length() > 0 ? "可选优惠活动" : "暂无优惠活动"));
	}

	/** The user's unused coupon by its own id or the coupon's; its amount counts when the order reaches the minimum. */
	static double coupon(JSONObject user, String id, double total) throws Exception {
		for (JSONObject held : Store.rows(Store.filter("user_coupons", "user_id", user.getString("user_id")))) {
			JSONObject coupon = Store.find("coupons", "coupon_id", held.getString("coupon_id"));
			if (!id.isEmpty() && (id.equals(held.getString("id")) || id.equals(held.getString("coupon_id"))) && held.optInt("status") == 0
					&& coupon != null && total >= coupon.optDouble("min_amount", 0)) {
				held.put("status", 1);
				return coupon.getDouble("coupon_amount");
			}
		}
		return 0;
	}

	/**
	 * Places an order: 0309 while the user has an unpaid order, 0308 when a slot was taken meanwhile or the tickets ran
	 * out; otherwise a new unpaid order holds the slots (reservations) or takes the tickets from stock.
	 */
	static Object insertOrder(StubServer.Req r) throws Exception {
		OrderActions.expire();
		JSONObject user = Store.user(r.get("user_id"));
		if (user == null) {
			return fail("0101", 1, "请先登录");
		}
		if (!ActivityActions.inviteCodeFits(r)) {
			return fail("0705", 5, "邀请码错误");
		}
		if (unpaid(user) != null) {
			return fail("0309", 309, "您有未支付订单");
		}
		JSONArray goods = goodsOf(r);
		if (goods == null || goods.length() == 0) {
			return fail("0305", 305, "商品不存在");
		}
		int number = Math.max(1, r.getInt("goods_number", 1));
		for (JSONObject g : Store.rows(goods)) {
			JSONObject item = g.optJSONObject("item");
			if (g.optBoolean("slot") && (Store.find("reservations", "goods_id", g.getString("goods_id")) != null
					|| g.getLong("start_time") * 1000 < System.currentTimeMillis()) || item != null && item.optInt("goods_number", number) < number) {
				return fail("0308", 308, "您选的场地已被抢先订购");
			}
		}
		JSONObject promotion = Store.find("promotions", "act_id", r.get("act_id"));
		double total = total(goods, number);
		double promote = promotion != null ? promotion.getDouble("act_amount") : coupon(user, r.get("coupon_id"), total);
		String orderId = Store.nextId();
		JSONArray list = new JSONArray();
		for (JSONObject g : Store.rows(goods)) {
			JSONObject item = g.optJSONObject("item");
			if (g.optBoolean("slot")) {
				Store.list("reservations").put(new JSONObject().put("goods_id", g.get("goods_id")).put("order_id", orderId));
			} else if (item != null && item.has("goods_number")) {
				item.put("goods_number", item.getInt("goods_number") - number);
			}
			list.put(new JSONObject().put("goods_name", g.get("goods_name")).put("course_name", g.optString("course_name"))
					.put("book_date", g.optString("book_date")).put("hour", g.optString("hour")).put("start_time", g.optLong("start_time"))
					.put("end_time", g.optLong("end_time")).put("goods_number", String.valueOf(g.optBoolean("slot") ? 1 : number))
					.put("shop_price", g.get("price")));
		}
		JSONObject venue = goods.getJSONObject(0).optJSONObject("venue");
		double amount = Math.max(0, Math.round((total - promote) * 100) / 100.0);
		Store.list("orders").put(new JSONObject().put("order_id", Integer.parseInt(orderId)).put("order_no", "NO" + orderId)
				.put("user_id", user.get("user_id")).put("business_id", venue == null ? "" : venue.get("business_id"))
				.put("category_id", venue == null ? "" : venue.get("category_id")).put("order_type", r.get("order_type"))
				.put("order_name", goods.getJSONObject(0).get("goods_name")).put("goods_ids", r.get("goods_ids")).put("goods_list", list)
				.put("total_amount", total).put("order_promote", total - amount).put("order_amount", amount).put("order_status", 0)
				.put("is_pay", "0").put("act_id", r.get("act_id")).put("coupon_id", r.get("coupon_id")).put("phone", r.get("phone"))
				.put("use_club_pay", r.get("use_club_pay")).put("add_time", System.currentTimeMillis() / 1000)
				.put("book_date", list.getJSONObject(0).optLong("start_time")));
		return ok(null).put("order_id", Integer.parseInt(orderId)).put("order_no", "NO" + orderId);
	}
}
