/*
 * Holds one page as a list of UserInfoFraBean, returned directly.
 */
package com.privilin.cube4s.bean;

import java.util.ArrayList;

/**
 * 客户列表接口返回的一页数据
 */
public class UserInfoBean {
	private ArrayList<UserInfoFraBean> list;

	public ArrayList<UserInfoFraBean> getList() {
		return list;
	}
}
