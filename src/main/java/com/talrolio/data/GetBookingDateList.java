/*
 * Has the same three fields as CourseBean but no getters, so only code in this package can read
 * them.
 */
package com.talrolio.data;

import java.io.Serializable;
import java.util.List;

public class GetBookingDateList implements Serializable {
	private static final long serialVersionUID = 1L;
	String course_name;
	List<GroupBean> group_list;
	List<HourBean> hour_list;
}
