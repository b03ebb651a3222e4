/*
 * Carries a booking-date result in the BaseResponse envelope: the chosen book_date, the selectable
 * dates, course types, an order type, business and category ids, a name and address, start and end
 * hours, a promote message and a list of GetBookingDateList entries. Every field is private and is
 * read or written only through its getter and setter, which do no conversion. Dates are held as
 * longs while hours are Strings, so code comparing a date with the hours must convert one of them
 * first.
 */
package com.talrolio.data;

import base.BaseResponse;

import java.util.List;

public class GetBookingDateResponse extends BaseResponse {
	
	private static final long serialVersionUID = 1L;

	private String is_card_user;
	
	/**
	 * A primitive long, so an absent value reads 0, whereas date_list holds Long objects whose
	 * entries can be null.
	 */
	private long book_date;
	
	private List<Long> date_list;
	
	private List<GetBookingCourseTypeData> course_type;
	
	private String order_type;
	
	/**
	 * The ids are ints, so a missing id reads 0 and cannot be told apart from a real id of 0.
	 */
	private int business_id;
	
	private int category_id;
	
	private String category_name;
	
	private String address;
	
	private String name;
	
	/**
	 * Start and end hours stay as text; nothing checks their format or that start comes before
	 * end.
	 */
	private String start_hour;
	
	private String end_hour;
	
	private String promote_message;
	
	/**
	 * Null until set; getData returns the stored list itself, so changes made through it are seen
	 * here.
	 */
	private List<GetBookingDateList> data;

	public String getIs_card_user() {
		return is_card_user;
	}

	public void setIs_card_user(String is_card_user) {
		this.is_card_user = is_card_user;
	}

	public long getBook_date() {
		return book_date;
	}

	public void setBook_date(long book_date) {
		this.book_date = book_date;
	}

	public List<Long> getDate_list() {
		return date_list;
	}

	public void setDate_list(List<Long> date_list) {
		this.date_list = date_list;
	}

	public List<GetBookingCourseTypeData> getCourse_type() {
		return course_type;
	}

	public void setCourse_type(List<GetBookingCourseTypeData> course_type) {
		this.course_type = course_type;
	}

	public String getOrder_type() {
		return order_type;
	}

	public void setOrder_type(String order_type) {
		this.order_type = order_type;
	}

	public int getBusiness_id() {
		return business_id;
	}

	public void setBusiness_id(int business_id) {
		this.business_id = business_id;
	}

	public int getCategory_id() {
		return category_id;
	}

	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}
	

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStart_hour() {
		return start_hour;
	}

	public void setStart_hour(String start_hour) {
		this.start_hour = start_hour;
	}

	public String getEnd_hour() {
		return end_hour;
	}

	public void setEnd_hour(String end_hour) {
		this.end_hour = end_hour;
	}

	public String getPromote_message() {
		return promote_message;
	}

	public void setPromote_message(String promote_message) {
		this.promote_message = promote_message;
	}

	public List<GetBookingDateList> getData() {
		return data;
	}

	public void setData(List<GetBookingDateList> data) {
		this.data = data;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
}
