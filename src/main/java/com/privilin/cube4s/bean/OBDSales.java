/*
 * Parcelable record for one sold OBD device, with device, car, owner and last service data, all
 * held as strings. Other code fills it through the setters; writeToParcel and CREATOR flatten it
 * to a Parcel and rebuild a copy with the same field values from it.
 */
package com.privilin.cube4s.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 这是OBD销售的详情类
 */
public class OBDSales implements Parcelable{
	  /**
	   * Package-access fields: the CREATOR, which is inside this class, assigns them directly
	   * rather than through setters.
	   */
	  String id;
      String sn;
      String obd_type;
      String register_time;
      String last_upload_time;
      String car_series;
      String car_num;
      String car_owner;
      String mobile;
      /**
       * Mileage and time values are strings; no parsing or unit conversion happens in this class.
       */
      String last_reserve_mile;
      String last_reserve_time;
      String saleType;//销售类型
	
      
	/**
	 * Setters and getters store and return the strings unchanged, with no validation, so empty or
	 * null values pass through as given.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getObd_type() {
		return obd_type;
	}

	public void setObd_type(String obd_type) {
		this.obd_type = obd_type;
	}

	public String getRegister_time() {
		return register_time;
	}

	public void setRegister_time(String register_time) {
		this.register_time = register_time;
	}

	public String getLast_upload_time() {
		return last_upload_time;
	}

	public void setLast_upload_time(String last_upload_time) {
		this.last_upload_time = last_upload_time;
	}

	public String getCar_series() {
		return car_series;
	}

	public void setCar_series(String car_series) {
		this.car_series = car_series;
	}

	public String getCar_num() {
		return car_num;
	}

	public void setCar_num(String car_num) {
		this.car_num = car_num;
	}

	public String getCar_owner() {
		return car_owner;
	}

	public void setCar_owner(String car_owner) {
		this.car_owner = car_owner;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getLast_reserve_mile() {
		return last_reserve_mile;
	}

	public void setLast_reserve_mile(String last_reserve_mile) {
		this.last_reserve_mile = last_reserve_mile;
	}

	public String getLast_reserve_time() {
		return last_reserve_time;
	}

	public void setLast_reserve_time(String last_reserve_time) {
		this.last_reserve_time = last_reserve_time;
	}

	public String getSaleType() {
		return saleType;
	}

	public void setSaleType(String saleType) {
		this.saleType = saleType;
	}

	@Override
    public int describeContents() {
        // Zero tells the platform the parcel holds no file descriptors, only strings.
        return 0;
    }
    @Override 
    public void writeToParcel(Parcel p, int flags) {
        // Every field is written in this order, starting with id.
        p.writeString(id);
        p.writeString(sn);
        p.writeString(obd_type);
        p.writeString(register_time);
        p.writeString(last_upload_time);
        p.writeString(car_series);
        p.writeString(car_num);
        p.writeString(car_owner);
        p.writeString(mobile);
        p.writeString(last_reserve_mile);
        p.writeString(last_reserve_time); 
        // saleType is last, so a new field appended after it must also be read after pb.saleType.
        p.writeString(saleType); 
    } 
    
    /**
     * Reads must follow writeToParcel exactly: twelve strings from id to saleType. Inserting a
     * field on one side only shifts every later value into the wrong field.
     */
    public static final Parcelable.Creator<OBDSales> CREATOR = new Creator<OBDSales>() { 
        @Override 
        public OBDSales createFromParcel(Parcel p) { 
        	// Builds a fresh instance with the default constructor, then assigns each field
        	// straight from the parcel; a string written as null comes back as null.
        	OBDSales pb = new OBDSales(); 
        	pb.id = p.readString();
        	pb.sn = p.readString();
        	pb.obd_type = p.readString();
        	pb.register_time = p.readString();
        	pb.last_upload_time = p.readString();
        	pb.car_series = p.readString();
        	pb.car_num = p.readString();
        	pb.car_owner = p.readString();
        	pb.mobile = p.readString();
        	pb.last_reserve_mile = p.readString();
        	pb.last_reserve_time = p.readString(); 
        	pb.saleType = p.readString();
            return pb; 
        } 
   
        @Override 
        public OBDSales[] newArray(int size) { 
            // Only allocates an array of the given size; its elements stay null until assigned by
            // the caller.
            return new OBDSales[size]; 
        } 
    };

}
