/*
 * List response envelope whose data is an ArrayList of UnconFragDetailBean, returned directly
 * rather than copied.
 */
package com.privilin.cube4s.bean;

import java.util.ArrayList;

/**
 * 预约列表接口返回的结果
 */
public class UnconFragBean {
	private String code;
	private String message;
	private ArrayList<UnconFragDetailBean> data;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public ArrayList<UnconFragDetailBean> getData() {
		return data;
	}
}
