/*
 * One fault entry with date, code and info as strings. It is Serializable with a fixed
 * serialVersionUID so it can be passed in a Bundle.
 */
package com.privilin.cube4s.bean;

import java.io.Serializable;

/**
 * 故障详情中的一条故障
 */
public class FaultDetailStoppagesBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String date;
	private String code;
	private String info;

	public String getDate() {
		return date;
	}

	public String getCode() {
		return code;
	}

	public String getInfo() {
		return info;
	}
}
