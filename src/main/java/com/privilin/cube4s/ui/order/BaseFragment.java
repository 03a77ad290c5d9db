/*
 * onActivityCreated runs after onCreateView, so when the hooks run the subclass's root view
 * already exists and setListener can look up views in it.
 */
package com.privilin.cube4s.ui.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 页面碎片基类: 子类在 onCreateView 里生成根视图, 视图建好后依次调用 initView, initData, setListener。
 */
public abstract class BaseFragment extends Fragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		initData();
		setListener();
	}

	protected abstract void initView();

	protected abstract void initData();

	protected abstract void setListener();
}
