/*
 * One rescue vehicle record that can be put in an Intent as a Parcelable. writeToParcel writes the
 * int id and then the eight strings, and CREATOR reads them back in that same order into a fresh
 * instance. The coordinates stay as strings.
 */
package com.privilin.cube4s.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 救援列表中的一辆车
 */
public class VehicleBean implements Parcelable {
	private int rescue_info_id;
	private String car_series;
	private String car_num;
	private String mobile;
	private String posX;
	private String posY;
	private String address;
	private String img_url;
	private String time;

	public int getRescue_info_id() {
		return rescue_info_id;
	}

	public String getCar_series() {
		return car_series;
	}

	public String getCar_num() {
		return car_num;
	}

	public String getMobile() {
		return mobile;
	}

	public String getPosX() {
		return posX;
	}

	public String getPosY() {
		return posY;
	}

	public String getAddress() {
		return address;
	}

	public String getImg_url() {
		return img_url;
	}

	public String getTime() {
		return time;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		// The order of these writes must match the reads in createFromParcel exactly; a new field
		// has to go at the same place in both.
		p.writeInt(rescue_info_id);
		p.writeString(car_series);
		p.writeString(car_num);
		p.writeString(mobile);
		p.writeString(posX);
		p.writeString(posY);
		p.writeString(address);
		p.writeString(img_url);
		p.writeString(time);
	}

	public static final Parcelable.Creator<VehicleBean> CREATOR = new Creator<VehicleBean>() {
		@Override
		public VehicleBean createFromParcel(Parcel p) {
			// Builds the object through the implicit no-arg constructor and sets the private
			// fields directly, which the nested anonymous class is allowed to do.
			VehicleBean b = new VehicleBean();
			b.rescue_info_id = p.readInt();
			b.car_series = p.readString();
			b.car_num = p.readString();
			b.mobile = p.readString();
			b.posX = p.readString();
			b.posY = p.readString();
			b.address = p.readString();
			b.img_url = p.readString();
			b.time = p.readString();
			return b;
		}

		@Override
		public VehicleBean[] newArray(int size) {
			return new VehicleBean[size];
		}
	};
}
