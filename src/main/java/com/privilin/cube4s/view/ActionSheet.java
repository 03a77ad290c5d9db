/*
 * Bottom sheet dialog. showsheet inflates the sheet layout into a dialog, places it full width at
 * the bottom, shows it and returns it. The two choice buttons dismiss it and report 0 or 1. The
 * cancel button and a touch outside cancel it instead, which runs cancelListener and never the
 * selection callback.
 */
package com.privilin.cube4s.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.privilin.cube4s.R;

/**
 * 底部弹出的选择框: 拍照(0) / 从相册选择(1) / 取消。
 */
public class ActionSheet {

	public interface OnActionSheetSelected {
		void onClik(int whichButton);
	}

	public static Dialog showsheet(Context context, final OnActionSheetSelected actionSheetSelected,
			DialogInterface.OnCancelListener cancelListener) {
		final Dialog dlg = new Dialog(context, R.style.ActionSheet);
		View layout = LayoutInflater.from(context).inflate(R.layout.actionsheet, null);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.popwin_double_btn_cancel_bt) {
					dlg.cancel();
					return;
				}
				dlg.dismiss();
				// Any id other than button1 maps to 1; only button2 can reach this line.
				actionSheetSelected.onClik(v.getId() == R.id.popwin_double_btn_button1_bt ? 0 : 1);
			}
		};
		layout.findViewById(R.id.popwin_double_btn_button1_bt).setOnClickListener(listener);
		layout.findViewById(R.id.popwin_double_btn_button2_bt).setOnClickListener(listener);
		layout.findViewById(R.id.popwin_double_btn_cancel_bt).setOnClickListener(listener);
		dlg.setContentView(layout);
		// Window attributes are changed after setContentView and before show, so the dialog
		// already sits at the bottom the first time it appears.
		WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		dlg.getWindow().setAttributes(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setOnCancelListener(cancelListener);
		dlg.show();
		return dlg;
	}
}
