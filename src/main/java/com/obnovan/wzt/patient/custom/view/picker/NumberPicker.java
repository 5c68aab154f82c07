/*
 * A vertical up/text/down control holding an integer between a minimum and a maximum. The arrow
 * taps go through changeValueBy, which wraps at the ends and notifies the listener; the setters
 * change range or value silently, and each ends in updateText, which picks the shown text from the
 * displayed values, then the formatter, then the plain number.
 */
package com.obnovan.wzt.patient.custom.view.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 数字选择器：上下两个按钮加中间显示当前值的文字。
 * Only a tap on the buttons changes the value by one, wrapping around at the ends, and only then
 * is the listener told. setValue clamps into [min, max] and does not call the listener.
 */
public class NumberPicker extends LinearLayout {

	/**
	 * 两位数显示，例如 5 显示为 "05"
	 */
	public static final Formatter TWO_DIGIT_FORMATTER = new Formatter() {
		@Override
		public String format(int value) {
			return String.format("%02d", value);
		}
	};

	public interface OnValueChangeListener {
		void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}

	public interface Formatter {
		String format(int value);
	}

	private int mMinValue;
	private int mMaxValue;
	private int mValue;
	private String[] mDisplayedValues;
	private Formatter mFormatter;
	private OnValueChangeListener mListener;

	private TextView mUp;
	private TextView mText;
	private TextView mDown;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);

		mUp = new TextView(context);
		mUp.setText("▲");
		mUp.setGravity(Gravity.CENTER);
		mUp.setPadding(0, 10, 0, 10);
		mText = new TextView(context);
		mText.setGravity(Gravity.CENTER);
		mText.setTextSize(20);
		mDown = new TextView(context);
		mDown.setText("▼");
		mDown.setGravity(Gravity.CENTER);
		mDown.setPadding(0, 10, 0, 10);
		addView(mUp, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mDown, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mUp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeValueBy(1);
			}
		});
		mDown.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeValueBy(-1);
			}
		});
		updateText();
	}

	/**
	 * With min 1, max 12 and value 12, a step of +1 wraps to 1; when min equals max the step wraps
	 * back to the same value, so oldVal equals newVal and the listener is not called.
	 */
	private void changeValueBy(int step) {
		int oldVal = mValue;
		int newVal = mValue + step;
		if (newVal > mMaxValue) {
			newVal = mMinValue;
		} else if (newVal < mMinValue) {
			newVal = mMaxValue;
		}
		mValue = newVal;
		updateText();
		if (oldVal != newVal && mListener != null) {
			mListener.onValueChange(this, oldVal, newVal);
		}
	}

	private void updateText() {
		String text;
		// Displayed values win only while value - min indexes inside the array; otherwise the
		// formatter is used. Example: min 0 and value 3 show entry 3.
		if (mDisplayedValues != null && mValue - mMinValue >= 0 && mValue - mMinValue < mDisplayedValues.length) {
			text = mDisplayedValues[mValue - mMinValue];
		} else if (mFormatter != null) {
			text = mFormatter.format(mValue);
		} else {
			text = String.valueOf(mValue);
		}
		mText.setText(text);
	}

	public void setMinValue(int minValue) {
		mMinValue = minValue;
		// Keeps min <= value <= max: raising min above max drags max and the value up with it, so
		// from the start state 0/0/0, setMinValue(1900) makes all three 1900.
		if (mMaxValue < mMinValue) {
			mMaxValue = mMinValue;
		}
		if (mValue < mMinValue) {
			mValue = mMinValue;
		}
		updateText();
	}

	public void setMaxValue(int maxValue) {
		mMaxValue = maxValue;
		// Mirror of setMinValue: lowering max below min drags min down, and the value is clamped
		// to the new max.
		if (mMinValue > mMaxValue) {
			mMinValue = mMaxValue;
		}
		if (mValue > mMaxValue) {
			mValue = mMaxValue;
		}
		updateText();
	}

	public void setValue(int value) {
		// Clamps silently; unlike the arrow taps it never wraps and never calls the listener.
		if (value < mMinValue) {
			value = mMinValue;
		} else if (value > mMaxValue) {
			value = mMaxValue;
		}
		mValue = value;
		updateText();
	}

	public int getValue() {
		return mValue;
	}

	/**
	 * The i-th string is shown for the value min + i.
	 */
	public void setDisplayedValues(String[] displayedValues) {
		mDisplayedValues = displayedValues;
		updateText();
	}

	public void setFormatter(Formatter formatter) {
		mFormatter = formatter;
		updateText();
	}

	public void setOnValueChangedListener(OnValueChangeListener listener) {
		mListener = listener;
	}
}
