/*
 * Shows the user's bank cards and lets them delete selected ones. onResume fetches the list
 * through NetWorkTask, and onGetResult rebuilds the adapter or shows the empty view. The header
 * text toggles between "管理" (normal) and "取消" (manage mode), rebuilding the adapter with the flag
 * and isSelect values each time. In manage mode the adapter reports checked ids into
 * selectBankIdList. Delete sends those ids with BasicAsyncTask, and on success the handler
 * restarts this screen.
 */
package com.obnovan.wzt.patient.main.me.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.http.BasicAsyncTask;
import com.obnovan.wzt.patient.http.BasicTaskListeren;
import com.obnovan.wzt.patient.http.NetWorkTask;
import com.obnovan.wzt.patient.http.bean.Params;
import com.obnovan.wzt.patient.main.BaseActivity;
import com.obnovan.wzt.patient.main.me.account.adapter.BankCardListMangerAdapter;
import com.obnovan.wzt.patient.main.me.account.model.BankCardResInfo;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.DataHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行卡
 */
public class BankCardManagerActivity extends BaseActivity implements
View.OnClickListener {
	private TextView navi_title;
	private TextView navi_right_tv;
	private ImageView navi_back;
	private ListView mListView;
	private Button btnAdd, btnSelectAll, btnDel;
	private TextView tvNone;
	private BankCardResInfo bankCardResInfo;
	private BankCardListMangerAdapter bclm;
	/**
	 * Passed to every new adapter: true in normal mode, false in manage mode and after select-all.
	 */
	private Boolean isSelect = true;
	/**
	 * Passed to the adapter as well; only the select-all button sets it true, every other path
	 * sets it false.
	 */
	private boolean flag = true;
	/**
	 * Comma-separated card ids with no spaces, null until something is checked in manage mode and
	 * reset to null when leaving it.
	 */
	private String selectBankIdList = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bankcardmanager);
		initView();
		initData();
		initEvent();
	}
	
	private void initView() {
		navi_title = (TextView) findViewById(R.id.navi_title);
		navi_right_tv = (TextView) findViewById(R.id.navi_right_tv);
		navi_back = (ImageView) findViewById(R.id.navi_back);
		tvNone = (TextView) findViewById(R.id.tvNone);
		mListView = (ListView) findViewById(R.id.mListView);
		btnAdd = (Button) findViewById(R.id.btnMore);
		btnSelectAll = (Button) findViewById(R.id.btnSelectAll);
		btnDel = (Button) findViewById(R.id.btnDel);
	}
	
	private void initData() {
		navi_back.setImageResource(R.drawable.back);
		navi_right_tv.setText("管理");
		navi_title.setText("银行卡");
	}
	
	private void initEvent() {
		navi_back.setOnClickListener(this);
		navi_right_tv.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		btnSelectAll.setOnClickListener(this);
		btnDel.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume makes a card added in AddBankActivity appear on return.
		sendRequest();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	
		case R.id.navi_right_tv:
			// Until a list has loaded there is no data to manage, so the toggle is ignored.
			if (bankCardResInfo == null) {
				break;
			}
			if(navi_right_tv.getText().toString().equals("管理")){
				navi_right_tv.setText("取消");
				isSelect = false;
				flag = false;
				bclm = new BankCardListMangerAdapter(BankCardManagerActivity.this, flag,bankCardResInfo.getData(),isSelect,new BankCardListMangerAdapter.callbackListener() {
					@Override
					public void oncheL(List<String> list) {
						// List.toString gives "[12, 34]"; cutting the brackets and removing spaces
						// yields "12,34". An empty list gives "", which btnDel treats as nothing
						// selected.
						selectBankIdList = list.toString().substring(1,list.toString().length() - 1).replaceAll(" ", "");;
					}
				});
				mListView.setAdapter(bclm);
				bclm.notifyDataSetChanged();
				btnAdd.setVisibility(View.GONE);
				btnSelectAll.setVisibility(View.GONE);
				btnDel.setVisibility(View.VISIBLE);
			}else {
				navi_right_tv.setText("管理");
				isSelect = true;
				selectBankIdList = null;
				flag = false;
				bclm = new BankCardListMangerAdapter(BankCardManagerActivity.this, flag,bankCardResInfo.getData(),isSelect,new BankCardListMangerAdapter.callbackListener() {
					@Override
					public void oncheL(List<String> list) {
					}
				});
				mListView.setAdapter(bclm);
				bclm.notifyDataSetChanged();
				btnAdd.setVisibility(View.VISIBLE);
				btnSelectAll.setVisibility(View.GONE);
				btnDel.setVisibility(View.GONE);
			}
			break;
		case R.id.navi_back:
			finish();
			break;
			case R.id.btnMore:
			Intent intent = new Intent(BankCardManagerActivity.this,AddBankActivity.class);
			startActivity(intent);
			break;
		case R.id.btnSelectAll:
			isSelect = false;
			flag = true;
			// This adapter's callback ignores selections, so selectBankIdList is not changed by
			// select-all.
			bclm = new BankCardListMangerAdapter(BankCardManagerActivity.this, flag,bankCardResInfo.getData(),isSelect,new BankCardListMangerAdapter.callbackListener() {
				@Override
				public void oncheL(List<String> list) {
				}
			});
			mListView.setAdapter(bclm);
			bclm.notifyDataSetChanged();
			break;
		case R.id.btnDel:
			// Both null and the empty string from an emptied selection lead to the prompt, not a
			// request.
			if(selectBankIdList==null||selectBankIdList.equals("")){
				Toast.makeText(this, "请选择要删除的银行卡", Toast.LENGTH_SHORT).show();
			}else {
				delBankCard(selectBankIdList);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * A null result, unparsable JSON and any msg other than "2" all become message 2 (failure);
	 * only "2" becomes message 1.
	 */
	BasicTaskListeren listener = new BasicTaskListeren() {
		@Override
		public void serverResult(String result, String mark) {
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getString("msg").equals("2")) {
						mHandler.sendEmptyMessage(1);
					} else {
						mHandler.sendEmptyMessage(2);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(2);
				}
			} else {
				mHandler.sendEmptyMessage(2);
			}
		}
	};

	/**
	 * On success the screen starts a fresh copy of itself and finishes, which resets mode,
	 * selections and the list. Case 2 falls through to default, which only breaks.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(BankCardManagerActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
				navi_right_tv.setVisibility(View.GONE);
				btnSelectAll.setVisibility(View.GONE);
				btnDel.setVisibility(View.GONE);
				btnAdd.setVisibility(View.VISIBLE);
				Intent intent = new Intent(BankCardManagerActivity.this,BankCardManagerActivity.class);
				startActivity(intent);
				finish();
				break;
			case 2:
				Toast.makeText(BankCardManagerActivity.this, "删除失败，请重试", Toast.LENGTH_SHORT).show();
			default:
				break;
			}
		}
	};
	
	private void delBankCard(String bankIds) {
		String url = Constant.url + Constant.deleteBankCard;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("uid", uid));
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("id", bankIds));
		// The mark "consulationlist" is passed along, but listener does not read it.
		BasicAsyncTask asyTask = new BasicAsyncTask(BankCardManagerActivity.this, url, params, listener, "consulationlist");
		asyTask.execute();
	}
	
	/**
	 * Fetches the card list with a progress indicator; the reply comes back to this activity
	 * through onGetResult.
	 */
	private void sendRequest(){
		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("token", token);
		requestParams.put("uid", uid);
		String url = Constant.url+Constant.getBankCardList;
		Params params = new Params();
		params.isShowProgress = true;
		params.listener = this;
		params.url = url;
		params.params = requestParams;
		new NetWorkTask().executeProxy(params);
	}
	
	@Override
	public void onGetResult(Object result, int requestCode) {
		super.onGetResult(result, requestCode);
		if(result != null){
			bankCardResInfo = DataHelper.getInstance().parserJsonToObj(result, BankCardResInfo.class);
			// Reloading resets flag; isSelect keeps its value from the current mode.
			flag = false;
			// Data counts as empty when it is null or equals the string "null", which shows tvNone
			// and hides the manage text.
			if(bankCardResInfo.getData()!=null && !bankCardResInfo.getData().equals("null")){
				tvNone.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				navi_right_tv.setVisibility(View.VISIBLE);
				
				bclm = new BankCardListMangerAdapter(BankCardManagerActivity.this, flag,bankCardResInfo.getData(),isSelect,new BankCardListMangerAdapter.callbackListener() {
					@Override
					public void oncheL(List<String> list) {
					}
				});
				mListView.setAdapter(bclm);
				bclm.notifyDataSetChanged();
			}else {
				tvNone.setVisibility(View.VISIBLE);
				navi_right_tv.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
			}
		}
	}
}
