/*
 * Read-only description and nick_name strings, each null until something assigns it.
 */
package com.talrolio.data;

import java.io.Serializable;

public class GetLuckyTop20Data implements Serializable {
	private static final long serialVersionUID = 1L;
	String description;
	String nick_name;
	public String getDescription() { return description; }
	public String getNick_name() { return nick_name; }
}
