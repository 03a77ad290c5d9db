/*
 * Base activity for the app's screens: onCreate calls three subclass hooks in a fixed order, and
 * MyHandler passes queued messages to myHanleMessage, showing a toast on any exception. The
 * constants name the keys stored in SharedPreferences under SP_NAME. Subclasses also provide
 * onClick, which the class declares through View.OnClickListener but leaves abstract.
 */
package com.privilin.cube4s.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.privilin.cube4s.R;
import com.privilin.cube4s.utils.ViewUtil;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {
	//以下是SharedPreferences纪录的字段
	public static String SP_NAME = "hourse_sp";  //SP文件名
	public static final String KEY_USER_ID = "_user_id";  //用户id
	public static final String KEY_EMPLOYEE_ID = "_employee_id";  //用户职位角色
	public static final String KEY_USER_NAME = "_user_name";  // 用户姓名
	public static final String KEY_provice = "_provice";  // 用户省份
	public static final String KEY_USER_PWD = "_user_pwd";  // 用户登录密码的摘要(DataUtil.digest)
	public static final String KEY_CS_NAME = "_cs_name";  //查询字段的名字
	public static final String KEY_USER_HEAD = "_user_head";  // 用户头像
	public static final String KEY_TOP_IMG = "_top_img";  // 品牌顶部图片
	public static final String KEY_LOGO_IMG = "_logo_img";  // 品牌LOGO图片
	public static final String KEY_DEPT_NAME = "_dept_name";  // 品牌名字
	public static final String KEY_MOBILE = "_mobile";  // 手机号码
	public static final String KEY_RECORD_NAME = "_record_name";  // 确认故障用的代表记录的反查key
	
	/**
	 * Non-static inner class so the catch can use BaseActivity.this; an exception from
	 * myHanleMessage is printed and toasted as data_parser_error instead of escaping the message
	 * loop, and super.handleMessage runs either way.
	 */
	public class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			try {
                myHanleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				ViewUtil.toast(BaseActivity.this, R.string.data_parser_error);
			}
			super.handleMessage(msg);
		}
	}
    protected abstract void myHanleMessage(Message msg);   //处理消息队列
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hooks run after super.onCreate, in order: views, then listeners, then data.
		initView();
		initListeners();
		initData();
	}
	protected abstract void initView();
	protected abstract void initListeners();
	protected abstract void initData();
}
