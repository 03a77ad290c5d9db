/*
 * Read-only holder for one coupon: no setters, and all seven fields, including the start, end and
 * used times, are plain strings with no parsing or checks.
 */
package com.privilin.cube4s.bean;

/**
 * 优惠券信息
 */
public class CouponBean {
	private String name;
	private String code;
	private String type;
	private String status;
	private String startTime;
	private String endTime;
	private String usedTime;

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	public String getType() {
		return type;
	}

	public String getStatus() {
		return status;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getUsedTime() {
		return usedTime;
	}
}
