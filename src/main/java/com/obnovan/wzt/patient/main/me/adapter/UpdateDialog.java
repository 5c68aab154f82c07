/*
 * Asks whether to upgrade from the current version and offers "later" and "now". "Later" only
 * cancels the dialog. "Now" reports "update" to the DialogListeren, then cancels. Unlike
 * MyUpdateDialog, the back key is not intercepted here.
 */
package com.obnovan.wzt.patient.main.me.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.callback.DialogListeren;
import com.obnovan.wzt.patient.tool.Util;

public class UpdateDialog extends Dialog{

	private Context context;
	private TextView message;
	private TextView late;
	private TextView now;
	private DialogListeren listeren;

	public UpdateDialog(Context context,DialogListeren diListeren) {
		super(context, R.style.UpdateDialog);
		this.context=context;
		listeren=diListeren;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//加载对话框布局
		setContentView(R.layout.update_dialog);
		//获取页面对象
		late=(TextView) findViewById(R.id.update_late);
		now=(TextView) findViewById(R.id.update_now);
		message = (TextView) findViewById(R.id.update_dialog_tv);

		// If Util.getVersionName throws, the trace is printed and the layout's default message
		// stays.
		try {
			message.setText("微诊堂当前版本"+Util.getVersionName(context)+"，是否更新升级。");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both buttons act only on ACTION_UP; returning true for every action keeps the gesture so
		// the up event arrives.
		late.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					UpdateDialog.this.cancel();
					break;
				}
				return true;
			}
		});
		// The listener hears "update" before the dialog is cancelled.
		now.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					listeren.dialogResult("update");
					UpdateDialog.this.cancel();
					break;
				}
				return true;
			}
		});
	}
}
