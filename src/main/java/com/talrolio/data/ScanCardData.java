/*
 * Holds a card number, its mobile phone and a name as read-only strings that stay null until
 * assigned.
 */
package com.talrolio.data;

import java.io.Serializable;

public class ScanCardData implements Serializable {
	private static final long serialVersionUID = 1L;
	String card_mobile_phone;
	String card_no;
	String name;
	public String getCard_mobile_phone() { return card_mobile_phone; }
	public String getCard_no() { return card_no; }
	public String getName() { return name; }
}
