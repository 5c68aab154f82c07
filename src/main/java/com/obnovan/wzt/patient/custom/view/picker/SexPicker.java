/*
 * Offers a two-item choice on a number picker whose values 1 and 2 are shown as the two labels in
 * mMonthDisplay. OK sends the label of the current value to the OnPickerChangeListener, and cancel
 * just notifies it.
 */
package com.obnovan.wzt.patient.custom.view.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;

public class SexPicker extends FrameLayout {

	private NumberPicker mNumSrc;
	private Context mContext;
	private TextView tvCancel;
	private TextView tvOk;
	private OnPickerChangeListener listener;
	private String[] mMonthDisplay;

	public SexPicker(Context context) {
		this(context, null);
	}

	/**
	 * Returns the raw picker value, 1 or 2, not the label.
	 */
	public int getValue() {
		return mNumSrc.getValue();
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
				if (listener != null) {
					listener.OnPickerCancel();
				}
			}

		});
		tvOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// Picker values start at 1, so value - 1 indexes the labels: value 2 sends
					// mMonthDisplay[1].
					listener.OnPickerOk(SexPicker.this.mMonthDisplay[SexPicker.this.mNumSrc.getValue()-1]);
				}
			}

		});
		mNumSrc.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

			}
		});
	}

	public SexPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// The labels must exist before initView hands them to the picker.
		initMonthDisplay();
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
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.sex_picker, this, true);
		mNumSrc = (NumberPicker) findViewById(R.id.src_num);
		tvCancel = (TextView) findViewById(R.id.tv_date_cancel);
		tvOk = (TextView) findViewById(R.id.tv_date_ok);
		/**
		 * 可选的性别项
		 */
		mNumSrc.setMinValue(1);
		mNumSrc.setMaxValue(2);
		/**
		 * 显示性别文字
		 */
		mNumSrc.setDisplayedValues(mMonthDisplay);
		mNumSrc.setValue(0);


	}


	/**
	 * Index 0 belongs to picker value 1 and index 1 to value 2.
	 */
	private void initMonthDisplay() {
		mMonthDisplay = new String[2];
		mMonthDisplay[0] = "男";
		mMonthDisplay[1] = "女";
	}


}
