/*
 * Parcelable record for one unconfirmed car with its reservation: car and owner details, fault
 * codes, remark, submit and reservation times, and two mileage fields, all strings. writeToParcel
 * and CREATOR share one field order, which differs from the declaration order, so that order is
 * the contract for the parcel.
 */
package com.privilin.cube4s.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 这是未确认车辆左后台返回的详情类
 */
public class UnconFragDetailBean implements Parcelable{
	
	private static final long serialVersionUID = -1972645360379825879L;
	/**
	 * Public fields, also reachable through getters and setters; mile and mileage are separate
	 * fields and both travel through the parcel.
	 */
	public String carId;
	public String reserveId;
	public String mile;
	public String carSeries;
	public String plateNum;
	public String owner;
	public String tel;
	public String type;
	public String remark;
	/**
	 * Held as one string; any splitting into separate codes happens outside this class.
	 */
	public String stoppageCodes;
	public String submitTime;
	public String reservationTime;
	public String reservationDate;
	public String mileage;
	public String getMileage() {
		return mileage;
	}

	public void setMileage(String mileage) {
		this.mileage = mileage;
	}

	public String getCarId() {
		return carId;
	}

	public String getReservationDate() {
		return reservationDate;
	}

	public void setReservationDate(String reservationDate) {
		this.reservationDate = reservationDate;
	}

	public void setCarId(String carId) {
		this.carId = carId;
	}

	public String getReserveId() {
		return reserveId;
	}

	public void setReserveId(String reserveId) {
		this.reserveId = reserveId;
	}

	public String getReservationTime() {
		return reservationTime;
	}

	public void setReservationTime(String reservationTime) {
		this.reservationTime = reservationTime;
	}

	public String getMile() {
		return mile;
	}

	public void setMile(String mile) {
		this.mile = mile;
	}

	public String getCarSeries() {
		return carSeries;
	}

	public void setCarSeries(String carSeries) {
		this.carSeries = carSeries;
	}

	public String getPlateNum() {
		return plateNum;
	}

	public void setPlateNum(String plateNum) {
		this.plateNum = plateNum;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getStoppageCodes() {
		return stoppageCodes;
	}

	public void setStoppageCodes(String stoppageCodes) {
		this.stoppageCodes = stoppageCodes;
	}

	public String getSubmitTime() {
		return submitTime;
	}

	public void setSubmitTime(String submitTime) {
		this.submitTime = submitTime;
	}

	@Override
    public int describeContents() {
        return 0;
    }
    @Override 
    public void writeToParcel(Parcel p, int flags) {
        // Write order: carId, reserveId, reservationTime, carSeries, plateNum, owner, tel, type,
        // remark, stoppageCodes, submitTime, reservationDate, mileage, mile, fourteen strings in
        // all.
        p.writeString(carId);
        p.writeString(reserveId);
        // reservationTime goes third here, ahead of its declared position, and the reader takes it
        // third as well; moving it on one side only would place the reservation time in carSeries
        // and shift the rest.
        p.writeString(reservationTime);
        p.writeString(carSeries);
        p.writeString(plateNum);
        p.writeString(owner);
        p.writeString(tel);
        p.writeString(type);
        p.writeString(remark);
        p.writeString(stoppageCodes);
        p.writeString(submitTime);
        p.writeString(reservationDate);
        p.writeString(mileage);
        // mile is last, after mileage; a new field appended here must be read after pb.mile.
        p.writeString(mile);
    } 
    
    public static final Parcelable.Creator<UnconFragDetailBean> CREATOR = new Creator<UnconFragDetailBean>() { 
        @Override 
        public UnconFragDetailBean createFromParcel(Parcel p) { 
        	// Fills a new instance by reading the strings back in the same sequence; a null
        	// written for any field is read back as null.
        	UnconFragDetailBean pb = new UnconFragDetailBean(); 
        	pb.carId = p.readString();
        	pb.reserveId = p.readString();
        	pb.reservationTime=p.readString();
        	pb.carSeries = p.readString(); 
        	pb.plateNum = p.readString();
        	pb.owner = p.readString();
        	pb.tel = p.readString();
        	pb.type = p.readString(); 
        	pb.remark = p.readString();
        	pb.stoppageCodes = p.readString();
        	pb.submitTime = p.readString();
        	pb.reservationDate = p.readString();
        	pb.mileage = p.readString();
        	pb.mile = p.readString();
            return pb; 
        } 
   
        @Override 
        public UnconFragDetailBean[] newArray(int size) { 
            // Returns an array of null slots with the requested length.
            return new UnconFragDetailBean[size]; 
        } 
    };

}
