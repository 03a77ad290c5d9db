/*
 * Response envelope for the detail call: a code and message, plus one FaultDetailFragDetailBean as
 * data, which is null unless filled.
 */
package com.privilin.cube4s.bean;

/**
 * 故障与保养详情接口返回的结果
 */
public class FaultBaseDetailFragBean {
	private String code;
	private String message;
	private FaultDetailFragDetailBean data;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public FaultDetailFragDetailBean getData() {
		return data;
	}
}
