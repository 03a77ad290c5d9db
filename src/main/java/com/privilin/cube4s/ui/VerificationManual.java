/*
 * Handles manual voucher entry inside the Verification pager. The user types a voucher code and
 * the last digits of a phone number, and the bill's server checks them. On success, a second
 * request fetches the bill's voucher totals. Those totals go back to the host activity as a "frag"
 * broadcast that includes the typed code, which the host uses to skip repeats. Every request
 * targets billId, which the host sets through setValue.
 */
package com.privilin.cube4s.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.privilin.cube4s.R;
import com.privilin.cube4s.ui.order.BaseFragment;
import com.privilin.cube4s.data.Urls;
import com.privilin.cube4s.view.CustomDialog;
import com.privilin.cube4s.volley.IRequest;
import com.privilin.cube4s.volley.RequestListener;
import com.privilin.cube4s.volley.RequestParams;

import org.json.JSONObject;

public class VerificationManual extends BaseFragment implements View.OnClickListener{
	private View mRootView;
	private LinearLayout screen;
	private Context mContext;
	EditText ed_verificationcode,ed_phone;
	Button bt_verification;
	TextView tv_deletecode,tv_deletephone;
	/**
	 * Overwritten by setValue; every request in this class posts this value.
	 */
	String billId = "2";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mContext = getActivity();
		// The root view is inflated once and reused; detaching it from an old parent lets the
		// pager attach it again when it rebuilds this page's view.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.verificationmanual, null);
		}
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		return mRootView;
	}
	@Override
	protected void initView() {
		screen = (LinearLayout) mRootView.findViewById(R.id.screen);
		ed_verificationcode = (EditText) mRootView.findViewById(R.id.ed_verificationcode);
		ed_phone = (EditText) mRootView.findViewById(R.id.ed_phone);
		bt_verification = (Button) mRootView.findViewById(R.id.bt_verification);
		tv_deletecode = (TextView) mRootView.findViewById(R.id.tv_deletecode);
		tv_deletephone = (TextView) mRootView.findViewById(R.id.tv_deletephone);
		ed_verificationcode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear button shows only for non-blank text; for example, "  " trims to
				// length 0 and hides it.
				int codesize = ed_verificationcode.getText().toString().trim().length();
				if(codesize > 0){
					tv_deletecode.setVisibility(View.VISIBLE);
				}else{
					tv_deletecode.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {


			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		ed_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Same rule as the code field, applied to the phone field and its own clear
				// button.
				int phonesize = ed_phone.getText().toString().trim().length();
				if(phonesize > 0){
					tv_deletephone.setVisibility(View.VISIBLE);
				}else{
					tv_deletephone.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {


			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void setListener() {
		bt_verification.setOnClickListener(this);
		tv_deletecode.setOnClickListener(this);
		tv_deletephone.setOnClickListener(this);
		// Tapping the background hides the soft keyboard.
		screen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				//隐藏软键盘
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_deletecode:
			// Clearing the field fires its watcher, which hides the clear button again.
			ed_verificationcode.setText("");
			break;
		case R.id.tv_deletephone:
			ed_phone.setText("");
			break;
		case R.id.bt_verification:
			String verificationcode = ed_verificationcode.getText().toString().trim();
			String phone = ed_phone.getText().toString().trim();
			// Both fields are trimmed and must be non-empty before any request is sent.
			if("".equals(verificationcode)){
				Toast.makeText(getActivity(), "请输入代金券验证码", Toast.LENGTH_LONG).show();
				return;
			}
			if("".equals(phone)){
				Toast.makeText(getActivity(), "请输入手机后4位", Toast.LENGTH_LONG).show();
				return;
			}
			loadingData(verificationcode,phone);
			break;
		}
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			isVisible();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	/**
	 * 代金券手动输入验证
	 */
	private void loadingData(String code,String mobile_number){
		RequestParams params = new RequestParams();//{"billId":"","code":"","mobile_number"}
		// The bill id, the phone digits and the code all go in one post to the check endpoint.
		params.put("billId", billId);
		params.put("mobile_number",mobile_number);
		params.put("code", code);
		IRequest.post(getActivity(), Urls.getUrls("/coupon/checkManual"), params,"正在加载中...", new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				Message msg = new Message();
				JSONObject object;
				try {
					object = new JSONObject(json);
					if(object.get("code").equals(1)){
						//{"code":1,"message":"SUCCESS","data":{"checkStatus":"CHECK_SUCCESS","isMobileMatch":"success"}}
						String data = object.getString("data");
						JSONObject objectdata = new JSONObject(data);
						String checkStatus = objectdata.getString("checkStatus");
						String isMobileMatch = objectdata.getString("isMobileMatch");
						
						// Both values must match; for example, checkStatus CHECK_SUCCESS with any
						// isMobileMatch other than "success" still shows the failure prompt.
						if("CHECK_SUCCESS".equals(checkStatus) && "success".equals(isMobileMatch)){
							promptDialog("代金券验证成功");
							// Totals are fetched only after a successful check, and the prompt
							// dialog is already showing while that request runs.
							voucherinformation();
						}else{
							promptDialog("代金券验证失败");
						}
					}else{
						String message = (String) object.get("message");
						promptDialog(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					promptDialog("代金券验证码错误或失效");
				}

			}

			@Override
			public void requestError(VolleyError e) {
				Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * 获取代金券相关信息
	 */
	private void voucherinformation(){
		RequestParams params = new RequestParams();
		params.put("billId",billId);
		IRequest.post(getActivity(), Urls.getUrls("/coupon/couponCount"), params,"正在加载中...", new RequestListener() {
			@Override
			public void requestSuccess(String json) {

				Message msg = new Message();
				JSONObject object;
				try {
					object = new JSONObject(json);
					// Same Integer 1 check as in the verification call.
					if(object.get("code").equals(1)){
						//{"code":1,"message":"SUCCESS","data":{"otherFee":"3.00","useCouponCount":"1","useCouponFee":"0.01"}}
						String data = object.getString("data");
						JSONObject objectdata = new JSONObject(data);
						String otherFee = objectdata.getString("otherFee");
						String useCouponCount = objectdata.getString("useCouponCount");
						String useCouponFee = objectdata.getString("useCouponFee");
						Intent intent = new Intent();  
						// "frag" is the action Verification registers MyBrodcastfrag for; all
						// three values stay strings for the receiver to parse.
						intent.setAction("frag");  
						intent.putExtra("otherFee", otherFee);
						intent.putExtra("useCouponCount", useCouponCount);
						intent.putExtra("useCouponFee",useCouponFee);
						// The code is read from the field when this response arrives, and it
						// serves as the host's duplicate key.
						intent.putExtra("VoucherNo",ed_verificationcode.getText().toString().trim());
						getActivity().sendBroadcast(intent); 
					}else{
						String message = (String) object.get("message");
						Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					// Failures here are only logged, so the host's totals stay as they were.
					e.printStackTrace();
				}

			}

			@Override
			public void requestError(VolleyError e) {
				Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_LONG).show();
			}
		});
	}


	private void promptDialog(String prompt){
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(
				getActivity());
		customBuilder
		.setMessage(prompt)
		.setleftisvisibility(View.GONE)
		.sett_Intervalisvisibility(View.GONE)
		.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
			public void onClick(
					DialogInterface dialog,
					int which) {
				dialog.dismiss();
			}
		}).create().show();
	}
	/**
	 * Called by the host right after construction; without it, requests use the field's initial
	 * value.
	 */
	public void setValue(String billId){
		this.billId = billId;
	}
}
