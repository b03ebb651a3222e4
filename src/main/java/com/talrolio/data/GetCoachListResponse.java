/*
 * Wraps a list of coaches, each with a name, an image, a price string, double coordinates and
 * category images.
 */
package com.talrolio.data;

import base.BaseResponse;
import java.io.Serializable;
import java.util.List;

public class GetCoachListResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;
	List<Coach> data;
	public List<Coach> getData() { return data; }

	public static class Coach implements Serializable {
		/**
		 * The only public field in these types, so it can be read and written directly without a
		 * getter.
		 */
		public String coach_id;
		List<Category> category_list;
		String category_price;
		String coach_img;
		String coach_name;
		/**
		 * Doubles here, unlike BusinessBean's string coordinates, so they can feed distance math
		 * without parsing.
		 */
		double latitude;
		double longitude;
		public List<Category> getCategory_list() { return category_list; }
		public String getCategory_price() { return category_price; }
		public String getCoach_img() { return coach_img; }
		public String getCoach_name() { return coach_name; }
		public double getLatitude() { return latitude; }
		public double getLongitude() { return longitude; }

		public static class Category implements Serializable {
			String img_url;
			public String getImg_url() { return img_url; }
		}
	}
}
