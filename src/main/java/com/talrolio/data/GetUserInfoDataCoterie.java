/*
 * Serializable data holder with four strings: coterie_id, coterie_title, coterie_name and
 * cover_img. Each is read and replaced through a plain getter and setter with no checks, so null
 * and empty values pass through unchanged.
 */
package com.talrolio.data;

import java.io.Serializable;

public class GetUserInfoDataCoterie implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * The id is held as a String, so compare ids with equals rather than ==.
	 */
	String coterie_id;
	String coterie_title;
	String coterie_name;
	String cover_img;
	
	public String getCoterie_id() {
		return coterie_id;
	}
	public void setCoterie_id(String coterie_id) {
		this.coterie_id = coterie_id;
	}
	public String getCoterie_title() {
		return coterie_title;
	}
	public void setCoterie_title(String coterie_title) {
		this.coterie_title = coterie_title;
	}
	public String getCoterie_name() {
		return coterie_name;
	}
	public void setCoterie_name(String coterie_name) {
		this.coterie_name = coterie_name;
	}

	public String getCover_img() {
		return cover_img;
	}

	public void setCover_img(String cover_img) {
		this.cover_img = cover_img;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	

}
