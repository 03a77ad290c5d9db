/*
 * Shows two order lists in a ViewPager, unconfirmed orders on page 0 and confirmed orders on page
 * 1, with two radio buttons above them acting as tabs. Tabs and pages stay in sync both ways:
 * checking a button moves the pager, and selecting a page by swiping checks the matching button.
 * This only works while tabBtnList and list hold their entries in the same order, since a button's
 * index in one is used as the page index in the other.
 */
package com.privilin.cube4s.ui.order;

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
public class OrderMainActivity extends FragmentActivity {

	/**
	 * 用于保存切换的Fragment
	 */
	private List<Fragment> list = new ArrayList<Fragment>();
    
	/**
	 * 页卡视图
	 */
	private ViewPager mViewPager;
	
	/**
	 * 用于将按钮添加到一个集合，便于统一操作切换
	 */
	private List<RadioButton> tabBtnList = new ArrayList<RadioButton>();

	//顶部2个Tab
	private RadioButton oncon_btn, uncon_btn;

	Context mContext;
	private RadioGroup rg;
	private TextView back_tv;
	
	// 属于第一个选项卡内的哪一个按钮
	int BtnType;

	// 属于第一个选项卡内类型
	public static final String SHOW_OF_FIRST_TAG = "first";

	// 属于第二个选项卡内类型
	public static final String SHOW_OF_SECOND_TAG = "second";

	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_main_act);
		mContext = this;
		// initView must run before initData and setListener, because both use the views it looks
		// up; in any other order they would get null fields.
		initView();
		initData();
		setListener();

	}

	// 加载各种控件
	@SuppressLint("ResourceAsColor")
	protected void initView() {
		back_tv = (TextView) findViewById(R.id.back_tv);

		rg = (RadioGroup) findViewById(R.id.tab_rg_menu);
		uncon_btn = (RadioButton) findViewById(R.id.uncon_btn);
		oncon_btn = (RadioButton) findViewById(R.id.oncon_btn);

		// Adding order fixes the tab-to-page mapping: uncon_btn is index 0 to match UnConFrag at
		// list index 0.
		tabBtnList.add(uncon_btn);
		tabBtnList.add(oncon_btn);
		mViewPager = (ViewPager) findViewById(R.id.pager);
	}

	// 加载各种数据
	protected void initData() {
		// 实例化fragment
		UnConFrag unConFrag = new UnConFrag(); // 未确认
		OnConFrag onConFrag = new OnConFrag(); // 已确认
		
		// 先加入list中
		list.add(unConFrag);
		list.add(onConFrag);

		// The adapter reads list directly, so both fragments must already be added when the
		// adapter is set and asks for its count.
		mViewPager.setAdapter(new MenuAdapter(getSupportFragmentManager()));
		mViewPager.setOnPageChangeListener(new ViewPagerListener());
	}

	// 加载各种监听事件
	@SuppressLint("ResourceAsColor")
	protected void setListener() {
		rg.setOnCheckedChangeListener(new TabCheckedChangeListener());
		back_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// 定义一个内部类,用于管理fragment.
	// 该内部类是一个FragmentPagerAdapter,用一个集合，来管理每个fragment.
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

	// 定义一个监听类，用于RadioGroup的选择和切换.
	// 用于监听RadioButton 的切换.
	class TabCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Finds the checked button's position by matching ids; for example, checking oncon_btn
			// matches at i = 1 and shows OnConFrag. An id that matches no button, such as -1 when
			// the group is cleared, leaves the page unchanged.
			for (int i = 0; i < tabBtnList.size(); i++) {
				RadioButton rb = tabBtnList.get(i);
				if (rb.getId() == checkedId) {
					mViewPager.setCurrentItem(i); // 当按钮切换时，把当前应显示的fragment进行切换.

					break;
				}
			}
		}

	}

	// 页卡
	class ViewPagerListener implements ViewPager.OnPageChangeListener {

		// 拖动时使用
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		// 拖动时使用
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		// 页面选中时使用
		@Override
		public void onPageSelected(int index) {
			// Only indexes 0 and 1 are handled. Calling setChecked fires onCheckedChanged, which
			// calls setCurrentItem with the page that is already showing.
			if (index == 0) {
				BtnType = 0;
				uncon_btn.setChecked(true);
			} else if (index == 1) {
				BtnType = 1;
				oncon_btn.setChecked(true);
			}

		}

	}

}
