/*
 * Shows one rescue record read entirely from the launching Intent's extras, not from a
 * VehicleBean. Text fields get fixed labels, and the photo loads through the application-wide
 * image loader. initData writes into the views that initView looked up.
 */
package com.privilin.cube4s.ui;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.privilin.cube4s.R;
import com.privilin.cube4s.app.AppApplication;
import com.privilin.cube4s.base.BaseActivity;
import com.privilin.cube4s.view.Title;

/**
 * 救援详情：显示列表或搜索页传来的一条救援
 */
public class RescueDetailsActivity extends BaseActivity {
	private Title title;
	private ImageView img_vehicle;
	private TextView tv_car_series, tv_vehicleNum, tv_phone, tv_address, tv_vehiclepos;

	@Override
	protected void initView() {
		setContentView(R.layout.rescuedetails);
		title = (Title) findViewById(R.id.home_title);
		title.setBtnBackground(R.drawable.back);
		title.setBackInterface(true);
		title.setOnClickBack(new Title.OnClickBack() {

			@Override
			public void onClick() {
				finish();
			}
		});
		img_vehicle = (ImageView) findViewById(R.id.img_vehicle);
		tv_car_series = (TextView) findViewById(R.id.tv_car_series);
		tv_vehicleNum = (TextView) findViewById(R.id.tv_vehicleNum);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_vehiclepos = (TextView) findViewById(R.id.tv_vehiclepos);
	}

	@Override
	protected void initListeners() {

	}

	@Override
	protected void initData() {
		// Any type other than 9, including a missing one, which getInt reads as 0, gives the
		// request title.
		Bundle bundle = getIntent().getExtras();
		// 9 车辆救援，0 救援请求
		title.setTitleText(bundle.getInt("type") == 9 ? "车辆救援详情" : "救援请求详情");
		tv_car_series.setText("车型：" + bundle.getString("car_series"));
		tv_vehicleNum.setText("车牌号：" + bundle.getString("car_num"));
		tv_phone.setText("电话：" + bundle.getString("mobile"));
		tv_address.setText("地址：" + bundle.getString("address"));
		// A missing string extra shows as the text null, for example 位置：null，null.
		tv_vehiclepos.setText("位置：" + bundle.getString("posX") + "，" + bundle.getString("posY"));
		// No loading placeholder is set, so the view keeps its current image until the load ends;
		// a null url or a failure shows defaults.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.defaults)
				.showImageOnFail(R.drawable.defaults).build();
		AppApplication.imageLoader.displayImage(bundle.getString("img_url"), img_vehicle, options);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void myHanleMessage(Message msg) {

	}
}
