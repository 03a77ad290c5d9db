/*
 * Returns true when SimpleDateFormat with the given pattern can parse the string, and false on
 * ParseException.
 */
package com.privilin.cube4s.view.timePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 判断字符串是否是指定格式的日期。
 */
public class JudgeDate {

	public static boolean isDate(String str, String format) {
		try {
			new SimpleDateFormat(format).parse(str);
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
