/*
 * Groups a list of courses under one booking date. Both fields are settable, and getCourse_list
 * returns the stored list itself, so edits to that list change this bean.
 */
package com.talrolio.data;

import java.io.Serializable;
import java.util.List;

public class BookBean implements Serializable {
	private static final long serialVersionUID = 1L;
	long book_date;
	List<CourseBean> course_list;
	public long getBook_date() { return book_date; }
	public void setBook_date(long book_date) { this.book_date = book_date; }
	public List<CourseBean> getCourse_list() { return course_list; }
	public void setCourse_list(List<CourseBean> course_list) { this.course_list = course_list; }
}
