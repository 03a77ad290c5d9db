/*
 * Voucher check screen. Tapping the scan area opens the QR scanner; its result comes back in
 * onActivityResult and is posted, together with billId, to the manual check endpoint. On
 * CHECK_SUCCESS a second call fetches the bill's coupon totals and broadcasts them with action
 * VerifieHas.SCAN_RESULT_ACTION. Outcomes are shown in a one-button dialog or a toast. setValue
 * supplies the billId that both requests send.
 */
package com.privilin.cube4s.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.privilin.cube4s.R;
import com.privilin.cube4s.data.Urls;
import com.privilin.cube4s.ui.order.BaseFragment;
import com.privilin.cube4s.view.CustomDialog;
import com.privilin.cube4s.volley.IRequest;
import com.privilin.cube4s.volley.RequestListener;
import com.privilin.cube4s.volley.RequestParams;
import com.zxing.activity.CaptureActivity;

import org.json.JSONObject;

/**
 * 代金券扫一扫验证
 */
public class CaptureFragment extends BaseFragment implements View.OnClickListener{
	private View mRootView;
	String billId;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The root view is inflated once and kept when the view is recreated; inflating with a
		// null parent drops the layout root's params.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.verificationscancode, null);
		}
		// A kept root may still be attached to the old container, and Android will not add a view
		// that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		return mRootView;
	}
	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void setListener() {
		mRootView.findViewById(R.id.ln_home_scanning).setOnClickListener(this);
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ln_home_scanning:
			// Request code 0 is not checked in onActivityResult, so any result arriving there with
			// RESULT_OK is treated as a scan.
			startActivityForResult(new Intent(getActivity(), CaptureActivity.class), 0);
			break;
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Expects the decoded text under the extra key "result".
			loadingData(data.getExtras().getString("result"));
		}
	}
	/**
	 * 代金券扫码验证
	 */
	private void loadingData(String code){
		RequestParams params = new RequestParams();//{"billId":"","code":""}
		params.put("billId", billId);
		params.put("code", code);
		IRequest.post(getActivity(), Urls.getUrls("/coupon/checkManual"), params,"正在加载中...", new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				JSONObject object;
				try {
					object = new JSONObject(json);
					// equals(1) matches only a JSON number 1, which org.json parses as an Integer;
					// a string "1" or 1.0 falls to the else branch.
					if(object.get("code").equals(1)){
						//{"code":1,"message":"SUCCESS","data":{"checkStatus":"CHECK_SUCCESS"}}
						JSONObject objectdata = new JSONObject(object.getString("data"));
						// Totals are fetched only after a successful check, so the broadcast
						// follows the success dialog.
						if("CHECK_SUCCESS".equals(objectdata.getString("checkStatus"))){
							promptDialog("代金券验证成功");
							voucherinformation();
						}else{
							promptDialog("代金券验证失败");
						}
					}else{
						// A missing message key throws here, and a value that is not a string
						// fails the cast; both end in the catch's invalid-code dialog.
						String message = (String) object.get("message");
						promptDialog(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any parse error, missing key or failed cast in this handler ends here.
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
				JSONObject object;
				try {
					object = new JSONObject(json);
					if(object.get("code").equals(1)){
						//{"code":1,"message":"SUCCESS","data":{"otherFee":"3.00","useCouponCount":"1","useCouponFee":"0.01"}}
						JSONObject objectdata = new JSONObject(object.getString("data"));
						Intent intent = new Intent();
						// Receivers registered for this action get the three totals as string
						// extras, for example otherFee "3.00", useCouponCount "1" and useCouponFee
						// "0.01".
						intent.setAction(VerifieHas.SCAN_RESULT_ACTION);
						intent.putExtra("otherFee", objectdata.getString("otherFee"));
						intent.putExtra("useCouponCount", objectdata.getString("useCouponCount"));
						intent.putExtra("useCouponFee", objectdata.getString("useCouponFee"));
						getActivity().sendBroadcast(intent);
					}else{
						String message = (String) object.get("message");
						Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					// Parse failures here are only logged: no broadcast is sent and the user sees
					// nothing.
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
		// Only the confirm button shows; the left button and the divider are hidden, and confirm
		// just dismisses.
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
	public void setValue(String billId){
		this.billId = billId;
	}
}
