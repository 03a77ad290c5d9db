/*
 * Joins the host from MyWebSetting and the path by plain concatenation, adding no separator.
 */
package com.privilin.cube4s.data;

import com.privilin.cube4s.webrequset.util.MyWebSetting;

/**
 * 接口地址: 服务器地址加接口路径
 */
public class Urls {
	public static String getUrls(String path) {
		return MyWebSetting.getInstance().getHost() + path;
	}
}
