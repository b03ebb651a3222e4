/*
 * Mutable key and value string pair. Without equals or hashCode, two items with equal contents
 * still compare as different objects.
 */
package com.talrolio.data;

import java.io.Serializable;

public class KeyItem implements Serializable {
	private static final long serialVersionUID = 1L;
	String key;
	String value;
	public String getKey() { return key; }
	public void setKey(String key) { this.key = key; }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
}
