package com.obnovan.wzt.patient.newest;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.obnovan.wzt.patient.R;

/**
 * Asks the patient to confirm the booking. Confirm closes the dialog and calls the callback;
 * cancel only closes it.
 */
public class VisitConfirmDialog extends Dialog implements
		View.OnClickListener {
	CallBack cb;
	public VisitConfirmDialog(Context context, int theme,CallBack cb) {
		super(context, theme);
		this.cb=cb;
		View view = getLayoutInflater().inflate(R.layout.dialog_visit_confirm, null);
		view.findViewById(R.id.cancel).setOnClickListener(this);
		view.findViewById(R.id.confirm).setOnClickListener(this);
		setContentView(view);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.confirm:
			dismiss();
			if(cb!=null)cb.onConfrim();
			break;
		case R.id.cancel:
			dismiss();
			break;
		}
	}
	
	public static interface CallBack{
		void onConfrim();
	}
}
