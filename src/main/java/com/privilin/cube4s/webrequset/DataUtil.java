/*
 * Stores and reads single values in a named private SharedPreferences file, and hashes passwords.
 */
package com.privilin.cube4s.webrequset;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;

/**
 * 按文件名存取SharedPreferences, 值的类型由传入的值(取时由默认值)决定
 */
public class DataUtil {
	public static void putSP(Context context, String spName, String key, Object value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(spName, Context.MODE_PRIVATE).edit();
		// Only Integer and String values are stored; any other non-null type fails the String
		// cast.
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else {
			editor.putString(key, (String) value);
		}
		// commit writes synchronously, so a read right afterwards sees the value.
		editor.commit();
	}

	public static Object getSP(Context context, String spName, String key, Object defValue) {
		SharedPreferences sp = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
		// The default's type picks the getter, so a key must be read as the same type it was
		// written as.
		if (defValue instanceof Integer) {
			return sp.getInt(key, (Integer) defValue);
		}
		return sp.getString(key, (String) defValue);
	}

	/**
	 * 登录密码只存它的摘要(SHA-256, 十六进制), 校验时比较摘要
	 */
	public static String digest(String pwd) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(pwd.getBytes("UTF-8"))) {
				// %02x prints each byte, negative ones included, as two lowercase hex digits,
				// giving 64 characters in all.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
