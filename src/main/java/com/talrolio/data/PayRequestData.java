/*
 * Carries one payment request as thirteen read-only strings, among them appid, partnerid,
 * prepayid, noncestr, timestamp, sign and weixinpackage.
 */
package com.talrolio.data;

import java.io.Serializable;

public class PayRequestData implements Serializable {
	private static final long serialVersionUID = 1L;
	String appid;
	String mode;
	/**
	 * money is a string, so it needs parsing before any arithmetic. timestamp likewise stays text.
	 */
	String money;
	String noncestr;
	String notify_url;
	String partnerid;
	String pay_sn;
	String prepayid;
	String redirect_url;
	/**
	 * No validation happens here, so any of these fields may be null when the source omitted it.
	 */
	String sign;
	String timestamp;
	String tn;
	String weixinpackage;
	public String getAppid() { return appid; }
	public String getMode() { return mode; }
	public String getMoney() { return money; }
	public String getNoncestr() { return noncestr; }
	public String getNotify_url() { return notify_url; }
	public String getPartnerid() { return partnerid; }
	public String getPay_sn() { return pay_sn; }
	public String getPrepayid() { return prepayid; }
	public String getRedirect_url() { return redirect_url; }
	public String getSign() { return sign; }
	public String getTimestamp() { return timestamp; }
	public String getTn() { return tn; }
	public String getWeixinpackage() { return weixinpackage; }
}
