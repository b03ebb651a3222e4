/*
 * Response holder that pairs a list of GetCouponListData entries with a float user_money and an
 * int credit, each read and replaced through plain getters and setters.
 */
package com.talrolio.data;

import base.BaseResponse;

import java.util.List;

public class GetCouponListResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;

	/**
	 * Package-private with no initializer, so getData returns null until setData assigns a list.
	 */
	List<GetCouponListData> data;
	private float user_money;
	private int credit;


	public List<GetCouponListData> getData() {
		return data;
	}

	public void setData(List<GetCouponListData> data) {
		this.data = data;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public float getUser_money() {
		return user_money;
	}

	public void setUser_money(float user_money) {
		this.user_money = user_money;
	}

	public int getCredit() {
		return credit;
	}

	public void setCredit(int credit) {
		this.credit = credit;
	}

}
