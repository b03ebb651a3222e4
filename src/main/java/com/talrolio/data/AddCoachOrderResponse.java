/*
 * Response for an added coach order: BaseResponse plus one AddCoachOrderData payload. The payload
 * holds the order number, numeric id and type, status, amounts, add time and two payment notify
 * URLs. Each field is reached only through its own getter and setter, with no validation, so any
 * value, null included, is stored as given.
 */
package com.talrolio.data;

import base.BaseResponse;

public class AddCoachOrderResponse extends BaseResponse {

	private static final long serialVersionUID = 1L;
	private AddCoachOrderData data;
	public void setData(AddCoachOrderData data) {
		this.data = data;
	}
	public AddCoachOrderData getData() {
		return data;
	}

	/**
	 * Static nested, so it can be created without an outer response instance. All amounts here are
	 * strings, so callers must parse them before doing arithmetic.
	 */
	public static class AddCoachOrderData{
		private String cancel_order_msg;
		/**
		 * Kept as an int while order_no and order_status are strings, so it cannot hold values
		 * beyond 2147483647.
		 */
		private int add_time;
		private String order_no;
		private int order_type;
		private String total_amount;
		private int order_id;
		private String order_amount;
		private String alipay_notify_url;
		private String weixin_notify_url;
		private String order_status;
		private String order_promote;
		public  void setCancel_order_msg(String cancel_order_msg) {
			this.cancel_order_msg = cancel_order_msg;
		}
		public  String getCancel_order_msg() {
			return cancel_order_msg;
		}
		//设置订单号
		public void setOrder_no(String order_no) {
			this.order_no = order_no;
		}
		//设置支付成功后通知url
		public void setAlipay_notify_url(String alipay_notify_url) {
			this.alipay_notify_url = alipay_notify_url;
		}
		//设置订单状态
		public void setOrder_status(String order_status) {
			this.order_status = order_status;
		}
		//设置总金额
		public void setTotal_amount(String total_amount) {
			this.total_amount = total_amount;
		}
		//设置订单金额
		public void setOrder_amount(String order_amount) {
			this.order_amount = order_amount;
		}
		/**
		 * Counterpart of the Alipay notify URL setter, used for the WeChat payment channel.
		 */
		public void setWeixin_notify_url(String weixin_notify_url) {
			this.weixin_notify_url = weixin_notify_url;
		}
		//设置优惠金额
		public void setOrder_promote(String order_promote) {
			this.order_promote = order_promote;
		}
		//设置订单编号
		public void setOrder_id(int order_id) {
			this.order_id = order_id;
		}
		//设置添加时间
		public void setAdd_time(int add_time) {
			this.add_time = add_time;
		}

		public void setOrder_type(int order_type) {
			this.order_type = order_type;
		}

		//获取订单号
		public String getOrder_no() {
			return order_no;
		}
		//获取支付成功后通知url
		public String getAlipay_notify_url() {
			return alipay_notify_url;
		}
		//获取订单状态
		public String getOrder_status() {
			return order_status;
		}
		//获取总金额
		public String getTotal_amount() {
			return total_amount;
		}
		//获取金额
		public String getOrder_amount() {
			return order_amount;
		}

		//获取weixin支付成功后通知url
		public String getWeixin_notify_url() {
			return weixin_notify_url;
		}
		//获取优惠金额
		public String getOrder_promote() {
			return order_promote;
		}

		//获取订单编号
		public int getOrder_id() {
			return order_id;
		}
		//获取添加时间
		public int getAdd_time() {
			return add_time;
		}

		/**
		 * Order type is a bare int with no named constants defined here.
		 */
		public int getOrder_type() {
			return order_type;
		}}}
