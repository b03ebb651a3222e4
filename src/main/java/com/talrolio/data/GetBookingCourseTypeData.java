/*
 * A read-only course type that pairs a display name with an int type code.
 */
package com.talrolio.data;

import java.io.Serializable;

public class GetBookingCourseTypeData implements Serializable {
	private static final long serialVersionUID = 1L;
	String name;
	int type;
	public String getName() { return name; }
	public int getType() { return type; }
}
