/*
 * Hosts two pages in a ViewPager, user information first and OBD devices second, with a radio
 * group kept in step with the pager in both directions. onCreate runs initView, initData and
 * setListener in that order, since the later two use the views found first. The back text finishes
 * the activity and the right text opens AddCustomerActivity.
 */
package com.privilin.cube4s.ui.obd;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.privilin.cube4s.R;

import java.util.ArrayList;
import java.util.List;

/**
 * OBD界面主页面
 */
public class OBDMainActivity extends FragmentActivity{

	private TextView back_tv,right_tv;
	private RadioGroup rg;
	private RadioButton uncon_btn,oncon_btn;
	private ViewPager mViewPager;

	/**
	 * Order fixes page indexes: 0 is UserInfoFra and 1 is OBDInfoFra, matching uncon_btn and
	 * oncon_btn.
	 */
	private List<Fragment> list = new ArrayList<Fragment>();
	public static final String SHOW_OF_FIRST_TAG = "first";
	public static final String SHOW_OF_SECOND_TAG = "second";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.obd_main_act);
		initView();
		initData();
		setListener();
	}
	
	@SuppressLint("ResourceAsColor")
	protected void initView() {
		back_tv = (TextView) findViewById(R.id.back_tv);
		right_tv = (TextView) findViewById(R.id.right_tv);
		rg = (RadioGroup) findViewById(R.id.tab_rg_menu);
		uncon_btn = (RadioButton) findViewById(R.id.uncon_btn);
		oncon_btn = (RadioButton) findViewById(R.id.oncon_btn);
		mViewPager = (ViewPager) findViewById(R.id.pager);
	}

	protected void initData() {
		UserInfoFra userInfoFra = new UserInfoFra();
		OBDInfoFra obdInfoFra = new OBDInfoFra();
		list.add(userInfoFra);
		list.add(obdInfoFra);
		// getItem returns these stored instances rather than creating new fragments.
		mViewPager.setAdapter(new MenuAdapter(getSupportFragmentManager()));
		mViewPager.setOnPageChangeListener(new ViewPagerListener());
	}

	@SuppressLint("ResourceAsColor")
	protected void setListener() {
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@SuppressLint("ResourceAsColor")
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Checking a tab moves the pager; onPageSelected then checks the matching tab
				// back, which asks for the page already shown.
				switch (checkedId) {
				case R.id.uncon_btn:
					mViewPager.setCurrentItem(0);
					break;
				case R.id.oncon_btn:
					mViewPager.setCurrentItem(1);
					break;
				default:
					break;
				}
			}
		});
		back_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OBDMainActivity.this, AddCustomerActivity.class);
				startActivity(intent);
			}
		});
	}

	class MenuAdapter extends FragmentPagerAdapter {

		public MenuAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

		@Override
		public int getCount() {
			return list.size();
		}
	}

	class ViewPagerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {
			// Only indexes 0 and 1 occur, as list holds two fragments.
			if (index == 0) {
				uncon_btn.setChecked(true);
			} else if (index == 1) {
				oncon_btn.setChecked(true);
			}

		}
	}
}
