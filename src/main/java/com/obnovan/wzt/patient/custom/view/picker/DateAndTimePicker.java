/*
 * Lets the user pick a month, day, hour and minute on four number pickers backed by one shared
 * Calendar, with OK and cancel text buttons that report to an OnPickerChangeListener. Picker
 * changes write into the Calendar. updateDate and updateTime copy the Calendar back into the
 * pickers, fitting the day picker to the month's length and the hour picker to 0–23 or 1–12. OK
 * passes the string from getDateAndTime to the listener.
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

public class DateAndTimePicker extends FrameLayout {

	private NumberPicker mDayPicker;
	private NumberPicker mMonthPicker;
	/**
	 * 是否显示24小时，或者显示上下午
	 */
	private boolean is24Hour;
	/**
	 * 是否显示上下午，如果是24小时制，则该项无用
	 */
	private boolean isAm = true;
	private Context mContext;
	private Calendar mCalendar;
	private TextView tvCancel;
	private TextView tvOk;
	private NumberPicker minPickerRight;
	private NumberPicker hourPickerRight;
	private String[] mMonthDisplay;
	private OnPickerChangeListener listener;

	public DateAndTimePicker(Context context) {
		this(context, null);
	}

	/**
	 * Month picker values run 0–11 like Calendar.MONTH, so one is added: for month value 2 and day
	 * 5 the result is "03月05日".
	 */
	public String getDate() {
		String mMonthValue;
		if (mMonthPicker.getValue() + 1 < 10) {
			mMonthValue = "0" + (mMonthPicker.getValue() + 1);
		} else {
			mMonthValue = mMonthPicker.getValue() + 1 + "";
		}
		String mDayValue;
		if (mDayPicker.getValue() < 10) {
			mDayValue = "0" + mDayPicker.getValue();
		} else {
			mDayValue = mDayPicker.getValue() + "";
		}

		String date = mMonthValue + "月" + mDayValue + "日";
		return date;
	}

	/**
	 * Both fields are zero-padded, so hour 9 and minute 7 give "09:07"; in 12-hour mode the am or
	 * pm suffix comes from the isAm field, not from the Calendar.
	 */
	public String getTime() {
		String mHoursValueRight;
		if (hourPickerRight.getValue() < 10) {
			mHoursValueRight = "0" + hourPickerRight.getValue();
		} else {
			mHoursValueRight = hourPickerRight.getValue() + "";
		}
		String mMinValueRight;
		if (minPickerRight.getValue() < 10) {
			mMinValueRight = "0" + minPickerRight.getValue();
		} else {
			mMinValueRight = minPickerRight.getValue() + "";
		}

		String time;
		if (is24Hour) {
			time = mHoursValueRight + ":" + mMinValueRight;
		} else {
			time = mHoursValueRight + ":" + mMinValueRight + " "
					+ (isAm ? "am" : "pm");
		}
		return time;
	}

	public String getDateAndTime() {
		return getDate() + " " + getTime();
	}

	public int getDay() {
		return mCalendar.get(Calendar.DAY_OF_MONTH);
	}

	public int getMonth() {
		return mCalendar.get(Calendar.MONTH);
	}

	public int getYear() {
		return mCalendar.get(Calendar.YEAR);
	}

	/**
	 * The calendar is stored, not copied, so later picker changes modify the caller's object;
	 * updateDate then refreshes all four pickers from it.
	 */
	public void setCalendar(Calendar calendar) {
		mCalendar = calendar;
		updateDate();
	}

	public void setListener(OnPickerChangeListener listener) {
		this.listener = listener;
	}

	public boolean isIs24Hour() {
		return is24Hour;
	}

	/**
	 * updateTime re-ranges the hour picker for the new mode.
	 */
	public void setIs24Hour(boolean is24Hour) {
		this.is24Hour = is24Hour;
		updateTime();
	}

	/**
	 * In 12-hour mode the picker value is converted with the isAm flag: value 3 with isAm false
	 * gives (3 + 12) % 24 = 15.
	 */
	public int getHourOfDay() {
		if (is24Hour || isAm()) {
			return hourPickerRight.getValue();
		} else {
			return (hourPickerRight.getValue() + 12) % 24;

		}
	}
    public int getHour(){
		return hourPickerRight.getValue();
    }
	/**
	 * Reads the Calendar, which the minute listener keeps in step with the minute picker.
	 */
	public int getMinute() {
		return mCalendar.get(Calendar.MINUTE);
	}

	public boolean isAm() {
		return isAm;
	}

	/**
	 * Only the getTime suffix and getHourOfDay read this flag; the Calendar and the pickers are
	 * left as they are.
	 */
	public void setAm(boolean isAm) {
		this.isAm = isAm;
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
					listener.OnPickerOk(DateAndTimePicker.this.getDateAndTime());
				}
			}

		});

		mMonthPicker
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {
						// The day is set to 1 before the month changes so the Calendar cannot roll
						// into the following month, and then the old day is clamped: 31 January
						// moved to February becomes min(31, 28) = 28 in a non-leap year.
						int day = mCalendar.get(Calendar.DAY_OF_MONTH);
						mCalendar.set(Calendar.DAY_OF_MONTH, 1);
						mCalendar.set(Calendar.MONTH, newVal);
						mCalendar.set(Calendar.DAY_OF_MONTH, Math.min(day,
								mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
						updateDate();
					}
				});
		mDayPicker
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {
						mCalendar.set(Calendar.DAY_OF_MONTH, newVal);
						updateDate();
					}
				});

		minPickerRight
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {
						mCalendar.set(Calendar.MINUTE, newVal);
					}
				});
		hourPickerRight
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
							int newVal) {
						// In 12-hour mode the value is stored as HOUR, keeping the calendar's am/pm.
						if (is24Hour) {
							mCalendar.set(Calendar.HOUR_OF_DAY, newVal);
						} else {
							// Calendar.HOUR runs 0–11, so picker value 12 is stored as 0.
							mCalendar.set(Calendar.HOUR, newVal % 12);
						}
					}
				});
	}

	public DateAndTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// The Calendar must exist before initView, which reads its month, and the month labels
		// must exist before initView hands them to the month picker; listeners are attached only
		// after the pickers are looked up.
		setmCalendar(Calendar.getInstance());
		initMonthDisplay();
		initView();
		initOnListener();
		// updateDate replaces the provisional day range from initView with the current month's
		// real range, and it also calls updateTime.
		updateDate();
		updateTime();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.diagnose_date_and_time_picker, this, true);
		mDayPicker = (NumberPicker) findViewById(R.id.date_day);
		mMonthPicker = (NumberPicker) findViewById(R.id.date_month);
		hourPickerRight = (NumberPicker) findViewById(R.id.time_hours_right);
		minPickerRight = (NumberPicker) findViewById(R.id.time_minutes_right);
		tvCancel = (TextView) findViewById(R.id.tv_date_cancel);
		tvOk = (TextView) findViewById(R.id.tv_date_ok);
		mDayPicker.setMinValue(1);
		mDayPicker.setMaxValue(31);
		mDayPicker.setValue(20);
		mDayPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);

		mMonthPicker.setMinValue(0);
		mMonthPicker.setMaxValue(11);
		mMonthPicker.setDisplayedValues(mMonthDisplay);
		// The range 0–11 matches both Calendar.MONTH and the indexes of mMonthDisplay.
		mMonthPicker.setValue(getmCalendar().get(Calendar.MONTH));
		mMonthPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
		minPickerRight.setMinValue(0);
		minPickerRight.setMaxValue(59);
		minPickerRight.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
		// The hour range is left to updateTime, which depends on the 24-hour flag.
		hourPickerRight.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
	}

	private void initMonthDisplay() {
		mMonthDisplay = new String[12];
		mMonthDisplay[0] = "01";
		mMonthDisplay[1] = "02";
		mMonthDisplay[2] = "03";
		mMonthDisplay[3] = "04";
		mMonthDisplay[4] = "05";
		mMonthDisplay[5] = "06";
		mMonthDisplay[6] = "07";
		mMonthDisplay[7] = "08";
		mMonthDisplay[8] = "09";
		mMonthDisplay[9] = "10";
		mMonthDisplay[10] = "11";
		mMonthDisplay[11] = "12";
	}

	private void updateDate() {
		System.out.println("Month: " + getmCalendar().get(Calendar.MONTH)
				+ " Max: "
				+ getmCalendar().getActualMaximum(Calendar.DAY_OF_MONTH));
		// For February in a non-leap year this sets the day range to 1–28 before the day value is
		// applied.
		mDayPicker.setMinValue(getmCalendar().getActualMinimum(
				Calendar.DAY_OF_MONTH));
		mDayPicker.setMaxValue(getmCalendar().getActualMaximum(
				Calendar.DAY_OF_MONTH));
		mDayPicker.setValue(getmCalendar().get(Calendar.DAY_OF_MONTH));
		mMonthPicker.setValue(getmCalendar().get(Calendar.MONTH));
		getmCalendar().set(Calendar.HOUR_OF_DAY,
				getmCalendar().get(Calendar.HOUR_OF_DAY));
		getmCalendar().set(Calendar.MINUTE,
				getmCalendar().get(Calendar.MINUTE));
		updateTime();
	}

	private void updateTime() {
		System.out.println(getmCalendar().getTime());
		// In 24-hour mode the picker shows HOUR_OF_DAY over 0–23; otherwise it is ranged 1–12 and
		// given Calendar.HOUR.
		if (isIs24Hour()) {
			hourPickerRight.setMinValue(0);
			hourPickerRight.setMaxValue(23);
			int hours = getmCalendar().get(Calendar.HOUR_OF_DAY);
			hourPickerRight.setValue(hours);
		} else {
			hourPickerRight.setMinValue(1);
			hourPickerRight.setMaxValue(12);
			hourPickerRight.setValue(getmCalendar().get(Calendar.HOUR));
		}
		minPickerRight.setValue(getmCalendar().get(Calendar.MINUTE));

	}

	public Calendar getmCalendar() {
		return mCalendar;
	}

	public void setmCalendar(Calendar mCalendar) {
		this.mCalendar = mCalendar;
	}
}
