/*
 * Mutable pair of name and pay_id strings, each with a getter and setter and starting null.
 */
package com.talrolio.data;

import java.io.Serializable;

public class PayIdBean implements Serializable {
	private static final long serialVersionUID = 1L;
	String name;
	String pay_id;
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getPay_id() { return pay_id; }
	public void setPay_id(String pay_id) { this.pay_id = pay_id; }
}
