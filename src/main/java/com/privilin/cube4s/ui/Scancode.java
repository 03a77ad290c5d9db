/*
 * Activity where an amount is typed and then either used to create a bill for voucher redemption
 * or sent straight to one of two payment endpoints. A TextWatcher rewrites the field while the
 * user types, so it stays a plain decimal with at most two fraction digits. Each button press is
 * gated by verificationamount and the istransactionamount regex. A successful response opens
 * Verification or GatheringActivity for a result, and onActivityResult clears the field when that
 * screen returns.
 */
package com.privilin.cube4s.ui;

import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.privilin.cube4s.R;
import com.privilin.cube4s.base.BaseActivity;
import com.privilin.cube4s.data.Urls;
import com.privilin.cube4s.view.CustomToast;
import com.privilin.cube4s.view.Title;
import com.privilin.cube4s.volley.IRequest;
import com.privilin.cube4s.volley.RequestListener;
import com.privilin.cube4s.volley.RequestParams;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class Scancode extends BaseActivity {

	EditText ed_amountmoney;
	TextView  tv_deletecode;
	private LinearLayout screen;
	/**
	 * Written only from successful responses of the bill-creation and payment requests, then
	 * passed on as an intent extra; it starts as null until one of them succeeds.
	 */
	String billId = null;
	private Title title;

	@Override
	protected void initView() {
		setContentView(R.layout.scancode);
		 initTitle();
		 ed_amountmoney = (EditText) findViewById(R.id.ed_amountmoneys);
		 tv_deletecode = (TextView) findViewById(R.id.tv_deletecode);
		 ed_amountmoney.addTextChangedListener(new TextWatcher() {
				// Reworks each edit into an amount with at most two decimals. Each setText below
				// calls this watcher again with the new text, and setSelection puts the cursor at
				// the end of the field's text, which those calls may have cut further.
				public void onTextChanged(CharSequence s, int start, int before,
							int count) {
					// The clear button is shown only while the trimmed field is non-empty, so it
					// hides again when a setText below or the clear button empties the field.
					int codesize = ed_amountmoney.getText().toString().trim().length();
					if(codesize>0){
						tv_deletecode.setVisibility(View.VISIBLE);
					}else{
						tv_deletecode.setVisibility(View.INVISIBLE);
					}
					String transactionamount = ed_amountmoney.getText().toString().trim();
					 // Empty text and a lone "." are left alone, because Double.parseDouble on
					 // either would throw a NumberFormatException in the next branch.
					 if("".equals(transactionamount)||".".equals(transactionamount)){
					 }else{
						 // A leading point followed by more input is cut back to just ".", e.g.
						 // ".5" becomes "."; the repeated callback then stops at the check above.
						 if (s.toString().startsWith(".")&&s.toString().trim().length()>1) {
					            s = s.subSequence(0, 1);
					            ed_amountmoney.setText(s);
					            ed_amountmoney.setSelection(1);
					        }else if(Double.parseDouble(transactionamount)>9999999.99&&istransactionamount(transactionamount)){
								 ed_amountmoney.setText(s.toString().substring(0, s.toString().trim().length() - 1));
								 ed_amountmoney.setSelection(ed_amountmoney.length());
					        }
					        else{
					        	// Keeps at most two digits after the point, e.g. "12.345" gives 6
					        	// - 1 - 2 = 3 > 2, so it is cut to substring(0, 2 + 3) = "12.34".
					        	if (s.toString().contains(".") && s.length() -1 - s.toString().indexOf(".") > 2){// 这时候进来说明小数点后面的位数大于两位
					        		s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
					        		ed_amountmoney.setText(s);
					        		ed_amountmoney.setSelection(ed_amountmoney.length());
					            }
					        	if (s.toString().trim().substring(0).equals(".")) {
						            s = "0" + s;
						            ed_amountmoney.setText(s);
						            ed_amountmoney.setSelection(2);
						        }
					 
						        // A leading zero may only be followed by a point, so "05" is cut
						        // back to "0" while "0.5" stays.
						        if (s.toString().startsWith("0") && s.toString().trim().length() > 1 && !s.toString().substring(1, 2).equals(".")) {
						            s = s.subSequence(0, 1);
						            ed_amountmoney.setText(s);
						            ed_amountmoney.setSelection(1);
						        }
					        }
					 }
				}
				
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {

				}

				public void afterTextChanged(Editable s) {

 }
		 });
		 
		 // Tapping the background layout hides the soft keyboard by using the tapped view's window
		 // token.
		 screen=(LinearLayout)findViewById(R.id.screen);
			screen.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);   //强制隐藏键盘
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			});
		 
	}

	@Override
	protected void initListeners() {
		// The activity itself handles these clicks; onClick tells them apart by view id.
		findViewById(R.id.ln_vouchers).setOnClickListener(this);
		findViewById(R.id.ln_weixin).setOnClickListener(this);
		findViewById(R.id.ln_alipay).setOnClickListener(this);
		tv_deletecode.setOnClickListener(this);
		
	}

	@Override
	protected void initData() {


	}

	@Override
	public void onClick(View v) {
		// The trimmed amount is read once before the switch, and the three payment cases share it.
		String amount = ed_amountmoney.getText().toString().trim();
		switch (v.getId()) {
		case R.id.tv_deletecode:
			// Emptying the field also fires the watcher, which hides this clear button again.
			ed_amountmoney.setText("");
			break;
		case R.id.ln_vouchers: // 获取优惠券
			if (verificationamount(amount))
				loadingData(amount);
			break;
		case R.id.ln_weixin: // 微信支付
			if (verificationamount(amount))
				getWeChat(amount);
			break;
		case R.id.ln_alipay: // 支付宝支付
			if (verificationamount(amount))
				getAlipay(amount);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a toast for each rejection reason and returns true only for a non-empty amount of at
	 * most 10 characters that matches the amount pattern and is above zero; "0" and "0.00" match
	 * the pattern but are rejected as not positive.
	 */
	public boolean verificationamount(String amount) {
		boolean b = false;
		if ("".equals(amount)) {
			CustomToast.makeText(this, "请输入金额！", Toast.LENGTH_SHORT).show();

		} else if (amount.length() > 10) {
			CustomToast.makeText(this, "请输入小于10位数字的金额！", Toast.LENGTH_SHORT).show();

		} else if (istransactionamount(amount)&& !(Double.parseDouble(amount)<=0)) {
			b = true;

		} else {
			CustomToast.makeText(this, "请输入合法金额！", Toast.LENGTH_SHORT).show();

		}
		return b;
	}

	@Override
	protected void myHanleMessage(Message msg) {

	}

	/**** 初始化标题栏 *****/
	private void initTitle() {
		title = (Title) findViewById(R.id.home_title);
		title.setTitleText("扫码结算");
		title.setBtnBackground(R.drawable.back);
		title.setBackInterface(true);
		title.setOnClickBack(new Title.OnClickBack() {
			@Override
			public void onClick() {
				finish();
			}
		});
	}

	/******
	 * 判断金额格式（整数部分不以0开头，最多两位小数）
	 *****/
	public boolean istransactionamount(String transactionamount) {
		boolean b = false;
		// Matches a whole number without a leading zero, or a single 0, optionally followed by a
		// point and up to two digits: "12", "0.5" and "12." pass, while "012", "1.234" and ".5"
		// fail.
		String regEx = "^(([1-9]{1}\\d*)|([0]{1}))(\\.(\\d){0,2})?$";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(transactionamount);
		b = m.matches();
		return b;
	}
	



	
	/***创建账单并进入核销页*****/
	private void loadingData(String amount) {
		RequestParams params = new RequestParams();
		params.put("totalFee",amount);


		// Posts the amount as totalFee to the coupon-creation path; on success it opens
		// Verification with the returned billId.
		IRequest.post(this, Urls.getUrls("/coupon/create"), params, "正在加载中...", new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				
				try {
					JSONObject object = new JSONObject(json);
					// The code field is compared with Integer 1, so the success branch runs only
					// when the server sends code as a JSON integer 1; any other value shows the
					// server's message.
					if(object.get("code").equals(1)){
						String data = object.getString("data");
						JSONObject objectdata = new JSONObject(data);
						billId = objectdata.getString("billId");
					
						Intent intent = new Intent(Scancode.this,Verification.class);
						intent.putExtra("billId",billId);
						// The amount passed on is read again from the field, not taken from the
						// amount argument that was sent.
						intent.putExtra("inputamount",ed_amountmoney.getText().toString().trim());
						startActivityForResult(intent, 0);
					
					}else{
						String message = (String) object.get("message");
						CustomToast.makeText(Scancode.this, message, Toast.LENGTH_SHORT).show();
						
					}
					
					
				} catch (Exception e) {
					// A missing key or malformed JSON ends here with only a stack trace, and
					// nothing is shown to the user.
					e.printStackTrace();
				}
			}
			
			@Override
			public void requestError(VolleyError e) {
				CustomToast.makeText(Scancode.this, "当前网络不稳定, 请您稍候再试!",Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	
	/***微信支付*****/
	private void getWeChat(String amount) {
		RequestParams params = new RequestParams();
		params.put("payFee",amount);
		// The bill id "0" is sent because no bill exists yet on this screen; the response supplies
		// the real billId.
		params.put("billId","0");
		IRequest.post(this, Urls.getUrls("/weixin/weixinPayment"), params, "正在加载中...", new RequestListener() {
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
						 billId = objectdata.getString("billId");
						// The payFee extra comes from weiXinPayFee here, while getAlipay reads
						// alipayFee.
						String payFee = objectdata.getString("weiXinPayFee");
						
						Intent intent = new Intent(Scancode.this,GatheringActivity.class);
						intent.putExtra("totalFee",totalFee);
						intent.putExtra("couponPayFee",couponPayFee);
						intent.putExtra("codeUrl",codeUrl);
						intent.putExtra("name",name);
						intent.putExtra("payType",payType);
						intent.putExtra("billId",billId);
						intent.putExtra("payFee",payFee);
						intent.putExtra("type","0");
						startActivityForResult(intent, 0);
					}else{
						String message = (String) object.get("message");
						CustomToast.makeText(Scancode.this, message, Toast.LENGTH_SHORT).show();
						
					}
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void requestError(VolleyError e) {
				CustomToast.makeText(Scancode.this, "当前网络不稳定, 请您稍候再试!",Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	
	/***支付宝支付*****/
	private void getAlipay(String amount) {
		RequestParams params = new RequestParams();
		params.put("payFee",amount);
		params.put("billId","0");
		
		// Same flow as getWeChat, but it posts to the alipay payment path and forwards alipayFee
		// as payFee.
		IRequest.post(this, Urls.getUrls("/alipay/alipayPayment"), params, "正在加载中...", new RequestListener() {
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
						 billId = objectdata.getString("billId");
						String payFee = objectdata.getString("alipayFee");
						Intent intent = new Intent(Scancode.this,GatheringActivity.class);
						intent.putExtra("totalFee",totalFee);
						intent.putExtra("couponPayFee",couponPayFee);
						intent.putExtra("codeUrl",codeUrl);
						intent.putExtra("name",name);
						intent.putExtra("payType",payType);
						intent.putExtra("billId",billId);
						intent.putExtra("payFee",payFee);
						intent.putExtra("type","0");
						startActivityForResult(intent, 0);
					}else{
						String message = (String) object.get("message");
						CustomToast.makeText(Scancode.this, message, Toast.LENGTH_SHORT).show();
						
					}
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void requestError(VolleyError e) {
				CustomToast.makeText(Scancode.this, "当前网络不稳定, 请您稍候再试!",Toast.LENGTH_SHORT).show();
			}
		});
		
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Whatever result comes back from Verification or GatheringActivity, the field is cleared,
		// and through the watcher this also hides the clear button.
		ed_amountmoney.setText("");
	}
	
	
}
