/*
 * Shows the details of one coupon and lets the user redeem it. initData reads the coupon code from
 * the intent extra "code", and loadingData posts it to the getByCode endpoint. A code-1 reply is
 * parsed by Gson into bean, whose fields fill the text views and whose status decides whether the
 * redeem button stays visible. A redeem tap posts the bean's code to usePreferentialPull and, on
 * success, reloads the coupon so the screen shows its new state. Network failures and non-1 codes
 * end in a toast, while JSON errors are only logged.
 */
package com.privilin.cube4s.ui;

import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privilin.cube4s.R;
import com.privilin.cube4s.base.BaseActivity;
import com.privilin.cube4s.bean.CouponBean;
import com.privilin.cube4s.data.Urls;
import com.privilin.cube4s.utils.ViewUtil;
import com.privilin.cube4s.view.CustomToast;
import com.privilin.cube4s.view.Title;
import com.privilin.cube4s.volley.IRequest;
import com.privilin.cube4s.volley.RequestListener;
import com.privilin.cube4s.volley.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponsInfo extends BaseActivity {
	
	private Title title;
	private TextView coupon_name_tv,coupon_code_tv,valid_time_tv,user_time_tv,coupon_type_tv,coupon_state_tv;
	private Button exchange_btn;
	/**
	 * Null until a getByCode reply with code 1 parses to a non-null object; each reload replaces
	 * it.
	 */
	private CouponBean bean;
	
	/**
	 * Set once in initData; every loadingData call, including the reload after redeeming, sends
	 * this value.
	 */
	private String couponCode;
	
	
	@Override
	public void onClick(View v) {
		// exchange_btn is the only view given this listener.
		if (v == exchange_btn) {
			requestExchange();
		}
		
		
	}

	
	
	/**
	 * Redeems by the code of the loaded bean, not the intent extra; bean is set only after
	 * loadingData gets code 1 and non-null data; a tap before that shows the no-information
	 * dialog and sends nothing.
	 */
	private void requestExchange() {
		if (bean == null) {
			ViewUtil.showDialog(CouponsInfo.this, "暂时没有信息");
			return;
		}
		RequestParams params = new RequestParams();
		
		params.put("preferentialCode",bean.getCode());
		
		IRequest.post(this, Urls.getUrls("/preferential/usePreferentialPull"), params,
		        "正在加载中...",new RequestListener() {
					
					@Override
					public void requestSuccess(String response) {
						 try {
				                JSONObject object = new JSONObject(response);
				                // JSONObject.get returns the parsed value, so this matches only an
				                // integer 1; a string "1" or 1.0 falls to the else branch.
				                if (object.get("code").equals(1)) {
				                     // The reload refreshes the status row; a reply with status
				                     // "used" then hides the redeem button.
				                     loadingData();
				                } else {
				                     // The cast expects a string message; a missing key throws
				                     // JSONException, which is only logged.
				                     String error = (String) object.get("message");
				                     CustomToast.makeText(CouponsInfo.this, error,
				                               Toast.LENGTH_SHORT).show();
				                }
				          } catch (JSONException e) {
				                e.printStackTrace();
				          }
					}
					
					@Override
					public void requestError(VolleyError error) {
						  Toast.makeText(CouponsInfo.this, "当前网络不稳定, 请您稍候再试!",
					               Toast.LENGTH_LONG).show();
					}
				});
		
	}



	@Override
	protected void myHanleMessage(Message msg) {

	}

	@Override
	protected void initView() {
		// Must run before initListeners, which sets a listener on the exchange_btn found here.
		setContentView(R.layout.coupons_info);
		findViewById();
	}
	
	/**
	 * Takes no arguments, so it overloads rather than overrides the Activity method; the calls
	 * inside go to the framework's findViewById(int).
	 */
	private void findViewById() {
		initTitle();
		coupon_name_tv = (TextView) findViewById(R.id.coupon_name_tv);
		coupon_code_tv = (TextView) findViewById(R.id.coupon_code_tv);
		valid_time_tv = (TextView) findViewById(R.id.valid_time_tv);
		user_time_tv = (TextView) findViewById(R.id.user_time_tv);
		coupon_type_tv = (TextView) findViewById(R.id.coupon_type_tv);
		coupon_state_tv = (TextView) findViewById(R.id.coupon_state_tv);
		exchange_btn = (Button) findViewById(R.id.exchange_btn);
	}

	@Override
	protected void initListeners() {
		exchange_btn.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Null when the extra is absent; the request is still sent with it.
		couponCode = getIntent().getStringExtra("code");
		
		loadingData();
	}

	
	private void loadingData() {
		RequestParams params = new RequestParams();
		
		params.put("code", couponCode);
		
		IRequest.post(this, Urls.getUrls("/preferential/getByCode"), params,
		        "正在加载中...",new RequestListener() {
					
					@Override
					public void requestSuccess(String response) {
						 try {
				                JSONObject object = new JSONObject(response);
				                if (object.get("code").equals(1)) {
				                	// The data object is taken as a string and handed to Gson, so
				                	// its JSON field names must match CouponBean's.
				                	String data = object.getString("data");
				                	Gson gson = new Gson();
									bean = gson.fromJson(data,
				                        new TypeToken<CouponBean>() {
				                        }.getType());
				                	if (bean != null) {
				                		coupon_name_tv.setText(bean.getName());
				                		coupon_code_tv.setText(bean.getCode());
				                		// Shows the range as "start至end", where 至 means "to".
				                		valid_time_tv.setText(bean.getStartTime()+"至"+bean.getEndTime());
				                		user_time_tv.setText(bean.getUsedTime());
				                		// Maps server type keys to display names; an unmatched key
				                		// leaves the text view as it was.
				                		if (bean.getType().equals("halfPart")) {
				                			coupon_type_tv.setText("折扣券");
										}else if (bean.getType().equals("moneyPart")) {
											coupon_type_tv.setText("代金券");
										}else if (bean.getType().equals("changePart")) {
											coupon_type_tv.setText("兑换券");
										}else if (bean.getType().equals("delPart")) {
	                			coupon_type_tv.setText("满减券");
										}else if (bean.getType().equals("freePart")) {
	                			coupon_type_tv.setText("免费体验券");
										}
										
				                		// Only "init" keeps the button. "used" and every other
				                		// status, the latter shown as expired, hide it, and
				                		// nothing in this class shows it again.
				                		if (bean.getStatus().equals("init")) {
				                			coupon_state_tv.setText("未使用");
				                		}else if (bean.getStatus().equals("used")) {
				                			coupon_state_tv.setText("已使用");
				                			exchange_btn.setVisibility(View.GONE);
				                		}else{
				                			coupon_state_tv.setText("已过期");
				                			exchange_btn.setVisibility(View.GONE);
				                		}
									}else {
										// Reached when code is 1 but the data maps to null.
										ViewUtil.showDialog(CouponsInfo.this, "暂时没有信息");
									}
									
				                	
				                	
				                } else {
				                     String error = (String) object.get("message");
				                     CustomToast.makeText(CouponsInfo.this, error,
				                               Toast.LENGTH_SHORT).show();
				                }
				          } catch (JSONException e) {
				                e.printStackTrace();
				          }
					}
					
					@Override
					public void requestError(VolleyError error) {
						  Toast.makeText(CouponsInfo.this, "当前网络不稳定, 请您稍候再试!",
					               Toast.LENGTH_LONG).show();
					}
				});
		
	}
	
	/**
	 * The title's back button just finishes the activity.
	 */
	private void initTitle() {
		title = (Title) findViewById(R.id.coupon_title);
		title.setTitleText("优惠券信息");
		title.setBtnBackground(R.drawable.back);
		title.setBackInterface(true);
		title.setOnClickBack(new Title.OnClickBack() {

			@Override
			public void onClick() {
				CouponsInfo.this.finish();
			}
		});
	}

}
