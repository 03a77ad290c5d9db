/*
 * Step two of a phone-number change flow. The user enters the phone number already saved in shared
 * preferences and asks for an SMS code, which is posted to sendCheckCode with this activity as the
 * listener. On success, requestSuccess keeps the returned employeeId and starts a background
 * countdown thread that posts to mHandler once a second to relabel the code link. Next posts the
 * number and code to checkCode, and a response code of 1 opens step three with employeeId. A tap
 * on the screen outside the fields hides the soft keyboard.
 */
package com.privilin.cube4s.ui.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
 * Acts as the listener for the code-request call. The Next call uses its own anonymous listener
 * instead.
 */
public class ResetPhoneTwoActivity extends BaseActivity implements RequestListener {

	private Title title;// 标题栏
	private EditText phoneNu;// 手机号
	private EditText verif;// 验证
	private TextView getVerify;// 获取验证码
	private Button nextButton;// 下一步
	/**
	 * Runs from 60 down to 0 during a countdown. The handler reads it directly to build the label
	 * text.
	 */
	private static int repeat_count = 60;
	private String mobile;
	/**
	 * Set only from a successful sendCheckCode response and passed to step three. It stays 0 if
	 * Next succeeds before any code request has succeeded.
	 */
	int employeeId = 0;

	@Override
	@SuppressLint("NewApi")
	public void onClick(View v) {

		// Checks run in order: not empty, valid format, then equal to the stored number. Only when
		// all pass is a code requested.
		if (v == getVerify) {
			if (!phoneNu.getText().toString().isEmpty()) {
				if (checkPhoneNumber()) {
					// Only the number already stored under "_mobile" may receive a code. The input
					// is trimmed before comparing, though the request sends the raw text.
					if ((phoneNu.getText().toString())
							.trim()
							.equals(DataUtil.getSP(this, SP_NAME, "_mobile", ""))) {
						RequestParams params = new RequestParams();
						params.put("mobile", phoneNu.getText().toString());
						params.put("check_type", "type");
						// With this activity as listener, the reply goes to requestSuccess or
						// requestError below.
						IRequest.post(this, Urls.getUrls("/app/sendCheckCode"), params,
								"数据请求中...", this);
					} else {
						Toast.makeText(this, "用户不存在! ", Toast.LENGTH_LONG)
								.show();
					}
				}
			} else {
				Toast.makeText(this, "请输入手机号码! ", Toast.LENGTH_LONG).show();
			}
		}

		else if (v == nextButton) {

			// Parameters are built before validation but are sent only when all three checks below
			// pass.
			RequestParams params = new RequestParams();
			params.put("mobile", phoneNu.getText().toString());
			params.put("check_type", "type");
			params.put("check_code", verif.getText().toString());
			if (!"".equals(phoneNu.getText().toString())) {
				if (checkPhoneNumber()) {
					if (!"".equals(verif.getText().toString())) {
						IRequest.post(this, Urls.getUrls("/app/checkCode"),
								params, "正在加载中...", new RequestListener() {

									@Override
									public void requestSuccess(String json) {
										JSONObject jsonObject;
										try {
											jsonObject = new JSONObject(json);
											// The value is compared with Integer 1, so the code
											// must arrive as a JSON number. A string "1" takes the
											// else branch and shows the message.
											if ((jsonObject.get("code"))
													.equals(1)) {
												Intent intent = new Intent(
														ResetPhoneTwoActivity.this,
														ResetPhoneThreeActivity.class);
												intent.putExtra("employeeId",
														employeeId);
												// Finishing here removes step two from the back
												// stack once the code is accepted.
												startActivity(intent);
												finish();
											} else {
												String message = (String) jsonObject
														.get("message");
												Toast.makeText(
														ResetPhoneTwoActivity.this,
														message, Toast.LENGTH_LONG)
														.show();
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}

									}

									@Override
									public void requestError(VolleyError e) {
										Toast.makeText(
												ResetPhoneTwoActivity.this,
												"当前网络不稳定, 请您稍候再试!",
												Toast.LENGTH_LONG).show();
									}
								});

					} else {
						Toast.makeText(this, "请输入短信验证码! ", Toast.LENGTH_LONG)
								.show();
					}
				} else {
					Toast.makeText(this, "请输入正确的手机号! ", Toast.LENGTH_LONG)
							.show();
				}

			} else {
				Toast.makeText(this, "请输入手机号码! ", Toast.LENGTH_LONG).show();
			}

		}

	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {

			case 2:
				// arg1 carries the thread's last count, and 0 or less ends the countdown and
				// re-enables the link.
				if (msg.arg1 <= 0) {
					getVerify.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					getVerify.setEnabled(true);
					getVerify.setText("重新获取");
					getVerify.setClickable(true);
					// The counter is static and shared by all instances of this screen; it is
					// restored to 60 here, when a countdown has ended, and when one starts.
					repeat_count = 60;
				} else {
					getVerify.getPaint().setFlags(0);
					// On the first tick the counter has gone from 60 to 59, so the label reads
					// "(59 秒)".
					getVerify.setText("(" + repeat_count + " 秒)");
				}
				break;
			case 262144:
				msg.getData().getBundle("action");
				break;

			}

		};
	};

