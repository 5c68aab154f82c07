/*
 * Builds and shows a single-choice AlertDialog as soon as it is constructed, taking the title and
 * item array from type: "sex" or "education". Tapping an item stores its text and a one-based
 * index in fields. The positive button passes those fields to the SingleListeren. Any other type
 * shows a dialog with neither title nor items.
 */
package com.obnovan.wzt.patient.custom.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.callback.SingleListeren;

/**
 * 单选择的dialog
 *
 */
public class SingleDialog {

	private Context context;
	private SingleListeren sinListeren;
	private String type;
	private String index;
	private String content;

	public SingleDialog(Context context, SingleListeren sinListeren, String type) {
		this.context = context;
		this.sinListeren = sinListeren;
		this.type = type;
		onCreateDialog(type);
	}

	protected void onCreateDialog(String type) {
		Dialog dialog;

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// type.equals throws on a null type, so callers must pass a non-null key.
		if (type.equals("sex")) {
			builder.setTitle("请选择性别");
			// Item 2 is pre-checked, but content and index stay null until a tap, so confirming
			// without tapping reports null, null.
			builder.setSingleChoiceItems(R.array.sex, 2, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String hoddy = context.getResources().getStringArray(R.array.sex)[which];// 数组下标从0开始
					System.out.println("您选择了" + hoddy + "   " + which);
					// which is zero-based, so the first entry gives index "1" and the third gives
					// "3".
					index = which + 1 + "";
					content = hoddy;
				}
			});

			builder.setPositiveButton(" 确 定 ", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					System.out.println("content---" + content + "index----" + index);
					sinListeren.selectResult(content, index);
				}
			});
		} else if (type.equals("education")) {
			builder.setTitle("请选择学历");
			builder.setSingleChoiceItems(R.array.education, 0, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String hoddy = context.getResources().getStringArray(R.array.education)[which];// 数组下标从0开始
					System.out.println("您选择了" + hoddy + "   " + which);
					index = which + 1 + "";
					content = hoddy;
				}
			});

			builder.setPositiveButton(" 确 定 ", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					System.out.println("content---" + content + "index----" + index);
					sinListeren.selectResult(content, index);
				}
			});
		}

		dialog = builder.create();
		dialog.show();
	}
}
