/*
 * Shows a title and a message in a styled dialog with no buttons. Text can be set before or after
 * the dialog is created: the setters store the string, onCreate copies the stored strings into the
 * views once the layout exists, and later setter calls update the views directly.
 */
package com.obnovan.wzt.patient.custom.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;

/**
 * 提示框: a title and a message, no buttons; the caller closes it.
 */
public class TipDialog extends Dialog {
	private TextView title;
	private TextView content;
	private String titleStr;
	private String contentStr;

	public TipDialog(Activity activity) {
		super(activity, R.style.UpdateDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tip_dialog);
		title = (TextView) findViewById(R.id.tip_dialog_title);
		content = (TextView) findViewById(R.id.tip_dialog_content);
		title.setText(titleStr);
		content.setText(contentStr);
	}

	public void setTitleStr(String titleStr) {
		this.titleStr = titleStr;
		// title is null until onCreate has run, so before that only the stored string changes.
		if (title != null) {
			title.setText(titleStr);
		}
	}

	public void setContentStr(String contentStr) {
		this.contentStr = contentStr;
		if (content != null) {
			content.setText(contentStr);
		}
	}
}
