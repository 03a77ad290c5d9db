/*
 * Handles sign-in. The login button validates the phone number and a password of 6 to 12
 * characters, then posts both to the login endpoint. On a numeric code of 1, the reply's token
 * goes to AppApplication, and the user id and password digest are saved through DataUtil under
 * SP_NAME. HomeActivity then replaces this screen. The other two links open registration, closing
 * this screen, or password recovery, keeping it on the back stack.
 */
package com.privilin.cube4s.ui.login;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.privilin.cube4s.R;
import com.privilin.cube4s.app.AppApplication;
import com.privilin.cube4s.base.BaseActivity;
import com.privilin.cube4s.data.Urls;
import com.privilin.cube4s.ui.HomeActivity;
import com.privilin.cube4s.view.CustomToast;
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
 * 用户登录
 */
public class LoginActivity extends BaseActivity {
	private TextView login_regist_tv, login_change_pwd;
	private Button login_btn;
	private EditText login_phone_et, login_pwd_et;
	private Title title;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.login_btn:
			loadingData();
			break;
		case R.id.login_regist_tv:
			intentRegist();
			break;
		case R.id.login_change_pwd:
			intentFindPwd();
			break;
		}
	}

	/**
	 * 跳转RegistActivity
	 */
	private void intentRegist() {
		Intent intent = new Intent(this, RegistActivity.class);
		startActivity(intent);
		// Registration replaces the login screen rather than stacking on it.
		finish();
	}

	/**
	 * 跳转找回密码
	 */
	private void intentFindPwd() {
		Intent intent = new Intent(this, FindPassword.class);
		startActivity(intent);
	}

	@Override
	protected void myHanleMessage(Message msg) {
	}

	@Override
	protected void initView() {

		setContentView(R.layout.activity_login);
		findViewById();
	}

	private void findViewById() {		
		initTitle();
		login_regist_tv = (TextView) findViewById(R.id.login_regist_tv);
		login_change_pwd = (TextView) findViewById(R.id.login_change_pwd);
		login_btn = (Button) findViewById(R.id.login_btn);
		login_phone_et = (EditText) findViewById(R.id.login_phone_et);
		login_pwd_et = (EditText) findViewById(R.id.login_pwd_et);
		login_regist_tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		login_change_pwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// Brings up the phone keypad for the number field.
		login_phone_et.setInputType(InputType.TYPE_CLASS_PHONE);
	}

	private void initTitle() {
		title = (Title) findViewById(R.id.login_title);
		title.setTitleText("用户登录");
		// Hides the back button in the title bar.
		title.setBtnBackHide();
	}

	@Override
	protected void initListeners() {
		login_regist_tv.setOnClickListener(this);
		login_change_pwd.setOnClickListener(this);
		login_btn.setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}

	private void loadingData() {

		// checkPhoneNumber also stores the field's text in phone, which the request below reads,
		// so it must run first.
		if(checkPhoneNumber()){
			// Length more than 5 and less than 13, so 6 to 12 characters: "abc123" passes, "12345"
			// does not.
			if(login_pwd_et.getText().toString().length()>5&&login_pwd_et.getText().toString().length()<13){
				RequestParams params = new RequestParams();
				params.put("mobile", phone);
				params.put("pwd", login_pwd_et.getText().toString());
				IRequest.post(this, Urls.getUrls("/app/login"), params, "正在加载中...", new RequestListener() {
					
					@Override
					public void requestSuccess(String json) {
						try {
							JSONObject object=new JSONObject(json);
							// Only a numeric 1 counts as success, since org.json returns an
							// Integer for a number.
							if(object.get("code").equals(1)){
								// If data lacks token or userId, the JSONException is only logged
								// and the screen stays without a message.
								String tokenStr=object.getJSONObject("data").getString("token");
								AppApplication.setToken(tokenStr);
								//保存用户id和密码摘要
								DataUtil.putSP(LoginActivity.this, SP_NAME, "_user_id", object.getJSONObject("data").getString("userId"));
								// Stores DataUtil.digest of the password text, which is read again
								// from the field when the reply arrives.
								DataUtil.putSP(LoginActivity.this, SP_NAME, "_user_pwd", DataUtil.digest(login_pwd_et.getText().toString()));
								Toast.makeText(LoginActivity.this, "登录成功! ", Toast.LENGTH_LONG).show();
								Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
								startActivity(intent);
								finish();

							}else{
								// The server's message is shown for any other code and the user
								// stays on this screen.
								String message =(String)object.get("message");
								CustomToast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {							
							e.printStackTrace();
						}					
					}
					
					@Override
					public void requestError(VolleyError e) {
						Toast.makeText(LoginActivity.this, "当前网络不稳定, 请您稍候再试!", Toast.LENGTH_LONG).show();							
					}
				});
			}else{
				CustomToast.makeText(LoginActivity.this, "密码格式不正确！", Toast.LENGTH_SHORT).show();
			}
		}else{
			CustomToast.makeText(LoginActivity.this, "请输入正确的手机号！", Toast.LENGTH_SHORT).show();
		}		
		
	}
	/**
	 * Written by checkPhoneNumber and read by loadingData when building the request.
	 */
	private String phone;
	/**
	 * 判断手机格式是否正确
	 */
	public boolean checkPhoneNumber() {
		phone = login_phone_et.getText().toString();

		// The trimmed length must be 11, but the regex checks the untrimmed text, so leading or
		// trailing spaces make the number fail.
		if (phone.trim().length() == 0 || phone.trim().length() != 11) {
			Toast.makeText(this, R.string.reg_re_phone_unvaild, Toast.LENGTH_SHORT).show();
			return false;
		}
		// Accepts a 1 followed by a digit from 3 to 9 and nine more digits, for example
		// "15912345678".
		String regExp = "^(13|14|15|16|17|18|19)\\d{9}$";
		Pattern p = Pattern.compile(regExp);
		Matcher m = p.matcher(phone);
		if (!m.find()) {
			Toast.makeText(this, R.string.reg_re_phone_unvaild, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
}
