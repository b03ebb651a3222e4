// Stands in for the server's wallet actions: coupons and tickets, balance and prepaid cards, credit and gifts, the lucky
// draw, member cards and their top-up goods, and changing or resetting the pay password.
package server;

import static server.StubServer.fail;
import static server.StubServer.ok;
import static server.StubServer.on;
import static server.StubServer.page;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

public class WalletActions {
	static final int DRAW_COST = 10;

	static void register() {
		on("get_ticket_list", r -> {
			JSONObject user = Store.user(r.get("user_id"));
			if (user == null) {
				return fail("0101", 1, "请先登录");
			}
			JSONArray tickets = new JSONArray();
			for (JSONObject held : Store.rows(held(user, 0))) {
				tickets.put(ticket(held));
			}
			JSONObject card = CourseActions.card(user).getJSONObject("data");
			boolean held = card.getString("card_status").matches("[12]");
			long days = (card.getLong("end_time") - System.currentTimeMillis() / 1000 + 86399) / 86400;
			return ok(tickets).put("credit", user.optInt("credit")).put("user_money", user.optDouble("user_money", 0))
					.put("user_club_status", held ? "1" : "0").put("usable_days", held ? String.valueOf(days) : "0");
		});
		on("get_coupon_list", r -> {
			JSONObject user = Store.user(r.get("user_id"));
			if (user == null) {
				return fail("0101", 1, "请先登录");
			}
			JSONArray coupons = new JSONArray();
			for (JSONObject held : Store.rows(page(kind(held(user, r.getInt("status", 0)), "1"), r))) {
				JSONObject coupon = Store.find("coupons", "coupon_id", held.getString("coupon_id"));
				coupons.put(new JSONObject(coupon.toString()).put("coupon_id", held.get("id")).put("status", status(held) + 1));
			}
			return ok(coupons).put("credit", user.optInt("credit")).put("user_money", user.optDouble("user_money", 0));
		});
		on("expire_ticket_list", r -> {
			JSONObject user = Store.user(r.get("user_id"));
			JSONArray expired = new JSONArray();
			for (JSONObject held : Store.rows(user == null ? new JSONArray() : page(kind(held(user, 5), "2"), r))) {
				JSONObject coupon = Store.find("coupons", "coupon_id", held.getString("coupon_id"));
				expired.put(new JSONObject().put("description", coupon.get("description")).put("password", coupon.get("coupon_sn"))
						.put("status", status(held) + 1));
			}
			return ok(expired);
		});
		on("activate_coupon", r -> {
			JSONObject user = Store.user(r.get("user_id"));
			JSONObject coupon = Store.find("coupons", "coupon_sn", decoded(r.get("coupon_sn")));
			if (user == null || coupon == null) {
				return fail("0401", 2, "兑换码无效");
			}
			for (JSONObject held : Store.rows(Store.filter("user_coupons", "user_id", user.getString("user_id")))) {
				if (held.getString("coupon_id").equals(coupon.getString("coupon_id"))) {
					return fail("0402", 3, "该兑换码已使用");
				}
			}
			JSONObject held = new JSONObject().put("id", "uc" + Store.nextId()).put("user_id", user.get("user_id"))
					.put("coupon_id", coupon.get("coupon_id")).put("status", 0).put("is_read", 0);
			Store.list("user_coupons").put(held);
			return ok(ticket(held)).put("code", 1);
		});
		on("send_coupon", r -> {
			JSONObject user = Store.user(r.get("user_id"));
			if (user == null) {
				return fail("0101", 1, "请先登录");
			}
			JSONObject coupon = Store.list("coupons").getJSONObject(0);
			Store.list("user_coupons").put(new JSONObject().put("id", "uc" + Store.nextId()).put("user_id", user.get("user_id"))
					.put("coupon_id", coupon.get("coupon_id")).put("status", 0).put("is_read", 0).put("order_id", r.get("order_id")));
			return ok(null);
		});
		on("user_balance", r -> {
			JSONObject user = Store.user(r.get("user_id"));
			return user == null ? fail("0101", 1, "请先登录").put("resultCode", "1").put("resultMessage", "请先登录")
					: ok(new JSONObject().put("amount", user.optDouble("user_money", 0))).put("resultCode", "0").put("resultMessage", "成功");
		});
		on("recharge_debit_card", r -> {
			JSONObject user = Store.user(r.get("user_id"));
			JSONObject card = Store.find("prepaid_codes", "password", decoded(r.get("password")));
			if (user == null || card == null || card.optInt("used") == 1) {
				String msg = user == null ? "请先登录" : card == null ? "充值卡密码错误" : "该充值卡已使用";
				return fail("0403", 1, msg).put("resultCode", "1").put("resultMessage", msg);
			}
			card.put("used", 1).put("user_id", user.get("user_id"));
			Store.addMoney(user, card.getDouble("amount"), card.optString("description"));
			return ok(new JSONObject().put("amount", user.getDouble("user_money"))).put("resultCode", "0").put("resultMessage", "充值成功");
		});
		on("get_user_money_log", r -> log(r, "money_log"));
		on("get_user_credit_list", r -> log(r, "credit_log"));
		on("get_gift_list", r -> {
			JSONObject user = Store.user(r.get("user_id"));
			JSONArray gifts = new JSONArray();
			for (JSONObject gift : Store.rows(Store.list(r.get("gift_type").equals("1") ? "prizes" : "gifts"))) {
				gifts.put(new JSONObject(gift.toString()).put("name", gift.optString("name", gift.optString("description"))));
			}
			String rules = Store.db.getJSONObject("static_data").getString("credit_rule_url");
			return withBase(ok(new JSONObject().put("credit", user == null ? 0 : user.optInt("credit")).put("lottery_credit", DRAW_COST)
					.put("credit_rule_url", rules).put("lottery_rule_url", rules).put("roll_rule_url", rules).put("gift_list", gifts)
					.put("gift_get_rule", new JSONObject().put("url", rules))));
		});
		on("convert_gift", r -> {
			JSONObject user = Store.user(r.get("user_id"));
			if (user == null) {
				return fail("0101", 1, "请先登录");
			}
			if (r.get("gift_type").equals("1")) {
				JSONObject won = Store.find("lucky_records", "convert_id", r.get("convert_id"));
				if (won == null || !won.getString("user_id").equals(user.getString("user_id")) || won.getString("status").equals("1")) {
					return fail("0404", 4, "该奖品不能领取");
				}
				won.put("status", "1").put("phone", r.get("phone"));
				JSONObject prize = Store.find("prizes", "gift_id", won.getString("gift_id"));
				for (JSONObject coupon : Store.rows(Store.list("coupons"))) {
					if (prize.getString("type").equals("coupon") && coupon.optDouble("coupon_amount") == prize.optDouble("amount")) {
						Store.list("user_coupons").put(new JSONObject().put("id", "uc" + Store.nextId()).put("user_id", user.get("user_id"))
								.put("coupon_id", coupon.get("coupon_id")).put("status", 0).put("is_read", 0));
						break;
					}
				}
				return ok(null);
			}
			JSONObject gift = Store.find("gifts", "gift_id", r.get("gift_id"));
			if (gift == null) {
				return fail("0405", 5, "礼品不存在");
			}
			if (user.optInt("credit") < gift.getInt("credit")) {
				return fail("0406", 6, "积分不足");
			}
			Store.addCredit(user, -gift.getInt("credit"), "兑换" + gift.getString("name"));
			Store.list("gift_converts").put(new JSONObject().put("user_id", user.get("user_id")).put("gift_id", gift.get("gift_id"))
					.put("phone", r.get("phone")).put("add_time", Store.now()));
			return ok(new JSONObject().put("credit", user.getInt("credit")));
		});
		on("lucky_draw", r -> {
			JSONObject user = Store.user(r.get("user_id"));
			if (user == null) {
				return withBase(fail("0101", 1, "请先登录"));
			}
			if (user.optInt("credit") < DRAW_COST) {
				return withBase(fail("0406", 6, "积分不足"));
			}
			Store.addCredit(user, -DRAW_COST, "幸运大转盘");
			JSONArray prizes = Store.list("prizes");
			int total = 0, index = 0;
			for (JSONObject prize : Store.rows(prizes)) {
				total += prize.getInt("weight");
			}
			for (int pick = Store.random.nextInt(total); pick >= prizes.getJSONObject(index).getInt("weight"); index++) {
				pick -= prizes.getJSONObject(index).getInt("weight");
			}
			JSONObject prize = prizes.getJSONObject(index), won = null;
			if (prize.getString("type").equals("credit")) {
				Store.addCredit(user, prize.getInt("amount"), prize.getString("description"));
			} else if (!prize.getString("type").equals("0")) {
				won = new JSONObject().put("convert_id", Store.nextId()).put("user_id", user.get("user_id")).put("gift_id", prize.get("gift_id"))
						.put("description", prize.get("description")).put("status", "0").put("add_time", Store.now());
				Store.list("lucky_records").put(won);
			}
			return withBase(ok(new JSONObject().put("convert_id", won == null ? "" : won.get("convert_id")).put("gift_id", prize.get("gift_id"))
					.put("description", prize.get("description")).put("draw_gift_index", index).put("credit", user.getInt("credit"))
					.put("next_credit", String.valueOf(DRAW_COST))));
		});
		on("get_lucky_top20", r -> {
			JSONArray top = new JSONArray(), records = Store.list("lucky_records");
			for (int i = records.length() - 1; i >= 0 && top.length() < 20; i--) {
				JSONObject user = Store.user(records.getJSONObject(i).getString("user_id"));
				top.put(new JSONObject().put("nick_name", user.optString("nick_name")).put("description", records.getJSONObject(i).get("description")));
			}
			return withBase(ok(top));
		});
		on("get_lucky_list", r -> {
			JSONObject user = Store.user(r.get("user_id"));
			JSONArray mine = user == null ? new JSONArray() : Store.filter("lucky_records", "user_id", user.getString("user_id"));
			return ok(page(mine, r)).put("status", "0").put("totalRecord", String.valueOf(mine.length()));
		});
		on("update_pay_password", r -> {
			JSONObject user = Store.user(r.get("user_id"));
			if (user == null) {
				return fail("0101", 1, "请先登录");
			}
			if (!OrderActions.payPasswordOk(user, r.get("pay_old_password"))) {
				return fail("0407", 7, "原支付密码错误").put("resultCode", "7").put("resultMessage", "原支付密码错误");
			}
			user.put("pay_password", r.get("pay_new_password"));
			return ok(null).put("resultCode", "0").put("resultMessage", "修改成功");
		});
		on("reset_pay_password", r -> {
			JSONObject user = Store.user(r.get("user_id"));
			JSONObject error = user == null ? fail("0101", 1, "请先登录") : AccountActions.smsError(r.get("phone"), r.get("sms_code"));
			if (error != null) {
				return error;
			}
			user.put("pay_password", r.get("pay_new_password"));
			return ok(null);
		});
		on("get_card_list", r -> {
			JSONObject user = Store.user(r.get("user_id"));
			JSONArray cards = new JSONArray();
			for (JSONObject card : Store.rows(Store.list("member_cards"))) {
				boolean bound = user != null && card.optString("user_id").equals(user.getString("user_id"));
				if (bound || user != null && card.optString("user_id").equals("0") && card.getString("card_mobile_phone").equals(user.optString("phone"))) {
					cards.put(new JSONObject(card.toString()).put("card_status", bound ? 1 : 0));
				}
			}
			return ok(cards).put("status", "0");
		});
		on("get_card_detail", r -> {
			JSONObject card = Store.find("member_cards", "card_no", r.get("card_no"));
			return card == null ? fail("0408", 8, "会员卡不存在") : ok(card);
		});
		on("scan_card", r -> scanned(Store.find("member_cards", "card_no", r.get("card_no"))));
		on("scan_card_logined", r -> scanned(Store.find("member_cards", "card_no", r.get("card_no"))));
		on("card_login", r -> {
			JSONObject card = Store.find("member_cards", "card_no", r.get("card_no"));
			if (card == null || !card.getString("card_mobile_phone").equals(r.get("phone"))) {
				return fail("0408", 8, "会员卡与手机号不符");
			}
			JSONObject error = AccountActions.smsError(r.get("phone"), r.get("sms_code"));
			if (error != null) {
				return error;
			}
			JSONObject user = Store.find("users", "phone", r.get("phone"));
			return AccountActions.login(user != null ? user : AccountActions.newUser(r.get("phone")));
		});
		on("card_bind", r -> {
			JSONObject user = Store.user(r.get("user_id"));
			JSONObject card = Store.find("member_cards", "card_no", r.get("card_no"));
			if (user == null || card == null || !card.getString("card_mobile_phone").equals(r.get("phone"))) {
				return fail("0408", 8, "会员卡与手机号不符").put("status", "1");
			}
			card.put("user_id", user.getString("user_id"));
			return ok(card).put("status", "0");
		});
		on("card_unbind", r -> {
			JSONObject user = Store.user(r.get("user_id"));
			JSONObject card = Store.find("member_cards", "card_no", r.get("card_no"));
			if (user == null || card == null || !card.optString("user_id").equals(user.getString("user_id"))) {
				return fail("0408", 8, "会员卡不存在").put("status", "1");
			}
			if ((r.get("is_set_paypassword").equals("1") || !user.optString("pay_password").isEmpty()) && !OrderActions.payPasswordOk(user, r.get("pay_password"))) {
				return fail("0407", 7, "支付密码错误").put("status", "1");
			}
			card.put("user_id", 0);
			return ok(null).put("status", "0");
		});
		on("card_record", r -> {
			JSONArray records = new JSONArray(), all = Store.filter("card_records", "card_no", r.get("card_no"));
			for (int i = all.length() - 1; i >= 0; i--) {
				records.put(all.get(i));
			}
			if (r.get("count").isEmpty()) {
				r.params.put("count", "20");
			}
			return ok(page(records, r)).put("errcode", 0);
		});
		on("get_user_card_goods_list", r -> ok(Store.list("card_goods")));
		on("add_user_card_order", r -> {
			JSONObject user = Store.user(r.get("user_id"));
			JSONObject card = Store.find("member_cards", "card_no", r.get("card_no"));
			JSONObject goods = Store.find("card_goods", "goods_id", r.get("goods_id"));
			if (user == null || card == null || goods == null) {
				return fail("0409", 9, "充值项目不存在");
			}
			String id = Store.nextId();
			double amount = goods.getDouble("amount");
			Store.list("orders").put(new JSONObject().put("order_id", Integer.parseInt(id)).put("order_no", "U" + id)
					.put("user_id", user.get("user_id")).put("order_type", "4").put("order_status", 0).put("is_pay", "0")
					.put("business_id", String.valueOf(card.get("business_id"))).put("category_id", String.valueOf(card.get("category_id")))
					.put("name", card.get("name")).put("order_name", goods.get("msg")).put("card_no", card.get("card_no"))
					.put("goods_id", goods.get("goods_id")).put("gift_amount", goods.getDouble("gift_amount"))
					.put("total_amount", amount).put("order_amount", amount).put("order_promote", 0)
					.put("add_time", System.currentTimeMillis() / 1000).put("goods_list", new JSONArray()));
			return ok(new JSONObject().put("order_id", id).put("business_id", String.valueOf(card.get("business_id")))
					.put("category_id", String.valueOf(card.get("category_id"))));
		});
	}

