// Stands in for the server's order and payment actions: order info with its 10-minute pay window, payment from the
// wallet balance behind the pay password or by member card, channel pay requests (the payment SDK stand-ins leave them
// unpaid), order lists by state, refunds, card unsubscribes, and reviews with photo uploads.
package server;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderActions {
	static final int PAY_WINDOW = 600;

	static void register() {
		StubServer.on("get_order_info", OrderActions::orderInfo);
		StubServer.on("get_order_list", OrderActions::orderList);
		StubServer.on("cancel_order", OrderActions::cancelOrder);
		StubServer.on("pay_request", OrderActions::payRequest);
		StubServer.on("/pay/wap ", req -> "<html><body>订单未支付</body></html>");
		StubServer.on("user_card_pay", OrderActions::cardPay);
		StubServer.on("check_order_refund", OrderActions::checkRefund);
		StubServer.on("apply_refund", OrderActions::applyRefund);
		StubServer.on("get_refund_status", OrderActions::refundStatus);
		StubServer.on("apply_user_card_refund", OrderActions::cardRefund);
		StubServer.on("cancel_club_order", OrderActions::cancelClubOrder);
		StubServer.on("comment", OrderActions::comment);
		StubServer.on("set_pay_password", OrderActions::setPayPassword);
		StubServer.on("verify_pay_password", OrderActions::verifyPayPassword);
	}

	/** Unpaid orders past their pay window are cancelled, which frees their slots. */
	static void expire() throws Exception {
		long now = System.currentTimeMillis() / 1000;
		for (JSONObject order : Store.rows(Store.list("orders"))) {
			if (order.optInt("order_status") == 0 && now - order.optLong("add_time") > PAY_WINDOW) {
				cancel(order);
			}
		}
	}

	/** Cancels an order and frees its slots. */
	static void cancel(JSONObject order) throws Exception {
		order.put("order_status", 2);
		release(order);
	}

	/** Frees the slots an order held. */
	static void release(JSONObject order) throws Exception {
		JSONArray reservations = Store.list("reservations");
		for (JSONObject slot : Store.rows(reservations)) {
			if (slot.optString("order_id").equals(order.optString("order_id"))) {
				Store.remove(reservations, slot);
			}
		}
	}

	/** Cancels the user's unpaid order (answered for both the status and the isSuccess readers). */
	static Object cancelOrder(StubServer.Req req) throws Exception {
		JSONObject order = order(Store.user(req.get("user_id")), req.get("order_id"));
		if (order == null || order.optInt("order_status") != 0) {
			boolean timedOut = order != null && order.optInt("order_status") == 2;
			String msg = order == null ? "订单不存在" : timedOut ? "订单已超时取消" : "订单已支付，不能取消";
			return StubServer.fail("1307", 1307, msg).put("isSuccess", 0).put("infoCode", timedOut ? 30 : 0);
		}
		cancel(order);
		return StubServer.ok(null).put("isSuccess", 1).put("message", "订单已取消");
	}

	/** The user's own order, or null. */
	static JSONObject order(JSONObject user, String orderId) throws Exception {
		JSONObject order = Store.find("orders", "order_id", orderId);
		return user == null || order == null || !order.optString("user_id").equals(user.getString("user_id")) ? null : order;
	}

	static boolean paid(JSONObject order) {
		return "1".equals(order.optString("is_pay"));
	}

	/** An order as the order screens read it: stored fields plus the venue's, the refund and review state. */
	static JSONObject view(JSONObject order) throws Exception {
		JSONObject out = new JSONObject(order.toString());
		JSONObject venue = Store.find("venues", "business_id", order.optString("business_id"));
		JSONObject user = Store.user(order.optString("user_id"));
		boolean paid = paid(order);
		out.put("is_pay", paid ? "1" : "3".equals(order.optString("order_type")) ? "3" : "0");
		out.put("is_comment", order.has("comment_id") ? "2" : paid && order.optInt("order_status") != 5 ? "1" : "0");
		out.put("is_refund", venue == null ? 0 : venue.optInt("is_refund"));
		out.put("refund_status", order.optInt("refund_status"));
		out.put("order_type", order.optString("order_type", "0").isEmpty() ? "0" : order.optString("order_type"));
		out.put("use_club_pay", order.optString("use_club_pay").isEmpty() ? "0" : order.optString("use_club_pay"));
		out.put("verification_code", order.optString("verification_code"));
		out.put("format_pay_name", order.optString("format_pay_name"));
		out.put("share_msg", "");
		out.put("user_money", order.optDouble("user_money", 0));
		out.put("user_balance", paid || user == null ? 0 : user.optDouble("user_money", 0));
		out.put("credit", order.optInt("credit"));
		out.put("goods_list", order.optJSONArray("goods_list") == null ? new JSONArray() : order.getJSONArray("goods_list"));
		JSONArray goods = out.getJSONArray("goods_list");
		out.put("last_refund_time", goods.length() > 0 ? goods.getJSONObject(0).optLong("start_time") - 3600 : 0);
		for (JSONObject card : Store.rows(Store.filter("member_cards", "business_id", order.optString("business_id")))) {
			if (user != null && card.optString("user_id").equals(user.getString("user_id"))) {
				out.put("user_card_info", card);
			}
		}
		if ("5".equals(out.getString("order_type")) && paid && user != null) {
			JSONObject card = CourseActions.card(user);
			for (String key : "state1 state2 state3 state4 state5 state6 user_head_image_state user_head_image_url_small".split(" ")) {
				out.put(key, card.get(key));
			}
		}
		if (venue != null) {
			String categoryId = order.optString("category_id").isEmpty() ? venue.optString("category_id") : order.optString("category_id");
			out.put("category_id", categoryId).put("latitude", venue.optDouble("latitude")).put("longitude", venue.optDouble("longitude"))
					.put("name", venue.optString("name")).put("address", venue.optString("address"));
			for (JSONObject category : Store.rows(Store.db.getJSONObject("static_data").getJSONArray("categories"))) {
				out.put("category_name", category.optString("category_id").equals(categoryId) ? category.optString("category_name")
						: out.optString("category_name"));
			}
		}
		return out;
	}

	static Object orderInfo(StubServer.Req req) throws Exception {
		expire();
		JSONObject order = Store.find("orders", "order_id", req.get("order_id"));
		if (order == null) {
			return StubServer.fail("1301", 1301, "订单不存在");
		}
		JSONObject answer = StubServer.ok(null);
		JSONObject view = view(order);
		for (Iterator<String> keys = view.keys(); keys.hasNext();) {
			String key = keys.next();
			answer.put(key, view.get(key));
		}
		return answer;
	}

	/** Tab 0 unpaid, 1 paid (with consumed, refunded...), 2 cancelled; newest first. */
	static Object orderList(StubServer.Req req) throws Exception {
		expire();
		JSONObject user = Store.user(req.get("user_id"));
		int tab = req.getInt("order_status", 0);
		JSONArray out = new JSONArray();
		List<JSONObject> orders = Store.rows(Store.filter("orders", "user_id", user == null ? "-" : user.getString("user_id")));
		for (int i = orders.size() - 1; i >= 0; i--) {
			int status = orders.get(i).optInt("order_status");
			if (tab == 0 ? status == 0 : tab == 2 ? status == 2 : status != 0 && status != 2) {
				out.put(view(orders.get(i)));
			}
		}
		int count = req.getInt("count", 10);
		return StubServer.ok(null).put("order_list", StubServer.page(out, req)).put("page", Math.max(req.getInt("page", 1), 1))
				.put("totalPage", Math.max(1, (out.length() + count - 1) / count));
	}

	/** The app sends the pay password as typed or Base64-encoded; both are compared as typed. */
	static String typed(String password) {
		try {
			String decoded = new String(Base64.getDecoder().decode(password), StandardCharsets.UTF_8);
			return decoded.matches("\\d{6}") ? decoded : password;
		} catch (IllegalArgumentException e) {
			return password;
		}
	}

	static boolean payPasswordOk(JSONObject user, String password) {
		return !user.optString("pay_password").isEmpty() && typed(user.optString("pay_password")).equals(typed(password));
	}

	/** Sets the pay password (six digits) the wallet and card payments ask for. */
	static Object setPayPassword(StubServer.Req req) throws Exception {
		JSONObject user = Store.user(req.get("user_id"));
		String password = typed(req.get("password"));
		if (user == null || !password.matches("\\d{6}")) {
			return StubServer.fail("1308", 1308, "支付密码须为6位数字").put("resultCode", "1308").put("resultMessage", "支付密码须为6位数字");
		}
		user.put("pay_password", password);
		return StubServer.ok(null).put("resultCode", "0").put("resultMessage", "设置成功");
	}

	static Object verifyPayPassword(StubServer.Req req) throws Exception {
		JSONObject user = Store.user(req.get("user_id"));
		if (user == null || !payPasswordOk(user, req.get("password"))) {
			return StubServer.fail("1304", 1304, "支付密码错误").put("resultCode", "1304").put("resultMessage", "支付密码错误");
		}
		return StubServer.ok(null).put("resultCode", "0").put("resultMessage", "验证成功");
	}

	static double round(double amount) {
		return Math.round(amount * 100) / 100.0;
	}

	/** Marks the order paid: walletPart of it from the balance, the verification code issued, credit given. */
	static void markPaid(JSONObject order, JSONObject user, double walletPart, String payName) throws Exception {
		int credit = (int) order.optDouble("order_amount", 0);
		order.put("order_status", 1).put("is_pay", "1").put("pay_time", System.currentTimeMillis() / 1000)
				.put("verification_code", String.format("%08d", Store.random.nextInt(100000000)))
				.put("user_money", walletPart).put("order_amount", round(order.optDouble("order_amount", 0) - walletPart))
				.put("format_pay_name", payName).put("credit", credit);
		Store.addCredit(user, credit, "订单支付");
	}

	/**
	 * Pays an order: from the wallet (use_wallet 1, pay password checked) when the balance covers it, answering 1305;
	 * otherwise the channel's pay data for what is left, which the SDK stand-ins never complete.
	 */
	static Object payRequest(StubServer.Req req) throws Exception {
		expire();
		JSONObject user = Store.user(req.get("user_id"));
		JSONObject order = order(user, req.get("order_id"));
		if (order == null) {
			return StubServer.fail("1301", 1301, "订单不存在");
		}
		if (paid(order)) {
			return StubServer.fail("1302", 1302, "订单已支付");
		}
		if (order.optInt("order_status") != 0) {
			return StubServer.fail("1303", 1303, "订单已过期，请重新下单");
		}
		double payable = order.optDouble("order_amount", 0);
		if ("17".equals(req.get("pay_id")) && "1".equals(order.optString("use_club_pay"))) {
			markPaid(order, user, 0, "会员支付");
			return StubServer.fail("1305", 1305, "支付成功");
		}
		if ("1".equals(req.get("use_wallet"))) {
			if (!payPasswordOk(user, req.get("password"))) {
				return StubServer.fail("1304", 1304, "支付密码错误");
			}
			double money = user.optDouble("user_money", 0);
			if (money >= payable) {
				Store.addMoney(user, -payable, "订单支付");
				markPaid(order, user, payable, "余额支付");
				return StubServer.fail("1305", 1305, "支付成功");
			}
			payable = round(payable - money);
		}
		String sn = "P" + order.get("order_id") + System.currentTimeMillis();
		order.put("pay_sn", sn);
		String page = StubServer.base + "/pay/wap?pay_sn=" + sn;
		// The WeChat Pay fields here (appid, partnerid, prepayid, sign) are fixed or made-up
		// values: prepayid is just the pay_sn, and sign is a hash of pay_sn alone. In WeChat Pay's
		// app flow, prepayid comes from WeChat's unified order call, and sign is computed over
		// those fields with the merchant key. So this data can't complete a real payment.
		JSONObject data = new JSONObject().put("money", String.valueOf(payable)).put("pay_sn", sn).put("notify_url", StubServer.base + "/pay/notify")
				.put("redirect_url", page).put("tn", sn).put("mode", "01").put("appid", "wx0000000000000000").put("partnerid", "1000000000")
				.put("prepayid", sn).put("noncestr", Store.nextId()).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000))
				.put("weixinpackage", "Sign=WXPay").put("sign", Integer.toHexString(sn.hashCode()));
		return StubServer.ok(data).put("pay_url", page);
	}

	/** Books a member-card order (paid at the venue from the card) once the pay password is right. */
	static Object cardPay(StubServer.Req req) throws Exception {
		JSONObject user = Store.user(req.get("user_id"));
		JSONObject order = order(user, req.get("order_id"));
		if (order == null) {
			return StubServer.fail("1301", 1301, "订单不存在");
		}
		if (!payPasswordOk(user, req.get("password"))) {
			return StubServer.fail("1304", 1304, "支付密码错误");
		}
		if (!paid(order)) {
			markPaid(order, user, 0, "会员卡支付");
			order.put("card_no", req.get("card_no"));
		}
		return StubServer.ok(null);
	}

	static JSONObject refundData(JSONObject order) throws Exception {
		double amount = round(order.optDouble("order_amount", 0) + order.optDouble("user_money", 0));
		JSONArray causes = Store.list("refund_causes"), ways = new JSONArray();
		ways.put(new JSONObject().put("id", "1").put("title", "退回余额").put("description", "立即到账，可用于下次支付").put("is_paypassword", "1"));
		ways.put(new JSONObject().put("id", "2").put("title", "原路退回").put("description", "1-7个工作日退回支付账户").put("is_paypassword", "0"));
		return new JSONObject().put("status", "1").put("refund_amount", amount).put("order_amount", order.optDouble("order_amount", 0))
				.put("user_money", order.optDouble("user_money", 0)).put("refund_cause", causes).put("refund_way", ways);
	}

	/** The reasons and ways for a paid, refundable, not yet refunded order; otherwise why not. */
	static Object checkRefund(StubServer.Req req) throws Exception {
		JSONObject order = order(Store.user(req.get("user_id")), req.get("order_id"));
		if (order == null) {
			return StubServer.fail("1301", 1301, "订单不存在").put("refund_info", "订单不存在");
		}
		JSONObject view = view(order);
		if (order.optInt("order_status") != 1 || view.optInt("is_refund") != 1) {
			return StubServer.fail("1401", 1401, "该订单不支持退款").put("refund_info", "该订单不支持退款");
		}
		return StubServer.ok(refundData(order));
	}

	/** Refund to the wallet is done at once (status 2); back the original way it is under way (status 1). */
	static Object applyRefund(StubServer.Req req) throws Exception {
		JSONObject user = Store.user(req.get("user_id"));
		JSONObject order = order(user, req.get("order_id"));
		if (order == null || order.optInt("order_status") != 1) {
			return StubServer.fail("1402", 1402, "订单不能退款").put("resultCode", "1402").put("resultMessage", "订单不能退款");
		}
		JSONObject data = refundData(order);
		JSONObject way = null;
		for (JSONObject row : Store.rows(data.getJSONArray("refund_way"))) {
			way = row.getString("id").equals(req.get("refund_way")) ? row : way;
		}
		String causes = "";
		for (String index : req.get("refund_cause").split(",")) {
			if (index.matches("\\d+") && Integer.parseInt(index) < data.getJSONArray("refund_cause").length()) {
				causes += (causes.isEmpty() ? "" : ",") + data.getJSONArray("refund_cause").getJSONObject(Integer.parseInt(index)).getString("title");
			}
		}
		if (way == null || causes.isEmpty()) {
			return StubServer.fail("1403", 1403, "请选择退款原因和方式").put("resultCode", "1403").put("resultMessage", "请选择退款原因和方式");
		}
		double amount = data.getDouble("refund_amount");
		int status = way.getString("id").equals("1") ? 2 : 1;
		if (status == 2) {
			Store.addMoney(user, amount, "订单退款");
		}
		order.put("order_status", 5).put("refund_status", status).put("refund_amount", amount).put("refund_way", way.getString("title"))
				.put("refund_cause", causes).put("refund_description", req.get("description"));
		release(order);
		JSONObject result = new JSONObject().put("status", status).put("refund_amount", amount).put("refund_way", way.getString("title"));
		return StubServer.ok(result).put("resultCode", "0").put("resultMessage", "申请成功");
	}

	static Object refundStatus(StubServer.Req req) throws Exception {
		JSONObject order = order(Store.user(req.get("user_id")), req.get("order_id"));
		if (order == null || order.optInt("refund_status") == 0) {
			return StubServer.fail("1404", 1404, "暂无退款").put("refund_info", "暂无退款信息");
		}
		String info = "退款金额：" + order.optDouble("refund_amount") + "元\n退款方式：" + order.optString("refund_way") + "\n退款状态："
				+ (order.optInt("refund_status") == 2 ? "已退款" : "退款中");
		return StubServer.ok(new JSONObject().put("status", order.optInt("refund_status")).put("refund_amount", order.optDouble("refund_amount"))
				.put("refund_way", order.optString("refund_way"))).put("refund_info", info);
	}

	/** Unsubscribes a member-card booking before it starts; nothing was charged, so it is refunded at once. */
	static Object cardRefund(StubServer.Req req) throws Exception {
		JSONObject order = order(Store.user(req.get("user_id")), req.get("order_id"));
		if (order == null || !"3".equals(order.optString("order_type")) || order.optInt("order_status") != 1) {
			return StubServer.fail("1405", 1405, "该订单不能退订");
		}
		order.put("order_status", 5).put("refund_status", 2).put("refund_way", "会员卡");
		release(order);
		return StubServer.ok(null);
	}

	static Object cancelClubOrder(StubServer.Req req) throws Exception {
		JSONObject order = order(Store.user(req.get("user_id")), req.get("order_id"));
		if (order == null || !"1".equals(order.optString("use_club_pay")) || order.optInt("order_status") > 1) {
			return StubServer.fail("1406", 1406, "该订单不能取消");
		}
		cancel(order);
		return StubServer.ok(null);
	}

	/** A review of a paid order: at least 15 characters, a rating, up to 4 photos; it shows in the venue's reviews. */
	static Object comment(StubServer.Req req) throws Exception {
		JSONObject user = Store.user(req.get("user_id"));
		JSONObject order = order(user, req.get("order_id"));
		if (order == null || !paid(order) || order.has("comment_id")) {
			return StubServer.fail("1601", 1601, "该订单不能评价");
		}
		String content = req.get("content").trim();
		if (content.length() < 15 || req.getDouble("comment_rank", 0) <= 0) {
			return StubServer.fail("1602", 1602, "请输入不少于15个字的评价并打分");
		}
		JSONArray images = new JSONArray();
		for (JSONObject photo : Store.rows(Store.filter("user_gallery", "user_id", user.getString("user_id")))) {
			if (("," + req.get("gallery_ids") + ",").contains("," + photo.optString("id") + ",") && images.length() < 4) {
				images.put(photo);
			}
		}
		String id = Store.nextId();
		Store.list("venue_comments").put(new JSONObject().put("comment_id", id).put("business_id", order.optString("business_id"))
				.put("order_id", order.get("order_id")).put("user_id", user.getString("user_id")).put("avatar", user.optString("avatar"))
				.put("comment_rank", req.getDouble("comment_rank", 0)).put("content", content)
				.put("create_time", System.currentTimeMillis() / 1000).put("image_list", images));
		order.put("comment_id", id);
		Store.addCredit(user, 10, "订单评价");
		return StubServer.ok(new JSONObject().put("credit", 10));
	}
}
