/*
 * Detail response envelope: code, message and one UnconFragDetailBean as data, which is null until
 * filled.
 */
package com.privilin.cube4s.bean;

/**
 * 预约详情接口返回的结果
 */
public class UnconDetailFragBean {
	private String code;
	private String message;
	private UnconFragDetailBean data;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public UnconFragDetailBean getData() {
		return data;
	}
}
