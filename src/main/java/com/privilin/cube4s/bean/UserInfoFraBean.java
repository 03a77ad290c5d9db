/*
 * Parcelable holder for a user's car and OBD binding details, thirteen string fields kept in one
 * fixed order for the parcel. Setters and getters pass values through unchanged; writeToParcel
 * flattens the fields into a Parcel and CREATOR rebuilds an instance from it by reading them back
 * in the same order.
 */
package com.privilin.cube4s.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 个人信息的全体参数
 *
 */
public class UserInfoFraBean implements Parcelable {
	/**
	 * Package-access fields, so CREATOR assigns them directly; the parcel order follows this
	 * declaration order.
	 */
	String sn;// --------- SN码 
	String plateNUm;// ----车牌号
	String lastReserveDay;// -上次保养时间
	String carSeries;// ----- 车系
	String bindDep4sTime;// --- 绑定4s店时间
	String id;// ---- ID
	String isOnline;// ------------ 是否在线
	String obdType;// ----- 类型
	/**
	 * Mileage and dates are strings here; this class does no parsing or formatting.
	 */
	String lastReserveMile;// ----- 上次保养时里程
	String userName;// ------------ 车主姓名
	String obdModelCode;// ------- 车系Code
	String mobile;// --  联系方式
	String bindTime;// --- 销售时间
	
	public String getSn() {
		return sn;
	}
	public void setSn(String sn) {
		this.sn = sn;
	}
	public String getPlateNUm() {
		return plateNUm;
	}
	public void setPlateNUm(String plateNUm) {
		this.plateNUm = plateNUm;
	}
	public String getLastReserveDay() {
		return lastReserveDay;
	}
	public void setLastReserveDay(String lastReserveDay) {
		this.lastReserveDay = lastReserveDay;
	}
	public String getCarSeries() {
		return carSeries;
	}
	public void setCarSeries(String carSeries) {
		this.carSeries = carSeries;
	}
	public String getBindDep4sTime() {
		return bindDep4sTime;
	}
	public void setBindDep4sTime(String bindDep4sTime) {
		this.bindDep4sTime = bindDep4sTime;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getIsOnline() {
		return isOnline;
	}
	public void setIsOnline(String isOnline) {
		this.isOnline = isOnline;
	}
	public String getObdType() {
		return obdType;
	}
	public void setObdType(String obdType) {
		this.obdType = obdType;
	}
	public String getLastReserveMile() {
		return lastReserveMile;
	}
	public void setLastReserveMile(String lastReserveMile) {
		this.lastReserveMile = lastReserveMile;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getObdModelCode() {
		return obdModelCode;
	}
	public void setObdModelCode(String obdModelCode) {
		this.obdModelCode = obdModelCode;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getBindTime() {
		return bindTime;
	}
	public void setBindTime(String bindTime) {
		this.bindTime = bindTime;
	}

	@Override
	public int describeContents() {
		// Zero: no file descriptors are written, only strings.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		// Order matches the field declarations from sn to bindTime and createFromParcel depends on
		// it: if this method dropped obdModelCode, the reader would put mobile into obdModelCode
		// and bindTime into mobile.
		p.writeString(sn);
		p.writeString(plateNUm);
		p.writeString(lastReserveDay);
		p.writeString(carSeries);
		p.writeString(bindDep4sTime);
		p.writeString(id);
		p.writeString(isOnline);
		p.writeString(obdType);
		p.writeString(lastReserveMile);
		p.writeString(userName);
		p.writeString(obdModelCode);
		p.writeString(mobile);
		p.writeString(bindTime);
	}
	
	public static final Parcelable.Creator<UserInfoFraBean> CREATOR = new Creator<UserInfoFraBean>() {

		@Override
		public UserInfoFraBean createFromParcel(Parcel p) {
			// Creates an empty bean and reads thirteen strings into it in write order; a null
			// written for a field comes back as null.
			UserInfoFraBean uib = new UserInfoFraBean();
			uib.sn = p.readString();
			uib.plateNUm = p.readString();
			uib.lastReserveDay = p.readString();
			uib.carSeries = p.readString();
			uib.bindDep4sTime = p.readString();
			uib.id = p.readString();
			uib.isOnline = p.readString();
			uib.obdType = p.readString();
			uib.lastReserveMile = p.readString();
			uib.userName = p.readString();
			uib.obdModelCode = p.readString();
			uib.mobile = p.readString();
			uib.bindTime = p.readString();
			
			return uib;
		}

		@Override
		public UserInfoFraBean[] newArray(int size) {
			// Returns a sized array whose slots are null.
			return new UserInfoFraBean[size];
		}
	};

}
