/*
 * Joins the order values, each wrapped in double quotes, into one key=value string joined by "&",
 * followed by fixed service, payment_type, _input_charset and it_b_pay fields.
 */
package alipay;

/**
 * The order text handed to the Alipay SDK's pay call.
 */
public class AlipayOrderBuilder {

	public static String build(String subject, String body, String totalFee, String outTradeNo, String notifyUrl) {
		return "out_trade_no=\"" + outTradeNo + "\"&subject=\"" + subject + "\"&body=\"" + body + "\"&total_fee=\""
				+ totalFee + "\"&notify_url=\"" + notifyUrl + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
	}

	/**
	 * Gives the same result as build; only the parameter order differs, with outTradeNo placed
	 * before totalFee.
	 */
	public static String buildOrderInfo(String subject, String body, String outTradeNo, String totalFee, String notifyUrl) {
		return build(subject, body, totalFee, outTradeNo, notifyUrl);
	}
}
