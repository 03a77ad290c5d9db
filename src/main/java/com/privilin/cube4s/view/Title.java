/*
 * A title bar whose back button, title and right button are TextViews from view_title, inflated
 * into this RelativeLayout. The setters change text, background, colour, paint flags or visibility
 * on those views directly. Each button's click reaches its OnClickBack or OnClickRight callback
 * only while the matching boolean is true and a callback is set, so the switch and the callback
 * can be set in either order.
 */
package com.privilin.cube4s.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privilin.cube4s.R;

/**
 * 标题栏: 左边返回按钮, 中间标题, 右边按钮(图片或带下划线的文字)。
 * 点击回调只在对应的接口开关打开(setBackInterface/setRightInterface)后才触发。
 */
public class Title extends RelativeLayout {

	public interface OnClickBack {
		void onClick();
	}

	public interface OnClickRight {
		void onClick();
	}

	private TextView btn_back, tv_title, btnRight;
	private boolean backInterface, rightInterface;
	private OnClickBack onClickBack;
	private OnClickRight onClickRight;

	public Title(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with this as the root adds the layout's views as children, so the findViewById
		// calls below find them.
		LayoutInflater.from(context).inflate(R.layout.view_title, this);
		btn_back = (TextView) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btnRight = (TextView) findViewById(R.id.btnRight);
		// Each listener is bound once here and reads the switch and callback at click time, so
		// changing either later takes effect without rebinding.
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (backInterface && onClickBack != null) {
					onClickBack.onClick();
				}
			}
		});
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rightInterface && onClickRight != null) {
					onClickRight.onClick();
				}
			}
		});
	}

	public void setTitleText(String text) {
		tv_title.setText(text);
	}

	/** Over any art but the menu's the button shows the word "返回"; the menu art draws its own bars. */
	public void setBtnBackground(int resId) {
		btn_back.setBackgroundResource(resId);
		btn_back.setText(resId == R.drawable.title_bar_menu ? "" : "返回");
	}

	public void setBtnBackHide() {
		btn_back.setVisibility(View.GONE);
	}

	public void setBackInterface(boolean backInterface) {
		this.backInterface = backInterface;
	}

	public void setOnClickBack(OnClickBack onClickBack) {
		this.onClickBack = onClickBack;
	}

	public void setBtnRightShow() {
		btnRight.setVisibility(View.VISIBLE);
	}

	public void setBtnRightHide() {
		btnRight.setVisibility(View.GONE);
	}

	public void setBtnRightground(int resId) {
		btnRight.setBackgroundResource(resId);
	}

	public void setBtnRightText(String text) {
		btnRight.setText(text);
	}

	public void setBtnRightTextaddUndeline(String text) {
		btnRight.setText(text);
		// The underline flag is ORed into the paint flags and nothing here clears it, so text set
		// later with setBtnRightText is underlined too.
		btnRight.setPaintFlags(btnRight.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
	}

	public void setBtnRightTextColor(int color) {
		btnRight.setTextColor(color);
	}

	public void setRightInterface(boolean rightInterface) {
		this.rightInterface = rightInterface;
	}

	public void setOnClickRight(OnClickRight onClickRight) {
		this.onClickRight = onClickRight;
	}
}
