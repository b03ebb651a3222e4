/*
 * Response type adding nothing to BaseResponse beyond a serialization version.
 */
package com.talrolio.data;

import base.BaseResponse;

public class AddActivityResponse extends BaseResponse{
	private static final long serialVersionUID = 1L;
}
