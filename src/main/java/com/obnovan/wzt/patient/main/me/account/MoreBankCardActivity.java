/*
 * Lists the bank cards handed in through the launching intent and forwards the tapped card to the
 * withdrawal screen. The list and the withdrawable amount are read once in initData. A tap copies
 * that card's fields and the amount into a new intent for TiXianActivity.
 */
package com.obnovan.wzt.patient.main.me.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.main.me.account.adapter.BankCardListAdapter;
import com.obnovan.wzt.patient.main.me.account.model.BankCardInfo;

import java.util.List;

public class MoreBankCardActivity extends Activity {
	private ImageView navi_back;
	private TextView navi_title;
	private ListView mListview;
	private BankCardListAdapter mAdapter;
	private List<BankCardInfo> lit;
	/**
	 * Not shown on this screen; it is only carried through to TiXianActivity.
	 */
	private String cashAmount;//可提现金额
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.morebankcard);
		// initView has to run first because initData and initEvent use the views it looks up.
		initView();
		initData();
		initEvent();

	}

	private void initData() {
		navi_back.setImageResource(R.drawable.back);
		navi_title.setText("选择银行卡");
		if(getIntent()!=null){
			  // Unchecked cast of the serializable "list" extra; if the extra is missing, lit
			  // stays null and no adapter is set.
			  lit = (List<BankCardInfo>) getIntent().getSerializableExtra("list");
			  cashAmount=getIntent().getExtras().getString("cashAmount");
		}
		if(lit!=null){
		mAdapter = new BankCardListAdapter(this, lit);
		mListview.setAdapter(mAdapter);
		}
	}

	private void initView() {
		navi_title=(TextView)findViewById(R.id.navi_title);
		navi_back=(ImageView)findViewById(R.id.navi_back);
		mListview=(ListView)findViewById(R.id.mListView);
	}

	private void initEvent() {
		navi_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {

				Intent intent = new Intent(MoreBankCardActivity.this,
						TiXianActivity.class);
				// arg2 is the tapped row's position, which lines up with lit because the adapter
				// was built from this same list.
				intent.putExtra("bank_name", lit.get(arg2).getBank_name());
				intent.putExtra("code", lit.get(arg2).getCode());
				intent.putExtra("account_name", lit.get(arg2).getAccount_name());
				intent.putExtra("branch_name", lit.get(arg2).getBranch_name());
				intent.putExtra("account_id", lit.get(arg2).getId());
				intent.putExtra("cashAmount", cashAmount);
				startActivity(intent);
			}
		});
	}
}
