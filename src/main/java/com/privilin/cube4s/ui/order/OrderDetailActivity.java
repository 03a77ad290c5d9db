/*
 * Shows one reservation fetched from the server and lets staff confirm it, cancel it, or call the
 * customer. The "reserveId" and "type" intent extras are read in initData and drive both the
 * detail request and the title text. Confirming posts state "2" with the time picked in
 * showDatePicker and the remark; cancelling posts state "4" or "7" depending on the reason chosen.
 * Every state change goes through updateState, whose success dialog returns result code 100 and
 * closes the screen. Fields such as phone, serviceTime and cancelReason carry values between the
 * asynchronous callbacks and the click handlers.
 */
package com.privilin.cube4s.ui.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.privilin.cube4s.R;
import com.privilin.cube4s.base.BaseActivity;
import com.privilin.cube4s.bean.UnconDetailFragBean;
import com.privilin.cube4s.bean.updateUnconFragBean;
import com.privilin.cube4s.data.Urls;
import com.privilin.cube4s.utils.ViewUtil;
import com.privilin.cube4s.view.Title;
import com.privilin.cube4s.view.timePicker.JudgeDate;
import com.privilin.cube4s.view.timePicker.ScreenInfo;
import com.privilin.cube4s.view.timePicker.WheelMain;
import com.privilin.cube4s.volley.IRequest;
import com.privilin.cube4s.volley.RequestListener;
import com.privilin.cube4s.volley.RequestParams;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * SimpleDateFormat is created locally in showDatePicker and never shared between threads, so the
 * lint warning is suppressed class-wide.
 */
@SuppressLint("SimpleDateFormat")
public class OrderDetailActivity extends BaseActivity {
	private Button btn_cancel;
	private Button btn_finish;
	private TextView carSeries;
	private TextView plateNum;
	private TextView mile;
	private TextView tel;
	private TextView owner;
	private TextView reservationTime;
	private EditText remark;
	private Button submitTime;
	/**
	 * Taken from the "reserveId" extra and sent as reservationId both by the detail request and by
	 * every state update.
	 */
	private String str_reserveId;
	/**
	 * Filled from the detail response; it is both shown in the tel view and used to build the tel:
	 * URI.
	 */
	private String phone;
	/**
	 * The "type" extra: "1" labels the screen for maintenance (保养), "2" for repair (维修). It is
	 * also sent as the type parameter of the detail request.
	 */
	private String str_type;
	private TextView submitTime_label;
	private TextView oncon_or_uncon;
	// 弹出框的单选
	private int cancelReason = 1;
	/**
	 * Null until a time is accepted in the picker, and only ever set after rounding, so it ends in
	 * "00" or "30". Confirming is refused while it is null or empty.
	 */
	private String serviceTime;
	/**
	 * A snapshot of the current time, taken each time the picker opens and compared against the
	 * picked value. The month is zero-based as Calendar returns it, so the comparisons add 1.
	 */
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minutes;
	/**
	 * Recreated on every opening of the picker; the positive button reads the selected time from
	 * the latest instance.
	 */
	private WheelMain wheelMain;
	private Title title;
	LinearLayout ll_oncon_text_content;
	ImageView view_line;

	/**
	 * Empty because each button gets its own listener in initListeners.
	 */
	@Override
	public void onClick(View v) {
	}

	@Override
	protected void initView() {
		setContentView(R.layout.order_detail);
		carSeries = (TextView) findViewById(R.id.carSeries);
		plateNum = (TextView) findViewById(R.id.plateNum);
		mile = (TextView) findViewById(R.id.mile);
		tel = (TextView) findViewById(R.id.tel);
		owner = (TextView) findViewById(R.id.owner);
		reservationTime = (TextView) findViewById(R.id.reservationTime);
		remark = (EditText) findViewById(R.id.remark);
		submitTime = (Button) findViewById(R.id.submitTime);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_finish = (Button) findViewById(R.id.btn_finish);
		ll_oncon_text_content = (LinearLayout) findViewById(R.id.ll_oncon_text_content);
		view_line = (ImageView) findViewById(R.id.view_line);
		title = (Title) findViewById(R.id.oder_detail_title);
		submitTime_label = (TextView) findViewById(R.id.submitTime_label);
		oncon_or_uncon = (TextView) findViewById(R.id.oncon_or_uncon);
		// Making the label focusable in touch mode and requesting focus puts the initial focus on
		// it rather than on the remark field.
		submitTime_label.setFocusable(true);
		submitTime_label.setFocusableInTouchMode(true);
		submitTime_label.requestFocus();
		submitTime_label.requestFocusFromTouch();
	}