	/** The user's coupons: status 5 asks for the used or expired ones, anything else for the usable ones. */
	static JSONArray held(JSONObject user, int status) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject held : Store.rows(Store.filter("user_coupons", "user_id", user.getString("user_id")))) {
			if ((status(held) == 0) == (status != 5)) {
				out.put(held);
			}
		}
		return out;
	}

	/** The held coupons of one kind: ticket_type "1" coupons, "2" sport tickets. */
	static JSONArray kind(JSONArray held, String ticketType) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject row : Store.rows(held)) {
			if (Store.find("coupons", "coupon_id", row.getString("coupon_id")).optString("ticket_type", "1").equals(ticketType)) {
				out.put(row);
			}
		}
		return out;
	}

	/** 0 usable, 1 used, 2 expired (the screens read these plus one: 1 usable, 2 used, 3 expired). */
	static int status(JSONObject held) throws Exception {
		JSONObject coupon = Store.find("coupons", "coupon_id", held.getString("coupon_id"));
		return held.optInt("status") != 0 ? held.optInt("status") : coupon.getLong("use_end_date") < System.currentTimeMillis() / 1000 ? 2 : 0;
	}

	static JSONObject ticket(JSONObject held) throws Exception {
		JSONObject coupon = Store.find("coupons", "coupon_id", held.getString("coupon_id"));
		long days = (coupon.getLong("use_end_date") - System.currentTimeMillis() / 1000) / 86400;
		return new JSONObject().put("id", held.get("id")).put("sn", coupon.get("coupon_sn")).put("amount", coupon.getDouble("coupon_amount"))
				.put("min_amount", String.valueOf(coupon.getInt("min_amount"))).put("description", coupon.get("description"))
				.put("ticket_type", coupon.optString("ticket_type", "1")).put("use_end_date", coupon.getLong("use_end_date"))
				.put("end_date", "剩余" + days + "天").put("is_enable", status(held) == 0 ? "1" : "0").put("disable_msg", "");
	}

	/** The app sends codes and card passwords as typed or Base64-encoded (PriceFormatter.encode). */
	static String decoded(String text) {
		try {
			String plain = new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
			return Store.find("coupons", "coupon_sn", plain) != null || Store.find("prepaid_codes", "password", plain) != null ? plain : text;
		} catch (Exception e) {
			return text;
		}
	}

	/** A user's money or credit log, newest first, with the errcode the history screen checks. */
	static JSONObject log(StubServer.Req r, String table) throws Exception {
		JSONObject user = Store.user(r.get("user_id"));
		if (user == null) {
			return fail("0101", 1, "请先登录").put("errcode", 1);
		}
		JSONArray rows = new JSONArray(), all = Store.filter(table, "user_id", user.getString("user_id"));
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject row = all.getJSONObject(i);
			String amount = table.equals("money_log") ? String.valueOf(row.get("money")) : String.valueOf(row.get("credit"));
			boolean spent = amount.startsWith("-");
			amount = spent ? amount.substring(1) : amount;
			rows.put(new JSONObject(row.toString()).put("description", row.get("remark")).put("type", spent ? "0" : "1")
					.put("amount", amount).put("credit", amount));
		}
		return ok(page(rows, r)).put("errcode", 0);
	}

	/** The lucky-draw screen reads code and message from a base_response object. */
	static JSONObject withBase(JSONObject answer) throws Exception {
		return answer.put("base_response", new JSONObject().put("code", answer.optInt("code")).put("message", answer.optString("msg")));
	}

	static JSONObject scanned(JSONObject card) throws Exception {
		return card == null ? fail("0408", 8, "会员卡不存在")
				: ok(new JSONObject().put("card_no", card.get("card_no")).put("name", card.get("name"))
						.put("card_mobile_phone", card.get("card_mobile_phone")));
	}
}
