/*
 * One recommended course that can travel in a Parcel through ParcelableBean. It holds ids, names,
 * image and course URLs, a float price, start and end times and two flags.
 */
package com.talrolio.data;

public class RecommendCourseData extends ParcelableBean {
	private static final long serialVersionUID = 1L;
	String course_id;
	String course_name;
	long end_time;
	String image_url;
	String is_recommend;
	String moncard_course_url;
	float price;
	long start_time;
	String venues_name;
	/**
	 * first starts false and has no setter, so outside this package it only changes through
	 * deserialization.
	 */
	boolean first;
	public String getCourse_id() { return course_id; }
	public String getCourse_name() { return course_name; }
	public long getEnd_time() { return end_time; }
	public String getImage_url() { return image_url; }
	public String getIs_recommend() { return is_recommend; }
	public String getMoncard_course_url() { return moncard_course_url; }
	public float getPrice() { return price; }
	public long getStart_time() { return start_time; }
	public String getVenues_name() { return venues_name; }
	public boolean isFirst() { return first; }
	/**
	 * Android looks up a public static final field named exactly CREATOR. Here it rebuilds the
	 * course by reading the serialized object and casting it to RecommendCourseData.
	 */
	public static final Creator<RecommendCourseData> CREATOR = creator(RecommendCourseData.class);
}
