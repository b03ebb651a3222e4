/*
 * Pairs a booking date held as a long with a surplus_count kept as a String; callers must parse
 * the count before any arithmetic and allow for null.
 */
package com.talrolio.data;

import java.io.Serializable;

public class GetBookingSumDataBookList implements Serializable {

	private static final long serialVersionUID = 1L;

	long book_date;

	String surplus_count;

	public long getBook_date() {
		return book_date;
	}

	public void setBook_date(long book_date) {
		this.book_date = book_date;
	}

	public String getSurplus_count() {
		return surplus_count;
	}

	public void setSurplus_count(String surplus_count) {
		this.surplus_count = surplus_count;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	
}
