/*
 * Verifies the user's phone with an SMS code before the withdrawal password can be changed.
 * Tapping get_code posts the number to the server, and mHandler message 1 reads the reply; for any
 * unlisted msg it asks the SMS SDK to send the code instead. SDK events come back through the
 * EventHandler as message 999 and set shareSMSTag, which adds AppType "3" to the next verify
 * request. Tapping next posts phone and code; msg "2" opens ModificationTiXianPwd_Submit with the
 * phone and the returned data, then closes this screen. TimeCount disables the resend button for
 * up to 120 s and turns it back on when finished.
 */
package com.obnovan.wzt.patient.main.me.account;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.obnovan.wzt.patient.R;
import com.obnovan.wzt.patient.custom.view.CustomEditText;
import com.obnovan.wzt.patient.http.BasicAsyncTask;
import com.obnovan.wzt.patient.http.BasicTaskListeren;
import com.obnovan.wzt.patient.main.BaseActivity;
import com.obnovan.wzt.patient.tool.Constant;
import com.obnovan.wzt.patient.tool.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ModificationTiXianPwd extends BaseActivity implements
		View.OnClickListener {

	private ImageView navi_back,delete;
	private TextView navi_title,get_code,next;
	private CustomEditText etPhone,etCode;
	private String result;
	/**
	 * Reset to false on each code request and set to true by any SMS SDK event, so it tells
	 * whether the SDK path was used.
	 */
	private boolean shareSMSTag = false;
	private TimeCount timeCount;
	private String typeBack;
	/**
	 * Time of the last sent code request; at 0 the first tap always passes because the difference
	 * with the current time is far above 120000 ms.
	 */
	private  long firstTime = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modification_tixian_password);
		initSMS();
		initView();
		initData();
		initEvent();
		navi_title.setFocusableInTouchMode(true);
		navi_title.requestFocus();
		// Total 120000 ms with 1000 ms ticks; onTick shows whole seconds left, e.g. 45300 ms left
		// shows 45s.
		timeCount = new TimeCount(120000, 1000);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the handler registered in initSMS and stops the countdown so its callbacks no
		// longer touch this screen's views.
		SMSSDK.unregisterAllEventHandler();
		if (timeCount!=null) {
			timeCount.cancel();
			timeCount = null;
		}
	}
	private void initSMS() {
		// 初始化短信验证sdk
		SMSSDK.initSDK(this, Constant.APPKEY, Constant.APPSECRET);
		// Packs event, result and data into message 999, so mHandler does all SDK result handling.
		EventHandler eh = new EventHandler() {

			@Override
			public void afterEvent(int event, int result, Object data) {

				Message msg = new Message();
				msg.what = 999;
				msg.arg1 = event;
				msg.arg2 = result;
				msg.obj = data;
				mHandler.sendMessage(msg);
			}
		};
		// 注册监听器
		SMSSDK.registerEventHandler(eh);
	}

	private void initView() {
		navi_title = (TextView) findViewById(R.id.navi_title);
		navi_back = (ImageView) findViewById(R.id.navi_back);
		delete = (ImageView) findViewById(R.id.delete);
		etPhone = (CustomEditText) findViewById(R.id.etPhone1);
		etCode = (CustomEditText) findViewById(R.id.etCode);
		next = (TextView) findViewById(R.id.next);
		get_code = (TextView) findViewById(R.id.get_code);
	}

	private void initData() {
		navi_back.setImageResource(R.drawable.back);
		navi_title.setText("修改提现密码");
	}

	private void initEvent() {
		navi_back.setOnClickListener(this);
		get_code.setOnClickListener(this);
		next.setOnClickListener(this);
		delete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.navi_back:
			finish();
			break;
		case R.id.delete:
			etPhone.setText("");
			break;
		case R.id.get_code:
			// Cleared on each tap; only an SDK event after this tap makes the next verify request
			// carry AppType "3".
			shareSMSTag = false;
			String url = Constant.url + "/privilege/sverify";
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			String phone = etPhone.getText().toString().trim();
			// The number must be exactly 11 characters and pass Util.isNumeric; otherwise nothing
			// is sent and the countdown does not start.
			if(phone!=null&&phone.length()==11&&Util.isNumeric(phone)){
				// A second tap within 120000 ms of the last send only shows a toast, yet the
				// button is still disabled and timeCount.start() still runs below.
				if (System.currentTimeMillis() - firstTime >= 120000) {
					firstTime = System.currentTimeMillis();
					params.add(new BasicNameValuePair("mobile", phone));
					params.add(new BasicNameValuePair("role", "1"));
					params.add(new BasicNameValuePair("type", "3"));
					BasicAsyncTask asyTask = new BasicAsyncTask(
							ModificationTiXianPwd.this, url, params, listeren,
							"sverify");
					asyTask.execute();
				}else{
					Toast.makeText(ModificationTiXianPwd.this, "60秒内不能重复发送", Toast.LENGTH_SHORT).show();
				}
				get_code.setEnabled(false);
				timeCount.start();
			}else{
				Toast.makeText(ModificationTiXianPwd.this, "请输入11位的手机号", 500).show();
			}
			break;
		case R.id.next:
			String y_phone = etPhone.getText().toString().trim();
			String y_code = etCode.getText().toString().trim();
			String url1 = Constant.url + "/Patient/withDrawPassVerify";
			List<BasicNameValuePair> params1 = new ArrayList<BasicNameValuePair>();
			// Same 11-character numeric rule as the code request; any non-empty code is accepted
			// locally and checked by the server.
			if(y_phone!=null&&y_phone.length()==11&&Util.isNumeric(y_phone)){
				if(y_code!=null&&y_code.length()>=1){
					params1.add(new BasicNameValuePair("uid",uid));
					params1.add(new BasicNameValuePair("token",token));
					params1.add(new BasicNameValuePair("mobile", y_phone));
					params1.add(new BasicNameValuePair("verify", y_code));
					if (shareSMSTag) {
						params1.add(new BasicNameValuePair("AppType", "3"));
					}
					BasicAsyncTask asyTask = new BasicAsyncTask(
							ModificationTiXianPwd.this, url1, params1, listeren,
							"getPassword");
					asyTask.execute();
				}else {
					Toast.makeText(ModificationTiXianPwd.this, "请输入验证码", 500).show();
				}
			}else{
				Toast.makeText(ModificationTiXianPwd.this, "请输入11位的手机号", 500).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Stores the reply in result and its tag in typeBack, then posts 1 for a code request or 2 for
	 * a verify request; mHandler reads result from the field.
	 */
	BasicTaskListeren listeren = new BasicTaskListeren() {
		@Override
		public void serverResult(String str, String st) {
			if (str != null) {
				result = str;
				typeBack = st;
				if (st.equals("sverify")) {
					mHandler.sendEmptyMessage(1);
				} else if (st.equals("getPassword")) {
					mHandler.sendEmptyMessage(2);
				}
			}
		}
	};

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler(){
		public void handleMessage(Message message) {
			switch (message.what) {
			case 1:
				try {
					JSONObject jsonObj = new JSONObject(result);
					String msg = jsonObj.getString("msg");
					// Codes 1011 and 4044 stop the countdown and call onFinish directly so the
					// button is enabled at once; a JSON error does the same.
					if (msg.equals("1011")) {
						Toast.makeText(ModificationTiXianPwd.this, "无法连接网络，点击重新加载", 500).show();
						timeCount.cancel();
						timeCount.onFinish();
					} else if (msg.equals("4044")) {
						Toast.makeText(ModificationTiXianPwd.this, "无法连接网络，点击重新加载", 500).show();
						timeCount.cancel();
						timeCount.onFinish();
					} else if (msg.equals("2")) {
						Toast.makeText(ModificationTiXianPwd.this, "验证码已发送至该手机", 500).show();
					} else {
						// Any msg besides 1011, 4044 and 2 makes the SMS SDK request a code for
						// the number currently in the field, with prefix "86".
						String y_phone = etPhone.getText().toString().trim();
						SMSSDK.getVerificationCode("86", y_phone);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					timeCount.cancel();
					timeCount.onFinish();
				}
				break;
			case 2://下一步
				try {

					JSONObject jsonObject = new JSONObject(result);
					// optString gives "" when data is absent instead of throwing; this value is
					// passed on as the verify extra.
					String data = jsonObject.optString("data");
					String msg = jsonObject.getString("msg");
					if (msg.equals("1011")) {
						Toast.makeText(ModificationTiXianPwd.this, "无法连接网络，点击重新加载", 500).show();
					}else if (msg.equals("4044")) {
						Toast.makeText(ModificationTiXianPwd.this, "无法连接网络，点击重新加载", 500).show();
					}else if (msg.equals("2")) {
						// Only msg "2" leaves this screen; the next screen gets the phone and the
						// server's data as "verify".
						Intent intent = new Intent(ModificationTiXianPwd.this,
								ModificationTiXianPwd_Submit.class);
						intent.putExtra("mobile", etPhone.getText().toString().trim());
						intent.putExtra("verify", data);
						startActivity(intent);
						finish();
					}else if (msg.equals("104")) {
						Toast.makeText(ModificationTiXianPwd.this, "用户未注册", 500).show();
					}else if (msg.equals("107")) {
						Toast.makeText(ModificationTiXianPwd.this, "验证码不正确", 500).show();
					}else{
						Toast.makeText(ModificationTiXianPwd.this, "提现失败，请重试", 500).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 999:
				int event = message.arg1;
				// This local result shadows the field holding the server reply; it is the SDK
				// result code only.
				int result = message.arg2;
				Object data = message.obj;
					shareSMSTag = true;
					// Result -1 shows a toast by event. Any other result casts data to Throwable,
					// prints it, tells the user and releases the button.
					if (result == -1) {
						if (event == 3) {// 提交验证码成功
							Toast.makeText(getApplicationContext(), "提交验证码成功", Toast.LENGTH_SHORT).show();
						} else if (event == 2) {
							Toast.makeText(getApplicationContext(), "验证码已发送", Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(getApplicationContext(), "验证码获取失败，请重试", Toast.LENGTH_SHORT).show();
						}

					} else {
						((Throwable) data).printStackTrace();
						Toast.makeText(getApplicationContext(), "验证码获取失败，请重试", Toast.LENGTH_SHORT).show();
						timeCount.cancel();
						timeCount.onFinish();
					}
				
				break;
			default:
				break;
			}
			
		};
	};
	

	/**
	 * onTick shows the seconds left on a grey background, and onFinish restores a blue, enabled
	 * "重新获取验证码" button. Disabling happens at the click, not here, and mHandler calls onFinish
	 * itself after cancel() to end the wait early.
	 */
	private class TimeCount extends CountDownTimer {  
	    public TimeCount(long millisInFuture, long countDownInterval) {  
	        super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔        
	    }  
	    @Override    
	    public void onFinish() {//计时完毕时触发  
	    	get_code.setText("重新获取验证码");//重新获取文本
	    	get_code.setBackgroundResource(R.drawable.round_border_blue);//背景
	    	get_code.setTextColor(Color.WHITE);
	    	get_code.setEnabled(true);
	    }    
	    @Override    
	    public void onTick(long millisUntilFinished){//计时过程显示  
	    	get_code.setText("重新获取(" + millisUntilFinished / 1000 +"s)");
	    	get_code.setBackgroundResource(R.drawable.round_border_grey);
	    	get_code.setTextColor(Color.WHITE);
	    }    
	} 


}
