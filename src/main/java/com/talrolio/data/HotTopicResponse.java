/*
 * Response holder carrying one HotTopicData in data; it has no static serial getter.
 */
package com.talrolio.data;

import base.BaseResponse;

public class HotTopicResponse extends BaseResponse {

	/**
	 * Changing this value breaks deserialization of instances written with it.
	 */
	private static final long serialVersionUID = -1168128021212919978L;
	private HotTopicData data;

	public HotTopicData getData() {
		return data;
	}

	public void setData(HotTopicData data) {
		this.data = data;
	}

}
