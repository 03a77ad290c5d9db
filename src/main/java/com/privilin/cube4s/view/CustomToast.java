/*
 * Builds a normal Toast for the text and duration, then swaps in the view_custom_toast layout as
 * its view, with the same text set on that layout's message TextView.
 */
package com.privilin.cube4s.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.cube4s.R;

/**
 * 自定义样式的Toast: 文字放在 view_custom_toast 布局里显示。
 */
public class CustomToast {

	public static Toast makeText(Context context, CharSequence text, int duration) {
		Toast toast = Toast.makeText(context, text, duration);
		View view = LayoutInflater.from(context).inflate(R.layout.view_custom_toast, null);
		((TextView) view.findViewById(R.id.message)).setText(text);
		toast.setView(view);
		return toast;
	}
}
