package com.talrolio.data;

import base.BaseResponse;

/**
 * Wraps a CardInfoData payload; data is null until set.
 */
public class CardInfoResponse extends BaseResponse{
	private static final long serialVersionUID = 1L;
	CardInfoData data;

	public CardInfoData getData() {
		return data;
	}

	public void setData(CardInfoData data) {
		this.data = data;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
