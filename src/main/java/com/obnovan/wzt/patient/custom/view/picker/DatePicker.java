/*
 * Keeps a year/month/day choice in one Calendar, shows it on three NumberPickers and reports it
 * through OnPickerChangeListener. A tap on a picker writes that field into the Calendar, then
 * updateDate pushes the Calendar back into all three pickers, so the day range follows the chosen
 * month. OK formats the Calendar and Cancel only tells the listener.
 */
package com.obnovan.wzt.patient.custom.view.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Year/month/day picker that keeps its state in a Calendar, starting at today. OK reports the date
 * as "yyyy-MM-dd".
 */
public class DatePicker extends FrameLayout {

	private NumberPicker mYearPicker;
	private NumberPicker mMonthPicker;
	private NumberPicker mDayPicker;
	private TextView tvCancel;
	private TextView tvOk;
	private Calendar mCalendar;
	private String[] mMonthDisplay;
	private OnPickerChangeListener listener;

	public DatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCalendar = Calendar.getInstance();
		// Month values run 0..11 as in Calendar.MONTH; these strings show them as 01..12.
		mMonthDisplay = new String[12];
		for (int i = 0; i < 12; i++) {
			mMonthDisplay[i] = String.format("%02d", i + 1);
		}
		initView(context);
		initOnListener();
		updateDate();
	}

	private void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.diagnose_date_picker, this, true);
		mYearPicker = (NumberPicker) findViewById(R.id.date_year);
		mMonthPicker = (NumberPicker) findViewById(R.id.date_month);
		mDayPicker = (NumberPicker) findViewById(R.id.date_day);
		tvCancel = (TextView) findViewById(R.id.tv_date_cancel);
		tvOk = (TextView) findViewById(R.id.tv_date_ok);
		// 1900..2100, the range android's own DatePicker offers.
		mYearPicker.setMinValue(1900);
		mYearPicker.setMaxValue(2100);
		mMonthPicker.setMinValue(0);
		mMonthPicker.setMaxValue(11);
		mMonthPicker.setDisplayedValues(mMonthDisplay);
		mDayPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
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
					listener.OnPickerOk(getDate());
				}
			}
		});
		mYearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				setField(Calendar.YEAR, newVal);
			}
		});
		mMonthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				setField(Calendar.MONTH, newVal);
			}
		});
		mDayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// A wrap on the day picker, such as 31 up to 1, changes only the day; month and
				// year stay as they were.
				mCalendar.set(Calendar.DAY_OF_MONTH, newVal);
				updateDate();
			}
		});
	}

	/**
	 * Sets year or month keeping the day inside the new month, so 31 March becomes 30 April rather
	 * than rolling over to 1 May.
	 */
	private void setField(int field, int value) {
		int day = mCalendar.get(Calendar.DAY_OF_MONTH);
		mCalendar.set(Calendar.DAY_OF_MONTH, 1);
		// The day is moved to 1 first so the field change cannot overflow into the next month; for
		// example 29 February of a leap year, with the year set to a non-leap one, becomes 1
		// February and then min(29, 28) gives 28 February.
		mCalendar.set(field, value);
		mCalendar.set(Calendar.DAY_OF_MONTH,
				Math.min(day, mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
		updateDate();
	}

	private void updateDate() {
		mYearPicker.setValue(mCalendar.get(Calendar.YEAR));
		mMonthPicker.setValue(mCalendar.get(Calendar.MONTH));
		// Min is set before max and the value last, so setValue clamps the day into the new
		// month's range; setValue fires no listener, so this refresh does not loop back into
		// setField.
		mDayPicker.setMinValue(mCalendar.getActualMinimum(Calendar.DAY_OF_MONTH));
		mDayPicker.setMaxValue(mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
		mDayPicker.setValue(mCalendar.get(Calendar.DAY_OF_MONTH));
	}

	private String getDate() {
		// The output month is Calendar's 0-based month plus one, so month picker value 0 prints as
		// 01.
		return new SimpleDateFormat("yyyy-MM-dd").format(mCalendar.getTime());
	}

	public void setListener(OnPickerChangeListener listener) {
		this.listener = listener;
	}
}
