/*
 * Pairs a group_id with goods_ids, which is a single string rather than a list.
 */
package com.talrolio.data;

import java.io.Serializable;

public class GroupBean implements Serializable {
	private static final long serialVersionUID = 1L;
	String goods_ids;
	String group_id;
	public String getGoods_ids() { return goods_ids; }
	public String getGroup_id() { return group_id; }
}
