/*
 * List response envelope: code, message and an ArrayList of FaultFragDetailBean, which the getter
 * hands out directly rather than as a copy.
 */
package com.privilin.cube4s.bean;

import java.util.ArrayList;

/**
 * 故障与保养列表接口返回的结果
 */
public class FaultFragBean {
	private String code;
	private String message;
	private ArrayList<FaultFragDetailBean> data;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public ArrayList<FaultFragDetailBean> getData() {
		return data;
	}
}