	@Override
	protected void myHanleMessage(Message msg) {

	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_reset_phone_two);
		findViewById();
	}

	private void findViewById() {

		initTitle();
		phoneNu = (EditText) findViewById(R.id.change_phone_two_phoneNum);
		verif = (EditText) findViewById(R.id.change_phone_two_verif_code);
		getVerify = (TextView) findViewById(R.id.change_phone_two_get_verif);
		nextButton = (Button) findViewById(R.id.change_phone_two_next);

		// The underline marks the text as a link. The handler clears it while counting and
		// restores it when the count ends.
		getVerify.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// 手机号码限制在11位
		phoneNu.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
		// 验证码限制位6位
		verif.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
	}

	private void initTitle() {
		title = (Title) findViewById(R.id.change_phone_two_title);
		title.setTitleText("更改手机号(2/3)");
		title.setBtnBackground(R.drawable.back);
		title.setBackInterface(true);
		// Back opens step one again and finishes this screen, rather than returning to whatever is
		// below it.
		title.setOnClickBack(new Title.OnClickBack() {
			@Override
			public void onClick() {
				Intent intent = new Intent(ResetPhoneTwoActivity.this,
						ResetPhoneOneActivity.class);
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

	}

	private void sixtySecondsBack() {

		// Blocks further code requests until the handler re-enables the link at the end of the
		// countdown.
		getVerify.setClickable(false);
		repeat_count = 60;
		new Thread(new ThreadShow()).start();
	}

	/**
	 * 子线程 60秒逻辑
	 * 
	 */
	class ThreadShow implements Runnable {
		@Override
		public void run() {
			// Each pass decrements first, then waits one second and posts the new value, so
			// starting from 60 the label shows 59 down to 1 and the final post of 0 ends the
			// thread after 60 seconds. The thread also ends when this screen is finishing.
			while (!isFinishing()) {
				try {
					repeat_count--;
					Thread.sleep(1000);
					Message message = Message.obtain();
					message.what = 2;
					message.arg1 = repeat_count;
					if (repeat_count > 0) {
						mHandler.sendMessage(message);
					} else {
						Log.i("aa", "come out");
						mHandler.sendMessage(message);
						break;
					}
				} catch (Exception e) {

				}
			}

		}
	}

	/**
	 * 校验手机格式
	 */
	public boolean checkPhoneNumber() {

		// Stays false unless both the length and pattern checks pass, and each failure shows the
		// same toast.
		boolean flag = false;
		mobile = phoneNu.getText().toString();

		// The input filter caps entry at 11 characters, so shorter entries stop here. For example,
		// a 10-digit "1381234567" fails this check.
		if (mobile.trim().length() == 0 || mobile.trim().length() != 11) {
			Toast.makeText(this, R.string.reg_re_phone_unvaild,
					Toast.LENGTH_SHORT).show();
		} else {
			// 13~19 + 9位数字
			String regExp = "^(13|14|15|16|17|18|19)\\d{9}$";
			Pattern p = Pattern.compile(regExp);
			Matcher m = p.matcher(mobile);

			if (!m.find()) {
				Toast.makeText(this, R.string.reg_re_phone_unvaild,
						Toast.LENGTH_SHORT).show();
			} else {
				flag = true;
			}
		}
		return flag;
	}
	
	@Override
	public void requestSuccess(String json) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(json);
			if ((jsonObject.get("code")).equals(1)) {
				// If "data" or "employeeId" is missing, a JSONException is thrown and printed, and
				// the countdown does not start.
				JSONObject data = (JSONObject) jsonObject.get("data");
				employeeId = data.getInt("employeeId");
				// The countdown begins only after the server confirms the code was sent.
				sixtySecondsBack();
			} else{
				String message = (String) jsonObject.get("message");
				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void requestError(VolleyError e) {
		Toast.makeText(this, "当前网络不稳定, 请您稍候再试!",
				Toast.LENGTH_LONG).show();
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

		return super.onTouchEvent(event);
	}

}
