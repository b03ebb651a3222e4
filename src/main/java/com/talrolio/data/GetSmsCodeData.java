/*
 * Wraps one code string, which is exposed only through its getter.
 */
package com.talrolio.data;

import java.io.Serializable;

public class GetSmsCodeData implements Serializable {
	private static final long serialVersionUID = 1L;
	String code;
	public String getCode() { return code; }
}
