package com.talrolio.util;

/**
 * 广播动作；订单列表收到 "PaySuccess" 后刷新
 */
public class DataCenter {
	public static final String ORDER_CANCEL = "PaySuccess";
}
