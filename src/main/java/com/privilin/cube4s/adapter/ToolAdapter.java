/*
 * Fills a three-column tool grid, one cell per list item. Each cell gets a background chosen by
 * its column and an icon chosen by its position, then shows the ToolItem's name and unread count.
 */
package com.privilin.cube4s.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privilin.cube4s.R;
import com.privilin.cube4s.base.BaseViewHolder;
import com.privilin.cube4s.base.MyBaseAdapter;
import com.privilin.cube4s.ui.HomeActivity;

public class ToolAdapter<T> extends MyBaseAdapter<T> {
	/**
	 * Column count for the grid. It must match the grid's real column count, or the left, middle
	 * and right backgrounds will not line up with the columns.
	 */
	private static final int numCloumns =3;
	private Context context;
	public ToolAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A new cell is inflated only when there is no recycled view, so every field below is
			// set again on each call to overwrite what the recycled cell showed.
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
		}
		ImageView iv = BaseViewHolder.get(convertView, R.id.imageView1);

		setBackGround(convertView, position);
		setImg(iv, position);

		TextView tv = BaseViewHolder.get(convertView, R.id.msg);

		// The list must hold HomeActivity.ToolItem objects, or this cast throws
		// ClassCastException.
		HomeActivity.ToolItem toolItem = (HomeActivity.ToolItem) getList().get(position);
		tv.setText(toolItem.name);

		TextView unreadTxt=BaseViewHolder.get(convertView, R.id.unreadCountTxt);
		unreadTxt.setText(toolItem.unReadNum+"");
		// The badge is hidden for counts of zero or below, so a count of 0 shows no bubble and a
		// count of 3 shows "3".
		unreadTxt.setVisibility(toolItem.unReadNum<=0?View.GONE:View.VISIBLE);
		return convertView;
	}

	private void setBackGround(View view, int position) {
		// The column index is position modulo 3. For example, position 4 gives 1 and gets the
		// middle selector, and position 6 gives 0 and gets the left one.
		int tag = position % numCloumns;

		switch (tag) {
		case 0:
			view.setBackgroundResource(R.drawable.griditem_left_selector);
			break;
		case 1:
			view.setBackgroundResource(R.drawable.griditem_middle_selector);
			break;
		case 2:
			view.setBackgroundResource(R.drawable.griditem_right_selector);
			break;
		default:
			break;
		}
	}

	private void setImg(ImageView iv, int position) {
		// Only positions 0 through 7 get an icon. From position 8 on no image is set here, so a
		// recycled view keeps its earlier icon.
		switch (position) {
		case 0:
			iv.setImageResource(R.drawable.selector_tool_img_1);
			break;
		case 1:
			iv.setImageResource(R.drawable.selector_tool_img_2);
			break;
		case 2:
			iv.setImageResource(R.drawable.selector_tool_img_3);
			break;
		case 3:
			iv.setImageResource(R.drawable.selector_tool_img_4);
			break;
		case 4:
			iv.setImageResource(R.drawable.selector_tool_img_5);
			break;
		case 5:
			iv.setImageResource(R.drawable.selector_tool_img_6);
			break;
		case 6:
			iv.setImageResource(R.drawable.selector_tool_img_7);
			break;
		case 7:
			iv.setImageResource(R.drawable.selector_tool_img_8);
			break;
		default:
			break;
		}
	}
}
