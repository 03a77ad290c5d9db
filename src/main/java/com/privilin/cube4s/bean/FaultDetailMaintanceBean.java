/*
 * One maintenance entry. It is Serializable so it can travel in an Intent or a Bundle; date, info
 * and remark are plain strings.
 */
package com.privilin.cube4s.bean;

import java.io.Serializable;

/**
 * 故障详情中的一条保养记录
 */
public class FaultDetailMaintanceBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private String date;
	private String info;
	private String remark;

	public String getDate() {
		return date;
	}

	public String getInfo() {
		return info;
	}

	public String getRemark() {
		return remark;
	}
}
