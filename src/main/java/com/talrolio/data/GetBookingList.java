/*
 * Holds one day of bookings, with its date, a reservation count, a selection flag and its course
 * list, through plain getters and setters.
 */
package com.talrolio.data;

import java.io.Serializable;
import java.util.List;

public class GetBookingList implements Serializable {

	private static final long serialVersionUID = 1L;

	private long book_date;
	
	private int reservation;
	
	/**
	 * Starts false; the accessors isSelected and setSelected follow the bean pattern for a
	 * property named selected, while the field itself is named isSelected.
	 */
	private boolean isSelected;
	
	private List<GetBookingCourseList> course_list;

	public long getBook_date() {
		return book_date;
	}

	public void setBook_date(long book_date) {
		this.book_date = book_date;
	}

	public int getReservation() {
		return reservation;
	}

	public void setReservation(int reservation) {
		this.reservation = reservation;
	}
	
	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public List<GetBookingCourseList> getCourse_list() {
		return course_list;
	}

	public void setCourse_list(List<GetBookingCourseList> course_list) {
		this.course_list = course_list;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	
}
