/*
 * Adapter that owns its own list. Callers append through addListBottom, which also refreshes the
 * view, and subclasses build each row in createView, to which getView simply forwards.
 */
package com.privilin.cube4s.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类: 持有数据列表, 子类只负责用 createView 生成每一行。
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

	private List<T> list = new ArrayList<T>();

	/**
	 * The context is not kept.
	 */
	public MyBaseAdapter(Context context) {
	}

	public List<T> getList() {
		// Returns the live list, not a copy; changes made through it show only after
		// notifyDataSetChanged.
		return list;
	}

	/** 在列表末尾追加数据并刷新 */
	public void addListBottom(List<T> items) {
		list.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createView(position, convertView, parent);
	}

	public abstract View createView(int position, View convertView, ViewGroup parent);
}
