package com.talrolio.data;

import java.io.Serializable;

/**
 * The base_response object some responses carry: a numeric code and its message.
 */
public class BaseResponseInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int code;
	public String message;
}
