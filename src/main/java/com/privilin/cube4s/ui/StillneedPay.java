/*
 * Activity that collects the outstanding part of an existing bill, whose billId and payFee arrive
 * as intent extras. Either payment button posts payFee and billId to that payment endpoint and
 * shows the returned totals in a confirmation dialog. Confirming posts billId and the returned tid
 * to the order endpoint, starts GatheringActivity and finishes with result code 102. Cancelling
 * posts billId to the trade-close endpoint and, on success, also finishes with 102. The btn_type
 * field decides which fee key the order response is read from.
 */
package com.privilin.cube4s.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.privilin.cube4s.R;
import com.privilin.cube4s.base.BaseActivity;
import com.privilin.cube4s.data.Urls;
import com.privilin.cube4s.view.CustomDialog;
import com.privilin.cube4s.view.CustomToast;
import com.privilin.cube4s.view.Title;
import com.privilin.cube4s.volley.IRequest;
import com.privilin.cube4s.volley.RequestListener;
import com.privilin.cube4s.volley.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class StillneedPay extends BaseActivity {
	/**
	 * Both are replaced in initData by the starting intent's extras; getStringExtra gives null for
	 * a missing extra, and concatenation then shows "null" in the amount text.
	 */
	String billId = "";
	String payFee = "";
	TextView tv_stillneedpay;
	private Title title;
	/**
	 * Starts as "1"; only the alipay button sets it to "0", which makes loadingData read alipayFee
	 * instead of weiXinPayFee from the order response.
	 */
	String btn_type = "1";

	@Override
	protected void initView() {
		setContentView(R.layout.stillneedpay);
		initTitle();
		tv_stillneedpay = (TextView) findViewById(R.id.tv_stillneedpay);
	}

	@Override
	protected void initListeners() {
		findViewById(R.id.ln_weixin).setOnClickListener(this);
		findViewById(R.id.ln_alipay).setOnClickListener(this);
		findViewById(R.id.bt_cancel).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		billId = intent.getStringExtra("billId");
		payFee = intent.getStringExtra("payFee");

		// The span runs from index 1 to length - 1, so it enlarges the tab and the amount but not
		// "¥" or "元": for payFee "50.00" the text "¥\t50.00元" has length 8, and the span covers
		// indexes 1 to 6.
		String str = "¥\t" + payFee +"元";
		str.indexOf(payFee);
		int bend = str.length();
		SpannableStringBuilder style = new SpannableStringBuilder(str);
		// The size is 25 with dip set to true, so it is 25 density-independent pixels rather than
		// raw pixels.
		style.setSpan(new AbsoluteSizeSpan(25,true), 1,bend-1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_stillneedpay.setText(style);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ln_weixin: // 微信支付
			// Both payment buttons send the payFee received in the intent, not an amount entered
			// here.
			getWeChat(payFee);
			break;
		case R.id.ln_alipay: // 支付宝支付
				btn_type="0";
			getAlipay(payFee);
			break;
		case R.id.bt_cancel: // 取消结算
			confirmCancelDialog("确认取消本次结算吗？取消后不保留账单信息");
			break;
		default:
			break;
		}
	}

	@Override
	protected void myHanleMessage(Message msg) {

	}
	
	/**** 初始化标题栏 *****/
	private void initTitle() {
		title = (Title) findViewById(R.id.home_title);
		title.setTitleText("支付");
		title.setBtnBackground(R.drawable.back);
		title.setBackInterface(true);
		title.setOnClickBack(new Title.OnClickBack() {
			@Override
			public void onClick() {
				// 处理返回事件
				finish();
			}
		});
	}
	
	/***微信支付*****/
	private void getWeChat(String payFee) {
		RequestParams params = new RequestParams();
		params.put("payFee",payFee);
		params.put("billId",billId);
		// Posts the outstanding fee together with the existing billId instead of "0", so the
		// server works on the bill started earlier.
		IRequest.post(this, Urls.getUrls("/weixin/weixinPayment"), params, "正在加载中...", new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				try {
					JSONObject object = new JSONObject(json);
					// As in the other handlers, success requires code to be a JSON integer 1.
					if(object.get("code").equals(1)){
						String data = object.getString("data");
						JSONObject objectdata = new JSONObject(data);
						objectdata.getString("payType");
						String tid = objectdata.getString("tid");
						String totalFee = objectdata.getString("totalFee");
						String payFee = objectdata.getString("payFee");
						String couponPayFee = objectdata.getString("couponPayFee");
						// The dialog shows totals from this response, but billId is the field from
						// the intent, not a value from the response.
						String summary = "本次工时费总额:"+totalFee+"元,代金券支付:"+couponPayFee+"元,还需支付:"+payFee+"元,请仔细核对";
						show2BtnDialog(summary, billId, tid);
						
					}else{
						String message = (String) object.get("message");
						CustomToast.makeText(StillneedPay.this, message, Toast.LENGTH_SHORT).show();
						
					}
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void requestError(VolleyError e) {
				CustomToast.makeText(StillneedPay.this, "当前网络不稳定, 请您稍候再试!",Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	
	/***支付宝支付*****/
	private void getAlipay(String payFee) {
		RequestParams params = new RequestParams();
		params.put("payFee",payFee);
		params.put("billId",billId);
		
		// Same flow as getWeChat, but it posts to the alipay payment path; it differs only because
		// btn_type was set to "0" before this call.
		IRequest.post(this, Urls.getUrls("/alipay/alipayPayment"), params, "正在加载中...", new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				try {
					JSONObject object = new JSONObject(json);
					if(object.get("code").equals(1)){
						String data = object.getString("data");
						JSONObject objectdata = new JSONObject(data);
						objectdata.getString("payType");
						String tid = objectdata.getString("tid");
						String totalFee = objectdata.getString("totalFee");
						String payFee = objectdata.getString("payFee");
						String couponPayFee = objectdata.getString("couponPayFee");
						String summary = "本次工时费总额:"+totalFee+"元,代金券支付:"+couponPayFee+"元,还需支付:"+payFee+"元,请仔细核对";
						show2BtnDialog(summary, billId, tid);
					}else{
						String message = (String) object.get("message");
						CustomToast.makeText(StillneedPay.this, message, Toast.LENGTH_SHORT).show();
						
					}
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void requestError(VolleyError e) {
				CustomToast.makeText(StillneedPay.this, "当前网络不稳定, 请您稍候再试!",Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	
	/***取消账单*****/
	public void OffThebill() {
		RequestParams params = new RequestParams();
		params.put("billId", billId);
		// Closes the bill on the server; only after a success response does the screen return
		// result code 102 and finish, and on failure it stays open with the server's message.
		IRequest.post(this, Urls.getUrls("/bill/tradeClose"), params, "加载中...", new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				try {
					JSONObject object = new JSONObject(json);
					if(object.get("code").equals(1)){
					
							Intent intent = new Intent();
							// The caller receives the same code 102 here as after a submitted
							// order, with an empty intent in both cases.
							setResult(102,intent);
							finish();
					
					}else{
						String message = (String) object.get("message");
						CustomToast.makeText(StillneedPay.this, message, Toast.LENGTH_SHORT).show();
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void requestError(VolleyError e) {
				Toast.makeText(StillneedPay.this, R.string.no_internet,
						Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/***弹出2个按钮的提示框*****/
	public void show2BtnDialog(String summary,final String billId,final String tid) {
		// The negative button only dismisses the dialog; the positive one submits the order with
		// the given billId and tid through loadingData.
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder
				.setMessage(summary)
				.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								loadingData(billId,tid);
							}
						}).create().show();
	}
	
	/***取消结算弹出窗*****/
	private void confirmCancelDialog(String messge) {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder.setMessage(messge)
						.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.setPositiveButton("确定",new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The bill is closed only after this second confirmation, never
								// straight from the cancel button.
								OffThebill();
							}
						}).create().show();
	}
	
	
	/***提交订单并进入收款页*****/
	private void loadingData(String billId,String tid) {
		RequestParams params = new RequestParams();
		params.put("billId",billId);
		params.put("tid",tid);
		// The order is submitted to the same weixin subOrder path for both payment types; btn_type
		// only changes which fee key is read from the reply.
		IRequest.post(this, Urls.getUrls("/weixin/subOrder"), params, "正在加载中...", new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				try {
					JSONObject object = new JSONObject(json);
					if(object.get("code").equals(1)){
						
						String data = object.getString("data");
						JSONObject objectdata = new JSONObject(data);
						String totalFee = objectdata.getString("totalFee");
						String couponPayFee = objectdata.getString("couponPayFee");
						String codeUrl = objectdata.getString("codeUrl");
						String name = objectdata.getString("name");
						String payType = objectdata.getString("payType");
						
						String billId = objectdata.getString("billId");
						String payFee ;
						// Assumes the response carries the fee key that matches the chosen payment
						// type; a missing key throws and lands in the catch, so GatheringActivity
						// is not opened.
						if(btn_type.equals("0")){
							payFee = objectdata.getString("alipayFee");
						}else{
							payFee = objectdata.getString("weiXinPayFee");
						}
						Intent intent = new Intent(StillneedPay.this,GatheringActivity.class);
						intent.putExtra("totalFee",totalFee);
						intent.putExtra("couponPayFee",couponPayFee);
						intent.putExtra("codeUrl",codeUrl);
						intent.putExtra("name",name);
						intent.putExtra("payType",payType);
						intent.putExtra("billId",billId);
						intent.putExtra("payFee",payFee);
						intent.putExtra("type","0");
						// GatheringActivity is started without asking for a result. This screen
						// then sets 102 and finishes, so its caller gets the result while the
						// collection screen stays on top.
						startActivity(intent);
						
						Intent intents = new Intent();
						setResult(102,intents);
						finish();
					
					}else{
						String message = (String) object.get("message");
						Toast.makeText(StillneedPay.this,
								message, Toast.LENGTH_LONG).show();
					}
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void requestError(VolleyError e) {
				Toast.makeText(StillneedPay.this, "网络异常",
						Toast.LENGTH_LONG).show();
			}
		});
	}
	
}
