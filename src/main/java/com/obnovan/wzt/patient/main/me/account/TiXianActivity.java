/*
 * Shows a withdrawal screen for one bank account and sends the withdrawal request to the server.
 * onCreate binds the views, then initData reads the account fields and a fallback amount from the
 * intent extras, picks a bank logo from the bank name, and asks the server for the current
 * withdrawable amount. Tapping submit checks the amount and password locally, then posts them
 * through BasicAsyncTask. Both requests share one listener that passes each reply to mHandler,
 * tagged by request type, and mHandler shows the matching toast or updates the amount hint.
 */
package com.obnovan.wzt.patient.main.me.account;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.custom.view.CustomEditText;
import com.obnovan.wzt.patient.http.BasicAsyncTask;
import com.obnovan.wzt.patient.http.BasicTaskListeren;
import com.obnovan.wzt.patient.main.BaseActivity;
import com.obnovan.wzt.patient.tool.Constant;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现
 */

public class TiXianActivity extends BaseActivity implements View.OnClickListener {
	private TextView navi_title;
	private ImageView navi_back;
	private ImageView ivBankLogo;
	private TextView tvBankName, tvBankCard, tvName, tvZhiHang,tvSubmit;
	private CustomEditText etMonery, etPwd;

	private String monery, pwd;
	
	private String bank_name,code,account_name,branch_name;
	
	/**
	 * Used only for the first hint text, and set to "0" when the extra is missing.
	 */
	private String cashAmount ;//可体现金额. 传入此参数更新显示

