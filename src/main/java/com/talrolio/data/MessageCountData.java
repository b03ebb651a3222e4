/*
 * Pairs a message count with an int type. Both read 0 when unset.
 */
package com.talrolio.data;

import java.io.Serializable;

public class MessageCountData implements Serializable {
	private static final long serialVersionUID = 1L;
	int count;
	int type;
	public int getCount() { return count; }
	public int getType() { return type; }
}
