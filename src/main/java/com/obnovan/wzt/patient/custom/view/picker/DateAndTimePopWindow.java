/*
 * A full-screen popup that inflates one layout holding five pickers and shows only the one chosen
 * by the tag passed to the constructor. Each picker's OK dismisses the popup and then forwards
 * that picker's string to PopWindowChangeListener.OnSure(String); cancel only dismisses. The date
 * and time picker and the time picker are switched to 24-hour mode when the layout is built.
 */
package com.obnovan.wzt.patient.custom.view.picker;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.obnovan.wzt.patient.R;

public class DateAndTimePopWindow extends PopupWindow {

	private int position;
	/**
	 * 用来区分不同popwindow（对应不同选择项目）
	 */
	private int tag;
	/**
	 * 日期选择标记
	 */
	public static final int DATE_POPWINDOW = 0;
	/**
	 * 时间选择标记
	 */
	public static final int TIME_POPWINDOW = 1;
	/**
	 * 号源选择标记
	 */
	public static final int NUM_POPWINDOW = 2;
	/**
	 * 性别选择标记
	 */
	public static final int SEX_POPWINDOW = 3;

	/**
	 * 日期时间选择标记
	 */
	public static final int DATE_AND_TIMEPOPWINDOW = 4;

	private Context context;
	private TimePicker timePicker;
	private NumSrcPicker numSrcPicker;
	private PopWindowChangeListener listener;
	private DatePicker datePicker;
	private DateAndTimePicker dateAndTimePicker;
	private SexPicker sexPicker;

	public DateAndTimePicker getDateAndTimePicker() {
		return dateAndTimePicker;
	}

	public void setDateAndTimePicker(DateAndTimePicker dateAndTimePicker) {
		this.dateAndTimePicker = dateAndTimePicker;
	}

	public DatePicker getDatePicker() {
		return datePicker;
	}

	public void setDatePicker(DatePicker datePicker) {
		this.datePicker = datePicker;
	}

	/**
	 * Implementers must provide both methods, though this class calls only the one-argument
	 * OnSure.
	 */
	public interface PopWindowChangeListener {
		public void OnSure(String str);

		public void OnSure(String str, int position, int tag);

	}

	/**
	 * The tag must be fixed before initPop runs, because initPop picks the visible picker from it;
	 * there is no setter, so it cannot change later.
	 */
	public DateAndTimePopWindow(Context context, int tag) {
		super(context);
		this.context = context;
		this.tag = tag;
		initPop();
	}

