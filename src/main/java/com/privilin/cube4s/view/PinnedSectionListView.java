/*
 * After the normal children are drawn, draws the title row of the current section over the top of
 * the list so it stays in view while scrolling. dispatchDraw finds that section by walking back
 * from the first visible position with isPinned, keeps one cached title view, and pushes it up as
 * the next title row comes near.
 */
package com.privilin.cube4s.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

/**
 * 带分组悬停的PullListView: 适配器说明哪些行类型是分组标题, 滚动时当前分组的标题一直画在列表顶部,
 * 下一个分组标题到来时把它顶上去。
 */
public class PinnedSectionListView extends PullListView {

	public interface PinnedSectionListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	private View mPinnedView;
	private int mPinnedType = -1;

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Types come from the list's own adapter, which may be header-wrapped; there, added header and
	 * footer rows report a negative type and so never pin, and only the wrapped adapter is asked
	 * about a type.
	 */
	private boolean isPinned(ListAdapter adapter, int position) {
		ListAdapter wrapped = adapter instanceof HeaderViewListAdapter
				? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
		int type = adapter.getItemViewType(position);
		return type >= 0 && wrapped instanceof PinnedSectionListAdapter
				&& ((PinnedSectionListAdapter) wrapped).isItemViewTypePinned(type);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		ListAdapter adapter = getAdapter();
		int first = getFirstVisiblePosition();
		if (adapter == null || getChildCount() == 0) {
			return;
		}
		// 当前分组: 第一个可见行或它上面最近的标题行
		int section = first;
		while (section >= 0 && !isPinned(adapter, section)) {
			section--;
		}
		// Nothing is drawn when no title row lies at or above the first visible row, or when that
		// row is the title itself and still fully in view.
		if (section < 0 || (section == first && getChildAt(0).getTop() >= 0)) {
			return;
		}
		int type = adapter.getItemViewType(section);
		// The cached view is offered for reuse only when its type matches the new title's type.
		mPinnedView = adapter.getView(section, type == mPinnedType ? mPinnedView : null, this);
		mPinnedType = type;
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		mPinnedView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mPinnedView.layout(0, 0, width, mPinnedView.getMeasuredHeight());
		// 下一个标题行顶上来时跟着上移
		int offset = 0;
		for (int i = 1; i < getChildCount(); i++) {
			if (isPinned(adapter, first + i)) {
				// Example: with a 40 px pinned view and the next title's top at 25 px, offset is
				// -15 and the pinned view moves up; a top at 40 or more leaves 0.
				offset = Math.min(0, getChildAt(i).getTop() - mPinnedView.getHeight());
				break;
			}
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		mPinnedView.draw(canvas);
		canvas.restore();
	}
}
