/*
 * Adds no fields to BaseResponse, so only the type itself differs.
 */
package com.talrolio.data;

import base.BaseResponse;

public class UploadImageResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;
}
