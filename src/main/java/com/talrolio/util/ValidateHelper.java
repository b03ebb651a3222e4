/*
 * Any non-null response counts as valid; its contents are not examined.
 */
package com.talrolio.util;

import base.BaseResponse;

/**
 * 是否拿到接口回复
 */
public class ValidateHelper {
	public static boolean isValid(BaseResponse response) {
		return response != null;
	}
}
