/*
 * Serializable entry with four private strings, date, venues_name, venues_id and category_id;
 * RecordVenueResult holds a list of these.
 */
package com.talrolio.data;

import java.io.Serializable;

public class RecordVenueData implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Read by both getDate and getAddtime.
     */
    private String date;
    private String venues_name;
    private String venues_id;
    private String category_id;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getVenues_name() {
        return venues_name;
    }

    public void setVenues_name(String venues_name) {
        this.venues_name = venues_name;
    }

    public String getVenues_id() {
        return venues_id;
    }

    public void setVenues_id(String venues_id) {
        this.venues_id = venues_id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

	/**
	 * Second name for the date field: it returns exactly what getDate returns, and setDate changes
	 * both.
	 */
	public String getAddtime() { return date; }
}
