/*
 * Wraps a list of coach categories in the BaseResponse envelope; each CoachCategory carries an id,
 * a name, two image strings and a selection flag, all as plain fields with getters and setters.
 */
package com.talrolio.data;

import base.BaseResponse;

import java.util.List;

public class GetCoachCategoryResponse extends BaseResponse {

	private static final long serialVersionUID = 1124155810904905279L;

	private List<CoachCategory> data;

	public List<CoachCategory> getData() {
		return data;
	}

	public void setData(List<CoachCategory> data) {
		this.data = data;
	}

	/**
	 * Static nested, so categories can be created without a response object; isSelect starts false
	 * and is changed only through setSelect.
	 */
	public static class CoachCategory {
		private String cat_id;
		private String cat_name;
		private String gray_img;
		private String active_img;
		private boolean isSelect;

		public boolean isSelect() {
			return isSelect;
		}

		public void setSelect(boolean isSelect) {
			this.isSelect = isSelect;
		}

		public String getCat_id() {
			return cat_id;
		}

		public void setCat_id(String cat_id) {
			this.cat_id = cat_id;
		}

		public String getCat_name() {
			return cat_name;
		}

		public void setCat_name(String cat_name) {
			this.cat_name = cat_name;
		}

		public String getGray_img() {
			return gray_img;
		}

		public void setGray_img(String gray_img) {
			this.gray_img = gray_img;
		}

		public String getActive_img() {
			return active_img;
		}

		public void setActive_img(String active_img) {
			this.active_img = active_img;
		}
	}
}
