/*
 * A single shared int constant with no logic around it.
 */
package com.talrolio.util;

/**
 * 分享内容中的地址类型
 */
public class Constants {
	public static final int ADDRESS_TYPE_2 = 2;
}
