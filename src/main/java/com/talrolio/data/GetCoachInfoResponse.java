/*
 * Wraps one coach's profile: body figures, age and gender, an introduction, a price, a rating, and
 * lists of categories, gallery images, service areas and comments. The comment entries reuse
 * GetCoachCommentListResponse.Comment, while Category, Gallery and ServiceArea are nested here,
 * and each nested type is read-only outside the package.
 */
package com.talrolio.data;

import base.BaseResponse;
import java.io.Serializable;
import java.util.List;

public class GetCoachInfoResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;
	CoachInfo data;
	public CoachInfo getData() { return data; }

	/**
	 * Like its nested types, it declares no serialVersionUID, so the JVM derives one from the
	 * class shape.
	 */
	public static class CoachInfo implements Serializable {
		String c_uid;
		int age;
		String avatar;
		List<Category> category_list;
		/**
		 * A float here, while GetCoachListResponse.Coach keeps category_price as a String, so
		 * comparing the two needs a conversion.
		 */
		float category_price;
		String coach_name;
		float comment_avg;
		List<GetCoachCommentListResponse.Comment> comment_list;
		List<Gallery> gallery;
		String gender;
		float height;
		String introduce;
		String often_area;
		List<ServiceArea> service_area_list;
		/**
		 * student_count and totoal_time are strings, not numbers.
		 */
		String student_count;
		String totoal_time;
		float weight;
		public String getC_uid() { return c_uid; }
		public int getAge() { return age; }
		public String getAvatar() { return avatar; }
		public List<Category> getCategory_list() { return category_list; }
		public float getCategory_price() { return category_price; }
		public String getCoach_name() { return coach_name; }
		public float getComment_avg() { return comment_avg; }
		public List<GetCoachCommentListResponse.Comment> getComment_list() { return comment_list; }
		public List<Gallery> getGallery() { return gallery; }
		public String getGender() { return gender; }
		public float getHeight() { return height; }
		public String getIntroduce() { return introduce; }
		public String getOften_area() { return often_area; }
		public List<ServiceArea> getService_area_list() { return service_area_list; }
		public String getStudent_count() { return student_count; }
		public String getTotoal_time() { return totoal_time; }
		public float getWeight() { return weight; }

		/**
		 * Distinct from GetCoachListResponse.Coach.Category, which holds only an image URL.
		 */
		public static class Category implements Serializable {
			String cat_id;
			String cat_name;
			public String getCat_id() { return cat_id; }
			public String getCat_name() { return cat_name; }
		}

		public static class Gallery implements Serializable {
			String image_url;
			public String getImage_url() { return image_url; }
		}

		public static class ServiceArea implements Serializable {
			String region_name;
			public String getRegion_name() { return region_name; }
		}
	}
}
