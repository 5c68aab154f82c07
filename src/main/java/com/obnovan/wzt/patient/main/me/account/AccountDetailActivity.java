/*
 * Shows one account record passed in as a serializable "info" extra, then refines it with the
 * server's copy. initData reads the record and immediately sends accoutChargeDetail with its id.
 * initView binds the views and shows the base fields from the passed record, with every type
 * section hidden. When onGetResult gets a msg "2" reply, updata refills the base fields from the
 * server copy and reveals the section that matches type_id. Type 2 shows the bank withdrawal
 * section, 8 shows the charge remark and 13 shows the refund.
 */
package com.obnovan.wzt.patient.main.me.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.custom.view.HeadNavigation;
import com.obnovan.wzt.patient.http.NetWorkTask;
import com.obnovan.wzt.patient.http.bean.Params;
import com.obnovan.wzt.patient.main.BaseActivity;
import com.obnovan.wzt.patient.main.me.account.model.AccountDetailInfo;
import com.obnovan.wzt.patient.main.me.account.model.AccountDetailRes;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.DataHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 账户明细
 * 
 */
public class AccountDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Record from the launching intent. It supplies the request id, the header title and type_id.
	 */
	private AccountDetailInfo info;
	/**
	 * Taken from the passed record, not from the server reply, so the section shown always follows
	 * the tapped list item.
	 */
	private String type_id;

	private HeadNavigation headNavigation;
	private TextView tvNum, tvType, tvMoney, tvTime, tvStatus, tvRemark,
			tvReason, tvRefundNum, tvBank, tvBankNum, tvBankName;
	private LinearLayout llCharge, llRefund, llBank, llBankPlan;
	private TextView tvBankStatus_1, tvBankStatus_2, tvBankStatus_3,
			tvBankStatusTime_1, tvBankStatusTime_2, tvBankStatusTime_3;
	private ImageView ivBankLine_1, ivBankLine_2;
	private ImageView ivBankIcon_1, ivBankIcon_2, ivBankIcon_3;

	/**
	 * Last server reply parsed from accoutChargeDetail.
	 */
	private AccountDetailRes resInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_detial);

		initData();
		initView();
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			info = (AccountDetailInfo) intent.getSerializableExtra("info");
			type_id = info.getType_id();
		}
		// The request goes out before the views are bound. The reply is handled later, in
		// onGetResult.
		sendRequest();
	}

	private void initView() {
		headNavigation = (HeadNavigation) findViewById(R.id.account_detail_head);
		headNavigation.setBackImageResource(R.drawable.back);
		if (info != null) {
			String title = info.getTitle();
			if(title!=null){
				// The header uses the last two characters of the title plus "详情". For example, the
				// title "账户充值" gives "充值详情".
				headNavigation.setText(title.substring(title.length()-2)+"详情");
			}
		}
		// onClick finishes only for id navi_back, so the HeadNavigation back view must carry that
		// id.
		headNavigation.getBack().setOnClickListener(this);

		tvNum = (TextView) findViewById(R.id.tv_account_detail_num);
		tvType = (TextView) findViewById(R.id.tv_account_detail_type);
		tvMoney = (TextView) findViewById(R.id.tv_account_detail_money);
		tvTime = (TextView) findViewById(R.id.tv_account_detail_time);
		tvStatus = (TextView) findViewById(R.id.tv_account_detail_status);

		llCharge = (LinearLayout) findViewById(R.id.ll_account_charge);
		tvRemark = (TextView) findViewById(R.id.tv_account_detail_remark);

		llRefund = (LinearLayout) findViewById(R.id.ll_account_refund);
		tvReason = (TextView) findViewById(R.id.tv_account_detail_refund_reason);
		tvRefundNum = (TextView) findViewById(R.id.tv_account_detail_refund_num);

		llBank = (LinearLayout) findViewById(R.id.ll_account_bank);
		tvBank = (TextView) findViewById(R.id.tv_account_detail_bank);
		tvBankNum = (TextView) findViewById(R.id.tv_account_detail_bank_num);
		tvBankName = (TextView) findViewById(R.id.tv_account_detail_bank_name);

		llBankPlan = (LinearLayout) findViewById(R.id.ll_account_bank_plan);
		ivBankIcon_1 = (ImageView) findViewById(R.id.iv_bank_ico1);
		ivBankIcon_2 = (ImageView) findViewById(R.id.iv_bank_ico2);
		ivBankIcon_3 = (ImageView) findViewById(R.id.iv_bank_ico3);
		ivBankLine_1 = (ImageView) findViewById(R.id.iv_bank_line1);
		ivBankLine_2 = (ImageView) findViewById(R.id.iv_bank_line2);
		tvBankStatus_1 = (TextView) findViewById(R.id.tv_bank_status1);
		tvBankStatus_2 = (TextView) findViewById(R.id.tv_bank_status2);
		tvBankStatus_3 = (TextView) findViewById(R.id.tv_bank_status3);
		tvBankStatusTime_1 = (TextView) findViewById(R.id.tv_bank_status1_time);
		tvBankStatusTime_2 = (TextView) findViewById(R.id.tv_bank_status2_time);
		tvBankStatusTime_3 = (TextView) findViewById(R.id.tv_bank_status3_time);

		initBaseInfo(info);
	}
	
	/**
	 * 基础信息
	 * @param detailInfo
	 */
	private void initBaseInfo(AccountDetailInfo detailInfo){
		if (detailInfo != null) {
			tvNum.setText(detailInfo.getId());
			tvType.setText(detailInfo.getTitle());
			tvTime.setText(detailInfo.getTime());
			// cal holds the sign. For example, cal "-" and money "50.00" show "-50.00" in red, and
			// any other sign shows in black.
			if ("-".equals(detailInfo.getCal())) {
				tvMoney.setTextColor(Color.RED);
			} else {
				tvMoney.setTextColor(Color.BLACK);
			}
			tvMoney.setText(detailInfo.getCal() + detailInfo.getMoney());
		}
		tvStatus.setText(detailInfo.getStatus());
		
		// All four sections are hidden each time. initBaseInfo runs both at start and on refresh,
		// so a refresh first resets the sections and updata then reveals one.
		llCharge.setVisibility(View.GONE);
		llRefund.setVisibility(View.GONE);
		llBank.setVisibility(View.GONE);
		llBankPlan.setVisibility(View.GONE);
	}
	
	/**
	 * 列表item对应的type刷新
	 */
	private void updata(AccountDetailInfo info) {
		initBaseInfo(info);
		
		// Any type other than 2, 8 or 13 leaves only the base fields visible.
		switch (Integer.parseInt(type_id)) {
		case 2:
			llBank.setVisibility(View.VISIBLE);
			llBankPlan.setVisibility(View.VISIBLE);
			// relations supplies the bank name, the card number and the account holder. Without
			// relations, the bank sections are shown empty.
			if(info.getRelations()!=null){
				tvBank.setText(info.getRelations().getBank_name());
				tvBankNum.setText(info.getRelations().getBank_card());
				tvBankName.setText(info.getRelations().getAccount_name());
				
				String status = info.getRelations().getWithdraw_status();
				Integer.parseInt(status);
			}
			
			break;
		case 8:
			llCharge.setVisibility(View.VISIBLE);
			tvRemark.setText(info.getDesc());
			break;
		// For refunds the reason and the number both come from relations, when present.
		case 13://退款
			llRefund.setVisibility(View.VISIBLE);
			if(info.getRelations()!=null){
				tvReason.setText(info.getRelations().getRefund_desc());
				tvRefundNum.setText(info.getRelations().getAccount_name());
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navi_back:
			finish();
			break;
		}
	}

	/**
	 * 账户明细记录
	 */
	public void sendRequest() {
		Map<String, String> requestParams = new HashMap<String, String>();
		// uid and token come from BaseActivity. id is added only when a record was passed in.
		requestParams.put("uid", uid);
		requestParams.put("token", token);
		if(info!=null){		
			requestParams.put("id", info.getId());
		}

		String url = Constant.url + "/Patient/accoutChargeDetail";
		Params params = new Params();
		// A progress indicator shows while loading. Setting the listener to this routes the reply
		// to onGetResult.
		params.isShowProgress = true;
		params.listener = this;
		params.url = url;
		params.params = requestParams;
		NetWorkTask netWorkTask = new NetWorkTask();
		netWorkTask.executeProxy(params);
	}

	@Override
	public void onGetResult(Object result, int iError) {
		super.onGetResult(result, iError);
		Log.i("AccountDetailListActivity: result: ", String.valueOf(result));
		if (result != null) {

			// DataHelper maps the raw reply onto AccountDetailRes.
			resInfo = (AccountDetailRes) DataHelper.getInstance()
					.parserJsonToObj(result, AccountDetailRes.class);

			if (resInfo != null) {
				// A reply that is null, unparsable or has a code other than "2" leaves the screen
				// showing the intent's record.
				if ("2".equals(resInfo.getMsg())) {//请求成功
					AccountDetailInfo info = resInfo.getData();
					updata(info);
				}
			} 
		} 
	}

}
