/*
 * Pairs a string id with a list of GetPostListData. Both are settable, and the list is held by
 * reference rather than copied.
 */
package com.talrolio.data;

import java.io.Serializable;
import java.util.List;

public class CacheListCoterieDataList implements Serializable {
	private static final long serialVersionUID = 1L;
	String id;
	List<GetPostListData> data;
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public List<GetPostListData> getData() { return data; }
	public void setData(List<GetPostListData> data) { this.data = data; }
}
