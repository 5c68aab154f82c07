/*
 * A number picker with OK and cancel text buttons. By default its value ranges 1–20 and starts at
 * 10, and OK reports the value with a " 人" suffix to the OnPickerChangeListener. The setters pass
 * new bounds and values straight to the inner picker.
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

public class NumSrcPicker extends FrameLayout {

	private NumberPicker mNumSrc;
	private Context mContext;
	private Calendar mCalendar;
	private TextView tvCancel;
	private TextView tvOk;
	private OnPickerChangeListener listener;

	public NumSrcPicker(Context context) {
		this(context, null);
	}

	/**
	 * Value 10 gives "10 人".
	 */
	public String getNum() {
		String date = mNumSrc.getValue() + " 人";
		return date;
	}

	/**
	 * Reads a Calendar created at construction, unrelated to the picker's value.
	 */
	public int getDay() {
		return mCalendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 设置监听器
	 *
	 */
	public void setListener(OnPickerChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * 添加确定和取消的事件
	 */
	private void initOnListener() {
		tvCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons do nothing when no listener is set.
				if (listener != null) {
					listener.OnPickerCancel();
				}
			}

		});
		tvOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.OnPickerOk(NumSrcPicker.this.getNum());
				}
			}

		});
		// The value is read only when OK is clicked, so changes need no handling here.
		mNumSrc.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			}
		});
	}

	/**
	 * initView must run before initOnListener, which attaches handlers to the views it looks up.
	 */
	public NumSrcPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mCalendar = Calendar.getInstance();
		initView();
		initOnListener();
	}

	/**
	 * 初始化screen上面的控件，并且设置好值和最大值、最小值
	 */
	private void initView() {
		/**
		 * 装载自定义Layout文件，并把它添加到FrameLayout中
		 */
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.diagnose_numsrc_picker, this, true);
		mNumSrc = (NumberPicker) findViewById(R.id.src_num);
		tvCancel = (TextView) findViewById(R.id.tv_date_cancel);
		tvOk = (TextView) findViewById(R.id.tv_date_ok);
		/**
		 * 可选的号源数目
		 */
		mNumSrc.setMinValue(1);
		mNumSrc.setMaxValue(20);
		/**
		 * 默认显示10人的号源
		 */
		mNumSrc.setValue(10);
	}

	/**
	 * 设置最大的号源阀值
	 *
	 * @param max
	 */
	public void setMaxValue(int max) {
		mNumSrc.setMaxValue(max);
	}

	/**
	 * 设置最小的号源阀值
	 *
	 * @param min
	 */
	public void setMinValue(int min) {
		mNumSrc.setMinValue(min);

	}

	/**
	 * 设置当前的号源值
	 *
	 * @param value
	 */
	public void setValue(int value) {
		// Takes effect immediately, because getNum and the OK handler read the picker's current
		// value.
		mNumSrc.setValue(value);
	}


}
