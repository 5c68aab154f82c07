/*
 * Two-button confirmation dialog: the cancel view only closes it, while the submit view reports
 * "submit" to the DialogListeren given at construction and then closes it. Both views act on touch
 * release.
 */
package com.obnovan.wzt.patient.custom.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.callback.DialogListeren;

/**
 * 认证前的dialog提示
 * 
 * 
 */
public class CheckUserDialog extends Dialog {
	private Activity activity;
	private TextView cacel;
	private TextView submit;
	private DialogListeren listeren;

	public CheckUserDialog(Activity activity, DialogListeren diListeren) {
		super(activity, R.style.UpdateDialog);
		this.activity = activity;
		this.listeren=diListeren;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_user_dialog);
		cacel = (TextView) findViewById(R.id.check_user_cacel);
		submit = (TextView) findViewById(R.id.check_user_submit);

		// Returning true consumes every touch event, so the view acts on ACTION_UP alone and no
		// click listener on it would fire.
		cacel.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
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
		submit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					// The listener is called before cancel(), so it runs while the dialog is still
					// showing; a null listener would throw here.
					listeren.dialogResult("submit");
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
