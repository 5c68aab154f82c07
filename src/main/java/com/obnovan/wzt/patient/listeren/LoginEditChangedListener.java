/*
 * Does the same icon switching as EditChangedListener: empty and filled drawables, with phone or
 * password chosen by flag. The difference is that a phone entry of 11 or more characters that
 * Util.verifyPhone rejects is wiped from the given CustomEditText instead of producing a toast.
 */
package com.obnovan.wzt.patient.listeren;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.custom.view.CustomEditText;
import com.obnovan.wzt.patient.tool.Util;

public class LoginEditChangedListener implements TextWatcher {
	private CharSequence temp;
	private final int charMaxNum = 10;
	private String flag;
	private ImageView imageView;
	private Context context;
	private int editStart;
	private int editEnd;

	private CustomEditText editText;

	/**
	 * @param imageView 控件
	 * @param flag  用来判断输入手机号还是密码
	 */
	public LoginEditChangedListener(Context context, ImageView imageView,CustomEditText editText, String flag) {
		this.context = context;
		this.imageView = imageView;
		this.editText = editText;
		this.flag = flag;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		temp = s;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

		if (s.length() == 0) {// 内容为0
			if (flag.equals("phone_iv")) {
				imageView.setBackgroundResource(R.drawable.phone_no);
			} else if (flag.equals("password_iv")) {
				imageView.setBackgroundResource(R.drawable.password_no);
			}
		} else {

			if (flag.equals("phone_iv")) {
				imageView.setBackgroundResource(R.drawable.phone_press);
				if (s.length()>=11) {
					if (Util.verifyPhone(s.toString())){

					}else{
						// Clearing the watched field fires onTextChanged again with length 0. That
						// call takes the empty branch and resets the icon to phone_no, so one
						// invalid 11-digit entry ends with an empty field and the "no" icon.
						editText.setText("");
					}
				}
			} else if (flag.equals("password_iv")) {
				imageView.setBackgroundResource(R.drawable.password_press);
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