	private void initPop() {
		// initView must run first, because both the listener setup and the visibility switch below
		// use the picker fields it fills.
		initView();
		initOnListener();
		// 设置SelectPicPopupWindow弹出窗体可点击
		this.setFocusable(true);
		// 设置SelectPicPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimPopwin);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		// A background drawable is set together with outside-touch so that touching outside the
		// window can dismiss it.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setOutsideTouchable(true);
		// Exactly one picker is made visible and the other four are set to gone; a tag outside 0–4
		// matches no branch and leaves each picker with the visibility the layout gives it.
		if (this.getTag() == DateAndTimePopWindow.DATE_POPWINDOW) {
			getDatePicker().setVisibility(View.VISIBLE);
			timePicker.setVisibility(View.GONE);
			numSrcPicker.setVisibility(View.GONE);
			sexPicker.setVisibility(View.GONE);
			getDateAndTimePicker().setVisibility(View.GONE);
		} else if (this.getTag() == DateAndTimePopWindow.TIME_POPWINDOW) {
			timePicker.setVisibility(View.VISIBLE);
			getDatePicker().setVisibility(View.GONE);
			numSrcPicker.setVisibility(View.GONE);
			sexPicker.setVisibility(View.GONE);
			getDateAndTimePicker().setVisibility(View.GONE);
		} else if (this.getTag() == DateAndTimePopWindow.NUM_POPWINDOW) {
			numSrcPicker.setVisibility(View.VISIBLE);
			timePicker.setVisibility(View.GONE);
			getDatePicker().setVisibility(View.GONE);
			sexPicker.setVisibility(View.GONE);
			getDateAndTimePicker().setVisibility(View.GONE);
		} else if (this.getTag() == DateAndTimePopWindow.SEX_POPWINDOW) {
			sexPicker.setVisibility(View.VISIBLE);
			numSrcPicker.setVisibility(View.GONE);
			timePicker.setVisibility(View.GONE);
			getDatePicker().setVisibility(View.GONE);
			getDateAndTimePicker().setVisibility(View.GONE);
		} else if (this.getTag() == DateAndTimePopWindow.DATE_AND_TIMEPOPWINDOW) {
			getDateAndTimePicker().setVisibility(View.VISIBLE);
			numSrcPicker.setVisibility(View.GONE);
			timePicker.setVisibility(View.GONE);
			getDatePicker().setVisibility(View.GONE);
			sexPicker.setVisibility(View.GONE);
		}
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent because the view becomes the popup's content directly.
		View menuView = inflater.inflate(R.layout.diagnose_date_time_pop, null);
		this.setContentView(menuView);
		setDatePicker((DatePicker) menuView
				.findViewById(R.id.diagnose_datepicker));
		timePicker = (TimePicker) menuView
				.findViewById(R.id.diagnose_timepicker);

		numSrcPicker = (NumSrcPicker) menuView
				.findViewById(R.id.diagnose_numsrcpicker);
		sexPicker = (SexPicker) menuView.findViewById(R.id.diagnose_sexpicker);
		setDateAndTimePicker((DateAndTimePicker) menuView
				.findViewById(R.id.diagnose_date_and_time_picker));
		// The date and time picker then ranges its hours 0–23 and leaves out the am/pm suffix.
		getDateAndTimePicker().setIs24Hour(true);
		timePicker.setIs24Hour(true);
	}

	private void initOnListener() {
		getDatePicker().setListener(new OnPickerChangeListener() {

			@Override
			public void OnPickerOk(String date) {
				// The popup is dismissed before the listener runs, and with no listener set the
				// chosen string is dropped; the other four pickers follow the same pattern.
				DateAndTimePopWindow.this.dismiss();
				if (listener != null) {
					listener.OnSure(date);
				}

			}

			@Override
			public void OnPickerCancel() {
				DateAndTimePopWindow.this.dismiss();
			}
		});
		timePicker.setListener(new OnPickerChangeListener() {

			@Override
			public void OnPickerOk(String date) {
				DateAndTimePopWindow.this.dismiss();
				if (listener != null) {
					listener.OnSure(date);
				}

			}

			@Override
			public void OnPickerCancel() {
				DateAndTimePopWindow.this.dismiss();
			}
		});

		numSrcPicker.setListener(new OnPickerChangeListener() {

			@Override
			public void OnPickerOk(String date) {
				DateAndTimePopWindow.this.dismiss();
				if (listener != null) {
					listener.OnSure(date);
				}

			}

			@Override
			public void OnPickerCancel() {
				DateAndTimePopWindow.this.dismiss();
			}
		});

		sexPicker.setListener(new OnPickerChangeListener() {

			@Override
			public void OnPickerOk(String date) {
				DateAndTimePopWindow.this.dismiss();
				if (listener != null) {
					listener.OnSure(date);
				}

			}

			@Override
			public void OnPickerCancel() {
				DateAndTimePopWindow.this.dismiss();
			}
		});

		getDateAndTimePicker().setListener(new OnPickerChangeListener() {

			@Override
			public void OnPickerOk(String date) {
				DateAndTimePopWindow.this.dismiss();
				if (listener != null) {
					listener.OnSure(date);
				}

			}

			@Override
			public void OnPickerCancel() {
				DateAndTimePopWindow.this.dismiss();
			}
		});
	}

	/**
	 * Can be set or replaced at any time, since each OK handler reads the field only when it
	 * fires.
	 */
	public void setOnPopWindowChangeListener(PopWindowChangeListener listener) {
		this.listener = listener;
	}


	public int getTag() {
		return tag;
	}

	/**
	 * Lets callers change the picker's range or value through NumSrcPicker's setters.
	 */
	public NumSrcPicker getNumSrcPicker() {
		return numSrcPicker;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
