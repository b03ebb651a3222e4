/*
 * Holds the details shown when an order is confirmed: club-card messages and flags, the goods
 * being bought, refund and activity notes, money amounts and a list of ActivityBean entries. Every
 * field is package-private and has a plain getter and setter. Nothing is checked, converted or
 * derived, so values are filled either by the setters or by code that writes the fields directly.
 * Because the class implements Serializable, every ActivityBean in the list must also be
 * serializable when the whole object is serialized.
 */
package com.talrolio.data;

import java.io.Serializable;
import java.util.List;

public class ConfirmOrderData implements Serializable {

	/**
	 * Fixed serialization version; streams written with a different value will not read back into
	 * this class.
	 */
	private static final long serialVersionUID = 1L;

	String has_noused_club_msg;//有无可用俱乐乐部卡

	String user_club_status; //用户是否是刷卡用户，0：不是，1：是（不是包含余额用户）

	String no_buy_club_msg; //不可购买比赛的提示信息

	String club_disable_msg; //有可用俱乐乐部卡，但场馆不适用

	/**
	 * Kept as text, so callers compare string values rather than a boolean.
	 */
	String is_support_club;//场馆是否支持俱乐部卡
	
	String goods_id;
	
	String goods_name;
	
	String is_card_user;
	
	/**
	 * Unlike the other flags here this one is an int, so an absent value reads as 0 rather than
	 * null.
	 */
	int is_refund;
	
	String refund_message;
	
	String activity_message;
	
	/**
	 * The money amounts are plain floats with no rounding here, so display code must format them
	 * itself.
	 */
	float price;
	
	float user_money;

	float total_amount;
	
	float order_amount;
	
	float order_promote;
	
	String act_id;
	
	/**
	 * Null until set; the getter returns the stored list itself, so changes made through it are
	 * seen by this object.
	 */
	List<ActivityBean> activity_list;

	public String getHas_noused_club_msg() {
		return has_noused_club_msg;
	}

	public void setHas_noused_club_msg(String has_noused_club_msg) {
		this.has_noused_club_msg = has_noused_club_msg;
	}

	public String getUser_club_status() {
		return user_club_status;
	}

	public void setUser_club_status(String user_club_status) {
		this.user_club_status = user_club_status;
	}

	public String getNo_buy_club_msg() {
		return no_buy_club_msg;
	}

	public void setNo_buy_club_msg(String no_buy_club_msg) {
		this.no_buy_club_msg = no_buy_club_msg;
	}

	public String getClub_disable_msg() {
		return club_disable_msg;
	}

	public void setClub_disable_msg(String club_disable_msg) {
		this.club_disable_msg = club_disable_msg;
	}

	public String getIs_support_club() {
		return is_support_club;
	}

	public void setIs_support_club(String is_support_club) {
		 this.is_support_club = is_support_club;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getIs_card_user() {
		return is_card_user;
	}

	public void setIs_card_user(String is_card_user) {
		this.is_card_user = is_card_user;
	}

	public String getRefund_message() {
		return refund_message;
	}

	public void setRefund_message(String refund_message) {
		this.refund_message = refund_message;
	}

	public String getActivity_message() {
		return activity_message;
	}

	public void setActivity_message(String activity_message) {
		this.activity_message = activity_message;
	}

	public float getUser_money() {
		return user_money;
	}

	public void setUser_money(float user_money) {
		this.user_money = user_money;
	}

	public int getIs_refund() {
		return is_refund;
	}

	public void setIs_refund(int is_refund) {
		this.is_refund = is_refund;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public float getTotal_amount() {
		return total_amount;
	}

	public void setTotal_amount(float total_amount) {
		this.total_amount = total_amount;
	}

	public float getOrder_promote() {
		return order_promote;
	}

	public void setOrder_promote(float order_promote) {
		this.order_promote = order_promote;
	}

	public float getOrder_amount() {
		return order_amount;
	}

	public void setOrder_amount(float order_amount) {
		this.order_amount = order_amount;
	}

	public String getAct_id() {
		return act_id;
	}

	public void setAct_id(String act_id) {
		this.act_id = act_id;
	}

	public List<ActivityBean> getActivity_list() {
		return activity_list;
	}

	public void setActivity_list(List<ActivityBean> activity_list) {
		this.activity_list = activity_list;
	}

	/**
	 * Returns the serialization version constant and touches no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	

}