	/**
	 * Sent as the account_id parameter of every withdrawal request.
	 */
	private String account_id ;//提现帐户id
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tixian);
		// initView must run first, because initData writes into the views it looks up and
		// initEvent attaches listeners to them.
		initView();
		initData();
		initEvent();
		// 获取焦点，隐藏键盘
		navi_title.setFocusableInTouchMode(true);
		navi_title.requestFocus();
	}

	private void initView() {
		navi_title = (TextView) findViewById(R.id.navi_title);
		navi_back = (ImageView) findViewById(R.id.navi_back);

		ivBankLogo = (ImageView) findViewById(R.id.ivBankLogo);
		tvBankName = (TextView) findViewById(R.id.tvBankName);
		tvBankCard = (TextView) findViewById(R.id.tvBankCard);
		tvName = (TextView) findViewById(R.id.tvName);
		tvZhiHang = (TextView) findViewById(R.id.tvZhiHang);
		tvSubmit = (TextView) findViewById(R.id.tvSubmit);
		
		etMonery = (CustomEditText) findViewById(R.id.etMonery);
		etPwd = (CustomEditText) findViewById(R.id.etPwd);
	}

	private void initData() {
		navi_back.setImageResource(R.drawable.back);
		navi_title.setText("提现");
		
		if (getIntent()!=null) {
			bank_name = getIntent().getExtras().getString("bank_name");
			code = getIntent().getExtras().getString("code");
			account_name = getIntent().getExtras().getString("account_name");
			branch_name = getIntent().getExtras().getString("branch_name");
			cashAmount = getIntent().getExtras().getString("cashAmount");
			account_id = getIntent().getExtras().getString("account_id");
		}
		


		// The names are checked in this order and the first one contained in bank_name picks the
		// logo; a name that matches none gets bank_none.
		if (bank_name.contains("光大银行"))
			ivBankLogo.setImageResource(R.drawable.bank_guangda);
		else if (bank_name.contains("北京银行"))
			ivBankLogo.setImageResource(R.drawable.bank_beijing);
		else if (bank_name.contains("工商银行"))
			ivBankLogo.setImageResource(R.drawable.bank_gongshang);
		else if (bank_name.contains("华夏银行"))
			ivBankLogo.setImageResource(R.drawable.bank_huaxia);
		else if (bank_name.contains("建设银行"))
			ivBankLogo.setImageResource(R.drawable.bank_jianshe);
		else if (bank_name.contains("交通银行"))
			ivBankLogo.setImageResource(R.drawable.bank_jiaotong);
		else if (bank_name.contains("民生银行"))
			ivBankLogo.setImageResource(R.drawable.bank_mingsheng);
		else if (bank_name.contains("农业银行"))
			ivBankLogo.setImageResource(R.drawable.bank_nongye);
		else if (bank_name.contains("平安银行"))
			ivBankLogo.setImageResource(R.drawable.bank_pingan);
		else if (bank_name.contains("浦发银行"))
			ivBankLogo.setImageResource(R.drawable.bank_pufa);
		else if (bank_name.contains("兴业银行"))
			ivBankLogo.setImageResource(R.drawable.bank_xinye);
		else if (bank_name.contains("邮储银行"))
			ivBankLogo.setImageResource(R.drawable.bank_youzheng);
		else if (bank_name.contains("招商银行"))
			ivBankLogo.setImageResource(R.drawable.bank_zhaoshang);
		else if (bank_name.contains("中国银行"))
			ivBankLogo.setImageResource(R.drawable.bank_zhongguo);
		else if (bank_name.contains("中信银行"))
			ivBankLogo.setImageResource(R.drawable.bank_zhongxing);
		else
			ivBankLogo.setImageResource(R.drawable.bank_none);
		tvBankName.setText(bank_name);
		tvBankCard.setText(code);
		tvName.setText(account_name);
		tvZhiHang.setText(branch_name);
		// This hint holds only until getWithDrawMoney's reply arrives, which replaces it with the
		// server amount and a currency suffix when the reply's msg is "2".
		if (cashAmount!=null) {
			etMonery.setHint("本次可提现 " + cashAmount);	
		} else {
			cashAmount = "0";
			etMonery.setHint("本次可提现 " + 0);	
		}
		// Started last, after the local hint is set, so a later server reply overwrites the local
		// value and not the other way round.
		getWithDrawMoney();
	}

	private void initEvent() {
		navi_back.setOnClickListener(this);
		tvSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navi_back:
			finish();
			break;
		case R.id.tvSubmit:
			// Trimmed, so input made only of spaces counts as empty and gets the "enter an amount"
			// toast.
			monery = etMonery.getText().toString().trim();
			pwd = etPwd.getText().toString().trim();
			if (monery.equals("")) {
				Toast.makeText(this, "请输入提现金额", Toast.LENGTH_SHORT).show();
			} else if (pwd.equals("")) {
				Toast.makeText(this, "请输入提现密码", Toast.LENGTH_SHORT).show();
			} else if (monery.matches("0*\\.?0*")) {
				Toast.makeText(this, "提现金额不能为0", Toast.LENGTH_SHORT).show();
			}
			else {
				withDraw(monery, pwd);
			}
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * 提现
	 */
	private void withDraw(String money,String password) {
		String url = Constant.url + Constant.withDraw;

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// uid and token are inherited from BaseActivity and are sent with both requests made here.
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("type", "1"));
		
		params.add(new BasicNameValuePair("account_id", account_id));
		params.add(new BasicNameValuePair("amount", money));
		params.add(new BasicNameValuePair("withdraw_pass", password));
		// The tag "withDraw" is what the listener checks to send this reply to handler case 1.
		BasicAsyncTask asyTask = new BasicAsyncTask(this, url, params,
				listeren, "withDraw");
		asyTask.execute();
	}
	
	private void getWithDrawMoney() {
		String url = Constant.url + "/Patient/getWithDraw";

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("token", token));
	
		// The tag "getWithDrawMoney" sends this reply to handler case 2.
		BasicAsyncTask asyTask = new BasicAsyncTask(this, url, params,
				listeren, "getWithDrawMoney");
		asyTask.execute();
	}
	
	
	/**
	 * Holds only the latest reply and its tag; each callback overwrites them.
	 */
	private String result;
	private String typeBack;

	/**
	 * Forwards each reply to mHandler as what 1 for withdrawals and what 2 for balance queries, so
	 * the views are updated in handleMessage. A null result, or a tag it does not know, is dropped
	 * and the user sees nothing.
	 */
	BasicTaskListeren listeren = new BasicTaskListeren() {
		@Override
		public void serverResult(String s, String type) {
			result = s;
			typeBack = type;
			System.out.println("result----" + result);
			if (result != null) {
				if (typeBack.equals("withDraw"))
					mHandler.sendMessage(mHandler.obtainMessage(1, s));
				else if (typeBack.equals("getWithDrawMoney"))
					mHandler.sendMessage(mHandler.obtainMessage(2, s));
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// The reply's "msg" field holds a code string. "2" is treated as success, the
					// listed codes get their own toasts and any other code gets a generic failure
					// toast. Malformed JSON or a missing msg field only prints the stack trace.
					String msgg = new JSONObject((String) msg.obj).getString("msg");
					if (msgg.equals("2")) {
						Toast.makeText(TiXianActivity.this, "您的申请已提交，请等待审核通过", Toast.LENGTH_SHORT).show();
						// The screen closes only on success, so after a failure the entered amount
						// and password stay on screen to be corrected.
						finish();
					} else if (msgg.equals("20704")) {
						Toast.makeText(TiXianActivity.this, "提现金额不能大于账户余额", Toast.LENGTH_SHORT).show();
					} else if (msgg.equals("20708")) {
						Toast.makeText(TiXianActivity.this, "提现密码错误", Toast.LENGTH_SHORT).show();
					}
			else if (msgg.equals("20706")) {
				Toast.makeText(TiXianActivity.this, "请等待前一次提现审核完成", Toast.LENGTH_SHORT).show();
			} else {
						Toast.makeText(TiXianActivity.this, "提现失败，请重试", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					// The hint changes only when msg is "2"; otherwise the hint from initData
					// stays on screen.
					if (jsonObject.getString("msg").equals("2")) {
						String money = jsonObject.getString("data");
						etMonery.setHint("本次可提现" + money + "元");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

}
