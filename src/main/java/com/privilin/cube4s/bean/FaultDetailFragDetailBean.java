/*
 * Serializable holder for one car's detail record: identity and owner fields as strings plus two
 * lists, one of FaultDetailStoppagesBean and one of FaultDetailMaintanceBean entries.
 */
package com.privilin.cube4s.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class FaultDetailFragDetailBean implements Serializable{

    /**
     * Kept fixed so streams written before a compatible field change still deserialize; changing
     * it makes earlier serialized instances unreadable.
     */
    private static final long serialVersionUID = -495536332295596741L;
    private String carId;
    /**
     * Java serialization writes the list elements too, so FaultDetailStoppagesBean and
     * FaultDetailMaintanceBean must also be Serializable for a non-empty list to serialize.
     */
    private ArrayList<FaultDetailStoppagesBean> stoppages;
    private String carSeries;
    private String plateNum;
    private String mileage;
    private ArrayList<FaultDetailMaintanceBean> maintance;
    private String owner;
    private String tel;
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
	public String getMileage() {
		return mileage;
	}
	public void setMileage(String mileage) {
		this.mileage = mileage;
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
	public String getCarId() {
		return carId;
	}
	public void setCarId(String carId) {
		this.carId = carId;
	}
	/**
	 * Returns the stored list itself, so callers that modify it change this bean.
	 */
	public ArrayList<FaultDetailStoppagesBean> getStoppages() {
		return stoppages;
	}
	public void setStoppages(ArrayList<FaultDetailStoppagesBean> stoppages) {
		this.stoppages = stoppages;
	}
	public ArrayList<FaultDetailMaintanceBean> getMaintance() {
		return maintance;
	}
	public void setMaintance(ArrayList<FaultDetailMaintanceBean> maintance) {
		this.maintance = maintance;
	}

    
    
}
