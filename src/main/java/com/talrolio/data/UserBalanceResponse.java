/*
 * Extends BaseResponse with a nested Balance that holds one float amount.
 */
package com.talrolio.data;

import base.BaseResponse;
import java.io.Serializable;

public class UserBalanceResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;
	/**
	 * Null when absent, so getData().getAmount() needs a null check first.
	 */
	Balance data;
	public Balance getData() { return data; }

	public static class Balance implements Serializable {
		float amount;
		public float getAmount() { return amount; }
	}
}
