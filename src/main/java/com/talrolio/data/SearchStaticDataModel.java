/*
 * Holds three read-only strings, id, n and p, each null until assigned.
 */
package com.talrolio.data;

import java.io.Serializable;

public class SearchStaticDataModel implements Serializable {
	private static final long serialVersionUID = 1L;
	String id;
	String n;
	String p;
	public String getId() { return id; }
	public String getN() { return n; }
	public String getP() { return p; }
}
