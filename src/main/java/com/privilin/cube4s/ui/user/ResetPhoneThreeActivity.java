/*
 * Final step of the phone-number change: the user enters a new mobile number, requests an SMS
 * code, and submits the number, the code and the employeeId passed in the starting Intent. A code
 * request posts to /app/sendCheckCodeForNew with the activity itself as listener. A success reply
 * starts a background thread that ticks once a second and posts messages to mHandler, which
 * updates the get-code label until the count reaches zero. Submitting posts to /app/changeMobile
 * and, on a code of 1, saves the new number under _mobile and closes the screen.
 */
package com.privilin.cube4s.ui.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.privilin.cube4s.R;
import com.privilin.cube4s.base.BaseActivity;
import com.privilin.cube4s.data.Urls;
import com.privilin.cube4s.view.Title;
import com.privilin.cube4s.volley.IRequest;
import com.privilin.cube4s.volley.RequestListener;
import com.privilin.cube4s.volley.RequestParams;
import com.privilin.cube4s.webrequset.DataUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @des 修改手机号    三
 */
public class ResetPhoneThreeActivity extends BaseActivity implements RequestListener{
	
	/** 标题 */
	private Title title;
	/** 新手机号码输入框 */
	private EditText phoneNu;
	/** 验证码输入框 */
	private EditText verif;
	/** 获取验证码 */
	private TextView getVerify;
	/** 验证按钮 */
	private Button nextButton;
	private String mobile = null;
	/**
	 * Seconds left in the resend countdown. It is static, so every instance of this activity
	 * shares it, and it is reset to 60 when a countdown starts or ends.
	 */
	private static int repeat_count = 60;
	private int employeeId;//员工id
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// Runs on the main thread that created the handler, so this is where the countdown
		// thread's ticks may safely touch views.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2:
				// arg1 carries the count at send time. At 0 the label is restored and made
				// tappable again; otherwise it shows repeat_count, for example (59秒) after the
				// first tick.
				if (msg.arg1 <= 0) {
					getVerify.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					getVerify.setEnabled(true);
					getVerify.setText("重新获取");
					getVerify.setClickable(true);
					repeat_count = 60;
				} else {
					getVerify.getPaint().setFlags(0);
					getVerify.setText("(" + repeat_count + "秒)");
				}
				break;
			case 262144:
				msg.getData().getBundle("action");
				break;
			default:
				break;
			}
		};
	};

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {
		if (v == getVerify) {
			// 获取验证码
			if(!phoneNu.getText().toString().isEmpty()){
				if(checkPhoneNumber()){
					RequestParams params  = new RequestParams();
					params.put("mobile",phoneNu.getText().toString());
					params.put("check_type","type");
					// Passing this routes the reply to requestSuccess and requestError below, so
					// the countdown starts only once the server accepts the request.
					IRequest.post(this, Urls.getUrls("/app/sendCheckCodeForNew"), params, "数据请求中...", this);
				}
			}else {
				Toast.makeText(this, "请输入手机号码! ", Toast.LENGTH_LONG).show();
			}
		}else if(v==nextButton){
			// 确认按钮
			RequestParams params  = new RequestParams();
			params.put("new_mobile",phoneNu.getText().toString());
			params.put("check_type","newPhone_check_code");
			params.put("check_code",verif.getText().toString());
			params.put("employeeId",String.valueOf(employeeId));
			// The parameters are built before validation but sent only when the number passes
			// checkPhoneNumber and the code is non-empty. employeeId is 0 if the Intent had no
			// such extra.
			if (!"".equals(phoneNu.getText().toString())) {
				if(checkPhoneNumber()){
					if (!"".equals(verif.getText().toString())) {
						IRequest.post(this, Urls.getUrls("/app/changeMobile"), params, "正在加载中...", new RequestListener() {
							@Override
							public void requestSuccess(String json) {
								try {
									JSONObject jsonObject  = new JSONObject(json);
									Object code  = jsonObject.get("code");
									// Only an Integer 1 counts as success, since get returns an
									// Integer for whole numbers and 1 is boxed to Integer.
									if(code.equals(1)){
										// The number is read from the field again here, when the
										// reply arrives, not at submit time.
										DataUtil.putSP(ResetPhoneThreeActivity.this, SP_NAME, "_mobile", phoneNu.getText().toString());
										Toast.makeText(ResetPhoneThreeActivity.this, "更改成功! ", Toast.LENGTH_LONG).show();
										finish();
									}else{
										String message = (String) jsonObject.get("message");
										Toast.makeText(ResetPhoneThreeActivity.this, message, Toast.LENGTH_LONG).show();
									}
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void requestError(VolleyError e) {
								Toast.makeText(ResetPhoneThreeActivity.this, "当前网络不稳定, 请您稍候再试!", Toast.LENGTH_LONG).show();
							}
						});
					} else {
						Toast.makeText(this, "请输入短信验证码! ", Toast.LENGTH_LONG).show();
					}
				}else {
					Toast.makeText(this, "请输入正确的手机号! ", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, "请输入手机号码! ", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void myHanleMessage(Message msg) {

	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_reset_phone_three);
		findViewById();
	}

	private void findViewById() {
		initTitle();
		phoneNu = (EditText) findViewById(R.id.change_phone_three_phoneNum);
		verif = (EditText) findViewById(R.id.change_phone_three_verif_code);
		getVerify = (TextView) findViewById(R.id.change_phone_three_get_verif);
		nextButton = (Button) findViewById(R.id.change_phone_three_submit);
		// 加下划线
		getVerify.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	private void initTitle() {
		title = (Title) findViewById(R.id.change_phone_three_title);
		title.setTitleText("更改手机号(3/3)");
		title.setBtnBackground(R.drawable.back);
		title.setBackInterface(true);
		title.setOnClickBack(new Title.OnClickBack() {
			@Override
			public void onClick() {
				//左按钮返回
				Intent intent = new Intent(ResetPhoneThreeActivity.this,ResetPhoneTwoActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void initListeners() {
		getVerify.setOnClickListener(this);
		nextButton.setOnClickListener(this);
	}
	
	@Override
	protected void initData() {
		//获取员工ID
		employeeId = getIntent().getIntExtra("employeeId", 0);
	}

	/**
	 * @des 获取验证码定时类
	 */
	private void sixtySecondsBack() {
		// The label stays visible but ignores taps until the handler re-enables it at zero.
		getVerify.setClickable(false);
		repeat_count = 60;
		new Thread(new ThreadShow()).start();
	}

	class ThreadShow implements Runnable {
		@Override
		public void run() {
			// Checked once per loop, so after the screen starts finishing at most one more tick is
			// sent.
			while (!isFinishing()) {
				try {
					Thread.sleep(1000);
					repeat_count -= 1;
					Message message = Message.obtain();
					message.what = 2;
					message.arg1=repeat_count;
					// Both branches send the message; at zero the thread then stops, so the last
					// message triggers the handler's reset. Starting from 60 this gives 60 ticks
					// over about a minute.
					if (repeat_count > 0) {
						mHandler.sendMessage(message);
					} else {
						Log.i("aa", "come out");
						mHandler.sendMessage(message);
						Thread.currentThread().interrupt();
						break;
					}
				} catch (Exception e) {
					
				}
			}
		}
	}

	/**
	 * @des 判断手机号是否正确
	 */
	public boolean checkPhoneNumber() {
		mobile = phoneNu.getText().toString();
		boolean isPhoneNumber = false;
		// The number must be exactly 11 characters after trimming; for example, 10 digits fails
		// here with a toast.
		if (mobile.trim().length() == 0 || mobile.trim().length() != 11) {
			Toast.makeText(this, R.string.reg_re_phone_unvaild, Toast.LENGTH_SHORT).show();
		} else {
			// The first two digits must be 13 to 19, followed by nine more, 11 in all; 13812345678
			// matches. The match runs on the untrimmed text, so leading or trailing spaces fail
			// here even though the length check trims them.
			String regExp = "^(13|14|15|16|17|18|19)\\d{9}$";
			Pattern p = Pattern.compile(regExp);
			Matcher m = p.matcher(mobile);
			if (!m.find()) {
				Toast.makeText(this, R.string.reg_re_phone_unvaild, Toast.LENGTH_SHORT).show();
			}else{
				isPhoneNumber = true;
			}
		}
		// The toast has already been shown on failure, so the code-request path adds no message of
		// its own.
		return isPhoneNumber;
	}

	@Override
	public void requestSuccess(String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			Object code = jsonObject.get("code");
			if(code.equals(1)){
				sixtySecondsBack();
			}else{
				// Any other code shows the server's message. A missing message key throws
				// JSONException, which is only logged.
				String message = (String) jsonObject.get("message");
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void requestError(VolleyError e) {
		Toast.makeText(this, "当前网络不稳定, 请您稍候再试!", Toast.LENGTH_LONG).show();
	}
}
