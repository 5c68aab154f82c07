/*
 * Two-button prompt dialog in the UpdateDialog style. The "late" button only closes it; the "now"
 * button sends the string "update" to the DialogListeren and then closes it. Both buttons act on
 * touch release through touch listeners rather than click listeners.
 */
package com.obnovan.wzt.patient.main.example.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.callback.DialogListeren;

/**
 * 询价页面提示框
 * */
public class TenderDialog extends Dialog {
	private Context context;
	private DialogListeren listeren;
	private TextView late, now;

	public TenderDialog(Context context, DialogListeren diListeren) {
		super(context, R.style.UpdateDialog);
		this.context = context;
		this.listeren = diListeren;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tender_dialog);
		late = (TextView) findViewById(R.id.update_late);
		now = (TextView) findViewById(R.id.update_now);
		// Acting on ACTION_UP and returning true for every event consumes the whole gesture, so
		// the button fires when the finger lifts even if it has slid off the view.
		late.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					cancel();
					break;
				default:
					break;
				}
				return true;
			}
		});
		now.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// The listener runs before cancel(), while the dialog is still showing.
					listeren.dialogResult("update");
					cancel();
					break;
				default:
					break;
				}
				return true;
			}
		});
	}
}
