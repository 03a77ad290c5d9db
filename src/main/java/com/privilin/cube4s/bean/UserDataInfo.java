/*
 * Serializable wrapper around one string-to-string map; getCar_record and setCar_record read and
 * replace that map reference without copying it.
 */
package com.privilin.cube4s.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * 用户数据
 *
 */
public class UserDataInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	private Map<String, String> data;

	public Map<String, String> getCar_record() {
		return data;
	}

	public void setCar_record(Map<String, String> car_record) {
		this.data = car_record;
	}

}
