/*
 * Small dialog helpers. getDialog wraps a view in a Dialog without showing it. showDialog and
 * show2BtnDialog inflate their own layouts into such a dialog, fill in the text and wire buttons
 * that dismiss the dialog before calling back.
 */
package com.privilin.cube4s.utils;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.cube4s.R;

/**
 * 提示工具: Toast, 单按钮和双按钮对话框。
 */
public class ViewUtil {

	/** 双按钮对话框的点击回调: btn1 左边按钮, btn2 右边按钮 */
	public interface MyDialog2BtnOnClickListener {
		/**
		 * The return type is the Void class, so implementations must return null.
		 */
		Void btn1Onclick();

		Void btn2Onclick();
	}

	public static void toast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/** 用给定的布局做内容的对话框, 未显示 */
	public static Dialog getDialog(Context context, View view) {
		Dialog dialog = new Dialog(context);
		dialog.setContentView(view);
		return dialog;
	}

	/** 只有一个确定按钮的提示框 */
	public static void showDialog(Context context, String msg) {
		// Inflated with a null parent because dialog content has no container yet; the root's
		// layout params are dropped.
		View view = LayoutInflater.from(context).inflate(R.layout.show_dialog, null);
		final Dialog dialog = getDialog(context, view);
		((TextView) view.findViewById(R.id.show_dialog_msg_tv)).setText(msg);
		view.findViewById(R.id.show_dialog_confirm_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 两个按钮的提示框, 点击任一按钮先关闭再回调。
	 * @param textSize 内容文字大小(sp), 小于等于0时用默认大小
	 */
	public static void show2BtnDialog(Context context, String msg, String btn1Text, String btn2Text, int textSize,
			final MyDialog2BtnOnClickListener listener) {
		View view = LayoutInflater.from(context).inflate(R.layout.show_2_btn_dialog, null);
		final Dialog dialog = getDialog(context, view);
		TextView msgTv = (TextView) view.findViewById(R.id.show_2_btn_dialog_msg_tv);
		msgTv.setText(msg);
		if (textSize > 0) {
			msgTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		}
		Button btn1 = (Button) view.findViewById(R.id.dialog_leftbutton);
		Button btn2 = (Button) view.findViewById(R.id.dialog_rightbutton);
		btn1.setText(btn1Text);
		btn2.setText(btn2Text);
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first means the callback runs with this dialog already closed.
				dialog.dismiss();
				// listener is called without a null check, so it must be non-null.
				listener.btn1Onclick();
			}
		});
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.btn2Onclick();
			}
		});
		dialog.show();
	}
}
