/*
 * Reads five NumberPicker wheels from a view and turns them into a date string, or a date with an
 * hour and half-hour. initDateTimePicker must run before getTime. It sets each wheel's range and
 * starting value, keeps the day wheel's maximum matched to the chosen year and month, and hides
 * the hour and minute wheels in date-only mode.
 */
package com.privilin.cube4s.view.timePicker;

import android.view.View;
import android.widget.NumberPicker;

import com.privilin.cube4s.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * timepicker 布局上的日期(或日期加时间)转轮。
 * getTime(): 日期模式 "yyyy-MM-dd"; 时间模式 "yyyy-MM-dd HH:m", 分钟轮只有整点和半点,
 * m 是分钟的十位(0 或 3), 由调用者补成 ":00" 或 ":30"。
 */
public class WheelMain {

	/**
	 * The year wheel's bounds; a starting year outside them is pulled into range by NumberPicker.
	 */
	private static final int START_YEAR = 1990, END_YEAR = 2100;

	public int screenheight;
	private boolean hasSelectTime;
	private NumberPicker wv_year, wv_month, wv_day, wv_hours, wv_mins;

	public WheelMain(View view) {
		this(view, false);
	}

	public WheelMain(View view, boolean hasSelectTime) {
		this.hasSelectTime = hasSelectTime;
		wv_year = (NumberPicker) view.findViewById(R.id.year);
		wv_month = (NumberPicker) view.findViewById(R.id.month);
		wv_day = (NumberPicker) view.findViewById(R.id.day);
		wv_hours = (NumberPicker) view.findViewById(R.id.hour);
		wv_mins = (NumberPicker) view.findViewById(R.id.min);
	}

	public void initDateTimePicker(int year, int month, int day) {
		initDateTimePicker(year, month, day, 0, 0);
	}

	/** month 从0开始, 与 Calendar.MONTH 相同 */
	public void initDateTimePicker(int year, int month, int day, int h, int m) {
		setRange(wv_year, START_YEAR, END_YEAR, year);
		setRange(wv_month, 1, 12, month + 1);
		// The day wheel starts at 1 to 31, and updateDays then trims it, for example to 28 for
		// February 2023; NumberPicker pulls a larger day down to the new maximum.
		setRange(wv_day, 1, 31, day);
		updateDays();
		NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		// Only year and month change how many days there are, so the day wheel needs no listener.
		wv_year.setOnValueChangedListener(listener);
		wv_month.setOnValueChangedListener(listener);
		if (hasSelectTime) {
			setRange(wv_hours, 0, 23, h);
			wv_mins.setDisplayedValues(new String[] { "00", "30" });
			// The wheel value is the half-hour index: m = 45 gives 1, which shows as "30".
			setRange(wv_mins, 0, 1, m / 30);
		} else {
			wv_hours.setVisibility(View.GONE);
			wv_mins.setVisibility(View.GONE);
		}
	}

	private void setRange(NumberPicker picker, int min, int max, int value) {
		picker.setMinValue(min);
		picker.setMaxValue(max);
		picker.setValue(value);
	}

	/** 当月天数随年、月变化 */
	private void updateDays() {
		// The month wheel counts from 1 and the Calendar month from 0.
		wv_day.setMaxValue(new GregorianCalendar(wv_year.getValue(), wv_month.getValue() - 1, 1)
				.getActualMaximum(Calendar.DAY_OF_MONTH));
	}

	public String getTime() {
		String date = String.format("%04d-%02d-%02d", wv_year.getValue(), wv_month.getValue(), wv_day.getValue());
		if (!hasSelectTime) {
			return date;
		}
		// Example: hour 9 with index 1 appends " 09:3".
		return date + String.format(" %02d:%d", wv_hours.getValue(), wv_mins.getValue() * 3);
	}
}
