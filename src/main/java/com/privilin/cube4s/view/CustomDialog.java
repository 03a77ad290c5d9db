/*
 * Dialog made by a Builder. The Builder collects the title, message, button labels, listeners and
 * two visibility flags; create inflates the layout, applies them and returns the dialog without
 * showing it. Button clicks forward to the stored listeners with this dialog and BUTTON_NEGATIVE
 * or BUTTON_POSITIVE.
 */
package com.privilin.cube4s.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.privilin.cube4s.R;

/**
 * 提示对话框: 标题, 内容, 左边(取消)和右边(确定)两个按钮。按钮只回调监听器, 关闭由调用者决定。
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title, message, positiveButtonText, negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener, negativeButtonClickListener;
		/**
		 * Both flags start as VISIBLE; pass View.GONE or View.INVISIBLE to hide the element.
		 */
		private int leftVisibility = View.VISIBLE, intervalVisibility = View.VISIBLE;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/** 左边(取消)按钮是否显示 */
		public Builder setleftisvisibility(int visibility) {
			this.leftVisibility = visibility;
			return this;
		}

		/** 两个按钮之间的分隔线是否显示 */
		public Builder sett_Intervalisvisibility(int visibility) {
			this.intervalVisibility = visibility;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// This must come before setContentView; Android throws if a window feature is
			// requested after content is set.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// A null parent means the root's layout params are ignored and the dialog window sizes
			// the content.
			View layout = LayoutInflater.from(context).inflate(R.layout.layout_dialog, null);
			// Without a title, the title text from the layout stays.
			if (title != null) {
				((TextView) layout.findViewById(R.id.dialog_title)).setText(title);
			}
			((TextView) layout.findViewById(R.id.message)).setText(message);
			Button left = (Button) layout.findViewById(R.id.dialog_quite);
			Button right = (Button) layout.findViewById(R.id.dialog_ok);
			// An unset button leaves a null label, which shows as empty text; the button stays
			// visible unless its flag hides it.
			left.setText(negativeButtonText);
			left.setVisibility(leftVisibility);
			layout.findViewById(R.id.jiange).setVisibility(intervalVisibility);
			right.setText(positiveButtonText);
			left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no listener the click does nothing and the dialog stays open.
					if (negativeButtonClickListener != null) {
						negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
				}
			});
			right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (positiveButtonClickListener != null) {
						positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
				}
			});
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
