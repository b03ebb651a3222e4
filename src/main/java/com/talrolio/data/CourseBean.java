/*
 * A named course with a list of groups and a list of hours, read-only outside the package;
 * BookBean nests these under each date.
 */
package com.talrolio.data;

import java.io.Serializable;
import java.util.List;

public class CourseBean implements Serializable {
	private static final long serialVersionUID = 1L;
	String course_name;
	List<GroupBean> group_list;
	List<HourBean> hour_list;
	public String getCourse_name() { return course_name; }
	public List<GroupBean> getGroup_list() { return group_list; }
	public List<HourBean> getHour_list() { return hour_list; }
}
