/*
 * Runs the second registration step: it takes the employeeId passed in by RegistActivity, checks
 * that the password is 6 to 12 characters and typed the same twice, then posts both to
 * /app/registerSec. On a success code it stores the returned token in AppApplication, saves the
 * userId and a digest of the password in shared preferences, and closes the screen. Failed checks,
 * server messages and network errors are shown as toasts.
 */
package com.privilin.cube4s.ui.login;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.privilin.cube4s.R;
import com.privilin.cube4s.app.AppApplication;
import com.privilin.cube4s.base.BaseActivity;
import com.privilin.cube4s.data.Urls;
import com.privilin.cube4s.view.CustomToast;
import com.privilin.cube4s.view.Title;
import com.privilin.cube4s.volley.IRequest;
import com.privilin.cube4s.volley.RequestListener;
import com.privilin.cube4s.volley.RequestParams;
import com.privilin.cube4s.webrequset.DataUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置密码页面
 * 
 */
public class SetPwdActivity extends BaseActivity {

	/**
	 * Filled in initData from the employeeId extra; it is 0 when the extra is absent, and that 0
	 * is still sent to the server.
	 */
	int employeeId;

	private Title title;
	private EditText pwd_et;
	private EditText repwd_et;
	private Button submit;

	@Override
	protected void myHanleMessage(Message msg) {

	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_set_pwd);
		findViewById();
	}

	// 控件
	private void findViewById() {
		initTitle();
		pwd_et = (EditText) findViewById(R.id.enter_pwd_et);
		repwd_et = (EditText) findViewById(R.id.confirm_pwd_et);
		submit = (Button) findViewById(R.id.submit);
	}

	private void initTitle() {
		// 头部自定义控件
		title = (Title) findViewById(R.id.set_pwd_title);
		// 设置标题栏文字
		title.setTitleText("设置密码");
		// 设置返回按钮背景图片
		title.setBtnBackground(R.drawable.back);
		title.setBackInterface(true);
		// Back opens a new RegistActivity and finishes this screen, so the phone number has to be
		// entered again.
		title.setOnClickBack(new Title.OnClickBack() {
			@Override
			public void onClick() {
				Intent intent = new Intent(SetPwdActivity.this,
						RegistActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void initListeners() {
		submit.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		employeeId = getIntent().getIntExtra("employeeId", 0);
	}

	@Override
	public void onClick(View v) {
		if (v == submit) {
			loadingChangePwd();
		}
	}

	/**
	 * 二次请求
	 */
	private void loadingChangePwd() {
		RequestParams requestParams = new RequestParams();
		// Both bounds are exclusive, so over 5 and under 13 means 6 to 12 characters: abc12 (5) is
		// rejected and abc123 (6) accepted. Length is checked before the two entries are compared.
		if (pwd_et.getText().toString().length() > 5
				&& pwd_et.getText().toString().length() < 13) {
			if (pwd_et.getText().toString().equals(repwd_et.getText().toString())) {
				requestParams.put("employeeId", String.valueOf(employeeId));
				requestParams.put("pwd", pwd_et.getText().toString());

				IRequest.post(this, Urls.getUrls("/app/registerSec"), requestParams, "正在加载中...",
						new RequestListener() {

							@Override
							public void requestSuccess(String result) {
								try {
									JSONObject object = new JSONObject(result);
									// Only an Integer 1 from the parsed JSON counts as success;
									// any other code shows the server's message.
									if (object.get("code").equals(1)) {
										JSONObject data = object.getJSONObject("data");
										String token = data.getString("token");
										AppApplication.setToken(token);
										String userId = data.getString("userId");
										DataUtil.putSP(SetPwdActivity.this, SP_NAME, "_user_id", userId);
										// Stores DataUtil.digest of the password rather than the
										// typed text, reading pwd_et again at the moment the
										// response arrives.
										DataUtil.putSP(SetPwdActivity.this, SP_NAME, "_user_pwd", DataUtil.digest(pwd_et.getText().toString()));
										finish();
									} else {
										String message = (String) object.get("message");
										CustomToast.makeText(SetPwdActivity.this, message, Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									// Parsing stops at the first missing field, so values already
									// saved stay saved, and the screen stays open with only a
									// printed stack trace.
									e.printStackTrace();
								}
							}

							@Override
							public void requestError(VolleyError error) {
								Toast.makeText(SetPwdActivity.this, "当前网络不稳定, 请您稍候再试!", Toast.LENGTH_LONG).show();
							}
						});
			} else {
				Toast.makeText(this, "两次输入密码不一致!", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, "请输入6~12位密码!", Toast.LENGTH_LONG).show();
		}
	}
}
