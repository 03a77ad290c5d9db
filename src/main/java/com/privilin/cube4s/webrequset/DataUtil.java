package com.privilin.cube4s.webrequset;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按文件名存取SharedPreferences, 值的类型由传入的值(取时由默认值)决定
 */
public class DataUtil {
	public static void putSP(Context context, String spName, String key, Object value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else {
			editor.putString(key, (String) value);
		}
		editor.commit();
	}

	public static Object getSP(Context context, String spName, String key, Object defValue) {
		SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		if (defValue instanceof Integer) {
			return sp.getInt(key, (Integer) defValue);
		}
		return sp.getString(key, (String) defValue);
	}
}
