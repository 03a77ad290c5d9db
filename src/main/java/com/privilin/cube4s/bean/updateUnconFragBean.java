/*
 * Response to the status update: only a code and a message, with no data.
 */
package com.privilin.cube4s.bean;

/**
 * 修改状态接口返回的结果
 */
public class updateUnconFragBean {
	private String code;
	private String message;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
