/*
 * Collects a new customer's vehicle record and posts it to the server. initView binds the views
 * and initData loads the car series list into cars, which the series wheel dialog shows. The
 * dialog listener and the date picker write carSeries and careTime. The serial comes from typing
 * or from the QR scanner, whose result returns through onActivityResult under request code 0. The
 * submit click checks every field in a fixed order and, only when all pass, sends them in
 * AddCustomerRequest, finishing the activity when the server answers with code 1.
 */
package com.privilin.cube4s.ui.obd;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.lorvetia.bopan.model.WheelModel;
import com.lorvetia.bopan.view.IosSingleWheelDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privilin.cube4s.R;
import com.privilin.cube4s.base.BaseActivity;
import com.privilin.cube4s.data.Urls;
import com.privilin.cube4s.utils.ViewUtil;
import com.privilin.cube4s.view.CustomToast;
import com.privilin.cube4s.view.Title;
import com.privilin.cube4s.view.timePicker.JudgeDate;
import com.privilin.cube4s.view.timePicker.ScreenInfo;
import com.privilin.cube4s.view.timePicker.WheelMain;
import com.privilin.cube4s.volley.IRequest;
import com.privilin.cube4s.volley.RequestListener;
import com.privilin.cube4s.volley.RequestParams;
import com.zxing.activity.CaptureActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCustomerActivity extends BaseActivity {
	private Title title;
	private Button customer_cartype_btn;
	/* 车型 */
	private String carSeries = "";
	/* 车系名称列表 */
	private List<String> carList;
	/* 车系列表 */
	private List<WheelModel> cars;
	/* 保养时间 */
	private String careTime = "";
	/**
	 * Shows the chosen maintenance date; its text is set only when the picker accepts a date.
	 */
	private Button customer_time_btn;
	private Button customer_submit_btn;
	/* 序列号 */
	private EditText customer_code_et;
	/* 车牌号 */
	private EditText customer_number_et;
	/* 上次保养里程 */
	private EditText customer_mil_et;
	/* 车主姓名 */
	private EditText customer_name_et;
	private EditText customer_phone_et;
	/**
	 * Holds the serial cut from the last valid scan; submit reads the edit text, not this field,
	 * so a later manual edit wins.
	 */
	private String sn;
	/* 日期转轮 */
	private WheelMain wheelMain;
	/* 当前年 */
	int yearToday;
	/* 当前月 */
	int monthToday;
	/* 当前日 */
	int dayToday;

	/**
	 * Messages delivered to this handler are ignored.
	 */
	@Override
	protected void myHanleMessage(Message msg) {

	}

	@Override
	protected void initView() {
		// The layout must be set before the lookups below, or each findViewById would return null.
		setContentView(R.layout.activity_add_customer);
		findViewById();
	}

	private void findViewById() {
		this.initTitle();
		customer_cartype_btn = (Button) findViewById(R.id.customer_cartype_btn);
		customer_time_btn = (Button) findViewById(R.id.customer_time_btn);
		customer_submit_btn = (Button) findViewById(R.id.customer_submit_btn);
		customer_code_et = (EditText) findViewById(R.id.customer_code_et);
		customer_number_et = (EditText) findViewById(R.id.customer_number_et);
		customer_mil_et = (EditText) findViewById(R.id.customer_mil_et);
		customer_name_et = (EditText) findViewById(R.id.customer_name_et);
		customer_phone_et = (EditText) findViewById(R.id.customer_phone_et);
	}

	/**
	 * Wires the title bar: back finishes the activity, and the right button opens the scanner when
	 * a camera probe succeeds, otherwise it shows a dialog.
	 */
	private void initTitle() {
		title = (Title) findViewById(R.id.add_customer_title);
		title.setTitleText("添加新客户");
		title.setBtnBackground(R.drawable.back);
		title.setBackInterface(true);
		title.setOnClickBack(new Title.OnClickBack() {

			@Override
			public void onClick() {
				finish();
			}
		});
		title.setBtnRightShow();
		title.setBtnRightground(R.drawable.obd_scan);
		title.setRightInterface(true);
		title.setOnClickRight(new Title.OnClickRight() {

			@Override
			public void onClick() {
				if (hasUsableCamera()) {
					Intent intent = new Intent(AddCustomerActivity.this,
							CaptureActivity.class);
					intent.putExtra("type", "add");
					// Request code 0 must match the case in onActivityResult, or the scan result
					// is dropped.
					startActivityForResult(intent, 0);
				} else {
					ViewUtil.showDialog(AddCustomerActivity.this,
							"当前手机摄像头功能未开启，请到手机“设置”中开启");
				}

			}
		});
	}

	@SuppressLint({ "NewApi", "InlinedApi" })
	private boolean hasUsableCamera() {
		boolean cameraCanUse = true;
		boolean hasCamera = true;
		PackageManager pm = getPackageManager();
		hasCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
				|| pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)
				|| Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD
				|| Camera.getNumberOfCameras() > 0;

		cameraCanUse = isCameraCanUse();

		if (hasCamera && cameraCanUse) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isCameraCanUse() {
		boolean canUse = true;
		Camera mCamera = null;
		try {
			// The camera is opened only as a probe. Any exception from open, or no back camera
			// (open returns null), counts as unavailable.
			mCamera = Camera.open();
			canUse = mCamera != null;
		} catch (Exception e) {
			canUse = false;
		}
		// The probe camera is released at once so the scanner can open it; when open failed there
		// is nothing to release.
		if (canUse) {
			mCamera.release();
			mCamera = null;
		}
		return canUse;
	}

	/**
	 * Matches the whole string: exactly 11 digits, a literal '|', then three or more digits.
	 * "12345678901|456" passes; "12345678901|45" and "1234567890|456" fail.
	 */
	public static boolean isObdScanCode(String str) {
		String regExp = "^[0-9]{11}\\|[0-9]{3,}$";
		Pattern pattern = Pattern.compile(regExp);
		Matcher matcher = pattern.matcher(str);
		if (matcher.matches()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String scanResult = bundle.getString("result");
				if (isObdScanCode(scanResult)) {
					// The scan must match isObdScanCode, and only its first 11 characters are kept as
					// the serial. For example, "12345678901|456" gives "12345678901", which meets
					// the 11-character submit check.
					sn = (String) (scanResult).subSequence(0, 11);
					customer_code_et.setText(sn);
				} else {
					Toast.makeText(this, "该二维码不合格, 请重新扫描",
							Toast.LENGTH_LONG).show();
				}
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void initListeners() {
		// The activity itself handles all three clicks; onClick tells them apart by comparing the
		// view reference.
		customer_cartype_btn.setOnClickListener(this);
		customer_time_btn.setOnClickListener(this);
		customer_submit_btn.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		requestCarType();
	}

	/**
	 * Posts with no parameters. On code 1 the data string is read as a JSON array of names, and
	 * each name becomes a WheelModel with id "1", so entries differ only by name. An empty or null
	 * list returns early and leaves cars unset; any other code shows the server's message, and
	 * malformed JSON is only logged.
	 */
	private void requestCarType() {
		IRequest.post(this, Urls.getUrls("/obd/getCarSeriesList"), null,
				"正在加载中...", new RequestListener() {

					@Override
					public void requestSuccess(String result) {
						try {
							JSONObject object = new JSONObject(result);
							// The check holds only when the JSON value is the number 1; a string
							// "1" would not equal Integer 1 and would fall to the error branch.
							if (object.get("code").equals(1)) {
								String data = object.getString("data");

								if (data != null) {
									Gson gson = new Gson();
									carList = gson.fromJson(data,
											new TypeToken<List<String>>() {
											}.getType());
									if (carList == null || carList.size() <= 0) {
										return;
									}
									cars = new ArrayList<WheelModel>();
									for (int i = 0; i < carList.size(); i++) {
										WheelModel car = new WheelModel();
										car.setId(String.valueOf(1));
										car.setName1(carList.get(i));
										cars.add(car);
									}
								}

							} else {
								String message = (String) object.get("message");
								CustomToast.makeText(AddCustomerActivity.this,
										message, Toast.LENGTH_SHORT)
										.show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void requestError(VolleyError error) {
						Toast.makeText(AddCustomerActivity.this, "网络异常",
								Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * Stores the picked series name in carSeries, the value the submit check requires to be
	 * non-empty; cancel keeps the earlier choice.
	 */
	private IosSingleWheelDialog.MButtonListener buttonCars = new IosSingleWheelDialog.MButtonListener() {

		@Override
		public void onComplete(WheelModel data) {
			carSeries = data.getName1();
			customer_cartype_btn.setText(carSeries);
		}

		@Override
		public void onCancel() {

		}

	};

	@Override
	public void onClick(View v) {
		if (v == customer_cartype_btn) {
			new IosSingleWheelDialog(AddCustomerActivity.this, cars,
					buttonCars).show();
		}
		if (v == customer_time_btn) {
			showDatePicker();
		}
		// Checks run top to bottom and the first failure shows its toast and stops. The serial
		// must be exactly 11 characters and the phone at least 11. careTime is not checked, so it
		// is sent as an empty string if no date was accepted.
		if (v == customer_submit_btn) {
			if ("".equals(customer_code_et.getText().toString())) {
				Toast.makeText(AddCustomerActivity.this, "请输入序列号",
						Toast.LENGTH_LONG).show();
			} else if (customer_code_et.getText().toString().length() != 11) {
				Toast.makeText(AddCustomerActivity.this, "序列号格式不正确",
						Toast.LENGTH_LONG).show();
			} else if ("".equals(carSeries)) {
				Toast.makeText(AddCustomerActivity.this, "请选择车型",
						Toast.LENGTH_LONG).show();
			} else if ("".equals(customer_number_et.getText().toString())) {
				Toast.makeText(AddCustomerActivity.this, "请输入车牌号",
						Toast.LENGTH_LONG).show();
			} else if ("".equals(customer_mil_et.getText().toString())) {
				Toast.makeText(AddCustomerActivity.this, "请输入车辆上次保养里程",
						Toast.LENGTH_LONG).show();
			} else if ("".equals(customer_name_et.getText().toString())) {
				Toast.makeText(AddCustomerActivity.this, "请输入车主姓名",
						Toast.LENGTH_LONG).show();
			} else if ("".equals(customer_phone_et.getText().toString())) {
				Toast.makeText(AddCustomerActivity.this, "请输入车主手机号",
						Toast.LENGTH_LONG).show();
			} else if (customer_phone_et.getText().toString().length() < 11) {
				Toast.makeText(AddCustomerActivity.this, "手机号格式不正确",
						Toast.LENGTH_LONG).show();
			} else {
				AddCustomerRequest();
			}

		}
	}

	/**
	 * Sends each field under the parameter name the server reads; success shows a toast and
	 * finishes, a non-1 code shows the server's message and keeps the form open.
	 */
	private void AddCustomerRequest() {
		RequestParams params = new RequestParams();
		params.put("obdSn", customer_code_et.getText().toString());
		params.put("carSeries", carSeries);
		params.put("carNum", customer_number_et.getText().toString());
		params.put("reserverMile", customer_mil_et.getText().toString());
		params.put("reserverTime", careTime);
		params.put("carOwner", customer_name_et.getText().toString());
		params.put("mobile", customer_phone_et.getText().toString());
		IRequest.post(this, Urls.getUrls("/customer/addCustomer"), params,
				"数据请求中...", new RequestListener() {

					@Override
					public void requestSuccess(String result) {
						try {
							JSONObject object = new JSONObject(result);
							if (object.get("code").equals(1)) {
								Toast.makeText(AddCustomerActivity.this, "提交成功",
										Toast.LENGTH_LONG).show();
								finish();
							} else {
								String message = (String) object.get("message");
								CustomToast
										.makeText(AddCustomerActivity.this,
												message, Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void requestError(VolleyError error) {
						Toast.makeText(AddCustomerActivity.this, "网络异常",
								Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * 展示时间转轮dialog提示框
	 */
	@SuppressLint("SimpleDateFormat")
	private void showDatePicker() {
		View timepickerview = LayoutInflater.from(this).inflate(
				R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		// Month and day are unpadded here, so the "yyyy-MM-dd" parse below must accept one-digit
		// parts. The three fields keep today's date for the confirm check, with the month made
		// 1-based.
		String time = calendar.get(Calendar.YEAR) + "-"
				+ (calendar.get(Calendar.MONTH) + 1) + "-"
				+ calendar.get(Calendar.DAY_OF_MONTH);
		yearToday = calendar.get(Calendar.YEAR);
		monthToday = calendar.get(Calendar.MONTH) + 1;
		dayToday = calendar.get(Calendar.DAY_OF_MONTH);
		if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		// Calendar months run from 0, and the picker is given that 0-based month, unlike
		// monthToday.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		wheelMain.initDateTimePicker(year, month, day);
		new AlertDialog.Builder(AddCustomerActivity.this)
				.setTitle("选择时间")
				.setView(timepickerview)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								// The picker's text is cut at fixed offsets, so it must be
								// zero-padded "yyyy-MM-dd": year from 0 to 4, month from 5 to 7,
								// day from 8 to 10.
								int year = Integer.valueOf(wheelMain.getTime()
										.substring(0, 4));
								int month = Integer.valueOf(wheelMain.getTime()
										.substring(5, 7));
								int day = Integer.valueOf(wheelMain.getTime()
										.substring(8, 10));
								// A date is accepted only if its year is not after this year and,
								// within this year, its month/day is not after today's. With today
								// as month 6 day 10, month 6 day 12 is refused and month 5 day 30
								// is accepted. Any date in an earlier year is accepted.
								if (yearToday >= year) {
									if (monthToday == month && yearToday == year) {
										if (dayToday >= day) {
											careTime = wheelMain.getTime();
											customer_time_btn.setText(careTime);
										} else {
											Toast.makeText(
													AddCustomerActivity.this,
													"保养时间不能为过去时间, 请重新设置",
													Toast.LENGTH_LONG).show();
										}
									} else if (monthToday > month || yearToday > year) {
										careTime = wheelMain.getTime();
										customer_time_btn.setText(careTime);
									} else {
										Toast.makeText(AddCustomerActivity.this,
												"保养时间不能为过去时间, 请重新设置",
												Toast.LENGTH_LONG).show();
									}
								} else {
									Toast.makeText(AddCustomerActivity.this,
											"保养时间不能为过去时间, 请重新设置",
											Toast.LENGTH_LONG).show();
								}
							}
						}).setNegativeButton("取消", null).show();
	}

	/**
	 * 添加触屏事件 点击隐藏输入法
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only touches that no child view consumed reach here; on each press the keyboard is
		// hidden for whichever view holds focus, with HIDE_NOT_ALWAYS, and the event still goes to
		// the base handler.
		InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				mInputMethodManager.hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}
}
