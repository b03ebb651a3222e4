package com.talrolio.data;

import ab.BaseResponse;

public class GetQrCodeSignResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;
	
	/**
	 * A single sign data object, left null until setData assigns it.
	 */
	GetQrCodeSignData data;

	public GetQrCodeSignData getData() {
		return data;
	}

	public void setData(GetQrCodeSignData data) {
		this.data = data;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
