/*
 * Delegates to DataUtil with the file name packageName + "_preferences", the name Android gives
 * the default shared preferences, so values are shared with PreferenceManager's defaults.
 */
package com.privilin.cube4s.utils;

import android.content.Context;

import com.privilin.cube4s.webrequset.DataUtil;

/**
 * 存取应用默认的SharedPreferences文件
 */
public class SharedPreferencesUtil {
	public static void putSP(Context context, String key, Object value) {
		DataUtil.putSP(context, context.getPackageName() + "_preferences", key, value);
	}

	public static Object getSP(Context context, String key, Object defValue) {
		return DataUtil.getSP(context, context.getPackageName() + "_preferences", key, defValue);
	}
}
