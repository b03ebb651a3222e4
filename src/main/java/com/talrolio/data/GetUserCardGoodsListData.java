/*
 * One card goods entry. amount is a string while gift_amount is a float, so adding them needs
 * amount parsed first.
 */
package com.talrolio.data;

import java.io.Serializable;

public class GetUserCardGoodsListData implements Serializable {
	private static final long serialVersionUID = 1L;
	String amount;
	float gift_amount;
	String goods_id;
	String msg;
	public String getAmount() { return amount; }
	public float getGift_amount() { return gift_amount; }
	public String getGoods_id() { return goods_id; }
	public String getMsg() { return msg; }
}
