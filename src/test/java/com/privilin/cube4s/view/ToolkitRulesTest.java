package com.privilin.cube4s.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.privilin.cube4s.R;
import com.privilin.cube4s.base.OnListViewListener;
import com.privilin.cube4s.view.timePicker.WheelMain;

/** Rules the list and picker screens rest on: the picker's text and PullListView's own header row. */
@RunWith(RobolectricTestRunner.class)
public class ToolkitRulesTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	private WheelMain picker(boolean withTime) {
		return new WheelMain(LayoutInflater.from(ctx).inflate(R.layout.timepicker, null), withTime);
	}

	@Test
	public void pickerTextIsZeroPaddedInBothModes() {
		WheelMain date = picker(false);
		date.initDateTimePicker(2016, 2, 5); // month is Calendar's, from 0
		assertEquals("2016-03-05", date.getTime());
		date.initDateTimePicker(2015, 1, 30); // no 30 February: the day wheel stops at 28
		assertEquals("2015-02-28", date.getTime());
		// the minute wheel holds the hour and the half hour; the screens turn ":0"/":3" into ":00"/":30"
		WheelMain time = picker(true);
		time.initDateTimePicker(2016, 0, 9, 8, 45);
		assertEquals("2016-01-09 08:3", time.getTime());
		time.initDateTimePicker(2016, 11, 31, 19, 5);
		assertEquals("2016-12-31 19:0", time.getTime());
	}

	@Test
	public void pullListViewHasOneHeaderRowOfItsOwnAndRefreshesOnPull() {
		PullListView list = new PullListView(ctx, null);
		final boolean[] refreshed = { false };
		list.setOnListViewListener(new OnListViewListener() {
			public void onRefresh() {
				refreshed[0] = true;
			}

			public void onLoadMore() {
			}
		});
		list.setAdapter(new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		assertEquals("a", list.getItemAtPosition(1));
		// a screen's own header (the search row) comes next, so its first data row is at 2
		list.addHeaderView(new TextView(ctx));
		assertEquals("a", list.getItemAtPosition(2));

		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 300, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, 300, 0));
		assertTrue(refreshed[0]);
	}
}
