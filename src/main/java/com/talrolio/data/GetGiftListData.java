/*
 * Serializable data holder for a gift list: int credit and lottery_credit, several URL strings, a
 * list of GetGiftListDataGift and a nested GiftGetRule carrying one url.
 */
package com.talrolio.data;

import java.io.Serializable;
import java.util.List;

public class GetGiftListData implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public int credit;
	String credit_rule_url;
	int lottery_credit;
	String lottery_rule_url;
	/**
	 * Both getGift_list and getGifts return this same reference, so a list set here is visible
	 * under either name.
	 */
	public List<GetGiftListDataGift> gift_list;
	
	public int getCredit() {
		return credit;
	}
	public void setCredit(int credit) {
		this.credit = credit;
	}
	public String getCredit_rule_url() {
		return credit_rule_url;
	}
	public void setCredit_rule_url(String credit_rule_url) {
		this.credit_rule_url = credit_rule_url;
	}
	public int getLottery_credit() {
		return lottery_credit;
	}
	public void setLottery_credit(int lottery_credit) {
		this.lottery_credit = lottery_credit;
	}
	public String getLottery_rule_url() {
		return lottery_rule_url;
	}
	public void setLottery_rule_url(String lottery_rule_url) {
		this.lottery_rule_url = lottery_rule_url;
	}
	public List<GetGiftListDataGift> getGift_list() {
		return gift_list;
	}
	public void setGift_list(List<GetGiftListDataGift> gift_list) {
		this.gift_list = gift_list;
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Has a getter but no setter, and is package-private, so code outside this package cannot
	 * assign it.
	 */
	GiftGetRule gift_get_rule;
	/**
	 * Public with no accessor; read and written directly as a field.
	 */
	public String roll_rule_url;
	public GiftGetRule getGift_get_rule() { return gift_get_rule; }
	public List<GetGiftListDataGift> getGifts() { return gift_list; }

	/**
	 * Must implement Serializable because the outer class is Serializable and holds a
	 * non-transient GiftGetRule field. Serializing a non-null instance of a non-serializable type
	 * would throw NotSerializableException. It declares no serialVersionUID, so the JVM derives
	 * one from the class shape.
	 */
	public static class GiftGetRule implements Serializable {
		String url;
		public String getUrl() { return url; }
	}
}
