/*
 * Adds no fields, so it carries only what BaseResponse defines.
 */
package com.talrolio.data;

import base.BaseResponse;

public class AddPostResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;
}