	@Override
	protected void initListeners() {
		// Opens the reason dialog, which sends state "4" or "7".
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showCancelReasonDialog();
			}
		});

		// Sends state "2"; updateState refuses it until a time has been accepted in the picker.
		btn_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateState("2", str_reserveId);
			}
		});

		submitTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDatePicker();
			}
		});

		tel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No number until the detail has loaded.
				if (TextUtils.isEmpty(phone)) {
					return;
				}
				// Only the second button, "确定" (confirm), places the call. ACTION_CALL dials
				// directly, unlike ACTION_DIAL, and needs the CALL_PHONE permission.
				ViewUtil.show2BtnDialog(
						OrderDetailActivity.this,
						"确认呼叫客户吗?                   " + phone,
						"取消", "确定", -1, new ViewUtil.MyDialog2BtnOnClickListener() {
							@Override
							public Void btn1Onclick() {
								return null;
							}

							@Override
							public Void btn2Onclick() {
								Intent myIntentDial = new Intent(
										Intent.ACTION_CALL, Uri
												.parse("tel:" + phone));
								startActivity(myIntentDial);

								return null;
							}
						});

			}
		});
	}

	@Override
	protected void initData() {
		// Both extras are read before the request is sent, because getDetailData sends str_type
		// and initTitle branches on it.
		str_reserveId = getIntent().getStringExtra("reserveId");
		str_type = getIntent().getStringExtra("type");
		// The request is asynchronous, so the views and phone stay empty until the response
		// arrives.
		getDetailData(str_reserveId);
		
		initTitle();
	}

	@Override
	protected void myHanleMessage(Message msg) {
	}
	
	private void initTitle() {
		title.setBtnBackground(R.drawable.back);
		title.setBackInterface(true);
		title.setOnClickBack(new Title.OnClickBack() {
			@Override
			public void onClick() {
				finish();
			}
		});
		 
		// For any type other than "1" or "2", the labels keep their layout text and state stays
		// null, which string concatenation renders as the text null in the title.
		String state = null;
		 
		if (str_type.equals("1")) {
			oncon_or_uncon.setText("保养情况");
			state = "保养";
			submitTime_label.setText("确定保养时间：");
		} else if (str_type.equals("2")) {
			oncon_or_uncon.setText("维修情况");
			state = "维修";
			submitTime_label.setText("确定维修时间：");
		}
		 
		title.setTitleText("确认车辆" + state + "预约");
	}

	// 取消预约的原因选择框
	public void showCancelReasonDialog() {
		// The dialog is shown before its window content is replaced, because an AlertDialog
		// installs its own layout when shown and would overwrite content set earlier. The custom
		// layout's own buttons take the place of the builder's.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		// 设置窗口的内容页面,dialog_ex.xml文件中定义view内容
		window.setContentView(R.layout.dialog_ex);
		// 为按钮绑定点击事件监听器
		final RadioGroup cancel_group = (RadioGroup) window
				.findViewById(R.id.cancel_group);
		final RadioButton busy = (RadioButton) window.findViewById(R.id.busy);
		final RadioButton diy = (RadioButton) window.findViewById(R.id.diy);
		// This is checked before the listener is attached, so it does not fire onCheckedChanged;
		// cancelReason is set to match, else a reason chosen in an earlier opening would be sent.
		busy.setChecked(true);
		cancelReason = 1;

		// RadioGroup选中checkedId
		cancel_group
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// busy maps to 1 and diy to 2; any other id leaves cancelReason unchanged.
						if (checkedId == busy.getId())
							cancelReason = 1;
						else if (checkedId == diy.getId())
							cancelReason = 2;
					}
				});

		Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});

		Button btn_enter = (Button) window.findViewById(R.id.btn_enter);
		btn_enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reason 1 sends state "4" and reason 2 sends state "7". The dialog closes right
				// away, before the server answers.
				if (cancelReason == 1)
					updateState("4", str_reserveId);
				else if (cancelReason == 2)
					updateState("7", str_reserveId);
				dlg.cancel();
			}
		});

	}

	// 弹出框
	public void successDialog(final Activity activity) {
		// Shown only after a state update returns code "1". The activity parameter is not read;
		// the dialog is built on this activity.
		View dialogView = getLayoutInflater().inflate(R.layout.show_dialog,
				null);
		final Dialog dialog = ViewUtil.getDialog(OrderDetailActivity.this,
				dialogView);
		Button confirmBtn = (Button) dialogView
				.findViewById(R.id.show_dialog_confirm_btn);
		TextView textView = (TextView) dialogView
				.findViewById(R.id.show_dialog_msg_tv);
		textView.setText("操作成功");
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent dataIntent = new Intent();
				// A caller that started this screen for a result receives 100 with an empty
				// intent.
				setResult(100, dataIntent);
				finish();
			}
		});
		dialog.show();
	}

	/**
	 * 弹出日期时间选择器
	 */
	private void showDatePicker() {
		// An accepted time becomes serviceTime, which is the only value updateState sends as the
		// confirmed date.
		View timepickerview = LayoutInflater.from(OrderDetailActivity.this)
				.inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(OrderDetailActivity.this);
		wheelMain = new WheelMain(timepickerview, true);
		// Passes the screen height from ScreenInfo to the wheel widget.
		wheelMain.screenheight = screenInfo.getHeight();

		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Calendar calendar = Calendar.getInstance();

		// The fields are not zero-padded, so a minute of 7 gives ":7"; the parse below still
		// accepts it.
		String currentDay = calendar.get(Calendar.YEAR) + "-"
				+ (calendar.get(Calendar.MONTH) + 1) + "-"
				+ calendar.get(Calendar.DATE) + " "
				+ calendar.get(Calendar.HOUR_OF_DAY) + ":"
				+ calendar.get(Calendar.MINUTE);

		// 判断字符串是否是指定的日期类型
		if (JudgeDate.isDate(currentDay, "yyyy-MM-dd HH:mm")) {
			try {
				calendar.setTime(dateFormat.parse(currentDay));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH);
		day = calendar.get(Calendar.DATE);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minutes = calendar.get(Calendar.MINUTE);

		// The wheels start at the current date and time.
		wheelMain.initDateTimePicker(year, month, day, hour, minutes);

		new AlertDialog.Builder(this).setTitle("选择时间").setView(timepickerview)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A local copy: only an accepted time is stored in the field.
						String serviceTime = wheelMain.getTime();

						// The parsing here assumes getTime returns year, month and day at
						// character offsets 0-3, 5-6 and 8-9, with a space before the hour and a
						// colon after it.
						int serviceHour = Integer.valueOf(serviceTime
								.split(" ")[1].split(":")[0]);
						// The checks cascade from coarse to fine: a later year, month or day needs
						// only a working hour. The same day additionally needs an hour after the
						// current one, and anything earlier gives the past-time message. The
						// rounding and acceptance steps are repeated in four branches, so a change
						// to working hours or rounding must be made in each of them.
						if (year < Integer.valueOf((String) serviceTime
								.subSequence(0, 4))) {

							// Working hours are 8 through 19 inclusive. An hour equal to the
							// current hour is rejected only on the same day.
							if (20 > serviceHour && serviceHour > 7) {
								// 末位为0时规整为整点(00),否则规整为半点(30)
								if ((serviceTime.substring(serviceTime.length() - 1,
										serviceTime.length())).equals("0")) {
									// The last character is dropped and two digits are appended.
									// With a one-character minute slot, "09:0" becomes "09:00" and
									// "09:1" becomes "09:30".
									serviceTime = serviceTime.substring(0,
											serviceTime.length() - 1);
									serviceTime = serviceTime + "00";
								} else {
									serviceTime = serviceTime.substring(0,
											serviceTime.length() - 1);
									serviceTime = serviceTime + "30";
								}
								submitTime.setText(serviceTime);
								// Writes the rounded value to the field, which updateState reads;
								// the button shows the same text.
								OrderDetailActivity.this.serviceTime = serviceTime;
							} else {
								Toast.makeText(OrderDetailActivity.this,
										"请选择工作时间! ", Toast.LENGTH_LONG).show();
							}
						} else {
							// Same year: the month and then the day decide.
							if (year == Integer.valueOf((String) serviceTime
									.subSequence(0, 4))) {
								if (month + 1 < Integer.valueOf((String) serviceTime
										.subSequence(5, 7))) {

									if (20 > serviceHour
											&& serviceHour > 7) {
										if ((serviceTime.substring(serviceTime
												.length() - 1, serviceTime
												.length())).equals("0")) {
											serviceTime = serviceTime
													.substring(0, serviceTime
															.length() - 1);
											serviceTime = serviceTime + "00";
										} else {
											serviceTime = serviceTime
													.substring(0, serviceTime
															.length() - 1);
											serviceTime = serviceTime + "30";
										}
										submitTime.setText(serviceTime);
										OrderDetailActivity.this.serviceTime = serviceTime;
									} else {
										Toast.makeText(OrderDetailActivity.this,
												"请选择工作时间! ", Toast.LENGTH_LONG)
												.show();
									}
								} else {
									if (month + 1 == Integer
											.valueOf((String) serviceTime
													.subSequence(5, 7))) {
										// Same month and a later day are accepted on the
										// working-hour check alone.
										if (day < Integer
												.valueOf((String) serviceTime
														.subSequence(8, 10))) {

											if (20 > serviceHour
													&& serviceHour > 7) {
												if ((serviceTime
														.substring(
																serviceTime
																		.length() - 1,
																serviceTime
																		.length()))
														.equals("0")) {
													serviceTime = serviceTime
															.substring(
																	0,
																	serviceTime
																			.length() - 1);
													serviceTime = serviceTime
															+ "00";
												} else {
													serviceTime = serviceTime
															.substring(
																	0,
																	serviceTime
																			.length() - 1);
													serviceTime = serviceTime
															+ "30";
												}
												submitTime.setText(serviceTime);
												OrderDetailActivity.this.serviceTime = serviceTime;
											} else {
												Toast.makeText(
														OrderDetailActivity.this,
														"请选择工作时间! ",
														Toast.LENGTH_LONG).show();
											}
										} else {
											// Same day: the hour decides.
											if (day == Integer
													.valueOf((String) serviceTime
															.subSequence(8, 10))) {
												// With a current hour of 14, picking 13 gives the
												// past-time message, 14 gives the working-hours
												// message, and 15 is accepted. A same-day hour of 20
												// or later also gets the working-hours message.
												if (serviceHour >= hour) {
													if (serviceHour != hour
															&& 20 > serviceHour
															&& serviceHour > 7) {
														if ((serviceTime
																.substring(
																		serviceTime
																				.length() - 1,
																		serviceTime
																				.length()))
																.equals("0")) {
															serviceTime = serviceTime
																	.substring(
																			0,
																			serviceTime
																					.length() - 1);
															serviceTime = serviceTime
																	+ "00";
														} else {
															serviceTime = serviceTime
																	.substring(
																			0,
																			serviceTime
																					.length() - 1);
															serviceTime = serviceTime
																	+ "30";
														}
														submitTime
																.setText(serviceTime);
														OrderDetailActivity.this.serviceTime = serviceTime;
													} else {
														Toast.makeText(
																OrderDetailActivity.this,
																"请选择工作时间! ",
																Toast.LENGTH_LONG)
																.show();
													}
												} else {
													Toast.makeText(
															OrderDetailActivity.this,
															"所选时间不能为过去时间! ",
															Toast.LENGTH_LONG)
															.show();
												}
											} else {
												// An earlier day of the current month.
												Toast.makeText(
														OrderDetailActivity.this,
														"所选时间不能为过去时间! ",
														Toast.LENGTH_LONG).show();
											}
										}
									} else {
										// An earlier month of the current year.
										Toast.makeText(OrderDetailActivity.this,
												"所选时间不能为过去时间! ", Toast.LENGTH_LONG)
												.show();
									}
								}
							} else {
								// An earlier year.
								Toast.makeText(OrderDetailActivity.this,
										"所选时间不能为过去时间! ", Toast.LENGTH_LONG)
										.show();
							}
						}

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					// Cancelling leaves serviceTime at its last accepted value, or null.
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * Every request carries reservationId and state. Only state "2" adds reserveConfirmDate and
	 * remark, and it is blocked until serviceTime is set; states "4" and "7" are sent without
	 * those fields.
	 */
	public void updateState(String state, String reserveId) {
		RequestParams params = new RequestParams();
		params.put("reservationId", reserveId);
		params.put("state", state);

		if ("2".equals(state)) {
			if ("".equals(serviceTime) || (null == serviceTime)) {
				Toast.makeText(OrderDetailActivity.this, "请选择确认保养时间", Toast.LENGTH_LONG).show();
				return;
			}
			params.put("reserveConfirmDate", serviceTime);
			params.put("remark", remark.getText().toString());
		}

		IRequest.post(this,
				Urls.getUrls("/reservation/modReservationState"), params,
				"正在加载中...", new RequestListener() {

					@Override
					public void requestSuccess(String json) {
						// A body that is not valid JSON leaves result null, and the callback
						// returns without any message to the user.
						Gson gson = new Gson();
						updateUnconFragBean result = null;
						Type cvbType = new TypeToken<updateUnconFragBean>() {
						}.getType();
						try {
							result = gson.fromJson(json, cvbType);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						if (result == null) {
							return;
						}
						// Code "1" means success and opens successDialog; any other code shows the
						// server's message, and the screen stays open so the action can be
						// retried.
						if (("1").equals(result.getCode())) {
							if (result != null) {
								successDialog(OrderDetailActivity.this);
							}
						} else {
							String message = result.getMessage();
							Toast.makeText(OrderDetailActivity.this, message, Toast.LENGTH_LONG)
									.show();
						}
					}

					@Override
					public void requestError(VolleyError e) {
						// Nothing on the screen changes, so the same button can be pressed again.
						Toast.makeText(OrderDetailActivity.this,
								"当前网络不稳定, 请您稍候再试!", Toast.LENGTH_LONG).show();
					}
				});
	}
	
	/**
	 * Fills the detail views on code "1". Malformed JSON is ignored silently, and other codes show
	 * the server's message.
	 */
	public void getDetailData(String reserveId) {
		RequestParams params = new RequestParams();
		params.put("reservationId", reserveId);
		params.put("type", str_type);

		IRequest.post(this,
				Urls.getUrls("/reservation/getReservation"), params,
				"正在加载中...", new RequestListener() {

					@Override
					public void requestSuccess(String json) {
						Gson gson = new Gson();
						UnconDetailFragBean result = null;
						Type cvbType = new TypeToken<UnconDetailFragBean>() {
						}.getType();
						try {
							result = gson.fromJson(json, cvbType);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						if (result == null) {
							return;
						}
						if (("1").equals(result.getCode())) {
							if (result != null) {
								carSeries.setText(result.getData()
										.getCarSeries());
								plateNum.setText(result.getData()
										.getPlateNum());
								mile.setText(result.getData()
										.getMileage());
								// Stored as well as shown, because the tel click handler builds
								// the call URI from this field.
								phone = result.getData().getTel();
								tel.setText(phone);
								owner.setText(result.getData().getOwner());
								reservationTime.setText(result.getData()
										.getReservationTime());
								// Only the button text shows the server's reservation date;
								// serviceTime stays null. Confirming therefore still requires
								// picking a time, even though the button already shows one.
								submitTime.setText(result.getData().getReservationDate());
							}
						} else {
							String message = result.getMessage();
							Toast.makeText(OrderDetailActivity.this, message, Toast.LENGTH_LONG)
									.show();
						}
					}

					@Override
					public void requestError(VolleyError e) {
						// The views keep their layout text and phone stays unset, so the call
						// action stays inactive.
						Toast.makeText(OrderDetailActivity.this,
								"当前网络不稳定, 请您稍候再试!", Toast.LENGTH_LONG).show();
					}
				});
	}

}
