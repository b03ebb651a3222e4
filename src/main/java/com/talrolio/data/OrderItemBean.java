/*
 * Mutable holder of three ints, each with a getter and setter and starting at 0, plus a group
 * string that has only a setter.
 */
package com.talrolio.data;

import java.io.Serializable;

public class OrderItemBean implements Serializable {
	private static final long serialVersionUID = 1L;
	int x;
	int y;
	int z;
	String group;
	public int getX() { return x; }
	public void setX(int x) { this.x = x; }
	public int getY() { return y; }
	public void setY(int y) { this.y = y; }
	public int getZ() { return z; }
	public void setZ(int z) { this.z = z; }
	public void setGroup(String group) { this.group = group; }
}
