/*
 * Base ListView adapter over a list the caller supplies. getView asks ViewHolder.get for a
 * recycled or newly inflated row, then passes that holder and the row's item to the subclass's
 * convert to fill it. The list is kept by reference, not copied, so changes made to it outside
 * show here once notifyDataSetChanged is called.
 */
package com.privilin.cube4s.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通用适配器: 每行用同一个布局, 子类在 convert 里用 ViewHolder 填数据。
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mDatas;
	protected final int mItemLayoutId;
	/** 每一行复选框的选中状态, 创建时每个位置都是 false */
	public Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();

	public CommonAdapter(Context context, List<T> mDatas, int itemLayoutId) {
		this.mContext = context;
		this.mDatas = mDatas;
		this.mItemLayoutId = itemLayoutId;
		// Keys run from 0 to size-1 as the list stood at construction; items added to mDatas later
		// get no entry here.
		for (int i = 0; i < mDatas.size(); i++) {
			isCheckMap.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId);
		convert(viewHolder, getItem(position));
		return viewHolder.getConvertView();
	}

	public abstract void convert(ViewHolder helper, T item);
}
