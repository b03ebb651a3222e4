package com.talrolio.data;

import base.BaseResponse;

public class WebTogetherResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;
	String ret;
	public String getRet() { return ret; }
	// The fallback and error paths report their code where callers read ret.
	public void setCode(String code) { this.ret = code; }
}
