/*
 * General mutable item with id, name, text1, a float text2 and a select flag, each with a getter
 * and setter.
 */
package com.talrolio.data;

import java.io.Serializable;

public class SimpleItem implements Serializable {
	private static final long serialVersionUID = 1L;
	String id;
	String name;
	String text1;
	float text2;
	/**
	 * select starts false and text2 at 0.0. With no equals defined, List.contains and indexOf
	 * match only the same instance.
	 */
	boolean select;
	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getText1() { return text1; }
	public void setText1(String text1) { this.text1 = text1; }
	public float getText2() { return text2; }
	public void setText2(float text2) { this.text2 = text2; }
	public boolean isSelect() { return select; }
	public void setSelect(boolean select) { this.select = select; }
}
