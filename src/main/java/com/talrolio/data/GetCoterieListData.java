/*
 * A read-only circle entry with an id, a name, a cover image and often_go_to text.
 */
package com.talrolio.data;

import java.io.Serializable;

public class GetCoterieListData implements Serializable {
	private static final long serialVersionUID = 1L;
	String cover_img;
	/**
	 * An int, while post_count is a string, so the two compare only after parsing.
	 */
	int current_post_count;
	String id;
	String name;
	String often_go_to;
	String post_count;
	public String getCover_img() { return cover_img; }
	public int getCurrent_post_count() { return current_post_count; }
	public String getId() { return id; }
	public String getName() { return name; }
	public String getOften_go_to() { return often_go_to; }
	public String getPost_count() { return post_count; }
}
