/*
 * One class record with addtime, course_id, course_name, a course URL and venues_name, all
 * strings. addtime is text here, unlike the long add_time fields elsewhere.
 */
package com.talrolio.data;

import java.io.Serializable;

public class RecordClassData implements Serializable {
	private static final long serialVersionUID = 1L;
	String addtime;
	String course_id;
	String course_name;
	String moncard_course_url;
	String venues_name;
	public String getAddtime() { return addtime; }
	public String getCourse_id() { return course_id; }
	public String getCourse_name() { return course_name; }
	public String getMoncard_course_url() { return moncard_course_url; }
	public String getVenues_name() { return venues_name; }
}
