/*
 * Shows the coupons already verified against one bill and lets the user switch each coupon between
 * in use and not used. The bill id comes from the launching intent. getMyCouponslist fetches the
 * list, and setAdapter binds it so that each row shows an image chosen by price, a styled amount
 * and a checkbox. A checkbox click calls modifiedState, which posts the opposite status and then
 * reloads the whole list. The fee fields returned by a successful change are kept and broadcast
 * when the screen is destroyed.
 */
package com.privilin.cube4s.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privilin.cube4s.R;
import com.privilin.cube4s.adapter.CommonAdapter;
import com.privilin.cube4s.adapter.ViewHolder;
import com.privilin.cube4s.base.BaseActivity;
import com.privilin.cube4s.bean.MyCoupon;
import com.privilin.cube4s.data.Urls;
import com.privilin.cube4s.view.CustomDialog;
import com.privilin.cube4s.view.Title;
import com.privilin.cube4s.volley.IRequest;
import com.privilin.cube4s.volley.RequestListener;
import com.privilin.cube4s.volley.RequestParams;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifieHas extends BaseActivity {

	protected Title title;
	ListView lv_mycoupon = null;
	List<MyCoupon> myCoupons;
	MyCoupon myCoupon = null;
	/**
	 * Overwritten in initData by the intent extra, so it is null if the launcher sends no
	 * "billId".
	 */
	String billId = "2";
	private CommonAdapter<MyCoupon> mAdapter;
	
	/**修改之后的返回参数*/
	String otherFee = null;
	String useCouponCount = null;
	String useCouponFee = null;
	/**
	 * Action string for the broadcast sent from onDestroy.
	 */
	public static final String SCAN_RESULT_ACTION = "VerifieHas";
	
	@Override
	protected void initView() {
		setContentView(R.layout.verifiedhas);
		initTitle();
		lv_mycoupon = (ListView) findViewById(R.id.lv_mycoupon);
	}

	private void initTitle() {
		title = (Title) findViewById(R.id.home_title);
		title.setTitleText("已验证代金券");
		title.setBackgroundColor(getResources().getColor(R.color.white));
		title.setBtnRightHide();
		title.setBtnBackground(R.drawable.back);
		title.setBackInterface(true);
		title.setOnClickBack(new Title.OnClickBack() {
			@Override
			public void onClick() {
				VerifieHas.this.finish();
			}
		});
	}

	@Override
	protected void initData() {
		billId = getIntent().getStringExtra("billId");
		// myCoupons is null on a freshly created instance, so this normally takes the fetch
		// branch.
		if (myCoupons != null && myCoupons.size() > 0) {
			setAdapter();
		} else {
			getMyCouponslist();
		}
	}

	@Override
	protected void myHanleMessage(Message msg) {

	}

	@Override
	protected void initListeners() {

	}

	/**
	 * 获取我的代金券列表
	 */
	public void getMyCouponslist() {
		RequestParams params = new RequestParams();
		params.put("billId", billId);
		IRequest.post(this, Urls.getUrls("/coupon/couponList"), params, "加载中...",
				new RequestListener() {
					@Override
					public void requestSuccess(String json) {
						Log.i("json", json);
						JSONObject object;
						try {
							object = new JSONObject(json);
							// Matches only when "code" parses as the integer 1; any other value
							// takes the message branch.
							if (object.get("code").equals(1)) {
								String data = object.getString("data");
								Gson gson = new Gson();
								// The "data" string is parsed by Gson as a JSON array of MyCoupon.
								myCoupons = gson.fromJson(data,
										new TypeToken<List<MyCoupon>>() {
										}.getType());
								if (myCoupons != null && myCoupons.size() > 0) {
									setAdapter();
								} else {
									// An empty result clears any earlier rows before the dialog
									// closes the screen.
									lv_mycoupon.setAdapter(null);
									successDialog("没有已验证代金券信息");
								}
							} else {
								String message = (String) object.get("message");
								successDialog(message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void requestError(VolleyError e) {
						Toast.makeText(VerifieHas.this, R.string.no_internet,
								Toast.LENGTH_LONG).show();

					}
				});
	}
	
	public void setAdapter() {
			// Replaces the adapter on every call, so each reload after a status change rebuilds
			// all rows from the new myCoupons.
			lv_mycoupon.setAdapter(mAdapter = new CommonAdapter<MyCoupon>(VerifieHas.this,
					myCoupons, R.layout.item_mycoupons) {

				@Override
				public void convert(final com.privilin.cube4s.adapter.ViewHolder helper,
						final MyCoupon myCoupon) {
					// 更换代金券图片
					if ("100".equals(myCoupon.getPrice())) {
						helper.setRelativeLayoutBackground(R.id.rl_top,
								R.drawable.vouchers100);
					} else if ("50".equals(myCoupon.getPrice())) {
						helper.setRelativeLayoutBackground(R.id.rl_top,
								R.drawable.vouchers50);
					} else if ("20".equals(myCoupon.getPrice())) {
						helper.setRelativeLayoutBackground(R.id.rl_top,
								R.drawable.vouchers20);
					} else if ("10".equals(myCoupon.getPrice())) {
						helper.setRelativeLayoutBackground(R.id.rl_top,
								R.drawable.vouchers10);
					} else if ("5".equals(myCoupon.getPrice())) {
						helper.setRelativeLayoutBackground(R.id.rl_top,
								R.drawable.vouchers5);
					} else if ("1".equals(myCoupon.getPrice())) {
						helper.setRelativeLayoutBackground(R.id.rl_top,
								R.drawable.vouchers1);
					} else {
						helper.setRelativeLayoutBackground(R.id.rl_top,
								R.drawable.vouchers100);
					}
					// 标记 价格([￥]5.00元)
					String priceTotal = myCoupon.getPrice();
					String amountText = "¥\t" + priceTotal + "元";
					amountText.indexOf(priceTotal);
					// The spans start at index 1, which skips the "¥" sign; for price "5.00" the
					// text "¥\t5.00元" has length 7.
					int start = 1;
					int end = amountText.length();
					SpannableStringBuilder style = new SpannableStringBuilder(
							amountText);

					// The white span covers indexes 1 to 7, which is the tab, the price and "元".
					style.setSpan(new ForegroundColorSpan(Color.WHITE),
							start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					// The 24dp size span stops at end - 1 (index 6 in the example), so "元" keeps
					// its normal size.
					style.setSpan(new AbsoluteSizeSpan(24, true), start,
							end - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					helper.setTextStyle(R.id.tv_amountmoney, style);

					// The row position is found with indexOf, which relies on myCoupon being an
					// element of the current myCoupons list.
					final int position = myCoupons.indexOf(myCoupon);
					Log.i("服务器返回useStatus", myCoupon.getUseStatus());
					// The checked state is refreshed from the server's useStatus only for
					// positions that already have an entry in the map.
					if (isCheckMap.get(position) != null) {
						if (myCoupon.getUseStatus().equals("USEING")) {
							isCheckMap.put(position, true);
						}else {
							isCheckMap.put(position, false);
						}
					}
					helper.setCheckBoxisChecked(
							R.id.cb_box,
							isCheckMap.get(position));
					helper.setCheckBoxOnClickListener(R.id.cb_box,
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The list is disabled while the request runs; both callbacks
									// in modifiedState enable it again.
									lv_mycoupon.setFocusable(false);
									lv_mycoupon.setClickable(false);
									modifiedState(myCoupon, position, isCheckMap, helper);
								}
							});
						}
			});
		}
	
	/**
	 * useStatus 使用传 USEING 不使用传 UN_USED 如果使用 ，使用的那张卡id 需要一张一张传过来调用这个接口
	 */
	public void modifiedState(MyCoupon myCoupon, final int position,
			Map<Integer, Boolean> isCheckMap,
			final ViewHolder helper) {
		// Sends the status opposite to the coupon's current useStatus; the checkbox state itself
		// is not read.
		RequestParams params = new RequestParams();
		params.put("detailId", myCoupon.getDetaiId());
		params.put("billId", myCoupon.getBillId());
		
		// 做取反的处理
		if (myCoupon.getUseStatus().equals("USEING")) {
			params.put("useStatus","UN_USED");
		}else{
			params.put("useStatus","USEING");
		}
		
		Log.i("请求参数useStatus", myCoupon.getDetaiId() + "   "
				+ myCoupon.getBillId() + "  " + myCoupon.getUseStatus());
		IRequest.post(VerifieHas.this, Urls.getUrls("/coupon/modUseStatus"),
				params, "加载中...", new RequestListener() {
					@Override
					public void requestSuccess(String json) {
						// Re-enables the list before parsing, so a parse failure cannot leave it
						// disabled.
						lv_mycoupon.setFocusable(true);
						lv_mycoupon.setClickable(true);
						JSONObject object;
						try {
							object = new JSONObject(json);
							if (object.get("code").equals(1)) {
								String data = object.getString("data");
								Log.i("data", data);
								JSONObject objectdata = new JSONObject(data);
								// Each successful change overwrites these values, so onDestroy
								// broadcasts only the latest totals.
								otherFee = objectdata.getString("otherFee");
								useCouponCount = objectdata.getString("useCouponCount");
								useCouponFee = objectdata.getString("useCouponFee");
								// 重新刷新列表。
								getMyCouponslist();
							} else {
								String message = (String) object.get("message");
								successDialog(message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void requestError(VolleyError e) {
						lv_mycoupon.setFocusable(true);
						lv_mycoupon.setClickable(true);
						Toast.makeText(VerifieHas.this, R.string.no_internet,
								Toast.LENGTH_LONG).show();
					}
				});
	}

	@Override
	public void onClick(View v) {

	}
	
	/**
	 * 当这个Activity销毁的时候 发送一个广播去更新之前的activity
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sends the broadcast only if at least one status change succeeded during this screen's
		// life.
		if (otherFee != null || useCouponCount != null || useCouponFee != null) {
			// 发送广播
			Intent changeIntent = new Intent();
			changeIntent.setAction(VerifieHas.SCAN_RESULT_ACTION);
			changeIntent.putExtra("otherFee", otherFee);
			changeIntent.putExtra("useCouponCount", useCouponCount);
			changeIntent.putExtra("useCouponFee", useCouponFee);
			sendBroadcast(changeIntent);
		}
	}

	/**
	 * Shows a one-button dialog; pressing it also finishes the activity, so every empty or error
	 * result closes the screen.
	 */
	private void successDialog(String message) {
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
		customBuilder
				.setMessage(message)
				.sett_Intervalisvisibility(View.GONE)
				.setleftisvisibility(View.GONE)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								VerifieHas.this.finish();
							}
						}).create().show();
	}

}
