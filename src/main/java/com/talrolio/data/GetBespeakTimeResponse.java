/*
 * Wraps a list of dated entries, each holding morning, afternoon and night strings and a long
 * date.
 */
package com.talrolio.data;

import base.BaseResponse;
import java.io.Serializable;
import java.util.List;

public class GetBespeakTimeResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;
	List<BespeakTime> data;
	public List<BespeakTime> getData() { return data; }

	/**
	 * Declares no serialVersionUID, so the JVM derives one from the class shape and any change to
	 * its fields alters it.
	 */
	public static class BespeakTime implements Serializable {
		String afternoon;
		long date;
		String morning;
		String night;
		public String getAfternoon() { return afternoon; }
		public long getDate() { return date; }
		public String getMorning() { return morning; }
		public String getNight() { return night; }
	}
}
