/*
 * Shows the account screen and routes each action to its screen or request. Every onResume sends
 * three requests: the withdrawal-password check and the profile fetch go through BasicAsyncTask to
 * listener, and the account-charge check goes through NetWorkTask to onGetResult. listener passes
 * results to mHandler, which sets isSetWithDrawPass, the password label and the balance text. A
 * withdrawal tap first checks the phone binding, then the password label, and only then requests
 * the bank card list. The reply opens either the add-card dialog or the card list dialog with the
 * parsed balance.
 */
package com.obnovan.wzt.patient.main.me.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.http.BasicAsyncTask;
import com.obnovan.wzt.patient.http.BasicTaskListeren;
import com.obnovan.wzt.patient.http.NetWorkTask;
import com.obnovan.wzt.patient.http.bean.Params;
import com.obnovan.wzt.patient.main.BaseActivity;
import com.obnovan.wzt.patient.main.me.account.dialog.AddBankDialog;
import com.obnovan.wzt.patient.main.me.account.dialog.BankCardListDialog;
import com.obnovan.wzt.patient.main.me.account.model.BankCardResInfo;
import com.obnovan.wzt.patient.main.me.account.model.HasRecordRes;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.DataHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Me_Account_Activity extends BaseActivity implements
		View.OnClickListener {

	private ImageView navi_back;
	private LinearLayout layout_yuechongzhi, layout_tixian,layout_yinhangka;
	private RelativeLayout layout_balance;
	/**
	 * Starts false, so until the password check replies the password row opens SetTiXianMM;
	 * mHandler sets it from messages 0 and 1.
	 */
	private boolean isSetWithDrawPass = false;
	private TextView navi_title;
	/**
	 * Raw reply of the profile request, stored by listener and parsed later by mHandler message 2.
	 */
	protected String result;
	protected String couponCount;
	private TextView tvisSetWithDrawPass,tvYuE,tvTX;
	/**
	 * Balance text from the profile reply; it stays null until a reply with msg "2" is parsed, and
	 * is handed to BankCardListDialog.
	 */
	private String cashAmount;
	/**
	 * Path of the most recent sendRequest call; onGetResult parses every reply as belonging to
	 * whichever request was sent last.
	 */
	private String currentUrl = "";
	private ImageView ivRight;
	private LinearLayout layout_tixianmima;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_account);
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		navi_title = (TextView) findViewById(R.id.navi_title);
		navi_back = (ImageView) findViewById(R.id.navi_back);
		navi_back.setImageResource(R.drawable.back);
		layout_balance = (RelativeLayout) findViewById(R.id.layout_balance);
		ivRight = (ImageView)findViewById(R.id.iv_right);
		layout_yuechongzhi = (LinearLayout) findViewById(R.id.layout_yuechongzhi);
		layout_tixian = (LinearLayout) findViewById(R.id.layout_tixian);
		layout_yinhangka = (LinearLayout) findViewById(R.id.layout_yinhangka);
		//添加提现密码LinearLayout
		layout_tixianmima=(LinearLayout)findViewById(R.id.layout_tixianmima);
		tvisSetWithDrawPass=(TextView)findViewById(R.id.textView6);
		tvYuE=(TextView)findViewById(R.id.tvYuE);
		tvTX=(TextView)findViewById(R.id.tvTX);
	}

	private void initData() {
		navi_title.setText("帐户");
	}

	private void initEvent() {
		navi_back.setOnClickListener(this);
		layout_tixian.setOnClickListener(this);
		layout_yinhangka.setOnClickListener(this);
		layout_tixianmima.setOnClickListener(this);
		layout_yuechongzhi.setOnClickListener(this);
		layout_balance.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Withdrawal opens no screen here; it first asks the server whether a phone is bound and
		// continues in listener.
		case R.id.layout_tixian:
			isBindPhone();
			break;

		// 银行卡管理
		case R.id.layout_yinhangka:
			Intent intent=new Intent(Me_Account_Activity.this,BankCardManagerActivity.class);
			startActivity(intent);
			break;
		// 设置或修改提现密码
		case R.id.layout_tixianmima:
			// Picks the modify screen or the first-time set screen from the flag last set by
			// mHandler.
			if (isSetWithDrawPass) {
				Intent intent1 = new Intent(this,
						ModificationTiXianPwd.class);
				startActivity(intent1);
			} else {
				Intent intent2 = new Intent(this,
						SetTiXianMM.class);
				startActivity(intent2);
			}

			break;
		case R.id.navi_back:
			finish();
			break;
		case R.id.layout_balance:
			startActivity(new Intent(this,AccountDetailListActivity.class));
			break;
		// 余额充值
		case R.id.layout_yuechongzhi:
			Intent in=new Intent(this, Alipay_Recharge_Activity.class);
			startActivity(in);
			break;
		default:
			break;
		}
	}

	/**
	 * Posts uid and token; the reply reaches listener under the tag "isBindPhone".
	 */
	private void isBindPhone(){
		String url=Constant.url + "/Apibase/isBindPhone";
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("token", token));
		BasicAsyncTask asyTask = new BasicAsyncTask(Me_Account_Activity.this,url,params,listener,"isBindPhone");
		asyTask.execute();
	}
	@Override
	protected void onResume() {
		// Runs on every return to this screen, so balance, password state and the balance row
		// reflect changes made in the screens opened from here; the three requests are independent
		// and may reply in any order.
		super.onResume();
		isSetWithDrawPass();
		getAcount();
		sendRequest(Constant.hasAccoutCharge);
	}

	/**
	 * Receives every BasicAsyncTask reply of this screen; st is the tag given as the last
	 * constructor argument and picks the branch. A null reply is ignored and JSON errors are only
	 * printed.
	 */
	BasicTaskListeren listener = new BasicTaskListeren() {
		@Override
		public void serverResult(String str, String st) {
			if (str != null) {
				if (st.equals("isSetWithDrawPass")) {
					System.out.println("是否设置了提现密码返回: " + str);

					try {
						JSONObject jsonObj = new JSONObject(str);
						String data = jsonObj.getString("data");
						// Only "1" and "0" change state; any other data value leaves flag and
						// label as they were.
						if (data.equals("1")) {
							mHandler.sendEmptyMessage(1);
						} else if (data.equals("0")) {
							mHandler.sendEmptyMessage(0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (st.equals("isBindPhone")) {
					try {
						JSONObject jsonObj = new JSONObject(str);
						String smg=jsonObj.getString("msg");
						// msg "2" continues the withdrawal, but only when the label reads
						// "修改提现密码", which mHandler sets on message 1. Code 44105 also opens
						// BindMobileActivity; codes not listed here do nothing.
						if(smg.equals("2")){
							if (tvisSetWithDrawPass.getText().toString().trim().equals("修改提现密码")) {
								sendRequest(Constant.getBankCardList);
							}else{
								Toast.makeText(Me_Account_Activity.this, "请设置提现密码后再提现", Toast.LENGTH_SHORT).show();
							}
						}else if(smg.equals("44105")){
							Toast.makeText(Me_Account_Activity.this, "请绑定手机号码", Toast.LENGTH_SHORT).show();
							Intent in=new Intent(Me_Account_Activity.this,BindMobileActivity.class);
							startActivity(in);
						}else if(smg.equals("44108")){
							Toast.makeText(Me_Account_Activity.this, "账号不正确", Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(st.equals("getAcount")){
					result = str;
					mHandler.sendEmptyMessage(2);
				}
			}
		}
	};
	
	/**
	 * Sends uid both as uid and as id, plus cashCoupon "1"; mHandler message 2 expects a
	 * cashCoupon object inside data.
	 */
	private void getAcount() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uid",uid));
		params.add(new BasicNameValuePair("id",uid));
		params.add(new BasicNameValuePair("token",token));
		params.add(new BasicNameValuePair("cashCoupon","1"));
		String url =Constant.url + "/patient/perInfo";
		BasicAsyncTask asyTask = new BasicAsyncTask(Me_Account_Activity.this,url,params,listener,"getAcount");
		asyTask.execute();
	}

	private void isSetWithDrawPass() {
		String url = Constant.url + Constant.isSetWithDrawPass;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("id", uid));
		BasicAsyncTask asyTask = new BasicAsyncTask(Me_Account_Activity.this,url,params,listener,"isSetWithDrawPass");
		asyTask.execute();
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0://没有设置提现密码
				isSetWithDrawPass = false;
				tvisSetWithDrawPass.setText("设置提现密码");
				break;
			case 1:
				isSetWithDrawPass = true;
				tvisSetWithDrawPass.setText("修改提现密码");
				break;
			case 2:
				try {
					System.out.println("帐户::"+result);
					// data is read as a string and parsed again, e.g.
					// {"msg":"2","data":{"cashCoupon":{"cashAmount":"12.50","couponCount":"3"}}}
					// shows 12.50 and keeps couponCount "3"; any other msg leaves the balance
					// unchanged.
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getString("msg").equals("2")) {
						String data = jsonObject.getString("data");
						JSONObject jsonData = new JSONObject(data);
						JSONObject jsonObj = jsonData.getJSONObject("cashCoupon");
						cashAmount = jsonObj.getString("cashAmount");
						couponCount = jsonObj.getString("couponCount");
						tvYuE.setText(cashAmount);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};
	/**
	 * Posts the inherited token and uid to Constant.url plus the given path with a progress
	 * indicator; the reply returns to onGetResult because this activity is the listener.
	 */
	private void sendRequest(String url) {
		// Must be set before sending, since onGetResult reads it to choose the parser.
		currentUrl  = url;
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("token", token);
		requestParams.put("uid", uid);
		Params params = new Params();
		params.isShowProgress = true;
		params.listener = this;
		params.url = Constant.url + url;
		params.params = requestParams;
		new NetWorkTask().executeProxy(params);
	}
	@Override
	public void onGetResult(Object result, int iError) {
		super.onGetResult(result, iError);
		if (result != null) {
			if (currentUrl.equals(Constant.hasAccoutCharge)) {
				HasRecordRes res = DataHelper.getInstance().parserJsonToObj(result, HasRecordRes.class);
				// Status "1" with data "1" shows the arrow and lets the balance row open the
				// detail list; status "1" with other data hides the arrow and makes the row
				// unclickable; other statuses change nothing.
				if(res!=null&&res.getStatus().equals("1")){
					if (res.getData().equals("1")) {
						ivRight.setVisibility(View.VISIBLE);
						layout_balance.setClickable(true);
					}else{
						ivRight.setVisibility(View.GONE);
						layout_balance.setClickable(false);
					}
				}
			}else if (currentUrl.equals(Constant.getBankCardList)) {
				BankCardResInfo bankCardResInfo = DataHelper.getInstance().parserJsonToObj(result, BankCardResInfo.class);
				// A null card list or the literal text "null" opens the add-card dialog; otherwise
				// the list dialog gets the cards and the current balance.
				if (bankCardResInfo.getData() == null ||  "null".equals(bankCardResInfo.getData())) {
					AddBankDialog addBank = new AddBankDialog(Me_Account_Activity.this);
					addBank.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
					addBank.show();
				}else{
					BankCardListDialog bankCardList = new BankCardListDialog(Me_Account_Activity.this,bankCardResInfo.getData(),cashAmount);
					bankCardList.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
					bankCardList.show();
				}
			}
		}
	}
}
