/*
 * Lets the user type a coupon code and checks it against "/preferential/getByCode". On success it
 * opens CouponsInfo with the code and finishes, so Back does not return here; on a server error it
 * shows the returned message. initView inflates the layout and finds the views, and initListeners
 * then wires the button to onClick, so it must run after initView.
 */
package com.privilin.cube4s.ui;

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

import org.json.JSONException;
import org.json.JSONObject;

public class PreferentialCenter extends BaseActivity {
	private Title title;
	private EditText preferential_info_et;
	private Button verify_preferential_btn;
	
	@Override
	public void onClick(View v) {
		// Only the verify button triggers the check.
		if(v == verify_preferential_btn){
			startVerify();
		}
	}
	
	private void startVerify(){
		RequestParams params = new RequestParams();
		// An empty field shows a toast and sends nothing; text of only spaces is not empty and is
		// sent.
		if(!"".equals(preferential_info_et.getText().toString())){
			params.put("code", preferential_info_et.getText().toString());
			IRequest.post(this, Urls.getUrls("/preferential/getByCode"), params,
					"正在加载中...",
					new RequestListener() {
						@Override
						public void requestSuccess(String json) {
							try {
								JSONObject object = new JSONObject(json);
								// Success only when the code field is the integer 1, as
								// JSONObject.get returns it.
								if (object.get("code").equals(1)) {
									Intent intent = new Intent(PreferentialCenter.this, CouponsInfo.class);
									// The code is read from the field again when the response
									// arrives, not taken from the sent parameters.
									intent.putExtra("code", preferential_info_et.getText().toString());
									startActivity(intent);
									finish();
								} else {
									String message = (String) object.get("message");
									CustomToast.makeText(PreferentialCenter.this,
											message, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						@Override
						public void requestError(VolleyError e) {
							Toast.makeText(PreferentialCenter.this, "当前网络不稳定, 请您稍候再试!",
									Toast.LENGTH_LONG).show();
						}
					});
		} else {
			Toast.makeText(this, "请输入优惠码!", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void myHanleMessage(Message msg) {
		
	}

	@Override
	protected void initView() {
		setContentView(R.layout.preferential_center);
		findViewById();
	}
	
	private void findViewById(){
		initTitle();
		preferential_info_et = (EditText) findViewById(R.id.preferential_info_et);
		verify_preferential_btn = (Button) findViewById(R.id.verify_preferential_btn);
	}

	@Override
	protected void initListeners() {
		verify_preferential_btn.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		
	}

	/**
	 * The title's back button finishes this screen.
	 */
	private void initTitle() {
		title = (Title) findViewById(R.id.preferential_title);
		title.setTitleText("优惠中心");
		title.setBtnBackground(R.drawable.back);
		title.setBackInterface(true);
		title.setOnClickBack(new Title.OnClickBack() {
			@Override
			public void onClick() {
				PreferentialCenter.this.finish();
			}
		});
	}
}
