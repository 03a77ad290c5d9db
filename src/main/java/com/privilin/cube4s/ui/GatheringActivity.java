/*
 * Shows a payment QR code for a bill and polls the server until the bill is paid or closed.
 * initData fills the amount rows and the QR image from intent extras when type is "0". onResume
 * starts a Timer whose ClockTasks ticks go through clockHandler, which calls getBillStatus on the
 * main thread. After 20 ticks, pollHandler asks whether to keep waiting. onPause and onDestroy
 * cancel the timer, and a paid or closed state stops it and shows a dialog that finishes the
 * activity; pull-to-refresh restarts both the count and the timer.
 */
package com.privilin.cube4s.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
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
import com.privilin.cube4s.view.CustomToast;
import com.privilin.cube4s.view.Title;
import com.privilin.cube4s.volley.IRequest;
import com.privilin.cube4s.volley.RequestListener;
import com.privilin.cube4s.volley.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GatheringActivity extends  BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

	private SwipeRefreshLayout swipeRefreshLayout;

	private LinearLayout refreshTopLayout;
	ImageView img_erwei;
	TextView tv_beneficiaryparty,tv_paymentmethod,tv_totalbill,tv_voucherdeduction,tv_stillneedpay;	
	/**
	 * The "type" extra; only "0" fills the views, and any other value leaves them empty and billId
	 * null.
	 */
	String type="";
	String payType="";
	String billId=null;
	private Title title;
	/**
	 * Amount from the intent, reused in the paid message; the server's figures are not shown.
	 */
	String payFee="";
	String name="";
	/**
	 * Set by a refresh and cleared by each code-1 status reply; nothing in this class reads it.
	 */
	boolean isfresh=false;
	/**
	 * Ticks since polling last started; ClockTasks increments it on the timer thread. onResume,
	 * onRefresh and the continue button reset it.
	 */
	int pollCount = 0; //轮询
	/**
	 * Set to null after each cancel, so later null checks skip an already stopped timer.
	 */
	Timer  clockTimer=null;
	/**
	 * Both handlers are built in onResume, before the first tick fires one second later.
	 */
	Handler  clockHandler = null;
	Handler  pollHandler = null;
	@Override
	protected void initView() {
		setContentView(R.layout.activity_gathering);
		initTitle();
		refreshTopLayout = (LinearLayout) findViewById(R.id.ui_layout_top);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swip);
		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(
				android.R.color.holo_blue_bright, android.R.color.holo_green_light,
				android.R.color.holo_orange_light,  android.R.color.holo_red_light);
		img_erwei=(ImageView) findViewById(R.id.img_erwei);
		tv_beneficiaryparty=(TextView) findViewById(R.id.tv_beneficiaryparty);
		tv_paymentmethod=(TextView) findViewById(R.id.tv_paymentmethod);
		tv_totalbill=(TextView) findViewById(R.id.tv_totalbill);
		tv_voucherdeduction=(TextView) findViewById(R.id.tv_voucherdeduction);
		tv_stillneedpay=(TextView) findViewById(R.id.tv_stillneedpay);
	}

	/**
	 * Any message hides the refresh banner and stops the spinner. onRefresh sends one right after
	 * restarting the timer, so the banner shows only until the main thread handles it.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			refreshTopLayout.setVisibility(View.GONE);
			swipeRefreshLayout.setRefreshing(false);
		}
	};

	private void initTitle() {
		title = (Title) findViewById(R.id.home_title);
		title.setTitleText("收款");
		// This button uses edit_img and asks for confirmation, the same as the hardware back key.
		title.setBtnBackground(R.drawable.edit_img);
		title.setBackInterface(true);
		title.setOnClickBack(new Title.OnClickBack() {
			
			@Override
			public void onClick() {
				confirmCloseDialog("确认关闭收款码吗？关闭后请到账单中心查看");
			}
		});
	}

	@Override
	public void onRefresh() {
		 isfresh=true;
		 // Cancel first so that two timers never tick together.
		 if(clockTimer!=null){   //停止清理定时器
			 clockTimer.cancel();
			 clockTimer=null;
		 }
		refreshTopLayout.setVisibility(View.VISIBLE);
		// A fresh count gives another 20 ticks before the continue prompt.
		pollCount=0;
		clockTimer=new Timer();
		clockTimer.schedule(new ClockTasks(), 1000, 15000); // 开始轮询
		handler.sendEmptyMessage(1);
	}

	
	
	
	@Override
	protected void initData() {
       DisplayMetrics dm = new DisplayMetrics();  
       getWindowManager().getDefaultDisplay().getMetrics(dm);  
       // For example, on a 1080x1920 screen the QR image is requested at 540x480.
       int width = dm.widthPixels;  
       int height = dm.heightPixels;  
		Intent intent = getIntent();
		type=intent.getStringExtra("type");
		if ("0".equals(type)) {
			String totalFee=intent.getStringExtra("totalFee");
			String couponPayFee=intent.getStringExtra("couponPayFee");
			String codeUrl=intent.getStringExtra("codeUrl");
			name=intent.getStringExtra("name");
			tv_beneficiaryparty.setText(name);
			payType=intent.getStringExtra("payType");
			 billId=intent.getStringExtra("billId");
			 payFee=intent.getStringExtra("payFee");
			// Any payType other than "WEIXIN", null included, is labelled as Alipay.
			if ("WEIXIN".equals(payType)) {
				tv_paymentmethod.setText("微信支付");
			}else {
				tv_paymentmethod.setText("支付宝支付");
			}
			tv_totalbill.setText("¥" + totalFee + "元");
			tv_voucherdeduction.setText("减   ¥" + couponPayFee + "元");
			tv_stillneedpay.setText("¥" + payFee + "元");
			
			img_erwei.setImageBitmap(PhotoUtil.createImage(codeUrl, width/2, height/4)); // 显示二维码
		}
	}

	@Override
	protected void initListeners() {

	}

	@Override
	public void onClick(View view) {
		
	}

	@Override
	protected void myHanleMessage(Message msg) {
		
	}

	
	
	/**
	 * Asks the server to close the bill and finishes the activity on code 1; both branches send
	 * the same billId.
	 */
	public void OffThebill(){     //关闭收款码
		
		RequestParams params = new RequestParams();
		 if ("0".equals(type)) {
			 params.put("billId", billId);
		 }else{
			 params.put("billId", billId);
		 }
			
			IRequest.post(this, Urls.getUrls("/bill/tradeClose"), params,"加载中...",
					       new RequestListener() {
								
								@Override
								public void requestSuccess(String response) {
									try {
										JSONObject object = new JSONObject(response);
										if (object.get("code").equals(1)) {
											finish();
										} else {
											String error = (String) object.get("message");
											CustomToast.makeText(GatheringActivity.this, error,
													Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}


							@Override
							public void requestError(VolleyError error) {
								Toast.makeText(GatheringActivity.this,
										R.string.no_internet, Toast.LENGTH_LONG)
										.show();
							}
					});
	};
	
	/**
	 * Each call posts one status request, and its reply decides whether polling continues.
	 */
	public void getBillStatus(){     //轮询
		RequestParams params = new RequestParams();
		
		params.put("billId", billId);
			
			IRequest.post(this, Urls.getUrls("/bill/getTradeState"), params,"加载中...",
					       new RequestListener() {
								
								@Override
								public void requestSuccess(String response) {
									
									try {
										JSONObject object = new JSONObject(response);
										if (object.get("code").equals(1)) {
											isfresh=false;

							              String data= object.getString("data");
							              JSONObject objectdata = new JSONObject(data);
							              // getString throws when state or payTime is missing. The
							              // catch only logs, so no dialog appears and the next
							              // tick asks again.
							              String state = objectdata.getString("state"); //WAIT_PAY（收款待支付）    TRADE_CLOSED（交易关闭）      
							              String  payTime  = objectdata.getString("payTime");
							              // The otherPayFee value is dropped, but a missing key
							              // still throws here.
							              objectdata.getString("otherPayFee");
									       // WAIT_PAY does nothing; the running timer's next tick,
									       // 15 s later, polls again.
									       if("WAIT_PAY".equals(state)) {  //待支付，继续轮询
									    	   
									       }else if("TRADE_CLOSED".equals(state)){
									    	   successDialog("账单已关闭，请联系管理员");
								    	   }else{
								    		   String messge = "您账户【"+name+"】于"+payTime+  "入账付款，人民币"+payFee+"元，请到账单中心查看。";
								    		   successDialog(messge);
								    	} 
									}else {
										String error = (String) object.get("message");
										CustomToast.makeText(GatheringActivity.this, error,
												Toast.LENGTH_SHORT).show();
									}
									} catch (JSONException e) {
										e.printStackTrace();
									}

									
								}


							@Override
							public void requestError(VolleyError error) {
								Toast.makeText(GatheringActivity.this,
										R.string.no_internet, Toast.LENGTH_LONG)
										.show();
							}
					});
	};
	
	
	/**
	 * Shown after the timer task has cancelled itself. Cancel leaves the activity, while confirm
	 * restarts polling with a new timer and a zero count.
	 */
	private void pollingDialog(){
		  new CustomDialog.Builder(GatheringActivity.this)
		     .setMessage("等待时间较长，需要继续吗")
		     .setNegativeButton("取消",
		           new android.content.DialogInterface.OnClickListener() {
		              public void onClick(DialogInterface dialog, int which) {
		                    dialog.dismiss();
		                    finish();
		             }
		     })
		     .setPositiveButton("确定",
		           new android.content.DialogInterface.OnClickListener() {
		              public void onClick(DialogInterface dialog, int which) {
		                    dialog.dismiss();
		            	  pollCount = 0;
		            	  clockTimer = new Timer();
		            	  clockTimer.schedule(new ClockTasks(), 1000, 15000); // 开始轮询
		             }
		     })
		   .create().show();
	
	};
	
				
		/**
		 * Runs on the Timer thread, so it only posts to clockHandler, or after 20 ticks stops and
		 * posts to pollHandler; the request and dialogs run on the main thread.
		 */
		class ClockTasks extends TimerTask{
			@Override
			public void run() {
				// With a 1 s delay and a 15 s period, ticks 1 to 20 send requests from about 1 s
				// to 286 s; tick 21, near 301 s, takes this branch.
				pollCount = pollCount+1;
				if (pollCount > 20) { // 轮询20次仍未支付，询问是否继续
					// TimerTask.cancel stops this task only, not its Timer.
					cancel();
					pollHandler.sendEmptyMessage(1);
					return;
				}
				clockHandler.sendEmptyMessage(1); 
			}
		}
		
		@Override
		protected void onResume() {
			super.onResume();
			// Runs again after each onPause, which cancelled and dropped the old timer. A new
			// timer and new handlers are built each time, and the count restarts at zero.
			pollCount = 0;
			clockTimer = new Timer();
			clockHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if(msg.what == 1){
						getBillStatus();
					}
							}
			};
			
            pollHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if(msg.what == 1){
						pollingDialog();
					}
							}
			};
			
			
			clockTimer.schedule(new ClockTasks(), 1000, 15000); // 开始轮询
		}
		
		@Override
		protected void onPause() {
			super.onPause();
			// Stops polling while the activity is not in front.
			if(clockTimer!=null){   //停止清理定时器
				clockTimer.cancel();
				clockTimer=null;
			}
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			// Stops polling if the activity is destroyed without passing through onPause's
			// cleanup.
			if(clockTimer!=null){   //停止清理定时器
				clockTimer.cancel();
				clockTimer=null;
			}
		}
		
		
		/**
		 * Single-button dialog; confirming always finishes the activity. The bill is no longer
		 * waiting, so polling stops and no later tick opens another dialog.
		 */
		private void successDialog(String messge){
			if(clockTimer!=null){   //停止清理定时器
				clockTimer.cancel();
				clockTimer=null;
			}
			  CustomDialog.Builder customBuilder = new CustomDialog.Builder(
					  GatheringActivity.this);
			  customBuilder
			  .setMessage(messge)
					 .sett_Intervalisvisibility(View.GONE)
					 .setleftisvisibility(View.GONE)
			 .setPositiveButton("确定",
			      new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			                dialog.dismiss();
			                finish();
			}
			});
			customBuilder.create().show();
		};
		
		/**
		 * Confirming only finishes the activity and sends no close request; cancel just dismisses
		 * the dialog.
		 */
		private void confirmCloseDialog(String messge){
			  CustomDialog.Builder customBuilder = new CustomDialog.Builder(
					  GatheringActivity.this);
			  customBuilder
			  .setMessage(messge)
			 .setNegativeButton("取消",
			      new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			                dialog.dismiss();
			            }
			 })
			 .setPositiveButton("确认",
			      new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int which) {
			            	finish();
			}
			});
			customBuilder.create().show();
		};
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Only the first event of a held back key opens the dialog; returning true keeps the
			// default back action from finishing the activity.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				confirmCloseDialog("确认关闭收款码吗？关闭后请到账单中心查看");
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
}
