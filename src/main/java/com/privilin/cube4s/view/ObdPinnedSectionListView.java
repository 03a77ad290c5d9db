/*
 * A PinnedSectionListView with nothing added; its nested adapter interface extends the parent's,
 * so isPinned also recognises adapters that implement it.
 */
package com.privilin.cube4s.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * OBD销售列表用的分组悬停列表, 与 PinnedSectionListView 相同。
 */
public class ObdPinnedSectionListView extends PinnedSectionListView {

	public interface PinnedSectionListAdapter extends PinnedSectionListView.PinnedSectionListAdapter {
	}

	public ObdPinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
