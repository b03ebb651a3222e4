/*
 * Serializable data holder for a draw result: strings convert_id and gift_id and an int credit
 * with accessors, plus public fields description, draw_gift_index and next_credit.
 */
package com.talrolio.data;

import java.io.Serializable;

public class LuckyDrawData implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	String convert_id;
	String gift_id;
	int credit;
	
	public String getConvert_id() {
		return convert_id;
	}
	public void setConvert_id(String convert_id) {
		this.convert_id = convert_id;
	}
	public String getGift_id() {
		return gift_id;
	}
	public void setGift_id(String gift_id) {
		this.gift_id = gift_id;
	}
	public int getCredit() {
		return credit;
	}
	public void setCredit(int credit) {
		this.credit = credit;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String description;
	public int draw_gift_index;
	/**
	 * A String while credit is an int; nothing here converts between them.
	 */
	public String next_credit;
}
