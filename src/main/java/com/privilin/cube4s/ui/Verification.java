/*
 * Applies vouchers to one bill. A ViewPager holds a scan page and a manual-entry page, each given
 * the bill id from the launching Intent, and a row of radio-button tabs stays in step with the
 * pager. The pages report running voucher totals by broadcast. The two receivers store them in the
 * shared otherFeezong, useCouponCountzong and useCouponFeezong fields, then refresh the summary
 * labels and the next button. Pressing next either passes the remaining fee to StillneedPay or,
 * when nothing is left to pay, asks for confirmation and settles the bill on the server. Backing
 * out asks the server to close the trade, and the screen finishes only when the server agrees.
 */
package com.privilin.cube4s.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.privilin.cube4s.R;
import com.privilin.cube4s.data.Urls;
import com.privilin.cube4s.view.CustomDialog;
import com.privilin.cube4s.view.CustomToast;
import com.privilin.cube4s.view.Title;
import com.privilin.cube4s.volley.IRequest;
import com.privilin.cube4s.volley.RequestListener;
import com.privilin.cube4s.volley.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Verification extends FragmentActivity implements View.OnClickListener{
	private FrameLayout screen;
	private Title title;//标题
	private ViewPager mViewPager;//界面滑动
	private List<Fragment> list = new ArrayList<Fragment>();//扫一扫二维码，使用优惠券码两个fragment
	private List<RadioButton> tabBtnList = new ArrayList<RadioButton>();//底部tab选项
	private RadioGroup rg; // tab的RadioGroup
	private RadioButton rb_scancode,rb_manual; // 扫一扫,手动输入
	TextView tv_usevouchers,tv_totalvouchers,tv_Stillneedpay;//使用代金券、代金券共减、还需支付
	Button bt_next;//代金券支付、下一步
	/**
	 * Remaining amount after vouchers, as last reported by a broadcast; onClick branches on
	 * whether it is above zero.
	 */
	double otherFeezong = 0;
	/**
	 * Voucher count last reported; zero keeps the next button disabled.
	 */
	int useCouponCountzong= 0 ;
	double  useCouponFeezong= 0;
	/**
	 * Replaced in initData by the launching Intent's billId extra, and becomes null if that extra
	 * is absent.
	 */
	String billId = "2";
	String inputamount = "";
	public static final String SHOW_OF_FIRST_TAG = "first";
	public static final String SHOW_OF_SECOND_TAG = "second";
	/**
	 * Voucher codes already accepted from the manual page, so a repeated broadcast for the same
	 * code is ignored.
	 */
	List<String> voucherNos = new ArrayList<String>();
	/**
	 * Both receivers are registered in initData and unregistered in onDestroy; the null checks
	 * there cover an activity destroyed before registration.
	 */
	MyBrodcast brodcast = null;
	MyBrodcastfrag brodcastfrag = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paymentvoucher);
		// The order matters: initData fills the page list and registers receivers that write to
		// the views found in initView, and setListener also uses those views.
		initView();
		initData();
		setListener();
	}
	protected void initView() {
		initTitle();
		screen = (FrameLayout) findViewById(R.id.screen);
		rg = (RadioGroup) findViewById(R.id.tab_rg_menu);
		rb_scancode = (RadioButton) findViewById(R.id.btn_scancode);
		rb_manual = (RadioButton) findViewById(R.id.btn_manual);
		tabBtnList.add(rb_scancode);
		tabBtnList.add(rb_manual);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		tv_usevouchers = (TextView)findViewById(R.id.tv_usevouchers);
		tv_totalvouchers = (TextView)findViewById(R.id.tv_totalvouchers);
		tv_Stillneedpay = (TextView)findViewById(R.id.tv_Stillneedpay);
		bt_next = (Button)findViewById(R.id.bt_next);
	}
	private void initTitle(){
		// 首页页头
		title = (Title)findViewById(R.id.home_title);
		title.setTitleText("代金券支付");
		title.setBackgroundColor(getResources().getColor(R.color.white));
		title.setBtnBackground(R.drawable.edit_img);

		//返回
		title.setBackInterface(true);
		//返回点击事件接口
		title.setOnClickBack(new Title.OnClickBack() {

			@Override
			public void onClick() {
				// The header back button does not finish directly; OffThebill finishes only after
				// the server confirms the trade close.
				OffThebill();
			}
		});
		//标题栏右边按钮
		title.setRightInterface(true);
		title.setBtnRightShow();//右边是否显示图标
		//右边按钮文字
		title.setBtnRightTextaddUndeline("已验证");
		//右边按钮文字颜色
		title.setBtnRightTextColor(getResources().getColor(R.color.text_blue_border));
		//右边按钮文字的触摸事件接口
		title.setOnClickRight(new Title.OnClickRight() {

			@Override
			public void onClick() {

				// Opens the list of vouchers already verified for this bill, passing the same bill
				// id.
				Intent intent = new Intent(Verification.this,VerifieHas.class);   
				intent.putExtra("billId", billId);
				startActivity(intent); 
			}
		});
	}
	protected void initData() {
		Intent intent = getIntent();
		billId = intent.getStringExtra("billId");
		inputamount = intent.getStringExtra("inputamount");
		mViewPager.setAdapter(new MenuAdapter(getSupportFragmentManager()));
		CaptureFragment captureFragment = new CaptureFragment();
		// Each page gets the bill id so its own server requests target this bill.
		captureFragment.setValue(billId);
		VerificationManual verificationManual = new VerificationManual();
		verificationManual.setValue(billId);
		// The page order here must match the radio order in tabBtnList, because both listeners map
		// by index: 0 is the scan page and 1 is the manual page.
		list.add(captureFragment);
		list.add(verificationManual);
		mViewPager.setAdapter(new MenuAdapter(getSupportFragmentManager()));

		mViewPager.setOnPageChangeListener(new ViewPagerListener());
		// 接收第一个fragment的广播接收
		brodcast = new MyBrodcast();
		IntentFilter intentFilter = new IntentFilter("VerifieHas");
		// Registered on the activity, so these receivers stay active across page swipes until
		// onDestroy unregisters them.
		registerReceiver(brodcast, intentFilter);
		// 接收第二个fragment的广播接收
		brodcastfrag = new MyBrodcastfrag();
		IntentFilter intentFilterfr = new IntentFilter("frag");
		registerReceiver(brodcastfrag, intentFilterfr);
	}

	/**
	 * Serves pages straight from the shared list, so the count and the pages follow whatever the
	 * list holds when the pager asks.
	 */
	class MenuAdapter extends FragmentPagerAdapter {

		public MenuAdapter(FragmentManager fm) {
			super(fm);
		}

		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}
	}

	@SuppressLint("ResourceAsColor")
	protected void setListener() {
		rg.setOnCheckedChangeListener(new TabCheckedChangeListener());
		mViewPager.setOnPageChangeListener(new ViewPagerListener());
		bt_next.setOnClickListener(this);
		// Must come after setOnClickListener, which makes a view clickable again; the button stays
		// inert until a broadcast reports at least one voucher.
		bt_next.setClickable(false);
		// Tapping outside the inputs hides the soft keyboard.
		screen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				//隐藏软键盘
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
	}


	class ViewPagerListener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageSelected(int index) {

			// Swiping checks the matching radio button; any index other than 0 or 1 leaves the
			// tabs untouched.
			if (index == 0) {
				rb_scancode.setChecked(true);
			} else if (index == 1) {
				rb_manual.setChecked(true);
			}
		}
	}

	class TabCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Finds the checked button's position in tabBtnList and shows the page with the same
			// index; for example, checking rb_manual (position 1) shows the manual page.
			for (int i = 0; i < tabBtnList.size(); i++) {
				RadioButton rb = tabBtnList.get(i);
				if (rb.getId() == checkedId) {
					mViewPager.setCurrentItem(i);
					break;
				}
			}
		}
	}

	/**
	 * 广播接收fragment1
	 */
	public class MyBrodcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The totals here replace the stored ones rather than adding to them; a missing or
			// non-numeric extra makes the parse calls throw.
			if (intent.getAction().equals("VerifieHas")) {
				String otherFee = intent.getExtras().getString("otherFee");
				String useCouponCount = intent.getExtras().getString("useCouponCount");
				String useCouponFee = intent.getExtras().getString("useCouponFee");
				otherFeezong = Double.parseDouble(otherFee);
				useCouponCountzong = Integer.parseInt(useCouponCount);
				useCouponFeezong = Double.parseDouble(useCouponFee);
				tv_usevouchers.setText(useCouponCount + "张代金券");
				tv_totalvouchers.setText("减   ¥" +  useCouponFee +"元" );
				tv_Stillneedpay.setText("¥" + otherFee + "元");
				// Example: useCouponCount "0" greys out and disables the button, while "2" enables
				// it.
				if(useCouponCountzong == 0){
					bt_next.setBackgroundResource(R.drawable.login_btn_bg_un);
					bt_next.setClickable(false);
				}else{
					bt_next.setBackgroundResource(R.drawable.login_btn_bg);
					bt_next.setClickable(true);
				}
			}
		}
	}
	/**
	 * 广播接收fragment2
	 */
	public class MyBrodcastfrag extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("frag")) {
				String otherFee = intent.getExtras().getString("otherFee");
				String useCouponCount = intent.getExtras().getString("useCouponCount");
				String useCouponFee = intent.getExtras().getString("useCouponFee");
				double otherFeedou = Double.parseDouble(otherFee);
				int useCouponCounti = Integer.parseInt(useCouponCount);
				double useCouponFeedou = Double.parseDouble(useCouponFee);
				// The values are parsed before the duplicate check; a code already in voucherNos
				// leaves the totals and labels unchanged.
				if(voucherNos.contains(intent.getExtras().getString("VoucherNo"))){
					return;
				}else{
					// The broadcast carries the server's running totals for the bill, so they
					// overwrite the fields rather than being summed.
					useCouponCountzong = useCouponCounti ;
					useCouponFeezong  =  useCouponFeedou;
					otherFeezong  =  otherFeedou;
					tv_usevouchers.setText(useCouponCountzong + "张代金券");
					tv_totalvouchers.setText("减   ¥" +  useCouponFeezong +"元" );
					tv_Stillneedpay.setText("¥" + otherFeezong + "元");
					// The code is recorded only after the labels update, so the first broadcast
					// for a code always takes effect.
					voucherNos.add(intent.getExtras().getString("VoucherNo"));
					if(useCouponCountzong == 0){
						bt_next.setBackgroundResource(R.drawable.login_btn_bg_un);
						bt_next.setClickable(false);
					}else{
						bt_next.setBackgroundResource(R.drawable.login_btn_bg);
						bt_next.setClickable(true);
					}
				}

			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_next://支付
			// Example: otherFeezong 2.0 sends payFee "2.0" to StillneedPay with request code 2; a
			// value of 0 or less skips payment and asks to confirm settlement instead.
			if(otherFeezong>0){
				Intent intent = new Intent(Verification.this, StillneedPay.class);
				intent.putExtra("billId", billId);
				intent.putExtra("payFee", otherFeezong+"");
				startActivityForResult(intent, 2);
			}else{
				//本次工时费总额：12元，代金券支付：10元，还需支付：2元，请仔细核对
				String mesString = "本次工时费总额：" + inputamount + "元，代金券支付："+ useCouponFeezong + "元，还需支付：0元，请仔细核对";
				confirmSubmitDialog(mesString);
			}
			break;

		default:
			break;
		}
	}
	public Title getTitles(){
		return title;
	}
	/**
	 * 提交代金券验证
	 */
	public void settlementBill(){
		RequestParams params = new RequestParams();
		params.put("billId", billId);
		IRequest.post(Verification.this, Urls.getUrls("/coupon/modState"), params,"加载中...", new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				//{"code":1,"message":"SUCCESS","data":{}}
				JSONObject object;
				try {
					object = new JSONObject(json);
					// JSONObject parses a numeric code of 1 as Integer 1, so only that value
					// matches; a string "1" or 1.0 falls through to the message branch.
					if(object.get("code").equals(1)){
						// Confirming the success dialog finishes the activity.
						successDialog("提示","结算成功！");
					}else{
						String message = (String) object.get("message");
						CustomToast.makeText(Verification.this, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A malformed response is only logged, and the user sees no message.
					e.printStackTrace();
				}

			}

			@Override
			public void requestError(VolleyError e) {
				Toast.makeText(Verification.this, R.string.no_internet, Toast.LENGTH_LONG).show();
			}
		});
	}
	/**
	 * 放弃付款
	 */
	public void OffThebill(){
		RequestParams params = new RequestParams();
		params.put("billId", billId);
		IRequest.post(Verification.this, Urls.getUrls("/bill/tradeClose"), params,"加载中...", new RequestListener() {
			@Override
			public void requestSuccess(String json) {
				//{"code":1,"message":"SUCCESS","data":{}}
				JSONObject object;
				try {
					object = new JSONObject(json);
					// Same check as in settlementBill; only a confirmed close finishes the
					// activity, and otherwise the screen stays open showing the server's message.
					if(object.get("code").equals(1)){
						finish();
					}else{
						String message = (String) object.get("message");
						CustomToast.makeText(Verification.this, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void requestError(VolleyError e) {
				Toast.makeText(Verification.this, R.string.no_internet, Toast.LENGTH_LONG).show();
			}
		});
	}
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 102 from any activity started for a result finishes this screen as well; the
		// request code is not checked.
		if (resultCode == 102) {
			finish();
		}
	}
	private void confirmSubmitDialog(String messge){
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(
				this);
		customBuilder
		.setMessage(messge)
		.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
			public void onClick(
					DialogInterface dialog,
					int which) {
				dialog.dismiss();
			}
		})
		.setPositiveButton("提交",
				new DialogInterface.OnClickListener() {
			public void onClick(
					DialogInterface dialog,
					int which) {
				// This handler only calls settlementBill; the outcome is reported by the success
				// dialog or a toast.
				settlementBill();
			}
		}).create().show();
	}
	private void successDialog(String prompt,String messge){
		CustomDialog.Builder customBuilder = new CustomDialog.Builder(
				this);
		customBuilder
		.setTitle(prompt)
		.setMessage(messge)
		.setleftisvisibility(View.GONE)
		.sett_Intervalisvisibility(View.GONE)
		.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
			public void onClick(
					DialogInterface dialog,
					int which) {
				dialog.dismiss();
				// Confirming the success message closes the payment screen.
				finish();
			}
		}).create().show();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(brodcast != null){
			unregisterReceiver(brodcast);
		}
		if(brodcastfrag != null){
			unregisterReceiver(brodcastfrag);
		}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			// Only the first back event, with repeat count 0, starts closing the trade and
			// consumes the key; repeated events from a held key get default handling.
			if(event.getRepeatCount() == 0){
				OffThebill();
				ret = true;
			}else{
				ret = super.onKeyDown(keyCode,event);
			}
			break;
		default:
			ret = super.onKeyDown(keyCode,event);
		}
		return ret;
	}
}
