/*
 * One lazily created instance holds a host string, which is null until setHost is called;
 * ServerTestCase points it at its local server.
 */
package com.privilin.cube4s.webrequset.util;

/**
 * 保存服务器地址
 */
public class MyWebSetting {
	private static MyWebSetting instance;
	private String host;

	public static MyWebSetting getInstance() {
		if (instance == null) {
			instance = new MyWebSetting();
		}
		return instance;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}
}
