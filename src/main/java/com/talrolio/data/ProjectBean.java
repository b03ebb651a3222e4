/*
 * Read-only pro_id and pro_name strings, null until assigned.
 */
package com.talrolio.data;

import java.io.Serializable;

public class ProjectBean implements Serializable {
	private static final long serialVersionUID = 1L;
	String pro_id;
	String pro_name;
	public String getPro_id() { return pro_id; }
	public String getPro_name() { return pro_name; }
}
