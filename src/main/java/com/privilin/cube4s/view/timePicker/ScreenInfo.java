/*
 * Keeps an Activity and reports the display height in pixels from its resources.
 */
package com.privilin.cube4s.view.timePicker;

import android.app.Activity;

/**
 * 屏幕尺寸。
 */
public class ScreenInfo {

	private Activity activity;

	public ScreenInfo(Activity activity) {
		this.activity = activity;
	}

	public int getHeight() {
		return activity.getResources().getDisplayMetrics().heightPixels;
	}
}
