/*
 * Hosts two pages in a ViewPager, with the upkeep list first and the repair list second, and keeps
 * a pair of radio buttons in step with the pager. Checking a button moves the pager to the page at
 * the same index, and swiping to a page checks the matching button, so the order of tabBtnList
 * must match the order of list. Tapping the back text finishes the activity.
 */
package com.privilin.cube4s.ui.fault;

import android.annotation.SuppressLint;
import android.content.Context;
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

@SuppressLint("ResourceAsColor")
public class FaultMainActivity extends FragmentActivity {

	public static final String SHOW_OF_FIRST_TAG = "first";
	public static final String SHOW_OF_SECOND_TAG = "second";
	private RadioGroup rg;
	private RadioButton uncon_btn, oncon_btn;
	private ViewPager mViewPager;
	private TextView back_tv;
	private List<Fragment> list = new ArrayList<Fragment>();
	private List<RadioButton> tabBtnList = new ArrayList<RadioButton>();
	int BtnType;
	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the order screen layout; the two tab buttons get their labels replaced in initView.
		setContentView(R.layout.order_main_act);
		mContext = this;
		initView();
		// initView must run first: initData gives mViewPager its adapter, and setListener uses rg
		// and back_tv, which are all looked up there.
		initData();
		setListener();

	}

	@SuppressLint("ResourceAsColor")
	protected void initView() {
		back_tv = (TextView) findViewById(R.id.back_tv);
		rg = (RadioGroup) findViewById(R.id.tab_rg_menu);
		uncon_btn = (RadioButton) findViewById(R.id.uncon_btn);
		oncon_btn = (RadioButton) findViewById(R.id.oncon_btn);
		uncon_btn.setText("保养");
		oncon_btn.setText("维修");

		// A button's index in this list is its page index, so button 0 selects page 0.
		tabBtnList.add(uncon_btn);
		tabBtnList.add(oncon_btn);

		mViewPager = (ViewPager) findViewById(R.id.pager);
	}

	protected void initData() {

		UpkeepFrag upkeepFrag = new UpkeepFrag();
		RepaireFrag repaireFrag = new RepaireFrag();

		list.add(upkeepFrag);
		list.add(repaireFrag);

		mViewPager.setAdapter(new MenuAdapter(getSupportFragmentManager()));
		mViewPager.setOnPageChangeListener(new ViewPagerListener());
	}

	protected void setListener() {
		rg.setOnCheckedChangeListener(new TabCheckedChangeListener());

		// OnClick listener
		back_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FaultMainActivity.this.finish();
			}
		});
	}

	/**
	 * 设置RadioButton切换监听
	 * 
	 */
	class TabCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Finds the checked button's position. For example, checking oncon_btn finds index 1
			// and shows RepaireFrag. An id that is not in the list changes nothing.
			for (int i = 0; i < tabBtnList.size(); i++) {
				RadioButton rb = tabBtnList.get(i);
				if (rb.getId() == checkedId) {
					mViewPager.setCurrentItem(i);
					break;
				}
			}
		}
	}

	/**
	 * ViewPager 监听
	 * 
	 */
	class ViewPagerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int index) {
			// Checking the button here also fires TabCheckedChangeListener, which sets the pager
			// to the index it is already on.
			if (index == 0) {
				BtnType = 0;
				uncon_btn.setChecked(true);
			} else if (index == 1) {
				BtnType = 1;
				oncon_btn.setChecked(true);
			}
		}
	}

	class MenuAdapter extends FragmentPagerAdapter {
		public MenuAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			// Returns the instances made in initData; FragmentPagerAdapter calls getItem only when
			// it holds no fragment for that position.
			return list.get(arg0);
		}

		@Override
		public int getCount() {

			return list.size();
		}
	}

}
