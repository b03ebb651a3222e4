/*
 * Extends BaseResponse with one image_id string, null when absent.
 */
package com.talrolio.data;

import base.BaseResponse;

public class UploadCommanImageResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;
	String image_id;
	public String getImage_id() { return image_id; }
}
