/*
 * Caches a row's child views in a SparseArray stored as the row's tag, so each id is searched once
 * per row; the tag must hold nothing else.
 */
package com.privilin.cube4s.base;

import android.util.SparseArray;
import android.view.View;

/**
 * 行内控件缓存: 第一次按id查找后存在行视图的tag里。
 */
public class BaseViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			view.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = view.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
