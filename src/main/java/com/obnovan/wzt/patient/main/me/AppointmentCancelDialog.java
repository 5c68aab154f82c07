/*
 * Dialog that asks for a cancellation reason and passes it to a CallBack. Confirm with empty text
 * shakes the field and keeps the dialog open. Confirm with text dismisses the dialog first and
 * then calls onConfrim, and cancel only dismisses it.
 */
package com.obnovan.wzt.patient.main.me;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.custom.view.CustomEditText;
import com.obnovan.wzt.patient.tool.Util;

public class AppointmentCancelDialog extends Dialog implements
		View.OnClickListener {
	CustomEditText edit;
	CallBack cb;
	public AppointmentCancelDialog(Context context, int theme,CallBack cb) {
		super(context, theme);
		this.cb=cb;
		View view = getLayoutInflater().inflate(R.layout.dialog_appointment_cancel, null);
		edit=(CustomEditText)view.findViewById(R.id.reason);
		view.findViewById(R.id.cancel).setOnClickListener(this);
		view.findViewById(R.id.confirm).setOnClickListener(this);
		setContentView(view);
		
		//默认焦点问题	
		view.findViewById(R.id.focusView).setFocusableInTouchMode(true);
		view.findViewById(R.id.focusView).requestFocus();
	}

	@Override
	public void onClick(View view) {
		// Runs for both buttons, before the branch.
		Util.hideSoftInputFromWindow(getOwnerActivity());
		switch (view.getId()) {
		case R.id.confirm:
			String reason=edit.getText().toString();
			// Only an empty string counts as missing; text made only of spaces is accepted and
			// passed on.
			if(TextUtils.isEmpty(reason)){
				edit.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake));
			}else {
				dismiss();
				// The callback is optional; with a null cb the dialog just closes.
				if(cb!=null)cb.onConfrim(reason);
			}
			break;
		case R.id.cancel:
			dismiss();
			break;
		}
	}
	
	public static interface CallBack{
		void onConfrim(String reason);
	}
}
