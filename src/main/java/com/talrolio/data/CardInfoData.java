/*
 * A read-only card summary with a nick name, a status string and an end time held as a long.
 */
package com.talrolio.data;

import java.io.Serializable;

public class CardInfoData implements Serializable {
	private static final long serialVersionUID = 1L;
	String nick_name;
	String card_status;
	long end_time;
	public String getNick_name() { return nick_name; }
	public String getCard_status() { return card_status; }
	public long getEnd_time() { return end_time; }
}
