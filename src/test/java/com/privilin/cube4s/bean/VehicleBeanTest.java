/*
 * Checks that a VehicleBean parsed by Gson from a rescue row keeps its id and eight string fields
 * after a Bundle holding it is written to a Parcel and read back, as happens when the rows pass
 * between screens.
 */
package com.privilin.cube4s.bean;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class VehicleBeanTest {
	/** The rescue list hands its rows to Search in a bundle; Search opens the detail from the copies. */
	@Test
	public void rescueRowSurvivesTheBundleToSearch() {
		VehicleBean row = new Gson().fromJson("{\"rescue_info_id\":7,\"car_series\":\"速腾\",\"car_num\":\"京A12345\","
				+ "\"mobile\":\"13900000000\",\"posX\":\"116.3\",\"posY\":\"39.9\",\"address\":\"北京\","
				+ "\"img_url\":\"http://h/i.jpg\",\"time\":\"10:30\"}", VehicleBean.class);
		ArrayList<VehicleBean> rows = new ArrayList<VehicleBean>();
		rows.add(row);
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("rescue", rows);
		Parcel p = Parcel.obtain();
		bundle.writeToParcel(p, 0);
		// Rewinds to the start, because reading from the write position would find no data.
		p.setDataPosition(0);
		// The bean's class loader lets the Bundle find VehicleBean when it unparcels the list.
		Bundle read = p.readBundle(VehicleBean.class.getClassLoader());
		ArrayList<VehicleBean> got = read.getParcelableArrayList("rescue");
		VehicleBean v = got.get(0);
		assertEquals(7, v.getRescue_info_id());
		// The eight strings are joined with |, so one assertion checks them all in field order.
		assertEquals("速腾|京A12345|13900000000|116.3|39.9|北京|http://h/i.jpg|10:30",
				v.getCar_series() + "|" + v.getCar_num() + "|" + v.getMobile() + "|" + v.getPosX() + "|"
						+ v.getPosY() + "|" + v.getAddress() + "|" + v.getImg_url() + "|" + v.getTime());
	}
}
