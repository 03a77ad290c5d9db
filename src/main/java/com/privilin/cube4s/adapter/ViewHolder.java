/*
 * Wraps one inflated list row. The holder is stored as the row's tag, so a recycled convertView
 * gives its holder back. Child views found by id are cached in a SparseArray, so each id is
 * searched once per row. Each setter looks up a child, casts it to the widget type it needs and
 * returns this, so calls can be chained.
 */
package com.privilin.cube4s.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * CommonAdapter 的行视图持有者: 缓存按id找到的控件, 提供常用的设置方法。
 */
public class ViewHolder {

	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		// Inflating with the parent but attachToRoot false gives the row the parent's layout
		// params without adding it; the ListView adds the row itself.
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	/** 复用 convertView 里的 ViewHolder, 没有就新建一行 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		// Relies on every convertView having been built by the constructor above; a view carrying
		// any other tag fails this cast.
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			// An id that is not in the row caches null, so later calls for it search again.
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		// The cast is unchecked, so asking for the wrong widget type shows up as a
		// ClassCastException at the caller.
		return (T) view;
	}

	public ViewHolder setText(int viewId, String text) {
		((TextView) getView(viewId)).setText(text);
		return this;
	}

	public ViewHolder setTextStyle(int viewId, CharSequence text) {
		((TextView) getView(viewId)).setText(text);
		return this;
	}

	public ViewHolder setImageResource(int viewId, int drawableId) {
		((ImageView) getView(viewId)).setImageResource(drawableId);
		return this;
	}

	/** 加载网络图片, 加载中和失败时显示 defaultRes */
	public ViewHolder setImageByUrl(int viewId, String url, int defaultRes) {
		// The same placeholder is used while loading, for a null or empty url and on failure; the
		// options are rebuilt on every call.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(defaultRes)
				.showImageForEmptyUri(defaultRes).showImageOnFail(defaultRes).build();
		ImageLoader.getInstance().displayImage(url, (ImageView) getView(viewId), options);
		return this;
	}

	public ViewHolder setRelativeLayoutBackground(int viewId, int drawableId) {
		getView(viewId).setBackgroundResource(drawableId);
		return this;
	}

	public ViewHolder setCheckBoxisChecked(int viewId, boolean checked) {
		((CheckBox) getView(viewId)).setChecked(checked);
		return this;
	}

	public ViewHolder setCheckBoxOnClickListener(int viewId, View.OnClickListener listener) {
		getView(viewId).setOnClickListener(listener);
		return this;
	}
}
