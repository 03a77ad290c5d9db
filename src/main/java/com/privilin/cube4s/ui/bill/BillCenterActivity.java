/*
 * Bill center screen with two fragment pages in a ViewPager that stay in step with a two-button
 * RadioGroup. initView sets the layout, finds the views and title, fills the fragment list before
 * attaching the adapter, and then registers the radio listener. Checking a button moves the pager,
 * and swiping a page checks the matching button.
 */
package com.privilin.cube4s.ui.bill;

import android.annotation.SuppressLint;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.privilin.cube4s.R;
import com.privilin.cube4s.base.BaseActivity;
import com.privilin.cube4s.view.Title;

import java.util.ArrayList;
import java.util.List;

public class BillCenterActivity extends BaseActivity {
	public static final String SHOW_OF_FIRST_TAG = "first";
	public static final String SHOW_OF_SECOND_TAG = "second";

	private RadioGroup rg;
	private RadioButton uncon_btn;
	private RadioButton oncon_btn;
	private Title bill_center_title;
	private ViewPager mViewPager;
	// 定义一个列表集合，加载两个Fragment，
	private List<Fragment> list = new ArrayList<Fragment>();

	@Override
	protected void initView() {
		setContentView(R.layout.activity_bill_center);
		// Calls this class's own no-argument method, not Activity.findViewById(int).
		findViewById();
		initRG();
		setListener();
	}

	private void findViewById() {
		initTitle();
		rg = (RadioGroup) findViewById(R.id.tab_rg_menu);
		uncon_btn = (RadioButton) this.findViewById(R.id.uncon_btn);
		oncon_btn = (RadioButton) this.findViewById(R.id.oncon_btn);
		mViewPager = (ViewPager) findViewById(R.id.pager);

	}

	private void initRG() {
		BillManageFra billManageFra = new BillManageFra();
		WorkInfoFra workInfoFra = new WorkInfoFra();
		list.add(billManageFra);
		list.add(workInfoFra);
		// The list must be filled before this line, because getCount reads its size.
		mViewPager.setAdapter(new MenuAdapter(getSupportFragmentManager()));
		// Checking a button from onPageSelected fires onCheckedChanged, which then asks for the
		// page that is already shown.
		mViewPager.setOnPageChangeListener(new ViewPagerListener());
	}

	private void initTitle() {
		bill_center_title = (Title) findViewById(R.id.bill_center_title);
		bill_center_title.setTitleText("账单中心");
		bill_center_title.setBackInterface(true);
		bill_center_title.setOnClickBack(new Title.OnClickBack() {
			@Override
			public void onClick() {
				BillCenterActivity.this.finish();
			}
		});
	}

	@SuppressLint("ResourceAsColor")
	protected void setListener() {

		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@SuppressLint("ResourceAsColor")
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Ids other than the two buttons are ignored.
				switch (checkedId) {
				case R.id.uncon_btn:
					mViewPager.setCurrentItem(0);
					break;
				case R.id.oncon_btn:
					mViewPager.setCurrentItem(1);
					break;
				}
			}
		});
	}

	/**
	 * Serves fragments straight from the shared list, so its pages are the same instances created
	 * in initRG.
	 */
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
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int index) {
			// Indexes beyond 1 check no button.
			if (index == 0) {
				uncon_btn.setChecked(true);
			} else if (index == 1) {
				oncon_btn.setChecked(true);
			}
		}
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void initListeners() {

	}

	@Override
	protected void myHanleMessage(Message msg) {

	}

}
