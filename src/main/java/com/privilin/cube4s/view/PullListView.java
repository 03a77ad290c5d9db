/*
 * A ListView with pull-to-refresh at the top and load-more at the bottom, both reported to an
 * OnListViewListener. onTouchEvent grows a zero-height header while the list is at its top, and on
 * release it either starts a refresh or collapses the header. A footer tap, or a long upward drag
 * released at the last row, goes through loadMore. mRefreshing and mLoading allow one action of
 * each kind until the caller calls stopRefresh or stopLoadMore.
 */
package com.privilin.cube4s.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.privilin.cube4s.base.OnListViewListener;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 它自己在最前面加了一行头部(刷新提示), 所以第一条数据的position是1; 调用者加的头部排在它后面。
 * 加载更多的底部行只在 setPullLoadEnable(true) 后出现: 点击它或在列表底部上拉都会调用 onLoadMore。
 */
public class PullListView extends ListView {

	private static final int PULL_DISTANCE = 60; // dp, 超过这个高度松手就刷新

	private OnListViewListener mListener;
	private TextView mHeader, mFooter;
	private float mLastY = -1, mDownY;
	private boolean mRefreshing, mLoading, mPullLoad;
	private int mPullHeight;

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The threshold in pixels: at density 2.0 it is 120 px, which makes the footer padding 30
		// px.
		mPullHeight = (int) (PULL_DISTANCE * getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		// The header is unselectable and starts zero-high, so it sits at position 0 and takes
		// space only while pulled.
		addHeaderView(mHeader, null, false);
		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setPadding(0, mPullHeight / 4, 0, mPullHeight / 4);
		mFooter.setText("查看更多");
		mFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
	}

	public void setOnListViewListener(OnListViewListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		// The footer is added or removed only when the state changes, so repeated calls never add
		// it twice.
		if (enable && !mPullLoad) {
			addFooterView(mFooter, null, false);
		} else if (!enable && mPullLoad) {
			removeFooterView(mFooter);
		}
		mPullLoad = enable;
	}

	public void stopRefresh() {
		mRefreshing = false;
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooter.setText("查看更多");
	}

	private void setHeaderHeight(int height) {
		// Clamped at 0, so an upward drag past closed leaves the header closed.
		mHeader.getLayoutParams().height = Math.max(height, 0);
		mHeader.requestLayout();
		mHeader.setText(height >= mPullHeight ? "松开刷新" : "下拉刷新");
	}

	private void loadMore() {
		// Only one load runs at a time: taps and drags do nothing until stopLoadMore clears
		// mLoading.
		if (mPullLoad && !mLoading && mListener != null) {
			mLoading = true;
			mFooter.setText("正在加载...");
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = mDownY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// -1 means no DOWN was seen for this gesture, so this move becomes the starting point.
			if (mLastY == -1) {
				mLastY = mDownY = ev.getRawY();
			}
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header grows by half the drag: a 30 px downward move adds 15 px. Returning true
			// keeps the list from scrolling meanwhile.
			if (!mRefreshing && getFirstVisiblePosition() == 0
					&& (mHeader.getLayoutParams().height > 0 || dy > 0)) {
				// 拉动距离的一半作为头部高度
				setHeaderHeight(mHeader.getLayoutParams().height + (int) (dy / 2));
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (!mRefreshing && mHeader.getLayoutParams().height > 0) {
				if (mHeader.getLayoutParams().height >= mPullHeight && mListener != null) {
					mRefreshing = true;
					// The height is set first because setHeaderHeight writes its own text, which
					// the next line then replaces.
					setHeaderHeight(mPullHeight);
					mHeader.setText("正在刷新...");
					mListener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
				// 下拉不算点击行
				ev.setAction(MotionEvent.ACTION_CANCEL);
			} else if (getLastVisiblePosition() == getCount() - 1 && mDownY - ev.getRawY() > mPullHeight) {
				loadMore();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
