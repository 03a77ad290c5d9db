/*
 * First step of the phone-number change: the user re-enters the login password, which is checked
 * locally against the digest saved under _user_pwd. Only on a match does the flow move to
 * ResetPhoneTwoActivity, and this screen sends no request.
 */
package com.privilin.cube4s.ui.user;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.privilin.cube4s.R;
import com.privilin.cube4s.base.BaseActivity;
import com.privilin.cube4s.view.Title;
import com.privilin.cube4s.webrequset.DataUtil;

/**
 * @des 修改手机号一
 */
public class ResetPhoneOneActivity extends BaseActivity {

	/**中间栏*/
	private Title title;
	/**登陆密码输入框*/
	private EditText reset_phone_one_et;
	/**下一步按钮*/
	private Button reset_phone_one_next;
	
	@Override
	public void onClick(View v) {
		if(v == reset_phone_one_next){
			//下一步按钮
			checkLoginPwd();
		}
	}
	
	/**
	 * @des 验证登陆密码，正确后跳转到下一步
	 */
	private void checkLoginPwd(){
		// Read on every tap rather than cached, so it reflects a password just changed by
		// ChangePwdActivity.
		String user_pwd = (String) DataUtil.getSP(this, SP_NAME, "_user_pwd", "");
		if(!"".equals(reset_phone_one_et.getText().toString())){
			// The typed text goes through DataUtil.digest before the comparison because only the
			// digest is stored.
			if(user_pwd.equals(DataUtil.digest(reset_phone_one_et.getText().toString()))){
				//跳转到下一个界面
				Intent intent = new Intent(ResetPhoneOneActivity.this, ResetPhoneTwoActivity.class);
				startActivity(intent);
				// Finishing here keeps this step off the back stack behind step two.
				finish();
			}else{
				Toast.makeText(ResetPhoneOneActivity.this, "您输入的登录密码不正确!", Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(ResetPhoneOneActivity.this, "请输入登录密码!", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void myHanleMessage(Message msg) {

	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_reset_phone);
		findViewById();
	}

	private void findViewById(){
		initTitle();
		reset_phone_one_et = (EditText) findViewById(R.id.reset_phone_one_et);
		reset_phone_one_next = (Button) findViewById(R.id.reset_phone_one_next);
	}
	
	private void initTitle(){
		title = (Title) findViewById(R.id.change_phone_one_title);
		title.setTitleText("更改手机号(1/3)");
		title.setBtnBackground(R.drawable.back);
		title.setBackInterface(true);
		title.setOnClickBack(new Title.OnClickBack() {
			@Override
			public void onClick() {
				//左按钮返回
				finish();
			}
		});
	}
	
	@Override
	protected void initListeners() {
		reset_phone_one_next.setOnClickListener(this);
	}
	
	@Override
	protected void initData() {
		
	}

}
