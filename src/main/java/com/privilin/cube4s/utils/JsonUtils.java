/*
 * Parses a decimal int: "42" gives 42, while null, "4.2" or "abc" throw NumberFormatException
 * inside and give defValue.
 */
package com.privilin.cube4s.utils;

public class JsonUtils {
	/**
	 * 把字符串转成整数, 转不了时返回默认值
	 */
	public static int getInt(String value, int defValue) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return defValue;
		}
	}
}
