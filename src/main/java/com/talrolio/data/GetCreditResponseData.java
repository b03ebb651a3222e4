/*
 * Holds a single read-only int credit, which is 0 when never set.
 */
package com.talrolio.data;

import java.io.Serializable;

public class GetCreditResponseData implements Serializable {
	private static final long serialVersionUID = 1L;
	int credit;
	public int getCredit() { return credit; }
}
