/*
 * Groups the numeric codes that screens pass to startActivityForResult, setResult and Handler
 * messages; each shown constant's name carries its value.
 */
package com.talrolio.activity;

/**
 * 页面间的请求码、结果码与 Handler 消息码
 */
public class Constant {
	public static class RequestCode {
		public static final int Code_10001 = 10001, Code_10002 = 10002, Code_10003 = 10003, Code_10005 = 10005, Code_10006 = 10006;
	}

	public static class ResultCode {
		public static final int Code_10003 = 10003, Code_10011 = 10011, Code_10012 = 10012;
	}

	public static class HandlerCode {
		public static final int Code_21 = 21, Code_41 = 41, Code_51 = 51;
	}
}
