/*
 * Parcelable record for one faulted car in a list: seven string fields that are written to and
 * read back from a Parcel in the same fixed order, so the object can cross a Parcel boundary
 * intact.
 */
package com.privilin.cube4s.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 这是故障车辆的详情类
 */
public class FaultFragDetailBean implements Parcelable{
    /**
     * Fields are public and also have accessors; the CREATOR below assigns them directly.
     */
    public String carId;
    public String type;
    public  String total;
    public String carSeries;
    public String plateNum;
    public String faults;
    public String date;
    

    public String getCarId() {
		return carId;
	}

	public void setCarId(String carId) {
		this.carId = carId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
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

	public String getFaults() {
		return faults;
	}

	public void setFaults(String faults) {
		this.faults = faults;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	@Override
    public int describeContents() {
        // Zero: the parcel holds only strings, no file descriptors.
        return 0;
    }
    @Override 
    public void writeToParcel(Parcel p, int flags) {
        p.writeString(carId);
        p.writeString(type);
        p.writeString(total);
        p.writeString(carSeries);
        p.writeString(plateNum);
        p.writeString(faults);
        p.writeString(date);
    } 
    
    public static final Parcelable.Creator<FaultFragDetailBean> CREATOR = new Creator<FaultFragDetailBean>() { 
        @Override 
        public FaultFragDetailBean createFromParcel(Parcel p) { 
        	// Starts from the no-argument constructor and fills each field with readString in the
        	// exact order writeToParcel used; reordering either side swaps values between fields.
        	FaultFragDetailBean pb = new FaultFragDetailBean(); 
        	pb.carId = p.readString();
        	pb.type = p.readString();
        	pb.total = p.readString();
        	pb.carSeries = p.readString();
        	pb.plateNum = p.readString();
        	pb.faults = p.readString();
        	pb.date = p.readString(); 
            return pb; 
        } 
   
        @Override 
        public FaultFragDetailBean[] newArray(int size) { 
            return new FaultFragDetailBean[size]; 
        } 
    };
	
}
