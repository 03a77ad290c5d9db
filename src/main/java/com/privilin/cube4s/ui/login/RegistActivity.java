/*
 * Runs the first registration step: it checks the entered mobile number, posts it with an
 * invitation code to /app/registerFirst, and on a success code saves the returned employeeId to
 * shared preferences and hands it to SetPwdActivity. BaseActivity's hooks bind the layout, title
 * bar and button listener. The click handler must call checkPhoneNumber before loadingRegist,
 * because the check is what copies the field text into phone.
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
import com.privilin.cube4s.base.BaseActivity;
import com.privilin.cube4s.data.Urls;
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
 * 注册页面
 * 
 * 
 */
public class RegistActivity extends BaseActivity {

	private Title title;
	private EditText regist_phone_et;
	private EditText regist_invite_et;
	private Button regist_btn;
	/**
	 * Set only by checkPhoneNumber from the raw field text; loadingRegist posts this value, so it
	 * is null or stale unless the check ran first.
	 */
	private String phone;

	@Override
	protected void myHanleMessage(Message msg) {

	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_regist);
		findViewById();
	}

	// 控件
	private void findViewById() {
		initTitle();
		regist_phone_et = (EditText) findViewById(R.id.regist_phone_et);
		// The invitation code is read from the view whose id is regist_pwd_et, and its text is
		// posted as invitation_code.
		regist_invite_et = (EditText) findViewById(R.id.regist_pwd_et);
		regist_btn = (Button) findViewById(R.id.regist_btn);
	}

	private void initTitle() {
		// 头部自定义控件
		title = (Title) findViewById(R.id.regist_title);
		// 设置标题栏文字
		title.setTitleText("注册");
		// 设置返回按钮背景图片
		title.setBtnBackground(R.drawable.back);
		title.setBackInterface(true);
		// Back opens LoginActivity and finishes this screen so it is dropped from the back stack.
		title.setOnClickBack(new Title.OnClickBack() {
			@Override
			public void onClick() {
				Intent intent = new Intent(RegistActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void initListeners() {
		regist_btn.setOnClickListener(this);
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		if (v == regist_btn) {
			// Only a completely empty field is rejected here; whitespace-only text goes on to
			// checkPhoneNumber, which trims it and shows the invalid-number toast.
			if (!"".equals(regist_phone_et.getText().toString())) {
				if (checkPhoneNumber()) {
					loadingRegist();
				}
			} else {
				Toast.makeText(this, "手机号码不能为空!", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 第一步注册请求
	 */
	private void loadingRegist() {
		RequestParams requestParams = new RequestParams();
		requestParams.put("mobile", phone);
		requestParams.put("invitation_code", regist_invite_et.getText()
				.toString());
		IRequest.post(this, Urls.getUrls("/app/registerFirst"), requestParams,
				"正在加载中...", new RequestListener() {

					@Override
					public void requestSuccess(String result) {
						try {
							JSONObject object = new JSONObject(result);
							// org.json gives an Integer for a numeric code, so only the JSON
							// number 1 counts as success; any other value, including the string
							// "1", shows the server's message instead.
							if (object.get("code").equals(1)) {
								int employeeId = object.getJSONObject("data")
										.getInt("employeeId");
								// Saved under _employee_id and also passed as the employeeId
								// extra, which SetPwdActivity reads in initData.
								DataUtil.putSP(RegistActivity.this, SP_NAME,
										"_employee_id", employeeId);
								Intent intent = new Intent(RegistActivity.this,
										SetPwdActivity.class);
								intent.putExtra("employeeId", employeeId);
								startActivity(intent);
								finish();
							} else {
								String message = (String) object.get("message");
								CustomToast.makeText(RegistActivity.this,
										message, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// A malformed body or a missing field leaves the screen unchanged with
							// no toast; only the stack trace is printed.
							e.printStackTrace();
						}
					}

					@Override
					public void requestError(VolleyError error) {
						Toast.makeText(RegistActivity.this,
								"当前网络不稳定, 请您稍候再试!", Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * 手机号码合法性检查
	 */
	public boolean checkPhoneNumber() {

		boolean isPhoneNumber = true;
		String testPhone = regist_phone_et.getText().toString();
		phone = testPhone;
		if (testPhone.trim().length() == 0) {
			Toast.makeText(this, R.string.reg_re_phone_unvaild,
					Toast.LENGTH_SHORT).show();
			isPhoneNumber = false;
		} else if (testPhone.trim().length() == 11) {
			String regExp = "^(13|14|15|16|17|18|19)\\d{9}$";
			Pattern p = Pattern.compile(regExp);
			Matcher m = p.matcher(testPhone);
			if (!m.find()) {
				Toast.makeText(this, R.string.reg_re_phone_unvaild,
						Toast.LENGTH_SHORT).show();
				isPhoneNumber = false;
			}
		} else {
			Toast.makeText(this, R.string.reg_re_phone_unvaild,
					Toast.LENGTH_SHORT).show();
			isPhoneNumber = false;
		}
		return isPhoneNumber;
	}
}
