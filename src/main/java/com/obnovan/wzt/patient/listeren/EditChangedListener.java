/*
 * Watches a login-style input field and switches the background of a companion icon between an
 * "empty" drawable and a "filled" drawable as text appears or disappears. The flag string picks
 * the phone or the password drawables. For phone input of 11 or more characters, the number is
 * checked with Util.verifyPhone, and a toast is shown when the format is rejected.
 */
package com.obnovan.wzt.patient.listeren;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageView;
import android.widget.Toast;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.tool.Util;

public class EditChangedListener implements TextWatcher {
	private CharSequence temp;
	private final int charMaxNum = 10;
	private String flag;
	private ImageView imageView;
	private Context context;
	private int editStart;
	private int editEnd;

	/**
	 * @param imageView 控件
	 * @param flag  用来判断输入手机号还是密码
	 */
	public EditChangedListener(Context context, ImageView imageView, String flag) {
		this.context = context;
		this.imageView = imageView;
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
			// A flag other than "phone_iv" or "password_iv" leaves the icon unchanged.
			if (flag.equals("phone_iv")) {
				imageView.setBackgroundResource(R.drawable.phone_no);
			} else if (flag.equals("password_iv")) {
				imageView.setBackgroundResource(R.drawable.password_no);
			}
		} else {

			if (flag.equals("phone_iv")) {
				imageView.setBackgroundResource(R.drawable.phone_press);
				// The condition is >= 11, so every further keystroke past 11 characters rechecks
				// the number and can show the toast again.
				if (s.length()>=11) {
					if (Util.verifyPhone(s.toString())){

					}else{
						Toast.makeText(context, "输入手机号码格式有误", Toast.LENGTH_SHORT).show();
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
