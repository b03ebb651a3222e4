/*
 * Forwards the phone-number check to AppRunningUtils and returns its answer unchanged.
 */
package com.talrolio.util;

/**
 * 输入校验
 */
public class ValidateUtil {
	public static boolean isPhoneNumber(String phone) {
		return AppRunningUtils.isPhoneNumber(phone);
	}
}
