/*
 * A two-button dialog whose views are looked up and wired in onCreate, which runs when it is first
 * shown. Both buttons end in cancel(), which also fires any cancel listener the host set. 确定 first
 * starts AddBankActivity from the context given at construction.
 */
package com.obnovan.wzt.patient.main.me.account.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.main.me.account.AddBankActivity;

/**
 * 提现时没有银行卡: offers to open AddBankActivity.
 */
public class AddBankDialog extends Dialog {

	private Context context;
	private TextView cancel;
	private TextView submit;

	public AddBankDialog(Context context) {
		super(context, R.style.UpdateDialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_bank_dialog);
		cancel = (TextView) findViewById(R.id.add_bank_cancel);
		submit = (TextView) findViewById(R.id.add_bank_submit);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes right after the start; it does not wait for a card to be
				// added.
				context.startActivity(new Intent(context, AddBankActivity.class));
				cancel();
			}
		});
	}
}
