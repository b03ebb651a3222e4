/*
 * Adds no fields, so only what BaseResponse defines is carried.
 */
package com.talrolio.data;

import base.BaseResponse;

public class GetCreditResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;
}
