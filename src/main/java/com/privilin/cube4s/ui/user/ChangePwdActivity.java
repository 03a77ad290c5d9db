/*
 * Lets a logged-in user change the login password. initData reads the stored digest of the current
 * password from shared preferences. On submit, loadingChangePwd checks the typed old password
 * against that digest, checks the new password's length and its repeat, then posts both passwords
 * to /app/resetPwd. On a code of 1 the digest of the new password replaces the stored one and the
 * screen closes; otherwise the server's message is shown.
 */
package com.privilin.cube4s.ui.user;

import android.os.Message;
import android.text.InputFilter;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @des 用户密码更改
 */
public class ChangePwdActivity extends BaseActivity {

	/**标题*/
	private Title title;
	/**原来密码输入框*/
	private EditText old_pwd_et;
	/**第一次新密码输入框*/
	private EditText new_pwd_et;
	/**第二次新密码输入框*/
	private EditText renew_pwd_et;
	/**更改密码按钮*/
	private Button change_pwd_submit;
	/**用户登陆密码的摘要*/
	private String user_login_pwd;
	
	@Override
	public void onClick(View v) {
		if(v == change_pwd_submit){
			//更改密码按钮
			loadingChangePwd();
		}
	}

	/**
	 * @dec 更改密码网络请求
	 */
	private void loadingChangePwd(){
		if("".equals(old_pwd_et.getText().toString()) && "".equals(new_pwd_et.getText().toString()) && "".equals(renew_pwd_et.getText().toString())){
			Toast.makeText(ChangePwdActivity.this, "请填写完整信息!", Toast.LENGTH_SHORT).show();
		}else{
			// The old password is checked locally: its DataUtil.digest must equal the value loaded
			// from _user_pwd in initData, so no request is sent when they differ.
			if(user_login_pwd.equals(DataUtil.digest(old_pwd_et.getText().toString()))){
					// Accepts 6 to 12 characters: a 5-character password fails length > 5, and a
					// 12-character one passes length < 13. The input filters cap each field at 21
					// characters, so nothing longer reaches this check.
					if(new_pwd_et.getText().toString().length() > 5 && new_pwd_et.getText().toString().length() < 13){
						if(new_pwd_et.getText().toString().equals(renew_pwd_et.getText().toString())){
							//原密码输入正确
							RequestParams params = new RequestParams();
							params.put("olc_pwd", old_pwd_et.getText().toString());
							params.put("new_pwd", new_pwd_et.getText().toString());
							// The request runs asynchronously with the loading text shown, and its
							// result is handled only in the listener below.
							IRequest.post(ChangePwdActivity.this, Urls.getUrls("/app/resetPwd"), params, "正在加载中...", new RequestListener() {
								@Override
								public void requestSuccess(String json) {
									try {
										JSONObject object = new JSONObject(json);
										Object code = object.get("code");
										// JSONObject.get returns an Integer for a whole JSON
										// number, and equals(1) boxes 1 to Integer, so only a
										// numeric code 1 counts as success; a string "1" or 1.0
										// goes to the else branch.
										if(code.equals(1)){
											// Stores the digest of the new password under the same
											// key that initData and ResetPhoneOneActivity read, so
											// later local checks use the new password.
											DataUtil.putSP(ChangePwdActivity.this, SP_NAME, "_user_pwd", DataUtil.digest(new_pwd_et.getText().toString()));
											Toast.makeText(ChangePwdActivity.this, "更改成功!", Toast.LENGTH_SHORT).show();
											finish();
										}else{
											// The cast assumes message is a JSON string; a missing
											// message key throws JSONException, which is only
											// logged below.
											String message = (String) object.get("message");
											CustomToast.makeText(ChangePwdActivity.this, message, Toast.LENGTH_SHORT).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								
								@Override
								public void requestError(VolleyError e) {
									// Any Volley failure, whether a timeout or an HTTP error, gets
									// the same generic network message.
									Toast.makeText(ChangePwdActivity.this, "当前网络不稳定, 请您稍候再试!", Toast.LENGTH_LONG).show();
								}
							});
						}else{
							//两次密码输入不一致
							Toast.makeText(ChangePwdActivity.this, "两次密码输入不一致!", Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(ChangePwdActivity.this, "请输入6~12位密码!", Toast.LENGTH_SHORT).show();
					}
			}else{
				//原密码输入错误
				Toast.makeText(ChangePwdActivity.this, "旧密码输入有误!", Toast.LENGTH_SHORT).show();
			}
		}
	} 
	
	@Override
	protected void myHanleMessage(Message msg) {
		
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_change_pwd);
		findViewById();
	}

	private void findViewById(){
		initTitle();
		old_pwd_et = (EditText) findViewById(R.id.old_pwd_et);
		new_pwd_et = (EditText) findViewById(R.id.new_pwd_et);
		renew_pwd_et = (EditText) findViewById(R.id.renew_pwd_et);
		change_pwd_submit = (Button) findViewById(R.id.change_pwd_submit);
		//输入框长度约束
		old_pwd_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(21)});
		new_pwd_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(21)});
		renew_pwd_et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(21)});
	}
	
	private void initTitle(){
		title = (Title) findViewById(R.id.change_pwd_title);
		title.setTitleText("更改密码");
		title.setBtnBackground(R.drawable.back);
		title.setBackInterface(true);
		title.setOnClickBack(new Title.OnClickBack() {
			@Override
			public void onClick() {
				//返回按钮
				finish();
			}
		});
	}
	
	@Override
	protected void initListeners() {
		// Needs initView to have run first, since change_pwd_submit is assigned there.
		change_pwd_submit.setOnClickListener(this);
	}

	/**
	 * Read once per creation, so a password changed elsewhere afterwards is not seen until the
	 * activity is recreated.
	 */
	@Override
	protected void initData() {
		//获取用户登陆密码的摘要
		user_login_pwd = (String) DataUtil.getSP(this, SP_NAME, "_user_pwd", "");
	}

}
