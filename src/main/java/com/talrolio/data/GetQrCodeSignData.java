/*
 * Wraps a single sign string, null until something assigns it.
 */
package com.talrolio.data;

import java.io.Serializable;

public class GetQrCodeSignData implements Serializable {
	private static final long serialVersionUID = 1L;
	String sign;
	public String getSign() { return sign; }
}
