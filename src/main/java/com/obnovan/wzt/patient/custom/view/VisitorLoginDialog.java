/*
 * Shows a two-button prompt over the given activity in its dialog style, with the message and
 * button labels copied from the string fields when the dialog is first created. Either button
 * reports the choice to the listener, true for confirm and false for cancel. It then cancels the
 * dialog and, when the flag is set, finishes the owning activity.
 */
package com.obnovan.wzt.patient.custom.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.callback.TagDialogListeren;

public class VisitorLoginDialog extends Dialog {
	private boolean isCloseActivity = false;
	private TextView content;
	private TextView cancel;
	private TextView sure;
	private String contentStr;
	private String sureStr;
	private String cancelStr;
	private TagDialogListeren listeren;
	private Activity activity;


	/**
	 * The listener is called with no null check, so it must be non-null; the activity is kept so
	 * the buttons can finish it.
	 */
	public VisitorLoginDialog(Activity context, TagDialogListeren listeren,boolean isCloseActivity) {
		super(context, R.style.UpdateDialog);
		this.activity = context;
		this.listeren = listeren;
		this.isCloseActivity = isCloseActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.visitor_dialog);
		content = (TextView) findViewById(R.id.tag_dialog_tv);
		// The texts are set only once, here, so setContentStr, setSureStr and setCancelStr take
		// effect only when called before the dialog is first shown.
		content.setText(contentStr);
		cancel = (TextView) findViewById(R.id.tag_cancel);
		cancel.setText(cancelStr);
		sure = (TextView) findViewById(R.id.tag_sure);
		sure.setText(sureStr);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listeren.dialogResult(false, null);
				VisitorLoginDialog.this.cancel();	
				if(isCloseActivity){
					activity.finish();
				}
			}
		});
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				listeren.dialogResult(true, null);
				VisitorLoginDialog.this.cancel();
				if(isCloseActivity){
					activity.finish();
				}
			}
		});

	}

	public String getContentStr() {
		return contentStr;
	}

	public void setContentStr(String contentStr) {
		this.contentStr = contentStr;
	}

	public String getSureStr() {
		return sureStr;
	}

	public void setSureStr(String sureStr) {
		this.sureStr = sureStr;
	}

	public String getCancelStr() {
		return cancelStr;
	}

	public void setCancelStr(String cancelStr) {
		this.cancelStr = cancelStr;
	}

}
