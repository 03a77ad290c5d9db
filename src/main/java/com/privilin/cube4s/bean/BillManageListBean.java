/*
 * Read-only holder for one bill; there are no setters, and the fee and creation time are kept as
 * plain strings with no parsing.
 */
package com.privilin.cube4s.bean;

/**
 * 账单列表中的一条账单
 */
public class BillManageListBean {
	private Integer id;
	private String billNumber;
	private String otherFee;
	private String state;
	private String createdAt;

	public Integer getId() {
		return id;
	}

	public String getBillNumber() {
		return billNumber;
	}

	public String getOtherFee() {
		return otherFee;
	}

	public String getState() {
		return state;
	}

	public String getCreatedAt() {
		return createdAt;
	}
}
