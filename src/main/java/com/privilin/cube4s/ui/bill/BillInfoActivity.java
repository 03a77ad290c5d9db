/*
 * Shows the details of one bill and lets the user cancel it while it is still awaiting payment.
 * initData reads the bill id and screen size, then getData posts the id to "/bill/detail" and
 * fills the views from the reply. The "待支付" state picks a different image, title and button set
 * from every other state. Pulling to refresh shows the top layout, sends the request again and
 * queues a handler message that hides the indicator. Cancelling runs confirmCloseDialog, then
 * loadBillClose, then promptDialog, and promptDialog's button finishes the activity.
 */
package com.privilin.cube4s.ui.bill;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.privilin.cube4s.R;
import com.privilin.cube4s.base.BaseActivity;
import com.privilin.cube4s.data.Urls;
import com.privilin.cube4s.utils.PhotoUtil;
import com.privilin.cube4s.view.CustomDialog;
import com.privilin.cube4s.view.Title;
import com.privilin.cube4s.volley.IRequest;
import com.privilin.cube4s.volley.RequestListener;
import com.privilin.cube4s.volley.RequestParams;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class BillInfoActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

	private TextView dept_name_tv;
	private TextView bill_number_tv;
	private TextView pay_type_tv;
	private TextView total_fee_all_tv;
	private TextView coupon_pay_tv;
	private TextView total_fee_tv;
	private TextView created_at_tv;
	private TextView employee_name_tv;
	private TextView pay_time_tv;
	private TextView pay_customer_tv;
	private TextView bill_type_tv;

	private ImageView pay_type_img;

	private Button cancel_bill_btn;

	private LinearLayout refreshTopLayout;
	private SwipeRefreshLayout swipeRefreshLayout;

	private Title bill_default_title;
	String dept4SName;
	String employeeName;
	String billNumber;
	String createdAt;
	String state;
	String payType;
	String url;
	String payTime;
	String payCustomer;
	String totalFee;
	String couponPay;
	String alipyPay;
	String weixinPay;
	int width = 0;
	int height = 0;

	private int id;

	/**
	 * Clears the pull-to-refresh state on any message it receives. onRefresh queues that message
	 * as soon as the request is sent, not when the reply comes back. It touches views assigned in
	 * findViewById, so messages must come after initView.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			refreshTopLayout.setVisibility(View.GONE);
			swipeRefreshLayout.setRefreshing(false);
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.activity_bill_info);
		findViewById();
	}

	/**
	 * Each view this activity updates later is bound here, so initView must run before any request
	 * reply is handled.
	 */
	private void findViewById() {
		initTitle();
		refreshTopLayout = (LinearLayout) findViewById(R.id.ui_layout_top);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swip);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light, android.R.color.holo_red_light);

		cancel_bill_btn = (Button) findViewById(R.id.cancel_bill_btn);

		pay_type_img = (ImageView) findViewById(R.id.pay_type_img);

		dept_name_tv = (TextView) findViewById(R.id.dept_name_tv);
		bill_number_tv = (TextView) findViewById(R.id.bill_number_tv);
		pay_type_tv = (TextView) findViewById(R.id.pay_type_tv);
		total_fee_all_tv = (TextView) findViewById(R.id.total_fee_all_tv);
		coupon_pay_tv = (TextView) findViewById(R.id.coupon_pay_tv);
		total_fee_tv = (TextView) findViewById(R.id.total_fee_tv);
		created_at_tv = (TextView) findViewById(R.id.created_at_tv);
		employee_name_tv = (TextView) findViewById(R.id.employee_name_tv);
		pay_time_tv = (TextView) findViewById(R.id.pay_time_tv);
		pay_customer_tv = (TextView) findViewById(R.id.pay_customer_tv);
		bill_type_tv = (TextView) findViewById(R.id.bill_type_tv);
	}

	private void initTitle() {
		bill_default_title = (Title) findViewById(R.id.bill_default_title);
		bill_default_title.setTitleText("账单详情");
		bill_default_title.setBackInterface(true);
		bill_default_title.setOnClickBack(new Title.OnClickBack() {
			
			@Override
			public void onClick() {
				finish();
			}
		});
	}

	@Override
	protected void initData() {
		// The screen size is kept so the pending-payment image can be built at half the width and
		// a quarter of the height.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;
		// The extra must be present and hold an Integer. If it is missing, intValue throws
		// NullPointerException, and another type throws ClassCastException.
		id = ((Integer) getIntent().getSerializableExtra("id")).intValue();
		getData();
	}

	@Override
	public void onRefresh() {

		refreshTopLayout.setVisibility(View.VISIBLE);
		getData();
		handler.sendEmptyMessage(1);
	}
	
	private void getData() {

		RequestParams params = new RequestParams();
		params.put("id", String.valueOf(id));

		// The result arrives later through the listener. The id is read from the field at send
		// time, so a refresh asks for the same bill.
		IRequest.post(this, Urls.getUrls("/bill/detail"), params, "正在加载中...", new RequestListener() {

			@Override
			public void requestSuccess(String json) {
				try {
					JSONObject object = new JSONObject(json);
					// equals(1) matches only a code that org.json parsed as an Integer 1. Any
					// other code shows the server's message and leaves the views as they were.
					if (object.get("code").equals(1)) {

						String data = object.getString("data");
						JSONObject dataObject = new JSONObject(data);
						// getString throws JSONException if any key is missing. Because every key
						// is read before the first setText, a partial reply changes no view.
						dept4SName = dataObject.getString("dept4SName");
						employeeName = dataObject.getString("employeeName");
						billNumber = dataObject.getString("billNumber");
						createdAt = dataObject.getString("createdAt");
						state = dataObject.getString("state");
						payType = dataObject.getString("payType");
						url = dataObject.getString("url");
						payTime = dataObject.getString("payTime");
						payCustomer = dataObject.getString("payCustomer");
						totalFee = dataObject.getString("totalFee");
						couponPay = dataObject.getString("couponPay");
						alipyPay = dataObject.getString("alipyPay");
						weixinPay = dataObject.getString("weixinPay");
						dept_name_tv.setText(dept4SName);
						
						bill_number_tv.setText(billNumber);
						pay_type_tv.setText(payType);
						total_fee_all_tv.setText("¥" + totalFee + "元");
						coupon_pay_tv.setText("-¥" + couponPay + "元");

						// Both fees must be numeric text. For example, totalFee "100" and
						// couponPay "30.5" give 69.5, which shows as "¥69.50元". If the coupon is
						// 30 and the total is 20, d is -10, so the else branch shows "¥0.00元".
						Double d = Double.parseDouble(totalFee) - Double.parseDouble(couponPay);
						if (d > 0) {
							// This pattern always prints at least one integer digit and exactly
							// two decimals, so 0.5 becomes "0.50".
							DecimalFormat df = new DecimalFormat("######0.00");
							String str = df.format(d);
							total_fee_tv.setText("¥" + str + "元");
						} else {
							total_fee_tv.setText("¥0.00元");
						}

						created_at_tv.setText(createdAt);
						employee_name_tv.setText(employeeName);
						pay_time_tv.setText(payTime);
						pay_customer_tv.setText(payCustomer);

						// Only the exact "待支付" string shows the cancel button and the image built
						// from url. Every other state hides the button and shows the success
						// drawable.
						if ("待支付".equals(state)) {
							total_fee_tv.setTextColor(getResources().getColor(R.color.text_red));
							cancel_bill_btn.setVisibility(View.VISIBLE);
							bill_type_tv.setText("待支付");
							bill_type_tv.setTextColor(getResources().getColor(R.color.text_red));
							pay_type_img.setImageBitmap(PhotoUtil.createImage(url, width / 2, height / 4));
							bill_default_title.setTitleText("已验证代金券");
						} else {
							total_fee_tv.setTextColor(getResources().getColor(R.color.text_red));
							cancel_bill_btn.setVisibility(View.GONE);
							bill_type_tv.setText("账单详情");
							bill_type_tv.setTextColor(getResources().getColor(R.color.black));
							pay_type_img.setImageDrawable(getResources().getDrawable(R.drawable.success));
							bill_default_title.setTitleText("账单详情");
						}

					} else {
						String message = (String) object.get("message");
						Toast.makeText(BillInfoActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestError(VolleyError e) {
				// A network failure leaves the fields and views with whatever the previous load
				// set.
				Toast.makeText(BillInfoActivity.this, "当前网络不稳定, 请您稍候再试!", Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	protected void myHanleMessage(Message msg) {

	}

	@Override
	protected void initListeners() {
		// The activity itself is the listener, so clicks on the cancel button arrive in onClick
		// below.
		cancel_bill_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		if (v == cancel_bill_btn) {
			confirmCloseDialog("确定取消该账单吗?"+" "+"取消后不保留任何账单信息");

		}
	}

	/**
	 * Closes the bill with the same id used for the details. Both success and a server rejection
	 * end in promptDialog, which finishes the activity. A network error only shows a toast and
	 * keeps the screen open.
	 */
	private void loadBillClose() {

		RequestParams params = new RequestParams();
		// The close request sends the same id under the key "billId" rather than "id".
		params.put("billId", String.valueOf(id));

		IRequest.post(this, Urls.getUrls("/bill/tradeClose"), params, "正在加载中...", new RequestListener() {

			@Override
			public void requestSuccess(String json) {
				try {
					JSONObject object = new JSONObject(json);
					if (object.get("code").equals(1)) {
						promptDialog("取消账单成功!");
					} else {
						String message = (String) object.get("message");
						promptDialog(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestError(VolleyError e) {
				Toast.makeText(BillInfoActivity.this, "当前网络不稳定, 请您稍候再试!", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * The negative button only dismisses the dialog. The positive button starts loadBillClose, and
	 * nothing in this listener dismisses the dialog.
	 */
	private void confirmCloseDialog(String messge) {
		CustomDialog.Builder customBuilder = new com.privilin.cube4s.view.CustomDialog.Builder(this);
		customBuilder.setMessage(messge).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				loadBillClose();
			}
		}).create().show();
	}

	/**
	 * Builds a dialog whose only action, "确认", dismisses it and then finishes the activity, so any
	 * server reply to the close request ends this screen.
	 */
	private void promptDialog(String messge) {
		CustomDialog.Builder customBuilder = new com.privilin.cube4s.view.CustomDialog.Builder(this);
		customBuilder.setMessage(messge).setleftisvisibility(View.GONE).sett_Intervalisvisibility(View.GONE)
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				}).create().show();
	}
}
