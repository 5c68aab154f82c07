package com.obnovan.wzt.patient.main.example.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.obnovan.wzt.patient.R;

/**
 * Short notice that a question was published; the caller closes it.
 */
public class SubmitDialog extends Dialog {

	public SubmitDialog(Context context) {
		super(context, R.style.UpdateDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.submit_dialog);
	}
}
