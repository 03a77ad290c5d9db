/*
 * Serializable value object for one coupon usage on a bill; every field, amounts and counts
 * included, is a String, so callers parse numbers themselves.
 */
package com.privilin.cube4s.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape; adding or changing
 * fields makes previously serialized instances fail to load.
 */
public class MyCoupon implements Serializable{
	/**
	 * Fields have package access, so classes in com.privilin.cube4s.bean can read them without the
	 * getters.
	 */
	String price;//优惠券面值
	String billId;//单据ID
	String detaiId;//优惠券明细ID
	String checkStatus;//是否已签收
	String useCouponFee;//本次使用优惠券的实际抵用金额
	String useCouponCount;//本次使用优惠券消费的数量
	String otherFee;//本单中（除优惠券外）的其他金额
	String useStatus;//使用状态
	public String getUseStatus() {
		return useStatus;
	}
	public void setUseStatus(String useStatus) {
		this.useStatus = useStatus;
	}
	public String getOtherFee() {
		return otherFee;
	}
	public void setOtherFee(String otherFee) {
		this.otherFee = otherFee;
	}
	public String getUseCouponCount() {
		return useCouponCount;
	}
	public void setUseCouponCount(String useCouponCount) {
		this.useCouponCount = useCouponCount;
	}
	public String getUseCouponFee() {
		return useCouponFee;
	}
	public void setUseCouponFee(String useCouponFee) {
		this.useCouponFee = useCouponFee;
	}
	public String getCheckStatus() {
		return checkStatus;
	}
	public void setCheckStatus(String checkStatus) {
		this.checkStatus = checkStatus;
	}
	public String getDetaiId() {
		return detaiId;
	}
	public void setDetaiId(String detaiId) {
		this.detaiId = detaiId;
	}
	public String getBillId() {
		return billId;
	}
	public void setBillId(String billId) {
		this.billId = billId;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
}
