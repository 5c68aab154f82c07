/*
 * A dialog that shows list.get(0) and routes to one of two screens. 更多银行卡 hands the whole card
 * list on, while 确定 sends only the first card's fields as separate extras. Both carry cashAmount
 * along, and each button ends with cancel().
 */
package com.obnovan.wzt.patient.main.me.account.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.main.me.account.MoreBankCardActivity;
import com.obnovan.wzt.patient.main.me.account.TiXianActivity;
import com.obnovan.wzt.patient.main.me.account.model.BankCardInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 提现到银行卡: shows the first bound card. 确定 withdraws to it (TiXianActivity); 更多银行卡
 * opens MoreBankCardActivity to pick another one. cashAmount is passed on to either screen.
 */
public class BankCardListDialog extends Dialog {

	/**
	 * Expected non-empty: onCreate reads element 0 without a check.
	 */
	private Context context;
	private List<BankCardInfo> list;
	private String cashAmount;

	public BankCardListDialog(Context context, List<BankCardInfo> list, String cashAmount) {
		super(context, R.style.UpdateDialog);
		this.context = context;
		this.list = list;
		this.cashAmount = cashAmount;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank_card_list_dialog);
		TextView tvBankName = (TextView) findViewById(R.id.tvBankName);
		TextView tvBankCard = (TextView) findViewById(R.id.tvBankCard);
		TextView tvName = (TextView) findViewById(R.id.tvName);
		TextView tvZhiHang = (TextView) findViewById(R.id.tvZhiHang);
		TextView more = (TextView) findViewById(R.id.bank_dialog_more);
		TextView cancel = (TextView) findViewById(R.id.bank_dialog_cancel);
		TextView submit = (TextView) findViewById(R.id.bank_dialog_submit);

		final BankCardInfo info = list.get(0);
		tvBankName.setText(info.getBank_name());
		tvBankCard.setText(info.getCode());
		tvName.setText(info.getAccount_name());
		// A null or empty branch shows 未知支行; a set one is wrapped, e.g. "xx支行" shows as "( xx支行
		// )".
		if (info.getBranch_name() != null && !info.getBranch_name().equals("")) {
			tvZhiHang.setText("( " + info.getBranch_name() + " )");
		} else {
			tvZhiHang.setText("未知支行");
		}
		// With one card there is nothing else to pick, so 更多银行卡 is hidden.
		more.setVisibility(list.size() > 1 ? View.VISIBLE : View.GONE);

		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MoreBankCardActivity.class);
				// The cast needs the list object itself to be Serializable, for example an
				// ArrayList, or putExtra fails with ClassCastException.
				intent.putExtra("list", (Serializable) list);
				intent.putExtra("cashAmount", cashAmount);
				context.startActivity(intent);
				cancel();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, TiXianActivity.class);
				intent.putExtra("bank_name", info.getBank_name());
				intent.putExtra("code", info.getCode());
				intent.putExtra("account_name", info.getAccount_name());
				// branch_name is sent as stored, null included, unlike the 未知支行 text shown in the
				// dialog.
				intent.putExtra("branch_name", info.getBranch_name());
				// The card's id travels under the key account_id.
				intent.putExtra("account_id", info.getId());
				intent.putExtra("cashAmount", cashAmount);
				context.startActivity(intent);
				cancel();
			}
		});
	}
}
