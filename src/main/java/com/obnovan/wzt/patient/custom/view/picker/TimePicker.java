/*
 * Keeps an hour and a minute in a Calendar and shows them on two NumberPickers. Picker taps write
 * into the Calendar, while updateTime copies the Calendar into the pickers and resets the hour
 * range for the current mode; it runs at construction, in 12-hour mode since is24Hour starts
 * false, and on setIs24Hour. OK builds its text from the pickers' values plus the Calendar's AM/PM
 * half.
 */
package com.obnovan.wzt.patient.custom.view.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;

import java.util.Calendar;

/**
 * Hour/minute picker that keeps its state in a Calendar, starting at now. OK reports "HH:mm", or
 * "hh:mm am"/"hh:mm pm" when not in 24-hour mode.
 */
public class TimePicker extends FrameLayout {

	private NumberPicker mHourPicker;
	private NumberPicker mMinutePicker;
	private TextView tvCancel;
	private TextView tvOk;
	private Calendar mCalendar;
	private boolean is24Hour;
	private OnPickerChangeListener listener;

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCalendar = Calendar.getInstance();
		initView(context);
		initOnListener();
		updateTime();
	}

	private void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.diagnose_time_picker, this, true);
		mHourPicker = (NumberPicker) findViewById(R.id.time_hours_right);
		mMinutePicker = (NumberPicker) findViewById(R.id.time_minutes_right);
		tvCancel = (TextView) findViewById(R.id.tv_date_cancel);
		tvOk = (TextView) findViewById(R.id.tv_date_ok);
		mHourPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
		mMinutePicker.setMinValue(0);
		mMinutePicker.setMaxValue(59);
		mMinutePicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
	}

	private void initOnListener() {
		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.OnPickerCancel();
				}
			}
		});
		tvOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.OnPickerOk(getTime());
				}
			}
		});
		mHourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// In 12-hour mode the tap sets only HOUR, so the AM/PM half stays as the Calendar
				// had it; in 24-hour mode HOUR_OF_DAY carries the half itself.
				if (is24Hour) {
					mCalendar.set(Calendar.HOUR_OF_DAY, newVal);
				} else {
					// 12 o'clock is hour 0 of its half of the day.
					mCalendar.set(Calendar.HOUR, newVal % 12);
				}
			}
		});
		mMinutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				mCalendar.set(Calendar.MINUTE, newVal);
			}
		});
	}

	private void updateTime() {
		if (is24Hour) {
			mHourPicker.setMinValue(0);
			mHourPicker.setMaxValue(23);
			mHourPicker.setValue(mCalendar.get(Calendar.HOUR_OF_DAY));
		} else {
			// Min is set before max, so the 0..23 range of 24-hour mode narrows to 1..12 with the
			// value clamped, and setValue then overwrites it.
			mHourPicker.setMinValue(1);
			mHourPicker.setMaxValue(12);
			int hour = mCalendar.get(Calendar.HOUR);
			// Calendar.HOUR is 0 for both noon and midnight; the picker shows that as 12.
			mHourPicker.setValue(hour == 0 ? 12 : hour);
		}
		mMinutePicker.setValue(mCalendar.get(Calendar.MINUTE));
	}

	private String getTime() {
		String time = String.format("%02d:%02d", mHourPicker.getValue(), mMinutePicker.getValue());
		if (!is24Hour) {
			// Example in 12-hour mode: a Calendar at 13:05 has HOUR 1 and AM_PM PM, which gives
			// "01:05 pm".
			time = time + " " + (mCalendar.get(Calendar.AM_PM) == Calendar.AM ? "am" : "pm");
		}
		return time;
	}

	public void setIs24Hour(boolean is24Hour) {
		this.is24Hour = is24Hour;
		updateTime();
	}

	public void setListener(OnPickerChangeListener listener) {
		this.listener = listener;
	}
}
